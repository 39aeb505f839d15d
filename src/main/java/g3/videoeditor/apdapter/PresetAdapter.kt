/*
 * Lists preset thumbnails fetched by link from APIFactory for a PresetModel, optionally preceded
 * by one extra item showing pathItemLibrary. Tiles are sized widthItem by heightView. A scaling
 * touch helper reports the touched position and stores it as the selection. The highlight is shown
 * by comparing with BaseAdapter's indexSelected1 and the one-shot indexUnSelect. The download and
 * VIP badges are hidden on every bind.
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

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.PresetModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PresetAdapter(
    private val activity: Activity,
    private val presetModel: PresetModel,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    /**
     * Empty means no library item; a non-empty path adds one item at position 0 and shifts preset
     * links down by one. Assigning it does not refresh the list by itself.
     */
    var pathItemLibrary = ""

    override fun getItemCount(): Int {
        // With totalImage 8 this returns 8, or 9 once pathItemLibrary is set.
        return presetModel.totalImage + if (pathItemLibrary.isNotEmpty()) 1 else 0
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder


        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        // The listener is reinstalled on each bind so it reports the position of this bind, not of
        // an earlier one for the recycled view.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick?.OnItemClick(position)
                    setIndexSelected1(position)

                }
            })
        // Titles follow the adapter position, so with a library item the tile titled PR2 shows
        // preset image 1.
        viewHolder.txtTitle.text = "PR" + (position + 1)

        // By default position 0 loads preset image 1. With pathItemLibrary set, position 3 loads
        // image 3, and one extra item keeps the last preset image shown.
        var linkImage = APIFactory.getLinkDownloadPreset(presetModel, position + 1)
        if (pathItemLibrary.isNotEmpty()) {
            linkImage =
                if (position == 0) pathItemLibrary else APIFactory.getLinkDownloadPreset(
                    presetModel,
                    position
                )
        }


        // Clears the recycled view's old image; the no_image placeholder then shows until the link
        // loads.
        viewHolder.imageView.setImageBitmap(null)
        Glide.with(activity).load(linkImage)
            .centerCrop().placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)
        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // Applied after the normal highlight so it takes precedence for exactly one bind, after
        // which the flag is reset to -1.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            setIndexUnSelect(-1)
        }

        // Both badges are hidden whatever the preset, on every bind.
        viewHolder.layoutIconDownload.visibility = View.GONE
        viewHolder.layoutIconVip.visibility = View.GONE

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_preset, parent, false)
        )
    }

    class ViewHolder(v: View) : BaseViewHolder(v) {
        val txtTitle: TextView = v.findViewById(R.id.txtTitle)
        val rootView: CardView = v.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = v.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = v.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = v.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = v.findViewById(R.id.progressBarDownload)
        val imageView: ImageView = v.findViewById(R.id.imageView)
        val iconDownload: ImageView = v.findViewById(R.id.iconDownload)
    }


}
