/*
 * Shows snapshot bitmaps as square tiles and lets the user delete them. The data list is the
 * single source: deleting a tile removes it from data, notifies the adapter, and then calls
 * onDelete. Tiles are sized once per holder in onCreateViewHolder, while Glide decodes each bitmap
 * at mWidthItem on every bind.
 */
package g3.videov2.module.toolsvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.entities.SnapVideoModel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class SnapVideoListAdapter(
    var data: ArrayList<SnapVideoModel>,
    var mWidthItem: Int,
    val onDelete: ()-> Unit,
) :
    RecyclerView.Adapter<SnapVideoListAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.container(holder, data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_snap_video_layout, parent, false)
        view.findViewById<View>(R.id.ivSnapViewItem)
        val rootView = view.findViewById<View>(R.id.llRootView)
        // Sizing happens only when a holder is created, so changing mWidthItem later affects only
        // newly created holders.
        ToolsVideoUtils.resizeViewByPixel(rootView, mWidthItem,mWidthItem)
        return ItemHolder(view)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivSnapViewItem)
        /**
         * Nullable, so a layout without this view gets no delete action.
         */
        private val ivDeleteSnap: RelativeLayout? = itemView.findViewById(R.id.ivDeleteSnap)

        private fun listener(holder: ItemHolder, item: SnapVideoModel, position: Int) {
            ivDeleteSnap?.setOnClickListener {
                // The position is read at click time rather than bind time, since earlier removals
                // shift the indexes of the remaining tiles.
                val adapterPosition = holder.adapterPosition
                // The holder may already be detached, e.g. on a repeated tap during removal
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                data.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
                // Asks the tiles from the removed index onward to rebind, since their positions
                // moved down by one.
                notifyItemRangeChanged(adapterPosition, data.size)
                // Called after the list shrinks, so the callback sees the updated data.
                onDelete.invoke()
            }
        }

        fun container(holder: ItemHolder, item: SnapVideoModel, position: Int) {
            listener(holder, item, position)
            // override decodes at the tile size, and the placeholder shows until the bitmap is
            // loaded.
            Glide.with(itemView.context).load(item.bitmap).override(mWidthItem,mWidthItem)
                .placeholder(R.drawable.tools_video_ic_no_image).into(ivIcon)
        }
    }
}
