/*
 * Runs the per-clip editing toolbar: a button row for the clip under the playhead, whose buttons
 * open editing popups, split, duplicate, delete or replace the clip, or toggle its audio
 * extraction. The constructor builds every popup once and points the shared companion callbacks at
 * this instance. init() wires the entry button, show() inflates the toolbar on first use and hooks
 * the timeline's current-clip callback, and hide() closes everything. Clicks arrive through
 * OnCustomClick, which pauses the preview before most actions. isShow and itemPhotoTmp decide when
 * a change of clip closes the toolbar, and isBackContinue lets the back key close the innermost
 * open layer first.
 */
package g3.version2.editor

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.version2.BaseManagerUI
import g3.version2.editor.background.PopupBackgroundBlur
import g3.version2.editor.background.PopupBackgroundColor
import g3.version2.editor.background.PopupBackgroundImage
import g3.version2.music.ManagerMusic
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.photos.TypeClip
import g3.version2.photos.transition.EditorTransition
import g3.version2.popup.PopupConfirmDelete
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil

import java.util.ArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin
import g3.videoeditor.customView.CustomViewTouch

/**
 * Acts as its own click listener: init() and findViewById() register this object on the entry
 * button, the close button and every toolbar button, so every tap ends up in OnCustomClick.
 */
