/*
 * After a text sticker update, finds the timeline item for id and hooks its frame-range changes to
 * an UpdateTextStickerCallBack. It then syncs the frames, selects the item in both the timeline
 * and the controller, scrolls to the item, redraws, and signals completion.
 */
package g3.version2.text

import g3.videoeditor.sticker.ItemSticker

internal class UpdateTextStickerHandler(
    private val text: ManagerText,
    private val onDone: () -> Unit,
    private val itemSticker: ItemSticker
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        text.managerCustomViewItemInTimeLine?.let {
            // A missing manager or item skips every step below, onDone included.
            it.getItemSticker(id)?.let {
                val callBack = UpdateTextStickerCallBack(text, itemSticker, it)
                it.onCallBackForIndexFrameStartAndEndChange = UpdateIndexFrameListener(callBack)
                callBack.invoke()
                it.onItemIsSelected.invoke(it.itemViewData.keyInHasMap)
                text.mainEditorActivity
                    .customViewMain
                    .controllerTextSticker
                    .setIndexStickerSelected(it.idSticker)
                // Scrolls the timeline to the item's start frame; skipped when there is no
                // timeline video view.
                text.mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(
                    it.itemViewData.startIndexFrame
                )
                text.mainEditorActivity.refreshDraw()
                // Called last, after the frame sync, selection, scroll and redraw have all run.
                onDone.invoke()
            }
        }
    }
}
