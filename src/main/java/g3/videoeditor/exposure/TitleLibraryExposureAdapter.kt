/*
 * Lists exposure title tabs in a RecyclerView, showing each item's Vietnamese or default name
 * depending on ExtraUtils.isLocaleVn(). A tap on a row first reports its position to the optional
 * OnItemClickSticker listener and then moves the selection index, which makes the adapter rebind
 * the previous and new rows. onBindViewHolder reads indexSelected alone to draw the selected row
 * with a visible bottom line and bold text.
 */
package g3.videoeditor.exposure

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ItemExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker

import zensaria.util.ExtraUtils

class TitleLibraryExposureAdapter(private val activity: FragmentActivity, private val list: List<ItemExposureModel>) :
    RecyclerView.Adapter<TitleLibraryExposureAdapter.ViewHolder>() {
    val tag: String = "TextStickerAdapter"
    /**
     * Starts at 0, so the first title is highlighted before any tap.
     */
    var indexSelected: Int = 0
    /**
     * Holds the previously selected index after a move, and stays -1 until the first move.
     */
    var indexUnSelect: Int = -1
    @set:JvmName("onItemClickValue")
    var onItemClick: OnItemClickSticker? = null

    fun setOnItemClick(listener: OnItemClickSticker?) {
        onItemClick = listener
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

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list[position].nameVi
        } else {
            viewHolder.txtTitle.text = list[position].name
        }
        // The listener fires even when the tapped row is already selected, and the position it
        // gets is the one captured when this row was bound.
        viewHolder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }

        if (position == indexSelected) {
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.setTypeface(Typeface.DEFAULT_BOLD)
        } else {
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.setTypeface(Typeface.DEFAULT)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    // Moves the selection and refreshes both the old and the new item
    fun setIndexSelected1(indexSelected: Int) {
        // The old index must be saved before it is overwritten, otherwise only the new row would
        // be redrawn and the old bottom line and bold text would stay.
        indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }

}
