/*
 * Lets the user choose a start and end second of a video on a thumbnail timeline, preview that
 * range in ExoPlayer, and write it to a new MP4 with Mp4Composer. The flow starts with the storage
 * permission request in onCreate. Once it is granted, setUpPlayer copies the input, reads its
 * duration, wires the timeline, loads thumbnails and only then builds the player. The trim bounds
 * mTrimStart and mTrimEnd are whole seconds, while mCurrentVideo and every seek are milliseconds,
 * so the code multiplies by 1000 wherever they meet. Saving runs the composer behind DialogRender,
 * then a media scan, then mOnSuccessFFMPEGListener.
 */
package g3.videov2.module.toolsvideo.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import g3.videov2.module.clickutils.LibClickAnimUtils.Companion.setOnCustomTouchViewScaleNotOther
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
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.convertDurationFormat
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.copyFileFromSdToDir
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.getMediaDuration
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.getWidthItemTrimPhoto
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.resizeViewByPixel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.setImageBitmaps
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.showToast

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

open class TrimmerVideoActivity : AppCompatActivity() {
    lateinit var trimmerLayoutPlayVideo: RelativeLayout
    lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    lateinit var trimmerRvImage: RecyclerView
    lateinit var trimmerLayoutBack: RelativeLayout
    lateinit var trimmerLayoutSave: RelativeLayout
    lateinit var trimmerCustomTimeLineImageTrimView: CustomTimeLineImageTrimView
    lateinit var trimmerVideoPlayer: PlayerView//container video
    lateinit var trimmerVideoControls: CustomPlayerControlView
    lateinit var trimmerTvTotalDuration: TextView
    lateinit var trimmerVideoLoading: RelativeLayout
    lateinit var trimmerLayoutLoading: ProgressBar


    /**
     * The adapter is handed this same list instance, so the thumbnail callback refills it in place
     * and notifies the adapter rather than replacing it.
     */
    var mListImage = ArrayList<Bitmap>()
    var mImageForTrimAdapter: ImageForTrimAdapter? = null

    /**
     * Output target named with the creation timestamp, so each activity instance writes its own
     * file; it is deleted on cancel or on failure.
     */
    @SuppressLint("SdCardPath")
    var mPathOut = "/storage/emulated/0/DCIM/Render/Trimmer_${System.currentTimeMillis()}.mp4"

    /**
     * Default input; setUpPlayer replaces it with a working copy when the intent carries
     * INTENT_VIDEO_PATH, and otherwise the player opens this path.
     */
    @SuppressLint("SdCardPath")
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"

    /**
     * Set only after copyFileFromSdToDir returns, so onDestroy deletes mPathIn only when it is
     * that copy.
     */
    private var mIsWorkingCopy = false

    var mWidthItem: Int = 0

