/*
 * Shows the row of library sticker categories and marks one entry as selected. Index 0 shows a
 * fixed add-image icon and every other entry shows a downloaded cover icon. A click first reports
 * the position to onItemClick. Then, for any index but 0, setIndexSelected1 moves the selection
 * marker by rebinding the old and new rows, so onBindViewHolder redraws their marker visibility
 * from indexSelected.
 */
package g3.videoeditor.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker

class TitleLibraryStickerAdapter(
    private val activity: FragmentActivity,
    private val list: List<ItemStickerModel>,
    private val stickerModel: StickerModel
) :
    RecyclerView.Adapter<TitleLibraryStickerAdapter.ViewHolder>() {
    val tag: String = "TextStickerAdapter"
    var indexUnSelect = -1
    /**
     * Starts at 1, the first real category, because index 0 is the add-image entry and a click
     * never marks it selected.
     */
    var indexSelected = 1
    var onItemClick: OnItemClickSticker? = null


    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The listener captures the position of this bind and is replaced on every bind, so it
        // matches the row's current position.
        viewHolder.rootView.setOnClickListener { v ->
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            if (position != 0) setIndexSelected1(position)
        }
        if (position == 0) {
            Glide.with(activity).load(R.drawable.ic_add_image_sticker)
                .priority(Priority.IMMEDIATE).into(viewHolder.imgIconSticker)
        } else {
            val linkIconSticker =
                APIFactory.getLinkIconSticker(stickerModel, list[position], list[position].cover.toString())
            Glide.with(activity).load(linkIconSticker).priority(Priority.IMMEDIATE)
                .into(viewHolder.imgIconSticker)
        }
        if (position == indexSelected)
            viewHolder.viewSelectIconSticker.visibility = View.VISIBLE
        else
            viewHolder.viewSelectIconSticker.visibility = View.GONE
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_sticker, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Rebinds the previously selected row to hide its marker, then the new one to show it. With 1
     * selected, a click on 3 sets indexUnSelect to 1 and refreshes rows 1 and 3.
     */
    fun setIndexSelected1(indexSelectedParam: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelected)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: RelativeLayout = view.findViewById(R.id.rootView)
        val imgIconSticker: ImageView = view.findViewById(R.id.imgIconSticker)
        val viewSelectIconSticker: View = view.findViewById(R.id.viewSelectIconSticker)
    }

}
