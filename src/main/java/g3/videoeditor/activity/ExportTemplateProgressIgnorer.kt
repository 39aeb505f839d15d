package g3.videoeditor.activity

/**
 * No-op progress callback used by [MainEditorActivity.btnExportTemplateClick].
 */
internal object ExportTemplateProgressIgnorer : (Int) -> Unit {
    /**
     * Progress values of any range are discarded; no UI is updated.
     */
    override fun invoke(value: Int) {}
}
