/*
 * Lets the user pick photos, GIFs or videos from device storage, either a single item, a capped
 * multi-selection, or one item per slot of a template list, and returns the chosen paths to the
 * caller. Startup asks for storage permission and then runs initView, which reads the launch
 * extras, builds the adapters and loads photos and then videos before filling the folder and
 * detail lists. Folder taps, media-type tabs and item taps all rewrite the shared current folder
 * and item lists that the adapters display. Results go back through setResult with paths and
 * optional trim bounds, or through Hawk for template data.
 */
package g3.module.pickimage.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.viewanimator.ViewAnimator
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.ui.view.CropMagicView
import g3.module.pickimage.R
import g3.module.pickimage.adapter.DetailMediaAdapter
import g3.module.pickimage.adapter.FolderAdapter
import g3.module.pickimage.adapter.ImageSaveAdapter
import g3.module.pickimage.adapter.TemplateAdapter
import g3.module.pickimage.appinterface.OnCustomClickListener
import g3.module.pickimage.appinterface.PickImageClickInterface
import g3.module.pickimage.customview.ItalicTextView
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.popup.PickAreaDuration
import g3.module.pickimage.utils.FpsAccept
import g3.module.pickimage.utils.ImageUtil
import g3.module.pickimage.utils.PickImageUtils
import g3.module.pickimage.utils.UtilsLibAnimKotlin
import g3.videov2.module.medialoader.MediaLoader
import g3.videov2.module.medialoader.bean.MediaFolder
import g3.videov2.module.medialoader.bean.MediaItem
import g3.videov2.module.medialoader.bean.MediaResult
import g3.videov2.module.medialoader.callback.OnMediaPhotoLoaderCallBack
import g3.videov2.module.medialoader.callback.OnMediaVideoLoaderCallBack
import g3.videov2.module.medialoader.filter.PhotoFilter
import g3.videov2.module.medialoader.filter.VideoFilter
import g3.videov2.module.medialoader.utils.VideoThumbnailUtil
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.jvm.internal.Ref
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING

/**
 * Subclasses supply setMaxImage, which runs in onCreate before the permission request, and
 * setRemoteConfigImportVideo, which runs at the start of initView.
 */
abstract class PickImageActivity : AppCompatActivity() {
    private val tag = "PickImageActivity"

    /**
     * Items picked in multi-pick mode, in tap order; its size drives the counter text, the
     * max-count check and whether the selection bar is shown.
     */
    val mListSaveImage = arrayListOf<MediaItem>()
    /**
     * Paths handed to doneCollage; entries are appended, never cleared here, before the activity
     * finishes.
     */
    var mListPathImage = arrayListOf<String>()
    private var listDataDetailAllPhotos = arrayListOf<MediaItem>()
    /**
     * Folders the folder adapter shows for the active type tab; for non-All tabs a synthetic
     * all-items folder sits at index 0.
     */
    internal var currentListFolderAllMedia = arrayListOf<MediaFolder>()
    /**
     * Folders of the All tab, rebuilt after loading ends and copied into currentListFolderAllMedia
     * when that tab is picked.
     */
    internal var listFolderAllMedia = arrayListOf<MediaFolder>()
    internal val listDataDetailAllMedia = arrayListOf<MediaItem>()
    /**
     * Items the detail adapter shows; this list object is replaced in content only, never
     * reassigned, because the adapter was built on it.
     */
    internal val currentListDetailAllMedia = arrayListOf<MediaItem>()
    internal var detailMediaAdapter: DetailMediaAdapter? = null
    var mPickImageClickInterface: PickImageClickInterface? = null
    internal var folderAdapter: FolderAdapter? = null
    /**
     * Keeps its previous value when a chosen folder has no name, even though the title text is
     * cleared.
     */
    var mNameFolderSelect = ""

    /**
     * True while a folder-list slide animation runs; the folder toggle and the blurred overlay
     * ignore taps while it is set.
     */
    var mIsStartAnimation = false
    /**
     * Content URI created by openCamera and read back in onActivityResult to find the captured
     * file.
     */
    var mImageUri: Uri? = null

    /**
     * Mode string from the KEY_PICK_IMAGE extra; it chooses the branch in the item-tap,
     * start-button and camera-result handlers.
     */
    private var mIntentFromSelectImage: String? = null

    var recyclerViewFolder: RecyclerView? = null
    var recyclerViewDetail: RecyclerView? = null
    lateinit var layoutTypeMedia: LinearLayout
    var layoutWaringWhenAddVideo: LinearLayout? = null

    var mgImageTvNoImage: TextView? = null
    var mgImageTvName: TextView? = null

    var cropMagicView: CropMagicView? = null

