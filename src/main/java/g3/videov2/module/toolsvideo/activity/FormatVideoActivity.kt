/*
 * Shows a video picked by the caller in an ExoPlayer preview and converts it into the container
 * the user selects: MP4, MOV or VOB. onCreate binds the views and wires the buttons, then asks for
 * storage permission. Once permission is granted, setUpPlayer copies the input, preselects its
 * format, reads its duration and builds the player. The convert button starts formatVideo on a
 * worker thread. It may first rescale with Mp4Composer into a temp file, then hands the result to
 * runFFMPEG, and both stages report into one progress dialog split by mProcessStep1. The dialog's
 * back action, failures and onDestroy cancel any running stage and delete temp and partial files.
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
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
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
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.ObservableEmitter

import java.io.File
import java.util.Locale
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

open class FormatVideoActivity : AppCompatActivity() {
    /**
     * View references are nullable and stay null until onCreate binds them with findViewById, so
     * every use after that either null-checks or asserts with !!.
     */
    var formatVideoLayoutPlayVideo: RelativeLayout? = null
    var toolVideoExoPlayerControllerPlayPause: ImageView? = null
    var formatVideoLayoutBack: RelativeLayout? = null
    var formatVideoLayoutReverse: LinearLayout? = null
    var formatVideoLayoutVob: LinearLayout? = null
    var formatVideoLayoutMov: LinearLayout? = null
    var formatVideoLayoutMp4: LinearLayout? = null
    var formatVideoImgVob: ImageView? = null
    var formatVideoImgMov: ImageView? = null
    var formatVideoImgMp4: ImageView? = null
    var formatVideoVideoPlayer: PlayerView? = null
    var formatVideoControls: CustomPlayerControlView? = null
    var formatVideoVideoLoading: RelativeLayout? = null
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Playback position in milliseconds. pausePlayer and the scrub listener save it, and
     * resumePlayer seeks back to it before playing.
     */
    public var mCurrentVideo: Long = 0
    /**
     * Base path with no extension; mVideoType is appended to it. It and mPathTemp read the clock
     * separately, so they can be the same string, and the extension appended to each is what keeps
     * the two files apart.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Format_${System.currentTimeMillis()}"
    /**
     * Base path for the rescaled intermediate file; mDefaultVideoType is appended to it.
     */
    var mPathTemp = "/storage/emulated/0/DCIM/Render/Format_${System.currentTimeMillis()}"
    /**
     * Replaced in setUpPlayer with a private copy when the intent carries INTENT_VIDEO_PATH;
     * otherwise this initial value is what the player and converter use.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"

    var mDialogRender: DialogRender? = null
    var mDurationVideo: Long = 0
    /**
     * Stays 0 until runFFMPEG stores an id, and dismissRender only calls FFmpeg.cancel when it is
     * non-zero.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Set only when setUpPlayer made a copy, so onDestroy deletes the copy and never the file the
     * caller passed in.
     */
    private var mPathInCopied = false
    /**
     * Target extension chosen by the user. It is empty until a format button is pressed, and the
     * convert button refuses to start while it is empty.
     */
    var mVideoType: String = ""
    /**
     * Extension of the input file, used for the temp file name and for the same-format check. It
     * holds ".mp4" until setUpPlayer reads the real one.
     */
    var mDefaultVideoType: String = ".mp4"
    /**
     * True while Mp4Composer is working, so dismissRender knows there is a composer to cancel.
     */
    var mIsRunningMp4 = false
    var mMp4Composer: Mp4Composer? = null
    /**
     * Share of the dialog's 0–100 progress taken by the scaling stage. A value of 100 means there
     * is no scaling stage and FFmpeg fills the whole bar.
     */
    var mProcessStep1 = 100f
    /**
     * Called with the output path after FFmpeg succeeds and the media scan finishes; while it is
     * null, success only closes the dialog.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.format_video_activity)
        formatVideoLayoutPlayVideo = findViewById(R.id.formatVideoLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        formatVideoLayoutBack = findViewById(R.id.formatVideoLayoutBack)
        formatVideoLayoutReverse = findViewById(R.id.formatVideoLayoutReverse)
        formatVideoLayoutVob = findViewById(R.id.formatVideoLayoutVob)
        formatVideoLayoutMov = findViewById(R.id.formatVideoLayoutMov)
        formatVideoLayoutMp4 = findViewById(R.id.formatVideoLayoutMp4)
        formatVideoImgVob = findViewById(R.id.formatVideoImgVob)
        formatVideoImgMov = findViewById(R.id.formatVideoImgMov)
        formatVideoImgMp4 = findViewById(R.id.formatVideoImgMp4)
        formatVideoVideoPlayer = findViewById(R.id.formatVideoVideoPlayer)
        formatVideoControls = findViewById(R.id.formatVideoControls)
        formatVideoVideoLoading = findViewById(R.id.formatVideoVideoLoading)

        // The dialog's back action cancels whichever stage is running, then removes the partial
        // output and the temp file so no half-written video is left.
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                    ToolsVideoUtils.removeFile("$mPathOut${mVideoType}")
                    ToolsVideoUtils.removeFile("$mPathTemp${mDefaultVideoType}")
                } catch (e: Exception) {
                }
            }
        })
        // Makes the preview area a square whose side is the screen width in pixels.
        ToolsVideoUtils.resizeViewByPixel(
                formatVideoLayoutPlayVideo!!,
                ToolsVideoUtils.displayMetrics.widthPixels,
                ToolsVideoUtils.displayMetrics.widthPixels
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                toolVideoExoPlayerControllerPlayPause!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View, event: MotionEvent) {
                        // Toggles on playWhenReady; a tap before the player exists does nothing.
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
                formatVideoLayoutBack!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View, event: MotionEvent) {
                        onBackPressed()
                    }
                })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                formatVideoLayoutReverse!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View, event: MotionEvent) {
                        // The conversion starts only if a format is selected and it differs from
                        // the input's extension, ignoring case. A ".MP4" input with MP4 selected
                        // is therefore rejected.
                        if (mVideoType.isEmpty()) {
                            ToolsVideoUtils.showToast(
                                    this@FormatVideoActivity,
                                    resources.getString(R.string.tools_video_error_not_select_format)
                            )
                        } else {
                            if (mVideoType.equals(mDefaultVideoType, ignoreCase = true)) {
                                ToolsVideoUtils.showToast(
                                        this@FormatVideoActivity,
                                        resources.getString(R.string.tools_video_error_format)
                                )
                            } else {
                                // Pausing saves the position and stops playback before the
                                // long-running conversion and its dialog take over.
                                pausePlayer()
                                mDialogRender?.showDialog()
                                formatVideo(
                                        mPathIn,
                                        "${mPathTemp}${mDefaultVideoType}",
                                        "${mPathOut}${mVideoType}"
                                )
                            }
                        }
                    }
                })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                formatVideoLayoutVob!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View, event: MotionEvent) {
                        setFormatVOB()
                    }
                })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                formatVideoLayoutMov!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View, event: MotionEvent) {
                        setFormatMOV()
                    }
                })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                formatVideoLayoutMp4!!,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View, event: MotionEvent) {
                        setFormatMP4()
                    }
                })
        // Asked last so every view and listener is ready. The player is only built from the grant
        // callbacks.
        requestMultiplePermissionWithListener()
    }

    private fun requestMultiplePermissionWithListener() {
        // 2001 is the request code that onRequestPermissionsResult passes to
        // handleOnRequestPermissionResult, so both places must use the same value.
        requestPermissionsActivity(
                this,
                PermissionConstants.listPermissionsStorage,
                2001,
                object : RequestPermissionListener {
                    // The dialog either opens the app settings, whose return is caught in
                    // onActivityResult, or closes the activity.
                    override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                        PermissionAppUtils.showDialogDenied(
                                this@FormatVideoActivity,
                                { openAppSetting() },
                                { finish() }
                        )
                    }

                    // Accepting the rationale dialog asks for permission again; declining it
                    // closes the activity.
                    override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                        PermissionAppUtils.showDialogAllow(
                                this@FormatVideoActivity,
                                { requestPermission() },
                                { finish() }
                        )
                    }

                    override fun onPermissionGranted() {
                        setUpPlayer()
                    }
                }
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant from the system dialog leads to setUpPlayer; any refusal closes the activity,
        // because nothing works without storage access.
        handleOnRequestPermissionResult(this, 2001, requestCode, permissions, grantResults, object : PermissionResultListener {
            override fun onPermissionGranted() {
                setUpPlayer()
            }

            override fun onPermissionRationaleShouldBeShown() {
                finish()
            }

            override fun onPermissionPermanentlyDenied() {
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the settings screen runs the whole permission check again, since the
        // user may or may not have granted access there.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }


    private fun setUpPlayer() {
        BaseRx().observableCreate(
                { emitter: ObservableEmitter<String> ->
                    try {
                        // Without this extra, mPathIn keeps its initial value, no format is
                        // preselected and mDurationVideo stays 0.
                        val path = intent.getStringExtra("INTENT_VIDEO_PATH")
                        if (path != null) {
                            // Works on a copy so the caller's file is never changed; the copy is
                            // deleted in onDestroy.
                            mPathIn = ToolsVideoUtils.copyFileFromSdToDir(path, this)
                            mPathInCopied = true
                            val file = File(mPathIn)
                            val fileExtension = ".${file.extension.lowercase(Locale.ROOT)}"
                            // Only .mov and .mp4 inputs preselect a button, and any other
                            // extension leaves the choice empty. Because the preselected format
                            // equals the input's, the convert button rejects it until the user
                            // picks another.
                            when (fileExtension) {
                                ".mov" -> {
                                    setFormatMOV()
                                }
                                ".mp4" -> {
                                    setFormatMP4()
                                }
                            }
                            // This keeps the real extension case, such as ".MP4". The switch above
                            // compares in lowercase, so a differently cased file selects MP4, and
                            // the button compares it with mDefaultVideoType ignoring case.
                            mDefaultVideoType = ".${file.extension}"
                            // The duration value is divided by 1000 and truncated, so 2500 becomes
                            // 2 and anything under 1000 becomes 0.
                            mDurationVideo =
                                    (ToolsVideoUtils.getMediaDuration(this, file) / 1000f).toLong()
                            // Raising 0 to 1 keeps the divisor of the FFmpeg progress formula
                            // above zero.
                            if (mDurationVideo < 1) {
                                mDurationVideo = 1
                            }
                        }
                    } catch (t: Throwable) {
                        // Failures are only logged. The emission below still happens, so the
                        // player is built from whatever mPathIn holds.
                        t.printStackTrace()
                    }
                    // The emitted string is not read by the completion block below.
                    emitter.onNext("mListBitmap")
                },
                {
                    // The player must exist before buildMediaSource, which asserts
                    // mSimpleExoPlayer is non-null.
                    initializePlayer()
                    val uri: Uri = Uri.parse(mPathIn)
                    buildMediaSource(uri)
                },
                {
                }
        )
    }

    private fun initializePlayer() {
        // The null check keeps a second permission grant from creating another player.
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            DefaultRenderersFactory(this)

            // Create the player
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                    this,
                    trackSelector,
                    loadControl
            )
            // The custom control view is bound to the same player instance as the PlayerView, so
            // scrubbing moves what is on screen.
            formatVideoVideoPlayer!!.player = mSimpleExoPlayer
            formatVideoControls?.setPlayer(formatVideoVideoPlayer!!.player)
            // Scrubbing pauses playback at the start. At the end the new position is stored in
            // mCurrentVideo, so the next resumePlayer continues from where the user dropped the
            // thumb.
            formatVideoControls?.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }


            })
        }
    }

    private fun buildMediaSource(mUri: Uri) {
        // Reads the local file through a default data source; the user agent string only matters
        // for network URIs.
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mUri)

        // Prepare the player with the source.
        mSimpleExoPlayer!!.prepare(videoSource)
        // Each call adds another listener, and setUpPlayer is the only caller.
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error shows a toast and closes the activity.
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        // The loading overlay is hidden once the first frame can play.
                        formatVideoVideoLoading!!.visibility = View.GONE
                    }
                    // At the end, playback stops and rewinds to 0, so the next play starts from
                    // the beginning.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    else -> {
                        formatVideoVideoLoading!!.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Setting the field to null after release lets initializePlayer build a fresh player and makes
     * repeated calls harmless.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * The position is saved before playWhenReady is cleared, so resumePlayer can seek back to the
     * exact frame.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Seeks to the saved position first, which also applies a scrub made while paused.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the activity leaves the foreground.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        // Clearing the global FFmpeg statistics callback stops later progress events from reaching
        // this finished activity.
        Config.enableStatisticsCallback(null)
        // Removes the private input copy and the intermediate file. The converted output is kept.
        if (mPathInCopied) ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile("${mPathTemp}${mDefaultVideoType}")
    }

    /**
     * The selected icon is set after setSelectedFormat, which resets all three icons; in the other
     * order the highlight would be overwritten. The same holds for the VOB and MP4 setters.
     */
    fun setFormatMOV() {
        setSelectedFormat(formatVideoLayoutMov!!)
        formatVideoImgMov?.setImageResource(R.drawable.tools_video_ic_mov_selected)
        mVideoType = ".mov"
    }

    fun setFormatVOB() {
        setSelectedFormat(formatVideoLayoutVob!!)
        formatVideoImgVob?.setImageResource(R.drawable.tools_video_ic_vob_selected)
        mVideoType = ".vob"
    }

    fun setFormatMP4() {
        setSelectedFormat(formatVideoLayoutMp4!!)
        formatVideoImgMp4?.setImageResource(R.drawable.tools_video_ic_mp4_selected)
        mVideoType = ".mp4"
    }

    /**
     * Resets all three format backgrounds and icons, then highlights only the given view, so
     * exactly one option looks selected.
     */
    fun setSelectedFormat(view: View) {
        formatVideoLayoutVob?.background =
            resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        formatVideoLayoutMov?.background =
            resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        formatVideoLayoutMp4?.background =
            resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        formatVideoImgVob?.setImageResource(R.drawable.tools_video_ic_vob)
        formatVideoImgMov?.setImageResource(R.drawable.tools_video_ic_mov)
        formatVideoImgMp4?.setImageResource(R.drawable.tools_video_ic_mp4)
        view.background =
            resources.getDrawable(R.drawable.tools_video_bg_format_selected)
    }

    fun errorVideoAndExitAct() {
        // Wrapped in runOnUiThread so it can be called from any thread, such as a player callback.
        runOnUiThread {
            ToolsVideoUtils.showToast(
                    this@FormatVideoActivity,
                    this@FormatVideoActivity.resources.getString(R.string.tools_video_exo_error)
            )
            formatVideoVideoLoading!!.visibility = View.GONE
            finish()
        }
    }

    /**
     * Cancels whichever stage is active, zeroes the dialog for the next run and hides it. Clearing
     * mIsRunningMp4 before cancel means a second call does not cancel the composer again.
     */
    fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) FFmpeg.cancel(mFFMPEGExecutionId)
            if (mIsRunningMp4) {
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    fun errorFFMPEG() {
        try {
            // Posted to the UI thread because it is called from worker threads and from FFmpeg and
            // composer callbacks. It also deletes both the partial output and the temp file.
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile("${mPathOut}${mVideoType}")
                ToolsVideoUtils.removeFile("${mPathTemp}$mDefaultVideoType")
                ToolsVideoUtils.showToast(
                        this,
                        resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: Exception) {
        }
    }

    fun formatVideo(pathIn: String, pathTemp: String, pathOut: String) {
        // calculatorSizeScale and the stages after it run off the main thread; a failure anywhere
        // ends in errorFFMPEG.
        Thread {
            try {
                ToolsVideoUtils.calculatorSizeScale(
                        this,
                        pathIn,
                        { isComposer, width, height ->
                            if (isComposer) {
                                // Scaling takes the first 30% of the progress, FFmpeg the rest
                                mProcessStep1 = 30f
                                // Scaling writes the temp file, and its path is passed to
                                // runFFMPEG as the input. Composer progress of 50 shows as 50 ×
                                // 0.3 = 15 in the dialog.
                                videoScaleWidthMp4Composer(
                                        pathIn,
                                        pathTemp,
                                        width,
                                        height,
                                        { progress ->
                                            mDialogRender?.setProgress((progress.toFloat() * (mProcessStep1 / 100f)).toInt())
                                        },
                                        { pathOutTemp ->
                                            runFFMPEG(pathOutTemp, pathOut)
                                        },
                                        {
                                            // A cancelled composer is treated like a failure:
                                            // files are removed and the error toast is shown.
                                            errorFFMPEG()
                                        },
                                        {
                                            errorFFMPEG()
                                        })
                            } else {
                                // Resetting to 100 keeps a value of 30 left over from an earlier
                                // scaled run from skewing this run's progress.
                                mProcessStep1 = 100f
                                runFFMPEG(pathIn, pathOut)
                            }
                        },
                        {
                            errorFFMPEG()
                        })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    fun videoScaleWidthMp4Composer(
            pathIn: String, pathOut: String,
            scaleWidthVideo: Int,
            scaleHeightVideo: Int,
            onProcess: ((Int) -> Unit),
            onSuccess: ((String) -> Unit),
            onCanceled: (() -> Unit),
            onFailed: (() -> Unit)
    ) {
        try {
            // The flag is raised before start so that dismissRender can cancel the composer as
            // soon as it exists.
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                    .size(scaleWidthVideo, scaleHeightVideo)
                    .listener(object : Mp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            // Turns the composer's fraction into a percentage: 0.5 becomes 50.
                            onProcess((progress * 100).toInt())
                        }

                        override fun onCurrentWrittenVideoTime(timeUs: Long) {
                        }

                        override fun onCompleted() {
                            // Success is delivered on the UI thread after clearing the running
                            // flag; runFFMPEG then starts its own worker thread.
                            runOnUiThread {
                                mIsRunningMp4 = false
                                onSuccess(pathOut)
                            }
                        }

                        override fun onCanceled() {
                            onCanceled()
                        }

                        override fun onFailed(exception: Exception) {
                            onFailed()
                        }
                    })
                    .start()
        } catch (e: Exception) {
            // If building or starting the composer throws, the flag is cleared and the failure
            // path runs, just as for a failed encode.
            mIsRunningMp4 = false
            onFailed()
        }
    }

    fun runFFMPEG(pathIn: String, pathOut: String) {
        Thread {
            try {
                // Converts the duration from seconds to milliseconds as the 100% mark for FFmpeg
                // progress. For example, 10 s becomes 10000.
                val mTimeVideos = (mDurationVideo * 1000).toFloat()
                // Video is stream-copied into the container implied by the extension of pathOut,
                // so the selected extension decides the output format; VOB (MPEG-PS) can't hold
                // H.264, so it is encoded to MPEG-2 there.
                val codec = if (pathOut.endsWith(ToolsVideoConstant.VIDEO_TYPE_VOB)) "mpeg2video" else "copy"
                // -y overwrites an existing output file. -q:v 2 only affects the MPEG-2 encode,
                // because a stream copy does not re-encode video.
                val cmd =
                        "-y -i '$pathIn'  -q:v 2  -c:v $codec $pathOut "
                Log.e("TAG", "cmd : $cmd")
                // Resets the statistics so values from an earlier run don't feed this run's
                // progress.
                Config.resetStatistics();
                // With a 10000 ms video and 5000 ms processed, progress is 50 without scaling.
                // With a scaling step of 30 it is 30 + 0.5 × 70 = 65.
                Config.enableStatisticsCallback {
                    // Progress continues from where the scaling step stopped
                    var progress = if (mProcessStep1 == 100f) {
                        ((it.time / mTimeVideos) * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + ((it.time / mTimeVideos) * (100f - mProcessStep1))).toInt()
                    }
                    runOnUiThread {
                        // FFmpeg time can pass the truncated duration: for a 10.9 s video stored
                        // as 10, 10900 ms gives 109, which is capped at 100.
                        if (progress > 100) {
                            progress = 100
                        }
                        mDialogRender?.setProgress(progress)
                    }
                }
                // The returned id is kept so dismissRender can cancel this execution.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmd) { executionId, returnCode ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After a 2000 ms pause at 100%, the output is handed to the media
                                // scanner. The dialog closes and the success listener runs only in
                                // the scan callback.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(
                                            this, pathOut
                                    ) {
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    }
                                }, 2000)
                            }
                        }
                        // Cancellation takes the same path as failure, so cancelling from the
                        // dialog also deletes files and shows the error toast.
                        Config.RETURN_CODE_CANCEL -> {
                            errorFFMPEG()
                        }
                        else -> {
                            errorFFMPEG()
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception while building or launching the command is reported through the
                // same failure path as a failed execution.
                errorFFMPEG()
            }


        }.start()
    }
}
