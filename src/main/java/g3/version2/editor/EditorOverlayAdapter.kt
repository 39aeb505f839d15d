/*
 * Builds the list of overlay choices for a RecyclerView: position 0 is a fixed "origin" entry, and
 * after it comes one entry per file of each category in the preset library. The init block
 * flattens the library into listData once, working out each file's blend mode, alpha and download
 * link. Binding sets each card's size, loads overlay thumbnails with Glide and shows selection
 * using the base adapter's selected and unselected indices. It also reports through
 * onIndexCateChange whenever the item being bound belongs to a different category from the
 * previous one.
 */
package g3.version2.editor

import android.graphics.Color
import android.graphics.PorterDuff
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

import g3.version2.WidthHeight
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemPresetLibraryModel
import g3.videoeditor.database.PresetLibraryModel
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils

class EditorOverlayAdapter(
    private val activity: MainEditorActivity,
    private val presetLibraryModel: PresetLibraryModel?,
    var widthHeightItemOverlay: WidthHeight
) : BaseAdapter() {
    /**
     * Category of the most recently bound item, starting at 0; onBindViewHolder compares against
     * it so the callback fires only on a change.
     */
    var indexCate = 0
    /**
     * Optional listener; onBindViewHolder checks isInitialized before invoking it, so leaving it
     * unset is allowed.
     */
    lateinit var onIndexCateChange: (index: Int) -> Unit
    var listData: ArrayList<ItemOverlayData> = ArrayList()
    /**
     * getItemViewType returns 0 only for position 0, and onCreateViewHolder picks the layout from
     * that value.
     */
    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    var viewType = VIEW_TYPE_ORIGIN

    init {
        listData.clear()
        // The origin entry uses SRC mode with alpha 0 and always takes position 0, so overlay
        // files start at position 1.
        listData.add(ItemOverlayData(PorterDuff.Mode.SRC, 0, "ORIGIN", 0, "", 0))
        if (presetLibraryModel != null) {
            val listItemPresetLibraryModel = presetLibraryModel.listItemPresetLibraryModel
            if (listItemPresetLibraryModel != null) {
                // indexItem is incremented before use, so indexCate = indexItem - 1 is zero-based;
                // files of the second category get indexCate 1.
                var indexItem = 0
                for (itemPresetLibraryModel in listItemPresetLibraryModel) {
                    indexItem++
                    val totalFile = itemPresetLibraryModel.totalFile
                    // A category with totalFile 0 adds no entries.
                    for (index in 0 until totalFile) {
                        val itemOverlayData =
                            getModeDrawAndAlpha(itemPresetLibraryModel, index)
                        // The link takes a one-based file number: the first file of a category
                        // passes 1.
                        itemOverlayData.link =
                            APIFactory.getLinkDownloadLibraryPreset(
                                presetLibraryModel,
                                itemPresetLibraryModel,
                                index + 1
                            )
                        itemOverlayData.indexCate = indexItem - 1
                        // Read before the add, so it equals the index this item will occupy in
                        // listData.
                        itemOverlayData.positionInAdapter = listData.size
                        val nameFolder = itemPresetLibraryModel.nameFolder
                        // When nameFolder is null, folder keeps the value set by
                        // getModeDrawAndAlpha.
                        if (nameFolder != null) {
                            itemOverlayData.folder = nameFolder
                        }
                        listData.add(itemOverlayData)
                    }
                }
            }
        }
        Log.d("GIOI", "listData[0] = ${listData.size}")
        Log.d("GIOI", "listData[position].link = ${listData[0].link}")
    }

    /**
     * The category's mode string holds one comma-separated entry per file, and the entry at
     * position belongs to this file. Each entry is split on "-": field 1 is passed to
     * AppUtil.getModeRaw, and field 2 is an alpha percentage. Missing fields keep OVERLAY and
     * defaultAlpha. For example, a third field of "40" becomes 40 × 2.55 = 102.
     */
    private fun getModeDrawAndAlpha(
        itemPresetLibraryModel: ItemPresetLibraryModel,
        position: Int
    ): ItemOverlayData {
        var modeDraw = PorterDuff.Mode.OVERLAY
        var alphaDraw = itemPresetLibraryModel.defaultAlpha
        val mode = itemPresetLibraryModel.mode
        if (mode != null) {
            val arrayStrings =
                mode.split(",")
            val list = ArrayList<String>()
            list.addAll(arrayStrings)
            if (position < list.size) {
                val item = list[position]
                val split = item.split("-")
                if (split.size >= 2) {
                    val mode_ =
                        split[1]
                    modeDraw = AppUtil.getModeRaw(mode_)
                }
                if (split.size >= 3) {
                    val temp = split[2]
                    // toInt throws NumberFormatException if the third field is not an integer.
                    alphaDraw = temp.toInt()
                }
            }
            // Scale the percentage alpha to the 0..255 range
            alphaDraw = (alphaDraw.toFloat() * 2.55f).toInt()
            // Clamps the result to 0..255; for example, 120% gives 306, which becomes 255.
            if (alphaDraw > 255) {
                alphaDraw = 255
            } else if (alphaDraw < 0) {
                alphaDraw = 0
            }
        }
        // Only the mode and alpha are meaningful here; the init loop fills in link, indexCate,
        // positionInAdapter and folder.
        return ItemOverlayData(modeDraw, alphaDraw, "", -1, "", 0)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_ORIGIN
        } else VIEW_TYPE_OVERLAY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_editor_overlay_origin, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_editor_overlay, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseHolder: BaseViewHolder, position: Int) {
        val holder = baseHolder as ViewHolder
        // The card size comes from widthHeightItemOverlay, which is public and mutable, so
        // rebinding after changing it resizes the cards.
        holder.rootView.layoutParams.width = widthHeightItemOverlay.width
        holder.rootView.layoutParams.height = widthHeightItemOverlay.height
        // The listener is reattached on every bind and captures position as it was at bind time.
        // It forwards the click to onItemClick first and then marks that position as selected.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                if (onItemClick != null) {
                    val onItemClick1 =
                        onItemClick
                    onItemClick1?.OnItemClick(position)
                }
                setIndexSelected1(position)
            }

        })
        if (position != 0) {
            holder.txtTitle.text = "OV" + position
            // Clears any bitmap left from a recycled holder, so it does not show while Glide loads
            // or while the placeholder is shown.
            holder.imageView.setImageBitmap(null)
            Log.d("GIOI", "listData[position].link = ${listData[position].link}")
            Glide
                .with(activity)
                .load(listData[position].link)
                .placeholder(R.drawable.no_image)
                .into(holder.imageView)
        } else {
            // The origin icon is a square half the card's width; a card width of 200 gives a
            // 100×100 icon.
            val percent: Float = (0.50f)
            val size: Int = (widthHeightItemOverlay.width * percent).toInt()
            holder.imageView.layoutParams.width = size
            holder.imageView.layoutParams.height = size
        }
        if (getIndexSelected1() == position) {
            holder.viewSelect.visibility = View.VISIBLE
            // Only the origin card switches its background, icon and title border; overlay cards
            // only toggle viewSelect.
            if (getIndexSelected1() == 0) {
                holder.rootView.setCardBackgroundColor(Color.parseColor("#35265D"))
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_selected
                    )
                )
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            }
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // The unselect index is used once: after repainting this position it is reset to -1, so
        // later binds leave the position alone.
        if (getIndexUnSelect() == position) {
            holder.viewSelect.visibility = View.GONE
            if (getIndexUnSelect() == 0) {
                holder.rootView.setCardBackgroundColor(Color.parseColor("#86789A"))
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_unselect
                    )
                )
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            }
            setIndexUnSelect(-1)
        }
        // The download and VIP badges are hidden for every item.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE

        // For example, if the field holds 1 and the item being bound has indexCate 2, the field
        // becomes 2 and the listener receives 2. The origin item has indexCate 0.
        val indexCate = listData[position].indexCate
        if (this.indexCate != indexCate) {
            this.indexCate = indexCate
            if (::onIndexCateChange.isInitialized) {
                onIndexCateChange.invoke(this.indexCate)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Both layouts must contain every one of these ids: the fields are non-null, so a missing view
     * makes construction throw.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val rootView: CardView = itemView.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = itemView.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = itemView.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = itemView.findViewById(R.id.progressBarDownload)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val iconDownload: ImageView = itemView.findViewById(R.id.iconDownload)
    }
}
