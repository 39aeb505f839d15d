/*
 * Shows trending search terms as a list, with each row showing a term's name and a decorative
 * icon. A touch on a row is routed through LibClickAnimUtils, which plays its touch animation, and
 * the term's name is then passed to onClick. No state is kept beyond the list the adapter is
 * given.
 */
package g3.videov2.module.uihome.template.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.firebase.entities.SearchTrending

class SearchTemplateAdapter(val listData: ArrayList<SearchTrending>, private val onClick: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LibHolder -> holder.container(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_trending, parent, false)
        return LibHolder(view)
    }

    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitleSearchTrending: TextView = itemView.findViewById(R.id.txtTitleSearchTrending)
        val imgSearchTrending: ImageView = itemView.findViewById(R.id.imgSearchTrending)

        fun container(position: Int) {
            txtTitleSearchTrending.text = listData[position].name
            // The icon depends only on the row index, not on the term, so rows 2, 5 and 7 show the
            // thunder icon and every other row shows the fire icon.
            if (position == 2 || position == 5 || position == 7) {
                imgSearchTrending.setImageResource(R.drawable.ic_thunder_trending)
            } else {
                imgSearchTrending.setImageResource(R.drawable.ic_fire_trending)

            }
            // The listener is installed again on each bind and captures this bind's position, so a
            // recycled row reports the term it was most recently bound to.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                override fun onCustomClick(view: View, event: MotionEvent) {
                    onClick(listData[position].name.toString())
                }

            })
        }
    }
}
