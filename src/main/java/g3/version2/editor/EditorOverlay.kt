/*
 * Runs the overlay-picking panel of the photo editor. It inflates a layout into the activity's
 * detail container and fetches a preset library through APIFactory. It then fills two horizontal
 * lists, categories and overlay items, and scrolling keeps their highlights in step. Picking an
 * item downloads its image with Glide, caches the bitmap in a BitmapPoolPro under the item's link,
 * makes that item the current itemOverlayData, sets it on the current photo clip and redraws. The
 * blend-mode buttons and the seek bar change modeDraw and alpha on that same object and reapply
 * it. The first show() builds the layout and starts the fetch; later calls reuse them and refill
 * the selection from the current clip.
 */
package g3.version2.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.version2.WidthHeight
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.PresetLibraryModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.preset.TitleLibraryPresetAdapter
import g3.videoeditor.util.BitmapPoolPro

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.T

/**
 * This instance registers itself as the touch, attach-state, layout-change and seek-bar listener
 * on the views it finds; the two attach-state callbacks do nothing.
 */
class EditorOverlay(val mainEditorActivity: MainEditorActivity) : OnCustomClickListener,
    View.OnAttachStateChangeListener, View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener {
    var btnBack: LinearLayout? = null
    var apiFactory: APIFactory? = null
    var btnApplyForAll: LinearLayout? = null
    var txtTitle: TextView? = null
    var recyclerViewCate: RecyclerView? = null
    var titleLibraryPresetAdapter: TitleLibraryPresetAdapter? = null
    var editorOverlayAdapter: EditorOverlayAdapter? = null
    var recyclerViewOverlay: RecyclerView? = null
    /**
     * Link of the overlay whose bitmap was last loaded. Picking the "none" entry at position 0
     * uses it as the key to drop that bitmap from bitmapPoolPro, then resets it to empty.
     */
    var linkCurrent = ""
    var layoutEditorOverlay: LinearLayout? = null
    var layoutListButtonModeDraw: LinearLayout? = null
    var presetLibraryModel: PresetLibraryModel? = null
    val tag = "EditorOverlay"
    /**
     * Starts at 1x1 and is replaced once, in onLayoutChange, by a size derived from the overlay
     * list's height.
     */
    var widthHeightItemOverlay = WidthHeight(1, 1)
    /**
     * Read once from the activity at construction; later changes to the activity's field are not
     * seen here.
     */
    var layoutParentForDetailFunction = mainEditorActivity.layoutParentForDetailFunction
    var btnModeScreen: TextView? = null
    var btnModeLight: TextView? = null
    var btnModeOverlay: TextView? = null
    var btnModeDarken: TextView? = null
    var btnModeMultiply: TextView? = null
    var btnModeAdd: TextView? = null
    var seekBar: SeekBar? = null
    var txtProgressSeekbar: TextView? = null
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. Progress set from code
     * (applyDefaultModeDraw) therefore only updates the label and never writes alpha back.
     */
    var isStartTrackingTouch = false
    /**
     * The mode button highlighted last, so setSelectBgMode can dim it when a different one is
     * chosen.
     */
    var modeSelected: TextView? = null
    /**
     * Makes onLayoutChange resize the overlay items only on the first layout of the list.
     */
    private var isOnLayoutChangeOfRecyclerViewOverlay = false
    /**
     * The overlay being edited. fillDataToView assigns the clip's own saved object, and
     * onDownloadFilterSuccess assigns the adapter's list item, so mode and alpha edits change that
     * shared instance directly.
     */
    var itemOverlayData: ItemOverlayData? = null
    var bitmapOverlayCurrent: Bitmap? = null
    var bitmapPoolPro: BitmapPoolPro? = BitmapPoolPro()
    /**
     * Last category index handed to autoScrollPositionTitle; comparing against it tells whether
     * the highlight moved forward or back.
     */
    private var positionState: Int = 0
    /**
     * Set by every onScrolled of the overlay list and cleared when a category is tapped. It
     * decides whether onIndexCateChange moves the category highlight or only records the index.
     */
    var isRecyclerViewOverlayScroll: Boolean = false
    var bitmapResourceOverlay: Bitmap? = null

    /**
     * Runs on the UI thread after the library arrives, and the null checks let a repeated fetch
     * reuse existing adapters. The title adapter must be built first, because
     * initEditorOverlayAdapter ends in fillDataToView, which selects in the title adapter.
     */
    private var onFetchSuccess: () -> Unit = {
        mainEditorActivity.runOnUiThread {
            if (titleLibraryPresetAdapter == null) {
                initAdapterTitle()
            }
            if (editorOverlayAdapter == null) {
                initEditorOverlayAdapter()
            }
        }
    }

    /**
     * Highlights the button matching modeDraw; any other mode or null leaves the highlight as it
     * is. Setting seekBar.progress triggers onProgressChanged, which only updates the label here
     * because no drag is in progress.
     */
    private fun applyDefaultModeDraw(itemOverlayData: ItemOverlayData?) {
        when (itemOverlayData?.modeDraw) {
            PorterDuff.Mode.SCREEN -> setSelectBgMode(btnModeScreen!!)
            PorterDuff.Mode.LIGHTEN -> setSelectBgMode(btnModeLight!!)
            PorterDuff.Mode.OVERLAY -> setSelectBgMode(btnModeOverlay!!)
            PorterDuff.Mode.DARKEN -> setSelectBgMode(btnModeDarken!!)
            PorterDuff.Mode.MULTIPLY -> setSelectBgMode(btnModeMultiply!!)
            PorterDuff.Mode.ADD -> setSelectBgMode(btnModeAdd!!)
            else -> {}
        }
        itemOverlayData?.apply {
            seekBar?.progress = alpha
        }
    }

    /**
     * Logs an analytics event and sets the current itemOverlayData on the selected clip, even when
     * it is null, which is how cancel clears it. isUpdateIndexFrame is false only for the duration
     * of refreshDraw. Without a controller it only logs; without a current clip it does nothing.
     */
    private fun applyOverlayPreviewForItemPhoto() {
        MyFirebase.sendEvent(mainEditorActivity, true, "APPLY_OVERLAY")
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.apply {
            if (itemClipCurrent != null) {
                itemClipCurrent?.setOverlay(itemOverlayData)
                mainEditorActivity.customViewMain.isUpdateIndexFrame = false
                mainEditorActivity.refreshDraw()
                mainEditorActivity.customViewMain.isUpdateIndexFrame = true
            }
        } ?: kotlin.run { Log.e(tag, "applyOverlayPreviewForItemPhoto controllerPhotos = null") }

    }

    /**
     * Scrolls the category list a little past the target in the direction of travel. Forward
     * example: position 3 in a list of 10 gives 3 < 8, so it scrolls to 5; position 9 scrolls to
     * 9. Same or backward: position 4 scrolls to 3, and position 1 or 0 scrolls to 0.
     */
    private fun autoScrollPositionTitle(
        position: Int,
        listSize: Int,
        view: RecyclerView
    ) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view?.scrollToPosition(position + 2)
            } else {
                view?.scrollToPosition(position)
            }

        } else {
            if (position > 1) {
                view?.scrollToPosition(position - 1)
            } else {
                view?.scrollToPosition(0)
            }
        }
        positionState = position
    }

    /**
     * Clears the overlay state and pushes null to the current clip through
     * applyOverlayPreviewForItemPhoto.
     */
    private fun cancel() {
        bitmapResourceOverlay = null
        itemOverlayData = null
        applyOverlayPreviewForItemPhoto()
    }

    /**
     * Shows the loading view and creates a new APIFactory on each call. On success it stores the
     * model, hides loading and runs the callback. On failure it shows a toast, hides loading and
     * hides the panel, so presetLibraryModel keeps its old value.
     */
    private fun fetchDataFromUrl(function: () -> Unit) {
        mainEditorActivity.showLoading()
        apiFactory = APIFactory(mainEditorActivity)
        apiFactory?.getLibraryPreset({
            presetLibraryModel = it
            Log.d(tag, "presetLibraryModel = $presetLibraryModel")
            mainEditorActivity.hideLoading()
            function()
        }, {
            T.show(R.string.download_fail)
            mainEditorActivity.hideLoading()
            hide()
        }
        )
    }

    /**
     * Mirrors the overlay saved on the current clip into both lists and the controls. It returns
     * without any change when there is no controller. With saved data it selects and scrolls to
     * its category and item and shows the controls. Without saved data it selects entry 0 in both
     * lists and hides the mode buttons and seek bar.
     */
    private fun fillDataToView() {
        val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos ?: return
        val itemData = controllerPhotos.itemClipCurrent?.itemPhotoData?.itemOverlayDataEditorOverlay
        itemOverlayData = itemData
        itemData?.let {
            Log.d(tag, "itemData = $itemData")
            titleLibraryPresetAdapter?.setIndexSelected1(itemData.indexCate)
            editorOverlayAdapter?.setIndexSelected1(itemData.positionInAdapter, false)
            recyclerViewCate?.scrollToPosition(itemData.indexCate)
            recyclerViewOverlay?.scrollToPosition(itemData.positionInAdapter)
            layoutListButtonModeDraw?.visibility = View.VISIBLE
            seekBar?.visibility = View.VISIBLE
            txtProgressSeekbar?.visibility = View.VISIBLE
        } ?: kotlin.run {
            titleLibraryPresetAdapter?.setIndexSelected1(0)
            editorOverlayAdapter?.setIndexSelected1(0, false)
            recyclerViewCate?.scrollToPosition(0)
            recyclerViewOverlay?.scrollToPosition(0)
            seekBar?.visibility = View.GONE
            txtProgressSeekbar?.visibility = View.GONE
            layoutListButtonModeDraw?.visibility = View.GONE
        }
        applyDefaultModeDraw(itemData)
    }

    /**
     * Looks up and wires the panel's views. The !! calls require the inflated layout to contain
     * every button id. The mode row, seek bar and label start hidden until an overlay is chosen.
     */
    private fun findViewById() {
        btnBack = layoutEditorOverlay?.findViewById(R.id.btnBack)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBack!!, this)
        btnApplyForAll = layoutEditorOverlay?.findViewById(R.id.btnApplyForAll)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnApplyForAll!!, this)
        txtTitle = layoutEditorOverlay?.findViewById(R.id.txtTitle)
        txtTitle?.post {
            txtTitle?.setText(
                mainEditorActivity.resources.getString(R.string.txt_editor_overlay)
            )
        }
        recyclerViewCate = layoutEditorOverlay?.findViewById(R.id.recyclerViewCate)
        recyclerViewOverlay = layoutEditorOverlay?.findViewById(R.id.recyclerViewOverlay)

        // mode draw bitmap to canvas
        btnModeScreen = layoutEditorOverlay?.findViewById(R.id.btnModeScreen)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnModeScreen!!, this)
        btnModeLight = layoutEditorOverlay?.findViewById(R.id.btnModeLight)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnModeLight!!, this)
        btnModeOverlay = layoutEditorOverlay?.findViewById(R.id.btnModeOverlay)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnModeOverlay!!, this)
        btnModeDarken = layoutEditorOverlay?.findViewById(R.id.btnModeDarken)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnModeDarken!!, this)
        btnModeMultiply = layoutEditorOverlay?.findViewById(R.id.btnModeMultiply)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnModeMultiply!!, this)
        btnModeAdd = layoutEditorOverlay?.findViewById(R.id.btnModeAdd)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnModeAdd!!, this)
        layoutListButtonModeDraw = layoutEditorOverlay?.findViewById(R.id.layoutListButtonModeDraw)
        layoutListButtonModeDraw?.visibility = View.GONE
        seekBar = layoutEditorOverlay?.findViewById(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        seekBar?.visibility = View.GONE

        txtProgressSeekbar = layoutEditorOverlay?.findViewById(R.id.txtProgressSeekbar)
        txtProgressSeekbar?.visibility = View.GONE
    }

    /**
     * Requires presetLibraryModel and its category list to be non-null. Clearing the scroll flag
     * before showCate means that, until the overlay list reports a scroll, category changes are
     * only recorded and do not move the highlight back.
     */
    private fun initAdapterTitle() {
        titleLibraryPresetAdapter = TitleLibraryPresetAdapter(
            mainEditorActivity, presetLibraryModel!!.listItemPresetLibraryModel!!
        )
        titleLibraryPresetAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                isRecyclerViewOverlayScroll = false
                showCate(position)
            }
        }
        recyclerViewCate?.adapter = titleLibraryPresetAdapter
        recyclerViewCate?.layoutManager =
            LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Builds the item list from the whole library. Position 0 acts as the "none" entry: it
     * uncaches the current bitmap, clears the overlay, hides the controls and deselects with -1.
     * Any other position is downloaded. listSize is captured once for the category callback.
     */
    private fun initEditorOverlayAdapter() {
        editorOverlayAdapter = EditorOverlayAdapter(
            mainEditorActivity, presetLibraryModel!!,
            widthHeightItemOverlay
        )
        editorOverlayAdapter?.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                mainEditorActivity.pausePreview(null, "Click item Overlay")
                if (position == 0) {
                    bitmapPoolPro?.removeOne(linkCurrent)
                    bitmapOverlayCurrent = null
                    linkCurrent = ""
                    cancel()
                    seekBar?.visibility = View.GONE
                    txtProgressSeekbar?.visibility = View.GONE
                    layoutListButtonModeDraw?.visibility = View.GONE
                    editorOverlayAdapter?.setIndexSelected1(-1, false)
                } else {
                    downloadFilter(position)
                }
            }
        })
        val listSize = presetLibraryModel!!.listItemPresetLibraryModel!!.size
        // Fired by the adapter when the visible category changes. Only scrolls caused by the
        // overlay list move the category highlight; otherwise the index is just stored so the next
        // auto-scroll direction is correct.
        editorOverlayAdapter?.onIndexCateChange = { categoryIndex ->
            recyclerViewCate?.let {
                val size = listSize
                if (isRecyclerViewOverlayScroll) {
                    titleLibraryPresetAdapter?.setIndexSelected1(categoryIndex)
                    autoScrollPositionTitle(categoryIndex, size, recyclerViewCate!!)
                } else {
                    positionState = categoryIndex
                }
            }
        }
        recyclerViewOverlay?.adapter = editorOverlayAdapter
        recyclerViewOverlay?.layoutManager =
            LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
        // The layout listener sizes the items once the list's real height is known.
        recyclerViewOverlay?.addOnLayoutChangeListener(this)
        recyclerViewOverlay?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isRecyclerViewOverlayScroll = true
            }
        })
        // Runs last because it needs both adapters to exist before it can select entries in them.
        fillDataToView()
    }

    /**
     * Inflates the panel inside a GlobalScope coroutine, off the main thread by default. View
     * lookup and attaching to the container are posted to the UI thread, and the fetch is then
     * started from the coroutine.
     */
    private fun initLayoutEditorOverlay() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            layoutEditorOverlay = View.inflate(
                mainEditorActivity, R.layout.layout_editor_overlay,
                null
            ) as LinearLayout
            // An empty click listener makes the panel clickable, so taps on it are consumed
            // instead of reaching views beneath.
            layoutEditorOverlay?.setOnClickListener {
            }
            layoutEditorOverlay?.addOnAttachStateChangeListener(this@EditorOverlay)
            mainEditorActivity.runOnUiThread {
                findViewById()
                layoutParentForDetailFunction?.addView(layoutEditorOverlay)
                layoutParentForDetailFunction?.requestLayout()
                layoutParentForDetailFunction?.invalidate()
            }
            fetchDataFromUrl(onFetchSuccess)
        }
    }

    /**
     * Any mode selection reveals the mode row and the seek bar. The chosen button gets the
     * selected background, full opacity and the accent color. The previous button, if it is a
     * different view, loses its background and goes to half opacity and white text.
     */
    private fun setSelectBgMode(txtView: TextView) {
        layoutListButtonModeDraw?.visibility = View.VISIBLE
        seekBar?.visibility = View.VISIBLE
        txtProgressSeekbar?.visibility = View.VISIBLE

        txtView.setBackgroundResource(R.drawable.bg_item_mode_draw)
        txtView.alpha = 1f
        txtView.setTextColor(Color.parseColor("#F6B9F5"))
        modeSelected?.let {
            if (txtView.id != it.id) {
                // remove select last item
                it.setBackgroundResource(0)
                it.alpha = 0.5f
                it.setTextColor(Color.parseColor("#ffffff"))
            }
        }
        modeSelected = txtView
    }

    /**
     * Scrolls the overlay list to the first item of the tapped category, overshooting in the
     * direction of travel. Forward example: the first match at index 10 scrolls to 12. Backward:
     * index 10 scrolls to 9, and index 0 stays at 0. When no item matches, nothing scrolls.
     */
    private fun showCate(indexCate: Int) {
        editorOverlayAdapter?.apply {
            val listLocal = listData
            val size = listLocal.size
            var indexScroll = 0
            for (i in 0 until size) {
                val itemOverlayData = listLocal[i]
                if (itemOverlayData.indexCate == indexCate) {
                    if (editorOverlayAdapter!!.indexCate < indexCate) {
                        indexScroll = i + 2
                        recyclerViewOverlay?.scrollToPosition(indexScroll)
                    } else {
                        indexScroll = i - 1
                        if (indexScroll < 0) {
                            indexScroll = 0
                        }
                        recyclerViewOverlay?.scrollToPosition(indexScroll)
                    }
                    break
                }
            }
        }
    }

    /**
     * Apply-for-all passes the current itemOverlayData, possibly null, to the controller and then
     * falls through the TextView check without effect. Back hides the panel and stops there. Every
     * mode button pauses the preview, sets modeDraw, which is skipped when no overlay is chosen,
     * reapplies and highlights itself.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnApplyForAll) {
            mainEditorActivity.pausePreview(null, "btnApplyForAll")
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyOverlayForAllItemPhoto(
                itemOverlayData
            )
        } else if (v == btnBack) {
            hide()
            return
        }
        // A null view throws here.
        v!!
        if (v is TextView) {
            when (v) {
                btnModeScreen -> {
                    mainEditorActivity.pausePreview(null, "btnModeScreen")
                    itemOverlayData?.modeDraw = PorterDuff.Mode.SCREEN
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(v)
                }
                btnModeLight -> {
                    mainEditorActivity.pausePreview(null, "btnModeLight")
                    itemOverlayData?.modeDraw = PorterDuff.Mode.LIGHTEN
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(v)
                }
                btnModeOverlay -> {
                    mainEditorActivity.pausePreview(null, "btnModeOverlay")
                    itemOverlayData?.modeDraw = PorterDuff.Mode.OVERLAY
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(v)
                }
                btnModeDarken -> {
                    mainEditorActivity.pausePreview(null, "btnModeDarken")
                    itemOverlayData?.modeDraw = PorterDuff.Mode.DARKEN
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(v)
                }
                btnModeMultiply -> {
                    mainEditorActivity.pausePreview(null, "btnModeMultiply")
                    itemOverlayData?.modeDraw = PorterDuff.Mode.MULTIPLY
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(v)
                }
                btnModeAdd -> {
                    mainEditorActivity.pausePreview(null, "btnModeAdd")
                    itemOverlayData?.modeDraw = PorterDuff.Mode.ADD
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(v)
                }
            }
        }
    }

    /**
     * Only links containing "http" are handled. Glide first downloads the file on a GlobalScope
     * coroutine; a thrown exception ends with a toast. An existing file is decoded and reported.
     * Otherwise a bitmap load runs on the UI thread with full disk caching and no memory cache.
     * The position is looked up again in listData when the load finishes.
     */
    fun downloadFilter(position: Int) {
        val adapter = editorOverlayAdapter ?: return
        val listLocal = adapter.listData
        if (listLocal != null) {
            val item = listLocal.get(position)
            if (item != null) {
                val url = item.link
                if (url != null) {
                    if (!url.contains("http")) {
                        return
                    }
                    // Every failure in the file download ends here with a logged error and a
                    // toast, so later steps run only with a file in hand.
                    GlobalScope.launch {
                        var file = try {
                            Glide.with(mainEditorActivity).asFile().load(url).submit().get()
                        } catch (e: Exception) {
                            Log.e(tag, "downloadFilter failed", e)
                            mainEditorActivity.runOnUiThread { T.show(R.string.download_fail) }
                            return@launch
                        }
                        if (file.exists()) {
                            var bitmap = BitmapFactory.decodeFile(file.path)
                            if (bitmap != null) {
                                bitmapOverlayCurrent = bitmap
                                linkCurrent = url
                            }
                            onDownloadFilterSuccess(editorOverlayAdapter!!.listData.get(position))
                        } else {
                            // This fallback loads the bitmap directly and reports success from
                            // onResourceReady; both that callback and onLoadFailed hide the
                            // loading view.
                            mainEditorActivity.runOnUiThread {
                            mainEditorActivity.showLoading()
                            var request = Glide.with(mainEditorActivity).asBitmap().load(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                            request.into(object : CustomTarget<Bitmap>() {
                                override fun onLoadCleared(placeholder: Drawable?) {

                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    mainEditorActivity.hideLoading()
                                    T.show(R.string.download_fail)
                                }

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    bitmapOverlayCurrent = resource
                                    linkCurrent = url
                                    onDownloadFilterSuccess(editorOverlayAdapter!!.listData.get(position))
                                    mainEditorActivity.hideLoading()
                                }
                            })
                            }

                        }

                    }
                }
            }
        }

    }

    /**
     * Only hides the panel; the layout, adapters and selection stay, so show() can reuse them.
     */
    fun hide() {
        layoutEditorOverlay?.visibility = View.GONE
    }

    /**
     * Back-press hook: it consumes the press by hiding a visible panel and returning false;
     * otherwise it returns true so the caller goes on.
     */
    fun isBackContinue(): Boolean {
        if (layoutEditorOverlay != null && layoutEditorOverlay?.visibility == View.VISIBLE) {
            hide()
            return false
        }
        return true
    }

    /**
     * On the first layout of the overlay list it sets each item to a 4:5 width-to-height ratio of
     * the list height. For example, a height of 200 gives a width of 160. It then rebinds and
     * reselects the clip's saved position, or 0 when nothing is saved.
     */
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (view?.id == recyclerViewOverlay?.id && !isOnLayoutChangeOfRecyclerViewOverlay) {
            isOnLayoutChangeOfRecyclerViewOverlay = true
            val height = bottom - top
            val width = height * 4 / 5
            Log.d(tag, "width = $width \t height = $height")
            widthHeightItemOverlay = WidthHeight(width, height)
            editorOverlayAdapter?.widthHeightItemOverlay = widthHeightItemOverlay
            editorOverlayAdapter?.notifyDataSetChanged()
            editorOverlayAdapter?.setIndexSelected1(
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent?.itemPhotoData?.itemOverlayDataEditorOverlay?.positionInAdapter ?: 0,
                false
            )
        }
    }

    override fun onViewAttachedToWindow(view: View) {
    }

    override fun onViewDetachedFromWindow(view: View) {
    }

    /**
     * Caches the loaded bitmap under the item's link, makes the item the edited overlay and
     * applies it to the clip. The mode highlight and alpha are refreshed on the UI thread, because
     * this can be called from the download coroutine.
     */
    fun onDownloadFilterSuccess(itemOverlayData: ItemOverlayData) {
        bitmapOverlayCurrent?.apply {
            bitmapPoolPro?.putOne(itemOverlayData.link, this)
        }
        this@EditorOverlay.itemOverlayData = itemOverlayData
        applyOverlayPreviewForItemPhoto()
        mainEditorActivity.runOnUiThread {
            applyDefaultModeDraw(itemOverlayData)
        }
    }

    /**
     * The first call, with no layout yet, builds everything through initLayoutEditorOverlay. Later
     * calls show the panel, fetch again when the item adapter was never built (for example after a
     * failed fetch), and resync with the current clip.
     */
    fun show() {
        layoutEditorOverlay?.apply {
            visibility = View.VISIBLE
            if (editorOverlayAdapter == null) {
                fetchDataFromUrl(onFetchSuccess)
            }
            fillDataToView()
        } ?: kotlin.run {
            initLayoutEditorOverlay()
        }
    }

    /**
     * The label always shows the bar's progress. Alpha is written and the clip redrawn only while
     * the user drags, once for each progress step.
     */
    override fun onProgressChanged(seekBarParam: SeekBar?, progress: Int, fromUser: Boolean) {
        txtProgressSeekbar?.text = "${seekBar!!.progress}"
        if (isStartTrackingTouch) {
            itemOverlayData?.apply {
                alpha = this@EditorOverlay.seekBar!!.progress
                applyOverlayPreviewForItemPhoto()
            }
        }
    }

    /**
     * Marks the start of a user drag, so progress changes write alpha from now on.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = true
    }

    /**
     * Ends the drag, so later progress changes made from code only update the label.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = false
    }
}
