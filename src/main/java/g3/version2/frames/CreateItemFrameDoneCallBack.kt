/*
 * Syncs the item's start and end frame indexes to the frame controller, as the plain create
 * callback does. It then marks the item selected through its keyInHasMap value and redraws the
 * photo timeline.
 */
package g3.version2.frames

import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.sticker.ItemSticker

internal class CreateItemFrameDoneCallBack(
    private val frames: ManagerFrames,
    private val itemStickerParam: ItemSticker,
    private val itemFrameInTimeLine: CustomViewItemSticker
) : (() -> Unit?) {

    override fun invoke(): Unit? {
        frames.mainEditorActivity.customViewMain.controllerFrames.updateIndexFrame(
            itemStickerParam.itemStickerData.id,
            itemFrameInTimeLine.itemViewData.startIndexFrame,
            itemFrameInTimeLine.itemViewData.endIndexFrame
        )
        itemFrameInTimeLine.onItemIsSelected.invoke(itemFrameInTimeLine.itemViewData.keyInHasMap)
        // Returns null when the timeline, the photo manager or the photos controller is absent,
        // which is why the return type is Unit?.
        return frames.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

}
