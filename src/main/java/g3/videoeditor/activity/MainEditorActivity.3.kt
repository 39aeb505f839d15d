package g3.videoeditor.activity

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import g3.version2.CustomTimelineVideo
import g3.version2.music.ManagerMusic
import g3.version2.photos.TypeClip
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.saveproject.objectData.VideoDataParam
import g3.version2.themes.ManagerThemes
import g3.version2.video.ManagerListThumbVideo
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.util.VideoUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther
import zensaria.util.T
import java.io.File

/**
 * Project editor screen: loads the chosen photos or a template's photos, builds the timeline and
 * managers, and counts project contents into a VideoDataParam when saving.
 */
class MainEditorActivity : FragmentActivity() {
    private val tag = javaClass.name
    ///////////////////////////////////////////////////////////////////////////
    // *** VARIABLE for control data *** //
    lateinit var pathFile: String // path of the first file to load
    private lateinit var keyProjectCurrent : String // key project , you can call this Id project
    lateinit var handler: Handler
    var runnable: Runnable? = null
    private var pathFolderTemplateCurrent: String = "" // path folder of the current template
    private var videoData: VideoData? = null // project data
    private var typeProject: TypeProjectVideo? = null

    ///////////////////////////////////////////////////////////////////////////
    // *** VARIABLE custom view, function use main*** //
    var customTimelineVideo: CustomTimelineVideo? = null
    private var managerResourceVideo: ManagerResourceVideo? = null
    private var managerListThumbVideo: ManagerListThumbVideo? = null


