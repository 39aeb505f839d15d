/*
 * Lets the user preview a video turned by 90, 180 or 270 degrees and then writes a rotated copy
 * with Mp4Composer. Once storage permission is granted, setUpPlayer copies the input off the main
 * thread and then builds an ExoPlayer on it. The tiles only turn the preview view and record the
 * choice in mVideoRotate; the save button turns that choice into a Rotation and starts the
 * composer. Progress, success and failure come back through callbacks that drive DialogRender.
 * Player position is kept in mCurrentVideo across pause, scrub and resume.
 */
package g3.videov2.module.toolsvideo.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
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
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.Rotation
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant

@Suppress("DEPRECATION")
open class RotateVideoActivity : AppCompatActivity() {

    lateinit var rotateVideoLayoutPlayVideo: RelativeLayout
    lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    lateinit var rotateVideoLayoutBack: RelativeLayout
    lateinit var rotateVideoLayoutSave: RelativeLayout
    lateinit var rotateVideoLayout90: LinearLayout
    lateinit var rotateVideoImg90: ImageView
    lateinit var rotateVideoLayout180: LinearLayout
    lateinit var rotateVideoImg180: ImageView
    lateinit var rotateVideoLayout270: LinearLayout
    lateinit var rotateVideoImg270: ImageView
    lateinit var rotateVideoVideoPlayer: PlayerView
    lateinit var rotateVideoControls: CustomPlayerControlView
    lateinit var rotateVideoVideoLoading: RelativeLayout
    /**
     * Built once when the activity object is created, so every save from one instance targets the
     * same timestamped file.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Rotate_" + System.currentTimeMillis() + ".mp4"
    /**
     * Replaced by the working copy when the intent carries INTENT_VIDEO_PATH; otherwise this
     * default is played and rotated.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"
    /**
     * True only after the copy has succeeded, so onDestroy deletes mPathIn only when it is the
     * working copy and never the default or the caller's file.
     */
    private var mIsWorkingCopy = false
    /**
     * Set from the media duration divided by 1000 and truncated, and never below 1.
     */
    var mDurationVideo = 0L
    var mSimpleExoPlayer: SimpleExoPlayer? = null

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    var mDialogRender: DialogRender? = null
    /**
     * Holds the most recent composer so dismissRender can cancel a running job.
     */
    var mMp4Composer: Mp4Composer? = null
    /**
     * Player position in milliseconds. pausePlayer and a finished scrub save it, STATE_ENDED
     * resets it to 0, and resumePlayer seeks back to it.
     */
    var mCurrentVideo = 0L
    // 0 = not rotated, 1 = 90, 2 = 270, 3 = 180
    var mVideoRotate = 0

