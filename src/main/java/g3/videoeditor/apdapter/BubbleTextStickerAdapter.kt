/*
 * Builds one grid cell per text bubble choice, each sized to widthItem by heightView, reusing the
 * item_add_sticker layout and AddStickerAdapter.ViewHolder. Position 0 shows the "none" title with
 * no image; the other positions load their cover through Glide. A touch passes the position to
 * onClickItem and then to setIndexSelected1, and viewSelect is shown only on the cell whose
 * position equals getIndexSelected1().
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.BubbleModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The text bubbles of bubbleModel: position 0 is "none", positions 1..totalBubble show the cover
 * of that bubble. A click selects the cell and hands its position to onClickItem.
 */
class BubbleTextStickerAdapter(
    private val activity: Activity,
    private val bubbleModel: BubbleModel,
    private val widthItem: Int,
    private val heightView: Int,
    private val onClickItem: (position: Int) -> Unit
) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_add_sticker, parent, false)
        return AddStickerAdapter.ViewHolder(view)
    }

    /**
     * The extra item is the "none" cell at position 0. For example, totalBubble 3 gives 4 cells,
     * positions 0..3.
     */
    override fun getItemCount(): Int = bubbleModel.totalBubble + 1

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as AddStickerAdapter.ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // The listener keeps the position from this bind, and onClickItem runs before the
                // selection changes.
                onClickItem.invoke(position)
                setIndexSelected1(position, false)
            }
        })

        if (position == 0) {
            // Clearing the drawable keeps a reused holder from still showing the cover of an
            // earlier cell.
            holder.imageView.setImageDrawable(null)
            holder.txtTitle.visibility = View.VISIBLE
            holder.txtTitle.setText(R.string.str_item_none)
        } else {
            holder.txtTitle.visibility = View.GONE
            // The position is passed unchanged, so the covers asked for run from 1 to totalBubble.
            Glide.with(activity)
                .load(APIFactory.getLinkDownloadCoverBubble(bubbleModel, position))
                .fitCenter()
                .placeholder(R.drawable.no_image)
                .into(holder.imageView)
        }

        // The shared layout has download, VIP and loading marks that bubble cells never use, so
        // each bind hides them.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE
        holder.viewIsDownloading.visibility = View.GONE
        // This is set on every bind, so a reused cell does not keep the highlight of the cell it
        // showed before.
        holder.viewSelect.visibility = if (getIndexSelected1() == position) View.VISIBLE else View.GONE
    }
}
