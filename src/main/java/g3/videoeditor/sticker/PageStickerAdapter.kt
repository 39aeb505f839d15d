/*
 * Fills a grid of fixed-size cells with the stickers of one library group, reusing the add-sticker
 * item layout and the ViewHolder of AddStickerAdapter. Each bind sizes the cell, installs a
 * press-scale touch that reports the cell's position through onItemClick when one is set, loads
 * the picture with Glide from a link built for that sticker, and hides the overlays the shared
 * layout carries, so only the picture shows.
 */
package g3.videoeditor.sticker

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.apdapter.AddStickerAdapter
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The stickers of one library group, one cell per sticker (totalImage of them). A cell shows the
 * png of an "Image" group or the gif cover of an animated one; links are numbered from 1.
 */
class PageStickerAdapter(
    private val activity: Activity,
    private val itemStickerModel: ItemStickerModel,
    private val stickerModel: StickerModel,
    private val widthItem: Float,
    private val heightItem: Float
) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_add_sticker, parent, false)
        // The holder type belongs to AddStickerAdapter, so the cast in onBindViewHolder holds only
        // because this method creates every holder the adapter binds.
        return AddStickerAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int = itemStickerModel.totalImage

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as AddStickerAdapter.ViewHolder
        // The float sizes given at construction are truncated, so a width of 120.7 becomes 120.
        holder.rootView.layoutParams.width = widthItem.toInt()
        holder.rootView.layoutParams.height = heightItem.toInt()

        // The listener is installed again on each bind, so a recycled cell reports the position it
        // is bound to now, not an earlier one.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
            }
        })

        // The mode is compared exactly; any other value takes the gif branch.
        if (itemStickerModel.mode == "Image") {
            // Links are numbered from 1, so position 0 asks for image 1.
            Glide.with(activity)
                .load(APIFactory.getLinkDownloadLibraryStickerImage(stickerModel, itemStickerModel, position + 1))
                .fitCenter()
                .placeholder(R.drawable.no_image)
                .into(holder.imageView)
        } else {
            Glide.with(activity).asGif()
                .load(APIFactory.getLinkDownloadStickerCover(stickerModel, itemStickerModel, position + 1))
                .fitCenter()
                .placeholder(R.drawable.no_image)
                .into(holder.imageView)
        }

        // These views are hidden on each bind, whatever state the shared layout starts in, so a
        // cell shows no title, download, VIP, progress or selection marks.
        holder.txtTitle.visibility = View.GONE
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE
        holder.viewIsDownloading.visibility = View.GONE
        holder.viewSelect.visibility = View.GONE
    }
}
