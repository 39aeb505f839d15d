/*
 * Lets the user pick a time range of a video, silences the audio inside it, and writes the result
 * with FFmpeg. The range seekbar keeps mMinMute and mMaxMute in milliseconds. The mute button
 * checks that there is audio and at least one whole second selected. muteAudio then runs on a
 * worker thread: it may first downscale the video with Mp4Composer into mPathTemp, and runFFMPEG
 * then applies a volume filter to produce mPathOut. The render dialog shows combined progress,
 * with the scale pass filling 0 to 30 and FFmpeg the rest, or FFmpeg filling all of it when no
 * scaling is needed. During preview playback the same range is muted live, and subclasses supply
 * loadAds and learn of completion through callBack.
 */
package g3.videov2.module.toolsvideo.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.seekbar.OnRangeSeekbarChangeListener
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.customview.NvRangeSeekbarView
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Subclasses must implement loadAds, which afterInitPlayer calls only after initView has set up
 * the views.
 */
abstract class RemoveAudioVideoActivity : BasePlayVideoActivity() {
    companion object {
        const val TAG = "RemoveAudioVideoActivity"
    }

    var nvRangeSeekbarViewRemoveAudio: NvRangeSeekbarView? = null
    var removeAudioVideoBtn: LinearLayout? = null
    /**
     * Set by the owner to learn when the muted file is ready; if it is null, a finished render
     * just closes the dialog.
     */
    var callBack: IRemoveAudioVideoInterface? = null

    interface IRemoveAudioVideoInterface {
        fun onSaveSuccess()
    }

    abstract fun loadAds()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the inherited save button hidden when the screen opens.
        showHideButtonSave(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the global statistics callback set in runFFMPEG so FFmpeg no longer posts
        // progress to this destroyed activity.
        Config.enableStatisticsCallback(null)
    }

    override fun getLayoutChild(): View {
        // Inflated with no root, so layout params declared on the XML root are not applied here.
        return LayoutInflater.from(this)
            .inflate(R.layout.remove_audio_video_children_layout, null, false)
    }

    override fun afterInitPlayer() {
        initView()
        loadAds()
    }

    override fun afterCheckTrackAudio() {
        // When the base finds no audio track, saving is disabled and the user is told; the click
        // handler checks hasAudio again.
        if (hasAudio == false) {
            disabledView()
        }
    }

    private fun disabledView() {
        enabledBtnSave(false)
        Toast.makeText(this, getString(R.string.txt_video_no_audio), Toast.LENGTH_LONG).show()
    }

    private fun initSeekbarRange() {
        nvRangeSeekbarViewRemoveAudio?.setOnRangeSeekbarChangeListener(object :
            OnRangeSeekbarChangeListener {
            override fun valueNone(minNone: Double, maxNone: Double) {

            }

            override fun valueChanged(minStartValue: Number?, maxStartValue: Number?) {
                // Values arrive in milliseconds because the bar spans 0 to mDurationVideo * 1000;
                // both dragging and release update the range so the preview mute follows the
                // thumbs.
                mMinMute = minStartValue!!.toLong()
                mMaxMute = maxStartValue!!.toLong()
            }

            override fun stopTracking(startValue: Number?, endValue: Number?) {
                mMinMute = startValue!!.toLong()
                mMaxMute = endValue!!.toLong()
            }
        })

        nvRangeSeekbarViewRemoveAudio?.setMinValue(0f)
        nvRangeSeekbarViewRemoveAudio?.setMaxValue(mDurationVideo * 1000f)
        nvRangeSeekbarViewRemoveAudio?.setMinStartValue(0.0)
        nvRangeSeekbarViewRemoveAudio?.setMaxStartValue(100.0)

        // mMaxMute starts at the full length, so until a thumb moves the whole video, from 0 ms to
        // the end, is the muted range.
        mMaxMute = (mDurationVideo * 1000f).toLong()
    }


    /**
     * Inclusive mute bounds in milliseconds, read by the click check, runFFMPEG and
     * onProgressPlayerUpdate.
     */
    private var mMinMute = 0L
    private var mMaxMute = 0L


