/*
 * Lets the user choose a playback speed for a video, previews it in ExoPlayer at that speed, and
 * renders a re-timed copy with FFmpeg. Once storage permission is granted, setUpPlayer copies the
 * intent's video, reads its duration and then builds the player. The duration seek bar sets
 * mSpeedOfVideo, which drives the preview playback parameters, the speed-scaled time labels and
 * the FFmpeg filters. Saving runs fasVideo: a probe of the input decides whether an Mp4Composer
 * resize pass writes mPathTemp first, and runFFMPEG then writes the output while mDialogRender
 * shows progress across both passes. dismissRender, errorFFMPEG and onDestroy share
 * mFFMPEGExecutionId, mIsRunningMp4 and the path fields to cancel work and delete files.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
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
import g3.videov2.module.toolsvideo.appinterface.OnCustomDurationSeekBarListener
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomDurationSeekBarView
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.ObservableEmitter

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * Declared open so other activities can extend it; mOnSuccessFFMPEGListener is the hook through
 * which a finished render is reported.
 */
open class FASVideoActivity : AppCompatActivity() {

    /**
     * Playback multiplier from the seek bar. Time labels divide by it, it is the atempo value, and
     * its reciprocal is the setpts factor. The value 1 means unchanged, and save refuses it.
     */
    var mSpeedOfVideo = 1f
    /**
     * Input length after getMediaDuration is divided by 1000, in the same units that
     * convertDurationFormat receives. It is clamped to at least 1 so that max in runFFMPEG is
     * never zero.
     */
    var mDurationVideo: Long = 0
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    var mDialogRender: DialogRender? = null
    /**
     * Player position in milliseconds, stored by pausePlayer and restored by resumePlayer's seek.
     */
    var mCurrentVideo: Long = 0

    var fasVideoLayoutPlayVideo: RelativeLayout? = null
    var fasVideoVideoLoading: RelativeLayout? = null
    var toolVideoExoPlayerControllerPlayPause: ImageView? = null
    var fasVideoLayoutBack: RelativeLayout? = null
    var fasVideoDurationSeekBar: CustomDurationSeekBarView? = null
    var exo_duration_speed: TextView? = null
    var fasVideoLayoutSave: RelativeLayout? = null
    var toolsVideoExoPlayerControlLayoutTimeRoot: RelativeLayout? = null
    var toolsVideoExoPlayerControlLayoutTimeSpeed: RelativeLayout? = null

    var fasVideoVideoPlayer: PlayerView? = null
    var fasVideoControls: CustomPlayerControlView? = null
    var exo_position_speed: TextView? = null

    /**
     * Each path gets the construction timestamp, so every activity instance gets its own output
     * and temp names.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/FAS_" + System.currentTimeMillis() + ".mp4"

    var mPathTemp = "/storage/emulated/0/DCIM/Render/FAS_Temp_" + System.currentTimeMillis() + ".mp4"

    /**
     * Default input. setUpPlayer replaces it with a copy when the intent supplies a path.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/TestSpeed.mp4"

    /**
     * Stays 0 until an FFmpeg run starts; dismissRender only cancels when it is non-zero.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Set only after the copy succeeds, so onDestroy deletes mPathIn only when it is this
     * activity's own copy.
     */
    private var mPathInCopied = false
    var mMp4Composer: Mp4Composer? = null

    /**
     * Percent of the progress bar given to the resize pass: 30 when it runs, 100 when FFmpeg fills
     * the whole bar alone.
     */
    var mProcessStep1 = 100f
    /**
     * Chooses whether the FFmpeg command filters and maps an audio stream.
     */
    var mHasSound: Boolean = true
    /**
     * True while the composer is running, so dismissRender knows to cancel it.
     */
    var mIsRunningMp4 = false

    /**
     * Creates the player only once; the null guard makes repeated calls do nothing. Both the
     * PlayerView and the custom controls are bound to the same instance.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)

            fasVideoVideoPlayer!!.player = mSimpleExoPlayer

            fasVideoControls?.player = fasVideoVideoPlayer!!.player

            // Scrubbing pauses playback. On release, the player's new position is copied into
            // mCurrentVideo so resumePlayer continues from the scrubbed point.
            fasVideoControls?.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })

            // Shows the position on the sped-up timeline: a position of 8000 ms at speed 2 gives
            // 8000 / 2 / 1000 = 4, which is formatted as the label.
            fasVideoControls?.setProgressUpdateListener(object :
                CustomPlayerControlView.ProgressUpdateListener {
                override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
                    exo_position_speed?.text =
                        ToolsVideoUtils.convertDurationFormat((position / mSpeedOfVideo / 1000F).toInt())
                }
            })
        }
    }

    /**
     * Needs initializePlayer to have run first, because the player is dereferenced with !!. A new
     * listener is added on every call.
     */
    private fun buildMediaSource(mUri: Uri) {

        val bandwidthMeter = DefaultBandwidthMeter()

        val dataSourceFactory =
            DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter
            )