    companion object {
        /**
         * Intent extra whose value is one of the three mode constants below.
         */
        const val KEY_PICK_IMAGE = "KEY_PICK_IMAGE"
        const val KEY_PICK_MULTIPLE_PHOTO = "KEY_PICK_MULTIPLE_PHOTO"
        const val KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE = "KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE"
        const val KEY_PICK_A_PHOTO = "KEY_PICK_A_PHOTO"
        const val KEY_GET_IMAGE = "KEY_GET_IMAGE"

        const val KEY_GET_DURATION_START = "KEY_GET_DURATION_START"
        const val KEY_GET_DURATION_END = "KEY_GET_DURATION_END"

        /**
         * Intent extra holding one of the CODE_REQUEST_TYPE_MEDIA_* values; initView falls back to
         * the image-only value when it is absent.
         */
        const val KEY_PICK_TYPE_MEDIA = "KEY_PICK_TYPE_MEDIA"
        const val KEY_PICK_WITH_ITEM_TEMPLATE_MODEL = "KEY_PICK_WITH_ITEM_TEMPLATE_MODEL"

        /**
         * Only the image-and-video value keeps the type tabs visible, and the image-only value
         * skips video loading altogether.
         */
        const val CODE_REQUEST_TYPE_MEDIA_IMAGE = 112
        const val CODE_REQUEST_TYPE_MEDIA_VIDEO = 113
        const val CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO = 114

        const val CODE_REQUEST_PICK_IMAGE = 110
        const val CODE_REQUEST_PICK_IMAGE_BODY = 111
        const val CODE_REQUEST_TAKE_PICTURE_MANAGER = 234


        /**
         * 600000 (10 * 60 * 1000), compared with getDuration() in isSupport; the two size limits
         * are compared with width and height in pixels.
         */
        const val MAX_DURATION_VIDEO_ABOVE_2K_SUPPORT = 10 * 60 * 1000
        const val MAX_WIDTH_HEIGHT_VIDEO_SUPPORT = 5000
        const val MAX_WIDTH_HEIGHT_VIDEO_2K_SUPPORT = 2000

        /**
         * Hawk key under which a MediaResult JSON of video folders is cached and read back by
         * loadVideoData.
         */
        val keySaveListFolderVideos = "SaveListFolderVideos"

        /**
         * Accepts a video only if its frame rate passes FpsAccept, both sides are under 5000, it
         * is not both over the duration limit and at least 2000 on a side, and its file exists.
         * Example: 2560x1440 running 720000 passes the first size check, but 720000 > 600000 with
         * 2560 >= 2000 gives false; the same length at 1920x1080 goes on to the existence check.
         */
        fun isSupport(item: MediaItem): Boolean {
            val video = File(item.getPath())
            if (!FpsAccept.isAccept(item.frameRate)) {
                return false
            }
            // Either side at or above 5000 skips to the false at the end of the method.
            if (item.width < PickImageActivity.MAX_WIDTH_HEIGHT_VIDEO_SUPPORT && item.height < PickImageActivity.MAX_WIDTH_HEIGHT_VIDEO_SUPPORT) {
                if (item.getDuration() > PickImageActivity.MAX_DURATION_VIDEO_ABOVE_2K_SUPPORT && (item.width >= PickImageActivity.MAX_WIDTH_HEIGHT_VIDEO_2K_SUPPORT || item.height >= PickImageActivity.MAX_WIDTH_HEIGHT_VIDEO_2K_SUPPORT)) {
                    return false
                }
                // Checked last, so a file removed since the scan is still rejected after its
                // metadata passed.
                if (!video.exists()) {
                    return false
                }
                return true
            }
            return false
        }

        /**
         * Builds Hawk only when it is not built yet, so it can run before this activity's
         * onCreate; the activity argument must be a FragmentActivity or the cast throws.
         */
        fun loadAndCacheDataWhenFirstOpenApp(activity: Activity) {
            if (!Hawk.isBuilt()) {
                Hawk.init(activity).build()
            }
            MediaLoader.getLoader().loadMediaVideos((activity as FragmentActivity), LoadAndCacheDataCallback())
        }


        /**
         * Returns the index of the first track whose MIME type starts with "video/", or -1 when
         * none does; a track without a MIME entry throws a NullPointerException from the !!
         * operator.
         */
        private fun selectTrack(extractor: MediaExtractor): Int {
            val numTracks = extractor.trackCount
            for (i in 0 until numTracks) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)!!
                mime.let { mime2 ->
                    if (mime2.startsWith("video/")) {
                        return i
                    }
                }
            }
            return -1
        }

        /**
         * Returns the video track's frame rate, or 0 when the path is missing, is a directory, is
         * rejected by VideoFilter, cannot be opened, has no selectable video track, or is Dolby
         * Vision.
         */
        fun getFPSOfVideo(pathVideo: String): Int {
            try {
                var video = File(pathVideo)
                if (!video.exists()) {
                    return 0
                }
                if (video.isDirectory()) {
                    return 0
                }
                // Filtering by extension first keeps MediaExtractor from being pointed at
                // non-video files.
                val accept = VideoFilter().accept(pathVideo)
                if (!accept) {
                    return 0
                }
                Log.d("getFPSOfVideo", "pathVideo = $pathVideo")
                // The extractor reads from the stream's file descriptor; on an IOException both
                // the stream and the extractor are released before returning 0.
                var inputStream = FileInputStream(video)
                var mediaExtractor = MediaExtractor()
                try {
                    mediaExtractor.setDataSource(inputStream.fd)
                } catch (e: IOException) {
                    inputStream.close()
                    mediaExtractor.release()
                    return 0
                }
                inputStream.close()
                // A -1 from the helper means no track's MIME type starts with "video/".
                var index = selectTrack(mediaExtractor)
                if (index < 0) {
                    mediaExtractor.release()
                    return 0
                }

                try {
                    mediaExtractor.selectTrack(index)
                } catch (e: IllegalArgumentException) {
                    mediaExtractor.release()
                    return 0
                }
                // The format is copied out before release, and every later read uses that copy.
                val trackFormat = mediaExtractor.getTrackFormat(index)
                mediaExtractor.release()
                // MediaFormat.getInteger throws a NullPointerException when the key is absent, so
                // a track without a frame-rate entry ends in the catch below and yields 0.
                var mediaFormat = trackFormat.let {
                    it.setInteger(MediaFormat.KEY_ROTATION, 0)
                    it.getInteger(MediaFormat.KEY_FRAME_RATE)
                }

                var mimeValue = trackFormat.getString(MediaFormat.KEY_MIME)

                // Dolby Vision tracks report 0 even when a frame rate was read.
                if (mimeValue == "video/dolby-vision") {
                    return 0
                }

                return mediaFormat
            } catch (e: NullPointerException) {
            }
            return 0
        }
    }

    abstract fun setMaxImage()

    abstract fun setRemoteConfigImportVideo()


    /**
     * Cap on multi-pick selections; setMaxImage may change it, and the same value fills the
     * warning string's format argument.
     */
    var mMaxImage = 10

    var mgLayoutLoading: LinearLayout? = null
    var mgTvDeleteAll: ItalicTextView? = null
    var mgTvSelectSize: TextView? = null
    var mgImageLayoutAllFolder: LinearLayout? = null
    var mgImageIvArrow: ImageView? = null
    var mgImageImgCamera: ImageView? = null
    var mgImageImgBack: ImageView? = null
    var mgLayoutStart: ImageView? = null
    var layoutTv: LinearLayout? = null
    var mgLayoutViewSave: RelativeLayout? = null
    var mgImageLayoutContainRcv: RelativeLayout? = null

    var mgImageViewBlurred: View? = null
    var mgImageLayoutListFolderImageVertical: RelativeLayout? = null
    var recyclerViewListImageSelected: RecyclerView? = null

    /**
     * Must run right after setContentView and before setClickLayoutTypeMedia and initView, because
     * layoutTypeMedia is lateinit and both of them read it.
     */
    private fun findViewByID() {
        mgLayoutLoading = findViewById(R.id.mgLayoutLoading)

        mgTvDeleteAll = findViewById(R.id.mgTvDeleteAll)
        mgImageLayoutAllFolder = findViewById(R.id.mgImageLayoutAllFolder)
        mgImageIvArrow = findViewById(R.id.mgImageIvArrow)
        mgImageImgCamera = findViewById(R.id.mgImageImgCamera)
        mgImageImgBack = findViewById(R.id.mgImageImgBack)
        mgLayoutStart = findViewById(R.id.mgLayoutStart)
        layoutTv = findViewById(R.id.layoutTv)
        mgImageViewBlurred = findViewById(R.id.mgImageViewBlurred)
        mgLayoutViewSave = findViewById(R.id.mgLayoutViewSave)

        recyclerViewFolder = findViewById(R.id.recyclerViewFolder)

        cropMagicView = findViewById(R.id.cropMagicView)


        mgImageLayoutListFolderImageVertical = findViewById(R.id.mgImageLayoutListFolderImageVertical)
        recyclerViewListImageSelected = findViewById(R.id.recyclerViewListImageSelected)
        recyclerViewDetail = findViewById(R.id.recyclerViewDetail)
        mgTvSelectSize = findViewById(R.id.mgTvSelectSize)
        mgImageLayoutContainRcv = findViewById(R.id.mgImageLayoutContainRcv)


        mgImageTvNoImage = findViewById(R.id.mgImageTvNoImage)
        mgImageTvName = findViewById(R.id.mgImageTvName)

        layoutTypeMedia = findViewById(R.id.layoutTypeMedia)
        layoutWaringWhenAddVideo = findViewById(R.id.layoutWaringWhenAddVideo)
        // The video warning starts hidden; checkForShowWaringAddVideo shows it once a video is in
        // the selection.
        layoutWaringWhenAddVideo?.visibility = View.GONE


    }

    /**
     * Set only when template mode finds non-empty template JSON in Hawk; it switches the
     * delete-all and start buttons to the template adapter.
     */
    var isPickTemplate = false

    /**
     * Slides the folder panel down 1500 px and fades the overlay from 0.5 to 0 over 300 ms; the
     * panel is hidden after the same 300 ms, and the flag is cleared when the slide stops.
     */
    private fun goneListFolderVertical() {
        mIsStartAnimation = true
        mgImageIvArrow?.rotation = 0f
        ViewAnimator
            .animate(mgImageLayoutContainRcv)
            .translationY(0f, 1500f)
            .duration(300)
            .start()
            .onStop {
                mIsStartAnimation = false
            }
        ViewAnimator
            .animate(mgImageViewBlurred)
            .alpha(0.5f, 0f)
            .duration(300)
            .start()
        // The 300 ms delay matches the animation length, so the panel is not hidden before it has
        // slid out.
        Handler(Looper.getMainLooper()).postDelayed({
            mgImageLayoutListFolderImageVertical?.visibility = View.GONE
        }, 300)
    }


    /**
     * Replaced by the parsed Hawk JSON in initView before initAdapterTemplate builds the adapter
     * on it.
     */
    private var listDataTemplate = ListTemplateModel()

    internal var templateAdapter: TemplateAdapter? = null
    private var itemTemplateModelCurrent: ItemTemplateModel? = null


    /**
     * Needs detailMediaAdapter to exist already so the current template item can be pushed to it;
     * initView builds that adapter first.
     */
    private fun initAdapterTemplate() {
        Log.d(tag, "initAdapterTemplate")
        templateAdapter = TemplateAdapter(listData = listDataTemplate)
        // The start button is dimmed to half opacity until the adapter reports that it may
        // proceed.
        templateAdapter?.updateButtonStart = { isStart ->
            if (isStart) {
                mgLayoutStart?.alpha = 1f
            } else {
                mgLayoutStart?.alpha = 0.5f
            }
        }
        // Slots without a file path do not open the crop view.
        templateAdapter?.onItemSelect = { item, position ->
            if (item.pathFile.isNotEmpty()) {
                showCrop(item.pathFile)
            }
        }
        templateAdapter?.onScrollTo = {
            recyclerViewListImageSelected?.scrollToPosition(it)
        }

        // Each slot change is pushed to the detail adapter, which is fully redrawn with it.
        templateAdapter?.onPositionSelectedChange = { item, position ->
            itemTemplateModelCurrent = item
            detailMediaAdapter?.itemTemplateModel = itemTemplateModelCurrent
            detailMediaAdapter?.notifyDataSetChanged()
        }

        recyclerViewListImageSelected?.adapter = templateAdapter
        itemTemplateModelCurrent = templateAdapter?.getItemCurrent()

        // Gives the detail adapter the adapter's current slot as soon as the template list is set
        // up.
        detailMediaAdapter?.itemTemplateModel = itemTemplateModelCurrent
        detailMediaAdapter?.notifyDataSetChanged()
    }

    private var mSaveImageAdapter: ImageSaveAdapter? = null

    /**
     * Used in every mode other than template; the same RecyclerView otherwise hosts the template
     * adapter.
     */
    private fun initSaveAdapter() {
        // The removal callback receives the index to delete, then refreshes the video warning, the
        // counter and the selection bar in that order.
        mSaveImageAdapter = ImageSaveAdapter(mListSaveImage = mListSaveImage, iAction = { i, _ ->
            mListSaveImage.removeAt(i)
            checkForShowWaringAddVideo()
            mSaveImageAdapter?.notifyDataSetChanged()
            mgTvSelectSize?.text = mListSaveImage.size.toString()
            showListSave()
        })
        recyclerViewListImageSelected?.adapter = mSaveImageAdapter
    }

    /**
     * The grant handler compares the request code with this value: equal runs initView, any other
     * code opens the camera; the camera button uses 2003.
     */
    var requestPermissionCodeOnCreate = 2001
    var requestPermissionCodeCurrent = 2001

    /**
     * Runs only after storage permission is granted, so media queries start with access in place.
     */
    internal fun initView() {
        mIntentFromSelectImage = intent.getStringExtra(KEY_PICK_IMAGE)
        // Defaults to image-only when the extra is missing, overriding the field's own default.
        pickTypeMedia = intent.getIntExtra(KEY_PICK_TYPE_MEDIA, CODE_REQUEST_TYPE_MEDIA_IMAGE)
        val jsonItemTemplateModel = intent.getStringExtra(KEY_PICK_WITH_ITEM_TEMPLATE_MODEL)

        setRemoteConfigImportVideo()
        // The extra only has to be present; the JSON itself is read from Hawk under the same key,
        // and a parse failure leaves the current template item as null.
        jsonItemTemplateModel?.let {
            val jsonItemTemplateModel = Hawk.get(KEY_PICK_WITH_ITEM_TEMPLATE_MODEL, "")
            if (jsonItemTemplateModel.isNotEmpty()) {
                itemTemplateModelCurrent = try {
                    Gson().fromJson(jsonItemTemplateModel, ItemTemplateModel::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
        // Cleared every time so a later launch without new template data does not read stale JSON.
        Hawk.put(KEY_PICK_WITH_ITEM_TEMPLATE_MODEL, "")
        if (pickTypeMedia != CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO) {
            layoutTypeMedia.visibility = View.GONE
        }

        initViewDetailMediaAdapter()
        initViewFolderMedia()
        // Videos load only after photos report done, and the merge runs on the UI thread because
        // the callbacks may arrive elsewhere.
        loadPhotoData {
            loadVideoData {
                // merge photos and videos into the "All" category and show its first folder
                runOnUiThread {
                    // Clearing first makes each run of this block rebuild the All lists from empty
                    // instead of appending to old data.
                    listDataDetailAllMedia.clear()
                    listFolderAllMedia.clear()
                    InitViewFolderListAction(this).invoke()
                    currentPositionFolder = 0
                    // Index 0 always exists here because the action puts the "All" folder first.
                    mNameFolderSelect = currentListFolderAllMedia[currentPositionFolder].name.toString()
                    mgImageTvName?.text = mNameFolderSelect
                }
            }
        }
        // Template mode with empty Hawk data sets up neither adapter; every other mode, a null
        // mode included, gets the save adapter.
        when (mIntentFromSelectImage) {
            KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE -> {
                val jsonFromTemplate = Hawk.get(KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, "")
                if (jsonFromTemplate.isNotEmpty()) {
                    isPickTemplate = true
                    mgLayoutStart?.alpha = 0.5f
                    layoutTv?.visibility = View.GONE

                    Log.d(tag, "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE json = $jsonFromTemplate")
                    // Replaces the list before initAdapterTemplate so the new adapter wraps the
                    // parsed data.
                    listDataTemplate = Gson().fromJson(jsonFromTemplate, ListTemplateModel::class.java)
                    initAdapterTemplate()
                    mgLayoutViewSave?.visibility = View.VISIBLE
                }
            }

            else -> {
                initSaveAdapter()
            }
        }
    }

    /**
     * Item taps branch on the mode; any item with a non-negative duration must pass isSupport
     * first, or the tap is ignored.
     */
    private fun initViewDetailMediaAdapter() {
        detailMediaAdapter = DetailMediaAdapter(currentListDetailAllMedia, itemTemplateModelCurrent) { media, _ ->
            if (media.getDuration() >= 0 && !isSupport(media)) {
                return@DetailMediaAdapter
            }

            when (mIntentFromSelectImage) {
                KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE -> {
                    // In template mode a video opens a trim picker, while a photo path goes
                    // straight into the adapter's current slot.
                    if (VideoFilter().accept(media.getPath())) {
                        val pickAreaDuration = PickAreaDuration(
                            this, this, PickAreaDurationTemplateCallback(this, media), PickAreaDurationNoOpFirst
                        )
                        // Requires a current template item; the clone carries this path and a
                        // window from 0 to the template's duration times 1000, for example 5
                        // becoming 5000.
                        val clone = itemTemplateModelCurrent!!.clone().apply {
                            pathFile = media.getPath()
                            durationStart = 0
                            durationEnd = duration.toLong() * 1000
                        }
                        pickAreaDuration.show(clone)
                    } else {
                        templateAdapter?.addPath(media.getPath())
                    }
                }

                KEY_PICK_A_PHOTO -> {
                    if (VideoFilter().accept(media.getPath())) {
                        // A video opens the trim picker only when a template item exists and asks
                        // for a duration; otherwise it returns at once with bounds 0L and 0L.
                        itemTemplateModelCurrent?.let {
                            if (itemTemplateModelCurrent!!.isPickDuration) {
                                val pickAreaDuration = PickAreaDuration(this, this, PickAreaDurationDoneCallback(this, media), PickAreaDurationNoOpSecond)
                                val clone = itemTemplateModelCurrent!!.clone().apply {
                                    pathFile = media.getPath()
                                    durationStart = 0
                                    durationEnd = duration.toLong() * 1000
                                }
                                pickAreaDuration.show(clone)
                                return@DetailMediaAdapter
                            }
                        }
                        mListPathImage.add(media.getPath())
                        doneCollage(mListPathImage, 0L, 0L)
                    } else {
                        mListPathImage.add(media.getPath())
                        // Photos return with both bounds left null, the doneCollage defaults.
                        doneCollage(mListPathImage)
                    }
                }

                KEY_PICK_MULTIPLE_PHOTO -> {
                    // With the default cap of 10, the eleventh tap shows the warning toast and
                    // adds nothing.
                    if (mListSaveImage.size >= mMaxImage) {
                        val value: String = (String.format(getResources().getString(R.string.string_warning), mMaxImage))
                        Toast.makeText(this, value, Toast.LENGTH_SHORT).show()
                    } else {
                        mListSaveImage.add(media)
                        checkForShowWaringAddVideo()
                        // Scrolls to the new size, one past the last index, so the bar moves to
                        // the end.
                        recyclerViewListImageSelected?.smoothScrollToPosition(mListSaveImage.size)
                        showListSave()
                        mgTvSelectSize?.text = mListSaveImage.size.toString()
                        mSaveImageAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        recyclerViewDetail?.adapter = detailMediaAdapter
        detailMediaAdapter?.notifyDataSetChanged()
    }

    private fun initViewFolderMedia() {
        // A folder tap always closes the panel; reloading happens only when the tapped position
        // differs, so tapping the open folder only closes it.
        folderAdapter = FolderAdapter(currentListFolderAllMedia) { posTemp ->
            goneListFolderVertical()
            if (currentPositionFolder != posTemp) {
                currentPositionFolder = posTemp
                currentListDetailAllMedia.clear()
                currentListDetailAllMedia.addAll(currentListFolderAllMedia[currentPositionFolder].listMediaItem)
                // Items are put in ModifiedComparator order and then reversed, so the list shows
                // that order backwards; lists of one item or none skip the sort.
                if (currentListDetailAllMedia.size > 1) {
                    currentListDetailAllMedia.sortWith(ModifiedComparator())
                }
                currentListDetailAllMedia.reverse()

                detailMediaAdapter?.notifyDataSetChanged()
                recyclerViewDetail?.smoothScrollToPosition(0)
                showTextNoImage()
                // A nameless folder clears the title but leaves mNameFolderSelect at its previous
                // value.
                if (currentListFolderAllMedia[currentPositionFolder].name != null) {
                    mgImageTvName?.text = currentListFolderAllMedia[currentPositionFolder].name.toString()
                    mNameFolderSelect = currentListFolderAllMedia[currentPositionFolder].name.toString()
                } else {
                    mgImageTvName?.text = ""
                }
            }
        }
        recyclerViewFolder?.adapter = folderAdapter
    }

    internal var listFolderPhotos = arrayListOf<MediaFolder>()
    private var listFolderGif = arrayListOf<MediaFolder>()
    private var listDataDetailAllGif = arrayListOf<MediaItem>()

    /**
     * onDone runs from onLoadFinish after the superclass handler, not from onResult.
     */
    private fun loadPhotoData(onDone: () -> Unit) {
        MediaLoader.getLoader().loadPhotos((this as FragmentActivity), object : OnMediaPhotoLoaderCallBack() {
            override fun onLoadFinish(
                loader: Loader<Cursor>?,
                data: Cursor?
            ) {
                super.onLoadFinish(loader, data)
                onDone()
            }

            // Every list is cleared even for a null result, so a null result leaves photos and
            // GIFs empty; each folder's items are also flattened into the all-photos or all-GIFs
            // list.
            override fun onResult(mediaResult: MediaResult?) {
                listFolderPhotos.clear()
                listFolderGif.clear()
                listDataDetailAllPhotos.clear()
                listDataDetailAllGif.clear()
                mediaResult?.let {
                    listFolderPhotos.addAll(it.getListFolders())
                    listFolderPhotos.forEach { mediaFolder ->
                        listDataDetailAllPhotos.addAll(mediaFolder.listMediaItem)
                    }
                    listFolderGif.addAll(it.listFoldersGif)
                    listFolderGif.forEach { mediaFolder ->
                        listDataDetailAllGif.addAll(mediaFolder.listMediaItem)
                    }
                }
            }
        })
    }


    internal var listFolderVideos = arrayListOf<MediaFolder>()
    internal var listDataDetailAllVideos = arrayListOf<MediaItem>()

    private fun loadVideoData(onDone: () -> Unit) {
        // Image-only mode needs no videos, so the chain goes on at once.
        if (pickTypeMedia == CODE_REQUEST_TYPE_MEDIA_IMAGE) {
            onDone()
            return
        }

        // stays true while no cached video list was shown yet
        val notSaveCache = Ref.BooleanRef()
        notSaveCache.element = true
        if (!Hawk.isBuilt()) {
            Hawk.init(this)
        }
        // A cached JSON lets the video lists fill and onDone run before the fresh scan below
        // finishes.
        val json = Hawk.get(keySaveListFolderVideos, "")
        if (json.isNotEmpty()) {
            // The cached JSON is parsed without a catch, so a malformed cache throws here.
            val mediaResultDownload = Gson().fromJson(json, MediaResult::class.java)
            listFolderVideos.clear()
            listDataDetailAllVideos.clear()
            listFolderVideos.addAll(mediaResultDownload.listFolders)
            listFolderVideos.forEach { mediaFolder ->
                listDataDetailAllVideos.addAll(mediaFolder.listMediaItem)
            }
            // onDone runs before the flag is cleared, so the merge started here still sees the
            // flag as true.
            onDone()
            notSaveCache.element = false
        }
        // A fresh load always starts, cache or not; the callback gets the same flag object, so it
        // sees the value set above.
        MediaLoader.getLoader().loadMediaVideos((this as FragmentActivity), LoadVideoDataCallback(onDone, this, notSaveCache))
    }


    private fun onClick() {
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mgTvDeleteAll!!, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                event: MotionEvent
            ) {
                // Template mode resets the adapter's slots; other modes empty the selection and
                // refresh the warning, counter, list and bar.
                if (isPickTemplate) {
                    templateAdapter?.clearToReset()
                } else {
                    mListSaveImage.clear()
                    checkForShowWaringAddVideo()
                    mgTvSelectSize?.text = mListSaveImage.size.toString()
                    mSaveImageAdapter?.notifyDataSetChanged()
                    showListSave()
                }
            }
        })

        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mgImageLayoutAllFolder!!, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                event: MotionEvent
            ) {
                // The folder list opens only when the shown list has more than one folder besides
                // "All", and never while a slide animation is running, so animations do not overlap.
                if (currentListFolderAllMedia.size > 2) {
                    if (!mIsStartAnimation) {
                        visibleListFolderVertical()
                        mgImageIvArrow?.rotation = 180f
                    }
                }
            }
        })

        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mgImageImgCamera!!, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                event: MotionEvent
            ) {
                // At the cap the camera is not opened; the check uses the multi-pick list even in
                // other modes.
                if (mListSaveImage.size >= mMaxImage) {
                    val value = (String.format(getResources().getString(R.string.string_warning), mMaxImage))
                    PickImageUtils.showToast(this@PickImageActivity, value)
                } else {
                    // Any code other than the on-create one routes a grant to openCamera.
                    requestPermissionCodeCurrent = 2003
                    requestMultiplePermissionWithListener(requestPermissionCodeCurrent, PermissionConstants.listPermissionsCamera)
                }
            }
        })

        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mgImageImgBack!!, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                event: MotionEvent
            ) {
                finish()
            }
        })

        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mgLayoutStart!!, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                event: MotionEvent
            ) {
                // In template mode the activity finishes only when the adapter allows it, and the
                // filled data goes back through Hawk rather than the intent.
                if (isPickTemplate) {
                    templateAdapter?.let {
                        if (it.isAllowNextActivity()) {
                            Hawk.put(KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, Gson().toJson(it.getData()))
                            val i = Intent()
                            setResult(Activity.RESULT_OK, i)
                            // The extra carries the key itself as its value, not the template
                            // data.
                            i.putExtra(KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE)
                            finish()
                        }
                    }
                } else {
                    // Paths are appended in selection order to whatever mListPathImage already
                    // holds before the result is returned.
                    mListSaveImage.forEach { mediaItem ->
                        mListPathImage.add(mediaItem.getPath())
                    }
                    doneCollage(mListPathImage)
                }
            }
        })
        // Taps on the dimmed overlay close the folder panel unless a slide is running.
        mgImageViewBlurred?.setOnClickListener {
            if (!mIsStartAnimation) {
                goneListFolderVertical()
            }
        }
    }


    /**
     * The request code sent here decides what a grant does, through the check against
     * requestPermissionCodeOnCreate.
     */
    private fun requestMultiplePermissionWithListener(requestPermissionCode: Int, permissions: Array<String>) {
        requestPermissionsActivity(
            this,
            permissions,
            requestPermissionCode,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    Log.d("requestMultiplePermissionWithListener", "onPermissionGranted")
                    if (requestPermissionCode == requestPermissionCodeOnCreate) {
                        initView()
                    } else {
                        openCamera()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    Log.d("requestMultiplePermissionWithListener", "onPermissionRationaleShouldBeShown")
                    // The rationale dialog's OK action re-runs the request through the supplied
                    // function.
                    PermissionAppUtils.showDialogAllow(
                        this@PickImageActivity,
                        PermissionRationaleOkAction(requestPermission),
                        PermissionRationaleCancelAction(requestPermissionCode, this@PickImageActivity)
                    )
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    Log.d("requestMultiplePermissionWithListener", "onPermissionPermanentlyDenied")
                    // The permanent-denial dialog gets the function that opens the app settings,
                    // and onActivityResult repeats the storage request when that screen returns
                    // RESULT_OK.
                    PermissionAppUtils.showDialogDenied(
                        this@PickImageActivity,
                        OpenSettingsAndFinish(openAppSetting, this@PickImageActivity),
                        PermissionPermanentlyDeniedAction(requestPermissionCode, this@PickImageActivity)
                    )
                }
            }
        )
    }

    /**
     * Resets every tab to the unselected color and then colors only the tapped one; each child of
     * layoutTypeMedia must be a TextView or the cast throws.
     */
    private fun setSelectAllLayoutTypeMedia(textView: TextView) {
        unSelectAllLayoutTypeMedia()
        layoutTypeMedia.children.forEach { view ->
            if (view as TextView == textView) {
                view.setTextColor(Color.parseColor("#F6B9F5"))
            }
        }
    }


    /**
     * Shows the crop view for a template slot: photos are decoded and auto-rotated, videos give a
     * thumbnail, and a path matching neither filter, or a failed decode, throws at the !! below.
     */
    private fun showCrop(pathFile: String) {
        var bitmap: Bitmap? = null
        val photoFilter = PhotoFilter()
        val videoFilter = VideoFilter()
        if (photoFilter.accept(pathFile)) {
            bitmap = BitmapFactory.decodeFile(pathFile)
            bitmap?.let {
                bitmap = ImageUtil().autoRotateBitmapNoHandle(bitmap!!, pathFile)
            }
        } else if (videoFilter.accept(pathFile)) {
            bitmap = VideoThumbnailUtil.getVideoThumb(pathFile)
        }
        val bitmapCrop = bitmap!!
        Log.d("showCrop", "bitmap = ${bitmapCrop.width} : ${bitmapCrop.height}")
        cropMagicView?.visibility = View.VISIBLE
        // This hook and the listener are set on each call, before setPathImage; the hook applies
        // the current slot's ratio and saved rect.
        cropMagicView?.onLoadingHide = {
            val item = CropItem()
            item.setPoint(templateAdapter!!.getRatioItemCurrent())
            cropMagicView?.changeRatioCrop(item)
            cropMagicView?.setRect(templateAdapter!!.getItemCurrent().rect)
        }
        cropMagicView?.setPathImage(bitmapCrop, this, false)
        cropMagicView?.setCropListener(object : ICropListenner {
            // Applying stores the crop rect on the selected slot and hides the view, while closing
            // only hides it.
            override fun onApplyCrop(bitmap: Bitmap, rect: Rect) {
                templateAdapter?.updateRectForItemSelected(rect)
                cropMagicView?.visibility = View.GONE
            }

            override fun onClose(rect: Rect) {
                cropMagicView?.visibility = View.GONE
            }
        })
    }


    /**
     * The selection bar is shown only while at least one item is picked.
     */
    private fun showListSave() {
        if (mListSaveImage.size > 0) {
            mgLayoutViewSave?.visibility = View.VISIBLE
        } else {
            mgLayoutViewSave?.visibility = View.GONE
        }
    }

    /**
     * Also hides the loading overlay, so this call is what ends the loading state after a folder
     * or tab change.
     */
    internal fun showTextNoImage() {
        runOnUiThread {
            if (currentListDetailAllMedia.size == 0) {
                mgImageTvNoImage?.visibility = View.VISIBLE
            } else {
                mgImageTvNoImage?.visibility = View.GONE
            }
            mgLayoutLoading?.visibility = View.GONE
        }
    }

    /**
     * Every child is treated as a TextView and gets the unselected color.
     */
    private fun unSelectAllLayoutTypeMedia() {
        layoutTypeMedia.children.forEach { view ->
            (view as TextView).setTextColor(Color.parseColor("#B3FFFFFF"))
        }
    }

    /**
     * Shows the panel and slides it up from 1500 px over 500 ms, clearing the flag when the slide
     * stops; the overlay fades in over 300 ms, and the arrow is rotated by the caller.
     */
    private fun visibleListFolderVertical() {
        mIsStartAnimation = true
        mgImageLayoutListFolderImageVertical?.visibility = View.VISIBLE
        ViewAnimator
            .animate(mgImageLayoutContainRcv)
            .translationY(1500f, 0f)
            .duration(500)
            .onStop {
                mIsStartAnimation = false
            }
            .start()

        mgImageViewBlurred?.visibility = View.VISIBLE
        ViewAnimator
            .animate(mgImageViewBlurred)
            .alpha(0f, 0.5f)
            .duration(300)
            .start()
    }

    /**
     * The warning shows when any picked item's path is accepted by VideoFilter; an empty selection
     * hides it.
     */
    private fun checkForShowWaringAddVideo() {
        val videoFilter = VideoFilter()
        var isAddVideo = false
        mListSaveImage.forEach { item ->
            if (videoFilter.accept(item.getPath())) {
                isAddVideo = true
                // Returning from the lambda moves on to the next item; the flag stays true once
                // set.
                return@forEach
            }
        }
        runOnUiThread {
            if (isAddVideo) {
                layoutWaringWhenAddVideo?.visibility = View.VISIBLE
            } else {
                layoutWaringWhenAddVideo?.visibility = View.GONE
            }
        }
    }

    /**
     * Sets an OK result holding the path list under KEY_GET_IMAGE and both duration extras, nulls
     * when not given, and then finishes.
     */
    internal fun doneCollage(listString: ArrayList<String>?, durationStart: Long? = null, durationEnd: Long? = null) {
        var intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        intent.putStringArrayListExtra(KEY_GET_IMAGE, listString)
        intent.putExtra(KEY_GET_DURATION_START, durationStart)
        intent.putExtra(KEY_GET_DURATION_END, durationEnd)
        finish()
    }

    /**
     * Only RESULT_OK results are handled; a camera failure, such as a null URI or unresolved path,
     * is caught and shown as an error toast.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_REQUEST_TAKE_PICTURE_MANAGER) {
                try {
                    val pathCapture = ImageUtil().getPath(this, mImageUri!!)!!
                    val mediaItem = MediaItem(0, System.currentTimeMillis().toString(), pathCapture)
                    when (mIntentFromSelectImage) {
                        KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE -> {
                            templateAdapter?.addPath(pathCapture)
                        }

                        // In single-pick mode the activity finishes with the photo and then passes
                        // the item to the click interface.
                        KEY_PICK_A_PHOTO -> {
                            mListPathImage.add(mediaItem.getPath())
                            doneCollage(mListPathImage)
                            mPickImageClickInterface?.onClickSelect(mediaItem)
                        }

                        KEY_PICK_MULTIPLE_PHOTO -> {
                            mListSaveImage.add(mediaItem)
                            checkForShowWaringAddVideo()
                            recyclerViewListImageSelected?.smoothScrollToPosition(mListSaveImage.size)
                            showListSave()
                            mgTvSelectSize?.text = mListSaveImage.size.toString()
                            mSaveImageAdapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    PickImageUtils.showToast(this, getResources().getString(R.string.pick_image_error_capture))
                }
            }
            // Returning from the settings screen repeats the storage request with the last request
            // code.
            if (requestCode == REQUEST_CODE_APP_SETTING) {
                requestMultiplePermissionWithListener(requestPermissionCodeCurrent, PermissionConstants.listPermissionsStorage)
            }
        }
    }

    /**
     * Back closes the crop view first, then the folder panel, and finishes only when neither is
     * visible.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (cropMagicView != null && cropMagicView?.visibility == View.VISIBLE) {
            cropMagicView?.visibility = View.GONE
        } else {
            if (mgImageLayoutListFolderImageVertical != null && mgImageLayoutListFolderImageVertical?.visibility == View.VISIBLE) {
                goneListFolderVertical()
            } else {
                finish()
            }
        }
    }

    /**
     * Stays -1 until the first load ends or a tab is chosen, both of which set it to 0.
     */
    var currentPositionFolder = -1

    /**
     * Compared with the tag strings of the type tabs in setClickLayoutTypeMedia.
     */
    var All = "All"
    var Photo = "Photo"
    var Video = "Video"
    var Gif = "Gif"
    /**
     * Starts as All, so a first tap on the All tab does nothing.
     */
    var typeCateMedia = All

    /**
     * Overwritten in initView by the launch extra.
     */
    var pickTypeMedia = CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO


    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature is requested before setContentView, where a window feature request has
        // to happen.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.layout_pickimage_activity_main)
        findViewByID()
        setClickLayoutTypeMedia()

        mgLayoutLoading?.visibility = View.VISIBLE
        // The empty listener makes the loading overlay absorb taps meant for the views below it.
        mgLayoutLoading?.setOnClickListener { }

        // Built here because loadVideoData and initView read Hawk after permission is granted.
        Hawk.init(this).build()
        setMaxImage()

        // Storing the on-create code makes a grant run initView.
        requestPermissionCodeCurrent = requestPermissionCodeOnCreate
        requestMultiplePermissionWithListener(requestPermissionCodeCurrent, PermissionConstants.listPermissionsStorage)

        onClick()
    }


    @JvmField
    var onTotalVideoChange: () -> Unit = OnTotalVideoChangeNoOp

    fun setOnTotalVideoChange(onTotalVideoChange: () -> Unit) {
        this.onTotalVideoChange = onTotalVideoChange
    }

    var countVideoNotSupport = 0


    /**
     * Passes the helper both the code last requested and the code of this result.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is built with this result's request code.
        handleOnRequestPermissionResult(
            this,
            requestPermissionCodeCurrent,
            requestCode,
            permissions,
            grantResults,
            RequestPermissionsResultListener(requestCode, this)
        )
    }

    /**
     * Creates an empty MediaStore image row so the camera has a URI to write to; the URI is kept
     * in mImageUri for onActivityResult.
     */
    fun openCamera() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "MyPicture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "Photo taken on " + System.currentTimeMillis())
        // A null insert result leads to the !! failure in onActivityResult, which shows the
        // capture error toast.
        mImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intentCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
        startActivityForResult(intentCapture, CODE_REQUEST_TAKE_PICTURE_MANAGER)
    }

    /**
     * Each type tab switches the folder and item lists to that media type; a tab whose tag equals
     * typeCateMedia is ignored.
     */
    fun setClickLayoutTypeMedia() {
        layoutTypeMedia.children.toList().forEach { view ->
            view.setOnClickListener {
                if (typeCateMedia == (it.getTag().toString())) {
                    return@setOnClickListener
                }
                setSelectAllLayoutTypeMedia(it as TextView)
                // Photo, Video and GIF tabs get this synthetic folder with all of that type's
                // items at index 0; the All tab reuses its prebuilt lists.
                val mediaFolder = MediaFolder().apply {
                    this.name = getString(R.string.allimage)
                }
                typeCateMedia = it.getTag().toString()
                // Example: Video with folders Camera and Downloads gives three folders with the
                // synthetic one first, enough to open the folder panel, which needs more than two.
                if (typeCateMedia == All) {
                    currentListFolderAllMedia.clear()
                    currentListFolderAllMedia.addAll(listFolderAllMedia)
                    currentListDetailAllMedia.clear()
                    currentListDetailAllMedia.addAll(listDataDetailAllMedia)
                } else if (typeCateMedia == Photo) {
                    currentListFolderAllMedia.clear()
                    currentListFolderAllMedia.addAll(listFolderPhotos)
                    currentListDetailAllMedia.clear()
                    currentListDetailAllMedia.addAll(listDataDetailAllPhotos)
                    mediaFolder.listMediaItem.addAll(listDataDetailAllPhotos)
                    currentListFolderAllMedia.add(0, mediaFolder)
                } else if (typeCateMedia == Video) {
                    currentListFolderAllMedia.clear()
                    currentListFolderAllMedia.addAll(listFolderVideos)
                    currentListDetailAllMedia.clear()
                    currentListDetailAllMedia.addAll(listDataDetailAllVideos)
                    mediaFolder.listMediaItem.addAll(listDataDetailAllVideos)
                    currentListFolderAllMedia.add(0, mediaFolder)
                } else if (typeCateMedia == Gif) {
                    currentListFolderAllMedia.clear()
                    currentListFolderAllMedia.addAll(listFolderGif)
                    currentListDetailAllMedia.clear()
                    currentListDetailAllMedia.addAll(listDataDetailAllGif)
                    mediaFolder.listMediaItem.addAll(listDataDetailAllGif)
                    currentListFolderAllMedia.add(0, mediaFolder)
                }

                // Same ordering as a folder tap: sorted with ModifiedComparator and then reversed.
                if (currentListDetailAllMedia.size > 1) {
                    currentListDetailAllMedia.sortWith(ModifiedComparator())
                }

                // Position 0 is the all-items folder, and both lists scroll back to the top.
                currentListDetailAllMedia.reverse()
                currentPositionFolder = 0

                folderAdapter?.notifyDataSetChanged()
                detailMediaAdapter?.notifyDataSetChanged()
                recyclerViewDetail?.smoothScrollToPosition(0)
                recyclerViewFolder?.smoothScrollToPosition(0)
                // Index 0 is read without a size check, so the folder list must not be empty here.
                if (currentListFolderAllMedia[currentPositionFolder].name != null) {
                    mgImageTvName?.text = currentListFolderAllMedia[currentPositionFolder].name.toString()
                    mNameFolderSelect = currentListFolderAllMedia[currentPositionFolder].name.toString()
                } else {
                    mgImageTvName?.text = ""
                }
                showTextNoImage()
            }
        }
    }
}
