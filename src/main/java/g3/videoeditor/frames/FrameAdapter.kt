/*
 * Shows frame thumbnails in fixed-size cells, loading each cover image with Glide from a link
 * built by APIFactory and labelling the cells Fr1, Fr2 and so on. It builds on BaseAdapter, whose
 * onItemClick, selection indices and setIndexSelected1 it reads and calls from the touch handler
 * and from onBindViewHolder to decide which cell shows the viewSelect mark.
 */
package g3.videoeditor.frames

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.database.ItemFrameModel

import lib.mylibutils.UtilLibAnimKotlin

class FrameAdapter(
    private val activity: Activity,
    private val frameModel: FrameModel,
    listDataParam: ArrayList<ItemFrameModel>,
    private val widthItem: Int,
    private val heightView: Int
) :
    BaseAdapter() {
    val TAG = "FrameAdapter"
    /**
     * Filled from the constructor list in init, so later additions or removals on the caller's
     * list do not change this adapter's count.
     */
    var listData: ArrayList<ItemFrameModel> = ArrayList()

    init {
        this.listData.clear()
        this.listData.addAll(listDataParam)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        // Every touch on the cell moves the selection, but the listener is told only when the
        // position differs from indexSelected, so a repeat tap on the same frame is not reported.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            holder.rootView
        ) { v, event ->
            if (onItemClick != null && indexSelected != position) {
                onItemClick?.OnItemClick(position)
            }
            setIndexSelected1(position)
        }
        // The item's own index field, not the adapter position, is passed to build the cover link.
        val linkCoverFrame = APIFactory.getLinkCoverFrame(frameModel, listData[position], listData[position].index)
        Log.d(TAG, "linkCover = $linkCoverFrame")
        Glide.with(activity)
            .load(linkCoverFrame).centerInside().placeholder(R.drawable.no_image).into(
                holder.imageView
            )
        // Labels are 1-based: position 0 shows Fr1 and position 4 shows Fr5.
        holder.txtTitle.text = "Fr" + (position + 1)

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE

        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // The unselect marker is reset to -1 once its row has been drawn hidden, so it overrides
        // the visibility set above for that one bind only.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_frame, viewGroup, false)

        return ViewHolder(view)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView
        val rootView: FrameLayout
        val viewSelect: FrameLayout
        val viewIsDownloading: FrameLayout
        val imageView: ImageView

        init {
            txtTitle = view.findViewById(R.id.txtTitle)
            rootView = view.findViewById(R.id.rootView)
            viewSelect = view.findViewById(R.id.viewSelect)
            viewIsDownloading = view.findViewById(R.id.viewIsDownloading)
            imageView = view.findViewById(R.id.imageView)
        }
    }
}
