/*
 * Shows picked media as thumbnails, each with a delete button. The adapter works on the caller's
 * list directly. On delete, iAction receives the current position and the item at that position;
 * removing the item and notifying the adapter are left to iAction.
 */
package g3.module.pickimage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import g3.module.pickimage.R
import g3.videov2.module.medialoader.bean.MediaItem

/**
 * The row of picked items; the delete button of an item hands on its position and the item.
 */
class ImageSaveAdapter(
    private val mListSaveImage: ArrayList<MediaItem>,
    private val iAction: (Int, MediaItem) -> Unit
) : RecyclerView.Adapter<ImageSaveAdapter.SaveHolder>() {

    override fun getItemCount(): Int {
        return mListSaveImage.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_image_save, parent, false)
        return SaveHolder(view)
    }

    override fun onBindViewHolder(holder: SaveHolder, position: Int) {
        val item = mListSaveImage[position]
        // Caching ALL keeps both the source and the resized result on disk, so thumbnails scrolled
        // back into view load quickly.
        Glide.with(holder.itemView.context)
            .load(item.path)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.imgSave)
        holder.btnDeleteSave.setOnClickListener {
            val pos = holder.adapterPosition
            // A row that is being removed has NO_POSITION (-1). Skipping it keeps a quick second
            // tap from indexing the list with -1.
            if (pos != RecyclerView.NO_POSITION) {
                iAction(pos, mListSaveImage[pos])
            }
        }
    }

    class SaveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSave: ImageView = itemView.findViewById(R.id.imgSave)
        val btnDeleteSave: ImageView = itemView.findViewById(R.id.btnDeleteSave)
    }
}
