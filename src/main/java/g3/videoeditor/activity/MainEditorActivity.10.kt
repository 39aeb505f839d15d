package g3.videoeditor.activity

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import g3.module.cropmagic.ui.view.CropMagicView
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
import g3.videoeditor.Video
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.sticker.LibraryStickerView
import g3.videov2.module.toolsvideo.dialog.DialogRender

/**
 * Screen hosting the video editor. Views, helper managers and the current project state are
 * exposed as public fields so helper classes can reach them through this activity.
 */
class MainEditorActivity : FragmentActivity() {

    lateinit var controlTest: LinearLayout
    var cameraGSurfaceViewTest: CameraGSurfaceView? = null

    lateinit var txtDeltaTime: TextView
    lateinit var viewLineTime: View

    /**
     * Must be assigned before it is first invoked; reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onActivityResultMain: (requestCode: Int?, resultCode: Int?, data: Intent?) -> Unit
    /**
     * Same rule as onActivityResultMain: it must be set before any code invokes it.
     */
    lateinit var onRequestPermissionSuccessListener: () -> Unit

    lateinit var viewParentMainEditor: RelativeLayout
    lateinit var cameraGSurfaceView: CameraGSurfaceView

    lateinit var layoutParentMainFunctionBottomLayer1: FrameLayout
    lateinit var layoutDurationVideoAndBtnPlay: FrameLayout
    lateinit var layoutParentForDetailFunction: FrameLayout
    lateinit var layoutListButtonFunctionBottom: LinearLayout
    lateinit var layoutBottom: FrameLayout
    lateinit var layoutCenter: FrameLayout

    lateinit var btnPlay: LinearLayout
    lateinit var customViewMain: CustomViewMain
    var customViewMainReferent: CustomViewMain? = null
    lateinit var btnSave: LinearLayout
    lateinit var imgIconPlayPause: ImageView

    //Recorder video
    lateinit var layoutRecorder: LinearLayout
    lateinit var layoutAds: LinearLayout

    lateinit var tutorialMainEditView: TutorialMainEditView
    lateinit var libraryStickerView: LibraryStickerView
    lateinit var frameLibraryView: FrameLibraryView
    lateinit var cropMagicView: CropMagicView
    lateinit var editorMaskView: MaskView
    lateinit var editorChromaKeyView: ChromaKeyView

    lateinit var llViewChangePositionImage: LinearLayout

    var managerResourceVideo: ManagerResourceVideo? = null

    var imageChangePosition: ImageChangePosition? = null

    var coverManage: CoverManage? = null
    /**
     * Starting values until a project sets them. All the resolution-related fields begin at 720,
     * so setResolution(720, ...) on a fresh activity skips the rebuild.
     */
    var videoWidth = 720
    var videoHeight = 480
    var videoResolution = 720
    var saveVideoRatioBefore = 720
    var resolutionWhenDoneOrCancel = 720
    var videoPreview = 720

    var heightViewLayoutCenter = 0

    lateinit var layoutContainerLockableScrollView: LinearLayout
    lateinit var horizontalScrollView: LockableHorizontalScrollView

    var runnable: Runnable? = null
    var mTimerSaveSuccess: CountDownTimer? = null
    var mTimerArchive: CountDownTimer? = null
    var isSaveProject = false

    lateinit var layoutAddMusic: CardView

    var isChangeRatioStickerDone = false
    var isChangeRatioTextDone = false
    var isLoadPhoto = false

    var mDialogRender: DialogRender? = null

    var popupLoading: PopupLoading? = null

    lateinit var typeProject: TypeProjectVideo
    lateinit var keyProjectCurrent: String
    lateinit var pathFolderTemplateCurrent: String

    var customTimelineVideo: CustomTimelineVideo? = null
    var managerFrames: ManagerFrames? = null
    var managerEffects: ManagerEffects? = null
    var managerText: ManagerText? = null
    var managerSticker: ManagerSticker? = null
    var managerMusic: ManagerMusic? = null
    var managerLineColor: ManagerLineColor? = null
    var managerUiMainTemplate: ManagerUiMainTemplate? = null

    var popupBackMainEditor: PopupBackMainEditor? = null

    var mPopupArchiveProject: PopupArchiveProject? = null
    var popupSettingCanvas: PopupCanvas? = null

    // Data
    var videoData: VideoData? = null

    var managerThemes: ManagerThemes? = null

    /**
     * Private and lateinit, so it can only be filled through setOnEventButtonPlayPreviewClick.
     * Reading it before that call throws.
     */
    private lateinit var onEventButtonPlayPreviewClick: () -> Unit

    var managerEditor: ManagerEditor? = null

    var managerListThumbVideo: ManagerListThumbVideo? = null

    @Volatile
    lateinit var listViewItemInTimeLine: ArrayList<ManagerCustomViewItemInTimeLine>

    lateinit var pathFile: String

    lateinit var customTextLayoutFont: CustomTextLayoutFont

    var managerViewBorderOfItemInTimeLine: ManagerViewBorderOfItemInTimeLine? = null

    var managerData: ManagerData? = null

    /**
     * The no-argument Handler attaches to the looper of the thread that builds the activity, so
     * posted runnables run on that thread.
     */
    var handler = Handler()
    var obTest = Object()

    var timeDelayForClickContinue = 0L
    var isOnPauseSuccessCallBack = true

    /**
     * Only settable through setOnMergeMusicDone. Reading it before that call throws.
     */
    private lateinit var onMergeMusicDone: () -> Unit

    lateinit var pathFolderSaveTemplate: String

    fun setOnEventButtonPlayPreviewClick(onEventButtonPlayPreviewClick1: () -> Unit) {
        onEventButtonPlayPreviewClick = onEventButtonPlayPreviewClick1
    }

    fun setOnMergeMusicDone(onMergeMusicDone1: () -> Unit) {
        onMergeMusicDone = onMergeMusicDone1
    }

    /**
     * When the resolution is unchanged, onDone runs right away on the calling thread and
     * isShowLoading is ignored.
     */
    fun setResolution(resolution: Int, onDone: () -> Unit, isShowLoading: Boolean) {
        // Only rebuild the layout when the resolution actually changes
        if (resolution != videoResolution) {
            // Runs before the width/height recalculation and updateFollowRatio, so both steps see
            // the new resolution rather than the old one.
            updateVideoResolution(resolution)

            Video.updateWidthHeightWhenVideoRatioChange(this)
            // onDone is passed on here and not called directly, so on this path its timing depends
            // on updateFollowRatio.
            updateFollowRatio(onDone, isShowLoading)
        } else {
            onDone.invoke()
        }
    }

}
