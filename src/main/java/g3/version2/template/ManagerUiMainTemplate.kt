/*
 * Builds the template panel and routes its events. The init block registers a result launcher and
 * inflates the layout, then the adapters' callbacks either seek the preview or open the function
 * bar, and OnCustomClick dispatches the button touches. A picked file returns through
 * onPickResult, which changes the selected slot's media and then replays the preview.
 * photoTemplateAdapter's positionSelected is the state shared by these steps: it decides which
 * clip a pick changes and where replay starts.
 */
package g3.version2.template

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.activity.PickImageActivity
import g3.module.pickimage.popup.PickAreaDuration
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videov2.module.medialoader.filter.VideoFilter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The editor's panel for template projects: the template's photos and texts in two lists. A tap
 * on a photo moves the preview to its clip; a second tap opens the functions of that slot
 * (replace the photo or video, pick the part of a video that plays). Other projects get no panel.
 */
class ManagerUiMainTemplate(val mainEditorActivity: MainEditorActivity) : OnCustomClickListener {
    val tag = "ManagerUiMainTemplate"

    /**
     * Both adapters stay null when no panel is built; textTemplateAdapter also stays null until
     * the text tab is first opened.
     */
    var photoTemplateAdapter: PhotoTemplateAdapter? = null
    var textTemplateAdapter: TextTemplateAdapter? = null

    private var layoutMainTemplate: View? = null
    private var rcvPhotoTemplate: RecyclerView? = null
    private var rcvTextTemplate: RecyclerView? = null
    private var btnTabPhotoTemplate: TextView? = null
    private var btnTabTextTemplate: TextView? = null
    private var layoutFunctionTemplate: LinearLayout? = null
    private var btnReplaceTemplate: TextView? = null
    private var btnTrimTemplate: TextView? = null
    private var btnCloseFunctionTemplate: TextView? = null

    /**
     * Stays null for other projects, so pickForItemCurrent then launches nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    init {
        // When either check fails, every view field stays null, so the ?. calls in the other
        // methods do nothing and isBackContinue always returns true.
        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE && mainEditorActivity.videoData != null) {
            // Registered from onCreate, before the activity is started, as the result API needs.
            resultLauncher = mainEditorActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    onPickResult(it.data)
                }
            }
            initLayout()
        }
    }

    private fun initLayout() {
        val view = View.inflate(mainEditorActivity, R.layout.layout_main_template, null)
        layoutMainTemplate = view
        rcvPhotoTemplate = view.findViewById(R.id.rcvPhotoTemplate)
        rcvTextTemplate = view.findViewById(R.id.rcvTextTemplate)
        btnTabPhotoTemplate = view.findViewById(R.id.btnTabPhotoTemplate)
        btnTabTextTemplate = view.findViewById(R.id.btnTabTextTemplate)
        layoutFunctionTemplate = view.findViewById(R.id.layoutFunctionTemplate)
        btnReplaceTemplate = view.findViewById(R.id.btnReplaceTemplate)
        btnTrimTemplate = view.findViewById(R.id.btnTrimTemplate)
        btnCloseFunctionTemplate = view.findViewById(R.id.btnCloseFunctionTemplate)

        // The panel fills layoutBottom of the editor activity.
        mainEditorActivity.layoutBottom.addView(
            view,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )

        photoTemplateAdapter = PhotoTemplateAdapter(mainEditorActivity).apply {
            // A plain selection closes the function bar and moves the preview. The adapter
            // position is used directly as the index into listItemPhoto.
            onItemSelect = { _, _, position ->
                hideLayoutFunctionTemplate()
                seekToClip(position)
            }
            // The Trim button shows only for a slot whose file passes VideoFilter and whose item
            // allows picking a duration, so an image slot offers only Replace.
            onShowPopup = { _, item, _ ->
                btnTrimTemplate?.visibility =
                    if (VideoFilter().accept(item.pathFile) && item.isPickDuration) View.VISIBLE else View.GONE
                layoutFunctionTemplate?.visibility = View.VISIBLE
            }
        }
        rcvPhotoTemplate?.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        rcvPhotoTemplate?.adapter = photoTemplateAdapter

        // The text list gets its layout manager here, but its adapter is set later in showTab.
        rcvTextTemplate?.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)

        // Tabs fade on touch and function buttons scale, and all of them report to OnCustomClick
        // through this.
        btnTabPhotoTemplate?.let { UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(it, this) }
        btnTabTextTemplate?.let { UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(it, this) }
        btnReplaceTemplate?.let { UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it, this) }
        btnTrimTemplate?.let { UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it, this) }
        btnCloseFunctionTemplate?.let { UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it, this) }
        // The panel starts on the photo tab, which also makes sure the function bar is hidden.
        showTab(true)
    }

    /**
     * Touches on views without one of these ids are ignored.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.btnTabPhotoTemplate -> showTab(true)
            R.id.btnTabTextTemplate -> showTab(false)
            R.id.btnReplaceTemplate -> pickForItemCurrent()
            R.id.btnTrimTemplate -> pickAreaDuration()
            R.id.btnCloseFunctionTemplate -> hideLayoutFunctionTemplate()
        }
    }

    /**
     * The text list reads the text stickers of the preview, so it is made the first time its tab
     * opens, once the preview has its controllers.
     */
    private fun showTab(isPhoto: Boolean) {
        // Switching tabs always closes the function bar, even when the tab does not change.
        hideLayoutFunctionTemplate()
        if (!isPhoto && textTemplateAdapter == null) {
            textTemplateAdapter = TextTemplateAdapter(mainEditorActivity).apply {
                onItemSelect = { _, item, _ ->
                    CustomViewMain.indexFrame = item.itemStickerData.startIndexFrame
                    mainEditorActivity.refreshDraw()
                }
            }
            rcvTextTemplate?.adapter = textTemplateAdapter
        }
        rcvPhotoTemplate?.visibility = if (isPhoto) View.VISIBLE else View.GONE
        rcvTextTemplate?.visibility = if (isPhoto) View.GONE else View.VISIBLE
        btnTabPhotoTemplate?.isSelected = isPhoto
        btnTabTextTemplate?.isSelected = !isPhoto
    }

