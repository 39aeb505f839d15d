/*
 * Shows a chosen video in an ExoPlayer preview and, on request, writes a time-reversed copy with
 * FFmpeg, first downscaling through Mp4Composer when a size check asks for it. Once storage
 * permission is granted, setUpPlayer copies the intent's video on an io thread, stores its
 * duration in whole seconds, then builds the player and media source on the main thread. The
 * reverse button pauses playback, opens DialogRender and calls reverseVideo, which chains the
 * optional scaling step into runFFMPEG. Both steps share one progress bar, split by mProcessStep1.
 * Success goes through a media scan to mOnSuccessFFMPEGListener; failure, cancel or the dialog's
 * back action go through dismissRender and delete the output and temp files.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * Nothing in this class assigns mOnSuccessFFMPEGListener, so the finished output path only reaches
 * a listener that other code sets on this open class.
 */
open class ReverseVideoActivity : AppCompatActivity() {
    lateinit var reverseVideoLayoutPlayVideo: RelativeLayout
    lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    lateinit var reverseVideoLayoutBack: RelativeLayout
    lateinit var reverseVideoLayoutReverse: LinearLayout
    lateinit var reverseVideoVideoPlayer: PlayerView
    lateinit var reverseVideoControls: CustomPlayerControlView
    lateinit var reverseVideoVideoLoading: RelativeLayout

    /**
     * Null until initializePlayer runs and again after releasePlayer; every use goes through a
     * null check or a safe call.
     */
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Playback position in milliseconds. pausePlayer and the scrub listener store it, resumePlayer
     * seeks back to it, and STATE_ENDED sets it to 0 so the next play starts from the beginning.
     */
    var mCurrentVideo = 0L

