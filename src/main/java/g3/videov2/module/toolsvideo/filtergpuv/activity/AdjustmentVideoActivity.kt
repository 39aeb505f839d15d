/*
 * Lets the user preview a video through one of six colour adjustment GPU filters, tune that
 * filter's strength with a seek bar, and render the adjusted video to a new MP4. After storage
 * permission is granted, the views and filters are built, the input is copied off the main thread,
 * and then an ExoPlayer and a GPU player view are wired to show the filtered preview. Picking an
 * entry in the filter list swaps the preview filter and restores that filter's saved seek bar
 * value. Saving pauses playback and feeds the selected filter object and input path to a
 * GPUMp4Composer, whose progress drives a render dialog. When the render completes, the output is
 * scanned into the media library and passed to a success listener.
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
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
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
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.filtergpuv.adapter.AdjustmentGlFilterAdapter
import g3.videov2.module.toolsvideo.filtergpuv.entities.FilterTypeAdjustment
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.composer.FillMode
import g3.videov2.module.toolsvideo.gpuv.composer.GPUMp4Composer
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter
import g3.videov2.module.toolsvideo.gpuv.player.GPUPlayerView
import g3.videov2.module.toolsvideo.gpuv.player.PlayerScaleType
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * The lifecycle order is onCreate, then the permission request, then setupViews, which runs
 * initViews, copyInput, setUpSimpleExoPlayer and setUoGlPlayerView in that order; the views are
 * bound in onCreate before any of these run.
 */
open class AdjustmentVideoActivity : AppCompatActivity() {
    private lateinit var filterVideoLayoutMovieWrapper: LinearLayout
    private lateinit var filterVideoPlayer: PlayerView
    private lateinit var filterVideoControls: CustomPlayerControlView
    private lateinit var filterVideoLayoutPlayVideo: RelativeLayout
    private lateinit var filterVideoLayoutBack: RelativeLayout
    private lateinit var filterVideoLayoutSave: RelativeLayout
    private lateinit var toolVideoExoPlayerControllerPlayPause: ImageView
    private lateinit var filterVideoLayoutSeekBar: LinearLayout
    private lateinit var filterVideoFilterSeekBar: SeekBar
    private lateinit var filterVideoTvSeekBarValue: TextView
    private lateinit var filterVideoRvGFilter: RecyclerView
    private lateinit var filterVideoTvNameFilter: TextView
    private lateinit var filterVideoLoading: RelativeLayout
    /**
     * Kept so that dismissRender can cancel a render that is still running.
     */
    private var gpuMp4Composer: GPUMp4Composer? = null
    /**
     * Holds the setup subscription so that onDestroy can dispose it and the player setup callback
     * does not run after the screen is gone.
     */
    private var mSetupRx: BaseRx? = null
    /**
     * Stays null unless copyInput made a copy, so onDestroy only deletes files this screen
     * created.
     */
    private var mCopiedPathIn: String? = null

    private var mGPUPlayerView: GPUPlayerView? = null
    private var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Playback position in milliseconds, saved by pausePlayer and seeked to again by resumePlayer.
     */
    private var mCurrentVideo: Long = 0

    /**
     * List entries shown by the adapter; index 0 is the entry with no adjustment, and indices 1 to
     * 6 match the six filter fields below.
     */
    var arrGlFilter = ArrayList<GlFilterModel>()
    lateinit var filterTypes: List<FilterTypeAdjustment>
    /**
     * Selected index into arrGlFilter and filterTypes; 0 means no adjustment, and saving is
     * refused in that state.
     */
    private var mCurrentGlFilter = 0

    /**
     * Filter instances built once in initViews from filterTypes[1] to filterTypes[6]; the same
     * instance is shown in the preview and passed to the composer.
     */
    var mGlFilterBrightness: GlFilter? = null
    var mGlFilterContrast: GlFilter? = null
    var mGlFilterExposure: GlFilter? = null
    var mGlFilterHue: GlFilter? = null
    var mGlFilterSaturation: GlFilter? = null
    var mGlFilterWB: GlFilter? = null

