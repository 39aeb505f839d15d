/*
 * Binds a list of background items in which position 0 is an "origin" entry with its own layout
 * and every other position is an overlay whose image loads from the item's link through Glide.
 * Each bind resizes the card to widthHeightItemOverlay, sets a click that forwards the position to
 * onItemClick and then moves the selection with setIndexSelected1, and styles the row from
 * indexSelected1 and indexUnSelect. Binding also tracks the category of the item just bound and
 * reports changes through onIndexCateChange.
 */
package g3.version2.editor.background.adapter

import android.graphics.Color
import android.util.Log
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
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.version2.WidthHeight
import g3.version2.saveproject.itemData.ItemBackgroundData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

import zensaria.util.ExtraUtils

class EditorBackgroundAdapter(
    private val activity: MainEditorActivity,
    val listData: ArrayList<ItemBackgroundData>,
    var widthHeightItemOverlay: WidthHeight
) : BaseAdapter() {

    var viewType = 0
    /**
     * getItemViewType returns VIEW_TYPE_ORIGIN only for position 0 and VIEW_TYPE_OVERLAY for all
     * others, and onCreateViewHolder uses the same two values to pick the layout.
     */
    private val VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    /**
     * Starts at 0, so if every bound item has category 0, onIndexCateChange never fires.
     */
    var indexCate = 0

    /**
     * onBindViewHolder checks isInitialized before calling this, so leaving it unset skips the
     * notice instead of throwing.
     */
    lateinit var onIndexCateChange: (Int) -> Unit

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_ORIGIN
        } else {
            VIEW_TYPE_OVERLAY
        }


    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {

        val viewHolder = baseViewHolder as ViewHolder
        // The card size is set again on every bind, so a new widthHeightItemOverlay applies to
        // rows as they are rebound.
        viewHolder.rootView.layoutParams.width = widthHeightItemOverlay.width
        viewHolder.rootView.layoutParams.height = widthHeightItemOverlay.height
        viewHolder.rootView.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                // The listener hears first and the selection moves after, using the position
                // captured when this row was bound.
                onItemClick?.OnItemClick(position)
                setIndexSelected1(position)
            }

        })

        if (position != 0) {
            viewHolder.txtTitle.text = "OV$position"
            // Clearing first stops a reused holder from showing the previous overlay until Glide
            // supplies the placeholder or the new image.
            viewHolder.imageView.setImageBitmap(null)
            Log.d("GIOI", "listData[position].link = " + listData[position].link)

            Glide.with(activity).load(listData[position].link)
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_image)
                .into(viewHolder.imageView)
        } else {
            // The origin icon is a square half the card width, so a 200 px wide card gets a 100 x
            // 100 icon.
            val widthImageView = (widthHeightItemOverlay.width * 0.5f).toInt()
            viewHolder.imageView.layoutParams.width = widthImageView
            viewHolder.imageView.layoutParams.height = widthImageView
        }

        // A selected row shows viewSelect, and only the origin row also switches its card color,
        // icon and title border to the selected style.
        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
            if (indexSelected1 == 0) {
                viewHolder.rootView.setCardBackgroundColor(Color.parseColor("#35265D"))
                viewHolder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_selected
                    )
                )

                viewHolder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            }


        } else {
            viewHolder.viewSelect.visibility = View.GONE
            // This gives the origin row its unselected style back, undoing what the selected
            // branch above set.
            if (position == 0 && indexSelected1 != 0) {
                viewHolder.rootView.setCardBackgroundColor(Color.parseColor("#86789A"))
                viewHolder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_unselect
                    )
                )
                viewHolder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            }
        }

        // Unselect the previous item; the first item gets its unselected style back
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            if (indexUnSelect == 0) {
                viewHolder.rootView.setCardBackgroundColor(Color.parseColor("#86789A"))
                viewHolder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_unselect
                    )
                )
                viewHolder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            }
            // Resetting to -1 makes this apply once, so later binds of the same position are
            // styled only from indexSelected1.
            indexUnSelect = -1
        }

        // Unselect any other item
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
        //Hide the download icon and icon vip
        viewHolder.layoutIconDownload.visibility = View.GONE
        viewHolder.layoutIconVip.visibility = View.GONE

        // Example: binding rows with categories 0, 0, 1 in turn fires onIndexCateChange once, with
        // 1, when the third row binds, so the reported category follows the order in which rows
        // are bound.
        val indexCate = listData[position].indexCate
        if (this.indexCate != indexCate) {
            this.indexCate = indexCate
            if (this@EditorBackgroundAdapter::onIndexCateChange.isInitialized) {
                onIndexCateChange(this.indexCate)
            }
        }

    }

    /**
     * Both layouts feed the same ViewHolder, so its id lookups run against either
     * item_editor_overlay_origin or item_editor_background.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        val view: View
        if (viewType == VIEW_TYPE_ORIGIN) {

            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_editor_overlay_origin, viewGroup, false)
        } else {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_editor_background, viewGroup, false)
        }
        viewHolder = ViewHolder(view)
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Looks up the child views once per inflated view, so each bind reuses them.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: CardView = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
    }


}
