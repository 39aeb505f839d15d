package g3.version2.photos.transition

/**
 * No-op callback used when loading transition data.
 */
internal object LoadDataTransitionsNoOpCallback : () -> Unit {
    /**
     * Does nothing, for callers that need a completion callback but have no follow-up work.
     */
    override fun invoke() = Unit
}
