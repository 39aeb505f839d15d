/*
 * Shows crop ratio items in a RecyclerView. setItems stores the given list and redraws every row,
 * and getItems returns that same list. A change made to an item through getItems shows only after
 * a notify call. Each bound row picks its icon from the item's selected flag, and clicks reach the
 * optional listener.
 */
package g3.module.cropmagic.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import g3.module.cropmagic.R
import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.ui.base.OnRecyclerObjectClickListener

/**
 * A row of crop ratio icons; the selected item shows its selected icon, and a tap is handed to the
 * listener with the item and its position.
 */
open class CropRatioAdapter(private val context: Context) : RecyclerView.Adapter<CropRatioAdapter.CropHolder>() {
    private var items = arrayListOf<CropItem>()
    private var listener: OnRecyclerObjectClickListener<CropItem>? = null

    fun setListener(listener: OnRecyclerObjectClickListener<CropItem>) {
        this.listener = listener
    }

    /**
     * The list is kept as given, not copied, so later changes to it by the caller affect this
     * adapter.
     */
    fun setItems(items: ArrayList<CropItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItems(): ArrayList<CropItem> {
        return items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CropHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_crop_ratio_magic, parent, false)
        return CropHolder(view)
    }

    override fun onBindViewHolder(holder: CropHolder, position: Int) {
        val item = items[position]
        // The icon is chosen only when the row is bound. Toggling isSelected needs a rebind before
        // it appears.
        holder.imgCropRatio.setImageResource(if (item.isSelected) item.idIconSelected else item.idIcon)
        holder.itemView.setOnClickListener {
            // The position is read when the row is clicked rather than when it is bound, so it
            // follows later moves of the row.
            listener?.onItemClicked(item, holder.adapterPosition)
        }
    }

    class CropHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCropRatio: ImageView = itemView.findViewById(R.id.imgCropRatio)
    }
}