        val mediaSource: MediaSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)

        mSimpleExoPlayer!!.prepare(mediaSource)

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            // Any playback error shows a toast and closes the activity.
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {

                    }
                    Player.STATE_BUFFERING -> {

                    }
                    // The loading overlay is hidden once the player is ready; idle and buffering
                    // leave it unchanged.
                    Player.STATE_READY -> {
                        fasVideoVideoLoading!!.visibility = View.GONE
                    }
                    // At the end, pause and rewind to 0 so the next play starts over. The position
                    // pausePlayer stored is overwritten here.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    else -> {
                        fasVideoVideoLoading!!.visibility = View.GONE
                    }

                }
            }
        })
    }

    /**
     * Affects only the preview; the render reads mSpeedOfVideo on its own.
     */
    private fun setSpeedExo(speed: Float) {
        val playbackParameters = PlaybackParameters(speed)
        mSimpleExoPlayer?.playbackParameters = playbackParameters
    }

    /**
     * Nulls the field so the pause and resume helpers and the guard in initializePlayer treat the
     * player as gone.
     */
    private fun releasePlayer() {
        mSimpleExoPlayer?.let {
            it.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Stores the current position before stopping, so resumePlayer can seek back to it.
     */
    private fun pausePlayer() {
        mSimpleExoPlayer?.let {
            mCurrentVideo = it.currentPosition
            it.playWhenReady = false
            it.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Seeks to mCurrentVideo before playing, so a scrub or the end-of-video reset takes effect.
     */
    private fun resumePlayer() {
        mSimpleExoPlayer?.let {
            it.seekTo(mCurrentVideo)
            it.playWhenReady = true
            it.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    /**
     * Two blocks are passed to BaseRx.observableCreate. The first copies the input, reads its
     * duration and emits one item even if the copy fails. The second updates the labels and builds
     * the player.
     */
    private fun setUpPlayer() {
        BaseRx().observableCreate({ emitter: ObservableEmitter<String> ->
            try {
                // Without this extra, mPathIn keeps its default and mDurationVideo stays 0.
                val uri = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (uri != null) {
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(uri, this@FASVideoActivity)
                    mPathInCopied = true
                    mDurationVideo =
                        (ToolsVideoUtils.getMediaDuration(
                            this@FASVideoActivity,
                            File(mPathIn)
                        ) / 1000F).toLong()
                    // For example, a 0.6 s clip truncates to 0 and is raised to 1.
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1
                    }
                }
            } catch (throwable: Throwable) {
                // Failures are only printed. The player is still built for whatever mPathIn holds,
                // and any load error then closes the activity.
                throwable.printStackTrace()
            }
            emitter.onNext("mListBitmap")
        }, {

            // Replaces the normal time group with the speed-scaled one. For example, a duration of
            // 10 at speed 2 shows 5.
            toolsVideoExoPlayerControlLayoutTimeRoot?.visibility = View.GONE
            toolsVideoExoPlayerControlLayoutTimeSpeed?.visibility = View.VISIBLE
            exo_duration_speed?.text =
                ToolsVideoUtils.convertDurationFormat((mDurationVideo / mSpeedOfVideo).toInt())

            initializePlayer()

            val uri = Uri.parse(mPathIn)
            buildMediaSource(uri)
        }, {
        })
    }

    /**
     * Probes the input on a new thread. With a video track, it resizes to newWidth x newHeight
     * into pathTemp, then runs FFmpeg from pathTemp to pathOut. Without one, it runs FFmpeg
     * directly from pathIn to mPathOut. Cancel, failure and exceptions all end in errorFFMPEG.
     */
    fun fasVideo(pathIn: String, pathTemp: String, pathOut: String) {
        val thread = Thread {
            try {
                ToolsVideoUtils.calculatorSizeScaleMp4VisualWithCheckSound(this@FASVideoActivity,
                    pathIn,
                    onSuccess = { hasSound: Boolean, hasVideo: Boolean, newWidth: Int, newHeight: Int ->
                        mHasSound = hasSound
                        if (hasVideo) {
                            mProcessStep1 = 30F
                            // Composer progress is scaled into the first 30%: a progress of 50
                            // becomes 50 * 0.3 = 15 on the dialog.
                            videoScaleWidthMp4Composer(pathIn,
                                pathTemp,
                                newWidth,
                                newHeight,
                                onProcess = { progress: Int ->
                                    val newProgress = (progress * (mProcessStep1 / 100f)).toInt()
                                    runOnUiThread {
                                        mDialogRender?.setProgress(newProgress)
                                    }
                                },
                                onSuccess = { pathTemp ->
                                    runFFMPEG(pathTemp, pathOut)
                                },
                                onCanceled = {
                                    errorFFMPEG()
                                },
                                onFailed = {
                                    errorFFMPEG()
                                })
                        } else {
                            // No resize pass, so FFmpeg progress maps onto the full bar.
                            mProcessStep1 = 100f
                            runFFMPEG(pathIn, mPathOut)
                        }

                    },
                    onFailed = {
                        errorFFMPEG()
                    })
            } catch (e: Exception) {
                errorFFMPEG()
            }

        }
        thread.start()
    }

    /**
     * mIsRunningMp4 is set before the composer starts, so dismissRender can cancel it. If building
     * or starting throws, the flag is cleared and onFailed is called right away.
     */
    private fun videoScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: (progress: Int) -> Unit,
        onSuccess: (String) -> Unit,
        onCanceled: () -> Unit,
        onFailed: () -> Unit
    ) {
        try {
            mIsRunningMp4 = true

            mMp4Composer = null

            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // The composer's progress is treated as a fraction: 0.456 becomes 45.
                        val progressInt = (progress * 100).toInt()
                        onProcess.invoke(progressInt)
                    }

                    override fun onCompleted() {
                        // onCompleted clears the running flag on the UI thread before chaining
                        // onSuccess. runFFMPEG then starts its own thread.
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

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {

                    }
                })
                .start()
        } catch (e: Exception) {
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    /**
     * Builds the FFmpeg command, installs a statistics callback for progress and runs the command
     * asynchronously. On success it shows 100, waits 2000 ms, scans the output into the media
     * store, then dismisses the dialog and notifies mOnSuccessFFMPEGListener.
     */
    fun runFFMPEG(pathIn: String, pathOut: String) {
        val threadFFmpeg = Thread {
            try {
                val TAG = "TAG"
                // For mSpeedOfVideo 2, speed is 0.5. setpts=0.5*PTS halves the video timestamps so
                // it plays twice as fast, and atempo=2.0 speeds the audio by the same ratio.
                val speed = 1 / mSpeedOfVideo
                // Expected output length in milliseconds: 10 * 1000 * 0.5 = 5000 for a 10 s clip
                // at speed 2.
                val max = (mDurationVideo * 1000 * speed)

                val cmdFas = StringBuilder()

                // With sound, both streams are filtered and mapped. Without sound, only the video
                // chain is used, because [0:a] would name a stream that isn't there. -y lets
                // FFmpeg overwrite an existing output.
                if (mHasSound) {
                    cmdFas.append(
                        "-y -i '" + pathIn + "' -filter_complex \"[0:v]setpts=" +
                                speed + "*PTS[v];[0:a]atempo=" + mSpeedOfVideo + "[a]\" " +
                                "-map \"[v]\" -map \"[a]\"  -q:v 2  " + pathOut
                    )
                } else {
                    cmdFas.append(
                        "-y -i '" + pathIn + "' -filter_complex \"[0:v]setpts=" +
                                speed + "*PTS[v]\" " +
                                "-map \"[v]\"  -q:v 2  " + pathOut
                    )
                }

                Log.e(TAG, "cmdFas : $cmdFas")

                // Resetting clears the previous run's time. The callback is replaced on every run,
                // and onDestroy removes it.
                Config.resetStatistics()
                // With max 5000 and a statistics time of 2500, no resize pass gives 50, and a 30%
                // resize pass gives 30 + 0.5 * 70 = 65.
                Config.enableStatisticsCallback {
                    // When a scaling step ran first, this step fills the rest of the progress bar
                    var progress: Int = if (mProcessStep1 == 100f) {
                        ((it.time / max) * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + (it.time / max) * (100 - mProcessStep1)).toInt()
                    }

                    runOnUiThread {
                        // Caps the value at 100 in case the statistics time runs past max.
                        if (progress > 100) {
                            progress = 100
                        }
                        mDialogRender?.setProgress(progress)
                    }
                }

                // The id is kept so dismissRender can cancel this run.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmdFas.toString()) { executionId, returnCode ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)

                                // The dialog stays open through a 2000 ms delay and the media
                                // scan; it is dismissed only in the scan callback.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        ToolsVideoUtils.scanFileMedia(
                                            this@FASVideoActivity,
                                            pathOut
                                        ) {
                                            dismissRender()
                                            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                        }
                                    }, 2000
                                )
                            }
                        }
                        // Cancel and any non-success code both delete the output and temp files
                        // through errorFFMPEG.
                        Config.RETURN_CODE_CANCEL -> {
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
        }
        threadFFmpeg.start()
    }

    /**
     * Cancels FFmpeg if a run was started and the composer if it is flagged running, then resets
     * and hides the dialog. Exceptions are swallowed so the success, error, back and onDestroy
     * paths can all call it.
     */
    private fun dismissRender() {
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
     * Wrapped in runOnUiThread so it can also be called from background callbacks. It hides the
     * loading overlay before finishing.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this@FASVideoActivity,
                resources.getString(R.string.tools_video_exo_error)
            )
            fasVideoVideoLoading!!.visibility = View.GONE
            finish()
        }
    }

    /**
     * Callers run on worker threads, so the dismiss, the deletion of mPathOut and mPathTemp, and
     * the toast all happen on the UI thread.
     */
    private fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()

                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)

                ToolsVideoUtils.showToast(
                    this@FASVideoActivity,
                    resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * If left null, a successful render only closes the dialog.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    /**
     * Request code 2001 must match the one passed in onRequestPermissionsResult.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(this@FASVideoActivity,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // Allow asks for the permission again; deny closes the activity.
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@FASVideoActivity, onAllow = {
                        requestPermission.invoke()
                    }, onDeny = {
                        finish()
                    })
                }

                // The setting option opens the app settings. The return comes back through
                // onActivityResult, which asks again.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@FASVideoActivity, onSetting = {
                        openAppSetting.invoke()
                    }, onDeny = {
                        finish()
                    })
                }

            })
    }

    /**
     * Coming back from the settings screen re-runs the permission check, and a grant then calls
     * setUpPlayer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    /**
     * The window feature and fullscreen flag are set before setContentView, as Android requires.
     * Views, the dialog and listeners are wired before the permission request, so setUpPlayer
     * never runs against unbound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.fas_video_activity)

        fasVideoLayoutPlayVideo = findViewById(R.id.fasVideoLayoutPlayVideo)
        fasVideoVideoLoading = findViewById(R.id.fasVideoVideoLoading)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        fasVideoLayoutBack = findViewById(R.id.fasVideoLayoutBack)
        fasVideoDurationSeekBar = findViewById(R.id.fasVideoDurationSeekBar)
        exo_duration_speed = findViewById(R.id.exo_duration_speed)
        fasVideoLayoutSave = findViewById(R.id.fasVideoLayoutSave)
        toolsVideoExoPlayerControlLayoutTimeRoot =
            findViewById(R.id.toolsVideoExoPlayerControlLayoutTimeRoot)
        toolsVideoExoPlayerControlLayoutTimeSpeed =
            findViewById(R.id.toolsVideoExoPlayerControlLayoutTimeSpeed)

        fasVideoVideoPlayer = findViewById(R.id.fasVideoVideoPlayer)
        fasVideoControls = findViewById(R.id.fasVideoControls)
        exo_position_speed = findViewById(R.id.exo_position_speed)

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the dialog cancels the render and deletes any partial output and temp
        // file.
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

        // Makes the player area square, with both sides equal to the screen width.
        ToolsVideoUtils.resizeViewByPixel(
            fasVideoLayoutPlayVideo!!,
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )

        // Toggles playback based on playWhenReady; does nothing before the player exists.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    if (mSimpleExoPlayer != null) {
                        if (mSimpleExoPlayer?.playWhenReady == true) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            fasVideoLayoutBack!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }
            })

        // Dragging pauses playback; each change updates the label and the preview speed, then
        // resumes. For example, a duration of 10 at value 0.5 shows 20.
        fasVideoDurationSeekBar?.setOnCustomDurationSeekBarListener(object :
            OnCustomDurationSeekBarListener {
            override fun onStartChange() {
                pausePlayer()
            }

            override fun onChange(value: Float) {
                mSpeedOfVideo = value
                exo_duration_speed?.text =
                    ToolsVideoUtils.convertDurationFormat((mDurationVideo / mSpeedOfVideo).toInt())

                setSpeedExo(mSpeedOfVideo)
                resumePlayer()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            fasVideoLayoutSave!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Speed 1 would give the same timing as the input, so save shows an error
                    // instead.
                    if (mSpeedOfVideo == 1f) {
                        ToolsVideoUtils.showToast(
                            this@FASVideoActivity,
                            resources.getString(R.string.tools_video_error_speed)
                        )
                    } else {
                        // Pauses the preview, shows the progress dialog, then renders using the
                        // current path fields.
                        pausePlayer()
                        mDialogRender?.showDialog()
                        fasVideo(mPathIn, mPathTemp, mPathOut)
                    }
                }
            })

        //Check Permission
        requestMultiplePermissionWithListener()
    }

    /**
     * Stops playback when the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Releases the player, cancels any render, and removes the statistics callback so FFmpeg no
     * longer calls into this activity. It deletes the copied input and the temp file; mPathOut is
     * kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        dismissRender()
        Config.enableStatisticsCallback(null)

        // Guarded so the default input path is never deleted.
        if (mPathInCopied) ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)
    }

    /**
     * Uses the same code, 2001. A grant sets up the player; a permanent denial or a rationale
     * result closes the activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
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

}
