/*
 * Shows a list of preset titles and highlights one selected row by its text color. Each bound row
 * takes the Vietnamese or the English name depending on the device locale. Tapping a row first
 * passes its position to onItemClick, then moves the highlight through setIndexSelected1, which
 * rebinds the old and the new row. Row 0 starts out highlighted.
 */
package g3.videoeditor.preset

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ItemPresetLibraryModel
import g3.videoeditor.myinterface.OnItemClickSticker

import zensaria.util.ExtraUtils

class TitleLibraryPresetAdapter(
    private val activity: FragmentActivity,
    private val list:List<ItemPresetLibraryModel>) : RecyclerView.Adapter<TitleLibraryPresetAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null

    var indexSelected = 0
    /**
     * Holds the row selected before the last change; it stays -1 until the first tap.
     */
    var indexUnSelect = -1

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = list[position].nameVi
        } else {
            viewHolder.txtTitle.text = list[position].nameEn
        }
        viewHolder.rootView.setOnClickListener {
            if (onItemClick != null) onItemClick!!.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Both branches set a color, so a recycled view never keeps the highlight from an earlier
        // row.
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(ExtraUtils.getColor(activity,R.color.color_title_selected))
        } else {
            viewHolder.txtTitle.setTextColor(ExtraUtils.getColor(activity,R.color.color_title_none_selected))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_preset, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Moves the selection and refreshes both the previous and the new item.
    fun setIndexSelected1(indexSelected: Int) {
        // The old index is notified before it is overwritten, so that row is rebound as
        // unselected; for example, tapping row 3 while row 0 is selected rebinds rows 0 and 3.
        indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(indexSelected)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }

}
