/*
 * Holds one clip's settings in itemPhotoData and turns them into bitmaps and timeline views.
 * Changing a setting goes through makeBitmapDraw or drawBitmapInputToBitmapDraw, which rebuild
 * bitmapDraw; ControllerPhotos.initDataTransform and initDataTransition then refresh the data that
 * copies it. draw is called once per frame: for a video clip it first fetches the frame for that
 * index and rebuilds the chain only when the index changed, then renderFrame composes background,
 * transformed clip and overlay. Callbacks registered on itemPhotoData clear cached background data
 * when its background type changes. Timeline sizes are totalFrame times
 * CustomTimelineVideo.widthOneFrame, and view changes are posted to the UI thread.
 */
package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.renderscript.Toolkit
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import g3.version2.CustomTimelineVideo
import g3.version2.editor.ManagerEditor
import g3.version2.editor.PopupEditorAdjust
import g3.version2.editor.customview.mask.MaskUtil
import g3.version2.editor.customview.mask.MaskView
import g3.version2.effects.FindEdge
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TransformOut
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.video.ManagerResourceVideo
import g3.version2.video.ObThumbVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeBackground
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.util.AppUtil
import java.io.File
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog

/**
 * One clip of the timeline: a photo or a video with its timeline views (from ItemViewClip) and the
 * bitmaps it is drawn from.
 *
 * bitmapOrigin (photo) or bitmapInputVideo (current video frame) -> bitmapInput (adjust and filter
 * applied) -> bitmapDraw (video-sized, the input placed by centre crop/inside, the user's
 * move/zoom, rotation and flip, chroma key and mask) -> drawn each frame with the clip's
 * transform over its background and under its overlay into bitmapTransition, which is what the
 * frame canvas and the transitions receive.
 */
open class ItemPhoto(mainEditorActivity: MainEditorActivity) : ItemVideo(mainEditorActivity) {

    val tag = "ItemPhoto"

    /**
     * The JvmName annotations here and on the other properties below rename generated accessors
     * that would otherwise have the same JVM signature as the explicit accessors at the end of the
     * class (getItemPhotoData here).
     */
    @get:JvmName("itemPhotoDataValue")
    var itemPhotoData = ItemPhotoData()
        set(value) {
            field = value
            // The callbacks live on the data object, so a newly assigned object must get them.
            // field is set first because registerCallbackItemPhotoData writes through
            // itemPhotoData.
            registerCallbackItemPhotoData()
            // and its own transition, which the icon on the timeline shows
            itemPhotoData.onSetDataTransition.invoke()
            // Data of a saved project brings its own length.
            updateWidthLayout()
        }

    // source bitmaps
    var bitmapOrigin: Bitmap? = null
    /**
     * The last decoded video frame, before adjust and filter are applied.
     */
    var bitmapInputVideo: Bitmap? = null
    @set:JvmName("bitmapInputValue")
    var bitmapInput: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    /**
     * The frame at the clip's start. updateFrameVideo reuses it for any index at or before
     * startIndexFrame instead of fetching that frame again.
     */
    var cacheBitmapStart: Bitmap? = null

    // the clip placed on a video-sized bitmap
    @get:JvmName("bitmapDrawValue")
    var bitmapDraw: Bitmap? = null
        set(value) {
            field = value
            // This runs even when the same bitmap object is assigned again, as
            // drawBitmapInputToBitmapDraw does after redrawing in place, so the copy is always
            // rebuilt from the current pixels.
            bitmapDrawCopyCache = null
        }
    /**
     * Canvas over bitmapDraw, kept between redraws. It is replaced whenever
     * drawBitmapInputToBitmapDraw creates a new bitmap.
     */
    private var canvasBitmapDraw: Canvas? = null
    private var bitmapDrawCopyCache: Bitmap? = null

    /** A copy of bitmapDraw that body effects draw on; rebuilt after bitmapDraw changes. */
    @get:JvmName("bitmapDrawCopyValue")
    val bitmapDrawCopy: Bitmap?
        get() {
            // The copy is made lazily, as a mutable ARGB_8888 bitmap, on the first read after
            // bitmapDraw changes. It stays null while bitmapDraw is null.
            if (bitmapDrawCopyCache == null) {
                bitmapDraw?.let { bitmapDrawCopyCache = it.copy(Bitmap.Config.ARGB_8888, true) }
            }
            return bitmapDrawCopyCache
        }

    // the rendered frame of this clip (transform, background and overlay applied)
    var bitmapTransition: Bitmap? = null
    /**
     * Canvas over bitmapTransition, created by initCanvas. renderFrame does nothing while it is
     * null.
     */
    var canvasDraw: Canvas? = null

    // effects
    var gpuImageFilter: GPUImageFilter? = null
    var filterGroup: GPUImageFilter? = null
    /**
     * The clip as drawn by a body effect. renderFrame draws it in place of bitmapDraw while
     * isDrawBitmapBody is true.
     */
    private var bitmapEffectBody: Bitmap? = null
    @set:JvmName("isDrawBitmapBodyValue")
    var isDrawBitmapBody = false

    // body
    @get:JvmName("maskBodyValue")
    var maskBody: Bitmap? = null
    @get:JvmName("bitmapEdgeBodyValue")
    var bitmapEdgeBody: Bitmap? = null
    @get:JvmName("startPointEdgeBodyCropValue")
    var startPointEdgeBodyCrop: PointF? = null
    /**
     * Body outline in bitmapDraw coordinates, set by makeBitmapEdgeBody.
     */
    var pathBody: Path = Path()

    // background
    var bitmapBackgroundImage: Bitmap? = null
    /**
     * Built lazily by loadBitmapBackgroundBlur. It is set to null wherever its source or size may
     * have changed, so the next draw blurs again.
     */
    var bitmapBackgroundBlur: Bitmap? = null
    /**
     * Centre-crop matrix for bitmapBackgroundImage, rebuilt by reBuildMatrixBackgroundImage.
     */
    private val matrixBackgroundImage = Matrix()

    // overlay
    var bitmapOverlay: Bitmap? = null
    /**
     * Link of the picture currently in bitmapOverlay. drawOverlay compares it with the data's link
     * to decide whether to reload.
     */
    private var linkBitmapOverlay = ""
    /**
     * Reading returns the data's overlay. Writing stores it and starts loading its picture, unless
     * that link is already loaded or loading.
     */
    var overlay: ItemOverlayData?
        get() = itemPhotoData.itemOverlayDataEditorOverlay
        @JvmName("overlayValue")
        set(value) {
            itemPhotoData.itemOverlayDataEditorOverlay = value
            loadBitmapOverlay()
        }

    // mask
    var bitmapMask: Bitmap? = null

    var isShowBorder = false
    /**
     * Shared by background, clip and overlay drawing. renderFrame changes its alpha for the clip
     * and sets it back to 255 afterwards.
     */
    private val paintItem = Paint()
    /**
     * Kept by draw so updateBitmapDrawWithEffect can render the same frame onto the same canvas
     * later.
     */
    private var lastIndexFrame = 0
    private var lastCanvasTarget: Canvas? = null

    /**
     * Milliseconds. For a video it is the selected span in microseconds divided by 1000. Setting
     * it updates totalFrame and the layout width, but the start and end frames change only in
     * calculateIndexFrame.
     */
    var duration: Int
        get() = itemPhotoData.duration
        @JvmName("durationValue")
        set(value) {
            itemPhotoData.duration = value
            itemPhotoData.totalFrame = frameOfDuration(value)
            updateWidthLayout()
        }

    /** The frames the transition after this clip spans, centred on the clip's last frame. */
    val indexFrameTransition: Pair<Int, Int>
        get() {
            // Example: a transition time spanning 11 frames with endIndexFrame 100 gives (95,
            // 105), because 11/2 truncates to 5. A null transition gives (end, end).
            val time = itemPhotoData.itemDataTransition?.timeTransitionCurrent ?: 0
            val totalFrameChange = (time / AppConfig.FPS_TIME).toInt()
            return Pair(
                itemPhotoData.endIndexFrame - totalFrameChange / 2,
                itemPhotoData.endIndexFrame + totalFrameChange / 2
            )
        }

    val isVisibleIconTransition: Boolean
        get() = layoutTransition?.visibility == View.VISIBLE

    /**
     * 0 while the clip has no layout or no layout params.
     */
    val widthLayout: Int
        get() = layout?.layoutParams?.width ?: 0

