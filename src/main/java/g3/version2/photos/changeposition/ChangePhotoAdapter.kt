/*
 * Shows the photo list as draggable thumbnails. Long-pressing a row clears the previous highlight
 * and hands that row's holder to onStartDrag. During the drag, onItemMoved swaps entries in data
 * and records the dragged row's current index in positionSelect. When dragging ends,
 * onDragFinished rebinds every row so the end-cap styling and the highlight follow the new order,
 * then calls onFinish.
 */
package g3.version2.photos.changeposition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import g3.version2.photos.ItemPhoto
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import java.util.Collections

/**
 * Adapter.
 */
class ChangePhotoAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemDragCallback.DragAdapterListener {


    @get:JvmName("dataValue")
    var data = arrayListOf<ItemPhoto>()
    @set:JvmName("onStartDragValue")
    var onStartDrag: (RecyclerView.ViewHolder) -> Unit = {}
    fun getData(): ArrayList<ItemPhoto> = data
    fun setOnStartDrag(onStartDrag: (RecyclerView.ViewHolder) -> Unit) {
        this.onStartDrag = onStartDrag
    }
    var onFinish: () -> Unit = {}

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SampleViewHolder) {
            holder.bind(data[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_change_position, parent, false)
        return SampleViewHolder(view)
    }

    /**
     * Swaps two entries, which matches notifyItemMoved for neighbouring indices such as 2 and 3.
     */
    fun onDataMove(from: Int, to: Int) {
        Collections.swap(data, from, to)
        notifyItemMoved(from, to)
    }


    /**
     * Copies dataParam's items into the existing list, so the list returned by getData stays the
     * same object.
     */
    fun updateData(dataParam: ArrayList<ItemPhoto>) {
        this.data.clear()
        this.data.addAll(dataParam)
        this.notifyDataSetChanged()
    }

    /**
     * View Holder.
     */
    inner class SampleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ItemDragCallback.DraggedViewHolder {
        val viewSelectPosition = itemView.findViewById<View>(R.id.viewSelectPosition)
        val imgChangePosition =
            itemView.findViewById<RoundedImageView>(R.id.imgChangePosition)

        fun bind(dataItem: ItemPhoto, position: Int) {
            // Corner radii run top-left, top-right, bottom-left, bottom-right. The first row
            // rounds its left corners by 5 dp and the last row rounds its right corners. With a
            // single row, the first branch wins.
            if (position == 0) {
                imgChangePosition.setCornerRadius(
                    AppUtil.dpToPx(5F, itemView.context), 0F, AppUtil.dpToPx(
                        5F,
                        itemView.context
                    ), 0F
                )
                viewSelectPosition.setBackgroundResource(R.drawable.bg_view_position_start)

            } else if (position == data.size - 1) {
                viewSelectPosition.setBackgroundResource(R.drawable.bg_view_position_end)
                imgChangePosition.setCornerRadius(
                    0F, AppUtil.dpToPx(5F, itemView.context), 0F, AppUtil.dpToPx(
                        5F,
                        itemView.context
                    )
                )
            } else {
                viewSelectPosition.setBackgroundResource(R.drawable.bg_view_position_center)
                imgChangePosition.setCornerRadius(0F, 0F, 0F, 0F)
            }

            // The highlight shows only on the row whose index equals positionSelect, and -1
            // matches no row.
            if (position == positionSelect) {
                viewSelectPosition.visibility = View.VISIBLE
            } else {
                viewSelectPosition.visibility = View.GONE
            }
            imgChangePosition.setImageBitmap(dataItem.bitmapOrigin)
            itemView.setOnLongClickListener {

                // Hides the highlight left by the previous long press. It then clears
                // positionSelect and rebinds that old row so it draws without the highlight before
                // the drag starts.
                viewSelectPositionUn?.visibility = View.GONE
                viewSelectPositionUn = viewSelectPosition
                val tempPosstionSelect = positionSelect
                positionSelect = -1
                this@ChangePhotoAdapter.notifyItemChanged(tempPosstionSelect)
                onStartDrag(this)
                true
            }
        }

        override fun onItemSelected() {
            viewSelectPosition.visibility = View.VISIBLE

        }

        override fun onItemDeselected() {
        }
    }

    /**
     * Highlight view of the last long-pressed row, kept so the next long press can hide it.
     */
    var viewSelectPositionUn: View? = null
    var positionSelect = -1
    var positionUnSelect = -1
    /**
     * A full rebind is needed because a move can change which rows are first and last, and with
     * them their corners and backgrounds.
     */
    override fun onDragFinished() {
        notifyDataSetChanged()
        onFinish()
    }

    override fun onItemMoved(fromIndex: Int, toIndex: Int) {
        Collections.swap(data, fromIndex, toIndex)
        notifyItemMoved(fromIndex, toIndex)
        // Keeps the dragged row's latest index so the rebind after the drag highlights it in its
        // new place. For example, dragging from 1 to 2 sets positionSelect to 2.
        positionUnSelect = positionSelect
        positionSelect = toIndex

    }

}
