/*
 * Binds MusicModel entries to rows inflated from gallery_item_music, and shows each track's name
 * and formatted duration. The adapter-wide isSelected flag switches all rows between a normal mode
 * and a pick mode. In pick mode, each entry's own isSelected sets the pick icon and the thumbnail
 * border. Taps and long presses go out only as list positions through the two constructor
 * callbacks, so the owner updates the list and the flags and then has rows rebound.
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
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.util.ArrayList

class GalleryMusicAdapter(
    private var mListData: ArrayList<MusicModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This pick-mode flag is read by every bind and every click. Setting it does not redraw
     * anything, so rows show the new mode only after they are rebound.
     */
    var isSelected = false


    override fun getItemCount(): Int {
        return mListData.size
    }

    /**
     * onCreateViewHolder only ever creates VideoHolder, so every row is filled through container.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val current = mListData[position]
        if (holder is VideoHolder) {
            holder.container(current, position)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHolder(
            (LayoutInflater
                .from(parent.context)
                .inflate(R.layout.gallery_item_music, parent, false))
        )
    }


    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var galleryItemMusicTvName: TextView? = null
        var galleryItemMusicTvDuration: TextView? = null

        var galleryItemMusicImgPick: ImageView? = null
        var galleryItemMusicImgThumb: RoundedImageView? = null

        var galleryItemMusicLayoutItem: LinearLayout? = null


        init {
            galleryItemMusicTvName = itemView.findViewById(R.id.galleryItemMusicTvName)
            galleryItemMusicTvDuration = itemView.findViewById(R.id.galleryItemMusicTvDuration)


            galleryItemMusicImgPick = itemView.findViewById(R.id.galleryItemMusicImgPick)
            galleryItemMusicImgThumb = itemView.findViewById(R.id.galleryItemMusicImgThumb)


            galleryItemMusicLayoutItem = itemView.findViewById(R.id.galleryItemMusicLayoutItem)
        }

        fun container(item: MusicModel, position: Int) {
            galleryItemMusicTvName?.text = item.nameMusic
            galleryItemMusicTvDuration?.text =
                UiHomeAppUtils().convertLongDurationToText(item.durationMusic)

            // Both branches set the icon and the border. This way a recycled row never keeps the
            // pick state of the entry it showed before.
            if (isSelected) {
                galleryItemMusicImgPick?.visibility = View.VISIBLE
                if (mListData[position].isSelected) {
                    //checked
                    galleryItemMusicImgPick?.setImageResource(R.drawable.gallery_ic_pick)
                    galleryItemMusicImgThumb?.borderColor = Color.parseColor("#F6B9F5")
                } else {
                    galleryItemMusicImgPick?.setImageResource(R.drawable.gallery_ic_un_pick)
                    galleryItemMusicImgThumb?.borderColor = Color.parseColor("#1AFFFFFF")
                }
            } else {
                galleryItemMusicImgPick?.visibility = View.GONE
                galleryItemMusicImgThumb?.borderColor = Color.parseColor("#1AFFFFFF")
            }

            // The listeners are replaced on every bind and capture the position passed to that
            // bind, not the holder's current adapter position.
            galleryItemMusicLayoutItem?.setOnClickListener {
                // Outside pick mode the row runs its press scale and the callback fires 100 ms
                // later on the main thread. In pick mode the callback fires at once with no
                // animation.
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick(galleryItemMusicLayoutItem!!)
                    Handler(Looper.getMainLooper()).postDelayed({
                        onSelectVideo.invoke(position)
                    }, 100)
                } else {
                    onSelectVideo.invoke(position)
                }
            }
            galleryItemMusicLayoutItem?.setOnLongClickListener {

                onLongTouchVideo.invoke(position)
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                true
            }
        }

    }
}
