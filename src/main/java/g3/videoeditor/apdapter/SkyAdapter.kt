/*
 * Shows the sky items in skyModel.list, each with an animated cover, a short title, download-state
 * badges and a VIP badge. Binding reads the per-item isDownloaded, isStartDownload and isVip
 * flags, so a rebind after those flags change refreshes the badges. A touch always passes the
 * position to onItemClick, but it only moves the selection when the item is already downloaded.
 * When a holder is attached, hashMap is updated with that holder's percent label, keyed by the
 * item's zip link. This lets progress for a download in flight reach whichever row currently shows
 * that item.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.SkyModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils

class SkyAdapter(private val activity: Activity, private val skyModel: SkyModel, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    /**
     * Keyed by the zip link from APIFactory.getLinkDownloadSkyZip, so at most one label is kept
     * per link; a recycled holder drops any earlier entry for its label when it is attached again.
     */
    var hashMap: HashMap<String, TextView> = HashMap()

    /**
     * Built once in init and shared by every holder's image, so all covers have identical corners.
     */
    var shapeAppearanceModel: ShapeAppearanceModel?

    init {
        val value = 6f
        // A 6 dp radius converted to pixels for this activity, applied equally to all four corners
        // below.
        val cacheR = ExtraUtils.convertDpToPixel(value, activity)
        shapeAppearanceModel = ShapeAppearanceModel()
                .toBuilder()
                .setTopLeftCorner(0, cacheR)
                .setBottomLeftCorner(0, cacheR)
                .setTopRightCorner(0, cacheR)
                .setBottomRightCorner(0, cacheR)
                .build()

    }

    override fun getItemCount(): Int {
        // Requires skyModel.list to be non-null; a null list throws here.
        return skyModel.list!!.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }

                // An item that is not downloaded still reports the tap, for example to start a
                // download, but it does not become selected.
                if (skyModel.list!![position].isDownloaded) {
                    setIndexSelected1(position)
                }
            }
        })


        val index = skyModel.list!![position].index
        val s = skyModel.list!![position].folder.toString()
        // Title is the first two characters of folder plus index, e.g. folder "abc" with index 3
        // gives "ab3". A folder of two characters or fewer is used whole.
        if (s.length > 2) {
            val substring = s.substring(0, 2)
            holder.txtTitle.text = substring + index
        } else {
            holder.txtTitle.text = s + index
        }

        holder.imageView.shapeAppearanceModel = shapeAppearanceModel!!

        val linkDownloadSkyCover = APIFactory.getLinkDownloadSkyCover(skyModel, skyModel.list!![position], index)
        // Covers load as GIFs, and DiskCacheStrategy.ALL keeps both the fetched data and the
        // cropped result, so scrolling back does not refetch.
        Glide.with(activity)
                .asGif()
                .load(linkDownloadSkyCover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .into(holder.imageView)

        // isDownloaded takes precedence: a downloaded item hides both badges even if
        // isStartDownload is still true. A started item shows the progress view, and any other
        // item shows the download icon.
        if (skyModel.list!![position].isDownloaded) {
            holder.layoutIconDownload.visibility = View.GONE
            holder.viewIsDownloading.visibility = View.GONE
        } else {
            if (skyModel.list!![position].isStartDownload) {
                holder.layoutIconDownload.visibility = View.GONE
                holder.viewIsDownloading.visibility = View.VISIBLE
            } else {
                holder.layoutIconDownload.visibility = View.VISIBLE
                holder.viewIsDownloading.visibility = View.GONE
            }
        }

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // As in the selection check above, indexUnSelect hides the frame for one bind and is then
        // reset to -1.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

        if (!skyModel.list!![position].isVip) {
            holder.layoutIconVip.visibility = View.GONE
        } else {
            holder.layoutIconVip.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_sky, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        val viewHolder = holder as ViewHolder
        // A negative adapterPosition means the holder has no bound item, so there is no link to
        // register.
        if (viewHolder.adapterPosition < 0) return
        hashMap.values.removeAll { it === viewHolder.txtPercentDownloadItemSky }
        // This is the same link shape used as the hashMap key, so lookups by download link find
        // this label.
        val linkDownloadSkyZip = APIFactory.getLinkDownloadSkyZip(skyModel, skyModel.list!![viewHolder.adapterPosition], skyModel.list!![viewHolder.adapterPosition].index)
        // A finished download removes its key. A started one registers this label. For an item in
        // neither state, no entry is added, because the label was already removed from every key
        // above.
        if (skyModel.list!![viewHolder.adapterPosition].isDownloaded) {
            hashMap.remove(linkDownloadSkyZip)
        } else if (skyModel.list!![viewHolder.adapterPosition].isStartDownload) {
            hashMap.set(linkDownloadSkyZip, viewHolder.txtPercentDownloadItemSky)
        }
    }

    /**
     * txtPercentDownloadItemSky is the label that onViewAttachedToWindow places in hashMap.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val viewIsDownloading: LinearLayout = view.findViewById(R.id.viewIsDownloading)
        val imageView: ShapeableImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
        val txtPercentDownloadItemSky: TextView = view.findViewById(R.id.txtPercentDownloadItemSky)
    }
}
