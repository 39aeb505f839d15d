/*
 * Given the id of a newly added timeline item, hooks the item's frame-range changes to an
 * AddTextStickerCallBack, syncs once right away, then reports success.
 */
package g3.version2.text

import g3.videoeditor.sticker.ItemSticker

internal class AddTextStickerHandler(
    private val text: ManagerText,
    private val addSuccess: () -> Unit,
    private val itemSticker: ItemSticker
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        // If the manager or the item for id is missing, nothing runs, addSuccess included.
        text.managerCustomViewItemInTimeLine?.let {
            it.getItemSticker(id)?.let {
                val callBack = AddTextStickerCallBack(text, itemSticker, it)
                it.onCallBackForIndexFrameStartAndEndChange = AddIndexFrameListener(callBack)
                callBack.invoke()
                addSuccess.invoke()
            }
        }
    }
}
