/*
 * Decodes video frames through MediaMetadataRetriever and keeps a sliding window of them in a
 * synchronized map keyed by frame index. init must run first to open the source. preload then
 * fills a window from a start index on a background coroutine. getBitmapInHashMap serves lookups
 * and starts a further background load once the requested index passes pointIsStartLoadMore. The
 * companion object holds stateless helpers for project paths and one-shot frame extraction.
 */
package g3.videoeditor.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import g3.videoeditor.AppConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.TimeUnit

class VideoUtil {

    var tag = "VideoUtil"
    var mediaMetadataRetriever : MediaMetadataRetriever? = null

    var duration = 0
    var maxBitmapSave = 90
    /**
     * It is synchronized because background coroutines write it while getBitmapInHashMap reads it.
     * A null value means the retriever gave no frame for that index.
     */
    var hashMapBitmap: MutableMap<Int, Bitmap?> = Collections.synchronizedMap(HashMap())
    /**
     * This is the last index filled by the latest load, and startLoadMore begins its next window
     * here.
     */
    var indexEndSaveBitmapInHashMap = 0
    /**
     * An index above this starts the next load. It is set a quarter of maxBitmapSave into each
     * window, so a window starting at 0 gives 0 + 90/4 = 22.
     */
    var pointIsStartLoadMore = 0
    var isPreload = false
    private var isStartLoadMore = false


    /**
     * Converts a frame index to milliseconds, then to microseconds. If AppConfig.FPS_FRAME were
     * 30, index 45 would give 1500 ms, which is 1,500,000 µs. It returns null while init has not
     * set the retriever.
     */
    private  fun getBitmapAtTime (indexFrame : Int) : Bitmap? {
        // frame time in microseconds at 30 fps
        val atTime = (indexFrame * 1000f / AppConfig.FPS_FRAME).toLong() * 1000
        return mediaMetadataRetriever?.getFrameAtTime(atTime, MediaMetadataRetriever.OPTION_CLOSEST)
    }

    private fun startLoadMore (indexFrame: Int) {
        // The flag allows only one load at a time. Lookups past the trigger return here until the
        // running load clears the flag.
        if (isStartLoadMore) return
        isStartLoadMore = true


        GlobalScope.launch {

            val startIndex = indexEndSaveBitmapInHashMap
            val endIndex = maxBitmapSave + startIndex

            // The range is inclusive and starts at the previous end, so that frame is fetched
            // again. A load starting at 90 fills 90 to 180.
            for (i in startIndex..endIndex){

                val bitmap = getBitmapAtTime(i)

                hashMapBitmap.put(i, bitmap)
            }
            indexEndSaveBitmapInHashMap = endIndex
            // Continuing the example, a start of 90 moves the trigger to 90 + 22 = 112.
            pointIsStartLoadMore = startIndex + maxBitmapSave/4

            // Eviction walks downward from indexFrame and stops at the first missing key. Frames
            // after indexFrame, and any below a gap, stay cached.
            var index = indexFrame

            // evict frames at and before the current one
            while (hashMapBitmap.containsKey(index)) {
                hashMapBitmap.remove(index)
                index --
            }
            Log.d(tag, "Load more done: hashMapBitmap.size = ${hashMapBitmap.size}")
            isStartLoadMore = false
        }

    }

    companion object {

        fun getPathFileCover(keyProjectCurrent: String) : String {
            val pathFolderProject = getPathFolder(keyProjectCurrent)
            return "$pathFolderProject/CoverProject.jpg"
        }
        /**
         * Both paths are built by plain string concatenation under AppConfig.pathSaveProject.
         */
        fun getPathFolder(keyProjectCurrent: String) : String{
            return AppConfig.pathSaveProject + "/$keyProjectCurrent"
        }

        fun extraFirstBitmapOfVideo(uri: String) : Bitmap? {
            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(uri)
            val frameAtTime =
                metadataRetriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(1), MediaMetadataRetriever.OPTION_CLOSEST)
            return frameAtTime
        }
        fun extraVideoToListBitmap(uri: String): ArrayList<Bitmap> {
            val listPhoto = ArrayList<Bitmap>()
            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(uri)
            val time = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION)
            // The duration is in milliseconds, and !! throws if the source reports none.
            val duration = Integer.parseInt(time!!)
            val targetFps = 30f
            Log.d("VideoUtil", "uri = $uri")
            Log.d("VideoUtil", "duration = $duration")
            // One frame lasts 1000/30 ≈ 33.3 ms, so a 2,000 ms clip gives about 60 frames. Any
            // fractional frame is truncated by toInt.
            val totalFrame = (duration/(1000/targetFps)).toInt()
            Log.d("VideoUtil", "totalFrame = $totalFrame")

            for (i in 0 until totalFrame){
                val atTime = (i * 1000f / targetFps).toLong() * 1000
                Log.d("VideoUtil", "atTime = $atTime")
                val frameAtTime =
                    metadataRetriever.getFrameAtTime(atTime, MediaMetadataRetriever.OPTION_CLOSEST)

                // Null frames are skipped, so the list can be shorter than totalFrame and list
                // positions may no longer match frame indices.
                if (frameAtTime != null) {
                    listPhoto.add(frameAtTime)
                }
            }
            Log.d("VideoUtil", "listPhoto = ${listPhoto.size}")
            return  listPhoto
        }

    }

    fun init (uri: String) {
        mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever!!.setDataSource(uri)
        val duration = mediaMetadataRetriever!!.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION)

        // The !! throws when the duration metadata is missing.
        this.duration= Integer.parseInt(duration!!)
    }

    fun preload(indexFrame : Int , onDone : () -> Unit) {
        // A second call while a preload is running returns without ever invoking its onDone.
        if (isPreload) return
        isPreload = true


        GlobalScope.launch {

            // The window bounds are set before loading so that startLoadMore continues from them.
            // For example, index 10 loads frames 10 to 100 and puts the trigger at 32.
            indexEndSaveBitmapInHashMap = indexFrame + maxBitmapSave
            pointIsStartLoadMore = indexFrame + maxBitmapSave/4

            for (i in indexFrame..indexEndSaveBitmapInHashMap){

                val bitmap = getBitmapAtTime(i)

                hashMapBitmap.put(i, bitmap)
            }

            Log.d(tag, "preload done: hashMapBitmap.size = ${hashMapBitmap.size}")
            isPreload = false
            // onDone runs on the coroutine's background thread, not on the caller's thread.
            onDone.invoke()
        }

    }

    fun getBitmapInHashMap (indexFrame: Int) : Bitmap? {

        // The load is started before the lookup, so a cached frame is still returned at once while
        // more frames load.
        if (indexFrame > pointIsStartLoadMore) {
            startLoadMore(indexFrame)
        }

        // containsKey separates a cached null frame from an index that was never loaded, though
        // both return null to the caller.
        if (hashMapBitmap.containsKey(indexFrame)) {

            return hashMapBitmap.get(indexFrame)
        }

        Log.e(tag, "getBitmapInHashMap fail")
        return null
    }


}
