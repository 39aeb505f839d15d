/*
 * Shows one swatch per color string in listColor and marks at most one of them as selected. On a
 * tap, the adapter records the previous selection, stores the new one, reports the color and
 * position through onClickItem, and then rebinds only the old row and the new row.
 */
package g3.version2.editor.background.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.R

class BackgroundColorAdapter(var listColor: Array<String>, var onClickItem: (String, Int) -> Unit) :
    RecyclerView.Adapter<BackgroundColorAdapter.MyViewHolder>() {

    /**
     * Position of the highlighted swatch, where -1 means none is selected. Code outside the
     * adapter resets it to clear the highlight.
     */
    var itemSelected: Int = -1
    /**
     * Holds the previous selection only long enough for the click handler to rebind that row.
     */
    var unSelected: Int = -1

    override fun getItemCount(): Int {
        return listColor.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.container(listColor[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_color_bg, parent, false)
        return MyViewHolder(layoutInflater)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgColorBg: ImageView = itemView.findViewById(R.id.imgColorBg)
        private val imgSelect: LinearLayout = itemView.findViewById(R.id.imgSelect)
        fun container(colorBg: String, position: Int) {
            imgColorBg.setColorFilter(Color.parseColor(colorBg))
            itemView.setOnClickListener {

                // Example: if swatch 2 is selected and the user taps 5, unSelected becomes 2 and
                // itemSelected becomes 5, so rows 2 and 5 rebind. The callback runs before the
                // rebind and already sees itemSelected set to 5.
                unSelected = itemSelected
                itemSelected = position
                onClickItem(colorBg, position)
                notifyItemChanged(unSelected)
                notifyItemChanged(itemSelected)
            }
            // Visibility is set on every bind because holders are recycled; otherwise a reused
            // view could keep another row's highlight.
            if (position == itemSelected) {
                imgSelect.visibility = View.VISIBLE
            } else {
                imgSelect.visibility = View.GONE
            }
        }
    }
}
