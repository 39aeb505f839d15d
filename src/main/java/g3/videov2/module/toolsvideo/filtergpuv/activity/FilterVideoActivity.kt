/*
 * Lets the user preview a video through a chosen GPU filter and then render a filtered copy to a
 * new MP4. The flow starts in onCreate, which binds the views and click handlers and asks for
 * storage permission. Once permission is granted, setupViews builds the filter strip, copies the
 * intent's video on a background thread, and then creates the ExoPlayer and the GPUPlayerView that
 * draws its frames through mGlFilter. Picking a filter calls setGlFilter, which replaces the
 * preview filter and shows the seek bar when the filter can be adjusted. Save runs GPUMp4Composer
 * with the same filter behind DialogRender, then scans the output and hands its path to
 * mOnSuccessFFMPEGListener.
 */
package g3.videov2.module.toolsvideo.filtergpuv.activity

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
import android.widget.SeekBar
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
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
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
import g3.videov2.module.toolsvideo.filtergpuv.adapter.FilterGlFilterAdapter
import g3.videov2.module.toolsvideo.filtergpuv.entities.FilterTypeFilter
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.composer.FillMode
import g3.videov2.module.toolsvideo.gpuv.composer.GPUMp4Composer
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter
import g3.videov2.module.toolsvideo.gpuv.player.GPUPlayerView
import g3.videov2.module.toolsvideo.gpuv.player.PlayerScaleType
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

open class FilterVideoActivity : AppCompatActivity() {
    private lateinit var filterVideoLayoutPlayVideo: RelativeLayout
    private lateinit var filterVideoFilterSeekBar: SeekBar
    private lateinit var filterVideoLayoutSeekBar: LinearLayout
    private lateinit var filterVideoTvSeekBarValue: TextView
    private lateinit var filterVideoRvGFilter: RecyclerView
    private lateinit var filterVideoPlayer: PlayerView
    private lateinit var filterVideoLoading: RelativeLayout
    private lateinit var filterVideoLayoutMovieWrapper: LinearLayout
    private lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    private lateinit var filterVideoControls: CustomPlayerControlView
    private lateinit var filterVideoLayoutBack: RelativeLayout
    private lateinit var filterVideoLayoutSave: RelativeLayout

    /**
     * Playback position in milliseconds. pausePlayer and scrubbing store it here, resumePlayer
     * seeks back to it, and reaching the end of the video resets it to 0.
     */
    private var mCurrentVideo = 0L
    /**
     * Last seek bar value. It is kept across filter changes, so a newly chosen adjustable filter
     * starts at the same strength.
     */
    private var mCurrentProgress = 0
    /**
     * Index into filterTypes and into the adapter's list. Index 0 is the entry initViews marks as
     * selected, and Save refuses to render while it is chosen.
     */
    private var mCurrentGlFilter = 0
    /**
     * Held so dismissRender can cancel a render that is still running. A new instance replaces it
     * on each save.
     */
    private var GPUMp4Composer: GPUMp4Composer? = null

    /**
     * The same GlFilter instance drives the preview and is passed to the composer when saving.
     */
    private var mGlFilter: GlFilter? = null
    /**
     * Null when the chosen filter type has no adjuster. In that case the seek bar stays hidden and
     * its changes are ignored.
     */
    private var mFilterAdjuster: FilterAdjuster? = null
    private var mSimpleExoPlayer: SimpleExoPlayer? = null
    private var mGPUPlayerView: GPUPlayerView? = null

    var mDialogRender: DialogRender? = null
    /**
     * Called with !! when a render completes, so it must be assigned before a save can finish.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    /**
     * Evaluated once when the activity is created, so every save from this instance targets the
     * same file name. Cancelling or failing a render deletes that file.
     */
    var mPathOut =
        "/storage/emulated/0/DCIM/Render/Adjustment_" + System.currentTimeMillis() + ".mp4"
    /**
     * Used as is only when the intent carries no INTENT_VIDEO_PATH. Otherwise copyInput replaces
     * it with the path of the copy.
     */
    var mPathIn =
        "/storage/emulated/0/DCIM/Test/VideoFilter.mp4"
    /**
     * Set by copyInput on the background thread and read in onDestroy.
     */
    private var mPathInIsCopy = false
    /**
     * Kept so onDestroy can dispose the setup work started in setupViews.
     */
    private var mSetupRx: BaseRx? = null

