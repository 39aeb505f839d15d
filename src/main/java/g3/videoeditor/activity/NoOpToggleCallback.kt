package g3.videoeditor.activity

/**
 * No-op callback that ignores all item-selection events.
 */
internal object NoOpToggleCallback : (Int, Boolean) -> Unit {

    /**
     * Accepts any index and flag and does nothing.
     */
    override fun invoke(integer: Int, boolean: Boolean) {
        // Intentionally empty.
    }
}
