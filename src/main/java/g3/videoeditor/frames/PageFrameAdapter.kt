/*
 * Displays the numbered cover images of one frame item as tappable cells, one per image up to
 * totalImage. The highlight comes not from positionSelect but from the linkSelect held by the
 * hosting MainEditorActivity's frameLibraryView, so every adapter in that activity marks the same
 * chosen cover. A HawkUtils cache records tapped covers, and cells hide their download badge once
 * their link is in it. A tap works only when the device is online: it notifies the listener,
 * stores the link as the selection, caches it and rebinds the old and new cells.
 */
package g3.videoeditor.frames

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.database.ItemFrameModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videov2.module.uihome.template.cache.HawkUtils

import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

class PageFrameAdapter(
    private val activity: FragmentActivity,
    private val itemFrameModel: ItemFrameModel,
    private val frameModel: FrameModel,
    private val widthItem: Float,
    private val heightView: Float,
    private val positionPage: Int,
) :
    RecyclerView.Adapter<BaseViewHolder>() {
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout
        val cardView: CardView
        val imageView: ImageView
        val viewSelect: View
        val imgDownloadFrame: View

        init {
            rootViewItem = view.findViewById(R.id.rootViewItem)
            cardView = view.findViewById(R.id.cardView)
            imageView = view.findViewById(R.id.imageView)
            viewSelect = view.findViewById(R.id.viewSelect)
            imgDownloadFrame = view.findViewById(R.id.imgDownloadFrame)
        }
    }

    val tag: String = "PageFrameAdapter"
    @set:JvmName("onItemClickValue")
    var onItemClick: OnItemClickSticker? = null

    fun setOnItemClick(listener: OnItemClickSticker?) {
        onItemClick = listener
    }

    // Remembers which frame covers have already been picked
    val hawkUtils: HawkUtils<String> = HawkUtils("ROOT_CACHE_FRAME")
    private fun isDownload(string: String): Boolean {
        return hawkUtils.isItemExist(string)
    }

    override fun getItemCount(): Int {
        // The count comes from totalImage rather than from a list, so each position is turned into
        // a cover by number instead of being read from stored items.
        return itemFrameModel.totalImage
    }

    /**
     * Last tapped position, -1 before any tap, and used only to choose which rows to refresh.
     */
    var positionSelect = -1

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootViewItem.layoutParams.width = widthItem.toInt()
        holder.rootViewItem.layoutParams.height = heightView.toInt()
        // Cover numbers are 1-based: position 0 asks for cover 1 and position 2 for cover 3.
        val linkCover = APIFactory.getLinkCoverFrame(frameModel, itemFrameModel, position + 1)
        // Selection is matched by link, so the mark follows the chosen cover even after this
        // adapter is rebuilt and positionSelect is back at -1.
        if (linkCover == (holder.itemView.context as? MainEditorActivity)?.frameLibraryView?.linkSelect) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // A cover counts as downloaded only after it has been tapped while online, because only
        // that branch adds it to the cache.
        if (isDownload(linkCover)) {
            holder.imgDownloadFrame.visibility = View.GONE
        } else {
            holder.imgDownloadFrame.visibility = View.VISIBLE
        }
        Glide.with(activity)
            .load(linkCover).centerCrop().placeholder(R.drawable.no_image).into(
                holder.imageView
            )
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            holder.rootViewItem
        ) { v, event ->

            if (UtilLibKotlin.isConnectedToNetwork(holder.itemView.context as Activity)) {
                onItemClick?.OnItemClick(position)
                (holder.itemView.context as? MainEditorActivity)?.frameLibraryView?.linkSelect = linkCover
                hawkUtils.addCacheItem(linkCover)
                setItemSelect(position)
            } else {
                Toast.makeText(
                    holder.itemView.context as Activity,
                    (holder.itemView.context as Activity).resources.getString(R.string.general_util_no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_page_frame, viewGroup, false)

        return ViewHolder(view)
    }

    fun setItemSelect(position: Int) {
        // The old position is read before being overwritten so both the previous and the new cell
        // are rebound; on the first tap the old value is -1.
        val positionUnSelect = positionSelect
        positionSelect = position
        notifyItemChanged(positionUnSelect)
        notifyItemChanged(positionSelect)
    }
}
