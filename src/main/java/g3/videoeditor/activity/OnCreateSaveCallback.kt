package g3.videoeditor.activity

/**
 * Invokes [MainEditorActivity.btnSaveClick]; created in `onCreate`.
 */
internal class OnCreateSaveCallback(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        // Delegates to the save button handler, so both entry points behave the same.
        activity.btnSaveClick()
    }
}
