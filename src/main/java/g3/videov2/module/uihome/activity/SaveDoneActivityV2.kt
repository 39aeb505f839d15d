/*
 * Shows the result of an export and lets the user preview, share or move on to another tool.
 * onCreate reads a media path or a list of photo paths from the intent, binds the views and sizes
 * the rate card, then builds the matching preview one second later. An .mp4 plays in a VideoView
 * with a Timer-driven SeekBar; .mov, .mp3 and unsupported .mp4 files play through a
 * SimpleExoPlayer wired to CustomPlayerControlView. Both players share the play toggle, and
 * mCurrentVideo carries the ExoPlayer position between pause and resume. mPathShare always holds
 * the path that the share buttons pass to OnSaveDoneInterface.
 */
package g3.videov2.module.uihome.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.appinterface.OnSaveDoneInterface
import g3.videov2.module.uihome.autoimageslider.SliderAdapterExample
import g3.videov2.module.uihome.autoimageslider.SliderAnimations
import g3.videov2.module.uihome.autoimageslider.SliderItem
import g3.videov2.module.uihome.autoimageslider.SliderView
import g3.videov2.module.uihome.autoimageslider.customindicatorview.animation.type.IndicatorAnimationType
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.util.Timer
import java.util.TimerTask

import lib.mylibutils.MyLog

/**
 * Abstract: a subclass implements showPopupRate and should assign mOnSaveDoneInterface and
 * mOnHomeListener, because every callback into them goes through a safe call and does nothing
 * while they are null.
 */
abstract class SaveDoneActivityV2 : AppCompatActivity(), OnCustomClickListener {

    val tag = "SaveDoneActivity"

    /**
     * Filled from the KEY_PATH_PHOTO extra; slider page positions index straight into this list,
     * so its order is the order the photos are shown in.
     */
    var mListPathImage = ArrayList<String>()

    var btnBackSaveDone: LinearLayout? = null
    var uiSaveVideoControls: CustomPlayerControlView? = null
    var uiSaveDoneTvPathSave: TextView? = null
    var uiSaveDoneTvSuccessfully: TextView? = null
    var uiSaveDoneVideoView: VideoView? = null
    var uiSaveDoneSeekBarVideoView: SeekBar? = null
    var uiSaveDoneLayoutPlayVideoMusic: RelativeLayout? = null
    var uiSaveDoneImgPlayVideoMusic: ImageView? = null
    var uiSaveDonePlayerView: PlayerView? = null
    var uiSaveDoneImgMusic: ImageView? = null
    var uiSaveDoneImgGif: ImageView? = null
    var uiSaveDoneLayoutPhotoPreview: RelativeLayout? = null

    var uiSaveDoneTvCurrentPhoto: TextView? = null
    var uiSaveDoneImageSlider: SliderView? = null
    var btnHomeSaveDone: ImageView? = null

    var uiHomeLayoutTmpTrending: ImageView? = null

    //video menu item
    var uiHomeLayoutVideoTrimmer: LinearLayout? = null
    var uiHomeLayoutVideoJoiner: LinearLayout? = null
    var uiHomeLayoutVideoMp3: LinearLayout? = null
    var uiHomeLayoutCropVideo: LinearLayout? = null
    var uiHomeLayoutFilterVideo: LinearLayout? = null
    var uiHomeLayoutRotateVideo: LinearLayout? = null
    var uiHomeLayoutAddAudio: LinearLayout? = null
    var uiHomeLayoutAdjustVideo: LinearLayout? = null
    var uiSaveDoneVideoLoading: RelativeLayout? = null

    var listButtonShareSaveDone: LinearLayout? = null

    /**
     * Path handed to every share callback: the exported video, GIF or MP3 path, or the photo
     * currently on screen. It stays empty until the delayed setup runs, and onCustomClick checks
     * it for ".mp4" to decide whether to toggle the VideoView.
     */
    var mPathShare = ""
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * ExoPlayer position in milliseconds: pausePlayer stores it, resumePlayer seeks back to it,
     * and STATE_ENDED resets it to 0 so playback restarts from the top.
     */
    var mCurrentVideo: Long = 0
    var mCurrentImage = 0
    /**
     * A fresh Timer and task are made on each playVideo, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * VideoView duration in milliseconds, used as the SeekBar maximum so that progress and
     * VideoView positions share the same units.
     */
    var mDurationVideo = 0
    /**
     * Starts true and is set false only by the VideoView info listener; once false, playVideo does
     * nothing, so later VideoView callbacks cannot restart the abandoned VideoView.
     */
    var mIsSupported = true

