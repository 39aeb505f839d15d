/*
 * Shows the mask options as a RecyclerView list of fixed-size rows and tracks which row is
 * selected. Binding reads positionSelect, so a tap calls onItemClick and then setSelectPosition,
 * which rebinds the rows whose look depends on the selection. Row 0 is special: it shows a "none"
 * button instead of the mask image, and whether it is selected changes the title styling of every
 * row.
 */
package g3.version2.editor.customview.mask

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videoeditor.R
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.ExtraUtils

/**
 * widthItem and heightItem are pixel sizes applied to each row's root view; onItemClick receives
 * the position that was bound when the row was last bound.
 */
class MaskAdapter constructor(
    private val widthItem: Int,
    private val heightItem: Int,
    private val listMask: List<DataMask>,
    internal val onItemClick: (position: Int) -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listMask.size
    }

    /**
     * onCreateViewHolder only ever makes TabFilterHolder, so this branch runs for every row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listMask[position]
        when (holder) {
            is TabFilterHolder -> holder.container(item, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return TabFilterHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_edit_mask, parent, false)
        )
    }

    /**
     * Starts at 0, so the "none" row is selected until another row is chosen.
     */
    private var positionSelect = 0
    /**
     * Rebinds only the rows that change, e.g. moving the selection from 2 to 3 redraws rows 2 and
     * 3; moving from 0 to 3 also triggers the full-range rebind below.
     */
    fun setSelectPosition(position: Int) {
        if (position == positionSelect) return
        val old = positionSelect
        positionSelect = position
        notifyItemChanged(old)
        notifyItemChanged(positionSelect)
        // Every row's title styling follows whether row 0 is selected, so all rows are rebound
        // when the selection leaves or reaches it.
        if (old == 0 || position == 0) notifyItemRangeChanged(0, itemCount)
    }

    inner class TabFilterHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtNameFilter: TextView = itemView.findViewById(R.id.txtNameFilter)
        val btnViewNone: RelativeLayout = itemView.findViewById(R.id.btnViewNone)
        val viewItemData: RelativeLayout = itemView.findViewById(R.id.viewItemData)
        val imgItemMask: ImageView = itemView.findViewById(R.id.imgItemMask)
        val imgNoneItem: ImageView = itemView.findViewById(R.id.imgNoneItem)
        val txtTitleFilter: TextView = itemView.findViewById(R.id.txtTitleFilter)
        val viewImgItemSelect: ImageView = itemView.findViewById(R.id.viewImgItemSelect)

        val rootView: RelativeLayout = itemView.findViewById(R.id.rootView)

        /**
         * The listener captures the position given to this bind, so it is replaced on every bind
         * to keep the row and its position in step.
         */
        private fun listener(position: Int) {
            UtilLibAnimKotlin.setOnCustomTouchViewScale(itemView,
                object : OnCustomClickListener {
                    // onItemClick runs before the selection is updated and the rows are rebound.
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        onItemClick(position)
                        setSelectPosition(position)
                    }
                }
            )
        }

        /**
         * Changes the existing layout params in place on every bind, so each recycled row takes
         * the adapter's fixed size.
         */
        private fun resizeItem() {
            rootView.layoutParams.width = widthItem
            rootView.layoutParams.height = heightItem
        }

        fun container(
            item: DataMask,
            position: Int,
        ) {
            resizeItem()

            txtNameFilter.text = itemView.context.resources.getString(item.title)
            // Row 0 shows the "none" button and hides the image container; all other rows do the
            // opposite.
            if (position == 0) {
                btnViewNone.visibility = View.VISIBLE
                viewItemData.visibility = View.GONE
            } else {
                viewItemData.visibility = View.VISIBLE
                btnViewNone.visibility = View.GONE
            }

            // The image is loaded for row 0 too, even though its container is hidden there.
            Glide.with(itemView.context)
                .load(item.idImg)
                .into(imgItemMask)

            // While "none" is selected, the none button and every title use their selected
            // drawables and no row shows the selection marker. Otherwise, e.g. with positionSelect
            // = 3, only row 3 shows the marker and every title uses the plain background.
            if (positionSelect == 0) {
                btnViewNone.setBackgroundResource(R.drawable.bg_view_none_select)
                imgNoneItem.setImageDrawable(
                    ExtraUtils.getDrawable(
                        itemView.context, R.drawable.ic_none_origin_selected
                    )
                )

                txtTitleFilter.setBackgroundResource(R.drawable.border_text_item_selected)
                viewImgItemSelect.visibility = View.GONE
            }
            else {
                btnViewNone.setBackgroundResource(R.drawable.bg_view_none)
                imgNoneItem.setImageDrawable(
                    ExtraUtils.getDrawable(
                        itemView.context, R.drawable.ic_none_origin_unselect
                    )
                )

                txtTitleFilter.setBackgroundResource(R.drawable.bg_name_item_filter)

                if (positionSelect == position) viewImgItemSelect.visibility = View.VISIBLE
                else viewImgItemSelect.visibility = View.GONE
            }

            // Must run after the visual state is set, so the touch handler matches the position
            // shown.
            listener(position)
        }
    }
}
