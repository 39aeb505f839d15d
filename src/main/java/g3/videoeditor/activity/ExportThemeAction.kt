package g3.videoeditor.activity

/**
 * Guards theme export against a missing [MainEditorActivity.videoData]
 * (just hides the loading view in that case) and otherwise forwards to
 * [MainEditorActivity.exportTemplate].
 */
internal class ExportThemeAction(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        // Without data there is nothing to export, so the loading view must still be hidden.
        if (activity.videoData == null) {
            activity.hideLoading()
            return
        }
        // The theme export runs only from the done callback, after the template export finishes.
        activity.exportTemplate(activity.videoData!!, true, ExportThemeDoneCallback(activity))
    }
}
