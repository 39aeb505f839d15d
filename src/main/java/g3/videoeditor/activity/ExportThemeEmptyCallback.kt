package g3.videoeditor.activity

/**
 * No-op callback used by [MainEditorActivity.btnExportThemeClick].
 */
internal object ExportThemeEmptyCallback : () -> Unit {
    /**
     * Empty body; nothing runs when this completion fires.
     */
    override fun invoke() {}
}
