/*
 * Shows the palette from AppUtil.listColor as fixed-size colored circles in a RecyclerView and
 * reports taps. Each bind sizes the item, paints its circle from the hex string, and shows or
 * hides the selection frame using indices kept by BaseAdapter. A tap notifies onItemClick first
 * and then calls setIndexSelected1.
 */
package g3.videoeditor.apdapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CircleView
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import zensaria.util.ExtraUtils

class ColorAdapter(private val activity: MainEditorActivity,private val widthItem:Int,private val heightView:Int): BaseAdapter() {

    init {
        // Sets the starting selection to the first color before any bind happens.
        setIndexSelected(0)
    }


    override fun getItemCount(): Int {
        return AppUtil.listColor.size
    }


    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // extra horizontal padding on the last item
        if(position==AppUtil.listColor.size-1){
            holder.rootItemColor.setPadding(ExtraUtils.   convertDpToPixel(6f, activity).toInt(),0, ExtraUtils.convertDpToPixel(6f, activity).toInt(),0)
        }
        // The layout params are overwritten on every bind, so the constructor's widthItem and
        // heightView replace the sizes set in item_color.
        holder.rootView.layoutParams.width=widthItem
        holder.rootView.layoutParams.height=heightView
        // The lambda captures this bind's position, so the callback reports the index the item had
        // when it was last bound.
        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }
        // Entries are stored without the leading '#'. A malformed entry makes Color.parseColor
        // throw, and the bind fails.
        val parseColor = Color.parseColor("#" + AppUtil.listColor[position])
        holder.circleView.circleColor=parseColor
        if(indexSelected1==position){
            holder.viewSelect.visibility=View.VISIBLE
        }else{
            holder.viewSelect.visibility=View.GONE
        }
        // indexUnSelect hides the frame even on the selected item. It is then reset to -1, so it
        // affects only one bind.
        if(indexUnSelect==position){
            holder.viewSelect.visibility=View.GONE
            indexUnSelect=-1
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_color, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(view:View) : BaseViewHolder(view) {
        val circleView: CircleView = view.findViewById(R.id.circleView)
        val rootView:FrameLayout=view.findViewById(R.id.rootView)
        val viewSelect:LinearLayout=view.findViewById(R.id.viewSelect)
        val rootItemColor:LinearLayout=view.findViewById(R.id.rootItemColor)
    }

}
