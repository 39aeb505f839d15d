/*
 * Shows a row of template slots in a RecyclerView and tracks which slot is selected so media paths
 * can be put into it, cropped or deleted. Filling or clearing a slot also changes every other slot
 * with the same md5PathFileOld. After each fill or reset, the selection jumps to the first empty
 * unlocked slot. `updateButtonStart` is then told whether every slot has a path.
 * `positionSelected` and `positionUnSelect` are shared with the view holder, which reads them on
 * each bind to draw or hide the selection border.
 */
package g3.module.pickimage.adapter

import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.module.pickimage.R
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.module.pickimage.utils.ImageUtil
import g3.videov2.module.medialoader.filter.VideoFilter

class TemplateAdapter(
    private var listData: ListTemplateModel,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The setter clamps values past the end to the last index, so with 5 slots a value of 7
     * becomes 4. A result of -1 means nothing is selected and skips `onPositionSelectedChange`;
     * this happens when -1 is set or when the list is empty.
     */
    var positionSelected = 0
        set(value) {
            field = value
            if (value > listData.list.size - 1) {
                field = listData.list.size - 1
            }
            if (field != -1) {
                onPositionSelectedChange.invoke(getItemCurrent(), field)
            }
        }

    /**
     * Index whose border must be hidden on its next bind; `containerImage` resets it to -1 once
     * used.
     */
    var positionUnSelect = -1
    var updateButtonStart: (Boolean) -> Unit = {}
    var onItemSelect: (ItemTemplateModel, Int) -> Unit = { _, _ -> }
    var onScrollTo: (Int) -> Unit = {}
    var onPositionSelectedChange: (ItemTemplateModel, Int) -> Unit = { _, _ -> }

    /**
     * Callbacks are still their empty defaults here, so anything assigned after construction does
     * not hear about the first automatic selection.
     */
    init {
        autoSelectNextItem()
    }

    /**
     * Picks the first slot that has no path and is not locked. If there is no such slot, the
     * selection is left as it was.
     */
    private fun autoSelectNextItem() {
        listData.list.forEachIndexed { index, templateModel ->
            if (templateModel.pathFile.isEmpty() && !templateModel.isLocked) {
                positionSelected = index
                notificationItemSelected()
                onScrollTo.invoke(positionSelected)
                return
            }
        }
    }

    fun addPath(pathFileParam: String) {
        if (positionSelected in listData.list.indices) {
            // A path that `VideoFilter` accepts is not put into sticker slots.
            val isVideo = VideoFilter().accept(pathFileParam)
            var countChange = 0
            // All slots sharing the selected slot's md5PathFileOld get the same path, and their
            // crop rect is reset to an empty rect.
            listData.list.forEach { item ->
                if (item.md5PathFileOld == listData.list[positionSelected].md5PathFileOld) {
                    if (isVideo && item.typeTemplateModel == TypeTemplateModel.STICKER) {
                        // a sticker slot doesn't take a video
                    } else {
                        item.pathFile = pathFileParam
                        item.rect = Rect(0, 0, 0, 0)
                        countChange++
                    }
                }
            }
            // The old slot is redrawn first, then unselected. Unselecting sets the selection to
            // -1, so the setter fires no callback before `autoSelectNextItem` picks a new slot.
            notificationItemSelected()
            notificationItemUnSelected()
            // A single change is already covered by `notifyItemChanged` on the selected index.
            // Linked slots can sit anywhere in the list, so they need a full refresh.
            if (countChange > 1) {
                notifyDataSetChanged()
            }
            autoSelectNextItem()
            updateButtonStart.invoke(isAllowNextActivity())
        }
    }

    fun clearToReset() {
        listData.list.forEach { item ->
            if (!item.isLocked) {
                item.pathFile = ""
                item.rect = Rect(0, 0, 0, 0)
                item.isCrop = false
            }
        }
        notifyDataSetChanged()
        autoSelectNextItem()
        updateButtonStart.invoke(isAllowNextActivity())
    }

    fun getData(): ListTemplateModel {
        return listData
    }

    override fun getItemCount(): Int {
        return listData.list.size
    }

    /**
     * A selection of -1 or out of range is written back as the last index, which goes through the
     * setter and fires `onPositionSelectedChange`.
     */
    fun getItemCurrent(): ItemTemplateModel {
        if (positionSelected > listData.list.size - 1 || positionSelected == -1) {
            positionSelected = (listData.list.size - 1)
        }
        return listData.list[positionSelected]
    }

    fun getRatioItemCurrent(): Point {
        return Point(
            listData.list[positionSelected].widthBitmap,
            listData.list[positionSelected].heightBitmap
        )
    }

    /**
     * Locked slots count too, so one empty locked slot keeps this false. An empty list gives true.
     */
    fun isAllowNextActivity(): Boolean {
        return listData.list.find { it.pathFile.isEmpty() } == null
    }

    fun notificationItemSelected() {
        this.notifyItemChanged(positionSelected)
    }

    fun notificationItemUnSelected() {
        positionUnSelect = positionSelected
        positionSelected = -1
        this.notifyItemChanged(positionUnSelect)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: ItemTemplateModel = listData.list[position]

        if (holder is ImageHolder) {
            holder.containerImage(item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_template_model, parent, false)

        return ImageHolder(view)
    }

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerView: View
            get() = itemView
        var viewLocked: LinearLayout = itemView.findViewById<LinearLayout>(R.id.viewLocked)!!
        var layoutCorner: CardView = itemView.findViewById<CardView>(R.id.layoutCorner)!!
        var imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)!!
        var btnDelete: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.btnDelete)!!
        var layoutEdit: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layoutEdit)!!
        var borderIsSelected: LinearLayout =
            itemView.findViewById<LinearLayout>(R.id.borderIsSelected)!!
        var txtDuration: TextView = itemView.findViewById<TextView>(R.id.txtDuration)!!

        /**
         * Tap order: the old slot loses its border, the new index is stored and reported, and
         * after 50 ms the new slot is redrawn with its border.
         */
        private fun listener(item: ItemTemplateModel, position: Int) {
            imageView.setOnClickListener {
                notificationItemUnSelected()
                positionSelected = position
                onItemSelect.invoke(item, position)
                Handler(Looper.getMainLooper()).postDelayed({
                    notificationItemSelected()
                }, 50)
            }

            btnDelete.setOnClickListener {
                notificationItemUnSelected()
                positionSelected = position
                var countChange = 0
                // Deleting clears every slot linked to the tapped one by md5PathFileOld, not just
                // the tapped slot.
                listData.list.forEach { item ->
                    if (item.md5PathFileOld == listData.list[positionSelected].md5PathFileOld) {
                        item.pathFile = ""
                        item.rect = Rect(0, 0, 0, 0)
                        item.isCrop = false
                        countChange++
                    }
                }

                updateButtonStart.invoke(isAllowNextActivity())
                onItemSelect.invoke(item, position)
                Handler(Looper.getMainLooper()).postDelayed({
                    notificationItemSelected()
                    if (countChange > 1) {
                        notifyDataSetChanged()
                    }
                }, 50)
            }
        }

        fun containerImage(item: ItemTemplateModel, position: Int) {
            // The thumbnail side is the screen width divided by 6.5, so a 1080 px wide screen
            // gives 166 px.
            val size = (ImageUtil.getDisplayMetrics().widthPixels / 6.5F).toInt()
            ImageUtil.resizeViewByPixel(layoutCorner, size, size)
            ImageUtil.resizeViewByPixel(viewLocked, size, size)
            val requestManager = Glide.with(itemView.context).load(item.pathFile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            // The memory cache is skipped, so a slot whose path is reused still loads from the
            // disk cache or the file.
            requestManager.skipMemoryCache(true).into(imageView)
            // The seconds are cut down to one decimal. For example, 2500 ms is shown as "2.5s",
            // and 12345 ms as "12.3s".
            txtDuration.text = String.format("%ss", ((item.duration / 100F).toInt() / 10F).toString())
            borderIsSelected.visibility = View.GONE
            if (positionSelected == position) {
                borderIsSelected.visibility = View.VISIBLE
            }
            if (item.pathFile.isNotEmpty()) {
                layoutEdit.visibility = View.VISIBLE
                btnDelete.visibility = View.VISIBLE
            } else {
                layoutEdit.visibility = View.GONE
                btnDelete.visibility = View.INVISIBLE
            }
            // This is checked after the selected-border step, so a slot just unselected stays
            // without a border even if its index still matches.
            if (positionUnSelect == position) {
                borderIsSelected.visibility = View.GONE
                positionUnSelect = -1
            }
            if (item.isLocked) {
                viewLocked.visibility = View.VISIBLE
                // Views are recycled, so listeners set by an earlier bind of this holder must be
                // removed for locked slots.
                imageView.setOnClickListener(null)
                btnDelete.setOnClickListener(null)
                borderIsSelected.visibility = View.GONE
                layoutEdit.visibility = View.GONE
                btnDelete.visibility = View.GONE
            } else {
                viewLocked.visibility = View.GONE
                listener(item, position)
            }
        }
    }

    fun updateRectForItemSelected(rect: Rect?) {
        // A null rect or one with zero width or height is ignored. A valid rect marks every slot
        // linked to the selection as cropped; nothing is redrawn here.
        if (rect != null && rect.width() != 0 && rect.height() != 0) {
            listData.list.forEach { item ->
                if (item.md5PathFileOld == listData.list[positionSelected].md5PathFileOld) {
                    item.isCrop = true
                    item.rect = rect
                }
            }
        }
    }

}
