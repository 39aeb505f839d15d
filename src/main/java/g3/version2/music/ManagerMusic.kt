/*
 * Runs the editor's music tab: it builds the music button bar and the timeline item container,
 * sends button taps to delete, adjust, replace, duplicate, speed, split and record actions, and
 * adds audio items from several sources. Audio comes from the pick-audio dialog through the result
 * launcher registered in init, and from a video picker followed by a video-to-mp3 tool through the
 * activity's result hook. It also comes from recordings, extracted video audio, saved projects and
 * templates. Timeline work goes to ManagerCustomViewItemInTimeLine, whose music count decides
 * whether the add-music card or the item container is visible. init must run before show, because
 * it fetches the parent layouts and starts the asynchronous inflation of the bar. The companion
 * object holds flags and callbacks shared as static state, and a button alpha of 1 versus 0.5
 * serves as the enabled state for the item actions.
 */
package g3.version2.music

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.BaseManagerUI
import g3.version2.customview.LinearLayoutCustom
import g3.version2.music.view.PopupAdjustmentMusic
import g3.version2.music.view.PopupSpeedMusic
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import g3.videov2.module.selectvideo.utils.PickVideoUtils
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant

/**
 * The class listens to its own buttons through OnCustomClick. mainEditorActivity,
 * layoutParentForDetailFunction and layoutParentMainFunctionBottomLayer2 are used here but not
 * declared in this class.
 */
