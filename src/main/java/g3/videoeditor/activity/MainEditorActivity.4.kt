package g3.videoeditor.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.text.ManagerText
import g3.version2.themes.ManagerThemes
import g3.videoeditor.Video
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.VideoUtil
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.myfirebase.MyFirebase
import zensaria.util.ExtraUtils

class MainEditorActivity() : FragmentActivity() {

    var videoData: VideoData? = null      // Project

    // Type project video
    private var typeProject: TypeProjectVideo? = null          // Phân biệt

    companion object {

    }

    var managerFrames: ManagerFrames? = null
    var managerEffects: ManagerEffects? = null
    var managerSticker: ManagerSticker? = null
    var managerMusic: ManagerMusic? = null
    var managerThemes: ManagerThemes? = null
    var managerData: ManagerData? = null
    var managerText: ManagerText? = null

    private var mDialogRender: DialogRender? = null

    /* ---------------------------------------------------HÀM HỖ TRỢ---------------------------------------------------------------- */

    private fun pickImages() {
        var intent = Intent(this@MainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO")
        // Request code 110 must match the check in the result handler that receives the picked
        // photos.
        startActivityForResult(intent, 110)
    }

    private fun requestMultiplePermissionWithListener(code: Int, arrayPermission: Array<String>) {
        requestPermissionsActivity(this@MainEditorActivity, arrayPermission, code, object : RequestPermissionListener {
            override fun onPermissionGranted() {
                // The recorder opens only after the permissions in arrayPermission are granted;
                // the code parameter is passed on as the request code.
                managerMusic?.showRecorder(this@MainEditorActivity) {
                }
            }

            // When permission is permanently denied, the only way forward is the app settings
            // screen; the second dialog action does nothing.
            override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                PermissionAppUtils.showDialogDenied(
                    this@MainEditorActivity,
                    {
                        openAppSetting()
                    },
                    {
                    })
            }

            override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                PermissionAppUtils.showDialogAllow(
                    this@MainEditorActivity,
                    {
                        requestPermission()
                    },
                    {
                    })
            }

        })
    }

    /* ---------------------------------------------------HÀM XỬ LÍ---------------------------------------------------------------- */

    internal fun resizeBitmapToFitView() {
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

            // Posting delays invalidate and requestLayout until after the current frame, so the
            // new layoutParams take effect.
            child.post {
                child.invalidate()
                child.requestLayout()
            }
        }

    }

    /* ---------------------------------------------------HÀM CHÍNH---------------------------------------------------------------- */

    private fun saveProject(isWriteData: Boolean , onSaveDone : () -> Unit , onUpdateProgress : (progress: Int)-> Unit) {
        // Runs on a background coroutine, so onSaveDone is called off the main thread; callers
        // that touch views must switch to Dispatchers.Main themselves, as saveVideoWithResolution
        // does.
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
                // If the photo list is null, only this block is skipped and the rest of the export
                // still runs; every run block below follows the same rule.
                val list = managerPhotos?.controllerPhotos?.listItemPhotoData ?: return@run
                list?.forEach {
                    // Marking each photo as coming from cache means a later load of this project
                    // reads the cached item instead of decoding the source again.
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
                // A null index leaves the previously stored theme category unchanged rather than
                // clearing it.
                val selectCategoryThemes = managerThemes?.indexCateThemeSave ?: return@run
                videoData?.themesDataSaveProject?.indexCateThemeSave = selectCategoryThemes
            }

            // Export positionInCategoryThemes
            run {
                val positionInCategoryThemes = managerThemes?.positionInCateThemeSave ?: return@run
                videoData?.themesDataSaveProject?.positionInCateThemeSave = positionInCategoryThemes
                // Position 0 is not reported; only a non-zero theme position sends the
                // save-with-themes analytics event.
                if (positionInCategoryThemes != 0) {
                    val screenName: String = "CLICK_BUTTON_SAVE_PROJECT_WITH_THEMES"
                    MyFirebase.sendEvent(this@MainEditorActivity, true, screenName)
                }
            }

            videoData?.setting?.ratio = Video.ratio
            videoData?.setting?.quality = videoResolution

            // When false, videoData is filled in memory but nothing is written through
            // managerData, so the in-memory project and the stored one can differ.
            if (isWriteData) {
                // Export data
                managerData?.saveVideoData(
                    videoData!!, keyProjectCurrent
                )
            }

            // isSaveProject is set even when isWriteData is false, so a template flow that skips
            // writing still counts as saved.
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
                // Setting the cancel flag before closing the dialog lets the running save notice
                // it and stop.
                customViewMain.isCancelSaveVideo = true
                dismissDialogRender()
            }
        })
        mDialogRender?.setListenerLoadAds(object : OnLoadAdsInRenderListener {
            override fun onLoadAds(loadAds: Boolean) {
            }

            override fun onShowAds(isShowAds: Boolean) {
            }
        })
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
        // Template projects save without writing data and then open the template screen; other
        // projects go straight to rendering.
        if (typeProject == TypeProjectVideo.TEMPLATE) {
            // setResolution is called on the UI thread here, and saveVideo is always posted to the
            // UI thread because it creates and shows a dialog.
            runOnUiThread {
                setResolution(resolution, {
                    isTemplate = true

                    GlobalScope.launch {
                        saveProject(
                            false,
                            onSaveDone = {
                                GlobalScope.launch(Dispatchers.Main) {
                                    // With no connection nothing happens, so the user stays on
                                    // this screen with no message.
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
            setResolution(resolution, {
                runOnUiThread {
                    saveVideo()
                }
            })
        }

    }

}
