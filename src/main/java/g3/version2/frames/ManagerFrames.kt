/*
 * Builds decorative frame overlays for the video editor and manages them as frame stickers, both
 * in the preview and in the timeline. When the frame library reports a chosen folder, setFrame
 * starts thirteen piece downloads into the bitmap fields. The callBack counter waits for every
 * result, then scaleAllBitmap, saveBitmapNeedDownload and makeBitmapFrame combine the pieces into
 * one canvas-sized bitmap. The library's onApply turns whatever bitmapFrame holds into a sticker
 * through createItemFrame. The bottom button bar, added lazily by initLayoutButtonChild, drives
 * add, duplicate, adjust and delete on the selected frame. The bitmap fields and counters are
 * shared scratch state, so only one build or reset should run at a time.
 */
package g3.version2.frames

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.customview.LinearLayoutCustom
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.util.AppUtil

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

import zensaria.util.T

// cac class cung thuoc ve view loat item trong timeline: ManagerCustomViewItemInTimeLine
class ManagerFrames(val mainEditorActivity: MainEditorActivity) : OnCustomClickListener {

    /**
     * Must equal the number of downloadBitmap calls in startDownload, which is 13. The callBack in
     * loadPhotoFromLinkItemFrame decides success or failure only after this many results, so
     * changing the piece list without changing this count stalls or truncates the build.
     */
    var totalPhotoNeedDownload = 13    // so luong cac file can download de tao thanh 1 frame
    /**
     * Passed unchanged to addStickerTypeFrame by the library onApply path; nothing shown in this
     * class assigns it after construction.
     */
    var totalFileNeedDownForOneFrame = 0

    /**
     * Piece images placed by makeBitmapFrame: 1 top-left, 2 top edge, 3 top-right, 4 right edge, 5
     * bottom-right, 6 bottom edge, 7 bottom-left, 8 left edge, 9 center. A Loop variant is tiled
     * along its edge and is used only when the fixed piece for that edge is null. Null means the
     * piece is absent.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap2Loop: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap4Loop: Bitmap? = null
    var bitmap5: Bitmap? = null
    var bitmap6: Bitmap? = null
    var bitmap6Loop: Bitmap? = null
    var bitmap7: Bitmap? = null
    var bitmap8: Bitmap? = null
    var bitmap8Loop: Bitmap? = null
    var bitmap9: Bitmap? = null
    /**
     * Holds the finished frame that the library onApply callback consumes; onApply and onClose
     * both set it back to null.
     */
    var bitmapFrame: Bitmap? = null

    /**
     * Replaced with a fresh object by each successful build, so stickers created from earlier
     * builds keep their own DataFrames reference.
     */
    var dataFramesCurrent = DataFrames()
    /**
     * Given the value "" in the second init block; the callBackFinish lambda builds a local link
     * of the same name, so it does not write this property.
     */
    var linkItemFrame: String

    companion object {
        /**
         * Companion state shared by every instance; showLayout only acts while it is false, and
         * hideLayout resets it.
         */
        var isShow = false     // manager frames layout show or hide
    }

    /**
     * Must be assigned before any download result is delivered, because reading a lateinit
     * property before assignment throws; loadPhotoFromLinkItemFrame sets it just before
     * startDownload.
     */
    lateinit var callBack: (Bitmap?) -> Unit

    /**
     * Counts every delivered download result, null or not, while countDownloadSuccess counts only
     * non-null ones; both are reset at the start of each build.
     */
    var countInvoke = 0
    var countDownloadSuccess = 0

    /**
     * While true, downloadBitmap ignores new requests; loadPhotoFromLinkItemFrame clears it before
     * calling startDownload, and only a successful build sets it again.
     */
    var isDownloadDone = false

    /**
     * Written by makeBitmapFrame from the canvas size and used to center pieces that have no
     * neighbouring corner.
     */
    var centerXCanvas = 0f
    var centerYCanvas = 0f

    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var btnFrames: LinearLayout? = null
    private var btnClose: LinearLayout? = null

    private var horizontalScrollView: HorizontalScrollView? = null
    private var layoutListButton: LinearLayout? = null
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutContainer: FrameLayout? = null       // container of all sticker in view show

    /**
     * Filled by loadIcon, one entry per child of layoutListButton, and used to change button alpha
     * when the selection changes.
     */
    private var listButton = ArrayList<LinearLayout>()
    /**
     * Buttons that need a selected frame; lowAlphaForItemUnSelected dims only these to 0.5, while
     * the add button stays at full alpha.
     */
    private var listIdButtonNeedHighLight = ArrayList<Int>()

    private var popupFrameAdjust: PopupFrameAdjust? = null
    val tag = "ManagerFrames"

    private var layoutContainerLockableScrollView: LinearLayout? = null
    private var layoutParentForDetailFunction: FrameLayout? = null
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    var itemStickerSelected: CustomViewItemSticker? = null

    private var popupFrameDelete: PopupConfirmDelete? = null

    var widthItem = 0
    var heightItem = 0
    /**
     * Kept in sync with the timeline manager through onSizeHashMapChange.
     */
    private var totalItemInHasMap = 0

    /**
     * Kotlin runs initializers and init blocks in the order they appear, so this block runs before
     * isDraw, the second init block and onSizeHashMapChange are set. The popups receive the
     * activity's layoutParentForDetailFunction as it stands at construction time.
     */
    init {
        listIdButtonNeedHighLight.add(R.id.btnFrameDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnFrameAdjust)
        listIdButtonNeedHighLight.add(R.id.btnFrameDelete)
        isShow = false
        popupFrameAdjust = PopupFrameAdjust(
            mainEditorActivity,
            mainEditorActivity.layoutParentForDetailFunction,
            R.string.adjust,
            R.layout.layout_frame_adjust
        )
        // Connects the adjust popup's apply-to-whole-video action to applyFullTimeVideo.
        popupFrameAdjust?.onApplyForAllTime = {
            applyFullTimeVideo()
        }
        popupFrameDelete = PopupConfirmDelete(
            mainEditorActivity,
            mainEditorActivity.layoutParentForDetailFunction,
            R.string.delete,
            R.layout.layout_confirm_delete
        )
    }