    // key call from
    var callFrom = 0

    //rate
    var uiHomeRelativeLayoutRateAppSave: RelativeLayout? = null
    var uiHomeLayoutLinerRateAppSave: LinearLayout? = null
    var uiHomeImBgRateApp: ImageView? = null
    var uiHomeRelativeLayoutRateAppNowSave: RelativeLayout? = null
    var uiHomeBgAlpha2Save: ImageView? = null
    var uiHomeRelativeLayoutRateAppNow: RelativeLayout? = null
    var uiHomeBgAlpha2: ImageView? = null
    /**
     * Measured pixel width of uiHomeLayoutLinerRateAppSave, which sets how far the rate-card shine
     * travels; it stays 0 until the first global layout pass.
     */
    private var mWidthTextViewRateApp = 0

    //interface
    var mOnSaveDoneInterface: OnSaveDoneInterface? = null
    var mOnHomeListener: OnHomeListener? = null

    //formatVideo
    var uiHomeLayoutFormatVideo: LinearLayout? = null

    //reverse video
    var uiHomeLayoutReverseVideo: LinearLayout? = null

    //gif
    var uiHomeLayoutVideoToGif: LinearLayout? = null

    //fast slow
    var uiHomeLayoutFastSlow: LinearLayout? = null

    //snap video
    var uiHomeLayoutSnapVideo: LinearLayout? = null

    //resize video
    var uiHomeLayoutResizeVideo: LinearLayout? = null

    //remove audio
    var uiHomeLayoutRemoveAudio: LinearLayout? = null

