/*
 * Lists the exposure images described by an ExposureModel as fixed-size thumbnails, optionally
 * preceded by one image from a local library path. getItemCount and onBindViewHolder both depend
 * on pathItemLibrary, which decides whether every API image moves one slot to the right. A tap
 * notifies onItemClick and then calls setIndexSelected1 from BaseAdapter. Images load through
 * Glide with a placeholder, and the download and VIP badges are always hidden.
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
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ExposureAdapter(private val activity: Activity, private val exposureModel: ExposureModel, private val widthItem: Int, private val heightView:Int): BaseAdapter() {
    /**
     * A non-empty value adds one leading item that shows this path. Because it changes the item
     * count, RecyclerView must be notified after it is set.
     */
    var pathItemLibrary=""

    override fun getItemCount(): Int {
        // For example, with totalImage 5 there are 5 items without a library path and 6 with one.
        if(pathItemLibrary.length>0){
            return exposureModel.totalImage+1
        }
        return exposureModel.totalImage
    }


    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width=widthItem
        holder.rootView.layoutParams.height=heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }
        })
        // The title follows the adapter position, not the image number. With a library path, the
        // library item is titled EX1 and API image 1 is titled EX2.
        holder.txtTitle.text = "EX"+(position+1)
        // Image numbers passed to APIFactory are 1-based. Without a library path, position 0 loads
        // image 1 and position 4 loads image 5.
        var link=APIFactory.getLinkDownloadExposure(exposureModel,position+1)
        // with a library image set, it takes the first slot and the rest shift by one
        if(pathItemLibrary.length>0){
            if(position==0){
                link=pathItemLibrary
            }else{
                // Position p shows API image p here; for example, position 1 shows image 1 instead
                // of image 2. The item count grows by one, so the last API image is still shown.
                link=APIFactory.getLinkDownloadExposure(exposureModel,position)
            }
        }
        // The no_image drawable shows until loading finishes, and centerCrop fills the thumbnail
        // bounds.
        Glide.with(activity)
            .load(link)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)

        if(indexSelected1==position){
            holder.viewSelect.visibility=View.VISIBLE
        }else{
            holder.viewSelect.visibility=View.GONE
        }
        // indexUnSelect overrides the selection frame for a single bind and is then reset to -1.
        if(indexUnSelect==position){
            holder.viewSelect.visibility=View.GONE
            indexUnSelect=-1
        }
        // The badges are hidden on every bind, so recycled holders never show them.
        holder.layoutIconDownload.visibility=View.GONE
        holder.layoutIconVip.visibility=View.GONE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(view:View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout =view.findViewById(R.id.rootView)
        val viewSelect:FrameLayout=view.findViewById(R.id.viewSelect)
        val layoutIconDownload:LinearLayout=view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip:LinearLayout=view.findViewById(R.id.layoutIconVip)
        val progressBarDownload:ProgressBar=view.findViewById(R.id.progressBarDownload)
        val imageView:RoundedImageView=view.findViewById(R.id.imageView)
        val iconDownload:ImageView=view.findViewById(R.id.iconDownload)
    }



}