    /**
     * Set to true after each successful build, both in loadPhotoFromLinkItemFrame and in
     * setFrame's success path.
     */
    var isDraw = true

    /**
     * Declared without an initializer and assigned in the second init block, which Kotlin requires
     * to happen before construction ends; initLayoutButtonChild passes it to the timeline manager.
     */
    private var onSizeHashMapChange: (Int) -> Unit

    /**
     * Consumes the list it receives by removing the head before creating that item, and recurses
     * only from createItemFrame's completion callback, so items are added one at a time in list
     * order. With 3 entries it makes three createItemFrame calls, and only when the list is empty
     * does it call hide and then onDone. Because the list is modified in place, the caller's list
     * is empty afterwards.
     */
    private fun addListItemStickerData(
        listItemStickerData: ArrayList<ItemStickerData>,
        onDone:()->Unit,
    ) {
        if(listItemStickerData.size == 0){
            hide()
            onDone()
        }else {
            val itemStickerData = listItemStickerData[0]
            listItemStickerData.removeAt(0)
            createItemFrame(
                itemStickerData,
                null,
            ) {
                addListItemStickerData(listItemStickerData,onDone)
            }
        }
    }

    /**
     * Does nothing without a selection. Otherwise it stretches the selected timeline item from
     * frame 0 to CustomViewMain.totalFrame, resizes it to the saved full container width, and
     * moves it to x = 0. It copies the same range to the controller's current sticker so the
     * preview and the timeline agree. It then lets the timeline manager push the item down if it
     * now overlaps another one.
     */
    private fun applyFullTimeVideo() {
        itemStickerSelected?.let { it2 ->
            it2.itemViewData.startIndexFrame = 0
            it2.itemViewData.endIndexFrame = CustomViewMain.totalFrame
            it2.setWidthViewRoot(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
            it2.translateToPx(0f)
            mainEditorActivity.customViewMain.controllerFrames.getItemStickerCurrent()?.let { it4 ->
                it4.itemStickerData.startIndexFrame = it2.itemViewData.startIndexFrame
                it4.itemStickerData.endIndexFrame = it2.itemViewData.endIndexFrame
            }
            managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(it2.itemViewData.keyInHasMap)
            mainEditorActivity.showToastApplyFullTime()
            mainEditorActivity.refreshDraw()
        }
    }

    // create from frame library
    private fun createItemFrame(
        bitmap: Bitmap?,
        linkItemFrame: String,
        totalFileNeedDownForOneFrame: Int,
    ) {
        // A null bitmap adds nothing. Otherwise the sticker gets dataFramesCurrent and is placed
        // in the timeline at the playhead, CustomViewMain.indexFrame, as a FRAME item.
        bitmap?.let { it ->
            Log.d(tag, "createSticker bitmap = $bitmap")

            mainEditorActivity.customViewMain.controllerFrames.addStickerTypeFrame(
                it,
                linkItemFrame,
                totalFileNeedDownForOneFrame
            ) { itemSticker ->
                Log.d(tag, "itemStickerParam.itemStickerData.id B = ${itemSticker.itemStickerData.id}")
                // Assigns the same DataFrames object, not a copy; resetFrameWhenRatioVideoChange
                // later reads its flags to refetch exactly the pieces this frame was built from.
                itemSticker.itemStickerData.dataFrames = dataFramesCurrent

                managerCustomViewItemInTimeLine?.addItemSticker(
                    itemSticker,
                    CustomViewMain.indexFrame,
                    null,
                    ManagerCustomViewItemInTimeLine.Type.FRAME,
                    CreateItemFrameSelectListener(this, itemSticker)
                )
            }
        }
    }

    /**
     * In a template project the image always comes from the template folder. Otherwise a passed
     * bitmap is used, or the cached file when isLoadFrameCache is set. If a required file cannot
     * be decoded, it calls addSuccess and returns without adding the frame.
     */
    private fun createItemFrame(
        itemStickerData: ItemStickerData,
        bitmapParam: Bitmap?,
        addSuccess:()->Unit
    ) {
        var bitmapFinal: Bitmap?= bitmapParam
        if(mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE){
            bitmapFinal = BitmapFactory.decodeFile(AppUtil.getFullPath(mainEditorActivity.pathFolderTemplateCurrent,itemStickerData.linkItemFrame,"png"))
            if(bitmapFinal==null){
                addSuccess()
                return
            }
        }else{
            // Outside a template, a passed bitmap is used unchanged; with no bitmap and
            // isLoadFrameCache false, bitmapFinal stays null and is still passed to
            // addStickerFrame.
            if(bitmapFinal==null){
                if(itemStickerData.isLoadFrameCache){
                    bitmapFinal = BitmapFactory.decodeFile(itemStickerData.pathSaveBitmapFrame)
                    if(bitmapFinal==null){
                        addSuccess()
                        return
                    }
                }
            }
        }
        // Unlike the library path, the item is placed at its saved startIndexFrame, and addSuccess
        // is not called here: it is handed to CreateItemFrameDoneSelectListener together with the
        // new sticker.
        mainEditorActivity.customViewMain.controllerFrames.addStickerFrame(
            bitmapFinal,
            itemStickerData
        ) { itemSticker ->
            managerCustomViewItemInTimeLine?.addItemSticker(
                itemSticker,
                itemStickerData.startIndexFrame,
                null,
                ManagerCustomViewItemInTimeLine.Type.FRAME,
                CreateItemFrameDoneSelectListener(this, addSuccess, itemSticker)
            )
        }
    }

    /**
     * Selection callback from the timeline manager. It restores every button to full alpha on the
     * UI thread, then looks up the sticker by its hash-map id. If the id is found, the
     * controller's selected index becomes that sticker's idSticker and the photo strip redraws. If
     * it is not found, itemStickerSelected becomes null and the controller index is left as it
     * was.
     */
    internal fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.runOnUiThread {
            for (itemButton in listButton) {
                itemButton.alpha = 1f
            }
        }

        itemStickerSelected = managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
        itemStickerSelected?.let {
            mainEditorActivity.customViewMain.controllerFrames.indexStickerSelected =
                it.idSticker
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }

    /**
     * Runs after the first init block and after the isDraw initializer, because of its position in
     * the class.
     */
    init {
        linkItemFrame = ""

        onSizeHashMapChange = {
            totalItemInHasMap = it
        }
    }

    private fun fillData() {

    }

    /**
     * Needs layoutButtonChild to be inflated already, and btnClose!! throws if that layout has no
     * btnClose. Every child of the scroll view's first child gets the scale-touch listener, which
     * routes its clicks to OnCustomClick.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)

        horizontalScrollView =
            layoutButtonChild?.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)

        horizontalScrollView?.let {
            if (it.childCount != 0) {
                val linearLayout = it!!.getChildAt(0) as LinearLayout
                val totalItem = linearLayout!!.childCount
                for (i in 0 until totalItem) {
                    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                        linearLayout.getChildAt(i),
                        this
                    )
                }
            }
        }

    }

    /**
     * Waits until the first button has been measured, then sets each button's width to the widest
     * one. For example, widths 120, 150, 140 and 130 all become 150, so the bar shows equal-width
     * buttons.
     */
    private fun fitWidthButton() {
        val itemFirst = layoutListButton!!.getChildAt(0)
        AppUtil.getWidthHeightView(itemFirst
        ) { _, _ ->
            var maxWidth = 0
            var totalItem = layoutListButton!!.childCount
            for (i in 0 until totalItem) {
                val itemButton = layoutListButton!!.getChildAt(i)!!
                var width = itemButton.width
                maxWidth = width.coerceAtLeast(maxWidth)
            }

            totalItem = layoutListButton!!.childCount
            for (i in 0 until totalItem) {
                layoutListButton!!.getChildAt(i)!!.layoutParams.width = maxWidth
                layoutListButton!!.getChildAt(i)!!.requestLayout()
            }
        }
    }

    /**
     * submit().get() blocks until Glide finishes, so callers must run off the main thread. Any
     * exception becomes null, which the caller treats as an absent piece. The disk cache is used,
     * but the memory cache is skipped.
     */
    private fun getBitmapWithGlideByUrl(link_url_thumbnail: String): Bitmap? {
        try {
            Log.d(tag, "getBitmapWithGlideByUrl url = $link_url_thumbnail")
            val bitmap = Glide.with(mainEditorActivity).asBitmap().load(link_url_thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).submit().get()
            return bitmap
        } catch (e: java.lang.Exception) {
            Log.d(tag, "FAIL url = $link_url_thumbnail")
            return null
        }
    }

    /**
     * Besides hiding the bar and the item container, it clears the selection through
     * lowAlphaForItemUnSelected; the -1 id is not used by that method.
     */
    internal fun hideLayout() {
        layoutButtonChild?.visibility = View.GONE
        layoutContainer?.visibility = View.GONE
        isShow = false
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        lowAlphaForItemUnSelected(-1L)
    }

    /**
     * Inflation and timeline-manager setup run inside GlobalScope.launch, so
     * managerCustomViewItemInTimeLine stays null until the coroutine runs, and the ?. calls made
     * before then do nothing. Views are attached only inside runOnUiThread, and onDone runs there
     * after the views are attached and hidden.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(
                mainEditorActivity,
                R.layout.layout_button_child_frames,
                null
            ) as LinearLayoutCustom
            layoutButtonChild?.onVisibilityChanged = InitLayoutButtonChildListener(this@ManagerFrames)
            // An empty listener still makes the bar clickable, so taps on empty parts of the bar
            // are consumed by it.
            layoutButtonChild?.setOnClickListener {

            }
            layoutListButton =
                layoutButtonChild?.findViewById<LinearLayout>(R.id.layoutListButton)
            findViewById()


            layoutContainer = View.inflate(
                mainEditorActivity,
                R.layout.layout_manager_item,
                null
            ) as FrameLayout

            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(
                mainEditorActivity,
                layoutContainer!!
            )
            // The timeline manager reports its size and selection changes back through these three
            // callbacks, which drive totalItemInHasMap and the button alpha.
            managerCustomViewItemInTimeLine?.setOnSizeHashMapChange(onSizeHashMapChange)
            managerCustomViewItemInTimeLine?.setOnCallBackForParentItemUnSelected(LowAlphaForItemUnSelectedListener(this@ManagerFrames))
            managerCustomViewItemInTimeLine?.setOnCallBackForParentItemIsSelected(DefaultAlphaForItemListener(this@ManagerFrames))
            mainEditorActivity.runOnUiThread {
                val lp =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutButtonChild?.layoutParams = lp
                // layoutParentMainFunctionBottom and layoutContainerLockableScrollView are set by
                // init() before it calls this method; if they were null here, the ?. calls would
                // skip adding the views.
                layoutParentMainFunctionBottom?.addView(layoutButtonChild!!)


                val lp1 =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutContainer?.layoutParams = lp1
                layoutContainerLockableScrollView?.addView(layoutContainer!!)

                // load icon
                loadIcon()

                //alpha for layout
                lowAlphaForItemUnSelected(-1L)

                // Both views start hidden; showLayout makes them visible.
                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE

                onDone()
            }

        }
    }

    private fun listener() {
        // A frame is created only if a built bitmap is pending; the preview overlay is then
        // cleared. showInterstitialWithTime is called with time90s whether or not a frame was
        // added.
        mainEditorActivity.frameLibraryView.onApply = {
            bitmapFrame?.let {
                createItemFrame(bitmapFrame, linkItemFrame,totalFileNeedDownForOneFrame)
                mainEditorActivity.customViewMain.bitmapPreviewFrame = null
                bitmapFrame = null
            }
            InstanceConnectLibWithAds.showInterstitialWithTime(
                ListenerEmptyCallBack,
                InstanceConnectLibWithAds.time90s
            )
        }

        // Discards the pending frame and the preview, then redraws. The manager closes only if the
        // timeline holds no frames; while the timeline manager is still null, null == 0 is false,
        // so it stays open.
        mainEditorActivity.frameLibraryView.onClose = {
            bitmapFrame = null
            mainEditorActivity.customViewMain.bitmapPreviewFrame = null
            mainEditorActivity.refreshDraw()
            if(managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                hide()
            }
        }

        // The piece folder is built by plain concatenation. For example, "A/", "B/", "C" and "D"
        // give "A/B/C/Frame/D/", and startDownload then appends names such as "1.png". setFrame
        // shows the loading indicator a second time.
        mainEditorActivity.frameLibraryView.callBackFinish = { start_url, root_folder, cate, folder, total ->

            mainEditorActivity.showLoading()
            val linkItemFrame = start_url + root_folder + cate + "/Frame/" + folder + "/"
            setFrame(linkItemFrame, total, FrameBitmapLoadedListener(this, linkItemFrame, total))
            mainEditorActivity.libraryStickerView.show(false)
        }
    }

    /**
     * Icon i is loaded into child i, so layoutListButton must have at most four children, in the
     * order add, duplicate, adjust, delete. Each call appends to listButton again.
     */
    private fun loadIcon() {
        val listIcon = listOf(
            R.drawable.ic_add,
            R.drawable.ic_duplicate_main_function,
            R.drawable.ic_adjust_main_function,
            R.drawable.ic_delete_main_function
        )
        var totalItem = layoutListButton!!.childCount
        for (i in 0 until totalItem) {
            val view = layoutListButton!!.getChildAt(i)!! as LinearLayout
            val itemIcon = view.findViewById<ImageView>(R.id.icon)
            Glide.with(mainEditorActivity).asDrawable()
                .load(listIcon[i]).into(itemIcon!!)
            listButton.add(view)
        }
    }

    /**
     * The counters, isDownloadDone and callBack are reset before startDownload so that no result
     * from this build is counted against old state. After totalPhotoNeedDownload results, the
     * build succeeds only if the non-null count equals total. For example, with total 5, five
     * non-null results out of 13 succeed, while four fail.
     */
    private fun loadPhotoFromLinkItemFrame(
        linkItemFrame: String,
        total: Int,
        onSuccess: (Bitmap)->Unit,
        onFail: ()->Unit
    ) {
        isDownloadDone = false
        countDownloadSuccess = 0
        countInvoke = 0
        callBack = { bitmap ->
            countInvoke++
            if(bitmap!=null){
                countDownloadSuccess++
            }
            if (countInvoke >= totalPhotoNeedDownload) {
                // Replacing callBack with an empty lambda makes any later result ignored, so the
                // decision below runs once per build.
                callBack = {}
                if (countDownloadSuccess == total) {
                    isDownloadDone = true
                    // The order matters: pieces are scaled first, then the pieces present are
                    // recorded, and the scaled pieces are combined last.
                    scaleAllBitmap()
                    dataFramesCurrent = saveBitmapNeedDownload()
                    val bitmapFrameTmp = makeBitmapFrame()
                    isDraw = true
                    onSuccess(bitmapFrameTmp)
                }else{
                    onFail()
                }
            }
        }
        startDownload(linkItemFrame)
    }

    /**
     * The idHasMap argument is not used. The method clears the selection, dims the three selection
     * buttons, tells the controller that nothing is selected with -1, and redraws the photo strip.
     */
    internal fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        mainEditorActivity.runOnUiThread {
            for (itemButton in listButton) {
                if (listIdButtonNeedHighLight.contains(itemButton.id)) {
                    itemButton.alpha = 0.5f
                }
            }
        }
        mainEditorActivity.customViewMain.controllerFrames.setIndexStickerSelected(-1)

        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }


