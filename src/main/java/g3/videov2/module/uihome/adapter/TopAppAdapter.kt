/*
 * Shows TopAppDataModel entries as square icon tiles with a name, each a quarter of the display
 * width wide, and reports taps by index. onCreateViewHolder computes the tile width into
 * mWidthItem and inflates the row. onBindViewHolder hands the entry to VideoHolder.container,
 * which sizes the root and icon to that width and loads the icon URL with Glide at that size. It
 * then sets the English name and registers a click handler that calls onClickApp.
 */
package g3.videov2.module.uihome.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

class TopAppAdapter(
    private var mListDataTopApp: ArrayList<TopAppDataModel>,
    private val onClickApp: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tile width in pixels, shared by all holders. It stays 0 until the first onCreateViewHolder,
     * which RecyclerView runs before any bind; on a 1080 px wide display it becomes 270.
     */
    private var mWidthItem = 0

    override fun getItemCount(): Int {
        return mListDataTopApp.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItemTopApp = mListDataTopApp[position]

        if (holder is VideoHolder) {
            holder.container(listItemTopApp, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // each item takes a quarter of the screen width
        mWidthItem = (UiHomeAppUtils().getDisplayMetrics().widthPixels * 0.25f).toInt()
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.ui_home_item_top_app, parent, false)

        return VideoHolder(view)
    }

    inner class VideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var topAppRootLayout: RelativeLayout? = null
        var topAppImgIcon: RoundedImageView? = null
        var topAppTvName: TextView? = null

        init {
            topAppRootLayout = itemView.findViewById(R.id.topAppRootLayout)
            topAppImgIcon = itemView.findViewById(R.id.topAppImgIcon)
            topAppTvName = itemView.findViewById(R.id.topAppTvName)
        }

        fun container(item: TopAppDataModel, position: Int) {
            // The !! calls throw if the inflated layout lacks these ids. The icon is made square
            // at mWidthItem by mWidthItem.
            UiHomeAppUtils().resizeViewWidthByPixel(topAppRootLayout!!, mWidthItem)
            UiHomeAppUtils().resizeViewByPixel(topAppImgIcon!!, mWidthItem, mWidthItem)

            // override makes Glide decode the image at the tile size rather than at the source's
            // full size.
            Glide.with(itemView.context)
                .load(item.topAppUrlIcon)
                .override(mWidthItem, mWidthItem)
                .into(topAppImgIcon!!)

            topAppTvName?.text = item.topAppNameEn

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(topAppRootLayout!!, object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onClickApp.invoke(position)
                }
            })
        }
    }
}
