package g3.videoeditor.sticker

/**
 * Empty callback for when nothing needs to react to a cover change.
 */
internal object OnBitmapCoverChange : Function0<Unit> {
    override fun invoke() {
        // No-op default callback.
    }

}
