package g3.videoeditor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import g3.module.cropmagic.ui.view.CropMagicView
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.LockableHorizontalScrollView
import g3.version2.ManagerViewBorderOfItemInTimeLine
import g3.version2.editor.ManagerEditor
import g3.version2.editor.customview.ChromaKeyView
import g3.version2.editor.customview.mask.MaskView
import g3.version2.effects.ManagerEffects
import g3.version2.frames.FrameLibraryView
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.other.ManagerLineColor
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.popup.PopupCanvas
import g3.version2.popup.PopupExportResolution
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.version2.text.font.CustomTextLayoutFont
import g3.version2.themes.ManagerThemes
import g3.version2.tutorial.TutorialMainEditView
import g3.version2.video.ManagerListThumbVideo
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.popup.PopupSaveThemeWithName
import g3.videoeditor.sticker.LibraryStickerView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog

class MainEditorActivity : FragmentActivity() {

    companion object {
        const val KEY_PROJECT = "KEY_PROJECT"
        const val KEY_TEMPLATE = "KEY_TEMPLATE"
        const val KEY_LIST_PATH_FILE = "KEY_LIST_PATH_FILE"

        /**
         * Static and lateinit, so reading it before any MainEditorActivity has been constructed
         * throws.
         */
        lateinit var onStartLibrary: (runnable: () -> Unit) -> Unit

        private var isBtnPlayClick = false

        /**
         * One-shot callback that is cleared after it runs inside onStartLibrary.
         */
        private var onCloseAdjustOfContainer: () -> Unit = {}
    }

    // region View

    lateinit var layoutAds: LinearLayout

    lateinit var cameraGSurfaceView: CameraGSurfaceView

    lateinit var viewParentMainEditor: RelativeLayout

    lateinit var layoutParentMainFunctionBottomLayer1: FrameLayout

    lateinit var layoutListButtonFunctionBottom: LinearLayout

    lateinit var btnSave: LinearLayout

    lateinit var btnExportTemplate: LinearLayout

    lateinit var btnCanvas: LinearLayout
    lateinit var btnBack: LinearLayout

    lateinit var btnExportThemes: LinearLayout
    lateinit var btnConvertTemToProject: LinearLayout

    lateinit var btnPerformance: TextView

    lateinit var layoutDurationVideoAndBtnPlay: FrameLayout
    lateinit var layoutParentForDetailFunction: FrameLayout

    lateinit var layoutAddMusic: CardView

    lateinit var layoutRecorder: LinearLayout

    lateinit var horizontalScrollView: LockableHorizontalScrollView

    lateinit var layoutContainerLockableScrollView: LinearLayout

    lateinit var viewLineTime: View

    lateinit var customViewMain: CustomViewMain

    lateinit var viewSpaceEnd: View

    lateinit var btnPlay: LinearLayout

    lateinit var imgIconPlayPause: ImageView

    lateinit var layoutBottom: FrameLayout

    lateinit var layoutCenter: FrameLayout

    lateinit var customTextLayoutFont: CustomTextLayoutFont

    lateinit var editorMaskView: MaskView

    lateinit var editorChromaKeyView: ChromaKeyView

    lateinit var frameLibraryView: FrameLibraryView

    lateinit var viewTouch: CustomViewTouch

    lateinit var txtDeltaTime: TextView

    lateinit var controlTest: LinearLayout

    lateinit var libraryStickerView: LibraryStickerView

    lateinit var tutorialMainEditView: TutorialMainEditView

    lateinit var cropMagicView: CropMagicView

    //endregion

    //region vars
    lateinit var onActivityResultMain: (requestCode: Int?, resultCode: Int?, data: Intent?) -> Unit
    lateinit var onRequestPermissionSuccessListener: () -> Unit
    private var managerMusic: ManagerMusic? = null
    private var cameraGSurfaceViewTest: CameraGSurfaceView? = null
    private var customViewMainReferent: CustomViewMain? = null
    private var bmBitmapTest: Bitmap? = null
    /**
     * These start as defaults, 720x480 with 720 for the resolution fields, until a project sets
     * them.
     */
    private var videoWidth = 720
    private var videoHeight = 480

