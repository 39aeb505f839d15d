package g3.videoeditor.activity

/**
 * Empty no-op action used from onCreate.
 */
internal object OnCreateEmptyAction : () -> Unit {
    /**
     * Does nothing when invoked.
     */
    override fun invoke() {
        // Intentionally empty.
    }
}
