/*
 * Lets the user pick a range of a video and export that range's audio as an MP3 with FFmpeg. Once
 * the audio permission is granted, the incoming video is copied, its duration and thumbnail strip
 * are loaded, and an ExoPlayer is built for preview. The trim view's handles set mTrimStart and
 * mTrimEnd in whole seconds, and preview playback, scrubbing and export all read these values.
 * Saving pauses the preview, shows the render dialog and runs FFmpeg on a worker thread that
 * reports progress from its statistics callback. The dialog's back action, FFmpeg errors and
 * onDestroy share the cleanup of the running execution, the output file and the copied input.
 */
package g3.videov2.module.toolsvideo.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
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
import g3.videov2.module.toolsvideo.adapter.ImageForTrimAdapter
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * Screen state lives in mutable fields shared by the UI thread, the setup block, the conversion
 * thread and FFmpeg callbacks. Trim bounds are in seconds, while player positions such as
 * mCurrentVideo are in milliseconds, so conversions multiply by 1000.
 */
@SuppressLint("CheckResult", "ClickableViewAccessibility")
open class ConvertVideoToMp3Activity : AppCompatActivity() {
    var convertVideoToMp3RvImage: RecyclerView? = null
    var convertVideoToMp3LayoutBack: RelativeLayout? = null
    var convertVideoToMp3LayoutSave: RelativeLayout? = null
    var convertVideoToMp3CustomTimeLineImageTrimView: CustomTimeLineImageTrimView? = null
    var convertVideoToMp3LayoutPlayVideo: RelativeLayout? = null
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    var mImageForTrimAdapter: ImageForTrimAdapter? = null
    var mDurationVideo: Long = 0
    var mWidthItem: Int = 0
    /**
     * Position in milliseconds that pausePlayer saves and resumePlayer seeks back to.
     */
    var mCurrentVideo: Long = 0
    var mTrimStart = 0
    var mTrimEnd = 0
    var toolVideoExoPlayerControllerPlayPause: ImageView? = null
    var convertVideoToMp3LayoutLoading: ProgressBar? = null
    var convertVideoToMp3TvTotalDuration: TextView? = null
    var convertVideoToMp3VideoPlayer: PlayerView? = null
    var convertVideoToMp3Controls: CustomPlayerControlView? = null
    var convertVideoToMp3VideoLoading: RelativeLayout? = null
    var mListImage: ArrayList<Bitmap> = ArrayList()
    var mDialogRender: DialogRender? = null
    /**
     * Written by the conversion thread when FFmpeg starts, and read on the UI thread when the
     * render is dismissed.
     */
    @Volatile
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Set by the dialog's back action on the UI thread and checked by the conversion thread after
     * the execution id is assigned.
     */
    @Volatile
    private var mRenderCancelled = false
    /**
     * Becomes true only once mPathIn points to a private copy, so onDestroy deletes that copy and
     * never the default path.
     */
    private var mPathInCopied = false
    var mHandlerEndVideo: Handler = Handler(Looper.getMainLooper())
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    var mTrimMax: Float = 0f
    var titleButtonSave: TextView? = null
    /**
     * Fixed once per activity instance, so repeated saves on the same screen write to the same
     * file; the -y flag in the command lets FFmpeg overwrite it.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/ConvertVideoToMp3_" + System.currentTimeMillis()
        .toString() + ".mp3"
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.convert_video_to_mp3_activity)
        convertVideoToMp3LayoutPlayVideo = findViewById(R.id.convertVideoToMp3LayoutPlayVideo)
        convertVideoToMp3RvImage = findViewById(R.id.convertVideoToMp3RvImage)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        convertVideoToMp3LayoutBack = findViewById(R.id.convertVideoToMp3LayoutBack)
        convertVideoToMp3LayoutSave = findViewById(R.id.convertVideoToMp3LayoutSave)
        convertVideoToMp3CustomTimeLineImageTrimView =
            findViewById(R.id.convertVideoToMp3CustomTimeLineImageTrimView)
        convertVideoToMp3LayoutLoading = findViewById(R.id.convertVideoToMp3LayoutLoading)
        convertVideoToMp3TvTotalDuration = findViewById(R.id.convertVideoToMp3TvTotalDuration)
        convertVideoToMp3VideoPlayer = findViewById(R.id.convertVideoToMp3VideoPlayer)
        convertVideoToMp3Controls = findViewById(R.id.convertVideoToMp3Controls)
        convertVideoToMp3VideoLoading = findViewById(R.id.convertVideoToMp3VideoLoading)
        titleButtonSave = findViewById(R.id.titleButtonSave)

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the dialog flags the cancel, stops FFmpeg and deletes the partial MP3.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                mRenderCancelled = true
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }
        })

        // Makes the preview area a square with the screen's width on each side.
        ToolsVideoUtils.resizeViewByPixel(
            convertVideoToMp3LayoutPlayVideo!!,
            ToolsVideoUtils.displayMetrics.widthPixels, ToolsVideoUtils.displayMetrics.widthPixels
        )
        // Width of each thumbnail cell in the strip; setUpPlayer also passes it to the bitmap
        // loader.
        mWidthItem = ToolsVideoUtils.getWidthItemTrimPhoto(this, ToolsVideoUtils.COUNT_ITEM_TRIM_PHOTO, 76F)
        mImageForTrimAdapter = ImageForTrimAdapter(mListImage, mWidthItem)
        convertVideoToMp3RvImage?.adapter = mImageForTrimAdapter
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
            convertVideoToMp3LayoutBack!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }

            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            convertVideoToMp3LayoutSave!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    pausePlayer()
                    mDialogRender?.showDialog()
                    convertVideoToMp3(mTrimStart, mTrimEnd, mPathIn, mPathOut)
                }

            })

        // Nothing is loaded until permission is granted, because setUpPlayer runs only from the
        // grant callbacks.
        requestMultiplePermissionWithListener()
    }

    /**
     * Progress is reset to 0 so the next time the dialog opens it starts empty.
     */
    internal fun dismissRender() {
        FFmpeg.cancel(mFFMPEGExecutionId)
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }


