/*
 * Completes a sticker add by resolving collisions for the item's key and refreshing the maximum
 * width, then reports success.
 */
package g3.version2.other

import g3.version2.text.CustomViewItemSticker

internal class AddItemStickerSuccessCallback(
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItemTextSticker: CustomViewItemSticker,
    private val onAddSuccess: (keyHasMap: Long) -> Unit,
    private val keyHasMap: Long
) : () -> Unit {

    override fun invoke() {
        manager.autoMoveBottomIfCollision(customViewItemTextSticker.itemViewData.keyInHasMap)

        manager.onCallBackForGetMaxWidth()

        // Reports the keyHasMap passed in, not the item's own keyInHasMap.
        onAddSuccess(keyHasMap)
    }
}
