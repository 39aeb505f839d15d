/*
 * Shows each string in listTitle as a row and highlights the row at indexSelected with the
 * selected color and bold type, while every other row gets the unselected color and normal weight.
 * A tap reports the row's position through onItemClick first, then moves the highlight with
 * setIndexSelected1. That call makes the RecyclerView rebind the old and the new row, so
 * onBindViewHolder repaints both.
 */
package g3.version2.photos.transition.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker
import zensaria.util.ExtraUtils

class TitleTransitionAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<TitleTransitionAdapter.ViewHolder>() {

    var onItemClick: OnItemClickSticker? = null
    /**
     * Row count and text both come from this list, so after changing it a caller must notify the
     * adapter for rows to refresh.
     */
    var listTitle = ArrayList<String>()
    var indexSelected = 0
    var indexUnSelect = -1
    val tag = "TextStickerAdapter"

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_preset, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.txtTitle.text = listTitle[position]
        // The position is captured when the row is bound, so a tap reports the index this row had
        // at its last bind.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(ExtraUtils.getColor(activity, R.color.color_title_selected))
            viewHolder.txtTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        } else {
            viewHolder.txtTitle.setTextColor(
                ExtraUtils.getColor(
                    activity,
                    R.color.color_title_none_selected
                )
            )
            viewHolder.txtTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)

    }

    fun setIndexSelected1(indexSelected: Int) {
        // The old index is saved before it is overwritten so both rows get rebound. On the first
        // call the old row is 0, because indexSelected starts at 0. Picking the row that is
        // already selected rebinds that one row twice, with no visible change.
        indexUnSelect = this.indexSelected
        notifyItemChanged(this.indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }

    override fun getItemCount(): Int {
        return listTitle.size
    }
}
