/*
 * Shows font previews for text stickers. Position 0 is reserved as an "add font" entry, and every
 * other position renders its text in the font at that path. Fonts come from the app's assets when
 * the path starts with "assets", and from a file otherwise. Highlighting follows positionSelect,
 * which selectPosition updates on tap after onItemClick is notified, redrawing the old and new
 * items. setIndexSelected(0) from BaseAdapter is also called at construction, but the bind never
 * reads it.
 */
package g3.videoeditor.apdapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.OnItemClickSticker

import java.io.File

import lib.mylibutils.MyLog

class FontTextStickerAdapter(
    val mainEditorActivity: MainEditorActivity,
    private val listParam: ArrayList<String>,
    private val widthItem: Int,
    private val heightView: Int
) :
    BaseAdapter() {
    /**
     * A value of -1 means no item is highlighted, which stays true until the first tap or a call
     * to selectPosition.
     */
    var positionSelect: Int = -1
    var listData = ArrayList<String>()

    init {
        setIndexSelected(0)
        // listData is a copy of listParam, so later changes to the caller's list do not reach the
        // adapter.
        listData.clear()
        listData.addAll(listParam)
    }


    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            selectPosition(position)
        }
        if (positionSelect == position) {
            holder.viewSelect.visibility = View.VISIBLE
            // The selected item gets pink text and its frame, while every other item gets white
            // text and no frame.
            holder.txtView.setTextColor(Color.parseColor("#F6B9F5"))
        } else {
            holder.txtView.setTextColor(Color.parseColor("#FFFFFF"))
            holder.viewSelect.visibility = View.GONE
        }
        // the first item is the "add font" entry
        if (position == 0) {
            // listData[0] is never read, so any path stored there is ignored.
            holder.llViewFont.visibility = View.GONE
            holder.llViewAddFont.visibility = View.VISIBLE
        } else {
            holder.llViewFont.visibility = View.VISIBLE
            holder.llViewAddFont.visibility = View.GONE
            val pathFont: String = listData[position]
            MyLog.d(tag, "pathFont = $pathFont")
            if (pathFont.isNotEmpty()) {
                var typeface: Typeface? = null
                if (pathFont.startsWith("assets")) {
                    // Every occurrence of "assets" is removed, not only the prefix. The remainder
                    // is used as the path inside the asset folder.
                    val replace: String = pathFont.replace("assets", "")
                    typeface = Typeface.createFromAsset(mainEditorActivity.assets, replace)
                } else {
                    typeface = Typeface.createFromFile(File(pathFont))
                }
                if (typeface != null) {
                    holder.txtView.typeface = typeface
                }
            } else {
                // An empty path clears the typeface, so a recycled holder drops the previous
                // item's font.
                holder.txtView.typeface = null
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_font_text_sticker, viewGroup, false)
        return ViewHolder(view)
    }

    fun selectPosition(position: Int) {
        // Both the old and the new position are refreshed so the frame moves. On the first call,
        // old is -1.
        val old = positionSelect
        positionSelect = position
        notifyItemChanged(old)
        notifyItemChanged(positionSelect)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtView: TextView = view.findViewById(R.id.txtView)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val llViewFont: FrameLayout = view.findViewById(R.id.llViewFont)
        val llViewAddFont: LinearLayout = view.findViewById(R.id.llViewAddFont)
    }

}
