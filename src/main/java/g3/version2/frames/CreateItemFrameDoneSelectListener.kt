/*
 * Looks up the created frame item by id, installs a listener that re-syncs its indexes on every
 * range change, syncs once right away, and then reports success.
 */
package g3.version2.frames

import g3.videoeditor.sticker.ItemSticker

internal class CreateItemFrameDoneSelectListener(
    private val frames: ManagerFrames,
    private val addSuccess: () -> Unit,
    private val itemStickerParam: ItemSticker
) : (Long) -> Unit {

    override fun invoke(idItemSticker: Long) {
        val itemFrameInTimeLine = frames.managerCustomViewItemInTimeLine?.getItemSticker(idItemSticker)
        // When the manager is null or no item matches the id, nothing runs and addSuccess is never
        // called.
        itemFrameInTimeLine?.let {
            val callBackForIndexFrameStartAndEndChange = CreateItemFrameDoneCallBack(frames, itemStickerParam, it)
            it.onCallBackForIndexFrameStartAndEndChange = CreateItemFrameDoneIndexListener(callBackForIndexFrameStartAndEndChange)
            callBackForIndexFrameStartAndEndChange.invoke()
            addSuccess()
        }
    }

}
