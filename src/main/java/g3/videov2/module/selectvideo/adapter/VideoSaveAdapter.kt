/*
 * Shows the chosen videos as thumbnails, each with a delete control, and reports the position
 * whose delete control was tapped through onDeleteVideo. onCreateViewHolder derives a thumbnail
 * size from the screen width and stores it in mWidthItem. container then uses that size to resize
 * and load each thumbnail. Only the delete area gets a tap listener, so tapping the thumbnail
 * itself triggers nothing here.
 */
package g3.videov2.module.selectvideo.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.selectvideo.R
import g3.videov2.module.selectvideo.utils.PickVideoUtils

class VideoSaveAdapter(private var list: ArrayList<VideoItem>,private val onDeleteVideo: (position:Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This value is shared by all holders and is set in onCreateViewHolder, which runs before any
     * holder is bound.
     */
    var mWidthItem = 0

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        when (holder) {
            is VideoHolder -> {
                holder.container(item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Thumbnail size: screen width minus 180dp, spread over 4.3 items
        val widthScreen =
            PickVideoUtils.getDisplayMetrics().widthPixels - PickVideoUtils.dpToPx(
                180F,
                parent.context
            )
        // For example, on a 1080-pixel-wide screen where 180dp is 540 pixels, 540 / 4.3 is about
        // 125.6, which truncates to 125.
        mWidthItem = (widthScreen / 4.3f).toInt()

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_save_video, parent, false)
        return VideoHolder(v)
    }

    inner class VideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var pickVideoItemSaveImgThumb: RoundedImageView? = null
        var pickVideoItemSaveImgDelete: RelativeLayout? = null

        val containerView: View
            get() = itemView

        init {
            pickVideoItemSaveImgThumb =
                containerView.findViewById(R.id.pickVideoItemSaveImgThumb)
            pickVideoItemSaveImgDelete =
                containerView.findViewById(R.id.pickVideoItemSaveImgDelete)
        }

        fun container(item: VideoItem, position: Int) {
            // Only the thumbnail is made square, not the whole item view.
            PickVideoUtils.resizeViewByPixel(
                pickVideoItemSaveImgThumb!!,
                mWidthItem,
                mWidthItem
            )

            PickVideoUtils.showThumbVideo(
                itemView.context,
                item.path,
                pickVideoItemSaveImgThumb!!
            )

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                pickVideoItemSaveImgDelete!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View, e: MotionEvent) {
                        // Passes the position captured at bind time, which is an index into list.
                        onDeleteVideo.invoke(position)
                    }
                })
        }
    }
}
