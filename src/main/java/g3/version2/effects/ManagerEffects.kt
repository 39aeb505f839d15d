/*
 * Runs the effects panel of the editor. The panel holds a button bar and a timeline of effect
 * items. initLayoutButtonChild inflates the views in a coroutine, attaches them on the UI thread,
 * and wires selection callbacks from ManagerCustomViewItemInTimeLine: selecting an item brightens
 * the duplicate, adjust and delete buttons, and unselecting dims them again. Taps arrive at
 * OnCustomClick, which handles open, close and add itself and passes the rest to onCustomClick.
 * Saved effects are rebuilt by loadProject, which feeds entries one by one through addItem and
 * findAndNewItem into the effect controller's category lists. Visibility lives in the companion
 * isShow, so every instance shares it.
 */
package g3.version2.effects

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide

import g3.version2.customview.LinearLayoutCustom
import g3.version2.effects.define.ItemEffect
import g3.version2.effects.define.ItemVideoEffect
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import java.util.ArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.T

/**
 * Implements OnCustomClickListener so the effects button, the close button and each child of the
 * scrolling button row report taps to OnCustomClick.
 */
class ManagerEffects(val mainEditorActivity: MainEditorActivity) : OnCustomClickListener {
    /**
     * Holds the timeline item views. It is inflated in initLayoutButtonChild and added to
     * layoutContainerLockableScrollView.
     */
    private var layoutContainer: FrameLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    private var layoutListButton: LinearLayout? = null
    private var btnClose: LinearLayout? = null
    private var btnEffects: LinearLayout? = null
    private var layoutParentForDetailFunction: FrameLayout? = null

    /**
     * Bar holding the effect buttons. When it becomes GONE, its onVisibilityChanged callback runs
     * hideLayout, so the panel state resets even when another panel hides it.
     */
    private var layoutButtonChild: LinearLayoutCustom? = null

    /**
     * Set by defaultAlphaForItem and cleared by lowAlphaForItemUnSelected. While it is null,
     * onCustomClick ignores the duplicate, adjust and delete buttons.
     */
    var itemStickerSelected: CustomViewItemEffect? = null

    private var popupEffectAdjust: PopupEffectAdjust? = null
    private var popupEffectDelete: PopupConfirmDelete? = null
    private var popupEffectAdd: PopupEffectAdd? = null

    private val tag = "ManagerEffects"
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null


    /**
     * Filled by loadIcon in child order. Both alpha methods walk this list, so it is empty, and
     * they change nothing, until loadIcon has run.
     */
    private val listButton = ArrayList<LinearLayout>()
    /**
     * Buttons dimmed to 0.5 alpha when nothing is selected. The add button is not listed, so it
     * always stays at full alpha.
     */
    private val listIdButtonNeedHighLight = ArrayList<Int>()
    var heightItem = 0
    var widthItem = 0
    /**
     * Cleared to -1 by deleteEffectByKeyEffect once the keyed effect has been removed.
     */
    var keyEffectPreview: Long = 0
        set(value) {
            MyLog.d("keyEffectPreview", "keyEffectPreview = $value")
            field = value
        }
    /**
     * The JvmName keeps this explicit setter from clashing on the JVM with the property's own
     * generated setKeyEffectPreview.
     */
    @JvmName("setKeyEffectPreviewJava") fun setKeyEffectPreview(value: Long) { keyEffectPreview = value }
    /**
     * Captures CustomViewMain.indexFrame when a duplicate is made or the add popup opens.
     */
    var saveIndexFrameCurrentOfVideo: Int = 0
        set(value) {
            MyLog.d("saveIndexFrameCurrentOfVideo", "saveIndexFrameCurrentOfVideo = $value")
            field = value
        }
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    /**
     * Updated only through onSizeHashMapChange, which the timeline manager calls with its new
     * size.
     */
    private var totalItemInHasMap: Int = 0
    /**
     * Assigned in the init block, before initLayoutButtonChild hands it to the timeline manager.
     */
    private var onSizeHashMapChange: (Int) -> Unit

