/*
 * Shows GifModel entries as square thumbnail cells inflated from gallery_item_photo.
 * onCreateViewHolder computes the shared cell size in mWidthItem, and container resizes each cell
 * to it and loads the image from pathGif. The adapter-wide isSelected flag, set through
 * setSelected, switches all cells between a normal mode and a pick mode. In pick mode, each
 * entry's own isSelected sets the pick icon and the card stroke. Taps and long presses go out as
 * list positions through the constructor callbacks, and the owner then updates state and rebinds.
 */
package g3.videov2.module.uihome.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.util.ArrayList

class GalleryPhotoAdapter(
    private var mListData: ArrayList<GifModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The JvmName renames change the JVM accessors to isSelectedMode and setSelectedMode. Without
     * them, the default setter setSelected(boolean) would clash with the explicit setSelected
     * function below. Setting the flag does not redraw rows; it takes effect when they are next
     * bound.
     */
    var isSelected = false
        @JvmName("isSelectedMode") get
        @JvmName("setSelectedMode") set

    /**
     * Java-style setter that the fragments call to enter or leave selection mode.
     */
    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
    /**
     * Side length of each cell in pixels. It stays 0 until the first holder is created, is
     * recomputed on every onCreateViewHolder, and is read by every bind.
     */
    var mWidthItem = 0

    override fun getItemCount(): Int {
        return mListData.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val current = mListData[position]
        if (holder is VideoHolder) {

            holder.container(current, position)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // three square items per row, 30dp of horizontal spacing in total
        mWidthItem =
            ((UiHomeAppUtils().displayMetrics.widthPixels.toFloat() - UiHomeAppUtils().dpToPx(
                30f,
                parent.context
            )) / 3).toInt()

        return VideoHolder(
            (LayoutInflater
                .from(parent.context)
                .inflate(R.layout.gallery_item_photo, parent, false))
        )
    }


    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var galleryItemPhotoLayoutItem: LinearLayout? = null
        var galleryItemPhotoImgThumb: ImageView? = null
        var galleryItemPhotoImgPick: ImageView? = null
        var galleryItemPhotoMCV: MaterialCardView? = null

        init {
            galleryItemPhotoLayoutItem = itemView.findViewById(R.id.galleryItemPhotoLayoutItem)
            galleryItemPhotoImgThumb = itemView.findViewById(R.id.galleryItemPhotoImgThumb)
            galleryItemPhotoImgPick = itemView.findViewById(R.id.galleryItemPhotoImgPick)
            galleryItemPhotoMCV = itemView.findViewById(R.id.galleryItemPhotoMCV)
        }

        fun container(item: GifModel, position: Int) {

            // Applies the size on every bind, so a recycled cell always matches the current
            // mWidthItem.
            UiHomeAppUtils().resizeViewByPixel(
                galleryItemPhotoLayoutItem!!,
                mWidthItem,
                mWidthItem
            )

            // The image is loaded from the entry's path into the thumbnail view. The !! means the
            // layout must contain that view, or binding throws.
            UiHomeAppUtils().showPhoto(
                itemView.context,
                item.pathGif,
                galleryItemPhotoImgThumb!!
            )

            // Both branches set the icon and the stroke, so a recycled cell never shows the pick
            // state of the entry it held before.
            if (isSelected) {
                galleryItemPhotoImgPick?.visibility = View.VISIBLE
                if (mListData[position].isSelected) {
                    //checked

                    galleryItemPhotoImgPick?.setImageResource(R.drawable.gallery_ic_pick)
                    galleryItemPhotoMCV?.strokeColor = Color.parseColor("#F6B9F5")
                } else {
                    galleryItemPhotoImgPick?.setImageResource(R.drawable.gallery_ic_un_pick)
                    galleryItemPhotoMCV?.strokeColor = Color.parseColor("#1AFFFFFF")
                }
            } else {
                galleryItemPhotoImgPick?.visibility = View.GONE
                galleryItemPhotoMCV?.strokeColor = Color.parseColor("#1AFFFFFF")

            }

            // The listeners are replaced on every bind and capture the position passed to that
            // bind. Outside pick mode the callback fires 100 ms after the press scale; in pick
            // mode it fires at once.
            galleryItemPhotoLayoutItem?.setOnClickListener {
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick(galleryItemPhotoLayoutItem!!)
                    Handler(Looper.getMainLooper()).postDelayed({
                        onSelectVideo.invoke(position)
                    }, 100)
                } else {
                    onSelectVideo.invoke(position)
                }
            }
            galleryItemPhotoLayoutItem?.setOnLongClickListener {

                onLongTouchVideo.invoke(position)
                // Consuming the long press stops a click from also being delivered for the same
                // gesture.
                true
            }
        }

    }
}
