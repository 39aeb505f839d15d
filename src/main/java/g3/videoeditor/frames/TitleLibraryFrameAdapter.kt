/*
 * Builds the title row for frame categories, showing each ItemFrameModel's Vietnamese name when
 * the device locale is Vietnamese and its default name otherwise. Selection is a single highlight:
 * the selected row is drawn white, the others grey, and a tap notifies the listener before moving
 * the highlight with setIndexSelected1, which rebinds the old and new rows.
 */
package g3.videoeditor.frames

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ItemFrameModel
import g3.videoeditor.myinterface.OnItemClickSticker

import zensaria.util.ExtraUtils

class TitleLibraryFrameAdapter(val activity: FragmentActivity, val list:List<ItemFrameModel>) :
    RecyclerView.Adapter<TitleLibraryFrameAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"


    //vị trí đang đc click và vị trí vừa bỏ chọn
    var indexSelected = 0
    var indexUnSelect = -1

    /**
     * Renames the generated property setter on the JVM so it does not clash with the explicit
     * setOnItemClick below, which has the same signature.
     */
    @set:JvmName("onItemClickValue")

    var onItemClick: OnItemClickSticker? = null


    fun setOnItemClick(listener: OnItemClickSticker?) {

        onItemClick = listener

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = list[position].nameVi
        }else{
            viewHolder.txtTitle.text = list[position].name
        }
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Both branches set the color so a recycled view never keeps the previous row's highlight.
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))

        } else {
            viewHolder.txtTitle.setTextColor(Color.parseColor("#86789A"))
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }

    /**
     * With row 0 selected and a tap on row 3, row 0 is rebound grey, then row 3 white.
     */
    fun setIndexSelected1(index: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = index
        notifyItemChanged(indexSelected)
    }
}
