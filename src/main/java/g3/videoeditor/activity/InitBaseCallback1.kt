package g3.videoeditor.activity

/**
 * No-op callback used by [MainEditorActivity.initBase].
 */
internal object InitBaseCallback1 : () -> Unit {
    /**
     * Empty body; this `initBase` hook does nothing when invoked.
     */
    override fun invoke() {}
}