    init {
        // The companion flags are shared, so building a new manager resets the panel state for
        // every instance.
        isShow = false
        ManagerEffects.isAllowHideLoading = true
        listIdButtonNeedHighLight.add(R.id.btnEffectDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnEffectAdjust)
        listIdButtonNeedHighLight.add(R.id.btnEffectDelete)
        // All three popups attach to the activity's layoutParentForDetailFunction and are built
        // once, here, for the manager's whole life.
        popupEffectAdjust = PopupEffectAdjust(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.adjust, R.layout.layout_effect_adjust)
        popupEffectDelete = PopupConfirmDelete(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.delete, R.layout.layout_confirm_delete)
        popupEffectAdd = PopupEffectAdd(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.txt_effects, R.layout.layout_effect_add)
        popupEffectAdd?.apply {
            // The add popup starts fetching its data as soon as the manager is built. The
            // completion callback is empty.
            fetchDataFromUrl {
            }
        }
        onSizeHashMapChange = {
            totalItemInHasMap = it
        }
    }

    /**
     * Within each category, a non-empty typeDefineEffect is matched against keyDefineEffect;
     * otherwise positionInAdapter is matched against indexPositionInAdapterOld. Example: keyEffect
     * "Dark" with an empty typeDefineEffect and position 3 searches managerItemDarkEffect for the
     * entry whose old index is 3.
     */
    private fun addItem(itemDataEffect: ItemEffectData, onAddSuccess: () -> Unit) {
        val controllerVideoEffect = mainEditorActivity.customViewMain?.controllerVideoEffects
        val position = itemDataEffect.positionInAdapter
        val keyDefineEffect = itemDataEffect.typeDefineEffect
        MyLog.d("loadProjectNextEffect", "addItem itemDataEffect.keyInHasMap = ${itemDataEffect.keyInHasMap} itemDataEffect.keyTypeCateEffect = ${itemDataEffect.keyEffect}")
        MyLog.d("loadProjectNextEffect", "position = $position keyDefineEffect = $keyDefineEffect")
        // keyEffect picks the category list to search. An unknown value adds nothing and calls
        // onAddSuccess, so a loadProject chain goes on.
        when (itemDataEffect.keyEffect) {
            "SERVER"-> {
                // SERVER items skip the category lists: a fresh ItemVideoEffect builds the item
                // through newItemLocal and forwards onAddSuccess.
                ItemVideoEffect(mainEditorActivity,controllerVideoEffect as ControllerEffects).newItemLocal(mainEditorActivity, controllerVideoEffect, managerCustomViewItemInTimeLine!!, itemDataEffect, onAddSuccess)
            }
            "Body" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemCateBodyEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemCateBodyEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }

            "Dark" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemDarkEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemDarkEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            "Basic" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemBasicEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemBasicEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            "Bling" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemBlingEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemBlingEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            "Comic" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemComicEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemComicEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            "Party" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerPartyItemEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerPartyItemEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            "Split" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemSplitEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemSplitEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            "Variety" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemVarietyEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemVarietyEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }

