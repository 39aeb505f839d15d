/*
 * Shows a row of effect category titles, using the Vietnamese or English name depending on locale,
 * with one row highlighted as selected. A tap first reports the position to onItemClick and then
 * moves the highlight through setIndexSelected1. That call rebinds the old and new rows, so
 * onBindViewHolder restyles both from the indexSelected field they share.
 */
package g3.version2.effects.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.version2.effects.entities.ItemDataEffect
import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

import zensaria.util.ExtraUtils

class TitleEffectAdapter(
    private val activity: FragmentActivity,
    private val item: List<ItemDataEffect>?
) :
    RecyclerView.Adapter<TitleEffectAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null
    var indexSelected: Int = 0
    var indexUnSelect = -1
    override fun getItemCount(): Int {
        return item!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.setText(item!![position].nameVi)
        } else {
            viewHolder.txtTitle.setText(item!![position].nameEn)
        }

        // The listener captures the position given at bind time, so both the callback and the
        // highlight use the index this row was last bound with.
        viewHolder.rootView.setOnClickListener(View.OnClickListener {
            if (onItemClick != null)
            {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        })
        // Only the row equal to indexSelected gets the selected colour in bold; every other row is
        // reset to the normal colour and weight, since recycled holders keep their old styling.
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(
                ExtraUtils.getColor(
                    activity,
                    R.color.color_title_selected
                )
            )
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


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_title_library_preset, viewGroup, false)
        return ViewHolder(view)
    }


    /**
     * notifyItemChanged only schedules a rebind, so both rows are redrawn after indexSelected
     * holds the new value. For example, with 0 selected and a tap on 3, indexUnSelect becomes 0,
     * then rows 0 and 3 rebind: 0 as normal, 3 as bold.
     */
    fun setIndexSelected1(indexSelected: Int) {
        indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
