/*
 * Holds one clip's video settings and derives frame counts and an output bitmap size from them.
 * Assigning durationStart or durationEnd runs onSetStartOrEndDurationOfVideo, which turns those
 * microsecond values into frame indices, while setDurationVideo does the same for the whole clip.
 * calculatorSizeBitmapOutput reads the project size from Video.widthHeightVideo and also writes
 * AppConfig.minWidthHeightSizeBitmapOutputOfVideo.
 */
package g3.version2.photos

import g3.version2.saveproject.ManagerData
import g3.videoeditor.AppConfig
import g3.videoeditor.Video
import lib.mylibutils.MyLog
import kotlin.math.min

class ItemVideoData {

    var isExtractAudio = false
    var isHasAudio = false
    private var durationVideo = 0L
    var endIndexFrameOfVideo = 0
    var startIndexFrameOfVideo = 0
    var durationOneFrameOfVideo = 0f
    var totalFrameOfVideo = 0
    var totalFrameOfVideoSelected = 0
    var fpsVideo = 0
    /**
     * Each assignment recomputes the selected frame range at once, so the frame fields stay in
     * step with the latest start and end.
     */
    var durationStart = 0L
        set(value) {
            field = value
            onSetStartOrEndDurationOfVideo()
        }
    var durationEnd = 0L
        set(value) {
            field = value
            onSetStartOrEndDurationOfVideo()
        }

    /**
     * Marked transient so Gson leaves it out of the JSON. For example, with FPS_FRAME at 30, a
     * durationStart of 2_000_000 µs gives startIndexFrameOfVideo 60.
     */
    @Transient
    var onSetStartOrEndDurationOfVideo = {
        //calculate startIndexFrameOfVideo and endIndexFrameOfVideo
        startIndexFrameOfVideo = (durationStart / 1_000_000f * AppConfig.FPS_FRAME).toInt()
        endIndexFrameOfVideo = (durationEnd / 1_000_000f * AppConfig.FPS_FRAME).toInt()
        totalFrameOfVideoSelected = endIndexFrameOfVideo - startIndexFrameOfVideo
        MyLog.d(
            "onSetStartOrEndDurationOfVideo",
            "fpsVideo = $fpsVideo durationStart = $durationStart durationEnd = $durationEnd startIndexFrameOfVideo = $startIndexFrameOfVideo endIndexFrameOfVideo = $endIndexFrameOfVideo totalFrameOfVideoSelected = $totalFrameOfVideoSelected"
        )
    }

    var volume = 1f
    var scaleOfVideo =
        1f
    var pathFileVideo = ""
    var rotation = 0f
    var pathFileAudio = ""
    var speed = 0f

    var matrixBitmapDrawPx = 0f
    var matrixBitmapDrawPy = 0f
    var matrixBitmapDrawScale = 1f
    var ratioSizeBitmapOutput = 1f
    var sizeVideoWidth = 0
    var sizeVideoHeight = 0

    var isFromCache = false

    var pXOfVideo = 0f
    var pYOfVideo = 0f

    fun getDurationVideo(): Long {
        return durationVideo
    }

    /**
     * totalFrameOfVideo counts frames at AppConfig.FPS_FRAME, not at fpsVideo, so it uses the same
     * index scale as the selected range.
     */
    fun setDurationVideo(durationVideos: Long) {
        durationVideo = durationVideos
        totalFrameOfVideo = ((durationVideos / 1_000_000f) * AppConfig.FPS_FRAME).toInt()
        MyLog.d("totalFrameOfVideo", "totalFrameOfVideo = $totalFrameOfVideo")
    }

    /**
     * Gson writes fields through reflection, so the start and end setters do not run while the
     * copy is filled in.
     */
    fun deepCopy(): ItemVideoData {
        return ManagerData.buildGson().toJson(this).let { s ->
            ManagerData.buildGson().fromJson(s, ItemVideoData::class.java)
        }
    }

    var sizeBitmapOutputWidth = 0
    var sizeBitmapOutputHeight = 0

    /**
     * Leaves both output sizes untouched when any source or project dimension is zero, which also
     * keeps the divisions below from dividing by zero.
     */
    fun calculatorSizeBitmapOutput() {
        if (sizeVideoWidth == 0 || sizeVideoHeight == 0 || Video.widthHeightVideo.width == 0 || Video.widthHeightVideo.height == 0) {
            return
        }
        sizeBitmapOutputWidth = Video.widthHeightVideo.width
        sizeBitmapOutputHeight = Video.widthHeightVideo.height
        var sizeValidWidth = sizeBitmapOutputWidth
        var sizeValidHeight = sizeVideoHeight * sizeBitmapOutputWidth / sizeVideoWidth
        // keep the video's aspect ratio while covering the whole output size
        if (sizeValidHeight < sizeBitmapOutputHeight) {
            sizeValidHeight = sizeBitmapOutputHeight
            sizeValidWidth = sizeVideoWidth * sizeBitmapOutputHeight / sizeVideoHeight
        }
        // Stores the mean of the project width and height in shared AppConfig state, so each call
        // overwrites it.
        AppConfig.minWidthHeightSizeBitmapOutputOfVideo =
            (Video.widthHeightVideo.width + Video.widthHeightVideo.height) / 2
        val lastScale = min(
            sizeValidWidth.toFloat() / AppConfig.minWidthHeightSizeBitmapOutputOfVideo,
            sizeValidHeight.toFloat() / AppConfig.minWidthHeightSizeBitmapOutputOfVideo
        )
        // Enlarges the shorter side to that mean while keeping the aspect ratio. For example,
        // output 1080x1920 and video 1080x1920 give a mean of 1500, a scale of 0.72 and a distance
        // of 420, so the width becomes 1500 and the height 2666.
        if (lastScale < 1) {
            val distance =
                (1f - lastScale) * AppConfig.minWidthHeightSizeBitmapOutputOfVideo
            if (lastScale == sizeValidWidth.toFloat() / AppConfig.minWidthHeightSizeBitmapOutputOfVideo) {
                sizeValidWidth = (sizeValidWidth + distance).toInt()
                sizeValidHeight = sizeVideoHeight * sizeValidWidth / sizeVideoWidth
            } else {
                sizeValidHeight = (sizeValidHeight + distance).toInt()
                sizeValidWidth = sizeVideoWidth * sizeValidHeight / sizeVideoHeight
            }
        }

        sizeBitmapOutputWidth = sizeValidWidth
        sizeBitmapOutputHeight = sizeValidHeight
        MyLog.d(
            "ItemVideoData",
            "calculatorSizeBitmapOutput sizeBitmapOutput = [$sizeBitmapOutputWidth,$sizeBitmapOutputHeight] Video size = [${Video.widthHeightVideo.width},${Video.widthHeightVideo.height}]"
        )


    }
}
