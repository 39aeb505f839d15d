/*
 * Lets the user browse device videos grouped by folder, pick one or several, or record a new one
 * with the camera, and passes the choice to a PickVideoListener. onCreate binds the views, reads
 * the selection mode and asks for permissions. Once they are granted, loadDataVideo fills
 * mListVideo and mListFolderVideo and refreshes the three adapters. Choosing a folder refills
 * mListVideo in place, and in many-video mode each tap appends to mListVideoSave, which is shown
 * in a strip with a counter. mTagPermission must be set before each permission request, because
 * the grant callbacks read it to choose between loading videos and opening the camera.
 */
package g3.videov2.module.selectvideo.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.MediaLoader
import g3.videov2.module.medialoader.bean.VideoFolder
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.medialoader.bean.VideoResult
import g3.videov2.module.medialoader.callback.OnVideoLoaderCallBack
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.selectvideo.R
import g3.videov2.module.selectvideo.adapter.FolderVideoAdapter
import g3.videov2.module.selectvideo.adapter.VideoAdapter
import g3.videov2.module.selectvideo.adapter.VideoSaveAdapter
import g3.videov2.module.selectvideo.appinterface.PickVideoListener
import g3.videov2.module.selectvideo.customview.ItalicTextView
import g3.videov2.module.selectvideo.utils.BaseRx
import g3.videov2.module.selectvideo.utils.PickVideoUtils

import io.reactivex.ObservableEmitter

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * Open so it can be subclassed. This class never assigns mPickVideoListener, so whoever sets it
 * receives the selections; while it is null, every `?.` call drops the result without notice.
 */
open class PickVideoActivity : AppCompatActivity() {

    companion object

    var uiVideoSelectImgArrow: ImageView? = null

    /**
     * lateinit and assigned only in initView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFolderVideoAdapter: FolderVideoAdapter
    var uiVideoSelectLayoutListFolderVertical: RelativeLayout? = null
    var uiVideoSelectRcvListVideo: RecyclerView? = null
    var pickVideoRcvSave: RecyclerView? = null
    var uiVideoSelectRcvListFolderVertical: RecyclerView? = null
    var uiVideoSelectTvNameFolderSelect: TextView? = null
    var uiVideoSelectButtonSelectFolder: LinearLayout? = null
    var uiVideoSelectImgCamera: ImageView? = null
    var uiVideoSelectImgBack: ImageView? = null
    var uiVideoSelectTvDeleteAll: ItalicTextView? = null
    var g3FragmentVideoIvNext: ImageView? = null
    var pickVideoLayoutLoading: RelativeLayout? = null
    var uiVideoSelectTvNoVideo: TextView? = null
    var actSelectVideoViewSave: RelativeLayout? = null
    var uiVideoSelectTvSizeList: TextView? = null

    /**
     * Backed by mListVideo, which is always changed in place with clear/add/addAll so the adapter
     * keeps the same list reference.
     */
    internal var mVideoAdapter: VideoAdapter? = null
    private var mVideoSaveAdapter: VideoSaveAdapter? = null
    var mPickVideoListener: PickVideoListener? = null

    /**
     * Videos of the folder currently shown; index positions here are what the VideoAdapter click
     * lambda reports.
     */
    private val mListVideo = ArrayList<VideoItem>()
    /**
     * Picked videos in tap order; nothing prevents the same item from being added twice.
     */
    private val mListVideoSave = ArrayList<VideoItem>()
    /**
     * After a load, index 0 is the synthetic "all videos" folder and the loader's folders follow
     * it.
     */
    internal val mListFolderVideo = ArrayList<VideoFolder>()

    /**
     * Index into mListFolderVideo of the folder on screen; 0 is the "all videos" entry.
     */
    private var mPositionFolderVideo = 0

    /**
     * Either PickVideoUtils.CONSTANT_ONE_VIDEO or CONSTANT_MANY_VIDEO; the click and "next"
     * handlers branch on it, and any other value makes those branches do nothing.
     */
    var mViewSelectToVideo = PickVideoUtils.CONSTANT_ONE_VIDEO
    /**
     * Read by both permission-grant callbacks: TAG_STORAGE loads videos and TAG_CAMERA opens the
     * camera.
     */
    var mTagPermission: TAG_PERMISSION = TAG_PERMISSION.TAG_STORAGE

