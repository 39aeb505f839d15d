/*
 * Forwards a sticker id to ManagerFrames.defaultAlphaForItem as a (Long) -> Unit listener.
 */
package g3.version2.frames

internal class DefaultAlphaForItemListener(
    private val frames: ManagerFrames
) : (Long) -> Unit {

    override fun invoke(idItemSticker: Long) {
        frames.defaultAlphaForItem(idItemSticker)
    }

}
