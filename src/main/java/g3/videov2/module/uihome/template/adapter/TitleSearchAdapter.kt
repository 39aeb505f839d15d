/*
 * Shows the nameTitle of each SearchTemplate.SearchData in listData as a tappable row. Taps are
 * reported through onClick as the title string, not as the item or its position.
 */
package g3.videov2.module.uihome.template.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.view.SearchTemplate

class TitleSearchAdapter(
    val listData: ArrayList<SearchTemplate.SearchData>,
    private val onClick: (String) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) holder.container(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LibHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_search, parent, false)
        )
    }

    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is nullable because findViewById returns null when the layout lacks this id,
         * and binding then leaves the text unset.
         */
        var txtTitleSearch: TextView? = itemView.findViewById(R.id.txtTitleSearch)

        fun container(position: Int) {
            this.txtTitleSearch?.text = listData[position].nameTitle
            // The listener keeps the position from bind time and reads listData again on tap, so
            // it sends whatever title is at that index when tapped.
            itemView.setOnClickListener {
                onClick.invoke(listData[position].nameTitle)
            }
        }
    }
}
