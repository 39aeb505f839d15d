/*
 * Binds search results into a list of template cards, where each row either hosts one of two
 * shared ad layouts or shows a template card. Ad rows are detected by typeItem and get viewAds1 or
 * viewAds2 by position parity. Those views come from setViewAds, which must run before ad rows
 * bind, or those rows end up blank. A template row builds its cover and video URLs from startLink,
 * fills the text, counts and badge, and sizes the cover from the template's ratio. A tap reports
 * the item's indexNoAds through onItemClick, not the adapter position.
 */
package g3.videov2.module.uihome.template.adapter

import android.app.Activity
import android.content.Context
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.utils.Constants

class DataTemplateSearchAdapter(
    private val startLink: String,
    private val database: List<Database>,
    private val listSearch: ArrayList<SearchTemplate.SearchData>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each ad view is a single View instance shared by every ad row of the same parity, so it can
     * sit in only one row at a time.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Only used to ask whether a template's video link is already stored, which hides the
     * watch-video badge on ADS templates.
     */
    private var hawkUtils = HawkUtils<String>("CACHE_VIDEO_TMP")

    override fun getItemCount(): Int {
        return if (listSearch.isNotEmpty()) {
            listSearch.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LibHolder -> holder.container(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_data_template, parent, false)
        return LibHolder(view)
    }

    inner class LibHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val viewItem: RelativeLayout = itemView.findViewById(R.id.viewItem)
        val llAdsMusic: LinearLayout = itemView.findViewById(R.id.llAdsMusic)
        val txtDes: TextView = itemView.findViewById(R.id.txtDes)
        val titleSize: TextView = itemView.findViewById(R.id.titleSize)
        val viewVideo: TextView = itemView.findViewById(R.id.viewVideo)
        val hearVideo: TextView = itemView.findViewById(R.id.hearVideo)
        val imgIconFilter: RoundedImageView = itemView.findViewById(R.id.imgIconFilter)
        val imgViewType: ImageView = itemView.findViewById(R.id.imgViewType)
        fun container(position: Int) {
            val item = listSearch[position]
            if (item.typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                loadAds(this, position)
            } else {
                loadItem(itemView, position)
            }
        }

        private fun loadAds(viewHolder: LibHolder, position: Int) {
            viewHolder.viewItem.visibility = View.GONE
            // Even positions take viewAds1 and odd positions take viewAds2, so position 4 gets
            // viewAds1 and position 7 gets viewAds2.
            val adView = if (position % 2 == 0) {
                viewAds1
            } else {
                viewAds2
            }
            // Xóa tất cả view con trong LinearLayout
            viewHolder.llAdsMusic.apply {
                if (childCount > 0) removeAllViews()
            }
            adView
                ?.also {
                    // A View may have only one parent, so the shared ad view is detached from
                    // whichever row held it before it is added here.
                    it.parent?.run {
                        (this as ViewGroup).removeView(it)
                    }
                }?.also {
                    viewHolder.llAdsMusic.addView(it)
                    viewHolder.llAdsMusic.visibility = View.VISIBLE
                }

        }

        private fun loadItem(itemView: View, position: Int) {
            // Rows are recycled, so both the card and the ad container have their visibility reset
            // on every bind.
            viewItem.visibility = View.VISIBLE
            llAdsMusic.visibility = View.GONE
            // The folder number is one-based: with nameFolder "pets" and positionListData 2, the
            // path ends in pets/3/cover.jpg, and the video URL below uses the same folder.
            val cover = "$startLink${listSearch[position].nameFolder}/${listSearch[position].positionListData + 1}/cover.jpg"
            val link = "$startLink${listSearch[position].nameFolder}/${listSearch[position].positionListData + 1}/video.mp4"
            val template = listSearch[position].listDatum
            var description = template?.description
            // Requires listDatum and its hashtag list to be non-null, or this throws. Each tag is
            // appended as " #name", so "Fun" with tags a and b becomes "Fun #a #b".
            for (i in template?.hashtag?.indices!!) {
                description += " #${template.hashtag!![i].name}"
            }
            txtDes.text = description
            titleSize.text = "${itemView.context.getString(R.string.video_template)} ${position + 1}"
            // The heart count shows the raw favorite count, while the view count below is
            // formatted by prettyCount and requires view to be non-null.
            hearVideo.text = "${template.favorite?.size}"
            // result unused; only requires the favorite list to be present
            Constants.prettyCount(template.favorite?.size!!)
            viewVideo.text = Constants.prettyCount(template.view!!)
            Glide.with(itemView.context)
                .load(cover)
                .into(imgIconFilter)
            setImageData(itemView.context, imgIconFilter, cover, template)
            // The listener captures the position at bind time and passes indexNoAds, so the
            // callback receives that index rather than the row's place among ads.
            itemView.setOnClickListener {
                onItemClick(listSearch[position].indexNoAds)
            }
            // A type other than VIP, ADS or FREE leaves the badge visibility as the recycled row
            // last had it.
            when (template.type) {
                "VIP" -> if (Constants.isVip()) {
                    imgViewType.visibility = View.GONE
                } else {
                    imgViewType.visibility = View.VISIBLE
                    imgViewType.setImageResource(R.drawable.ic_vip_template)
                }
                "ADS" -> if (hawkUtils.isItemExist(link) || Constants.isVip()) {
                    imgViewType.visibility = View.GONE
                } else {
                    imgViewType.visibility = View.VISIBLE
                    imgViewType.setImageResource(R.drawable.ic_watch_video)
                }
                "FREE" -> {
                    imgViewType.visibility = View.GONE
                }
            }
        }

        /**
         * Sets the cover width to 45% of the screen width and derives the height from the ratio.
         * For example, a 1080 px screen gives 486 px, and ratio "9/16" gives scale 16/9, so the
         * height is 864 px. The context must be an Activity, and the ratio must contain a "/", or
         * this throws.
         */
        private fun setImageData(context: Context, imageView: ImageView, res: String, item: ListDatum) {
            val metrics = DisplayMetrics()
            val activity = context as Activity
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            val width = metrics.widthPixels * 0.45
            // ratio is stored as "width/height"
            val ratio = item.ratio.toString().split("/").toTypedArray()
            val scale = ratio[1].toFloat() / ratio[0].toFloat()
            imageView.layoutParams.width = width.toInt()
            imageView.layoutParams.height = (scale * width).toInt()
            Glide.with(activity)
                .load(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(imageView)
        }

    }

    /**
     * Both arguments are cast to LinearLayout, so passing any other ViewGroup type throws
     * ClassCastException.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this@DataTemplateSearchAdapter.viewAds1 = viewAds1 as LinearLayout?
        this@DataTemplateSearchAdapter.viewAds2 = viewAds2 as LinearLayout?
    }
}
