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
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.popup.PopupCanvas
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.version2.text.font.CustomTextLayoutFont
import g3.version2.themes.ManagerThemes
import g3.version2.tutorial.TutorialMainEditView
import g3.version2.video.ManagerListThumbVideo
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.customView.GameThread
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.sticker.LibraryStickerView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import java.util.ArrayList

class MainEditorActivity : FragmentActivity(){
    private lateinit var cropMagicView: CropMagicView
    private lateinit var customTextLayoutFont: CustomTextLayoutFont
    private var customTimelineVideo: CustomTimelineVideo? = null
    private lateinit var customViewMain: CustomViewMain
    private var customViewMainReferent: CustomViewMain? = null
    private lateinit var editorChromaKeyView: ChromaKeyView
    private lateinit var editorMaskView: MaskView
    private lateinit var frameLibraryView: FrameLibraryView
    private var heightViewLayoutCenter = 0
    private lateinit var horizontalScrollView: LockableHorizontalScrollView
    private var imageChangePosition: ImageChangePosition? = null
    private lateinit var imgIconPlayPause: ImageView
    private var isChangeRatioStickerDone = false
    private var isChangeRatioTextDone = false
    private var isLoadPhoto = false
    private lateinit var layoutAddMusic: CardView
    private lateinit var layoutAds: LinearLayout
    private lateinit var layoutBottom: FrameLayout
    private lateinit var layoutCenter: FrameLayout
    private lateinit var layoutContainerLockableScrollView: LinearLayout
    private lateinit var layoutDurationVideoAndBtnPlay: FrameLayout
    private lateinit var layoutListButtonFunctionBottom: LinearLayout
    private lateinit var layoutParentForDetailFunction: FrameLayout
    private lateinit var layoutParentMainFunctionBottomLayer1: FrameLayout
    private lateinit var layoutRecorder: LinearLayout
    private lateinit var libraryStickerView: LibraryStickerView
    private lateinit var llViewChangePositionImage: LinearLayout
    private var mDialogRender: DialogRender? = null
    private var mPopupArchiveProject: PopupArchiveProject? = null
    private var mTimerArchive: CountDownTimer? = null
    private var mTimerSaveSuccess: CountDownTimer? = null
    private var managerData: ManagerData? = null
    private var managerEditor: ManagerEditor? = null
    private var managerEffects: ManagerEffects? = null
    private var managerFrames: ManagerFrames? = null
    private var managerLineColor: ManagerLineColor? = null
    private var managerListThumbVideo: ManagerListThumbVideo? = null
    private var managerMusic: ManagerMusic? = null
    private var managerResourceVideo: ManagerResourceVideo? = null
    private var managerSticker: ManagerSticker? = null
    private var managerText: ManagerText? = null
    private var managerThemes: ManagerThemes? = null
    private var managerUiMainTemplate: ManagerUiMainTemplate? = null
    private var managerViewBorderOfItemInTimeLine: ManagerViewBorderOfItemInTimeLine? = null
    /**
     * Reading this through its getter before it is assigned throws
     * UninitializedPropertyAccessException, as with every lateinit field here.
     */
    private lateinit var onActivityResultMain: Function3<Int, Int, Intent?, Unit>
    private lateinit var onRequestPermissionSuccessListener: Function0<Unit>
    private var popupBackMainEditor: PopupBackMainEditor? = null
    private var popupLoading: PopupLoading? = null
    private var popupSettingCanvas: PopupCanvas? = null
    private var runnable: Runnable? = null
    private lateinit var tutorialMainEditView: TutorialMainEditView
    private lateinit var txtDeltaTime: TextView
    private var videoData: VideoData? = null
    private lateinit var viewLineTime: View
    private lateinit var viewParentMainEditor: RelativeLayout
    private lateinit var viewSpaceEnd: View
    private lateinit var viewTouch: CustomViewTouch
    private var widthViewLayoutCenter = 0
    /**
     * Default output size of 720 by 480 until a project sets its own values.
     */
    private var videoWidth = 720
    private var videoHeight = 480
    /**
     * The resolution, saved ratio, done-or-cancel resolution and preview fields all start at 720.
     */
    private var videoResolution = 720
    private var saveVideoRatioBefore = 720
    private var resolutionWhenDoneOrCancel = 720
    private var videoPreview = 720
    /**
     * Declared without an initializer, so it must be assigned in an init block before first use.
     */
    private val tag: String
    private var typeProject: TypeProjectVideo? = null
    private var keyProjectCurrent: String? = null
    private var pathFolderTemplateCurrent: String? = null
    private var onEventButtonPlayPreviewClick: Function0<Unit>? = null
    /**
     * Volatile so a reassigned list is seen at once by other threads. Changes made inside the list
     * are not covered by this.
     */
    @Volatile
    private var listViewItemInTimeLine: ArrayList<ManagerCustomViewItemInTimeLine>? = null
    private var pathFile: String? = null
    private var handler: Handler? = null
    private var timeDelayForClickContinue = 0L
    private var isAllowPlay = false
    private var isOnPauseSuccessCallBack = false
    private var obTest: Any? = null
    private var onMergeMusicDone: Function0<Unit>? = null
    private var pathFolderSaveTemplate: String? = null
    /**
     * The two wait objects are non-null and never reassigned here, so callers always receive the
     * same instances.
     */
    private val waitSticker: Any
    private val waitRunUiThread: Any