    /**
     * Each adjuster pushes a 0 to 100 seek bar value into its matching filter above.
     */
    var mFilterAdjusterBrightness: FilterAdjuster? = null
    var mFilterAdjusterContrast: FilterAdjuster? = null
    var mFilterAdjusterExposure: FilterAdjuster? = null
    var mFilterAdjusterHue: FilterAdjuster? = null
    var mFilterAdjusterSaturation: FilterAdjuster? = null
    var mFilterAdjusterWB: FilterAdjuster? = null

    /**
     * Last seek bar value for each filter, kept while another filter is selected; hue starts at 0
     * and the others start at the midpoint, 50.
     */
    private var mCurrentProgressBrightness = 50
    private var mCurrentProgressContrast = 50
    private var mCurrentProgressExposure = 50
    private var mCurrentProgressHue = 0
    private var mCurrentProgressSaturation = 50
    private var mCurrentProgressWB = 50

    /**
     * The timestamp is read once when the activity object is created, so every save from this
     * instance writes to the same file.
     */
    var mPathOut: String = "/storage/emulated/0/DCIM/Render/Adjustment_" + System.currentTimeMillis() + ".mp4"
    var mPathIn: String = "/storage/emulated/0/DCIM/Test/VideoFilter.mp4"
    var mDialogRender: DialogRender? = null
    /**
     * Public and dereferenced with !! when a render completes, so it must be set before a save can
     * finish.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, otherwise Android throws because
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.filter_video_activity)
        filterVideoLayoutPlayVideo = findViewById(R.id.filterVideoLayoutPlayVideo)
        filterVideoLayoutBack = findViewById(R.id.filterVideoLayoutBack)
        filterVideoLayoutSave = findViewById(R.id.filterVideoLayoutSave)
        toolVideoExoPlayerControllerPlayPause =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        filterVideoLayoutSeekBar = findViewById(R.id.filterVideoLayoutSeekBar)
        filterVideoFilterSeekBar = findViewById(R.id.filterVideoFilterSeekBar)
        filterVideoTvSeekBarValue = findViewById(R.id.filterVideoTvSeekBarValue)
        filterVideoRvGFilter = findViewById(R.id.filterVideoRvGFilter)
        filterVideoPlayer = findViewById(R.id.filterVideoPlayer)
        filterVideoControls = findViewById(R.id.filterVideoControls)
        filterVideoLoading = findViewById(R.id.filterVideoLoading)
        filterVideoLayoutMovieWrapper = findViewById(R.id.filterVideoLayoutMovieWrapper)
        filterVideoTvNameFilter = findViewById(R.id.filterVideoTvNameFilter)
        // Makes the preview area square, with both sides equal to the screen width in pixels.
        ToolsVideoUtils.resizeViewByPixel(
            filterVideoLayoutPlayVideo,
            ToolsVideoUtils.getDisplayMetrics().widthPixels,
            ToolsVideoUtils.getDisplayMetrics().widthPixels
        )
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            // Cancelling from the dialog stops the composer, deletes the partial output and
            // installs the selected filter on the preview again.
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                setGlFilter(mCurrentGlFilter)
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            filterVideoLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            filterVideoLayoutSave,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    // Index 0 has no adjustment, so there is nothing to render and only a toast is
                    // shown.
                    if (mCurrentGlFilter == 0)
                        ToolsVideoUtils.showToast(
                            this@AdjustmentVideoActivity,
                            resources.getString(R.string.tools_video_error_adjust)
                        )
                    else {
                        // Playback is paused first so the saved position survives, and then the
                        // dialog is shown before rendering starts so that progress callbacks have
                        // a dialog to update.
                        pausePlayer()
                        mDialogRender?.showDialog()
                        videoAdjustmentAndScaleWidthGPUMp4Composer()
                    }
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    // The button toggles on playWhenReady rather than on the playback state; with
                    // no player yet, the else branch runs and resumePlayer does nothing.
                    if (mSimpleExoPlayer != null && mSimpleExoPlayer!!.getPlayWhenReady()) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }
            })
        // Nothing else is set up until storage permission arrives, either here or later through
        // onRequestPermissionsResult.
        requestMultiplePermissionWithListener()
    }

    private fun requestMultiplePermissionWithListener() {
        // The request code 2001 must match the one passed to handleOnRequestPermissionResult, or
        // the result is not routed back.
        requestPermissionsActivity(
            this,
            PermissionConstants.getListPermissionsStorage(),
            2001,
            object : RequestPermissionListener {
                // The user can retry the request or leave the screen; declining finishes the
                // activity.
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@AdjustmentVideoActivity, {
                        requestPermission.invoke()
                    }, {
                        finish()
                    })
                }

                // Opening settings leads back through onActivityResult with
                // REQUEST_CODE_APP_SETTING, which asks for permission again.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@AdjustmentVideoActivity, {
                        openAppSetting.invoke()
                    }, {
                        finish()
                    })
                }

                override fun onPermissionGranted() {
                    setupViews()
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
        handleOnRequestPermissionResult(
            this,
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                // After a refusal in the system dialog there is no second prompt; the screen just
                // closes.
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionGranted() {
                    setupViews()
                }
            }
        )
    }

    /**
     * Shared by the cancel button, errors, completion and onDestroy; the composer is cancelled
     * before the dialog is reset to 0 and dismissed.
     */
    internal fun dismissRender() {
        gpuMp4Composer?.cancel()
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    /**
     * initViews runs on the main thread and the input is copied on an io thread. Any exception
     * either throws is logged and closes the screen. The player and GL view are built on the main
     * thread afterwards only if setup succeeded.
     */
    private fun setupViews() {
        val rx = BaseRx()
        mSetupRx = rx

        // Views are prepared first, the input is copied in the background, and the player is set
        // up on the main thread afterwards
        try {
            initViews()
        } catch (e: Throwable) {
            Log.e("TAG", " setupViews error $e")
            e.printStackTrace()
            errorVideoAndExitAct()
            return
        }
        // copyInput runs on an io thread so a large file copy does not block the UI; its result is
        // delivered on the main thread because the player and views must be touched there.
        rx.getComposite().add(
            Observable.create<String> {
                try {
                    copyInput()
                } catch (e: Throwable) {
                    Log.e("TAG", " setupViews error $e")
                    e.printStackTrace()
                    it.onError(e)
                    return@create
                }
                // Only the emission matters; the emitted string is not used by the subscriber.
                it.onNext("mListBitmap")
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The player must exist before the GL view is built, because setUoGlPlayerView
                    // hands mSimpleExoPlayer to it, and both use mPathIn only after copyInput may
                    // have replaced it.
                    setUpSimpleExoPlayer()
                    setUoGlPlayerView()
                    // Setup happens once, so the subscription is dropped as soon as the player is
                    // ready.
                    rx.getComposite().dispose()
                }, {
                    // Any exception from copyInput ends up here and closes the screen.
                    errorVideoAndExitAct()
                })
        )
    }

