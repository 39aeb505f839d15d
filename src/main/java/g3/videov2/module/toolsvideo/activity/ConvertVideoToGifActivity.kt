/*
 * Lets the user pick a range of a video in whole seconds, previews it with ExoPlayer and renders
 * that range to an animated GIF with FFmpeg. Setup happens in three stages. onCreate binds the
 * views, the render dialog and the click handlers, then asks for storage permission. Once
 * permission is granted, setUpPlayer copies the input, reads its duration and fills the timeline
 * and thumbnails. After that it creates and prepares the player. mTrimStart and mTrimEnd are
 * shared by the timeline callbacks, the scrub clamp, the delayed stop in resumePlayer and the
 * FFmpeg command. Conversion runs on its own thread, reports progress to DialogRender through
 * FFmpeg statistics, and on success scans the file and passes the output path to
 * mOnSuccessFFMPEGListener.
 */
package g3.videov2.module.toolsvideo.activity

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
import android.widget.LinearLayout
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

open class ConvertVideoToGifActivity : AppCompatActivity() {
    var convertVideoToGifLayoutPlayVideo: RelativeLayout? = null
    var convertVideoToGifRvImage: RecyclerView? = null
    var toolVideoExoPlayerControllerPlayPause: ImageView? = null
    var convertVideoToGifLayoutBack: RelativeLayout? = null
    var convertVideoToGifLayoutConvert: LinearLayout? = null
    var convertVideoToGifCustomTimeLineImageTrimView: CustomTimeLineImageTrimView? = null
    var convertVideoToGifLayoutLoading: ProgressBar? = null
    var convertVideoToGifTvTotalDuration: TextView? = null
    var convertVideoToGifVideoPlayer: PlayerView? = null
    var convertVideoToGifControls: CustomPlayerControlView? = null
    var convertVideoToGifVideoLoading: RelativeLayout? = null
    /**
     * Playback position in milliseconds that resumePlayer seeks to; pausePlayer, the trim
     * callbacks and the scrub listener keep it updated.
     */
    var mCurrentVideo: Long = 0
    /**
     * Video length in whole seconds, raised to at least 1 by setUpPlayer.
     */
    var mDurationVideo: Long = 0
    var mWidthItem = 0
    /**
     * Trim bounds in whole seconds; setUpPlayer sets mTrimEnd to the full duration, so the initial
     * range is the whole clip.
     */
    var mTrimStart = 0
    var mTrimEnd = 0
    /**
     * Id returned by FFmpeg.executeAsync, kept so dismissRender can cancel the running conversion.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Set only after mPathIn points to a copy made by this activity, so onDestroy deletes that
     * copy and never the default path.
     */
    private var mPathInCopied = false
    var mDialogRender: DialogRender? = null
    var mImageForTrimAdapter: ImageForTrimAdapter? = null
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    var mListImage = arrayListOf<Bitmap>()
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Holds the delayed task that stops playback at mTrimEnd; every pause and resume clears it
     * first, so only one such task is pending.
     */
    var mHandlerEndVideo: Handler = Handler(Looper.getMainLooper())
    /**
     * Built once when the activity is created, so repeated conversions in the same instance write
     * to the same file; the -y flag in the command overwrites it.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Trimmer_" + System.currentTimeMillis() + ".gif"
    /**
     * Used as input only if setUpPlayer does not replace it with the copied file from the intent
     * extra.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.convert_video_to_gif_activity)

        convertVideoToGifLayoutPlayVideo = findViewById(R.id.convertVideoToGifLayoutPlayVideo)
        convertVideoToGifRvImage = findViewById(R.id.convertVideoToGifRvImage)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        convertVideoToGifLayoutBack = findViewById(R.id.convertVideoToGifLayoutBack)
        convertVideoToGifLayoutConvert = findViewById(R.id.convertVideoToGifLayoutConvert)
        convertVideoToGifCustomTimeLineImageTrimView =
            findViewById(R.id.convertVideoToGifCustomTimeLineImageTrimView)
        convertVideoToGifLayoutLoading = findViewById(R.id.convertVideoToGifLayoutLoading)
        convertVideoToGifTvTotalDuration = findViewById(R.id.convertVideoToGifTvTotalDuration)
        convertVideoToGifVideoPlayer = findViewById(R.id.convertVideoToGifVideoPlayer)
        convertVideoToGifControls = findViewById(R.id.convertVideoToGifControls)
        convertVideoToGifVideoLoading = findViewById(R.id.convertVideoToGifVideoLoading)

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the render dialog cancels FFmpeg and deletes the partly written GIF.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }
        })

        // Makes the preview area a square whose side is the screen width.
        ToolsVideoUtils.resizeViewByPixel(
            convertVideoToGifLayoutPlayVideo!!,
            ToolsVideoUtils.getDisplayMetrics().widthPixels,
            ToolsVideoUtils.getDisplayMetrics().widthPixels
        )
        mWidthItem = ToolsVideoUtils.getWidthItemTrimPhoto(this, ToolsVideoUtils.COUNT_ITEM_TRIM_PHOTO, 76f)
        // The adapter gets the same mListImage instance, so the later clear and addAll on it plus
        // notifyDataSetChanged refresh the thumbnails.
        mImageForTrimAdapter = ImageForTrimAdapter(mListImage, mWidthItem)
        convertVideoToGifRvImage?.adapter = mImageForTrimAdapter

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Toggles on playWhenReady; before the player exists the tap does nothing.
                    mSimpleExoPlayer?.apply {
                        if (playWhenReady) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            convertVideoToGifLayoutBack!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            convertVideoToGifLayoutConvert!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Pauses the preview first. The trim bounds are read at tap time, so the GIF
                    // covers the range currently shown on the timeline.
                    pausePlayer()
                    mDialogRender?.showDialog()
                    convertVideoToGif(mTrimStart, mTrimEnd, mPathIn, mPathOut)
                }
            }
        )

        // The player and thumbnails are set up only after storage permission is granted.
        requestMultiplePermissionWithListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pausing before release stores the position and clears the pending end-of-range task, so
        // it cannot run against a released player.
        pausePlayer()
        releasePlayer()
        // Clears the statistics callback registered in convertVideoToGif, which captures this
        // activity and the render dialog.
        Config.enableStatisticsCallback(null)
        if (mPathInCopied) ToolsVideoUtils.removeFile(mPathIn)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen asks for permission again, and setup continues if
        // it is now granted.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Uses the same request code 2001 as requestPermissionsActivity. A grant continues to
        // setUpPlayer, and both kinds of denial close the screen.
        handleOnRequestPermissionResult(this,
            2001,
            requestCode, permissions, grantResults,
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

    internal fun setTotalDuration() {
        // Shows the length of the selected range. For example, a start of 3 and an end of 10
        // format 7 seconds.
        convertVideoToGifTvTotalDuration?.text = ToolsVideoUtils.convertDurationFormat(mTrimEnd - mTrimStart)
    }

    internal fun errorFFMPEG() {
        // Called from the conversion thread or FFmpeg's completion callback, so the dialog and
        // toast work is posted to the UI thread.
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this@ConvertVideoToGifActivity,
                resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    internal fun dismissRender() {
        // Cancels by the last stored execution id and resets the dialog progress to 0, so the next
        // conversion starts from an empty bar.
        FFmpeg.cancel(mFFMPEGExecutionId)
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this, PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // Both dialogs close the activity on their negative action; the positive action
                // either opens app settings or repeats the request.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@ConvertVideoToGifActivity,
                        openAppSetting
                    ) { finish() }
                }

                override fun onPermissionRationaleShouldBeShown(
                    requestPermission: () -> Unit
                ) {
                    PermissionAppUtils.showDialogAllow(
                        this@ConvertVideoToGifActivity,
                        requestPermission
                    ) { finish() }
                }
            })
    }

    private fun setUpPlayer() {
        // The first block does the file work and emits a placeholder string, which the second
        // block ignores. The second block then formats the duration, creates the player and
        // prepares the source.
        BaseRx().observableCreate<String>(
            {
                try {
                    // Without the extra nothing is copied, and mPathIn keeps its default path for
                    // the player.
                    intent.getStringExtra("INTENT_VIDEO_PATH")?.let { path ->
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(path, this)
                        mPathInCopied = true
                        // The media duration in milliseconds becomes whole seconds by truncation.
                        // For example, 4500 ms gives 4.5, which becomes 4.
                        mDurationVideo = (ToolsVideoUtils.getMediaDuration(
                            this,
                            File(mPathIn)
                        ) / 1000.toFloat()).toLong()
                        // A clip shorter than one second would give a zero-length timeline and
                        // range, so it is raised to 1.
                        if (mDurationVideo < 1L) {
                            mDurationVideo = 1L
                        }
                        convertVideoToGifCustomTimeLineImageTrimView?.setDuration(mDurationVideo.toInt())
                        mTrimEnd = mDurationVideo.toInt()
                        convertVideoToGifCustomTimeLineImageTrimView?.setOnSetTimeOfStickerListener(
                            object : CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
                                // Truncates the new end to whole seconds and moves the resume
                                // point to the range start. There is no seek here; the next resume
                                // performs it.
                                override fun onChangeEnd(seconds: Float) {
                                    pausePlayer()
                                    mTrimEnd = seconds.toInt()
                                    mCurrentVideo = (mTrimStart * 1000).toLong()
                                    setTotalDuration()
                                }

                                // Unlike the end handle, moving the start seeks the preview at
                                // once so the frame matches the new start.
                                override fun onChangeStart(seconds: Float) {
                                    pausePlayer()
                                    mTrimStart = seconds.toInt()
                                    mCurrentVideo = (mTrimStart * 1000).toLong()
                                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                                    setTotalDuration()
                                }

                            })
                        // Thumbnails are generated per item width. The callback swaps the list
                        // contents in place and hides the loading bar.
                        ToolsVideoUtils.setImageBitmaps(
                            this@ConvertVideoToGifActivity,
                            Uri.parse(mPathIn),
                            mDurationVideo, mWidthItem
                        ) { list ->
                            mListImage.clear()
                            mListImage.addAll(list)
                            mImageForTrimAdapter?.notifyDataSetChanged()
                            convertVideoToGifLayoutLoading?.visibility = View.GONE
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Emits after the try/catch, so the player is built even if copying or reading the
                // duration threw.
                it.onNext("mListBitmap")
            }, {
                setTotalDuration()
                initializePlayer()
                val uri: Uri = Uri.parse(mPathIn)
                buildMediaSource(uri)
            }, { })
    }

    private fun initializePlayer() {
        // The null check keeps a second permission grant from creating another player.
        if (mSimpleExoPlayer == null) {
            // 1. Create a default TrackSelector
            val trackSelector = DefaultTrackSelector()

            // 3. Create the player
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this,
                trackSelector,
                DefaultLoadControl()
            )
            mSimpleExoPlayer?.let { exoPlayer ->
                convertVideoToGifVideoPlayer!!.player = exoPlayer
                // The custom controls drive the same player instance as the PlayerView.
                convertVideoToGifControls?.player = convertVideoToGifVideoPlayer!!.player
                convertVideoToGifControls?.setOnCustomScrubListener(object : OnCustomScrubListener {
                    override fun onStart() {
                        pausePlayer()
                    }

                    override fun onStop() {
                        // After a scrub, a position outside the range snaps back to its start. For
                        // example, with a range of 2 to 5 s, 6500 ms becomes 2000.
                        var currentPosition = mSimpleExoPlayer?.currentPosition!!
                        if (currentPosition < mTrimStart * 1000 || currentPosition > mTrimEnd * 1000) {
                            currentPosition = (mTrimStart * 1000).toLong()
                        }
                        mCurrentVideo = currentPosition
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                })
            }
        }
    }

    private  fun buildMediaSource(mUri: Uri) {
        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory =
            DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), DefaultBandwidthMeter())
        // This is the MediaSource representing the media
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        // Prepare the player with the source.
        mSimpleExoPlayer!!.prepare(videoSource)
        // A playback error shows a toast and closes the activity. The ready state, and any state
        // not listed, hides the loading overlay.
        mSimpleExoPlayer!!.addListener(object : Player.EventListener{
            override fun onPlayerError(error: ExoPlaybackException) {
               errorVideoAndExitAct()
            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_ENDED -> {

                    }
                    Player.STATE_IDLE -> {

                    }
                    Player.STATE_READY -> {
                        convertVideoToGifVideoLoading!!.visibility = View.GONE
                    }
                    else -> {
                        convertVideoToGifVideoLoading!!.visibility = View.GONE
                    }
                }
            }
        })
    }

    fun errorVideoAndExitAct() {
        // May be reached from player callbacks, so the UI work and finish are posted to the UI
        // thread.
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                resources.getString(R.string.tools_video_exo_error)
            )
            convertVideoToGifVideoLoading!!.visibility = View.GONE
            finish()
        }
    }

    internal fun pausePlayer() {
        mSimpleExoPlayer?.let {
            // Saves the current position so resumePlayer continues from where playback stopped.
            mCurrentVideo = it.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }

    private fun resumePlayer() {
        mSimpleExoPlayer?.let {
            // Seeks to the saved position before playing, so trim callbacks that reset
            // mCurrentVideo take effect here.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)
            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // Schedules a stop at the range end. The delay is the end in milliseconds minus the
            // resume point. For example, an end of 10 s and a resume at 4000 ms give 6000 ms. The
            // task then pauses and rewinds to the start.
            mHandlerEndVideo.postDelayed({
                pausePlayer()
                mCurrentVideo = (mTrimStart * 1000).toLong()
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }, ((mTrimEnd * 1000) - mCurrentVideo))
        }
    }

    private fun releasePlayer() {
        mSimpleExoPlayer?.let {
            it.release()
            // Nulling the field lets pausePlayer and resumePlayer become no-ops and would let
            // initializePlayer build a new player.
            mSimpleExoPlayer = null
        }
    }

    fun convertVideoToGif(
        timeStart: Int,
        timeEnd: Int,
        pathIn: String,
        pathOut: String
    ) {
        Thread {
            // Range length in milliseconds, used as the denominator for progress. For example, 2
            // to 7 s gives 5000.
            val durationFormat = ((timeEnd - timeStart) * 1000).toFloat()
            try {
                // Reads the video size on this background thread. The width it reports becomes the
                // GIF width, and -1 keeps the aspect ratio.
                ToolsVideoUtils.calculatorSizeScale(this,
                    pathIn, { _, widthVideo, _ ->
                        val cmd =
                            "-y -i '$pathIn' -ss " +
                                    ToolsVideoUtils.convertDurationFormat(timeStart) +
                                    " -to ${
                                        ToolsVideoUtils.convertDurationFormat(
                                            timeEnd
                                        )
                                    } -vf " +
                                    "\"fps=10,scale=" + widthVideo +
                                    ":-1,split[s0][s1];[s0]" +
                                    "palettegen[p];[s1][p]paletteuse\" -loop 0 " +
                                    "$pathOut "
                        Log.e("TAG", "cmd : $cmd")
                        // Resets the statistics so the reported time starts from zero for this
                        // run.
                        Config.resetStatistics()
                        Config.enableStatisticsCallback { statistics ->
                            var percentage = (statistics.time / durationFormat * 100).toInt()
                            runOnUiThread {
                                if (percentage > 100) percentage = 100
                                mDialogRender?.setProgress(percentage)
                            }
                        }
                        // The id is stored for dismissRender. The completion lambda runs later,
                        // outside this thread.
                        mFFMPEGExecutionId = FFmpeg.executeAsync(cmd) { executionId, rc ->
                            when (rc) {
                                Config.RETURN_CODE_SUCCESS -> {
                                    runOnUiThread {
                                        mDialogRender?.setProgress(100)
                                        // After showing 100 percent it waits 2 seconds, then
                                        // registers the GIF with the media scanner. Only after the
                                        // scan does it dismiss the dialog and report the path.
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
                                // A cancel from dismissRender also lands here, so the output file
                                // is deleted and the error toast is shown as for a failed run.
                                Config.RETURN_CODE_CANCEL -> {
                                    errorFFMPEG()
                                }
                                else -> {
                                    errorFFMPEG()
                                }
                            }
                        }
                    }, { errorFFMPEG() }
                )
            } catch (e: Exception) {
                // Covers failures thrown while measuring the video or building the command; the
                // size callback's own failure path also goes to errorFFMPEG.
                errorFFMPEG()
            }
        }.start()
    }
}