            "Glitch" -> {
                if (keyDefineEffect.isNotEmpty()) {
                    findAndNewItem(keyDefineEffect, controllerVideoEffect!!.managerItemGlitchEffect!!.listObject, itemDataEffect, onAddSuccess)
                } else {
                    findAndNewItem(position, controllerVideoEffect!!.managerItemGlitchEffect!!.listObject, itemDataEffect, onAddSuccess)
                }
            }
            else -> onAddSuccess()
        }
    }

    /**
     * stepPercent is each item's share of the progress, set by loadProject. percentCurrent adds
     * one step per finished item.
     */
    var stepPercent = 0f
    var percentCurrent = 0f
    private fun addListItemEffectData(
        listItemEffectData: ArrayList<ItemEffectData>,
        onDone: () -> Unit,
        onPercent: (percent: Float) -> Unit
    ) {
        if (listItemEffectData.size != 0) {
            // The clone flag depends on isFromTheme: theme items are cloned with false and all
            // others with true.
            val itemEffect =
                if (listItemEffectData[0].isFromTheme) listItemEffectData[0].clone(false) else listItemEffectData[0].clone(
                    true
                )
            // Removing the head consumes the caller's list, so it is empty once loading finishes.
            listItemEffectData.removeAt(0)
            MyLog.d(
                "loadProjectNextEffect",
                "addListItemEffectData listItemEffectData.size = ${listItemEffectData.size}"
            )
            // Items load one at a time. The next one starts only from inside the previous item's
            // onAddSuccess, so items keep their list order. If any item never calls back, the
            // chain stops and onDone is never called.
            addItem(itemEffect) {
                percentCurrent += stepPercent
                onPercent(percentCurrent)
                addListItemEffectData(listItemEffectData, onDone, onPercent)
            }
        } else {
            MyLog.d("loadProjectNextEffect", "addListItemEffectData listItemEffectData.size = 0")
            // Once the list is used up, the panel is hidden, the final percent is reported, and
            // only then is onDone called.
            hide()
            onPercent(percentCurrent)
            onDone()
        }
    }

    /**
     * Called when a timeline item is selected. Setting indexKeyCurrent makes the controller's
     * "current" operations (delete, get current) act on this key. All buttons return to full
     * alpha, and the item view is cached for onCustomClick.
     */
    fun defaultAlphaForItem(idHasMap: Long) {
        val customViewMain = mainEditorActivity.customViewMain
        customViewMain?.controllerVideoEffects?.indexKeyCurrent = idHasMap
        mainEditorActivity.runOnUiThread {
            for (view in listButton) {
                view.alpha = 1.0f
            }
        }
        // The nullable cast gives null when no item has this key, which leaves the action buttons
        // inactive.
        itemStickerSelected = managerCustomViewItemInTimeLine?.getItem(idHasMap) as CustomViewItemEffect?
    }

    /**
     * The controller drops its current effect, then the timeline drops the item with
     * idHashMapSelected, then the preview redraws. Both must point at the same item, which
     * defaultAlphaForItem arranges when it sets indexKeyCurrent.
     */
    private fun deleteEffectCurrent() {
        val customViewMain = mainEditorActivity.customViewMain
        customViewMain?.controllerVideoEffects?.deleteItemEffectCurrent()
        managerCustomViewItemInTimeLine?.apply {
            delete(idHashMapSelected)
        }
        mainEditorActivity.refreshDraw()
    }

    /**
     * The copy keeps the original's length but starts at the playhead. Example: an item spanning
     * frames 100–160 (length 60) with the playhead at 950 and totalFrame 1000 becomes 950–1010,
     * clamped to 950–1000. With the playhead at 1000 the span is empty, so a toast appears and
     * nothing is added.
     */
    private fun duplicate() {
        if (itemStickerSelected != null) {
            val customViewMain = mainEditorActivity.customViewMain
            val findByKeyHasMapForCurrentItem = customViewMain?.controllerVideoEffects?.getItemEffectCurrent()
            if (findByKeyHasMapForCurrentItem != null) {
                // Runs before the clone, so whatever it writes into the item's data is carried
                // into the copy.
                findByKeyHasMapForCurrentItem.saveJsonObjectDataOfItem()
                saveIndexFrameCurrentOfVideo = CustomViewMain.indexFrame
                val newItemData = findByKeyHasMapForCurrentItem.itemEffectData.clone()
                newItemData.isReloadFromCache = true
                val distance = newItemData.endIndexFrame - newItemData.startIndexFrame
                newItemData.startIndexFrame = CustomViewMain.indexFrame
                newItemData.endIndexFrame = newItemData.startIndexFrame + distance
                if (newItemData.endIndexFrame > CustomViewMain.totalFrame) newItemData.endIndexFrame = CustomViewMain.totalFrame
                if (newItemData.startIndexFrame == newItemData.endIndexFrame) {
                    T.show(
                        mainEditorActivity.getString(R.string.message_duplicate_failed),
                        Toast.LENGTH_SHORT
                    )
                    return
                }
                // The duplicate goes through the same addItem path as loading, but its completion
                // callback is empty.
                addItem(newItemData) {
                }
            }
        }
    }

    private fun fillData() {
    }

    /**
     * Finds the entry by adapter position. If there is no controller, it returns without calling
     * onAddSuccess, so a loadProject chain stops there.
     */
    private fun findAndNewItem(position: Int, list: java.util.ArrayList<ItemEffect>, itemDataEffect: ItemEffectData, onAddSuccess: () -> Unit) {
        val controllerVideoEffect = mainEditorActivity.customViewMain?.controllerVideoEffects ?: return
        list.forEach {
            // Only the first match is used. With no match nothing is created and onAddSuccess is
            // called so a load chain can go on.
            if (it.indexPositionInAdapterOld == position) {
                it.baseItemEffect.newItem(mainEditorActivity, controllerVideoEffect as ControllerEffects, managerCustomViewItemInTimeLine!!, itemDataEffect, onAddSuccess)
                return
            }
        }
        onAddSuccess()
    }

    /**
     * Finds the entry by define key, with the same rules as the position version: the first match
     * wins, and a missing controller ends without a callback.
     */
    private fun findAndNewItem(keyDefineEffect: String, list: java.util.ArrayList<ItemEffect>, itemDataEffect: ItemEffectData, onAddSuccess: () -> Unit) {
        val controllerVideoEffect = mainEditorActivity.customViewMain?.controllerVideoEffects ?: return
        list.forEach {
            if (it.keyDefineEffect == keyDefineEffect) {
                it.baseItemEffect.newItem(mainEditorActivity, controllerVideoEffect as ControllerEffects, managerCustomViewItemInTimeLine!!, itemDataEffect, onAddSuccess)
                return
            }
        }
        onAddSuccess()
    }

    /**
     * Hooks the scale-on-touch listener to the close button and to every child of the scroll
     * view's first child. All their taps end up in OnCustomClick.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this@ManagerEffects)

        horizontalScrollView = layoutButtonChild?.findViewById(R.id.horizontalScrollView)
        horizontalScrollView?.apply {
            // Only the scroll view's first child is looked at, and it is cast to LinearLayout.
            if (childCount != 0) {
                val layout = getChildAt(0) as LinearLayout
                for (index in 0 until layout.childCount) {
                    layout.getChildAt(index).apply {
                        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                            this,
                            this@ManagerEffects
                        )
                    }
                }
            }
        }
    }

    /**
     * Waits until the first button has a measured size, then gives every button the widest width
     * in the row. Example: widths 80, 96, 72 and 90 all become 96.
     */
    private fun fitWidthButton() {
        AppUtil.getWidthHeightView(layoutListButton!!.getChildAt(0)) { _, _ ->
            val max = layoutListButton!!.childCount
            var maxWidth = 0
            for (index in 0 until max) {
                val view = layoutListButton!!.getChildAt(index)
                maxWidth = view.width.coerceAtLeast(maxWidth)
            }
            for (index in 0 until max) {
                layoutListButton!!.getChildAt(index).apply {
                    layoutParams.width = maxWidth
                    requestLayout()
                }
            }
        }
    }

    /**
     * Along with hiding both layouts, it calls lowAlphaForItemUnSelected, which clears the
     * selection and sets the controller's indexKeyCurrent to -1.
     */
    fun hideLayout() {
        layoutButtonChild?.apply {
            visibility = View.GONE
        }
        layoutContainer?.apply {
            visibility = View.GONE
        }
        isShow = false

        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()

        lowAlphaForItemUnSelected(-1)
    }

    /**
     * Inflation and view lookup run in a GlobalScope coroutine. Adding views to the window,
     * loading icons and hiding the layouts happen on the UI thread, and onDone is called only
     * after all of that.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(
                mainEditorActivity,
                R.layout.layout_button_child_effects,
                null
            ) as LinearLayoutCustom
            layoutButtonChild?.apply {
                onVisibilityChanged = { _, visibility ->
                    if (visibility == View.GONE) {
                        mainEditorActivity.runOnUiThread {
                            hideLayout()
                        }
                    }
                }
            }
            layoutButtonChild?.apply {
                // An empty listener makes the bar clickable, so taps on its blank area are
                // consumed instead of reaching views beneath it.
                setOnClickListener {

                }
            }

            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)

            findViewById()

            layoutContainer = View.inflate(
                mainEditorActivity,
                R.layout.layout_manager_item,
                null
            ) as FrameLayout

            // The timeline manager exists only from this point on, yet addItem, findAndNewItem and
            // the SERVER branch dereference it with !!.
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(mainEditorActivity, layoutContainer!!)
            managerCustomViewItemInTimeLine?.onSizeHashMapChange = onSizeHashMapChange

            managerCustomViewItemInTimeLine?.onCallBackForParentItemUnSelected = {
                lowAlphaForItemUnSelected(it)
            }
            managerCustomViewItemInTimeLine?.onCallBackForParentItemIsSelected = {
                defaultAlphaForItem(it)
            }

            mainEditorActivity.runOnUiThread {
                layoutButtonChild?.apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                }
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)

                layoutContainer?.apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
                layoutContainerLockableScrollView?.addView(layoutContainer)

                // loadIcon fills listButton, so it has to run before lowAlphaForItemUnSelected, or
                // the dimming would find no buttons.
                loadIcon()

                lowAlphaForItemUnSelected(-1)
                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE

                onDone()
            }
        }
    }

    /**
     * Icons are matched by child index: child 0 gets ic_add, then duplicate, adjust and delete.
     * Each call also appends the buttons to listButton again.
     */
    private fun loadIcon() {
        val listIconResButton = ArrayList<Int>()
        listIconResButton.add(R.drawable.ic_add)
        listIconResButton.add(R.drawable.ic_duplicate_main_function)
        listIconResButton.add(R.drawable.ic_adjust_main_function)
        listIconResButton.add(R.drawable.ic_delete_main_function)

        val totalChild = layoutListButton!!.childCount
        for (i in 0 until totalChild) {
            val child = layoutListButton!!.getChildAt(i)
            val layoutButton = child as LinearLayout
            val imageView = layoutButton.findViewById<ImageView>(butterknife.R.id.icon)
            Glide.with(mainEditorActivity).asDrawable().load(listIconResButton[i]).into(imageView)
            listButton.add(layoutButton)
        }
    }

    /**
     * Runs when a timeline item is unselected and when the panel is built or hidden. It clears the
     * selection, sets indexKeyCurrent to -1 and dims only the buttons listed in
     * listIdButtonNeedHighLight.
     */
    fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        val customViewMain = mainEditorActivity.customViewMain
        customViewMain?.controllerVideoEffects?.indexKeyCurrent = -1 // no one in item edit
        mainEditorActivity.runOnUiThread {
            for (view in listButton) {
                if (listIdButtonNeedHighLight.contains(view.id)) {
                    view.alpha = 0.5f
                }
            }
        }
    }

    /**
     * fitWidthButton runs before the UI-thread block and applies its widths only after
     * measurement. The preview is paused and sibling panels hidden before the panel appears. If
     * the timeline is empty, the add popup opens at once.
     */
    private fun show(onDone: () -> Unit = {}) {
        fitWidthButton()
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.layoutAddMusic?.visibility = View.GONE
            mainEditorActivity.pausePreview(null, "Show Manager Effect")
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
            showLayout {
                if (managerCustomViewItemInTimeLine?.countTotalItemInList == 0) {
                    showPopupAdd()
                }
                onDone()
            }
        }
    }

    /**
     * This is guarded by isShow. When the panel is already shown, onDone is never called, so
     * show's empty-timeline check and its onDone are skipped.
     */
    private fun showLayout(onDone: () -> Unit) {
        MyLog.d(tag, "showLayout")
        if (!isShow) {
            fillData()
            layoutButtonChild?.apply {
                visibility = View.VISIBLE
            }
            layoutContainer?.apply {
                visibility = View.VISIBLE
            }
            MyLog.d(tag, "showLayout ${layoutContainer?.childCount}")
            horizontalScrollView?.scrollX = 0
            isShow = true
            onDone()
        }
    }

    /**
     * onCancel is replaced on every call. Cancelling while the timeline has no items closes the
     * whole panel.
     */
    fun showPopupAdd() {
        saveIndexFrameCurrentOfVideo = CustomViewMain.indexFrame
        popupEffectAdd?.apply {
            onCancel = {
                if (managerCustomViewItemInTimeLine?.countTotalItemInList == 0) {
                    this@ManagerEffects.hide()
                }
            }
            show()
        }
    }

    /**
     * Open, close and add are checked first. Add therefore works with no item selected, while
     * every other button goes through onCustomClick's selection check.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnEffects) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EFFECTS")
            show()
            return
        }
        if (v == btnClose) {
            hide()
            return
        }
        if (v?.id == R.id.btnEffectAdd) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EFFECTS_ADD")
            mainEditorActivity.pausePreview(null, "showPopupAdd effect")
            showPopupAdd()
            return
        }
        onCustomClick(v)
    }

    /**
     * Removes an effect by its key rather than by the current selection, from both the controller
     * and the timeline, then redraws.
     */
    fun deleteEffectByKeyEffect(keyEffectNeedDelete: Long) {
        val customViewMain = mainEditorActivity.customViewMain
        customViewMain?.controllerVideoEffects?.deleteItemEffectByKey(keyEffectNeedDelete)
        managerCustomViewItemInTimeLine?.delete(keyEffectNeedDelete)
        mainEditorActivity.refreshDraw()
        keyEffectPreview = -1L
    }

    /**
     * Posted to the UI thread so it can be called from background callbacks such as the end of
     * addListItemEffectData.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            mainEditorActivity.layoutAddMusic?.visibility = View.VISIBLE
            CustomViewMain.preview = false
        }
    }

    /**
     * Looks up the host views in the activity, registers the effects button right away, then
     * starts the asynchronous inflation, whose onDone is empty.
     */
    fun init() {
        btnEffects = mainEditorActivity.findViewById(R.id.btnEffect)
        layoutContainerLockableScrollView = mainEditorActivity.findViewById(R.id.layoutContainerLockableScrollView)
        layoutParentMainFunctionBottom = mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        layoutParentForDetailFunction = mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEffects!!, this)
        initLayoutButtonChild {
        }
    }

    /**
     * Returns false when one of these consumes back: the add popup, the adjust popup, the delete
     * popup, or the open panel, checked in that order. Returns true only when none of them does.
     * If the add popup consumes back while the timeline is empty, the panel is hidden as well.
     */
    fun isBackContinue(): Boolean {
        if (!popupEffectAdd!!.isBackContinue()) {
            if (managerCustomViewItemInTimeLine?.countTotalItemInList == 0) {
                hide()
            }
            return false
        }
        if (!popupEffectAdjust!!.isBackContinue()) {
            return false
        }
        if (!popupEffectDelete!!.isBackContinue()) {
            return false
        }
        if (isShow) {
            hide()
            return false
        }

        return true
    }

    /**
     * Example: totalPercentLocal 20 with 4 items gives a step of 5, so onPercent reports 5, 10, 15
     * and 20, then 20 once more at the end. A null list calls onDone before onPercent, which is
     * the reverse of the normal end.
     */
    fun loadProject(
        totalPercentLocal: Float,
        listItemEffectData: ArrayList<ItemEffectData>?,
        onDone: () -> Unit,
        onPercent: (percent: Float) -> Unit
    ) {
        MyLog.d("loadProjectNextEffect", "nextEffect")
        if (listItemEffectData == null) {
            onDone()
            onPercent(totalPercentLocal)
            MyLog.d("loadProjectNextEffect", "loadProject listItemEffectData == null")
            return
        }
        stepPercent = totalPercentLocal / listItemEffectData.size.toFloat()
        addListItemEffectData(listItemEffectData, onDone, onPercent)
    }

    /**
     * Acts only on a selected item. Unknown view ids fall through the when and do nothing.
     */
    fun onCustomClick(v: View?) {
        if (itemStickerSelected == null) {
            return
        }
        when (v?.id) {
            R.id.btnEffectDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EFFECTS_DUPLICATE")
                mainEditorActivity.pausePreview(null, "${javaClass.name} btnEffectDuplicate")
                duplicate()
            }
            R.id.btnEffectAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EFFECTS_ADJUST")
                mainEditorActivity.pausePreview(null, "${javaClass.name} btnEffectAdjust")
                // Adjust resolves the timeline's current item, then the controller's effect for
                // its keyInHasMap. If either is missing, no popup is shown.
                val item = managerCustomViewItemInTimeLine?.getItemEffectCurrent() ?: return
                val itemEffect = mainEditorActivity.customViewMain?.controllerVideoEffects?.getItemEffectByKey(item.itemViewData.keyInHasMap) ?: return
                popupEffectAdjust?.show(itemEffect)
            }
            R.id.btnEffectDelete -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EFFECTS_DELETE")
                mainEditorActivity.pausePreview(null, "${javaClass.name} btnEffectDelete")
                popupEffectDelete?.apply {
                    idMessage = R.string.do_you_want_delete_this_effect

                    // The delete runs only when the user confirms in the popup. Cancelling leaves
                    // the effect in place.
                    onApply = {
                        deleteEffectCurrent()
                    }
                    show()
                }
            }
        }
    }

    /**
     * Shared by all instances. isShow gates showLayout and back handling; in this file,
     * isAllowHideLoading is only ever set to true.
     */
    companion object {
        var isShow: Boolean = false
        var isAllowHideLoading = true
    }

}
