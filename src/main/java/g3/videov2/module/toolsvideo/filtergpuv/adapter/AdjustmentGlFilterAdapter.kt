/*
 * Shows GlFilterModel items as tiles one seventh of the display wide and keeps one entry selected.
 * A tap moves the isSelected flag from the index held in mOldSelected to the tapped position. It
 * then asks RecyclerView to rebind both rows and reports the position through onSelectedFilter.
 * Binding reads the flag to choose between the selected and default image.
 */
package g3.videov2.module.toolsvideo.filtergpuv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.util.ArrayList

class AdjustmentGlFilterAdapter(
  private var mListData: ArrayList<GlFilterModel>,
  private val onSelectedFilter: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Index of the item treated as selected, starting at 0. It is not derived from the isSelected
   * flags, so it matches them only if item 0 starts selected or the caller assigns it accordingly.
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
      .inflate(R.layout.tools_video_item_adjustment_gl_filter, parent, false)
    return VideoHolder(v)
  }


  inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var toolsVideoItemGlFilterLayout =
      itemView.findViewById<RelativeLayout>(R.id.toolsVideoItemGlFilterLayout)
    var toolsVideoItemGlFilterImg = itemView.findViewById<ImageView>(R.id.toolsVideoItemGlFilterImg)

    fun container(item: GlFilterModel, position: Int) {
      // Width is recomputed on every bind. On a 1080-pixel-wide display each tile is 1080 / 7 =
      // 154 pixels, using integer division.
      ToolsVideoUtils.resizeViewWidthByPixel(
        toolsVideoItemGlFilterLayout,
        ToolsVideoUtils.getDisplayMetrics().widthPixels / 7
      )
      itemView.setOnClickListener {
        // Tapping the already selected item does nothing, so the callback fires only on a change.
        // Both notifyItemChanged calls rebind those rows so the image choice below runs again.
        if (mOldSelected != position) {
          mListData[mOldSelected].isSelected = false
          notifyItemChanged(mOldSelected)
          mOldSelected = position
          mListData[position].isSelected = true
          notifyItemChanged(position)
          onSelectedFilter.invoke(position)
        }
      }

      // The image follows the stored flag, not mOldSelected, so a tap becomes visible only through
      // the rebind requested above.
      if (mListData[position].isSelected) {
        toolsVideoItemGlFilterImg.setImageResource(item.resourceSelected)
      } else {
        toolsVideoItemGlFilterImg.setImageResource(item.resourceDefault)
      }
    }
  }
}
