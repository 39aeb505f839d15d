/*
 * Shows a row of square cover thumbnails for picking a video cover, each loaded from an
 * ItemPhoto's bitmap, with a border on the selected one. The selected index lives in
 * positionSelect. setSelectPosition throttles outside requests, and notify moves the selection and
 * rebinds the old and new items. Each bind calls borderItem to pick a start, middle or end shape.
 * borderItem writes its drawable into the adapter-wide background field, which container reads
 * right after, so those two steps must stay in that order.
 */
package g3.videoeditor.apdapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.version2.photos.ItemPhoto
import g3.videoeditor.R

import zensaria.util.ExtraUtils

class PickCoverVideoAdapter(
    private val widthItem: Int,
    private val listPhotoTab: ArrayList<ItemPhoto>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public flag; setSelectPosition moves the selection only while it is false, and notify sets
     * it to true.
     */
    var isNotify = false
    private var positionSelect: Int = 0
    /**
     * Epoch milliseconds of the last setSelectPosition call that got past the 1000 ms throttle.
     */
    var time: Long = 0
    private var background = R.drawable.bg_pick_item_start

    override fun getItemCount(): Int {
        return listPhotoTab.size
    }

    /**
     * Saving the old index first lets both rows be rebound: the old one loses its border and the
     * new one gains it. For example, moving from 2 to 5 rebinds only rows 2 and 5.
     */
    fun notify(position: Int) {
        isNotify = true
        val temp: Int = positionSelect
        positionSelect = position
        notifyItemChanged(temp)
        notifyItemChanged(positionSelect)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemPhoto: ItemPhoto = listPhotoTab[position]
        when (holder) {
            is TabEditorHolder -> {
                holder.container(itemPhoto, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TabEditorHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pick_cover_video, parent, false)
        )
    }

    inner class TabEditorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPickCoverVideo: RoundedImageView = itemView.findViewById(R.id.imgPickCoverVideo)
        val viewBorderPickImage: View = itemView.findViewById(R.id.viewBorderPickImage)


        /**
         * A one-item list takes the position 0 branch, because when tests it before the last-index
         * branch.
         */
        private fun borderItem(position: Int) {
            when (position) {
                0 -> {
                    background = R.drawable.bg_pick_item_start
                    // Rounds the left corners by 5dp (the top-left and bottom-left arguments); the
                    // last item rounds the right corners instead.
                    imgPickCoverVideo.setCornerRadius(
                        ExtraUtils.convertDpToPixel(
                            5f,
                            itemView.context
                        ), 0f,
                        ExtraUtils.convertDpToPixel(5f, itemView.context), 0f
                    )
                }
                listPhotoTab.size - 1 -> {
                    background = R.drawable.bg_pick_item_end
                    imgPickCoverVideo.setCornerRadius(
                        0f,
                        ExtraUtils.convertDpToPixel(5f, itemView.context), 0f,
                        ExtraUtils.convertDpToPixel(5f, itemView.context)
                    )
                }
                else -> {
                    background = R.drawable.bg_pick_item_center
                    imgPickCoverVideo.setCornerRadius(0f, 0f, 0f, 0f)
                }
            }
        }


        private fun resizeItem() {
            imgPickCoverVideo.layoutParams.width = widthItem
            imgPickCoverVideo.layoutParams.height = widthItem
        }

        fun container(item: ItemPhoto, position: Int) {
            resizeItem()
            borderItem(position)
            Glide.with(itemView.context).load(item.bitmapInput).into(imgPickCoverVideo)


            if (positionSelect == position) {
                viewBorderPickImage.setBackgroundResource(background)
            } else {
                // Fully transparent, so unselected items show no border.
                viewBorderPickImage.setBackgroundColor(Color.parseColor("#00000000"))

            }
        }
    }

    fun setSelectPosition(position: Int) {
        if (position != positionSelect) {
            // time is updated even when isNotify then blocks the move. With time at 3500, a call
            // at 5000 passes (1500 > 1000) and sets time to 5000; a call at 5600 is dropped.
            if (System.currentTimeMillis() - time > 1000) {
                time = System.currentTimeMillis()
                if (!isNotify) {
                    notify(position)
                }
            }
        }
    }
}
