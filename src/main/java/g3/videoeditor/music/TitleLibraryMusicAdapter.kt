/*
 * Shows the music genre titles from a LibraryMusicModel as a selectable list, taking the
 * Vietnamese or English genre list depending on the device locale. One row is highlighted at a
 * time. Clicking a row first reports its position to the OnItemClickSticker callback and then
 * moves the highlight, rebinding only the previously and newly selected rows. Java callers set the
 * callback through setOnItemClickListener.
 */
package g3.videoeditor.music

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker

import zensaria.util.ExtraUtils

class TitleLibraryMusicAdapter(
    private val activity: FragmentActivity,
    private val libraryMusicModel: LibraryMusicModel,
) :
    RecyclerView.Adapter<TitleLibraryMusicAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(onItemClick: OnItemClickSticker?) {
        this.onItemClick = onItemClick
    }
    var listData: ArrayList<String> = ArrayList()
    /**
     * Row 0 starts highlighted before any click; indexUnSelect keeps the previously selected
     * position once the selection moves.
     */
    var indexSelected: Int = 0
    var indexUnSelect: Int = -1


    init {
        // The genre list is copied once at construction, so a later locale change leaves the shown
        // titles as they were.
        if (ExtraUtils.isLocaleVn()) {
            listData.addAll(libraryMusicModel.listGenreVi!!)

        } else {
            listData.addAll(libraryMusicModel.listGenreEn!!)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView
        val rootView: FrameLayout

        init {
            txtTitle = view.findViewById<View>(R.id.txtTitle) as TextView
            rootView = view.findViewById<View>(R.id.rootView) as FrameLayout
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_title_library_overlay, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = listData[position]

        } else {
            viewHolder.txtTitle.text = listData[position]
        }

        /**
         * CLICK
         */
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Both branches set background and colour because holders are recycled, so a reused row
        // that was selected would otherwise keep its highlight.
        if (position == indexSelected) {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_select_text)
            viewHolder.txtTitle.setTextColor(Color.parseColor("#F6B9F5"))

        } else {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_un_select_text)
            viewHolder.txtTitle.setTextColor(Color.parseColor("#86789A"))

        }

    }

    /**
     * For example, with row 0 selected, clicking row 3 sets indexUnSelect to 0 and rebinds row 0
     * in the unselected style and row 3 in the selected one.
     */
    fun setIndexSelected1(it: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = it
        notifyItemChanged(it)
    }
}
