/*
 * Lists video entries in a RecyclerView, where each row shows either a video card or one of two ad
 * views supplied from outside. Binding goes through VideoHolder.container, which picks the ad path
 * or the video path from the item's typeItem. The adapter-wide isSelected flag switches every card
 * between browse mode and selection mode. In browse mode a tap animates before calling back; in
 * selection mode it calls back at once and a pick icon shows each model's own isSelected.
 * setViewAds stores the two ad views and rebinds all rows so that ad slots pick them up.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import lib.mylibutils.MyLog

/**
 * The list is only read here, so selection state lives in each VideoModel. Any change to it shows
 * only after the affected rows are rebound.
 */
class GalleryVideoAdapter(
    private var mListData: ArrayList<VideoModel>,
    private val onSelectVideo: (position:Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every ad row shares these two views, and a View can have only one parent, so each ad is
     * moved into whichever row binds it last.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Each holder reads this at bind time, so toggling it shows only after the rows are rebound.
     */
    var isSelected: Boolean = false
        /**
         * The JVM names isSelectedMode and setSelectedMode keep this property's accessors from
         * clashing with the explicit setSelected method below.
         */
        @JvmName("isSelectedMode") get
        @JvmName("setSelectedMode") set

    /**
     * Java-style setter that the fragments call to enter or leave selection mode.
     */
    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]

        // onCreateViewHolder only ever creates VideoHolder, so this check passes for every row.
        if (holder is VideoHolder) {
            holder.container(model, position)
        }
    }

    /**
     * Ad rows and video rows use the same layout and differ only in which child is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.gallery_item_video,
            parent, false
        )
        return VideoHolder(view)
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val galleryItemVideoLayoutItem: RelativeLayout = itemView.findViewById(R.id.galleryItemVideoLayoutItem)
        val llAdsMusic: LinearLayout = itemView.findViewById(R.id.llAdsMusic)
        val galleryItemVideoTvName: TextView = itemView.findViewById(R.id.galleryItemVideoTvName)
        val galleryItemVideoTvDuration: TextView = itemView.findViewById(R.id.galleryItemVideoTvDuration)
        val galleryItemVideoImgThumb: RoundedImageView = itemView.findViewById(R.id.galleryItemVideoImgThumb)
        val galleryItemVideoImgPick: ImageView = itemView.findViewById(R.id.galleryItemVideoImgPick)
        /**
         * Holds the pending Glide target so that a recycled holder can cancel its earlier
         * thumbnail load before it starts a new one.
         */
        private var thumbTarget: CustomTarget<Bitmap>? = null


        private fun loadAds(viewHolder: VideoHolder, position: Int) {
            // The video card is hidden, and the ad is shown inside llAdsMusic instead.
            galleryItemVideoLayoutItem.visibility = View.GONE
         
            viewAds1
            // Even positions show the first ad view, odd positions the second
            val adView: LinearLayout? =  if (position%2 == 0) {
                val mAdView: LinearLayout? = viewAds1
                // Clears any ad left in this recycled row by an earlier binding.
                if (viewHolder.llAdsMusic.childCount > 0) {
                    viewHolder.llAdsMusic.removeAllViews()
                }
                // Detaches the ad from the row that held it, because addView throws when the child
                // already has a parent.
                if (mAdView?.parent != null) {
                    (mAdView.parent as ViewGroup).removeView(mAdView)
                }
                mAdView
            }else{
                val mAdView: LinearLayout? = viewAds2
                if (viewHolder.llAdsMusic.childCount > 0) {
                    viewHolder.llAdsMusic.removeAllViews()
                }
                if (mAdView?.parent != null) {
                    (mAdView.parent as ViewGroup).removeView(mAdView)
                }
                mAdView
            }
            
            // If setViewAds has not run yet, nothing is added and the row shows neither card nor
            // ad.
            adView?.let {
                viewHolder.llAdsMusic.addView(it)
                viewHolder.llAdsMusic.visibility = View.VISIBLE
            }
          
           
        }

        private fun loadItem(item: VideoModel, position: Int) {
            galleryItemVideoLayoutItem.visibility = View.VISIBLE
            // Hides the ad container, which an ad binding of this recycled row may have left
            // visible.
            llAdsMusic.visibility = View.GONE

            galleryItemVideoTvName.text = item.nameVideo
            galleryItemVideoTvDuration.text = UiHomeAppUtils().convertLongDurationToText(item.durationVideo)
            setImageData(itemView.context, galleryItemVideoImgThumb, item.pathVideo)

            // The pick icon and border are set on every bind in both branches, so a recycled row
            // never keeps the previous item's look.
            if (isSelected){
                galleryItemVideoImgPick.visibility = View.VISIBLE
                if (mListData[position].isSelected){
                    galleryItemVideoImgPick.setImageResource(R.drawable.gallery_ic_pick)
                    galleryItemVideoImgThumb.borderColor = Color.parseColor("#F6B9F5")
                }
                else {
                    galleryItemVideoImgPick.setImageResource(R.drawable.gallery_ic_un_pick)
                    galleryItemVideoImgThumb.borderColor = Color.parseColor("#1AFFFFFF")
                }
            }
            else{
                galleryItemVideoImgPick.visibility = View.GONE
                galleryItemVideoImgThumb.borderColor = Color.parseColor("#1AFFFFFF")
            }


            galleryItemVideoLayoutItem.setOnClickListener {
                // In selection mode the callback fires at once. Otherwise the card plays its scale
                // animation and the callback runs 100 ms later on the main thread.
                if (isSelected) {
                    onSelectVideo.invoke(position)
                }
                else{
                    UiHomeAppUtils().scaleWhenClick(galleryItemVideoLayoutItem)
                    Handler(Looper.getMainLooper()).postDelayed({
                        onSelectVideo.invoke(position)
                    }, 100)

                }
            }

            // Returning true consumes the long press, so the click listener does not fire as well.
            galleryItemVideoLayoutItem.setOnLongClickListener {
                onLongTouchVideo.invoke(position)
                return@setOnLongClickListener true
            }
        }

        /***
         * ------------------- load ẢNH -------------------------
         * */
        private fun setImageData(context: Context, imageView: ImageView, res: String) {
            // Cancels this holder's previous request before storing the new target.
            Glide.with(context).clear(thumbTarget)
            thumbTarget = Glide.with(context)
                .asBitmap()
                .load(res)
                .priority(Priority.IMMEDIATE)
                .into(object : CustomTarget<Bitmap>() {

                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val displayMetrics = DisplayMetrics()
                        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
                        // The thumbnail is 45% of the screen width minus 20 dp, and it keeps the
                        // bitmap's aspect ratio. For example, on a 1080 px screen where 20 dp
                        // converts to 60 px, deviceWidth is 1020 and width is 459. A 1920x1080
                        // bitmap then gives a height of 459 / 1.78, about 258.
                        val deviceWidth = displayMetrics.widthPixels - Constants.convertDpToPixel(20f, context)
                        val width = deviceWidth * 0.45
                        val height = width / (bitmap.width.toFloat() / bitmap.height.toFloat())
                        imageView.layoutParams.width = width.toInt()
                        imageView.layoutParams.height = height.toInt()
                        imageView.setImageBitmap(bitmap)
                    }

                    // The bitmap is removed from the ImageView once the request is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        imageView.setImageDrawable(placeholder)
                    }
                })
        }

        fun container(item: VideoModel, position: Int) {
            // Only TYPE_ADS items become ad rows; every other type is bound as a video.
            if (item.typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                MyLog.d("LOC_VP_ADS", "container")
                loadAds(this, position)
            }
            else loadItem(item, position)
        }
    }

    /**
     * Takes the ad views as ViewGroups and rebinds the whole list so that ad rows already on
     * screen attach them.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout?
        this.viewAds2 = viewAds2 as LinearLayout?
        notifyDataSetChanged()
    }
}
