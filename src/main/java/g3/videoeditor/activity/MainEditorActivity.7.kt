package g3.videoeditor.activity

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.editor.ManagerEditor
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.popup.PopupCanvas
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.version2.themes.ManagerThemes
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading

class MainEditorActivity : FragmentActivity() {
    //BEGIN MANAGE
    private var coverManage: CoverManage? = null

    //MUSIC
    private var managerMusic: ManagerMusic? = null

    //TEMPLATE
    private var managerUiMainTemplate:ManagerUiMainTemplate? = null
    private var managerFrames:ManagerFrames? = null

    //THEMES
    private var managerThemes: ManagerThemes? = null
    private var imageChangePosition: ImageChangePosition? = null

    //EDITOR
    private var managerEditor:ManagerEditor? = null
    private var popupSettingCanvas: PopupCanvas? = null

    //EFFECTS
    private var managerEffects: ManagerEffects? = null

    //STICKER, TEXT
    private var managerText: ManagerText? = null
    private var managerSticker: ManagerSticker? = null

    //POPUP BACK BUTTON
    private var popupBackMainEditor: PopupBackMainEditor? = null

    //POPUP LOADING
    private var popupLoading: PopupLoading? = null
    fun isShowPopupLoading():Boolean{
        // Throws if popupLoading has not been assigned.
        return popupLoading!!.isShowing()
    }
    //END

    //BEGIN TIMELINE_VIDEO
    private var customTimelineVideo: CustomTimelineVideo? = null
    //END
    var isSaveProject = false
        private set
    var isWaitTT = false
        private set

    //EDIT_PHOTO
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when(requestCode) {
                // Returning from audio recording permission / request
                3001 -> recordAudio()
                // Returning from the image picker with the chosen paths
                110 -> {
                    val reImages = data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                    // An empty or missing list skips both the interstitial and the add.
                    if(reImages != null && reImages.size != 0){
                        InstanceConnectLibWithAds.showInterstitialWithTime({
                            // The photos are added only inside the callback, after the
                            // interstitial step, and are silently dropped if the timeline or its
                            // photo controller is null.
                            getCustomTimelineVideo()?.managerPhotos?.controllerPhotos?.addMorePhoto(reImages)
                        }, InstanceConnectLibWithAds.time90s)
                    }
                }
            }
            // The shared result handler runs for every request code, including 3001 and 110, but
            // only when the result is RESULT_OK.
            getOnActivityResultMain()(requestCode, resultCode, data)
        }
    }

    /**
     * The mask is applied before the current clip's transition and transform are refreshed.
     */
    fun onBackMaskView(controllerPhotos: ControllerPhotos){
        applyMask(controllerPhotos)
        controllerPhotos.itemClipCurrent?.reUpdateTransitionAndTransform()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Preview is paused before any back handling, so playback stops even when a panel consumes
        // the press and the popup never opens.
        pausePreview(null, "${MainEditorActivity::class.java.simpleName} onBackPressed")
        coverManage?.backCover {
            // Each manager's isBackContinue() is asked in turn; the first one returning false
            // stops the chain, so the back popup opens only after every panel has declined to
            // consume the back press.
            if(!getManagerUiMainTemplate()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerEditor()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerMusic()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerText()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerSticker()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerThemes()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerEffects()!!.isBackContinue()){
                return@backCover
            }
            if(!getManagerFrames()!!.isBackContinue()){
                return@backCover
            }
            if(!getPopupSettingCanvas()!!.isBackContinue()){
                return@backCover
            }
            if(!getImageChangePosition()!!.isBackContinue()){
                return@backCover
            }
            // Move the banner ad into the back popup for non-premium users
            if(!AdsManager.getInstance1().isPremium() && getLayoutAds().childCount > 0) {
                // The ad view must be detached from its parent before it can be attached in the
                // popup; a view with a parent cannot be added elsewhere.
                val adView = getLayoutAds().getChildAt(0)
                getLayoutAds().removeAllViews()
                getPopupBackMainEditor()?.setAds(adView)
            }
            getPopupBackMainEditor()?.show()
        }
    }
}