    private var videoResolution = 720
    private var saveVideoRatioBefore = 720
    private var resolutionWhenDoneOrCancel = 720
    private var videoPreview = 720

    var typeProject = TypeProjectVideo.NONE
    var videoData: VideoData? = null
    private val tag: String = "MainEditorActivity"

    var keyProjectCurrent: String = ""
    private var pathFolderTemplateCurrent = ""
    private var isLoadPhoto = false

    private var managerText: ManagerText? = null
    private var managerFrames: ManagerFrames? = null
    private var managerSticker: ManagerSticker? = null
    private var managerEffects: ManagerEffects? = null
    private var managerEditor: ManagerEditor? = null
    private var managerThemes: ManagerThemes? = null
    private var managerData: ManagerData? = null
    private var coverManage: CoverManage? = null

    private var onEventButtonPlayPreviewClick: (() -> Unit) =
        {}

    private var imageChangePosition: ImageChangePosition? = null

    /**
     * Volatile makes a reassigned list visible across threads. Changes made inside the list get no
     * such guarantee.
     */
    @Volatile
    private var listViewItemInTimeLine: ArrayList<ManagerCustomViewItemInTimeLine> = arrayListOf()

    /**
     * onStartLibrary lives in the companion, so each new activity replaces it. It first runs and
     * clears the pending close-adjust callback, so that callback fires at most once before the
     * library action.
     */
    init {
        onCloseAdjustOfContainer = {}
        onStartLibrary = {
            onCloseAdjustOfContainer()
            onCloseAdjustOfContainer = {}
            it()
        }
    }

    lateinit var llViewChangePositionImage: LinearLayout

    private var pathFile: String = ""

    /**
     * Delay in milliseconds.
     */
    private var timeDelayForClickContinue: Long = 300

    private var handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null

    var isSaveProject = false
    var isWaitTT = false
    private var isAllowPlay = true

    private var mPopupArchiveProject: PopupArchiveProject? = null
    private var managerLineColor: ManagerLineColor? = null

    private var mDialogRender: DialogRender? = null
    private var mTimerSaveSuccess: CountDownTimer? = null
    private var mTimerArchive: CountDownTimer? = null

    //manage listTimeLine video in timeLine
    private var managerListThumbVideo: ManagerListThumbVideo? = null
    private var managerViewBorderOfItemInTimeLine: ManagerViewBorderOfItemInTimeLine? = null
    private var managerResourceVideo: ManagerResourceVideo? = null
    private var customTimelineVideo: CustomTimelineVideo? = null
    private var backgroundTimeline: View? = null
    private var widthViewLayoutCenter = 0
    private var heightViewLayoutCenter = 0

    private var popupSettingCanvas: PopupCanvas? = null
    private var apiFactory: APIFactory? = null

    private var popupBackMainEditor: PopupBackMainEditor? = null
    private var popupLoading: PopupLoading? = null

    private var managerUiMainTemplate: ManagerUiMainTemplate? = null

    var isOnPauseSuccessCallBack = true
    private var obTest: Any = Any()
    private var onMergeMusicDone: (() -> Unit) =
        {}

    private var pathFolderSaveTemplate = ""

    /**
     * Monitor that the ratio-change code notifies when sticker and text rebuilds are both
     * finished.
     */
    val waitSticker: Any = Any()

    var isChangeRatioStickerDone = false
    var isChangeRatioTextDone = false

    private val waitRunUiThread: Any = Any()
    //endregion

    private fun btnConvertTemToProjectClick() {
        // A local copy is taken so the null check and the save both use the same instance.
        val videoDataLocal = videoData
        if (videoDataLocal != null) {
            managerData?.saveVideoData(
                videoDataLocal, keyProjectCurrent
            )

        }
    }

