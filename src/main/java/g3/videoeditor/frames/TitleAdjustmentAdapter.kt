/*
 * Lists plain title strings in a RecyclerView and keeps one highlighted as selected: white text
 * for that row, grey for the rest. A tap first notifies onItemClick with the row's position, then
 * moves the highlight through setIndexSelected1.
 */
package g3.videoeditor.frames

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

import java.util.ArrayList

class TitleAdjustmentAdapter(val list: ArrayList<String>, val width: Int) :
    RecyclerView.Adapter<TitleAdjustmentAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"


    //vị trí đang đc click và vị trí vừa bỏ chọn
    var indexSelected = 0
    var indexUnSelect = -1

    var onItemClick: OnItemClickSticker? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.txtTitle.text = list[position]
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Both branches set the color because a recycled view would otherwise keep the previous
        // row's color.
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            viewHolder.txtTitle.setTextColor(Color.parseColor("#86789A"))
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_text_adj, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }

    /**
     * Redraws only the two affected rows: with row 2 selected, a tap on row 5 sets indexUnSelect
     * to 2 and rebinds it grey, then rebinds row 5 white. Tapping the selected row just rebinds it
     * twice.
     */
    fun setIndexSelected1(index: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = index
        notifyItemChanged(indexSelected)
    }
}
