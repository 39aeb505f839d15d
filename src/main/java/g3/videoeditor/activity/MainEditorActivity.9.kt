package g3.videoeditor.activity

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.editor.ManagerEditor
import g3.version2.music.ManagerMusic
import g3.version2.photos.ControllerPhotos
import g3.version2.saveproject.objectData.VideoData
import g3.version2.themes.ManagerThemes
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.GameThread
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import java.io.File
import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import zensaria.util.T

class MainEditorActivity : FragmentActivity() {
    var apiFactory: APIFactory? = null
    var backgroundTimeline: View? = null
    var bmBitmapTest: Bitmap? = null

    private val tag = "MainEditorActivity"
    private var videoData: VideoData? = null
    private var managerMusic: ManagerMusic? = null
    private var managerEditor: ManagerEditor? = null
    private var managerResourceVideo: ManagerResourceVideo? = null
    private var managerThemes: ManagerThemes? = null

    private var isSaveProject: Boolean = false
    private var popupLoading: PopupLoading? = null
    private var customTimelineVideo: CustomTimelineVideo? = null
    private var typeProject: TypeProjectVideo? = null
    private var keyProjectCurrent = ""
    var isAllowPlay = false

    lateinit var btnConvertTemToProject: LinearLayout
    lateinit var btnExportTemplate: LinearLayout
    lateinit var btnExportThemes: LinearLayout
    lateinit var btnCanvas: LinearLayout
    lateinit var btnBack: LinearLayout
    lateinit var btnPerformance: TextView
    private var pathFolderSaveTemplate = ""

    override fun onDestroy() {
        // The render thread is paused before the controllers below release their resources, so it
        // does not draw with released data.
        cameraGSurfaceView.cameraGThread?.pause()
        managerMusic?.releaseMusic()

        customViewMain.managerPhotos?.controllerPhotos?.release()
        customViewMain.controllerVideoEffects?.release()
        customViewMain.controllerSticker.release()
        customViewMain.controllerTextSticker.release()
        customViewMain.controllerFrames.release()

        managerEditor?.editorTransition?.managerListBitmapTransition?.bitmapPoolPro?.release()

        // These are static values shared across instances, so they are reset here; otherwise a
        // later editor session would start with this session's timeline widths.
        CustomTimelineVideo.defineWidthItemPhoto = 0
        CustomTimelineVideo.widthOneFrame = 0
        CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange = 0
        // Puts the shared minimum photo duration back to its starting value of 1000 for the next
        // session.
        AppConfig.minDurationOfPhotoCurrent = 1000f

        managerResourceVideo?.release()
        managerResourceVideo?.releasePreload()


        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        pausePreview(null, "${javaClass.simpleName} onPause")
        managerMusic?.pauseMusic()

        // The condition only logs; a template session or an already saved project produces no log.
        if (isSaveProject.not() && typeProject != TypeProjectVideo.TEMPLATE) {
            MyLog.d(tag, "onPause isSaveProject = $isSaveProject")
        }
    }