    private fun initViews() {
        // The seek bar stays hidden until a filter other than index 0 is selected.
        filterVideoLayoutSeekBar.visibility = View.INVISIBLE
        filterVideoFilterSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags are applied; setProgressSeekBar changes the progress in code
                    // with fromUser false, so restoring a saved value does not apply it a second
                    // time.
                    if (fromUser) {
                        filterVideoTvSeekBarValue.setText(progress.toString() + "")
                        // The value is stored for the selected filter even when its adjuster is
                        // null, so it is restored the next time that filter is selected.
                        when (mCurrentGlFilter) {
                            1 -> {
                                mCurrentProgressBrightness = progress
                                if (mFilterAdjusterBrightness != null)
                                    mFilterAdjusterBrightness!!.adjust(
                                        mGlFilterBrightness,
                                        mCurrentProgressBrightness
                                    )
                            }
                            2 -> {
                                mCurrentProgressContrast = progress
                                if (mFilterAdjusterContrast != null)
                                    mFilterAdjusterContrast!!.adjust(
                                        mGlFilterContrast,
                                        mCurrentProgressContrast
                                    )
                            }
                            3 -> {
                                mCurrentProgressExposure = progress
                                if (mFilterAdjusterExposure != null)
                                    mFilterAdjusterExposure!!.adjust(
                                        mGlFilterExposure,
                                        mCurrentProgressExposure
                                    )
                            }
                            4 -> {
                                mCurrentProgressHue = progress
                                if (mFilterAdjusterHue != null)
                                    mFilterAdjusterHue!!.adjust(mGlFilterHue, mCurrentProgressHue)
                            }
                            5 -> {
                                mCurrentProgressSaturation = progress
                                if (mFilterAdjusterSaturation != null)
                                    mFilterAdjusterSaturation!!.adjust(
                                        mGlFilterSaturation,
                                        mCurrentProgressSaturation
                                    )
                            }
                            6 -> {
                                mCurrentProgressWB = progress
                                if (mFilterAdjusterWB != null)
                                    mFilterAdjusterWB!!.adjust(mGlFilterWB, mCurrentProgressWB)
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        // initViews reads filterTypes[0] to filterTypes[6] below, so the list must have at least
        // seven entries; fewer throw, and setupViews then closes the screen.
        filterTypes = FilterTypeAdjustment.createFilterList()
        val filterDefault = resources.obtainTypedArray(R.array.adjustmentDefaultVideo)
        val filterSelected = resources.obtainTypedArray(R.array.adjustmentSelectedVideo)
        arrGlFilter.clear()
        // Only the first entry starts selected, which matches mCurrentGlFilter being 0.
        for (i in filterTypes.indices) {
            var select = if (i == 0) true else false
            var name: String
            // The last entry takes its label from ToolsVideoConstant.nameWB instead of its filter
            // type name.
            if (i == filterTypes.size - 1)
                name = ToolsVideoConstant.nameWB
            else
                name = filterTypes[i].name
            arrGlFilter.add(
                GlFilterModel(
                    name,
                    filterDefault.getResourceId(i, 0),
                    filterSelected.getResourceId(i, 0),
                    select
                )
            )
        }
        // Typed arrays must be recycled after use so Android can reuse them.
        filterDefault.recycle()
        filterSelected.recycle()

        // Each filter is built and then adjusted straight away with its default value, so the
        // preview and a render already match the seek bar even before the user drags it.
        mGlFilterBrightness = FilterTypeAdjustment.createGlFilter(filterTypes[1], applicationContext)
        mFilterAdjusterBrightness = FilterTypeAdjustment.createFilterAdjuster(filterTypes[1])
        mFilterAdjusterBrightness?.adjust(mGlFilterBrightness, mCurrentProgressBrightness)

        mGlFilterContrast = FilterTypeAdjustment.createGlFilter(filterTypes[2], applicationContext)
        mFilterAdjusterContrast = FilterTypeAdjustment.createFilterAdjuster(filterTypes[2])
        mFilterAdjusterContrast?.adjust(mGlFilterContrast, mCurrentProgressContrast)

        mGlFilterExposure = FilterTypeAdjustment.createGlFilter(filterTypes[3], applicationContext)
        mFilterAdjusterExposure = FilterTypeAdjustment.createFilterAdjuster(filterTypes[3])
        mFilterAdjusterExposure?.adjust(mGlFilterExposure, mCurrentProgressExposure)

        mGlFilterHue = FilterTypeAdjustment.createGlFilter(filterTypes[4], applicationContext)
        mFilterAdjusterHue = FilterTypeAdjustment.createFilterAdjuster(filterTypes[4])
        mFilterAdjusterHue?.adjust(mGlFilterHue, mCurrentProgressHue)

        mGlFilterSaturation = FilterTypeAdjustment.createGlFilter(filterTypes[5], applicationContext)
        mFilterAdjusterSaturation = FilterTypeAdjustment.createFilterAdjuster(filterTypes[5])
        mFilterAdjusterSaturation?.adjust(mGlFilterSaturation, mCurrentProgressSaturation)

        mGlFilterWB = FilterTypeAdjustment.createGlFilter(filterTypes[6], applicationContext)
        mFilterAdjusterWB = FilterTypeAdjustment.createFilterAdjuster(filterTypes[6])
        mFilterAdjusterWB?.adjust(mGlFilterWB, mCurrentProgressWB)


        // Clicks from the adapter go to setGlFilter with the tapped position.
        val adapter =
            AdjustmentGlFilterAdapter(arrGlFilter) { position ->
                setGlFilter(position)
            }
        filterVideoRvGFilter.setAdapter(adapter)
        ToolsVideoUtils.resizeViewHeightByPixel(
            filterVideoRvGFilter,
            ToolsVideoUtils.dpToPx(
                50f,
                this
            ).toInt()
        )

        // mCurrentGlFilter is still 0 here, so the label shows the no adjustment entry.
        filterVideoTvNameFilter.setText(filterTypes.get(mCurrentGlFilter).name)
        filterVideoTvNameFilter.setVisibility(View.VISIBLE)
    }

    private fun copyInput() {
        // If a path extra is present, the input is copied and mPathIn points at the copy.
        // onDestroy deletes that copy.
        val bundle: Bundle? = getIntent().getExtras()
        if (bundle != null) {
            if (bundle.getString("INTENT_VIDEO_PATH") != null) {
                mPathIn = ToolsVideoUtils.copyFileFromSdToDir(
                    bundle.getString("INTENT_VIDEO_PATH")!!,
                    this
                )
                mCopiedPathIn = mPathIn
            }
        }
    }

    /**
     * Callers must pass an index from 0 to 6; arrGlFilter[pos] throws for anything outside the
     * list.
     */
    fun setGlFilter(pos: Int) {
        mCurrentGlFilter = pos
        filterVideoTvNameFilter.setText(arrGlFilter[pos].name)
        filterVideoLayoutSeekBar.visibility = View.INVISIBLE
        // A fresh filter is created from filterTypes[0] on each call, and because the second when
        // has no branch for 0, the seek bar stays hidden.
        if (mCurrentGlFilter == 0)
            mGPUPlayerView?.setGlFilter(
                FilterTypeAdjustment.createGlFilter(
                    filterTypes[mCurrentGlFilter],
                    applicationContext
                )
            )
        else {
            // The stored filter instances are installed, not copies, so later seek bar adjustments
            // change the preview directly.
            when (mCurrentGlFilter) {
                1 -> mGPUPlayerView?.setGlFilter((mGlFilterBrightness))
                2 -> mGPUPlayerView?.setGlFilter((mGlFilterContrast))
                3 -> mGPUPlayerView?.setGlFilter((mGlFilterExposure))
                4 -> mGPUPlayerView?.setGlFilter((mGlFilterHue))
                5 -> mGPUPlayerView?.setGlFilter((mGlFilterSaturation))
                6 -> mGPUPlayerView?.setGlFilter((mGlFilterWB))
            }
        }

        // Re-applies the saved value and shows it; for example, if contrast was dragged to 80 and
        // the user picks another filter and then contrast again, the contrast filter is adjusted
        // to 80 and the bar shows 80.
        when (mCurrentGlFilter) {
            1 -> if (mFilterAdjusterBrightness != null) {
                mFilterAdjusterBrightness!!.adjust(
                    mGlFilterBrightness,
                    mCurrentProgressBrightness
                )
                setProgressSeekBar(mCurrentProgressBrightness)
            }
            2 -> if (mFilterAdjusterContrast != null) {
                mFilterAdjusterContrast!!.adjust(mGlFilterContrast, mCurrentProgressContrast)
                setProgressSeekBar(mCurrentProgressContrast)
            }
            3 -> if (mFilterAdjusterExposure != null) {
                mFilterAdjusterExposure!!.adjust(mGlFilterExposure, mCurrentProgressExposure)
                setProgressSeekBar(mCurrentProgressExposure)
            }
            4 -> if (mFilterAdjusterHue != null) {
                mFilterAdjusterHue!!.adjust(mGlFilterHue, mCurrentProgressHue)
                setProgressSeekBar(mCurrentProgressHue)
            }
            5 -> if (mFilterAdjusterSaturation != null) {
                mFilterAdjusterSaturation!!.adjust(
                    mGlFilterSaturation,
                    mCurrentProgressSaturation
                )
                setProgressSeekBar(mCurrentProgressSaturation)
            }
            6 -> if (mFilterAdjusterWB != null) {
                mFilterAdjusterWB!!.adjust(mGlFilterWB, mCurrentProgressWB)
                setProgressSeekBar(mCurrentProgressWB)
            }
        }
    }

    /**
     * Setting progress here raises onProgressChanged with fromUser false, which the listener
     * ignores.
     */
    private fun setProgressSeekBar(value: Int) {
        filterVideoLayoutSeekBar.visibility = View.VISIBLE
        filterVideoFilterSeekBar.progress = value
        filterVideoTvSeekBarValue.text = value.toString() + ""
    }

    private fun errorFFMPEG() {
        // Composer callbacks may arrive off the main thread, so cleanup, file removal and the
        // toast are posted to the UI thread.
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this,
                resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    /**
     * Pausing saves the current position in mCurrentVideo, so playback can continue from the same
     * spot.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing before the player is released stops a pending setup callback from building a
        // player on a destroyed screen.
        mSetupRx?.getComposite()?.dispose()
        dismissRender()
        releasePlayer()
        // Deletes the copied input file, if one was made, when the screen is destroyed.
        mCopiedPathIn?.let { ToolsVideoUtils.removeFile(it) }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is recorded before playback stops so that resumePlayer can seek back to
            // it.
            mCurrentVideo = mSimpleExoPlayer!!.getCurrentPosition()
            mSimpleExoPlayer!!.setPlayWhenReady(false)
            mSimpleExoPlayer!!.getPlaybackState()
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeking first means a scrub or the end of the video, which both reset mCurrentVideo,
            // decides where playback continues.
            mSimpleExoPlayer!!.seekTo(mCurrentVideo)
            mSimpleExoPlayer!!.setPlayWhenReady(true)
            mSimpleExoPlayer!!.getPlaybackState()
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    /**
     * The GL view is paused and detached before the ExoPlayer is stopped and released; every
     * reference is set to null so later pause and resume calls do nothing.
     */
    private fun releasePlayer() {
        if (mGPUPlayerView != null) {
            mGPUPlayerView!!.onPause()
            mGPUPlayerView = null
        }
        // Removes the GPU player view from the layout so a released view is no longer shown.
        filterVideoLayoutMovieWrapper.removeAllViews()
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.stop()
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    private fun setUpSimpleExoPlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        filterVideoPlayer.setPlayer(mSimpleExoPlayer)
        // The custom controls share the player held by the PlayerView, so both drive the same
        // playback.
        filterVideoControls.setPlayer(filterVideoPlayer.getPlayer())
        filterVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
            override fun onStart() {
                pausePlayer()
            }

            // Takes the position the scrub ended at, so the next resume starts from there instead
            // of the position saved before scrubbing.
            override fun onStop() {
                mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }
        })
        val bandwidthMeter = DefaultBandwidthMeter()
        // Builds a data source whose user agent contains the app name; the extractor source below
        // reads mPathIn through it.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this, Util.getUserAgent(
                this,
                getString(R.string.app_name)
            ), bandwidthMeter as TransferListener
        )
        // mPathIn is a file path parsed as a Uri, so it has to be final, after copyInput, before
        // this runs.
        val mediaSource: MediaSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mPathIn))
        // The source is prepared without playWhenReady being set, so the preview only starts when
        // the user presses play.
        mSimpleExoPlayer!!.prepare(mediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // At the end of the video, pausePlayer first saves the end position, and then the
                // position is reset to 0, so the next play starts from the beginning.
                if (playbackState == Player.STATE_ENDED) {
                    pausePlayer()
                    mCurrentVideo = 0
                    mSimpleExoPlayer!!.seekTo(mCurrentVideo)
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        })
    }

    fun errorVideoAndExitAct() {
        // It can be called from player, Rx and composer callbacks; runOnUiThread runs at once when
        // already on the main thread and posts otherwise.
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                resources.getString(R.string.tools_video_exo_error)
            )
            filterVideoLoading.visibility = View.GONE
            this.finish()
        }
    }

    /**
     * Runs only after setUpSimpleExoPlayer; the loading overlay is hidden only when the GL view is
     * attached without an exception.
     */
    private fun setUoGlPlayerView() {
        try {

            mGPUPlayerView = GPUPlayerView(this)
            // The video is scaled to fit the height of the square preview area.
            mGPUPlayerView!!.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_HEIGHT)
            mGPUPlayerView!!.setSimpleExoPlayer(mSimpleExoPlayer)
            filterVideoLayoutMovieWrapper.addView(mGPUPlayerView)
            // The view is resumed after it is added to the layout, so the filtered preview starts
            // rendering.
            mGPUPlayerView!!.onResume()
            filterVideoLoading.visibility = View.GONE
        } catch (e: Exception) {
            // ERROR VIDEO
            errorVideoAndExitAct()
        }
    }

    /**
     * Starts an asynchronous render of mPathIn to mPathOut with the selected filter, keeping the
     * whole frame visible with PRESERVE_ASPECT_FIT.
     */
    private fun videoAdjustmentAndScaleWidthGPUMp4Composer() {
        try {
            // A plain GlFilter is kept only when the index matches none of 1 to 6; the save button
            // never gets here with index 0.
            var mGlFilter: GlFilter? = GlFilter()
            when (mCurrentGlFilter) {
                1 -> mGlFilter = (mGlFilterBrightness)
                2 -> mGlFilter = (mGlFilterContrast)
                3 -> mGlFilter = (mGlFilterExposure)
                4 -> mGlFilter = (mGlFilterHue)
                5 -> mGlFilter = (mGlFilterSaturation)
                6 -> mGlFilter = (mGlFilterWB)
            }
            // The composer is replaced on each save, so dismissRender only cancels the most recent
            // render.
            gpuMp4Composer = null
            gpuMp4Composer =
                GPUMp4Composer(mPathIn, mPathOut).fillMode(FillMode.PRESERVE_ASPECT_FIT)
                    .filter(mGlFilter).listener(object : GPUMp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            runOnUiThread {
                                // The progress value is multiplied by 100 and truncated for the
                                // dialog; for example, 0.375 shows as 37.
                                mDialogRender!!.setProgress((progress * 100).toInt())
                            }
                        }
                        override fun onCompleted() {
                            runOnUiThread {
                                mDialogRender!!.setProgress(100)
                                // After 100 is shown, the media scan starts 2000 ms later on the
                                // main looper, and the dialog is closed and the listener called
                                // only in the scan callback.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this@AdjustmentVideoActivity, mPathOut
                                    ) {
                                        dismissRender()
                                        // The listener receives the output path, which is the same
                                        // file for every save from this instance.
                                        mOnSuccessFFMPEGListener!!.onSuccessFFMPEG(mPathOut)
                                    }
                                }, 2000)
                            }
                        }
                        // A cancelled render is handled like a failure, so the partial output is
                        // deleted and the error toast is shown.
                        override fun onCanceled() {
                            errorFFMPEG()
                        }
                        override fun onFailed(exception: Exception) {
                            errorFFMPEG()
                        }
                    }).start()
        } catch (e: Exception) {
            // Covers exceptions thrown while building or starting the composer, before any
            // callback runs.
            errorFFMPEG()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen asks for permission again; setupViews runs only
        // once access is granted.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }
}
