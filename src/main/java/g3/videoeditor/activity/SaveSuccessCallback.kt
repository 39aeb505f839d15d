package g3.videoeditor.activity

/**
 * Cancels any in-flight save-success timer and starts [SaveSuccessTimer]
 * on the UI thread. Created in `onCreate`.
 */
internal class SaveSuccessCallback(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            // Cancels the previous timer so that repeated callbacks do not run two progress
            // sequences.
            activity.mTimerSaveSuccess?.cancel()
            activity.mTimerSaveSuccess = SaveSuccessTimer(activity)
            activity.mTimerSaveSuccess?.start()
        }
    }
}
