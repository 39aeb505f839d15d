package g3.version2.photos.transition

/**
 * No-op callback used when a transition item is clicked.
 */
internal object SetTransitionWhenItemClickNoOpCallback : () -> Unit {
    /**
     * Does nothing, for item clicks that need a callback but have no follow-up work.
     */
    override fun invoke() = Unit
}
