package g3.videoeditor.activity

/**
 * Passed to [MainEditorActivity.exportTemplate] by [ExportThemeAction].
 * Forwards to [MainEditorActivity.exportTheme] then hides the loading view.
 */
internal class ExportThemeDoneCallback(
    private val activity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        // The non-null assertion relies on `ExportThemeAction` having checked `videoData` before
        // exporting.
        activity.exportTheme(activity.videoData!!)
        activity.hideLoading()
    }
}
