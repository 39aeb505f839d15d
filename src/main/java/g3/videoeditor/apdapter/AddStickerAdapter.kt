/*
 * Shows one cell per entry of the StickerModel's list, each sized to the given width and height.
 * Each cell shows a short title, an animated cover loaded with Glide from a link built by
 * APIFactory, and badges for download and VIP state. A touch reports the cell's position through
 * onItemClick. The selection overlay stays hidden in every cell.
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
import com.google.android.material.imageview.ShapeableImageView

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.StickerModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class AddStickerAdapter(
    private val activity: Activity, private val stickerModel: StickerModel,
    private val widthItem: Int, private val heightView: Int
) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_add_sticker, parent, false)
        return ViewHolder(view)
    }

    /**
     * Throws if the model's list is null, so the model must carry a list before the adapter is
     * attached.
     */
    override fun getItemCount(): Int = stickerModel.list!!.size

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // Every cell gets the same fixed size, overriding what the layout file sets.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // The listener captures the position passed to this bind, and onItemClick is called only
        // if it has been set.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
            }
        })

        val item = stickerModel.list!![position]
        // The item's index serves both as the title suffix and as an argument when building the
        // cover link.
        val pathFolder = item.index

        // The title is the first two characters of the folder name plus its index. For example,
        // folder "abc" with index 3 gives "ab3"; a shorter folder name is used whole.
        val folder = item.folder.toString()
        if (folder.length > 2) {
            val p = folder.substring(0, 2)
            holder.txtTitle.text = "${p}$pathFolder"
        } else {
            holder.txtTitle.text = "${folder}$pathFolder"
        }

        // The link depends on the whole model, the item and its index, and the cover is loaded as
        // a GIF with a placeholder shown until it arrives.
        val pathIconDownload = APIFactory.getLinkDownloadStickerCover(stickerModel, item, pathFolder)
        Glide.with(activity).asGif().load(pathIconDownload)
            .fitCenter()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)

        //show icon download
        if (stickerModel.list!![position].isDownloaded) {
            holder.layoutIconDownload.visibility = View.GONE
            holder.viewIsDownloading.visibility = View.GONE
        } else {
            if (stickerModel.list!![position].isStartDownload) {
                holder.layoutIconDownload.visibility = View.GONE
                holder.viewIsDownloading.visibility = View.VISIBLE
            } else {
                holder.layoutIconDownload.visibility = View.VISIBLE
                holder.viewIsDownloading.visibility = View.GONE
            }
        }

        //show icon vip
        if (stickerModel.list!![position].isVip) {
            holder.layoutIconVip.visibility = View.VISIBLE
        } else {
            holder.layoutIconVip.visibility = View.GONE
        }

        // This adapter never shows the selection overlay, whatever the selected index is.
        holder.viewSelect.visibility = View.GONE
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Each lookup uses !!, so inflating a layout without any of these ids throws here.
         */
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)!!
        val rootView = view.findViewById<FrameLayout>(R.id.rootView)!!
        val viewSelect = view.findViewById<FrameLayout>(R.id.viewSelect)!!

        val layoutIconDownload = view.findViewById<LinearLayout>(R.id.layoutIconDownload)!!
        val layoutIconVip = view.findViewById<LinearLayout>(R.id.layoutIconVip)!!

        val viewIsDownloading = view.findViewById<FrameLayout>(R.id.viewIsDownloading)!!
        val imageView = view.findViewById<ShapeableImageView>(R.id.imageView)!!
        val iconDownload = view.findViewById<ImageView>(R.id.iconDownload)!!
    }
}
