/*
 * Fills a RecyclerView grid with cover thumbnails for one exposure item, giving one cell per image
 * counted by totalImage. Each cell is sized to the width and height passed in and loads its cover
 * URL from APIFactory through Glide, with a placeholder shown meanwhile. A touch reports the
 * cell's zero-based position to whatever listener is held in onItemClick. The listener is read at
 * touch time, so it can be assigned after the adapter is built.
 */
package g3.videoeditor.exposure

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.database.ItemExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PageExposureAdapter(
    private val activity: FragmentActivity,
    private val itemExposureModel: ItemExposureModel,
    private val exposureModel: ExposureModel,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag: String = "PageExposureAdapter"

    var onItemClick: OnItemClickSticker? = null

    public override fun getItemCount(): Int {
        // The cell count comes straight from totalImage and not from any list contents, so a value
        // of 0 gives an empty grid.
        return itemExposureModel.totalImage
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        // This cast holds only because onCreateViewHolder always returns this adapter's own
        // ViewHolder type.
        val holder = baseViewHolder as ViewHolder
        // The layout params are overwritten on every bind, so recycled cells take the current size
        // too.
        holder.rootViewItem.layoutParams.width = widthItem.toInt()
        holder.rootViewItem.layoutParams.height = heightView.toInt()

        // Image numbering passed to APIFactory is 1-based, so adapter position 0 asks for image 1.
        val it = APIFactory.getLinkDownloadLibraryCoverExposure(
            exposureModel, itemExposureModel, position + 1
        )
        Glide.with(activity)
            .load(it)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(holder.rootViewItem, object : OnCustomClickListener {
            public override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // With no listener set, a touch still runs the touch animation but reports
                // nothing.
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
            }
        })
    }

    public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_exposure, viewGroup, false)
        )
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }
}
