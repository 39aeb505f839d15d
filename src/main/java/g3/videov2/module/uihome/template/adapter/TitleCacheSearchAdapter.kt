/*
 * Lists cached search strings, each row showing its text and a close icon. Tapping the row passes
 * the string to onClick, and tapping the icon passes it to onClickClose. Rows are bound by
 * LibHolder directly against listData, which the adapter reads in place.
 */
package g3.videov2.module.uihome.template.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R

class TitleCacheSearchAdapter(
    val listData: ArrayList<String>,
    private val onClick: (String) -> Unit,
    private val onClickClose :(String) ->Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Shows at most the five newest cached searches
    override fun getItemCount(): Int {
        // With eight entries the count is 5 and with three it is 3, so only the first five indices
        // of listData are ever bound.
        return if (listData.size <= 5) listData.size else 5
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) holder.container(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LibHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_cache_search, parent, false)
        )
    }

    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTitleSearch: TextView? = itemView.findViewById(R.id.txtTitleSearch)
        var imgCloseCacheSearch: ImageView? = itemView.findViewById(R.id.imgCloseCacheSearch)

        fun container(position: Int) {
            this.txtTitleSearch?.text = listData[position]
            itemView.setOnClickListener {
                onClick.invoke(listData[position])
            }
            imgCloseCacheSearch?.setOnClickListener {
                onClickClose.invoke(listData[position])
                // Rebinds every row after the close callback runs, so any change the callback made
                // to listData is shown.
                notifyDataSetChanged()
            }
        }
    }
}