    /**
     * OnCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PickVideoUtils.requestFullScreen(this)
        setContentView(R.layout.layout_select_video_activity)

        uiVideoSelectLayoutListFolderVertical = findViewById(R.id.uiVideoSelectLayoutListFolderVertical)
        uiVideoSelectRcvListVideo = findViewById(R.id.uiVideoSelectRcvListVideo)
        pickVideoRcvSave = findViewById(R.id.pickVideoRcvSave)
        uiVideoSelectRcvListFolderVertical = findViewById(R.id.uiVideoSelectRcvListFolderVertical)
        uiVideoSelectTvNameFolderSelect = findViewById(R.id.uiVideoSelectTvNameFolderSelect)
        uiVideoSelectButtonSelectFolder = findViewById(R.id.uiVideoSelectButtonSelectFolder)
        uiVideoSelectImgCamera = findViewById(R.id.uiVideoSelectImgCamera)
        uiVideoSelectImgBack = findViewById(R.id.uiVideoSelectImgBack)
        uiVideoSelectTvDeleteAll = findViewById(R.id.uiVideoSelectTvDeleteAll)
        g3FragmentVideoIvNext = findViewById(R.id.g3FragmentVideoIvNext)
        pickVideoLayoutLoading = findViewById(R.id.pickVideoLayoutLoading)
        uiVideoSelectTvNoVideo = findViewById(R.id.uiVideoSelectTvNoVideo)
        actSelectVideoViewSave = findViewById(R.id.actSelectVideoViewSave)
        uiVideoSelectTvSizeList = findViewById(R.id.uiVideoSelectTvSizeList)
        uiVideoSelectImgArrow = findViewById(R.id.uiVideoSelectImgArrow)
        //   getParamIntent
        mViewSelectToVideo = intent.getIntExtra("KEY_SELECT_TO_VIDEO", PickVideoUtils.CONSTANT_ONE_VIDEO)

        // The storage tag is set before requesting, so the grant leads to loadDataVideo and not to
        // the camera.
        mTagPermission = TAG_PERMISSION.TAG_STORAGE
        requestMultiplePermissionWithListener()
        initView()
        onClick()
    }

    //  Init View
    private fun initView() {

        // In single mode a tap hands the video to the listener at once; in many mode it is
        // appended to the save strip.
        mVideoAdapter = VideoAdapter(mListVideo) {
            when (mViewSelectToVideo) {
                PickVideoUtils.CONSTANT_ONE_VIDEO -> {
                    mPickVideoListener?.onClickSelectOneVideo(mListVideo[it])
                }
                PickVideoUtils.CONSTANT_MANY_VIDEO -> {
                    addVideoToListSave(mListVideo[it])
                }
            }
        }

        // The lambda receives a position in mListVideoSave, which removeVideoInListSave deletes.
        mVideoSaveAdapter = VideoSaveAdapter(mListVideoSave) {
            removeVideoInListSave(it)
        }

        // The panel always closes, but tapping the folder already shown skips the reload.
        mFolderVideoAdapter = FolderVideoAdapter(mListFolderVideo) {
            goneListFolderVertical()
            if (mPositionFolderVideo != it) {
                changeFolderVideo(it)
            }
        }

        uiVideoSelectRcvListVideo?.adapter = mVideoAdapter
        mVideoAdapter?.notifyDataSetChanged()
        pickVideoRcvSave?.adapter = mVideoSaveAdapter
        mVideoSaveAdapter?.notifyDataSetChanged()
        uiVideoSelectRcvListFolderVertical?.adapter = mFolderVideoAdapter
        mFolderVideoAdapter.notifyDataSetChanged()

    }

    // Load video
    private fun loadDataVideo() {

        // The overlay stays up until the UI block in the observable hides it.
        pickVideoLayoutLoading?.visibility = View.VISIBLE

        try {
            MediaLoader.getLoader()
                .loadVideos(this@PickVideoActivity, object : OnVideoLoaderCallBack {
                    override fun onResult(result: VideoResult?) {
                        // The first block rebuilds the lists and emits one value, the second
                        // refreshes the views on the UI thread, and the third is empty.
                        BaseRx().observableCreate({ emitter: ObservableEmitter<String> ->

                            mListFolderVideo.clear()
                            mListVideo.clear()
                            if (result != null) {
                                for (i in result.items) {
                                    val duration: Long
                                    // From Q on, the duration comes from the loader's item; below
                                    // Q it is read from the file, and items whose duration is 0 or
                                    // negative are dropped, so an unreadable file never appears.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        duration = i.duration
                                    } else {
                                        duration =
                                            PickVideoUtils.getMediaDuration(
                                                this@PickVideoActivity,
                                                File(i.path)
                                            )
                                    }
                                    if (duration > 0) {
                                        i.duration = duration
                                        mListVideo.add(i)
                                    }
                                }
                                // Built only when result is non-null; with a null result both
                                // lists stay empty and the "no video" text is shown.
                                val e = VideoFolder()
                                e.name = getString(R.string.pick_video_all_video)
                                mListFolderVideo.add(e)
                                mListFolderVideo.addAll(result.folders)
                                // The "all videos" folder gets the same items as the first list,
                                // without the ones skipped above for having no duration.
                                mListFolderVideo[0].items.addAll(mListVideo)
                            }

                            // The emitted string is only a signal and the shown code never reads
                            // its value.
                            emitter.onNext("mListBitmap")
                        }, {

                            runOnUiThread {
                                mVideoAdapter?.notifyDataSetChanged()
                                mFolderVideoAdapter.notifyDataSetChanged()
                                // checkListVideo sets a generic title, and showTextNoVideo toggles
                                // the empty message from the same mListVideo size.
                                checkListVideo()
                                showTextNoVideo()
                                pickVideoLayoutLoading?.visibility = View.GONE
                            }
                        }, {
                        })
                    }
                })
        } catch (e: Throwable) {
            // Exceptions thrown while starting the load are only printed, and the overlay made
            // visible above then stays visible.
            e.printStackTrace()
        }
    }

    // Script click
    private fun onClick() {

        // The `!!` requires every one of these views to exist in the layout. The folder panel
        // opens only when there are at least two entries, meaning the "all videos" entry plus at
        // least one real folder.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiVideoSelectButtonSelectFolder!!, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View?, motionEvent: MotionEvent?) {
                if (mListFolderVideo.size > 1) {
                    visibleListFolderVertical()
                }
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiVideoSelectImgCamera!!, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View?, motionEvent: MotionEvent?) {
                // The tag is switched before requesting so the grant opens the camera; it stays
                // TAG_CAMERA afterwards, which also governs a re-request after returning from app
                // settings.
                mTagPermission = TAG_PERMISSION.TAG_CAMERA
                requestMultiplePermissionWithListener()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiVideoSelectImgBack!!, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View?, motionEvent: MotionEvent?) {
                onBackPressed()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiVideoSelectTvDeleteAll!!, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View?, motionEvent: MotionEvent?) {
                // Clearing empties the list in place, and showListSave then hides the strip
                // because its size is 0.
                mListVideoSave.clear()
                mVideoSaveAdapter?.notifyDataSetChanged()
                showListSave()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(g3FragmentVideoIvNext!!, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View?, motionEvent: MotionEvent?) {

                when (mViewSelectToVideo) {
                    PickVideoUtils.CONSTANT_ONE_VIDEO -> {
                        if (mListVideoSave.size > 0) {
                            mPickVideoListener?.onClickSelectManyVideo(mListVideoSave)
                        }
                    }
                    // Many mode needs at least two picks; with one selected, a toast is shown and
                    // the listener is not called.
                    PickVideoUtils.CONSTANT_MANY_VIDEO -> {
                        if (mListVideoSave.size > 1) {
                            mPickVideoListener?.onClickSelectManyVideo(mListVideoSave)
                        } else {
                            PickVideoUtils.showToast(this@PickVideoActivity, resources.getString(R.string.pick_more_video))
                        }
                    }
                }
            }
        })

        // Tapping the dimmed area around the folder list closes it.
        uiVideoSelectLayoutListFolderVertical?.setOnClickListener {
            goneListFolderVertical()
        }
    }

    private fun goneListFolderVertical() {
        // The view fades out over 200 ms and becomes GONE only when the animation stops; the arrow
        // snaps back to 0 degrees at once.
        ViewAnimator.animate(uiVideoSelectLayoutListFolderVertical)
            .alpha(1f, 0f)
            .duration(200)
            .onStop { uiVideoSelectLayoutListFolderVertical?.visibility = View.GONE }
            .start()
        uiVideoSelectImgArrow?.rotation = 0f
    }

    private fun visibleListFolderVertical() {
        // The view is made VISIBLE at animation start so that the 0-to-1 alpha fade can be seen.
        ViewAnimator.animate(uiVideoSelectLayoutListFolderVertical)
            .alpha(0f, 1f)
            .duration(200)
            .onStart { uiVideoSelectLayoutListFolderVertical?.visibility = View.VISIBLE }
            .start()
        uiVideoSelectImgArrow?.rotation = 180f
    }

    // Request permissions
    private fun requestMultiplePermissionWithListener() {
        // Request code 2003 must match the code passed to handleOnRequestPermissionResult. The
        // same camera permission list is requested for both tags, and declining the rationale or
        // denied dialog finishes the activity.
        requestPermissionsActivity(this, PermissionConstants.listPermissionsCamera, 2003, object :
            RequestPermissionListener {
            override fun onPermissionGranted() {
                when (mTagPermission) {
                    TAG_PERMISSION.TAG_STORAGE -> {
                        loadDataVideo()
                    }
                    TAG_PERMISSION.TAG_CAMERA -> {
                        openCamera()
                    }
                }
            }

            override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                PermissionAppUtils.showDialogAllow(this@PickVideoActivity, { requestPermission.invoke() }, { finish() })
            }

            override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                PermissionAppUtils.showDialogDenied(this@PickVideoActivity, { openAppSetting.invoke() }, { finish() })
            }
        })
    }

    // Change Folder Video
    fun changeFolderVideo(position: Int) {
        // mListVideo is refilled in place from the chosen folder's items so that mVideoAdapter
        // sees the new contents after the notify.
        mPositionFolderVideo = position
        if (mListFolderVideo[position].name != null) {
            mListVideo.clear()
            mListVideo.addAll(mListFolderVideo[mPositionFolderVideo].items)
            // checkListVideo sets a generic title, empty or "all videos", and the folder name
            // then replaces it so the chosen folder stays on screen.
            checkListVideo()
            uiVideoSelectTvNameFolderSelect?.text = mListFolderVideo[mPositionFolderVideo].name.toString()
            showTextNoVideo()
            mVideoAdapter?.notifyDataSetChanged()
        }
    }

    // Check video
    fun checkListVideo() {
        // Only two titles are possible here; changeFolderVideo overwrites this one with the folder
        // name afterwards.
        if (mListVideo.size == 0) {
            uiVideoSelectTvNameFolderSelect?.text =
                getString(R.string.pick_video_no_folder)
        } else {
            uiVideoSelectTvNameFolderSelect?.text =
                getString(R.string.pick_video_all_video)
        }
    }

    // Show No Video
    internal fun showTextNoVideo() {
        // Driven by mListVideo alone, so an empty folder shows the message even if other folders
        // have videos.
        if (mListVideo.size == 0) {
            uiVideoSelectTvNoVideo?.visibility = View.VISIBLE
        } else {
            uiVideoSelectTvNoVideo?.visibility = View.GONE
        }
    }

    fun addVideoToListSave(video: VideoItem) {
        // The strip is shown or updated before scrolling, so the counter already includes the new
        // item; for example, a third pick shows "3".
        mListVideoSave.add(video)
        showListSave()
        pickVideoRcvSave?.smoothScrollToPosition(mListVideoSave.size)
        mVideoSaveAdapter?.notifyDataSetChanged()
    }

    fun removeVideoInListSave(position: Int) {
        // position comes from the save adapter, and an out-of-range value makes removeAt throw
        // IndexOutOfBoundsException.
        mListVideoSave.removeAt(position)
        showListSave()
        pickVideoRcvSave?.smoothScrollToPosition(mListVideoSave.size)
        mVideoSaveAdapter?.notifyDataSetChanged()
    }

    private fun showListSave() {
        // The counter text is updated only while the list is non-empty; at 0 the whole strip is
        // hidden instead.
        if (mListVideoSave.size > 0) {
            actSelectVideoViewSave?.visibility = View.VISIBLE
            uiVideoSelectTvSizeList?.text = mListVideoSave.size.toString()
        } else {
            actSelectVideoViewSave?.visibility = View.GONE
        }
    }

    // Camera
    fun openCamera() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // Request code 3002 is checked in onActivityResult to recognise the recording.
        startActivityForResult(takeVideoIntent, 3002)
    }

    // Activity Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Coming back from the app settings screen repeats the permission request with the current
        // mTagPermission.
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            requestMultiplePermissionWithListener()
            return
        }

        // Only a successful capture with returned data is handled; a cancelled recording does
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 3002 && data != null) {
            try {
                val selectedVideoUri = data.data
                val videoPath: String?
                if (selectedVideoUri != null) {
                    videoPath = PickVideoUtils.getPath(this@PickVideoActivity, selectedVideoUri)
                    if (videoPath != null) {
                        // The new file is scanned into the media store before it is used. The item
                        // gets id 0 and a duration read from the file.
                        PickVideoUtils.scanFileMedia(this@PickVideoActivity, videoPath) { path, uri ->

                            val mVideoItem = VideoItem(
                                0,
                                PickVideoUtils.getNameFile(videoPath),
                                videoPath,
                                PickVideoUtils.getSizeFile(videoPath),
                                0,
                                PickVideoUtils.getMediaDuration(this@PickVideoActivity, File(videoPath))
                            )
                            // UI lists and adapters are changed only on the main thread because
                            // the scan callback may arrive on another thread.
                            runOnUiThread {
                                if (mListFolderVideo.size != 0) {
                                    // The new video goes to the top of "all videos" and that
                                    // folder is shown, so mListVideo[0] is the recording; if no
                                    // load has filled the folder list yet, the item is not
                                    // inserted.
                                    mListFolderVideo[0].items.add(0, mVideoItem)
                                    changeFolderVideo(0)
                                }
                                mVideoAdapter?.notifyDataSetChanged()

                                when (mViewSelectToVideo) {
                                    PickVideoUtils.CONSTANT_ONE_VIDEO -> {
                                        // In single mode the first item of mListVideo is sent,
                                        // which is the recording only when the insertion above
                                        // took place.
                                        if (mListVideo.size != 0) {
                                            mPickVideoListener?.onClickSelectOneVideo(mListVideo[0])
                                        }
                                    }
                                    PickVideoUtils.CONSTANT_MANY_VIDEO -> {
                                        addVideoToListSave(mVideoItem)
                                    }
                                }

                            }

                        }
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Chooses what a permission grant triggers, as read in both grant callbacks.
     */
    enum class TAG_PERMISSION {
        TAG_STORAGE, TAG_CAMERA
    }

    /**
     * Permission Result
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This mirrors the request callback with the same 2003 code, but here a rationale or
        // permanent denial simply closes the activity.
        handleOnRequestPermissionResult(this, 2003, requestCode, permissions, grantResults, object :
            PermissionResultListener {
            override fun onPermissionGranted() {
                when (mTagPermission) {
                    TAG_PERMISSION.TAG_STORAGE -> {
                        loadDataVideo()
                    }
                    TAG_PERMISSION.TAG_CAMERA -> {
                        openCamera()
                    }
                }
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
     * Back
     */
    override fun onBackPressed() {
        // Back first closes an open folder panel and leaves the activity only when the panel is
        // not visible; the `!!` requires that view to exist.
        if (uiVideoSelectLayoutListFolderVertical!!.visibility == View.VISIBLE) {
            goneListFolderVertical()
        } else {
            finish()
        }
    }
}
