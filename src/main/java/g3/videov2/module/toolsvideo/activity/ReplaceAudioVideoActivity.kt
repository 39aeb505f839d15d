/*
 * Lets the user swap a video's sound for a chosen audio file, preview the two together, and render
 * the result. After the storage permission is granted, setUpPlayer copies the incoming video,
 * reads its duration and hands it to ExoPlayer. A picked audio file plays in a separate
 * MediaPlayer while the video is muted, and both players share mCurrentVideo as their position.
 * Saving runs replaceAudioVideo, which may first rescale the video with Mp4Composer and then muxes
 * video and audio with FFmpeg. The progress dialog is split between the two steps through
 * mProcessStep1, and mFFMPEGExecutionId and mIsRunningMp4 let dismissRender cancel whichever step
 * is running.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.media.MediaPlayer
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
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
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.io.File
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * The class is open. Choosing audio and reporting a finished render both go through
 * mOnSuccessFFMPEGListener, which is null unless it is set from outside this class, and then those
 * actions do nothing further.
 */
open class ReplaceAudioVideoActivity : AppCompatActivity() {

    /**
     * onCreate assigns this to the same view as replaceAudioVideoLayoutAds.
     */
    lateinit var mReplaceAudioVideoLayoutAds: LinearLayout

    lateinit var replaceAudioVideoLayoutAds: LinearLayout
    lateinit var replaceAudioVideoLayoutPickAudio: LinearLayout
    lateinit var replaceAudioVideoLayoutPlayVideo: RelativeLayout
    lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    lateinit var replaceAudioVideoLayoutBack: RelativeLayout
    lateinit var replaceAudioVideoLayoutSave: RelativeLayout
    lateinit var replaceAudioLayoutChangeAudio: LinearLayout
    lateinit var replaceAudioLayoutDeleteAudio: LinearLayout
    lateinit var replaceAudioLayoutAudio: LinearLayout
    lateinit var replaceAudioTvNameAudio: TextView
    lateinit var replaceAudioTvDurationAudio: TextView
    lateinit var replaceAudioVideoVideoPlayer: PlayerView
    lateinit var replaceAudioVideoVideoLoading: RelativeLayout
    lateinit var replaceAudioVideoControls: CustomPlayerControlView

    /**
     * Plays the replacement audio alongside the muted video. It is null while no audio is chosen.
     */
    var mMediaPlayer: MediaPlayer? = null
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Playback position shared by both players. pausePlayer and the scrub listener write it, and
     * resumePlayer seeks both players to it so audio and video stay aligned.
     */
    var mCurrentVideo: Long = 0
    /**
     * Both render paths get their timestamp once, when the activity is constructed, so every save
     * in one session writes to the same files.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/ReplaceAudio_" + System.currentTimeMillis() + ".mp4"
    var mPathTemp = "/storage/emulated/0/DCIM/Render/ReplaceAudioTemp_" + System.currentTimeMillis() + ".mp4"
    /**
     * Default input, replaced by setUpPlayer when the launching intent carries INTENT_VIDEO_PATH.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"
    /**
     * Empty means no replacement audio. This value gates saving and decides whether resumePlayer
     * mutes the video.
     */
    var mPathAudio = ""
    var mDialogRender: DialogRender? = null
    /**
     * Stays 0 until runFFMPEG starts a job, so dismissRender only cancels FFmpeg once a job has
     * been started.
     */
    private var mFFMPEGExecutionId: Long = 0
    var mDurationVideo: Long = 0
    // share of the progress bar taken by the scaling step; 100 when no scaling is needed
    var mProcessStep1 = 100f
    /**
     * True while an Mp4Composer scaling job runs, so dismissRender knows to cancel it.
     */
    var mIsRunningMp4 = false
    var mMp4Composer: Mp4Composer? = null
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    /**
     * Releases any earlier player before creating a new one, so changing the audio never leaves
     * two players alive. prepare() is synchronous and runs on the main thread here.
     */
    private fun buildAudioSource(pathAudio: String) {
        mMediaPlayer?.release()
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.setDataSource(pathAudio)
        mMediaPlayer?.prepare()
    }