    ///////////////////////////////////////////////////////////////////////////
    // *** VARIABLE manage, use control operator *** //
    var coverManage:CoverManage? = null
    private var imageChangePosition: ImageChangePosition? = null
    private var managerMusic: ManagerMusic? = null
    private var managerThemes: ManagerThemes? = null
    private fun initListenerForButtonMain() {
        // back
        getBtnBack().setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                // Shared click guard for every main button: while runnable is set, further clicks
                // on any of these buttons are ignored until the delayed reset clears it after
                // timeDelayForClickContinue.
                if(runnable == null){
                    // setup again
                    runnable = Runnable { runnable = null }
                    // The runnable sets itself back to null, so the guard reopens on its own; if
                    // the post never ran, all main buttons would stay blocked.
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)

                    // end
                    onBackPressed()
                }
            }
        })

        // save project
        getBtnSave().setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = Runnable { runnable = null }
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    pausePreview(message = javaClass.getSimpleName() + " btnSave click")
                    // The cover bitmap is saved first and the statistics are built only in its
                    // callback, so the counts are taken after the cover step ends and preview has
                    // been paused.
                    runOnUiThread {
                        coverManage?.saveBitmapCover { makeVideoDataParam() }
                    }
                }
            }
        })

        // export template
        getBtnExportTemplate().setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = Runnable { runnable = null }
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnExportTemplateClick()
                }
            }
        })

        // export theme
        getBtnExportThemes().setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = Runnable { runnable = null }
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnExportThemeClick()
                }
            }
        })

        // convert template to project
        getBtnConvertTemToProject().setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = Runnable { runnable = null }
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnConvertTemToProjectClick()
                }
            }
        })

        // play video
        getBtnPlay().setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if(runnable == null){
                    // setup again
                    runnable = Runnable { runnable = null }
                    handler.postDelayed(runnable!!, timeDelayForClickContinue)
                    // end
                    btnPlayClick()
                }
            }
        })

    }
    private fun initManage(){
        // CoverManage
        coverManage = CoverManage(this@MainEditorActivity)

        // imageChangePosition
        imageChangePosition = ImageChangePosition(this@MainEditorActivity , {
            // Callback from ImageChangePosition: the reordered list replaces the current one,
            // frame indexes are recomputed for the new order, and the view is redrawn from that
            // same list.
            getCustomViewMain().managerPhotos?.controllerPhotos?.listItemPhoto = it
            getCustomViewMain().managerPhotos?.controllerPhotos?.reCalculateIndexFrame()
            // The !! throws if managerPhotos or controllerPhotos is null at the time of the
            // callback.
            getCustomViewMain().managerPhotos?.reUpdateView(getCustomViewMain().managerPhotos?.controllerPhotos?.listItemPhoto!!)
        })


    }
    /**
     * Gives the project an id, fills default metadata and makes sure the save folder exists before
     * anything writes there.
     */
    private fun initVideoData() {
        // create id for project
        if(keyProjectCurrent.length == 0) keyProjectCurrent = System.currentTimeMillis().toString()

        if (videoData == null) {
            videoData = VideoData()
        }
        // The name and last-update time are overwritten on each call, even when videoData already
        // existed.
        videoData!!.keyProjectCurrent = keyProjectCurrent
        videoData!!.nameVideo = "Template $keyProjectCurrent" // default name display
        // time
        videoData!!.timeLastUpdate = System.currentTimeMillis()
        // duration
        videoData!!.durationVideo = CustomViewMain.totalDuration
        // create folder for save data such : theme , template
        val pathFolderSaveProject: String = VideoUtil.getPathFolder(videoData!!.keyProjectCurrent)
        val file = File(pathFolderSaveProject)
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!file.exists()) {
            file.mkdirs()
        }
        MyLog.d(tag, "pathFolderSaveProject = $pathFolderSaveProject")

    }
    /**
     * Collects the source paths for the project type; the activity finishes when none are found.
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
                        // The cast throws ClassCastException if an item in the list is not an
                        // ItemPhotoData.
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
            if (videoData == null) {
                // The first file is required to exist only for a fresh project; with existing
                // videoData a missing file does not stop loading.
                if (pathFile.length == 0 || !file.exists()) {
                    T.show(R.string.message_path_file_null)
                    finish()
                    return
                }
            }

            // The timeline, resource and thumb managers are created before initFunction, which may
            // rely on them.
            customTimelineVideo = CustomTimelineVideo().also { it.init(this@MainEditorActivity) } // show thumb
            managerResourceVideo = ManagerResourceVideo(this@MainEditorActivity) // class control list video from item selected user
            managerListThumbVideo = ManagerListThumbVideo(this@MainEditorActivity) // control list thumb
            // option
            initFunction()
            // path file library
            GlobalScope.launch {
                handleUriFromMenuActivity(pathFile)
                // After 200 ms the preview is reset to frame 0 and redrawn, to show the start of
                // the loaded media.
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
     * Builds the usage statistics for the current project and passes them to sendEvent; missing
     * controllers leave their counts at the defaults of VideoDataParam.
     */
    fun makeVideoDataParam() {


        val videoDataParam = VideoDataParam()

        videoDataParam.typeProject = typeProject

        // totalPhoto
        val listItemPhoto = getCustomViewMain().managerPhotos?.controllerPhotos?.listItemPhoto
        if (listItemPhoto != null) {
            // Photo and video counts are reset before the loop, but the transition and transform
            // counts are not, so those keep adding to whatever value they start with.
            videoDataParam.totalPhoto = 0
            videoDataParam.totalVideo = 0

            // total
            for (i in listItemPhoto.indices) {
                val itemPhoto = listItemPhoto[i]
                // A clip counts as either PHOTO or VIDEO; other clip types add to neither count.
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
        val listItemSticker = getCustomViewMain().controllerSticker?.listItemSticker
        if (listItemSticker != null) {
            videoDataParam.totalSticker = listItemSticker.size
        }

        // text
        val listItemText = getCustomViewMain().controllerTextSticker.listItemSticker
        if (listItemText != null) {
            videoDataParam.totalText = listItemText.size
        }

        // effect
        val listKeyEffects = getCustomViewMain().controllerVideoEffects?.listKeyItemEffects
        if (listKeyEffects != null) {
            videoDataParam.totalEffect = listKeyEffects.size
        }

        // frame
        val listItemFrame = getCustomViewMain().controllerFrames.listItemSticker
        if (listItemFrame != null) {
            videoDataParam.totalFrame = listItemFrame.size
        }
        // theme
        if(managerThemes != null){
            // Position 0 is treated as no saved theme; any other position marks the project as
            // saved with a theme.
            if (managerThemes!!.positionInCateThemeSave != 0) {
                videoDataParam.saveWidthTheme = true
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
        // Switches best-performance mode on or off and changes the button label to show the new
        // state.
        if(activity.getCustomViewMain().isRunBestPerformance){
            activity.getCustomViewMain().isRunBestPerformance = false
            activity.getBtnPerformance().setText("Off Best performance")
        }else{
            activity.getCustomViewMain().isRunBestPerformance = true
            activity.getBtnPerformance().setText("On Best performance")
        }
    }
    // endregion
}
