/*
 * Lists clips for merging as square thumbnails with a duration strip and marks one as selected.
 * Selection is kept twice: in each item's isSelected flag, which drives the stroke color when
 * bound, and in mOldSelected, the index updateView clears next time. A tap on a different item
 * runs updateView, which flips both flags and rebinds just those two items, then reports the index
 * through onSelectedVideo.
 */
package g3.videov2.module.toolsvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.entities.ItemVideoMerge
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class ListVideoMergeAdapter(
    private val mListData: ArrayList<ItemVideoMerge>,
    private var mWidthItem: Int,
    private val onSelectedVideo: ((Int) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be a valid index whenever updateView runs; on an empty list the first access throws.
     */
    var mOldSelected = 0

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mListData[position]
        when (holder) {
            is VideoHolder -> {
                holder.container(data, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.tools_video_item_merge, parent, false)
        )
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val toolsVideoItemMergeLayout: MaterialCardView =
            itemView.findViewById(R.id.toolsVideoItemMergeLayout)
        private val toolsVideoItemMergeTvDuration: TextView =
            itemView.findViewById(R.id.toolsVideoItemMergeTvDuration)
        private val toolsVideoItemMergeImgThumb: ImageView =
            itemView.findViewById(R.id.toolsVideoItemMergeImgThumb)

        fun container(data: ItemVideoMerge, position: Int) {
            ToolsVideoUtils.resizeViewByPixel(toolsVideoItemMergeLayout, mWidthItem, mWidthItem)
            // The duration strip takes 40% of the item side, e.g. a 200 px item gives an 80 px
            // strip.
            ToolsVideoUtils.resizeViewHeightByPixel(
                toolsVideoItemMergeTvDuration,
                (mWidthItem * 0.4f).toInt()
            )
            ToolsVideoUtils.setImageThumb(toolsVideoItemMergeImgThumb, data.path)
            toolsVideoItemMergeTvDuration.text =
                ToolsVideoUtils.convertDurationFormat(data.duration.toInt())
            itemView.setOnClickListener {
                // Tapping the clip that is already selected does nothing.
                if (mOldSelected != position) {
                    // The list is updated before the callback, so the listener sees the new
                    // selection already in place.
                    updateView(position)
                    onSelectedVideo.invoke(position)
                }
            }
            if (mListData[position].isSelected) {
                toolsVideoItemMergeLayout.strokeColor= ContextCompat.getColor(itemView.context,
                    R.color.tools_video_color_BED7F5
                )
            } else {
                toolsVideoItemMergeLayout.strokeColor= ContextCompat.getColor(itemView.context,
                    R.color.tools_video_color_white_10p
                )
            }
        }
    }

    /**
     * Also callable from outside to move the selection in code; unlike a tap, it does not invoke
     * onSelectedVideo.
     */
    fun updateView(newPosition: Int) {
        mListData[mOldSelected].isSelected = false
        notifyItemChanged(mOldSelected)
        mOldSelected = newPosition
        mListData[mOldSelected].isSelected = true
        notifyItemChanged(mOldSelected)
    }

}
