/*
 * Shows a list of GIF entries in a RecyclerView, where some entries are ad slots instead of GIFs.
 * Every row inflates the same layout. Binding passes the model to VideoHolder.container, which
 * fills the row either with one of two shared ad views or with the GIF's name, thumbnail and pick
 * state. A single adapter-wide selection flag switches every row between a normal look and a pick
 * look. Taps and long presses report the bound position through the two callbacks.
 */
package g3.videov2.module.uihome.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import lib.mylibutils.MyLog

class GalleryGifAdapter(
    private var mListData: ArrayList<GifModel>, private val onSelectVideo: (Int) -> Unit,
    private val onLongTouchVideo: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-wide selection mode. Changing it does not notify the adapter, so rows already bound
     * keep their old pick icon and stroke until they are bound again.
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

    override fun getItemCount(): Int = mListData.size
    /**
     * Only one instance of each ad view exists, so each one can be shown by at most one row at a
     * time. loadAds moves it from whichever row held it before.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]
        if (holder is VideoHolder) {
            holder.container(model, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.gallery_item_gif, parent, false)
        return VideoHolder(itemView)
    }

    /**
     * Both arguments must really be LinearLayouts, or the casts throw. Ad rows bound before this
     * call get no ad view added.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var galleryItemGifTvName: TextView? =
            itemView.findViewById<TextView>(R.id.galleryItemGifTvName)
        var galleryItemGifTvDuration: TextView? =
            itemView.findViewById<TextView>(R.id.galleryItemGifTvDuration)
        var galleryItemGifImgThumb: ImageView? =
            itemView.findViewById<ImageView>(R.id.galleryItemGifImgThumb)
        var galleryItemGifImgPick: ImageView? =
            itemView.findViewById<ImageView>(R.id.galleryItemGifImgPick)
        var galleryItemGifMCV: MaterialCardView? =
            itemView.findViewById<MaterialCardView>(R.id.galleryItemGifMCV)
        var galleryItemGifLayoutItem: LinearLayout? =
            itemView.findViewById<LinearLayout>(R.id.galleryItemGifLayoutItem)
        var llAdsMusic: LinearLayout? = itemView.findViewById<LinearLayout>(R.id.llAdsMusic)

        /**
         * Hides the GIF content and puts a shared ad view into llAdsMusic. For example, positions
         * 4 and 6 both use viewAds1, so binding 6 takes it away from the row at 4.
         */
        private fun loadAds(viewHolder: VideoHolder, position: Int) {
            // The normal item layout is hidden here. loadItem shows it again and hides llAdsMusic
            // when a holder that once showed an ad is later reused for a GIF.
            galleryItemGifLayoutItem?.visibility = View.GONE
            viewAds1
            // Even positions show the first ad view, odd positions the second
            val view: LinearLayout? = if (position % 2 == 0) {
                viewAds1.also {
                    (viewHolder.llAdsMusic as ViewGroup).run {
                        // Empties the container first, so a recycled row never shows two ads.
                        if (childCount > 0) removeAllViews()
                    }
                    // addView throws if the child still has a parent, so the ad is detached from
                    // its previous row first.
                    if (it?.parent != null) {
                        (it.parent as ViewGroup).removeView(it)
                    }
                }
            } else {
                viewAds2.also {
                    (viewHolder.llAdsMusic as ViewGroup).run {
                        if (childCount > 0) removeAllViews()
                    }
                    if (it?.parent != null) {
                        (it.parent as ViewGroup).removeView(it)
                    }
                }
            }

            if (null != view) {
                llAdsMusic?.addView(view)
                llAdsMusic?.visibility = View.VISIBLE
            }
        }

        /**
         * Every view state is set again on each bind, because a holder may last have shown an ad
         * or a different pick state.
         */
        private fun loadItem(item: GifModel, position: Int) {
            galleryItemGifLayoutItem?.visibility = View.VISIBLE
            llAdsMusic?.visibility = View.GONE
            galleryItemGifTvName?.text = item.nameGif
            galleryItemGifTvDuration?.visibility = View.GONE
            setImageData(
                itemView.context, galleryItemGifImgThumb!!,
                item.pathGif
            )
            if (isSelected) {
                galleryItemGifImgPick?.visibility = View.VISIBLE
                // The per-item flag only matters while the adapter is in selection mode. Outside
                // that mode the pick icon is hidden.
                if (mListData[position].isSelected) {
                    galleryItemGifImgPick?.setImageResource(R.drawable.gallery_ic_pick)
                    galleryItemGifMCV?.setStrokeColor(Color.parseColor("#F6B9F5"))
                } else {
                    galleryItemGifImgPick?.setImageResource(R.drawable.gallery_ic_un_pick)
                    galleryItemGifMCV?.setStrokeColor(Color.parseColor("#1AFFFFFF"))
                }
            } else {
                galleryItemGifImgPick?.visibility = View.GONE
                galleryItemGifMCV?.setStrokeColor(Color.parseColor("#1AFFFFFF"))
            }

            // In normal mode the scale animation plays first and the callback runs 100 ms later so
            // the animation can be seen. In selection mode the callback runs at once. The position
            // is the one captured at bind time.
            galleryItemGifLayoutItem?.setOnClickListener {
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick(galleryItemGifLayoutItem!!)
                    Handler(Looper.getMainLooper()).postDelayed({
                        onSelectVideo.invoke(position)
                    }, 100)
                } else {
                    onSelectVideo.invoke(position)
                }
            }

            // Returning true consumes the long press, so no click follows it.
            galleryItemGifLayoutItem?.setOnLongClickListener {
                onLongTouchVideo.invoke(position)
                true
            }
        }

        /**
         * The last thumbnail request for this holder. It is kept so that a reused holder can
         * cancel it before it sends a stale bitmap into the new row.
         */
        private var thumbTarget: CustomTarget<Bitmap>? = null

        /**
         * Loads the image as a bitmap and sizes the ImageView to the bitmap's aspect ratio, not to
         * its pixel size.
         */
        private fun setImageData(context: Context, imageView: ImageView, res: String?) {
            Glide.with(context).clear(thumbTarget)
            thumbTarget = Glide.with(context).asBitmap().load(res).priority(Priority.IMMEDIATE)
                .into(object : CustomTarget<Bitmap>() {
                    // When the next bind clears this target, the view shows whatever placeholder
                    // Glide passes here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        imageView.setImageDrawable(placeholder)
                    }

                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?,
                    ) {
                        // The context must be an Activity, or this cast throws.
                        val metrics = DisplayMetrics()
                        (context as Activity).getWindowManager().getDefaultDisplay()
                            .getMetrics(metrics)
                        val spacePixel: Float =
                            Constants.convertDpToPixel((10 + 10).toFloat(), context)
                        // Sizes the view for two columns. With a 1080 px wide screen and 60 px of
                        // spacing, the width is (1080 − 60) × 0.9 / 2 = 459. A 400×300 bitmap
                        // gives a ratio of 1.333, so the height is 344.
                        val itemWidth: Double =
                            ((metrics.widthPixels - spacePixel) * 0.9 / 2f)
                        val percentHeight =
                            (resource.getWidth().toFloat() / resource.getHeight().toFloat())
                        val height = (itemWidth / percentHeight).toInt()

                        imageView.layoutParams.width = itemWidth.toInt()
                        imageView.layoutParams.height = height
                        imageView.setImageBitmap(resource)
                    }
                })
        }

        /**
         * The entry point from onBindViewHolder. Ad entries are recognized only by typeItem, and
         * all other entries are drawn as GIFs.
         */
        fun container(item: GifModel, position: Int) {
            if (item.typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                MyLog.d("LOC_VP_ADS","container")
                loadAds(this, position)
            } else {
                loadItem(item, position)
            }
        }

        val containerView: VideoHolder
            get() {
                return this
            }

    }
}
