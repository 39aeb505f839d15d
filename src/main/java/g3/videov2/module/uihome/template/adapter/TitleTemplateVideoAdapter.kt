/*
 * Shows a row of title strings and draws the one at indexSelected with its own background and text
 * color. A tap reports the position to onItemClick, then moves the selection through
 * setIndexSelected1, which makes RecyclerView rebind the old and new rows so onBindViewHolder
 * repaints both.
 */
package g3.videov2.module.uihome.template.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R

class TitleTemplateVideoAdapter(private val listData: ArrayList<String> , private val onItemClick: (Int) -> Unit) :
    RecyclerView.Adapter<TitleTemplateVideoAdapter.ViewHolder>() {

    val tag = "TextStickerAdapter"
    /**
     * Starts at 0, so the first title is drawn as selected before any tap.
     */
    var indexSelected = 0

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.txtTitle.text = listData[position]
        viewHolder.rootView.setOnClickListener {
            // Runs before the selection moves, so the callback still sees the previous
            // indexSelected.
            onItemClick.invoke(position)
            setIndexSelected1(position)
        }
        // Both branches set the background and color because a recycled holder keeps the look of
        // the row it showed last.
        if (position == indexSelected) {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_select_text)
            viewHolder.txtTitle.setTextColor(Color.parseColor("#F6B9F5"))
        }else{
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_un_select_text)
            viewHolder.txtTitle.setTextColor(Color.parseColor("#86789A"))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_template, viewGroup, false)
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
    }

    // Redraws the previously selected item and the newly selected one
    fun setIndexSelected1(indexSelectedParam:Int){
        // The old row is marked before the index changes, which works because the rebind happens
        // later. Going from 2 to 4 rebinds row 2 as unselected and row 4 as selected.
        notifyItemChanged(indexSelected)
        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelectedParam)
    }
}