    /**
     * Requires initializePlayer to have run first, because the player is dereferenced with !!. A
     * new listener is attached on every call.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        val videoSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(videoSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error shows a toast and closes the activity.
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        replaceAudioVideoVideoLoading.visibility = View.GONE
                    }
                    // At the end of the video, playback is paused and both players are rewound to
                    // 0, so the next play starts from the beginning with audio in sync.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        resetVideoPlayer()
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    else -> replaceAudioVideoVideoLoading.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Cancels the FFmpeg job and any Mp4Composer job, then resets and hides the dialog. Exceptions
     * are swallowed, so the error and back paths that call this always go on to delete files.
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

            mDialogRender?.let { dialogRender ->
                dialogRender.setProgress(0)
                dialogRender.dismiss()
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Called from worker threads and library callbacks, so all UI work and file removal is posted
     * to the main thread. Both the temp and the output file are deleted.
     */
    internal fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                val message = resources.getString(R.string.tools_video_ffmpeg_error)
                ToolsVideoUtils.showToast(this, message)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds the player only once. Later calls keep the existing instance and its scrub listener.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            replaceAudioVideoVideoPlayer.player = mSimpleExoPlayer

            replaceAudioVideoControls.setPlayer(replaceAudioVideoVideoPlayer.player)
            replaceAudioVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                // After a scrub the new position is stored, so the next resumePlayer seeks the
                // audio player there too.
                override fun onStop() {
                    mCurrentVideo = mSimpleExoPlayer!!.currentPosition
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })
        }
    }

    /**
     * Records the position before stopping, so resumePlayer can restart both players from the same
     * point. In this state the button shows tools_video_ic_pause.
     */
    private fun pausePlayer() {
        mSimpleExoPlayer?.let { simpleExoPlayer ->
            mCurrentVideo = simpleExoPlayer.currentPosition
            simpleExoPlayer.playWhenReady = false
            simpleExoPlayer.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
        mMediaPlayer?.let { mediaPlayer ->
            mediaPlayer.pause()
        }
    }

    /**
     * Sets each field to null after release, so later pausePlayer or resumePlayer calls skip the
     * released players.
     */
    private fun releasePlayer() {
        mSimpleExoPlayer?.let { simpleExoPlayer ->
            simpleExoPlayer.release()
            mSimpleExoPlayer = null
        }
        mMediaPlayer?.let { mediaPlayer ->
            mediaPlayer.release()
            mMediaPlayer = null
        }
    }

    /**
     * Request code 2001 must match the one checked in onRequestPermissionsResult. When permission
     * is permanently denied, the user can open app settings, and returning from there reaches
     * onActivityResult, which asks again.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001, object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@ReplaceAudioVideoActivity, { openAppSetting() }, { finish() })
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@ReplaceAudioVideoActivity, { requestPermission() }, { finish() })
                }
            })
    }

    /**
     * Both players seek to mCurrentVideo before starting. MediaPlayer takes the position as an Int
     * in the same units.
     */
    private fun resumePlayer() {
        mSimpleExoPlayer?.let { simpleExoPlayer ->
            simpleExoPlayer.seekTo(mCurrentVideo)
            simpleExoPlayer.playWhenReady = true
            simpleExoPlayer.playbackState
            // the original sound is muted while a replacement audio is selected
            if (mPathAudio.isEmpty()) {
                simpleExoPlayer.volume = 1f
            } else {
                simpleExoPlayer.volume = 0f
            }

            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }

        mMediaPlayer?.let { mediaPlayer ->
            mediaPlayer.seekTo(mCurrentVideo.toInt())
            mediaPlayer.start()
        }
    }

    /**
     * The first block copies the video and measures it, then emits a value whose content is
     * unused. The second block builds the player only after that emission, so a failure that
     * returns early leaves no player.
     */
    private fun setUpPlayer() {
        val disposable: BaseRx = BaseRx()
        disposable.observableCreate<String>({
            try {
                val stringExtra = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (stringExtra != null) {
                    mPathIn = ""
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(stringExtra, this)
                    val fileTemp = File(mPathIn)
                    // Dividing by 1000 and truncating can give 0 for a short clip, for example 800
                    // gives 0. The clamp to 1 keeps totalDuration in runFFMPEG from being zero.
                    mDurationVideo = (ToolsVideoUtils.getMediaDuration(this, fileTemp) / 1000f).toLong()
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                errorVideoAndExitAct()
                return@observableCreate
            }
            it.onNext("mListBitmap")
        }, {
            initializePlayer()
            val mUri = Uri.parse(mPathIn)
            buildMediaSource(mUri)
        }, {
        })
    }

    /**
     * Mp4Composer reports progress from 0 to 1, which is turned into a percentage, so 0.42 becomes
     * 42. Only completion is posted to the UI thread. Cancel and failure callbacks run on the
     * composer's own thread.
     */
    internal fun videoScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: ((Int) -> Unit),
        onSuccess: ((String) -> Unit),
        onCanceled: (() -> Unit),
        onFailed: (() -> Unit)
    ) {
        try {
            mIsRunningMp4 = true
            // The previous composer is dropped before the new one is stored, so dismissRender only
            // ever cancels the latest job.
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
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    /**
     * Callers include the ExoPlayer listener and the setUpPlayer block, so toast, view change and
     * finish are posted to the main thread.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_exo_error))
            replaceAudioVideoVideoLoading.visibility = View.GONE
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    /**
     * requestWindowFeature must come before setContentView, which Android requires for window
     * features.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.replace_audio_video_activity)

        replaceAudioVideoLayoutAds = findViewById(R.id.replaceAudioVideoLayoutAds)
        replaceAudioVideoLayoutPickAudio = findViewById(R.id.replaceAudioVideoLayoutPickAudio)
        replaceAudioVideoLayoutPlayVideo = findViewById(R.id.replaceAudioVideoLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        replaceAudioVideoLayoutBack = findViewById(R.id.replaceAudioVideoLayoutBack)
        replaceAudioVideoLayoutSave = findViewById(R.id.replaceAudioVideoLayoutSave)
        replaceAudioLayoutChangeAudio = findViewById(R.id.replaceAudioLayoutChangeAudio)
        replaceAudioLayoutDeleteAudio = findViewById(R.id.replaceAudioLayoutDeleteAudio)
        replaceAudioLayoutAudio = findViewById(R.id.replaceAudioLayoutAudio)
        replaceAudioTvNameAudio = findViewById(R.id.replaceAudioTvNameAudio)
        replaceAudioTvDurationAudio = findViewById(R.id.replaceAudioTvDurationAudio)
        replaceAudioVideoVideoPlayer = findViewById(R.id.replaceAudioVideoVideoPlayer)
        replaceAudioVideoControls = findViewById(R.id.replaceAudioVideoControls)
        replaceAudioVideoVideoLoading = findViewById(R.id.replaceAudioVideoVideoLoading)
        mReplaceAudioVideoLayoutAds = replaceAudioVideoLayoutAds
        replaceAudioVideoLayoutPickAudio.visibility = View.VISIBLE

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the progress dialog cancels rendering and deletes partial files.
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
        val widthPixels = ToolsVideoUtils.getDisplayMetrics().widthPixels
        // Makes the video area a square whose side is the screen width.
        ToolsVideoUtils.resizeViewByPixel(replaceAudioVideoLayoutPlayVideo, widthPixels, widthPixels)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Uses playWhenReady as the play or pause state, since it is the flag that
                    // pausePlayer and resumePlayer set.
                    mSimpleExoPlayer?.let { simpleExoPlayer ->
                        if (simpleExoPlayer.playWhenReady) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            replaceAudioVideoLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            replaceAudioVideoLayoutPickAudio,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Rewinds before the external picker opens, so preview starts from 0 once
                    // pickAudioSuccess attaches the new audio.
                    resetVideoPlayer()
                    mOnSuccessFFMPEGListener?.onChooseAudio()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            replaceAudioLayoutChangeAudio,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    resetVideoPlayer()
                    mOnSuccessFFMPEGListener?.onChooseAudio()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            replaceAudioLayoutDeleteAudio,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Removes the audio: the player is released and mPathAudio is cleared, so the
                    // video sound returns on the next resume and saving is blocked again.
                    pausePlayer()
                    resetVideoPlayer()
                    mMediaPlayer?.release()
                    mMediaPlayer = null
                    replaceAudioVideoLayoutPickAudio.visibility = View.VISIBLE
                    replaceAudioLayoutAudio.visibility = View.GONE
                    mPathAudio = ""
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(replaceAudioVideoLayoutSave, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Saving without a chosen audio only shows a toast.
                if (mPathAudio.isEmpty()) {
                    ToolsVideoUtils.showToast(
                        this@ReplaceAudioVideoActivity,
                        resources.getString(R.string.tools_video_error_not_select_audio)
                    )
                    return
                }
                pausePlayer()
                mDialogRender?.showDialog()
                // mPathTemp and mPathOut are fixed when the activity is created, so repeated saves
                // reuse the same paths and overwrite them.
                replaceAudioVideo(mPathIn, mPathTemp, mPathAudio, mPathOut)
            }
        })

        // Requested last, because a grant leads to setUpPlayer, which touches the views bound
        // above.
        requestMultiplePermissionWithListener()
    }

    /**
     * Clearing the statistics callback detaches the lambda from runFFMPEG that refers to this
     * activity. The copied input, copied audio and temp files are deleted. mPathOut is kept
     * because it is the result.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        Config.enableStatisticsCallback(null)
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathAudio)
        ToolsVideoUtils.removeFile(mPathTemp)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Here a rationale case and a permanent denial both close the activity. Only a grant goes on
     * to setUpPlayer.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
            2001, requestCode, permissions, grantResults,
            object : PermissionResultListener {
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

    /**
     * Runs 200 ms later on the main looper. An empty copy result leaves the UI and player
     * unchanged. The file name shown comes from the picked path, while the duration and playback
     * use the copy.
     */
    fun pickAudioSuccess(pathAudio: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            mPathAudio = ToolsVideoUtils.copyFileAudioFromSdToDir(pathAudio, this)
            if (mPathAudio.isEmpty()) return@postDelayed
            replaceAudioVideoLayoutPickAudio.visibility = View.GONE
            replaceAudioLayoutAudio.visibility = View.VISIBLE
            val f = File(pathAudio)
            replaceAudioTvNameAudio.text = f.name
            replaceAudioTvDurationAudio.text =
                ToolsVideoUtils.convertDurationFormat((ToolsVideoUtils.getMusicDuration(mPathAudio) / 1000).toInt())
            buildAudioSource(mPathAudio)
        }, 200L)
    }

    /**
     * Runs on a new thread. calculatorSizeScale either reports whether the video needs a new size,
     * and what size, or calls its error lambda.
     */
    fun replaceAudioVideo(pathIn: String, pathTemp: String, pathAudio: String, pathOut: String) {
        Thread(Runnable {
            try {
                // scale the video first when needed, then replace its audio track
                ToolsVideoUtils.calculatorSizeScale(this, pathIn, { scale: Boolean, width: Int, height: Int ->
                    if (scale) {
                        // With scaling, the first 30 percent of the bar is for scaling. For
                        // example, composer progress 50 shows as 50 × 0.3 = 15.
                        mProcessStep1 = 30f
                        videoScaleWidthMp4Composer(
                            pathIn,
                            pathTemp,
                            width,
                            height,
                            onProcess = { process ->
                                val process12 = (process * (mProcessStep1 / 100f)).toInt()
                                mDialogRender?.setProgress(process12)
                            },
                            onSuccess = { pathTemp ->
                                runFFMPEG(pathTemp, pathAudio, pathOut)
                            },
                            onCanceled = {
                                errorFFMPEG()
                            },
                            onFailed = {
                                errorFFMPEG()
                            })
                    } else {
                        mProcessStep1 = 100f
                        // Without scaling, FFmpeg owns the whole bar.
                        runFFMPEG(pathIn, pathAudio, pathOut)
                    }
                }, {
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }).start()
    }

    /**
     * Sets both players and the stored position back to 0 without changing their play state.
     */
    fun resetVideoPlayer() {
        mCurrentVideo = 0L
        mSimpleExoPlayer?.seekTo(0L)
        mMediaPlayer?.seekTo(mCurrentVideo.toInt())
    }

    /**
     * The command overwrites the output (-y), copies the first input's video stream, takes the
     * first audio stream of the second input, and stops at the shorter of the two (-shortest).
     */
    fun runFFMPEG(pathIn: String, pathAudio: String, pathOut: String) {
        Thread(Runnable {
            try {
                // totalDuration is the duration times 1000, the scale used to compare against the
                // statistics time below.
                val totalDuration = (mDurationVideo * 1000).toFloat()
                val cmdReplaceAudio =
                    "-y -i '$pathIn' -i '$pathAudio' -c:v copy -map 0:v:0 -map 1:a:0 -shortest " +
                            " -q:v 2  $pathOut "
                Log.e("TAG", "cmdReplaceAudio : $cmdReplaceAudio")
                // Statistics are reset so times from an earlier run do not leak into this
                // progress.
                Config.resetStatistics()
                Config.enableStatisticsCallback{ newStatistics ->
                    val timeInMilliseconds = newStatistics.time
                    // Example with a 20 s video and statistics time 10000: without scaling
                    // 10000/20000 × 100 = 50, with scaling 30 + 0.5 × 70 = 65.
                    val completePercentage = if (mProcessStep1 == 100f) {
                        timeInMilliseconds / totalDuration * mProcessStep1
                    } else {
                        mProcessStep1 + timeInMilliseconds / totalDuration * (100 - mProcessStep1)
                    }
                    runOnUiThread {
                        val process = completePercentage.toInt()
                        var processReal = process
                        // The percentage is capped at 100, since the reported time can run past
                        // the computed duration.
                        if (process > 100) {
                            processReal = 100
                        }
                        mDialogRender?.setProgress(processReal)
                    }
                }
                // The returned id is stored so dismissRender can cancel this job.
                mFFMPEGExecutionId = FFmpeg.executeAsync(
                    cmdReplaceAudio,
                    { executionId, returnCode ->
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After a 2000 ms pause the output is passed to the media scanner.
                                // Only when the scan finishes is the dialog closed and the
                                // listener given the output path.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    }
                                }, 2000L)
                            }
                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            errorFFMPEG()
                        } else {
                            errorFFMPEG()
                        }
                    })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }).start()
    }
}