class ManagerMusic(mainEditorActivity: MainEditorActivity) : BaseManagerUI(mainEditorActivity),
    OnCustomClickListener {

    /**
     * Log tag for this manager's messages.
     */
    internal val tag = "ManagerMusic"
    private var btnMusic: LinearLayout? = null
    private var btnClose: LinearLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    /**
     * The inflated music button bar. It stays null until the coroutine in initLayoutButtonChild
     * assigns it, so earlier safe calls on it do nothing.
     */
    private var layoutButtonChild: LinearLayoutCustom? = null
    /**
     * The row whose children are the action buttons. loadIcon and fitWidthButton reach it with !!,
     * so they may only run after initLayoutButtonChild has assigned it.
     */
    private var layoutListButton: LinearLayout? = null
    private var btnMusicSplit: LinearLayout? = null
    private var btnMusicSpeed: LinearLayout? = null
    private var btnMusicReplace: LinearLayout? = null
    private var btnMusicDuplicate: LinearLayout? = null
    private var btnMusicAdjust: LinearLayout? = null
    private var btnMusicDelete: LinearLayout? = null
    private var btnMusicRecord: LinearLayout? = null

    /**
     * Filled by loadIcon in child order. The two alpha methods iterate only this list, so they
     * have no effect before loadIcon runs.
     */
    private var listButton = ArrayList<LinearLayout>()
    /**
     * Ids of the buttons that act on a selected item. Only these are dimmed when nothing is
     * selected; the music, add and record buttons keep their alpha.
     */
    private var listIdButtonNeedHighLight = ArrayList<Int>()

    /**
     * Host view for the music items on the timeline; it is handed to
     * ManagerCustomViewItemInTimeLine and shown or hidden according to the music count.
     */
    var layoutContainer: FrameLayout? = null
    var layoutContainerLockableScrollView: LinearLayout? = null
    /**
     * Kept as a field so the touch listener can re-attach the same long-click handler after the
     * finger is lifted.
     */
    var onLongClickListener: View.OnLongClickListener? = null
    /**
     * Layer-1 bottom parent. show hides all of its children before this bar is made visible.
     */
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    /**
     * Recreated on every showPickAudio call by listener(), so any listener must be attached again
     * to each new instance.
     */
    private var viewPickAudioDialogFragment: ViewPickAudioDialogFragment? = null
    /**
     * Registered in init. Successful results must carry the KEY_DOWNLOAD_MP3, KEY_PATH_SAVE_MP3
     * and KEY_PATH_NAME_MP3 extras.
     */
    internal lateinit var resultLauncher: ActivityResultLauncher<Intent>


    /**
     * Card shown in place of the item container while there are no music items; checkBitrateMusic
     * switches it between add mode and collection mode.
     */
    internal var layoutAddMusic: CardView? = null
    private var popupMusicDelete: PopupConfirmDelete? = null
    private var popupAdjustmentMusic: PopupAdjustmentMusic? = null
    private var popupSpeedMusic: PopupSpeedMusic? = null
    /**
     * Starts and stops the recordings used by showRecorder's hold-to-record button.
     */
    internal var mManagerRecord: ManagerRecord? = null
    /**
     * Inflated lazily by the first showRecorder call; later calls only make it visible again.
     */
    var layoutEditorRecorder: FrameLayout? = null

    /**
     * Created inside initLayoutButtonChild. Until then delegating methods do nothing and
     * mergedMusic reports failure.
     */
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    /**
     * Chooses between replace and add in the resultLauncher callback. It is set to true by the
     * replace button and to false by the add button, and it is cleared after every result, OK or
     * not.
     */
    private var isReplace = false
    /**
     * Cached music count. It is refreshed by onSizeHashMapChange and by the add-card click, and
     * read by show and checkBitrateMusic.
     */
    internal var totalItemMusic = 0

    /**
     * The mixer fields below live in the companion object and outlive any instance, so each new
     * manager resets them.
     */
    init {
        isMixerRunning = false
        pathFileMixer = ""

        listenerDialogPickAudio()

        isShow = false
        layoutAddMusic = mainEditorActivity.layoutAddMusic
        // A static callback, so the most recently constructed manager owns it. Tapping the add
        // card with zero items re-enters OnCustomClick as if btnMusic were tapped, which calls
        // show(isCheckTotalFile = true).
        onLayoutAddMusicClickListener = {
            totalItemMusic = managerCustomViewItemInTimeLine?.getTotalMusic() ?: 0
            if (totalItemMusic == 0) {
                mainEditorActivity.isHaveMusic = false
                this.OnCustomClick(btnMusic, null)
            }
        }
        // Static playback hook. It is replaced here from its empty default and bound to this
        // manager.
        onPlayMusic = PlayMusicOnUiThread(mainEditorActivity, this)
        // These six buttons are dimmed by lowAlphaForItemUnSelected; for most of them, click
        // handling then checks for an alpha of exactly 1.
        listIdButtonNeedHighLight.add(R.id.btnMusicReplace)
        listIdButtonNeedHighLight.add(R.id.btnMusicDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnMusicAdjust)
        listIdButtonNeedHighLight.add(R.id.btnMusicSplit)
        listIdButtonNeedHighLight.add(R.id.btnMusicSpeed)
        listIdButtonNeedHighLight.add(R.id.btnMusicDelete)

        // All three popups share the activity's detail-function parent; isBackContinue asks each
        // of them in turn whether it consumed the back press.
        popupMusicDelete = PopupConfirmDelete(
            mainEditorActivity,
            mainEditorActivity.layoutParentForDetailFunction,
            R.string.delete,
            R.layout.layout_confirm_delete
        )
        popupAdjustmentMusic = PopupAdjustmentMusic(
            mainEditorActivity,
            mainEditorActivity.layoutParentForDetailFunction,
            R.string.adjust,
            R.layout.layout_adjustment_music
        )
        popupSpeedMusic = PopupSpeedMusic(
            mainEditorActivity,
            mainEditorActivity.layoutParentForDetailFunction,
            R.string.speed,
            R.layout.layout_speed_music
        )
        mManagerRecord = ManagerRecord(mainEditorActivity)
        // Installs the activity result hook. It must run after the popups exist, although the hook
        // only fires later.
        onResult()
    }

    /**
     * Replaces the activity's onActivityResultMain with a two-step chain. A video chosen through
     * pickVideo (REQUEST_PICK_VIDEO) goes to startToolVideo, and the path returned by that tool
     * (REQUEST_TOOL_VIDEO) becomes a new music item. Other request codes pass through untouched.
     */
    private fun onResult() {
        mainEditorActivity.onActivityResultMain = { requestCode: Int, resultCode: Int, data: Intent? ->
            if (requestCode == PickVideoUtils.REQUEST_PICK_VIDEO) {
                try {
                    var extras = data?.extras
                    var listPathVideo = extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                    // A null or empty selection ends the chain. Otherwise only the first path is
                    // used by startToolVideo.
                    if (!listPathVideo.isNullOrEmpty()) {
                        startToolVideo(listPathVideo)
                    }
                } catch (e: Exception) {
                }
            }

            if (requestCode == ToolsVideoConstant.REQUEST_TOOL_VIDEO) {
                try {
                    val path = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                    if (!path.isNullOrEmpty()) {
                        // The same path fills the download link, save path and default path. The
                        // item starts at the current playhead frame, CustomViewMain.indexFrame.
                        val temItemViewData = ItemViewData()
                        temItemViewData.linkDownloadMp3 = path
                        temItemViewData.pathSaveFile = path
                        temItemViewData.pathDefault = path
                        temItemViewData.nameMp3 = File(path).name

                        temItemViewData.startIndexFrame = CustomViewMain.indexFrame
                        // addItemMusic rejects a path whose file does not exist. Both callbacks
                        // are empty, so neither outcome is reported from here.
                        this.addItemMusic(
                            itemCustomViewData = temItemViewData,
                            isShowTutorial = true,
                            onAddSuccess = EmptyOnResultCallback,
                            onFailed = EmptyOnResultCallback
                        )
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * arr must hold at least one element, because only arr[0] is passed on. The tool answers with
     * REQUEST_TOOL_VIDEO, which the hook set up in onResult handles.
     */
    private fun startToolVideo(arr: ArrayList<String>) {
        val intent = Intent(mainEditorActivity, DirectConvertVideoToMp3Activity::class.java)
        intent.putExtra("INTENT_VIDEO_PATH", arr[0])
        intent.putExtra("CALL_FROM_MAIN_EDITOR", true)
        mainEditorActivity.startActivityForResult(intent, ToolsVideoConstant.REQUEST_TOOL_VIDEO)
    }

    /**
     * btnClose!! requires the inflated layout to contain btnClose. Every direct child of the
     * scroll view's first child is registered as a scale-on-touch target that calls OnCustomClick,
     * where most buttons are matched by id. The references fetched below are used for the alpha
     * checks.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        horizontalScrollView = layoutButtonChild?.findViewById(R.id.horizontalScrollView)
        // Guards getChildAt(0) against an empty scroll view. The cast assumes that the first child
        // is a LinearLayout.
        if (horizontalScrollView != null && horizontalScrollView?.childCount != 0) {
            val layoutChildHorizontalScrollView = horizontalScrollView?.getChildAt(0) as LinearLayout
            val sizeLayout = layoutChildHorizontalScrollView.childCount
            for (i in 0..<sizeLayout) {
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    layoutChildHorizontalScrollView.getChildAt(i),
                    this
                )
            }
        }
        btnMusicSplit = layoutButtonChild?.findViewById(R.id.btnMusicSplit)
        btnMusicSpeed = layoutButtonChild?.findViewById(R.id.btnMusicSpeed)
        btnMusicReplace = layoutButtonChild?.findViewById(R.id.btnMusicReplace)
        btnMusicDuplicate = layoutButtonChild?.findViewById(R.id.btnMusicDuplicate)
        btnMusicAdjust = layoutButtonChild?.findViewById(R.id.btnMusicAdjust)
        btnMusicDelete = layoutButtonChild?.findViewById(R.id.btnMusicDelete)
        btnMusicRecord = layoutButtonChild?.findViewById(R.id.btnMusicRecord)
    }

    private fun fillData() {

    }

    /**
     * Gives every button the width of the widest one so the row looks even. Example: widths 80,
     * 120 and 96 all become 120. The work runs in the callback of AppUtil.getWidthHeightView on
     * the first child; w and h are not used, and the widths are read from the children themselves.
     */
    private fun fitWidthButton() {
        val childAt = layoutListButton!!.getChildAt(0)
        AppUtil.getWidthHeightView(childAt) { w, h ->
            var maxWidth = 0
            val sizeLayout = layoutListButton!!.childCount
            for (i in 0..<sizeLayout) {
                maxWidth = layoutListButton!!.getChildAt(i).width.coerceAtLeast(maxWidth)
            }
            for (i in 0..<sizeLayout) {
                layoutListButton!!.getChildAt(i).layoutParams.width = maxWidth
                layoutListButton!!.getChildAt(i).requestLayout()
            }
        }
    }

    /**
     * Inflates the button bar and the item container inside a GlobalScope coroutine and wires the
     * timeline manager's callbacks there. It then attaches both views on the UI thread, hides them
     * and calls onDone. Callers cannot rely on layoutButtonChild, layoutContainer or
     * managerCustomViewItemInTimeLine being set when this returns, only inside onDone.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(
                mainEditorActivity,
                R.layout.layout_button_child_music,
                null
            ) as LinearLayoutCustom
            // When the button bar becomes GONE, the panel is hidden with it.
            layoutButtonChild?.onVisibilityChanged = HideLayoutOnEight(this@ManagerMusic)
            // An empty click listener makes the bar clickable, so taps on its background stop here
            // and do not reach the views beneath it.
            layoutButtonChild?.setOnClickListener {

            }
            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)
            findViewById()

            layoutContainer = View.inflate(
                mainEditorActivity,
                R.layout.layout_manager_item,
                null
            ) as FrameLayout

            // The manager is given layoutContainer as the parent for the item views it creates.
            managerCustomViewItemInTimeLine =
                ManagerCustomViewItemInTimeLine(mainEditorActivity, layoutContainer!!)
            // Changes in the item count feed onSizeHashMapChange, which toggles between the add
            // card and the container.
            managerCustomViewItemInTimeLine?.onSizeHashMapChange = onSizeHashMapChange
            // Selection changes go to the two helper callbacks, each of which receives this
            // manager.
            managerCustomViewItemInTimeLine?.onCallBackForParentItemUnSelected =
                HideRecorderAndLowAlpha(this@ManagerMusic)
            managerCustomViewItemInTimeLine?.onCallBackForParentItemIsSelected =
                DefaultAlphaAndHideRecorder(this@ManagerMusic)
            // loadIcon needs layoutListButton, and lowAlphaForItemUnSelected needs the listButton
            // that loadIcon fills, so these two calls must stay in this order.
            mainEditorActivity.runOnUiThread {
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)
                layoutContainerLockableScrollView?.addView(layoutContainer)
                loadIcon()
                lowAlphaForItemUnSelected()
                // Both views start hidden; showLayout makes them visible when the tab opens.
                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE
                onDone()
            }
        }
    }

    /**
     * The size argument is ignored. The music count is read again from the manager, cached, and
     * used to choose between the card and the container.
     */
    private var onSizeHashMapChange: (Int) -> Unit = { size ->
        managerCustomViewItemInTimeLine?.let { manager ->
            totalItemMusic = manager.getTotalMusic()
            checkShowHideLayoutAddMusic(totalItemMusic)
        }
    }

    /**
     * A count of zero or less puts the card back into add mode (plus icon, add title, cleared
     * waveform bitmap) and hides the container. A positive count hides the card and shows the
     * container. Both branches are posted to the card, so they run on its UI thread, and the !!
     * lookups require the card to contain icon, title and bitRateCollection.
     */
    private fun checkShowHideLayoutAddMusic(sizeParam: Int) {
        if (sizeParam <= 0) {
            layoutAddMusic?.post {
                layoutAddMusic?.visibility = View.VISIBLE
                val iconAddMusic = layoutAddMusic?.findViewById<ImageView>(R.id.icon)!!
                val txtAddMusic = layoutAddMusic?.findViewById<TextView>(R.id.title)!!
                val bitRateCollection =
                    layoutAddMusic?.findViewById<ImageView>(R.id.bitRateCollection)!!
                bitRateCollection.setImageBitmap(null)
                iconAddMusic.setImageResource(R.drawable.ic_add)
                txtAddMusic.text = mainEditorActivity.getString(R.string.txt_add_music)
                layoutContainer?.visibility = View.GONE
            }
        } else {
            layoutAddMusic?.post {
                layoutAddMusic?.visibility = View.GONE
                layoutContainer?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Icons are assigned by position: the i-th child of the row gets the i-th drawable. The layout
     * order must therefore match this list (music, record, change, duplicate, adjust, split,
     * speed, delete), and a ninth child would throw IndexOutOfBoundsException.
     */
    private fun loadIcon() {
        var listResResource = ArrayList<Int>()
        listResResource.add(R.drawable.ic_music_main_function)
        listResResource.add(R.drawable.ic_record_main_function)
        listResResource.add(R.drawable.ic_change_main_function)
        listResResource.add(R.drawable.ic_duplicate_main_function)
        listResResource.add(R.drawable.ic_adjust_main_function)
        listResResource.add(R.drawable.ic_split_main_function)
        listResResource.add(R.drawable.ic_speed_music)
        listResResource.add(R.drawable.ic_delete_main_function)
        val sizeListButton = layoutListButton!!.childCount
        for (i in 0 until sizeListButton) {
            val layoutButton = layoutListButton!!.getChildAt(i) as LinearLayout
            val iconButton = layoutButton.findViewById<View>(R.id.icon) as ImageView
            Glide.with(mainEditorActivity).asDrawable().load(listResResource[i]).into(iconButton)
            listButton.add(layoutButton)
        }
    }

    /**
     * Creates a new pick-audio fragment, attaches the source listeners and sets the exit
     * callbacks. onFinish closes the tab if the timeline still has no items. onViewAds places an
     * ad view in the activity's layoutAds. onDiaLogInit moves an existing native ad from layoutAds
     * into the dialog for users who are not premium.
     */
    private fun listener() {
        viewPickAudioDialogFragment = ViewPickAudioDialogFragment(mainEditorActivity)
        listenerDialogPickAudio()
        viewPickAudioDialogFragment?.setCallbackExit(object :
            ViewPickAudioDialogFragment.DialogConfirmExitListener {
            override fun onFinish() {
                if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                    hide()
                }
            }

            override fun onViewAds(viewAd: View) {
                try {
                    // Android's addView throws IllegalStateException when the view already has a
                    // parent, and that case is caught here.
                    mainEditorActivity.layoutAds.addView(viewAd)
                } catch (e: IllegalStateException) {
                }
            }

            override fun onDiaLogInit() {
                if (AdsManager.getInstance().isPremium.not() && mainEditorActivity.layoutAds.childCount > 0) {
                    val nativeAdLayout = mainEditorActivity.layoutAds.getChildAt(0)
                    // A view can have only one parent, so the ad is removed from layoutAds before
                    // the dialog adds it.
                    mainEditorActivity.layoutAds.removeAllViews()
                    viewPickAudioDialogFragment?.showAds(nativeAdLayout)
                }
            }
        })
    }

    /**
     * Each source logs an analytics event and then calls showInterstitialWithTime with time90s.
     * The actual pick action is passed as onShowAdsClose, so it runs when the ad step finishes.
     */
    private fun listenerDialogPickAudio() {
        viewPickAudioDialogFragment?.setOnItemClickListener(object :
            ViewPickAudioDialogFragment.ItemClickListener {
            override fun onPickOnDevice() {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADD_DEVICE")
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    onShowAdsClose = PickOnDeviceMusic(this@ManagerMusic),
                    InstanceConnectLibWithAds.time90s
                )
            }

            override fun onPickAudioFromVideo() {
                // Calls the interface's default implementation before doing the work specific to
                // this manager.
                super.onPickAudioFromVideo()
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADD_EXTRACT")
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    onShowAdsClose = PickVideoThenHidePickAudio(this@ManagerMusic),
                    InstanceConnectLibWithAds.time90s
                )
            }

            override fun onPickSoundEffect() {
                super.onPickSoundEffect()
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADD_SOUND")
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    onShowAdsClose = PickSoundEffect(this@ManagerMusic),
                    InstanceConnectLibWithAds.time90s
                )
            }

            override fun onPickOnline() {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADD_ONLINE")
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    onShowAdsClose = PickOnlineMusic(this@ManagerMusic),
                    InstanceConnectLibWithAds.time90s
                )
            }

            // The recorder option passes an empty close callback, so here it only logs the event
            // and goes through the ad step.
            override fun onClickMyRecorder() {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADD_RECORD")
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    onShowAdsClose = EmptyOnClickMyRecorder,
                    InstanceConnectLibWithAds.time90s
                )
            }
        })
    }

    /**
     * btnMusic and btnClose are matched by identity and the other buttons by id. Each action
     * branch except close pauses the preview first. Delete, replace, duplicate, speed and split
     * ignore taps unless the button's alpha is exactly 1; adjust and speed also require a selected
     * item.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when {
            v === btnMusic -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC")
                // isCheckTotalFile = true lets show open the pick dialog even when the cached
                // count is stale, provided the timeline itself is empty.
                show(isCheckTotalFile = true)
            }

            v === btnClose -> {
                hide()
            }

            v?.id == R.id.btnMusicAdd -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADD")
                mainEditorActivity.pausePreview(null, "btnMusicAdd")
                // Clearing the flag makes the next dialog result add a new item instead of
                // replacing one.
                isReplace = false
                showPickAudio()
            }

            v?.id == R.id.btnMusicDelete -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_DELETE")
                mainEditorActivity.pausePreview(null, "btnMusicDelete")
                if (btnMusicDelete!!.alpha == 1f) {
                    popupMusicDelete?.setIdMessage(R.string.do_you_want_delete_this_music)
                    // The selected id is read when Apply is pressed, so the item deleted is the
                    // one selected at that moment, not at the time of the tap.
                    popupMusicDelete?.onApply = {
                        managerCustomViewItemInTimeLine?.let { manager ->
                            manager.delete(manager.getIdHashMapSelected())
                        }
                    }
                    popupMusicDelete?.show()
                }
            }

            v?.id == R.id.btnMusicAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_ADJUST")
                mainEditorActivity.pausePreview(null, "btnMusicAdjust")

                // A negative id means nothing is selected. The !! requires the timeline manager to
                // exist already.
                if (managerCustomViewItemInTimeLine!!.getIdHashMapSelected() < 0) {
                    AppUtil.toast(R.string.toast_is_select_audio, mainEditorActivity)
                    return
                }

                // Prevents the popup from being opened a second time while it is showing.
                if (popupAdjustmentMusic?.isShow()!!.not()) {
                    popupAdjustmentMusic?.show()
                }
            }

            v?.id == R.id.btnMusicReplace -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_REPLACE")
                mainEditorActivity.pausePreview(null, "btnMusicReplace")
                if (btnMusicReplace!!.alpha == 1f) {
                    // Replace reuses the add dialog; the resultLauncher callback reads isReplace
                    // to replace the selected item instead of adding one.
                    isReplace = true
                    showPickAudio()
                }
            }

            v?.id == R.id.btnMusicDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_DUPLICATE")
                mainEditorActivity.pausePreview(null, "btnMusicDuplicate")
                if (btnMusicDuplicate!!.alpha == 1f) {
                    managerCustomViewItemInTimeLine?.duplicateMusic()
                }
            }

            v?.id == R.id.btnMusicSpeed -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_SPEED")
                mainEditorActivity.pausePreview(null, "btnMusicSpeed")

                // Speed is disabled for template audio by defaultAlphaForItem, and this check
                // honours that.
                if (btnMusicSpeed!!.alpha != 1f) return

                if (managerCustomViewItemInTimeLine!!.getIdHashMapSelected() < 0) {
                    AppUtil.toast(R.string.toast_is_select_audio, mainEditorActivity)
                    return
                }

                if (popupSpeedMusic?.isShow()!!.not()) {
                    popupSpeedMusic?.show()
                }

            }

            v?.id == R.id.btnMusicSplit -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_SPLIT")
                mainEditorActivity.pausePreview(null, "btnMusicSplit")
                if (btnMusicSplit!!.alpha == 1f) {
                    // Splits at the current playhead frame.
                    managerCustomViewItemInTimeLine?.splitMusic(CustomViewMain.indexFrame)
                }
            }

            v?.id == R.id.btnMusicRecord -> {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_RECORD")
                mainEditorActivity.pausePreview(null, "btnMusicRecord")
                mainEditorActivity.recordAudio()
            }
        }
    }

    /**
     * Restricts the picker to a single video. The result travels through the onResult hook to
     * startToolVideo.
     */
    internal fun pickVideoWidthTool() {
        pickVideo(PickVideoUtils.CONSTANT_ONE_VIDEO)
    }

    private fun pickVideo(typeChooseVideo: Int) {
        val intent = Intent(mainEditorActivity, DirectPickVideoActivity::class.java)
        intent.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        mainEditorActivity.startActivityForResult(intent, PickVideoUtils.REQUEST_PICK_VIDEO)
    }

    /**
     * Pauses the preview, hides the other bottom panels, then shows this tab on the UI thread. The
     * pick dialog opens on its own only when (isCheckTotalFile is true or the cached count is 0)
     * and the timeline has no items and the saved KEY_MAP_STATE_DIALOG_ADD_SOUND map is empty.
     * onComplete runs only through showLayout, which does nothing while isShow is already true, so
     * a second show call does not invoke onComplete.
     */
    internal fun show(onComplete: () -> Unit = EmptyShowCallback, isCheckTotalFile: Boolean = false) {
        mainEditorActivity.pausePreview(null, "Show Manager Music")
        AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
        mainEditorActivity.runOnUiThread {
            if (totalItemMusic != 0) {
                layoutAddMusic?.visibility = View.GONE
            }
            showLayout {
                if ((isCheckTotalFile || totalItemMusic == 0) && managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                    // The !! requires myPref and the stored map to be available.
                    if (mainEditorActivity.myPref?.getValueJsonMap("KEY_MAP_STATE_DIALOG_ADD_SOUND")!!.size == 0) {
                        mainEditorActivity.isHaveMusic = false
                        showPickAudio()
                        onComplete()
                    } else {
                        onComplete()
                    }
                } else {
                    onComplete()
                }
            }
        }
    }

    /**
     * Hides the tab and then refreshes the add card so that it reflects the current music count.
     */
    private fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            checkBitrateMusic()
        }
    }

    /**
     * Besides hiding the views, this hides the item border and dims the item actions, because no
     * item is treated as selected once the tab is closed.
     */
    internal fun hideLayout() {
        mainEditorActivity.runOnUiThread {
            layoutButtonChild?.visibility = View.GONE
            layoutContainer?.visibility = View.GONE
            // isShow is a companion field, so its value is shared by every instance.
            isShow = false
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
            lowAlphaForItemUnSelected()
        }
    }


    /**
     * Does nothing while the tab is already shown. Otherwise it scrolls the button row back to the
     * start, evens out the button widths and marks the tab as shown before calling onComplete.
     */
    internal fun showLayout(onComplete: () -> Unit) {
        mainEditorActivity.runOnUiThread {
            if (isShow.not()) {
                fillData()
                layoutButtonChild?.visibility = View.VISIBLE
                layoutContainer?.visibility = View.VISIBLE
                MyLog.d(tag, "showLayout ${layoutContainer?.childCount}")
                horizontalScrollView?.scrollX = 0
                fitWidthButton()
                isShow = true
                onComplete()
            }
        }
    }

    /**
     * With a nonzero cached count the card switches to collection mode with a waveform image;
     * otherwise it goes back to add mode. The waveform bitmap is built in a background coroutine,
     * and the image view is resized to the bitmap's width on the UI thread. When
     * makeBitmapCollectionMusic returns null, the previous bitmap stays. The card is made visible
     * in either case.
     */
    fun checkBitrateMusic() {
        var bitRateCollection =
            layoutAddMusic?.findViewById<ImageView>(R.id.bitRateCollection)!!
        var iconAddMusic = layoutAddMusic?.findViewById<ImageView>(R.id.icon)!!
        var txtAddMusic = layoutAddMusic?.findViewById<TextView>(R.id.title)!!
        if (totalItemMusic != 0) {
            bitRateCollection.visibility = View.VISIBLE
            iconAddMusic.setImageResource(R.drawable.ic_music_main_function)
            txtAddMusic.text = mainEditorActivity.getString(R.string.txt_sound_collection)
        } else {
            bitRateCollection.visibility = View.GONE
            iconAddMusic.setImageResource(R.drawable.ic_add)
            txtAddMusic.text = mainEditorActivity.getString(R.string.txt_add_music)
        }

        GlobalScope.launch {
            val bitmapCollection = managerCustomViewItemInTimeLine?.makeBitmapCollectionMusic()
            bitmapCollection?.let { bitmapBitRate ->
                mainEditorActivity.runOnUiThread {
                    bitRateCollection.layoutParams.width = bitmapBitRate.width
                    bitRateCollection.setImageBitmap(bitmapBitRate)
                    bitRateCollection.requestLayout()
                    MyLog.d(
                        "checkBitrateMusic",
                        "bitRateCollection.layoutParams.width = ${bitRateCollection.layoutParams.width}"
                    )

                    MyLog.d(
                        "checkBitrateMusic",
                        "bitmapBitRate.width = ${bitmapBitRate.width}"
                    )

                    MyLog.d(
                        "checkBitrateMusic",
                        "mainEditorActivity!!.customTimelineVideo!!.saveWidthListLayoutPhoto = ${mainEditorActivity!!.customTimelineVideo!!.saveWidthListLayoutPhoto}"
                    )
                }
            }
        }
        mainEditorActivity.layoutAddMusic?.visibility = View.VISIBLE
        mainEditorActivity.layoutAddMusic?.requestLayout()
    }

    /**
     * A new fragment is built on every call, so the dialog always carries fresh listeners.
     */
    internal fun showPickAudio() {
        hideManagerTransform()
        listener()
        viewPickAudioDialogFragment?.showDialog()
    }

    internal fun hidePickAudio() {
        viewPickAudioDialogFragment?.dismiss()
    }

    /**
     * Must run early in the activity's life, because AndroidX throws if registerForActivityResult
     * is called after the activity is STARTED. It also fetches the parent layouts and starts the
     * asynchronous inflation of the button bar.
     */
    fun init() {
        btnMusic = mainEditorActivity.findViewById(R.id.btnMusic)
        layoutContainerLockableScrollView =
            mainEditorActivity.layoutContainerLockableScrollView
        layoutParentMainFunctionBottom =
            mainEditorActivity.layoutParentMainFunctionBottomLayer1
        layoutParentForDetailFunction =
            mainEditorActivity.layoutParentForDetailFunction
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnMusic!!, this)
        resultLauncher = mainEditorActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // All three extras are required; a missing one throws NullPointerException.
                val linkDownloadMp3 = data!!.getStringExtra("KEY_DOWNLOAD_MP3")!!
                val pathSaveMp3 = data.getStringExtra("KEY_PATH_SAVE_MP3")!!
                val nameMp3 = data.getStringExtra("KEY_PATH_NAME_MP3")!!

                var temItemViewData = ItemViewData()
                temItemViewData.linkDownloadMp3 = linkDownloadMp3
                temItemViewData.pathSaveFile = pathSaveMp3
                temItemViewData.pathDefault = pathSaveMp3
                temItemViewData.nameMp3 = nameMp3

                temItemViewData.startIndexFrame = CustomViewMain.indexFrame

                // In replace mode the new item goes to the manager's replace; otherwise it is
                // added, and the tab closes once the add succeeds.
                if (isReplace) {
                    managerCustomViewItemInTimeLine?.replace(temItemViewData)
                } else {
                    addItemMusic(
                        temItemViewData,
                        true,
                        {
                            hide()
                        },
                        EmptyInitCallbackB
                    )
                }

            }
            isReplace = false
        }

        initLayoutButtonChild(EmptyInitCallbackA)
    }

    /**
     * Sets every action button to full alpha. For audio that comes from a theme, split and speed
     * are set to 0.5, which makes OnCustomClick ignore taps on them.
     */
    internal fun defaultAlphaForItem(isFromTheme: Boolean?) {
        mainEditorActivity.runOnUiThread {
            val sizeListButton = listButton.size
            for (i in 0 until sizeListButton) {
                val layoutButton = listButton[i]
                layoutButton.alpha = 1f

                // Neu add template audio thi an nut cat + speed
                if (isFromTheme == true) {
                    if (layoutButton.id == R.id.btnMusicSplit || layoutButton.id == R.id.btnMusicSpeed) {
                        layoutButton.alpha = 0.5f
                    }
                }
            }
        }
    }

    /**
     * Only the buttons listed in listIdButtonNeedHighLight are dimmed; the other buttons keep
     * whatever alpha they had.
     */
    internal fun lowAlphaForItemUnSelected() {
        mainEditorActivity.runOnUiThread {
            val sizeListButton = listButton.size
            for (i in 0 until sizeListButton) {
                val layoutButton = listButton[i]
                if (listIdButtonNeedHighLight.contains(layoutButton.id)) {
                    layoutButton.alpha = 0.5f
                }
            }
        }
    }

    /**
     * A missing file at pathSaveFile is logged and reported through onFailed. Otherwise the card
     * is hidden and the item is passed to the timeline manager inside the activity's
     * synchronizedRunUiThread. onFailed is not passed on, so here it is called only for the
     * missing-file case.
     */
    internal fun addItemMusic(
        itemCustomViewData: ItemViewData,
        isShowTutorial: Boolean,
        onAddSuccess: () -> Unit,
        onFailed: () -> Unit
    ) {
        if (!File(itemCustomViewData.pathSaveFile).exists()) {
            Log.e(tag, "addItemMusic file not exit temCustomViewData.pathSaveFile = ${itemCustomViewData.pathSaveFile}")
            onFailed()
            return
        }
        mainEditorActivity.synchronizedRunUiThread {
            layoutAddMusic?.visibility = View.GONE
            managerCustomViewItemInTimeLine?.addItemMusic(
                itemCustomViewData,
                isShowTutorial,
                onAddSuccess,
            )
        }
    }

    /**
     * Takes items from the front of the list and adds the next one only in the previous item's
     * success callback, so items are added one at a time and in order. Example: [a, b, c] adds a,
     * then b, then c; the list is then empty, and the tab is hidden before onDone. The caller's
     * list is emptied in the process. A failure goes to InvokeOnDoneAfterAddItem(onDone), and the
     * items after it are not added by this chain.
     */
    private fun addListItemMusicData(
        listItemMusicData: ArrayList<ItemViewData>,
        isShowTutorial: Boolean,
        onDone: () -> Unit,
    ) {
        if (listItemMusicData.size != 0) {
            val itemMusicData = listItemMusicData[0]
            listItemMusicData.removeAt(0)
            addItemMusic(
                itemMusicData,
                isShowTutorial,
                {
                    addListItemMusicData(listItemMusicData, isShowTutorial, onDone)
                },
                InvokeOnDoneAfterAddItem(onDone),
            )
        } else {
            hide()
            onDone()
        }
    }

    /**
     * The first call inflates the recorder bar inside a post on layer 2 and wires the
     * hold-to-record button; later calls only make the bar visible. Holding the button starts a
     * recording, and releasing it stops the recording. The onButtonHold parameter is not used.
     */
    fun showRecorder(mainEditorActivity: MainEditorActivity, onButtonHold: () -> Unit) {
        if (layoutEditorRecorder == null) {
            layoutParentMainFunctionBottomLayer2?.post {
                layoutEditorRecorder = View.inflate(
                    mainEditorActivity,
                    R.layout.layout_button_child_editor_recorder,
                    null
                ) as FrameLayout
                layoutEditorRecorder?.setOnClickListener {}
                layoutParentMainFunctionBottomLayer2?.addView(layoutEditorRecorder!!)
                val iconRecord = layoutEditorRecorder?.findViewById<ImageView>(R.id.icon)
                val btnRecord = layoutEditorRecorder?.findViewById<LinearLayout>(R.id.btnRecorder)
                // A long press pauses the preview, changes the icon and swaps the long-click
                // handler for a touch listener that waits for the release.
                onLongClickListener = View.OnLongClickListener { v: View? ->
                    mainEditorActivity.pausePreview(null, "onLongClickListener Recorder")
                    iconRecord?.setImageResource(R.drawable.ic_play)
                    // Remove long click
                    v?.setOnLongClickListener(null)
                    // On ACTION_UP or ACTION_CANCEL, the icon and the long-click listener are
                    // restored before the recording stops, so the next hold can start again.
                    v?.setOnTouchListener { view, event ->
                        if (event!!.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                            iconRecord?.setImageResource(R.drawable.ic_record_main_function)
                            view?.setOnTouchListener(null)
                            view?.setOnLongClickListener(onLongClickListener)
                            // When recording stops, the recorder bar is hidden if the timeline
                            // already has items, and the recording result is handed to
                            // RecordDoneCallback on the UI thread.
                            mManagerRecord?.stopRecording {
                                mainEditorActivity.runOnUiThread {
                                    if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() != 0) {
                                        hideRecorder()
                                    }
                                    RecordDoneCallback(mainEditorActivity, this@ManagerMusic).invoke(it)
                                }
                            }
                        }
                        // Returning true consumes every touch while the hold lasts, so the button
                        // does not also handle a click.
                        true
                    }
                    // Recording starts only after the release listener is installed, so a quick
                    // release still reaches the stop logic.
                    mManagerRecord?.startRecording()
                    true
                }
                btnRecord?.setOnLongClickListener(onLongClickListener)

                val btnClosel =
                    layoutEditorRecorder?.findViewById<LinearLayout>(R.id.btnCloseLayer2)
                // The close button of layer 2 is handled by RecorderHideClickListener.
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    btnClosel!!, RecorderHideClickListener(this@ManagerMusic)
                )
            }
        } else {
            layoutEditorRecorder?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds an item for audio taken from a video item, linked to it by key. The name is Extract_N
     * where N is the current key count plus one; for example, two keys give Extract_3. Durations
     * are divided by 1000 and truncated, so 2500999 becomes 2500. If the timeline manager is null,
     * the method returns without calling onDone.
     */
    fun addAudioOfVideo(
        pathAudio: String,
        startIndexFrame: Int,
        durationStart: Long? = null,
        durationEnd: Long? = null,
        key: String,
        onDone: () -> Unit,
    ) {
        val listKey = managerCustomViewItemInTimeLine?.getListKey() ?: return
        val audioName = "Extract_${listKey.size + 1}"
        val itemCustomViewData = ItemViewData()
        itemCustomViewData.keyIdOfItemVideo = key
        itemCustomViewData.isFromVideo = true
        itemCustomViewData.linkDownloadMp3 = pathAudio
        itemCustomViewData.pathSaveFile = pathAudio
        itemCustomViewData.pathDefault = pathAudio
        itemCustomViewData.nameMp3 = audioName

        itemCustomViewData.startIndexFrame = startIndexFrame
        if (durationStart != null) itemCustomViewData.durationStart = (durationStart / 1000).toInt()
        if (durationEnd != null) itemCustomViewData.durationEnd = (durationEnd / 1000).toInt()

        itemCustomViewData.isExtractAudio = false

        addItemMusic(
            itemCustomViewData = itemCustomViewData,
            isShowTutorial = false,
            onAddSuccess = {
                hide()
                onDone()
            },
            onFailed = EmptyAddAudioOfVideo
        )
    }

    // start load project
    fun loadProject(
        listItemMusicData: ArrayList<ItemViewData>?,
        isShowTutorial: Boolean,
        onDone: () -> Unit,
    ) {
        // PROJECT and NONE replay the saved list in order through addListItemMusicData; a null
        // list skips that call, and onDone is not called. TEMPLATE adds the template folder's
        // audio.mp3 at frame 0, or calls onDone straight away when the file is absent. For any
        // other type nothing happens and onDone is not called.
        MyLog.d(tag, "mainEditorActivity.typeProject = ${mainEditorActivity.typeProject}")
        when (mainEditorActivity.typeProject) {
            TypeProjectVideo.PROJECT -> {
                listItemMusicData?.let {
                    addListItemMusicData(it, isShowTutorial, onDone)
                }
            }
            TypeProjectVideo.NONE -> {
                listItemMusicData?.let {
                    addListItemMusicData(it, isShowTutorial, onDone)
                }
            }
            TypeProjectVideo.TEMPLATE -> {
                val pathTemplate =
                    "${mainEditorActivity.pathFolderTemplateCurrent}/audio.mp3"
                if (File(pathTemplate).exists()) {
                    val itemCustomViewData = ItemViewData()
                    itemCustomViewData.pathSaveFile = pathTemplate
                    // Template audio always starts at the first frame, whatever the current
                    // playhead is.
                    itemCustomViewData.startIndexFrame = 0
                    addItemMusic(
                        itemCustomViewData,
                        isShowTutorial,
                        InvokeOnDoneAfterLoad(onDone),
                        InvokeOnDoneAfterLoadAgain(onDone),
                    )
                } else {
                    onDone()
                }
            }

            else -> {}
        }
    }
// end load project

    internal fun hideRecorder() {
        // Requests a layout of the layer-2 parent after hiding the recorder bar so the space it
        // used is given back.
        mainEditorActivity.runOnUiThread {
            layoutEditorRecorder?.visibility = View.GONE
            layoutParentMainFunctionBottomLayer2?.requestLayout()
        }
    }

    fun mergedMusic(
        mergedDone: (String) -> Unit,
        mergedFail: () -> Unit
    ) {
        // Reports failure at once when the timeline manager has not been created; otherwise the
        // merge is passed on with both callbacks.
        if (managerCustomViewItemInTimeLine == null) {
            mergedFail()
            return
        }
        managerCustomViewItemInTimeLine?.mergedAudio(
            mergedDone,
            mergedFail,
        )
    }

    fun pauseMusic() {
        managerCustomViewItemInTimeLine?.pauseMusic()
    }

    fun releaseMusic(){
        managerCustomViewItemInTimeLine?.releaseMusic()
    }

    /**
     * Handles a back press in a fixed order: the open recorder bar, then the adjust, speed and
     * delete popups, then the tab itself. The first one that handles it returns false. true means
     * this manager did nothing and back handling can go on. The !! calls rely on the popups
     * created in the constructor.
     */
    fun isBackContinue(): Boolean {
        if (layoutEditorRecorder != null && layoutEditorRecorder?.visibility == View.VISIBLE) {
            hideRecorder()
            return false
        }

        if (popupAdjustmentMusic!!.isBackContinue().not()) {
            return false
        }

        if (popupSpeedMusic!!.isBackContinue().not()) {
            return false
        }

        if (popupMusicDelete!!.isBackContinue().not()) {
            return false
        }

        if (isShow) {
            hide()
            return false
        }
        return true
    }

    fun updateItemMusicFollowItemClip(itemPhoto: ItemPhoto?) {
        managerCustomViewItemInTimeLine?.updateItemMusicFollowItemClip(itemPhoto)
    }

    /**
     * Static state shared by every ManagerMusic instance; the constructor resets the two mixer
     * fields and replaces the callbacks.
     */
    companion object {

        var pathFileMixer = ""
        var isMixerRunning: Boolean = false
            set(value) {
                field = value
                MyLog.d("ManagerMusic", "isMixerRunning = $isMixerRunning")
            }

        /**
         * Starts as an empty callback until a ManagerMusic constructor assigns its own handler.
         */
        var onLayoutAddMusicClickListener: (() -> Unit) = EmptyLayoutAddMusicClick
        var onPlayMusic: (indexFrame: Int) -> Unit = EmptyPlayMusic
        /**
         * Read and written by showLayout, hideLayout, hide and isBackContinue; because it is
         * static, its value outlives the instance that set it.
         */
        var isShow = false
    }
}
