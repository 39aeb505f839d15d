/*
 * Shows a list of video folders as rows, each with a cover image, a name and a video count, and
 * reports the position of a tapped row through the selectFolderVideo callback. onCreateViewHolder
 * inflates each row, and FolderVideoHolder looks up its views once. onBindViewHolder then hands
 * the folder at that position to containerFolderVideo, which fills the views and attaches the tap
 * listener. The adapter reads directly from the list it was given, so getItemCount follows that
 * list's size.
 */
package g3.videov2.module.selectvideo.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.bean.VideoFolder
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.selectvideo.R

class FolderVideoAdapter(private val list: ArrayList<VideoFolder>, private val selectFolderVideo: (position:Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        // onCreateViewHolder only ever creates FolderVideoHolder, so every row goes through this
        // branch.
        when (holder) {
            is FolderVideoHolder -> {
                holder.containerFolderVideo(item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_list_foler_vertical_video, parent, false)
        return FolderVideoHolder(v)
    }

    inner class FolderVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var uiVideoSelectIvAllFile: RoundedImageView? = null
        var uiVideoSelectTvNameAllFolder: TextView? = null
        var uiVideoSelectTvListSizeFolder: TextView? = null

        val containerView: View
            get() = itemView

        /**
         * The views are looked up once per holder and reused each time the holder is bound again.
         */
        init {
            uiVideoSelectIvAllFile = containerView.findViewById(R.id.uiVideoSelectIvAllFile)
            uiVideoSelectTvNameAllFolder = containerView.findViewById(R.id.uiVideoSelectTvNameAllFolder)
            uiVideoSelectTvListSizeFolder = containerView.findViewById(R.id.uiVideoSelectTvListSizeFolder)
        }

        fun containerFolderVideo(item: VideoFolder, position: Int) {
            // For an empty folder the whole body is skipped, so this call sets no image, text or
            // tap listener.
            if(item.items.size > 0) {
                // The first video of the folder serves as its cover
                Glide.with(itemView.context)
                    .load((item.items[0] as VideoItem).path)
                    .into(uiVideoSelectIvAllFile!!)
                // A null or empty name falls back to the pick_video_null string.
                if (!item.name.isNullOrEmpty()) {
                    uiVideoSelectTvNameAllFolder?.text = item.name.toString()
                } else uiVideoSelectTvNameAllFolder?.text = itemView.context.getString(R.string.pick_video_null)
                // Shows how many entries the folder holds, for example "12" for a folder with
                // twelve videos.
                uiVideoSelectTvListSizeFolder?.text = item.items.size.toString()

                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    containerView,
                    object : OnCustomClickListener {
                        override fun onCustomClick(v: View, e: MotionEvent) {
                            // Passes the position captured at bind time, which is an index into
                            // list.
                            selectFolderVideo.invoke(position)
                        }
                    })
            }
        }
    }

}