    private fun btnExportTemplateClick() {
        // Preview is paused first so the render thread does not advance frames while the project
        // is being saved.
        pausePreview(null, "btnExportTemplateClick")

        showLoading(false, "Export Template...")

        // Only the in-memory project state is prepared here (isWriteData = false). The export
        // starts only after onSaveDone. A null videoData ends the flow by hiding the loading
        // popup, so it never stays on screen.
        saveProject(
            isWriteData = false,
            onSaveDone = {
                if (videoData == null) {
                    hideLoading()
                    return@saveProject
                }

                exportTemplate(
                    videoData = videoData!!,
                    isTheme = false,
                    onExportDone = {
                        MyLog.d(tag, "exportTemplate onEvent done main ")
                        hideLoading()
                    })
            },
            onUpdateProgress = { progress ->
            }
        )
    }

    private fun btnExportThemeClick() {
        pausePreview(null, "btnExportThemeClick")

        PopupSaveThemeWithName(
            context = this,
            keyProjectCurrent = videoData?.keyProjectCurrent.orEmpty(),
            btnSaveClick = { nameTemplateExport ->
                keyProjectCurrent = nameTemplateExport
                showLoading(false, "Export Theme...")

                saveProject(isWriteData = false, onSaveDone = {

                    MyLog.d(tag, "btnExportThemeClick videoData = ${videoData}")

                    if (videoData == null) {
                        hideLoading()
                        return@saveProject
                    }

                    if (videoData!!.currentResolutionPreviewWhenSave != 0) {
                        videoData!!.videoResolution =
                            videoData!!.currentResolutionPreviewWhenSave
                    }

                    exportTemplate(
                        videoData = videoData!!,
                        isTheme = true,
                        onExportDone = {
                            MyLog.d(tag, "exportTemplate onEvent done btnExportThemeClick ")
                            hideLoading()
                        })
                }, onUpdateProgress = {
                })
            },
            btnCloseClick = {
            })
            .show()
    }

    private fun btnPlayClick() {
        // Taps are ignored while isAllowPlay is false. isBtnPlayClick is set only after this
        // check, so an ignored tap leaves it unchanged.
        if (!isAllowPlay) {
            MyLog.d("btnPlayClick", "isAllowPlay = $isAllowPlay return")
            return
        }
        isBtnPlayClick = true
        // A paused render thread means the button acts as play. Any other state, including a null
        // thread, makes it act as pause.
        if (cameraGSurfaceView.cameraGThread?.isPause == true) {

            // Runs only when a ranged preview was saved, meaning both saved indices are not -1.
            if (CustomViewMain.isPreview && (CustomViewMain.saveIndexEndFramePreview != -1) && (CustomViewMain.saveIndexStartFramePreview != -1)) {
                // The cursor counts as "at the end" anywhere within one frame of the saved end.
                // For example, with a saved end of 120, frames 119 to 121 match. When it matches,
                // play restarts the saved range instead of resuming past it.
                val isNeedResetCursorPosition =
                    (CustomViewMain.saveIndexEndFramePreview - 1..CustomViewMain.saveIndexEndFramePreview + 1).contains(
                        CustomViewMain.indexFrame
                    )
                if (isNeedResetCursorPosition) {
                    CustomViewMain.indexFrame = CustomViewMain.saveIndexStartFramePreview
                    CustomViewMain.previewEndFrame = CustomViewMain.saveIndexEndFramePreview
                    MyLog.d(tag, "btnPlay re preview")
                }
            }

            // Playing from the last frame or beyond restarts from frame 0 instead of playing
            // nothing.
            if (CustomViewMain.indexFrame >= CustomViewMain.totalFrame) {
                CustomViewMain.indexFrame = 0
            }

            onEventButtonPlayPreviewClick.invoke()

            rePlayPreview()
        } else {
            pausePreview(null, "btnPlayClick")
        }
    }

