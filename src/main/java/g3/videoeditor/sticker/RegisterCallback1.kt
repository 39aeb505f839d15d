package g3.videoeditor.sticker

/**
 * Empty callback for when no registration action is needed.
 */
internal object RegisterCallback1 : Function0<Unit> {
    override fun invoke() {
        // No-op default callback.
    }

}
