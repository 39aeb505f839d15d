/*
 * Handles selection of a newly created frame item. It wires the index-change sync, syncs once,
 * marks the item selected, records its sticker as the selected one, scrolls the timeline to it,
 * and redraws the editor.
 */
package g3.version2.frames

import g3.videoeditor.sticker.ItemSticker

internal class CreateItemFrameSelectListener(
    private val frames: ManagerFrames,
    private val itemStickerParam: ItemSticker
) : (Long) -> Unit {

    override fun invoke(idItemSticker: Long) {
        val itemFrameInTimeLine = frames.managerCustomViewItemInTimeLine?.getItemSticker(idItemSticker)
        itemFrameInTimeLine?.let {
            val callBackForIndexFrameStartAndEndChange = CreateItemFrameCallBack(frames, itemStickerParam, it)
            it.onCallBackForIndexFrameStartAndEndChange = CreateItemFrameIndexListener(callBackForIndexFrameStartAndEndChange, frames)
            callBackForIndexFrameStartAndEndChange.invoke()
            it.onItemIsSelected.invoke(idItemSticker)
            frames.mainEditorActivity.customViewMain.controllerFrames.indexStickerSelected = it.idSticker
            // Scrolls to one frame past the item's start index; for example, a start of 10 scrolls
            // to 11.
            frames.mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(it.itemViewData.startIndexFrame + 1)
            frames.mainEditorActivity.refreshDraw()
        }
    }

}