    /**
     * Runs on the UI thread because composer callbacks call it. It closes the dialog, deletes the
     * partial output at mPathOut, and shows an error toast.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_ffmpeg_error))
        }
    }

    @SuppressLint("CheckResult")
    private fun setUpPlayer() {
        val mBaseRx = BaseRx()
        // The file copy and duration probe run on the io scheduler. The player is built on the
        // main thread only after onNext. If copying throws, the error is printed and the activity
        // exits without opening a player.
        mBaseRx.getComposite().add(Observable.create<String> { emitter ->
            try {
                val videoPath = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (videoPath != null) {
                    // The working copy is what gets played and rotated. If copying or probing
                    // throws, the catch below ends the activity.
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(videoPath, this)
                    mIsWorkingCopy = true
                    val file = File(mPathIn)
                    // For example, 2500 becomes 2.5f and then 2, while 400 becomes 0 and is raised
                    // to 1 below.
                    mDurationVideo = (ToolsVideoUtils.getMediaDuration(this, file) / 1000f).toLong()
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                errorVideoAndExitAct()
                return@create
            }
            // The emitted string only signals the main-thread subscriber; its value is ignored.
            emitter.onNext("mListBitmap")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The io work can finish after the activity is gone, so views and the player are
            // touched only while it still exists.
            if (!isDestroyed) {
                initializePlayer()
                val uri = Uri.parse(mPathIn)
                buildMediaSource(uri)
            }
            // Only one item is expected, so the composite is disposed once it has been handled.
            mBaseRx.getComposite().dispose()
        }, {

        }))

    }

    /**
     * The null check keeps this idempotent; a second call leaves the existing player and listener
     * in place. It must run before buildMediaSource, which dereferences the player with !!.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            rotateVideoVideoPlayer.player = mSimpleExoPlayer
            rotateVideoControls.player = rotateVideoVideoPlayer.player
            // Dragging pauses playback. On release, the position the player reached is stored and
            // sought to, so a later resumePlayer continues from there.
            rotateVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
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
     * Seeks to mCurrentVideo before playing so playback continues from the last pause, scrub or
     * rewind. Before the player exists, nothing happens.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            if (mSimpleExoPlayer?.playbackState == Player.STATE_READY) {

            }
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    /**
     * Reads the live position before stopping, which is why onDestroy calls this ahead of
     * releasePlayer. With no player yet, it does nothing.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            if (mSimpleExoPlayer?.playbackState == Player.STATE_READY) {

            }
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Clearing the reference turns later pause and resume calls into no-ops instead of touching a
     * released player.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter)
        // Builds a progressive source for the local file URI and prepares the player with it; the
        // listener below reacts to that load.
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri) as MediaSource
        mSimpleExoPlayer!!.prepare(mediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                // A playback error ends the activity with a toast through errorVideoAndExitAct.
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        // The loading overlay stays visible from creation until the first ready
                        // state.
                        rotateVideoVideoLoading.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                        // At the end, playback is paused and rewound to 0, so the next tap on play
                        // starts from the beginning.
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    else -> rotateVideoVideoLoading.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Wraps Mp4Composer in plain callbacks. Percent progress is truncated, so 0.537 gives 53.
     * Completion is delivered on the UI thread with the output path. An exception thrown while
     * building or starting the job goes to onFail, the same as a later failure.
     */
    private fun videoRotateAndScaleWidthMp4Composer(pathIn:String,
                                                    pathOut:String,
                                                    rotationX:Rotation,
                                                    onProcess: (progress: Int) -> Unit,
                                                    onSuccess: (pathFileSaved: String) -> Unit,
                                                    onCancel: () -> Unit,
                                                    onFail: () -> Unit) {
        try {
            // Only the newest job is referenced; dismissRender cancels whatever job is stored
            // here.
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn,pathOut)
                    .rotation(rotationX)
                    .listener(object : Mp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            onProcess((progress * 100).toInt())
                        }

                        override fun onCurrentWrittenVideoTime(timeUs: Long) {
                        }

                        override fun onCompleted() {
                            runOnUiThread {
                                onSuccess(pathOut)
                            }
                        }

                        override fun onCanceled() {
                            onCancel()
                        }

                        override fun onFailed(exception: java.lang.Exception) {
                            onFail()
                        }
                    }).start()
        } catch (e: java.lang.Exception) {
            onFail()
        }
    }

    /**
     * Cancels any running job and resets and hides the dialog. It is called on back from the
     * dialog, on error, after success and in onDestroy.
     */
    fun dismissRender() {
        mMp4Composer?.cancel()
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature and fullscreen flags are set before setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.rotate_video_activity)

        rotateVideoLayoutPlayVideo = findViewById(R.id.rotateVideoLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        rotateVideoLayoutBack = findViewById(R.id.rotateVideoLayoutBack)
        rotateVideoLayoutSave = findViewById(R.id.rotateVideoLayoutSave)
        rotateVideoLayout90 = findViewById(R.id.rotateVideoLayout90)
        rotateVideoImg90 = findViewById(R.id.rotateVideoImg90)
        rotateVideoLayout180 = findViewById(R.id.rotateVideoLayout180)
        rotateVideoImg180 = findViewById(R.id.rotateVideoImg180)
        rotateVideoLayout270 = findViewById(R.id.rotateVideoLayout270)
        rotateVideoImg270 = findViewById(R.id.rotateVideoImg270)
        rotateVideoVideoPlayer = findViewById(R.id.rotateVideoVideoPlayer)
        rotateVideoControls = findViewById(R.id.rotateVideoControls)
        rotateVideoVideoLoading = findViewById(R.id.rotateVideoVideoLoading)

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the render dialog stops the job and deletes the partial output.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }
        })
        // Makes the preview area a width-by-width square, so turning it by 90 or 270 degrees keeps
        // the same bounds.
        ToolsVideoUtils.resizeViewByPixel(rotateVideoLayoutPlayVideo, ToolsVideoUtils.getDisplayMetrics().widthPixels, ToolsVideoUtils.getDisplayMetrics().widthPixels)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toolVideoExoPlayerControllerPlayPause, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (mSimpleExoPlayer != null) {
                    // The player's playWhenReady flag decides whether this tap pauses or resumes.
                    if (mSimpleExoPlayer?.getPlayWhenReady() == true) { //when video is playing
                        pausePlayer()
                    } else { //when video is pausing
                        resumePlayer()
                    }
                }
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(rotateVideoLayoutBack, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(rotateVideoLayoutSave, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // With no tile chosen, saving is refused; the else branch that maps to
                // Rotation.NORMAL is therefore never reached from this button.
                if (mVideoRotate == 0) {
                    ToolsVideoUtils.showToast(this@RotateVideoActivity, resources.getString(R.string.tools_video_error_not_rotate))
                    return
                }
                // Playback is paused before the dialog opens, and the job reads the saved choice
                // from mVideoRotate.
                pausePlayer()
                mDialogRender?.showDialog()
                startVideoRotateAndScaleWidthMp4Composer(mPathIn,mPathOut)
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(rotateVideoLayout90, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // setSelectedFormat resets all three icons, so the selected icon must be set after
                // it or the reset would overwrite it.
                setSelectedFormat(rotateVideoLayout90)
                rotateVideoImg90.setImageResource(R.drawable.tools_video_rotate_90_selected)
                mVideoRotate = ToolsVideoConstant.VIDEO_ROTATE_90
                // Only the preview view is turned here; the file itself changes only when saving.
                rotateVideoLayoutPlayVideo.rotation = 90F
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(rotateVideoLayout180, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                setSelectedFormat(rotateVideoLayout180)
                rotateVideoImg180.setImageResource(R.drawable.tools_video_rotate_180_selected)
                mVideoRotate = ToolsVideoConstant.VIDEO_ROTATE_180
                rotateVideoLayoutPlayVideo.rotation = 180F
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(rotateVideoLayout270, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                setSelectedFormat(rotateVideoLayout270)
                rotateVideoImg270.setImageResource(R.drawable.tools_video_rotate_270_selected)
                mVideoRotate = ToolsVideoConstant.VIDEO_ROTATE_270
                rotateVideoLayoutPlayVideo.rotation = 270F
            }
        })
        //request permission
        requestMultiplePermissionWithListener()
    }

    /**
     * Clears the highlight and icon of all three tiles and then highlights only the given one, so
     * tapping a tile again leaves it selected.
     */
    fun setSelectedFormat(view: View) {
        rotateVideoLayout90.background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        rotateVideoLayout180.background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        rotateVideoLayout270.background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        rotateVideoImg90.setImageResource(R.drawable.tools_video_rotate_90)
        rotateVideoImg180.setImageResource(R.drawable.tools_video_rotate_180)
        rotateVideoImg270.setImageResource(R.drawable.tools_video_rotate_270)

        view.background = resources.getDrawable(R.drawable.tools_video_bg_format_selected)
    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the code checked in onRequestPermissionsResult. The player
        // is set up only after the grant.
        requestPermissionsActivity(
                PermissionConstants.listPermissionsStorage,
                2001,
                object : RequestPermissionListener {
                    override fun onPermissionGranted() {
                        setUpPlayer()
                    }

                    // The dialog can open app settings; its other choice closes the activity.
                    // Returning from settings comes back through onActivityResult.
                    override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                        PermissionAppUtils.showDialogDenied(this@RotateVideoActivity, openAppSetting,
                                {
                                    finish()
                                })
                    }

                    override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                        PermissionAppUtils.showDialogAllow(this@RotateVideoActivity, requestPermission,{
                            finish()
                        })
                    }
                })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Unlike the listener in requestMultiplePermissionWithListener, this one closes the
        // activity at once when permission is still refused.
        handleOnRequestPermissionResult(2001,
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the app settings screen asks for permission again, so a grant made
        // there still reaches setUpPlayer.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The position is saved before release. The copied input from copyFileFromSdToDir, if one
        // was made, is deleted as the activity ends.
        pausePlayer()
        releasePlayer()
        dismissRender()
        if (mIsWorkingCopy) {
            ToolsVideoUtils.removeFile(mPathIn)
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Runs on the UI thread because both the io work in setUpPlayer and the player's error
     * callback call it.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(this@RotateVideoActivity, resources.getString(R.string.tools_video_exo_error))
            rotateVideoVideoLoading.visibility = View.GONE
            finish()
        }

    }

    /**
     * Links composer progress, success and failure to the dialog and then maps mVideoRotate to a
     * Rotation.
     */
    fun startVideoRotateAndScaleWidthMp4Composer(pathIn: String,pathOut: String){
        val onProcess: (progress: Int) -> Unit = {
            runOnUiThread {
                // The dialog is always updated on the UI thread, whichever thread reports
                // progress.
                mDialogRender?.setProgress(it)
            }
        }
        val onSuccess: (pathFileSaved: String) -> Unit = {
            runOnUiThread {
                mDialogRender?.setProgress(100)
                // The dialog shows 100 for 2000 ms before the output is scanned into the media
                // store. The dialog closes and the listener gets the path only after that scan
                // finishes. If no listener is assigned, the dialog simply closes.
                Handler(Looper.getMainLooper()).postDelayed({
                    ToolsVideoUtils.scanFileMedia(this@RotateVideoActivity, pathOut, {
                        dismissRender()
                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                    })
                }, 2000)
            }
        }
        // Cancelling and failing both clean up in the same way, through errorFFMPEG.
        val onCancel: () -> Unit = {
            errorFFMPEG()
        }
        val onFail: () -> Unit = {
            errorFFMPEG()
        }
        // Maps the stored choice onto the composer's Rotation; any other value falls back to
        // NORMAL.
        val rotate = when (mVideoRotate) {
            ToolsVideoConstant.VIDEO_ROTATE_90 -> Rotation.ROTATION_90
            ToolsVideoConstant.VIDEO_ROTATE_180 -> Rotation.ROTATION_180
            ToolsVideoConstant.VIDEO_ROTATE_270 -> Rotation.ROTATION_270
            else -> Rotation.NORMAL
        }
        videoRotateAndScaleWidthMp4Composer(pathIn,pathOut,rotate,onProcess, onSuccess, onCancel,onFail)
    }



}
