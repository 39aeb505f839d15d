/*
 * Loads one music track into a MediaPlayer, draws its waveform cropped to the chosen trim range,
 * sizes the timeline row from the track length and the free timeline width, and starts or pauses
 * playback as the editor asks for a frame. The onSetPathFileMusic callback set in registerCallBack
 * calls initPlayer when the path is not empty. initPlayer may re-encode theme audio first, then
 * starts building the waveform (which ends in cropWaveWithTime) and prepares the player, whose
 * prepared listener calls updateWidthHeightRootView. play(indexFrame) turns a frame into a
 * millisecond position through getDurationByIndexFrame and runs the fade-in timer and fade-out
 * interval, which pauseMusic and releaseMusic stop. A trim drag needs initTouchDown first, because
 * checkLimitDurationStart and checkLimitDurationEnd add the drag distance to the values it saves.
 */
package g3.version2.music

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioAttributes
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.other.ManagerCustomViewItemInTimeLine.Type
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.FFMPEG

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.MyLog
import g3.videoeditor.AppConfig

class CustomViewItemMusic : CustomViewItem {
    /**
     * The inflated music content; onViewAttachedToWindow moves it into viewRoot's
     * layoutCustomShowForType container each time the item is attached.
     */
    private var layoutCustomShow: FrameLayout? = null
    private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine
    /**
     * The fade-out interval subscription. While it is non-null, fadeOutAudio starts no second
     * interval; pauseMusic and releaseMusic dispose it and set it back to null.
     */
    var disposable: Disposable? = null
    /**
     * Full-length waveform from AppUtil.makeWave. cropWaveWithTime reads it as
     * defineWidthItemPhoto pixels per second of audio at speed 1.
     */
    var bitmapWave: Bitmap? = null
    /**
     * Fade-in countdown created by fadeInAudio and cancelled by pauseMusic.
     */
    var timerIn: CountDownTimer? = null
    var timerOut: CountDownTimer? = null
    private val mainEditorActivity: MainEditorActivity
    override var type = Type.MUSIC
        get() = field
        set(value) {
            field = value
        }
    /**
     * When true, fade-in ticks leave the player volume alone.
     */
    internal var isMuteVolume = false

    /**
     * fade in, fade ouut
     */
    internal var isFadeVolume = false

    val tagCustom = "CustomViewItemMusic"
    var title: TextView? = null
    var txtDurationStart: TextView? = null
    var txtDurationEnd: TextView? = null
    var imgBitrate: ImageView? = null
    /**
     * The slice of bitmapWave shown in imgBitrate. When looping, it is replaced by a tiled copy
     * that reaches the end of the photo list.
     */
    var bitmapWaveCurrent: Bitmap? = null
    /**
     * Called at the end of updateWidthHeightRootView, and only if something has assigned it.
     */
    lateinit var onRequestAutoMoveBottom: () -> Unit

    /**
     * The views are inflated and bound before registerCallBack runs, so the duration handlers have
     * text views to update. type is set to MUSIC here whatever value the caller passed.
     */
    constructor(
        mainEditorActivity: MainEditorActivity,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        type: Type
    ) : super(
        mainEditorActivity,
        managerCustomViewItemInTimeLine,
        type
    ) {
        this.managerCustomViewItemInTimeLine = managerCustomViewItemInTimeLine
        this.mainEditorActivity = mainEditorActivity

        val layoutCustomShow = FrameLayout.inflate(
            mainEditorActivity,
            R.layout.layout_custom_show_music,
            null
        ) as FrameLayout
        setLayoutCustomShow(layoutCustomShow)
        this.type = Type.MUSIC

        registerCallBack()
    }

