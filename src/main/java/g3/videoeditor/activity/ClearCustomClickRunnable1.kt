package g3.videoeditor.activity

/**
 * Resets [MainEditorActivity.runnable] to `null`; used by a button
 * listener set up in [MainEditorActivity.initListenerForButtonMain].
 */
class ClearCustomClickRunnable1(
    private val activity: MainEditorActivity
) : Runnable {
    override fun run() {
        // Clears the pending runnable so that a later check sees no queued custom click.
        activity.runnable = null
    }
}
