/*
 * Pushes a timeline item's current start and end frame indexes to the main view's frame controller
 * under the sticker's id, redraws the photo timeline, and logs the indexes. It runs once right
 * after selection and again on each change to the item's range.
 */
package g3.version2.frames

import android.util.Log
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.sticker.ItemSticker

internal class CreateItemFrameCallBack(
    private val frames: ManagerFrames,
    private val itemStickerParam: ItemSticker,
    private val itemFrameInTimeLine: CustomViewItemSticker
) : (() -> Int) {

    override fun invoke(): Int {
        frames.mainEditorActivity.customViewMain.controllerFrames.updateIndexFrame(
            itemStickerParam.itemStickerData.id,
            itemFrameInTimeLine.itemViewData.startIndexFrame,
            itemFrameInTimeLine.itemViewData.endIndexFrame
        )
        frames.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        Log.d(
            frames.tag,
            "createItemFrame callBack AAAAAAA itemFrameInTimeLine.itemViewData.startIndexFrame = " + itemFrameInTimeLine.itemViewData.startIndexFrame
        )
        Log.d(
            frames.tag,
            "createItemFrame callBack AAAAAAA itemFrameInTimeLine.itemViewData.endIndexFrame = " + itemFrameInTimeLine.itemViewData.endIndexFrame
        )
        // The returned Int is only Log.d's result, which fits the () -> Int type.
        // CreateItemFrameIndexListener and CreateItemFrameSelectListener both discard it.
        return Log.d(
            frames.tag,
            "itemStickerParam.itemStickerData.id A = " + itemStickerParam.itemStickerData.id
        )
    }

}
