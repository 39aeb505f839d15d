/*
 * Binds theme categories to title rows, showing each name in Vietnamese or English by locale and
 * drawing the one selected row bold in the selected color. A tap reports the row's position to the
 * listener, then moves the selection through setIndexSelected1, which refreshes only the previous
 * and the new row.
 */
package g3.version2.themes.adapter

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

class TitleThemesAdapter(
    private val activity: FragmentActivity,
    private val listCateThemeData: List<ItemDataEffect>?
) :
    RecyclerView.Adapter<TitleThemesAdapter.ViewHolder>() {
    var indexUnSelect = -1
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    var indexSelected = 0

    /**
     * Renames the JVM setter so it does not clash with setOnItemClick below, which has the same
     * JVM signature.
     */
    @set:JvmName("onItemClickValue")
    var onItemClick: OnItemClickSticker? = null

    fun setOnItemClick(listener: OnItemClickSticker?) {
        onItemClick = listener
    }
    val tag = "TextStickerAdapter"

    /**
     * Requires a non-null list, since the !! operator throws a NullPointerException here
     * otherwise.
     */
    override fun getItemCount() = listCateThemeData!!.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        if (ExtraUtils.isLocaleVn()) viewHolder.txtTitle.text = listCateThemeData!![position].nameVi
        else viewHolder.txtTitle.text = listCateThemeData!![position].nameEn

        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Both branches set color and typeface because a recycled holder may still carry the bold
        // style of another row.
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(ExtraUtils.getColor(activity, R.color.color_title_selected))
            viewHolder.txtTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        } else {
            viewHolder.txtTitle.setTextColor(ExtraUtils.getColor(activity, R.color.color_title_none_selected))
            viewHolder.txtTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_preset, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Notifies the old row and then the new one; the rebinds run on a later layout pass, so both
     * rows see the updated indexSelected. Example: with 0 selected, tapping 3 turns row 0 normal
     * and row 3 bold.
     */
    fun setIndexSelected1(indexPosition: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = indexPosition
        notifyItemChanged(indexSelected)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