    private fun initView() {
        nvRangeSeekbarViewRemoveAudio =
            findViewById(R.id.nvRangeSeekbarViewRemoveAudio)
        removeAudioVideoBtn =
            findViewById(R.id.removeAudioVideoBtn)
        initDialogRender()
        initSeekbarRange()

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(removeAudioVideoBtn!!, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                pausePlayer()

                if (hasAudio) {
                    // Integer division by 1000 requires at least a whole second: 1500 ms gives 1
                    // and renders, 999 ms gives 0 and shows the error toast.
                    if ((mMaxMute - mMinMute) / 1000 > 0) {
                        showDialogRender()
                        muteAudio(mPathIn, mPathTemp, mPathOut)
                    } else {
                        Toast.makeText(
                            this@RemoveAudioVideoActivity,
                            getString(R.string.tools_video_error_mute_audio),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@RemoveAudioVideoActivity,
                        getString(R.string.txt_video_no_audio),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        })
    }


    fun muteAudio(pathIn: String, pathTemp: String, pathOut: String) {
        // Runs off the main thread; the try catches only exceptions thrown synchronously here,
        // while later failures arrive through the error callbacks.
        Thread {
            try {
                ToolsVideoUtils.calculatorSizeScale(this, pathIn, { checkScale, scaleWidth, scaleHeight ->
                    // When the video has to be scaled first, that pass takes the first 30% of the progress
                    if (checkScale) {
                        mProcessStep1 = 30f
                        videoScaleWidthMp4Composer(pathIn, pathTemp, scaleWidth, scaleHeight, {
                            // Composer progress 0 to 100 is scaled by 0.3, so a pass at 50 shows
                            // 15 on the dialog.
                            mDialogRender?.setProgress((it * (mProcessStep1 / 100f)).toInt())
                        }, {
                            // The scaled temp file becomes FFmpeg's input instead of the original.
                            runFFMPEG(it, pathOut)
                        }, {
                            errorFFMPEG()
                        }, {
                            errorFFMPEG()
                        })
                    } else {
                        // With no scaling pass, FFmpeg progress fills the whole bar.
                        mProcessStep1 = 100f
                        runFFMPEG(pathIn, pathOut)
                    }
                }, {
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    internal fun runFFMPEG(pathInput: String, pathOutPut: String) {
        Config.resetStatistics()
        val rx = BaseRx()
        rx.composite.add(Observable.create<String> { emiter ->
            Config.resetStatistics()
            val durationFFMPEG = (mDurationVideo * 1000).toFloat()
            Config.enableStatisticsCallback { statistics ->
                val ffmpegProgress = (statistics.time / durationFFMPEG)
                runOnUiThread {
                    // Example: with mProcessStep1 = 30 and FFmpeg at 5000 ms of a 10 s video,
                    // progress is 30 + 0.5 * 70 = 65; without scaling the same point shows 50.
                    var progress = if (mProcessStep1 == 100.0f) {
                        (ffmpegProgress * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + ffmpegProgress * (100f - mProcessStep1)).toInt()
                    }
                    if (progress > 100) progress = 100
                    mDialogRender?.setProgress(progress)
                }
            }
            // The range is handed over in whole seconds, truncated: 1500 to 4900 ms becomes 1 to
            // 4, so FFmpeg mutes from 1 s to 4 s.
            muteMp3(pathInput, pathOutPut, (mMinMute / 1000).toInt(), (mMaxMute / 1000).toInt(),
                { emiter.onNext("Success") })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            runOnUiThread {
                mDialogRender?.setProgress(100)
                // Leaves the dialog at 100 for two seconds before dismissing it and notifying
                // callBack.
                Handler(Looper.getMainLooper()).postDelayed({
                    dismissRender()
                    callBack?.onSaveSuccess()
                }, 2000)
            }
            rx.composite.dispose()
        }, {
            errorFFMPEG()
        }))
    }

    fun muteMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        startTimeCutFadeIn: Int,
        endTimerCutFadeIn: Int,
        onDone: () -> Unit
    ) {
        // The filter sets volume to 0 only while t lies between the two bounds, inclusive; because
        // a filter is applied the audio is re-encoded, while -c:v copy passes the video stream
        // through unchanged.
        val muteMp3Cmd = arrayOf(
            "-i", pathFileInputMp3,
            "-af", "volume=enable='between(t,$startTimeCutFadeIn,$endTimerCutFadeIn)':volume=0",
            "-q:v", "2",
            "-c:v", "copy",
            pathFileOutputMp3
        )
        Log.i(TAG, "muteMp3 cmdRemoveMusic = ${muteMp3Cmd.joinToString(" ")}")
        // executeAsync returns at once; its callback passes success to onDone, and sends cancel
        // and every other return code to errorFFMPEG.
        FFmpeg.executeAsync(muteMp3Cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(TAG, "muteMp3 to video done")
                    onDone()
                }

                RETURN_CODE_CANCEL -> {
                    Log.i(TAG, "muteMp3 music cancel")
                    errorFFMPEG()
                }

                else -> {
                    Log.e(
                        TAG,
                        String.format("fadeInMp3 fail returnCode=%d.", returnCode)
                    )
                    errorFFMPEG()
                }
            }
        }
    }

    internal fun videoScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onCanceled: () -> Unit,
        onFailed: () -> Unit
    ) {
        try {
            // Marks a composer pass in progress; it is cleared on completion or when starting
            // throws.
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {

                    }

                    override fun onCompleted() {
                        // Completion is moved to the UI thread, so runFFMPEG and its progress
                        // callback setup start from there.
                        runOnUiThread {
                            mIsRunningMp4 = false
                            onSuccess.invoke(pathOut)
                        }
                    }

                    override fun onCanceled() {
                        onCanceled.invoke()
                    }

                    override fun onFailed(exception: Exception) {
                        onFailed.invoke()
                    }
                }).start()
        } catch (e: Exception) {
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    override fun saveClick() {
        val fileOut = File(mPathOut)
        // Notifies only when mPathOut already exists on disk; otherwise the click does nothing.
        if (fileOut.exists()) {
            callBack?.onSaveSuccess()
        }
    }

    override fun onProgressPlayerUpdate(position: Long) {
        super.onProgressPlayerUpdate(position)
        val startMute = mMinMute
        val endMute = mMaxMute
        // Silence playback while the position is inside the muted range
        if (position <= endMute && startMute <= position) {
            mSimpleExoPlayer?.removeAudioListener(audioListener)
            mSimpleExoPlayer?.setVolume(0f)
        } else {
            mSimpleExoPlayer?.addAudioListener(audioListener)
            mSimpleExoPlayer?.setVolume(mCurrentVolume)
        }
    }

}
