/*
 * Shows videos as a grid of equal square cells, each with a thumbnail and a duration label, and
 * reports the position of a tapped cell through onSelectVideo. onCreateViewHolder works out the
 * cell width from the screen width and stores it in mWidthItem. Every VideoHolder reads that value
 * when container binds it. A holder is always created before it is first bound, so mWidthItem is
 * already set by the time container sizes the cell.
 */
package g3.videov2.module.selectvideo.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.selectvideo.R
import g3.videov2.module.selectvideo.utils.PickVideoUtils

class VideoAdapter(private var list: ArrayList<VideoItem>,private val onSelectVideo: (position:Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This value is shared by all holders and is recomputed on every onCreateViewHolder call. It
     * stays the same as long as the screen width and density do not change.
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

        // Three square items per row, leaving 40dp for spacing
        val widthScreen =
            PickVideoUtils.getDisplayMetrics().widthPixels - PickVideoUtils.dpToPx(
                40F,
                parent.context
            )
        // For example, on a 1080-pixel-wide screen where 40dp is 120 pixels, 960 / 3 gives 320
        // pixels per cell.
        mWidthItem = (widthScreen / 3).toInt()

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_list_video, parent, false)
        return VideoHolder(v)
    }

    inner class VideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var uiVideoSelectSquareLayout: RelativeLayout? = null
        var uiVideoSelectLoadVideo: RoundedImageView? = null
        var uiVideoSelectTvTime: AppCompatTextView? = null

        val containerView: View
            get() = itemView

        init {
            uiVideoSelectSquareLayout =
                containerView.findViewById(R.id.uiVideoSelectSquareLayout)
            uiVideoSelectLoadVideo =
                containerView.findViewById(R.id.uiVideoSelectLoadVideo)
            uiVideoSelectTvTime =
                containerView.findViewById(R.id.uiVideoSelectTvTime)
        }

        fun container(item: VideoItem, position: Int) {
            // Width and height get the same value, so every cell is square whatever size the
            // layout itself declares.
            PickVideoUtils.resizeViewByPixel(
                uiVideoSelectSquareLayout!!,
                mWidthItem,
                mWidthItem
            )

            PickVideoUtils.showThumbVideo(
                itemView.context,
                item.path,
                uiVideoSelectLoadVideo!!
            )
            // The duration is converted to Int and divided by 1000 with integer division before
            // formatting, so 65,400 becomes 65 and the remainder is dropped.
            val duration = item.duration
            uiVideoSelectTvTime?.text =
                PickVideoUtils.convertLongDurationToText((duration.toInt()) / 1000)

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                containerView,
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View, e: MotionEvent) {
                        // Passes the position captured at bind time, which is an index into list.
                        onSelectVideo.invoke(position)
                    }
                })

        }
    }
}