    init {
        // The id is the current time in milliseconds, an underscore, and a random number below
        // 1,000,000.
        itemPhotoData.idItemPhoto = newIdItemPhoto()
        // Every new clip starts with a NONE transition built with
        // AppConfig.DEFAULT_DURATION_TRANSITION.
        itemPhotoData.itemDataTransition = ItemDataTransition(
            AppConfig.DEFAULT_DURATION_TRANSITION, 0, 0, TypeTransition.NONE(TypeTransitionNONE.NONE)
        )
        registerCallbackItemPhotoData()
        // Filtering and antialiasing smooth the bitmap when the transform and background matrices
        // scale or rotate it.
        paintItem.isAntiAlias = true
        paintItem.isFilterBitmap = true
        paintItem.isDither = true
    }

    /**
     * Each lambda captures this clip. The itemPhotoData setter calls this again for every new data
     * object, including one made by clone.
     */
    private fun registerCallbackItemPhotoData() {
        // A background change rebuilds what it draws from; the colour needs nothing cached.
        itemPhotoData.onSetBackgroundTypeBlur = {
            bitmapBackgroundBlur = null
        }
        // An image background needs its matrix rebuilt for the current canvas size.
        itemPhotoData.onSetBackgroundTypeImage = {
            reBuildMatrixBackgroundImage()
        }
        // Switches to the UI thread because updateStateIconTransition changes the button image.
        itemPhotoData.onSetDataTransition = {
            mainEditorActivity.runOnUiThread { updateStateIconTransition() }
        }
    }

    // ------------------------------------------------------------------ init

    /** A photo clip from an already decoded (rotated and scaled) bitmap. */
    fun init(bitmap: Bitmap, pathFile: String) {
        // The start and end frames are not set here. calculateIndexFrame sets them.
        itemPhotoData.typeClip = TypeClip.PHOTO
        itemPhotoData.pathBitmap = pathFile
        bitmapOrigin = bitmap
        itemPhotoData.widthBitmap = bitmap.width
        itemPhotoData.heightBitmap = bitmap.height
        // The duration setter runs before initLayout, so the new layout gets its width from
        // totalFrame. On the first call its updateWidthLayout returns early because there is no
        // layout yet.
        duration = AppConfig.TIME_DEFAULT_A_PHOTO
        initLayout()
        // Needs bitmapOrigin set first, because makeBitmapInput reads it for a photo clip.
        makeBitmapDraw()
        showThumbPhoto()
    }

    /**
     * A video clip: reads its size, rotation, length and audio track, extracts the audio and takes
     * the first frame. Returns false when the file cannot be read as a video.
     */
    fun initVideo(pathFile: String, startTotalFrame: Int): Boolean {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(pathFile)
            // A missing or non-numeric duration returns false. The finally block below still
            // releases the retriever.
            val durationMs =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    ?: return false
            // Catches a zero or negative length; the code after the try divides spans of this
            // length into frames.
            if (durationMs <= 0) return false
            val itemVideoData = itemPhotoData.itemVideoData
            itemPhotoData.typeClip = TypeClip.VIDEO
            itemPhotoData.pathBitmap = pathFile
            itemVideoData.pathFileVideo = pathFile
            // The retriever reports audio as the string "yes".
            itemVideoData.isHasAudio =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            // Rotation in degrees from the metadata, 0 when absent. Only its remainder modulo 180
            // is used below.
            itemVideoData.rotation =
                (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toFloatOrNull() ?: 0f)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toIntOrNull() ?: 0
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toIntOrNull() ?: 0
            // A video stored rotated by 90 or 270 degrees shows with its sides swapped.
            if (itemVideoData.rotation.toInt() % 180 != 0) {
                itemVideoData.sizeVideoWidth = height
                itemVideoData.sizeVideoHeight = width
            } else {
                itemVideoData.sizeVideoWidth = width
                itemVideoData.sizeVideoHeight = height
            }
            itemVideoData.fpsVideo = AppConfig.FPS_FRAME
            // The metadata is in milliseconds, and itemVideoData keeps microseconds. For example,
            // 5000 ms is stored as 5,000,000.
            itemVideoData.setDurationVideo(durationMs * 1000)
            itemVideoData.durationStart = 0L
            // The whole video is selected until a trim or changeVideo narrows it.
            itemVideoData.durationEnd = durationMs * 1000
            itemVideoData.calculatorSizeBitmapOutput()
        } catch (e: Exception) {
            MyLog.e(tag, "initVideo $pathFile e = $e")
            return false
        } finally {
            // Failures while releasing are ignored, so they cannot replace the result of the try
            // block.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
        // Runs only after the try succeeded, because every failure path above has already returned
        // false.
        if (itemPhotoData.itemVideoData.isHasAudio) {
            extraAudio(itemPhotoData.itemVideoData)
        }
        // The full selected span in milliseconds, which also sets totalFrame before initLayout
        // sizes the view.
        duration = durationOfVideoSelected()
        initLayout()
        // Index 0 is at or before any start frame, so max(0, ...) in getFrameVideo picks the first
        // frame of the selected span.
        val bitmapFirst = getFrameVideo(0)
        bitmapInputVideo = bitmapFirst
        cacheBitmapStart = bitmapFirst
        // The bitmap's size comes from the decoded frame, which can differ from the size read from
        // the metadata.
        bitmapFirst?.let {
            itemPhotoData.widthBitmap = it.width
            itemPhotoData.heightBitmap = it.height
        }
        makeBitmapDraw()
        // Sets the start, end and transform frame indexes from startTotalFrame. It also recomputes
        // duration from the selected span.
        calculateIndexFrame(startTotalFrame)
        initThumbVideo()
        return true
    }

    /**
     * Example: durationStart 0 and durationEnd 5,000,000 µs give 5000 ms. Any fraction of a
     * millisecond is dropped.
     */
    private fun durationOfVideoSelected(): Int {
        val itemVideoData = itemPhotoData.itemVideoData
        return ((itemVideoData.durationEnd - itemVideoData.durationStart) / 1000).toInt()
    }

    private fun newIdItemPhoto(): String {
        return "${System.currentTimeMillis()}_${(Math.random() * 1_000_000).toInt()}"
    }

    // ------------------------------------------------------------------ timeline views