class ManagerEditor(mainEditorActivity: MainEditorActivity) : BaseManagerUI(mainEditorActivity),
    OnCustomClickListener {

    /**
     * Companion members are shared by all instances, so constructing a ManagerEditor overwrites
     * the callbacks that any earlier instance installed.
     */
    companion object{
        /**
         * True while the toolbar is on screen. It is set after the first inflation has added the
         * layout, or when an existing layout is made visible again, and it is cleared by
         * hideLayoutButtonChildEditor. The current-clip callback and isBackContinue both read it.
         */
        var isShow = false
        /**
         * These three start as no-op handlers and are replaced in the constructor, so code
         * elsewhere can invoke them before any editor exists.
         */
        var onItemPhotoClickListener: (ItemPhoto, Boolean, Boolean) -> Unit = ItemPhotoClickNoOp
        var onShowEditorTransition: (ItemPhoto, Boolean, Boolean) -> Unit = ShowEditorTransitionNoOp
        var onItemPhotoChange: () -> Unit = ItemPhotoChangeNoOp
    }

    var btnEditor: LinearLayout? = null
    var btnClose: LinearLayout? = null
    var layoutButtonChildEditor: LinearLayout? = null
    var layoutListButtonChildEditor: LinearLayout? = null
    var horizontalScrollView: HorizontalScrollView? = null

    lateinit var btnEditorSplit: LinearLayout
    lateinit var btnEditorCrop: LinearLayout
    lateinit var btnEditorReplace: LinearLayout
    lateinit var btnEditorSky: LinearLayout
    lateinit var btnEditorLocked: LinearLayout
    lateinit var btnEditorDuplicate: LinearLayout
    lateinit var btnEditorDelete: LinearLayout
    lateinit var btnEditorDraw: LinearLayout
    lateinit var btnEditorAlign: LinearLayout
    lateinit var btnEditorEdit: LinearLayout
    lateinit var btnEditorTransform: LinearLayout
    lateinit var btnEditorAdjust: LinearLayout

    lateinit var btnEditorDuration: LinearLayout
    lateinit var btnEditorFilter: LinearLayout
    lateinit var btnEditorBackground: LinearLayout
    lateinit var btnEditorOverlay: LinearLayout
    lateinit var btnEditorChromakey: LinearLayout
    lateinit var btnEditorMask: LinearLayout
    lateinit var btnEditorExtractAudio: LinearLayout
    lateinit var btnEditorVolume: LinearLayout

    /**
     * The clip seen by the last current-clip callback while the toolbar was shown. If a later
     * callback reports a different clip, the editor hides. show(), hide() and fillData reset it to
     * null so that the next callback records a new baseline instead of closing the toolbar.
     */
    var itemPhotoTmp: ItemPhoto? = null

    /**
     * Ids of toolbar buttons that are hidden for photo clips. The video list below is separate,
     * because the two clip types hide different sets of buttons.
     */
    private val listIdButtonNotSupportForPhoto = ArrayList<Int>()
    private val listIdButtonNotSupportForVideo = ArrayList<Int>()
    /**
     * Every child of the scroll view's button row, in layout order, filled once by findViewById().
     * The photo and video visibility passes iterate over this list.
     */
    private val listButton = ArrayList<LinearLayout>()

    var editorOverlay: EditorOverlay? = null

    var editorDuration: EditorDuration? = null
    var editorTransition: EditorTransition? = null

    var popupEditorEdit: PopupEditorEdit? = null
    var popupEditorCropInsideCenter: PopupEditorCropInsideCenter? = null
    var popupEditorDelete: PopupConfirmDelete? = null
    var popupEditorFilter: PopupEditorFilter? = null
    var popupEditorAdjust: PopupEditorAdjust? = null
    var popupEditorDraw: PopupEditorDraw? = null
    var popupEditorVolume: PopupEditorVolume? = null

    var popupEditorChromaKey: PopupEditorChromaKey? = null
    var popupMaskView: PopupMaskView? = null
    var popupBackgroundColor: PopupBackgroundColor? = null
    var popupBackgroundImage: PopupBackgroundImage? = null
    var popupBackgroundBlur: PopupBackgroundBlur? = null

    /**
     * Receives the picker result started by pickImages(). It is registered in the constructor
     * because an AndroidX activity only accepts result registrations before it is started.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Id of the last clip passed to stateButtonCenterCropAndCenterInside. fillData() clears it
     * unless it is called with isAuto set.
     */
    var idLayoutItemPhotoCheck = ""

    /**
     * Every popup is created once here and hosted in the activity's detail-function container.
     * Later show and hide calls only toggle these instances.
     */
    init {
        isShow = false

        editorOverlay = EditorOverlay(mainEditorActivity)

        editorDuration = EditorDuration(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_editor_duration, R.layout.layout_editor_duration)
        editorTransition = EditorTransition(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_editor_transition, R.layout.layout_editor_transition)

        popupEditorEdit = PopupEditorEdit(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_editor_edit, R.layout.layout_editor_edit)
        popupEditorCropInsideCenter = PopupEditorCropInsideCenter(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_editor_crop, R.layout.layout_editor_crop_inside_center)

        popupEditorDelete = PopupConfirmDelete(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.delete, R.layout.layout_confirm_delete)

        popupEditorFilter = PopupEditorFilter(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.filter, R.layout.layout_editor_filter)
        popupEditorAdjust = PopupEditorAdjust(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.adjust, R.layout.layout_editor_adjust)
        popupEditorDraw = PopupEditorDraw(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.draw, R.layout.layout_editor_draw)

        popupEditorVolume = PopupEditorVolume(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.volume, R.layout.layout_editor_volume)

        // The chroma-key and mask popups report their value changes through listeners bound to the
        // activity.
        popupEditorChromaKey = PopupEditorChromaKey(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_editor_chroma_key, R.layout.layout_editor_chroma_key).apply {
            mOnIntensityAndShadow = ManagerEditorChromaKeyListener(mainEditorActivity)
        }

        popupMaskView = PopupMaskView(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction, R.string.title_editor_mask, R.layout.layout_editor_mask_view).apply {
            mOnChangeValueOfMaskView = ManagerEditorMaskListener(mainEditorActivity)
        }

        popupBackgroundColor = PopupBackgroundColor(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction,
            R.string.color, R.layout.layout_background_color
        )
        popupBackgroundImage = PopupBackgroundImage(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction,
            R.string.txt_background_background, R.layout.layout_background_image
        )
        popupBackgroundBlur = PopupBackgroundBlur(mainEditorActivity, mainEditorActivity.layoutParentForDetailFunction,
            R.string.blur_background, R.layout.layout_background_blur)

        // From here on, the static click and transition hooks route to this instance, and any
        // change to the current clip refreshes the toolbar through fillData(true). Passing true
        // keeps the recorded clip id.
        onItemPhotoClickListener = ManagerEditorAutoScrollCallback(mainEditorActivity, this)
        onShowEditorTransition = ManagerEditorTransitionCallback(mainEditorActivity, this)
        onItemPhotoChange = { fillData(true) }

        // The callback runs only for RESULT_OK. A missing or empty "KEY_GET_IMAGE" list is
        // ignored, so cancelling the picker changes nothing.
        resultLauncher = mainEditorActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if(result.resultCode == Activity.RESULT_OK) {
                val listImagePath = result.data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                if (listImagePath != null && listImagePath.size != 0) {
                    // The selected paths are loaded on a GlobalScope coroutine, so the work runs
                    // off the main thread.
                    GlobalScope.launch {
                        loadSelectedMedia(listImagePath, mainEditorActivity)
                    }
                }
            }
        }

        // Background change, draw, sky and lock are hidden for both clip types. The photo list
        // adds extract-audio and volume, for six ids in all. The video list adds adjust, duration,
        // mask, chroma key, duplicate and filter, for ten ids in all.
        listIdButtonNotSupportForPhoto.add(R.id.btnEditorChangeBackground)
        listIdButtonNotSupportForPhoto.add(R.id.btnEditorDraw)
        listIdButtonNotSupportForPhoto.add(R.id.btnEditorSky)
        listIdButtonNotSupportForPhoto.add(R.id.btnEditorLocked)

        listIdButtonNotSupportForVideo.add(R.id.btnEditorChangeBackground)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorDraw)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorSky)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorLocked)

        listIdButtonNotSupportForPhoto.add(R.id.btnEditorExtractAudio)
        listIdButtonNotSupportForPhoto.add(R.id.btnEditorVolume)

        listIdButtonNotSupportForVideo.add(R.id.btnEditorAdjust)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorDuration)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorMask)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorChromakey)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorDuplicate)
        listIdButtonNotSupportForVideo.add(R.id.btnEditorFilter)

        idLayoutItemPhotoCheck = ""
    }

    /**
     * Refreshes the toolbar for the current timeline clip and does nothing when there is none.
     * itemPhotoTmp is cleared before the current-clip callback is invoked, so this refresh only
     * records the clip as the new baseline and never triggers the hide-on-change branch.
     */
    private fun fillData(isAuto: Boolean = false) {
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent?.let { itemPhoto ->
            if (!isAuto){
                idLayoutItemPhotoCheck = ""
            }
            stateButtonCenterCropAndCenterInside(itemPhoto)
            itemPhotoTmp = null
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.onItemPhotoCurrentChange?.invoke(
                itemPhoto
            )
        }
    }

    /**
     * Binds the views of the newly inflated toolbar. btnClose must exist in the layout, because
     * the !! throws otherwise.
     */
    private fun findViewById() {
        btnClose = layoutButtonChildEditor?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnClose!!, this)

        horizontalScrollView = layoutButtonChildEditor?.findViewById(R.id.horizontalScrollView)
        // If the scroll view is missing or has no children, the method returns here and none of
        // the lateinit button fields below are assigned. The layout must therefore contain the
        // scroll view and its button row.
        if (horizontalScrollView == null || horizontalScrollView!!.childCount == 0) {
            return
        }
        // The first child of the scroll view is taken as the button row. Each of its children must
        // be a LinearLayout for the cast below.
        val listButtonParent = horizontalScrollView!!.getChildAt(0) as LinearLayout

        for (i in 0 until listButtonParent.childCount) {
            val button = listButtonParent.getChildAt(i)
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                button, this)
            listButton.add(button as LinearLayout)
        }

        btnEditorSplit = horizontalScrollView!!.findViewById(R.id.btnEditorSplit)
        btnEditorCrop = horizontalScrollView!!.findViewById(R.id.btnEditorCrop)
        btnEditorBackground = horizontalScrollView!!.findViewById(R.id.btnEditorBackground)
        btnEditorReplace = horizontalScrollView!!.findViewById(R.id.btnEditorReplace)
        btnEditorSky = horizontalScrollView!!.findViewById(R.id.btnEditorSky)
        btnEditorLocked = horizontalScrollView!!.findViewById(R.id.btnEditorLocked)
        btnEditorDuplicate = horizontalScrollView!!.findViewById(R.id.btnEditorDuplicate)
        btnEditorDelete = horizontalScrollView!!.findViewById(R.id.btnEditorDelete)
        btnEditorDraw = horizontalScrollView!!.findViewById(R.id.btnEditorDraw)
        btnEditorAlign = horizontalScrollView!!.findViewById(R.id.btnEditorAlign)
        btnEditorEdit = horizontalScrollView!!.findViewById(R.id.btnEditorEdit)
        btnEditorTransform = horizontalScrollView!!.findViewById(R.id.btnEditorTransform)
        btnEditorAdjust = horizontalScrollView!!.findViewById(R.id.btnEditorAdjust)
        btnEditorDuration = horizontalScrollView!!.findViewById(R.id.btnEditorDuration)
        btnEditorFilter = horizontalScrollView!!.findViewById(R.id.btnEditorFilter)
        btnEditorOverlay = horizontalScrollView!!.findViewById(R.id.btnEditorOverlay)
        btnEditorChromakey = horizontalScrollView!!.findViewById(R.id.btnEditorChromakey)
        btnEditorMask = horizontalScrollView!!.findViewById(R.id.btnEditorMask)
        btnEditorExtractAudio = horizontalScrollView!!.findViewById(R.id.btnEditorExtractAudio)
        btnEditorVolume = horizontalScrollView!!.findViewById(R.id.btnEditorVolume)
    }

    /**
     * Gives every child of layoutListButtonChildEditor the width of the widest one. For example,
     * children measured at 80, 120 and 96 px all become 120 px wide. The work runs in the callback
     * that AppUtil.getWidthHeightView invokes for the first child, and the list must have at least
     * one child.
     */
    private fun fitWidthButton(){
        val itemFirst = layoutListButtonChildEditor!!.getChildAt(0)
        AppUtil.getWidthHeightView(
            itemFirst
        ) { _, _ ->
            val listButton = layoutListButtonChildEditor!!
            var maxWidth = 0
            val countButton = listButton.childCount
            for (i in 0 until countButton) {
                val width = listButton.getChildAt(i).width
                if (width > maxWidth) {
                    maxWidth = width
                }
            }

            // Each child gets the new width through its layout params and requests a layout, so
            // the equal widths take effect on the next layout pass.
            for (i in 0 until countButton) {
                listButton.getChildAt(i).layoutParams.width = maxWidth
                listButton.getChildAt(i).requestLayout()
            }
        }
    }

    /**
     * Inflates the toolbar on a GlobalScope coroutine while a loading indicator is shown. Only the
     * step that adds the view to the window is posted to the parent layout, and the button
     * adjustments run through runOnUiThread.
     */
    private fun initLayoutButtonChildEditor() {
        mainEditorActivity.showLoading(true)
        GlobalScope.launch {
            layoutButtonChildEditor = View.inflate(
                mainEditorActivity,
                R.layout.layout_button_child_editor,
                null
            ) as LinearLayout
            layoutListButtonChildEditor = layoutButtonChildEditor?.findViewById(R.id.layoutListButtonChildEditor)
            layoutButtonChildEditor?.setOnClickListener {}
            findViewById()

            // Attaching to the window is done in a posted runnable so that it runs on the main
            // thread. The inflated view is detached from any earlier parent first, because a view
            // with a parent cannot be added again.
            layoutParentMainFunctionBottomLayer1?.post {
                val layoutParam = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                layoutButtonChildEditor?.layoutParams = layoutParam
                val parent = layoutButtonChildEditor?.parent
                parent?.let {
                    (parent as ViewGroup).removeAllViews()
                }
                layoutParentMainFunctionBottomLayer1?.addView(layoutButtonChildEditor)
                // isShow becomes true only here, after the layout has been added. Until then, the
                // hide-on-change logic in the current-clip callback stays inactive.
                isShow = true
            }

            // fillData() runs on the coroutine thread. The button updates it triggers through the
            // current-clip callback wrap their view changes in runOnUiThread.
            fillData()
            // The lock button is always hidden once the toolbar is inflated. The button widths are
            // then made equal.
            mainEditorActivity.runOnUiThread {
                btnEditorLocked.visibility = View.GONE
                fitWidthButton()
            }

            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Starts the picker in single-photo mode. The result comes back to the resultLauncher callback
     * registered in the constructor.
     */
    private fun pickImages() {
        val intent = Intent(mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO")
        intent.putExtra("KEY_PICK_WITH_ITEM_TEMPLATE_MODEL", "KEY_PICK_WITH_ITEM_TEMPLATE_MODEL")
        resultLauncher!!.launch(intent)
    }

    /**
     * Closes every popup and the toolbar, drops the clip border and the touch overlay, and hides
     * the transform and background button layers. All of this runs inside synchronizedRunUiThread.
     */
    fun hide(){
        itemPhotoTmp = null
        mainEditorActivity.synchronizedRunUiThread {
            editorTransition?.hide()
            popupEditorEdit?.hide()
            popupEditorCropInsideCenter?.hide()
            popupEditorDelete?.hide()
            popupEditorFilter?.hide()
            popupEditorAdjust?.hide()
            popupEditorDraw?.hide()
            popupEditorChromaKey?.hide()
            popupMaskView?.hide()
            popupEditorVolume?.hide()
            popupBackgroundColor?.hide()
            popupBackgroundImage?.hide()
            popupBackgroundBlur?.hide()
            editorOverlay?.hide()
            hideLayoutButtonChildEditor()
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.hideBorderItemPhotoCurrent()
            mainEditorActivity.viewTouch.setTypeTouch(CustomViewTouch.NONE)
            mainEditorActivity.viewTouch.visibility = View.GONE
            hideLayoutButtonChildEditorTransform()
            hideManagerBackground()
            // After editing, the text, sticker and frame strips of the timeline colour bar are
            // rebuilt from fresh bitmaps before the bar is shown again.
            val mBitmap = mainEditorActivity.managerText?.managerCustomViewItemInTimeLine?.makeBitmapCollection()
            mainEditorActivity.managerLineColor?.lineColorText?.setImageBitmap(mBitmap)
            val mBitmap2 = mainEditorActivity.managerSticker?.managerCustomViewItemInTimeLine?.makeBitmapCollection()
            mainEditorActivity.managerLineColor?.lineColorSticker?.setImageBitmap(mBitmap2)
            val mBitmap3 = mainEditorActivity.managerFrames?.managerCustomViewItemInTimeLine?.makeBitmapCollection()
            mainEditorActivity.managerLineColor?.lineColorFrame?.setImageBitmap(mBitmap3)
            mainEditorActivity.managerLineColor?.show()
            mainEditorActivity.managerMusic?.checkBitrateMusic()
            // The photo manager is notified last, once all editor UI is gone.
            ManagerPhotos.onHideEditorListener.invoke()
        }
    }

    /**
     * Hides the toolbar view but keeps it, so a later showLayoutButtonChildEditor only makes it
     * visible again instead of inflating it.
     */
    private fun hideLayoutButtonChildEditor(){
        layoutButtonChildEditor?.visibility = View.GONE
        isShow = false
    }

    /**
     * Must be called once the activity layout exists. It registers this object on the entry
     * button, and the !! throws if the layout has no btnEditor.
     */
    fun init(){
        btnEditor = mainEditorActivity.findViewById(R.id.btnEditor)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditor!!, this)
    }

    /**
     * Unsupported buttons are both hidden and dimmed. The alpha of 0.5 makes OnCustomClick ignore
     * them, and fully supported buttons are restored to alpha 1 and made visible.
     */
    private fun showButtonSupportPhoto() {
        mainEditorActivity.runOnUiThread {
            for (view in listButton) {
                if (listIdButtonNotSupportForPhoto.contains(view.id)) {
                    view.alpha = 0.5f
                    view.visibility = View.GONE
                } else {
                    view.alpha = 1f
                    view.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showButtonSupportVideo() {
        mainEditorActivity.runOnUiThread {
            for (view in listButton) {
                if (listIdButtonNotSupportForVideo.contains(view.id)) {
                    view.alpha = 0.5f
                    view.visibility = View.GONE

                } else {
                    view.alpha = 1f
                    view.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Opens the toolbar only when the clip under the playhead equals the clip at indexFrameOld.
     * The bottom layer is cleared before these checks, so it stays cleared even when one of the
     * returns below is taken.
     */
    internal fun show() {
        mainEditorActivity.pausePreview(null, "Show Manager Editor")
        itemPhotoTmp = null
        AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottomLayer1)
        val itemPhotoByPlayHead = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent ?: return
        val indexFrameOld = mainEditorActivity.customTimelineVideo?.indexFrameOld ?: return
        val itemPhotoByIndexFrame = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(indexFrameOld) ?: return

        if (itemPhotoByPlayHead != itemPhotoByIndexFrame) return
        showLayoutButtonChildEditor()
        itemPhotoByPlayHead.showViewBorder()
        mainEditorActivity.viewTouch.setTypeTouch(CustomViewTouch.ITEM_PHOTO)
        mainEditorActivity.viewTouch.visibility = View.VISIBLE
        // Replaces the timeline's current-clip callback. Each call updates the lock and
        // extract-audio buttons and the photo or video button set, and then applies the
        // hide-on-change rule.
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.run {
            this.onItemPhotoCurrentChange = {
                updateStateButtonLock(it)
                updateStateButtonExtractAudio(it)
                updateFunctionSupport(it)

                if (isShow){
                    // For example, the toolbar opens on clip A and the first callback sets
                    // itemPhotoTmp to A. If the timeline then reports clip B, A differs from B, so
                    // the editor hides. A refresh through fillData clears itemPhotoTmp first and
                    // therefore only re-records the clip.
                    if (itemPhotoTmp != null && itemPhotoTmp != it){
                        itemPhotoTmp = null
                        hide()
                    }
                    else{
                        itemPhotoTmp = it
                    }
                }
            }
        }
    }

    /**
     * On first use, the toolbar is inflated asynchronously. On later uses, the existing layout is
     * refreshed, shown and scrolled back to its first button.
     */
    private fun showLayoutButtonChildEditor() {
        if (layoutButtonChildEditor == null) {
            initLayoutButtonChildEditor()
        } else {
            fillData()
            layoutButtonChildEditor?.visibility = View.VISIBLE
            horizontalScrollView?.scrollX = 0
            isShow = true
        }
    }

    /**
     * Records the clip's id and returns early when it is already the recorded id.
     */
    private fun stateButtonCenterCropAndCenterInside(itemPhoto: ItemPhoto) {
        if (idLayoutItemPhotoCheck == itemPhoto.itemPhotoData.idItemPhoto){
            return
        }
        idLayoutItemPhotoCheck = itemPhoto.itemPhotoData.idItemPhoto
    }

    /**
     * Only photo and video clips switch the button set. Any other clip type leaves the visibility
     * from the previous clip unchanged.
     */
    private fun updateFunctionSupport(itemPhoto: ItemPhoto) {
        if (itemPhoto.itemPhotoData.typeClip == TypeClip.PHOTO) {
            showButtonSupportPhoto()
        } else if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO) {
            showButtonSupportVideo()
        }
    }

    /**
     * Relabels the extract-audio button from the clip's current flag. An extracted clip shows the
     * un-extract text, and both states use the same icon.
     */
    private fun updateStateButtonExtractAudio(itemPhoto: ItemPhoto) {
        mainEditorActivity.runOnUiThread {
            val isExtractAudio = itemPhoto.itemPhotoData.itemVideoData.isExtractAudio
            val layout = layoutButtonChildEditor?.findViewById<LinearLayout>(R.id.btnEditorExtractAudio)
            val imageView = layout?.findViewById<ImageView>(R.id.icon)
            val textView = layout?.findViewById<TextView>(R.id.txtTitle)
            if (isExtractAudio) {
                imageView?.setImageResource(R.drawable.ic_extract_audio)
                textView?.text = mainEditorActivity.resources.getString(R.string.str_editor_unextract_audio)
            }
            else{
                imageView?.setImageResource(R.drawable.ic_extract_audio)
                textView?.text = mainEditorActivity.resources.getString(R.string.str_editor_extract_audio)
            }
        }
    }

    private fun updateStateButtonLock(itemPhoto: ItemPhoto) {
        // Lock state display is disabled; the code below never runs.
        return
        mainEditorActivity.runOnUiThread {
            val isLock = itemPhoto.itemPhotoData.isLocked
            val layout = layoutButtonChildEditor?.findViewById<LinearLayout>(R.id.btnEditorLocked)
            val imageView = layout?.findViewById<ImageView>(R.id.icon)
            val textView = layout?.findViewById<TextView>(R.id.txtTitle)
            if (isLock) {
                imageView?.setImageResource(R.drawable.ic_locked)
                textView?.text = "Locked"
            } else {
                imageView?.setImageResource(R.drawable.ic_unlocked)
                textView?.text = "Un Lock"
            }
        }
    }

    /**
     * The order of the checks matters. The entry and close buttons are handled before the alpha
     * test, so they always respond. Any other view with alpha below 1, meaning a button hidden for
     * the current clip type, is ignored.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent) {
        if (v == null)
            return

        if (v == btnEditor) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR")
            // When the activity does not allow playback, the editor does not open.
            if (!mainEditorActivity.isAllowPlay) {
                return
            } else {
                show()
            }
        }
        else if (v == btnClose){
            hide()
        }

        else if (v.alpha < 1f) {
            return
        }

        else if (v == btnEditorSplit){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_SPLIT")
            // Each action is passed to pausePreview together with a label, rather than being run
            // directly.
            mainEditorActivity.pausePreview({
                mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.splitItemClipCurrent()
            }, "Click button btnEditorSplit")
        }

        else if (v == btnEditorCrop){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_CROP")
            mainEditorActivity.pausePreview({
                popupEditorEdit?.show(true)
            }, "Click button btnEditorCrop")
        }

        else if (v == btnEditorVolume){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_VOLUME")
            mainEditorActivity.pausePreview({
                popupEditorVolume?.show()
            }, "")
        }

        else if (v == btnEditorExtractAudio){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_EXTRACT_AUDIO")
            mainEditorActivity.pausePreview({
                mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.itemClipCurrent?.let {
                    // Extraction toggles. Turning it on first duplicates the clip's audio as a
                    // music item, then sets the flag and fires the add-music hook. Turning it off
                    // only clears the flag. In both cases the linked music item is then synced to
                    // the clip and the button label is refreshed.
                    if (it.itemPhotoData.itemVideoData.isExtractAudio){
                        it.itemPhotoData.itemVideoData.isExtractAudio = false
                    }
                    else{
                        mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.duplicateMusic(it)
                        it.itemPhotoData.itemVideoData.isExtractAudio = true
                        ManagerMusic.onLayoutAddMusicClickListener.invoke()
                    }
                    mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.setExtractAudioItemMusicFollowItemClip(it)
                    updateStateButtonExtractAudio(it)
                }
            }, "btnEditorExtractAudio")
        }

        else if (v == btnEditorMask){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_MASK")
            mainEditorActivity.pausePreview({
                popupMaskView?.show()
                mainEditorActivity.showMaskView()
            }, "btnEditorMask")
        }

        else if (v == btnEditorChromakey){
            // The controller is read before the preview pauses. The popup is seeded with the
            // current clip's threshold and smooth values, and the !! calls require a current clip
            // to exist.
            val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
            if (controllerPhotos == null) return
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_CHROMA_KEY")
            mainEditorActivity.pausePreview({
                popupEditorChromaKey?.run {
                    this.setData(
                        controllerPhotos.itemClipCurrent?.itemPhotoData?.chroma_key_threshold!!,
                        controllerPhotos.itemClipCurrent?.itemPhotoData?.chroma_key_smooth!!
                    )
                }
                popupEditorChromaKey?.show()
                mainEditorActivity.showViewChromaKey()
            }, "btnEditorChromakey")
        }

        else if (v == btnEditorOverlay){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_OVERLAY")

            mainEditorActivity.pausePreview({
                // The overlay popup opens only with a network connection. Otherwise a short toast
                // is shown.
                if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                    editorOverlay?.show()
                }else{
                    Toast.makeText(mainEditorActivity, mainEditorActivity.resources.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                }
            }, "btnEditorOverlay")
        }

        else if (v == btnEditorFilter){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_FILTER")
            mainEditorActivity.pausePreview( {
                popupEditorFilter?.show()
            }, "btnEditorFilter")
        }

        else if (v == btnEditorDuration){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_DURATION")
            mainEditorActivity.pausePreview( {
                editorDuration?.show()
            }, "btnEditorDuration")
        }

        else if (v == btnEditorAdjust){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_ADJUST")
            mainEditorActivity.pausePreview( {
                popupEditorAdjust?.show()
            }, "btnEditorAdjust")
        }

        else if (v == btnEditorTransform){
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_TRANSFORM")
            mainEditorActivity.pausePreview( {
                // The three actions passed here handle the in, out and combo choices of the
                // transform layer, which the base manager shows.
                showManagerTransform(mainEditorActivity, ShowEditorTransformInAction(this),
                    ShowEditorTransformOutAction(this), ShowEditorTransformComboAction(this)
                )
            }, "btnEditorTransform")
        }

        else if (v == btnEditorEdit) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_IMAGE")
            mainEditorActivity.pausePreview( {
                popupEditorEdit?.show()
            }, "btnEditorEdit")
        }

        else if (v == btnEditorAlign) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_ALIGN")
            mainEditorActivity.pausePreview( {
                popupEditorCropInsideCenter?.show()
            }, "btnEditorAlign")
        }

        else if (v == btnEditorDraw) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_DRAW")
            mainEditorActivity.pausePreview( {
                popupEditorDraw?.show()
            }, "btnEditorDraw")
        }

        else if (v == btnEditorDelete) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_DELETE")
            mainEditorActivity.pausePreview( {
                // The message and the apply action are set again on every click, because the same
                // delete popup instance is shared.
                popupEditorDelete?.setIdMessage(R.string.do_you_want_delete_this_clip)
                popupEditorDelete?.onApply = DeleteCurrentPhotoAction(this)
                popupEditorDelete?.show()
            }, "btnEditorDelete")
        }

        else if (v == btnEditorDuplicate) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_DUPLICATE")
            mainEditorActivity.pausePreview( {
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.duplicateItemPhotoCurrent()
            }, "btnEditorDuplicate")
        }

        else if (v == btnEditorLocked) {
            // Flips the current clip's lock flag. This button and the sky button below send no
            // analytics event, unlike the others.
            mainEditorActivity.pausePreview( {
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent?.apply {
                    this.itemPhotoData.isLocked = !this.itemPhotoData.isLocked
                }
                updateStateButtonLock(mainEditorActivity.customTimelineVideo?.managerPhotos!!.controllerPhotos!!.itemClipCurrent!!)
            }, "btnEditorLocked")
        }

        else if (v == btnEditorSky) {
            mainEditorActivity.pausePreview(EmptyEditorAction, "btnEditorSky")
        }

        else if (v == btnEditorReplace) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_REPLACE")
            mainEditorActivity.pausePreview( {
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent?.let {
                    // Describes the clip being replaced for the picker: its type, mapped from
                    // photo, video or GIF (other types keep the model's default), and its
                    // duration. Outside template projects, duration picking is switched off.
                    val itemTemplateModel = ItemTemplateModel()

                    if (it.itemPhotoData.typeClip == TypeClip.VIDEO){
                        itemTemplateModel.typeTemplateModel = TypeTemplateModel.VIDEO
                    }
                    else if(it.itemPhotoData.typeClip == TypeClip.PHOTO){
                        itemTemplateModel.typeTemplateModel = TypeTemplateModel.PHOTO
                    }
                    else if(it.itemPhotoData.typeClip == TypeClip.GIF){
                        itemTemplateModel.typeTemplateModel = TypeTemplateModel.GIF
                    }

                    itemTemplateModel.duration = it.itemPhotoData.duration
                    if (mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE){
                        itemTemplateModel.isPickDuration = false
                    }
                    // The model is stored as JSON in Hawk under the same key that pickImages()
                    // puts in the intent, before the picker is launched.
                    val json = Gson().toJson(itemTemplateModel)
                    Hawk.put("KEY_PICK_WITH_ITEM_TEMPLATE_MODEL", json)
                    MyLog.d("btnEditorReplace", "dataJson = $json")
                    pickImages()
                }
            }, "btnEditorReplace")
        }

        else if (v == btnEditorBackground) {
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_EDITOR_BACKGROUND")
            mainEditorActivity.pausePreview( {
                // Opens the background button layer, whose color, image and blur choices are
                // handled by the three actions.
                showManagerBackground(mainEditorActivity, ShowBackgroundColorAction(this),
                    ShowBackgroundImageAction(this), ShowBackgroundBlurAction(this)
                )
            }, "btnEditorBackground")
        }

    }

    /**
     * Called on back press. It returns false as soon as one layer consumes the event by closing.
     * Detail popups are checked before the button layers that open them, and the toolbar itself is
     * checked last. Every !! requires that field to be non-null.
     */
    fun isBackContinue(): Boolean {
        if (!editorTransition!!.isBackContinue()) {
            return false
        }

        if (!popupBackgroundColor!!.isBackContinue()) {
            return false
        }
        if (!popupBackgroundBlur!!.isBackContinue()) {
            return false
        }
        if (!popupBackgroundImage!!.isBackContinue()) {
            return false
        }
        if (!editorTransformIn!!.isBackContinue()) {
            return false
        }
        if (!editorTransformOut!!.isBackContinue()) {
            return false
        }
        if (!editorTransformCombo!!.isBackContinue()) {
            return false
        }
        // The transform and background button layers are closed directly here, and each of these
        // closes uses up one back press.
        if (layoutButtonChildEditorTransform?.visibility == View.VISIBLE) {
            hideLayoutButtonChildEditorTransform()
            return false
        }
        if (layoutButtonChildBackground?.visibility == View.VISIBLE) {
            hideManagerBackground()
            return false
        }

        if (!editorDuration!!.isBackContinue()) {
            return false
        }
        if (!popupEditorEdit!!.isBackContinue()) {
            return false
        }
        if (!popupEditorCropInsideCenter!!.isBackContinue()) {
            return false
        }

        if (!editorOverlay!!.isBackContinue()) {
            return false
        }
        if (!popupEditorFilter!!.isBackContinue()) {
            return false
        }

        if (!popupEditorAdjust!!.isBackContinue()) {
            return false
        }

        if (!popupEditorDelete!!.isBackContinue()) {
            return false
        }
        if (!popupEditorChromaKey!!.isBackContinue()) {
            return false
        }
        if (!popupMaskView!!.isBackContinue()) {
            return false
        }
        if (!popupEditorVolume!!.isBackContinue()) {
            return false
        }
        if (!popupEditorDraw!!.isBackContinue()) {
            return false
        }
        // With no popup or layer open, a shown toolbar is closed by this back press.
        if (isShow) {
            hide()
            return false
        }
        // True only when nothing in the editor was open, so the caller may handle the back press
        // itself.
        return true
    }
}