    /**
     * Draws on a transparent canvas the size of Video.widthHeightVideo. Edges are drawn first,
     * then corners over them, then the center piece last. A fixed edge piece starts right after
     * its corner, or is centered when that corner is absent; width / 2 is integer division, so a
     * 301-wide piece is offset by 150.
     */
    private fun makeBitmapFrame(): Bitmap {
        val bitmapFrame = Bitmap.createBitmap(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmapFrame!!)
        centerXCanvas = canvas.width.toFloat() / 2
        centerYCanvas = canvas.height.toFloat() / 2
        Log.d(tag, "makeBitmapFrame")
        val paint = AppUtil.getPaintDefault()
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        if (bitmap2 != null) {
            val startLeft = if(bitmap1 != null){
                bitmap1!!.width.toFloat()
            }else{
                centerXCanvas - bitmap2!!.width / 2
            }
            canvas.run {
                drawBitmap(bitmap2!!, startLeft, 0f, paint)
            }
        } else if (bitmap2Loop != null) {
            // The tiled top edge needs both bitmap1 and bitmap3. For example, with canvas width
            // 1080, both corners 200 wide and tiles 150 wide, widthTotal is 680 and max is 4.
            // Tiles land at 200, 350, 500 and 650, and an 80-px crop fills from 800 to 880.
            var startWith: Float = bitmap1!!.width.toFloat()
            val STOP = canvas.width - bitmap3!!.width
            val jump = bitmap2Loop!!.width
            val widthTotal = STOP - startWith
            val max = (widthTotal / jump).toInt()
            for (i in 0 until max) {
                canvas.run {
                    drawBitmap(bitmap2Loop!!, startWith, 0f, paint)
                }
                startWith += jump
            }
            // Fills the leftover gap with a crop taken from the left of the tile, so the edge ends
            // exactly where the right corner begins.
            if (jump * max < widthTotal) {
                val widthTmp = widthTotal - jump * max
                val bitmapTmp = Bitmap.createBitmap(
                    bitmap2Loop!!,
                    0,
                    0,
                    widthTmp.toInt(),
                    bitmap2Loop!!.height
                )
                canvas.run {
                    drawBitmap(bitmapTmp!!, startWith, 0f, paint)
                }
            }
        }


        // Right edge. The fixed piece sits below bitmap3, or is vertically centered; the tiled
        // version needs both bitmap3 and bitmap5 and fills the height between them.
        if (bitmap4 != null) {
            val startLeft = (canvas.width - bitmap4!!.width).toFloat()
            val startTop = if(bitmap3 != null){
                bitmap3!!.height.toFloat()
            }else{
                centerYCanvas - bitmap4!!.height / 2
            }
            canvas.run {
                drawBitmap(bitmap4!!, startLeft, startTop, paint)
            }
        } else if (bitmap4Loop != null) {
            val startLeft = (canvas.width - bitmap4Loop!!.width).toFloat()
            var startTop = bitmap3!!.height.toFloat()
            val STOP = canvas.height - bitmap5!!.height
            val jump = bitmap4Loop!!.height
            val heightTotal = STOP - startTop
            val max = (heightTotal / jump).toInt()
            for (i in 0 until max) {
                canvas.run {
                    drawBitmap(bitmap4Loop!!, startLeft, startTop, paint)
                }
                startTop += jump
            }
            if (jump * max < heightTotal) {
                val heightTmp = heightTotal - jump * max
                val bitmapTmp = Bitmap.createBitmap(
                    bitmap4Loop!!,
                    0,
                    0,
                    bitmap4Loop!!.width,
                    heightTmp.toInt()
                )
                canvas.run {
                    drawBitmap(bitmapTmp!!, startLeft, startTop, paint)
                }
            }
        }


        // Bottom edge. The fixed piece starts after bitmap7, or is centered; the tiled version
        // needs bitmap7 and bitmap5 and fills the width between them.
        if (bitmap6 != null) {
            val startLeft = if(bitmap7 != null){
                bitmap7!!.width.toFloat()
            }else{
                centerXCanvas - bitmap6!!.width / 2
            }
            val startTop =
                (canvas.height - bitmap6!!.height).toFloat()
            canvas.run {
                drawBitmap(bitmap6!!, startLeft, startTop, paint)
            }
            Log.d(tag, "draw 6")
        } else if (bitmap6Loop != null) {


            val startTop =
                (canvas.height - bitmap6Loop!!.height).toFloat()
            var startLeft = bitmap7!!.width.toFloat()

            val STOP = canvas.width - bitmap5!!.width
            val jump = bitmap6Loop!!.width
            val widthTotal = STOP - startLeft
            val max = (widthTotal / jump).toInt()
            for (i in 0 until max) {
                canvas.run {
                    drawBitmap(bitmap6Loop!!, startLeft, startTop, paint)
                }
                startLeft += jump
            }
            if (jump * max < widthTotal) {
                val widthTmp = widthTotal - jump * max
                val bitmapTmp = Bitmap.createBitmap(
                    bitmap6Loop!!,
                    0,
                    0,
                    widthTmp.toInt(),
                    bitmap6Loop!!.height
                )
                canvas.run {
                    drawBitmap(bitmapTmp!!, startLeft, startTop, paint)
                }
            }
        }


        // Left edge. Unlike the other tiled edges, the tiled version here is drawn only when
        // bitmap1 and bitmap7 both exist and is skipped otherwise.
        if (bitmap8 != null) {
            val startLeft = 0f
            val startTop = if(bitmap1 != null){
                bitmap1!!.height.toFloat()
            }else{
                centerYCanvas - bitmap8!!.height / 2
            }
            canvas.run {
                drawBitmap(bitmap8!!, startLeft, startTop, paint)
            }
        } else if (bitmap8Loop != null) {
            if(bitmap1 !=null && bitmap7!=null) {
                val startLeft = 0f
                var startTop = bitmap1!!.height.toFloat()
                val STOP = canvas.height - bitmap7!!.height
                val jump = bitmap8Loop!!.height
                val heightTotal = STOP - startTop
                val max = (heightTotal / jump).toInt()
                for (i in 0 until max) {
                    canvas.run {
                        drawBitmap(bitmap8Loop!!, startLeft, startTop, paint)
                    }
                    startTop += jump
                }
                if (jump * max < heightTotal) {
                    val heightTmp = heightTotal - jump * max
                    val bitmapTmp = Bitmap.createBitmap(
                        bitmap8Loop!!,
                        0,
                        0,
                        bitmap8Loop!!.width,
                        heightTmp.toInt()
                    )
                    canvas.run {
                        drawBitmap(bitmapTmp!!, startLeft, startTop, paint)
                    }
                }
            }
        }


        // Corners are drawn after the edges so they cover the ends of the edge tiles.
        if (bitmap1 != null) {
            canvas.run {
                drawBitmap(bitmap1!!, 0f, 0f, paint)
            }
        }


        if (bitmap3 != null) {
            canvas.run {
                drawBitmap(bitmap3!!, canvas.width.toFloat() - bitmap3!!.width, 0f, paint)
            }
        }

        if (bitmap7 != null) {
            canvas.run {
                drawBitmap(bitmap7!!, 0f, (canvas.height - bitmap7!!.height).toFloat(), paint)
            }
            Log.d(tag, "draw 6")
        }

        if (bitmap5 != null) {
            canvas.run {
                drawBitmap(
                    bitmap5!!,
                    (canvas.width - bitmap5!!.width).toFloat(),
                    (canvas.height - bitmap5!!.height).toFloat(),
                    paint
                )
            }
        }

        // The center piece is drawn last, on top of everything, centered on the canvas.
        if (bitmap9 != null) {
            canvas.run {
                drawBitmap(
                    bitmap9!!,
                    centerXCanvas - bitmap9!!.width / 2f,
                    centerYCanvas - bitmap9!!.height / 2f,
                    paint
                )
            }
        }

        return bitmapFrame
    }

