package g3.videoeditor.activity

/**
 * Invokes [MainEditorActivity.btnSaveClick]; used by a button listener
 * set up in [MainEditorActivity.initListenerForButtonMain].
 */
internal class CustomClickSaveCallback(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        // Goes through the same save flow as the save button, including the quality popup.
        activity.btnSaveClick()
    }
}