    /**
     * Assigned in initViews. setGlFilter indexes it, so no filter can be chosen before initViews
     * runs.
     */
    lateinit var filterTypes: List<FilterTypeFilter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //Fullscreen & loại bỏ ActionBar
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) //Fullscreen & loại bỏ ActionBar
        setContentView(R.layout.filter_video_activity)

        filterVideoLayoutPlayVideo = findViewById(R.id.filterVideoLayoutPlayVideo)
        filterVideoLayoutBack = findViewById(R.id.filterVideoLayoutBack)
        filterVideoLayoutSave = findViewById(R.id.filterVideoLayoutSave)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        filterVideoFilterSeekBar = findViewById(R.id.filterVideoFilterSeekBar)
        filterVideoLayoutSeekBar = findViewById(R.id.filterVideoLayoutSeekBar)
        filterVideoTvSeekBarValue = findViewById(R.id.filterVideoTvSeekBarValue)
        filterVideoRvGFilter = findViewById(R.id.filterVideoRvGFilter)
        filterVideoPlayer = findViewById(R.id.filterVideoPlayer)
        filterVideoControls = findViewById(R.id.filterVideoControls)
        filterVideoLoading = findViewById(R.id.filterVideoLoading)
        filterVideoLayoutMovieWrapper = findViewById(R.id.filterVideoLayoutMovieWrapper)

        // Makes the preview area a square whose side equals the screen width in pixels.
        ToolsVideoUtils.resizeViewByPixel(
            filterVideoLayoutPlayVideo,
            ToolsVideoUtils.getDisplayMetrics().widthPixels,
            ToolsVideoUtils.getDisplayMetrics().widthPixels
        )

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Back in the render dialog cancels the composer and closes the dialog, deletes the
        // partial output, and re-applies the current index. Re-applying builds a fresh GlFilter
        // for the preview instead of reusing the instance given to the composer.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut!!)
                setGlFilter(mCurrentGlFilter)
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            filterVideoLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            filterVideoLayoutSave,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (mCurrentGlFilter == 0) {
                        ToolsVideoUtils.showToast(
                            this@FilterVideoActivity,
                            resources.getString(R.string.tools_video_error_filter)
                        )
                    } else {
                        // Playback is paused before the dialog is shown and rendering starts, so
                        // the preview does not keep running behind the render.
                        pausePlayer()
                        mDialogRender?.showDialog()
                        videoFilterAndScaleWidthGPUMp4Composer()
                    }
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (mSimpleExoPlayer != null) {
                        // playWhenReady true means the player is playing or waiting to play, so
                        // the button pauses it. Otherwise it resumes from mCurrentVideo.
                        if (mSimpleExoPlayer != null && mSimpleExoPlayer!!.playWhenReady) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            })
        // Runs last, because the grant callback goes straight into setupViews, which needs every
        // view above to be bound already.
        requestMultiplePermissionWithListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen opened by the denied dialog asks again. A grant
        // then reaches setupViews through the same listener.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A grant here continues into setupViews. A permanent denial or a needed rationale closes
        // the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                override fun onPermissionGranted() {
                    setupViews()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: the setup work is disposed first, then any render is cancelled with its
        // dialog, then the GL view and player are released.
        mSetupRx?.getComposite()?.dispose()
        dismissRender()
        releasePlayer()
        // mPathIn is deleted on exit only when it is the app's own copy of the intent video.
        if (mPathInIsCopy) {
            ToolsVideoUtils.removeFile(mPathIn!!)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses. Nothing resumes playback when the activity returns, so the user must press
        // play again.
        pausePlayer()
    }


    /**
     * On grant, setupViews runs. A permanent denial shows a dialog that opens app settings
     * (handled in onActivityResult) or closes the screen. A needed rationale shows a dialog that
     * asks again or closes the screen.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setupViews()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@FilterVideoActivity,
                        { openAppSetting.invoke() },
                        { finish() })
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@FilterVideoActivity,
                        { requestPermission.invoke() },
                        { finish() })
                }
            })
    }

    private fun setupViews() {
        // The filter list is built on the main thread and the input is copied in the background;
        // the player and GL view are built only in the next callback. An exception from either
        // step closes the screen.
        try {
            initViews()
        } catch (e: Throwable) {
            e.printStackTrace()
            errorVideoAndExitAct()
            return
        }
        val rx = BaseRx()
        mSetupRx = rx
        // The emitted string is only a signal. The second lambda ignores it and runs the player
        // setup, and the third lambda handles errors from copyInput.
        rx.observableCreate<String>({ emitter ->
            try {
                copyInput()
            } catch (e: Throwable) {
                e.printStackTrace()
                emitter.onError(e)
                return@observableCreate
            }
            emitter.onNext("mListBitmap")
        }, {
            // The player must exist first, because setUoGlPlayerView hands mSimpleExoPlayer to the
            // GL view.
            setUpSimpleExoPlayer()
            setUoGlPlayerView()

        }, {
            errorVideoAndExitAct()
        })
    }

    private fun initViews() {
        // Seeds the strength from the seek bar's initial progress in the layout, before any filter
        // is chosen.
        mCurrentProgress = filterVideoFilterSeekBar.progress
        filterVideoLayoutSeekBar.visibility = View.INVISIBLE
        filterVideoFilterSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes are ignored while the current filter has no adjuster. mCurrentProgress
                // only tracks values that were applied.
                if (mFilterAdjuster == null) return
                mCurrentProgress = progress
                mFilterAdjuster?.adjust(mGlFilter, mCurrentProgress)
                filterVideoFilterSeekBar.progress = progress
                filterVideoTvSeekBarValue.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        filterTypes = FilterTypeFilter.createFilterList()

        // The typed array is read in parallel with filterTypes, so entry i supplies the thumbnail
        // for filter i. A missing resource yields id 0.
        val images = resources.obtainTypedArray(R.array.filterDefaultVideo)
        val gFilterModels = ArrayList<GlFilterModel>()
        // Only entry 0 starts marked as selected, which matches mCurrentGlFilter starting at 0.
        gFilterModels.add(
            GlFilterModel(
                filterTypes[0].name,
                images.getResourceId(0, 0),
                images.getResourceId(0, 0),
                true
            )
        )

        for (i in 1 until filterTypes.size) {
            gFilterModels.add(
                GlFilterModel(
                    filterTypes[i].name,
                    images.getResourceId(i, 0),
                    images.getResourceId(i, 0),
                    false
                )
            )
        }
        images.recycle()

        // The thumbnail width leaves 60dp of the screen width and fits 6.5 items in the rest. For
        // example, 1080px at density 3 gives (1080 - 180) / 6.5 = 138px wide and 138 * 1.25 =
        // 172px tall. The strip height then becomes 172 + 45 = 217px.
        val gFilterSelectedWidth =
            ((ToolsVideoUtils.getDisplayMetrics().widthPixels.toFloat() - ToolsVideoUtils.dpToPx(
                60f,
                this
            )) / 6.5f).toInt()
        val gFilterSelectedHeight = (gFilterSelectedWidth * 1.25f).toInt()

        val adapter = FilterGlFilterAdapter(
            gFilterModels,
            gFilterSelectedWidth,
            gFilterSelectedHeight
        ) { pos -> setGlFilter(pos) }

        filterVideoRvGFilter.adapter = adapter
        ToolsVideoUtils.resizeViewHeightByPixel(
            filterVideoRvGFilter,
            (gFilterSelectedHeight + ToolsVideoUtils.dpToPx(15f, this)).toInt()
        )
    }

    /**
     * Runs on the background thread started by setupViews. Any exception from the copy reaches
     * emitter.onError, and the screen closes.
     */
    private fun copyInput() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.getString("INTENT_VIDEO_PATH") != null) {
                val video_path = bundle.getString("INTENT_VIDEO_PATH")
                mPathIn = ToolsVideoUtils.copyFileFromSdToDir(video_path!!, this)
                mPathInIsCopy = true
            }
        }
    }

    /**
     * mGPUPlayerView is dereferenced with !!, so this needs the GL view created in
     * setUoGlPlayerView. The seek bar is hidden first and shown again only when the new filter has
     * an adjuster, which immediately receives the kept mCurrentProgress.
     */
    fun setGlFilter(pos: Int) {
        mCurrentGlFilter = pos
        mGlFilter = FilterTypeFilter.createGlFilter(filterTypes[mCurrentGlFilter], applicationContext)
        mFilterAdjuster = FilterTypeFilter.createFilterAdjuster(filterTypes[mCurrentGlFilter])

        filterVideoLayoutSeekBar.visibility = View.INVISIBLE
        mGPUPlayerView!!.setGlFilter(mGlFilter)
        if (mFilterAdjuster != null) {
            mFilterAdjuster?.adjust(mGlFilter, mCurrentProgress)
            filterVideoLayoutSeekBar.visibility = View.VISIBLE
        }
    }

    /**
     * The GL view fits the video to its height, takes the existing player, and is added to the
     * movie wrapper. The loading overlay is hidden only when all of this succeeds.
     */
    private fun setUoGlPlayerView() {
        try {
            mGPUPlayerView = GPUPlayerView(this)
            mGPUPlayerView!!.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_HEIGHT)
            mGPUPlayerView?.setSimpleExoPlayer(mSimpleExoPlayer)
            filterVideoLayoutMovieWrapper.addView(mGPUPlayerView)
            mGPUPlayerView?.onResume()
            filterVideoLoading.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("TAG", " setUoGlPlayerView Exception Error")
            errorVideoAndExitAct()
        }
    }

    private fun setUpSimpleExoPlayer() {
        val trackSelector: TrackSelector = DefaultTrackSelector()
        val loadControl: LoadControl = DefaultLoadControl()

        mSimpleExoPlayer =
            ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        filterVideoPlayer.setPlayer(mSimpleExoPlayer)
        filterVideoControls.setPlayer(filterVideoPlayer.getPlayer())
        // Scrubbing pauses at the start. When it stops, the current position is read, stored in
        // mCurrentVideo, and seeked to, so a later resumePlayer continues from the scrubbed point.
        filterVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
            override fun onStart() {
                pausePlayer()
            }

            override fun onStop() {
                mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }
        })

        val bandwidthMeter: TransferListener = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this, Util.getUserAgent(
                this,
                getString(R.string.app_name)
            ), bandwidthMeter
        )
        // mPathIn is a plain path with no scheme. ExoPlayer's DefaultDataSource reads such a Uri
        // as a local file.
        val mediaSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(mPathIn))

        // playWhenReady is never set here, so the video loads but stays paused until the play
        // button is pressed.
        mSimpleExoPlayer!!.prepare(mediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                Log.e("TAG", " onPlayerError")
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // At the end of the video the player is paused and rewound to 0, so the next play
                // starts over.
                if (playbackState == Player.STATE_ENDED) {
                    pausePlayer()
                    mCurrentVideo = 0
                    mSimpleExoPlayer!!.seekTo(mCurrentVideo)
                }
            }
        })
    }



    /**
     * Reads mPathIn, writes mPathOut, fits the frame while preserving aspect ratio, and applies
     * the current mGlFilter. Each listener callback that touches the dialog goes through
     * runOnUiThread.
     */
    private fun videoFilterAndScaleWidthGPUMp4Composer() {
        try {
            GPUMp4Composer = null
            GPUMp4Composer = GPUMp4Composer(mPathIn, mPathOut)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(mGlFilter)
                .listener(object : GPUMp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Progress arrives as a fraction and is shown as a truncated percentage.
                        // For example, 0.425 becomes 42.
                        runOnUiThread { mDialogRender!!.setProgress((progress * 100).toInt()) }
                    }

                    override fun onCompleted() {
                        runOnUiThread {
                            mDialogRender!!.setProgress(100)
                            // After showing 100, it waits 2000 ms, then scans mPathOut into the
                            // media store. Only the scan callback closes the dialog and passes the
                            // path to the listener.
                            Handler(Looper.getMainLooper()).postDelayed({
                                ToolsVideoUtils.scanFileMedia(this@FilterVideoActivity, mPathOut!!) {
                                    dismissRender()
                                    mOnSuccessFFMPEGListener!!.onSuccessFFMPEG(mPathOut!!)
                                }
                            }, 2000)
                        }
                    }

                    // Cancelling and failing share one path: close the dialog, delete the partial
                    // output, and show the error toast.
                    override fun onCanceled() {
                        errorFFMPEG()
                    }

                    override fun onFailed(exception: Exception) {
                        errorFFMPEG()
                    }
                })
                .start()
        } catch (e: Exception) {
            // Building or starting the composer can throw synchronously. That case takes the same
            // error path as a reported failure.
            errorFFMPEG()
        }
    }

    /**
     * Wrapped in runOnUiThread because composer callbacks and the catch above both call it.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut!!)
            ToolsVideoUtils.showToast(
                this@FilterVideoActivity,
                resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    /**
     * Called after back in the dialog, on errors, after a completed scan, and in onDestroy.
     * Resetting progress to 0 makes the next showDialog start empty.
     */
    fun dismissRender() {
        if (GPUMp4Composer != null) {
            GPUMp4Composer?.cancel()
        }
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    /**
     * Safe to call from any thread, because the toast, the overlay, and finish all run through
     * runOnUiThread.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this@FilterVideoActivity,
                resources.getString(R.string.tools_video_exo_error)
            )
            filterVideoLoading.visibility = View.GONE
            finish()
        }
    }

    /**
     * Stores the position before stopping, so resumePlayer returns to exactly this point. Without
     * a player it does nothing, and the icon stays as it is.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Seeks to mCurrentVideo before playing, so a position set by pausing, scrubbing or the
     * end-of-video rewind takes effect.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.seekTo(mCurrentVideo)
            mSimpleExoPlayer!!.playWhenReady = true
            mSimpleExoPlayer!!.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    /**
     * The GL view is paused and dropped before the player is stopped and released. Nulling
     * mSimpleExoPlayer makes any later pause or resume call do nothing.
     */
    private fun releasePlayer() {
        if (mGPUPlayerView != null) {
            mGPUPlayerView!!.onPause()
            mGPUPlayerView = null
        }
        filterVideoLayoutMovieWrapper.removeAllViews()
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.stop()
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

}
