/*
 * Supplies a scrolling list of transition choices for the editor. The list starts with a fixed
 * "none" entry, followed by every basic, mask, slide and effect transition, and it is built once
 * in init. Binding sizes each card, takes its title from the per-type string-resource maps and
 * loads an animated GIF preview with Glide. Server-backed entries check an extract folder on disk
 * to choose between a download icon, a progress ring and the selection overlay. Taps go to
 * onItemClicks and then to setIndexSelected1; indexSelected and indexUnSelect decide which card is
 * highlighted or reset on the next bind, and each bind reports the item's category through
 * onIndexCateChange.
 */
package g3.version2.photos.transition.adapter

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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.WidthHeight
import g3.version2.photos.transition.EditorTransition
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder

import java.io.File

import lib.contentserver.ContentUrl
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils

/**
 * onItemClicks receives the tapped position and its item; updateProgress receives a card's
 * circular progress bar when a selected server item has not yet been extracted, so the caller can
 * drive the download display.
 */
open class EditorTransitionAdapter(
    private val activity: MainEditorActivity,
    var widthHeightItemOverlay: WidthHeight,
    private val onItemClicks: (indexItem: Int, item: ItemDataTransition) -> Unit,
    private val updateProgress: (circleProgressBar: CircleProgressBar) -> Unit,
    ) :
    BaseAdapter() {

    /**
     * Position 0 alone uses this type and the origin layout; every other position uses
     * VIEW_TYPE_OVERLAY and the transition layout.
     */
    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    var viewType = VIEW_TYPE_ORIGIN

    /**
     * Each item's second constructor argument is listData.size at insertion, which equals the
     * index the item lands at; for example, the first basic transition is built with 1 and stored
     * at index 1.
     */
    var listData = ArrayList<ItemDataTransition>()
    /**
     * Optional listener for category changes during binding; onBindViewHolder calls it only after
     * checking isInitialized, so leaving it unset is allowed.
     */
    lateinit var onIndexCateChange: (index: Int) -> Unit

    /**
     * Maps from enum value to string resource id, filled by the initTitle functions and read by
     * getTitleTransition; a value with no entry gets an empty title.
     */
    private var hasMapTitleSlide = HashMap<TypeTransitionSlide, Int>()
    private var hasMapTitleMask = HashMap<TypeTransitionMask, Int>()
    private var hasMapTitleBasic = HashMap<TypeTransitionBasic, Int>()
    private var hasMapTitleEffect = HashMap<TypeTransitionEffect, Int>()

    /**
     * Items are given category numbers as their first argument: 0 for NONE and BASIC, 1 for MASK,
     * 2 for SLIDE and 3 for EFFECT, in the enum's declaration order within each group, so
     * categories form contiguous runs in the list.
     */
    init {
        listData.clear()
        listData.add(ItemDataTransition(0, listData.size, TypeTransition.NONE(TypeTransitionNONE.NONE)))
        TypeTransitionBasic.values().forEach {
            listData.add(ItemDataTransition(0, listData.size, TypeTransition.BASIC(it)))
        }
        TypeTransitionMask.values().forEach {
            listData.add(ItemDataTransition(1, listData.size, TypeTransition.MASK(it)))
        }
        TypeTransitionSlide.values().forEach {
            listData.add(ItemDataTransition(2, listData.size, TypeTransition.SLIDE(it)))
        }
        TypeTransitionEffect.values().forEach {
            listData.add(ItemDataTransition(3, listData.size, TypeTransition.EFFECT(it)))
        }

        // The title maps must be filled before the first bind, because getTitleTransition reads
        // them.
        initTitleSlide()
        initTitleMask()
        initTitleBasic()
        initTitleEffect()
    }

    /**
     * Returns true for any existing path, whether a file or a directory; it is used to tell
     * whether a server transition has already been extracted.
     */
    fun isFolderExists(link: String): Boolean {
        val file = File(link)
        return file.exists()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            if (viewType == VIEW_TYPE_ORIGIN) {
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_editor_overlay_origin, viewGroup, false)
            } else {
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_transiton, viewGroup, false)
            }
        )
    }

    /**
     * Only position is checked, so the first item is always treated as the origin entry, whatever
     * listData[0] holds.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_ORIGIN
        } else {
            VIEW_TYPE_OVERLAY
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Card size is reapplied on every bind from widthHeightItemOverlay, so assigning a new size
     * takes effect only on cards that are rebound afterwards.
     */
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthHeightItemOverlay.width
        holder.rootView.layoutParams.height = widthHeightItemOverlay.height
        val item = listData[position]
        // The listener captures the position and item from this bind; the click reports them
        // first, then updates the selection through setIndexSelected1.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(
                v: View,
                event: MotionEvent
            ) {
                onItemClicks.invoke(position, item)
                setIndexSelected1(position)
            }
        })
        // Position 0 keeps the image and title from the origin layout, apart from the selection
        // styling applied below.
        if (position != 0) {
            if (item.typeTransition == TypeTransition.SEVER(TypeTransitionSever.SEVER)  ) {
                loadItemServer(item, position, holder)
            } else {
                val transition = listData[position]
                holder.txtTitle.text = getTitleTransition(transition.typeTransition!!)
                // The preview name is the value after "=" in the type's string form, minus the closing bracket
                val url = transition.typeTransition.toString().split("=")
                if (url.size >= 2) {
                    // Drops the final character; for a string ending "=FLIP)", url[1] is "FLIP)"
                    // and url_ becomes "FLIP", which names the GIF file.
                    val url_ = url[1].removeRange(url[1].length - 1, url[1].length)
                    val url_gif =
                        ContentUrl.map(String.format("https://media.example/Video/Transitions/%s.gif", url_))
                    Log.d(tag, "url = $url_gif")
                    Glide.with(activity).asGif().load(url_gif)
                        .listener(object : RequestListener<GifDrawable> {
                            // Returning false from both callbacks lets Glide go on with its normal
                            // handling of the target; the callbacks only toggle the loading
                            // animation.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<GifDrawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.loading.visibility = View.VISIBLE
                                return false
                            }

                            override fun onResourceReady(
                                resource: GifDrawable,
                                model: Any,
                                target: Target<GifDrawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.loading.visibility = View.GONE
                                return false
                            }

                        })
                        .into(holder.imageView)
                }
                // Built-in transitions need no download, so the icon is hidden even on a recycled
                // card that showed it for a server item.
                holder.layoutIconDownload.visibility = View.GONE
            }
        }
        // The selected card gets the overlay, except for a server item whose extract folder is
        // missing; that card shows the progress view and hands its progress bar to updateProgress.
        if (indexSelected == position) {
            // Only the origin card changes background colour, icon and title border when selected;
            // the matching reset is in the indexUnSelect block below.
            if (indexSelected == 0) {
                holder.rootView.setCardBackgroundColor(Color.parseColor("#35265D"))
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(activity, R.drawable.ic_none_origin_selected)
                )
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            }
            if (item.typeTransition == TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
                if (isFolderExists(EditorTransition.mPathFolderExtract + "/${item.nameEn}/${item.indexItem}")) {
                    holder.viewSelect.visibility = View.VISIBLE
                    holder.layoutIconDownload.visibility = View.GONE
                    holder.viewProgress.visibility = View.GONE
                } else {
                    updateProgress.invoke(holder.progressDownloadFile)
                    holder.viewProgress.visibility = View.VISIBLE
                    holder.viewSelect.visibility = View.GONE
                    holder.layoutIconDownload.visibility = View.GONE
                }
            } else {
                holder.viewProgress.visibility = View.GONE
                holder.viewSelect.visibility = View.VISIBLE
            }
        } else {
            holder.viewProgress.visibility = View.GONE
            holder.viewSelect.visibility = View.GONE
        }
        // Runs after the selection block, so if indexSelected and indexUnSelect name the same
        // position, the overlay ends up hidden.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            if (indexUnSelect == 0) {
                holder.rootView.setCardBackgroundColor(Color.parseColor("#86789A"))
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(activity, R.drawable.ic_none_origin_unselect)
                )
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            }
            // Resetting to -1 makes the un-select styling apply only once, on the first bind of
            // that position after it was set.
            indexUnSelect = -1
        }
        holder.layoutIconVip.visibility = View.GONE
        val cate = listData[position].indexCate
        // indexCate follows the category of the most recently bound item; for example, binding the
        // first mask item after basic ones changes it from 0 to 1 and fires the listener once.
        if (indexCate != cate) {
            indexCate = cate
            if (this::onIndexCateChange.isInitialized) onIndexCateChange.invoke(indexCate)
        }
    }

    /**
     * Starts at 0, which matches the category of the first items, so the first binds do not fire
     * onIndexCateChange.
     */
    var indexCate = 0

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * The download icon is visible only while the folder mPathFolderExtract/nameEn/indexItem is
     * missing; the title is nameEn and indexItem joined by a space, and the preview GIF comes from
     * linkCover.
     */
    private fun loadItemServer(
        itemData: ItemDataTransition,
        position: Int,
        viewHolder: ViewHolder
    ) {
        if (isFolderExists(EditorTransition.mPathFolderExtract + "/${itemData.nameEn}/${itemData.indexItem}")) {
            viewHolder.layoutIconDownload.visibility = View.GONE
        } else {
            viewHolder.layoutIconDownload.visibility = View.VISIBLE
        }
        viewHolder.txtTitle.text = "${itemData.nameEn} ${itemData.indexItem}"
        val url_gif = itemData.linkCover
        Glide.with(activity).asGif()
            .load(url_gif)
            .listener(object : RequestListener<GifDrawable> {
                // Both callbacks return false so Glide still handles the target itself; they only
                // show or hide the loading animation.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    viewHolder.loading.visibility = View.VISIBLE
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    viewHolder.loading.visibility = View.GONE
                    return false
                }

            })
            .into(viewHolder.imageView)
    }

    /**
     * Looks the type's enum value up in the map for its group; NONE, SEVER and any value without a
     * map entry fall through to an empty string.
     */
    private fun getTitleTransition(type: TypeTransition): String {
        when (type) {
            is TypeTransition.BASIC -> {
                if (hasMapTitleBasic.containsKey(type.typeTransition)) {
                    // The non-null assertion follows from the containsKey check, since the map
                    // stores only non-null resource ids.
                    return activity.getString(hasMapTitleBasic[type.typeTransition]!!)
                }
            }
            is TypeTransition.MASK -> {
                if (hasMapTitleMask.containsKey(type.typeTransition)) {
                    return activity.getString(hasMapTitleMask[type.typeTransition]!!)
                }
            }
            is TypeTransition.SLIDE -> {
                if (hasMapTitleSlide.containsKey(type.typeTransition)) {
                    return activity.getString(hasMapTitleSlide[type.typeTransition]!!)
                }
            }
            is TypeTransition.EFFECT -> {
                if (hasMapTitleEffect.containsKey(type.typeTransition)) {
                    return activity.getString(hasMapTitleEffect[type.typeTransition]!!)
                }
            }
            else -> {}
        }
        return ""
    }

    /**
     * Each title initialiser replaces its map with a fresh one and fills it; enum values left out
     * here show an empty title.
     */
    private fun initTitleSlide() {
        hasMapTitleSlide = HashMap()
        hasMapTitleSlide.clear()
        hasMapTitleSlide[TypeTransitionSlide.BLINDS] = R.string.str_transition_blinds
        hasMapTitleSlide[TypeTransitionSlide.PANE] = R.string.str_transition_pane
        hasMapTitleSlide[TypeTransitionSlide.SQUEEZE] = R.string.str_transition_squeeze
        hasMapTitleSlide[TypeTransitionSlide.OPEN] = R.string.str_transition_open
        hasMapTitleSlide[TypeTransitionSlide.SWITCH] = R.string.str_transition_switch
        hasMapTitleSlide[TypeTransitionSlide.CLOCK_WIPE] = R.string.str_transition_clock_wipe
        hasMapTitleSlide[TypeTransitionSlide.WINDMILL] = R.string.str_transition_windmill
        hasMapTitleSlide[TypeTransitionSlide.BOUNCE] = R.string.str_transition_bounce
        hasMapTitleSlide[TypeTransitionSlide.CUBE] = R.string.str_transition_cube
    }

    private fun initTitleMask() {
        hasMapTitleMask = HashMap()
        hasMapTitleMask.clear()
        hasMapTitleMask[TypeTransitionMask.CIRCLE] = R.string.str_transition_circle_1
        hasMapTitleMask[TypeTransitionMask.CIRCLE1] = R.string.str_transition_circle_2
        hasMapTitleMask[TypeTransitionMask.STAR] = R.string.str_transition_star_1
        hasMapTitleMask[TypeTransitionMask.STAR1] = R.string.str_transition_star_2
        hasMapTitleMask[TypeTransitionMask.HEART] = R.string.str_transition_heart_1
        hasMapTitleMask[TypeTransitionMask.HEART1] = R.string.str_transition_heart_2
        hasMapTitleMask[TypeTransitionMask.HEART2] = R.string.str_transition_heart_3
        hasMapTitleMask[TypeTransitionMask.INK] = R.string.str_transition_ink
        hasMapTitleMask[TypeTransitionMask.ERASURE] = R.string.str_transition_erasure
        hasMapTitleMask[TypeTransitionMask.CLOUDS] = R.string.str_transition_clouds_1
        hasMapTitleMask[TypeTransitionMask.CLOUDS1] = R.string.str_transition_clouds_2
    }

    private fun initTitleBasic() {
        hasMapTitleBasic = HashMap()
        hasMapTitleBasic.clear()
        hasMapTitleBasic[TypeTransitionBasic.BLACK_FADE] = R.string.str_transition_BLACK_FADE
        hasMapTitleBasic[TypeTransitionBasic.FLIP] = R.string.str_transition_FLIP
        hasMapTitleBasic[TypeTransitionBasic.OPEN_VERTICAL] = R.string.str_transition_OPEN_VERTICAL
        hasMapTitleBasic[TypeTransitionBasic.OPEN_HORIZONTAL] = R.string.str_transition_OPEN_HORIZONTAL
        hasMapTitleBasic[TypeTransitionBasic.WIPE_RIGHT] = R.string.str_transition_WIPE_RIGHT
        hasMapTitleBasic[TypeTransitionBasic.WIPE_LEFT] = R.string.str_transition_WIPE_LEFT
        hasMapTitleBasic[TypeTransitionBasic.WIPE_DOWN] = R.string.str_transition_WIPE_DOWN
        hasMapTitleBasic[TypeTransitionBasic.WIPE_UP] = R.string.str_transition_WIPE_UP
        hasMapTitleBasic[TypeTransitionBasic.UP] = R.string.str_transition_UP
        hasMapTitleBasic[TypeTransitionBasic.DOWN] = R.string.str_transition_DOWN
        hasMapTitleBasic[TypeTransitionBasic.LEFT] = R.string.str_transition_LEFT
        hasMapTitleBasic[TypeTransitionBasic.RIGHT] = R.string.str_transition_RIGHT
        hasMapTitleBasic[TypeTransitionBasic.WHITE_FADE] = R.string.str_transition_WHITE_FADE
    }
    private fun initTitleEffect() {
        hasMapTitleEffect = HashMap()
        hasMapTitleEffect.clear()
        hasMapTitleEffect[TypeTransitionEffect.SPLIT_1] = R.string.str_transition_split_1
        hasMapTitleEffect[TypeTransitionEffect.SPLIT_2] = R.string.str_transition_split_2
        hasMapTitleEffect[TypeTransitionEffect.SPLIT_3] = R.string.str_transition_split_3
        hasMapTitleEffect[TypeTransitionEffect.SPLIT_4] = R.string.str_transition_split_4
        hasMapTitleEffect[TypeTransitionEffect.STRETCH_LEFT] = R.string.str_transition_stretch_left
        hasMapTitleEffect[TypeTransitionEffect.STRETCH_RIGHT] = R.string.str_transition_stretch_right
        hasMapTitleEffect[TypeTransitionEffect.LIGHT_BEAM] = R.string.str_transition_light_beam
        hasMapTitleEffect[TypeTransitionEffect.GLARE3] = R.string.str_transition_Glare3
        hasMapTitleEffect[TypeTransitionEffect.BLACK_SMOKE] = R.string.str_transition_Black_smoke
        hasMapTitleEffect[TypeTransitionEffect.WHITE_SMOKE] = R.string.str_transition_White_smoke
        hasMapTitleEffect[TypeTransitionEffect.WHIRLPOOL] = R.string.str_transition_Whirlpool
        hasMapTitleEffect[TypeTransitionEffect.VERTICAL_SLICES] = R.string.str_transition_Vertical_slices
        hasMapTitleEffect[TypeTransitionEffect.HORIZONTAL_SLICES] = R.string.str_transition_Horizontal_slices
    }

    /**
     * Both layouts inflated in onCreateViewHolder are expected to contain every id looked up here,
     * because each property is declared non-null. The ids come from the R classes of several
     * modules.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val layoutIconDownload: LinearLayout = view.findViewById(videoeditor.moviemaker.R.id.layoutIconDownload)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val viewProgress: RelativeLayout = view.findViewById(R.id.viewProgress)
        val rootView: CardView = view.findViewById(videoeditor.moviemaker.R.id.rootView)
        val imageView: ImageView = view.findViewById(videoeditor.moviemaker.R.id.imageView)
        val txtTitle: TextView = view.findViewById(g3.module.pickimage.R.id.txtTitle)
        /**
         * This bar is handed to updateProgress for a selected server item whose extract folder is
         * missing; viewProgress is the container the adapter shows around it.
         */
        val progressDownloadFile: CircleProgressBar = view.findViewById(R.id.progressDownloadFile)

        val viewSelect: FrameLayout = view.findViewById(videoeditor.moviemaker.R.id.viewSelect)
        val loading: LottieAnimationView = view.findViewById(videoeditor.moviemaker.R.id.loading)
    }
}
