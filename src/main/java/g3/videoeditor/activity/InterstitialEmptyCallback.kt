package g3.videoeditor.activity

/**
 * No-op callback used as the placeholder callback when showing interstitials.
 */
internal object InterstitialEmptyCallback : () -> Unit {
    /**
     * Empty body, so it is safe to pass wherever a callback is required but nothing should happen.
     */
    override fun invoke() {}
}
