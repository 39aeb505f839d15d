/*
 * Lists media folders for the picker. The adapter reads the list it was given directly, so whoever
 * changes that list must notify the adapter. Each row shows the folder's name (empty when null),
 * the number of its loaded items, and a cover loaded by Glide with full disk caching. A tap passes
 * the row's position to onSelectFolder, which looks the folder up itself.
 */
package g3.module.pickimage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import g3.module.pickimage.R
import g3.videov2.module.medialoader.bean.MediaFolder

/**
 * The folder list: cover, name and item count of each folder; a tap hands on its position.
 */
class FolderAdapter(
    private val mListFolder: ArrayList<MediaFolder>,
    private val onSelectFolder: (Int) -> Unit
) : RecyclerView.Adapter<FolderAdapter.FolderHolder>() {

    override fun getItemCount(): Int {
        return mListFolder.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_folder_pickimage, parent, false)
        return FolderHolder(view)
    }

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        val folder = mListFolder[position]
        holder.tvFolderName.text = folder.name ?: ""
        holder.tvFolderCount.text = folder.listMediaItem.size.toString()
        // A folder built by the picker (such as "All") has no cover, so its first item stands in.
        val cover = folder.cover ?: folder.listMediaItem.firstOrNull()?.path
        // For an empty folder with no cover the model is null, and Glide then clears the image
        // view instead of keeping a recycled row's picture.
        Glide.with(holder.itemView.context)
            .load(cover)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.imgFolderCover)
        holder.itemView.setOnClickListener {
            // The position is read on click, not captured at bind time, so it stays correct after
            // rows shift.
            onSelectFolder(holder.adapterPosition)
        }
    }

    class FolderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgFolderCover: ImageView = itemView.findViewById(R.id.imgFolderCover)
        val tvFolderName: TextView = itemView.findViewById(R.id.tvFolderName)
        val tvFolderCount: TextView = itemView.findViewById(R.id.tvFolderCount)
    }
}
