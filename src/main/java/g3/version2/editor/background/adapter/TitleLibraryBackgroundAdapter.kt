/*
 * Shows a row of library folder titles and highlights the one at indexSelected with a selected
 * color and bold text. The title is nameVi when ExtraUtils.isLocaleVn() is true and nameEn
 * otherwise. A tap forwards the position to onItemClick and then calls setIndexSelected1, which
 * rebinds only the old row and the new row so their styles swap.
 */
package g3.version2.editor.background.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ListFolder
import g3.videoeditor.myinterface.OnItemClickSticker

import zensaria.util.ExtraUtils

class TitleLibraryBackgroundAdapter(
    private val activity: FragmentActivity,
    private val list: List<ListFolder>?
) :
    RecyclerView.Adapter<TitleLibraryBackgroundAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"
    var indexSelected = 0
    var onItemClick: OnItemClickSticker? = null
    var indexUnSelect = -1
    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list!![position].nameVi
        } else {
            viewHolder.txtTitle.text = list!![position].nameEn
        }



        // onItemClick runs before setIndexSelected1, so during the callback indexSelected still
        // holds the previous selection.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)

        }
        // Both branches set the color and the typeface because a reused holder may still carry the
        // other style.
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
        val viewHolder: ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)
        val v = inflater.inflate(R.layout.item_title_library_preset, viewGroup, false)
        viewHolder = ViewHolder(v)
        return viewHolder
    }

    /**
     * Keeps the old index in indexUnSelect and rebinds just two rows: with 2 selected, tapping 5
     * redraws 2 as normal and 5 as bold. Tapping the row that is already selected notifies that
     * same row twice.
     */
    fun setIndexSelected1(indexSelected: Int) {
        this.indexUnSelect = this.indexSelected

        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(indexSelected)

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView
        val rootView: FrameLayout
        val lineBottom: View

        init {
            txtTitle = view.findViewById(R.id.txtTitle)
            rootView = view.findViewById(R.id.rootView)
            lineBottom = view.findViewById(R.id.lineBottom)
        }
    }

}
