/*
 * Shows a row of text-animation choices as cards in a RecyclerView. The first card is a fixed
 * "none" entry, and the rest show a title and an animated GIF preview. Each bind sizes the card
 * from the shared widthHeightItemOverlay, fills it from animationIn, and sets a click that reports
 * the item to onClickItem before moving the selection. The selected index lives in positionSelect,
 * and setPositionSelect refreshes the old and new rows so the selection frame moves with it.
 * Holders are inflated from one of two layouts chosen by position, but the same LibHolder code
 * binds both.
 */
package g3.version2.text.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText.DataTextAnimation
import g3.videoeditor.R

import lib.contentserver.ContentUrl

import zensaria.util.ExtraUtils

class AnimationTextAdapter<T>(
    private val animationIn: ArrayList<DataTextAnimation<T>>,
    private var widthHeightItemOverlay: WidthHeight,
    private val onClickItem: (Int, DataTextAnimation<T>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the highlighted card; it starts at 0, so the "none" entry is selected until a click
     * or setPositionSelect changes it.
     */
    private var positionSelect = 0
    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    var viewType = VIEW_TYPE_ORIGIN

    override fun getItemCount(): Int {
        return animationIn.size
    }

    /**
     * Only index 0 gets the origin layout; any other index, e.g. 3, maps to the overlay layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_ORIGIN else VIEW_TYPE_OVERLAY
    }

    /**
     * onCreateViewHolder always builds a LibHolder, so this cast holds for both view types.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LibHolder<*>).container(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_editor_overlay_origin, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transiton, parent, false)
        }
        // Both layouts must contain every id LibHolder looks up, because findViewById assigns
        // straight into its non-null properties.
        return LibHolder<Any>(view)
    }

    /**
     * Rebinds the previous and the new index so the frame moves; going from 2 to 5 redraws rows 2
     * and 5, and if both are equal the same row is notified twice.
     */
    fun setPositionSelect(position: Int) {
        val oldPosition = positionSelect
        positionSelect = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(positionSelect)
    }

    /**
     * Inner, so binding can read the adapter's list, size, selection and callback directly.
     */
    inner class LibHolder<U>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: CardView = itemView.findViewById(R.id.rootView)

        val layoutIconDownload: LinearLayout = itemView.findViewById(R.id.layoutIconDownload)
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val loading: LottieAnimationView = itemView.findViewById(R.id.loading)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)

        /**
         * Resets the size and download icon, sets the title and preview for non-zero positions,
         * then applies the selected or unselected look.
         */
        fun container(position: Int) {
            rootView.layoutParams.width = widthHeightItemOverlay.width
            rootView.layoutParams.height = widthHeightItemOverlay.height
            layoutIconDownload.visibility = View.GONE
            val item = animationIn.get(position)
            // The listener captures this position and item, so it is set again on every bind to
            // match the recycled row's current data.
            rootView.setOnClickListener {
                onClickItem(position, item)
                setPositionSelect(position)
            }
            // Position 0 is the "none" item, which has no title or animated preview
            if (position != 0) {
                txtTitle.text = item.title
                // The preview file name is the item's type with a .gif suffix, and the URL passes
                // through ContentUrl.map before loading.
                val path =
                    ContentUrl.map("https://cdn.example/video-editor/Video/TextV2/animation/${item.type}.gif")
                Glide.with(itemView.context).asGif()
                    .load(path)
                    .listener(object : RequestListener<GifDrawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide carry on with its default handling; on
                            // failure the loading animation is left visible.
                            loading.visibility = View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(
                            resource: GifDrawable,
                            model: Any,
                            target: Target<GifDrawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            loading.visibility = View.GONE
                            return false
                        }
                    }).into(imageView)
            }

            // Selected rows show viewSelect, and position 0 also switches its background color,
            // icon and title border to the selected variants.
            if (positionSelect == position) {
                if (positionSelect == 0) {
                    rootView.setCardBackgroundColor(Color.parseColor("#35265D"))
                    imageView.setImageDrawable(
                        ExtraUtils.getDrawable(
                            itemView.context,
                            R.drawable.ic_none_origin_selected
                        )
                    )
                    txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
                }
                viewSelect.visibility = View.VISIBLE
            } else {
                viewSelect.visibility = View.GONE
                // An unselected "none" card gets the unselected color, icon and title border, so a
                // recycled row does not keep the selected look.
                if (position == 0) {
                    rootView.setCardBackgroundColor(Color.parseColor("#86789A"))
                    imageView.setImageDrawable(
                        ExtraUtils.getDrawable(
                            itemView.context,
                            R.drawable.ic_none_origin_unselect
                        )
                    )
                    txtTitle.setBackgroundResource(R.drawable.border_text_item)
                }
            }
        }
    }
}
