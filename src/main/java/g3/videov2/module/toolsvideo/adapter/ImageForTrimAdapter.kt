/*
 * Fills a timeline row with frame bitmaps, one per item, and forces every item to the fixed pixel
 * width given to the constructor. A null list counts as zero items, so binding never runs for it.
 * Each item shows whatever bitmap is at its index, and a null entry simply leaves the image view
 * empty.
 */
package g3.videov2.module.toolsvideo.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class ImageForTrimAdapter(private var mListImage: ArrayList<Bitmap>?, private var width: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return mListImage?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageForTrimAdapterViewHolder) {
            holder.containerView(mListImage?.get(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.trim_timeline_item_image, parent, false)
        return ImageForTrimAdapterViewHolder(view)
    }

    inner class ImageForTrimAdapterViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView){
        private val trimTimelineLayoutItem: RelativeLayout =
            itemView.findViewById(R.id.trimTimelineLayoutItem)
        private val trimTimelineImgItem: ImageView =
            itemView.findViewById(R.id.trimTimelineImgItem)
        fun containerView(bm:Bitmap?){
            // Width is reapplied on every bind, so recycled holders always match the constructor
            // value.
            ToolsVideoUtils.resizeViewWidthByPixel(trimTimelineLayoutItem, width)
            trimTimelineImgItem.setImageBitmap(bm)
        }
    }
}
