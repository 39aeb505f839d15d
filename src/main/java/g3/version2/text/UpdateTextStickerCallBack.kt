/*
 * Copies a timeline item's start and end frames into the sticker controller under the sticker's id
 * and redraws the photo timeline. Unlike the add variant, it does not reselect the item.
 */
package g3.version2.text

import g3.videoeditor.sticker.ItemSticker

internal class UpdateTextStickerCallBack(
    private val text: ManagerText,
    private val itemSticker: ItemSticker,
    private val itemTextSticker: CustomViewItemSticker
) : () -> Unit {
    override fun invoke() {
        text.mainEditorActivity
            .customViewMain
            .controllerTextSticker
            .updateIndexFrame(
                itemSticker.itemStickerData.id,
                itemTextSticker.itemViewData.startIndexFrame,
                itemTextSticker.itemViewData.endIndexFrame
            )
        // No redraw happens when there is no timeline video view.
        text.mainEditorActivity.customTimelineVideo?.let {
            it.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }
}
