/*
 * Runs the text-sticker panel of the video editor. init() inflates the button strip and the
 * timeline container in a coroutine, then attaches them on the UI thread; it must finish before
 * show(), fitWidthButton() or loadIcon() run, because those dereference layoutListButton with !!.
 * Button touches arrive in OnCustomClick, which either opens or closes the panel, or opens a popup
 * or a sticker-controller action for the selected item. itemStickerSelected and the button alpha
 * follow timeline selection through defaultAlphaForItem() and lowAlphaForItemUnSelected(). A saved
 * project is rebuilt by feeding its sticker data, one item per completion callback, into
 * createTextSticker().
 */
package g3.version2.text

import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide

import g3.version2.BaseManagerUI
import g3.version2.CustomTimelineVideo
import g3.version2.customview.LinearLayoutCustom
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemStickerData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.popup.PopupInputText
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

import zensaria.util.T
import g3.videoeditor.customView.CustomViewTouch

/**
 * Opens on the main editor activity, and listens to its own buttons through OnCustomClickListener.
 */
class ManagerText(mainEditorActivity: MainEditorActivity) :
    BaseManagerUI(mainEditorActivity),
    OnCustomClickListener {
    /**
     * showInputText() sets this false and showEditText() sets it true. The one onApplyText handler
     * serves both a new text and an edit of an existing one.
     */
    var isUpdateText = false
    internal val tag = "ManagerText"
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    /**
     * defaultAlphaForItem() sets this from the timeline and lowAlphaForItemUnSelected() clears it.
     * onCustomClick() and duplicateTextSticker() do nothing while it is null.
     */
    var itemStickerSelected: CustomViewItemSticker? = null

    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutContainer: FrameLayout? = null
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null

    private var btnClose: LinearLayout? = null
    private var btnText: LinearLayout? = null

    private var layoutListButton: LinearLayout? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var popupInputText: PopupInputText? = null
     var popupTextFont: PopupTextFont? = null
     var popupTextAnimation: PopupTextAnimation? = null
     var popupTextManageAdjust: PopupTextManageAdjust? = null
     var popupTextTemplate: PopupTextTemplate? = null
     var popupTextBubble: PopupTextBubble? = null
     var popupTextDelete: PopupConfirmDelete? = null
    private var isReplace = false

    private val listButton = ArrayList<LinearLayout>()
    /**
     * Buttons whose id is in this list drop to alpha 0.5 when nothing is selected. btnTextAdd is
     * not in it, so adding text always looks enabled.
     */
    private val listIdButtonNeedHighLight = ArrayList<Int>()

    /**
     * Written only by onSizeHashMapChange, which the timeline manager calls with its current item
     * count.
     */
    private var totalItemInHasMap = 0

    /**
     * All six popups are built once here and share the activity's detail-function container as
     * parent. The popup for typing text is the only one created lazily, on first use.
     */
    init {

        listIdButtonNeedHighLight.add(R.id.btnTextDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnTextEdit)
        listIdButtonNeedHighLight.add(R.id.btnTextAdjust)
        listIdButtonNeedHighLight.add(R.id.btnTextFont)
        listIdButtonNeedHighLight.add(R.id.btnTextTransform)
        listIdButtonNeedHighLight.add(R.id.btnTextAnimation)
        listIdButtonNeedHighLight.add(R.id.btnTextDelete)
        listIdButtonNeedHighLight.add(R.id.btnTextBubble)
        listIdButtonNeedHighLight.add(R.id.btnTextTemplate)

        // Resets the shared visibility flag whenever a new manager is constructed.
        isShow = false

        popupTextFont =
            PopupTextFont(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.font, R.layout.layout_text_font)
        popupTextAnimation =
            PopupTextAnimation(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.txt_animation, R.layout.layout_text_animation)
        popupTextManageAdjust =
            PopupTextManageAdjust(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_function_adjust, R.layout.layout_text_manage_adjust)
        popupTextTemplate =
            PopupTextTemplate(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_function_template_text_editor, R.layout.layout_text_manage_adjust)
        popupTextBubble =
            PopupTextBubble(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.bubble, R.layout.layout_text_bubble)
        popupTextDelete =
            PopupConfirmDelete(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.delete, R.layout.layout_confirm_delete)

    }

    /**
     * Needs layoutButtonChild already inflated. btnClose!! throws if the inflated layout has no
     * btnClose. Only the children of the scroll view's first child get the touch listener. If the
     * scroll view has no child, nothing is wired.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this@ManagerText)


        horizontalScrollView = layoutButtonChild?.findViewById(R.id.horizontalScrollView)
        horizontalScrollView?.let { horizontalScrollView ->
            if (horizontalScrollView.childCount == 0) return@let
            val linearLayout = horizontalScrollView.getChildAt(0) as LinearLayout
            for (i in 0 until linearLayout.childCount) {
                val viewChild: View = linearLayout.getChildAt(i)
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewChild, this@ManagerText)
            }
        }
    }

    /**
     * Passes an empty string so the popup opens blank for a new text. The popup is created once
     * and then reused by showEditText(), so its callbacks stay the same for both paths.
     */
    internal fun showInputText() {
        isUpdateText = false
        if (popupInputText == null) {
            popupInputText =
                PopupInputText(mainEditorActivity, onApplyText = onApplyText, popupInputTextOnDismissListener = popupInputTextOnDismissListener)
        }

        popupInputText?.show("")
    }

    private val onSizeHashMapChange: (Int) -> Unit =
        { countSizeHashMap: Int ->
            totalItemInHasMap = countSizeHashMap
        }

    private val onApplyText: (String) -> Unit =
        ApplyTextListener(mainEditorActivity, this@ManagerText)

    /**
     * Closes the panel when the input popup is dismissed while the timeline holds no text items.
     * Example: the user taps Text with no texts yet, the input opens, and the user dismisses it
     * without applying; the count stays 0, so the panel hides instead of staying open empty.
     */
    private val popupInputTextOnDismissListener: () -> Unit = {
        managerCustomViewItemInTimeLine?.let {
            if (it.countTotalItemInList == 0) {
                hide()
            }
        }
    }

    /**
     * Handles the buttons that act on a selected item. The early return makes them do nothing
     * while no item is selected, which matches their dimmed alpha. Each branch logs an event and
     * pauses preview before it opens anything.
     */
    fun onCustomClick(v: View?) {
        itemStickerSelected?.let {
        } ?: return

        if (v?.id == R.id.btnTextEdit) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_EDIT")
            mainEditorActivity.pausePreview(message = "btnTextEdit")
            val itemSticker =
                mainEditorActivity.customViewMain.controllerTextSticker.itemSticker

            // Reads the text from the controller's itemSticker, not from itemStickerSelected. If
            // the controller has no current sticker, the edit popup does not open.
            if (itemSticker == null) return
            val textString = itemSticker.itemStickerData.textString
            showEditText(textString)
        } else if (v?.id == R.id.btnTextDuplicate) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_DUPLICATE")
            mainEditorActivity.pausePreview(message = "btnTextDuplicate")
            duplicateTextSticker()
        } else if (v?.id == R.id.btnTextFont) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_FONT")
            mainEditorActivity.pausePreview(message = "btnTextFont")
            popupTextFont?.show()
        } else if (v?.id == R.id.btnTextAnimation) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_ANIMATION")
            mainEditorActivity.pausePreview(message = "btnTextAnimation")
            popupTextAnimation?.show()
        } else if (v?.id == R.id.btnTextTransform) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_TRANSFORM")
            mainEditorActivity.pausePreview(message = "btnTextTransform")
            // Each of the three callbacks sets typeControlSticker to TEXT before showing. This
            // tells the shared transform screens that they are acting on a text sticker.
            showManagerTransform(
                mainEditorActivity,
                {
                    MyFirebase.sendEvent(
                        mainEditorActivity, true, "CLICK_BUTTON_TEXT_TRANSFORM_IN"
                    )
                    stickerTransformIn?.typeControlSticker = TypeControlSticker.TEXT
                    stickerTransformIn?.show()
                }, {
                    MyFirebase.sendEvent(
                        mainEditorActivity, true, "CLICK_BUTTON_TEXT_TRANSFORM_OUT"
                    )
                    stickerTransformOut?.typeControlSticker = TypeControlSticker.TEXT
                    stickerTransformOut?.show()
                }, {
                    MyFirebase.sendEvent(
                        mainEditorActivity, true, "CLICK_BUTTON_TEXT_TRANSFORM_COMBO"
                    )
                    stickerTransformCombo?.typeControlSticker = TypeControlSticker.TEXT
                    stickerTransformCombo?.show()
                })

        } else if (v?.id == R.id.btnTextBubble) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_BUBBLE")
            mainEditorActivity.pausePreview(message = "btnTextBubble")

            // Bubble and template open only with a network connection. Otherwise a short
            // no-internet toast is shown and no popup opens.
            if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                popupTextBubble?.show()
            } else {
                Toast.makeText(
                    mainEditorActivity,
                    mainEditorActivity.resources
                        .getString(
                            R.string.general_util_no_internet
                        ),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

        } else if (v?.id == R.id.btnTextAdjust) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_ADJUST")
            mainEditorActivity.pausePreview(message = "btnTextAdjust")

            popupTextManageAdjust?.show()

        } else if (v?.id == R.id.btnTextTemplate) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_TEMPLATE")
            mainEditorActivity.pausePreview(message = "btnTextTemplate")

            if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                popupTextTemplate?.show()
            } else {
                Toast.makeText(
                    mainEditorActivity,
                    mainEditorActivity.resources
                        .getString(
                            R.string.general_util_no_internet
                        ),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else if (v?.id == R.id.btnTextDelete) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_DELETE")
            mainEditorActivity.pausePreview(message = "btnTextDelete")

            popupTextDelete?.setIdMessage(R.string.do_you_want_delete_this_text)
            // onApply is reassigned on every tap, so the delete acts on whatever is selected when
            // the user confirms. The canvas sticker goes first, then the timeline entry under the
            // timeline manager's selected id.
            popupTextDelete?.onApply =
                {
                    mainEditorActivity.pausePreview(message = "btnTextDelete onApply")
                    mainEditorActivity.customViewMain.controllerTextSticker.deleteSticker()
                    managerCustomViewItemInTimeLine?.let {
                        it.delete(
                            it.idHashMapSelected
                        )
                    }
                }
            popupTextDelete?.show()
        }
    }

    /**
     * Touch entry point. The main Text button, close and add work whether or not an item is
     * selected. Every other view falls through to onCustomClick(), which requires a selection.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnText) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT")
            show()
        } else if (v == btnClose) {
            hide()
        } else if (v?.id == R.id.btnTextAdd) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TEXT_ADD")
            mainEditorActivity.pausePreview(message = "btnTextAdd")
            showInputText()
        } else {
            onCustomClick(v)
        }
    }

    private fun fillData() {
    }

    /**
     * Inflation and listener setup run inside a GlobalScope coroutine. Adding views to the
     * activity's hierarchy, loading icons and setting visibility are posted back to the UI thread.
     * Inside that block, loadIcon() must run before lowAlphaForItemUnSelected(), because the
     * dimming walks listButton, which loadIcon() fills.
     */
    private fun initLayoutButtonChild(AfterInitViewChild: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(mainEditorActivity, R.layout.layout_button_child_text, null) as LinearLayoutCustom?
            layoutButtonChild?.onVisibilityChanged = LayoutButtonChildListener(this@ManagerText)

            // An empty click listener makes the strip clickable, so taps on its blank areas are
            // taken by it instead of reaching the views underneath.
            layoutButtonChild?.setOnClickListener { }
            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)

            findViewById()

            layoutContainer = View.inflate(mainEditorActivity, R.layout.layout_manager_item, null) as FrameLayout?
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(mainEditorActivity, layoutContainer!!)
            managerCustomViewItemInTimeLine?.setOnSizeHashMapChange(onSizeHashMapChange)

            managerCustomViewItemInTimeLine?.setOnCallBackForParentItemUnSelected(ChildItemUnselectedListener(this@ManagerText))

            managerCustomViewItemInTimeLine?.setOnCallBackForParentItemIsSelected(ChildItemDefaultAlphaListener(this@ManagerText))

            mainEditorActivity.runOnUiThread {
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)

                layoutContainerLockableScrollView?.addView(layoutContainer)

                loadIcon()

                // Passing -1 starts with no selection, so the item buttons begin dimmed.
                lowAlphaForItemUnSelected(-1)

                layoutButtonChild?.visibility = View.GONE

                layoutContainer?.visibility = View.GONE

                // Called last, once both layouts are attached and hidden.
                AfterInitViewChild()
            }
        }
    }

    /**
     * Icons are matched to buttons by child position, so this list must follow the child order of
     * layoutListButton. A layout with more than ten children would index past the list. Each call
     * also appends to listButton.
     */
    private fun loadIcon() {
        val iconResource = ArrayList<Int>()
        iconResource.add(R.drawable.ic_add_text_main_function)
        iconResource.add(R.drawable.ic_edit_text)
        iconResource.add(R.drawable.ic_duplicate_main_function)
        iconResource.add(R.drawable.ic_adjust_main_function)
        iconResource.add(R.drawable.ic_font_text_main_function)
        iconResource.add(R.drawable.ic_transform)
        iconResource.add(R.drawable.ic_animation)
        iconResource.add(R.drawable.ic_bubble_ui)
        iconResource.add(R.drawable.ic_text_template)
        iconResource.add(R.drawable.ic_delete_main_function)

        for (i in 0 until layoutListButton!!.childCount) {
            val linearLayout = layoutListButton!!.getChildAt(i) as LinearLayout
            val icon = linearLayout.findViewById<ImageView>(butterknife.R.id.icon)
            Glide.with(mainEditorActivity).asDrawable()
                .load(iconResource[i])
                .into(icon)

            listButton.add(linearLayout)
        }
    }

    /**
     * Collects views from the activity and starts the asynchronous inflation. The ActivityResult
     * API requires registerForActivityResult to be called before the activity reaches STARTED, so
     * init() must run early in the activity's lifecycle.
     */
    fun init() {
        btnText = mainEditorActivity.findViewById(R.id.btnText)
        layoutContainerLockableScrollView = mainEditorActivity.layoutContainerLockableScrollView
        layoutParentMainFunctionBottom = mainEditorActivity.layoutParentMainFunctionBottomLayer1
        layoutParentForDetailFunction = mainEditorActivity.layoutParentForDetailFunction
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnText!!, this@ManagerText)

        resultLauncher = mainEditorActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
        }

        initLayoutButtonChild(AfterInitViewChild = InitNoOp)
    }

    /**
     * Besides hiding both layouts, this hides the item border and the touch overlay. It also
     * clears the selection through lowAlphaForItemUnSelected(-1), so reopening starts with no item
     * selected.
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
     * fitWidthButton() runs on the calling thread before the UI-thread block. Both depend on
     * init() having finished inflation.
     */
    private fun show(AfterShowed: () -> Unit = ShowEmptyCallback) {
        fitWidthButton()

        mainEditorActivity.runOnUiThread {
            mainEditorActivity.layoutAddMusic?.visibility = View.GONE

            mainEditorActivity.pausePreview(message = ManagerText::class.java.simpleName + " Show")

            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)

            // The callback passed to showLayout wraps AfterShowed. showLayout runs it only when
            // the panel goes from hidden to shown.
            showLayout(ShowTextInputWhenEmpty(AfterShowed, this@ManagerText))

            // Sticker events from the canvas go to this manager's listener only while the panel is
            // shown this way.
            mainEditorActivity.customViewMain.controllerTextSticker.setOnControllerStickerListener(
                onControllerStickerListener
            )

            mainEditorActivity.managerLineColor?.hide()
        }
    }

    /**
     * Calling this while already shown skips the reset and the callback. The touch overlay is
     * still switched to TEXT mode and made visible on every call.
     */
    private fun showLayout(callbackAfterShowed: () -> Unit) {
        MyLog.d(tag, "showLayout")
        if (isShow) {
        } else {

            fillData()

            layoutButtonChild?.visibility = View.VISIBLE
            layoutContainer?.visibility = View.VISIBLE

            Log.d(tag, "showLayout " + layoutContainer?.childCount)

            horizontalScrollView?.scrollX = 0
            isShow = true

            callbackAfterShowed()
        }
        mainEditorActivity.viewTouch.setTypeTouch(CustomViewTouch.TEXT)
        mainEditorActivity.viewTouch.visibility = View.VISIBLE
    }

    /**
     * Takes the list from its head, so the caller's list is emptied as stickers are added. The
     * next item starts only from the previous item's addSuccess callback, which keeps the adds in
     * order. Example: with three items, three createTextSticker calls run one after another. The
     * fourth call sees size 0, hides the panel and calls onDone. An empty list hides and finishes
     * at once.
     */
    fun addListItemStickerData(
        listItemStickerData: ArrayList<ItemStickerData>,
        onDone: () -> Unit
    ) {
        if (listItemStickerData.size == 0) {
            hide()
            onDone()
            return
        }
        val itemStickerData = listItemStickerData[0]
        listItemStickerData.removeAt(0)

        createTextSticker(
            itemStickerData,
            addSuccess = { addListItemStickerData(listItemStickerData, onDone) })
    }

    private val onControllerStickerListener: ControllerStickerListener =
        ControllerStickerListenerImpl(mainEditorActivity, this@ManagerText)

    /**
     * Runs on the UI thread. The line-colour bitmap refresh is launched in a background coroutine
     * and not awaited before managerLineColor is shown.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            mainEditorActivity.layoutAddMusic?.visibility = View.VISIBLE

            GlobalScope.launch { refreshLineColorBitmap() }
            mainEditorActivity.managerLineColor?.show()
        }

    }

    /**
     * Gives every button in the strip the width of the widest one. AppUtil.getWidthHeightView
     * takes the first child and a callback; the callback ignores its width and height and measures
     * every child itself. Example: children of width 80, 96 and 72 px all become 96 px wide, and
     * each calls requestLayout.
     */
    private fun fitWidthButton() {
        val view1 = layoutListButton!!.getChildAt(0)
        AppUtil.getWidthHeightView(
            view1,
            onView =
                { width: Int, height: Int ->
                    var maxWidth = 0
                    val linearLayout = layoutListButton!!
                    for (i in 0 until linearLayout.childCount) {
                        val childWidth = linearLayout.getChildAt(i).width
                        maxWidth = Math.max(childWidth, maxWidth)
                    }
                    for (i in 0 until linearLayout.childCount) {
                        linearLayout.getChildAt(i).layoutParams.width = maxWidth
                        linearLayout.getChildAt(i).requestLayout()
                    }
                }
        )
    }

    /**
     * Places a new text at the current playhead, CustomViewMain.indexFrame. The timeline item is
     * added only after the canvas controller reports success. onDone is handed on to
     * UpdateTextStickerHandler rather than called here.
     */
    internal fun createTextSticker(str: String, onDone: () -> Unit = CreateTextStickerNoOp) {
        mainEditorActivity.customViewMain.controllerTextSticker.addStickerTypeText(
            str,
            onSuccess = { itemSticker: ItemSticker ->
                managerCustomViewItemInTimeLine?.let {
                    it.addItemTextSticker(
                        itemSticker,
                        CustomViewMain.indexFrame,
                        UpdateTextStickerHandler(this@ManagerText, onDone, itemSticker)
                    )
                }
            })
    }

    /**
     * Rebuilds a sticker from stored data at its saved startIndexFrame. The loading and duplicate
     * paths use this. addSuccess is handed to AddTextStickerHandler, which is where
     * addListItemStickerData continues its chain.
     */
    fun createTextSticker(
        itemStickerData: ItemStickerData,
        addSuccess: () -> Unit
    ) {
        // Tao 1 text moi
        mainEditorActivity.customViewMain.controllerTextSticker.addStickerTypeText(
            itemStickerData,
            onSuccess = { itemSticker: ItemSticker ->
                managerCustomViewItemInTimeLine?.let {
                    it.addItemTextSticker(
                        itemSticker,
                        itemStickerData.startIndexFrame,
                        AddTextStickerHandler(this@ManagerText, addSuccess, itemSticker)
                    )
                }
            })
    }

    /**
     * Back-press handler. It returns false when it closed one layer, so the press is used up, and
     * true only when nothing in the text feature is open. Layers are checked innermost first:
     * transform screens, the transform button strip, each popup, and finally the panel itself. The
     * !! means the transform managers and all popups must exist by now.
     */
    fun isBackContinue(): Boolean {

        if (!stickerTransformIn!!.isBackContinue()) return false

        if (!stickerTransformOut!!.isBackContinue()) return false

        if (!stickerTransformCombo!!.isBackContinue()) return false

        if (layoutButtonChildEditorTransform != null && layoutButtonChildEditorTransform!!.visibility == View.VISIBLE) {
            hideLayoutButtonChildEditorTransform()
            return false
        }

        if (!popupTextManageAdjust!!.isBackContinue()) {
            return false
        }

        if (!popupTextFont!!.isBackContinue()) {
            return false
        }

        if (!popupTextAnimation!!.isBackContinue()) {
            return false
        }

        if (!popupTextBubble!!.isBackContinue()) {
            return false
        }

        if (!popupTextTemplate!!.isBackContinue()) {
            return false
        }

        if (!popupTextDelete!!.isBackContinue()) {
            return false
        }

        if (isShow) {
            hide()
            return false
        }

        return true
    }


    /**
     * Alpha is restored on the UI thread asynchronously, but the selection and the controller's
     * selected index change right away. If no timeline item has this id, itemStickerSelected
     * becomes null and the controller index is left unchanged.
     */
    fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.runOnUiThread {
            for (button in listButton) {
                button.alpha = 1.0f
            }
        }
        itemStickerSelected = managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
        itemStickerSelected?.let {
            mainEditorActivity.customViewMain.controllerTextSticker.setIndexStickerSelected(it.idSticker)

            mainEditorActivity.customTimelineVideo?.managerPhotos?.let {
                it.controllerPhotos?.refreshDraw()
            }
        }

    }

    /**
     * Clears the selection at once; the dimming runs later on the UI thread. Index -1 deselects on
     * the canvas controller, and the photo strip is then redrawn.
     */
    fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        mainEditorActivity.runOnUiThread {
            for (button in listButton) {
                if (listIdButtonNeedHighLight.contains(button.id)) {
                    button.alpha = 0.5f
                }
            }
        }

        mainEditorActivity.customViewMain.controllerTextSticker.setIndexStickerSelected(-1)
        mainEditorActivity.customTimelineVideo?.managerPhotos?.let {
            it.controllerPhotos?.refreshDraw()
        }
    }

    /**
     * Opens the same popup as showInputText() but pre-filled with the current text. isUpdateText
     * is set first, so applying edits the text rather than adding a new one.
     */
    fun showEditText(str: String) {
        isUpdateText = true
        if (popupInputText == null) {
            popupInputText = PopupInputText(
                mainEditorActivity,
                onApplyText = onApplyText,
                popupInputTextOnDismissListener = popupInputTextOnDismissListener
            )
        }

        popupInputText?.show(str)
    }

    /**
     * Duplicates the current sticker at the playhead, keeping its length and the relative start of
     * its out-animation. Example: a start of 100, an end of 200 and an out-start of 180 give
     * countFrame 100 and percent 0.8. At playhead 450 with totalFrame 500, the end 550 is clamped
     * to 500. The out-start becomes 450 + 50 * 0.8 = 490.
     */
    private fun duplicateTextSticker() {
        itemStickerSelected?.let {
        } ?: return

        val itemSticker = mainEditorActivity.customViewMain.controllerTextSticker.itemStickerCurrent
        // Works on the object returned by clone_2(). The duplicate's frames are changed there,
        // before it is passed to createTextSticker().
        val itemStickerData: ItemStickerData = itemSticker?.itemStickerData?.clone_2() ?: return

        // So khung hinh cua sticker nay
        val countFrame = itemStickerData.endIndexFrame - itemStickerData.startIndexFrame

        val percentStartFrameOut =
            (itemStickerData.animTextModel.startIndexFrameOut - itemStickerData.startIndexFrame) / countFrame.toFloat()

        itemStickerData.startIndexFrame = CustomViewMain.indexFrame
        itemStickerData.endIndexFrame = itemStickerData.startIndexFrame + countFrame
        // Clamping to totalFrame can shorten the copy. The out-animation start is therefore
        // computed from the clamped range, not from countFrame.
        if (itemStickerData.endIndexFrame > CustomViewMain.totalFrame) {
            itemStickerData.endIndexFrame = CustomViewMain.totalFrame
        }

        itemStickerData.animTextModel.startIndexFrameOut =
            itemStickerData.startIndexFrame + ((itemStickerData.endIndexFrame - itemStickerData.startIndexFrame) * percentStartFrameOut).toInt()

        // Keeps the out-animation from starting after the sticker ends.
        if (itemStickerData.animTextModel.startIndexFrameOut > itemStickerData.endIndexFrame) {
            itemStickerData.animTextModel.startIndexFrameOut = itemStickerData.endIndexFrame
        }

        MyLog.d("LOC_VP_TEXT_ANIM", "FrameOut=" + itemStickerData.animTextModel.startIndexFrameOut)
        MyLog.d("LOC_VP_TEXT_ANIM", "percent=$percentStartFrameOut")

        // A playhead at the last frame leaves zero length after clamping. Such a duplicate is
        // refused with a toast instead of being created.
        if (itemStickerData.startIndexFrame == itemStickerData.endIndexFrame) {
            T.show(
                mainEditorActivity.getString(R.string.message_duplicate_failed),
                Toast.LENGTH_SHORT
            )
            return
        }

        createTextSticker(itemStickerData, DuplicateTextStickerNoOp)
    }

    /**
     * Projects with no text data finish at once. Otherwise the saved list is replayed through
     * addListItemStickerData(), which empties it as it goes.
     */
    fun loadProject(onDone: () -> Unit) {
        val listItemStickerData = mainEditorActivity.videoData?.text?.listItemStickerData
        if (listItemStickerData == null) {
            onDone()
            return
        }
        addListItemStickerData(listItemStickerData, onDone)
    }

    private fun applyFullTimeVideo() {
        itemStickerSelected?.let { item ->
            item.itemViewData.startIndexFrame = 0
            item.itemViewData.endIndexFrame = CustomViewMain.totalFrame
            item.setWidthViewRoot(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
            item.translateToPx(0f)

            val itemStickerCurrent =
                mainEditorActivity.customViewMain.controllerTextSticker.itemStickerCurrent
            itemStickerCurrent?.let {
                itemStickerCurrent.itemStickerData.startIndexFrame =
                    item.itemViewData.startIndexFrame
                itemStickerCurrent.itemStickerData.endIndexFrame = item.itemViewData.endIndexFrame
            }

            managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(item.itemViewData.keyInHasMap)

            mainEditorActivity.showToastApplyFullTime()
        }

    }
    /**
     * The companion flag is a single value for the whole process, not one per ManagerText
     * instance.
     */
    companion object {
        var isShow = false
    }
}
