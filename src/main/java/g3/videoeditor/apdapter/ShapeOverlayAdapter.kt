/*
 * Shows a row of image items whose sources are the strings in listShapeOverlay, each loaded with
 * Glide into a holder sized to widthItem by heightView. On every bind a touch listener is attached
 * to the item's root. A touch passes the bound position to onItemClick, if one is set, and then to
 * setIndexSelected1. The selection frame is drawn from indexSelected1 and indexUnSelect, which
 * come from BaseAdapter. The download and VIP badges from the shared item layout are always hidden
 * here.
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
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videoeditor.R

import java.util.ArrayList

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * listShapeOverlay starts as the constructor list, so the adapter works on that list rather than a
 * copy of it.
 */
class ShapeOverlayAdapter(private val activity: Activity, private val listShapeOverlayParam: ArrayList<String>, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {
    var linkCurrent = ""
    var listShapeOverlay: ArrayList<String>? = listShapeOverlayParam

    override fun getItemCount(): Int {
        // Requires listShapeOverlay to be non-null; a null list throws here.
        return listShapeOverlay!!.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        // Sizes are set on every bind, so a recycled holder always gets the same fixed width and
        // height.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView


        // The listener is replaced on each bind and keeps the position it was bound with.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }

                setIndexSelected1(position)
            }
        })

        // The title is one-based, so position 0 shows "Pa1".
        holder.txtTitle.text = "Pa" + (position + 1)

        Glide.with(activity).load(listShapeOverlay!![position]).centerInside()
                .placeholder(R.drawable.no_image)
                .into(holder.imageView)

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // indexUnSelect overrides the frame just chosen above and is reset to -1 afterwards, so it
        // hides the frame for only one bind. For example, with indexSelected1 = 2 and
        // indexUnSelect = 2, position 2 shows no frame once; a later bind shows it again.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

        // This adapter has no download or VIP state, so both badges are always hidden.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_shape_overlay, viewGroup, false)
        return ViewHolder(view)
    }


    /**
     * Looks up every child view once, when the holder is created, so binds do not repeat
     * findViewById.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItemShapeOverlay: LinearLayout = view.findViewById(R.id.rootViewItemShapeOverlay)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val imageView: RoundedImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
    }
}