    private fun initLayout() {
        // Built only once, so calls from init, initVideo and clone do not create a second view.
        if (layout != null) return
        val layoutItem = View.inflate(mainEditorActivity, R.layout.item_photo_clip, null) as FrameLayout
        // Example: 75 frames at 10 px per frame give a width of 750 px. max keeps at least 1 px.
        layoutItem.layoutParams = FrameLayout.LayoutParams(
            max(1, itemPhotoData.totalFrame * CustomTimelineVideo.widthOneFrame),
            CustomTimelineVideo.defineHeightItemPhoto
        )
        layout = layoutItem
        layoutTransition = layoutItem.findViewById(R.id.layoutTransition)
        imageView = layoutItem.findViewById(R.id.imageView)
        viewClick?.setOnLongClickListener {
            ManagerPhotos.onItemPhotoLongClickListener.invoke(this)
            true
        }
        // The transition button sits on the clip's right edge; it is placed again whenever the
        // clip's width changes.
        layoutItem.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) {
                // Posted so the button moves after the current layout pass, and only when the
                // width actually changed.
                layoutItem.post(LayoutTransitionTranslate(this, right - left))
            }
        }
        // The sound icon shows only for a video clip that has an audio track.
        iconSound?.visibility =
            if (itemPhotoData.typeClip == TypeClip.VIDEO && itemPhotoData.itemVideoData.isHasAudio) View.VISIBLE else View.GONE
        updateStateIconTransition()
    }

    private fun updateWidthLayout() {
        // The width is computed even when there is no layout, but then nothing is applied.
        val widthNew = max(1, itemPhotoData.totalFrame * CustomTimelineVideo.widthOneFrame)
        val layoutItem = layout ?: return
        mainEditorActivity.runOnUiThread {
            // Skips requestLayout when the width is unchanged.
            if (layoutItem.layoutParams != null && layoutItem.layoutParams.width != widthNew) {
                layoutItem.layoutParams.width = widthNew
                layoutItem.requestLayout()
            }
        }
    }

    /** Photo clips show their picture repeated along the clip. */
    private fun showThumbPhoto() {
        val bitmap = bitmapOrigin ?: return
        // A square thumbnail as tall as a clip row, at least 1 px.
        val size = max(1, CustomTimelineVideo.defineHeightItemPhoto)
        val thumb = centerCropBitmap(bitmap, size, size)
        mainEditorActivity.runOnUiThread {
            imageView?.let {
                val drawable = BitmapDrawable(mainEditorActivity.resources, thumb)
                // The thumbnail repeats along x, so it fills the clip's width.
                drawable.setTileModeX(Shader.TileMode.REPEAT)
                it.background = drawable
            }
        }
    }

    private fun initThumbVideo() {
        initRecyclerViewThumbProgressVideo {
            recyclerViewThumbProgressVideo?.visibility = View.VISIBLE
            imageView?.visibility = View.GONE
            // Runs inside the callback given to initRecyclerViewThumbProgressVideo, after the
            // thumbnail list is set up.
            obThumbVideo = ObThumbVideo(itemPhotoData.itemVideoData.pathFileVideo, bgViewAdapter)
            // The !! is safe here because obThumbVideo was assigned on the previous line.
            mainEditorActivity.managerListThumbVideo?.add(obThumbVideo!!)
            updateTranslationXRecyclerViewThumbProgressVideo()
        }
    }

    fun redrawAllBitmapThumbOfVideo() {
        if (itemPhotoData.typeClip == TypeClip.VIDEO) {
            // Adds the existing thumbnail object to the manager again instead of building a new
            // one.
            obThumbVideo?.let { mainEditorActivity.managerListThumbVideo?.add(it) }
            updateTranslationXRecyclerViewThumbProgressVideo()
        } else {
            showThumbPhoto()
        }
        updateWidthLayout()
    }

    /** Shifts the video thumbnails so the first visible one is the trimmed start. */
    fun updateTranslationXRecyclerViewThumbProgressVideo() {
        // Example: startIndexFrameOfVideo 30 at 10 px per frame gives -300 px, which hides the 30
        // trimmed frames.
        val translation =
            -(itemPhotoData.itemVideoData.startIndexFrameOfVideo * CustomTimelineVideo.widthOneFrame).toFloat()
        mainEditorActivity.runOnUiThread {
            recyclerViewThumbProgressVideo?.translationX = translation
        }
    }

    fun updateStateIconTransition() {
        val typeTransition = itemPhotoData.itemDataTransition?.typeTransition
        // A null type counts as no transition, the same as the NONE type.
        val isNone = typeTransition == null || typeTransition == TypeTransition.NONE(TypeTransitionNONE.NONE)
        btnTransition?.setImageResource(
            if (isNone) R.drawable.ic_transition_none else R.drawable.ic_transition_apply
        )
    }

    fun showViewBorder() {
        isShowBorder = true
        ManagerPhotos.onItemPhotoClickListener.invoke(this, false)
    }

    fun hideViewBorder() {
        isShowBorder = false
    }

    /**
     * Resizes the clip on the timeline while a trim handle is dragged; the timeline rescales
     * itself once the finger lifts.
     */
    fun previewWithLayout(
        newWidth: Int,
        widthWhenTouchDown: Int,
        isUp: Boolean,
        isLeft: Boolean,
        isRight: Boolean
    ) {
        val layoutItem = layout ?: return
        mainEditorActivity.runOnUiThread {
            // A null layoutParams leaves the width unchanged, but requestLayout still runs.
            layoutItem.layoutParams?.width = newWidth
            // Only a video clip whose start handle is being dragged shifts its thumbnails live.
            if (itemPhotoData.typeClip == TypeClip.VIDEO && isLeft && !isUp) {
                // Dragging the start handle reveals or hides thumbnails on the left.
                recyclerViewThumbProgressVideo?.translationX =
                    -(itemPhotoData.itemVideoData.startIndexFrameOfVideo * CustomTimelineVideo.widthOneFrame).toFloat() -
                            (newWidth - widthWhenTouchDown)
            }
            // Example: start offset 300 px, width 500 px at touch down and 450 px now gives -300 -
            // (450 - 500) = -250 px.
            layoutItem.requestLayout()
        }
        // When the finger lifts, the translation is taken from the data again rather than from the
        // drag.
        if (isUp) {
            updateTranslationXRecyclerViewThumbProgressVideo()
        }
    }

    override fun onClick(v: View?) {
        if (v == viewClick) {
            isShowBorder = true
            ManagerPhotos.onItemClickListener.invoke()
            // The two click listeners receive different flags, and their order here is kept.
            ManagerEditor.onItemPhotoClickListener.invoke(this, true, false)
            ManagerPhotos.onItemPhotoClickListener.invoke(this, false)
        }
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnTransition) {
            // Only the transition button reacts; touches on other views are ignored.
            ManagerEditor.onShowEditorTransition.invoke(this, false, true)
        }
    }

    fun setSoundVideoOnOff(isSoundOfVideo: Boolean) {
        if (itemPhotoData.typeClip != TypeClip.VIDEO) return
        mainEditorActivity.runOnUiThread {
            // Photo clips returned above, so their icon is never shown here.
            iconSound?.visibility =
                if (isSoundOfVideo && itemPhotoData.itemVideoData.isHasAudio) View.VISIBLE else View.GONE
        }
    }

    // ------------------------------------------------------------------ frames

    fun calculateIndexFrame(startTotalFrame: Int) {
        // For a video, the duration is recomputed from the current trim before frames are counted.
        if (itemPhotoData.typeClip == TypeClip.VIDEO) {
            itemPhotoData.duration = durationOfVideoSelected()
        }
        val totalFrame = frameOfDuration(itemPhotoData.duration)
        itemPhotoData.totalFrame = totalFrame
        itemPhotoData.startIndexFrame = startTotalFrame
        // The end is inclusive. For example, 75 frames starting at 100 end at 174.
        itemPhotoData.endIndexFrame = startTotalFrame + totalFrame - 1
        // The transform-in ends that many frames after the start, the transform-out starts that
        // many before the end, and the combo runs from the start. calculateMatrixTransform
        // recomputes these same values on every frame.
        itemPhotoData.indexEndFrameTransformIn =
            itemPhotoData.startIndexFrame + frameOfDuration(itemPhotoData.timeTransformIn)
        itemPhotoData.indexStartFrameTransformOut =
            itemPhotoData.endIndexFrame - frameOfDuration(itemPhotoData.timeTransformOut)
        itemPhotoData.indexEndFrameTransformCombo =
            itemPhotoData.startIndexFrame + frameOfDuration(itemPhotoData.timeTransformCombo)
        updateWidthLayout()
        mainEditorActivity.runOnUiThread(RecalculateIndexFrameCallback(this))
    }

    private fun frameOfDuration(duration: Int): Int {
        // At least one frame. For example, a duration of 0 still counts as 1 frame.
        return max(1, (duration / AppConfig.FPS_TIME).roundToInt())
    }

    /** The frame of the video shown at indexFrame of the timeline, or null when it can't be read. */
    private fun getFrameVideo(indexFrame: Int): Bitmap? {
        val itemVideoData = itemPhotoData.itemVideoData
        // Example: trim offset 30, clip start 100. Timeline frame 110 reads video frame 40, and
        // frame 90 reads frame 30.
        val indexFrameOfVideo =
            itemVideoData.startIndexFrameOfVideo + max(0, indexFrame - itemPhotoData.startIndexFrame)
        val managerResourceVideo = mainEditorActivity.managerResourceVideo
        // Uses the activity's resource manager when there is one, and the static reader otherwise.
        return if (managerResourceVideo != null) {
            managerResourceVideo.getFrame(itemVideoData, indexFrameOfVideo)
        } else {
            ManagerResourceVideo.getFrameAtIndex(itemVideoData, indexFrameOfVideo)
        }
    }

    /**
     * -1 means no frame is built yet, which forces the next updateFrameVideo to fetch.
     */
    private var indexFrameVideoDrawn = -1

    private fun updateFrameVideo(indexFrame: Int) {
        if (itemPhotoData.typeClip != TypeClip.VIDEO) return
        // The same frame with bitmapDraw already built skips decoding and the whole rebuild.
        if (indexFrame == indexFrameVideoDrawn && bitmapDraw != null) return
        // Frames at or before the start share cacheBitmapStart.
        val bitmap = if (indexFrame <= itemPhotoData.startIndexFrame && cacheBitmapStart != null) {
            cacheBitmapStart
        } else {
            getFrameVideo(indexFrame)
        }
        if (bitmap != null) {
            // Keeps the start frame cached after it is read once.
            if (indexFrame <= itemPhotoData.startIndexFrame) cacheBitmapStart = bitmap
            bitmapTmp = bitmap
            bitmapInputVideo = bitmap
            indexFrameVideoDrawn = indexFrame
            // Runs the same steps as makeBitmapDraw except the transform refresh and the blur
            // reset, so a blurred background keeps the frame it was made from. When no frame can
            // be read, the previous bitmapDraw stays.
            makeBitmapInput()
            makeBitmapInputAdjust()
            makeBitmapInputFilter()
            drawBitmapInputToBitmapDraw()
        }
    }

    /**
     * Draws this clip at indexFrame onto canvas. The result is kept in bitmapTransition, which the
     * transitions read.
     */
    fun draw(canvas: Canvas, indexFrame: Int, paint: Paint) {
        // Kept before rendering so a body effect that calls back can redraw this same frame.
        lastIndexFrame = indexFrame
        lastCanvasTarget = canvas
        updateFrameVideo(indexFrame)
        renderFrame(indexFrame)
        bitmapTransition?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }

    /** Renders the clip at indexFrame, with its transform, so a preview started there shows it at once. */
    fun calculateMatrixAnim(indexFrame: Int) {
        updateFrameVideo(indexFrame)
        renderFrame(indexFrame)
    }

    /** Puts the clip's first frame into bitmapTransition, for a transition that starts before it. */
    fun resetBitmapTransition() {
        updateFrameVideo(itemPhotoData.startIndexFrame)
        renderFrame(itemPhotoData.startIndexFrame)
    }

    private fun renderFrame(indexFrame: Int) {
        // Creates or resizes bitmapTransition when the video size changed.
        initCanvasIfNeed()
        // Nothing is drawn until the video size is known.
        val canvas = canvasDraw ?: return
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The background is drawn even when bitmapDraw is missing, and then the frame stays
        // background only.
        drawBackground(canvas)
        val bitmap = bitmapDraw ?: return
        var bitmapReplace: Bitmap? = null
        var alpha = 255
        // A transform can set the alpha or swap the bitmap through these two callbacks while it
        // computes the matrix.
        val matrix = calculateMatrixTransform(indexFrame, bitmap, canvas, { alpha = it }) {
            bitmapReplace = it
        }
        paintItem.alpha = alpha
        // A body effect's bitmap takes the place of both the clip and any bitmap a transform
        // swapped in.
        val bitmapNeedDraw = if (isDrawBitmapBody && bitmapEffectBody != null) {
            bitmapEffectBody!!
        } else {
            bitmapReplace ?: bitmap
        }
        canvas.drawBitmap(bitmapNeedDraw, matrix, paintItem)
        // Reset because drawOverlay copies paintItem, and the clip's alpha would otherwise carry
        // over to the overlay and the next background.
        paintItem.alpha = 255
        drawOverlay(canvas)
    }

    private fun calculateMatrixTransform(
        indexFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        onAlpha: (Int) -> Unit,
        onBitmapChange: (Bitmap?) -> Unit
    ): Matrix {
        // The checks run in the order in, out, combo, and the first range containing indexFrame
        // decides the matrix.
        val data = itemPhotoData
        // Stores the end index back into the data on every call. The range is inclusive, so start
        // 100 with 10 frames covers 100..110.
        if (data.typeTransformIn != TypeTransformIn.NONE) {
            val totalFrame = frameOfDuration(data.timeTransformIn)
            data.indexEndFrameTransformIn = data.startIndexFrame + totalFrame
            if (indexFrame in data.startIndexFrame..data.indexEndFrameTransformIn) {
                return TransformIn.getMatrix(
                    data.typeTransformIn, indexFrame, data.startIndexFrame, totalFrame,
                    bitmap, canvas, Ease.EASE_OUT_EXPO, this, onAlpha, onBitmapChange
                )
            }
        }
        // The out range runs from endIndexFrame minus its frame count up to endIndexFrame,
        // inclusive at both ends.
        if (data.typeTransformOut != TypeTransformOut.NONE) {
            val totalFrame = frameOfDuration(data.timeTransformOut)
            data.indexStartFrameTransformOut = data.endIndexFrame - totalFrame
            if (indexFrame in data.indexStartFrameTransformOut..data.endIndexFrame) {
                return TransformOut.getMatrix(
                    data.typeTransformOut, indexFrame, data.indexStartFrameTransformOut, totalFrame,
                    bitmap, canvas, Ease.EASE_IN_EXPO, this, onAlpha, onBitmapChange
                )
            }
        }
        // Checked only after in and out, so a combo never applies on frames an active in or out
        // transform covers.
        if (data.typeTransformCombo != TypeTransformCombo.NONE) {
            val totalFrame = frameOfDuration(data.timeTransformCombo)
            data.indexEndFrameTransformCombo = data.startIndexFrame + totalFrame
            if (indexFrame in data.startIndexFrame..data.indexEndFrameTransformCombo) {
                return TransformCombo.getMatrix(
                    data.typeTransformCombo, indexFrame, data.startIndexFrame, totalFrame,
                    bitmap, canvas, Ease.QUAD_IN_OUT, this, onAlpha, onBitmapChange
                )
            }
        }
        // No transform covers this frame: NONE over the whole clip, with no ease.
        return TransformIn.getMatrix(
            TypeTransformIn.NONE, indexFrame, data.startIndexFrame, data.totalFrame,
            bitmap, canvas, null, this, onAlpha, onBitmapChange
        )
    }

    private fun drawBackground(canvas: Canvas) {
        // Backgrounds fill the whole frame, whatever part of it the clip covers.
        when (itemPhotoData.typeBackground) {
            TypeBackground.BLUR -> {
                val blur = loadBitmapBackgroundBlur()
                if (blur != null) {
                    // Falls back to the plain colour while there is no source to blur.
                    canvas.drawBitmap(blur, matrixCenterCrop(blur, canvas.width, canvas.height), paintItem)
                } else {
                    canvas.drawColor(itemPhotoData.backgroundColor)
                }
            }

            TypeBackground.IMAGE -> {
                val image = bitmapBackgroundImage
                if (image != null) {
                    // Rebuilt on every draw so the matrix follows the current canvas size.
                    reBuildMatrixBackgroundImage()
                    canvas.drawBitmap(image, matrixBackgroundImage, paintItem)
                } else {
                    canvas.drawColor(itemPhotoData.backgroundColor)
                    // An empty link only paints the colour. A non-empty one starts a load in the
                    // background, and the colour shows until the image arrives.
                    if (itemPhotoData.linkBackgroundImage.isNotEmpty()) {
                        loadBackgroundImageInBackground()
                    }
                }
            }

            else -> {
                canvas.drawColor(itemPhotoData.backgroundColor)
            }
        }
    }

    /**
     * Keeps every draw from starting its own load while one is running.
     */
    private var isLoadingBackgroundImage = false

    private fun loadBackgroundImageInBackground() {
        if (isLoadingBackgroundImage) return
        isLoadingBackgroundImage = true
        GlobalScope.launch {
            try {
                val link = itemPhotoData.linkBackgroundImage
                // A link without "http" that names an existing file is decoded locally. Anything
                // else goes to loadLinkBackgroundImage.
                if (!link.contains("http") && File(link).exists()) {
                    android.graphics.BitmapFactory.decodeFile(link)?.let {
                        // A failed decode leaves bitmapBackgroundImage null, so the next draw
                        // starts another load.
                        bitmapBackgroundImage = ControllerPhotos.scaleBitmapItemPhoto(it, AppConfig.MAX_RESOLUTION_BACKGROUND)
                    }
                    reBuildMatrixBackgroundImage()
                    mainEditorActivity.refreshDraw()
                } else {
                    loadLinkBackgroundImage()
                }
            } catch (e: Exception) {
                MyLog.e(tag, "loadBackgroundImage e = $e")
            } finally {
                // Cleared on success or failure alike, so a later draw can try again.
                isLoadingBackgroundImage = false
            }
        }
    }

    private fun loadBitmapBackgroundBlur(): Bitmap? {
        if (bitmapBackgroundBlur == null) {
            // Prefers the adjusted and filtered input, so the blur matches what the clip shows.
            val source = bitmapInput ?: bitmapOrigin ?: return null
            // The source is scaled down first to limit the blur's work.
            val small = ControllerPhotos.scaleBitmapItemPhoto(source, AppConfig.MAX_RESOLUTION_BACKGROUND)
            // Clamped to 1..25, the range Toolkit.blur accepts. For example, 40 becomes 25 and 0
            // becomes 1.
            val radius = itemPhotoData.blurBackground.coerceIn(1, 25)
            // If blurring throws, the unblurred scaled bitmap is cached and drawn instead.
            bitmapBackgroundBlur = try {
                Toolkit.blur(small, radius, null)
            } catch (e: Exception) {
                MyLog.e(tag, "blur background e = $e")
                small
            }
        }
        return bitmapBackgroundBlur
    }

    /** The background image covers the whole frame, centred. */
    fun reBuildMatrixBackgroundImage() {
        // Does nothing until an image has been loaded.
        val image = bitmapBackgroundImage ?: return
        // Prefers the render canvas size and falls back to the video size before initCanvas has
        // run.
        val width = canvasDraw?.width ?: Video.widthHeightVideo.width
        val height = canvasDraw?.height ?: Video.widthHeightVideo.height
        if (width <= 0 || height <= 0) return
        matrixBackgroundImage.set(matrixCenterCrop(image, width, height))
    }

    private fun drawOverlay(canvas: Canvas) {
        val itemOverlayData = itemPhotoData.itemOverlayDataEditorOverlay ?: return
        // "ORIGIN" and an empty link both mean no overlay.
        if (itemOverlayData.link.isEmpty() || itemOverlayData.link == "ORIGIN") return
        // A new link starts loading and skips the overlay for this frame.
        if (linkBitmapOverlay != itemOverlayData.link) {
            loadBitmapOverlay()
            return
        }
        val bitmap = bitmapOverlay ?: return
        // A copy, so the blend mode and alpha do not stick to paintItem.
        val paintOverlay = Paint(paintItem)
        // modeDraw selects the Porter-Duff blend between overlay and frame.
        paintOverlay.xfermode = PorterDuffXfermode(itemOverlayData.modeDraw)
        paintOverlay.alpha = itemOverlayData.alpha
        canvas.drawBitmap(bitmap, matrixCenterCrop(bitmap, canvas.width, canvas.height), paintOverlay)
    }

    /**
     * Link being loaded right now. A second request for the same link returns early.
     */
    private var linkBitmapOverlayLoading = ""

    /** Loads the overlay picture off the main thread; Glide serves it from its disk cache. */
    private fun loadBitmapOverlay() {
        val itemOverlayData = itemPhotoData.itemOverlayDataEditorOverlay
        if (itemOverlayData == null || itemOverlayData.link.isEmpty() || itemOverlayData.link == "ORIGIN") {
            bitmapOverlay = null
            linkBitmapOverlay = ""
            return
        }
        val link = itemOverlayData.link
        // A link that is already loaded or already loading is not requested again.
        if (link == linkBitmapOverlay || link == linkBitmapOverlayLoading) return
        linkBitmapOverlayLoading = link
        val load = {
            try {
                // submit().get() blocks until Glide delivers the bitmap, so it must not run on the
                // main thread.
                val bitmap = Glide.with(mainEditorActivity).asBitmap().load(link)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).submit().get()
                // A null result clears the overlay but still records the link, so it is not
                // requested again.
                bitmapOverlay = bitmap?.let { ControllerPhotos.scaleBitmapItemPhoto(it) }
                linkBitmapOverlay = link
            } catch (e: Exception) {
                MyLog.e(tag, "loadBitmapOverlay e = $e")
            } finally {
                linkBitmapOverlayLoading = ""
            }
        }
        // On the main thread the load moves to a coroutine, followed by a redraw. Any other thread
        // loads inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalScope.launch {
                load()
                mainEditorActivity.refreshDraw()
            }
        } else {
            load()
        }
    }

    /** Body effects hand back the clip drawn with their effect; it replaces the clip for this frame. */
    fun updateBitmapDrawWithEffect(bitmap: Bitmap) {
        // The effect bitmap stays in use until invalidEffect clears it.
        bitmapEffectBody = bitmap
        isDrawBitmapBody = true
        renderFrame(lastIndexFrame)
        // Does nothing if draw has not run yet; otherwise the new frame is painted onto the last
        // canvas passed to draw.
        val target = lastCanvasTarget ?: return
        bitmapTransition?.let { target.drawBitmap(it, 0f, 0f, AppUtil.paintDefault) }
    }

    // ------------------------------------------------------------------ bitmaps

    private fun initCanvasIfNeed() {
        val width = Video.widthHeightVideo.width
        val height = Video.widthHeightVideo.height
        if (width <= 0 || height <= 0) return
        // Rebuilt only when the video size no longer matches, so a normal frame keeps the same
        // bitmap.
        if (bitmapTransition == null || bitmapTransition!!.width != width || bitmapTransition!!.height != height) {
            initCanvas()
        }
    }

    /** (Re)creates the video-sized bitmaps after the video size changes. */
    fun initCanvas() {
        val width = Video.widthHeightVideo.width
        val height = Video.widthHeightVideo.height
        if (width <= 0 || height <= 0) return
        // Always allocates a new bitmap, so any earlier bitmapTransition is replaced.
        bitmapTransition = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvasDraw = Canvas(bitmapTransition!!)
        reBuildMatrixBackgroundImage()
        // A bitmapDraw of a different size is redrawn at the new size, and the transform data that
        // copies it is refreshed.
        if (bitmapDraw != null && (bitmapDraw!!.width != width || bitmapDraw!!.height != height)) {
            drawBitmapInputToBitmapDraw()
            ControllerPhotos.initDataTransform(this, true)
        }
    }

    /** Keeps the user's move/zoom in proportion when the video size changes. */
    fun updateChangeR() {
        val width = Video.widthHeightVideo.width
        val widthOld = itemPhotoData.withBitmapWhenMatrixBitmapDrawChange
        // widthOld of 0 or 1 is skipped, as is an unchanged width.
        if (width > 0 && widthOld > 1 && width != widthOld) {
            // Example: 720 to 1080 gives 1.5, so a move of 100 px becomes 150 px. Only the
            // translation is scaled, not the zoom or rotation.
            val scale = width.toFloat() / widthOld
            val values = FloatArray(9)
            itemPhotoData.matrixBitmapDraw.getValues(values)
            // The scale is not touched.
            values[Matrix.MTRANS_X] *= scale
            values[Matrix.MTRANS_Y] *= scale
            itemPhotoData.matrixBitmapDraw.setValues(values)
            itemPhotoData.withBitmapWhenMatrixBitmapDrawChange = width
        }
    }

    fun calculatorSizeBitmapOutput() {
        if (itemPhotoData.typeClip == TypeClip.VIDEO) {
            itemPhotoData.itemVideoData.calculatorSizeBitmapOutput()
        }
        // The blur is rebuilt from the new size on the next draw.
        bitmapBackgroundBlur = null
    }

    /** The source of the clip without adjust or filter. */
    fun makeBitmapInput() {
        val source = if (itemPhotoData.typeClip == TypeClip.VIDEO) {
            // A video clip uses its current frame. If there is none yet, it reads the start frame
            // and keeps it.
            bitmapInputVideo ?: getFrameVideo(itemPhotoData.startIndexFrame)?.also { bitmapInputVideo = it }
        } else {
            bitmapOrigin
        }
        bitmapInput = source
    }

    /** Applies the clip's adjust values to bitmapInput; the neutral values leave it unchanged. */
    fun makeBitmapInputAdjust() {
        val input = bitmapInput ?: return
        if (isDefaultAdjust(itemPhotoData.objDataAdjust)) return
        // A null result leaves bitmapInput unadjusted.
        PopupEditorAdjust.applyFilterToImage(mainEditorActivity, itemPhotoData.objDataAdjust, input)?.let {
            bitmapInput = it
        }
    }

    fun makeBitmapInputFilter() {
        val input = bitmapInput ?: return
        val filter = gpuImageFilter ?: return
        try {
            // A new GPUImage is made on each call, and the filter runs off screen on the input.
            val gpuImage = GPUImage(mainEditorActivity)
            gpuImage.setImage(input)
            gpuImage.setFilter(filter)
            gpuImage.bitmapWithFilterApplied?.let { bitmapInput = it }
        } catch (e: Exception) {
            MyLog.e(tag, "makeBitmapInputFilter e = $e")
        }
    }

    private fun isDefaultAdjust(objDataAdjust: ObjDataAdjust): Boolean {
        // Each field is compared with a newly built ObjDataAdjust, so the neutral values are
        // whatever that class starts with.
        val default = ObjDataAdjust()
        return objDataAdjust.mCurrentBrightnessFilter == default.mCurrentBrightnessFilter &&
                objDataAdjust.mCurrentContrastFilter == default.mCurrentContrastFilter &&
                objDataAdjust.mCurrentHueFilter == default.mCurrentHueFilter &&
                objDataAdjust.mCurrentSaturationFilter == default.mCurrentSaturationFilter &&
                objDataAdjust.mCurrentSharpenFilter == default.mCurrentSharpenFilter &&
                objDataAdjust.mCurrentExposureFilter == default.mCurrentExposureFilter &&
                objDataAdjust.mCurrentVignetteFilter == default.mCurrentVignetteFilter &&
                objDataAdjust.mCurrentFadeFilters == default.mCurrentFadeFilters &&
                objDataAdjust.mCurrentShadowFilter == default.mCurrentShadowFilter &&
                objDataAdjust.mCurrentHighlightFilter == default.mCurrentHighlightFilter &&
                objDataAdjust.mCurrentTempFilter == default.mCurrentTempFilter
    }

    /**
     * Rebuilds bitmapDraw from the source: adjust, filter, placement, chroma key and mask.
     * isNeedInitTransition also refreshes the transform and transition data that copy it;
     * isIgnoreMask leaves the mask out (the mask editor shows the clip unmasked).
     */
    fun makeBitmapDraw(isNeedInitTransition: Boolean = false, isIgnoreMask: Boolean = false) {
        makeBitmapInput()
        makeBitmapInputAdjust()
        makeBitmapInputFilter()
        drawBitmapInputToBitmapDraw(isIgnoreMask)
        // The blur is made from bitmapInput, which was just rebuilt.
        bitmapBackgroundBlur = null
        // true also rebuilds the transition data. false refreshes only the transform data.
        if (isNeedInitTransition) {
            reUpdateTransitionAndTransform()
        } else {
            // The transforms that keep pieces of bitmapDraw take the new one.
            ControllerPhotos.initDataTransform(this, true)
        }
    }

    /**
     * Gives Java callers a version that takes no argument.
     */
    @JvmOverloads
    fun drawBitmapInputToBitmapDraw(isIgnoreMask: Boolean = false) {
        val input = bitmapInput ?: return
        var width = Video.widthHeightVideo.width
        var height = Video.widthHeightVideo.height
        // Before the video size is known, the bitmap takes the input's own size.
        if (width <= 0 || height <= 0) {
            width = input.width
            height = input.height
        }
        var bitmap = bitmapDraw
        // Reused only when it is the same size and mutable, because a Canvas can draw only on a
        // mutable bitmap.
        if (bitmap == null || bitmap.width != width || bitmap.height != height || !bitmap.isMutable) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvasBitmapDraw = Canvas(bitmap)
        } else if (canvasBitmapDraw == null) {
            canvasBitmapDraw = Canvas(bitmap)
        }
        val canvas = canvasBitmapDraw!!
        // Clears the previous content so transparent areas do not keep old pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(input, getMatrixInputToDraw(input, width, height), AppUtil.paintDefault)
        // Chroma key runs before the mask, so the mask cuts what the key left.
        if (isChromaKey()) {
            applyChromaKey(bitmap)
        }
        // isIgnoreMask skips only the mask step; chroma key still applies.
        if (!isIgnoreMask && itemPhotoData.mask_type_draw != MaskView.TypeMask.NONE) {
            applyMask(bitmap, canvas)
        }
        // Reassigning goes through the setter, which clears bitmapDrawCopy.
        bitmapDraw = bitmap
    }

    /** Centre crop or centre inside, then the user's move/zoom, rotation and flip. */
    private fun getMatrixInputToDraw(input: Bitmap, width: Int, height: Int): Matrix {
        val scaleX = width.toFloat() / input.width
        val scaleY = height.toFloat() / input.height
        // Example: 1000x500 into 1080x1920 gives scaleX 1.08 and scaleY 3.84. Crop takes 3.84 and
        // covers the frame; inside takes 1.08, giving 1080x540.
        val scale = if (itemPhotoData.isCenterCrop) max(scaleX, scaleY) else min(scaleX, scaleY)
        val matrix = Matrix()
        // Centres the input first, so the scale, rotation and flip below all pivot on the frame
        // centre.
        matrix.setTranslate(width / 2f - input.width / 2f, height / 2f - input.height / 2f)
        matrix.postScale(scale, scale, width / 2f, height / 2f)
        matrix.postRotate(itemPhotoData.rotate.toFloat(), width / 2f, height / 2f)
        // The flip values are 1 or -1, and -1 mirrors that axis.
        matrix.postScale(itemPhotoData.flipHorizontal, itemPhotoData.flipVertical, width / 2f, height / 2f)
        // The user's matrix comes last, so moves and zooms are in output pixels.
        matrix.postConcat(itemPhotoData.matrixBitmapDraw)
        return matrix
    }

    private fun isChromaKey(): Boolean {
        // A colour of 0 or a threshold of 0 leaves chroma key off.
        return itemPhotoData.chroma_key_color != 0 && itemPhotoData.chroma_key_threshold > 0f
    }

    /**
     * Makes the pixels close to the chosen colour transparent: within threshold they vanish, and
     * over the next smooth range they fade in.
     */
    private fun applyChromaKey(bitmap: Bitmap) {
        val keyColor = itemPhotoData.chroma_key_color
        val threshold = itemPhotoData.chroma_key_threshold.coerceIn(0f, 1f)
        val smooth = itemPhotoData.chroma_key_smooth.coerceIn(0f, 1f)
        val kr = Color.red(keyColor) / 255f
        val kg = Color.green(keyColor) / 255f
        val kb = Color.blue(keyColor) / 255f
        val width = bitmap.width
        val height = bitmap.height
        // Reads every pixel into one array, edits the alpha in place and writes the array back.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // The largest RGB distance (black to white), used to scale distance to 0..1.
        val maxDistance = sqrt(3f)
        for (i in pixels.indices) {
            val p = pixels[i]
            val a = Color.alpha(p)
            // Fully transparent pixels are left unchanged.
            if (a == 0) continue
            val dr = Color.red(p) / 255f - kr
            val dg = Color.green(p) / 255f - kg
            val db = Color.blue(p) / 255f - kb
            val distance = sqrt(dr * dr + dg * dg + db * db) / maxDistance
            val factor = when {
                distance <= threshold -> 0f
                // Example: threshold 0.2 and smooth 0.1. Distance 0.25 gives factor 0.5, so alpha
                // 255 becomes 127. With smooth 0 the fade is skipped.
                smooth > 0f && distance < threshold + smooth -> (distance - threshold) / smooth
                else -> 1f
            }
            if (factor < 1f) {
                // Keeps RGB and scales only the alpha.
                pixels[i] = (p and 0x00FFFFFF) or ((a * factor).toInt() shl 24)
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    private fun applyMask(bitmap: Bitmap, canvas: Canvas) {
        val data = itemPhotoData
        // Without a view size the mask cannot be placed, so the clip stays unmasked.
        if (data.mask_width_view <= 0 || data.mask_height_view <= 0) return
        // The cached mask is reused only at the same size as the bitmap. Otherwise it is rebuilt
        // and cached.
        val mask = bitmapMask?.takeIf { it.width == bitmap.width && it.height == bitmap.height }
            ?: makeBitmapMask(bitmap).also { bitmapMask = it }
        val paintMask = Paint()
        paintMask.isAntiAlias = true
        // DST_IN keeps the clip only where the mask has alpha, and the clip is scaled by it.
        paintMask.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(mask, 0f, 0f, paintMask)
    }

    private fun makeBitmapMask(bitmap: Bitmap): Bitmap {
        val data = itemPhotoData
        val matrix = Matrix()
        // mask_matrix holds the nine matrix values saved by the mask editor.
        matrix.setValues(data.mask_matrix)
        return MaskUtil.drawMaskWithOriginSize(
            bitmap,
            data.mask_width_view,
            data.mask_height_view,
            data.mask_width_mask,
            data.mask_height_mask,
            data.mask_type_draw,
            data.mask_variability_border,
            data.mask_variability_star,
            MaskView.minStar,
            data.mask_variability_edge,
            MaskView.minEdge,
            data.mask_variability_blur,
            data.mask_invert,
            matrix
        )
    }

    /** Takes the mask just applied in the mask editor; the next draw rebuilds it from the data. */
    fun saveMask() {
        bitmapMask = null
    }

    /** Applies the clip's mask to bitmapUnMask (the clip drawn without mask) and keeps the result. */
    fun mergeMaskWithBitmapDraw(bitmapUnMask: Bitmap?) {
        // With no bitmap, the clip is rebuilt from its source instead.
        if (bitmapUnMask == null) {
            makeBitmapDraw()
            return
        }
        // Copied, so the caller's bitmap is not changed.
        val bitmap = bitmapUnMask.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        if (itemPhotoData.mask_type_draw != MaskView.TypeMask.NONE) {
            // Dropped so the mask is rebuilt from the current data, not from the cache.
            bitmapMask = null
            applyMask(bitmap, canvas)
        }
        // Later redraws that reuse bitmapDraw draw onto this new bitmap.
        canvasBitmapDraw = canvas
        bitmapDraw = bitmap
        reUpdateTransitionAndTransform()
    }

    fun invalidMask() {
        bitmapMask = null
    }

    /** The body cut-out follows bitmapDraw, so it is made again when body effects ask for it. */
    fun invalidEffect() {
        bitmapEffectBody = null
        isDrawBitmapBody = false
    }

    /** Replaces the photo (a crop, a replaced picture) and redraws the clip from it. */
    fun changeBitmapOrigin(bitmap: Bitmap, pathFile: String, isCropBitmap: Boolean, rect: Rect?) {
        bitmapOrigin = bitmap
        // An empty path keeps the old one.
        if (pathFile.isNotEmpty()) {
            itemPhotoData.pathBitmap = pathFile
        }
        itemPhotoData.isCropBitmap = isCropBitmap
        itemPhotoData.rectCrop = rect
        // The ratio is kept only for a rect with non-zero height.
        if (rect != null && rect.height() != 0) {
            itemPhotoData.ratioRectCrop = rect.width().toFloat() / rect.height()
        }
        itemPhotoData.widthBitmap = bitmap.width
        itemPhotoData.heightBitmap = bitmap.height
        // The photo's size may have changed, so the mask is rebuilt.
        invalidMask()
        // true, because transitions copy the clip's image and must take the new one.
        makeBitmapDraw(true)
        showThumbPhoto()
    }

    /** Turns the clip into a video clip of pathFile, keeping its place on the timeline. */
    fun changeVideo(pathFile: String, isKeepDuration: Boolean, onDone: () -> Unit) {
        val start = itemPhotoData.startIndexFrame
        val durationOld = itemPhotoData.duration
        // The part of the video picked for this clip (set before the change), kept below.
        val durationStartPicked = itemPhotoData.itemVideoData.durationStart
        val durationEndPicked = itemPhotoData.itemVideoData.durationEnd
        // This resets itemVideoData, which is why the picked span was read first.
        removeAllDataVideoWhenItemChangeVideoToPhoto()
        itemPhotoData.itemVideoData = ItemVideoData()
        isAddAudio = false
        // initVideo selects the whole new video, and the picked span is then restored if it fits.
        if (initVideo(pathFile, start)) {
            // Restored only if it is a non-empty span that ends within the new video.
            if (isKeepDuration && durationStartPicked < durationEndPicked
                && durationEndPicked <= itemPhotoData.itemVideoData.getDurationVideo()) {
                itemPhotoData.itemVideoData.durationStart = durationStartPicked
                itemPhotoData.itemVideoData.durationEnd = durationEndPicked
                // The first frame drawn is then the picked one, not the video's first.
                cacheBitmapStart = null
                indexFrameVideoDrawn = -1
                calculateIndexFrame(start)
                updateTranslationXRecyclerViewThumbProgressVideo()
            }
            // Example: old length 3000 ms with durationStart 2,000,000 µs sets durationEnd to
            // 5,000,000, trimming a longer video to the old length.
            if (isKeepDuration && durationOld < duration) {
                itemPhotoData.itemVideoData.durationEnd =
                    itemPhotoData.itemVideoData.durationStart + durationOld * 1000L
                calculateIndexFrame(start)
            }
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.reCalculateIndexFrame()
            CustomTimelineVideo.onItemPhotoChangedDuration.invoke()
            reUpdateTransitionAndTransform()
        }
        // Called whether initVideo succeeded or not.
        onDone()
    }

    /** Drops the video state before the clip gets a photo. */
    fun removeAllDataVideoWhenItemChangeVideoToPhoto() {
        if (itemPhotoData.typeClip == TypeClip.VIDEO) {
            // Deletes the music item linked to this video clip, if there is one.
            mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine
                ?.getIdHashMapItemMusicFollowItemClip(this)?.let {
                    mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.delete(it)
                }
        }
        // Clears frame caches and thumbnails, so a photo clip starts with no video state.
        bitmapInputVideo = null
        bitmapTmp = null
        cacheBitmapStart = null
        indexFrameVideoDrawn = -1
        obThumbVideo = null
        isAddAudio = false
        itemPhotoData.itemVideoData = ItemVideoData()
        mainEditorActivity.runOnUiThread {
            recyclerViewThumbProgressVideo?.visibility = View.GONE
            imageView?.visibility = View.VISIBLE
            iconSound?.visibility = View.GONE
        }
    }

    // ------------------------------------------------------------------ transform / transition

    fun resetAllTransform() {
        // Types only; the stored times and indexes stay.
        itemPhotoData.typeTransformIn = TypeTransformIn.NONE
        itemPhotoData.typeTransformOut = TypeTransformOut.NONE
        itemPhotoData.typeTransformCombo = TypeTransformCombo.NONE
    }

    fun reUpdateTransitionAndTransform() {
        // Transform data is rebuilt before transitions, which use the clip's image.
        ControllerPhotos.initDataTransform(this, true)
        ControllerPhotos.initDataTransition(mainEditorActivity, this, true, true)
    }

    // ------------------------------------------------------------------ position of the photo

    fun flipHorizontal() {
        // Toggles between 1 and -1.
        itemPhotoData.flipHorizontal *= -1f
        drawBitmapInputToBitmapDraw()
        reUpdateTransitionAndTransform()
    }

    fun flipVertical() {
        itemPhotoData.flipVertical *= -1f
        drawBitmapInputToBitmapDraw()
        reUpdateTransitionAndTransform()
    }

    fun rotate() {
        // Cycles 0, 90, 180, 270 and back to 0.
        itemPhotoData.rotate = (itemPhotoData.rotate + 90) % 360
        drawBitmapInputToBitmapDraw()
        reUpdateTransitionAndTransform()
    }

    /**
     * Gesture state: the start point, finger spacing and angle, and the matrix at the start of the
     * gesture.
     */
    private var pointTouchStart = PointF()
    private var distanceStart = 0f
    private var angleStart = 0f
    private val matrixTouchStart = Matrix()
    private var isTwoFinger = false

    /**
     * Moves (one finger), zooms and turns (two fingers) the photo inside the frame. The touch is in
     * the preview's coordinates, which are scaled to the video size.
     */
    fun onTouch(event: MotionEvent) {
        // View pixels per video pixel. A zero, infinite or NaN value falls back to 1.
        val scaleView = Video.calculateScaleForView().takeIf { it > 0f && !it.isInfinite() && !it.isNaN() } ?: 1f
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                pointTouchStart = PointF(event.x, event.y)
                // Each move below starts again from this matrix, so changes never pile up.
                matrixTouchStart.set(itemPhotoData.matrixBitmapDraw)
                isTwoFinger = false
            }

            // The second finger restarts the gesture from the fingers' midpoint, spacing and
            // angle.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.pointerCount >= 2) {
                    isTwoFinger = true
                    // Zero spacing turns off zoom for this gesture, because the scale below is
                    // skipped.
                    distanceStart = spacing(event)
                    angleStart = angle(event)
                    pointTouchStart = PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2)
                    matrixTouchStart.set(itemPhotoData.matrixBitmapDraw)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val matrix = Matrix(matrixTouchStart)
                if (isTwoFinger && event.pointerCount >= 2) {
                    val centerX = (event.getX(0) + event.getX(1)) / 2
                    val centerY = (event.getY(0) + event.getY(1)) / 2
                    // The pivot is converted to video pixels. For example, scaleView 0.5 turns 100
                    // view px into 200.
                    val px = pointTouchStart.x / scaleView
                    val py = pointTouchStart.y / scaleView
                    if (distanceStart > 0f) {
                        // Example: fingers moving from 200 px apart to 300 px give a scale of 1.5.
                        val scale = spacing(event) / distanceStart
                        matrix.postScale(scale, scale, px, py)
                    }
                    // Turns by the change in the line between the two fingers, in degrees.
                    matrix.postRotate(angle(event) - angleStart, px, py)
                    // The midpoint's move, converted to video pixels, pans the photo.
                    matrix.postTranslate((centerX - pointTouchStart.x) / scaleView, (centerY - pointTouchStart.y) / scaleView)
                } else if (!isTwoFinger) {
                    // A two-finger gesture that drops to fewer pointers before ACTION_POINTER_UP
                    // does not move the photo.
                    matrix.postTranslate((event.x - pointTouchStart.x) / scaleView, (event.y - pointTouchStart.y) / scaleView)
                }
                itemPhotoData.matrixBitmapDraw.set(matrix)
                // Records the width this matrix belongs to, for updateChangeR.
                itemPhotoData.withBitmapWhenMatrixBitmapDrawChange = Video.widthHeightVideo.width
                // The clip is redrawn on every move. Transforms are refreshed only when a finger
                // lifts.
                drawBitmapInputToBitmapDraw()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                isTwoFinger = false
                // If the first finger lifts while another stays, the remaining finger becomes the
                // new start point, so the drag does not jump.
                val indexKeep = if (event.actionIndex == 0 && event.pointerCount > 1) 1 else 0
                pointTouchStart = PointF(event.getX(indexKeep), event.getY(indexKeep))
                matrixTouchStart.set(itemPhotoData.matrixBitmapDraw)
                // Runs on each lift, so transforms and transitions copy the moved clip.
                reUpdateTransitionAndTransform()
            }
        }
    }

    /**
     * Distance between the first two pointers, in view pixels.
     */
    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x * x + y * y)
    }

    private fun angle(event: MotionEvent): Float {
        val x = (event.getX(1) - event.getX(0)).toDouble()
        val y = (event.getY(1) - event.getY(0)).toDouble()
        // Degrees in -180..180 of the line from pointer 0 to pointer 1.
        return Math.toDegrees(atan2(y, x)).toFloat()
    }

    // ------------------------------------------------------------------ body

    /**
     * Finds the person in the clip (the body segmentation), keeps the cut-out as maskBody and draws
     * its outline. onDone runs whether or not a person was found.
     */
    fun cutBody(autoHideLoading: Boolean = true, onDone: () -> Unit) {
        // Segments the copy rather than bitmapDraw itself.
        val bitmap = bitmapDrawCopy
        if (bitmap == null) {
            onDone()
            return
        }
        try {
            val setting = MLImageSegmentationSetting.Factory()
                .setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .setExact(true)
                .create()
            // Body segmentation in exact mode.
            val analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
            val frame = MLFrame.Creator().setBitmap(bitmap).create()
            // Asynchronous, so onDone runs from whichever listener fires, not before this method
            // returns.
            analyzer.asyncAnalyseFrame(frame)
                .addOnSuccessListener { segmentation ->
                    val foreground = segmentation?.foreground
                    // If no foreground is found, the previous maskBody and outline stay.
                    if (foreground != null) {
                        maskBody = foreground
                        makeBitmapEdgeBody(foreground)
                    }
                    // autoHideLoading lets a caller keep the loading view up across several steps.
                    if (autoHideLoading) mainEditorActivity.hideLoading()
                    onDone()
                }
                .addOnFailureListener {
                    MyLog.e(tag, "cutBody fail = $it")
                    if (autoHideLoading) mainEditorActivity.hideLoading()
                    onDone()
                }
        } catch (e: Exception) {
            MyLog.e(tag, "cutBody e = $e")
            if (autoHideLoading) mainEditorActivity.hideLoading()
            onDone()
        }
    }

    /**
     * Always hides the loading view when done.
     */
    fun cutBody(onDone: () -> Unit) {
        cutBody(true, onDone)
    }

    /**
     * Draws the outline of the body in maskBody: a wide stroke of color2 under a strokeWidth line of
     * color1, cropped to the body's bounds, which start at startPointEdgeBodyCrop.
     */
    fun makeBitmapEdgeBody(
        mask: Bitmap,
        color1: Int = Color.YELLOW,
        strokeWidth: Float = 4f,
        color2: Int = Color.WHITE
    ) {
        // A fully transparent mask has no bounds, and nothing changes.
        val bounds = getBoundsOpaque(mask) ?: return
        // Cropped to the body so the edge search scans only that area.
        val maskCrop = Bitmap.createBitmap(mask, bounds.left, bounds.top, bounds.width(), bounds.height())
        // The path is in crop coordinates, starting at (0, 0).
        val path = FindEdge().getPathEdgeOfBitmap(maskCrop)
        // Twice the stroke width, so the wide stroke fits. Stroke 4 gives padding 8, while the 8
        // px stroke reaches only 4 px past the path.
        val padding = (strokeWidth * 2).toInt()
        val bitmapEdge = Bitmap.createBitmap(
            bounds.width() + padding * 2, bounds.height() + padding * 2, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmapEdge)
        val pathDraw = Path(path)
        pathDraw.offset(padding.toFloat(), padding.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = color2
        // The wide stroke is drawn first, so the thin line lies on top of it.
        paint.strokeWidth = strokeWidth * 2
        canvas.drawPath(pathDraw, paint)
        paint.color = color1
        paint.strokeWidth = strokeWidth
        canvas.drawPath(pathDraw, paint)
        bitmapEdgeBody = bitmapEdge
        // Where the padded edge bitmap's top left sits in mask coordinates.
        startPointEdgeBodyCrop = PointF((bounds.left - padding).toFloat(), (bounds.top - padding).toFloat())
        val pathInDraw = Path(path)
        // The same path moved into full mask coordinates.
        pathInDraw.offset(bounds.left.toFloat(), bounds.top.toFloat())
        pathBody = pathInDraw
    }

    /**
     * Returns the smallest rect holding every pixel with alpha above 0, or null if there is none.
     */
    private fun getBoundsOpaque(bitmap: Bitmap): Rect? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Scans every pixel, so the cost grows with the bitmap's area.
                if (Color.alpha(pixels[y * width + x]) > 0) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }
        // Right and bottom are exclusive. For example, a single pixel at (3,5) gives
        // Rect(3,5,4,6).
        return if (right < left || bottom < top) null else Rect(left, top, right + 1, bottom + 1)
    }

    // ------------------------------------------------------------------ copies and release

    /** A new clip with the same data (a new id), sharing the source bitmaps. */
    fun clone(): ItemPhoto? {
        return try {
            // The new clip's init gives it a new id, which is copied over the cloned data's id
            // below.
            val itemPhoto = ItemPhoto(mainEditorActivity)
            val data = itemPhotoData.clone()
            data.idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
            // The setter registers this clip's callbacks on the cloned data and sizes its layout.
            itemPhoto.itemPhotoData = data
            // The bitmaps are shared by reference, not copied.
            itemPhoto.bitmapOrigin = bitmapOrigin
            itemPhoto.bitmapInputVideo = bitmapInputVideo
            itemPhoto.cacheBitmapStart = cacheBitmapStart
            itemPhoto.gpuImageFilter = gpuImageFilter
            itemPhoto.filterGroup = filterGroup
            itemPhoto.bitmapBackgroundImage = bitmapBackgroundImage
            itemPhoto.bitmapOverlay = bitmapOverlay
            itemPhoto.linkBitmapOverlay = linkBitmapOverlay
            itemPhoto.isAddAudio = isAddAudio
            // The layout is built before makeBitmapDraw and the thumbnails, which need it.
            itemPhoto.initLayout()
            itemPhoto.makeBitmapDraw()
            if (data.typeClip == TypeClip.VIDEO) {
                itemPhoto.initThumbVideo()
            } else {
                itemPhoto.showThumbPhoto()
            }
            // Same start as the source clip, so the copy overlaps it until the timeline
            // recalculates.
            itemPhoto.calculateIndexFrame(data.startIndexFrame)
            itemPhoto
        } catch (e: Exception) {
            // Any failure while cloning gives null rather than a half-built clip.
            MyLog.e(tag, "clone e = $e")
            null
        }
    }

    /**
     * Same result as clone.
     */
    fun clone_2(): ItemPhoto? {
        return clone()
    }

    /**
     * Keeps bitmapDraw, bitmapInput and the sources, so the clip can still render and rebuild the
     * released bitmaps.
     */
    fun release() {
        bitmapTransition = null
        canvasDraw = null
        bitmapEffectBody = null
        bitmapBackgroundBlur = null
        bitmapMask = null
        bitmapTmp = null
    }

    /** Removes the clip from the timeline and lets go of its bitmaps. */
    fun destroy() {
        // Removing the view is posted to the UI thread, while the bitmaps are dropped at once.
        mainEditorActivity.runOnUiThread(RemoveViewCallback(layout))
        release()
        bitmapDraw = null
        bitmapInput = null
    }

    // Java-style accessors some callers use.
    fun getItemPhotoData(): ItemPhotoData = itemPhotoData
    fun getBitmapDraw(): Bitmap? = bitmapDraw
    fun getBitmapDrawCopy(): Bitmap? = bitmapDrawCopy
    fun getBitmapEdgeBody(): Bitmap? = bitmapEdgeBody
    fun getStartPointEdgeBodyCrop(): PointF? = startPointEdgeBodyCrop
    fun getMaskBody(): Bitmap? = maskBody
    fun setBitmapInput(bitmap: Bitmap?) {
        bitmapInput = bitmap
    }
    fun setOverlay(itemOverlayData: ItemOverlayData?) {
        overlay = itemOverlayData
    }
    fun setDuration(duration: Int) {
        this.duration = duration
    }
    fun setDrawBitmapBody(isDraw: Boolean) {
        isDrawBitmapBody = isDraw
    }

    companion object {
        /** The matrix that scales bitmap to cover width x height, centred. */
        fun matrixCenterCrop(bitmap: Bitmap, width: Int, height: Int): Matrix {
            // The larger of the two ratios, so the bitmap covers both sides. For example, 400x200
            // into 100x100 scales by 0.5 to 200x100, cutting 50 px from each side.
            val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            val matrix = Matrix()
            // Centres first, so the scale around the frame centre keeps the image centred.
            matrix.setTranslate(width / 2f - bitmap.width / 2f, height / 2f - bitmap.height / 2f)
            matrix.postScale(scale, scale, width / 2f, height / 2f)
            return matrix
        }

        /**
         * Makes a new bitmap of exactly width x height from the centre-cropped source.
         */
        fun centerCropBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            Canvas(result).drawBitmap(bitmap, matrixCenterCrop(bitmap, width, height), AppUtil.paintDefault)
            return result
        }
    }
}