    fun btnSaveClick() {

        MyFirebase.sendEvent(this, true, "CLICK_BUTTON_SAVE")

        pausePreview(null, "btnSaveClick")

        // The quality value is the output height in pixels. Values other than 360, 480, 720 and
        // 1080 fall through the when and do nothing.
        PopupExportResolution(this,
            { quality: Int ->
                when (quality) {
                    360 -> {

                        // Event names are split by project type so template saves are counted
                        // apart from normal project saves.
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_360P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_360P")
                        }
                        InstanceConnectLibWithAds.showInterstitial {
                            showLoading(true, "btnSaveClickQuality360", false)
                        }

                    }

                    480 -> {
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_480P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_480P")
                        }
                        InstanceConnectLibWithAds.showInterstitial {
                            showLoading(true, "btnSaveClickQuality480", false)
                        }
                    }

                    720 -> {
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_720P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_720P")
                        }
                        InstanceConnectLibWithAds.showInterstitial {
                            showLoading(true, "btnSaveClickQuality720", false)
                        }
                    }


                    1080 -> {
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_1080P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_1080P")
                        }

                        // 1080 goes through showVideo, while the lower qualities use
                        // showInterstitial. In every case the save starts from the ad callback, so
                        // the render waits for the ad step.
                        InstanceConnectLibWithAds.showVideo {
                            showLoading(true, "btnSaveClickQuality1080", false)
                        }
                    }
                }


            }).show()
    }

    /**
     * Rebuilds every sticker so it follows the new ratio. The data is cloned before anything is
     * deleted, because deleting a sticker removes its item from the controller list, and the
     * re-add step needs the copies.
     */
    private fun changeRatioSticker() {
        val list: ArrayList<Any> = arrayListOf()
        for (item in customViewMain.controllerSticker.listItemSticker) {
            list.add(item.itemStickerData.clone())
        }
        //delete all sticker
        while (customViewMain.controllerSticker.listItemSticker.size != 0) {
            val id: String = customViewMain.controllerSticker.deleteSticker(0)
            managerSticker?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        // The bitmap pool is released only after every sticker is gone, so no remaining item still
        // draws from it.
        customViewMain.controllerSticker.bitmapPoolPro?.release()
        MyLog.d("updateFollowRatio", "listSticker.size = ${list.size}")

        managerSticker?.addListItemStickerData(list, {
            MyLog.d("updateFollowRatio", "changeRatioSticker done")

            isChangeRatioStickerDone = true

            // Sticker and text rebuilds finish in either order, and whichever ends second wakes
            // the threads waiting on waitSticker. Both flags must be reset to false before a new
            // ratio change, or a stale flag would wake the waiters before this rebuild is done.
            if (isChangeRatioTextDone) {
                // notifyAll needs the monitor of waitSticker, so the call sits inside synchronized
                // on that same object. It is posted to the main looper so the wake-up happens
                // after the work already queued there.
                Handler(Looper.getMainLooper()).post {
                    synchronized(waitSticker) {
                        try {
                            (waitSticker as java.lang.Object).notifyAll()
                        } catch (ex: InterruptedException) {
                            ex.printStackTrace()
                        }
                    }
                }
            }

        })
    }


    /**
     * Mirrors changeRatioSticker for text stickers. Both share waitSticker and the two done flags,
     * so a change to the handshake must be made in both methods.
     */
    private fun changeRatioText() {
        val list: ArrayList<Any> = arrayListOf()
        for (item in customViewMain.controllerTextSticker.listItemSticker) {
            list.add(item.itemStickerData.clone())
        }
        //delete all sticker
        while (customViewMain.controllerTextSticker.listItemSticker.size != 0) {
            val id: String = customViewMain.controllerTextSticker.deleteSticker(0)
            managerText?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        customViewMain.controllerTextSticker.bitmapPoolPro?.release()
        MyLog.d("updateFollowRatio", "listSticker.size = ${list.size}")

        managerText?.addListItemStickerData(list, {
            MyLog.d("updateFollowRatio", "changeRatioText done")

            isChangeRatioTextDone = true

            // Only the second of the two rebuilds to finish sends the wake-up. See the note in
            // changeRatioSticker.
            if (isChangeRatioStickerDone) {
                Handler(Looper.getMainLooper()).post {
                    synchronized(waitSticker) {
                        try {
                            (waitSticker as java.lang.Object).notifyAll()
                        } catch (ex: InterruptedException) {
                            ex.printStackTrace()
                        }
                    }
                }
            }

        })
    }

}