    /**
     * Produces a new DataFrames with a flag set for each non-null piece;
     * resetFrameWhenRatioVideoChange reads these flags to decide which URLs to fetch again.
     */
    private fun saveBitmapNeedDownload(): DataFrames {
        val dataFramesCurrent = DataFrames()
        bitmap1?.let {
            dataFramesCurrent.isNeedLoadBitmap1 = true
        }
        bitmap2?.let {
            dataFramesCurrent.isNeedLoadBitmap2 = true
        }
        bitmap2Loop?.let {
            dataFramesCurrent.isNeedLoadBitmap2Loop = true
        }
        bitmap3?.let {
            dataFramesCurrent.isNeedLoadBitmap3 = true
        }
        bitmap4?.let {
            dataFramesCurrent.isNeedLoadBitmap4 = true
        }
        bitmap4Loop?.let {
            dataFramesCurrent.isNeedLoadBitmap4Loop = true
        }
        bitmap5?.let {
            dataFramesCurrent.isNeedLoadBitmap5 = true
        }
        bitmap6?.let {
            dataFramesCurrent.isNeedLoadBitmap6 = true
        }
        bitmap6Loop?.let {
            dataFramesCurrent.isNeedLoadBitmap6Loop = true
        }
        bitmap7?.let {
            dataFramesCurrent.isNeedLoadBitmap7 = true
        }
        bitmap8?.let {
            dataFramesCurrent.isNeedLoadBitmap8 = true
        }
        bitmap8Loop?.let {
            dataFramesCurrent.isNeedLoadBitmap8Loop = true
        }
        bitmap9?.let {
            dataFramesCurrent.isNeedLoadBitmap9 = true
        }
        return dataFramesCurrent
    }

