/*
 * Base screen that plays one video inside a square player and leaves the editing and the save
 * action to a subclass. onCreate makes the window fullscreen, puts the subclass view from
 * getLayoutChild under the player, wires the play/pause, back and save buttons, then asks for
 * storage permission. Once permission is granted, setUpPlayer copies the incoming file and reads
 * its duration on a background thread, then builds the ExoPlayer and its media source on the main
 * thread. mCurrentVideo holds the playback position that pause, resume, scrubbing and end-of-video
 * handling pass to one another. The working files in mPathIn, mPathTemp and mPathOut are deleted
 * when a render is cancelled, fails or the screen is destroyed.
 */
package g3.videov2.module.toolsvideo.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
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
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * Subclasses must provide saveClick and getLayoutChild. They can override afterInitPlayer,
 * afterCheckTrackAudio and onProgressPlayerUpdate to react to player setup, audio detection and
 * position updates.
 */
abstract class BasePlayVideoActivity : AppCompatActivity() {

    private lateinit var llViewParentChild: FrameLayout
    private lateinit var baseVideoLayoutPlayVideo: RelativeLayout
    private lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    private lateinit var baseVideoLayoutBack: RelativeLayout
    private lateinit var baseVideoLayoutSave: RelativeLayout
    private lateinit var baseVideoVideoPlayer: PlayerView
    private lateinit var baseVideoControls: CustomPlayerControlView
    private lateinit var baseVideoLoading: RelativeLayout
    /**
     * Kept in step with the player's volume: it is read once in initializePlayer and then updated
     * by audioListener whenever the volume changes.
     */
    protected var mCurrentVolume: Float = 1f
    // Exo
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Set to true by the track listener when any track has an audio MIME type. Nothing in this
     * class sets it back to false.
     */
    var hasAudio = false
    // MP4
    var mMp4Composer: Mp4Composer? = null
    // FFMPEG
    protected var mFFMPEGExecutionId: Long = 0
    /**
     * Other classes can read the dialog, but only this class and its subclasses can replace it. It
     * stays null until initDialogRender runs, so showDialogRender does nothing before then.
     */
    var mDialogRender: DialogRender? = null
        protected set
    /**
     * Guards the Mp4Composer cancel in dismissRender. The flag is cleared before cancel is called,
     * so a second dismiss does not cancel again.
     */
    var mIsRunningMp4 = false
    /**
     * The playback position shared by pausePlayer, resumePlayer, the scrub listener, the progress
     * listener and the STATE_ENDED handler. Where it is taken from currentPosition or the progress
     * callback, it is in milliseconds.
     */
    var mCurrentVideo = 0L
    /**
     * Set in setUpPlayer from the media duration divided by 1000, truncated, and never lower than
     * 1.
     */
    var mDurationVideo = 0L
    var mPathOut = ""
    var mPathIn = ""
    var mProcessStep1 = 100f
    private var mSetupRx: BaseRx? = null
    /**
     * Built once, when the activity object is created, from the current time. Each screen instance
     * therefore gets its own file name, which onDestroy and the render cancel/error paths delete.
     */
    var mPathTemp =
        "/storage/emulated/0/DCIM/Render/FAS_${System.currentTimeMillis()}.mp4"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.base_video_activity)
        //
        llViewParentChild = findViewById(R.id.llViewParentChild)
        baseVideoLayoutPlayVideo = findViewById(R.id.baseVideoLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        baseVideoLayoutBack = findViewById(R.id.baseVideoLayoutBack)
        baseVideoLayoutSave = findViewById(R.id.baseVideoLayoutSave)
        baseVideoVideoPlayer = findViewById(R.id.baseVideoVideoPlayer)
        baseVideoControls = findViewById(R.id.baseVideoControls)
        baseVideoLoading = findViewById(R.id.baseVideoLoading)
        //
        llViewParentChild.addView(getLayoutChild())
        // Makes the player area a square whose side equals the screen width in pixels.
        ToolsVideoUtils.resizeViewByPixel(
            baseVideoLayoutPlayVideo,
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause, object : OnCustomClickListener {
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
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            baseVideoLayoutBack, object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            baseVideoLayoutSave, object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Playback is paused before the subclass save action runs, so the video does
                    // not keep playing behind a render.
                    pausePlayer()
                    saveClick()
                }
            })
        // The player is not created until permission is granted. Until then, mSimpleExoPlayer
        // stays null and the play/pause handler does nothing.
        requestMultiplePermissionWithListener()
    }

    private fun requestMultiplePermissionWithListener() {
        // The request code 2001 must match the one passed to handleOnRequestPermissionResult in
        // onRequestPermissionsResult, or the result is not routed back to setUpPlayer.
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    // The positive action opens the app settings, and the return from there comes
                    // back through onActivityResult. The negative action closes the screen.
                    PermissionAppUtils.showDialogDenied(this@BasePlayVideoActivity, {
                        openAppSetting()
                    }, {
                        finish()
                    })
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@BasePlayVideoActivity, {
                        requestPermission()
                    }, {
                        finish()
                    })
                }
            })
    }

    /**
     * Dừng Nhạc khi out màn hình và xoá file tạm
     */
    override fun onDestroy() {
        super.onDestroy()
        // The setup stream is disposed first, so its main-thread step cannot build a player after
        // the activity is gone. The player is then paused and released, and the copied input and
        // temporary output files are deleted.
        mSetupRx?.composite?.dispose()
        pausePlayer()
        releasePlayer()
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On returning from the app settings screen, permission is asked for again. If the user
        // enabled storage there, the grant callback starts setUpPlayer.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
            2001,
            requestCode,
            permissions,
            grantResults, object : PermissionResultListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // Unlike the first request, a denial in this result path closes the screen
                // directly, without showing a dialog.
                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }
            })
    }

    private fun setUpPlayer() {
        // A fresh BaseRx is created for each call and stored in mSetupRx, so onDestroy disposes
        // only the latest setup stream.
        val mRxComposite = BaseRx()
        mSetupRx = mRxComposite
        showLoading()
        val mRxObservable = Observable.create(ObservableOnSubscribe<String> {
            try {
                val mPath = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (mPath != null) {
                    // Runs on the io scheduler. The copied file's path becomes mPathIn, which the
                    // main-thread step parses into the player URI and onDestroy deletes.
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(mPath, this)
                    // Lấy duration trong video
                    mDurationVideo =
                        (ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000.0f).toLong()
                    // Duration tối thiểu là 1
                    if (mDurationVideo < 1) {
                        // Example: if getMediaDuration returns 750, dividing by 1000.0f gives
                        // 0.75, which truncates to 0 and is raised to 1. A value of 2500 gives 2.
                        mDurationVideo = 1
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // tryOnError sends the failure to the error consumer below, which shows a toast
                // and closes the screen. Returning here skips onNext.
                it.tryOnError(e)
                return@ObservableOnSubscribe
            }
            // Emits once after the setup step, so the main-thread step builds the player; with no
            // extra it parses an empty mPathIn, and playback errors then close the screen through
            // errorVideoAndExitAct.
            it.onNext("mListBitmap")
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // initializePlayer must come first, because buildMediaSource dereferences
                // mSimpleExoPlayer with !!.
                initializePlayer()
                // Init Player
                val videoUri = Uri.parse(mPathIn)
                buildMediaSource(videoUri)
                hideLoading()
                // The stream is done after its single value, so the composite is disposed as soon
                // as the player is prepared.
                mRxComposite.composite.dispose()
            }, {
                errorVideoAndExitAct()
            })
        // The subscription is added to the composite so onDestroy can dispose it if the screen
        // closes while the copy is still running.
        mRxComposite.composite.add(mRxObservable)
    }

    fun resetMediaPlayer(path: String) {
        val videoUri = Uri.parse(path)
        // Re-prepares the existing player with a new file. Each call goes through
        // buildMediaSource, which adds another event listener, so the listeners from earlier
        // sources keep receiving events.
        buildMediaSource(videoUri)
    }

    protected fun initDialogRender() {
        // A new dialog is created on each call, and its back action cancels the running job and
        // deletes both output files. Any exception from that cleanup is ignored.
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
    }

    protected fun dismissRender() {
        try {
            // Both FFmpeg and Mp4Composer jobs can be stopped here. The progress is reset to 0
            // before dismissing, so the dialog starts from zero the next time it is shown.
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

    protected fun showDialogRender() {
        mDialogRender?.showDialog()
    }

    fun errorVideoAndExitAct() {
        // Posted to the UI thread, so player and background callbacks can call this safely from
        // any thread. It shows the error toast, hides the spinner and closes the screen.
        runOnUiThread {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_exo_error))
            hideLoading()
            finish()
        }
    }

    fun errorFFMPEG() {
        try {
            // The work is posted to the UI thread, so it runs after this method returns. The
            // surrounding try therefore only covers the posting, not the cleanup itself.
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_ffmpeg_error))
            }
        } catch (e: Exception) {
        }
    }

    // region require override
    abstract fun saveClick()
    abstract fun getLayoutChild(): View
    open fun afterInitPlayer() {}
    open fun afterCheckTrackAudio() {}
    // end region require override

    protected fun enabledBtnSave(isEnabled: Boolean) {
        baseVideoLayoutSave.isEnabled = isEnabled
    }

    // region Show/Hide
    protected fun showHideButtonSave(isShow: Boolean = false) {
        if (isShow) {
            baseVideoLayoutSave.visibility = View.VISIBLE
        } else {
            baseVideoLayoutSave.visibility = View.GONE
        }
    }

    protected fun showLoading() {
        baseVideoLoading.visibility = View.VISIBLE
    }

    protected fun hideLoading() {
        baseVideoLoading.visibility = View.GONE
    }

    private fun setDurationProgress(duration: Long) {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer?.currentPosition?.div(1000)!!
        }
    }
    // endregion Show/Hide

    // region Player
    fun initializePlayer() {
        // The player is built only once. Later calls leave the existing player, its listeners and
        // its controls unchanged.
        if (mSimpleExoPlayer == null) {
            // 1. Create a default TrackSelector
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            // 2. Create the player
            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            baseVideoVideoPlayer.player = mSimpleExoPlayer
            // The custom control view is bound to the same player instance as the PlayerView.
            baseVideoControls.setPlayer(baseVideoVideoPlayer.player)
            baseVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    // When the user lets go of the scrub bar, the player's current position is
                    // stored and sought to. That stored value is what resumePlayer later seeks
                    // back to.
                    mCurrentVideo = mSimpleExoPlayer!!.currentPosition
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })
            baseVideoControls.setProgressUpdateListener(CustomPlayerControlView.ProgressUpdateListener { position, bufferedPosition ->
                onProgressPlayerUpdate(position)
            })
            mSimpleExoPlayer?.addListener(object : Player.EventListener {
                override fun onTracksChanged(
                    trackGroups: TrackGroupArray,
                    trackSelections: TrackSelectionArray
                ) {
                    if (!trackGroups.isEmpty) {
                        for (i in 0 until trackGroups.length) {
                            val trackGroup = trackGroups[i]
                            for (j in 0 until trackGroup.length) {
                                // The check runs for every format of every track group. A file
                                // with two audio tracks calls afterCheckTrackAudio twice, and so
                                // does each later track change.
                                if (trackGroups[i].getFormat(j).sampleMimeType?.contains("audio") == true) {
                                    hasAudio = true
                                    afterCheckTrackAudio()
                                }
                            }
                        }
                    }
                }
            })
            mSimpleExoPlayer?.addAudioListener(audioListener)
            // The starting volume is read right after the player is created. From then on
            // audioListener keeps mCurrentVolume up to date.
            mCurrentVolume = mSimpleExoPlayer?.volume!!
            afterInitPlayer()
        }
    }

    /**
     * Registered on the player in initializePlayer.
     */
    val audioListener = object : AudioListener {
        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
            mCurrentVolume = volume
        }
    }

    protected open fun onProgressPlayerUpdate(
        position: Long
    ) {
        mCurrentVideo = position
    }

    private fun buildMediaSource(mUri: Uri) {
        // Measures bandwidth during playback.
        val bandwidthMeter = DefaultBandwidthMeter()
        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)),
            bandwidthMeter
        )
        // This is the MediaSource representing the media to be played.
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)
        // Prepare the player with the source.
        mSimpleExoPlayer!!.prepare(videoSource)

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {

            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error, including a failure to open the file at mPathIn, ends the
                // screen through errorVideoAndExitAct.
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        // Hides the spinner that setUpPlayer showed, once the player has enough
                        // data to render.
                        hideLoading()
                    }
                    Player.STATE_ENDED -> {
                        // When the video ends, the player is paused and sent back to position 0.
                        // The next press of play then starts from the beginning.
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    else -> {
                        hideLoading()
                    }
                }
            }
        })
    }

    protected fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is saved before pausing, so resumePlayer can seek back to it.
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            // Sets the button icon to show the paused state.
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    protected fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeks to the stored position before playing. That position comes from the last
            // pause, the last scrub, the progress callback, or 0 after the video ended.
            mSimpleExoPlayer?.seekTo(mCurrentVideo);
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    protected fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            // The field is set to null after release, so a later initializePlayer call would build
            // a new player. pause and resume do nothing while it is null.
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }
    // endregion Player
}
