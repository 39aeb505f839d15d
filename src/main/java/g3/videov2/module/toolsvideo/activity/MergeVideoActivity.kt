/*
 * Lets the user preview several input videos one after another, each limited to its own trim
 * range, and then joins the trimmed pieces into one MP4 with FFmpeg. After storage permission is
 * granted, setUpPlayer copies the inputs, records their sizes, starts thumbnail loading and builds
 * the preview player on the first video. Playback state lives in shared fields: mCurrentPhoto
 * picks the video, mCurrentTimeOfVideo holds the position in milliseconds, and mListTrimmerOfVideo
 * holds each range in seconds. resumePlayer schedules autoNextVideo on mHandlerEndVideo for the
 * end of the range, and pausePlayer cancels it. Save builds one filter_complex command in
 * mergerVideo, feeds progress to DialogRender and media-scans the result on success.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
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
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.Statistics
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView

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
import g3.videov2.module.toolsvideo.adapter.ListVideoMergeAdapter
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.entities.ItemVideoMerge
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.copyManyFileFromSdToDir
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.displayMetrics
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.getVideoWidthHeight
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.getWidthItemTrimPhoto
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.isVideoHaveAudioTrack
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.removeFile
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.resizeViewByPixel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.scanFileMedia
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.setImageBitmaps
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.showToast

import io.reactivex.ObservableEmitter

import java.util.ArrayList
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.COUNT_ITEM_TRIM_PHOTO

open class MergeVideoActivity : AppCompatActivity() {
    var mergeVideoPlayer: PlayerView? = null
    var mergeVideoLoading: RelativeLayout? = null
    var mergeVideoControls: CustomPlayerControlView? = null
    /**
     * Id returned by FFmpeg.executeAsync in mergerVideo, kept so dismissRender can cancel the
     * running merge.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Playback position in milliseconds inside the current video. pausePlayer stores it and
     * resumePlayer seeks back to it.
     */
    var mCurrentTimeOfVideo: Long = 0
    /**
     * Index of the video now loaded in the preview player. It indexes mArrayPathIn,
     * mListVideoMerge, mListTrimmerOfVideo and mAllListThumbImage together, so those lists must
     * stay the same length.
     */
    var mCurrentPhoto = 0
    var toolVideoExoPlayerControllerPlayPause: ImageView? = null
    var mergeLayoutPlayVideo: RelativeLayout? = null
    var mergeLayoutBack: RelativeLayout? = null
    var mergeLayoutSave: RelativeLayout? = null
    var mergeCustomTimeLineImageTrimView: CustomTimeLineImageTrimView? = null
    var mergeRvPhoto: RecyclerView? = null
    var mergeRvImage: RecyclerView? = null
    var mergeLayoutLoading: ProgressBar? = null
    var mergeLayoutRvPhoto: RelativeLayout? = null

    private var mDimensionList: List<IntArray>? = null

    var mSimpleExoPlayer: SimpleExoPlayer? = null

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    var mWidthItem = 0

    /**
     * The same list instance is handed to ImageForTrimAdapter, so setImageThumbForRv refills it in
     * place and only needs notifyDataSetChanged.
     */
    var mListThumbImage: ArrayList<Bitmap> = ArrayList()
    var mListVideoMergeAdapter: ListVideoMergeAdapter? = null

    var mTrimStart = 0
    var mTrimEnd = 0

    /**
     * Main-thread timer for the end of the current trim range. Each schedule or pause first
     * removes every pending callback, so at most one autoNextVideo is waiting.
     */
    var mHandlerEndVideo = Handler(Looper.getMainLooper())
    /**
     * Width (x) and height (y) of each input, in the same order as mArrayPathIn. mergerVideo
     * derives the output size from them.
     */
    var mArrayDimensions: ArrayList<Point> = ArrayList()
    var mListVideoMerge: ArrayList<ItemVideoMerge> = ArrayList()
    /**
     * One thumbnail list per input video. An empty list means that video's thumbnails are not
     * loaded yet, which checkAllThumb relies on.
     */
    var mAllListThumbImage: ArrayList<ArrayList<Bitmap>> = ArrayList()
    /**
     * Trim range per video in whole seconds: x is the start and y the end. Code multiplies by 1000
     * to compare with player positions and passes the raw seconds to the FFmpeg trim filters.
     */
    var mListTrimmerOfVideo: ArrayList<Point> = ArrayList()
    var mDialogRender: DialogRender? = null
    /**
     * Fixed when the activity is created, so repeated saves in one session write the same file.
     * The "-y" flag in mergerVideo lets FFmpeg overwrite it.
     */
    var mPathOut = ("/storage/emulated/0/DCIM/Render/Merge_" + System.currentTimeMillis() + ".mp4")

    var mImageForTrimAdapter: ImageForTrimAdapter? = null

    /**
     * Paths returned by copyManyFileFromSdToDir. onDestroy deletes each of these files.
     */
    var mArrayPathIn = ArrayList<String>()

    /**
     * One extra prepared player per input, each with only an error listener, so a load failure in
     * any input ends the activity. All are released in onDestroy.
     */
    private val mMergePlayers = ArrayList<SimpleExoPlayer>()

    /**
     * Kept so buildMediaSource can remove the previous listener before adding a new one; otherwise
     * each video switch would stack another listener on the same player.
     */
    private var mPlayerEventListener: Player.EventListener? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pausing first also removes the pending autoNextVideo callback, so it cannot run against
        // the player released on the next line.
        pausePlayer()
        releasePlayer()
        for (player in mMergePlayers) {
            player.release()
        }
        mMergePlayers.clear()
        // Detaches the statistics callback that mergerVideo set, so progress updates no longer
        // reach this finished activity.
        Config.enableStatisticsCallback(null)

        for (path in mArrayPathIn) {
            removeFile(path)
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the app settings screen checks and requests the storage permission
        // again.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.merge_activity_main)

        mergeLayoutPlayVideo = findViewById(R.id.mergeLayoutPlayVideo)
        toolVideoExoPlayerControllerPlayPause = findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        mergeLayoutBack = findViewById(R.id.mergeLayoutBack)
        mergeLayoutSave = findViewById(R.id.mergeLayoutSave)
        mergeCustomTimeLineImageTrimView = findViewById(R.id.mergeCustomTimeLineImageTrimView)
        mergeRvPhoto = findViewById(R.id.mergeRvPhoto)
        mergeRvImage = findViewById(R.id.mergeRvImage)
        mergeLayoutLoading = findViewById(R.id.mergeLayoutLoading)
        mergeVideoPlayer = findViewById(R.id.mergeVideoPlayer)
        mergeVideoLoading = findViewById(R.id.mergeVideoLoading)
        mergeVideoControls = findViewById(R.id.mergeVideoControls)
        mergeLayoutRvPhoto = findViewById(R.id.mergeLayoutRvPhoto)

        mDialogRender = DialogRender(this)
        // Cancelling the render dialog stops the FFmpeg run and deletes the partly written output.
        mDialogRender!!.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                removeFile(mPathOut)
            }
        })

        // Item width for the thumbnail strip, used both by ImageForTrimAdapter and when thumbnails
        // are generated in getAllThumbOfAllVideo.
        mWidthItem = getWidthItemTrimPhoto(this, COUNT_ITEM_TRIM_PHOTO, 76f)
        // Makes the preview area a square whose side is the screen width.
        resizeViewByPixel(
            mergeLayoutPlayVideo!!,
            displayMetrics.widthPixels,
            displayMetrics.widthPixels
        )
        // click listeners of the views
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Toggles on playWhenReady: a playing player is paused, and a paused or
                    // missing one goes through resumePlayer, which does nothing while the player
                    // is null.
                    if (mSimpleExoPlayer != null && mSimpleExoPlayer!!.playWhenReady) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }

            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            mergeLayoutBack!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }

            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            mergeLayoutSave!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Checks each input for an audio track, in the same order as mArrayPathIn.
                    // mergerVideo indexes this list by video, so its size must match the trim
                    // list.
                    val listSound = ArrayList<Boolean>()
                    for (n in mArrayPathIn.indices)
                        listSound.add(isVideoHaveAudioTrack(mArrayPathIn[n]!!))
                    pausePlayer()
                    if (mDialogRender != null) mDialogRender!!.showDialog()
                    mergerVideo(mPathOut, listSound)
                }

            })
        requestMultiplePermissionWithListener()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Uses the same request code as requestMultiplePermissionWithListener, so only the result
        // of that request leads to setUpPlayer; a permanent denial or a rationale case closes the
        // activity.
        handleOnRequestPermissionResult(this,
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

    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // The dialog lets the user open app settings, whose return reaches
                // onActivityResult, or close the activity.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@MergeVideoActivity,
                        { openAppSetting() },
                        { finish() }
                    )
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@MergeVideoActivity,
                        { requestPermission() },
                        { finish() }
                    )
                }

            })
    }

    /**
     * Can run again when permission is granted again after returning from settings. It clears
     * mArrayPathIn and mListVideoMerge before refilling them.
     */
    private fun setUpPlayer() {
        // copy the input videos and read their dimensions in the background
        val rx = BaseRx()
        rx.observableCreate({ e: ObservableEmitter<String> ->
            try {
                val listInputVideo =
                    intent.getStringArrayListExtra("INTENT_LIST_VIDEO_PATH")
                listInputVideo?.let {
                    mArrayPathIn.clear()
                    mListVideoMerge.clear()
                    val pathArr = copyManyFileFromSdToDir(it, this)
                    for (path in pathArr) {
                        mArrayPathIn.add(path!!)
                    }
                    // one thumbnail list and the dimensions per video
                    for (i in mArrayPathIn.indices) {
                        mAllListThumbImage.add(ArrayList())
                        mArrayDimensions.add(getVideoWidthHeight(mArrayPathIn[i]))
                    }
                    // read the duration of every video and load its thumbnails
                    val rxThumb = BaseRx()
                    // Thumbnail loading runs as its own job with empty callbacks, so the first job
                    // goes on without waiting for it.
                    rxThumb.observableCreate(LoadMergeThumbsAction(this), { _: String ->
                    }, {
                    })
                    mergeCustomTimeLineImageTrimView?.setOnSetTimeOfStickerListener(ThumbTimeChangeListener(this))
                }
            } catch (ig: Throwable) {
                ig.printStackTrace()
            }
            // Emitted even when the block above threw, so the result callback always runs; it then
            // reads mArrayPathIn[mCurrentPhoto] and needs at least one input path.
            e.onNext("mListBitmap")
        }, { t1: String ->
            // show the thumbnails and set up the player
            mImageForTrimAdapter = ImageForTrimAdapter(mListThumbImage, mWidthItem)
            mergeRvImage?.adapter = mImageForTrimAdapter
            // Order matters: initializePlayer creates mSimpleExoPlayer, and buildMediaSource calls
            // addListener on it with !!.
            initializePlayer()
            buildMediaSourceMerge()
            buildMediaSource(mArrayPathIn[mCurrentPhoto])
        }, {
        })
    }

    /**
     * Creates and prepares a separate player for each input. Only onPlayerError is handled; any
     * failure shows the error toast and finishes the activity.
     */
    private fun buildMediaSourceMerge() {
        for (urlVideo in mArrayPathIn) {
            val trackSelector: TrackSelector = DefaultTrackSelector()

            val loadControl: LoadControl = DefaultLoadControl()


            val player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            mMergePlayers.add(player)

            val item = MediaItem.fromUri(Uri.parse(urlVideo))
            player.setMediaItem(item)

            player.prepare()

            player.addListener(object : Player.EventListener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    errorVideoAndExitAct()
                }
            })

        }

    }

    /**
     * Swaps the media of the single preview player, then replaces its listener. The loading view
     * is hidden once the player reaches STATE_READY.
     */
    fun buildMediaSource(path: String) {
        val item = MediaItem.fromUri(Uri.parse(path))
        mSimpleExoPlayer?.setMediaItem(item)
        mSimpleExoPlayer?.prepare()
        mPlayerEventListener?.let { mSimpleExoPlayer?.removeListener(it) }
        mPlayerEventListener = object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        mergeVideoLoading!!.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                    }

                    else -> {
                        mergeVideoLoading!!.visibility = View.GONE
                    }
                }
            }

        }
        mSimpleExoPlayer!!.addListener(mPlayerEventListener!!)
    }

    private fun initializePlayer() {
        // The player is created only once; later video changes reuse it through buildMediaSource.
        if (mSimpleExoPlayer == null) {
            val trackSelector: TrackSelector = DefaultTrackSelector()

            val loadControl: LoadControl = DefaultLoadControl()


            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            mergeVideoPlayer?.player = mSimpleExoPlayer
            mergeVideoControls?.player = mergeVideoPlayer!!.player
            mergeVideoControls?.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    // Scrubbing outside the range jumps to its start. Example: range 2..8 s, scrub
                    // to 9000 ms, which is above 8000, so playback resumes from 2000 ms.
                    var currentTime = mSimpleExoPlayer?.currentPosition!!
                    // keep the position inside the trimmed range
                    if (currentTime < mListTrimmerOfVideo[mCurrentPhoto].x * 1000 || currentTime > mListTrimmerOfVideo[mCurrentPhoto].y * 1000) {
                        currentTime = (mListTrimmerOfVideo[mCurrentPhoto].x * 1000).toLong()
                    }
                    mCurrentTimeOfVideo = currentTime
                    mSimpleExoPlayer?.seekTo(mCurrentTimeOfVideo)
                }
            })
        }
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer!!.release()
            }
            mSimpleExoPlayer = null
        }
    }

    /**
     * Does not start the video on its own when mSimpleExoPlayer is null. Otherwise it seeks to the
     * stored position and starts playback.
     */
    private fun resumePlayer() {

        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentTimeOfVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState

            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)

            // go to the next video when the end of the trimmed range is reached
            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // Delay is the time left until the range end. Example: range 2..8 s and position 3500
            // ms give 8000 - 3500 = 4500 ms before autoNextVideo.
            mHandlerEndVideo.postDelayed({ autoNextVideo() }, mListTrimmerOfVideo[mCurrentPhoto].y * 1000 - mCurrentTimeOfVideo)

        }
    }

    /**
     * Called only from the end-of-range timer. It moves to the next video, or wraps to the first
     * one and stays paused after the last.
     */
    private fun autoNextVideo() {

        // after the last video go back to the first one and stop
        if (mCurrentPhoto == mArrayPathIn.size - 1) {
            // Pausing also saves the position and clears the timer before the source is replaced.
            pausePlayer()

            mCurrentPhoto = 0
            val path = mArrayPathIn[mCurrentPhoto]
            buildMediaSource(path!!)
            mergeCustomTimeLineImageTrimView?.setDuration(mListVideoMerge[mCurrentPhoto].duration.toInt())
            mergeCustomTimeLineImageTrimView?.setTimeVideo(
                mListTrimmerOfVideo[mCurrentPhoto].x,
                mListTrimmerOfVideo[mCurrentPhoto].y
            )

            mCurrentTimeOfVideo = (mListTrimmerOfVideo[mCurrentPhoto].x * 1000).toLong()
            mSimpleExoPlayer?.seekTo(mCurrentTimeOfVideo)
            mSimpleExoPlayer?.playWhenReady = false
        } else {
            mCurrentPhoto++
            val path = mArrayPathIn[mCurrentPhoto]
            buildMediaSource(path!!)
            mergeCustomTimeLineImageTrimView?.setDuration(mListVideoMerge[mCurrentPhoto].duration.toInt())
            mergeCustomTimeLineImageTrimView?.setTimeVideo(
                mListTrimmerOfVideo[mCurrentPhoto].x,
                mListTrimmerOfVideo[mCurrentPhoto].y
            )

            mCurrentTimeOfVideo = (mListTrimmerOfVideo[mCurrentPhoto].x * 1000).toLong()
            // resumePlayer seeks to the new range start and schedules the timer for this video's
            // end.
            resumePlayer()
        }
        // Refreshes the strip only after every video has thumbnails; until then
        // getAllThumbOfAllVideo fills it.
        if (checkAllThumb()) setImageThumbForRv()
        // Marks the newly current video in the merge list.
        mListVideoMergeAdapter?.updateView(mCurrentPhoto)
    }


    fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // Saves the position so a later resumePlayer continues from the same spot.
            mCurrentTimeOfVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)

            // Cancels the end-of-range timer so a paused video does not move on by itself.
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }


    fun setImageThumbForRv() {
        // Keeps the old thumbnails on screen when the current video's list is still empty.
        if (mAllListThumbImage[mCurrentPhoto].isNotEmpty()) {
            mListThumbImage.clear()
            mListThumbImage.addAll(mAllListThumbImage[mCurrentPhoto])
            mImageForTrimAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns true when no per-video list is empty, including when there are no lists at all.
     */
    fun checkAllThumb(): Boolean {
        for (list in mAllListThumbImage) {
            if (list.isEmpty()) return false
        }
        return true
    }

    /**
     * position must be a valid index into mAllListThumbImage, whose lists setUpPlayer creates. The
     * spinner stays visible until every video has thumbnails.
     */
    fun getAllThumbOfAllVideo(position: Int, path: String?, duration: Long) {
        if (mergeLayoutLoading != null) {
            mergeLayoutLoading!!.visibility = View.VISIBLE
        }

        setImageBitmaps(this, Uri.parse(path), duration, mWidthItem) {
            // The thumbnail callback switches to the UI thread before it touches the shared lists
            // and the views.
            runOnUiThread {
                if (mAllListThumbImage[position] != null) {
                    mAllListThumbImage[position]!!.clear()
                    mAllListThumbImage[position]!!.addAll(it)

                }

                if (checkAllThumb()) {
                    if (mergeLayoutLoading != null) mergeLayoutLoading!!.visibility =
                        View.GONE
                    setImageThumbForRv()
                }
            }

        }
    }

    /**
     * Builds and starts the merge on a new thread. Success, cancel and failure all end in
     * continueWhenFFmpegSuccess or errorFFMPEG, which switch back to the UI thread.
     */
    fun mergerVideo(pathOut: String, listSound: ArrayList<Boolean>) {

        Thread {
            try {

                var totalTime = 0
                var widthVideo = 0
                var heightVideo = 0

                var listW = ArrayList<Int>()
                var listH = ArrayList<Int>()
                // Width and height are sorted on their own, so the largest width and the largest
                // height may come from different videos. Example: 1920x1080 and 1080x1920 give
                // 1920 for both.
                mArrayDimensions.forEach {
                    listW.add(it.x)
                    listH.add(it.y)
                }

                // descending, so index 0 holds the largest size
                listW.sortWith(reverseOrder())
                listH.sortWith(reverseOrder())

                widthVideo = listW[0]
                heightVideo = listH[0]

                Log.e("TAG", " start widthVideo $widthVideo - heightVideo $heightVideo")

                // Only sizes above 854 on some side are scaled. Example: the 1920x1920 case takes
                // the else branch, and 1920 * (854 / 1920) gives 854x854.
                if (listW[0] > 854 || listH[0] > 854) {
                    if (listW[0] > listH[0]) {
                        // scale the width down to 854 and keep the ratio
                        widthVideo = 854

                        // Example: 1920x1080 gives 1080 * (854 / 1920) = 480.375, which truncates
                        // to 480 and is already even, so the output is 854x480.
                        heightVideo = (listH[0] * (854 / (1f * listW[0]))).toInt()

                        if (heightVideo % 2 != 0) {
                            // Rounds an odd height down to even, matching the width rule below.
                            heightVideo -= 1
                        }

                        Log.e("TAG", " w > h widthVideo $widthVideo - heightVideo $heightVideo")

                    } else {
                        // scale the height down to 854 and keep the ratio
                        widthVideo = (listW[0] * (854 / (1f * listH[0]))).toInt()

                        // the encoder needs an even width
                        if (widthVideo % 2 != 0) {
                            widthVideo -= 1
                        }
                        heightVideo = 854
                        Log.e("TAG", " w < h widthVideo $widthVideo - heightVideo $heightVideo")

                    }
                }

                val sb = StringBuilder("-y ")

                // Inputs 0..n-1 are the videos in order, so FFmpeg stream labels [i:v] and [i:a]
                // match list indices.
                for (path in mArrayPathIn) {
                    sb.append("-i '$path' ")
                }

                // silent input for the videos without an audio track
                if (listSound.contains(false)) {
                    // This silent source becomes input number n, which is mArrayPathIn.size, and
                    // is what the audio branch below refers to for videos without sound.
                    sb.append("-f lavfi -t 0.1 -i anullsrc=channel_layout=stereo:sample_rate=48000 ")
                }

                sb.append("-filter_complex \"")
                for (i in mListTrimmerOfVideo.indices) {
                    // Each clip is trimmed, scaled to fit inside the output box while keeping its
                    // aspect ratio, padded to the exact size with the picture centered, then given
                    // square pixels, timestamps from zero, 24 fps and yuv420p. Only then can
                    // concat join clips of different sizes.
                    sb.append("[" + i + ":v]trim=" + mListTrimmerOfVideo[i].x + ":" + mListTrimmerOfVideo[i].y + ",scale=" + widthVideo + ":" + heightVideo + ":force_original_aspect_ratio=decrease,pad=" + widthVideo + ":" + heightVideo + ":(" + widthVideo + "-iw*min(" + widthVideo + "/iw\\," + heightVideo + "/ih))/2:(" + heightVideo + "-ih*min(" + widthVideo + "/iw\\," + heightVideo + "/ih))/2,setsar=1,setpts=PTS-STARTPTS,fps=24,format=yuv420p[v" + i + "];")

                    if (listSound[i]) {
                        // Audio is trimmed to the same range and set to 48 kHz stereo float, so
                        // every segment matches for concat.
                        sb.append("[" + i + ":a]atrim=" + mListTrimmerOfVideo[i].x + ":" + mListTrimmerOfVideo[i].y + ",asetpts=PTS-STARTPTS,aformat=sample_fmts=fltp:sample_rates=48000:channel_layouts=stereo[a" + i + "];")
                    } else {
                        sb.append("[" + mArrayPathIn.size + ":a]atrim=" + mListTrimmerOfVideo[i].x + ":" + mListTrimmerOfVideo[i].y + "[a" + mArrayPathIn.size + "];")
                    }
                    // Adds up the kept seconds. Example: ranges 0..5 and 2..8 give 5 + 6 = 11 s.
                    totalTime += (mListTrimmerOfVideo[i].y - mListTrimmerOfVideo[i].x)
                }

                // concat needs the inputs as video and audio pairs in playback order, one pair per
                // segment.
                for (i in mListTrimmerOfVideo.indices) {
                    if (listSound[i]) {
                        sb.append("[v$i][a$i]")
                    } else {
                        sb.append("[v$i][a${mArrayPathIn.size}]")
                    }
                }

                sb.append("concat=n=" + mListTrimmerOfVideo.size + ":v=1:a=1[outv][outa]\" -map \"[outv]\" -map \"[outa]\" ")
                sb.append(pathOut)

                Log.e("TAG", "cmd: $sb")
                // Seconds to milliseconds, the unit of Statistics.time. Example: 11 s becomes
                // 11000, so a reported time of 5500 gives 50 percent.
                totalTime *= 1000

                Config.resetStatistics()
                Config.enableStatisticsCallback { statistics: Statistics ->
                    runOnUiThread {
                        var i1 = (statistics.time / (totalTime * 1.0f) * 100).toInt()
                        // Caps the value, since the reported time can go past the summed trim
                        // length.
                        if (i1 > 100) i1 = 100
                        if (mDialogRender != null) mDialogRender!!.setProgress(i1)
                    }

                }

                // The execution id is kept before the callback can fire, so the dialog's back
                // button can cancel this run.
                mFFMPEGExecutionId = FFmpeg.executeAsync(sb.toString()) { executionId: Long, returnCode: Int ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            continueWhenFFmpegSuccess(pathOut)
                        }
                        Config.RETURN_CODE_CANCEL -> {
                            // A cancel takes the same path as a failure: close the dialog, delete
                            // the output and show the error toast.
                            errorFFMPEG()
                        }
                        else -> {
                            errorFFMPEG()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while building the command, such as empty dimension lists or a
                // listSound shorter than the trim list, ends in the same error path.
                errorFFMPEG()
            }
        }.start()
    }


    /**
     * Runs on the UI thread because it is called from the merge thread and from the FFmpeg
     * callback.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            removeFile(mPathOut)
            showToast(this, resources.getString(R.string.tools_video_ffmpeg_error))
        }
    }

    private fun continueWhenFFmpegSuccess(pathOut: String) {
        // Posted to the UI thread because the FFmpeg completion callback is handled away from the
        // activity's own flow; the dialog and Handler work needs the main thread.
        runOnUiThread {
            if (mDialogRender != null) {
                mDialogRender!!.setProgress(100)
            }
            // Waits 2 s with progress at 100 before scanning. The scan callback then closes the
            // dialog and hands the path on.
            Handler(Looper.getMainLooper()).postDelayed({
                scanFileMedia(this@MergeVideoActivity, pathOut, PathOutSuccessCallback(this, pathOut))
            }, 2000)
        }
    }


    /**
     * Used both by the dialog's back button and by the merge callbacks. Progress is reset to 0
     * before dismissing, so the next showDialog starts from zero.
     */
    fun dismissRender() {
        FFmpeg.cancel(mFFMPEGExecutionId)
        if (mDialogRender != null) {
            mDialogRender!!.setProgress(0)
        }

        if (mDialogRender != null) {
            mDialogRender!!.dismiss()
        }
    }

    /**
     * Player error listeners may call this, so the toast, view change and finish are posted to the
     * UI thread.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            val error = resources.getString(R.string.tools_video_exo_error)
            showToast(this, error)
            mergeVideoLoading!!.visibility = View.GONE
            finish()
        }
    }

}
