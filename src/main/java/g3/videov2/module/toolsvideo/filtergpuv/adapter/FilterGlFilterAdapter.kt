/*
 * Shows GlFilterModel items as fixed-size tiles with a square image and a name label, keeping one
 * entry selected. A tap clears isSelected on the item at mOldSelected and sets it on the tapped
 * position. It then rebinds both rows and reports the position through onSelectedFilter. Binding
 * reads the flag to pick the image and label background, and to raise the tile or set it back to
 * rest.
 */
package g3.videov2.module.toolsvideo.filtergpuv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.util.ArrayList

class FilterGlFilterAdapter(
  private var mListData: ArrayList<GlFilterModel>,
  val mWidthItem: Int,
  val mHeightItem: Int,
  private val onSelectedFilter: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Index of the item treated as selected, starting at 0. Each tap reads it before writing the new
   * position, so it must stay within the list bounds.
   */
  var mOldSelected = 0

  override fun getItemCount(): Int {
    return mListData.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val model: GlFilterModel = mListData[position]
    if (holder is VideoHolder) {
      holder.container(model, position)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val v = LayoutInflater.from(parent.context)
      .inflate(R.layout.tools_video_item_filter_gl_filter, parent, false)
    return VideoHolder(v)
  }


  inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var toolsVideoItemFilterGlFilterLayout =
      itemView.findViewById<LinearLayout>(R.id.toolsVideoItemFilterGlFilterLayout)
    var toolsVideoItemFilterGlFilterImg =
      itemView.findViewById<ImageView>(R.id.toolsVideoItemFilterGlFilterImg)
    var toolsVideoItemFilterGlFilterTv =
      itemView.findViewById<TextView>(R.id.toolsVideoItemFilterGlFilterTv)

    fun container(item: GlFilterModel, position: Int) {
      // The tile takes mWidthItem by mHeightItem pixels while the image is squared to mWidthItem.
      // For example, 200 by 260 gives a 200 by 200 image, leaving 60 pixels of tile height outside
      // it.
      ToolsVideoUtils.resizeViewByPixel(
        toolsVideoItemFilterGlFilterLayout,
        mWidthItem,
        mHeightItem
      )
      ToolsVideoUtils.resizeViewByPixel(toolsVideoItemFilterGlFilterImg, mWidthItem, mWidthItem)
      toolsVideoItemFilterGlFilterTv.text = item.name
      itemView.setOnClickListener {
        // Same-position taps are ignored. Because mOldSelected is reassigned before the second
        // flag write, that write and its rebind target the tapped item; the old index was already
        // used just above.
        if (mOldSelected != position) {
          mListData[mOldSelected].isSelected = false
          notifyItemChanged(mOldSelected)
          mOldSelected = position
          mListData[mOldSelected].isSelected = true
          notifyItemChanged(mOldSelected)
          onSelectedFilter.invoke(position)
        }
      }
      // The selected tile animates 8 pixels upward over 100 ms. An unselected tile jumps back to 0
      // with no animation, so a deselected row settles at once when rebound.
      if (mListData[position].isSelected) {
        toolsVideoItemFilterGlFilterImg.setImageResource(item.resourceSelected)
        ViewAnimator.animate(toolsVideoItemFilterGlFilterLayout).translationY(-8F).duration(100).start()
        // Only the label background depends on selection; the text colour is white in both
        // branches.
        toolsVideoItemFilterGlFilterTv.background = itemView.context.resources.getDrawable(R.drawable.tools_video_bg_filter_selected)
        toolsVideoItemFilterGlFilterTv.setTextColor(itemView.context.resources.getColor(R.color.white))
      } else {
        toolsVideoItemFilterGlFilterImg.setImageResource(item.resourceDefault)
        toolsVideoItemFilterGlFilterLayout.translationY = 0f
        toolsVideoItemFilterGlFilterTv.background = itemView.context.resources.getDrawable(R.drawable.tools_video_bg_filter_un_selected)
        toolsVideoItemFilterGlFilterTv.setTextColor(itemView.context.resources.getColor(R.color.white))
      }
    }
  }
}
