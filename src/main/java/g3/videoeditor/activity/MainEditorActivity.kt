/*
 * Hosts the video editor. onCreate binds the views and uses the intent extras to decide whether it
 * is opening a saved project, a template or a fresh set of files. It then builds the feature
 * managers and, once layoutCenter has a measured size, loads the first file to set ratio and cover
 * and starts the timeline. Playback runs on the surface view's game thread: pausePreview stops it
 * together with CustomViewMain's thread, and rePlayPreview restarts the resource, cache and draw
 * threads from CustomViewMain.indexFrame. Saving copies every manager's item lists into videoData
 * on a GlobalScope coroutine, then persists it, renders a video, or writes a template or theme
 * folder. State is shared through public fields and static fields on CustomViewMain, Video and
 * ManagerMusic, and work moves between coroutines and the main looper.
 */
package g3.videoeditor.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.module.cropmagic.ui.view.CropMagicView
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.LockableHorizontalScrollView
import g3.version2.ManagerViewBorderOfItemInTimeLine
import g3.version2.WidthHeight
import g3.version2.WidthHeightF
import g3.version2.editor.ManagerEditor
import g3.version2.editor.customview.ChromaKeyView
import g3.version2.editor.customview.mask.MaskView
import g3.version2.effects.ManagerEffects
import g3.version2.frames.FrameLibraryView
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.other.ManagerLineColor
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.photos.TypeClip
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.popup.PopupCanvas
import g3.version2.popup.PopupExportResolution
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.saveproject.objectData.VideoDataParam
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.version2.text.font.CustomTextLayoutFont
import g3.version2.themes.ManagerThemes
import g3.version2.themes.definecate.TypeThemeTransitionAndTransform
import g3.version2.themes.entities.ItemThemeData
import g3.version2.themes.entities.ItemThemeTransformData
import g3.version2.tutorial.TutorialMainEditView
import g3.version2.video.ManagerListThumbVideo
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.MyEventFirebase
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.activity.support.ManagerNotificationOnButtonFunction
import g3.videoeditor.activity.support.MyPref
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.customView.GameThread
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.popup.PopupSaveThemeWithName
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.LibraryStickerView
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.VideoUtil
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.medialoader.filter.PhotoFilter
import g3.videov2.module.medialoader.filter.VideoFilter
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.permissionutils.utils.shouldAskPermissions
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther
import zensaria.util.ExtraUtils
import zensaria.util.T
import zensaria.util.UtilLib
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING
import g3.module.pickimage.activity.PickImageActivity

/**
 * Project editor screen: loads the chosen photos or a template's photos, builds the timeline and
 * managers, and counts project contents into a VideoDataParam when saving.
 *
 * Screen hosting the video editor. Views, helper managers and the current project state are
 * exposed as public fields so helper classes can reach them through this activity.
 */
class MainEditorActivity : FragmentActivity() {

    /**
     * Process-wide values shared by every editor instance. startActivityMainEditor writes its
     * extras under string literals equal to the three keys, and onCreate reads them back by the
     * same literals, so both sides must change together.
     */
    companion object {
        const val KEY_PROJECT = "KEY_PROJECT"
        const val KEY_TEMPLATE = "KEY_TEMPLATE"
        const val KEY_LIST_PATH_FILE = "KEY_LIST_PATH_FILE"

        /**
         * Reassigned in each instance's init block, so it always refers to the most recently
         * constructed editor. Callers pass the work that opens a library; the pending close-adjust
         * callback runs first.
         */
        lateinit var onStartLibrary: (runnable: () -> Unit) -> Unit

        /**
         * Set to true by btnPlayClick once play is allowed; no code in this class sets it back to
         * false.
         */
        var isBtnPlayClick = false

        /**
         * One-shot callback that is cleared after it runs inside onStartLibrary.
         * The default is a no-op so it can be called before anything assigns it.
         */
        var onCloseAdjustOfContainer: () -> Unit = CloseAdjustEmptyCallback

        /**
         * Launches the editor. A non-empty keyProject makes onCreate load that saved project and
         * ignore any template folder. With an empty key and a non-empty pathFolderTemplate it
         * opens the template. With both empty it starts a fresh project from listPathFile under a
         * timestamp key.
         */
        fun startActivityMainEditor(activity: Activity, listPathFile: ArrayList<String>, keyProject: String, pathFolderTemplate: String = "") {
            val intent = Intent(activity, MainEditorActivity::class.java)
            intent.putExtra("KEY_LIST_PATH_FILE", listPathFile)
            intent.putExtra("KEY_PROJECT", keyProject)
            intent.putExtra("KEY_TEMPLATE", pathFolderTemplate)
            activity.startActivity(intent)
        }
    }

    // region View

    lateinit var layoutAds: LinearLayout

    /**
     * The surface whose cameraGThread drives preview playback. isPause, pausePreview,
     * rePlayPreview and updateIconPlay read that thread on each call, and every one of them treats
     * a null thread as not paused.
     */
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

    /**
     * Label that toggleBestPerformance switches between the on and off texts.
     */
    lateinit var btnPerformance: TextView

    lateinit var layoutDurationVideoAndBtnPlay: FrameLayout
    lateinit var layoutParentForDetailFunction: FrameLayout

    lateinit var layoutAddMusic: CardView

    //Recorder video
    lateinit var layoutRecorder: LinearLayout

    lateinit var horizontalScrollView: LockableHorizontalScrollView

    lateinit var layoutContainerLockableScrollView: LinearLayout

    lateinit var viewLineTime: View

    /**
     * Renderer that owns the photo, sticker, text, effect and frame controllers. saveProject,
     * makeVideoDataParam, exportTemplate and onDestroy all reach those controllers through this
     * field.
     */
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

    /**
     * Touch layer. initBase hides it at startup, and handleUriFromMenuActivity later gives it the
     * same sticker and text controllers that customViewMain uses.
     */
    lateinit var viewTouch: CustomViewTouch

    lateinit var txtDeltaTime: TextView

    lateinit var controlTest: LinearLayout

    lateinit var libraryStickerView: LibraryStickerView

    lateinit var tutorialMainEditView: TutorialMainEditView

    lateinit var cropMagicView: CropMagicView

    /**
     * No view of this screen holds the sound effects; ManagerMusic shows it when one is set.
     */
    var layoutSoundEffect: View? = null

    //endregion

    //region vars
    lateinit var onActivityResultMain: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit
    /**
     * Only settable through setOnRequestPermissionSuccessListener.
     */
    private lateinit var onRequestPermissionSuccessListener: () -> Unit
    //MUSIC
    lateinit var managerMusic: ManagerMusic
    /**
     * A second reference to the R.id.cameraGSurfaceView view, set in onCreate and returned by
     * getCameraGSurfaceViewTest.
     */
    private var cameraGSurfaceViewTest: CameraGSurfaceView? = null
    var customViewMainReferent: CustomViewMain? = null
    /**
     * Mutable copy of the current clip's draw bitmap, taken by showMaskView; applyMask passes it
     * to mergeMaskWithBitmapDraw.
     */
    var bmBitmapTest: Bitmap? = null
    /**
     * These start as defaults, 720x480 with 720 for the resolution fields, until a project sets
     * them. All the resolution-related fields begin at 720, so setResolution(720, ...) on a fresh
     * activity skips the rebuild.
     */
    var videoWidth = 720
    var videoHeight = 480

    /**
     * Quality in lines (360, 480, 720 or 1080). updateVideoResolution maps it to videoWidth and
     * videoHeight, and saveProject stores it as setting.quality.
     */
    var videoResolution = 720
    /**
     * Holds the quality that was current before the last updateVideoResolution call.
     */
    var saveVideoRatioBefore = 720
    var resolutionWhenDoneOrCancel = 720
    var videoPreview = 720

    /**
     * NONE for a fresh set of files, PROJECT when a saved key arrived, TEMPLATE when a template
     * folder arrived. onCreate chooses the value, and it then steers loadPhoto, the save-quality
     * event names and the back popup's leave action.
     */
    var typeProject = TypeProjectVideo.NONE
    /**
     * Stays null for a fresh project until initVideoData creates it during the first save.
     * handleUriFromMenuActivity and loadPhoto take different paths depending on whether it is
     * null.
     */
    var videoData: VideoData? = null
    val tag: String = "MainEditorActivity"

    var keyProjectCurrent: String = "" // key project , you can call this Id project
    var pathFolderTemplateCurrent = "" // path folder of the current template
    /**
     * Guards the layout-size callback in onCreate so that loadPhoto runs only once, even if the
     * size is reported again.
     */
    var isLoadPhoto = false
    /**
     * Set when a template project is being saved.
     */
    var isTemplate = false
    var isHaveMusic = false
    val myPref: MyPref? = MyPref()

    //STICKER, TEXT
    lateinit var managerText: ManagerText
    lateinit var managerFrames: ManagerFrames
    lateinit var managerSticker: ManagerSticker
    //EFFECTS
    lateinit var managerEffects: ManagerEffects
    //EDITOR
    lateinit var managerEditor: ManagerEditor
    //THEMES
    lateinit var managerThemes: ManagerThemes
    /**
     * Reads and writes saved VideoData by project key. It is created in onCreate before the intent
     * key is examined, because the project branch needs it to load.
     */
    var managerData: ManagerData? = null
    /**
     * Created in initManage. Both the Save and the Back buttons go through it first
     * (saveBitmapCover and backCover) before their usual flow runs.
     */
    var coverManage: CoverManage? = null

    /**
     * Private, so it can only be filled through setOnEventButtonPlayPreviewClick.
     */
    private var onEventButtonPlayPreviewClick: (() -> Unit) =
        EmptyPlayPreviewClick

    /**
     * Reorders clips. Its callback replaces the photo list, recomputes frame indexes and then
     * rebuilds the view, in that order, so the rebuilt view sees the new indexes.
     */
    var imageChangePosition: ImageChangePosition? = null

    @Volatile
    var listViewItemInTimeLine: ArrayList<ManagerCustomViewItemInTimeLine> = arrayListOf()

    /**
     * Runs at construction, before onCreate. It resets the shared close callback and rebinds the
     * companion onStartLibrary to this instance. The lambda calls the pending close callback,
     * replaces it with CloseAdjustEmptyCallback, and then runs the library opener, so each
     * assigned close callback fires at most once.
     */
    init {
        onCloseAdjustOfContainer = CloseAdjustEmptyCallback
        onStartLibrary = {
            onCloseAdjustOfContainer()
            onCloseAdjustOfContainer = CloseAdjustEmptyCallback
            it()
        }
    }

    lateinit var llViewChangePositionImage: LinearLayout

    var pathFile: String = "" // path of the first file to load

    /**
     * Milliseconds before a main button's posted ClearCustomClickRunnable runs. Every listener in
     * initListenerForButtonMain ignores taps while runnable is non-null. For example, a tap at 0
     * ms posts the runnable for 300 ms, and a second tap at 100 ms finds runnable set and does
     * nothing.
     */
    var timeDelayForClickContinue: Long = 300

    /**
     * Main-looper handler used only to post the button debounce runnables; other delayed work in
     * this class creates its own Handler.
     */
    var handler = Handler(Looper.getMainLooper())
    var runnable: Runnable? = null

    /**
     * Set to true at the end of saveProject and back to false in onRestart; onPause only logs it.
     */
    var isSaveProject = false
    var isWaitTT = false
    /**
     * While false, btnPlayClick returns before changing any playback state.
     */
    var isAllowPlay = true

    /**
     * The same flag as isAllowPlay, under the name the timeline sets it by.
     */
    var allowPlay: Boolean
        get() = isAllowPlay
        /**
         * The JvmName gives this setter a distinct JVM name. Without it, the setter would compile
         * to setAllowPlay, the same name as the setter of isAllowPlay, and the two would clash.
         */
        @JvmName("setAllowPlayFromTimeline") set(value) {
            isAllowPlay = value
        }