   /**
    * Getters for lateinit views throw if called before the views are bound. Nullable managers
    * return null until they are created.
    */
   public fun getTutorialMainEditView(): TutorialMainEditView{
        return tutorialMainEditView
    }

   public fun getLayoutRecorder(): LinearLayout {
        return layoutRecorder
    }

   public fun getTxtDeltaTime(): TextView {
        return txtDeltaTime
    }

   public fun getLayoutParentMainFunctionBottomLayer1(): FrameLayout {
        return layoutParentMainFunctionBottomLayer1
    }

   public fun getViewParentMainEditor(): RelativeLayout {
        return viewParentMainEditor
    }

   public fun getLayoutListButtonFunctionBottom(): LinearLayout {
        return layoutListButtonFunctionBottom
    }

   public fun getFrameLibraryView(): FrameLibraryView {
        return frameLibraryView
    }

   public fun getManagerThemes(): ManagerThemes? {
        return managerThemes
    }

   public fun getManagerText(): ManagerText? {
        return managerText
    }

   public fun getManagerUiMainTemplate(): ManagerUiMainTemplate? {
        return managerUiMainTemplate
    }

   public fun getManagerLineColor(): ManagerLineColor? {
        return managerLineColor
    }

   public fun getManagerSticker(): ManagerSticker? {
        return managerSticker
    }

   public fun getLayoutParentForDetailFunction(): FrameLayout {
        return layoutParentForDetailFunction
    }

   public fun getViewLineTime(): View {
        return viewLineTime
    }

   public fun getCustomTextLayoutFont(): CustomTextLayoutFont {
        return customTextLayoutFont
    }

   public fun isAllowPlay(): Boolean {
        return isAllowPlay
    }

   public fun isChangeRatioTextDone(): Boolean {
        return isChangeRatioTextDone
    }

   public fun isChangeRatioStickerDone(): Boolean {
        return isChangeRatioStickerDone
    }

   public fun getCropMagicView(): CropMagicView {
        return cropMagicView
    }

    fun getManagerFrames(): ManagerFrames? {
        return managerFrames
    }

   public fun getLayoutContainerLockableScrollView(): LinearLayout {
        return layoutContainerLockableScrollView
    }

   public fun getLlViewChangePositionImage(): LinearLayout {
        return llViewChangePositionImage
    }

   public fun getVideoHeight(): Int {
        return videoHeight
    }

   public fun getHorizontalScrollView(): LockableHorizontalScrollView {
        return horizontalScrollView
    }

