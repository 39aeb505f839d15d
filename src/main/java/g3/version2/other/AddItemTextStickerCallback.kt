/*
 * Completes a text sticker add with collision handling and a width refresh, then reports success.
 */
package g3.version2.other

import g3.version2.text.CustomViewItemSticker

internal class AddItemTextStickerCallback(
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItemTextSticker: CustomViewItemSticker,
    private val onAddSuccess: (keyHasMap: Long) -> Unit
) : () -> Unit {

    override fun invoke() {
        manager.autoMoveBottomIfCollision(customViewItemTextSticker.itemViewData.keyInHasMap)

        manager.onCallBackForGetMaxWidth()

        // The key reported is read from the item itself.
        onAddSuccess(customViewItemTextSticker.itemViewData.keyInHasMap)
    }
}
