/*
 * Shows the template's photo slots as square cards in a RecyclerView, backed by the template list
 * in the editor activity's video data, which must be set before construction. At most one slot is
 * selected at a time, tracked by positionSelected. Tapping an unlocked slot clears the old
 * selection, records the new one, calls onItemSelect and then redraws the slot shortly after.
 * Tapping the slot that is already selected calls onShowPopup instead. The editor then uses
 * changePhoto, updateRectForItemSelected and the getters to edit the selected item in place.
 */
package g3.version2.template

import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.utils.ImageUtil
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PhotoTemplateAdapter (private val mainEditorActivity:MainEditorActivity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object the activity holds, so every edit made here changes the
     * editor's data directly.
     */
    private var listData: ListTemplateModel? = null

    fun getData(): ListTemplateModel {
        return listData!!
    }

    /**
     * -1 means nothing is selected. positionUnSelect keeps the index being cleared until that row
     * is rebound, and then it goes back to -1.
     */
    var positionSelected = -1
    var positionUnSelect = -1

    /**
     * Both callbacks do nothing until the owner assigns them.
     */
    var onItemSelect : ((View, ItemTemplateModel, Int) -> Unit) = {v,d,p ->  }

    var onShowPopup : ((View, ItemTemplateModel, Int) -> Unit) = { v, d, p -> }

    init {
        listData = mainEditorActivity.videoData!!.listTemplateModel
    }


    /**
     * Does nothing when no slot is selected. A new photo drops any earlier crop by setting an
     * empty Rect and isCrop = false, then redraws the slot.
     */
    fun changePhoto(pathFileParam: String) {
        if (positionSelected >= 0 && positionSelected < listData!!.list.size) {
            listData!!.list[positionSelected].pathFile = pathFileParam
            listData!!.list[positionSelected].rect = Rect()
            listData!!.list[positionSelected].isCrop = false

            notificationItemSelected()

        }
    }
    override fun getItemCount(): Int {
        return listData!!.list.size
    }



    /**
     * The only getter that returns null when nothing is selected instead of throwing.
     */
    fun getItemCurrent(): ItemTemplateModel? {
        if (listData != null  && listData!!.list != null &&
            positionSelected >= 0 && positionSelected < listData!!.list.size) {
            return listData!!.list[positionSelected]
        }
        return null
    }



    /**
     * Needs a valid selection and known bitmap sizes. The Point carries the bitmap's width and
     * height, not a reduced ratio.
     */
    fun getRatioItemCurrent(): Point {
        var width = listData!!.list[positionSelected].widthBitmap!!

        var height = listData!!.list[positionSelected].heightBitmap!!


         return Point(width,height)
    }


    fun notificationItemSelected(){
        notifyItemChanged(positionSelected)
    }


    fun notificationItemUnSelected(){
        // The old index is saved before it is cleared, so the rebind of that row can still tell it
        // was just deselected.
        positionUnSelect = positionSelected
        positionSelected = -1
        if(positionUnSelect > -1) {
            notifyItemChanged(positionUnSelect)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var item = listData!!.list[position]

        when (holder) {
            is ImageHolder -> {
                holder.containerImage(item, position)
            }
        }

    }





    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_photo_tab_video_template,parent,false)

        return ImageHolder(view)

    }




    /**
     * Ignores null or zero-area rects such as 0×50. Needs a selected slot, and marks the item as
     * cropped.
     */
    fun updateRectForItemSelected(rect: Rect?){
       if(rect == null || rect!!.width() == 0 || rect!!.height() == 0) return
        listData!!.list[positionSelected].rect = rect
        listData!!.list[positionSelected].isCrop = true
    }
    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var viewLocked = itemView.findViewById<LinearLayout>(R.id.viewLocked)!!
        var layoutCorner = itemView.findViewById<CardView>(R.id.layoutCorner)!!
        var imageView = itemView.findViewById<ImageView>(R.id.imageView)!!
        var layoutEdit = itemView.findViewById<LinearLayout>(R.id.layoutEdit)!!
        var borderIsSelected = itemView.findViewById<LinearLayout>(R.id.borderIsSelected)!!
        var txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)!!


        fun containerImage(item: ItemTemplateModel, position: Int) {

            // The card is a square one 6.5th of the screen width. For example, 1080 px gives 166
            // px.
            var w = (ImageUtil.displayMetrics!!.widthPixels/6.5F).toInt()

            ImageUtil.resizeViewByPixel(layoutCorner,w,w)

            // Because memory caching is skipped, each bind reloads the image from the disk cache.
            Glide.with(itemView.context)
                .load(item.pathFile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(imageView)


            // The seconds are cut down to one decimal before the "s". For example, 2500 ms gives
            // "2.5s", and 12345 ms gives "12.3s".
            var duration =  String.format("%ss",((item.duration / 100F).toInt() / 10F).toString())

            // First every row is reset to the unselected look, and the cases below then override
            // it.
            txtDuration.text = duration
            txtDuration.visibility = View.VISIBLE
            borderIsSelected.visibility = View.GONE
            layoutEdit.visibility = View.GONE


             if(positionSelected == position){
                 borderIsSelected.visibility = View.VISIBLE
                 layoutEdit.visibility = View.VISIBLE
                 txtDuration.visibility = View.GONE
            }
            // This clears the flag after it has been applied once, so later rebinds of that row
            // are not affected.
            if(positionUnSelect == position){
                borderIsSelected.visibility = View.GONE
                positionUnSelect = -1
            }
             // The lock overlay hides the duration even on the selected slot.
             if(item.isLocked){
                 viewLocked.visibility = View.VISIBLE
                 txtDuration.visibility = View.GONE
                 imageView.setOnClickListener(null)
             }
            else{
                 viewLocked.visibility = View.GONE
                 // Only unlocked rows get a click listener. A locked row has its listener cleared.
                 listener(item,position)
            }
        }



        private fun listener(item: ItemTemplateModel, position: Int) {
            imageView.setOnClickListener {

                // A second tap on the selected slot opens the popup and keeps the selection.
                if (positionSelected == position) {
                    onShowPopup(itemView, item, position)
                    return@setOnClickListener
                }

                notificationItemUnSelected()
                positionSelected = position
                onItemSelect(itemView, item, position)

                // The selected row is redrawn 10 ms later on the main thread, after onItemSelect
                // has already returned.
                Handler(Looper.getMainLooper()).postDelayed({
                    notificationItemSelected()
                }, 10L)

            }


        }

    }

}