    /**
     * Called at the end of the delayed preview setup, after every click target has been wired.
     */
    abstract fun showPopupRate()


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        UiHomeAppUtils().requestFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_home_save_done_activity)
        // Fields bound here are later dereferenced with !! in resizeRate and the delayed block, so
        // the layout must contain these ids.
        btnBackSaveDone = findViewById(R.id.btnBackSaveDone)
        uiSaveVideoControls = findViewById(R.id.uiSaveVideoControls)
        uiSaveDoneTvPathSave = findViewById(R.id.uiSaveDoneTvPathSave)
        uiSaveDoneVideoView = findViewById(R.id.uiSaveDoneVideoView)
        uiSaveDoneSeekBarVideoView = findViewById(R.id.uiSaveDoneSeekBarVideoView)
        uiSaveDoneTvSuccessfully = findViewById(R.id.uiSaveDoneTvSuccessfully)
        uiSaveDoneLayoutPlayVideoMusic = findViewById(R.id.uiSaveDoneLayoutPlayVideoMusic)
        uiSaveDoneImgGif = findViewById(R.id.uiSaveDoneImgGif)
        uiSaveDonePlayerView = findViewById(R.id.uiSaveDonePlayerView)
        uiSaveDoneImgMusic = findViewById(R.id.uiSaveDoneImgMusic)
        uiSaveDoneVideoLoading = findViewById(R.id.uiSaveDoneVideoLoading)
        uiSaveDoneLayoutPhotoPreview = findViewById(R.id.uiSaveDoneLayoutPhotoPreview)
        uiSaveDoneTvCurrentPhoto = findViewById(R.id.uiSaveDoneTvCurrentPhoto)
        uiSaveDoneImageSlider = findViewById(R.id.uiSaveDoneImageSlider)
        btnHomeSaveDone = findViewById(R.id.btnHomeSaveDone)
        uiHomeLayoutTmpTrending = findViewById(R.id.uiHomeLayoutTmpTrending)
        listButtonShareSaveDone = findViewById(R.id.listButtonShareSaveDone)
        uiHomeRelativeLayoutRateAppSave = findViewById(R.id.uiHomeRelativeLayoutRateAppSave)
        uiHomeLayoutLinerRateAppSave = findViewById(R.id.uiHomeLayoutLinerRateAppSave)
        uiHomeImBgRateApp = findViewById(R.id.uiHomeImBgRateApp)
        uiHomeRelativeLayoutRateAppNowSave = findViewById(R.id.uiHomeRelativeLayoutRateAppNowSave)
        uiHomeBgAlpha2Save = findViewById(R.id.uiHomeBgAlpha2Save)
        uiHomeRelativeLayoutRateAppNow = findViewById(R.id.uiHomeRelativeLayoutRateAppNow)
        uiHomeBgAlpha2 = findViewById(R.id.uiHomeBgAlpha2)
        uiSaveDoneImgPlayVideoMusic = findViewById(R.id.uiSaveDoneImgPlayVideoMusic)

        // Captured by the delayed lambda; it stays empty when the extra is absent.
        var mPathVideo = ""
        if (intent.getStringExtra(KEY_PATH_VIDEO) != null) {
            mPathVideo = intent.getStringExtra(KEY_PATH_VIDEO)!!
        }
        if (intent.extras != null) {
            val listPathImage = intent.extras!!.getStringArrayList(KEY_PATH_PHOTO)
            if (listPathImage != null) {
                mListPathImage.clear()
                mListPathImage.addAll(listPathImage)
            }
        }

        // finish() does not stop the rest of onCreate: listeners and resizing still run, and the
        // delayed block then returns early on isFinishing.
        if (mPathVideo.isEmpty() && mListPathImage.isEmpty())
            finish()

        //check tu dau vao menu hoac main editor
        callFrom = intent.getIntExtra(KEY_CALL_FROM, CALL_FROM_MENU)
        // Any caller value other than CALL_FROM_MENU, such as CALL_FROM_MAIN_EDITOR, keeps the
        // back button visible.
        if (callFrom == CALL_FROM_MENU) {
            //button back
            btnBackSaveDone?.visibility = View.GONE
        }
        MyLog.e("TAG", " pathVideo $mPathVideo")
        // For a photo result this text is replaced by the first image path in the delayed block.
        uiSaveDoneTvPathSave?.text = mPathVideo
        // Starts with every preview hidden, so each branch below shows only the views of its own
        // media type.
        hideAllPreview()
        listener()
        //resize rate
        resizeRate()
        // The preview is set up 1 s after onCreate, on the main looper. It does nothing once the
        // activity is finishing or destroyed, and otherwise the view fields must be bound, because
        // several are dereferenced with !! below.
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                // Chooses the preview by a case-sensitive suffix: "a.MP4" matches no branch, so
                // only the loading view is hidden and the share path is set.
                if (mPathVideo.isNotEmpty()) {
                    if (mPathVideo.endsWith(".mp4")) {
                        uiSaveDoneVideoView?.visibility = View.VISIBLE
                        uiSaveDoneSeekBarVideoView?.visibility = View.VISIBLE
                        uiSaveDoneTvSuccessfully?.text =
                            resources.getString(R.string.ui_save_video_exported_successfully)
                        uiSaveDoneVideoView?.setVideoURI(Uri.parse(mPathVideo))
                        uiSaveDoneLayoutPlayVideoMusic?.visibility = View.VISIBLE
                        // On prepare, the duration becomes the SeekBar maximum before playback
                        // starts: a 15000 ms clip gives max 15000, and the timer then writes
                        // positions such as 7200 into progress.
                        uiSaveDoneVideoView?.setOnPreparedListener {
                            mDurationVideo = uiSaveDoneVideoView!!.duration
                            uiSaveDoneSeekBarVideoView?.max = mDurationVideo
                            playVideo()
                        }
                        // Starting again after completion replays the clip from the beginning, so
                        // the preview loops.
                        uiSaveDoneVideoView?.setOnCompletionListener {
                            playVideo()
                        }
                        // Returns true for every info code, and acts only on 10951, which moves
                        // this file over to the ExoPlayer path.
                        uiSaveDoneVideoView?.setOnInfoListener { mp: MediaPlayer?, what: Int, extra: Int ->
                            // fall back to ExoPlayer when the VideoView cannot play the file
                            if (what == 10951) {
                                // The flag is cleared first so that VideoView callbacks no longer
                                // start playback, then the VideoView views are hidden and the
                                // ExoPlayer views are shown by loadVideoByExo.
                                mIsSupported = false
                                hideAllPreview()
                                loadVideoByExo(mPathVideo)
                            }
                            true
                        }
                        //seekbar: dragging seeks the video, which pauses while the thumb is held
                        uiSaveDoneSeekBarVideoView?.setOnSeekBarChangeListener(
                            SaveDoneSeekBarListener(this)
                        )
                    } else if (mPathVideo.endsWith(".mov")) {
                        // A .mov never touches the VideoView and goes straight to ExoPlayer.
                        loadVideoByExo(mPathVideo)
                    } else if (mPathVideo.endsWith(".gif")) {
                        // A GIF is animated by Glide inside an ImageView; the play toggle stays
                        // hidden because there is no player to control.
                        uiSaveDoneImgGif?.visibility = View.VISIBLE
                        Glide.with(this)
                            .asGif()
                            .load(mPathVideo)
                            .into(uiSaveDoneImgGif!!)
                        uiSaveDoneTvSuccessfully?.text =
                            resources.getString(R.string.ui_save_gif_exported_successfully)
                    } else if (mPathVideo.endsWith(".mp3")) {
                        // Matches loadVideoByExo except for the music image and the MP3 message;
                        // initializePlayer must run first because buildMediaSource dereferences
                        // the player with !!.
                        uiSaveDonePlayerView?.visibility = View.VISIBLE
                        uiSaveVideoControls?.visibility = View.VISIBLE
                        uiSaveDoneLayoutPlayVideoMusic?.visibility = View.VISIBLE
                        uiSaveDoneImgMusic?.visibility = View.VISIBLE
                        uiSaveDoneTvSuccessfully?.text =
                            resources.getString(R.string.ui_save_mp3_exported_successfully)
                        initializePlayer()
                        val uri: Uri = Uri.parse(mPathVideo)
                        buildMediaSource(uri)
                    }
                    // Hidden at once for every path branch; for ExoPlayer, STATE_READY hides it
                    // again.
                    uiSaveDoneVideoLoading?.visibility = View.GONE
                    mPathShare = mPathVideo
                } else {
                    // Photo result: the counter, path text and share path all begin at the first
                    // image.
                    if (mListPathImage.isNotEmpty()) {
                        uiSaveDoneTvSuccessfully?.text = resources.getString(
                            R.string.ui_save_photo_exported_successfully
                        )
                        uiSaveDoneLayoutPhotoPreview?.visibility = View.VISIBLE
                        uiSaveDoneVideoLoading?.visibility = View.GONE
                        // For three photos this reads "1/3".
                        uiSaveDoneTvCurrentPhoto?.text = "1/" + mListPathImage.size
                        uiSaveDoneTvPathSave?.text = mListPathImage[0]
                        mPathShare = mListPathImage[0]
                        val sliderDataArrayList: MutableList<SliderItem> =
                            ArrayList()

                        // loop for adding data to our slider item.
                        for (i in mListPathImage.indices) {
                            val sliderItem: SliderItem =
                                SliderItem()
                            sliderItem.setDescription("Slider Item $i")
                            sliderItem.setImageUrl(mListPathImage[i])
                            sliderDataArrayList.add(sliderItem)
                        }

                        // we are creating a new slider adapter class and passing our slider data list to it.
                        val adapter =
                            SliderAdapterExample(this)

                        // adding data from our slider data list to our adapter class.
                        adapter.renewItems(sliderDataArrayList)

                        // setting adapter for our image slider.
                        if (mListPathImage.size > 1) {
                            uiSaveDoneImageSlider?.sliderAdapter = adapter
                        } else {
                            uiSaveDoneImageSlider?.setSliderAdapter(adapter, false)
                        }

                        // animation for our slider
                        uiSaveDoneImageSlider?.setIndicatorAnimation(IndicatorAnimationType.SLIDE)
                        uiSaveDoneImageSlider?.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)

                        // setting auto cycle direction for slider.
                        uiSaveDoneImageSlider?.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT)

                        // setting the color of our items
                        uiSaveDoneImageSlider?.setIndicatorSelectedColor(Color.WHITE)
                        uiSaveDoneImageSlider?.setIndicatorUnselectedColor(Color.GRAY)
                        // Auto-cycle advances one photo every 2 seconds once startAutoCycle runs.
                        uiSaveDoneImageSlider?.setScrollTimeInSec(2)

                        // enabling auto cycle for our slider.
                        uiSaveDoneImageSlider?.startAutoCycle()

                        // hiding the slider indicator.
                        uiSaveDoneImageSlider?.setIndicatorVisibility(false)
                        // Keeps the counter, path text and share path on the visible photo:
                        // position 2 of 5 shows "3/5" and shares the third path.
                        uiSaveDoneImageSlider?.setCurrentPageListener { position: Int ->
                            uiSaveDoneTvCurrentPhoto?.text =
                                (position + 1).toString() + "/" + mListPathImage.size
                            uiSaveDoneTvPathSave?.text = mListPathImage[position]
                            mPathShare = mListPathImage[position]
                        }
                    }
                }
                // Click-scale touch handling is attached only after the preview is built; each of
                // these views reports back through this activity's onCustomClick, which dispatches
                // on view id.
                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    uiSaveDoneLayoutPlayVideoMusic!!,
                    this
                )
                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnBackSaveDone!!, this)
                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    btnHomeSaveDone!!, this
                )
                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    uiHomeLayoutTmpTrending!!, this
                )
                // Every child of the share row is cast to LinearLayout, so any other child type
                // would throw ClassCastException here.
                for (j in 0 until listButtonShareSaveDone!!.childCount) {
                    val lb = listButtonShareSaveDone!!.getChildAt(j) as LinearLayout
                    LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(lb, this)
                }
                //show popup rate
                showPopupRate()

            }
        }, 1000)
    }

    /**
     * Wires the tool menu and the rate card; the rate card uses its own listener instead of
     * onCustomClick, so its id needs no case there.
     */
    private fun listener() {
        listenerHomeMenu()

        //rate app
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeRelativeLayoutRateAppSave!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onClickBtnRateUs()
                }

            })
    }

    /**
     * Binds each tool entry and forwards its plain click to mOnHomeListener; an id missing from
     * the layout leaves its field null and its listener unset.
     */
    private fun listenerHomeMenu() {
        uiHomeLayoutVideoTrimmer = findViewById(R.id.uiHomeLayoutVideoTrimmer)
        uiHomeLayoutVideoJoiner = findViewById(R.id.uiHomeLayoutVideoJoiner)
        uiHomeLayoutVideoMp3 = findViewById(R.id.uiHomeLayoutVideoMp3)
        uiHomeLayoutCropVideo = findViewById(R.id.uiHomeLayoutCropVideo)
        uiHomeLayoutFilterVideo = findViewById(R.id.uiHomeLayoutFilterVideo)
        uiHomeLayoutRotateVideo = findViewById(R.id.uiHomeLayoutRotateVideo)
        uiHomeLayoutAddAudio = findViewById(R.id.uiHomeLayoutAddAudio)
        uiHomeLayoutAdjustVideo = findViewById(R.id.uiHomeLayoutAdjustVideo)
        //format video
        uiHomeLayoutFormatVideo = findViewById(R.id.uiHomeLayoutFormatVideo)
        //reverse video
        uiHomeLayoutReverseVideo = findViewById(R.id.uiHomeLayoutReverseVideo)
        //video to gif
        uiHomeLayoutVideoToGif = findViewById(R.id.uiHomeLayoutVideoToGif)
        //fast and slow video
        uiHomeLayoutFastSlow = findViewById(R.id.uiHomeLayoutFastSlow)
        //snap video
        uiHomeLayoutSnapVideo = findViewById(R.id.uiHomeLayoutSnapVideo)
        //resize video
        uiHomeLayoutResizeVideo = findViewById(R.id.uiHomeLayoutResizeVideo)
        //remove audio
        uiHomeLayoutRemoveAudio = findViewById(R.id.uiHomeLayoutRemoveAudio)
        uiHomeLayoutVideoTrimmer?.setOnClickListener {
            mOnHomeListener?.onClickBtnTrimmer()
        }
        uiHomeLayoutVideoJoiner?.setOnClickListener {
            mOnHomeListener?.onClickBtnJoiner()
        }
        uiHomeLayoutVideoMp3?.setOnClickListener {
            mOnHomeListener?.onClickBtnVideoMp3()
        }
        uiHomeLayoutCropVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnCropVideo()
        }
        uiHomeLayoutFilterVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnFilterVideo()
        }
        uiHomeLayoutRotateVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnRotateVideo()
        }
        uiHomeLayoutAddAudio?.setOnClickListener {
            mOnHomeListener?.onClickBtnAddAudio()
        }
        uiHomeLayoutAdjustVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnAdjustVideo()
        }
        uiHomeLayoutFormatVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnFormatVideo()
        }
        uiHomeLayoutReverseVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnReverseVideo()
        }
        uiHomeLayoutVideoToGif?.setOnClickListener {
            mOnHomeListener?.onClickBtnVideoToGif()
        }
        uiHomeLayoutFastSlow?.setOnClickListener {
            mOnHomeListener?.onClickBtnFastAndSlow()
        }
        uiHomeLayoutSnapVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnSnapVideo()
        }
        uiHomeLayoutResizeVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnResizeVideo()
        }
        uiHomeLayoutRemoveAudio?.setOnClickListener {
            mOnHomeListener?.onClickBtnRemoveAudioVideo()
        }
    }

    /**
     * Shows the ExoPlayer views and the video message, then creates or reuses the player and
     * starts the given file.
     */
    private fun loadVideoByExo(pathVideo: String) {
        uiSaveDonePlayerView?.visibility = View.VISIBLE
        uiSaveVideoControls?.visibility = View.VISIBLE
        uiSaveDoneLayoutPlayVideoMusic?.visibility = View.VISIBLE
        uiSaveDoneTvSuccessfully?.text =
            resources.getString(R.string.ui_save_video_exported_successfully)
        initializePlayer()
        val uri: Uri = Uri.parse(pathVideo)
        buildMediaSource(uri)
    }

    /**
     * Builds a progressive source whose data source factory uses a user agent made from the app
     * name, prepares the player, and starts it through resumePlayer, which seeks to mCurrentVideo,
     * 0 on first load.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DefaultDataSourceFactory =
            DefaultDataSourceFactory(
                this, Util.getUserAgent(
                    this,
                    getString(R.string.main_name_app)
                ), bandwidthMeter
            )
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)

        // Prepare the player with the media source
        mSimpleExoPlayer!!.prepare(mediaSource)
        resumePlayer()
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            // Playback errors only raise a toast; the preview views stay as they are.
            override fun onPlayerError(error: ExoPlaybackException) {
                ToolsVideoUtils.showToast(
                    this@SaveDoneActivityV2,
                    resources.getString(R.string.tools_video_exo_error)
                )
            }

            // READY and any unlisted state hide the loading view; ENDED rewinds the saved position
            // to 0 and resumes, which loops playback; IDLE and BUFFERING change nothing.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {}
                    Player.STATE_BUFFERING -> {}
                    Player.STATE_READY -> uiSaveDoneVideoLoading?.visibility = View.GONE
                    Player.STATE_ENDED -> {
                        mCurrentVideo = 0
                        resumePlayer()
                    }
                    else -> uiSaveDoneVideoLoading?.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Builds the player only once; later calls reuse it, so one player, view and control set exist
     * until releasePlayer nulls the field.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            DefaultTrackSelector()
            DefaultLoadControl()
            DefaultRenderersFactory(this)
            mSimpleExoPlayer = SimpleExoPlayer.Builder(this).build()
            uiSaveDonePlayerView?.player = mSimpleExoPlayer

            //set player for video control
            if (uiSaveVideoControls != null) {
                // The control view is given the same player as the PlayerView, so both reflect one
                // playback state.
                uiSaveVideoControls!!.setPlayer(uiSaveDonePlayerView?.player)
            }

            // Starting a scrub pauses playback, saving the position and showing the play icon;
            // stopping reads the player's position and seeks there, and onStop itself does not
            // resume playback.
            uiSaveVideoControls?.setOnCustomScrubListener(object : OnCustomScrubListener {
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
     * Hides the play icon even when there is no player, then continues from the saved position.
     */
    private fun resumePlayer() {
        uiSaveDoneImgPlayVideoMusic?.visibility = View.GONE
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.seekTo(mCurrentVideo)
            mSimpleExoPlayer!!.playWhenReady = true
            mSimpleExoPlayer!!.playbackState
        }
    }

    /**
     * Saves the position before stopping so resumePlayer can continue from it, and also pauses the
     * VideoView, so one call halts whichever preview is active.
     */
    private fun pausePlayer() {
        uiSaveDoneImgPlayVideoMusic?.visibility = View.VISIBLE
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer!!.playWhenReady = false
            mSimpleExoPlayer!!.playbackState
        }
        pauseVideo()
    }

    /**
     * Nulls the field after release, so pausePlayer then skips ExoPlayer and initializePlayer
     * would build a new one.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Hides all eight preview views but leaves the loading view and the message text untouched.
     */
    private fun hideAllPreview() {
        uiSaveDoneLayoutPhotoPreview?.visibility = View.GONE
        uiSaveVideoControls?.visibility = View.GONE
        uiSaveDoneLayoutPlayVideoMusic?.visibility = View.GONE
        uiSaveDonePlayerView?.visibility = View.GONE
        uiSaveDoneImgMusic?.visibility = View.GONE
        uiSaveDoneImgGif?.visibility = View.GONE
        uiSaveDoneVideoView?.visibility = View.GONE
        uiSaveDoneSeekBarVideoView?.visibility = View.GONE
    }

    /**
     * Does nothing once the file has fallen back to ExoPlayer; otherwise it starts the VideoView
     * and restarts SeekBar polling.
     */
    fun playVideo() {
        if (mIsSupported) {
            uiSaveDoneImgPlayVideoMusic?.visibility = View.GONE
            uiSaveDoneVideoView?.start()

            //update progress bar
            timerCounter()
        }
    }

    /**
     * Stops polling first so the SeekBar freezes where the video pauses.
     */
    fun pauseVideo() {
        releaseTimer()
        uiSaveDoneImgPlayVideoMusic?.visibility = View.VISIBLE
        uiSaveDoneVideoView?.pause()
    }

    /**
     * Opened from the menu, back closes the activity; otherwise the subclass callback decides, for
     * example by showing a confirmation popup.
     */
    override fun onBackPressed() {
        if (callFrom == CALL_FROM_MENU) {
            super.onBackPressed()
            return
        }
        mOnSaveDoneInterface?.onShowPopupBackSave()
    }

    /**
     * v must be non-null because of v!!. The play toggle is decided by ExoPlayer's playWhenReady
     * and, for .mp4 share paths, by VideoView.isPlaying: for an .mp4 on ExoPlayer, a tap while
     * playing pauses ExoPlayer, then finds the VideoView not playing and calls playVideo, which
     * returns at once because mIsSupported is false.
     */
    override fun onCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.uiSaveDoneLayoutPlayVideoMusic -> {
                if (mSimpleExoPlayer != null) {
                    if (mSimpleExoPlayer!!.playWhenReady) {
                        //pause
                        pausePlayer()
                    } else {
                        //resume
                        resumePlayer()
                    }
                }
                if (mPathShare.endsWith(".mp4")) {
                    if (uiSaveDoneVideoView!!.isPlaying) {
                        pauseVideo()
                    } else {
                        playVideo()
                    }
                }
            }
            // Goes through onBackPressed so the button follows the same callFrom rule as the
            // system back key.
            R.id.btnBackSaveDone -> {
                onBackPressed()
            }
            R.id.btnHomeSaveDone -> {
                mOnSaveDoneInterface?.onClickHome()
            }

            // Each share button passes mPathShare, so a photo result shares whichever slide is
            // currently visible.
            R.id.btnShareFacebook -> {
                mOnSaveDoneInterface?.onClickShareFb(mPathShare)
            }

            R.id.btnShareInstagram -> {
                mOnSaveDoneInterface?.onClickShareInstagram(mPathShare)
            }

            R.id.btnShareTwitter -> {
                mOnSaveDoneInterface?.onClickShareTwitter(mPathShare)
            }

            R.id.btnSharePinterest -> {
                mOnSaveDoneInterface?.onClickSharePinterest(mPathShare)
            }

            R.id.btnShareMessage -> {
                mOnSaveDoneInterface?.onClickShareMessage(mPathShare)
            }

            R.id.btnShareMore -> {
                mOnSaveDoneInterface?.onClickShareMore(mPathShare)
            }

            R.id.uiHomeLayoutTmpTrending -> {
                mOnSaveDoneInterface?.onClickTemplateTrending()
            }
        }
    }


    /**
     * Pauses both players and the SeekBar timer whenever the activity leaves the foreground,
     * storing the ExoPlayer position in mCurrentVideo.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * pausePlayer runs before releasePlayer so the timer is cancelled and the position is read
     * while the player still exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()

    }

    /**
     * Cancels any earlier task, then polls the VideoView position every 200 ms, five updates a
     * second, starting immediately. The TimerTask runs on the timer's own thread, so the update is
     * posted to the UI thread before touching views.
     */
    private fun timerCounter() {
        releaseTimer()
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (uiSaveDoneSeekBarVideoView != null) {
                        uiSaveDoneSeekBarVideoView!!.progress = uiSaveDoneVideoView!!.currentPosition
                    }
                }
            }
        }
        mTimer?.schedule(mTimerTask, 0, 200)
    }

    /**
     * The fields are cancelled but not cleared; timerCounter replaces both with new objects.
     */
    private fun releaseTimer() {
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
        }
        if (mTimer != null) {
            mTimer!!.cancel()
        }
    }

    //rate app

    private fun resizeRate() {
        // Sizes the rate card from 89% of the screen width: on a 1080 px screen that is 961 px, so
        // the text column gets 384 px, and the card and its background get 961 by 480 px.
        val widthUseScreen = (UiHomeAppUtils().getScreenWidth(this) * 0.89).toInt()
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutLinerRateAppSave!!, (widthUseScreen * 0.4).toInt())
        UiHomeAppUtils().resizeViewByPixel(
            uiHomeRelativeLayoutRateAppSave!!,
            widthUseScreen,
            (widthUseScreen * 0.5).toInt()
        )
        UiHomeAppUtils().resizeViewByPixel(
            uiHomeImBgRateApp!!, widthUseScreen, (widthUseScreen * 0.5).toInt()
        )
        // Glide decodes the background at the same 961 by 480 size that the view was just given,
        // and caches it on disk.
        Glide.with(this)
            .load(R.drawable.ui_home_ic_rate)
            .override(widthUseScreen, (widthUseScreen * 0.5).toInt())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(uiHomeImBgRateApp!!)

        // Real widths and heights are 0 before layout, so measuring waits for the first global
        // layout pass. The listener removes itself after that pass, so resizing and animation
        // start only once, and removal sits outside the try so it still happens when a view is
        // null.
        uiHomeRelativeLayoutRateAppNowSave?.let { rr ->
            rr.viewTreeObserver?.let {
                it.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        try {
                            mWidthTextViewRateApp = uiHomeLayoutLinerRateAppSave!!.width
                            UiHomeAppUtils().resizeViewByPixel(
                                uiHomeBgAlpha2Save!!, mWidthTextViewRateApp, uiHomeRelativeLayoutRateAppNow!!.height
                            )
                            startAnimationRateApp()
                        } catch (e: Exception) {
                        }

                        uiHomeRelativeLayoutRateAppNowSave?.let {
                            it.viewTreeObserver?.let { vto ->
                                vto.removeOnGlobalLayoutListener(this)
                            }
                        }

                    }
                })
            }
        }
    }

    /**
     * Runs two endless 2 s animations on uiHomeBgAlpha2 with alpha held at 1: the first acts only
     * below value 0.5, with the view mirrored, and the second acts only above it, unmirrored. With
     * a width of 384, the first gives translationX -192 at value 0.25, and the second gives 192 at
     * value 0.75 and reaches 0 at value 1.
     */
    private fun startAnimationRateApp() {
        ViewAnimator.animate(uiHomeBgAlpha2) // duration of the animation
            .alpha(1f, 1f)
            .onStart { }
            .onStop {
            }
            .custom({ view: View?, value: Float ->
                if (value < 0.5) {
                    //flip
                    uiHomeBgAlpha2?.scaleX = -1f
                    val v = (value - 0.5f) * 2
                    uiHomeBgAlpha2?.translationX = mWidthTextViewRateApp * v
                }
            }, 0f, 1f)
            .repeatCount(ViewAnimator.INFINITE)
            .repeatMode(ViewAnimator.RESTART)
            .duration((2 * 1000).toLong())
            .start()
        ViewAnimator.animate(uiHomeBgAlpha2) // duration of the animation
            .alpha(1f, 1f)
            .onStart { }
            .onStop {
            }
            .custom({ view: View?, value: Float ->
                if (value > 0.5) {
                    //flip
                    uiHomeBgAlpha2?.scaleX = 1f
                    val v = (value - 0.5f) * 2
                    uiHomeBgAlpha2?.translationX = mWidthTextViewRateApp - mWidthTextViewRateApp * v
                }
            }, 0f, 1f)
            .repeatCount(ViewAnimator.INFINITE)
            .repeatMode(ViewAnimator.RESTART)
            .duration((2 * 1000).toLong())
            .start()
    }

    /**
     * Intent keys and caller codes shared with the screens that start this activity; only
     * CALL_FROM_MENU is compared here.
     */
    companion object {
        // call from
        const val KEY_CALL_FROM = "KEY_CALL_FROM"
        const val CALL_FROM_MAIN_EDITOR = 1
        const val CALL_FROM_MENU = 2

        //KEY
        const val KEY_PATH_VIDEO = "KEY_PATH_VIDEO"
        const val KEY_PATH_PHOTO = "KEY_PATH_PHOTO"
    }
}
