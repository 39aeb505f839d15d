/*
 * Shows the text stickers held by the editor's text sticker controller as a RecyclerView list of
 * cards, each showing its sticker's text, with at most one card marked as selected. The adapter
 * keeps a reference to the controller's own list, so it reads whatever that list holds when it
 * binds. Tapping an unselected card clears the old selection, records the new position, calls
 * onItemSelect, then redraws the new card 10 ms later. Tapping the selected card again calls
 * onShowPopup instead. Other code can redraw the selected card through the static
 * onNotificationDataChange hook.
 */
package g3.version2.template

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import g3.module.pickimage.utils.ImageUtil
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.sticker.ItemSticker

import java.lang.ref.WeakReference

class TextTemplateAdapter(private val mainEditorActivity: MainEditorActivity) :
    androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Static hook that each new adapter replaces, so only the most recently created adapter is
         * redrawn through it.
         */
        var onNotificationDataChange: () -> Unit = {}
    }

    var listData: ArrayList<ItemSticker> = ArrayList()
    /**
     * -1 means no card is selected; positionUnSelect keeps the previously selected card until that
     * card is rebound.
     */
    var positionSelected = -1
    var positionUnSelect = -1
    var onItemSelect: (View, ItemSticker, Int) -> Unit = { _: View, _: ItemSticker, _: Int -> }
    var onShowPopup: (View, ItemSticker, Int) -> Unit = { _: View, _: ItemSticker, _: Int -> }

    init {
        listData = mainEditorActivity.customViewMain.controllerTextSticker.listItemSticker
        // Held weakly so the static hook does not keep this adapter, and the activity it holds,
        // alive.
        val adapterRef = WeakReference(this)
        onNotificationDataChange = {
            adapterRef.get()?.notificationItemSelected()
        }
    }


    override fun getItemCount(): Int {
        return listData.size
    }

    fun notificationItemSelected() {
        // Posted to the UI thread so the hook can be called from any thread.
        mainEditorActivity.runOnUiThread {
            notifyItemChanged(positionSelected)
        }

    }
    fun notificationItemUnSelected() {
        // Remembers the old position so that containerImage hides its border when it is rebound.
        positionUnSelect = positionSelected
        positionSelected = -1
        if (positionUnSelect > -1) {
            notifyItemChanged(positionUnSelect)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listData[position]
        if (holder is ImageHolder) {
            holder.containerImage(item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_text_tab_text_template, parent, false);
        return ImageHolder(
            view
        );
    }

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layoutCorner: CardView = itemView.findViewById(R.id.layoutCorner)
        var layoutEdit: LinearLayout = itemView.findViewById(R.id.layoutEdit)
        var borderIsSelected: LinearLayout = itemView.findViewById(R.id.borderIsSelected)
        var txt: TextView = itemView.findViewById(R.id.txt)
        private fun listener(item: ItemSticker, position: Int) {

            layoutCorner.setOnClickListener {
                // A second tap on the selected card opens the popup rather than selecting it
                // again.
                if (positionSelected == position) {
                    onShowPopup.invoke(itemView, item, position)
                } else {
                    notificationItemUnSelected()
                    positionSelected = position
                    onItemSelect.invoke(itemView, item, position)
                    // Redraws the new card 10 ms later, after onItemSelect has run.
                    Handler(Looper.getMainLooper()).postDelayed({
                        notificationItemSelected()
                    }, 10)
                }
            }
        }

        fun containerImage(item: ItemSticker, position: Int) {
            // The card is 1/6.5 of the screen width tall and 1.8 times that wide; on a 1080 px
            // screen that gives 166 by 298.
            val size = (((ImageUtil.displayMetrics.widthPixels * 1f) / 6.5f).toInt())
            layoutCorner.layoutParams.height = size
            layoutCorner.layoutParams.width = (size * 1.8f).toInt()
            txt.text = item.itemStickerData.textString
            // Both views are hidden first because a recycled view may still show an earlier card's
            // selection.
            borderIsSelected.visibility = View.GONE
            layoutEdit.visibility = View.GONE
            if (positionSelected == position) {
                borderIsSelected.visibility = View.VISIBLE
                layoutEdit.visibility = View.VISIBLE
            }
            // Clears positionUnSelect once the old card has been redrawn, so that reset happens
            // only once.
            if (positionUnSelect == position) {
                borderIsSelected.visibility = View.GONE
                positionUnSelect = -1
            }
            // Rebinds the listener on each bind so it captures this item and position.
            listener(item, position)
        }

    }

}