    /**
     * Prepares the player with an extractor source for mUri. The listener hides the loading
     * overlay once the player reaches READY, and any playback error closes the screen.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)),
            bandwidthMeter
        )
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(videoSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {


            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {

                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        convertVideoToMp3VideoLoading!!.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                    }
                    else -> convertVideoToMp3VideoLoading!!.visibility = View.GONE
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        })

    }


    /**
     * Creates the player only once and hands it to both the PlayerView and the custom controls.
     * Starting a scrub pauses playback, and ending it clamps the position into the trim range.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector: TrackSelector = DefaultTrackSelector()
            val loadControl: LoadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            convertVideoToMp3VideoPlayer!!.player = mSimpleExoPlayer


            convertVideoToMp3Controls?.player = convertVideoToMp3VideoPlayer!!.player
            convertVideoToMp3Controls?.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    // Snap back to the trim start when scrubbed outside the trimmed range
                    var currentTime = mSimpleExoPlayer?.currentPosition!!
                    // Example: with a trim of 3 to 10 s, a scrub released at 12000 ms is past
                    // 10000, so playback seeks to 3000 ms.
                    if (currentTime < mTrimStart * 1000 || currentTime > mTrimEnd * 1000) {
                        currentTime = (mTrimStart * 1000).toLong()
                    }
                    mCurrentVideo = currentTime
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }

            })
        }
    }

    /**
     * Saves the current position and cancels the pending end-of-trim callback, so a paused preview
     * is not rewound later.
     */
    internal fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Request code 2001 must match the code that onRequestPermissionsResult passes to the result
     * handler.
     */
    private fun requestMultiplePermissionWithListener() {

        requestPermissionsActivity(
            this, PermissionConstants.listPermissionsAudio, 2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@ConvertVideoToMp3Activity,
                        { openAppSetting() },
                        { finish() }
                    )
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@ConvertVideoToMp3Activity,
                        { requestPermission() },
                        { finish() }
                    )
                }
            })

    }

    /**
     * Resumes from mCurrentVideo and schedules a stop at the trim end. The delay is the remaining
     * span in milliseconds: with an end of 10 s and a position of 4000 ms, the preview stops after
     * 6000 ms and rewinds to the trim start.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)
            // Clears any earlier end callback so that only one stop is pending.
            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // Stop and rewind to the trim start once playback reaches the trim end
            mHandlerEndVideo.postDelayed({
                pausePlayer()
                mCurrentVideo = (mTrimStart * 1000).toLong()
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }, (mTrimEnd * 1000 - mCurrentVideo))
        }
    }

    /**
     * Shows the trimmed length; a trim of 3 to 10 s displays a 7-second duration.
     */
    internal fun setTotalDuration() {
        convertVideoToMp3TvTotalDuration?.text =
            ToolsVideoUtils.convertDurationFormat(mTrimEnd - mTrimStart)
    }

    @SuppressLint("SetTextI18n")
    private fun setUpPlayer() {
        // The create block copies the video, reads its duration, wires the trim listeners and
        // loads thumbnails, then emits one placeholder string. The second block then shows the
        // duration and builds the player for mPathIn.
        BaseRx().observableCreate<String>(
            {
                // Runs in the BaseRx create block. Any failure is printed and closes the screen
                // without emitting.
                try {
                    val path = intent.getStringExtra("INTENT_VIDEO_PATH")
                    // Without the extra, mPathIn keeps its default value, nothing is copied and
                    // mPathInCopied stays false.
                    if (path != null) {
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(path, this)
                        mPathInCopied = true
                        // The duration is truncated to whole seconds: a raw 9750 becomes 9.
                        // mTrimMax keeps the fraction, 9.75, for the export rounding.
                        mDurationVideo =
                            (ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000F).toLong()
                        // A clip shorter than one second would truncate to 0, so it is raised to 1
                        // to give the trim view and mTrimEnd a non-empty range.
                        if (mDurationVideo < 1L) {
                            mDurationVideo = 1L
                        }
                        convertVideoToMp3CustomTimeLineImageTrimView?.setDuration(mDurationVideo.toInt())
                        mTrimMax = ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000F
                        mTrimEnd = mDurationVideo.toInt()
                        convertVideoToMp3CustomTimeLineImageTrimView?.setOnSetTimeOfStickerListener(
                            object :
                                CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
                                override fun onChangeEnd(seconds: Float) {
                                    pausePlayer()
                                    // Only the end handle changes here. Nothing is seeked, but the
                                    // next resume starts from the trim start.
                                    mTrimEnd = seconds.toInt()
                                    mCurrentVideo = (mTrimStart * 1000).toLong()
                                    setTotalDuration()
                                }

                                override fun onChangeStart(seconds: Float) {
                                    pausePlayer()
                                    // Handle positions are truncated to whole seconds, and
                                    // playback jumps to the new start right away.
                                    mTrimStart = seconds.toInt()
                                    mCurrentVideo = (mTrimStart * 1000).toLong()
                                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                                    setTotalDuration()
                                }
                            })
                        // The callback replaces the strip's bitmaps in place and hides the loading
                        // spinner once the thumbnails are ready.
                        ToolsVideoUtils.setImageBitmaps(
                            this,
                            Uri.parse(mPathIn),
                            mDurationVideo,
                            mWidthItem,
                            {
                                mListImage.clear()
                                mListImage.addAll(it)
                                mImageForTrimAdapter?.notifyDataSetChanged()
                                convertVideoToMp3LayoutLoading?.visibility = View.GONE
                            }
                        )
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    errorVideoAndExitAct()
                    return@observableCreate
                }
                // Reached only when setup did not throw, because the catch returns before this
                // line.
                it.onNext("mListBitmap")
            },
            {
                setTotalDuration()
                initializePlayer()
                val uri = Uri.parse(mPathIn)
                buildMediaSource(uri)
            },
            {

            }
        )

    }

    /**
     * Runs on a new thread. The command cuts timeStart to timeEnd with -ss and -to, drops the
     * video stream with -vn, and encodes 48 kHz stereo MP3 at 320k.
     */
    fun convertVideoToMp3(timeStart: Int, timeEnd: Int, pathIn: String, pathOut: String) {
        mRenderCancelled = false
        Thread {
            // The trim length in milliseconds, used as the denominator for progress; a range of 3
            // to 10 s gives 7000.
            val durationFFMPEG = ((timeEnd - timeStart) * 1000).toFloat()
            try {
                // Include the trailing partial second when the end handle sits at the video's end
                var timeEndConvert = timeEnd
                // Example: mTrimMax 9.75 and timeEnd 9 give 9 == 9 and 0.75 > 0, so the cut ends
                // at 10 s and the last 0.75 s is kept. An end handle placed before the last second
                // is used unchanged.
                if (mTrimMax.toInt() == timeEndConvert && mTrimMax - timeEndConvert > 0) {
                    timeEndConvert += 1
                }
                val cmd =
                    "-y -i '$pathIn' -ss ${ToolsVideoUtils.convertDurationFormat(timeStart)} -to ${ToolsVideoUtils.convertDurationFormat(
                        timeEndConvert
                    )} " +
                            " -vn -ar 48000 -ac 2 -ab 320k -f mp3 $pathOut "

                Log.e("TAG", "cmd : $cmd")
                // Clears the previous run's statistics so stale times do not feed this run's
                // progress.
                Config.resetStatistics()
                Config.enableStatisticsCallback {
                    // With durationFFMPEG 7000, a statistics time of 3500 gives 50. The extended
                    // end second can push the value past 100, so the UI update clamps it.
                    var progress = ((it.time / durationFFMPEG) * 100).toInt()
                    runOnUiThread {
                        if (progress > 100) progress = 100
                        mDialogRender?.setProgress(progress)
                    }
                }
                // executeAsync returns at once with an id. The lambda runs when FFmpeg finishes,
                // fails or is cancelled.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmd) { _, returnCode ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After 2 seconds the file is handed to the media scanner. Only
                                // once the scan completes is the dialog closed and the listener
                                // given the output path.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    }
                                }, 2000)
                            }
                        }

                        // A cancel takes the same path as a failure: the output is deleted and the
                        // error toast is shown.
                        Config.RETURN_CODE_CANCEL -> {
                            errorFFMPEG()
                        }
                        else -> {
                            errorFFMPEG()
                        }
                    }
                }
                // A back press that lands before the id was assigned cancelled the old id, so the
                // new execution is cancelled here.
                if (mRenderCancelled) FFmpeg.cancel(mFFMPEGExecutionId)
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Posts to the UI thread because FFmpeg callbacks and the conversion thread call it.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this,
                this.resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    /**
     * Shared by player errors and setup failures. It posts to the UI thread, since the setup block
     * may call it from another thread.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                this.resources.getString(R.string.tools_video_exo_error)
            )
            convertVideoToMp3VideoLoading!!.visibility = View.GONE
            finish()
        }
    }

    /**
     * Returning from the app settings screen re-runs the permission request, so a permission
     * granted there starts setup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    /**
     * Detaching the statistics callback stops later FFmpeg statistics from reaching this
     * activity's dialog. The copied input is deleted only if it was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        Config.enableStatisticsCallback(null)
        if (mPathInCopied) ToolsVideoUtils.removeFile(mPathIn)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Hands the result to the shared permission helper with the same request code 2001. A grant
     * starts setup, and any denial closes the screen.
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
