/*
 * Shows a list of mood names, each with a radio icon, and lets the user tick any number of them.
 * Ticked names live in listFilterMoodSelect, which is filled from LibraryMusicActivity at
 * construction. Each tap reports the position through onItemClick, then flips both the icon and
 * the name's membership in that list. Unlike the other adapters here, it extends
 * RecyclerView.Adapter directly and keeps its own listener.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class FilterMoodAdapter(private val activity: Activity, private val listData:List<String>): RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Renaming the setter's JVM name stops the generated property setter from clashing with
     * setOnItemClick below, which has the same signature.
     */
    @set:JvmName("onItemClickValue")
    var onItemClick: OnItemClickSticker? = null

    fun setOnItemClick(listener: OnItemClickSticker?) {
        onItemClick = listener
    }
    val tag="FilterMoodAdapter"

    /**
     * This is a separate list. Ticking here does not change
     * LibraryMusicActivity.listFilterMoodSelect, so callers read the result from this list.
     */
    var listFilterMoodSelect = arrayListOf<String>()

    init {
        listFilterMoodSelect.addAll(LibraryMusicActivity.listFilterMoodSelect)
    }



    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Membership is checked by name, so duplicate names in listData share one ticked state.
        if(listFilterMoodSelect.contains(listData[position])){
            viewHolder.iconRadio.setImageResource(R.drawable.ic_radio_pick)
        }else{
            viewHolder.iconRadio.setImageResource(R.drawable.radio_no_tick)
        }
        viewHolder.title.text=listData[position]
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // The listener runs before the toggle, so it still sees this name's old
                // membership.
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                // The icon on this holder is updated directly, without notifying the adapter.
                if(listFilterMoodSelect.contains(listData[position])){
                    viewHolder.iconRadio.setImageResource(R.drawable.radio_no_tick)
                    listFilterMoodSelect.remove(listData[position])
                }else{
                    viewHolder.iconRadio.setImageResource(R.drawable.ic_radio_pick)
                    listFilterMoodSelect.add(listData[position])

                }

            }
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_filter_mood, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(view:View) : BaseViewHolder(view) {
        val rootViewItem:LinearLayout=view.findViewById(R.id.rootViewItem)
        val title:TextView=view.findViewById(R.id.title)
        val iconRadio:ImageView=view.findViewById(R.id.iconRadio)


    }
}
