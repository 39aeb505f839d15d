package g3.videoeditor.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.cover.CoverManage
import g3.version2.saveproject.objectData.VideoDataParam
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.MyEventFirebase
import g3.videoeditor.R
import g3.videoeditor.activity.support.ManagerNotificationOnButtonFunction
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.database.APIFactory
import g3.videoeditor.popup.PopupLoading
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.myfirebase.MyFirebase

class MainEditorActivity : FragmentActivity(){
    companion object{
    }

    var videoWidth: Int = 720
    var videoHeight: Int = 480
    private var videoResolution: Int = 720
    var saveVideoRatioBefore: Int = 720

    var apiFactory: APIFactory? = null
    var coverManage: CoverManage? = null
    private var managerMusic: ManagerMusic? = null
    var managerResourceVideo: ManagerResourceVideo? = null
    private var popupLoading: PopupLoading? = null

    lateinit var btnBack: LinearLayout
    lateinit var btnSave: LinearLayout
    lateinit var btnPlay: LinearLayout
    lateinit var btnCanvas: LinearLayout
    lateinit var btnPerformance: TextView
    lateinit var btnExportThemes: LinearLayout
    lateinit var btnExportTemplate: LinearLayout
    lateinit var btnConvertTemToProject: LinearLayout
    lateinit var cameraGSurfaceView: CameraGSurfaceView
    lateinit var controlTest: LinearLayout
    var backgroundTimeline: View?=null
        private set




    @Volatile
    var listViewItemInTimeLine: ArrayList<ManagerCustomViewItemInTimeLine> = ArrayList()


    /**
     * Sends one analytics event per project statistic. Each count is bucketed by
     * MyEventFirebase.getEventName with an upper bound and a step, then substituted into the name
     * pattern, so the event name varies with the value rather than carrying it as a parameter.
     */
    private fun sendEvent(v: VideoDataParam) {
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
        // Duration uses a wider bound and step than the counts (180000 by 3000), so durations
        // group into 3000-wide bins up to 180000 instead of the 1-wide bins up to 100 used for
        // item totals.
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
        // Ratio is not bucketed; its raw value goes straight into the event name.
        MyFirebase.sendEvent(
            this,
            true,
            String.format("RATIO_USE_IN_PROJECT_%s", v.ratio)
        )
    }




    /**
     * Walks every child of the bottom function bar and shows or hides its notification badge by
     * the child's view id. Each child must contain a view with id iconNotification, or
     * findViewById returns null and setting visibility throws.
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
     * Creates the loading popup lazily on first use and reuses it afterwards. It is shown only
     * when not already showing and the activity is not destroyed, so repeated calls never stack
     * popups or show one on a dead window.
     */
    private fun showLoadingOnUi(
        context: MainEditorActivity,
        isTrans: Boolean,
        message: String,
        isBgLayoutIconAndMessageLoading: Boolean
    ) {
        if (context.popupLoading == null) {
            context.popupLoading = PopupLoading(context, {})
        }
        val p = context.popupLoading
        if (p != null && !p.isShowing && !context.isDestroyed) {
            p.show(isTrans, message, isBgLayoutIconAndMessageLoading)
        }
    }

    /**
     * Music merging and video making start together rather than in sequence. Both the success and
     * the failure callback of the merge fire onMergeMusicDone; on failure the mixer is first
     * marked stopped and its file path cleared, so later steps see no mixed track.
     */
    private fun startSaveVideoDoBackground() {
        managerMusic?.mergedMusic({
            onMergeMusicDone?.invoke()
        }, {
            ManagerMusic.setMixerRunning(false)
            ManagerMusic.setPathFileMixer("")
            onMergeMusicDone?.invoke()
        })
        // The preview video resources are released before makeVideo runs on a background
        // coroutine.
        GlobalScope.launch {
            managerResourceVideo?.release()
            customViewMain.makeVideo(SaveVideoCallback(this@MainEditorActivity))
        }
    }

    /**
     * The icon is set on the UI thread since this may be called from the render thread. A paused
     * render thread shows the pause icon and also pauses music; any other state, including no
     * thread, shows the play icon.
     */
    private fun updateIconPlay(){
            runOnUiThread {
                if (cameraGSurfaceView.cameraGThread != null &&
                    cameraGSurfaceView.cameraGThread?.isPause() == true
                ) {
                    imgIconPlayPause.setImageResource(R.drawable.ic_btn_pause)
                    managerMusic?.pauseMusic()

                } else {
                    imgIconPlayPause.setImageResource(R.drawable.ic_btn_play)
                }
            }


    }


    private var isChangeRatioTextDone=false
    private var isChangeRatioStickerDone=false
     /**
      * Clears both done flags before restarting the text and sticker ratio updates, so completion
      * is tracked afresh for each call.
      */
     fun updateRatioForTextAndSticker() {
        isChangeRatioTextDone=false
        isChangeRatioStickerDone=false

        changeRatioText()
        changeRatioSticker()
     }



    var bmBitmapTest: Bitmap?=null

    private var cameraGSurfaceViewTest: CameraGSurfaceView? = null


     fun getCameraGSurfaceViewTest(): CameraGSurfaceView? {
        return cameraGSurfaceViewTest
    }


    /**
     * Remembers the previous resolution, then maps the new one to a frame size: 360 to 480x360,
     * 480 to 720x480, 720 to 1280x720, 1080 to 1920x1080. Any other value is stored in
     * videoResolution but leaves the width and height unchanged.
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
     * Copies the mask editor's matrix and its mask and view sizes into the current clip's photo
     * data, saves the mask, merges it with bmBitmapTest, then redraws. With no current clip, every
     * step is skipped except the redraw.
     */
    fun applyMask(controllerPhotos: ControllerPhotos) {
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
     * Returns the widest timeline row, or 0 when the list is empty.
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





    fun choosePhoto() {
        MyFirebase.sendEvent(this, true, "CLICK_BUTTON_ADD_PHOTO")
        pausePreview(null, this.javaClass.simpleName + " choosePhoto")
        // Access is granted either by the old storage permission or by both newer media
        // permissions for images and video. Without that, picking is deferred to a listener that
        // runs the same folder setup and picker once permission succeeds.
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



}
