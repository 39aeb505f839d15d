package g3.videoeditor.activity

/**
 * No-op callback used by the companion's `onCloseAdjustOfContainer`.
 */
internal object CloseAdjustEmptyCallback : () -> Unit {
    /**
     * Empty body; closing the adjust container triggers no follow-up work here.
     */
    override fun invoke() {}
}
