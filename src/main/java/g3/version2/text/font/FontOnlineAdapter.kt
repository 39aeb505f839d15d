/*
 * Shows font packs in a RecyclerView as cover thumbnails, each with either a download icon or a
 * progress bar. setData must be called before any row binds, because each cover URL is built from
 * the response's start_link. A click passes the model, its position, its progress bar and its
 * cover URL to onClickFontOnline. For items whose download has started, the progress bar is stored
 * in CustomTextLayoutFont.managerDownload, keyed by that same cover URL.
 */
package g3.version2.text.font

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dinuscxj.progressbar.CircleProgressBar
import com.makeramen.roundedimageview.RoundedImageView
import g3.videoeditor.R
import g3.videoeditor.util.StickerAppUtils
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener

class FontOnlineAdapter(
    private val mListFont: ArrayList<FontItemModel>,
    val onClickFontOnline: (fontItemModel: FontItemModel, col_position: Int, progressBar: CircleProgressBar, idKeyDownload:String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

 /**
  * Stays null until setData runs; binding a row before then throws at the !! on start_link.
  */
 private var fontResponseModel:FontResponseModel? = null
    /**
     * -1 means no row is selected yet.
     */
    private var positionSelect = -1
    var mWidthItem = 0
    var mHeightItem = 0
    override fun getItemCount(): Int {
        return mListFont.size

    }


    /**
     * Stores the new position, then redraws both the new row and the previously selected row.
     */
    fun notify(position: Int) {
        val col_select = positionSelect
        positionSelect = position
        notifyItemChanged(positionSelect)
        notifyItemChanged(col_select)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderMain = holder as FontViewHolder
        holderMain.containerFont(position)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Item size is half the screen width minus 28dp; for example, 1080px with 28dp as 84px
        // gives (1080-84)/2 = 498 wide and 498*0.8 = 398 tall after truncation.
        val widthScreenPx = StickerAppUtils().getDisplayMetrics().widthPixels
        mWidthItem =
            ((widthScreenPx - StickerAppUtils().dpToPx(28f, parent.context)) / 2f).toInt()
        mHeightItem = (mWidthItem * (0.80f)).toInt()
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mg_text_on_font_item, parent, false)
        return FontViewHolder(view)
    }

    fun setData(fontResponseModel: FontResponseModel) {
        this.fontResponseModel = fontResponseModel
    }

    inner class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val toFontItemLayoutRoot: RelativeLayout = itemView.findViewById(R.id.toFontItemLayoutRoot)
        val iconDownloadFont: ImageView = itemView.findViewById(R.id.iconDownloadFont)
        val toFontItemImgCover: RoundedImageView = itemView.findViewById(R.id.toFontItemImgCover)

        fun containerFont(position: Int) {

            val model = mListFont[position]
            val progressDownloadFont:CircleProgressBar? = itemView.findViewById(R.id.progressDownloadFont)
            StickerAppUtils().resizeViewByPixel(toFontItemLayoutRoot, mWidthItem, mHeightItem)

            // For a nameThumgFont of abc, this gives start_link + "en/abc.jpg", or "vi/abc.jpg"
            // when the locale is Vietnamese.
            var urlCover: String = fontResponseModel?.start_link!! + "en/" + model.nameThumgFont + ".jpg"
            if(StickerAppUtils().isLocaleVn()){
                urlCover = fontResponseModel?.start_link!! + "vi/" + model.nameThumgFont + ".jpg"

            }

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toFontItemLayoutRoot, object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // The cover URL is passed as idKeyDownload, matching the key used for
                    // managerDownload below.
                    onClickFontOnline(model, position, progressDownloadFont!!, urlCover)
                }
            })

            // Visibility is reset on every bind because holders are recycled; otherwise a previous
            // item's progress state would persist.
            progressDownloadFont?.visibility = View.GONE
            iconDownloadFont.visibility = View.VISIBLE

            if(model.isStartDownload){
                progressDownloadFont!!.visibility = View.VISIBLE
                iconDownloadFont.visibility = View.GONE
                // Rebinding a downloading item replaces the stored entry with this holder's
                // progress bar.
                CustomTextLayoutFont.managerDownload[urlCover] = progressDownloadFont
            }
            // This check runs after the isStartDownload check, so an item with both flags set ends
            // up showing the icon.
            if(model.isDownloaded){
                progressDownloadFont!!.visibility = View.GONE
                iconDownloadFont.visibility = View.VISIBLE

            }

            Glide.with(itemView.context).load(urlCover).into(toFontItemImgCover)

        }

    }

}
