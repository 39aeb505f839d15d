package g3.version2.photos.transition

/**
 * No-op callback used on create.
 */
internal object OnCreateNoOpCallback : () -> Unit {
    /**
     * Does nothing, for create callers that need a callback but have no follow-up work.
     */
    override fun invoke()  = Unit
}
