package g3.version2.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import g3.version2.CustomTimelineVideo
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.max
import lib.mylibutils.MyLog
import g3.videoeditor.AppConfig

/**
 * Makes the thumbnails of the video clips on the timeline: one picture for each second of the
 * video, the width of one second of the timeline, read on a thread of its own in the order the
 * clips ask.
 */
class ManagerListThumbVideo(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerListThumbVideo"

    private val queueThumb = LinkedBlockingQueue<ObThumbVideo>()
    private var thread: Thread? = null

    @Volatile
    private var isRun = true

    fun add(obThumbVideo: ObThumbVideo) {
        queueThumb.offer(obThumbVideo)
        startThreadIfNeed()
    }

    @Synchronized
    private fun startThreadIfNeed() {
        if (thread?.isAlive == true) return
        isRun = true
        thread = Thread({
            while (isRun) {
                val obThumbVideo = synchronized(this) {
                    queueThumb.poll() ?: run { thread = null; null }
                } ?: break
                makeThumb(obThumbVideo)
            }
        }, "ThreadThumbVideo")
        thread?.start()
    }

    private fun makeThumb(obThumbVideo: ObThumbVideo) {
        val widthThumb = max(1, CustomTimelineVideo.widthOneFrame * AppConfig.FPS_FRAME)
        val heightThumb = max(1, CustomTimelineVideo.defineHeightItemPhoto)
        val listBitmap = ArrayList<Bitmap>()
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(obThumbVideo.pathVideo)
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            val totalSecond = ((durationMs + 999) / 1000).toInt()
            for (second in 0 until totalSecond) {
                if (!isRun) break
                val frame = retriever.getFrameAtTime(second * 1_000_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: continue
                listBitmap.add(centerCrop(frame, widthThumb, heightThumb))
            }
        } catch (e: Exception) {
            MyLog.e(tag, "makeThumb ${obThumbVideo.pathVideo} e = $e")
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
        val adapter = obThumbVideo.bgViewAdapter ?: return
        mainEditorActivity.runOnUiThread {
            adapter.listBitmapThumb.clear()
            adapter.listBitmapThumb.addAll(listBitmap)
            adapter.notifyDataSetChanged()
        }
    }

    private fun centerCrop(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val matrix = Matrix()
        matrix.setTranslate(width / 2f - bitmap.width / 2f, height / 2f - bitmap.height / 2f)
        matrix.postScale(scale, scale, width / 2f, height / 2f)
        Canvas(result).drawBitmap(bitmap, matrix, AppUtil.getPaintDefault())
        return result
    }

    fun release() {
        isRun = false
        queueThumb.clear()
    }
}
