/*
 * Fills a horizontal strip of animated overlay choices, one tile per entry of listPhotoFX, with
 * each tile's GIF read from the app assets by its 1-based position rather than from the list entry
 * itself. Selection state comes from BaseAdapter: a click reports the position through onItemClick
 * and stores it with setIndexSelected1. Every bind then shows or hides the highlight by comparing
 * the position with indexSelected1 and the one-shot indexUnSelect. The first tile starts out
 * selected.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.myObject.ObjectOverlayFX

import zensaria.util.ExtraUtils

class OverlayFXAdapter(
    private val activity: Activity,
    private val listPhotoFX: ArrayList<ObjectOverlayFX>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    init {
        setIndexSelected1(0)
    }

    override fun getItemCount(): Int {
        return listPhotoFX.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Position 0 gets 6dp on both sides and the rest only on the right, so every gap between
        // tiles and both ends of the row are 6dp wide.
        if (position == 0) {
            viewHolder.rootViewItemOverlay.setPadding(
                ExtraUtils.convertDpToPixel(
                    6f,
                    activity
                ).toInt(), 0, ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0
            )
        } else {
            viewHolder.rootViewItemOverlay.setPadding(
                0,
                0,
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0
            )
        }



        // Position 2 loads overlay/3.gif, so every position in the list needs a matching numbered
        // GIF under assets.
        val path = "file:///android_asset/overlay/" + (position + 1) + ".gif"
        // Clears the recycled view's previous frame so an old overlay does not show while Glide
        // loads the new one.
        viewHolder.imageView.setImageBitmap(null)
        Glide.with(activity).asGif().load(Uri.parse(path))
            .fitCenter().into(viewHolder.imageView)

        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        // The lambda captures position at bind time, so the click reports the index this view was
        // last bound to.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        viewHolder.txtTitle.text = "An" + (position + 1)

        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }

        // Checked after the selection branch so it wins: the matching tile is hidden for this one
        // bind and the flag goes back to -1, so later binds follow indexSelected1 again.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            setIndexUnSelect(-1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_overlayfx, parent, false)
        )
    }

    class ViewHolder(v: View) : BaseViewHolder(v) {
        val txtTitle: TextView = v.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = v.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = v.findViewById(R.id.viewSelect)
        val rootViewItemOverlay: LinearLayout = v.findViewById(R.id.rootViewItemOverlay)
        val imageView: ImageView = v.findViewById(R.id.imageView)
    }
}
