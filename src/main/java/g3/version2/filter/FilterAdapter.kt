/*
 * Shows a list of filter names as fixed-size tiles: position 0 is drawn as a "none" tile, and
 * every other position is an image tile whose icon Glide loads from a remote path built from the
 * name. The adapter keeps one selected index in positionSelect. A touch on a tile calls
 * onItemClick with its position, then setSelectPosition, which rebinds only the old and new tiles
 * so container redraws their highlight. container runs on every bind and resets size, visibility,
 * icon, highlight and touch listener from the current position and selection.
 */
package g3.version2.filter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videoeditor.R

import lib.contentserver.ContentUrl
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils

class FilterAdapter(
    private val widthItem: Int,
    private val heightItem: Int,
    private val listPhotoTab: List<String>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted tile. It starts at 0, so the "none" tile counts as selected before
     * any touch.
     */
    private var positionSelect = 0

    override fun getItemCount(): Int = listPhotoTab.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listPhotoTab[position]
        // onCreateViewHolder only creates TabFilterHolder, so this check passes for every holder
        // this adapter makes.
        if (holder is TabFilterHolder) {
            holder.container(item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_filter, parent, false)
        return TabFilterHolder(view)
    }

    inner class TabFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtNameFilter = itemView.findViewById<TextView>(R.id.txtNameFilter)
        val btnViewNone = itemView.findViewById<RelativeLayout>(R.id.btnViewNone)
        val viewItemData = itemView.findViewById<RelativeLayout>(R.id.viewItemData)
        val imgItem = itemView.findViewById<RoundedImageView>(R.id.imgItem)
        val imgNoneItem = itemView.findViewById<ImageView>(R.id.imgNoneItem)
        val txtTitleFilter = itemView.findViewById<TextView>(R.id.txtTitleFilter)
        val viewImgItemSelect = itemView.findViewById<ImageView>(R.id.viewImgItemSelect)
        val rootView = itemView.findViewById<RelativeLayout>(R.id.rootView)

        /**
         * The listener is set again on every bind, so the captured position matches the tile's
         * current binding. onItemClick runs before the highlight moves.
         */
        private fun listener(position: Int) {
            UtilLibAnimKotlin.setOnCustomTouchViewScale(itemView, object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick(position)
                    setSelectPosition(position)
                }
            })
        }

        /**
         * This changes the existing layout params in place without calling setLayoutParams, so the
         * size applies on the next layout pass after binding.
         */
        private fun resizeItem() {
            rootView.layoutParams.width = widthItem
            rootView.layoutParams.height = heightItem
        }

        fun container(item: String, position: Int) {
            resizeItem()
            txtNameFilter.text = item

            // Both branches set both views because a recycled holder keeps whatever visibility its
            // last binding left.
            if (position == 0) {
                btnViewNone.visibility = View.VISIBLE
                viewItemData.visibility = View.GONE
            } else {
                viewItemData.visibility = View.VISIBLE
                btnViewNone.visibility = View.GONE
            }

            // Remote icon file is named after the filter without spaces
            Glide.with(itemView.context)
                .load(ContentUrl.map("https://assets.example/filter-icons/IconEffectsGPU/${
                    item.replace(
                        " ",
                        ""
                    )
                }.png"))
                .into(imgItem)

            // When 0 is selected, the "none" tile and every title label use the selected
            // backgrounds, and no image tile shows the marker. Otherwise only the tile at
            // positionSelect shows it. For example, with positionSelect 3, binding 3 shows the
            // marker and binding 5 hides it.
            if (positionSelect == 0) {
                btnViewNone.setBackgroundResource(R.drawable.bg_view_none_select)
                imgNoneItem.setImageDrawable(
                    ExtraUtils.getDrawable(
                        itemView.context,
                        R.drawable.ic_none_origin_selected
                    )
                )
                txtTitleFilter.setBackgroundResource(R.drawable.border_text_item_selected)
                viewImgItemSelect.visibility = View.GONE
            } else {
                btnViewNone.setBackgroundResource(R.drawable.bg_view_none)
                imgNoneItem.setImageDrawable(
                    ExtraUtils.getDrawable(
                        itemView.context,
                        R.drawable.ic_none_origin_unselect
                    )
                )
                txtTitleFilter.setBackgroundResource(R.drawable.bg_name_item_filter)
                if (positionSelect == position) {
                    viewImgItemSelect.visibility = View.VISIBLE
                } else {
                    viewImgItemSelect.visibility = View.GONE
                }
            }

            listener(position)
        }
    }

    /**
     * Touching the already selected tile returns here and triggers no rebind. Moving from 0 to 4
     * sets positionSelect to 4, then notifies items 0 and 4, whose rebinds read the new value.
     */
    fun setSelectPosition(position: Int) {
        if (position == positionSelect) return
        val oldPosition = positionSelect
        positionSelect = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(positionSelect)
    }

}
