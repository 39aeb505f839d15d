package g3.videoeditor.activity

/**
 * Forwards to [MainEditorActivity.saveVideo] on the UI thread.
 * Created by [MainEditorActivity.btnExportTemplateClick].
 */
internal class ExportTemplateUiCallback(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        // Posts `saveVideo` to the UI thread, since this callback may be invoked off it.
        activity.runOnUiThread {
            activity.saveVideo()
        }
    }
}