    /**
     * Cuts bitmapWave down to durationStart..durationEnd, scaled by speedAudio. Example at 100 px
     * per second and speed 1: start 2000 ms and end 5000 ms give x = 200 and width = 300. It does
     * nothing if there is no waveform yet or the range is empty. The crop runs on the calling
     * thread; tiling and display run on the UI thread.
     */
    internal fun cropWaveWithTime() {
        bitmapWave?.let {
            if (itemViewData.durationStart == itemViewData.durationEnd) {
                return
            }
            var x =
                ((itemViewData.durationStart * itemViewData.speedAudio / 1000f) * CustomTimelineVideo.defineWidthItemPhoto).toInt()
            var width =
                ((itemViewData.durationEnd * itemViewData.speedAudio / 1000f) * CustomTimelineVideo.defineWidthItemPhoto - x).toInt()
            if (x < 0) {
                x = 0
            }
            // Trims the slice so it stops at the bitmap edge. Example: bitmap width 400 and x 200
            // turn a width of 300 into 200.
            if (x + width >= it.width) {
                width = it.width - x
            }
            // Bitmap.createBitmap needs a positive width, so a slice that collapsed keeps 1 px.
            if (width <= 0) {
                width = 1
            }
            // This can only be reached when x is at or past the bitmap width, because the 1 px
            // minimum then overruns. In that case the previous slice is kept.
            if (x + width > it.width) {
                MyLog.d(
                    tag,
                    "bitmapWave x = $x width = $width bitmapWave!!.width = ${it.width} itemViewData.durationStart = ${itemViewData.durationStart} itemViewData.durationEnd = ${itemViewData.durationEnd}"
                )
                return
            }
            MyLog.d("cropWaveWithTime", "itemViewData.durationEnd = ${itemViewData.durationEnd}")
            MyLog.d("cropWaveWithTime", "width = $width")
            bitmapWaveCurrent =
                Bitmap.createBitmap(it, x, 0, width, it.height)
            mainEditorActivity.runOnUiThread {
                MyLog.d("cropWaveWithTime", "bitmapWaveCurrent?.width = ${bitmapWaveCurrent?.width}")
                // For a looping item, the slice is tiled from the item's translationX to the end
                // of the photo list. Example: newWidth 1000 and a 300 px slice give loop = 3.
                // Copies are drawn at 0, 300, 600 and 900, and the canvas clips the last one to
                // 100 px.
                if (itemViewData.isLoop && mainEditorActivity.customTimelineVideo != null) {
                    val newWidth =
                        (mainEditorActivity.customTimelineVideo!!.saveWidthListLayoutPhoto
                                - viewRoot!!.translationX)
                    MyLog.d("cropWaveWithTime", "ttt newWidth = $newWidth")
                    val loop = (newWidth / bitmapWaveCurrent!!.width).toInt()
                    MyLog.d("cropWaveWithTime", "ttt loop = $loop")
                    val bitmap =
                        Bitmap.createBitmap(
                            newWidth.toInt(),
                            bitmapWaveCurrent!!.height,
                            Bitmap.Config.ARGB_8888
                        )
                    val canvas = Canvas(bitmap)
                    val paint = AppUtil.getPaintDefault()
                    for (i in 0..loop) {
                        canvas.drawBitmap(
                            bitmapWaveCurrent!!,
                            i * bitmapWaveCurrent!!.width.toFloat(),
                            0f,
                            paint
                        )
                    }
                    bitmapWaveCurrent = bitmap
                }
                MyLog.d(
                    "cropWaveWithTime",
                    "CustomViewItemMusicID bitmapWaveCurrent?.width = ${bitmapWaveCurrent?.width} \t bitmapWaveCurrent?.height = ${bitmapWaveCurrent?.height}"
                )
                MyLog.d("cropWaveWithTime", "\t\t\t---")
                imgBitrate?.setImageBitmap(bitmapWaveCurrent)
            }
        }
    }