    /**
     * The preview is paused even when the index is out of range; in that case it is not moved.
     */
    private fun seekToClip(position: Int) {
        mainEditorActivity.pausePreview(null, "$tag seekToClip")
        val itemPhoto = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.listItemPhoto?.getOrNull(position)
            ?: return
        // Moves the shared static frame index to the clip's first frame, and refreshDraw then
        // redraws at that frame.
        CustomViewMain.indexFrame = itemPhoto.itemPhotoData.startIndexFrame
        mainEditorActivity.refreshDraw()
    }

    /**
     * Opens the picker for the selected slot; the slot's model goes through Hawk, as the picker
     * reads it.
     */
    private fun pickForItemCurrent() {
        // With no current item nothing happens, and the preview is not paused.
        val item = photoTemplateAdapter?.getItemCurrent() ?: return
        mainEditorActivity.pausePreview(null, "$tag pickForItemCurrent")
        // The item travels as JSON in Hawk, while the extra of the same key only marks the request
        // as a template pick.
        Hawk.put(PickImageActivity.KEY_PICK_WITH_ITEM_TEMPLATE_MODEL, Gson().toJson(item))
        val intent = Intent(mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra(PickImageActivity.KEY_PICK_IMAGE, PickImageActivity.KEY_PICK_A_PHOTO)
        intent.putExtra(PickImageActivity.KEY_PICK_TYPE_MEDIA, PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO)
        intent.putExtra(PickImageActivity.KEY_PICK_WITH_ITEM_TEMPLATE_MODEL, PickImageActivity.KEY_PICK_WITH_ITEM_TEMPLATE_MODEL)
        resultLauncher?.launch(intent)
    }

    private fun onPickResult(data: Intent?) {
        // Only the first returned path is used. With no path the method returns early: no loading
        // is shown, and the function bar stays open.
        val path = data?.extras?.getStringArrayList(PickImageActivity.KEY_GET_IMAGE)?.getOrNull(0) ?: return
        // Each bound is null when its extra is missing.
        val durationStart = data.extras?.get(PickImageActivity.KEY_GET_DURATION_START) as Long?
        val durationEnd = data.extras?.get(PickImageActivity.KEY_GET_DURATION_END) as Long?
        mainEditorActivity.showLoading()
        // For a video, UpdatePhotoVideo receives the trim bounds, and the slot's thumbnail changes
        // at once.
        if (VideoFilter().accept(path)) {
            UpdatePhotoVideo(this, durationStart, durationEnd, path).execute()
            photoTemplateAdapter?.changePhoto(path)
        } else {
            // The index and the clip are read before the coroutine starts, so a later change of
            // selection does not redirect the result. An index of -1 gives a null clip.
            val position = photoTemplateAdapter?.positionSelected ?: -1
            val itemPhoto = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.listItemPhoto?.getOrNull(position)
            GlobalScope.launch {
                // submit().get() blocks until Glide has the bitmap, which is why it runs in a
                // coroutine. Any failure is logged and yields null.
                val bitmap = try {
                    Glide.with(mainEditorActivity).asBitmap().load(path).submit().get()
                        .let { ControllerPhotos.scaleBitmapItemPhoto(it) }
                } catch (e: Exception) {
                    MyLog.e(tag, "onPickResult $e")
                    null
                }
                // Changing the clip and the adapter happens back on the UI thread.
                mainEditorActivity.runOnUiThread {
                    // If the bitmap or the clip is null, the slot stays unchanged, but loading is
                    // still hidden and the preview still replays.
                    if (bitmap != null && itemPhoto != null) {
                        itemPhoto.changeBitmapOrigin(bitmap, path, false, null)
                        photoTemplateAdapter?.changePhoto(path)
                    }
                    mainEditorActivity.hideLoading()
                    replay()
                }
            }
        }
        // This runs before any image load finishes, so the bar closes at once.
        hideLayoutFunctionTemplate()
    }

    private fun pickAreaDuration() {
        val item = photoTemplateAdapter?.getItemCurrent() ?: return
        mainEditorActivity.pausePreview(null, "$tag pickAreaDuration")
        // The dialog is shown a clone of the item, while the callback receives the adapter's own
        // item.
        PickAreaDuration(mainEditorActivity, mainEditorActivity, PickAreaDurationCallback(item, this)) {}
            .show(item.clone())
    }

    fun hideLayoutFunctionTemplate() {
        // Posting through runOnUiThread lets callers on other threads close the bar.
        mainEditorActivity.runOnUiThread {
            layoutFunctionTemplate?.visibility = View.GONE
        }
    }

    /**
     * Plays the preview again from the selected clip.
     */
    fun replay() {
        // With no adapter or no selection the position is -1, so the preview replays without
        // seeking.
        val position = photoTemplateAdapter?.positionSelected ?: -1
        if (position >= 0) seekToClip(position)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Back first closes the open slot functions; true lets the back press go on.
     */
    fun isBackContinue(): Boolean {
        if (layoutFunctionTemplate?.visibility == View.VISIBLE) {
            hideLayoutFunctionTemplate()
            return false
        }
        return true
    }
}
