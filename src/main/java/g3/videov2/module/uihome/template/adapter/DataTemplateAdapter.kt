/*
 * Fills a RecyclerView list of video templates: each row gets a cover image, a description with
 * hashtags, a title number, favourite and view counts, and a badge for ADS or VIP items. Rows are
 * filled both when bound and when reattached, and the cover load is cancelled on detach. The cover
 * URL is built from startLink plus a folder and a one-based index. The cover is sized from the
 * screen width and the item's ratio before Glide loads it. A row tap reports its position and the
 * item's indexServer to onItemClick.
 */
package g3.videov2.module.uihome.template.adapter

import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.Constants

/**
 * listItem supplies the rows, while database picks the folder used in URLs and, through listData,
 * whether any rows show at all.
 */
class DataTemplateAdapter(
    private val activity: FragmentActivity,
    private val startLink: String,
    private val database: Database,
    private val listItem: ArrayList<ListDatum>,
    private val onItemClick: (index: Int, indexId: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Checked with the row's video URL in the ADS branch of loadItem to decide whether the
     * watch-video badge shows.
     */
    private var hawkUtils: HawkUtils<String> ? = HawkUtils("CACHE_VIDEO_TMP")

    /**
     * Returns 0 whenever database.listData is null or empty, even if listItem has entries;
     * otherwise the row count is listItem.size.
     */
    override fun getItemCount(): Int = if (database.listData.isNullOrEmpty()) 0 else listItem.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) {
            holder.container(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_data_template, parent, false)
        return LibHolder(view)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is LibHolder) {
            // Binding also happens here on attach, besides onBindViewHolder, so every time a row
            // scrolls back into view it is filled again and its image reloaded.
            loadItem(holder, holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is LibHolder) {
            // Cancels any pending cover load and clears the image so a late result does not land
            // in a detached row.
            holder.imgIconFilter?.let { Glide.with(activity).clear(it) }
        }
    }

    /**
     * Both parameters are the same holder in every call here; the row is taken from
     * holder.position, not from a passed-in index, and the ads-music block is always hidden.
     */
    private fun loadItem(itemView: LibHolder, holder: RecyclerView.ViewHolder) {
        itemView.viewItem?.visibility = View.VISIBLE
        itemView.llAdsMusic?.visibility = View.GONE
        var res = ""
        var urlVideoData = ""
        val item = listItem[holder.position]
        // With folder "All" each item carries its own folder and is addressed by indexAmazon;
        // otherwise the shared database folder and indexServer are used. Indexes are zero-based
        // but paths one-based: folder "A" with index 2 gives startLink + "A/3/cover.jpg" and
        // "A/3/video.mp4".
        if (database.nameFolder == "All") {
            res = startLink + item.nameFolder + "/" + (item.indexAmazon + 1) + "/cover.jpg"
            urlVideoData = startLink + item.nameFolder + "/" + (item.indexAmazon + 1) + "/video.mp4"
        } else {
            res = startLink + database.nameFolder + "/" + (item.indexServer + 1) + "/cover.jpg"
            urlVideoData = startLink + database.nameFolder + "/" + (item.indexServer + 1) + "/video.mp4"
        }
        // Appends each hashtag as " #name": description "Hi" with tags a and b gives "Hi #a #b".
        // hashtag, favorite and view must be non-null or the !! calls throw.
        var tag : String? = item.description
        for (index in item.hashtag!!.indices){
            tag = "$tag #${item.hashtag!![index].name}"
        }
        itemView.txtDes?.text = tag
        // The title number is indexServer + 1 even in the "All" folder, where the URL uses
        // indexAmazon.
        itemView.titleSize?.text ="${activity.getString(R.string.video_template)} ${item.indexServer + 1}"
        // The favourite count is shown raw, while views go through Constants.prettyCount.
        itemView.hearVideo?.text ="${item.favorite?.size}"
        val favoritesInDB =
            Constants.prettyCount(item.favorite!!.size)
        itemView.viewVideo?.text = Constants.prettyCount(item.view!!)

        setImageData(activity, itemView.imgIconFilter!!, res, item)

        // The position is read at tap time, so it reflects the row's current place rather than the
        // one at bind time.
        itemView.viewItem?.setOnClickListener {
           onItemClick(itemView.position,item.indexServer)
        }
        when (item.type) {
            "ADS" -> {
                // The badge is hidden once the video URL is found in the cache or the user is VIP;
                // "FREE" always hides it and "VIP" shows it only to non-VIP users.
                if (!hawkUtils?.isItemExist("$urlVideoData")!! && !Constants.isVip()){
                    itemView.imgViewType?.visibility = View.VISIBLE
                    itemView.imgViewType?.setImageResource(R.drawable.ic_watch_video)
                }else{
                    itemView.imgViewType?.visibility = View.GONE
                }
            }

            "FREE" -> {
                itemView.imgViewType?.visibility = View.GONE
            }

            "VIP" -> {
                if (Constants.isVip()) {
                    itemView.imgViewType?.visibility = View.GONE
                } else {
                    itemView.imgViewType?.visibility = View.VISIBLE
                    itemView.imgViewType?.setImageResource(R.drawable.ic_vip_template)
                }

            }
        }
    }

    /**
     * Looks up each child view once when the holder is created; every later binding reuses these
     * references.
     */
    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var viewItem = itemView.findViewById<RelativeLayout>(R.id.viewItem)
        var llAdsMusic = itemView.findViewById<LinearLayout>(R.id.llAdsMusic)
        var txtDes = itemView.findViewById<TextView>(R.id.txtDes)
        var titleSize = itemView.findViewById<TextView>(R.id.titleSize)
        var hearVideo = itemView.findViewById<TextView>(R.id.hearVideo)
        var viewVideo = itemView.findViewById<TextView>(R.id.viewVideo)
        var imgIconFilter = itemView.findViewById<RoundedImageView>(R.id.imgIconFilter)
        var imgViewType = itemView.findViewById<ImageView>(R.id.imgViewType)


        /**
         * position is not used; loadItem reads the holder's own position instead.
         */
        fun container(position: Int) {
            loadItem(this, this)

        }
    }


    /**
     * Sets the image view's size before loading, so the row already has its final height while the
     * cover downloads.
     */
    private fun setImageData(context: FragmentActivity, imageView: ImageView, res: String, item: ListDatum) {
        val displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Width is 45% of the screen width minus 20dp: a 1080px screen with 20dp converting to
        // 60px gives 1020 * 0.45 = 459px.
        val width =
            (displayMetrics.widthPixels - Constants.convertDpToPixel(20f, context)).toDouble()
                    .times(0.45)
        // ratio must read as "a/b" with two numbers; height is width * b / a, so "9/16" at 459px
        // gives 816px.
        val ratios = item.ratio.toString().split("/").toTypedArray()
        val heightItem = ((ratios[1].toFloat() / ratios[0].toFloat()).times(width)).toInt()
        val w = width.toInt()
        imageView.layoutParams.width = w
        imageView.layoutParams.height = heightItem
        Log.d("LOC_VP_SIZE", "width=$w")
        Log.d("LOC_VP_SIZE", "heightItem=$heightItem")
        // Glide keeps both disk and memory caching on, so the reload on every attach can reuse the
        // cover.
        Glide.with(context).load(res).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(imageView)

    }

}