    /**
     * Video length in whole seconds, raised to at least 1; it is the upper bound of the timeline
     * and the initial trim end.
     */
    var mDurationVideo: Long = 0
    var mTrimStart = 0
    var mTrimEnd = 0
    /**
     * Playback position in milliseconds, saved on pause and used by resume to seek back, kept
     * within the trim range by the scrub and timeline listeners.
     */
    var mCurrentVideo = 0L
    /**
     * Main-thread handler that holds only the pending stop-at-trim-end callback, which is why it
     * can be cleared with removeCallbacksAndMessages(null).
     */
    var mHandlerEndVideo: Handler = Handler(Looper.getMainLooper())
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Prepares the player with a local extractor source for the URI and registers the listener
     * that drives the loading overlay and error exit; initializePlayer must have run first, since
     * the player is dereferenced with !!.
     */
    private fun buildMediaSource(mUri: Uri) {
        val defaultBandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                defaultBandwidthMeter
            )
        // MediaSource representing the stream
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)

        mSimpleExoPlayer!!.prepare(mediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            // Any playback error shows a toast and closes the screen.
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
//                    Buffering..
                    }
                    Player.STATE_IDLE -> {
//                    Idle..
                    }
                    // The loading overlay stays up until the first READY state, or any state this
                    // when does not list.
                    Player.STATE_READY -> {
                        trimmerVideoLoading.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                    }
                    else -> {
                        trimmerVideoLoading.visibility = View.GONE
                    }
                }
            }

        })
    }

    var mDialogRender: DialogRender?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.trimmer_activity_main)
        trimmerLayoutPlayVideo = findViewById(R.id.trimmerLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        trimmerRvImage = findViewById(R.id.trimmerRvImage)
        trimmerLayoutBack = findViewById(R.id.trimmerLayoutBack)
        trimmerLayoutSave = findViewById(R.id.trimmerLayoutSave)
        trimmerCustomTimeLineImageTrimView =
            findViewById(R.id.trimmerCustomTimeLineImageTrimView)
        trimmerVideoPlayer = findViewById(R.id.trimmerVideoPlayer)
        trimmerVideoControls = findViewById(R.id.trimmerVideoControls)
        trimmerTvTotalDuration = findViewById(R.id.trimmerTvTotalDuration)
        trimmerVideoLoading = findViewById(R.id.trimmerVideoLoading)
        trimmerLayoutLoading = findViewById(R.id.trimmerLayoutLoading)
        // The dialog is created once and reused for every save; its back action cancels the render
        // and deletes the partly written output.
        mDialogRender= DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object :OnRenderListener{
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }

        })
        // Makes the preview area a square whose side is the screen width.
        trimmerLayoutPlayVideo.resizeViewByPixel(
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )
        mWidthItem = getWidthItemTrimPhoto(
            this, ToolsVideoUtils.COUNT_ITEM_TRIM_PHOTO,
            76f
        )
        mImageForTrimAdapter = ImageForTrimAdapter(mListImage, mWidthItem)
        trimmerRvImage.adapter = mImageForTrimAdapter
        toolVideoExoPlayerControllerPlayPause.setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (mSimpleExoPlayer != null) {
                    if (mSimpleExoPlayer?.playWhenReady == true) {
                        pausePlayer()
                    } else {
                        // A paused position exactly at the trim end, for example after a scrub
                        // clamped to the end, would give resumePlayer a zero delay, so playback
                        // rewinds to the trim start first.
                        if (mCurrentVideo == mTrimEnd * 1000L)
                        {
                            mCurrentVideo=mTrimStart*1000L
                            mSimpleExoPlayer?.seekTo(mCurrentVideo)
                        }
                        resumePlayer()
                    }
                }
            }
        })
        trimmerLayoutBack.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })
        trimmerLayoutSave.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Rejects a save when the range is still the whole video; with a 12 s clip, start
                // 0 and end 12 give the error toast.
                if (mTrimStart == 0 && mTrimEnd == mDurationVideo.toInt()) {
                    showToast(
                        this@TrimmerVideoActivity, resources.getString(
                            R.string.tools_video_error_time
                        )
                    )
                } else {
                    // Trim bounds are whole seconds, so this demands at least one second of
                    // output; start 5 and end 5 is refused.
                    if (mTrimEnd - mTrimStart < 1) {
                        showToast(
                            this@TrimmerVideoActivity, resources.getString(
                                R.string.tools_video_error_time_1s
                            )
                        )
                    } else {

                        pausePlayer()
                        mDialogRender?.showDialog()
                        startVideoTrimmerAndScaleWidthMp4Composer(mTrimStart,mTrimEnd,mPathIn,mPathOut)
                    }
                }
            }
        })
        // Nothing about the video loads until storage permission is granted, because setUpPlayer
        // is reached only through the grant callbacks.
        requestMultiplePermissionWithListener()
    }
    /**
     * Builds a composer that trims the input between the two times, keeps it in mMp4Composer so
     * dismissRender can cancel it, and starts it, turning its callbacks into the lambdas passed
     * in.
     */
    private fun videoTrimmerAndScaleWidthMp4Composer(
            pathIn: String,
            pathOut: String,
            trimStartValue: Long,
            trimEndValue: Long,
            onProcess: (Int) -> Unit,
            onSuccess: (String) -> Unit,
            onCancel: () -> Unit,
            onFail: () -> Unit
    ) {
        try {
            mMp4Composer=null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .trim(trimStartValue, trimEndValue)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Composer progress is a fraction; 0.375 becomes 37 for the dialog.
                        onProcess((progress * 100).toInt())
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {

                    }

                    override fun onCompleted() {
                        // Completion is sent to the UI thread because onSuccess touches views and
                        // posts to a handler.
                        runOnUiThread {
                            onSuccess(pathOut)
                        }
                    }

                    override fun onCanceled() {
                        onCancel()
                    }

                    override fun onFailed(exception: Exception) {
                        onFail()
                    }
                }).start()
        } catch (e: Exception) {
            // An exception while building or starting the composer is reported the same way as a
            // failed render.
            onFail()
        }
    }
    var mMp4Composer:Mp4Composer?=null
    /**
     * Cancels any composer still held, resets the progress bar and closes the dialog; onDestroy
     * and the error paths call it as well as the dialog's back action.
     */
    internal fun dismissRender()
    {
        mMp4Composer?.let {
            it.cancel()
        }
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }
    /**
     * Converts the second-based trim bounds to the time units passed to the composer, for example
     * 3 and 8 become 3000 and 8000, and wires progress, success and error handling.
     */
    fun startVideoTrimmerAndScaleWidthMp4Composer(
        timeStart: Int,
        timeEnd: Int,
        pathIn: String,
        pathOut: String
    ) {
        videoTrimmerAndScaleWidthMp4Composer(
                pathIn, pathOut,
                timeStart * 1000L,
                1000L * timeEnd,
                {
                    runOnUiThread {
                        mDialogRender?.setProgress(it)
                    }
                },
                {
                    runOnUiThread {
                        mDialogRender?.setProgress(100)
                        // After a two-second pause at 100 %, the output is scanned into the media
                        // store, and only when that scan reports back is the dialog closed and the
                        // listener given the output path.
                        Handler(Looper.getMainLooper()).postDelayed({
                            ToolsVideoUtils.scanFileMedia(
                                    this@TrimmerVideoActivity,
                                    pathOut
                            ) {
                                dismissRender()
                                mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                            }
                        },2000)

                    }
                },
                {
                    errorFFMPEG()
                },
                {
                    errorFFMPEG()
                })
    }


    /**
     * Shared by cancel and fail: closes the dialog, deletes whatever output was written and shows
     * an error toast, all on the UI thread.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            showToast(
                    this,
                    resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }
    /**
     * Receives the saved file's path once it has been scanned.
     */
    var mOnSuccessFFMPEGListener:OnSuccessFFMPEGListener?=null
    /**
     * Creates the player at most once; releasePlayer nulls the field so a later call can build a
     * new one. It attaches the player to both the PlayerView and the custom controls and installs
     * the scrub clamp.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector =
                DefaultTrackSelector()
            val loadControl: LoadControl = DefaultLoadControl()
            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(
                    this,
                    trackSelector,
                    loadControl
                )
            trimmerVideoPlayer.player = mSimpleExoPlayer
            trimmerVideoControls.player = trimmerVideoPlayer.player
            trimmerVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    // Pausing at the start of a drag cancels the pending stop-at-trim-end
                    // callback.
                    pausePlayer()
                }

                override fun onStop() {
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    // Clamps the dropped scrub position into the trim range; with start 3 s and
                    // end 8 s, a drop at 9500 ms seeks to 8000 and a drop at 1200 ms seeks to
                    // 3000.
                    if (mCurrentVideo < (mTrimStart * 1000))
                    {
                        mCurrentVideo=(mTrimStart * 1000).toLong()
                    }
                    if (mCurrentVideo > (mTrimEnd * 1000))
                    {
                        mCurrentVideo=(mTrimEnd * 1000).toLong()
                    }
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)

                }
            })
        }
    }
    /**
     * Saves the current position so resumePlayer can continue from it, stops playback, swaps the
     * button icon and drops the scheduled end-of-range stop.
     */
    internal fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            val time = mSimpleExoPlayer?.currentPosition!!
            mCurrentVideo = time
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Plays from mCurrentVideo and schedules a stop at the trim end; with start 2 s, end 10 s and
     * position 4000 ms the callback fires after 6000 ms, pauses, and rewinds to 2000 ms.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
            // Clearing first keeps only one stop callback alive, even when play is pressed
            // repeatedly.
            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // Stop and rewind to the trim start once playback reaches the trim end
            mHandlerEndVideo.postDelayed({
                pausePlayer()
                mCurrentVideo = (mTrimStart * 1000).toLong()
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }, (mTrimEnd * 1000).toLong() - mCurrentVideo)
        }
    }


    /**
     * Shows the selected length in seconds, end minus start, so it must run after either bound
     * changes.
     */
    internal fun setTotalDuration() {
        trimmerTvTotalDuration.text =
            convertDurationFormat(mTrimEnd - mTrimStart)
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Pauses when the screen leaves the foreground, which also cancels the end-of-range callback.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Pauses before releasing, so the position is read from a live player; dismissRender then
     * stops any render still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        dismissRender()
        // When mPathIn is the working copy made by copyFileFromSdToDir, it is deleted when the
        // screen is destroyed.
        if (mIsWorkingCopy) {
            ToolsVideoUtils.removeFile(mPathIn)
        }
    }

    /**
     * Posts to the UI thread, hides the loading overlay and finishes the activity after showing
     * the playback error toast.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                resources.getString(R.string.tools_video_exo_error)
            )
            trimmerVideoLoading.visibility = View.GONE
            finish()
        }
    }

    /**
     * Loads the video in two steps through BaseRx: the first block prepares the file, duration,
     * timeline and thumbnails and always emits one item, and the second block, run for that item,
     * shows the length and builds the player on mPathIn.
     */
    private fun setUpPlayer() {
        val baseRx = BaseRx()
        baseRx.observableCreate<String>({
            try {
                val videoPath = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (videoPath != null) {
                    // Works on a copy of the chosen file; the flag that follows tells onDestroy it
                    // may delete it.
                    mPathIn = copyFileFromSdToDir(videoPath, this@TrimmerVideoActivity)
                    mIsWorkingCopy = true
                    // The duration is divided by 1000 and truncated, so a result of 4700 gives 4
                    // seconds and anything below 1000 gives 0 before the floor of 1 below.
                    mDurationVideo = (getMediaDuration(
                        this@TrimmerVideoActivity, File(
                            mPathIn
                        )
                    ) / 1000f).toLong()
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1L
                    }
                    trimmerCustomTimeLineImageTrimView.setDuration(mDurationVideo.toInt())
                    // A new video starts with the full range selected, which is exactly the range
                    // that Save rejects.
                    mTrimEnd = mDurationVideo.toInt()
                    trimmerCustomTimeLineImageTrimView.setOnSetTimeOfStickerListener(object :
                        CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
                        override fun onChangeEnd(seconds: Float) {
                            pausePlayer()
                            // Timeline seconds are truncated, so 6.9 becomes 6; the position is
                            // reset to the start without a seek, so the next play begins at the
                            // start.
                            mTrimEnd = seconds.toInt()
                            mCurrentVideo = mTrimStart * 1000L
                            setTotalDuration()
                        }

                        override fun onChangeStart(seconds: Float) {
                            pausePlayer()
                            // Moving the start handle seeks immediately, so the preview frame
                            // follows the handle; 2.4 s becomes 2000 ms.
                            mTrimStart = seconds.toInt()
                            mCurrentVideo = mTrimStart * 1000L
                            mSimpleExoPlayer?.seekTo(mCurrentVideo)
                            setTotalDuration()
                        }

                    })
                    // Thumbnails are built for the copy at the computed item width and replace the
                    // list contents when ready, which also hides the strip's progress bar.
                    setImageBitmaps(this@TrimmerVideoActivity, Uri.parse(mPathIn), mDurationVideo, mWidthItem){ list ->
                        mListImage.clear()
                        mListImage.addAll(list)
                        mImageForTrimAdapter?.notifyDataSetChanged()
                        trimmerLayoutLoading.visibility = View.GONE
                    }

                }
            } catch (e: Throwable) {
                // A failed copy or duration read is only logged; the emission below still runs, so
                // the player is still set up on whatever mPathIn holds.
                e.printStackTrace()
            }
            it.onNext("mListBitmap")
        }, {
            setTotalDuration()
            initializePlayer()
            val mediaUri = Uri.parse(mPathIn)
            buildMediaSource(mediaUri)
        }, {

        })

    }

    /**
     * Asks for the storage permissions under request code 2001, the same code that
     * onRequestPermissionsResult hands to the result handler, so the two must stay equal. A grant
     * loads the video; declining either dialog finishes the activity.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@TrimmerVideoActivity, requestPermission) {
                        finish()
                    }
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    // The denied dialog can open app settings, and coming back from there goes
                    // through onActivityResult, which asks again.
                    PermissionAppUtils.showDialogDenied(this@TrimmerVideoActivity, openAppSetting) {
                        finish()
                    }
                }
            })
    }

    /**
     * Turns the system permission result for code 2001 into the same outcomes as the request path,
     * except that any refusal here finishes the screen at once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }
            })
    }

    /**
     * On return from the app settings screen the permission check is repeated, so a permission
     * granted there loads the video.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }
}
