/*
 * Shows the sticker list as fixed-size cells, each with a title, an animated GIF cover loaded
 * through Glide and a selection highlight. A tap first passes the cell's position to
 * `onItemClick`, then records that position with `setIndexSelected1`; all of these members come
 * from `BaseAdapter`. At bind time the highlight is set from `indexSelected1` and then may be
 * cleared by the one-shot `indexUnSelect`. The download and VIP badges are hidden on every bind.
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
import g3.videoeditor.sticker.ItemSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class StickerAdapter(
    private val activity: Activity,
    private val list: ArrayList<ItemSticker>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val imageView: ShapeableImageView = view.findViewById(R.id.imageView)


    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = (baseViewHolder as ViewHolder)

        // The existing layout params are changed in place on each bind, so every cell takes the
        // constructor's size rather than the size in the layout file.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            holder.rootView,
            object : OnCustomClickListener {
                // `position` is captured when the cell is bound, so a tap reports the index this
                // cell had at its last bind.
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    if (onItemClick != null) {
                        onItemClick!!.OnItemClick(position)
                    }

                    // The listener is told first, and only then does the selection move to this
                    // position.
                    setIndexSelected1(position)
                }
            })

        holder.txtTitle.text = list[position].itemStickerData.titleShow
        // `asGif` decodes the cover as an animation, and `no_image` is shown until loading
        // finishes.
        Glide.with(activity).asGif()
            .load(list[position].itemStickerData.urlCover)
            .fitCenter().placeholder(R.drawable.no_image)
            .into(holder.imageView)


        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE


        // Recycled views carry the previous item's visibility, so both branches must set it.
        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE

        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // This is a one-shot override that wins even over the selected position. For example, with
        // `indexSelected1` = 3 and `indexUnSelect` = 3, binding position 3 hides the highlight and
        // resets `indexUnSelect` to -1, so the next bind of 3 shows it again.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with `false` gives the view the parent's layout params without
        // attaching it; attaching is left to the caller.
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_sticker, viewGroup, false
            )
        return ViewHolder(view)
    }

}