    /**
     * By default the ratio is canvas area divided by (videoResolution / 720 × 810000); for
     * example, resolution 720 on a 1080×1080 canvas gives 1166400 / 810000 = 1.44. A complete top
     * row 1,2,3, or otherwise a complete bottom row 5,6,7, switches to width / 900. Otherwise a
     * right column 3,4,5 or a left column 1,8,7 switches to height / 900. The same ratio is then
     * applied to every piece.
     */
    private fun scaleAllBitmap() {
        val basicScreenSize = 720
        val basicArea = 900f * 900
        val ratioResolution: Float = mainEditorActivity.videoResolution.toFloat() / basicScreenSize
        var sCanvas = Video.widthHeightVideo.width * Video.widthHeightVideo.height
        var ratioScale = sCanvas / (ratioResolution * basicArea)

        if (bitmap1 != null && bitmap2 != null && bitmap3 != null) {
            sCanvas = Video.widthHeightVideo.width
            ratioScale = sCanvas / 900f

        } else if (bitmap5 != null && bitmap6 != null && bitmap7 != null) {
            sCanvas = Video.widthHeightVideo.width
            ratioScale = sCanvas / 900f

        } else if ((bitmap3 != null && bitmap4 != null && bitmap5 != null) || (bitmap1 != null && bitmap8 != null && bitmap7 != null)) {
            sCanvas = Video.widthHeightVideo.height
            ratioScale = sCanvas / 900f
        }


        Log.d(tag, "ratioScale = $ratioScale")
        Log.d(tag, "sCanvas = $sCanvas")
        Log.d(tag, "canvas!!.width = ${Video.widthHeightVideo.width}")
        Log.d(tag, "canvas!!.height = ${Video.widthHeightVideo.height}")

        bitmap1 = scaleAllBitmapWithRatioScale(ratioScale, bitmap1)
        bitmap2 = scaleAllBitmapWithRatioScale(ratioScale, bitmap2)
        bitmap2Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap2Loop)
        bitmap3 = scaleAllBitmapWithRatioScale(ratioScale, bitmap3)
        bitmap4 = scaleAllBitmapWithRatioScale(ratioScale, bitmap4)
        bitmap4Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap4Loop)
        bitmap5 = scaleAllBitmapWithRatioScale(ratioScale, bitmap5)
        bitmap6 = scaleAllBitmapWithRatioScale(ratioScale, bitmap6)
        bitmap6Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap6Loop)
        bitmap7 = scaleAllBitmapWithRatioScale(ratioScale, bitmap7)
        bitmap8 = scaleAllBitmapWithRatioScale(ratioScale, bitmap8)
        bitmap8Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap8Loop)
        bitmap9 = scaleAllBitmapWithRatioScale(ratioScale, bitmap9)

    }

    /**
     * Scales width by the ratio and derives height from the original aspect ratio, rounding both.
     * For example, 200×100 at 1.2 becomes 240×120. A null bitmap is returned as null.
     */
    private fun scaleAllBitmapWithRatioScale(
        ratioScale: Float,
        bitmapParam: Bitmap?
    ): Bitmap? {
        var bitmap = bitmapParam
        bitmap?.let {
            val width = it.width * ratioScale
            val height = width * it.height / it.width
            bitmap = Bitmap.createScaledBitmap(it, width.roundToInt(), height.roundToInt(), true)
        }

        return bitmap
    }

    /**
     * Wraps the download with the loading indicator. Success hides it and forwards the combined
     * bitmap; failure shows a toast on the UI thread. Both callbacks run on whatever thread
     * delivers the last download result.
     */
    private fun setFrame(
        linkItemFrame: String,
        total: Int,
        onSuccess: (Bitmap)->Unit
    ) {
        mainEditorActivity.showLoading()
        loadPhotoFromLinkItemFrame(linkItemFrame, total, {
            mainEditorActivity.hideLoading()
            isDraw = true
            onSuccess(it)
            Log.d(tag, "Download done")
        }, {
            mainEditorActivity.runOnUiThread {
                T.show(R.string.download_fail)
            }
            mainEditorActivity.hideLoading()
        })
    }

    /**
     * fitWidthButton runs before the UI-thread block. That block pauses playback, hides the other
     * bottom panels, shows this bar, registers the sticker listener and hides the line-color
     * manager.
     */
    private fun show(onDone:()-> Unit = ShowEmptyCallBack) {
        fitWidthButton()
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.layoutAddMusic?.visibility = View.GONE
            mainEditorActivity.pausePreview(null,"Show Manager Frame")
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
            showLayout(ShowDoneCallBack(onDone, this))
            mainEditorActivity.customViewMain.controllerFrames.setOnControllerStickerListener(onControllerStickerListener)
            mainEditorActivity.managerLineColor?.hide()
        }
    }

    /**
     * Receives events from the frames controller. A move highlights the sticker now at indexEnd in
     * the timeline, a layer change re-sorts the stickers, and a delete removes the timeline item
     * by sticker id.
     */
    private val onControllerStickerListener = object : ControllerStickerListener {
        override fun onAddItem(indexItem: Int) {
            MyLog.d("LOC_VP_SIZE","3=${indexItem}")
        }

        override fun onMovedItem(indexStart: Int, indexEnd: Int) {
            mainEditorActivity.runOnUiThread {
                val itemStickerEnd =
                    mainEditorActivity.customViewMain.controllerFrames.getItemStickerWithIndex(
                        indexEnd
                    )
                if (itemStickerEnd != null) {
                    managerCustomViewItemInTimeLine?.showLayoutMaskItemSticker(
                        itemStickerEnd.itemStickerData.id
                    )
                }
            }
        }

        override fun onSortLayerChange(isAfterOrBefore: Boolean) {
            mainEditorActivity.customViewMain.updateListSortLayerSticker(isAfterOrBefore)
        }

        override fun onDeleteItem(indexItem: Int, size: Int, idSticker: String) {
            managerCustomViewItemInTimeLine?.deleteItemWithID(idSticker)
        }


        override fun onUnSelect() {
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        }

        override fun onEditText(indexItem: Int, str: String) {

        }

    }

    /**
     * Does nothing if the bar is already shown, so in that case onDone is not called.
     */
    private fun showLayout(onDone:()->Unit) {
        Log.d(tag, "showLayout")
        if (!isShow) {
            fillData()
            layoutButtonChild?.visibility = View.VISIBLE
            layoutContainer?.visibility = View.VISIBLE
            Log.d(tag, "showLayout ${layoutContainer?.childCount}")
            horizontalScrollView?.setScrollX(0)
            isShow = true
            onDone()
        }
    }


    /**
     * Issues all 13 requests at once, each writing its own field. Results may arrive in any order;
     * a piece missing from the folder ends as null and counts only toward countInvoke.
     */
    private fun startDownload(linkItemFrame: String) {
        downloadBitmap(linkItemFrame + "1.png") {
            bitmap1 = it
        }
        downloadBitmap(linkItemFrame + "2.png") {
            bitmap2 = it
        }
        downloadBitmap(linkItemFrame + "2_loop.png") {
            bitmap2Loop = it
        }
        downloadBitmap(linkItemFrame + "3.png") {
            bitmap3 = it
        }
        downloadBitmap(linkItemFrame + "4.png") {
            bitmap4 = it
        }
        downloadBitmap(linkItemFrame + "4_loop.png") {
            bitmap4Loop = it
        }
        downloadBitmap(linkItemFrame + "5.png") {
            bitmap5 = it
        }
        downloadBitmap(linkItemFrame + "6.png") {
            bitmap6 = it
        }
        downloadBitmap(linkItemFrame + "6_loop.png") {
            bitmap6Loop = it
        }
        downloadBitmap(linkItemFrame + "7.png") {
            bitmap7 = it
        }
        downloadBitmap(linkItemFrame + "8.png") {
            bitmap8 = it
        }

        downloadBitmap(linkItemFrame + "8_loop.png") {
            bitmap8Loop = it
        }
        downloadBitmap(linkItemFrame + "9.png") {
            bitmap9 = it
        }
    }

    /**
     * Requests are ignored once a build has succeeded. isFail is a shared mutable flag handed to
     * the Glide target for this one URL.
     */
    private fun downloadBitmap(url: String, onResult: (Bitmap?)->Unit) {
        if (isDownloadDone) {
            return
        }

        val isFail = Ref.BooleanRef()

        // every finished load, success or failure, is counted through callBack
        Glide.with(mainEditorActivity)
            .load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(DownloadBitmapTarget(isFail, onResult, this, url))
    }

    /**
     * btnFrames opens the manager only when a network is available and otherwise shows a toast.
     * btnClose hides the manager, and btnFrameAdd opens the frame library. Every other view falls
     * through to onCustomClick, which needs a selected frame.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnFrames) {
            MyFirebase.sendEvent(mainEditorActivity,true,"CLICK_BUTTON_FRAME")
            mainEditorActivity.pausePreview(null,javaClass.name + " btnFrames")
            if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                show()
            } else {
                Toast.makeText(
                    mainEditorActivity,
                    mainEditorActivity.resources.getString(R.string.general_util_no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return
        } else if (v == btnClose) {
            hide()

            return
        }

        when (v?.id) {
            R.id.btnFrameAdd -> {
                MyFirebase.sendEvent(mainEditorActivity,true,"CLICK_BUTTON_FRAME_ADD")

                mainEditorActivity.pausePreview(null,javaClass.name + " btnFrameAdd")

                mainEditorActivity.frameLibraryView.show(true)
                return
            }
            else -> {

            }
        }

        onCustomClick(v)
    }

    /**
     * Runs on the UI thread. updateLineColorFrame is launched in a coroutine, so it may finish
     * after the line-color manager has already been shown.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            mainEditorActivity.layoutAddMusic?.visibility = View.VISIBLE
            GlobalScope.launch {
                updateLineColorFrame()
            }
            mainEditorActivity.managerLineColor?.show()
        }
    }

    /**
     * Call this once before using the manager. The parent layouts must be read before
     * initLayoutButtonChild, whose UI-thread block adds views into them.
     */
    fun init() {
        btnFrames = mainEditorActivity.findViewById(R.id.btnFrames)
        layoutContainerLockableScrollView = mainEditorActivity.layoutContainerLockableScrollView
        layoutParentMainFunctionBottom = mainEditorActivity.layoutParentMainFunctionBottomLayer1
        layoutParentForDetailFunction = mainEditorActivity.layoutParentForDetailFunction


        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnFrames!!, this)
        listener()
        initLayoutButtonChild(InitEmptyCallBack)
    }

    /**
     * Returns false when back was consumed here: by the adjust popup, by the frame library
     * (closing the manager too if no frames exist), or by closing an open manager. It returns true
     * only when none of these applied.
     */
    fun isBackContinue(): Boolean {
        if (!popupFrameAdjust!!.isBackContinue()) {
            return false
        }
        if (!mainEditorActivity.frameLibraryView!!.isBackContinue()) {
            if(managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                hide()
            }
            return false
        }

        if (isShow) {
            hide()
            return false
        }

        return true
    }


    /**
     * A project without frame data completes at once; otherwise the saved frames are added one
     * after another before onDone runs.
     */
    fun loadProject(onDone: () -> Unit) {
        //load sticker
        val listItemStickerData = mainEditorActivity.videoData?.frame?.listItemStickerData
        if (listItemStickerData == null) {
            onDone()
            return
        }
        addListItemStickerData(listItemStickerData, onDone)
    }

    /**
     * Every action below needs a selected frame; without one, clicks are ignored.
     */
    fun onCustomClick(v: View?) {
        if (itemStickerSelected == null) {
            return
        }

        when (v?.id) {
            R.id.btnFrameDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity,true,"CLICK_BUTTON_FRAME_DUPLICATE")
                mainEditorActivity.pausePreview(null,javaClass.name + " btnFrameDuplicate")
                duplicate()
            }
            R.id.btnFrameAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity,true,"CLICK_BUTTON_FRAME_ADJUST")

                mainEditorActivity.pausePreview(null,javaClass.name + " btnFrameAdjust")
                popupFrameAdjust?.show()
            }
            R.id.btnFrameDelete -> {
                MyFirebase.sendEvent(mainEditorActivity,true,"CLICK_BUTTON_FRAME_DELETE")

                mainEditorActivity.pausePreview(null,javaClass.name + " btnFrameDelete")
                // onApply is replaced on each click, so the confirmation deletes the frame
                // selected now, both in the controller and at the timeline manager's
                // idHashMapSelected.
                popupFrameDelete?.setIdMessage(R.string.do_you_want_delete_this_frame)
                popupFrameDelete?.onApply = {
                    mainEditorActivity.customViewMain.controllerFrames.deleteSticker()

                    managerCustomViewItemInTimeLine?.let {
                        it.delete(it.idHashMapSelected)
                    }
                }
                popupFrameDelete?.show()
            }
        }
    }

    /**
     * For each frame sticker, it refetches the pieces flagged in its DataFrames with blocking
     * Glide calls, so it must run off the main thread. It then rescales them for the current
     * canvas size and replaces listPhoto[0] with the rebuilt frame. It overwrites the shared
     * bitmap fields, so it should not overlap a library build. A fetch that fails leaves that
     * piece out.
     */
    fun resetFrameWhenRatioVideoChange() {
        mainEditorActivity.customViewMain.controllerFrames.listItemSticker.forEach {
            it.initBitmapAnimAndBitmapPhotoForFrame()

            val linkItemFrame = it.itemStickerData.linkItemFrame
            Log.d(tag,"dataFrames isNeedLoadBitmap1 = ${it.itemStickerData.dataFrames.isNeedLoadBitmap1}")
            Log.d(tag,"dataFrames isNeedLoadBitmap2 = ${it.itemStickerData.dataFrames.isNeedLoadBitmap2}")
            Log.d(tag,"dataFrames isNeedLoadBitmap3 = ${it.itemStickerData.dataFrames.isNeedLoadBitmap3}")

            // Clearing every field first keeps pieces from the previous sticker out of this
            // sticker's rebuild.
            bitmap1 = null
            bitmap2 = null
            bitmap2Loop = null
            bitmap3 = null
            bitmap4 = null
            bitmap4Loop = null
            bitmap5 = null
            bitmap6 = null
            bitmap6Loop = null
            bitmap7 = null
            bitmap8 = null
            bitmap8Loop = null
            bitmap9 = null

            if(it.itemStickerData.dataFrames.isNeedLoadBitmap1) {
                bitmap1 = getBitmapWithGlideByUrl(linkItemFrame + "1.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap2) {
                bitmap2 = getBitmapWithGlideByUrl(linkItemFrame + "2.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap2Loop) {
                bitmap2Loop = getBitmapWithGlideByUrl(linkItemFrame + "2_loop.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap3) {
                bitmap3 = getBitmapWithGlideByUrl(linkItemFrame + "3.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap4) {
                bitmap4 = getBitmapWithGlideByUrl(linkItemFrame + "4.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap4Loop) {
                bitmap4Loop = getBitmapWithGlideByUrl(linkItemFrame + "4_loop.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap5) {
                bitmap5 = getBitmapWithGlideByUrl(linkItemFrame + "5.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap6) {
                bitmap6 = getBitmapWithGlideByUrl(linkItemFrame + "6.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap6Loop) {
                bitmap6Loop = getBitmapWithGlideByUrl(linkItemFrame + "6_loop.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap7) {
                bitmap7 = getBitmapWithGlideByUrl(linkItemFrame + "7.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap8) {
                bitmap8 = getBitmapWithGlideByUrl(linkItemFrame + "8.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap8Loop) {
                bitmap8Loop = getBitmapWithGlideByUrl(linkItemFrame + "8_loop.png")
            }
            if(it.itemStickerData.dataFrames.isNeedLoadBitmap9) {
                bitmap9 = getBitmapWithGlideByUrl(linkItemFrame + "9.png")
            }
            Log.d(tag,"bitmap1 ${bitmap1}")
            Log.d(tag,"bitmap2 ${bitmap2}")
            Log.d(tag,"bitmap2Loop ${bitmap2Loop}")
            Log.d(tag,"bitmap3 ${bitmap3}")
            Log.d(tag,"bitmap4 ${bitmap4}")
            Log.d(tag,"bitmap4Loop ${bitmap4Loop}")
            Log.d(tag,"bitmap5 ${bitmap5}")
            Log.d(tag,"bitmap6 ${bitmap6}")
            Log.d(tag,"bitmap6Loop ${bitmap6Loop}")
            Log.d(tag,"bitmap7 ${bitmap7}")
            Log.d(tag,"bitmap8 ${bitmap8}")
            Log.d(tag,"bitmap8Loop ${bitmap8Loop}")
            // tao lai canvas tong hop
            scaleAllBitmap()
            it.listPhoto.set(0,makeBitmapFrame())
        }
    }

    /**
     * Copies the current sticker's data with clone_2 and reuses its first photo as the bitmap, so
     * nothing is downloaded again. A sticker with an empty listPhoto is not duplicated, and the
     * completion callback does nothing.
     */
    private fun duplicate() {
        if (itemStickerSelected == null) {
            return
        }

        val itemSticker = mainEditorActivity.customViewMain.controllerFrames.getItemStickerCurrent()

        itemSticker?.let { it1 ->
            if (it1!!.listPhoto.size > 0) {
                createItemFrame(
                    it1.itemStickerData.clone_2(),
                    it1.listPhoto[0],
                    DuplicateEmptyCallBack
                )
            }
        }
    }
}
