package g3.videoeditor.activity

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.orhanobut.hawk.Hawk
import g3.version2.WidthHeightF
import g3.version2.music.ManagerMusic
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.cover.CoverManage
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.themes.definecate.TypeThemeTransitionAndTransform
import g3.version2.themes.entities.ItemThemeData
import g3.version2.themes.entities.ItemThemeTransformData
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.support.ManagerNotificationOnButtonFunction
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.util.VideoUtil
import g3.videov2.module.medialoader.filter.PhotoFilter
import g3.videov2.module.medialoader.filter.VideoFilter
import g3.videov2.module.toolsvideo.dialog.DialogRender
import java.io.File
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog
import zensaria.util.ExtraUtils
import zensaria.util.T

class MainEditorActivity : FragmentActivity() {

    private var videoData: VideoData? = null
    private var apiFactory: APIFactory? = null
    val tag = this::class.java.simpleName

    private var coverManage:CoverManage?=null
    private var managerMusic:ManagerMusic?=null
    private var backgroundTimeline: View?=null

    private var mDialogRender: DialogRender? = null

    internal fun dismissDialogRender() {
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }
    var pathFolderSaveTemplate: String = ""
    internal fun exportTemplate(videoData: VideoData,isTheme:Boolean,onExportDone:()->Unit){
        pathFolderSaveTemplate = "${AppConfig.pathSaveTemplate}/${videoData.keyProjectCurrent}"
        val folder = File(pathFolderSaveTemplate)
        // File.delete() only removes an empty directory, so a folder left by an earlier export
        // keeps its files; the define.json write below replaces its contents.
        if (folder.exists()) {
            folder.delete()
        }
        folder.mkdirs()
        // A theme does not store the full project JSON here; exportTheme writes define.json
        // separately.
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
            // onExportDone runs once on either the success or the failure path, so the caller
            // always gets its callback. If managerMusic is null it never runs.
            managerMusic?.mergedMusic({
                val filetargetz = File(it)
                if (filetargetz.exists()) {
                    val filetarget = File("$pathFolderSaveTemplate/audio.mp3")
                    // The merged track is copied over any existing audio.mp3; when the merged file
                    // is missing, the template simply has no audio.
                    filetargetz.copyTo(filetarget, true)

                }
                MyLog.d(tag,"Export music template DONE")
                onExportDone()
                },{
                // On failure the mixer is marked as stopped so a later merge is not blocked.
                ManagerMusic.setMixerRunning(false)
                MyLog.d(tag,"Export music template FAIL")
                onExportDone()
            })
        }else{
            MyLog.d(tag,"Export music Theme DONE")
            managerMusic?.managerCustomViewItemInTimeLine?.exportMusicForTheme(pathFolderSaveTemplate)
            onExportDone()
        }
    }

    internal fun exportTheme(videoData: VideoData){

        val itemTheme = ItemThemeData()
        itemTheme.nameEn = "Tự chỉnh sửa sau khi export themes"
        itemTheme.nameVi = "Tự chỉnh sửa sau khi export themes"
        itemTheme.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
        run {
            var this_index = 0
            // Transitions sit between consecutive photos, so n photos give n - 1 transitions; zero
            // or one photo gives none. A photo with no transition gets an explicit NONE, which
            // keeps each list position matched to its photo.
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
                // Only photos with at least one transform in, out or combo are kept, so positions
                // in listTransform do not line up with photo positions.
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

        var i =0
        videoData.videoEffect.listItemEffectData.forEach {
            val itemClone = it.clone()
            // Keys are renumbered from 0 in list order, so the theme keeps no keys from the source
            // project.
            itemClone.keyInHasMap = i
            itemClone.fromTheme = true
            // The end frame is pushed to a fixed 108000 so every exported effect, and the music
            // below, covers the whole length of any video that uses the theme.
            itemClone.endIndexFrame = 108000
            itemTheme.listItemEffectData.add(itemClone)
            i++
        }
        i =0
        videoData.music.listItemMusicData.forEach {
            val itemClone = it.clone_2()
            itemClone.keyInHasMap = i
            itemClone.fromTheme = true
            itemClone.loop = true
            itemClone.endIndexFrame = 108000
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

    private fun fitWidthButtonFunctionBottomMain(){
        var maxWidth = 0
        // Two passes are needed: the widest button is found first, then every button is set to
        // that width so the bottom row has equal widths. The widths read are 0 until layout has
        // run.
        for (i in 0 until layoutListButtonFunctionBottom.childCount){
            maxWidth =  maxOf(layoutListButtonFunctionBottom.getChildAt(i).width,maxWidth)
        }
        for (i in 0 until layoutListButtonFunctionBottom.childCount){
            layoutListButtonFunctionBottom.getChildAt(i).layoutParams.width = maxWidth
        }

    }
    private fun hideAllNotificationButtonFunctionBottomMain(){
        for (i in 0 until layoutListButtonFunctionBottom.childCount){
            val iconNotification = layoutListButtonFunctionBottom.getChildAt(i).findViewById<View>(R.id.iconNotification)
            // Visibility changes are posted to each view's own queue because initFunction calls
            // this from a background coroutine.
            iconNotification.post {
                iconNotification.visibility = View.GONE
            }
        }
    }
    // Keeps the loading view on screen for at least one second
    private fun hideLoadingDelay(timeStart:Long,onHide:(()->Unit)?=null){
        val timeSave = System.currentTimeMillis() - timeStart
        MyLog.d(tag,"timeSave = $timeSave")

        // With a 300 ms load, hiding is delayed by 700 ms. The delayed task checks isDestroyed so
        // it does not touch views after the activity has been torn down.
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
    private fun initBase() {
        // Hawk is built only once per process; calling build again on re-entry would start it
        // over.
        if (!Hawk.isBuilt()) {
            Hawk.init(this).build()
        }
        AppConfig.initFolder(this)
        apiFactory = APIFactory(this)
        // The read and connect timeouts are in milliseconds, so both are 30 seconds.
        val config =
            PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000)
                .setDatabaseEnabled(true).build()
        PRDownloader.initialize(applicationContext, config)
        viewTouch.visibility = View.GONE
        customViewMain.notificationShowButtonResetZoom = { }
        customViewMain.notificationHideButtonResetZoom = { }

        ManagerNotificationOnButtonFunction.init(layoutListButtonFunctionBottom)
        ManagerNotificationOnButtonFunction.setOnNotificationChange {
            setActiveNotificationButtonFunctionBottomMain()
        }
    }



    private fun initBgPopupWindowManageViewBorderTimeLine() {
        backgroundTimeline = findViewById(R.id.backgroundTimeline)
        backgroundTimeline!!.setOnClickListener {
            it.visibility = View.INVISIBLE
        }
    }


    @DelicateCoroutinesApi
    private fun initFunction() {
        GlobalScope.launch {
            fitWidthButtonFunctionBottomMain()
            hideAllNotificationButtonFunctionBottomMain()
        }
    }

    private fun handleUriFromMenuActivity(pathFile: String) {
        // A non-null videoData means an existing project is being reopened: the stored cover,
        // quality and ratio are restored instead of being derived from the picked file.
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
            // Glide's submit().get() blocks the calling thread until the image is loaded, so this
            // branch must not run on the main thread; that is also why the toast below goes
            // through runOnUiThread.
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
                // When the video size cannot be read, no frame is taken and the method ends early
                // with the null-path message.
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

            if (bitmap == null) {
                runOnUiThread {
                    T.show(R.string.message_path_file_null)
                }
                return
            }

            // The bitmap is rotated to match the file's own orientation before its ratio is read,
            // so a portrait photo stored sideways does not produce a landscape project.
            val finalBitmap2 = ExtraUtils.autoRotateBitmapNoHandle(bitmap, pathFile)

            // Taking the ratio as height over width against a width of 1 fixes the project aspect
            // to the first picked file; a 1920x1080 frame gives WidthHeightF(1f, 0.5625f). A
            // zero-width bitmap would give an infinite ratio.
            val ratio = finalBitmap2!!.height.toFloat() / finalBitmap2.width.toFloat()
            Video.changeRatio(this@MainEditorActivity, WidthHeightF(1f, ratio))
            // The cover keeps its own mutable copy, so later changes to the cover bitmap do not
            // touch the rotated frame.
            this.customViewMain.bitmapImageCoverVideo = finalBitmap2.copy(finalBitmap2.config, true)
            this.customViewMain.bitmapImageCoverVideo?.apply {
                coverManage?.setImageBitmap(this)
            }
        }
        resizeBitmapToFitView()

        customViewMain.apply {
            cameraGSurfaceView = this@MainEditorActivity.cameraGSurfaceView
            initView()
            viewTouch.controllerSticker = controllerSticker
            viewTouch.controllerTextSticker = controllerTextSticker
            this@MainEditorActivity.cameraGSurfaceView.customViewMain = this
        }
    }

}
