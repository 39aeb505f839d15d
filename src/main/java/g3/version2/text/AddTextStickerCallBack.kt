/*
 * Copies a timeline text item's start and end frames into the sticker controller under the
 * sticker's id. It then selects that item and redraws the photo timeline.
 */
package g3.version2.text

import g3.videoeditor.sticker.ItemSticker

internal class AddTextStickerCallBack(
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
        // Selection uses the item's own map key, so it runs again on every frame-range change
        // routed through AddIndexFrameListener.
        itemTextSticker.onItemIsSelected.invoke(itemTextSticker.itemViewData.keyInHasMap)
        // Skipped when there is no timeline video view.
        text.mainEditorActivity.customTimelineVideo?.let {
            it.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }
}