   public fun getVideoWidth(): Int {
        return videoWidth
    }

   public fun getImageChangePosition(): ImageChangePosition? {
        return imageChangePosition
    }

   public fun getLayoutBottom(): FrameLayout {
        return layoutBottom
    }

   public fun getEditorChromaKeyView(): ChromaKeyView {
        return editorChromaKeyView
    }

   public fun getCustomTimelineVideo(): CustomTimelineVideo? {
        return customTimelineVideo
    }

   public fun getImgIconPlayPause(): ImageView {
        return imgIconPlayPause
    }

   /**
    * A null game thread counts as not paused, so this returns false both while playback runs and
    * before the thread exists.
    */
   public fun isPause(): Boolean {
        // getCameraGSurfaceView() is read on every call instead of cached, so the answer follows
        // whichever thread the surface view currently holds.
        val cameraGThread: GameThread? = getCameraGSurfaceView().cameraGThread
        return cameraGThread != null && cameraGThread.isPause
    }

   public fun getCustomViewMain(): CustomViewMain {
        return customViewMain
    }

   public fun getTypeProject(): TypeProjectVideo? {
        return typeProject
    }

   public fun getWidthViewLayoutCenter(): Int {
        return widthViewLayoutCenter
    }

   public fun getManagerEditor(): ManagerEditor? {
        return managerEditor
    }

   public fun getLayoutCenter(): FrameLayout {
        return layoutCenter
    }

   public fun getLayoutAddMusic(): CardView {
        return layoutAddMusic
    }

   /**
    * Writes the chroma key view's current color matrix back into the selected clip before hiding
    * the view, so edits made in the view are kept in the clip data.
    */
   public fun hideViewChromaKey() {
        // Copied into a local so the null check and later use see the same instance even if the
        // field is reassigned.
        val customTimelineVideo = customTimelineVideo
        if (customTimelineVideo != null) {
            val managerPhotos: ManagerPhotos? = customTimelineVideo.getManagerPhotos()
            if (managerPhotos != null) {
                val controllerPhotos: ControllerPhotos? = managerPhotos.controllerPhotos
                if (controllerPhotos != null) {
                    val itemClipCurrent: ItemPhoto? = controllerPhotos.itemClipCurrent
                    if (itemClipCurrent != null) {
                        val itemPhotoData: ItemPhotoData? = itemClipCurrent.itemPhotoData
                        if (itemPhotoData != null) {
                            // The matrix is filled in place, so the clip data only changes when it
                            // already owns a matrix array. If there is no array, nothing is saved
                            // but the view is still hidden.
                            val chromaKeyMatrix = itemPhotoData.getChroma_key_matrix()
                            if (chromaKeyMatrix != null) {
                                // Save the current color matrix of the view into the clip data
                                editorChromaKeyView.getMMatrixColor().getValues(chromaKeyMatrix)
                            }
                        }
                    }
                    // Hiding depends only on the photo controller being present. A missing current
                    // clip, clip data or matrix skips the save but not the hide, and INVISIBLE
                    // keeps the view's layout space.
                    editorChromaKeyView.setVisibility(View.INVISIBLE)
                }
            }
        }
    }

   public fun getPathFolderSaveTemplate(): String? {
        return pathFolderSaveTemplate
    }

   public fun getEditorMaskView(): MaskView {
        return editorMaskView
    }

   public fun getViewTouch(): CustomViewTouch {
        return viewTouch
    }

   public fun getManagerMusic(): ManagerMusic? {
        return managerMusic
    }

   public fun getManagerData(): ManagerData? {
        return managerData
    }

   public fun getVideoData(): VideoData? {
        return videoData
    }

   public fun getCustomViewMainReferent(): CustomViewMain? {
        return customViewMainReferent
    }

   public fun getPathFolderTemplateCurrent(): String? {
        return pathFolderTemplateCurrent
    }

   public fun getLibraryStickerView(): LibraryStickerView {
        return libraryStickerView
    }

