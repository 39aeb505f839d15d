/*
 * Lets the user pick a rectangle on a video preview and writes a cropped copy of that video. After
 * storage permission is granted, setUpPlayer copies the input file and reads its duration off the
 * main thread. It then measures the rotation-corrected frame and sizes the crop overlay to fit a
 * square as wide as the screen, and afterwards builds the ExoPlayer preview. Saving optionally
 * downscales the input with Mp4Composer into a temp file, then runs an FFmpeg crop filter whose
 * rectangle is the overlay's crop rect mapped to video pixels. mRatioWidth, mWidthVideo and
 * mDurationVideo are set during setup and must be in place before cropVideo runs; DialogRender
 * shows the combined progress of both stages.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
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

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.libs.crop.CropImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.adapter.CropControllerAdapter
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CenterLayoutManager
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.customview.VideoCropper
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.entities.VideoRatio
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.math.floor
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant

/**
 * Open so it can be subclassed; mOnSuccessFFMPEGListener is public and receives the output path
 * once the cropped file has been written and scanned.
 */
open class CropVideoActivity : AppCompatActivity() {
    var mSimpleExoPlayer: SimpleExoPlayer? = null

    var cropVideoLayoutPlayVideo: RelativeLayout? = null
    var toolVideoExoPlayerControllerPlayPause: ImageView? = null
    var cropVideoLayoutBack: RelativeLayout? = null
    var cropVideoLayoutSave: RelativeLayout? = null
    var cropVideoRvRatios: RecyclerView? = null
    var cropVideoLayoutVideoCropper: VideoCropper? = null
    var toolsVideoCropImageView: CropImageView? = null
    var cropVideoLayoutPreview: RelativeLayout? = null
    var cropVideoVideoLoading: RelativeLayout? = null
    var cropVideoVideoPlayer: PlayerView? = null
    var cropVideoControls: CustomPlayerControlView? = null
    /**
     * Screen width in pixels, read in onCreate; both the square preview area and the longer side
     * of the crop overlay are sized from it.
     */
    private var mWidthScreen: Float = 0.toFloat()
    /**
     * Playback position in player time, saved by pausePlayer and the scrub listener and restored
     * by resumePlayer.
     */
    var mCurrentVideo: Long = 0
    /**
     * Factor from crop-overlay pixels to video pixels, set in getWidthHeight; runFFMPEG multiplies
     * the crop rect by it.
     */
    var mRatioWidth: Double = 0.0
    /**
     * getMediaDuration's value divided by 1000 and truncated, at least 1; runFFMPEG multiplies it
     * back by 1000 to get the divisor for progress.
     */
    var mDurationVideo: Long = 0
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    var mDialogRender: DialogRender? = null
    /**
     * Id returned by FFmpeg.executeAsync; 0 means no execution has been started, and dismissRender
     * only cancels when it is non-zero.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Set only after the input was copied, so onDestroy deletes the copy and never the file the
     * caller passed in.
     */
    private var mPathInCopied = false
    var mPathOut: String = "/storage/emulated/0/DCIM/Render/Crop_${System.currentTimeMillis()}.mp4"
    var mPathTemp: String = "/storage/emulated/0/DCIM/Render/CropTemp_${System.currentTimeMillis()}.mp4"
    var mPathIn: String = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"
    var mMp4Composer: Mp4Composer? = null
    /**
     * True while an Mp4Composer job is in progress, so dismissRender knows to cancel it.
     */
    var mIsRunningMp4 = false
    /**
     * Frame width and height after the rotation swap in getWidthHeightFromMMR, so they describe
     * the frame as displayed.
     */
    var mWidthVideo: Float? = null
    var mHeightVideo: Float? = null
    var mRotateVideo: Int? = null
    /**
     * Share of the progress bar given to the Mp4Composer stage: 30 when a downscale runs first,
     * 100 when FFmpeg is the only stage.
     */
    var mProcessStep1 = 100f


