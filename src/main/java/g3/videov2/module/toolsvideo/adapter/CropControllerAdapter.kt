/*
 * Shows a horizontal strip of crop aspect-ratio choices, each with a label, a thumbnail and a
 * highlight on the chosen one. The only selection state is itemSelected, which every bind reads to
 * decide tint and lift. A tap on an unselected item scrolls it with a CenterSmoothScroller through
 * the shared CenterLayoutManager, reports the index through onRatioClick, stores it, and then
 * rebinds the whole list so the old item loses its highlight and the new one gains it.
 */
package g3.videov2.module.toolsvideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.customview.CenterLayoutManager
import g3.videov2.module.toolsvideo.entities.VideoRatio
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class CropControllerAdapter(
    private val mContext: Context,
    private val mListRation: ArrayList<VideoRatio>,
    private val centerLayoutManager: CenterLayoutManager,
    private val onRatioClick: ((Int) -> Unit)
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, so the first entry, the one labelled as free, is highlighted until the user
     * taps another.
     */
    private var itemSelected = 0
    override fun getItemCount(): Int {
        return mListRation.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RatioAdapterViewHolder) {
            holder.containerView(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tools_video_item_crop_video, parent, false)
        return RatioAdapterViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    inner class RatioAdapterViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView){
        private val toolsVideoItemCropLayoutRoot: LinearLayout =
            itemView.findViewById(R.id.toolsVideoItemCropLayoutRoot)
        private val toolsVideoItemCropTvRatio: TextView =
            itemView.findViewById(R.id.toolsVideoItemCropTvRatio)
        private val toolsVideoItemCropImgThumb: ImageView =
            itemView.findViewById(R.id.toolsVideoItemCropImgThumb)
        private val toolsVideoItemLayoutAnim: LinearLayout =
            itemView.findViewById(R.id.toolsVideoItemLayoutAnim)

        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
        fun containerView(position: Int) {
            // Each item is one 5.5th of the screen width, so about five and a half items are
            // visible at once, e.g. 1080 px / 5.5 = 196.36, truncated to 196 px.
            ToolsVideoUtils.resizeViewWidthByPixel(
                toolsVideoItemCropLayoutRoot,
                (ToolsVideoUtils.getDisplayMetrics().widthPixels / 5.5f).toInt()
            )
            // Index 0 always shows the free label, whatever width and height it stores; every
            // other index shows them as "width : height".
            if (position == 0) {
                toolsVideoItemCropTvRatio.text = mContext.resources.getString(R.string.tools_video_free)
            } else {
                toolsVideoItemCropTvRatio.text =
                    "${mListRation[position].width} : ${mListRation[position].height}"
            }
            Glide.with(mContext).load(mListRation[position].thumb)
                .into(toolsVideoItemCropImgThumb)
            // Both branches set color and offset because holders are recycled and may still carry
            // the other state.
            if (position == itemSelected) {
                toolsVideoItemCropTvRatio.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.tools_video_color_F6B9F5
                    )
                )
                toolsVideoItemCropImgThumb.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.tools_video_color_F6B9F5
                    )
                )
                // The selected item's inner layout rises 10 px over 100 ms, while unselected ones
                // snap straight back to 0 below.
                ViewAnimator.animate(toolsVideoItemLayoutAnim).translationY(-10F).duration(100)
                    .start()
            } else {
                toolsVideoItemCropTvRatio.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.tools_video_color_86789A
                    )
                )
                toolsVideoItemCropImgThumb.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.tools_video_color_86789A
                    )
                )
                toolsVideoItemLayoutAnim.translationY = 0F
            }
            // The listener captures the bind-time position; this holds because the
            // notifyDataSetChanged below rebinds every item with fresh listeners.
            itemView.setOnClickListener {
                // Tapping the item that is already selected does nothing: no scroll, no callback.
                if (itemSelected != position) {
                    val smoothScroller1: CenterLayoutManager.CenterSmoothScroller = CenterLayoutManager.CenterSmoothScroller(mContext)
                    smoothScroller1.setTargetPosition(position)
                    centerLayoutManager.startSmoothScroll(smoothScroller1)
                    onRatioClick.invoke(position)
                    itemSelected = position
                    // A full refresh is used because two items change, the old and the new
                    // selection, and the old index is not kept.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
