/*
 * Sizes and fills the timeline icon of a newly added sticker item for four sticker types; any
 * other type leaves the view untouched.
 */
package g3.version2.other

import android.widget.ImageView
import g3.version2.CustomViewItem
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker

internal class AddItemStickerCallback(private val typeSticker: TypeSticker, private val manager: ManagerCustomViewItemInTimeLine, private val customViewItemTextSticker: CustomViewItemSticker, private val itemSticker: ItemSticker) :
    () -> Unit {

    override fun invoke() {
        if (typeSticker == TypeSticker.FRAME || typeSticker == TypeSticker.LIST_PHOTO || typeSticker == TypeSticker.ONE_PHOTO || typeSticker == TypeSticker.GIF) {

            // The view changes go through runOnUiThread, which posts them when the caller is not
            // already on the UI thread.
            manager.mainEditorActivity.runOnUiThread {


                val icon = customViewItemTextSticker
                    .layoutCustomShow?.findViewById<ImageView>(butterknife.R.id.icon)

                // The icon is made square at 70% of heightItem, truncated to an Int; for example,
                // a heightItem of 100 gives 70 by 70.
                icon?.layoutParams?.width = (CustomViewItem.heightItem * 0.7f).toInt()
                icon?.layoutParams?.height = (CustomViewItem.heightItem * 0.7f).toInt()

                // A missing layout, icon or cover bitmap leaves the image as it was.
                if (itemSticker.bitmapCover != null && icon != null)
                    icon.setImageBitmap(itemSticker.bitmapCover!!)
            }
        }
    }
}
