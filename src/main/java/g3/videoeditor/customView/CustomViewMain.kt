package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import g3.version2.CustomTimelineVideo
import g3.version2.effects.ControllerVideoEffects
import g3.version2.photos.ManagerPhotos
import g3.videoeditor.AppConfig
import g3.videoeditor.ManagerCanvas
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.SaveVideoListener
import g3.videoeditor.sticker.ControllerSticker
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.FFMPEG
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog

/**
 * The editor's frame composer. It holds the per-layer controllers (clips, stickers, text, frames,
 * video effects) and the layer canvases, draws one frame of the project, feeds the preview surface
 * (with a thread that renders frames ahead while playing) and exports the project to an mp4: every
 * frame is rendered with the same drawing, written as a picture sequence part by part, each part is
 * encoded with FFmpeg while the next renders, and the parts are joined, given the music and copied
 * to the gallery.
 */
class CustomViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val tag_2 = "CustomViewMain"

    private val mainEditorActivity: MainEditorActivity?
        get() = context as? MainEditorActivity

    // layers
    @get:JvmName("managerPhotosValue")
    var managerPhotos: ManagerPhotos? = null
    val controllerSticker = ControllerSticker()
    val controllerTextSticker = ControllerSticker()
    val controllerFrames = ControllerSticker()
    private var isInitController = false
    var controllerVideoEffects: ControllerVideoEffects? = null
    var managerCanvas: ManagerCanvas? = null
    var cameraGSurfaceView: CameraGSurfaceView? = null

    // cover and frame preview
    @set:JvmName("bitmapImageCoverVideoValue")
    var bitmapImageCoverVideo: Bitmap? = null
    var applyCover = false
    var bitmapPreviewFrame: Bitmap? = null

    // zoom of the preview (the preview is shown at scale 1 with no drag)
    var newScale = 1f
    var distanceDragX = 0f
    var distanceDragY = 0f
    var disL = 0f
    var disT = 0f
    var disR = 0f
    var disB = 0f
    var notificationShowButtonResetZoom: () -> Unit = {}
    var notificationHideButtonResetZoom: () -> Unit = {}

    /** When false, a redraw of the current frame does not move the playhead. */
    @Volatile
    var isUpdateIndexFrame = true

    /** Renders each frame on the surface thread instead of ahead on the cache thread. */
    var isRunBestPerformance = false

    // export
    @Volatile
    @set:JvmName("isCancelSaveVideoValue")
    var isCancelSaveVideo = false
    var cancelSaveVideo: Boolean
        get() = isCancelSaveVideo
        set(value) {
            isCancelSaveVideo = value
        }
    var rangePercent = 0f
    var startPercent = 0f
    var executionIdJoin = 0L
    private var durationStepExport = 0

    private val paint = Paint()
    private val paintFinal = AppUtil.getPaintDefault()
    private val lockDraw = Any()

    fun getManagerPhotos(): ManagerPhotos? = managerPhotos

    fun setBitmapImageCoverVideo(bitmap: Bitmap?) {
        bitmapImageCoverVideo = bitmap
    }

    /**
     * Makes the layer canvases for the current video size and, the first time, the layer
     * controllers. Called again after the ratio or resolution changes.
     */
    fun initView() {
        val activity = mainEditorActivity ?: return
        synchronized(lockDraw) {
            if (managerCanvas == null) {
                managerCanvas = ManagerCanvas(activity)
            }
            if (Video.widthHeightVideo.width > 0 && Video.widthHeightVideo.height > 0) {
                managerCanvas?.initCanvas()
            }
            if (!isInitController) {
                isInitController = true
                controllerSticker.init(activity)
                controllerTextSticker.init(activity)
                controllerFrames.init(activity)
                controllerVideoEffects = ControllerVideoEffects(activity)
            }
            clearCacheFrame()
        }
    }

    /**
     * Draws frame indexFrame of the project into the canvases of managerCanvas and returns the
     * composed frame (bitmapFinal). isSave leaves out the sticker tools.
     */
    fun drawFrame(indexFrame: Int, isSave: Boolean): Bitmap? {
        synchronized(lockDraw) {
            val manager = managerCanvas ?: return null
            val canvasDraw = manager.canvasDraw ?: return null
            val bitmapDraw = manager.bitmapDraw ?: return null
            val canvasEffect = manager.canvasEffect ?: return null
            val canvasStickerAndText = manager.canvasStickerAndText ?: return null
            val canvasFinal = manager.canvasFinal ?: return null

            manager.initPaint()
            canvasDraw.drawColor(Color.BLACK)
            managerPhotos?.controllerPhotos?.draw(canvasDraw, indexFrame, manager.paint, isSave)

            // Layers not marked front are drawn under the video effects, so the effects change
            // them too; the front ones are drawn above.
            controllerFrames.drawBefore(canvasDraw, indexFrame, paint)
            controllerSticker.drawBefore(canvasDraw, indexFrame, paint)
            controllerTextSticker.drawBefore(canvasDraw, indexFrame, paint)

            canvasEffect.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            controllerVideoEffects?.draw(bitmapDraw, canvasDraw, canvasEffect, indexFrame, paint)

            canvasStickerAndText.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            controllerFrames.drawAfter(canvasStickerAndText, indexFrame, paint)
            controllerSticker.drawAfter(canvasStickerAndText, indexFrame, paint)
            controllerTextSticker.drawAfter(canvasStickerAndText, indexFrame, paint)

            canvasFinal.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvasFinal.drawBitmap(bitmapDraw, 0f, 0f, paintFinal)
            manager.bitmapEffect?.let { canvasFinal.drawBitmap(it, 0f, 0f, paintFinal) }
            manager.bitmapStickerAndText?.let { canvasFinal.drawBitmap(it, 0f, 0f, paintFinal) }
            // A frame picked in the library is shown over the preview before it is applied.
            if (!isSave) {
                bitmapPreviewFrame?.let {
                    val matrix = Matrix()
                    matrix.setScale(
                        canvasFinal.width.toFloat() / it.width,
                        canvasFinal.height.toFloat() / it.height
                    )
                    canvasFinal.drawBitmap(it, matrix, paintFinal)
                }
                controllerFrames.drawTools(false, canvasFinal)
                controllerSticker.drawTools(false, canvasFinal)
                controllerTextSticker.drawTools(false, canvasFinal)
            }
            return manager.bitmapFinal
        }
    }

    // ------------------------------------------------------------------ preview

    /** The last frame of the range being played: the preview end, or the project's last frame. */
    private fun getIndexFrameEnd(): Int {
        return if (isPreview && previewEndFrame >= 0) {
            min(previewEndFrame, totalFrame - 1)
        } else {
            totalFrame - 1
        }
    }

    private class FrameCache(val indexFrame: Int, val bitmap: Bitmap)

    private val queueFrame = LinkedBlockingQueue<FrameCache>(SIZE_CACHE_FRAME)
    private val queueBitmapFree = LinkedBlockingQueue<Bitmap>()
    private var bitmapShowing: Bitmap? = null
    private var threadCacheFrame: Thread? = null

    @Volatile
    var threadRunning = false

    @Volatile
    var isWhileRunnable = false

    /**
     * Called about 30 times a second by the surface thread. A refresh draws frame oldFrameIndex
     * (or the current one) without moving; otherwise the next frame is shown and the playhead
     * moves on, until the end of the range, where onIndexFrameEnd is called.
     */
    fun update(isRefresh: Boolean, oldFrameIndex: Int): Bitmap? {
        if (isRefresh) {
            val frame = if (oldFrameIndex >= 0) oldFrameIndex else indexFrame
            synchronized(lockDraw) {
                val bitmap = drawFrame(max(0, frame), false) ?: return null
                return copyForShow(bitmap)
            }
        }
        val indexFrameEnd = getIndexFrameEnd()
        val frame = indexFrame
        if (frame > indexFrameEnd) {
            onIndexFrameEnd.invoke()
            return null
        }
        val bitmap: Bitmap? = if (!isRunBestPerformance && threadRunning) {
            takeFrameCache(frame)
        } else {
            drawFrame(frame, false)?.let { copyForShow(it) }
        }
        if (bitmap == null) return null
        if (isUpdateIndexFrame) {
            indexFrame = frame + 1
            onIndexFrameChange.invoke(frame + 1, totalFrame, false)
        }
        if (frame + 1 > indexFrameEnd) {
            onIndexFrameEnd.invoke()
        }
        return bitmap
    }

    /** The bitmap shown is a copy, so the next render does not change it while it is on screen. */
    private fun copyForShow(bitmap: Bitmap): Bitmap {
        val show = obtainBitmap(bitmap.width, bitmap.height)
        Canvas(show).apply {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBitmap(bitmap, 0f, 0f, paintFinal)
        }
        bitmapShowing?.let { if (it != show) queueBitmapFree.offer(it) }
        bitmapShowing = show
        return show
    }

    private fun obtainBitmap(width: Int, height: Int): Bitmap {
        while (true) {
            val free = queueBitmapFree.poll() ?: break
            if (free.width == width && free.height == height) return free
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    private fun takeFrameCache(frame: Int): Bitmap? {
        while (true) {
            val cache = try {
                queueFrame.poll(100, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                null
            } ?: return null
            if (cache.indexFrame < frame) {
                queueBitmapFree.offer(cache.bitmap)
                continue
            }
            bitmapShowing?.let { queueBitmapFree.offer(it) }
            bitmapShowing = cache.bitmap
            return cache.bitmap
        }
    }

    /** Starts rendering the frames after the playhead ahead of the surface thread. */
    fun startThreadCacheFrame() {
        cancelThread()
        if (isRunBestPerformance) return
        threadRunning = true
        val startFrame = max(0, indexFrame)
        threadCacheFrame = Thread({
            isWhileRunnable = true
            var frame = startFrame
            while (threadRunning && frame <= getIndexFrameEnd()) {
                val copy = synchronized(lockDraw) {
                    val bitmap = drawFrame(frame, false) ?: return@synchronized null
                    val copyDraw = obtainBitmap(bitmap.width, bitmap.height)
                    Canvas(copyDraw).apply {
                        drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        drawBitmap(bitmap, 0f, 0f, paintFinal)
                    }
                    copyDraw
                } ?: break
                val cache = FrameCache(frame, copy)
                var isOffer = false
                while (threadRunning && !isOffer) {
                    isOffer = try {
                        queueFrame.offer(cache, 50, TimeUnit.MILLISECONDS)
                    } catch (e: InterruptedException) {
                        false
                    }
                }
                frame++
            }
            isWhileRunnable = false
        }, "ThreadCacheFrame")
        threadCacheFrame?.start()
    }

    /** Stops the render-ahead thread and drops the frames it made. */
    fun cancelThread() {
        threadRunning = false
        val thread = threadCacheFrame
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000)
            } catch (e: InterruptedException) {
                MyLog.e(tag_2, "cancelThread e = $e")
            }
        }
        threadCacheFrame = null
        isWhileRunnable = false
        clearCacheFrame()
    }

    private fun clearCacheFrame() {
        while (true) {
            val cache = queueFrame.poll() ?: break
            queueBitmapFree.offer(cache.bitmap)
        }
    }

    fun notifyOnItemPhotoCurrentChange(indexFrameCurrent: Int) {
        val controllerPhotos = managerPhotos?.controllerPhotos ?: return
        val itemPhoto = controllerPhotos.getItemClipByIndexFrame(indexFrameCurrent) ?: return
        controllerPhotos.onItemPhotoCurrentChange.invoke(itemPhoto)
    }

    /** Redraws the current frame after a sticker, text or frame changed layer. */
    fun updateListSortLayerSticker(isAfterOrBefore: Boolean) {
        MyLog.d(tag_2, "updateListSortLayerSticker isAfterOrBefore = $isAfterOrBefore")
        mainEditorActivity?.refreshDraw()
    }

    // ------------------------------------------------------------------ export

    /**
     * Renders every frame of the project and encodes it to an mp4, then hands the file (with the
     * music, in the gallery) to saveVideoListener.onDone. isCancelSaveVideo stops it; the listener
     * gets onCancel and the temporary files are removed. Runs on the calling thread up to the last
     * part; the encoding ends on FFmpeg's threads.
     */
    fun makeVideo(saveVideoListener: SaveVideoListener) {
        val activity = mainEditorActivity
        if (activity == null) {
            saveVideoListener.onFail()
            return
        }
        cancelThread()
        saveVideoListener.onStart()
        val total = totalFrame
        val width = Video.widthHeightVideo.width and 1.inv()
        val height = Video.widthHeightVideo.height and 1.inv()
        if (total <= 0 || width <= 0 || height <= 0) {
            MyLog.e(tag_2, "makeVideo nothing to render total = $total size = [$width, $height]")
            saveVideoListener.onFail()
            return
        }
        val time = System.currentTimeMillis()
        val pathFolderRoot = if (AppConfig.pathFolderHide.isNotEmpty()) AppConfig.pathFolderHide else context.cacheDir.absolutePath
        val pathFolderTMP = "$pathFolderRoot/MakeVideo_$time"
        File(pathFolderTMP).mkdirs()

        val mFileVideoOut = Ref.ObjectRef<File>()
        mFileVideoOut.element = File(pathFolderRoot, "${AppConfig.nameFileVideoTmp}_$time${AppConfig.formatVideo}")
        val pathListVideoNeedMerge = ArrayList<String>()
        val countDone = Ref.IntRef()
        val totalThread = Ref.IntRef()
        totalThread.element = (total + FRAME_OF_ONE_PART - 1) / FRAME_OF_ONE_PART
        val isCancelWhenMakeVideoFalse = Ref.BooleanRef()
        val isFail = Ref.BooleanRef()
        for (part in 0 until totalThread.element) {
            pathListVideoNeedMerge.add("$pathFolderTMP/part_$part${AppConfig.formatVideo}")
        }

        val onMakeVideoDone = WaitMergeMusicCallback(
            MakeVideoDoneCallback(mFileVideoOut, this, saveVideoListener),
            activity
        )
        val onMerge = SplitSaveMergeCallback(
            countDone, totalThread, this, activity, pathListVideoNeedMerge,
            mFileVideoOut.element.absolutePath, onMakeVideoDone, pathFolderTMP, saveVideoListener
        )
        val onFail = SplitSaveFailCallback(saveVideoListener, this, pathFolderTMP)
        val onCancel = SplitSaveCancelCallback(
            pathListVideoNeedMerge, isCancelWhenMakeVideoFalse, saveVideoListener, this, pathFolderTMP
        )
        // A cancel is reported once, whether it is seen while rendering or while a part encodes.
        val cancelOnce = {
            synchronized(countDone) {
                if (!isCancelWhenMakeVideoFalse.element) {
                    FFmpeg.cancel()
                    onCancel.invoke()
                }
            }
        }

        // Rendering fills 0..70 %; the FFmpeg steps after it (join 70..80, music 80..100) report
        // through the statistics of the running command.
        rangePercent = 0f
        startPercent = 0f
        durationStepExport = (total * AppConfig.FPS_TIME).toInt()
        Config.enableStatisticsCallback { statistics ->
            if (rangePercent > 0f && durationStepExport > 0) {
                val percent = startPercent + rangePercent * min(1f, statistics.time.toFloat() / durationStepExport)
                saveVideoListener.onPercent(percent)
            }
        }

        val bitmapFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvasFrame = Canvas(bitmapFrame)
        var countFrameRendered = 0
        for (part in 0 until totalThread.element) {
            val pathFolderPart = "$pathFolderTMP/part_$part"
            File(pathFolderPart).mkdirs()
            val startFrame = part * FRAME_OF_ONE_PART
            val endFrame = min(total, startFrame + FRAME_OF_ONE_PART) - 1
            for (frame in startFrame..endFrame) {
                if (isCancelSaveVideo) {
                    cancelOnce()
                    return
                }
                if (isFail.element) return
                val bitmap = if (frame == 0 && applyCover && bitmapImageCoverVideo != null) {
                    drawCover(bitmapImageCoverVideo!!)
                } else {
                    drawFrame(frame, true)
                }
                canvasFrame.drawColor(Color.BLACK)
                bitmap?.let { canvasFrame.drawBitmap(it, 0f, 0f, paintFinal) }
                try {
                    FileOutputStream(File(pathFolderPart, "${frame - startFrame + 1}.jpg")).use {
                        bitmapFrame.compress(Bitmap.CompressFormat.JPEG, QUALITY_JPG, it)
                    }
                } catch (e: IOException) {
                    MyLog.e(tag_2, "makeVideo e = $e")
                    FFmpeg.cancel()
                    if (!isFail.element) {
                        isFail.element = true
                        onFail.invoke()
                    }
                    bitmapFrame.recycle()
                    return
                }
                countFrameRendered++
                saveVideoListener.onPercent(PERCENT_RENDER * countFrameRendered / total)
            }
            // The part is encoded while the next one renders; the join starts when all are done.
            FFMPEG.makeVideoFromFolder(pathFolderPart, pathListVideoNeedMerge[part], {
                synchronized(countDone) {
                    countDone.element++
                }
                File(pathFolderPart).deleteRecursively()
                if (isCancelSaveVideo) {
                    cancelOnce()
                } else if (!isCancelWhenMakeVideoFalse.element) {
                    synchronized(countDone) {
                        onMerge.invoke()
                    }
                }
            }, {
                if (!isFail.element) {
                    isFail.element = true
                    onFail.invoke()
                }
            })
        }
        bitmapFrame.recycle()
    }

    /** The cover fitted inside the frame, for the first frame of the saved video. */
    private fun drawCover(cover: Bitmap): Bitmap? {
        val manager = managerCanvas ?: return null
        val canvasFinal = manager.canvasFinal ?: return null
        canvasFinal.drawColor(Color.BLACK)
        val scale = min(canvasFinal.width.toFloat() / cover.width, canvasFinal.height.toFloat() / cover.height)
        val matrix = Matrix()
        matrix.setTranslate(canvasFinal.width / 2f - cover.width / 2f, canvasFinal.height / 2f - cover.height / 2f)
        matrix.postScale(scale, scale, canvasFinal.width / 2f, canvasFinal.height / 2f)
        canvasFinal.drawBitmap(cover, matrix, paintFinal)
        return manager.bitmapFinal
    }

    fun deleteFileTmp(file: File) {
        GlobalScope.launch {
            DeleteFileTmpTask(file, this@CustomViewMain).run()
        }
    }

    fun deleteFolderTemp(pathFolder: String) {
        GlobalScope.launch {
            DeleteFolderTempTask(pathFolder, this@CustomViewMain).run()
        }
    }

    companion object {
        private const val SIZE_CACHE_FRAME = 4
        const val FRAME_OF_ONE_PART = 90
        private const val QUALITY_JPG = 95
        private const val PERCENT_RENDER = 70f

        @Volatile
        @get:JvmName("indexFrameValue")
        @set:JvmName("setIndexFrameValue")
        var indexFrame = 0
            set(value) {
                field = value
                CustomTimelineVideo.onIndexFrameChange()
            }

        @Volatile
        var totalFrame = 0
            set(value) {
                field = value
                CustomTimelineVideo.onTotalFrameChange()
            }

        @Volatile
        var totalDuration = 0
            set(value) {
                field = value
                CustomTimelineVideo.onTotalDurationChange()
            }

        /** Playing a range (an effect, a transition, a text animation) that ends at previewEndFrame. */
        @Volatile
        @get:JvmName("isPreviewValue")
        @set:JvmName("setIsPreviewValue")
        var isPreview = false
            set(value) {
                field = value
                if (value) {
                    saveIndexStartFramePreview = indexFrame
                    saveIndexEndFramePreview = previewEndFrame
                } else {
                    previewEndFrame = -1
                    saveIndexStartFramePreview = -1
                    saveIndexEndFramePreview = -1
                }
            }

        var preview: Boolean
            @JvmName("getPreviewValue")
            get() = isPreview
            @JvmName("setPreviewValue")
            set(value) {
                isPreview = value
            }

        @Volatile
        @set:JvmName("setPreviewEndFrameValue")
        var previewEndFrame = -1
            set(value) {
                field = value
                if (isPreview) saveIndexEndFramePreview = value
            }

        var saveIndexStartFramePreview = -1
        var saveIndexEndFramePreview = -1

        /** (indexFrame, totalFrame, isUpdateIndexFrame) after the playhead moved while playing. */
        var onIndexFrameChange: (Int, Int, Boolean) -> Unit = { _, _, _ -> }
        var onIndexFrameEnd: () -> Unit = {}

        @JvmStatic
        fun setIndexFrame(index: Int) {
            indexFrame = index
        }

        @JvmStatic
        fun getIndexFrame(): Int = indexFrame

        @JvmStatic
        fun setPreview(isPreviewParam: Boolean) {
            isPreview = isPreviewParam
        }

        @JvmStatic
        fun setPreviewEndFrame(indexFrameEnd: Int) {
            previewEndFrame = indexFrameEnd
        }
    }
}