    /**
     * Id returned by FFmpeg.executeAsync; 0 means no FFmpeg run was started, and dismissRender
     * only cancels when it is nonzero.
     */
    private var mFFMPEGExecutionId: Long = 0L
    /**
     * Set only after the intent's video has been copied, so onDestroy deletes mPathIn only when it
     * points at that copy.
     */
    private var mPathInCopied = false
    var mDialogRender: DialogRender? = null
    /**
     * mPathOut and mPathTemp are built from the same millisecond timestamp but use different names.
     * The temp file is only written when scaling is needed.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Reverse_${System.currentTimeMillis()}.mp4"
    var mPathTemp = "/storage/emulated/0/DCIM/Render/ReverseTemp_${System.currentTimeMillis()}.mp4"
    /**
     * Stays in use when the intent has no INTENT_VIDEO_PATH or when copying it throws.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null


    /**
     * True while Mp4Composer scaling runs; dismissRender reads it to decide whether to cancel the
     * composer.
     */
    var mIsRunningMp4 = false
    var mMp4Composer: Mp4Composer? = null
    /**
     * Clip length in whole seconds, raised to at least 1 in setUpPlayer; runFFMPEG converts it
     * back to milliseconds as the denominator for progress.
     */
    var mDurationVideo = 0L
    // Percentage of the progress bar taken by the scaling step before the reverse runs
    var mProcessStep1 = 100.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.reverse_video_activity)
        reverseVideoLayoutPlayVideo = findViewById(R.id.reverseVideoLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        reverseVideoLayoutBack = findViewById(R.id.reverseVideoLayoutBack)
        reverseVideoLayoutReverse = findViewById(R.id.reverseVideoLayoutReverse)
        reverseVideoVideoPlayer = findViewById(R.id.reverseVideoVideoPlayer)
        reverseVideoControls = findViewById(R.id.reverseVideoControls)
        reverseVideoVideoLoading = findViewById(R.id.reverseVideoVideoLoading)

        // The dialog is built once per activity. Its back action cancels whatever step is running
        // and deletes any partial output and temp file.
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                    ToolsVideoUtils.removeFile(mPathOut)
                    ToolsVideoUtils.removeFile(mPathTemp)
                } catch (e: Exception) {

                }
            }
        })

        // Makes the preview area a square whose side is the screen width.
        ToolsVideoUtils.resizeViewByPixel(reverseVideoLayoutPlayVideo, ToolsVideoUtils.displayMetrics.widthPixels, ToolsVideoUtils.displayMetrics.widthPixels)

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Chooses pause or resume from playWhenReady, so a player that is buffering
                    // but set to play counts as playing.
                    if (mSimpleExoPlayer != null) {
                        if (mSimpleExoPlayer?.playWhenReady == true) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(reverseVideoLayoutBack, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(reverseVideoLayoutReverse, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Pausing first stores the current position and stops the preview while the render
                // dialog covers the screen.
                pausePlayer()
                mDialogRender?.showDialog()
                reverseVideo(mPathIn, mPathTemp, mPathOut)
            }
        })

        // The player is only built after storage access is granted, either here through the
        // listener or later in onRequestPermissionsResult.
        requestMultiplePermissionWithListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        // Deletes only the activity's own copy, never the default input path.
        if (mPathInCopied) ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)
        // Clears the FFmpeg statistics callback set in runFFMPEG, which refers to this activity
        // and its dialog.
        Config.enableStatisticsCallback(null)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 has to match the one passed to handleOnRequestPermissionResult, or the
        // system's answer would not be matched to this request.
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // The dialog offers the app settings screen; returning from it arrives in
                // onActivityResult with REQUEST_CODE_APP_SETTING, which asks again.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@ReverseVideoActivity,
                        {
                            openAppSetting.invoke()
                        },
                        {
                            finish()
                        }
                    )
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@ReverseVideoActivity,
                        {
                            requestPermission.invoke()
                        },
                        {
                            finish()
                        }
                    )
                }
            }
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles the answer from the system permission prompt. Unlike the request listener, both
        // denial cases here close the activity without showing a dialog.
        this.handleOnRequestPermissionResult(2001, requestCode, permissions, grantResults, object : PermissionResultListener {
            override fun onPermissionGranted() {
                setUpPlayer()
            }

            override fun onPermissionPermanentlyDenied() {
                finish()
            }

            override fun onPermissionRationaleShouldBeShown() {
                finish()
            }
        })
    }

    /**
     * Copies the input and reads its duration off the main thread, then builds the player on the
     * main thread. The Rx chain is one-shot and disposes its composite after the first value.
     */
    private fun setUpPlayer() {
        val rx = BaseRx()
        rx.composite.add(
            Observable.create<String> { emitter: ObservableEmitter<String> ->
                try {
                    val videoPath = intent.getStringExtra("INTENT_VIDEO_PATH")
                    if (videoPath != null) {
                        // The copy replaces mPathIn, so the preview, the reverse run and cleanup
                        // in onDestroy all use the copy.
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(videoPath, this)
                        mPathInCopied = true
                        // The duration is divided by 1000 and truncated: 12345 gives 12, and
                        // anything below 1000 gives 0, which the next check raises to 1.
                        mDurationVideo = ToolsVideoUtils.getMediaDuration(this, File(mPathIn)).div(1000.0f).toLong()
                        if (mDurationVideo < 1) {
                            mDurationVideo = 1
                        }
                    }
                } catch (e: Throwable) {
                    // A failed copy or duration read is only logged, and the player is still built
                    // from whatever mPathIn holds.
                    e.printStackTrace()
                }
                // The emitted string is only a signal; the subscriber ignores its value.
                emitter.onNext("mListBitmap")
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { onSuccess: String? ->
                    initializePlayer()
                    val mUri = Uri.parse(mPathIn)
                    buildMediaSource(mUri)
                    rx.composite.dispose()
                },
                { error: Throwable? -> }
            )
        )
    }

    /**
     * Resizes pathIn to the given width and height, writing pathOut. Only completion is moved to
     * the UI thread; progress, cancel and failure callbacks run on whatever thread Mp4Composer
     * calls them from.
     */
    internal fun videoScaleWidthMp4Composer(
        pathIn: String, pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: (percent: Int) -> Unit,
        onSuccess: (path: String) -> Unit,
        onCanceled: () -> Unit,
        onFailed: () -> Unit
    ) {
        try {
            mIsRunningMp4 = true
            // Drops any earlier composer reference before a new one is stored, so dismissRender
            // cancels only the current run.
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onCurrentWrittenVideoTime(timeUs: Long) {
                    }

                    override fun onProgress(progress: Double) {
                        // Turns the fractional progress into a percent, for example 0.42 becomes
                        // 42.
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCompleted() {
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
                })
                .start()
        } catch (e: Exception) {
            // If building or starting the composer throws, the flag is cleared and the caller
            // hears about it through the same failure callback.
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    /**
     * Builds the player only once; later calls leave the existing player and its listeners
     * untouched.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            // Create an instance of the ExoPlayer.
            val trackSelector: TrackSelector = DefaultTrackSelector()
            val loadControl: LoadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            val playerView = reverseVideoVideoPlayer
            playerView.player = mSimpleExoPlayer
            // The custom controls drive the same player instance as the PlayerView.
            reverseVideoControls.player = playerView.player
            reverseVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    // After a scrub, the player's current position is stored in mCurrentVideo, so
                    // the next resume starts at the scrubbed point.
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })
        }
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        // The data source reads the local file; its user agent string is built from the app name.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter)

        val mediaSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        mSimpleExoPlayer?.prepare(mediaSource)
        mSimpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only READY, or a state outside the four handled ones, hides the loading overlay.
                when (playbackState) {
                    Player.STATE_READY -> {
                        reverseVideoVideoLoading.visibility = View.GONE
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_ENDED -> {
                        // At the end of playback the player is paused and rewound to 0, so
                        // pressing play again replays the clip.
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    Player.STATE_IDLE -> {
                    }
                    else -> {
                        reverseVideoVideoLoading.visibility = View.GONE
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error shows a toast and closes the activity.
                errorVideoAndExitAct()
            }
        })
    }

    fun errorVideoAndExitAct() {
        // Posting to the UI thread lets this run from any thread.
        runOnUiThread {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_exo_error))
            reverseVideoVideoLoading.visibility = View.GONE
            finish()
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is saved before play is switched off, so resumePlayer can return to it.
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Runs the size check on a new thread. When scaling is needed, the scaled file in pathTemp
     * becomes FFmpeg's input and scaling fills the first 30 percent of the bar; otherwise FFmpeg
     * reads pathIn directly and fills the whole bar.
     */
    fun reverseVideo(pathIn: String, pathTemp: String, pathOut: String) {
        Thread {
            try {
                ToolsVideoUtils.calculatorSizeScaleMp4Visual(this, pathIn, { needScale, width, height ->
                    if (needScale) {
                        mProcessStep1 = 30.0f
                        videoScaleWidthMp4Composer(pathIn, pathTemp, width, height, {
                            // Composer progress is compressed into the scaling share, for example
                            // 50 percent becomes 50 times 0.3, which is 15.
                            mDialogRender?.setProgress((it * (mProcessStep1 / 100.0f)).toInt())
                        }, { pathVideoScaleWidthOut ->
                            runFFMPEG(pathVideoScaleWidthOut, pathOut)
                        }, {
                            errorFFMPEG()
                        }, {
                            errorFFMPEG()
                        })
                    } else {
                        mProcessStep1 = 100.0f
                        runFFMPEG(pathIn, pathOut)
                    }
                }, {
                    // This second callback is the size check's failure path.
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Runs the FFmpeg reverse command on a new thread and maps its statistics onto the remaining
     * share of the progress bar.
     */
    fun runFFMPEG(pathIn: String, pathOut: String) {
        Thread {
            try {
                // The whole-second duration converted back to milliseconds, for comparison with
                // each statistics time.
                val timeCountVideo = mDurationVideo * 1000.0f
                // -y overwrites an existing file at pathOut, the reverse filter plays the frames
                // in reverse order, and -q:v 2 sets the video quality scale.
                val cmdReverse = "-y -i '$pathIn' -vf reverse  -q:v 2  $pathOut "
                Log.e("TAG", "cmdReverse : $cmdReverse")
                // Resetting clears statistics left over from an earlier run before the new
                // callback starts reading them.
                Config.resetStatistics()
                Config.enableStatisticsCallback {
                    // Without scaling, time 6000 of 12000 ms gives 0.5 times 100, which is 50.
                    // With scaling at 30, the same time gives 30 plus 0.5 times 70, which is 65.
                    val process = if (mProcessStep1 == 100.0f) {
                        ((it.time / timeCountVideo) * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + ((it.time / timeCountVideo) * (100.0f - mProcessStep1))).toInt()
                    }
                    runOnUiThread {
                        // Clamped to 100 because the truncated duration can be shorter than the
                        // real clip; for example, a 12.9 s clip is counted as 12 s.
                        mDialogRender?.setProgress(if (process > 100) 100 else process)
                    }
                }
                // The stored id lets dismissRender cancel this run.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmdReverse) { executionId, returnCode ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After showing 100 percent, waits 2000 ms before the media scan.
                                // Only the scan's callback closes the dialog and passes the output
                                // path to the listener.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    }
                                }, 2000)
                            }
                        }
                        Config.RETURN_CODE_CANCEL -> {
                            // Cancel is handled like a failure, so cancelling through the dialog's
                            // back action also deletes the output and temp files and shows the
                            // error toast.
                            errorFFMPEG()
                        }
                        else -> {
                            errorFFMPEG()
                        }
                    }
                }
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Cancels the FFmpeg run if an id was stored and the composer if it is flagged as running,
     * then resets the progress and closes the dialog. Exceptions are ignored, so a failed cancel
     * still reaches the dismiss when possible.
     */
    internal fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            if (mIsRunningMp4) {
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Shared failure path for the size check, scaling and FFmpeg. It posts to the UI thread, so it
     * can be called from the worker and callback threads used above, then stops any running work,
     * removes the partial output and temp files, and shows an error toast.
     */
    internal fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_ffmpeg_error))
            }
        } catch (e: Exception) {

        }
    }
}
