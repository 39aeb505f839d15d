/*
 * Runs the sticker editing panel of the editor and keeps the canvas-side sticker controller and
 * the timeline rows in step. A sticker, whether picked in the library or restored from saved
 * ItemStickerData, goes first to controllerSticker.addSticker and then, in that call's callback,
 * into the timeline through ManagerCustomViewItemInTimeLine.addItemSticker. A callback then pushes
 * the timeline item's start and end frames back to the controller each time they change. Selection
 * lives in itemStickerSelected and the shared isShow flag: selecting a timeline item restores full
 * alpha on the buttons, and unselecting dims the buttons that need a selection. init must run
 * first, because it inflates the button strip and creates the timeline manager inside a coroutine.
 */
package g3.version2.sticker

import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher

import com.bumptech.glide.Glide

import g3.version2.BaseManagerUI
import g3.version2.CustomTimelineVideo
import g3.version2.customview.LinearLayoutCustom
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import butterknife.R as ButterknifeR
import g3.videoeditor.customView.CustomViewTouch

/**
 * Acts as its own click handler: each view registered through setOnCustomTouchViewScaleNotOther
 * reports to OnCustomClick, which handles the open, close and add buttons itself and passes every
 * other view to onCustomClick.
 */
class ManagerSticker(mainEditorActivity: MainEditorActivity) : BaseManagerUI(mainEditorActivity),
    OnCustomClickListener {
    private val tag = "ManagerSticker"
    private var btnSticker: LinearLayout? = null
    var heightItem = 0
    var widthItem = 0
    /**
     * Created in initLayoutButtonChild, so it stays null until that coroutine runs, and every ?.
     * call on it before then does nothing.
     */
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    private var layoutContainer: FrameLayout? = null
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    /**
     * Written inside the coroutine in initLayoutButtonChild and read on the UI thread by
     * fitWidthButton and loadIcon.
     */
    @Volatile
    private var layoutListButton: LinearLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    private var isReplace = false
    /**
     * Kept current by onSizeHashMapChange, which the timeline manager calls whenever its map of
     * items changes size.
     */
    private var totalItemInHasMap = 0

    /**
     * Holds the timeline view of the current selection. defaultAlphaForItem sets it,
     * lowAlphaForItemUnSelected clears it, and onCustomClick ignores the edit buttons while it is
     * null.
     */
    var itemStickerSelected: CustomViewItemSticker? = null
    private var popupStickerAdjust: PopupStickerAdjust? = null
    private var btnStickerAdd: LinearLayout? = null
    private var btnStickerDuplicate: LinearLayout? = null
    private var btnStickerAdjust: LinearLayout? = null
    private var btnStickerTransform: LinearLayout? = null
    private var btnStickerDelete: LinearLayout? = null
    private var btnClose: LinearLayout? = null
    private var popupStickerDelete: PopupConfirmDelete? = null
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Filled by loadIcon in child order. The alpha loops walk this list, so they have no effect
     * until loadIcon has run on the UI thread.
     */
    private val listButton = ArrayList<LinearLayout>()

    // buttons dimmed while no sticker is selected
    private val listIdButtonNeedHighLight = ArrayList<Int>()
    private var idLayoutButtonChild = R.layout.layout_button_child_sticker
    /**
     * Assigned in the init block; handed to the timeline manager once that manager exists.
     */
    private var onSizeHashMapChange: (Int) -> Unit

    /**
     * isShow lives in the companion object, so building a new manager resets the flag for every
     * instance. The two popups share layoutParentForDetailFunction as their parent.
     */
    init {
        isShow = false
        listIdButtonNeedHighLight.add(R.id.btnStickerDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnStickerAdjust)
        listIdButtonNeedHighLight.add(R.id.btnStickerTransform)
        listIdButtonNeedHighLight.add(R.id.btnStickerDelete)
        popupStickerAdjust = PopupStickerAdjust(
            mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction,
            R.string.adjust, R.layout.layout_sticker_adjust
        )
        // The adjust popup's apply-for-all-time action stretches the selected sticker over the
        // whole video.
        popupStickerAdjust!!.onApplyForAllTime = {
            applyFullTimeVideo()
        }
        popupStickerDelete = PopupConfirmDelete(
            mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction,
            R.string.delete, R.layout.layout_confirm_delete
        )
        onSizeHashMapChange = {
            totalItemInHasMap = it
        }
    }


    /**
     * Sets the selected sticker's range to frames 0 through totalFrame (for 300 frames: 0..300),
     * sizes its view to the saved width of the photo strip and moves it to x 0. It copies the
     * range into the controller's current sticker, lets the timeline manager move the item down if
     * it now collides, and re-fires selection so the UI refreshes.
     */
    private fun applyFullTimeVideo() {
        itemStickerSelected?.let { itemSticker ->
            itemSticker.itemViewData.startIndexFrame = 0
            itemSticker.itemViewData.endIndexFrame = CustomViewMain.totalFrame
            val with = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            itemSticker.setWidthViewRoot(with)
            itemSticker.translateToPx(0f)
            // Writes to whichever sticker the controller holds as current, not to a sticker looked
            // up by id.
            mainEditorActivity.customViewMain.controllerSticker.itemStickerCurrent?.let {
                it.itemStickerData.startIndexFrame = itemSticker.itemViewData.startIndexFrame
                it.itemStickerData.endIndexFrame = itemSticker.itemViewData.endIndexFrame
            }
            managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(itemSticker.itemViewData.keyInHasMap)
            mainEditorActivity.showToastApplyFullTime()
            itemSticker.onItemIsSelected.invoke(itemSticker.itemViewData.keyInHasMap)
        }


    }


    /**
     * Library path: the timeline item is created only after the controller has built the
     * ItemSticker, and it starts at the playhead frame CustomViewMain.indexFrame rather than at a
     * saved frame.
     */
    private fun createSticker(
        pathStickerOverlay: String, urlStickerCover: String,
        title: String, typeSticker: TypeSticker, modeDraw: String
    ) {
        mainEditorActivity.customViewMain.controllerSticker.addSticker(
            pathStickerOverlay,
            urlStickerCover,
            title,
            typeSticker,
            modeDraw
        ) { itemSticker ->
            managerCustomViewItemInTimeLine?.addItemSticker(
                itemSticker, CustomViewMain.indexFrame
            ) { idHasMap ->
                val customViewItemSticker = managerCustomViewItemInTimeLine
                    ?.getItemSticker(idHasMap)
                // The callback copies the timeline item's frame range into the controller and
                // redraws the photo strip. It is registered for later range changes and also run
                // once at once, so the controller starts with the range the timeline assigned.
                customViewItemSticker?.let { customViewItemSticker ->
                    val callBack = {
                        mainEditorActivity.customViewMain.controllerSticker.updateIndexFrame(
                            itemSticker.itemStickerData.id, customViewItemSticker.itemViewData.startIndexFrame, customViewItemSticker.itemViewData.endIndexFrame
                        )
                        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                    }
                    customViewItemSticker.onCallBackForIndexFrameStartAndEndChange = { _, _ ->
                        callBack.invoke()
                    }
                    callBack.invoke()// first time load.
                    // Selects the new item in the timeline and in the controller, scrolls the
                    // timeline to its start frame, then redraws the editor.
                    customViewItemSticker.onItemIsSelected.invoke(customViewItemSticker.itemViewData.keyInHasMap)

                    mainEditorActivity
                        .customViewMain
                        .controllerSticker
                        .setIndexStickerSelected(
                            customViewItemSticker.idSticker
                        )
                    MyLog.d(
                        "LOC_VP_STICKER",
                        "indexItem 2=" + customViewItemSticker.idSticker
                    )
                    mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(
                        customViewItemSticker.itemViewData.startIndexFrame
                    )
                    mainEditorActivity.refreshDraw()
                }
            }
        }
    }

    /**
     * Only the alpha reset is posted to the UI thread; the lookup and controller selection run on
     * the caller's thread. If no timeline item has this key, the selection becomes null and the
     * controller keeps its previous index.
     */
    internal fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.runOnUiThread {
            for (linearLayout in listButton) {
                linearLayout.alpha = 1f
            }
        }
        itemStickerSelected = managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
        itemStickerSelected?.let { itemSticker ->
            mainEditorActivity.customViewMain.controllerSticker.
            setIndexStickerSelected(itemStickerSelected!!.idSticker)
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }


    /**
     * Clones the controller's current sticker data. If clone_2 returns null, nothing happens. The
     * copy is re-added through the ItemStickerData path, so it keeps the original's start frame
     * instead of jumping to the playhead.
     */
    private fun duplicateSticker() {
        if (itemStickerSelected != null) {
            mainEditorActivity.customViewMain.controllerSticker.itemStickerCurrent?.let {
                val itemStickerData = it.itemStickerData.clone_2()
                itemStickerData?.let {
                    it.newPositionTranslateWhenDuplicate(mainEditorActivity)
                    createSticker(itemStickerData) {
                    }
                }
            }

        }
    }


    /**
     * Needs layoutButtonChild to be inflated already, and btnClose!! throws if the layout has no
     * btnClose. Every child of the scroll view's first LinearLayout is registered, so buttons
     * added to that layout reach OnCustomClick without code changes.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        horizontalScrollView = layoutButtonChild?.findViewById(R.id.horizontalScrollView)
        horizontalScrollView?.apply {
            if (childCount != 0) {
                val linearLayout = getChildAt(0) as LinearLayout
                for (i in 0 until linearLayout.childCount) {
                    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                        linearLayout.getChildAt(i),
                        this@ManagerSticker
                    )
                }
            }
        }
        btnStickerAdd = layoutButtonChild?.findViewById(R.id.btnStickerAdd)
        btnStickerDuplicate = layoutButtonChild?.findViewById(R.id.btnStickerDuplicate)
        btnStickerAdjust = layoutButtonChild?.findViewById(R.id.btnStickerAdjust)
        btnStickerTransform = layoutButtonChild?.findViewById(R.id.btnStickerTransform)
        btnStickerDelete = layoutButtonChild?.findViewById(R.id.btnStickerDelete)
    }

    /**
     * Waits until the first button has been measured, then gives every button the widest measured
     * width. For example, widths of 80, 120 and 96 all become 120. Returns at once if the strip
     * has not been inflated yet.
     */
    private fun fitWidthButton() {
        val listLayout = layoutListButton ?: return
        val view = listLayout.getChildAt(0)
        AppUtil.getWidthHeightView(view) { _: Int, _: Int ->
            var width = 0
            val countButton = listLayout.childCount
            for (j in 0 until countButton) {
                val viewTemp: View = listLayout.getChildAt(j)
                if (viewTemp.width > width) {
                    width = viewTemp.width
                }
            }
            for (j in 0 until countButton) {
                val viewTemp: View = listLayout.getChildAt(j)
                viewTemp.layoutParams.width = width
                viewTemp.requestLayout()
            }
        }
    }

    /**
     * Also runs from the strip's visibility listener whenever the strip becomes GONE, so hiding by
     * any route clears the selection and dims the edit buttons.
     */
    internal fun hideLayout() {
        layoutButtonChild?.visibility = View.GONE
        layoutContainer?.visibility = View.GONE
        isShow = false
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        mainEditorActivity.viewTouch.visibility = View.GONE
        lowAlphaForItemUnSelected(-1)
    }


    /**
     * Inflation and wiring run in a coroutine. Attaching views, loading icons and the initial
     * hidden state run on the UI thread, and onDone fires only after that. Timeline callbacks
     * route unselect to dimming and select to full alpha, and both close the transform editor
     * strip.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(
                mainEditorActivity,
                idLayoutButtonChild, null
            ) as LinearLayoutCustom
            layoutButtonChild?.onVisibilityChanged = { changedView, visibility ->
                if (visibility == View.GONE) {
                    hideLayout()
                }
            }
            // An empty listener makes the strip consume taps, so they do not fall through to the
            // views beneath it.
            layoutButtonChild?.setOnClickListener { }
            layoutListButton = layoutButtonChild?.findViewById<LinearLayout>(R.id.layoutListButton)
            findViewById()
            layoutContainer = View.inflate(
                mainEditorActivity,
                R.layout.layout_manager_item,
                null
            ) as FrameLayout
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(
                mainEditorActivity, layoutContainer!!
            )
            managerCustomViewItemInTimeLine?.setOnSizeHashMapChange(onSizeHashMapChange)
            managerCustomViewItemInTimeLine?.setOnCallBackForParentItemUnSelected { idHasMap ->
                lowAlphaForItemUnSelected(idHasMap)
                hideLayoutButtonChildEditorTransform()
            }
            managerCustomViewItemInTimeLine?.setOnCallBackForParentItemIsSelected { idHasMap ->
                defaultAlphaForItem(idHasMap)
                hideLayoutButtonChildEditorTransform()
            }
            mainEditorActivity.runOnUiThread {
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)
                layoutContainerLockableScrollView?.addView(layoutContainer)
                loadIcon()
                lowAlphaForItemUnSelected(-1)
                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE
                onDone.invoke()
            }
        }

    }

    /**
     * The chosen link serves both as the overlay path and as the cover URL; the library closes
     * after the sticker is queued.
     */
    private fun listener() {
        mainEditorActivity.libraryStickerView.callBackFinish = { link: String, title: String, modeDraw: String, type: TypeSticker ->
            createSticker(link, link, title, type, modeDraw)
            mainEditorActivity.libraryStickerView.show(false)

        }
    }

    /**
     * Icon i goes to child i, so the children must be in the order add, duplicate, adjust,
     * transform, delete. Any child past the fifth makes listIdIcon[i] throw.
     */
    private fun loadIcon() {
        val listIdIcon = ArrayList<Int>()
        listIdIcon.add(R.drawable.ic_sticker_main_function)
        listIdIcon.add(R.drawable.ic_duplicate_main_function)
        listIdIcon.add(R.drawable.ic_adjust_main_function)
        listIdIcon.add(R.drawable.ic_transform)
        listIdIcon.add(R.drawable.ic_delete_main_function)
        // Uses !!, so this requires layoutListButton to be set, which initLayoutButtonChild does
        // before posting this call.
        val childCount = layoutListButton!!.childCount
        for (i in 0 until childCount) {
            val childAt = layoutListButton!!.getChildAt(i) as LinearLayout
            val icon = childAt.findViewById<View>(ButterknifeR.id.icon) as ImageView
            Glide.with(mainEditorActivity)
                .asDrawable()
                .load(listIdIcon[i])
                .into(icon)
            listButton.add(childAt)
        }
    }


    /**
     * Clears the selection, sets alpha to 0.5 on the four buttons listed in
     * listIdButtonNeedHighLight (the add button keeps its alpha), tells the controller that no
     * sticker is selected with -1, and redraws the photo strip.
     */
    internal fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        mainEditorActivity.runOnUiThread {
            for (viewGroup in listButton) {
                if (listIdButtonNeedHighLight.contains(viewGroup.id)) {
                    viewGroup.alpha = 0.5f
                }
            }
        }
        mainEditorActivity.customViewMain.controllerSticker.setIndexStickerSelected(-1)

        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * fitWidthButton runs first and waits for layout itself. The rest, on the UI thread, hides the
     * music row, pauses playback, hides the sibling panels and shows this one. If the timeline has
     * no stickers yet, the library opens straight away.
     */
    private fun show(onDone: () -> Unit = {}) {
        fitWidthButton()
        mainEditorActivity.runOnUiThread {
            MyLog.d("LOC_VP_TEXT", "view=" + mainEditorActivity.layoutAddMusic)
            mainEditorActivity.layoutAddMusic?.visibility = View.GONE
            mainEditorActivity.pausePreview(null, javaClass.simpleName + " Show")
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
            showLayout {
                onDone.invoke()
                if (managerCustomViewItemInTimeLine?.countTotalItemInList == 0) {
                    showLibrary()
                }
            }
            // The controller listener is registered again on every show, so canvas events reach
            // this manager while it is open.
            mainEditorActivity.customViewMain.controllerSticker
                .setOnControllerStickerListener(onControllerStickerListener)
            mainEditorActivity.managerLineColor?.hide()
        }
    }


    /**
     * The isShow guard means onDone, and with it the automatic library opening in show, fires only
     * when the panel goes from hidden to shown. Repeat calls only reset the touch overlay to
     * sticker mode.
     */
    private fun showLayout(onDone: () -> Unit) {
        Log.d(tag, "showLayout")
        if (!isShow) {
            layoutButtonChild?.visibility = View.VISIBLE
            layoutContainer?.visibility = View.VISIBLE
            Log.d(tag, "showLayout " + layoutContainer?.childCount)
            horizontalScrollView?.scrollX = 0
            isShow = true
            onDone.invoke()
        }
        mainEditorActivity.viewTouch.setTypeTouch(CustomViewTouch.STICKER)
        mainEditorActivity.viewTouch.visibility = View.VISIBLE
    }

    /**
     * Leaving the library while the timeline holds no stickers closes the whole panel, so it is
     * not left open with nothing to edit.
     */
    internal fun showLibrary() {
        mainEditorActivity.libraryStickerView.onBack = {
            if (managerCustomViewItemInTimeLine?.countTotalItemInList == 0) {
                hide()
            }
        }
        mainEditorActivity.libraryStickerView.show(true)
    }

    /**
     * Buttons are matched by reference for the open and close buttons and by id for add. Any other
     * view falls through to onCustomClick, which requires a selection.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnSticker) {
            MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER")
            show()
        } else if (v == btnClose) {
            hide()
        } else if (v?.id == R.id.btnStickerAdd) {
            MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_ADD")
            mainEditorActivity.pausePreview(null, "btnStickerAdd")
            showLibrary()
        } else {
            onCustomClick(v)
        }
    }

    /**
     * Consumes the caller's list from the front, one sticker at a time, and starts the next only
     * when the previous one reports success, so saved order is kept and the list ends empty. For
     * three items, that is three createSticker calls, then hide, then onDone.
     */
    fun addListItemStickerData(listItemStickerData: ArrayList<ItemStickerData>, onDone: () -> Unit) {
        if (listItemStickerData.size == 0) {
            hide()
            onDone.invoke()
            return
        }
        // If a timeline item is not found, addSuccess never fires and the chain stops without
        // calling onDone.
        val itemStickerData = listItemStickerData[0]
        listItemStickerData.removeAt(0)
        createSticker(itemStickerData) {
            addListItemStickerData(listItemStickerData, onDone)
        }
    }

    /**
     * Saved-data path: the timeline item starts at the stored startIndexFrame. Unlike the library
     * path, its callback also re-selects the item each time its range changes, and addSuccess
     * fires only once the timeline item exists.
     */
    fun createSticker(itemStickerData: ItemStickerData, addSuccess: () -> Unit) {
        mainEditorActivity.customViewMain.controllerSticker.addSticker(itemStickerData) { itemSticker ->
            managerCustomViewItemInTimeLine?.addItemSticker(
                itemSticker, itemStickerData.startIndexFrame
            ) { idHasMap ->
                val customViewItemSticker =
                    managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
                customViewItemSticker?.let { customViewItemSticker ->
                    val callBack = {
                        mainEditorActivity.customViewMain.controllerSticker.updateIndexFrame(
                            itemSticker.itemStickerData.id, customViewItemSticker.itemViewData.startIndexFrame,
                            customViewItemSticker.itemViewData.endIndexFrame
                        )
                        customViewItemSticker.onItemIsSelected
                            .invoke(customViewItemSticker.itemViewData.keyInHasMap)
                        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                    }
                    customViewItemSticker.onCallBackForIndexFrameStartAndEndChange = { _, _ ->
                        callBack.invoke()
                    }
                    callBack.invoke() //first time load
                    addSuccess.invoke()
                }
            }
        }
    }


    /**
     * Hides the panel, then builds the timeline bitmap off the UI thread and posts it to the
     * sticker colour line. The line is shown before the bitmap arrives.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            mainEditorActivity.layoutAddMusic?.visibility = View.VISIBLE
            GlobalScope.launch {
                val bitmap = managerCustomViewItemInTimeLine?.makeBitmapCollection()
                mainEditorActivity.runOnUiThread {
                    mainEditorActivity.managerLineColor?.lineColorSticker?.setImageBitmap(bitmap)
                }
            }
            mainEditorActivity.managerLineColor?.show()
        }
    }

    /**
     * Views and the listener are set up synchronously. The strip and timeline manager only appear
     * once the coroutine in initLayoutButtonChild completes.
     */
    fun init() {
        btnSticker = mainEditorActivity.findViewById(R.id.btnSticker)
        layoutContainerLockableScrollView = mainEditorActivity.layoutContainerLockableScrollView
        layoutParentMainFunctionBottom = mainEditorActivity.layoutParentMainFunctionBottomLayer1
        layoutParentForDetailFunction = mainEditorActivity.layoutParentForDetailFunction
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnSticker!!, this)
        listener()
        initLayoutButtonChild {
        }
    }

    /**
     * Returns false whenever it consumed the back press. It checks the innermost layer first: the
     * transform editors, the transform chooser, the library, the two popups, and then the panel
     * itself. It returns true only when none of them was open.
     */
    fun isBackContinue(): Boolean {
        if (!stickerTransformIn!!.isBackContinue()) {
            return false
        }
        if (!stickerTransformOut!!.isBackContinue()) {
            return false
        }
        if (!stickerTransformCombo!!.isBackContinue()) {
            return false
        }
        if (layoutButtonChildEditorTransform?.visibility == View.VISIBLE) {
            hideLayoutButtonChildEditorTransform()
            return false
        }
        if (!mainEditorActivity.libraryStickerView!!.isBackContinue()) {
            return false
        }
        if (!popupStickerAdjust!!.isBackContinue()) {
            return false
        }
        if (!popupStickerDelete!!.isBackContinue()) {
            return false
        }
        if (isShow) {
            hide()
            return false
        }
        return true
    }

    /**
     * With no saved sticker list, onDone runs at once. Otherwise loading ends with the panel
     * hidden, because addListItemStickerData calls hide when it finishes.
     */
    fun loadProject(onDone: () -> Unit) {
        val listItemStickerData = mainEditorActivity.videoData?.sticker?.listItemStickerData
        if (listItemStickerData == null) {
            onDone.invoke()
            return
        }
        addListItemStickerData(listItemStickerData, onDone)
    }

    /**
     * Each edit action pauses playback before opening its tool. All of them return early while no
     * sticker is selected.
     */
    fun onCustomClick(v: View?) {
        if (itemStickerSelected == null) {
            return
        }
        if (v?.id == R.id.btnStickerDuplicate) {
            MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_DUPLICATE")
            mainEditorActivity.pausePreview(null, "btnStickerDuplicate")
            duplicateSticker()
        } else if (v?.id == R.id.btnStickerTransform) {
            MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_TRANSFORM")
            mainEditorActivity.pausePreview(null, "btnStickerTransform")
            showManagerTransform(mainEditorActivity, {
                MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_TRANSFORM_IN")
                stickerTransformIn?.typeControlSticker = TypeControlSticker.STICKER
                stickerTransformIn?.show()
            }, {
                MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_TRANSFORM_OUT")
                stickerTransformOut?.typeControlSticker = TypeControlSticker.STICKER
                stickerTransformOut?.show()
            }, {
                MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_TRANSFORM_COMBO")
                stickerTransformCombo?.typeControlSticker = TypeControlSticker.STICKER
                stickerTransformCombo?.show()
            })
        } else if (v?.id == R.id.btnStickerAdjust) {
            MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_ADJUST")
            mainEditorActivity.pausePreview(null, "btnStickerAdjust")
            popupStickerAdjust?.show()
        } else if (v?.id == R.id.btnStickerDelete) {
            MyFirebase.sendEvent(mainEditorActivity, true, ""+"CLICK_BUTTON_STICKER_DELETE")
            mainEditorActivity.pausePreview(null, "btnStickerDelete")
            popupStickerDelete?.setIdMessage(R.string.do_you_want_delete_this_sticker)
            // On confirm, the controller deletes its current sticker and the timeline deletes its
            // selected item, so both must refer to the same sticker.
            popupStickerDelete?.onApply = {
                mainEditorActivity.customViewMain.controllerSticker.deleteSticker()
                managerCustomViewItemInTimeLine?.delete(managerCustomViewItemInTimeLine!!.idHashMapSelected)
            }
            popupStickerDelete?.show()
        }
    }

    /**
     * Receives canvas-side sticker events and mirrors them onto the timeline.
     */
    private val onControllerStickerListener: ControllerStickerListener = object :
        ControllerStickerListener {
        // indexEnd is the sticker's index after the move; its data id picks the timeline item that
        // gets the mask.
        override fun onMovedItem(indexStart: Int, indexEnd: Int) {
            mainEditorActivity.runOnUiThread {
                val itemSticker: ItemSticker? =
                    mainEditorActivity.customViewMain.controllerSticker.getItemStickerWithIndex(indexEnd)
                if(itemSticker != null){
                    managerCustomViewItemInTimeLine?.showLayoutMaskItemSticker(itemSticker.itemStickerData.id)
                }
            }
        }

        override fun onEditText(indexItem: Int, text: String) {
        }

        override fun onSortLayerChange(isAfterOrBefore: Boolean) {
            mainEditorActivity.customViewMain.updateListSortLayerSticker(isAfterOrBefore)
        }

        override fun onAddItem(indexItem: Int) {
            // no action
        }

        // Removes the timeline item by sticker id, so deletions made on the canvas also clear the
        // timeline row.
        override fun onDeleteItem(indexItem: Int, size: Int, idSticker: String) {
            managerCustomViewItemInTimeLine?.deleteItemWithID(idSticker)
        }

        override fun onUnSelect() {
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        }
    }

    /**
     * Shared by every instance. init, showLayout and hideLayout all write it, and isBackContinue
     * reads it to decide whether back closes the panel.
     */
    companion object {
        var isShow = false
    }
}
