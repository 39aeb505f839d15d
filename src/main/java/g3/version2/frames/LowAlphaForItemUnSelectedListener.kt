/*
 * Forwards a sticker id to ManagerFrames.lowAlphaForItemUnSelected as a (Long) -> Unit listener.
 */
package g3.version2.frames

internal class LowAlphaForItemUnSelectedListener(
    private val frames: ManagerFrames
) : (Long) -> Unit {

    override fun invoke(idItemSticker: Long) {
        frames.lowAlphaForItemUnSelected(idItemSticker)
    }

}