    //Multiple permissions
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The fixed 3003 must match the code used in recordAudio; results for any other request
        // code are not handled as recorder permissions.
        handleOnRequestPermissionResult(
            activity = this,
            requestCode = 3003,
            permissionRequests = requestCode,
            permissions = permissions,
            grantResults = grantResults,
            listener = object : PermissionResultListener {
                override fun onPermissionGranted() {
                    // The recorder opens only once the permission has been granted; rationale and
                    // permanent denial are ignored.
                    getManagerMusic()?.showRecorder(
                        activity = this@MainEditorActivity,
                        onPermissionGrantedRecorder = {},
                    )
                }
                override fun onPermissionRationaleShouldBeShown() {}
                override fun onPermissionPermanentlyDenied() {}
            },
        )
    }


    override fun onRestart() {
        super.onRestart()
        // Coming back from a stopped state counts as unsaved again until the next save.
        isSaveProject = false
        MyLog.d(tag, "onRestart isSaveProject = $isSaveProject")
    }


    override fun onResume() {
        super.onResume()
        MyLog.d("BBBB", "onResume")
        refreshDraw()
        cameraGSurfaceView.apply {
            invalidate()
            requestLayout()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the loading popup on stop so it is not left attached to an activity that is no
        // longer visible.
        if (popupLoading != null) {
            if (popupLoading != null) {
                popupLoading?.dismiss()
            }
        }
    }


    fun sendPushEventTimeDrop() {
        //Drop time of update engine > 500ms
        if(GameThread.deltaTime > 500f) {
            var value = 10000f
            // Steps down from 10000 in 500 ms buckets until below deltaTime, so the event key
            // groups drops coarsely; e.g. deltaTime 1730 gives 1500. Any deltaTime of 10000 or
            // more leaves value at 10000.
            while (value >= GameThread.deltaTime) {
                value -= 500f
            }
            // A non-empty template list marks the session as a template, so the drop is reported
            // under the TEMPLATE key instead of PROJECT.
            if (videoData != null && videoData!!.listTemplateModel.list.size != 0) {
                MyFirebase.sendEvent(this, isForceSend = true, gvKey = "PREVIEW_DROP_TIME_IN_TEMPLATE_%s".format(value.toInt()))
            } else {
                MyFirebase.sendEvent(this, isForceSend = true, gvKey = "PREVIEW_DROP_TIME_IN_PROJECT_%s".format(value.toInt()))
            }
        }
    }

    /**
     * Synchronized so a pause cannot interleave with rePlayPreview, which calls this from inside
     * its own locked section.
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
        // The drop event is sent on every pause, using the last frame time measured by the update
        // thread.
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

    fun reDrawWithChromaKey(controllerPhotos: ControllerPhotos) {
        controllerPhotos.itemClipCurrent?.makeBitmapDraw()
        refreshDraw()
    }

    @Synchronized
    fun rePlayPreview() {
        // When the scroll redraw thread is still running, wait for it to finish so its draw does
        // not race the restarted preview. The name check skips the join when that thread itself
        // calls this, since a thread joining itself would never return.
        if (customTimelineVideo?.threadUpdateDrawWhenScroll?.isAlive == true) {
            if (Thread.currentThread().name != customTimelineVideo?.threadUpdateDrawWhenScroll?.name) {
                MyLog.d("rePlayPreview", "update and draw start join rePlayPreview")
                customTimelineVideo?.threadUpdateDrawWhenScroll?.join()
            }
        }

        MyLog.d("rePlayPreview", "rePlayPreview Start Thread = ${Thread.currentThread().name}")
        // The preview is always paused first, so a replay starts from a stopped state even if it
        // was already playing.
        pausePreview(null, "rePlayPreview")
        // Gives the paused threads a short moment to settle before the resource thread is
        // restarted at the current frame.
        Thread.sleep(50)
        MyLog.d("pausePreview", "----rePlayPreview 1")
        managerResourceVideo?.startThread(onEnd = {}, indexFrame = CustomViewMain.indexFrame, true)
        MyLog.d("pausePreview", "----rePlayPreview 2")
        // Clears any pending transition pair so the cached frames are rebuilt from the current
        // frame rather than a stale transition.
        customViewMain.managerPhotos?.controllerPhotos?.pairTransition = null
        MyLog.d("pausePreview", "----rePlayPreview 3")
        // Marks the frame thread as stopped before startThreadCacheFrame launches a new one.
        customViewMain.threadRunning = false
        MyLog.d("pausePreview", "----rePlayPreview 4")
        customViewMain.startThreadCacheFrame()
        MyLog.d("pausePreview", "----rePlayPreview 5")
        // The render thread resumes only after the resource and cache threads are started, so it
        // has frames to draw.
        cameraGSurfaceView.cameraGThread?.play()
        MyLog.d("pausePreview", "----rePlayPreview 6")
        updateIconPlay()

        MyLog.d("pausePreview", "----rePlayPreview 7")
        MyLog.d("pausePreview", "rePlayPreview DONE isPause = ${cameraGSurfaceView.cameraGThread?.isPause} \t Thread = ${Thread.currentThread().name}")
    }

    //============BEGIN RECORD AUDIO=============
    //Request permission
    fun recordAudio() {
        requestMultiplePermissionWithListener(
            requestCode = 3003,
            permissions = PermissionConstants.listPermissionsRecord
        )
    }

    fun refreshDraw() {
        customViewMain.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    fun saveVideoDone(path: String) {
        // Theme events are sent when either the current or the saved theme is set. The folder and
        // position event needs both values to be non-null.
        if (managerThemes?.itemThemeDataCurrent != null || managerThemes?.itemThemeDataSave != null) {
            val cateFolderCurrent = managerThemes?.cateFolderCurrent
            val positionCurrent = managerThemes?.positionCurrent
            MyFirebase.sendEvent(this, isForceSend = true, gvKey = "SAVE_VIDEO_WITH_THEMES")
            if (cateFolderCurrent != null && positionCurrent != null) {
                var gvKey = "SAVE_WITH_THEME_%s_%s".format(cateFolderCurrent, positionCurrent)

                MyFirebase.sendEvent(this, isForceSend = true, gvKey = gvKey)
            }
        } else {
            MyFirebase.sendEvent(this, isForceSend = true, gvKey = "SAVE_VIDEO_NO_THEMES")
        }

        videoData?.let {
            if (it.listTemplateModel.list.size != 0) {
                MyFirebase.sendEvent(this, isForceSend = true, gvKey = "SAVE_VIDEO_WITH_TEMPLATE")
            } else {
                MyFirebase.sendEvent(this, isForceSend = true, gvKey = "SAVE_VIDEO_NO_TEMPLATE")
            }
        } ?: run {
            MyFirebase.sendEvent(this, isForceSend = true, gvKey = "SAVE_VIDEO_NO_TEMPLATE")
        }

        // A non-empty pathFolderSaveTemplate means this save is a template export: the video goes
        // into that folder and no interstitial or done screen is shown.
        if (pathFolderSaveTemplate.isNotEmpty()) {
            //Save
            val file = File(path)
            if (file.exists()) {
                // The rendered video is copied in as video.mp4, overwriting any earlier export, so
                // it is included in the folder copied below.
                file.copyTo(File("$pathFolderSaveTemplate/video.mp4"), overwrite = true)
            }

            //Export Template
            val fileSave = File(pathFolderSaveTemplate)
            if (fileSave.exists()) {
                val files = fileSave.listFiles()
                files?.let {
                    var pathFolderExport = "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_DOCUMENTS}/.ExportTemplate"
                    // Exports are grouped by project key; an empty key puts files straight into
                    // .ExportTemplate.
                    pathFolderExport = "$pathFolderExport/$keyProjectCurrent"
                    val fileParent = File(pathFolderExport)
                    if(fileParent.exists().not()) {
                        fileParent.mkdirs()
                    } else {
                        // An existing export folder is emptied first so files from an earlier
                        // export are not mixed with this one. Only plain files are removed; a
                        // non-empty subfolder fails to delete.
                        fileParent.listFiles()?.forEach {
                            it.delete()
                        }
                    }

                    files.forEach {
                        // Keeps just the last path segment so each file lands at the top of the
                        // export folder under its own name.
                        val list = it.path.split("/")
                        if (list.size > 1) {
                            val pathNew = "$pathFolderExport/${list[list.size-1]}"
                            val file = File(it.path)
                            file.copyTo(File(pathNew), true)
                        }
                    }
                }
            }
            // Resetting the path makes the next save a normal save again.
            pathFolderSaveTemplate = ""
            T.show("Export Template DONE :)")
        } else {
            // Media scanning and the done screen run inside the interstitial callback, so they
            // happen after the ad flow completes.
            InstanceConnectLibWithAds.showInterstitialWithTime(
                runnable = {
                    AppUtil.scanMedia(this, path)
                    DirectSaveDoneActivity.startActivitySaveDoneFromMainEditor(this, pathVideoLocal = path)
                },
                timeWait = InstanceConnectLibWithAds.time30s
            )
        }
    }
}
