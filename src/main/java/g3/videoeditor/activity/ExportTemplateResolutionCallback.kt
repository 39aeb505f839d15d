package g3.videoeditor.activity

/**
 * Hides the loading view, then runs [MainEditorActivity.setResolution] (720p)
 * on the UI thread. Created by [MainEditorActivity.btnExportTemplateClick].
 */
internal class ExportTemplateResolutionCallback(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        // The loading view is hidden first, on the calling thread, before the resolution change is
        // posted.
        activity.hideLoading()
        activity.runOnUiThread {
            // Applies 720 with the `false` flag, and saving starts only after the resolution
            // callback fires.
            activity.setResolution(720, ExportTemplateUiCallback(activity), false)
        }
    }
}
