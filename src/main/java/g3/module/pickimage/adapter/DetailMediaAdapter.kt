/*
 * Shows media items as square thumbnails in a RecyclerView and labels videos with their duration,
 * an unsupported-format flag or a too-short flag; GIFs load as animations. onBindViewHolder passes
 * each item to ImageHolder.containerImage, which resets the row's labels, loads the image with
 * Glide and installs a click listener. The listener repeats the support and template checks before
 * it passes the item and its position to onSelectImage. Both the labels and the click check read
 * the public itemTemplateModel when they run, so replacing the template affects the rows bound and
 * clicked after that.
 */
package g3.module.pickimage.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import g3.module.pickimage.R
import g3.module.pickimage.activity.PickImageActivity
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.module.pickimage.utils.ImageUtil
import g3.videov2.module.medialoader.bean.MediaItem
import java.util.Locale

class DetailMediaAdapter(
    private var mListData: ArrayList<MediaItem>,
    var itemTemplateModel: ItemTemplateModel?,
    private val onSelectImage: (MediaItem, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val modelThumbnailImage = mListData[position]
        when (holder) {
            is ImageHolder -> {
                // onCreateViewHolder only creates ImageHolder instances, so this branch handles
                // every row.
                holder.containerImage(modelThumbnailImage, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_load_image, parent, false)
        return ImageHolder(view)
    }

    companion object {
        /**
         * Formats a count of seconds as mm:ss, or as hh:mm:ss from one hour up. Hours wrap at 24,
         * so whole days are dropped. For example, 3725 gives "01:02:05" and 59 gives "00:59".
         */
        fun convertLongDurationToText(duration: Int): String {
            val second = duration.rem(60)
            val minute = duration.rem(3600) / 60
            val hour = duration % 86400 / 3600
            val stringSecond = (if (second < 10) "0" else "") + second
            val stringMinute = (if (minute < 10) "0" else "") + minute
            val stringHour = (if (hour < 10) "0" else "") + hour
            return if (hour > 0) {
                "$stringHour:$stringMinute:$stringSecond"
            } else {
                "$stringMinute:$stringSecond"
            }
        }
    }

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mgImageItemListImageImage: ImageView =
            itemView.findViewById(R.id.mgImageItemListImageImage)
        val txtDuration: AppCompatTextView? =
            itemView.findViewById(R.id.txtDuration)
        val labelGif: AppCompatTextView? = itemView.findViewById(R.id.labelGif)
        val messageVideoNotSupport: TextView =
            itemView.findViewById(R.id.messageVideoNotSupport)
        val notEnoughTime: View = itemView.findViewById(R.id.notEnoughTime)
        val borderTxtDuration: CardView = itemView.findViewById(R.id.borderTxtDuration)

        /**
         * A negative duration is always selectable. Otherwise the format must be supported. With a
         * template set, the item's duration must also reach the template's duration, compared in
         * the same unit, and the template must not be STICKER. For example, with a template of
         * 5000 and an item of 3000, the click is ignored.
         */
        private fun listener(item: MediaItem, position: Int) {
            itemView.setOnClickListener {
                val isEnable = if (item.duration >= 0) {
                    val support = PickImageActivity.isSupport(item)
                    itemTemplateModel?.let {
                        (support && item.duration >= it.duration) && (it.typeTemplateModel != TypeTemplateModel.STICKER)
                    } ?: support
                } else true

                if (isEnable) {
                    onSelectImage(item, position)
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun containerImage(item: MediaItem, position: Int) {
            // Sizes the thumbnail as a square with sides one third of the display width.
            ImageUtil.resizeViewByPixel(
                mgImageItemListImageImage,
                ImageUtil.displayMetrics.widthPixels / 3,
                ImageUtil.displayMetrics.widthPixels / 3
            )
            Glide.with(itemView.context)
                .load(item.path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mgImageItemListImageImage)

            // Rows are recycled, so every overlay is hidden first; otherwise flags from the
            // previously bound item would stay visible.
            notEnoughTime.visibility = View.GONE
            borderTxtDuration.visibility = View.GONE
            messageVideoNotSupport.visibility = View.GONE
            // A duration of zero shows no duration label here, although the click check, which
            // starts at >= 0, still applies the support and template rules to it.
            if (item.duration > 0) {
                val secondDuration = item.duration.toInt()
                // The duration is treated as milliseconds: 65400 becomes 65 seconds and shows as
                // "01:05".
                txtDuration?.text = convertLongDurationToText(secondDuration / 1000)
                borderTxtDuration.visibility = View.VISIBLE

                if (!PickImageActivity.isSupport(item)) {
                    messageVideoNotSupport.visibility = View.VISIBLE
                }

                itemTemplateModel?.let {
                    // Flag clips shorter than the template, matching the click handler
                    if (item.duration < it.duration)
                        notEnoughTime.visibility = View.VISIBLE

                    // With a sticker template every timed item is flagged, which matches the click
                    // handler disabling them.
                    if (it.typeTemplateModel == TypeTemplateModel.STICKER) {
                        notEnoughTime.visibility = View.VISIBLE
                    }
                }

            } else {
                txtDuration?.text = ""
            }

            // Checks the extension without regard to case. A GIF gets a second Glide load into the
            // same view, decoded as an animation and skipping the memory cache.
            if (item.path.uppercase(Locale.ROOT).endsWith(".GIF".uppercase(Locale.ROOT))) {
                labelGif?.visibility = View.VISIBLE
                Glide.with(itemView.context)
                    .asGif()
                    .load(item.path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(mgImageItemListImageImage)
            } else {
                labelGif?.visibility = View.GONE
            }
            // The click listener is set again on each bind so that it uses this row's current item
            // and position.
            listener(item, position)
        }
    }
}