    /**
     * Built in onCreate and shown from the back popup's leave action for NONE and PROJECT
     * projects.
     */
    var mPopupArchiveProject: PopupArchiveProject? = null
    lateinit var managerLineColor: ManagerLineColor

    /**
     * Created anew by each saveVideo call. Its back action and dismissDialogRender reset progress
     * to 0 before closing it.
     */
    var mDialogRender: DialogRender? = null
    var mTimerSaveSuccess: CountDownTimer? = null
    var mTimerArchive: CountDownTimer? = null

    //manage listTimeLine video in timeLine
    var managerListThumbVideo: ManagerListThumbVideo? = null // control list thumb
    lateinit var managerViewBorderOfItemInTimeLine: ManagerViewBorderOfItemInTimeLine
    var managerResourceVideo: ManagerResourceVideo? = null // class control list video from item selected user
    //BEGIN TIMELINE_VIDEO
    var customTimelineVideo: CustomTimelineVideo? = null // show thumb
    /**
     * Bound in initBgPopupWindowManageViewBorderTimeLine; tapping it hides it with INVISIBLE.
     */
    var backgroundTimeline: View? = null
    /**
     * Size of layoutCenter, captured once in onCreate's size callback and copied into
     * Video.widthHeightLayoutCenter.
     */
    var widthViewLayoutCenter = 0
    var heightViewLayoutCenter = 0

    /**
     * Canvas settings popup. btnCanvas shows it, and onBackPressed asks it through isBackContinue.
     */
    var popupSettingCanvas: PopupCanvas? = null
    var apiFactory: APIFactory? = null

    //POPUP BACK BUTTON
    lateinit var popupBackMainEditor: PopupBackMainEditor
    //POPUP LOADING
    var popupLoading: PopupLoading? = null

    //TEMPLATE
    lateinit var managerUiMainTemplate: ManagerUiMainTemplate

    var isOnPauseSuccessCallBack = true
    var obTest: Any = Any()
    /**
     * Only settable through setOnMergeMusicDone.
     */
    private var onMergeMusicDone: (() -> Unit) =
        EmptyMergeMusicDone

    /**
     * Set by exportTemplate to <pathSaveTemplate>/<project key>. saveVideoDone treats a non-empty
     * value as export mode: it copies the video and the folder contents to the export folder and
     * then clears the value. exportTheme writes into the same folder.
     */
    var pathFolderSaveTemplate: String = ""

    /**
     * Monitor that changeRatioText and changeRatioSticker notifyAll on once both of their re-adds
     * have finished.
     */
    val waitSticker: Any = Any()

    /**
     * updateRatioForTextAndSticker resets both flags together. Whichever re-add finishes second
     * sees the other flag already set and posts the notify on waitSticker.
     */
    var isChangeRatioStickerDone = false
    var isChangeRatioTextDone = false

    /**
     * A java.lang.Object, since synchronizedRunUiThread calls wait and notifyAll on it.
     */
    private val waitRunUiThread = Object()
    //endregion

    private fun btnConvertTemToProjectClick() {
        // Persists videoData exactly as it stands under keyProjectCurrent. Unlike saveProject, it
        // does not first gather the managers' lists into it. A null videoData does nothing.
        val videoDataLocal = videoData
        if (videoDataLocal != null) {
            managerData?.saveVideoData(
                videoDataLocal, keyProjectCurrent
            )

        }
    }