   /**
    * GONE removes the mask view from layout, unlike the INVISIBLE used for the chroma key view.
    */
   fun hideMaskView() {
        editorMaskView.visibility = View.GONE
    }

   public fun getManagerViewBorderOfItemInTimeLine(): ManagerViewBorderOfItemInTimeLine? {
        return managerViewBorderOfItemInTimeLine
    }

   public fun getViewSpaceEnd(): View {
        return viewSpaceEnd
    }

   public fun getLayoutDurationVideoAndBtnPlay(): FrameLayout {
        return layoutDurationVideoAndBtnPlay
    }

   public fun getLayoutAds(): LinearLayout {
        return layoutAds
    }

   public fun getPopupBackMainEditor(): PopupBackMainEditor? {
        return popupBackMainEditor
    }

   public fun getManagerResourceVideo(): ManagerResourceVideo? {
        return managerResourceVideo
    }

   public fun getPopupSettingCanvas(): PopupCanvas? {
        return popupSettingCanvas
    }

   public fun getManagerListThumbVideo(): ManagerListThumbVideo? {
        return managerListThumbVideo
    }

    public fun getTimeDelayForClickContinue(): Long {
        return timeDelayForClickContinue
    }

    public fun isOnPauseSuccessCallBack(): Boolean {
        return isOnPauseSuccessCallBack
    }

    public fun getRunnable(): Runnable? {
        return runnable
    }

    public fun getHandler(): Handler? {
        return handler
    }

    /**
     * Dismissal is posted to the UI thread, so this can be called from worker threads. The null
     * check runs when the post executes, not when this is called.
     */
    fun hideLoading() {
        runOnUiThread { if (popupLoading != null) popupLoading!!.dismiss() }
    }

    public fun getObTest(): Any? {
        return obTest
    }

    public fun getOnActivityResultMain(): Function3<Int, Int, Intent?, Unit> {
        return onActivityResultMain
    }

    public fun getOnRequestPermissionSuccessListener(): Function0<Unit> {
        return onRequestPermissionSuccessListener
    }

    public fun getResolutionWhenDoneOrCancel(): Int {
        return resolutionWhenDoneOrCancel
    }

    public fun getSaveVideoRatioBefore(): Int {
        return saveVideoRatioBefore
    }

    public fun getVideoResolution(): Int {
        return videoResolution
    }

    public fun getVideoPreview(): Int {
        return videoPreview
    }

    public fun isLoadPhoto(): Boolean {
        return isLoadPhoto
    }

    public fun getHeightViewLayoutCenter(): Int {
        return heightViewLayoutCenter
    }

    public fun getPathFile(): String? {
        return pathFile
    }

    public fun getManagerEffects(): ManagerEffects? {
        return managerEffects
    }

    public fun getTag(): String {
        return tag
    }

    public fun getListViewItemInTimeLine(): ArrayList<ManagerCustomViewItemInTimeLine>? {
        return listViewItemInTimeLine
    }

    public fun getKeyProjectCurrent(): String? {
        return keyProjectCurrent
    }

    public fun getMDialogRender(): DialogRender? {
        return mDialogRender
    }

    public fun getOnMergeMusicDone(): Function0<Unit>? {
        return onMergeMusicDone
    }

    public fun getOnEventButtonPlayPreviewClick(): Function0<Unit>? {
        return onEventButtonPlayPreviewClick
    }

    public fun getMTimerArchive(): CountDownTimer? {
        return mTimerArchive
    }

    public fun getMTimerSaveSuccess(): CountDownTimer? {
        return mTimerSaveSuccess
    }

    public fun getPopupLoading(): PopupLoading? {
        return popupLoading
    }

    public fun getMPopupArchiveProject(): PopupArchiveProject? {
        return mPopupArchiveProject
    }

    public fun getWaitRunUiThread(): Any {
        return waitRunUiThread
    }

    public fun getWaitSticker(): Any {
        return waitSticker
    }
}
