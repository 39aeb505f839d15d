package g3.videoeditor.activity

/**
 * No-op progress callback used by [MainEditorActivity.btnExportThemeClick].
 */
internal object ExportThemeProgressIgnorer : (Int) -> Unit {
    /**
     * Progress values are discarded; no progress UI is driven for theme export.
     */
    override fun invoke(value: Int) {}
}