    /**
     * Pauses playback, shows loading and gathers state with saveProject without writing it, then
     * exports the template folder. ExportTemplateResolutionCallback runs when the export is done.
     * If videoData is null after the gather, the loading popup is hidden and the export is
     * skipped.
     */
    private fun btnExportTemplateClick() {
        pausePreview(null, "btnExportTemplateClick")

        showLoading(false, "Export Template...")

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
                        ExportTemplateResolutionCallback(this).invoke()
                    })
            },
            onUpdateProgress = ExportTemplateProgressIgnorer
        )
    }

    /**
     * Asks for a name through PopupSaveThemeWithName, prefilled with the stored key. The chosen
     * name replaces keyProjectCurrent before saveProject runs, so initVideoData copies it into
     * videoData and exportTemplate builds the folder path from it.
     */
    private fun btnExportThemeClick() {
        pausePreview(null, "btnExportThemeClick")

        PopupSaveThemeWithName(
            activity = this,
            nameParam = videoData?.keyProjectCurrent.orEmpty(),
            onYes = { nameTemplateExport ->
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
                            ExportThemeDoneCallback(this).invoke()
                        })
                }, onUpdateProgress = ExportThemeProgressIgnorer)
            },
            onNo = ExportThemeEmptyCallback)
            .show()
    }

    /**
     * Toggles playback. When the game thread is paused it adjusts the cursor and restarts preview;
     * otherwise it pauses. A null game thread does not count as paused, so that case goes to
     * pausePreview.
     */
    private fun btnPlayClick() {
        if (!isAllowPlay) {
            MyLog.d("btnPlayClick", "isAllowPlay = $isAllowPlay return")
            return
        }
        isBtnPlayClick = true
        if (cameraGSurfaceView.cameraGThread?.isPause == true) {

            // In preview mode with both saved bounds set, a cursor within one frame of the saved
            // end (end-1 to end+1) counts as a finished preview. It is rewound to the saved start
            // and previewEndFrame is set again. For example, with start 30 and end 90, indexFrame
            // 89 becomes 30, while indexFrame 60 stays where it is.
            if (CustomViewMain.isPreview && (CustomViewMain.saveIndexEndFramePreview != -1) && (CustomViewMain.saveIndexStartFramePreview != -1)) {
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

            // A cursor at or past totalFrame restarts from frame 0; for example, totalFrame 300
            // with indexFrame 300 becomes 0.
            if (CustomViewMain.indexFrame >= CustomViewMain.totalFrame) {
                CustomViewMain.indexFrame = 0
            }

            // The registered play hook runs before rePlayPreview, so it sees the adjusted
            // indexFrame.
            onEventButtonPlayPreviewClick.invoke()

            rePlayPreview()
        } else {
            pausePreview(null, "btnPlayClick")
        }
    }

    /**
     * Pauses preview and offers the quality choices. Each choice logs an event, using the
     * TEMPLATE_ form for template projects, and runs the matching SaveQualityCallback behind an
     * ad. 360, 480 and 720 go through an interstitial, 1080 goes through a video ad, and any other
     * value does nothing.
     */
    fun btnSaveClick() {

        MyFirebase.sendEvent(this, true, "CLICK_BUTTON_SAVE")

        pausePreview(null, "btnSaveClick")

        PopupExportResolution(this,
            { quality: Int ->
                when (quality) {
                    360 -> {

                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_360P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_360P")
                        }
                        InstanceConnectLibWithAds.showInterstitial(SaveQualityCallback1(this, 360))

                    }

                    480 -> {
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_480P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_480P")
                        }
                        InstanceConnectLibWithAds.showInterstitial(SaveQualityCallback2(this, 480))
                    }

                    720 -> {
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_720P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_720P")
                        }
                        InstanceConnectLibWithAds.showInterstitial(SaveQualityCallback3(this, 720))
                    }


                    1080 -> {
                        if (typeProject == TypeProjectVideo.TEMPLATE) {
                            MyFirebase.sendEvent(this, true, "SAVE_TEMPLATE_1080P")
                        } else {
                            MyFirebase.sendEvent(this, true, "SAVE_1080P")
                        }

                        InstanceConnectLibWithAds.showVideo(SaveQualityCallback4(this, 1080))
                    }
                }


            }).show()
    }

    /**
     * Rebuilds every sticker for a new ratio. It clones each item's data first, because the
     * deletes that follow remove the live items. It then deletes at index 0 until the list is
     * empty, removing each id from the timeline, releases the bitmap pool and re-adds the clones.
     * The completion callback sets isChangeRatioStickerDone and, only if text has also finished,
     * posts a notifyAll on waitSticker to the main thread.
     */
    private fun changeRatioSticker() {
        val list: ArrayList<ItemStickerData> = arrayListOf()
        for (item in customViewMain.controllerSticker.listItemSticker) {
            list.add(item.itemStickerData.clone())
        }
        //delete all sticker
        while (customViewMain.controllerSticker.listItemSticker.size != 0) {
            val id: String = customViewMain.controllerSticker.deleteSticker(0)
            managerSticker?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        customViewMain.controllerSticker.bitmapPoolPro?.release()
        MyLog.d("updateFollowRatio", "listSticker.size = ${list.size}")

        managerSticker?.addListItemStickerData(list, {
            MyLog.d("updateFollowRatio", "changeRatioSticker done")

            isChangeRatioStickerDone = true

            // Whichever completion runs second sees both flags set. notifyAll is called inside
            // synchronized(waitSticker) because Java requires the monitor to be held to notify.
            if (isChangeRatioTextDone) {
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
     * Same clone, delete-all, release and re-add sequence as changeRatioSticker, applied to the
     * text controller and managerText's timeline. It sets isChangeRatioTextDone and notifies only
     * if the stickers have already finished.
     */
    private fun changeRatioText() {
        val list: ArrayList<ItemStickerData> = arrayListOf()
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

    /**
     * A sticker or text item was added to the timeline: the preview is redrawn so it shows it.
     */
    fun addNewItemStickerSuccess(itemSticker: ItemSticker) {
        MyLog.d(tag, "addNewItemStickerSuccess ${itemSticker.itemStickerData.id}")
        refreshDraw()
    }

    /**
     * Text counterpart of addNewItemStickerSuccess: it logs the new item's id and redraws through
     * the photo controller.
     */
    fun addNewItemTextStickerSuccess(itemTextSticker: ItemSticker) {
        MyLog.d(tag, "addNewItemTextStickerSuccess ${itemTextSticker.itemStickerData.id}")
        refreshDraw()
    }

    /**
     * Also called from the render dialog's back action, right after
     * CustomViewMain.isCancelSaveVideo is set.
     */
    internal fun dismissDialogRender() {
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }
    /**
     * Writes a folder at <pathSaveTemplate>/<key>. For a template, define.json first receives
     * videoData serialized with ManagerData's Gson. Each controller then saves its own assets into
     * the folder. Music is merged and copied to audio.mp3 for templates, while for themes the
     * timeline manager exports the music items instead. onExportDone is called from both the
     * success and the failure callback of mergedMusic, and directly on the theme path.
     */
    internal fun exportTemplate(videoData: VideoData,isTheme:Boolean,onExportDone:()->Unit){
        pathFolderSaveTemplate = "${AppConfig.pathSaveTemplate}/${videoData.keyProjectCurrent}"
        val folder = File(pathFolderSaveTemplate)
        if (folder.exists()) {
            folder.delete()
        }
        folder.mkdirs()
        if (isTheme.not() ){
            val gsonString = ManagerData.buildGson().toJson(videoData)
            "$pathFolderSaveTemplate/define.json".apply {
                val file = File(this)
                if (!file.exists()) {
                    file.createNewFile()
                }
                file.writeBytes(gsonString.toByteArray())
            }
        }
        customViewMain.managerPhotos?.controllerPhotos?.saveForTemplate(pathFolderSaveTemplate)
        customViewMain.controllerTextSticker.saveTextForTemplate(pathFolderSaveTemplate)
        customViewMain.controllerSticker?.saveStickerForTemplate(pathFolderSaveTemplate)
        customViewMain.controllerVideoEffects?.saveVideoEffectForTemplate(pathFolderSaveTemplate)
        customViewMain.controllerFrames.saveFrameForTemplate(pathFolderSaveTemplate)
        if (isTheme.not()){
            // mergedMusic passes the merged file's path to the success callback. That file is
            // copied over audio.mp3 only if it exists. The failure callback sets
            // ManagerMusic.isMixerRunning to false before finishing.
            managerMusic?.mergedMusic({
                val filetargetz = File(it)
                if (filetargetz.exists()) {
                    val filetarget = File("$pathFolderSaveTemplate/audio.mp3")
                    filetargetz.copyTo(filetarget, true)

                }
                MyLog.d(tag,"Export music template DONE")
                onExportDone()
                },{
                ManagerMusic.isMixerRunning = false
                MyLog.d(tag,"Export music template FAIL")
                onExportDone()
            })
        }else{
            MyLog.d(tag,"Export music Theme DONE")
            managerMusic?.managerCustomViewItemInTimeLine?.exportMusicForTheme(pathFolderSaveTemplate)
            onExportDone()
        }
    }

    /**
     * Builds an ItemThemeData from videoData and writes it as define.json into
     * pathFolderSaveTemplate, so exportTemplate must have set that path first. Both the transition
     * and the transform list are marked SEQUENCE.
     */
    internal fun exportTheme(videoData: VideoData){

        val itemTheme = ItemThemeData()
        itemTheme.nameEn = "Tự chỉnh sửa sau khi export themes"
        itemTheme.nameVi = "Tự chỉnh sửa sau khi export themes"
        itemTheme.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
        run {
            var this_index = 0
            // There is one transition per gap between clips, so size-1 entries are taken from
            // every clip except the last. A clip without transition data gets a NONE transition.
            // Four clips give three transitions; with zero clips size is -1 and the loop does not
            // run.
            val size = videoData.editor.listItemPhotoData.size - 1
            while (this_index < size) {
                val item = videoData.editor.listItemPhotoData[this_index]
                itemTheme.listTransition.add(
                    item.itemDataTransition?.clone_2() ?: ItemDataTransition().apply {
                        typeTransition = TypeTransition.NONE(TypeTransitionNONE.NONE)
                    }
                )

                this_index++
            }
        }
        itemTheme.typeThemeTransform = TypeThemeTransitionAndTransform.SEQUENCE
        run {
            videoData.editor.listItemPhotoData.forEach {
                // Only clips with at least one non-NONE transform contribute, so listTransform can
                // be shorter than the clip list.
                if (
                    it.typeTransformIn != TypeTransformIn.NONE || it.typeTransformOut != TypeTransformOut.NONE || it.typeTransformCombo != TypeTransformCombo.NONE
                ) {
                    val transform = ItemThemeTransformData()
                    transform.typeTransformIn = it.typeTransformIn
                    transform.typeTransformOut = it.typeTransformOut
                    transform.typeTransformCombo = it.typeTransformCombo
                    itemTheme.listTransform.add(transform)
                }
            }
        }

        // Effects and then music are cloned with keys 0, 1, 2… in list order. Each clone is
        // flagged fromTheme and extended to AppConfig.MAX_FRAME, and music clones are also set to
        // loop. i is a Long, so the later i = 0 assigns a Long zero.
        var i =0L
        videoData.videoEffect.listItemEffectData.forEach {
            val itemClone = it.clone()
            itemClone.keyInHasMap = i
            itemClone.fromTheme = true
            itemClone.endIndexFrame = AppConfig.MAX_FRAME
            itemTheme.listItemEffectData.add(itemClone)
            i++
        }
        i =0
        videoData.music.listItemMusicData.forEach {
            val itemClone = it.clone_2()
            itemClone.keyInHasMap = i
            itemClone.fromTheme = true
            itemClone.loop = true
            itemClone.endIndexFrame = AppConfig.MAX_FRAME
            itemTheme.listItemMusicData.add(itemClone)
            i++
        }
        val gsonString = ManagerData.buildGson().toJson(itemTheme)
        "$pathFolderSaveTemplate/define.json".apply {
            val file = File(this)
            if (!file.exists()) {
                file.createNewFile()
            }
            file.writeBytes(gsonString.toByteArray())
        }

    }

    /**
     * Works in two passes. The first finds the widest child's current width; the second sets every
     * child's layoutParams.width to that value, so all bottom buttons share one width. If no child
     * has been laid out yet, every width read is 0 and all buttons get width 0.
     */
    private fun fitWidthButtonFunctionBottomMain(){
        var maxWidth = 0
        for (i in 0 until layoutListButtonFunctionBottom.childCount){
            maxWidth =  maxOf(layoutListButtonFunctionBottom.getChildAt(i).width,maxWidth)
        }
        for (i in 0 until layoutListButtonFunctionBottom.childCount){
            layoutListButtonFunctionBottom.getChildAt(i).layoutParams.width = maxWidth
        }

    }
    /**
     * Each bottom-button child must contain R.id.iconNotification. The hide is posted to the icon
     * view so it runs on the UI thread even when initFunction calls this from a coroutine.
     */
    private fun hideAllNotificationButtonFunctionBottomMain(){
        for (i in 0 until layoutListButtonFunctionBottom.childCount){
            val iconNotification = layoutListButtonFunctionBottom.getChildAt(i).findViewById<View>(R.id.iconNotification)
            iconNotification.post {
                iconNotification.visibility = View.GONE
            }
        }
    }
    // Keeps the loading view on screen for at least one second
    private fun hideLoadingDelay(timeStart:Long,onHide:(()->Unit)?=null){
        // The delay is measured from timeStart. For example, if loading started 300 ms ago it
        // hides after a further 700 ms; if it started 1200 ms ago it hides at once. On the delayed
        // path, both the hide and onHide are skipped if the activity has been destroyed in the
        // meantime.
        val timeSave = System.currentTimeMillis() - timeStart
        MyLog.d(tag,"timeSave = $timeSave")

        if (timeSave < 1000L)
            Handler(Looper.getMainLooper()).postDelayed({
                if (this.isDestroyed.not())
                {
                    hideLoading()
                    onHide?.invoke()
                }
            },1000-timeSave)
        else {
            hideLoading()
            onHide?.invoke()
        }
    }
    /**
     * Builds Hawk storage only if it is not built yet, prepares the app folders, creates
     * APIFactory and initializes PRDownloader with 30000 ms read and connect timeouts and its
     * database enabled. It also wires the notification dots on the bottom buttons, so later
     * changes refresh them through setActiveNotificationButtonFunctionBottomMain. It touches
     * viewTouch, customViewMain and the button list, so it must run after onCreate has bound those
     * views.
     */
    private fun initBase() {
        if (!Hawk.isBuilt()) {
            Hawk.init(this).build()
        }
        AppConfig.initFolder(this)
        apiFactory = APIFactory(this)
        val config =
            PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000)
                .setDatabaseEnabled(true).build()
        PRDownloader.initialize(applicationContext, config)
        viewTouch.visibility = View.GONE
        customViewMain.notificationShowButtonResetZoom = InitBaseCallback1
        customViewMain.notificationHideButtonResetZoom = InitBaseCallback2

        ManagerNotificationOnButtonFunction.init(layoutListButtonFunctionBottom)
        ManagerNotificationOnButtonFunction.OnNotificationChange = {
            setActiveNotificationButtonFunctionBottomMain()
        }
    }



    /**
     * Tapping the timeline backdrop hides it with INVISIBLE, which keeps its space in the layout.
     */
    private fun initBgPopupWindowManageViewBorderTimeLine() {
        backgroundTimeline = findViewById(R.id.backgroundTimeline)
        backgroundTimeline!!.setOnClickListener {
            it.visibility = View.INVISIBLE
        }
    }


    /**
     * Runs both bottom-bar passes in a GlobalScope coroutine. The width pass sets layoutParams
     * directly, while the hide pass posts its changes to each icon.
     */
    @DelicateCoroutinesApi
    private fun initFunction() {
        GlobalScope.launch {
            fitWidthButtonFunctionBottomMain()
            hideAllNotificationButtonFunctionBottomMain()
        }
    }

    /**
     * Sets the project's ratio and cover, then initializes CustomViewMain. A saved project takes
     * its cover file, quality and ratio from videoData. A fresh one decodes the first file, either
     * a photo loaded synchronously through Glide or a video's first frame, and uses height/width
     * as the ratio; for example, 1080x1920 gives WidthHeightF(1, 1.777…). loadPhoto calls this
     * from a coroutine, which keeps Glide's blocking get() off the main thread.
     */
    private fun handleUriFromMenuActivity(pathFile: String) {
        if (videoData != null) {
            val pathCover = VideoUtil.getPathFileCover(videoData!!.keyProjectCurrent)
            BitmapFactory.decodeFile(pathCover)?.apply {
                coverManage?.setImageBitmap(this)
            }
            MyLog.d(
                tag,
                "handleUriFromMenuActivity videoData!!.setting.ratio = " + videoData!!.setting.ratio
            )
            MyLog.d(
                tag,
                "handleUriFromMenuActivity videoData!!.setting.quality = " + videoData!!.setting.quality
            )
            updateVideoResolution(videoData!!.setting.quality)
            Video.changeRatio(this, videoData!!.setting.ratio)
        } else {
            val mPhotoFilter = PhotoFilter()
            val mVideoFilter = VideoFilter()
            val bitmap = if (mPhotoFilter.accept(pathFile)) {
                Glide.with(this)
                    .asBitmap()
                    .load(pathFile)
                    .submit()
                    .get()
                    .let {
                        ControllerPhotos.scaleBitmapItemPhoto(it)
                    }
            } else if (mVideoFilter.accept(pathFile)) {
                val sizeVideo = ManagerResourceVideo.getSizeOfVideo(pathFile)
                if (sizeVideo != null) {
                    val rotationOfVideo = ManagerResourceVideo.getRotationOfVideo(pathFile)
                    ManagerResourceVideo.getFirstFrameOfVideo(
                        pathFile,
                        sizeVideo.width,
                        sizeVideo.height,
                        rotationOfVideo
                    )
                } else null
            } else null

            // This branch is also reached when neither filter accepts the path or when a video's
            // size cannot be read. Returning here skips resizeBitmapToFitView and
            // CustomViewMain.initView.
            if (bitmap == null) {
                runOnUiThread {
                    T.show(R.string.message_path_file_null)
                }
                return
            }

            val finalBitmap2 = ExtraUtils.autoRotateBitmapNoHandle(bitmap, pathFile)

            val ratio = finalBitmap2!!.height.toFloat() / finalBitmap2.width.toFloat()
            Video.changeRatio(this@MainEditorActivity, WidthHeightF(1f, ratio))
            // A mutable copy becomes the project cover, and saveProject later writes
            // bitmapImageCoverVideo to the cover JPG.
            this.customViewMain.bitmapImageCoverVideo = finalBitmap2.copy(finalBitmap2.config, true)
            this.customViewMain.bitmapImageCoverVideo?.apply {
                coverManage?.setImageBitmap(this)
            }
        }
        // Runs for both branches after Video.changeRatio, so every child of layoutCenter gets the
        // new size and scale.
        resizeBitmapToFitView()

        // initView runs after the surface view is handed over. The touch layer then receives the
        // same sticker and text controllers, and the surface view gets a reference back to this
        // CustomViewMain.
        customViewMain.apply {
            cameraGSurfaceView = this@MainEditorActivity.cameraGSurfaceView
            initView()
            viewTouch.controllerSticker = controllerSticker
            viewTouch.controllerTextSticker = controllerTextSticker
            this@MainEditorActivity.cameraGSurfaceView.customViewMain = this
        }
    }

    /**
     * Every main button uses the same guard: a tap acts only while runnable is null, then sets
     * runnable and posts it on handler for timeDelayForClickContinue ms. All buttons share that
     * one field, so a tap on any of them also blocks the others for that time.
     */
    private fun initListenerForButtonMain() {
        // back
        btnBack.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = ClearCustomClickRunnable1(this@MainEditorActivity)
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)

                    // end
                    onBackPressed()
                }
            }
        })

        // save project
        btnSave.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = ClearCustomClickRunnable2(this@MainEditorActivity)
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    pausePreview(message = javaClass.getSimpleName() + " btnSave click")
                    // With the cover panel open, Save applies the cover; otherwise the save flow
                    // (quality popup) starts once preview has been paused.
                    runOnUiThread {
                        coverManage?.saveBitmapCover(CustomClickSaveCallback(this@MainEditorActivity))
                    }
                }
            }
        })

        // export template
        btnExportTemplate.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = ClearCustomClickRunnable3(this@MainEditorActivity)
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnExportTemplateClick()
                }
            }
        })

        // export theme
        btnExportThemes.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = ClearCustomClickRunnable4(this@MainEditorActivity)
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnExportThemeClick()
                }
            }
        })

        // convert template to project
        btnConvertTemToProject.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = ClearCustomClickRunnable5(this@MainEditorActivity)
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnConvertTemToProjectClick()
                }
            }
        })

        // play video
        btnPlay.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = ClearCustomClickRunnable6(this@MainEditorActivity)
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnPlayClick()
                }
            }
        })

    }
    /**
     * The reorder callback uses !! on listItemPhoto, so it expects managerPhotos and its
     * controller to exist by the time a reorder is confirmed.
     */
    private fun initManage(){
        // CoverManage
        coverManage = CoverManage(this@MainEditorActivity)

        // imageChangePosition
        imageChangePosition = ImageChangePosition(this@MainEditorActivity , {
            customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto = it
            customViewMain.managerPhotos?.controllerPhotos?.reCalculateIndexFrame()
            customViewMain.managerPhotos?.reUpdateView(customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto!!)
        })


    }
    /**
     * Prepares videoData for a save. It makes a timestamp key if the key is empty and creates
     * VideoData when it is null. It then stamps the key, the default name "Template <key>", the
     * last-update time and CustomViewMain.totalDuration, and creates the project folder if
     * missing. It runs first in saveProject's coroutine, so the later steps there can use
     * videoData!!.
     */
    private fun initVideoData() {
        // create id for project
        if(keyProjectCurrent.length == 0) keyProjectCurrent = System.currentTimeMillis().toString()

        if (videoData == null) {
            videoData = VideoData()
        }
        videoData!!.keyProjectCurrent = keyProjectCurrent
        videoData!!.nameVideo = "Template $keyProjectCurrent" // default name display
        // time
        videoData!!.timeLastUpdate = System.currentTimeMillis()
        // duration
        videoData!!.durationVideo = CustomViewMain.totalDuration
        // create folder for save data such : theme , template
        val pathFolderSaveProject: String = VideoUtil.getPathFolder(videoData!!.keyProjectCurrent)
        val file = File(pathFolderSaveProject)
        if (!file.exists()) {
            file.mkdirs()
        }
        MyLog.d(tag, "pathFolderSaveProject = $pathFolderSaveProject")

    }
    /**
     * Chooses the file list: the intent's paths for NONE and PROJECT, or each template photo's
     * pathFile for TEMPLATE, which needs a template folder and loaded videoData. A missing or
     * empty list finishes the activity. It then creates the timeline, resource and thumb managers.
     * In a background coroutine it sets ratio and cover, schedules a redraw at frame 0 after 200
     * ms, and starts loading the timeline from the full list.
     */
    private fun loadPhoto(){
        var listPathFile: ArrayList<String>? = null
        when (typeProject) {
            TypeProjectVideo.NONE, TypeProjectVideo.PROJECT -> {
                // list of paths passed in the intent
                listPathFile = intent.getStringArrayListExtra("KEY_LIST_PATH_FILE")
            }
            TypeProjectVideo.TEMPLATE -> {
                // list of paths from the template photos
                if(pathFolderTemplateCurrent.length > 0 && videoData != null){
                    listPathFile = ArrayList()
                    for (i in videoData!!.editor.listItemPhotoData.indices) {
                        // Each template entry is cast to ItemPhotoData; an entry of any other type
                        // throws ClassCastException here.
                        val itemBasePhotoData: ItemPhotoData = videoData!!.editor.listItemPhotoData[i] as ItemPhotoData
                        val pathFile: String = itemBasePhotoData.itemTemplateModel.pathFile
                        listPathFile.add(pathFile)
                    }
                }
            }
            else -> {}
        }


        // load data
        if (listPathFile == null || listPathFile.size == 0) {
            finish()
        } else {
            pathFile = listPathFile[0]
            // check the first file
            val file = File(pathFile)
            MyLog.d(tag, "listPathFile = $listPathFile")
            // Only fresh projects check that the first file exists; a saved project or template
            // continues even if that file is gone.
            if (videoData == null) {
                if (pathFile.length == 0 || !file.exists()) {
                    T.show(R.string.message_path_file_null)
                    finish()
                    return
                }
            }

            customTimelineVideo = CustomTimelineVideo().also { it.init(this@MainEditorActivity) } // show thumb
            managerResourceVideo = ManagerResourceVideo(this@MainEditorActivity) // class control list video from item selected user
            managerListThumbVideo = ManagerListThumbVideo(this@MainEditorActivity) // control list thumb
            // option
            initFunction()
            // path file library
            GlobalScope.launch {
                handleUriFromMenuActivity(pathFile)
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    CustomViewMain.indexFrame = 0
                    refreshDraw()
                }, 200)

                // run loading model thumb and thumb
                customTimelineVideo?.init(listPathFile)



            }

        }
    }
    /**
     * Counts project contents for analytics. From the clips it counts photos, video clips, clips
     * whose transition is not NONE, and non-NONE transform-in, combo and out. It then adds the
     * music keys, stickers, texts, effect keys and frames, whether a theme position is saved, the
     * ratio and the duration, and passes all of it to sendEvent. A null source list leaves that
     * count at VideoDataParam's default.
     */
    fun makeVideoDataParam() {


        val videoDataParam = VideoDataParam()

        videoDataParam.typeProject = typeProject

        // totalPhoto
        val listItemPhoto = customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto
        if (listItemPhoto != null) {
            videoDataParam.totalPhoto = 0
            videoDataParam.totalVideo = 0

            // total
            for (i in listItemPhoto.indices) {
                val itemPhoto = listItemPhoto[i]
                if (itemPhoto.itemPhotoData.typeClip === TypeClip.PHOTO) {
                    videoDataParam.totalPhoto = videoDataParam.totalPhoto+1
                }
                if (itemPhoto.itemPhotoData.typeClip === TypeClip.VIDEO) {
                    videoDataParam.totalVideo = videoDataParam.totalVideo+1
                }
                // transition
                if (itemPhoto.itemPhotoData.itemDataTransition
                        ?.typeTransition != TypeTransition.NONE(
                        TypeTransitionNONE.NONE
                    )
                ) {
                    videoDataParam.totalTransition = videoDataParam.totalTransition+1
                }

                // typeTransformIn
                if (itemPhoto.itemPhotoData.typeTransformIn !== TypeTransformIn.NONE) {
                    videoDataParam.totalTransformIn = videoDataParam.totalTransformIn+1
                }

                // typeTransformCombo
                if (itemPhoto.itemPhotoData.typeTransformCombo !== TypeTransformCombo.NONE) {
                    videoDataParam.totalTransformCombo = videoDataParam.totalTransformCombo+1
                }

                // typeTransformOut
                if (itemPhoto.itemPhotoData.typeTransformOut !== TypeTransformOut.NONE) {
                    videoDataParam.totalTransformOut = videoDataParam.totalTransformOut+1
                }
            }
        }

        // music
        val listKeyMusic = managerMusic?.managerCustomViewItemInTimeLine?.listKey
        if (listKeyMusic != null) {
            videoDataParam.totalMusic = listKeyMusic.size
        }

        // sticker
        val listItemSticker = customViewMain.controllerSticker?.listItemSticker
        if (listItemSticker != null) {
            videoDataParam.totalSticker = listItemSticker.size
        }

        // text
        val listItemText = customViewMain.controllerTextSticker.listItemSticker
        if (listItemText != null) {
            videoDataParam.totalText = listItemText.size
        }

        // effect
        val listKeyEffects = customViewMain.controllerVideoEffects?.listKeyItemEffects
        if (listKeyEffects != null) {
            videoDataParam.totalEffect = listKeyEffects.size
        }

        // frame
        val listItemFrame = customViewMain.controllerFrames.listItemSticker
        if (listItemFrame != null) {
            videoDataParam.totalFrame = listItemFrame.size
        }
        // theme
        if(managerThemes != null){
            if (managerThemes!!.positionInCateThemeSave != 0) {
                videoDataParam.isSaveWidthTheme = true
            }
        }

        // ratio
        if(VideoFormat.isSameRatio(Video.ratio.width / Video.ratio.height)){
            videoDataParam.ratio = Video.ratio.width.toInt().toString() + "_" + Video.ratio.height.toInt().toString()
        }else{
            videoDataParam.ratio = "OTHER"
        }

        videoDataParam.duration = CustomViewMain.totalDuration

        // gọi send event
        sendEvent(videoDataParam)
    }
    ///////////////////////////////////////////////////////////////////////////
    // region toggle best performance
    private fun toggleBestPerformance(activity: MainEditorActivity, btnPerformance: View) {
        if(activity.customViewMain.isRunBestPerformance){
            activity.customViewMain.isRunBestPerformance = false
            activity.btnPerformance.setText("Off Best performance")
        }else{
            activity.customViewMain.isRunBestPerformance = true
            activity.btnPerformance.setText("On Best performance")
        }
    }
    // endregion

    /* ---------------------------------------------------HÀM HỖ TRỢ---------------------------------------------------------------- */

    private fun pickImages() {
        // Opens MainPickImageActivity in multiple-photo mode. The chosen paths come back to
        // onActivityResult under PickImageActivity.CODE_REQUEST_PICK_IMAGE.
        var intent = Intent(this@MainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO")
        startActivityForResult(intent, PickImageActivity.CODE_REQUEST_PICK_IMAGE)
    }

    /**
     * Requests the given permissions under the given code. When granted, it opens the music
     * recorder. When permanently denied, a dialog offers the app settings. When a rationale is
     * needed, a dialog can request again. The system result also reaches
     * onRequestPermissionsResult, which passes 3003 as the expected code.
     */
    private fun requestMultiplePermissionWithListener(code: Int, arrayPermission: Array<String>) {
        requestPermissionsActivity(this@MainEditorActivity, arrayPermission, code, object : RequestPermissionListener {
            override fun onPermissionGranted() {
                managerMusic?.showRecorder(this@MainEditorActivity, EmptyMultiplePermissionGranted)
            }

            override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                PermissionAppUtils.showDialogDenied(
                    this@MainEditorActivity,
                    OpenAppSettingsAction(openAppSetting),
                    EmptyPermanentlyDenied)
            }

            override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                PermissionAppUtils.showDialogAllow(
                    this@MainEditorActivity,
                    RequestPermissionAction(requestPermission),
                    EmptyRationaleShown)
            }

        })
    }

    /* ---------------------------------------------------HÀM XỬ LÍ---------------------------------------------------------------- */

    internal fun resizeBitmapToFitView() {
        // Sizes every child of layoutCenter to the video's pixel size and then scales it by
        // Video.calculateScaleForView, so all preview layers keep the same geometry. invalidate
        // and requestLayout are posted to each child, so they run on the UI thread.
        val scale = Video.calculateScaleForView()
        Log.d("resizeBitmapToFitView", "scale = $scale")

        (0 until layoutCenter.childCount).forEach {
            val child = layoutCenter.getChildAt(it)

            // Scale
            child.scaleX = scale
            child.scaleY = scale

            // Resize
            child.layoutParams.width = Video.widthHeightVideo.width
            child.layoutParams.height = Video.widthHeightVideo.height

            child.post {
                child.invalidate()
                child.requestLayout()
            }
        }

    }

    /* ---------------------------------------------------HÀM CHÍNH---------------------------------------------------------------- */

    private fun saveProject(isWriteData: Boolean , onSaveDone : () -> Unit , onUpdateProgress : (progress: Int)-> Unit) {
        // Copies live state into videoData on a background coroutine: the cover JPG, the photo,
        // music, sticker, text, effect and frame lists with their timeline rows, the theme
        // indexes, the ratio and the quality. Each run block stops at ?: return@run when its
        // source is null, leaving the earlier value in place. isWriteData decides whether
        // ManagerData persists the result. isSaveProject is set and onSaveDone is called either
        // way, on the worker thread. onUpdateProgress is not called here.
        GlobalScope.launch {
            // init Video
            initVideoData()

            // Save cover video ( Ảnh bìa của video )
            if (customViewMain.bitmapImageCoverVideo != null) {
                ExtraUtils.saveBitmapToJPG(
                    customViewMain.bitmapImageCoverVideo,
                    VideoUtil.getPathFileCover(videoData!!.keyProjectCurrent)
                )
            }

            // Save list data photo, marked as loaded from cache
            run {
                var managerPhotos = customViewMain.managerPhotos
                // isFromCache is set on each photo's video data before that list becomes the saved
                // clip order.
                val list = managerPhotos?.controllerPhotos?.listItemPhotoData ?: return@run
                list?.forEach {
                    it.itemVideoData.isFromCache = true
                }

                // Cập nhật thứ tự sau khi load các item Photo
                videoData?.editor?.listItemPhotoData = list
            }

            // Export list data music
            run {
                var controllerMusic = managerMusic?.managerCustomViewItemInTimeLine
                val list = controllerMusic?.listItemViewData ?: return@run
                videoData?.music?.listItemMusicData = list
            }

            // Export list data main sticker
            run {
                var controllerMainSticker = customViewMain?.controllerSticker
                val list = controllerMainSticker?.listItemStickerData ?: return@run
                videoData?.sticker?.listItemStickerData = list
            }

            // Export list data sticker on timeline
            run {
                var controllerSticker = managerSticker?.managerCustomViewItemInTimeLine
                val list = controllerSticker?.listItemViewData ?: return@run
                videoData?.sticker?.listItemViewDataOnTimeLine = list
            }

            // Export data text
            run {
                var controller = customViewMain.controllerTextSticker
                val list = controller.listItemStickerData ?: return@run
                videoData?.text?.listItemStickerData = list
            }

            // Export data text on timeline
            run {
                var controller = managerText?.managerCustomViewItemInTimeLine
                val list = controller?.listItemViewData ?: return@run
                videoData?.text?.listItemViewDataOnTimeLine = list
            }

            // save data main effect
            run {
                var controller = customViewMain?.controllerVideoEffects
                val list = controller?.listItemEffectData ?: return@run
                videoData?.videoEffect?.listItemEffectData = list
            }

            // save data effect add into
            run {
                var controller = managerEffects?.managerCustomViewItemInTimeLine
                val list = controller?.listItemViewData ?: return@run
                videoData?.videoEffect?.listItemViewDataOnTimeLine = list
            }

            // Save bitmap of frame
            customViewMain.controllerFrames.saveBitmapFrameToStore(VideoUtil.getPathFolder(videoData!!.keyProjectCurrent))

            // save data main frame
            run {
                var controller = customViewMain?.controllerFrames
                val list = controller?.listItemStickerData ?: return@run
                videoData?.frame?.listItemStickerData = list
            }

            // save data frame add into
            run {
                var controller = managerFrames?.managerCustomViewItemInTimeLine
                val list = controller?.listItemViewData ?: return@run
                videoData?.frame?.listItemViewDataOnTimeLine = list
            }

            // Export data Themes
            run {
                val selectCategoryThemes = managerThemes?.indexCateThemeSave ?: return@run
                videoData?.themesDataSaveProject?.indexCateThemeSave = selectCategoryThemes
            }

            // Export positionInCategoryThemes
            run {
                val positionInCategoryThemes = managerThemes?.positionInCateThemeSave ?: return@run
                videoData?.themesDataSaveProject?.positionInCateThemeSave = positionInCategoryThemes
                // A non-zero theme position counts as "saved with a theme". This is the same rule
                // makeVideoDataParam uses for isSaveWidthTheme.
                if (positionInCategoryThemes != 0) {
                    val screenName: String = "CLICK_BUTTON_SAVE_PROJECT_WITH_THEMES"
                    MyFirebase.sendEvent(this@MainEditorActivity, true, screenName)
                }
            }

            videoData?.setting?.ratio = Video.ratio
            videoData?.setting?.quality = videoResolution

            if (isWriteData) {
                // Export data
                managerData?.saveVideoData(
                    videoData!!, keyProjectCurrent
                )
            }

            isSaveProject = true
            onSaveDone.invoke()
        }
    }

    internal fun saveVideo() {
        // Create Dialog Render
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                customViewMain.isCancelSaveVideo = true
                dismissDialogRender()
            }
        })
        mDialogRender?.setListenerLoadAds(SaveVideoAdsListener())
        mDialogRender?.showDialog()

        // Hide tools in sticker!!!
        customViewMain.controllerSticker.toolsSticker.showTools(false)
        customViewMain.controllerTextSticker.toolsSticker.showTools(false)

        // Start saving video in background
        Handler(Looper.getMainLooper()).postDelayed({
            startSaveVideoDoBackground()

        }, 20)

    }


    internal fun saveVideoWithResolution(resolution: Int) {
        // For templates, the resolution is applied on the UI thread, isTemplate is set, and state
        // is gathered without writing it. The video is rendered through gotoTemplateActivity only
        // when a network connection exists; without one, nothing further happens after the gather.
        // Other projects hand off to SaveVideoWithResolutionAction once setResolution finishes.
        if (typeProject == TypeProjectVideo.TEMPLATE) {
            runOnUiThread {
                setResolution(resolution, {
                    isTemplate = true

                    GlobalScope.launch {
                        saveProject(
                            false,
                            onSaveDone = {
                                GlobalScope.launch(Dispatchers.Main) {
                                    if (!isConnectInternet(this@MainEditorActivity)) {

                                    } else {
                                        gotoTemplateActivity()
                                    }
                                }
                            },
                            onUpdateProgress = {

                            }
                        )
                    }

                })
            }
        } else {
            setResolution(resolution, SaveVideoWithResolutionAction(this))
        }

    }

    /**
     * This build has no screen of its own for templates: the template project is rendered and
     * saved here like any other project.
     */
    private fun gotoTemplateActivity() {
        saveVideo()
    }

    private fun isConnectInternet(context: Context): Boolean {
        return UtilLib.getInstance().haveNetworkConnection(context)
    }

    private fun sendEvent(v: VideoDataParam) {
        // Reports each count as an event name built by MyEventFirebase.getEventName from the
        // arguments shown. The counts use (100, 1), the duration uses (180000, 3000), and the
        // ratio is sent as RATIO_USE_IN_PROJECT_<ratio>.
        MyFirebase.sendEvent(this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalPhoto,
                "TOTAL_PHOTO_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalVideo,
                "TOTAL_VIDEO_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                180000,
                3000,
                v.duration,
                "DURATION_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalSticker,
                "TOTAL_STICKER_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalText,
                "TOTAL_TEXT_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalEffect,
                "TOTAL_EFFECT_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalFrame,
                "TOTAL_FRAME_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalTransition,
                "TOTAL_TRANSITION_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalMusic,
                "TOTAL_MUSIC_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalTransformIn,
                "TOTAL_TRANSFORM_IN_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalTransformCombo,
                "TOTAL_TRANSFORM_COMBO_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            MyEventFirebase.getEventName(
                100,
                1,
                v.totalTransformOut,
                "TOTAL_TRANSFORM_OUT_USE_IN_PROJECT_%s"
            )
        )
        MyFirebase.sendEvent(
            this,
            true,
            String.format("RATIO_USE_IN_PROJECT_%s", v.ratio)
        )
    }




    /**
     * Shows the dot on each bottom button whose id ManagerNotificationOnButtonFunction flags, and
     * hides it on the rest. Every button view must contain R.id.iconNotification.
     */
    private fun setActiveNotificationButtonFunctionBottomMain() {
        var nextChild = 0
        val totalChild = layoutListButtonFunctionBottom.childCount
        while (nextChild < totalChild) {
            val itemView = layoutListButtonFunctionBottom.getChildAt(nextChild)
            val iconNoti = itemView.findViewById<View>(R.id.iconNotification)
            if (ManagerNotificationOnButtonFunction.isShowNotification(itemView.id)) {
                iconNoti.visibility = View.VISIBLE
            } else {
                iconNoti.visibility = View.GONE
            }
            nextChild++
        }
    }




    /**
     * Creates the popup on first use and shows it only if it is not already showing and the
     * activity is still alive, so repeated showLoading calls do not stack popups.
     */
    private fun showLoadingOnUi(
        context: MainEditorActivity,
        isTrans: Boolean,
        message: String,
        isBgLayoutIconAndMessageLoading: Boolean
    ) {
        if (context.popupLoading == null) {
            context.popupLoading = PopupLoading(context, EmptyShowLoading)
        }
        val p = context.popupLoading
        if (p != null && !p.isShowing && !context.isDestroyed) {
            p.show(isTrans, message, isBgLayoutIconAndMessageLoading)
        }
    }

    /**
     * Music merging and frame rendering start side by side. mergedMusic reports through
     * onMergeMusicDone on both success and failure; failure also clears isMixerRunning and
     * pathFileMixer. At the same time, a coroutine releases the preview video resources and calls
     * makeVideo with SaveVideoCallback.
     */
    private fun startSaveVideoDoBackground() {
        managerMusic?.mergedMusic({
            onMergeMusicDone?.invoke()
        }, {
            ManagerMusic.isMixerRunning = false
            ManagerMusic.pathFileMixer = ""
            onMergeMusicDone?.invoke()
        })
        GlobalScope.launch {
            managerResourceVideo?.release()
            customViewMain.makeVideo(SaveVideoCallback(this@MainEditorActivity))
        }
    }

    /**
     * Runs on the UI thread. When the game thread is paused it sets ic_btn_pause and pauses the
     * music; when the thread is running or null it sets ic_btn_play.
     */
    private fun updateIconPlay(){
            runOnUiThread {
                if (cameraGSurfaceView.cameraGThread != null &&
                    cameraGSurfaceView.cameraGThread?.isPause == true
                ) {
                    imgIconPlayPause.setImageResource(R.drawable.ic_btn_pause)
                    managerMusic?.pauseMusic()

                } else {
                    imgIconPlayPause.setImageResource(R.drawable.ic_btn_play)
                }
            }


    }


     /**
      * Resets both completion flags before starting, so the notify on waitSticker only follows
      * when both rebuilds of this round have finished. The text rebuild is started before the
      * sticker rebuild.
      */
     fun updateRatioForTextAndSticker() {
        isChangeRatioTextDone=false
        isChangeRatioStickerDone=false

        changeRatioText()
        changeRatioSticker()
     }





     fun getCameraGSurfaceViewTest(): CameraGSurfaceView? {
        return cameraGSurfaceViewTest
    }


    /**
     * Saves the old quality in saveVideoRatioBefore, stores the new one, and maps it to a frame
     * size: 360→480x360, 480→720x480, 720→1280x720, 1080→1920x1080. Any other value still changes
     * videoResolution but leaves width and height as they were.
     */
    private fun updateVideoResolution(resolution: Int) {
        saveVideoRatioBefore=videoResolution
        videoResolution=resolution
        when(resolution) {
            360 -> {
                videoWidth = 480
                videoHeight = 360
            }

            480 -> {
                videoWidth = 720
                videoHeight = 480
            }

            720 -> {
                videoWidth = 1280
                videoHeight = 720
            }

            1080 -> {
                videoWidth = 1920
                videoHeight = 1080
            }
        }
    }

    /**
     * Copies the mask view's matrix values and its mask and view sizes into the current clip's
     * data. It then saves the mask, merges it into the clip using the bmBitmapTest copy made by
     * showMaskView, and redraws. With no current clip, the null checks skip every step except
     * refreshDraw.
     */
    fun applyMask(controllerPhotos: ControllerPhotos) {
        // getValues writes into the clip's existing array, so the matrix is stored only when
        // mask_matrix is already allocated; a null array stays null.
        controllerPhotos.itemClipCurrent?.itemPhotoData?.mask_matrix?.let {
            editorMaskView.mStickerBitmap.getmMatrix().getValues(
                it
            )
        }
        controllerPhotos.itemClipCurrent?.itemPhotoData?.mask_width_mask =
            editorMaskView.mWidthMask
        controllerPhotos.itemClipCurrent?.itemPhotoData?.mask_height_mask =
            editorMaskView.mHeightMask
        controllerPhotos.itemClipCurrent?.itemPhotoData?.mask_width_view =
            editorMaskView.mWidthView
        controllerPhotos.itemClipCurrent?.itemPhotoData?.mask_height_view =
            editorMaskView.mHeightView
        controllerPhotos.itemClipCurrent?.saveMask()
        controllerPhotos.itemClipCurrent?.mergeMaskWithBitmapDraw(bmBitmapTest)
        refreshDraw()

    }

    /**
     * Returns the widest row in listViewItemInTimeLine according to findMaxWidth; an empty list
     * gives 0.
     */
    fun calculatorWidth(): Int {
        var maxWidth = 0
        val listRowView = listViewItemInTimeLine
        for (rowView in listRowView) {
            if (rowView == null) continue
            val width = rowView.findMaxWidth()
            if (width > maxWidth) {
                maxWidth = width
            }
        }
        return maxWidth
    }





    /**
     * Opens the picker at once when either legacy storage read is granted, or both media image and
     * media video reads are granted. Otherwise it stores the same work in
     * onRequestPermissionSuccessListener instead of opening the picker.
     */
    fun choosePhoto() {
        MyFirebase.sendEvent(this, true, "CLICK_BUTTON_ADD_PHOTO")
        pausePreview(null, this.javaClass.simpleName + " choosePhoto")
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_MEDIA_VIDEO
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            AppConfig.initFolder(this)
            pickImages()
        } else {
            setOnRequestPermissionSuccessListener { AppConfig.initFolder(this)
                pickImages() }
        }
    }

    fun setOnRequestPermissionSuccessListener(onRequestPermissionSuccessListener1: () -> Unit) {
        onRequestPermissionSuccessListener = onRequestPermissionSuccessListener1
    }

   public fun isPause(): Boolean {
        // cameraGSurfaceView is read on every call instead of cached, so the answer follows
        // whichever thread the surface view currently holds.
        val cameraGThread: GameThread? = cameraGSurfaceView.cameraGThread
        return cameraGThread != null && cameraGThread.isPause
    }

   /**
    * Saves the chroma-key view's color matrix into the current clip's chroma_key_matrix array in
    * place, then hides the view. The view is hidden whenever a photo controller exists, even with
    * no current clip or matrix. With no timeline, manager or controller, the view is left as it
    * is.
    */
   public fun hideViewChromaKey() {
        val customTimelineVideo = customTimelineVideo
        if (customTimelineVideo != null) {
            val managerPhotos: ManagerPhotos? = customTimelineVideo.managerPhotos
            if (managerPhotos != null) {
                val controllerPhotos: ControllerPhotos? = managerPhotos.controllerPhotos
                if (controllerPhotos != null) {
                    val itemClipCurrent: ItemPhoto? = controllerPhotos.itemClipCurrent
                    if (itemClipCurrent != null) {
                        val itemPhotoData: ItemPhotoData? = itemClipCurrent.itemPhotoData
                        if (itemPhotoData != null) {
                            val chromaKeyMatrix = itemPhotoData.chroma_key_matrix
                            if (chromaKeyMatrix != null) {
                                // Save the current color matrix of the view into the clip data
                                editorChromaKeyView.mMatrixColor.getValues(chromaKeyMatrix)
                            }
                        }
                    }
                    editorChromaKeyView.setVisibility(View.INVISIBLE)
                }
            }
        }
    }

   fun hideMaskView() {
        editorMaskView.visibility = View.GONE
    }

    /**
     * Posts the dismiss to the UI thread, so saveProject's coroutine may call it. It does nothing
     * if no popup has been created yet.
     */
    fun hideLoading() {
        runOnUiThread { if (popupLoading != null) popupLoading!!.dismiss() }
    }

    /**
     * Requires showLoading to have created popupLoading first; if it has not, the !! throws.
     */
    fun isShowPopupLoading():Boolean{
        return popupLoading!!.isShowing()
    }
    //END

    //EDIT_PHOTO
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. Returning from app settings requests recording
        // again. Picker results with at least one path are appended to the clip list after an
        // interstitial that uses the 90-second interval. onActivityResultMain then receives every
        // OK result, so it must be assigned before any result can arrive.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when(requestCode) {
                // Returning from audio recording permission / request
                REQUEST_CODE_APP_SETTING -> recordAudio()
                // Returning from the image picker with the chosen paths
                PickImageActivity.CODE_REQUEST_PICK_IMAGE -> {
                    val reImages = data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                    if(reImages != null && reImages.size != 0){
                        InstanceConnectLibWithAds.showInterstitialWithTime({
                            customTimelineVideo?.managerPhotos?.controllerPhotos?.addMorePhoto(reImages)
                        }, InstanceConnectLibWithAds.time90s)
                    }
                }
            }
            onActivityResultMain(requestCode, resultCode, data)
        }
    }

    /**
     * Applies the mask before recomputing the clip's transition and transform, so both are rebuilt
     * from the masked clip.
     */
    fun onBackMaskView(controllerPhotos: ControllerPhotos){
        applyMask(controllerPhotos)
        controllerPhotos.itemClipCurrent?.reUpdateTransitionAndTransform()
    }

    /**
     * Back first pauses playback and lets coverManage close an open cover panel. Each manager's
     * isBackContinue can then consume the press, checked in this order: template UI, editor,
     * music, text, sticker, themes, effects, frames, canvas, clip reorder. Only if none consumes
     * it is the back popup shown, taking the banner ad for non-premium users.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        pausePreview(null, "${MainEditorActivity::class.java.simpleName} onBackPressed")
        coverManage?.backCover {
            if(!managerUiMainTemplate!!.isBackContinue()){
                return@backCover
            }
            if(!managerEditor!!.isBackContinue()){
                return@backCover
            }
            if(!managerMusic!!.isBackContinue()){
                return@backCover
            }
            if(!managerText!!.isBackContinue()){
                return@backCover
            }
            if(!managerSticker!!.isBackContinue()){
                return@backCover
            }
            if(!managerThemes!!.isBackContinue()){
                return@backCover
            }
            if(!managerEffects!!.isBackContinue()){
                return@backCover
            }
            if(!managerFrames!!.isBackContinue()){
                return@backCover
            }
            if(!popupSettingCanvas!!.isBackContinue()){
                return@backCover
            }
            if(!imageChangePosition!!.isBackContinue()){
                return@backCover
            }
            // Move the banner ad into the back popup for non-premium users
            if(!AdsManager.getInstance1().isPremium() && layoutAds.childCount > 0) {
                val adView = layoutAds.getChildAt(0)
                layoutAds.removeAllViews()
                popupBackMainEditor?.setAds(adView)
            }
            popupBackMainEditor?.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here. Views are bound before any manager is constructed, and the project
        // type is decided from the extras before the managers read videoData. loadPhoto waits for
        // layoutCenter's measured size because both the ratio and the scaling depend on it.
        super.onCreate(savedInstanceState)

        if (shouldAskPermissions(this, PermissionConstants.listPermissionsStorage)) {
            finish()
        }

        // Resets Video's static ratio and sizes, so values left by an earlier editor are not
        // reused.
        Video.reset()

        // Android requires requestWindowFeature to be called before setContentView, so the window
        // is configured at this point.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main_editor)

        customViewMain = findViewById(R.id.customViewMain)

        btnConvertTemToProject = findViewById(R.id.btnConvertTemToProject)
        btnExportTemplate = findViewById(R.id.btnExportTemplate)
        btnExportThemes = findViewById(R.id.btnExportThemes)
        layoutAds = findViewById(R.id.layoutAds)
        controlTest = findViewById(R.id.controlTest)
        controlTest.visibility = View.GONE

        layoutBottom = findViewById(R.id.layoutBottom)
        layoutDurationVideoAndBtnPlay = findViewById(R.id.layoutDurationVideoAndBtnPlay)
        layoutParentForDetailFunction = findViewById(R.id.layoutParentForDetailFunction)

        btnCanvas = findViewById(R.id.btnCanvas)

        layoutCenter = findViewById(R.id.layoutCenter)
        viewTouch = findViewById(R.id.viewTouch)

        layoutListButtonFunctionBottom = findViewById(R.id.layoutListButtonFunctionBottom)
        btnBack = findViewById(R.id.btnBack)
        btnSave = findViewById(R.id.btnSave)
        btnPlay = findViewById(R.id.btnPlay)
        cameraGSurfaceView = findViewById(R.id.cameraGSurfaceView)
        imgIconPlayPause = findViewById(R.id.imgIconPlayPause)
        editorChromaKeyView = findViewById(R.id.editorChromaKeyView)
        editorMaskView = findViewById(R.id.editorMaskView)
        txtDeltaTime = findViewById(R.id.txtDeltaTime)

        layoutAddMusic = findViewById(R.id.layoutAddMusic)
        cropMagicView = findViewById(R.id.cropMagicView)

        layoutContainerLockableScrollView = findViewById(R.id.layoutContainerLockableScrollView)

        layoutParentMainFunctionBottomLayer1 = findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        frameLibraryView = findViewById(R.id.frameLibraryView)
        libraryStickerView = findViewById(R.id.libraryStickerView)
        layoutRecorder = findViewById(R.id.layoutRecorder)
        viewSpaceEnd = findViewById(R.id.viewSpaceEnd)
        horizontalScrollView = findViewById(R.id.horizontalScrollView)

        viewLineTime = findViewById(R.id.viewLineTime)
        llViewChangePositionImage = findViewById(R.id.llViewChangePositionImage)

        viewParentMainEditor = findViewById(R.id.viewParentMainEditor)
        customTextLayoutFont = findViewById(R.id.customTextLayoutFont)

        tutorialMainEditView = findViewById(R.id.tutorialMainEditView)

        initBgPopupWindowManageViewBorderTimeLine()

        btnConvertTemToProject.visibility = View.GONE
        btnExportTemplate.visibility = View.GONE
        btnExportThemes.visibility = View.GONE

        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_small_layout,
            layoutAds,
            InstanceConnectLibWithAds.nativeSmall
        )

        managerData = ManagerData(this)

        keyProjectCurrent = intent.getStringExtra("KEY_PROJECT").toString()
        pathFolderTemplateCurrent = intent.getStringExtra("KEY_TEMPLATE").toString()
        // A saved project key takes priority over a template folder. Only when both are empty is a
        // timestamp key created.
        if (keyProjectCurrent.isNotEmpty()) {// -> = load project
            videoData = managerData?.getVideoData(keyProjectCurrent)
            typeProject = TypeProjectVideo.PROJECT
            MyLog.d(tag, "Load Project")
        } else if (pathFolderTemplateCurrent.isNotEmpty()) {// -> = load template
            typeProject = TypeProjectVideo.TEMPLATE
            MyLog.d(tag, "Load Template pathFolderTemplate = $pathFolderTemplateCurrent")
            var listTemplateModel: ListTemplateModel? = null
            // The template's photo picks come from Hawk as JSON under
            // KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE. An empty string leaves listTemplateModel null,
            // which fails the load check below.
            val jsonPickPhoto =
                Hawk.get("KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE", "")
            if (jsonPickPhoto.isNotEmpty()) {
                MyLog.d(tag, "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE json = $jsonPickPhoto")
                listTemplateModel = Gson().fromJson(jsonPickPhoto, ListTemplateModel::class.java)
            }
            videoData = DirectUiHomeActivity.getVideoData(pathFolderTemplateCurrent)
            // finish() only schedules the activity to close; it does not return, so onCreate
            // returns right after it when either value is null.
            if (videoData == null || listTemplateModel == null) {
                T.show(R.string.message_load_template_fail)
                finish()
                return
            }
            videoData?.listTemplateModel = listTemplateModel!!

            // count walks listTemplateModel.list in a single pass: first one entry per photo, then
            // one per local sticker. The list must therefore hold the photos first, then the
            // stickers, in the same order. For example, 3 photos and 2 local stickers use entries
            // 0–2 and then 3–4.
            var count = 0
            videoData!!.editor.listItemPhotoData.forEach {
                videoData?.editor?.listItemPhotoData?.get(count)?.itemTemplateModel =
                    videoData!!.listTemplateModel.list[count] as ItemTemplateModel
                count++
            }

            videoData!!.sticker.listItemStickerData.forEach {
                // A sticker whose path starts with http or ends with gif keeps its path and does
                // not use up an entry.
                if (!it.pathFolder.startsWith("http") && !it.pathFolder.endsWith("gif")) {
                    it.pathFolder =
                            (videoData!!.listTemplateModel.list[count] as ItemTemplateModel).pathFile
                    it.rectCrop =
                            (videoData!!.listTemplateModel.list[count] as ItemTemplateModel).rect
                    count += 1
                }
            }

            // Template layout: fixed bottom height, transparent duration bar
            layoutBottom.layoutParams.height = ExtraUtils.convertDpToPixel(200f, this).toInt()
            layoutDurationVideoAndBtnPlay.setBackgroundColor(Color.TRANSPARENT)

            MyFirebase.sendEvent(this, true, "LOAD_PROJECT_TEMPLATE")
        } else if (keyProjectCurrent.isEmpty()) {
            keyProjectCurrent = System.currentTimeMillis().toString()
        }

        // Items marked isNewData take the project's quality as their creation resolution.
        // setting.quality must be non-null here, or the !! throws.
        videoData?.apply {
            sticker.listItemStickerData.forEach {
                if (it.isNewData) {
                    it.resolutionWhenCreateItem = setting.quality!!
                }
            }

            text.listItemStickerData.forEach {
                if (it.isNewData) {
                    it.resolutionWhenCreateItem = setting.quality!!
                }
            }
        }

        // The back popup receives three actions. Save pauses playback and then runs
        // OnCreateSaveCallback. Leave shows the archive popup for projects and finishes for
        // templates. The third puts an ad view back into layoutAds, but only while layoutAds is
        // empty.
        popupBackMainEditor = PopupBackMainEditor(this, {
            pausePreview(OnCreateSaveCallback(this), "popupBackMainEditor")
        }, {
            pausePreview(null, "popupBackMainEditor 2")
            when(typeProject){
                TypeProjectVideo.NONE, TypeProjectVideo.PROJECT -> mPopupArchiveProject?.show()
                TypeProjectVideo.TEMPLATE -> finish()
                else -> {}
            }
        }, {
            try {
                if (layoutAds != null && layoutAds.childCount == 0) {
                    layoutAds.addView(it)
                }
            } catch (e: IllegalStateException) {
            }
        })

        // The archive popup's save action persists the project with write enabled. Its discard
        // action deletes the project folder only when nothing is saved under the key, then closes
        // the editor. An ad view it hands back is added to layoutAds, and the
        // IllegalStateException Android throws for a view that already has a parent is ignored.
        mPopupArchiveProject = PopupArchiveProject(this, {
            MyFirebase.sendEvent(this, true, "CLICK_BUTTON_SAVE_PROJECT")
            // After a successful save the popup's progress runs to 100 % and the editor closes;
            // save progress is shown in the popup.
            saveProject(true, SaveSuccessCallback(this), ArchiveProgressFunction(this))
        }, {
            if (keyProjectCurrent.isNotEmpty()) {
                val pathFolderProject = VideoUtil.getPathFolder(keyProjectCurrent)
                val videoData = managerData?.getVideoData(keyProjectCurrent)
                val file = File(pathFolderProject)
                if (file.exists() && videoData == null) {
                    ToolsVideoUtils.deleteFolder(file)
                }
            }

            mPopupArchiveProject?.dismiss()
            finish()
        }, {
            try {
                layoutAds.addView(it)
            } catch (e: IllegalStateException) {
            }
        })

        customViewMainReferent = customViewMain
        cameraGSurfaceViewTest = findViewById(R.id.cameraGSurfaceView)

        showLoading()
        initBase()
        initListenerForButtonMain()

        managerLineColor = ManagerLineColor(this)

        managerViewBorderOfItemInTimeLine = ManagerViewBorderOfItemInTimeLine(this)

        // Each manager is initialized right after construction, in the order shown.
        managerEditor = ManagerEditor(this)
        managerEditor.init()

        managerMusic = ManagerMusic(this)
        managerMusic.init()

        managerText = ManagerText(this)
        managerText.init()

        managerSticker = ManagerSticker(this)
        managerSticker.init()

        managerFrames = ManagerFrames(this)
        managerFrames.init()

        managerThemes = ManagerThemes(this)
        managerThemes.init()
        // load index cate theme, position editor theme
        videoData?.apply {
            managerThemes.indexCateThemeSave = this.themesDataSaveProject.indexCateThemeSave
            managerThemes.positionInCateThemeSave = this.themesDataSaveProject.positionInCateThemeSave
            managerThemes.initItemThemeDataSave()
        }

        managerEffects = ManagerEffects(this)
        managerEffects.init()

        managerUiMainTemplate = ManagerUiMainTemplate(this)

        popupSettingCanvas = PopupCanvas(
            this,
            layoutParentForDetailFunction,
            R.string.txt_canvas,
            R.layout.layout_setting_canvas
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnCanvas,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    MyFirebase.sendEvent(
                        this@MainEditorActivity,
                        true,
                        "CLICK_BUTTON_CANVAS"
                    )
                    popupSettingCanvas?.show()
                }
            })

        // Waits for layoutCenter's real size, stores it in Video.widthHeightLayoutCenter as the
        // frame area, and starts loadPhoto once.
        AppUtil.getWidthHeightView(layoutCenter, { width, height ->
            if (isLoadPhoto == false) {
                isLoadPhoto = true

                widthViewLayoutCenter = width
                heightViewLayoutCenter = height

                Video.widthHeightLayoutCenter =
                    WidthHeight(
                        widthViewLayoutCenter,
                        heightViewLayoutCenter
                    )

                loadPhoto()
            }
        })

        initManage()
    }

    override fun onDestroy() {
        // Stops the draw thread first, then frees the music, each controller's resources and the
        // transition bitmap pool. The lateinit managers are checked with isInitialized because
        // onCreate can end early. The static timeline widths and the minimum photo duration of
        // 1000f are reset so the next editor starts from those values.
        cameraGSurfaceView.cameraGThread?.pause()
        if (::managerMusic.isInitialized) managerMusic?.releaseMusic()

        customViewMain.managerPhotos?.controllerPhotos?.release()
        customViewMain.controllerVideoEffects?.release()
        customViewMain.controllerSticker.release()
        customViewMain.controllerTextSticker.release()
        customViewMain.controllerFrames.release()

        if (::managerEditor.isInitialized) managerEditor?.editorTransition?.managerListBitmapTransition?.bitmapPoolPro?.release()

        CustomTimelineVideo.defineWidthItemPhoto = 0
        CustomTimelineVideo.widthOneFrame = 0
        CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange = 0
        AppConfig.minDurationOfPhotoCurrent = 1000f

        managerResourceVideo?.release()
        managerResourceVideo?.releasePreload()


        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always pauses preview and music; the save flag is only logged.
        pausePreview(null, "${javaClass.simpleName} onPause")
        managerMusic?.pauseMusic()

        if (isSaveProject.not() && typeProject != TypeProjectVideo.TEMPLATE) {
            MyLog.d(tag, "onPause isSaveProject = $isSaveProject")
        }
    }


    //Multiple permissions
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 3003 is passed as the expected code next to the actual requestCode; recordAudio requests
        // with the same 3003. On grant the recorder opens, and the rationale and permanent-denial
        // callbacks do nothing here.
        handleOnRequestPermissionResult(
            activity = this,
            requestCode = 3003,
            permissionRequests = requestCode,
            permissions = permissions,
            grantResults = grantResults,
            listener = object : PermissionResultListener {
                override fun onPermissionGranted() {
                    managerMusic?.showRecorder(
                        this@MainEditorActivity,
                        EmptyPermissionGranted,
                    )
                }
                override fun onPermissionRationaleShouldBeShown() {}
                override fun onPermissionPermanentlyDenied() {}
            },
        )
    }


    override fun onRestart() {
        super.onRestart()
        // Returning to this screen clears isSaveProject, so the next onPause logs the project as
        // not saved.
        isSaveProject = false
        MyLog.d(tag, "onRestart isSaveProject = $isSaveProject")
    }


    override fun onResume() {
        super.onResume()
        MyLog.d("BBBB", "onResume")
        // On return, redraws the current frame and re-lays out the surface view.
        refreshDraw()
        cameraGSurfaceView.apply {
            invalidate()
            requestLayout()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the loading popup when the screen stops, so it is not left showing.
        if (popupLoading != null) {
            if (popupLoading != null) {
                popupLoading?.dismiss()
            }
        }
    }


    /**
     * Reports slow frames. For deltaTime above 500 ms, it steps down from 10000 in 500 ms steps to
     * the first value below deltaTime. For example, 1320 gives 1000, 600 gives 500 and exactly
     * 1000 gives 500; a deltaTime of 10000 or more reports 10000.
     */
    fun sendPushEventTimeDrop() {
        //Drop time of update engine > 500ms
        if(GameThread.deltaTime > 500f) {
            var value = 10000f
            while (value >= GameThread.deltaTime) {
                value -= 500f
            }
            // A project counts as a template here when its listTemplateModel list is not empty.
            if (videoData != null && videoData!!.listTemplateModel.list.size != 0) {
                MyFirebase.sendEvent(this, true, "PREVIEW_DROP_TIME_IN_TEMPLATE_%s".format(value.toInt()))
            } else {
                MyFirebase.sendEvent(this, true, "PREVIEW_DROP_TIME_IN_PROJECT_%s".format(value.toInt()))
            }
        }
    }

    /**
     * Synchronized on the activity. rePlayPreview holds the same lock and calls this method, which
     * works because JVM monitors are reentrant. It stops the game thread and CustomViewMain's
     * thread, refreshes the icon, reports slow frames, and then calls onPauseEnd synchronously on
     * the calling thread; updateFollowRatio depends on that last step.
     */
    @Synchronized
    fun pausePreview(onPauseEnd: (() -> Unit)? = null, message: String) {
        MyLog.d("pausePreview", "\n------------Pause Preview Thread = ${Thread.currentThread().name} \t message = $message")
        cameraGSurfaceView.cameraGThread?.pause()
        MyLog.d("pausePreview", "\n------------1")
        MyLog.d("pausePreview", "\n------------2")
        customViewMain.cancelThread()
        MyLog.d("pausePreview", "\n------------3")
        updateIconPlay()
        MyLog.d("pausePreview", "\n------------4")
        sendPushEventTimeDrop()
        MyLog.d("pausePreview", "\n------------5")
        onPauseEnd?.invoke()
        MyLog.d("pausePreview", "\n------------6")
    }

    fun reDrawMaskViewWhenChangeParameter(controllerPhotos: ControllerPhotos) {
        editorMaskView.reDrawView(controllerPhotos)
    }

    fun reDrawMaskViewWhenChangeType(controllerPhotos: ControllerPhotos) {
        editorMaskView.reDrawViewWhenChangeType(controllerPhotos)
    }

    /**
     * Rebuilds the current clip's draw bitmap before redrawing, so chroma-key changes appear in
     * the preview.
     */
    fun reDrawWithChromaKey(controllerPhotos: ControllerPhotos) {
        controllerPhotos.itemClipCurrent?.makeBitmapDraw()
        refreshDraw()
    }

    /**
     * If the scroll update thread is alive and the caller is a different thread, the caller joins
     * it so the scroll draw finishes first; a thread joining itself would never return. It then
     * pauses, sleeps 50 ms, and restarts the resource video thread at CustomViewMain.indexFrame.
     * Next it clears the pending transition pair, sets threadRunning to false before starting the
     * frame-cache thread, and finally plays the game thread. The caller is blocked for at least 50
     * ms.
     */
    @Synchronized
    fun rePlayPreview() {
        if (customTimelineVideo?.threadUpdateDrawWhenScroll?.isAlive == true) {
            if (Thread.currentThread().name != customTimelineVideo?.threadUpdateDrawWhenScroll?.name) {
                MyLog.d("rePlayPreview", "update and draw start join rePlayPreview")
                customTimelineVideo?.threadUpdateDrawWhenScroll?.join()
            }
        }

        MyLog.d("rePlayPreview", "rePlayPreview Start Thread = ${Thread.currentThread().name}")
        pausePreview(null, "rePlayPreview")
        Thread.sleep(50)
        MyLog.d("pausePreview", "----rePlayPreview 1")
        managerResourceVideo?.startThread(onEnd = EmptyRePlayPreview, indexFrame = CustomViewMain.indexFrame, true)
        MyLog.d("pausePreview", "----rePlayPreview 2")
        customViewMain.managerPhotos?.controllerPhotos?.pairTransition = null
        MyLog.d("pausePreview", "----rePlayPreview 3")
        customViewMain.threadRunning = false
        MyLog.d("pausePreview", "----rePlayPreview 4")
        customViewMain.startThreadCacheFrame()
        MyLog.d("pausePreview", "----rePlayPreview 5")
        cameraGSurfaceView.cameraGThread?.play()
        MyLog.d("pausePreview", "----rePlayPreview 6")
        updateIconPlay()

        MyLog.d("pausePreview", "----rePlayPreview 7")
        MyLog.d("pausePreview", "rePlayPreview DONE isPause = ${cameraGSurfaceView.cameraGThread?.isPause} \t Thread = ${Thread.currentThread().name}")
    }

    //============BEGIN RECORD AUDIO=============
    //Request permission
    fun recordAudio() {
        // Uses code 3003, the same code that onRequestPermissionsResult passes to its result
        // handler.
        requestMultiplePermissionWithListener(
            3003,
            PermissionConstants.listPermissionsRecord
        )
    }

    /**
     * Redraws through the photo controller; before managerPhotos exists, nothing happens.
     */
    fun refreshDraw() {
        customViewMain.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * Receives the rendered file's path and logs theme and template usage. After a template
     * export, meaning pathFolderSaveTemplate is set, it copies the video into that folder as
     * video.mp4. It then empties Documents/.ExportTemplate/<key>, copies every top-level file
     * there and clears the path. Otherwise it waits for an interstitial limited by the 30-second
     * interval, then calls AppUtil.scanMedia on the path and opens DirectSaveDoneActivity.
     */
    fun saveVideoDone(path: String) {
        if (managerThemes?.itemThemeDataCurrent != null || managerThemes?.itemThemeDataSave != null) {
            val cateFolderCurrent = managerThemes?.cateFolderCurrent
            val positionCurrent = managerThemes?.positionCurrent
            MyFirebase.sendEvent(this, true, "SAVE_VIDEO_WITH_THEMES")
            if (cateFolderCurrent != null && positionCurrent != null) {
                // Theme event names include the category folder and the position, in the form
                // SAVE_WITH_THEME_<folder>_<position>.
                var gvKey = "SAVE_WITH_THEME_%s_%s".format(cateFolderCurrent, positionCurrent)

                MyFirebase.sendEvent(this, true, gvKey)
            }
        } else {
            MyFirebase.sendEvent(this, true, "SAVE_VIDEO_NO_THEMES")
        }

        videoData?.let {
            if (it.listTemplateModel.list.size != 0) {
                MyFirebase.sendEvent(this, true, "SAVE_VIDEO_WITH_TEMPLATE")
            } else {
                MyFirebase.sendEvent(this, true, "SAVE_VIDEO_NO_TEMPLATE")
            }
        } ?: run {
            MyFirebase.sendEvent(this, true, "SAVE_VIDEO_NO_TEMPLATE")
        }

        if (pathFolderSaveTemplate.isNotEmpty()) {
            //Save
            val file = File(path)
            if (file.exists()) {
                file.copyTo(File("$pathFolderSaveTemplate/video.mp4"), overwrite = true)
            }

            //Export Template
            val fileSave = File(pathFolderSaveTemplate)
            if (fileSave.exists()) {
                val files = fileSave.listFiles()
                files?.let {
                    var pathFolderExport = "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_DOCUMENTS}/.ExportTemplate"
                    pathFolderExport = "$pathFolderExport/$keyProjectCurrent"
                    val fileParent = File(pathFolderExport)
                    if(fileParent.exists().not()) {
                        fileParent.mkdirs()
                    } else {
                        fileParent.listFiles()?.forEach {
                            it.delete()
                        }
                    }

                    files.forEach {
                        // Only the last path segment is kept, so the export folder is flat; a path
                        // with no "/" is skipped.
                        val list = it.path.split("/")
                        if (list.size > 1) {
                            val pathNew = "$pathFolderExport/${list[list.size-1]}"
                            val file = File(it.path)
                            file.copyTo(File(pathNew), true)
                        }
                    }
                }
            }
            pathFolderSaveTemplate = ""
            T.show("Export Template DONE :)")
        } else {
            InstanceConnectLibWithAds.showInterstitialWithTime(
                onShowAdsClose = {
                    AppUtil.scanMedia(this, path)
                    DirectSaveDoneActivity.startActivitySaveDoneFromMainEditor(this, path)
                },
                timeWait = InstanceConnectLibWithAds.time30s
            )
        }
    }

    fun setOnEventButtonPlayPreviewClick(onEventButtonPlayPreviewClick1: () -> Unit) {
        onEventButtonPlayPreviewClick = onEventButtonPlayPreviewClick1
    }

    fun setOnMergeMusicDone(onMergeMusicDone1: () -> Unit) {
        onMergeMusicDone = onMergeMusicDone1
    }

    /**
     * When the quality is unchanged, onDone runs synchronously on the caller's thread. When it
     * changes, onDone runs only after updateFollowRatio has finished its pause and rebuild, so
     * callers must not assume which thread it runs on.
     */
    fun setResolution(resolution: Int, onDone: () -> Unit, isShowLoading: Boolean = true) {
        // Only rebuild the layout when the resolution actually changes
        if (resolution != videoResolution) {
            updateVideoResolution(resolution)

            Video.updateWidthHeightWhenVideoRatioChange(this)
            updateFollowRatio(onDone, isShowLoading)
        } else {
            onDone.invoke()
        }
    }

    /**
     * Callable from any thread because the work is posted with runOnUiThread. The defaults are
     * isTrans false, an empty message and no background behind the icon and message.
     */
    fun showLoading(isTrans: Boolean = false, message: String = "", isBgLayoutIconAndMessageLoading: Boolean = false) {
        runOnUiThread { showLoadingOnUi(this, isTrans, message, isBgLayoutIconAndMessageLoading) }
    }

    /**
     * Rebuilds the current clip's draw bitmap with makeBitmapDraw(false, true) and keeps a mutable
     * copy in bmBitmapTest for applyMask. It then shows the mask view and hands it the controller
     * once the view's size is known. A clip whose bitmapDraw is null throws at config!!.
     */
    fun showMaskView() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.makeBitmapDraw(false, true)
            bmBitmapTest = it.itemClipCurrent?.bitmapDraw?.copy(it.itemClipCurrent?.bitmapDraw?.config!!, true)
            editorMaskView.visibility = View.VISIBLE
            AppUtil.getWidthHeightView(editorMaskView) { width: Int, height: Int ->
                editorMaskView.setBitmap(it, width, height, ApplyMaskListener(this, it))
            }
        }
    }

    fun showToastApplyForAll() {
        runOnUiThread { UtilLib.getInstance().showToast(this@MainEditorActivity, getString(R.string.str_apply_for_all)) }
    }

    fun showToastApplyFullTime() {
        runOnUiThread { UtilLib.getInstance().showToast(this@MainEditorActivity, getString(R.string.str_apply_for_all_time)) }
    }

    /**
     * Gives the chroma-key view the current photo controller, with a ChromaKeyColorListener,
     * before making it visible; without a photo controller, nothing happens.
     */
    fun showViewChromaKey() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            editorChromaKeyView.initView(it, ChromaKeyColorListener(it, this))
            editorChromaKeyView.visibility = View.VISIBLE
        }

    }

    // Runs onRun on the UI thread and blocks the calling thread until it has finished (at most 10 seconds).
    fun synchronizedRunUiThread(onRun : () -> Unit) {
        // The main thread is recognized by the name "main" and runs onRun directly, because
        // waiting there would block the thread that has to run it. On other threads, isNotifyAll
        // is set while holding the monitor. If the UI work finishes before the caller reaches its
        // wait, the flag skips the wait instead of sleeping the full 10000 ms. In every case the
        // caller returns within about 10 s, even if onRun has not run yet.
        if (Thread.currentThread().name == "main") {
            onRun.invoke()
        } else {
            var isNotifyAll = false
            MyLog.d("synchronizedRunUiThread", "Start")
            runOnUiThread {
                MyLog.d("synchronizedRunUiThread", "Running in ui thread")
                onRun.invoke()
                MyLog.d("synchronizedRunUiThread", "Notify")
                synchronized(waitRunUiThread) {
                    try {
                        isNotifyAll = true
                        waitRunUiThread.notifyAll()
                    } catch (e: InterruptedException) {
                        MyLog.e("synchronizedRunUiThread", "notifyAll InterruptedException = $e")
                    }
                }
            }
            MyLog.d("synchronizedRunUiThread", "Wait")
            synchronized(waitRunUiThread) {
                try {
                    if (!isNotifyAll) {
                        waitRunUiThread.wait(10000)
                    }
                } catch (e: InterruptedException) {
                    MyLog.e("synchronizedRunUiThread", "wait InterruptedException = $e")
                }
            }
            MyLog.d("synchronizedRunUiThread", "Done")
        }
    }

    /**
     * Optionally shows loading with the ratio message, then pauses preview. pausePreview calls
     * onPauseDone synchronously, and onPauseDone launches UpdateFollowRatioDoneAction on a
     * GlobalScope coroutine, which is given onDone.
     */
    fun updateFollowRatio(onDone:() -> Unit, isShowLoading: Boolean) {
        if (isShowLoading) {
            showLoading()
            updateMessagePopupLoading(resources.getString(R.string.message_update_ratio))
        }
        val onPauseDone: () -> Unit = {
            MyLog.d("updateFollowRatio", "Call onPauseDone")
            GlobalScope.launch {
                UpdateFollowRatioDoneAction(this@MainEditorActivity, isShowLoading, onDone).run()
            }
        }
        MyLog.d("updateFollowRatio", "Call pausePreview")
        pausePreview(onPauseDone, "updateFollowRatio")
    }

    /**
     * Overload that always shows the loading popup during the rebuild.
     */
    fun updateFollowRatio(onDone: () -> Unit) {
        updateFollowRatio(onDone, true)
    }

    fun updateMessagePopupLoading(message: String) {
        runOnUiThread {
            popupLoading?.updateMessage(message)
        }
    }

    /**
     * Asks every non-null timeline row to recompute its width after the per-frame width changes.
     */
    fun updateWidthWhenWidthOneFrameChange() {
        listViewItemInTimeLine.forEach { i ->
            if (i != null) {
                i.updateWidthWhenWidthOneFrameChange()
            }
        }
    }
}
