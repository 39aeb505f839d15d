/*
 * Shows text stickers as fixed-size cells that display each item's `textString` and a selection
 * highlight. A plain click listener reports the position through `BaseAdapter`'s `onItemClick` and
 * then moves the selection there. Visibility is decided at bind time from `indexSelected1`, and
 * the one-shot `indexUnSelect` can hide it once.
 */
package g3.videoeditor.apdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import g3.videoeditor.R
import g3.videoeditor.sticker.ItemSticker

class TextStickerAdapter(

    private val list: ArrayList<ItemSticker>,
    private val widthItem: Int,
    private val heightView: Int

) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = (baseViewHolder as ViewHolder)

        // Layout params are mutated in place so each cell gets the constructor's size on every
        // bind.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // `position` is fixed at bind time, so a click reports this cell's index as of its last
        // bind.
        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }

            setIndexSelected1(position)
        }

        holder.txtTitle.text = list[position].itemStickerData.textString

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE

        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // `indexUnSelect` overrides the selected state for a single bind, then resets to -1 so
        // later binds follow `indexSelected1` again.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_text_sticker, viewGroup, false
            )
        return ViewHolder(view)
    }

}