    /**
     * Aspect ratios shown in the ratio picker; index 0 is the free-form entry, which onPickRatio
     * treats specially.
     */
    private val mListRatio = ArrayList<VideoRatio>()

    /**
     * Prepares the player with an extractor source for the local file and attaches a listener that
     * hides the loading view once the player is ready.
     */
    private fun buildMediaSource(mUri: Uri) {
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)),
            DefaultBandwidthMeter()
        )
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(videoSource)
        // The listener is added after prepare, on each call; setUpPlayer calls this once per
        // successful setup.
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                    }
                    // At the end of playback the player is paused and rewound to 0, so the next
                    // play starts from the beginning.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    Player.STATE_READY -> {
                        cropVideoVideoLoading!!.visibility = View.GONE
                    }
                    Player.STATE_IDLE -> {
                    }
                    else -> {
                        cropVideoVideoLoading!!.visibility = View.GONE
                    }
                }
            }
        })

    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the one passed to handleOnRequestPermissionResult in
        // onRequestPermissionsResult, or the grant callback will not reach setUpPlayer.
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // Both dialogs either retry (opening settings or re-requesting) or close the
                // activity; returning from settings goes through onActivityResult, which asks
                // again.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@CropVideoActivity,
                        { openAppSetting.invoke() },
                        { finish() })
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@CropVideoActivity,
                        { requestPermission.invoke() },
                        { finish() })
                }
            })
    }

    /**
     * Posted to the UI thread because it is called from Rx io threads and from metadata reading;
     * the activity closes after the toast.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_exo_error))
            cropVideoVideoLoading?.visibility = View.GONE
            finish()
        }
    }

    /**
     * CenterLayoutManager is passed to the adapter as well as to the list, and each tap on an item
     * is routed to onPickRatio with its index.
     */
    private fun initAdapter() {
        cropVideoRvRatios?.setHasFixedSize(true)
        val lineManager = CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        cropVideoRvRatios?.layoutManager = lineManager
        val adapter = CropControllerAdapter(this, mListRatio, lineManager) { position ->
            onPickRatio(position)
        }

        cropVideoRvRatios?.adapter = adapter
    }

    /**
     * Applies the picked ratio to VideoCropper and switches CropImageView between free and fixed
     * aspect.
     */
    private fun onPickRatio(position: Int) {
        cropVideoLayoutVideoCropper?.setCropRatio(
            mListRatio[position].width,
            mListRatio[position].height
        )
        // Index 0 carries 1:1 in the list but is the free entry, so aspect locking is turned off
        // for it and on for every other index.
        if (position == 0) {
            toolsVideoCropImageView?.setFixedAspectRatio(false)
        } else {
            toolsVideoCropImageView?.setFixedAspectRatio(true)
        }
    }

    /**
     * Builds the player only once; later calls leave the existing instance and its scrub listener
     * untouched.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()

            val defaultRenderersFactory =
                DefaultRenderersFactory(this)
            mSimpleExoPlayer =
                    ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            cropVideoVideoPlayer!!.setPlayer(mSimpleExoPlayer)
            cropVideoControls?.setPlayer(cropVideoVideoPlayer!!.player)
            // Scrubbing pauses playback on start; on stop the reached position is saved in
            // mCurrentVideo so a later resume continues from there.
            cropVideoControls?.setOnCustomScrubListener(object :OnCustomScrubListener{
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

    /**
     * Does the file copy and metadata reads on an io thread and only builds the player on the main
     * thread after the emission; the composite is disposed once that handler has run.
     */
    private fun setUpPlayer() {
        val rx = BaseRx()
        rx.composite.add(Observable.create<String> {
            try {

                // The video is copied into an app location before anything reads it, and mPathIn
                // is switched to the copy so the player, the metadata reader and the crop all use
                // it.
                intent.getStringExtra("INTENT_VIDEO_PATH")?.let { pathVideo ->
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(pathVideo,this)
                    mPathInCopied = true

                    // Example: a value of 2500 becomes 2, while 800 would become 0 and is raised
                    // to 1 below, so the progress divisor in runFFMPEG is at least 1000.
                    mDurationVideo = (ToolsVideoUtils.getMediaDuration(this,File(mPathIn)) / 1000f).toLong()
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1
                    }

                    // Starts its own Rx chain to measure the frame and size the overlays; it does
                    // not block this emission.
                    getBitmapInFrame0()
                    
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                errorVideoAndExitAct()
                return@create
            }
            // This runs only when setup succeeded, so the player is built on the copied mPathIn.
            it.onNext("mListBitmap")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            initializePlayer()
            val uri: Uri = Uri.parse(mPathIn)
            buildMediaSource(uri)
            rx.composite.dispose()
        }, {
        }))
    }

    /**
     * Remembers the current position before pausing so resumePlayer can seek back to it; does
     * nothing before the player exists.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Seeks to the saved position before playing again, which also restores the position set by
     * STATE_ENDED or a scrub.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)
        }
    }


    /**
     * Nulls the reference after release so initializePlayer would build a new player and later
     * pause calls do nothing.
     */
    private fun releasePlayer() {
        mSimpleExoPlayer?.let {
            it.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Reads the frame size on an io thread, then on the main thread resizes the cropper, the crop
     * image view and the preview to the fitted size.
     */
    private fun getBitmapInFrame0() {
        val rx = BaseRx()
        rx.composite.add(Observable.create<ArrayList<Float>> { emitter ->
            getWidthHeightFromMMR { listWidthHeight ->
                emitter.onNext(listWidthHeight)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            runOnUiThread {
                // An empty list means metadata could not be used; the activity is closed.
                if (it.isEmpty()) {
                    errorVideoAndExitAct()
                } else {
                    ToolsVideoUtils.resizeViewByPixel(
                        cropVideoLayoutVideoCropper!!,
                        it[0].toInt(),
                        it[1].toInt()
                    )
                    ToolsVideoUtils.resizeViewByPixel(
                        toolsVideoCropImageView!!,
                        it[0].toInt(),
                        it[1].toInt()
                    )
                    ToolsVideoUtils.resizeViewByPixel(
                        cropVideoLayoutPreview!!,
                        it[0].toInt(),
                        it[1].toInt()
                    )
                    // A blank bitmap exactly the size of the overlay gives CropImageView an image
                    // to frame, so its crop rect is in overlay pixels, the unit that mRatioWidth
                    // converts to video pixels.
                    val bitmap = Bitmap.createBitmap(
                        it[0].toInt(),
                        it[1].toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    toolsVideoCropImageView?.setImageBitmap(bitmap)
                    toolsVideoCropImageView?.requestLayout()
                    // Starts in free-form mode, matching the first picker entry.
                    onPickRatio(0)
                }
            }
            rx.composite.dispose()
        }, {
            errorVideoAndExitAct()
        }))
    }


    /**
     * Re-encodes pathIn to pathOut at the given size; progress arrives as a fraction and is
     * forwarded as a whole percentage, and completion is delivered on the UI thread.
     */
    private fun videoScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: ((progress: Int) -> Unit),
        onSuccess: ((pathOut: String) -> Unit),
        onCanceled: (() -> Unit),
        onFailed: (() -> Unit)
    ) {
        try {
            // Raised before the composer starts so dismissRender can cancel it; it is cleared on
            // completion or if building or starting throws.
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Example: 0.42 is forwarded as 42.
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {
                    }

                    // The flag is cleared before onSuccess so the following FFmpeg stage sees no
                    // composer running.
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
        } catch (e: java.lang.Exception) {
            // An exception while building or starting the composer goes to the same failure
            // callback as a failure reported by the listener.
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    /**
     * Runs off the UI thread; calculatorSizeScaleMp4Visual decides whether the video needs
     * downscaling first and with what size.
     */
    fun cropVideo(pathIn: String, pathTemp: String, pathOut: String) {
        Thread {
            try {
                // The first callback carries the decision and target size, the second one reports
                // a failure.
                ToolsVideoUtils.calculatorSizeScaleMp4Visual(this, pathIn, { isUseMp4Composer, scaleWidth, scaleHeight ->
                    if (isUseMp4Composer) {
                        // With a downscale the composer fills 0–30% of the bar and FFmpeg the
                        // remaining 70%. Example: composer progress 50 gives 50 × 0.3 = 15%.
                        mProcessStep1 = 30f
                        videoScaleWidthMp4Composer(
                            pathIn,
                            pathTemp,
                            scaleWidth,
                            scaleHeight,
                            {
                                val percentage = (it * (mProcessStep1 / 100f)).toInt()
                                mDialogRender?.setProgress(percentage)
                            },
                            {
                                runFFMPEG(scaleWidth, scaleHeight, pathTemp, pathOut)

                            },
                            {
                                errorFFMPEG()
                            },
                            {
                                errorFFMPEG()
                            }
                        )
                    } else {
                        // With no downscale, FFmpeg reads the input directly and fills the whole
                        // bar; the 0, 0 size keeps runFFMPEG's scale ratio at 1.
                        mProcessStep1 = 100f
                        runFFMPEG(0, 0, pathIn, mPathOut)
                    }
                }, {
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }


    /**
     * Maps the overlay's crop rect to video pixels, runs FFmpeg with a crop filter and reports
     * progress; on success it scans the output into the media store and notifies
     * mOnSuccessFFMPEGListener.
     */
    fun runFFMPEG(
        widthScale: Int,
        heightScale: Int,
        pathIn: String,
        pathOut: String
    ) {
        Thread {
            try {
                // Duration in the unit it had before setUpPlayer divided by 1000, used to turn
                // FFmpeg's statistics time into a fraction.
                val durationVideo: Float = (mDurationVideo * 1000).toFloat()
                // Quy đổi khung crop sang toạ độ pixel của video
                var x: Int
                var y: Int
                var w: Int
                var h: Int

                val mRect = toolsVideoCropImageView?.cropRect!!

                // Example with mRatioWidth 1.777777 and a rect of left 100, top 50, right 700,
                // bottom 500: x = 177, y = 88, w = 1244.44 − 177 = 1067, h = 888.88 − 88 = 800.
                y = (mRect.top * mRatioWidth).toInt()
                x = (mRect.left * mRatioWidth).toInt()
                w = (mRect.right * mRatioWidth - x).toInt()
                h = (mRect.bottom * mRatioWidth - y).toInt()

                var ratio: Float = 1f
                // When a downscaled temp file is the input, the rect must shrink by the same
                // factor as the frame width.
                if (widthScale > 0 && heightScale > 0) { //Đã dùng MP4Composer scale trước đó
                    ratio = widthScale / mWidthVideo!!
                }

                // Example: mWidthVideo 1920 scaled to width 1280 gives ratio 0.6667, so w 1067
                // becomes 711 and x 177 becomes 118.
                if (ratio != 1f) {
                    w = (w * (ratio)).toInt()
                    h = (h * (ratio)).toInt()
                    x = (x * (ratio)).toInt()
                    y = (y * (ratio)).toInt()
                }


                // FFmpeg's crop filter takes width:height:x:y, in that order.
                val cropFilter: String = String.format("crop=%d:%d:%d:%d", w, h, x, y)


                // -y overwrites an existing output file; -q:v 2 asks for high-quality encoding.
                val cmd = "-y -i '$pathIn' -vf $cropFilter  -q:v 2  $pathOut"
                Log.e("TAG", "cmd : $cmd")
                // Statistics are reset so time counts from this run, and the callback maps elapsed
                // time onto the part of the bar this stage owns.
                Config.resetStatistics()
                Config.enableStatisticsCallback { newStatistics ->
                    var percentage = 0
                    // Example with mProcessStep1 = 30 at half the duration: 30 + 0.5 × 70 = 65;
                    // with 100 the same point gives 50.
                    percentage = if (mProcessStep1 == 100f) {
                        ((newStatistics.time / durationVideo) * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + (newStatistics.time / durationVideo) * (100f - mProcessStep1)).toInt()
                    }
                    runOnUiThread {
                        // Time can run slightly past the measured duration, so the value is capped
                        // at 100.
                        if (percentage > 100) percentage = 100
                        mDialogRender?.setProgress(percentage)
                    }
                }
                // The completion callback runs on a thread other than the UI thread, which is why
                // each branch posts to the UI thread.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmd) { executionId: Long, returnCode: Int ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> { //Run Success
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After a 2000 ms delay the output is scanned into the media
                                // store; only then is the dialog dismissed and the listener called
                                // with the output path.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this,pathOut) {
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    }
                                }, 2000)
                            }

                        }
                        else -> { //RUN ERROR hoặc CANCEL
                            if (returnCode == 255) {
                                errorFFMPEG()
                            } else {
                                errorFFMPEG()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }


    /**
     * Shared failure path of both stages: closes the dialog, deletes partial output and temp files
     * and shows a toast on the UI thread.
     */
    private fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(
                    this,
                    resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Cancels whichever stage may still be running, resets the dialog to 0 and hides it; it is
     * also called after success and from the dialog's back action.
     */
    private fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            // The flag is cleared before cancel, so a second call does not cancel the composer
            // again.
            if (mIsRunningMp4) {
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {

        }
    }


    // <editor-fold desc="Lifecycle">
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from app settings re-runs the permission request, which either starts setup or
        // shows the dialogs again.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.crop_video_activity)
        cropVideoLayoutPlayVideo = findViewById(R.id.cropVideoLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        cropVideoLayoutBack = findViewById(R.id.cropVideoLayoutBack)
        cropVideoLayoutSave = findViewById(R.id.cropVideoLayoutSave)
        cropVideoRvRatios = findViewById(R.id.cropVideoRvRatios)
        cropVideoLayoutVideoCropper = findViewById(R.id.cropVideoLayoutVideoCropper)
        toolsVideoCropImageView = findViewById(R.id.toolsVideoCropImageView)
        cropVideoLayoutPreview = findViewById(R.id.cropVideoLayoutPreview)
        cropVideoVideoLoading = findViewById(R.id.cropVideoVideoLoading)
        cropVideoVideoPlayer = findViewById(R.id.cropVideoVideoPlayer)
        cropVideoControls = findViewById(R.id.cropVideoControls)

        // Order matters: onPickRatio treats index 0 as free-form, so the free entry must stay
        // first.
        mListRatio.add(VideoRatio(1, 1, R.drawable.tools_video_ic_free))
        mListRatio.add(VideoRatio(1, 1, R.drawable.tools_video_ic_1_1))
        mListRatio.add(VideoRatio(9, 16, R.drawable.tools_video_ic_9_16))
        mListRatio.add(VideoRatio(16, 9, R.drawable.tools_video_ic_16_9))
        mListRatio.add(VideoRatio(3, 2, R.drawable.tools_video_ic_3_2))
        mListRatio.add(VideoRatio(4, 3, R.drawable.tools_video_ic_4_3))
        mListRatio.add(VideoRatio(3, 4, R.drawable.tools_video_ic_3_4))
        mListRatio.add(VideoRatio(5, 7, R.drawable.tools_video_ic_5_7))
        mListRatio.add(VideoRatio(7, 5, R.drawable.tools_video_ic_7_5))
        // The play area is made a square as wide as the screen; getWidthHeight fits the video's
        // longer side to this width so the frame fits inside it.
        mWidthScreen = ToolsVideoUtils.getDisplayMetrics().widthPixels.toFloat()
        ToolsVideoUtils.resizeViewByPixel(
            cropVideoLayoutPlayVideo!!,
            mWidthScreen.toInt(),
            mWidthScreen.toInt()
        )
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the render dialog stops any running stage and deletes the partial output
        // and temp files.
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

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toolVideoExoPlayerControllerPlayPause!!, object :OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (mSimpleExoPlayer != null) {
                    if (mSimpleExoPlayer?.playWhenReady == true) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(cropVideoLayoutBack!!, object :OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })

        // Pauses playback so the crop rect and the player stay put while the render runs, then
        // shows the dialog before starting the work thread.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(cropVideoLayoutSave!!, object :OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                pausePlayer()
                mDialogRender?.showDialog()
                cropVideo(mPathIn,mPathTemp,mPathOut)
            }
        })


        initAdapter()
        // Setup continues only through the permission callbacks, so the player and overlays are
        // built after storage access is granted.
        requestMultiplePermissionWithListener()
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Releases the player, clears the FFmpeg statistics callback so it no longer refers to this
     * activity, and deletes the copied input and the temp file.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        Config.enableStatisticsCallback(null)
        if (mPathInCopied) ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 2001 are handled; a denial here closes the activity
        // without showing a dialog.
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
    // </editor-fold>



    fun getWidthHeight(
        widthVideo: Float,
        heightVideo: Float,
        onSuccess: ((widthCrop: Float, heightCrop: Float) -> Unit)
    ) {
        // Fits the video into the screen-width square by setting the longer side to mWidthScreen
        // and scaling the other side to keep the aspect ratio, then sets mRatioWidth.
        var widthCrop = 0f
        var heightCrop = 0f
        // A square video takes the else branch, so both sides become mWidthScreen.
        if (widthVideo > heightVideo) {
            widthCrop = mWidthScreen
            heightCrop = heightVideo / (widthVideo / widthCrop)
        } else {
            heightCrop = mWidthScreen
            widthCrop = widthVideo / (heightVideo / heightCrop)
        }
        // Rounded down to six decimals. Example: 1920 × 1080 on a 1080-pixel screen gives a 1080 ×
        // 607.5 overlay and 1920 / 1080 = 1.777777…, stored as 1.777777.
        mRatioWidth = floor(widthVideo / widthCrop * 1000000.0) / 1000000.0

        onSuccess.invoke(widthCrop, heightCrop)
    }

    /**
     * Reads width, height and rotation of mPathIn, swaps the sides for quarter-turn rotations and
     * returns the fitted overlay size as [width, height].
     */
    fun getWidthHeightFromMMR(onSuccess: ((ArrayList<Float>) -> Unit)) {
        try {
            val metaRetriever = MediaMetadataRetriever()
            try {
                metaRetriever.setDataSource(this, Uri.parse(mPathIn))
                mWidthVideo =
                        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                            ?.toFloat()
                mHeightVideo =
                        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                            ?.toFloat()
                mRotateVideo =
                        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                            ?.toInt()
            } finally {
                // The retriever is released even if a read throws; a null field is handled below.
                metaRetriever.release()
            }
            // If any of the three values is missing the activity closes and onSuccess is not
            // called.
            if (mWidthVideo == null || mHeightVideo == null || mRotateVideo == null) {
                errorVideoAndExitAct()
            } else {
                // For 90 or 270 degrees the stored frame is sideways, so width and height are
                // swapped to match what the player shows and what the crop rect refers to.
                if (mRotateVideo == ToolsVideoConstant.VIDEO_ROTATE_90_VALUE) {
                    val temp = mWidthVideo
                    mWidthVideo = mHeightVideo
                    mHeightVideo = temp
                } else if (mRotateVideo == ToolsVideoConstant.VIDEO_ROTATE_270_VALUE) {
                    val temp = mWidthVideo
                    mWidthVideo = mHeightVideo
                    mHeightVideo = temp
                }
                val list = ArrayList<Float>()
                // getWidthHeight calls back before it returns, so the list already holds both
                // values when it is passed on.
                getWidthHeight(mWidthVideo!!, mHeightVideo!!)
                { widthCrop, heightCrop ->
                    list.clear()
                    list.add(widthCrop)
                    list.add(heightCrop)
                }
                onSuccess.invoke(list)
            }
        } catch (e: Exception) {
            errorVideoAndExitAct()
        }

    }


}