    /**
     * Null until initPlayer prepares a track; releaseMusic releases it and sets it back to null.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * The position in ms that play computed for the latest frame; fadeOutAudio compares it with
     * the point where the fade-out starts.
     */
    var currentDuration = 0
    /**
     * duration is the position in ms that playback starts from, and durationFadeIn is counted in
     * seconds. The method returns if there is no fade-in or the start is already past it.
     * Otherwise the volume rises by volume / durationFadeIn every second, and onFinish sets the
     * full volume.
     */
    private fun fadeInAudio(duration: Int) {
        if (itemViewData.durationFadeIn <= 0 || (duration >= itemViewData.durationFadeIn * 1000)) {
            return
        }
        val dv = itemViewData.volume / itemViewData.durationFadeIn
        var i = 0f
        // Starting in the middle of the fade begins at the level for the whole seconds already
        // passed. Example: volume 1, fade-in 4 s and a start at 2500 ms give dv 0.25 and i = 2 *
        // 0.25 = 0.5, with 1500 ms left on the timer.
        if (duration > 0) {
            i = (duration / 1000) * dv
        }
        isFadeVolume = true
        timerIn = object : CountDownTimer(
            (itemViewData.durationFadeIn * 1000 - duration).toLong(),
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                i += dv
                if (!isMuteVolume) {
                    mediaPlayer?.setVolume(i, i)
                }
            }

            override fun onFinish() {
                isFadeVolume = false
                mediaPlayer?.setVolume(itemViewData.volume, itemViewData.volume)
            }
        }
        timerIn!!.start()
    }

    /**
     * Starts only once currentDuration has reached durationEnd minus the fade-out length, and only
     * if no interval is already running. dv is the step for each 100 ms tick, so the volume takes
     * durationFadeOut seconds to fall from full to 0. Example: volume 1 and fade-out 2 s give dv
     * 0.05 over 20 ticks.
     */
    private fun fadeOutAudio(duration: Int) {
        if (currentDuration < itemViewData.durationEnd - itemViewData.durationFadeOut * 1000
            || disposable != null
        ) {
            return
        }

        val dv = itemViewData.volume / (itemViewData.durationFadeOut * 10)
        var i = itemViewData.volume
        val durationStartFadeOut = itemViewData.durationEnd - itemViewData.durationFadeOut * 1000
        // Joining the fade-out late lowers the starting level by the 100 ms steps already passed.
        // Example: end 10000 ms and fade-out 2 s put the start at 8000 ms; a position of 9000 ms
        // gives 10 steps, so i = 1 - 10 * 0.05 = 0.5.
        if (duration > durationStartFadeOut) {
            i = itemViewData.volume - ((currentDuration - durationStartFadeOut) / 100) * dv
        }

        // Volume changes are delivered on the main thread. The interval ends only when pauseMusic
        // or releaseMusic disposes it.
        disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                i -= dv
                mediaPlayer?.setVolume(i, i)
            }
    }

    /**
     * Maps a timeline frame to a player position in ms by linear interpolation from the frame
     * range onto the trim range. Example: durations 1000..4000 and frames 30..120 give about 33.33
     * ms per frame, so frame 60 maps to 1000 + 30 * 33.33 = 2000.
     */
    private fun getDurationByIndexFrame(indexFrame: Int): Int {
        var indexFrame = indexFrame
        var durationSegment = itemViewData.durationEnd - itemViewData.durationStart
        var totalFrameOfMusic = itemViewData.endIndexFrame - itemViewData.startIndexFrame
        MyLog.d("getDurationByIndexFrame", "indexFrame = $indexFrame")
        MyLog.d("getDurationByIndexFrame", " itemViewData.durationStart = ${itemViewData.durationStart}")
        MyLog.d("getDurationByIndexFrame", "itemViewData.durationEnd = ${itemViewData.durationEnd}")
        MyLog.d("getDurationByIndexFrame", "itemViewData.startIndexFrame = ${itemViewData.startIndexFrame}")
        MyLog.d("getDurationByIndexFrame", "itemViewData.endIndexFrame = ${itemViewData.endIndexFrame}")
        // For a looping item whose player is not looping itself, the whole track becomes the
        // segment and the frame wraps modulo the track's frame count. Example: if the track spans
        // 180 frames, start + 200 maps to start + 20.
        if (itemViewData.isLoop) {
            mediaPlayer?.let {
                if (!it.isLooping) {
                    durationSegment = it.duration
                    totalFrameOfMusic = (durationSegment * AppConfig.FPS_FRAME / 1000f).toInt()
                    val tmp = (indexFrame - itemViewData.startIndexFrame) % totalFrameOfMusic
                    indexFrame = itemViewData.startIndexFrame + tmp
                    MyLog.d("getDurationByIndexFrame", "tmp = $tmp")
                    MyLog.d("getDurationByIndexFrame", "totalFrameOfMusic = $totalFrameOfMusic")
                    MyLog.d("getDurationByIndexFrame", "indexFrame in loop = $indexFrame")
                }
            }
        }
        val step = durationSegment / totalFrameOfMusic.toFloat()
        val durationNeedPlay =
            (itemViewData.durationStart + (indexFrame - itemViewData.startIndexFrame) * step).toInt()
        MyLog.d("getDurationByIndexFrame", "durationNeedPlay = $durationNeedPlay")
        MyLog.d("getDurationByIndexFrame", "\t\t\t\t==")
        return durationNeedPlay
    }

    /**
     * Re-encodes a file below 320 kbit/s to 320k stereo in place. The file is renamed to a
     * timestamped name first so FFmpeg can write the result back to the original path. done
     * receives the original path on every path.
     */
    private fun convertMp3To320kb(pathFile: String, done: (pathOutput: String) -> Unit) {
        if (pathFile.isEmpty()) {
            MyLog.d(tagCustom, "convertMp3To320kb Done path input empty")
            done.invoke(pathFile)
            return
        }
        val fileInput = File(pathFile)
        if (!fileInput.exists() || fileInput.isDirectory) {
            MyLog.d(tagCustom, "convertMp3To320kb Done file exits")
            done.invoke(pathFile)
            return
        }
        // Only track 0's format is read. The stream and the extractor are closed on every early
        // return, and done still gets the input path.
        val extractor = MediaExtractor()
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream((fileInput))
            try {
                extractor.setDataSource(fis.fd)
            } catch (e: IOException) {
                fis.close()
                extractor.release()
                done.invoke(pathFile)
                return
            }
            fis.close()
        } catch (e1: IOException) {
            extractor.release()
            MyLog.d(tagCustom, "convertMp3To320kb IOException $e1")
            e1.printStackTrace()
            done.invoke(pathFile)
            return
        }
        val format = extractor.getTrackFormat(0)
        extractor.release()
        try {
            // If the format has no bitrate key, getInteger throws NullPointerException; the catch
            // then leaves the file as it is.
            val bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE)
            MyLog.d(tagCustom, "convertMp3To320kb bitRate = $bitRate")
            if (bitRate >= 320000) {
                MyLog.d(tagCustom, "convertMp3To320kb Done bitRate >= 320000")
                done.invoke(pathFile)
                return
            }
        } catch (e: NullPointerException) {
            done.invoke(pathFile)
            return
        }
        // The source is moved to a millisecond-timestamp name in the same folder so the output can
        // take the original path. If the rename fails, nothing changes and done gets the path at
        // once.
        val fileDes =
            File(fileInput.parent, "${System.currentTimeMillis()}.mp3")
        val isRename = fileInput.renameTo(fileDes)
        if (!isRename) {
            MyLog.d(tagCustom, "convertMp3To320kb isRename = $isRename")
            done.invoke(pathFile)
            return
        }
        MyLog.d(
            tagCustom,
            "convertMp3To320kb fileDes.absolutePath = ${fileDes.absolutePath}"
        )
        // The source sample rate is passed through, so only the bitrate and the channel count
        // change.
        val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        MyLog.d(
            tagCustom,
            "convertMp3To320kb fileDes.absolutePath = ${fileDes.absolutePath}"
        )
        // In both the success and the failure callbacks, the renamed source is deleted on a
        // coroutine and done gets the original path.
        FFMPEG.changeInfoAudioBitRateSampleRateChannel(
            input = fileDes.absolutePath,
            output = pathFile,
            channel = AudioChannel.STEREO.value.toString(),
            bitRate = "320k",
            sampleRate = sampleRate.toString(), {
                MyLog.d(tagCustom, "convertMp3To320kb DONE pathOutput = $pathFile")
                GlobalScope.launch {
                    fileDes.delete()
                }
                done.invoke(pathFile)
            }, {
                GlobalScope.launch {
                    fileDes.delete()
                }
                done.invoke(pathFile)
                Log.e(tagCustom, "convertMp3To320kb DONE Failed")
            })
    }

    private fun initPlayer() {
        val onPreparedListener = MediaPlayer.OnPreparedListener {
            updateWidthHeightRootView()
            MyLog.d(
                tagCustom,
                "onPreparedListener mediaPlayer!!.duration = ${mediaPlayer!!.duration}"
            )
        }
        // The path is read before releaseMusic, because releaseMusic empties
        // itemViewData.pathSaveFile when a player exists; done then writes the path back.
        val pathSaveFile = itemViewData.pathSaveFile
        releaseMusic()
        // Runs after any re-encode. If the file does not exist or is a directory, no waveform or
        // player is set up.
        val done: (String) -> Unit = { pathAudio ->
            val fileMusic = File(pathAudio)
            if (fileMusic.exists() && !fileMusic.isDirectory) {
                itemViewData.pathSaveFile = pathAudio
                MyLog.d(tagCustom, "initPlayer AAA filePath = ${pathAudio}")
                MyLog.d(
                    tagCustom,
                    "initPlayer AAA itemViewData.pathSaveFile = ${itemViewData.pathSaveFile}"
                )
                // The waveform is built with defineWidthItemPhoto per amplitude and the row
                // height. The result is kept and cropped only if imgBitrate was bound.
                AppUtil.makeWave(
                    itemViewData.pathSaveFile,
                    withOneAmplituda = CustomTimelineVideo.defineWidthItemPhoto,
                    heightBitmap = heightItem,
                    activity = mainEditorActivity,
                    onSuccess = {
                        if (imgBitrate != null) {
                            bitmapWave = it
                            cropWaveWithTime()
                        }
                    }, onFail = {}
                )
                // On every load the volume is reset to 1 or 0 from the timeline's isSoundOfVideo
                // flag, replacing any earlier level.
                itemViewData.volume = if (mainEditorActivity.customTimelineVideo != null) {
                    val isHasAudio =
                        mainEditorActivity.customTimelineVideo!!.isSoundOfVideo
                    if (isHasAudio) 1f else 0f
                } else {
                    0f
                }
                try {
                    val fis = FileInputStream(fileMusic)
                    val mediaPlayerTmp = MediaPlayer()
                    mediaPlayerTmp.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    try {
                        // setDataSource(FileDescriptor) lets the caller close the descriptor once
                        // it returns, which is why fis is closed after prepare.
                        mediaPlayerTmp.setDataSource(fis.fd)
                        mediaPlayerTmp.setVolume(itemViewData.volume, itemViewData.volume)
                        mediaPlayerTmp.setOnPreparedListener(onPreparedListener)
                        // With looping on, getDurationByIndexFrame skips its frame-wrapping
                        // branch.
                        mediaPlayerTmp.setLooping(itemViewData.isLoop)
                        // prepare() is synchronous, so the prepared listener has already run
                        // before the player is stored below. On an IOException the unprepared
                        // player is released and not stored.
                        mediaPlayerTmp.prepare()
                        mediaPlayer = mediaPlayerTmp
                    } catch (e: IOException) {
                        mediaPlayerTmp.release()
                        releaseMusic()
                        MyLog.d(tagCustom, "prepare music error = $e")
                    }
                    fis.close()
                } catch (e: FileNotFoundException) {
                    // If the file cannot be opened, this path ends with no player stored.
                    releaseMusic()
                }
            }
        }

        // Theme audio is re-encoded to 320k before loading; any other path goes straight to done.
        if (itemViewData.isFromTheme){
            convertMp3To320kb(pathSaveFile, done)
        }else{
            done.invoke(pathSaveFile)
        }

    }

    /**
     * Keeps references to the title, the two duration labels and the waveform image inside the
     * given layout.
     */
    private fun setLayoutCustomShow(newLayoutCustomShow: FrameLayout) {
        this.layoutCustomShow = newLayoutCustomShow
        this.title = newLayoutCustomShow.findViewById(butterknife.R.id.title)
        txtDurationStart = newLayoutCustomShow.findViewById(R.id.txtDurationStart)
        txtDurationEnd = newLayoutCustomShow.findViewById(R.id.txtDurationEnd)
        imgBitrate = newLayoutCustomShow.findViewById(R.id.imgBitrate)
    }

    /**
     * The new end is the end saved at touch-down plus the drag converted from px to ms at
     * defineWidthItemPhoto px per second. Example: 5000 ms plus 50 px at 100 px per second gives
     * 5500. It is capped at the track length divided by speedAudio and returns true when capped.
     * With no player it changes nothing and returns false.
     */
    override fun checkLimitDurationEnd(distanceX: Float): Boolean {
        if (mediaPlayer == null) {
            return false
        }
        itemViewData.durationEnd =
            (durationEndSave + (distanceX * 1000 / CustomTimelineVideo.defineWidthItemPhoto)).toInt()
        val durationWithSpeed =
            mediaPlayer!!.duration / itemViewData.speedAudio
        MyLog.d(
            "checkLimitDurationEnd",
            "durationWithSpeed = $durationWithSpeed \t itemViewData.speedAudio = ${itemViewData.speedAudio}"
        )
        if (itemViewData.durationEnd >= durationWithSpeed) {
            itemViewData.durationEnd = durationWithSpeed.toInt()
            return true
        }
        return false
    }

    /**
     * Works like checkLimitDurationEnd, but with a floor of 0. Example: 2000 ms saved and a -300
     * px drag at 100 px per second give -1000, which becomes 0 and returns true.
     */
    override fun checkLimitDurationStart(distanceX: Float): Boolean {
        itemViewData.durationStart =
            (durationStartSave + (distanceX * 1000 / CustomTimelineVideo.defineWidthItemPhoto)).toInt()
        if (itemViewData.durationStart <= 0) {
            itemViewData.durationStart = 0
            return true
        }
        return false
    }

    /**
     * override this func will call after add view/ brind view
     */
    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        mainEditorActivity.runOnUiThread {
            layoutCustomShow?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                viewRoot!!.findViewById<FrameLayout>(R.id.layoutCustomShowForType)
                    .addView(layoutCustomShow)
            }
        }
    }

    /**
     * Runs on the UI thread. The full volume is set back before pausing, so a stopped fade does
     * not leave the level low. The fade-out interval is disposed even when the player is not
     * playing.
     */
    fun pauseMusic() {
        mainEditorActivity.runOnUiThread {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.setVolume(itemViewData.volume, itemViewData.volume)
                    it.pause()

                    timerIn?.cancel()
                    timerIn = null

                    timerOut?.cancel()
                    timerOut = null
                }
                disposable?.dispose()
                disposable = null
            }
        }
    }

    /**
     * Outside [startIndexFrame, endIndexFrame), the track is paused; currentDuration is still
     * updated first. If the player is idle, it gets the item speed, seeks to the frame's position,
     * starts, and runs the fade-in from there. The fade-out check runs on every call inside the
     * range.
     */
    fun play(indexFrame: Int) {
        currentDuration = getDurationByIndexFrame(indexFrame)
        MyLog.d(
            tagCustom,
            "indexFrame = $indexFrame itemViewData.startIndexFrame = ${itemViewData.startIndexFrame} itemViewData.endIndexFrame = ${itemViewData.endIndexFrame}"
        )
        if (indexFrame >= itemViewData.endIndexFrame || itemViewData.startIndexFrame > indexFrame) {
            pauseMusic()
            MyLog.d(tagCustom, "PauseAB mediaPlayer!!.isPlaying = ${mediaPlayer?.isPlaying} mediaPlayer.duration = ${mediaPlayer?.duration}")
            return
        }
        mediaPlayer?.let {
            MyLog.d(tagCustom, "mediaPlayer!!AAAA.isPlaying = ${mediaPlayer?.isPlaying}")
            if (!it.isPlaying) {
                try {
                    MyLog.d(
                        tagCustom,
                        "mediaPlayer!!AAAA.currentPosition = ${mediaPlayer?.currentPosition}"
                    )
                    val duration = getDurationByIndexFrame(indexFrame)
                    var params: PlaybackParams? =
                        mediaPlayer?.playbackParams
                    params?.speed = itemViewData.speedAudio
                    params?.let {
                        it1 -> mediaPlayer?.playbackParams = it1
                    }

                    MyLog.d(
                        tagCustom,
                        "mediaPlayer!!AAAA.isPlaying = ${mediaPlayer?.isPlaying} duration = $duration  mediaPlayer.duration = ${mediaPlayer?.duration}"
                    )
                    // The seek and start run on a GlobalScope coroutine; an IllegalStateException
                    // there, for example on a released player, is ignored.
                    GlobalScope.launch {
                        try {
                            mediaPlayer?.seekTo(duration)
                            mediaPlayer?.start()
                        } catch (ex: IllegalStateException) {
                        }
                    }
                    fadeInAudio(duration)
                } catch (ex: IllegalStateException) {
                }
            }
            fadeOutAudio(getDurationByIndexFrame(indexFrame))
        }
    }

    /**
     * A trim change updates its label through the view's post and crops the waveform again. A path
     * change reloads the player unless the path is empty or the activity is destroyed. A volume
     * change is sent to controllerPhotos under keyIdOfItemVideo.
     */
    fun registerCallBack() {
        itemViewData.onSetDurationStart = {
            txtDurationStart?.post {
                txtDurationStart?.text = AppUtil.formatSeconds(itemViewData.durationStart)
            }
            cropWaveWithTime()
        }
        itemViewData.onSetDurationEnd = {
            txtDurationEnd?.post {
                txtDurationEnd?.text = AppUtil.formatSeconds(itemViewData.durationEnd)
            }
            cropWaveWithTime()
        }
        itemViewData.onSetPathFileMusic = {
            if (itemViewData.pathSaveFile.isNotEmpty() && !mainEditorActivity.isDestroyed) {
                initPlayer()
            }
        }
        itemViewData.onVolumeChange = {
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.updateVolume(
                itemViewData.keyIdOfItemVideo,
                itemViewData.volume
            )
        }
    }

    /**
     * Besides releasing the player, this empties pathSaveFile, so a caller that needs the path
     * must read it first, as initPlayer does.
     */
    fun releaseMusic() {
        try {
            disposable?.dispose()
            disposable = null
            mediaPlayer?.let {
                it.release()
                mediaPlayer = null
                itemViewData.pathSaveFile = ""
                Log.e(tagCustom, "release Music")
            }

        } catch (e: IllegalArgumentException) {
            Log.e(tagCustom, "release Music fail e = $e")
        }
    }

    /**
     * Rescales the item so the same audio span fits the new speed. The old speedAudio is read
     * before it is overwritten further down. Example: positions 1000..5000 ms going from speed 1
     * to 2 give durationPresent 2000, so durationEnd becomes 3000. The player must already exist.
     */
    fun setPlaySpeed(videoSpeed: Float) {
        val durationPresent: Float
        val widthPresent: Int
        durationPresent =
            (getDurationByIndexFrame(itemViewData.endIndexFrame) - getDurationByIndexFrame(
                itemViewData.startIndexFrame
            )) * itemViewData.speedAudio / videoSpeed
        MyLog.d("LOC_VP_INDEX", "durationPresent=${itemViewData.speedAudio}")
        itemViewData.durationEnd =
            (getDurationByIndexFrame(itemViewData.startIndexFrame) + durationPresent).toInt()
        // The new length from ms to frames at 30 frames per second, counted from the start frame.
        itemViewData.endIndexFrame =
            (itemViewData.durationEnd - itemViewData.durationStart) * AppConfig.FPS_FRAME / 1000 + itemViewData.startIndexFrame
        // The new row width is the pixel distance between the start frame and the recalculated end
        // frame.
        widthPresent = CustomViewItem.getPxFromIndexFrame(itemViewData.endIndexFrame) -
                CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
        setWidthViewRoot(widthPresent)
        itemViewData.speedAudio = videoSpeed

        mediaPlayer!!.let {
            var params: PlaybackParams? = it!!.playbackParams
            params?.speed = itemViewData.speedAudio
            params?.let { it1 -> it.playbackParams = it1 }
            it.pause()
        }
        managerCustomViewItemInTimeLine.onCallBackForGetMaxWidth()
        // Posted 10 ms later on the main looper, after the width change and the max-width callback
        // above.
        Handler(Looper.getMainLooper()).postDelayed({
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.notificationUpdate()
            CustomTimelineVideo.onWidthLayoutContainerListPhotoChange(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
        }, 10)
        MyLog.d("LOC_VP_INDEX", "widthPresent=$widthPresent")
    }

    /**
     * Moves the item to its start frame's pixel position on the UI thread.
     */
    fun translateToPxFollowStartIndexFrame() {
        mainEditorActivity.synchronizedRunUiThread {
            val px = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
            translateToPx(px.toFloat())
        }
    }

    /**
     * Must be called when a touch begins. Both checkLimit methods compute from these saved values,
     * not from the current durations.
     */
    fun initTouchDown() {
        durationStartSave = itemViewData.durationStart
        durationEndSave = itemViewData.durationEnd
        MyLog.d("checkLimitDurationStart", "durationStartSave = $durationStartSave")
    }

    /**
     * The trim values saved by initTouchDown at touch-down.
     */
    var durationStartSave = 0
    var durationEndSave = 0

    /**
     * If both durations are 0, the track is loaded for the first time: the start is pulled earlier
     * if needed, the durations come from the player, and the width comes from the track length
     * capped by the free container width. Otherwise the saved trim is kept and only the width and
     * end frame are fitted. The root view and the touch mask then get the same size.
     */
    fun updateWidthHeightRootView() {
        var widthLayout: Int
        val isLoadFrameCache = itemViewData.durationStart != 0 || itemViewData.durationEnd != 0
        MyLog.d(tagCustom, "updateWidthHeightRootView isLoadFrameCache = $isLoadFrameCache")
        var px = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)

        if (!isLoadFrameCache) {
            // Keep at least 10 frames of width between the item and the end of the container
            val twoSecond = CustomTimelineVideo.widthOneFrame * 10
            // Moves the start earlier until at least 10 frames of container width remain after it;
            // it never goes below frame 0.
            while (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - px < twoSecond && itemViewData.startIndexFrame > 0) {
                itemViewData.startIndexFrame--
                px = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
                MyLog.d(
                    tagCustom, "Yêu cầu nhạc ít nhất cũng phải = 1 frame itemViewData.startIndexFrame = ${itemViewData.startIndexFrame}")
            }
        }
        translateToPx(px.toFloat())
        widthLayout = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - px
        if (!isLoadFrameCache) {
            //Load lần đầu tiên or chưa có độ dài rõ ràng về bài nhạc
            val mediaPlayer = mediaPlayer!!
            val duration: Float = mediaPlayer.duration / 1000f
            MyLog.d(tagCustom, "widthLayout = 0 mediaPlayer!!.duration = ${mediaPlayer.duration}")
            val widthLayoutMusic = (CustomTimelineVideo.defineWidthItemPhoto * duration).toInt()
            itemViewData.durationEnd = mediaPlayer.duration
            itemViewData.durationStart = 0
            MyLog.d(tagCustom, "widthLayout = $widthLayoutMusic convertToSecond = $duration")
            if (itemViewData.isLoop) {
                widthLayout =
                    mainEditorActivity.customTimelineVideo!!.saveWidthListLayoutPhoto - px
                val durationWithLoop = mediaPlayer.duration - itemViewData.durationStart
                itemViewData.durationEnd =
                    if (durationWithLoop > mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto) {
                        mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto
                    } else {
                        durationWithLoop
                    }
                itemViewData.endIndexFrame =
                    mainEditorActivity.customTimelineVideo!!.totalFrameOfWidthListLayoutPhoto
                onCallBackForIndexFrameStartAndEndChange(
                    itemViewData.startIndexFrame,
                    itemViewData.endIndexFrame
                )
                MyLog.d("CustomViewItemMusicID", "updateWidthHeightRootView B")
            } else {
                // When the track is wider than the free space, its end is cut in proportion,
                // multiplying as Long so the product cannot overflow Int. Example: 8000 ms at 100
                // px per second is 800 px; with 500 px free, durationEnd = 8000 * 500 / 800 =
                // 5000.
                if (widthLayoutMusic >= widthLayout) {
                    itemViewData.durationEnd =
                        (mediaPlayer.duration.toLong() * widthLayout / widthLayoutMusic).toInt()
                } else {
                    widthLayout = widthLayoutMusic
                }
                // The end frame follows from the trimmed length in ms, counted from the start
                // frame.
                itemViewData.endIndexFrame =
                    (itemViewData.durationEnd - itemViewData.durationStart) * AppConfig.FPS_FRAME / 1000 + itemViewData.startIndexFrame
                onCallBackForIndexFrameStartAndEndChange(
                    itemViewData.startIndexFrame,
                    itemViewData.endIndexFrame
                )
            }
        } else {
            //Load các lần sau
            if (itemViewData.isLoop) {
                // A looping item stretches to the end of the photo list. Its end duration is
                // capped at the list's total duration, and its end frame is the list's total frame
                // count.
                widthLayout =
                    mainEditorActivity.customTimelineVideo!!.saveWidthListLayoutPhoto - px
                val durationWithLoop = mediaPlayer!!.duration - itemViewData.durationStart
                itemViewData.durationEnd =
                    if (durationWithLoop > mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto) {
                        mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto
                    } else {
                        durationWithLoop
                    }
                itemViewData.endIndexFrame =
                    mainEditorActivity.customTimelineVideo!!.totalFrameOfWidthListLayoutPhoto
                onCallBackForIndexFrameStartAndEndChange(
                    itemViewData.startIndexFrame,
                    itemViewData.endIndexFrame
                )
                MyLog.d("CustomViewItemMusicID", "updateWidthHeightRootView A")
                MyLog.d(
                    "CustomViewItemMusicID",
                    "updateWidthHeightRootView itemViewData.endIndexFrame = ${itemViewData.endIndexFrame}"
                )
                MyLog.d(
                    "CustomViewItemMusicID",
                    "updateWidthHeightRootView CustomViewMain.totalFrame = ${CustomViewMain.totalFrame}"
                )
            } else {

                MyLog.d(
                    "CustomViewItemMusicID",
                    "updateWidthHeightRootView itemViewData.durationEnd = ${itemViewData.durationEnd}"
                )
                val widthLayoutMusic =
                    (((itemViewData.durationEnd - itemViewData.durationStart) / 1000f) * CustomTimelineVideo.defineWidthItemPhoto).toInt()

                // If the saved trim is wider than the free space, the end frame becomes
                // CustomViewMain.totalFrame and the width stays at the free space. Otherwise the
                // width shrinks to the trim length.
                if (widthLayoutMusic >= widthLayout) {
                    itemViewData.endIndexFrame =
                        itemViewData.startIndexFrame + (CustomViewMain.totalFrame - itemViewData.startIndexFrame)
                    onCallBackForIndexFrameStartAndEndChange(
                        itemViewData.startIndexFrame,
                        itemViewData.endIndexFrame
                    )
                } else {
                    widthLayout = widthLayoutMusic
                }
            }
        }

        MyLog.d(
            tagCustom,
            "CustomViewItemMusicID widthLayout = $widthLayout isLoadFrameCache = $isLoadFrameCache"
        )


        // The root view and the touch mask get the same size, so touches cover exactly the drawn
        // item.
        viewRoot?.layoutParams = FrameLayout.LayoutParams(
            widthLayout,
            heightItem
        )
        viewRoot?.requestLayout()

        // Update kích thước mask
        viewMaskForTouch?.layoutParams = FrameLayout.LayoutParams(
            widthLayout,
            heightItem
        )
        viewMaskForTouch?.requestLayout()
        title?.post {
            title?.text = itemViewData.nameMp3
        }
        // onRequestAutoMoveBottom is lateinit, so reading it before it is assigned would throw;
        // this check avoids that.
        if (::onRequestAutoMoveBottom.isInitialized) {
            onRequestAutoMoveBottom.invoke()
        }
    }

    /**
     * value is a channel count; convertMp3To320kb passes it to FFMPEG as a string, using STEREO.
     */
    enum class AudioChannel(val value: Int) {
        MONO(1),
        STEREO(2)
    }
}
