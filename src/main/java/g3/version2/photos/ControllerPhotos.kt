/*
 * Keeps the ordered list of timeline clips (ItemPhoto), each covering a contiguous range of frame
 * indices, and maps a frame index to the clip that covers it. Clips are created by
 * decodeBitmapDoBackground on a GlobalScope coroutine, and reCalculateIndexFrame rebuilds the
 * frame ranges after inserts, deletes and transition changes. Each draw paints the clip under the
 * frame, then composes a transition into the shared bitmapTransition/canvasTransition pair around
 * the end of that clip. The first draw that finds clips applies the stored project data. Editing
 * commands find the clip under CustomViewMain.indexFrame and change its ItemPhotoData, and the
 * "apply all" variants loop over every clip. The companion rebuilds per-clip transform and
 * transition caches, and its isResetRatioVideo flag holds transition rebuilds off while a bulk
 * rebuild runs.
 */
package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import g3.version2.CustomTimelineVideo
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TransformOut
import g3.version2.photos.transform.TypeUserApplyTransformFrom
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.Transition
import g3.version2.photos.transition.TransitionBasic
import g3.version2.photos.transition.TransitionCamera
import g3.version2.photos.transition.TransitionEffect
import g3.version2.photos.transition.TransitionFilm
import g3.version2.photos.transition.TransitionGlitch
import g3.version2.photos.transition.TransitionMask
import g3.version2.photos.transition.TransitionSlice
import g3.version2.photos.transition.TransitionSlide
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.TypeUserApplyTransitionFrom
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.itemData.ItemBackgroundData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.themes.definecate.TypeThemeTransitionAndTransform
import g3.version2.themes.entities.ItemThemeData
import g3.version2.themes.entities.ItemThemeTransformData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.util.AppUtil
import g3.videov2.module.medialoader.filter.PhotoFilter
import g3.videov2.module.medialoader.filter.VideoFilter
import java.io.File
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog
import zensaria.util.ExtraUtils
import zensaria.util.T
import g3.videoeditor.AppConfig

/**
 * Owns listItemPhoto for one editor activity. Every lookup scans that list in order and returns
 * the first clip whose range holds the frame, so list order has to follow timeline order for
 * index-based commands to reach the intended clip.
 */
class ControllerPhotos(
    internal val mainEditorActivity: MainEditorActivity
) {
    var tag: String = "ControllerPhotos"

    /**
     * Members here are static. The flag below is therefore shared by every controller, and
     * initDataTransition looks up the activity's controller itself instead of using a receiver.
     */
    companion object {
        /**
         * While true, initDataTransition returns at once and no transition data is rebuilt.
         * onInitDataFromProject sets it around its bulk loop, and the init block clears it.
         */
        var isResetRatioVideo = false
        /**
         * Property view of isResetRatioVideo. The setter carries its own JvmName because the JVM
         * setter generated for isResetRatioVideo would otherwise have the same name.
         */
        var resetRatioVideo: Boolean
            get() = isResetRatioVideo
            @JvmName("setResetRatioVideoValue")
            set(value) {
                isResetRatioVideo = value
            }
        /**
         * Rebuilds the in, out and combo transform data of one clip, in that order, each with the
         * same isBitmapDrawChange flag. Callers here run it after changing a transform type or
         * time, or after resetAllTransform.
         */
        fun initDataTransform(itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean) {
            TransformIn.initDataTransformPhoto(itemPhoto, isBitmapDrawChange)
            TransformOut.initDataTransformPhotoOut(itemPhoto, isBitmapDrawChange)
            TransformCombo.initDataTransformPhotoCombo(itemPhoto, isBitmapDrawChange)
        }

        /**
         * Returns the input bitmap itself when neither side exceeds photoMaxResolution. Otherwise
         * it returns a new, filtered, scaled copy whose longer side equals the limit and whose
         * aspect ratio is kept with integer division. The input bitmap is not recycled.
         */
        fun scaleBitmapItemPhoto(
            bitmap: Bitmap,
            photoMaxResolution: Int = AppConfig.PHOTO_MAX_RESOLUTION
        ): Bitmap {
            var bitmapScale: Bitmap = bitmap
            // Example with a limit of 1000: a 4000x3000 photo takes the width branch, giving 1000
            // and 3000*1000/4000 = 750, so the result is 1000x750.
            if (bitmap.width > photoMaxResolution || bitmap.height > photoMaxResolution) {
                var widthScale = 0
                var heightScale = 0
                if (bitmap.width > photoMaxResolution) {
                    widthScale = photoMaxResolution
                    heightScale = bitmap.height * photoMaxResolution / bitmap.width
                    // Handles portrait images where both sides exceed the limit. For 2000x4000
                    // with a limit of 1000, the first guess is 1000x2000, so the height is capped
                    // at 1000 and the width becomes 2000*1000/4000 = 500.
                    if (heightScale > photoMaxResolution) {
                        heightScale = photoMaxResolution
                        widthScale = bitmap.width * photoMaxResolution / bitmap.height
                    }
                } else if (bitmap.height > photoMaxResolution) {
                    // Reached only when the width fits but the height does not. For 800x3000 with
                    // a limit of 1000, the height becomes 1000 and the width becomes 800*1000/3000
                    // = 266 after truncation.
                    heightScale = photoMaxResolution
                    widthScale = bitmap.width * photoMaxResolution / bitmap.height
                    if (widthScale > photoMaxResolution) {
                        widthScale = photoMaxResolution
                        heightScale = bitmap.height * photoMaxResolution / bitmap.width
                    }
                }
                bitmapScale =
                    Bitmap.createScaledBitmap(bitmap, widthScale, heightScale, true)
            }
            return bitmapScale
        }
        /**
         * Requires both bitmaps of the pair. When either is null (the last clip has no successor,
         * or a list holds a single clip), it only logs and rebuilds nothing. Otherwise it hands
         * the same two bitmaps, the shared canvasTransition and the type text to each of the eight
         * transition families in turn.
         */
        private fun initOneItemPhotoTransition(
            pBitmap: Pair<Bitmap?, Bitmap?>,
            itemPhoto: ItemPhoto,
            controlPhoto: ControllerPhotos,
            isBitmapDrawChange: Boolean,
        ) {
            val bitmapCombine1 = pBitmap.first
            val bitmapCombine2 = pBitmap.second
            if (bitmapCombine1 != null && bitmapCombine2 != null) {
                MyLog.d("GIOI_TEST_TRANSITION",
                    "initDataTransition initOneItemPhotoTransition --- "
                            + itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition)

                // Holds the text of the clip's transition type, not a transform source. Every
                // initObjectData call below receives it. The !! means a clip without
                // itemDataTransition throws here.
                val typeUserApplyTransformFrom = itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition.toString()

                TransitionBasic.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )

                TransitionSlide.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )


                TransitionMask.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )

                TransitionEffect.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )

                TransitionCamera.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )

                TransitionFilm.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )


                TransitionGlitch.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )

                TransitionSlice.initObjectData(
                    itemPhoto,
                    typeUserApplyTransformFrom,
                    bitmapCombine1,
                    bitmapCombine2,
                    controlPhoto.canvasTransition,
                    isBitmapDrawChange
                )
            } else {
                MyLog.d("GIOI_TEST_TRANSITION", "initDataTransition --- 1 CANCEL")
            }
        }
        /**
         * Rebuilds the transition data of one clip from the bitmaps of the clip covering
         * indexFrameTransition.first and of the clip after it. When isInitItemBefore is set, it
         * also rebuilds the preceding clip, whose transition runs into this one. The
         * itemDataTransition of the clip must be non-null, because the log lines already
         * dereference it with !!.
         */
        fun initDataTransition(
            mainEditorActivity: MainEditorActivity,
            itemPhoto: ItemPhoto,
            isBitmapDrawChange: Boolean,
            isInitItemBefore: Boolean,
        ) {
            // Checked before any other work, so bulk loops that set the flag skip every nested
            // rebuild, including the preceding-clip pass.
            if (isResetRatioVideo) return
            val indexFrameTransition = itemPhoto.indexFrameTransition
            // Resolves the activity's controller, not a receiver. It is null before the timeline
            // and its photo manager exist, and then nothing is rebuilt.
            val controlPhoto = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
            MyLog.d("GIOI_TEST_TRANSITION", "initDataTransition --- 1 "
                    + itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition)
            if (controlPhoto != null) {
                //get bitmap draw current frame
                initOneItemPhotoTransition(
                    controlPhoto
                        .getBitmapFirstAndSecondOfIndexFrame(indexFrameTransition.first),
                    itemPhoto,
                    controlPhoto,
                    isBitmapDrawChange,
                )
                MyLog.d("GIOI_TEST_TRANSITION", "initDataTransition --- 2 "
                        + itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition)
                // The bulk loops in this class pass false because they visit every clip anyway.
                // refreshBitmap passes true so that the neighbour whose pair uses this clip's
                // bitmap is refreshed as well.
                if (!isInitItemBefore) return
                MyLog.d("GIOI_TEST_TRANSITION", "initDataTransition --- 3 "
                        + itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition)
                //get bitmap draw previous frame
                val listItemPhoto = controlPhoto.listItemPhoto
                // Stays -1 when the clip is not in the list, and becomes -1 when the clip is first
                // (0 - 1). Either way the check below skips the second rebuild.
                var indexBefore = -1
                for (i in listItemPhoto.indices) {
                    // Matches by idItemPhoto rather than by reference, so a record swapped in by
                    // iniData still finds its clip.
                    if (listItemPhoto[i].itemPhotoData.idItemPhoto == itemPhoto.itemPhotoData.idItemPhoto) {
                        indexBefore = i - 1
                        break
                    }
                }
                MyLog.d("initDataTransition", "pBefore.first = $indexBefore")
                MyLog.d("GIOI_TEST_TRANSITION", "initDataTransition --- 4 "
                        + itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition)
                if (indexBefore > -1 && indexBefore < listItemPhoto.size) {
                    MyLog.d("GIOI_TEST_TRANSITION",
                        "initDataTransition --- 5 indexBefore = $indexBefore")
                    // Uses the preceding clip's own frame, so the pair returned is that clip plus
                    // the clip being rebuilt.
                    val pBitmap = controlPhoto.getBitmapFirstAndSecondOfIndexFrame(
                        listItemPhoto[indexBefore].indexFrameTransition.first
                    )
                    initOneItemPhotoTransition(
                        pBitmap,
                        listItemPhoto[indexBefore],
                        controlPhoto,
                        isBitmapDrawChange,
                    )
                }


            }
        }
    }

    /**
     * The timeline in order. GlobalScope coroutines (decode, delete, split) change it, while draw
     * and the touch handlers read it. reCalculateIndexFrame assigns frame ranges in this order.
     */
    var listItemPhoto = ArrayList<ItemPhoto>()

    /** The clip under the playhead, or the clip drawn last when the playhead is past every clip. */
    @get:JvmName("itemClipCurrentValue")
    var itemClipCurrent: ItemPhoto? = null
        get() = getItemClipCurrent() ?: field
    /**
     * Recomputed by a full scan on each read, and null whenever the playhead lies outside every
     * clip.
     */
    val indexItemClipCurrent: Int?
        @JvmName("indexItemClipCurrentValue")
        get() = getIndexItemClipCurrent()
    /**
     * Reading it on an empty list throws, because getMinDurationItemPhoto starts from index 0.
     */
    val minDurationItemPhoto: Int
        @JvmName("minDurationItemPhotoValue")
        get() = getMinDurationItemPhoto()
    /**
     * Each read has side effects: every clip's record is marked isLoadFromCache and has its matrix
     * converted to an array before it is returned.
     */
    val listItemPhotoData: ArrayList<ItemPhotoData>
        @JvmName("listItemPhotoDataValue")
        get() = getListItemPhotoData()

    /** The background blur of the clip under the playhead. */
    var backgroundBlur: Int
        get() = getItemClipCurrent()?.itemPhotoData?.blurBackground ?: 0
        /**
         * The setter changes only the clip under the playhead, and does nothing when no clip is
         * there.
         */
        @JvmName("backgroundBlurValue")
        set(value) {
            setBackgroundBlur(value)
        }
    var onItemPhotoCurrentChange: (ItemPhoto) -> Unit = {
    }

    /**
     * Wraps bitmapTransition and is recreated together with it. makeTransition clears it, lets
     * Transition.drawTransition paint into it, and then copies the bitmap onto the frame canvas.
     */
    var canvasTransition: Canvas? = null
    /**
     * Delay in milliseconds before the extra redraw that onTouch posts after a finger lifts.
     */
    var timeDelay = 50L

    /**
     * Bound to the main looper, so the delayed redraw posted in onTouch runs on the UI thread.
     */
    var myHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * The last redraw posted by onTouch. It is removed before a new one is posted, so at most one
     * delayed redraw is pending.
     */
    var workRunnable: Runnable? = null
    /**
     * Invoked once, from initBitmapTransition, and returns the Job launched on GlobalScope. The
     * activity's video data is therefore read off the main thread while drawing continues.
     */
    private var onInitDataFromProject: () -> Job = {
        GlobalScope.launch {
            // A new project has no stored data to apply.
            val videoData = mainEditorActivity.videoData ?: return@launch
            // Each stored clip record gets imparity() before initDataFromProjectItems reads it,
            // except in JOB projects.
            if (mainEditorActivity.typeProject != TypeProjectVideo.JOB) {
                for (itemPhotoData in videoData.editor.listItemPhotoData) {
                    itemPhotoData.imparity()
                }
            }
            // Applies the stored clips, then loads music, text, stickers, effects and frames.
            initDataFromProjectItems()
            // Only PROJECT loads rebuild every transition pair here. Other types keep what
            // initDataFromProjectItems produced.
            if (mainEditorActivity.typeProject == TypeProjectVideo.PROJECT) {
                // The flag blocks the nested initDataTransition calls while the pairs are rebuilt;
                // it is lifted only around each clip's own rebuild call and cleared after the loop.
                isResetRatioVideo = true
                for (i in listItemPhoto.indices) {
                    // Clip i's pair includes clip i+1's bitmapTransition, so the successor is
                    // reset before the rebuild. With three clips, pass 0 resets clips 1 and 0,
                    // pass 1 resets clips 2 and 1, and pass 2 resets only clip 2.
                    if (listItemPhoto.size > i + 1) {
                        listItemPhoto[i + 1].resetBitmapTransition()
                    }
                    listItemPhoto[i].resetBitmapTransition()
                    // The flag is lowered only for this one call, so its own guard passes while
                    // every other rebuild stays blocked.
                    isResetRatioVideo = false
                    initDataTransition(
                        mainEditorActivity,
                        listItemPhoto[i],
                        true,
                        false
                    )
                    isResetRatioVideo = true
                }
                isResetRatioVideo = false
            }
        }
    }

    /**
     * Makes sure the transition bitmap exists first, then draws the clip covering indexFrame and
     * composes a transition over it. In preview mode only the pair being edited
     * (indexItemPhotoWhenShowEditTransition and the next clip) gets a transition, and
     * editorTransition must then be non-null. When no clip covers the frame, nothing is drawn and
     * the last current clip's border is hidden.
     */
    fun draw(canvasDraw: Canvas, indexFrame: Int, paint: Paint, isSave: Boolean) {
        initBitmapTransition(canvasDraw)
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(indexFrame)
        MyLog.d("Huy", "indexFrame = $indexFrame")
        MyLog.d("LOC_VP_INDEX_FRAME", "5 indexItemPhotoCurrent = $indexItemPhotoCurrent")
        MyLog.d("LOC_VP_INDEX_FRAME", "---------------------------------------------------")
        if (indexItemPhotoCurrent != null) {
            // Stores the backing field, so after the playhead passes the last clip the getter
            // still returns the clip drawn last.
            itemClipCurrent = listItemPhoto[indexItemPhotoCurrent]
            listItemPhoto[indexItemPhotoCurrent].draw(canvasDraw, indexFrame, paint)
            val nextIndexItemClip: Int = indexItemPhotoCurrent + 1
            if (CustomViewMain.isPreview) {
                if (mainEditorActivity.managerEditor?.editorTransition!!.indexItemPhotoWhenShowEditTransition != null) {
                    val index: Int =
                        mainEditorActivity.managerEditor?.editorTransition!!.indexItemPhotoWhenShowEditTransition!!
                    // index + 1 can equal the list size. makeTransition then returns at its bounds
                    // check without drawing.
                    makeTransition(canvasDraw, indexFrame, index, index + 1)
                }
            } else {
                makeTransition(canvasDraw, indexFrame, indexItemPhotoCurrent, nextIndexItemClip)
            }
        } else {
            saveIndexBeforeItemPhoto = -1
            itemClipCurrent?.hideViewBorder()
        }
    }

    /**
     * True only while the last frame drawn fell inside a transition window. It is cleared as soon
     * as a frame falls outside that window.
     */
    var isDrawTransition: Boolean = false
    /**
     * Indices (first, second) of the pair whose transition is being drawn. Once set, it is kept
     * across frames, so after the playhead crosses into the second clip (where draw passes that
     * clip as current) the same pair keeps animating until the window ends.
     */
    @Volatile
    var pairTransition: Pair<Int, Int>? = null
    /**
     * Picks and validates a pair only when none is cached. It then checks that the frame lies in
     * the window around the first clip's end, draws the second clip into its own bitmap, has
     * Transition.drawTransition mix both clips into canvasTransition, and copies the result over
     * canvasDraw.
     */
    private fun makeTransition(
        canvasDraw: Canvas,
        indexFrame: Int,
        indexItemPhotoCurrent: Int,
        indexItemNext: Int
    ) {
        // Without a cached pair, the caller's pair is adopted and kept only when the first clip
        // has a transition that is not NONE. Otherwise the cache is cleared again and nothing is
        // drawn.
        if (pairTransition == null) {
            pairTransition = Pair(indexItemPhotoCurrent, indexItemNext)
            val itemDataTransition = if (pairTransition!!.first < listItemPhoto.size) {
                listItemPhoto[pairTransition!!.first].itemPhotoData.itemDataTransition
            } else {
                null
            }
            if (itemDataTransition == null || itemDataTransition.typeTransition == null) {
                MyLog.d("GIOIA", "itemDataTransition == null")
                pairTransition = null
                return
            }
            if (itemDataTransition.typeTransition == null || itemDataTransition.typeTransition == TypeTransition.NONE(
                    TypeTransitionNONE.NONE
                )
            ) {
                pairTransition = null
                MyLog.d("GIOIA", "TypeTransition.NONE")
                return
            }
        }

        // Returns without drawing when either index lies past the list, for example a pair (n-1,
        // n) that starts at the last clip.
        if (pairTransition == null || pairTransition!!.first >= listItemPhoto.size
            || pairTransition!!.second >= listItemPhoto.size
        ) {
            MyLog.d(
                "GIOIA",
                "pairTransition == $pairTransition || pairTransition!!.first " +
                        "${pairTransition?.first} >= listItemPhoto.size ${listItemPhoto.size} || pairTransition!!.second " +
                        "${pairTransition?.second} >= listItemPhoto.size"
            )
            return
        } else {
            val first = listItemPhoto[pairTransition!!.first]
            val bitmapFirst = first.bitmapTransition
            val second = if (pairTransition!!.second < listItemPhoto.size) {
                listItemPhoto[pairTransition!!.second]
            } else {
                null
            }
            // The window comes from the first clip only, centred on its end frame. See
            // getTripleStartEndTransition.
            val pBitmapTransition = getTripleStartEndTransition(first, second)
            val start = pBitmapTransition.first
            val end = pBitmapTransition.second
            // Leaving the window clears the cache, so the next frame inside a window selects its
            // pair from the clip then under the playhead.
            if (!(start <= indexFrame && indexFrame <= end)) {
                this.pairTransition = null
                isDrawTransition = false
                return
            }
            val pairCurrent = pairTransition ?: return
            if (pairCurrent.second >= listItemPhoto.size) return
            val second1 = listItemPhoto.getOrNull(pairCurrent.second) ?: return
            MyLog.d("GIOIA_0", "second= " + second1 + "}")
            // Before the second clip's own range begins, its bitmapTransition is reset instead of
            // drawn. From its start frame on, second1.draw renders the current frame into it.
            if (indexFrame < second1.itemPhotoData.startIndexFrame) {
                second1.resetBitmapTransition()
            } else {
                second1.draw(canvasDraw, indexFrame, AppUtil.paintDefault)
            }
            val bitmapSecond = second1.bitmapTransition
            isDrawTransition = true
            // Called again because resetCanvasOfItemPhoto can have asked for a new canvas-sized
            // bitmap since the start of draw.
            initBitmapTransition(canvasDraw)
            MyLog.d(
                "GIOIA_0",
                "first.itemPhotoData.itemDataTransition= " + first.itemPhotoData.itemDataTransition
            )
            MyLog.d(
                "GIOIA_0",
                "first.itemPhotoData.itemDataTransition!!.typeTransition= " + first.itemPhotoData.itemDataTransition!!.typeTransition
            )

            // Clears the shared canvas to transparent, so pixels of the previous transition frame
            // do not remain under the new one.
            canvasTransition?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // Receives the window bounds, its frame count and EASE_OUT_EXPO easing, plus both clip
            // bitmaps. It draws into canvasTransition, which the next line copies onto the frame.
            Transition.drawTransition(
                mainEditorActivity,
                first,
                first.itemPhotoData.itemDataTransition!!.typeTransition!!,
                indexFrame,
                start,
                end,
                pBitmapTransition.third,
                Ease.EASE_OUT_EXPO,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            // Drawn at 0,0 over the clip already painted on canvasDraw. This lines up because
            // initBitmapTransition sizes the bitmap to a canvas of the same size.
            canvasDraw.drawBitmap(bitmapTransition!!, 0f, 0f, AppUtil.paintDefault)
            return
        }

    }

    /**
     * Builds a window centred on the first clip's end frame: the frame count is
     * timeTransitionCurrent / FPS_TIME, truncated, and half of it (rounded down) goes on each
     * side. Example: 1000 / 40 gives 25 frames, and with endIndexFrame 99 the window is 87..111.
     * The third value is the unhalved count.
     */
    private fun getTripleStartEndTransition(
        first: ItemPhoto,
        second: ItemPhoto?
    ): Triple<Int, Int, Int> {
        val totalFrameT = first.itemPhotoData.itemDataTransition!!.timeTransitionCurrent
        val framePerT = AppConfig.FPS_TIME
        val totalFrameChange = (totalFrameT / framePerT).toInt()
        val startRange = first.itemPhotoData.endIndexFrame - (totalFrameChange / 2)
        val endRange = first.itemPhotoData.endIndexFrame + (totalFrameChange / 2)
        return Triple(startRange, endRange, totalFrameChange)
    }

    /**
     * Returns the largest power of two that keeps half the image at or above the target. Example:
     * 4000 against 1080 has a half of 2000; 2000/1 >= 1080 doubles the size to 2, and 2000/2 =
     * 1000 stops the loop, so the result is 2. Images no larger than the target get 1.
     */
    private fun calculateSampleSize(
        imageSize: Int,
        screenSize: Int
    ): Int {
        var sampleSize = 1
        if (imageSize > screenSize) {
            val halfSize = imageSize / 2
            while (halfSize / sampleSize >= screenSize) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    /**
     * Replaces each clip's record with the stored one at the same index, and silently does nothing
     * when the counts differ. It restores trim ranges, registers video audio once, reloads the
     * bitmaps, and reports progress as totalPercent plus up to 50. Example: totalPercent 50 with
     * four clips reports 62, 75, 87 and 100.
     */
    internal fun iniData(listItemPhotoData: ArrayList<ItemPhotoData>, totalPercent: Int) {
        if (listItemPhotoData.size != listItemPhoto.size) {
            return
        }
        MyLog.d(tag, "iniData")
        for ((index, itemPhoto) in listItemPhoto.withIndex()) {
            // Copied before the record is swapped, so that records not coming from the cache keep
            // the clip's current video data and type.
            val clone_2 = itemPhoto.itemPhotoData.itemVideoData.deepCopy()
            val typeClip = itemPhoto.itemPhotoData.typeClip
            itemPhoto.itemPhotoData = listItemPhotoData[index]
            // Cleared for every clip. In refreshBitmap, non-template clips then take no crop path
            // and only rebuild their draw bitmap, while template video clips get their rect back
            // from the template.
            itemPhoto.itemPhotoData.rectCrop = null
            if (!listItemPhotoData[index].itemVideoData.isFromCache) {
                itemPhoto.itemPhotoData.typeClip = typeClip
                itemPhoto.itemPhotoData.itemVideoData = clone_2
            }
            if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO) {
                // A template range with distinct bounds is used as the trim. Otherwise the trim
                // spans the whole clip from 0.
                if (itemPhoto.itemPhotoData.itemTemplateModel.durationStart != itemPhoto.itemPhotoData.itemTemplateModel.durationEnd) {
                    itemPhoto.itemPhotoData.itemVideoData.durationStart = itemPhoto.itemPhotoData.itemTemplateModel.durationStart
                    itemPhoto.itemPhotoData.itemVideoData.durationEnd = itemPhoto.itemPhotoData.itemTemplateModel.durationEnd
                } else {
                    val durationStartT = 0L
                    // totalFrame * FPS_TIME is converted to Long and then multiplied by 1000.
                    // Example: 75 frames with FPS_TIME 40 gives 3000, then 3000000.
                    val durationEndT = (itemPhoto.itemPhotoData.totalFrame * AppConfig.FPS_TIME)
                        .toLong() * 1000
                    itemPhoto.itemPhotoData.itemVideoData.durationStart = durationStartT
                    itemPhoto.itemPhotoData.itemVideoData.durationEnd = durationEndT
                }
                itemPhoto.bitmapTmp = null
                itemPhoto.cacheBitmapStart = null
                // isAddAudio keeps a clip from being registered twice when both this method and
                // checkAndAddMusicFromItem reach it.
                if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO
                    && !itemPhoto.isAddAudio
                    && itemPhoto.itemPhotoData.itemVideoData.isHasAudio
                ) {
                    itemPhoto.isAddAudio = true
                    // Unlike checkAndAddMusicFromItem, this passes the trim range just set, so the
                    // audio follows the restored trim.
                    mainEditorActivity.managerMusic?.addAudioOfVideo(
                        itemPhoto.itemPhotoData.itemVideoData.pathFileAudio,
                        itemPhoto.itemPhotoData.startIndexFrame,
                        itemPhoto.itemPhotoData.itemVideoData.durationStart,
                        itemPhoto.itemPhotoData.itemVideoData.durationEnd,
                        itemPhoto.itemPhotoData.idItemPhoto
                    ) {
                        MyLog.d(tag, "addAudioOfVideo ${itemPhoto.itemPhotoData.idItemPhoto}")
                    }
                    Thread.sleep(5)
                }
            }




            // Lowered so that a later cutBody picks this clip again instead of skipping it as
            // already processed.
            itemPhoto.itemPhotoData.isCalledCutBody = false
            refreshBitmap(index)
            // Integer progress for this half of the load. decodeBitmapDoBackground reports the
            // first 50 percent for non-NONE projects.
            val percent = totalPercent + (50f * (index + 1) / listItemPhoto.size).toInt()
            mainEditorActivity.updateMessagePopupLoading("$percent %")
        }
    }

    /**
     * Set by resetCanvasOfItemPhoto. While it is true, every initBitmapTransition call allocates a
     * new canvas-sized bitmap.
     */
    var isInitBitmapTransition = false
    /**
     * ARGB_8888 target the size of the frame canvas. Transitions are painted into it and then
     * copied onto the frame.
     */
    var bitmapTransition: Bitmap? = null

    /**
     * Allocates the transition bitmap and canvas from the size of the canvas passed in when none
     * exists yet or when reallocation was requested. It also starts the one-time project load once
     * clips exist.
     */
    private fun initBitmapTransition(canvasDraw: Canvas) {
        if (bitmapTransition == null || isInitBitmapTransition) {
            bitmapTransition = Bitmap.createBitmap(
                canvasDraw.width, canvasDraw.height, Bitmap.Config.ARGB_8888
            )
            canvasTransition = Canvas(bitmapTransition!!)
            MyLog.d(tag, "initBitmapTransition")
        }
        // The stored project is applied at the first draw that has the clips: a draw while they
        // are still being decoded would find no clip to apply it to.
        if (!isFirstInitBitmapTransition && listItemPhoto.isNotEmpty()) {
            isFirstInitBitmapTransition = true
            onInitDataFromProject.invoke()
        }
    }

    init {
        // Clears the shared static flag, so a new controller does not start with transition
        // rebuilds blocked by state left from another instance.
        isResetRatioVideo = false
    }


    /**
     * Recomputes each clip's output size and canvas after the frame canvas changes, then replaces
     * the transition bitmap with one sized to canvasDraw and asks initBitmapTransition to keep
     * reallocating.
     */
    fun resetCanvasOfItemPhoto(canvasDraw: Canvas) {
        for (groupPhoto in listItemPhoto) {
            groupPhoto.updateChangeR()
            groupPhoto.calculatorSizeBitmapOutput()
            groupPhoto.initCanvas()
            groupPhoto.bitmapOverlay
        }
        bitmapTransition = Bitmap.createBitmap(
            canvasDraw.width, canvasDraw.height, Bitmap.Config.ARGB_8888
        )
        canvasTransition = Canvas(bitmapTransition!!)
        isInitBitmapTransition = true
    }

    /**
     * Delegates to every clip in list order.
     */
    fun redrawAllBitmapThumbOfVideo() {
        for (groupPhoto in listItemPhoto) {
            groupPhoto.redrawAllBitmapThumbOfVideo()
        }
    }

    /**
     * Reset to -1 when no clip covers the drawn frame and after a delete.
     */
    var saveIndexBeforeItemPhoto = -1
    /**
     * Does nothing when no clip is under the playhead. Otherwise it forwards the event to that
     * clip and redraws at once. On a finger lift it also posts one redraw after timeDelay,
     * removing any earlier pending one, so quick lifts produce a single trailing redraw.
     */
    fun onTouch(event: MotionEvent) {
        val clipCurrent = getItemClipCurrent() ?: return
        clipCurrent.onTouch(event)
        refreshDraw(true)
        // ACTION_MASK strips the pointer index, so ACTION_POINTER_UP matches whichever finger
        // lifts.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                if (workRunnable != null) {
                    myHandler?.removeCallbacks(workRunnable!!)
                }
                workRunnable = Runnable {
                    refreshDraw(true)
                }
                myHandler!!.postDelayed(workRunnable!!, timeDelay)
            }
        }
    }

    /**
     * Holds list positions, not ids. Calls to hideIconTransitionOfItemPhotoPreviousById and
     * showIconTransitionPrevious have to pair up without the list changing in between, or the
     * stored positions name other clips.
     */
    var listIndexPhotoHideIconTransition = ArrayList<Int>()
    /**
     * Same pairing rule as above, for the hide and show calls made while a duration is being
     * dragged.
     */
    var listIndexItemPhotoNeedShowWhenTouchUp = ArrayList<Int>()


    /**
     * Hides only icons that are currently visible and records their positions. Calling it twice
     * before the show call records those positions twice.
     */
    fun hideAllIconTransitionWhenTouchChangeDuration() {
        for (i in listItemPhoto.indices) {
            if (listItemPhoto[i].isVisibleIconTransition) {
                listItemPhoto[i].layoutTransition?.visibility = View.GONE
                listIndexItemPhotoNeedShowWhenTouchUp.add(i)
            }
        }
    }

    /**
     * Restores every recorded icon and empties the record, so the next hide call starts fresh.
     */
    fun showAllIconTransitionWhenTouchChangeDuration() {
        for (i in listIndexItemPhotoNeedShowWhenTouchUp) {
            listItemPhoto[i].layoutTransition?.visibility = View.VISIBLE
        }
        listIndexItemPhotoNeedShowWhenTouchUp.clear()
    }

    /**
     * Hides the transition icon of the matching clip and of the clip before it. The matching clip
     * is recorded for restoring only when it is not last, so the last clip's icon stays hidden
     * after showIconTransitionPrevious.
     */
    fun hideIconTransitionOfItemPhotoPreviousById(idItemPhoto: String) {
        for (i in listItemPhoto.indices) {
            if (listItemPhoto[i].itemPhotoData.idItemPhoto == idItemPhoto) {
                listItemPhoto[i].layoutTransition?.visibility = View.GONE
                if (!isItemEndList(listItemPhoto[i])) {
                    listIndexPhotoHideIconTransition.add(i)
                }
                if (i - 1 > -1) {
                    listItemPhoto[i - 1].layoutTransition?.visibility = View.GONE
                    listIndexPhotoHideIconTransition.add(i - 1)
                }
            }
        }
    }

    fun showIconTransitionPrevious() {
        for (i in listIndexPhotoHideIconTransition) {
            listItemPhoto[i].layoutTransition?.visibility = View.VISIBLE
        }
        listIndexPhotoHideIconTransition.clear()
    }

    /**
     * Compares ids with the last clip, so a duplicate holding the same id would also count as
     * last. An empty list gives false.
     */
    fun isItemEndList(itemPhoto: ItemPhoto): Boolean {
        var result = false
        if (listItemPhoto.size == 0) {
            return false
        }
        if (listItemPhoto[listItemPhoto.size - 1].itemPhotoData.idItemPhoto == itemPhoto.itemPhotoData.idItemPhoto) {
            result = true
        }
        return result
    }

    /**
     * Acts on the clip covering CustomViewMain.indexFrame, and does nothing when no clip covers
     * it. flipVertical and rotate below follow the same pattern.
     */
    fun flipHorizontal() {
        val clipCurrent = getItemClipCurrent() ?: return
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemPhotoCurrent != null && clipCurrent != null &&
            indexItemPhotoCurrent in 0 until listItemPhoto.size
        ) {
            listItemPhoto[indexItemPhotoCurrent].flipHorizontal()
        }
    }

    fun flipVertical() {
        val clipCurrent = getItemClipCurrent() ?: return
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemPhotoCurrent != null && clipCurrent != null &&
            indexItemPhotoCurrent in 0 until listItemPhoto.size
        ) {
            listItemPhoto[indexItemPhotoCurrent].flipVertical()
        }
    }

    fun rotate() {
        val clipCurrent = getItemClipCurrent() ?: return
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemPhotoCurrent != null && clipCurrent != null &&
            indexItemPhotoCurrent in 0 until listItemPhoto.size
        ) {
            listItemPhoto[indexItemPhotoCurrent].rotate()
        }
    }



    /**
     * Shows loading, then on GlobalScope inserts the decoded clips next to the clip under the
     * playhead, registers their audio and hides loading. listItemPhoto is therefore changed off
     * the main thread.
     */
    fun addMorePhoto(listPathPhotoParam: ArrayList<String>) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            decodeBitmapDoBackground(
                listPathPhotoParam,
                true
            )
            checkAndAddMusicFromItem()
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Acts only for NONE projects. It registers the audio of each video clip that has audio, once,
     * with null trim bounds. For stored projects, iniData registers audio with the restored trim
     * instead.
     */
    private fun checkAndAddMusicFromItem() {
        if (mainEditorActivity.typeProject == TypeProjectVideo.NONE) {
            for (itemPhoto in listItemPhoto) {
                if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO
                    && !itemPhoto.isAddAudio
                    && itemPhoto.itemPhotoData.itemVideoData.isHasAudio
                ) {
                    itemPhoto.isAddAudio = true
                    mainEditorActivity.managerMusic?.addAudioOfVideo(
                        itemPhoto.itemPhotoData.itemVideoData.pathFileAudio,
                        itemPhoto.itemPhotoData.startIndexFrame,
                        null,
                        null,
                        itemPhoto.itemPhotoData.idItemPhoto
                    ) {
                    }
                    Thread.sleep(5)
                }
            }
        }
    }

    /**
     * True for every TEMPLATE clip, or when the stored record at the same position has a crop flag
     * and rect. decodeBitmapDoBackground then makes a 1x1 placeholder and leaves the real load to
     * refreshBitmap. Position i in the path list is assumed to match position i in the stored
     * records.
     */
    private fun checkIsMakeBitmapTrans(index: Int): Boolean {
        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
            return true
        }
        val listItemPhotoData =
            mainEditorActivity.videoData?.editor?.listItemPhotoData
        if (listItemPhotoData != null && index < listItemPhotoData.size) {
            val itemPhotoData = listItemPhotoData[index]
            if (itemPhotoData.isCropBitmap && itemPhotoData.rectCrop != null) {
                return true
            }
        }
        return false
    }

    /**
     * Decodes each path into a clip and inserts the new clips as one block, then waits up to 3000
     * ms on the photo manager's waitObject and restores the transition icons. It blocks on Glide's
     * submit().get() and on wait, so it has to run off the main thread. A path that fails to
     * decode gets no clip.
     */
    private fun decodeBitmapDoBackground(listPathPhotoParam: ArrayList<String>, isAddMore: Boolean) {
        MyLog.d(tag, "Start decodeBitmapDoBackground")
        var startTotalFrame = 0
        if (!listItemPhoto.isNullOrEmpty()) {
            // New clips continue numbering after the current last clip wherever they are inserted.
            // Ranges of clips inserted in the middle therefore start out past the end of the
            // timeline.
            startTotalFrame = listItemPhoto[listItemPhoto.size - 1].itemPhotoData.endIndexFrame + 1
        }

        val indexPhotoCurrent = getItemClipByIndexFrame(CustomViewMain.indexFrame)
        // Without adding more, or without a clip under the playhead, index stays at the list size
        // and the block is appended.
        var addTo: AddTo = AddTo.END
        var index = listItemPhoto.size
        if (isAddMore && indexPhotoCurrent != null) {
            // The first half of the clip under the playhead inserts before it, the second half
            // after it. Example: start 100 with 50 frames puts the midpoint at 125, so frame 110
            // inserts at the clip's position and frame 130 inserts at the position after it.
            addTo = if (CustomViewMain.indexFrame < indexPhotoCurrent.itemPhotoData.startIndexFrame + indexPhotoCurrent.itemPhotoData.totalFrame / 2) {
                AddTo.LEFT
            } else {
                AddTo.RIGHT
            }
            for ((i, itemPhoto) in listItemPhoto.withIndex()) {
                if (indexPhotoCurrent.itemPhotoData.idItemPhoto == itemPhoto.itemPhotoData.idItemPhoto) {
                    index = if (addTo == AddTo.LEFT) {
                        i
                    } else {
                        i + 1
                    }
                    break
                }
            }
        }

        // Clamps the insertion point to 0..size, as ArrayList.addAll(index, ...) requires.
        if (index > listItemPhoto.size) {
            index = listItemPhoto.size
        }
        if (index < 0) {
            index = 0
        }
        val listItemTmp = ArrayList<ItemPhoto>()
        val listPathPhoto = listPathPhotoParam
        val size = listPathPhoto.size
        // Stored projects report only the first half of the progress here, because iniData reports
        // the second half. New projects use the full 100.
        val percentMax = if (mainEditorActivity.typeProject != TypeProjectVideo.NONE) 50f else 100f
        val myPhotoFilter = PhotoFilter()
        val myVideoFilter = VideoFilter()
        for ((i, itemPath) in listPathPhoto.withIndex()) {
            // Floors the reported value at 1. Example with four paths and a maximum of 100: 1, 25,
            // 50, 75.
            var percent = (percentMax * (i) / size).toInt()
            if (percent < 1) {
                percent = 1
            }
            mainEditorActivity.updateMessagePopupLoading("$percent %")
            var itemPhoto: ItemPhoto? = null
            // A path accepted by neither filter stays VIDEO, so initVideo decides whether it
            // becomes a clip.
            var type: TypeClip = TypeClip.VIDEO
            if (myPhotoFilter.accept(itemPath)) {
                type = TypeClip.PHOTO
            } else if (myVideoFilter.accept(itemPath)) {
                type = TypeClip.VIDEO
            }
            when (type) {
                TypeClip.PHOTO -> {
                    try {
                        var bitmap: Bitmap?
                        if (isAddMore || !checkIsMakeBitmapTrans(i)) {
                            bitmap = try {
                                // DiskCacheStrategy.NONE writes no cache copy. A load failure
                                // becomes null, and the fallback branch below handles it.
                                Glide.with(mainEditorActivity)
                                    .asBitmap()
                                    .load(itemPath)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .submit().get()
                            } catch (ex: Exception) {
                                null
                            }
                            bitmap?.let {
                                MyLog.d(
                                    "COMPRESS_BITMAP",
                                    "bitmap.w.h: [" + it.width + "," + it.height + "] pathFile = $itemPath"
                                )
                                // Rotated by ExtraUtils.autoRotateBitmapNoHandle using the file
                                // path, then capped by scaleBitmapItemPhoto with its default
                                // limit.
                                bitmap = ExtraUtils.autoRotateBitmapNoHandle(it, itemPath)
                                bitmap = scaleBitmapItemPhoto(bitmap!!)
                                MyLog.d(
                                    "COMPRESS_BITMAP",
                                    "Scale w.h: [" + bitmap!!.width + "," + bitmap!!.height + "]"
                                )
                            } ?: run {
                                // On a failed load with stored project data, a black bitmap at the
                                // stored size with centred white text takes the clip's place.
                                // Without stored data the bitmap stays null and no clip is made. A
                                // stored list shorter than the paths throws here, and the catch
                                // below drops the clip.
                                if (mainEditorActivity.videoData != null) {
                                    bitmap = Bitmap.createBitmap(
                                        mainEditorActivity.videoData!!.editor.listItemPhotoData[i]
                                            .widthBitmap,
                                        mainEditorActivity.videoData!!.editor.listItemPhotoData[i]
                                            .heightBitmap,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    val bitmapCrop = bitmap!!
                                    val canvas = Canvas(bitmapCrop)
                                    canvas.drawColor(Color.BLACK)
                                    val textPaint =
                                        TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
                                    textPaint.color = Color.WHITE
                                    textPaint.textSize = ExtraUtils.convertDpToPixel(12f, mainEditorActivity)
                                    textPaint.textAlign = Paint.Align.CENTER
                                    val xPos: Int = canvas.width / 2
                                    // Centres the text vertically. ascent is negative, so
                                    // subtracting half of descent plus ascent moves the baseline
                                    // below the middle by half the text height.
                                    val yPos = (canvas.height / 2 - (textPaint.descent()
                                            + textPaint.ascent()) / 2).toInt()
                                    canvas.drawText(
                                        "Clip has been removed",
                                        xPos.toFloat(),
                                        yPos.toFloat(),
                                        textPaint
                                    )
                                }
                            }
                        } else {
                            // Placeholder bitmap, the real one is loaded later by refreshBitmap
                            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                        }
                        if (bitmap != null) {
                            itemPhoto = ItemPhoto(mainEditorActivity)
                            itemPhoto.init(bitmap!!, itemPath)
                            // Each clip starts one frame after the previous new clip ends, which
                            // keeps the inserted block contiguous within itself.
                            itemPhoto.calculateIndexFrame(startTotalFrame)
                            startTotalFrame = itemPhoto.itemPhotoData.endIndexFrame + 1
                            listItemTmp.add(itemPhoto)
                        }
                    } catch (ex: Exception) {
                        MyLog.e("decodeBitmapDoBackground", "decodeBitmapDoBackground ex = $ex")
                    }
                }
                TypeClip.VIDEO -> {
                    itemPhoto = ItemPhoto(mainEditorActivity)
                    // A false return from initVideo skips the path without moving startTotalFrame.
                    if (itemPhoto.initVideo(itemPath, startTotalFrame)) {
                        startTotalFrame = itemPhoto.itemPhotoData.endIndexFrame + 1
                        listItemTmp.add(itemPhoto)
                    }
                }
                else -> {
                }
            }
        }

        // One insert at the chosen position keeps the new clips in path order.
        this.listItemPhoto.addAll(index, listItemTmp)
        // A fresh load hands the whole list to the layout, while adding more hands over only the
        // new clips with their insertion index.
        if (!isAddMore) {
            mainEditorActivity.customViewMain.managerPhotos?.addLayoutItemClipToLayoutListPhotos(
                listItemPhoto,
                isAddMore,
                index
            )
        } else {
            mainEditorActivity.customViewMain.managerPhotos?.addLayoutItemClipToLayoutListPhotos(
                listItemTmp,
                isAddMore,
                index
            )
        }
        // Blocks up to 3000 ms unless the photo manager notifies waitObject sooner. managerPhotos
        // must exist here.
        synchronized(mainEditorActivity.customViewMain.managerPhotos!!.waitObject) {
            mainEditorActivity.customViewMain.managerPhotos!!.waitObject.wait(3000)
        }
        MyLog.e(
            "LOG_THREAD",
            "decodeBitmapDoBackground DONE Thread name = ${Thread.currentThread().name}"
        )
        // Runs whether or not anything was added.
        hideLayoutTransitionEnd()
    }

    /**
     * Shows every clip's transition icon, then forces the last clip's transition to NONE and makes
     * its icon invisible, since no clip follows it. runOnUiThread is used because views are
     * changed.
     */
    fun hideLayoutTransitionEnd() {
        mainEditorActivity.runOnUiThread {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.layoutTransition?.visibility = View.VISIBLE
            }

            if (listItemPhoto.size != 0) {
                listItemPhoto[listItemPhoto.size - 1].itemPhotoData.itemDataTransition?.typeTransition =
                    TypeTransition.NONE(TypeTransitionNONE.NONE)
                listItemPhoto[listItemPhoto.size - 1].layoutTransition?.visibility = View.INVISIBLE
            }
        }
    }


    /**
     * Reads the image bounds first, then decodes with a power-of-two sample size and lets density
     * scaling reach a width of at most 1080. Example: width 4000 gives sample 2, so the decode is
     * 2000 wide, and inTargetDensity 2160 over inDensity 4000 scales it by 0.54 to 1080.
     */
    private fun decodeScaledBitmap(image: Uri): Bitmap? {
        val widthScreen = 1080

        val widthImage = getImageSize(image).width
        var bitmap: Bitmap? = null
        val widthImageScale = min(widthScreen, widthImage)
        val sampleSize = calculateSampleSize(widthImage, widthImageScale)
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inDensity = widthImage
            inTargetDensity = widthImageScale * sampleSize
        }
        val fd = mainEditorActivity.contentResolver.openInputStream(image)!!
        bitmap = BitmapFactory.decodeStream(fd, null, options)
        // After a density-scaled decode the bitmap carries the target density, so it is reset to
        // the display density.
        bitmap?.density = mainEditorActivity.resources.displayMetrics.densityDpi
        return bitmap
    }


    /**
     * With inJustDecodeBounds no pixels are decoded and only the out fields are filled. If the
     * stream cannot be decoded, outWidth and outHeight are -1.
     */
    private fun getImageSize(image: Uri): Size {
        val fd = mainEditorActivity.contentResolver.openInputStream(image)!!
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeStream(fd, null, options)

        return Size(options.outWidth, options.outHeight)
    }

    /**
     * Returns the input unchanged when it is null or a target side is zero or negative. Otherwise
     * it returns a filtered copy stretched to exactly the given size.
     */
    private fun getResizedBitmap(bm: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        var bitmapResized = bm
        if (bm != null && newHeight > 0 && newWidth > 0) {
            val width = bm.width
            val height = bm.height
            val matrix = Matrix()
            matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)
            bitmapResized = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
        }
        return bitmapResized
    }

    /**
     * Scales the longer side to size and keeps the ratio. Example: 1200x800 with size 600 gives a
     * ratio of 1.5, so the result is 600x400. Square and portrait images take the second branch.
     */
    fun getBitmapInResize(bitmap: Bitmap, size: Int): Bitmap? {
        val ratio = bitmap.width.toFloat() / bitmap.height
        return if (bitmap.width > bitmap.height) {
            getResizedBitmap(bitmap, size, (size / ratio).toInt())
        } else {
            getResizedBitmap(bitmap, (size * ratio).toInt(), size)
        }
    }

    /**
     * Every clip but the last whose transition came from a theme is set to NONE and rebuilt.
     * User-applied transitions are kept. The list must not be empty, because the last-clip step
     * indexes size - 1.
     */
    fun removeAllTransitionWithThemeData() {
        val endIndex = listItemPhoto.size - 2
        if (endIndex >= 0) {
            for (i in 0..endIndex) {
                val itemDataTransition = listItemPhoto[i].itemPhotoData.itemDataTransition
                if (itemDataTransition != null && itemDataTransition.typeUserApplyTransitionFrom == TypeUserApplyTransitionFrom.SET_FROM_THEME) {
                    itemDataTransition.typeTransition =
                        TypeTransition.NONE(TypeTransitionNONE.NONE)
                    initDataTransition(
                        mainEditorActivity,
                        listItemPhoto[i],
                        true,
                        false
                    )
                }

            }
        }
        reCalculateIndexFrame()
        listItemPhoto[listItemPhoto.size - 1].itemPhotoData.itemDataTransition?.typeTransition =
            TypeTransition.NONE(TypeTransitionNONE.NONE)
    }

    /**
     * Theme-applied transforms are reset, but the transform data of every clip is rebuilt,
     * including clips whose transforms came from the user.
     */
    fun removeAllTransformWithThemeData() {
        for (i in 0 until listItemPhoto.size) {
            if (listItemPhoto[i].itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME) {
                listItemPhoto[i].resetAllTransform()
            }
            initDataTransform(listItemPhoto[i], true)
        }
    }

    /**
     * A theme blur in 1..25 overwrites every clip's blur. 0 or anything above 25 leaves all clips
     * unchanged.
     */
    fun applyAllPropertyItemPhotoWithThemeData(itemThemeData: ItemThemeData) {
        for (itemPhoto in listItemPhoto) {
            // background blur
            if (1 <= itemThemeData.itemPhotoData.blurBackground
                && itemThemeData.itemPhotoData.blurBackground < 26
            ) {
                itemPhoto.itemPhotoData.blurBackground =
                    itemThemeData.itemPhotoData.blurBackground
            }
        }
    }

    /**
     * SEQUENCE cycles the theme's transforms over the clips. START_LOOP_END does the same cycling,
     * then sets the first clip from the first entry and the last clip from the last entry. In that
     * case listTransform and listItemPhoto must both be non-empty, or the direct indexing throws.
     */
    fun applyAllTransformWithThemeData(itemThemeData: ItemThemeData) {
        if (itemThemeData.typeThemeTransform ==
            TypeThemeTransitionAndTransform.SEQUENCE
        ) {
            applyAllTransformWithThemeDataTypeSequence(itemThemeData)
        } else if (itemThemeData.typeThemeTransform ==
            TypeThemeTransitionAndTransform.START_LOOP_END
        ) {
            applyAllTransformWithThemeDataTypeSequence(itemThemeData)
            var index = 0
            var itemDataTransform: ItemThemeTransformData =
                (itemThemeData.listTransform[index])
            var itemPhoto = listItemPhoto[index]

            // Clips whose transform came from the user are left alone in this and the last-clip
            // block.
            if (itemPhoto.itemPhotoData.typeUserApplyTransformFrom
                != TypeUserApplyTransformFrom.SET_FROM_USER_APPLY
            ) {
                // Each clip receives at most one kind, tried in the order in, out, combo: the
                // first entry kind that is not NONE and whose slot on the clip is NONE or
                // theme-owned. Its time is set to the clip's duration, so the transform covers the
                // whole clip.
                if (itemDataTransform.typeTransformIn != TypeTransformIn.NONE
                    && (itemPhoto.itemPhotoData.typeTransformIn == TypeTransformIn.NONE
                            || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                ) {
                    itemPhoto.resetAllTransform()
                    itemPhoto.itemPhotoData.typeTransformIn = itemDataTransform.typeTransformIn
                    itemPhoto.itemPhotoData.timeTransformIn = itemPhoto.itemPhotoData.duration
                    itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                        TypeUserApplyTransformFrom.SET_FROM_THEME
                } else if (itemDataTransform.typeTransformOut != TypeTransformOut.NONE
                    && (itemPhoto.itemPhotoData.typeTransformOut == TypeTransformOut.NONE
                            || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                ) {
                    itemPhoto.resetAllTransform()
                    itemPhoto.itemPhotoData.typeTransformOut = itemDataTransform.typeTransformOut
                    itemPhoto.itemPhotoData.timeTransformOut = itemPhoto.itemPhotoData.duration
                    itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                        TypeUserApplyTransformFrom.SET_FROM_THEME
                } else if (itemDataTransform.typeTransformCombo != TypeTransformCombo.NONE
                    && (itemPhoto.itemPhotoData.typeTransformCombo == TypeTransformCombo.NONE
                            || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                ) {
                    itemPhoto.resetAllTransform()
                    itemPhoto.itemPhotoData.typeTransformCombo =
                        itemDataTransform.typeTransformCombo
                    itemPhoto.itemPhotoData.timeTransformCombo =
                        itemPhoto.itemPhotoData.duration
                    itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                        TypeUserApplyTransformFrom.SET_FROM_THEME
                }
                initDataTransform(itemPhoto, true)
            }

            // With a single clip, the first and last clip are the same, so the last entry
            // overwrites what the first entry just set.
            index = itemThemeData.listTransform.size - 1
            itemDataTransform = (itemThemeData.listTransform[index])
            itemPhoto = listItemPhoto[listItemPhoto.size - 1]

            if (itemPhoto.itemPhotoData.typeUserApplyTransformFrom
                != TypeUserApplyTransformFrom.SET_FROM_USER_APPLY
            ) {
                if (itemDataTransform.typeTransformIn != TypeTransformIn.NONE
                    && (itemPhoto.itemPhotoData.typeTransformIn == TypeTransformIn.NONE
                            || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                ) {
                    itemPhoto.resetAllTransform()
                    itemPhoto.itemPhotoData.typeTransformIn = itemDataTransform.typeTransformIn
                    itemPhoto.itemPhotoData.timeTransformIn = itemPhoto.itemPhotoData.duration
                    itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                        TypeUserApplyTransformFrom.SET_FROM_THEME
                } else if (itemDataTransform.typeTransformOut != TypeTransformOut.NONE
                    && (itemPhoto.itemPhotoData.typeTransformOut == TypeTransformOut.NONE
                            || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                ) {
                    itemPhoto.resetAllTransform()
                    itemPhoto.itemPhotoData.typeTransformOut = itemDataTransform.typeTransformOut
                    itemPhoto.itemPhotoData.timeTransformOut = itemPhoto.itemPhotoData.duration
                    itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                        TypeUserApplyTransformFrom.SET_FROM_THEME
                } else if (itemDataTransform.typeTransformCombo != TypeTransformCombo.NONE
                    && (itemPhoto.itemPhotoData.typeTransformCombo == TypeTransformCombo.NONE
                            || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                ) {
                    itemPhoto.resetAllTransform()
                    itemPhoto.itemPhotoData.typeTransformCombo =
                        itemDataTransform.typeTransformCombo
                    itemPhoto.itemPhotoData.timeTransformCombo =
                        itemPhoto.itemPhotoData.duration
                    itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                        TypeUserApplyTransformFrom.SET_FROM_THEME
                }
                initDataTransform(itemPhoto, true)
            }
        }
    }

    /**
     * Hands out the theme's transforms in order to clips not set by the user, wrapping around at
     * the end. User-set clips consume no entry. Example with three entries and clips A (user), B,
     * C, D, E: B gets 0, C gets 1, D gets 2, E gets 0.
     */
    private fun applyAllTransformWithThemeDataTypeSequence(itemThemeData: ItemThemeData) {
        if (itemThemeData.typeThemeTransform ==
            TypeThemeTransitionAndTransform.SEQUENCE
            || itemThemeData.typeThemeTransform ==
            TypeThemeTransitionAndTransform.START_LOOP_END
        ) {
            if (itemThemeData.listTransform.size != 0) {
                var indexTransformSequence = 0
                for (itemPhoto in listItemPhoto) {
                    if (itemPhoto.itemPhotoData.typeUserApplyTransformFrom
                        == TypeUserApplyTransformFrom.SET_FROM_USER_APPLY
                    ) {
                        continue
                    }
                    if (indexTransformSequence >= itemThemeData.listTransform.size) {
                        indexTransformSequence = 0
                    }
                    val itemDataTransform: ItemThemeTransformData =
                        (itemThemeData.listTransform[indexTransformSequence])
                    if (itemDataTransform.typeTransformIn != TypeTransformIn.NONE
                        && (itemPhoto.itemPhotoData.typeTransformIn == TypeTransformIn.NONE
                                || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                    ) {
                        itemPhoto.resetAllTransform()
                        itemPhoto.itemPhotoData.typeTransformIn = itemDataTransform.typeTransformIn
                        itemPhoto.itemPhotoData.timeTransformIn = itemPhoto.itemPhotoData.duration
                        itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                            TypeUserApplyTransformFrom.SET_FROM_THEME
                    } else if (itemDataTransform.typeTransformOut != TypeTransformOut.NONE
                        && (itemPhoto.itemPhotoData.typeTransformOut == TypeTransformOut.NONE
                                || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                    ) {
                        itemPhoto.resetAllTransform()
                        itemPhoto.itemPhotoData.typeTransformOut = itemDataTransform.typeTransformOut
                        itemPhoto.itemPhotoData.timeTransformOut = itemPhoto.itemPhotoData.duration
                        itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                            TypeUserApplyTransformFrom.SET_FROM_THEME
                    } else if (itemDataTransform.typeTransformCombo != TypeTransformCombo.NONE
                        && (itemPhoto.itemPhotoData.typeTransformCombo == TypeTransformCombo.NONE
                                || itemPhoto.itemPhotoData.typeUserApplyTransformFrom == TypeUserApplyTransformFrom.SET_FROM_THEME)
                    ) {
                        itemPhoto.resetAllTransform()
                        itemPhoto.itemPhotoData.typeTransformCombo =
                            itemDataTransform.typeTransformCombo
                        itemPhoto.itemPhotoData.timeTransformCombo =
                            itemPhoto.itemPhotoData.duration
                        itemPhoto.itemPhotoData.typeUserApplyTransformFrom =
                            TypeUserApplyTransformFrom.SET_FROM_THEME
                    }
                    // Runs for every clip not set by the user, even one whose slots were
                    // user-owned and so were left unchanged.
                    initDataTransform(itemPhoto, true)
                    indexTransformSequence += 1
                }
            }
        }
    }

    /**
     * Resets and rebuilds the pair of every clip, in the same order as onInitDataFromProject. It
     * does not touch isResetRatioVideo, so while that flag is set every rebuild here is skipped.
     */
    fun iniTransitionWhenRatioVideoChange(isSave: Boolean) {
        val endIndex = listItemPhoto.size
        for (i in 0 until endIndex) {
            if (listItemPhoto.size > i + 1) {
                listItemPhoto[i + 1].resetBitmapTransition()
            }
            listItemPhoto[i].resetBitmapTransition()
            initDataTransition(
                mainEditorActivity,
                listItemPhoto[i],
                true,
                false
            )
        }
    }

    /**
     * Gives every clip but the last its own clone of itemDataCurrent with the given time, rebuilds
     * each pair, recalculates the frame ranges, and sets the last clip to NONE. itemDataCurrent
     * must be non-null when there are two or more clips, and the list must not be empty.
     */
    fun applyAllTransition(itemDataCurrent: ItemDataTransition?, time: Int) {
        val endIndex = listItemPhoto.size - 2
        if (endIndex >= 0) {
            for (i in 0..endIndex) {
                listItemPhoto[i].itemPhotoData.itemDataTransition =
                    itemDataCurrent!!.clone()
                listItemPhoto[i].itemPhotoData.itemDataTransition!!.timeTransitionCurrent =
                    time
                MyLog.d("initDataTransition", "index = " + i)
                mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos!!
                initDataTransition(
                    mainEditorActivity,
                    listItemPhoto[i],
                    true,
                    false
                )
            }
        }
        reCalculateIndexFrame()
        listItemPhoto[listItemPhoto.size - 1].itemPhotoData.itemDataTransition?.typeTransition =
            TypeTransition.NONE(TypeTransitionNONE.NONE)
    }

    /**
     * Copies theme transitions into clips whose transitions were not set by the user. SEQUENCE
     * cycles listTransition over the transitions between clips. START_LOOP_END fills them all with
     * the middle entry, then sets the first transition from entry 0 and the last from entry 2.
     * Frame ranges are recalculated at the end, which requires a non-empty list.
     */
    fun applyAllTransitionWithThemeData(itemThemeData: ItemThemeData) {
        if (itemThemeData.typeThemeTransition ==
            TypeThemeTransitionAndTransform.SEQUENCE
        ) {
            val endIndex = listItemPhoto.size - 2
            if (endIndex >= 0) {
                var indexTransitionSequence = 0
                for (i in 0..endIndex) {
                    val itemDataTransitionCurrent: ItemDataTransition? =
                        listItemPhoto[i].itemPhotoData.itemDataTransition
                    if (itemDataTransitionCurrent?.typeUserApplyTransitionFrom
                        == TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY
                    ) {
                        continue
                    }
                    // An empty listTransition still makes the read below throw after this wrap to
                    // 0.
                    if (indexTransitionSequence >= itemThemeData.listTransition.size) {
                        indexTransitionSequence = 0
                    }
                    // The cast throws if a theme entry is not an ItemDataTransition.
                    val itemDataTransition =
                        (itemThemeData.listTransition[indexTransitionSequence]) as ItemDataTransition
                    // Only clips with no transition yet, or with a theme-owned one, are
                    // overwritten. The counter still advances for every non-user clip, so the
                    // entry a clip gets depends only on its place among non-user clips.
                    if (itemDataTransitionCurrent != null
                        && (itemDataTransitionCurrent.typeTransition == TypeTransition.NONE(
                            TypeTransitionNONE.NONE
                        )
                                || itemDataTransitionCurrent.typeUserApplyTransitionFrom == TypeUserApplyTransitionFrom.SET_FROM_THEME)
                    ) {
                        // Type, folder and draw mode are copied instead of the whole object, so
                        // per-clip fields such as the time are kept.
                        itemDataTransitionCurrent.typeTransition =
                            itemDataTransition.typeTransition
                        itemDataTransitionCurrent.pathFolderOfTransition =
                            itemDataTransition.pathFolderOfTransition
                        itemDataTransitionCurrent.modeDraw = itemDataTransition.modeDraw
                        itemDataTransitionCurrent.typeUserApplyTransitionFrom =
                            TypeUserApplyTransitionFrom.SET_FROM_THEME
                        initDataTransition(
                            mainEditorActivity,
                            listItemPhoto[i],
                            true,
                            false
                        )
                        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition?.loadListBitmap(
                            itemDataTransitionCurrent,
                            mainEditorActivity,
                            false
                        )
                    }
                    indexTransitionSequence++
                }
            }
        } else if (itemThemeData.typeThemeTransition ==
            TypeThemeTransitionAndTransform.START_LOOP_END
        ) {
            // Entries mean 0 = first transition, 1 = every middle one, 2 = the last. Any other
            // count is logged and no transition is changed, but the frame ranges are still
            // recalculated below.
            if (itemThemeData.listTransition.size != 3) {
                Log.e(
                    "THEMES",
                    "applyAllTransitionWithThemeData error TypeThemeTransition.START_LOOP_END list size transition != 3"
                )
            } else {
                val endIndex = listItemPhoto.size - 2
                if (endIndex >= 0) {
                    for (i in 0..endIndex) {
                        val itemDataTransitionCurrent: ItemDataTransition? =
                            listItemPhoto[i].itemPhotoData.itemDataTransition
                        if (itemDataTransitionCurrent?.typeUserApplyTransitionFrom
                            == TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY
                        ) {
                            continue
                        }
                        val index = 1
                        val itemDataTransition =
                            (itemThemeData.listTransition[index]) as ItemDataTransition
                        if (itemDataTransitionCurrent != null
                            && (itemDataTransitionCurrent.typeTransition == TypeTransition.NONE(
                                TypeTransitionNONE.NONE
                            )
                                    || itemDataTransitionCurrent.typeUserApplyTransitionFrom == TypeUserApplyTransitionFrom.SET_FROM_THEME)
                        ) {
                            itemDataTransitionCurrent.typeTransition =
                                itemDataTransition.typeTransition
                            itemDataTransitionCurrent.pathFolderOfTransition =
                                itemDataTransition.pathFolderOfTransition
                            itemDataTransitionCurrent.modeDraw = itemDataTransition.modeDraw
                            itemDataTransitionCurrent.typeUserApplyTransitionFrom =
                                TypeUserApplyTransitionFrom.SET_FROM_THEME
                            initDataTransition(
                                mainEditorActivity,
                                listItemPhoto[i],
                                true,
                                false
                            )
                            mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition?.loadListBitmap(
                                itemDataTransitionCurrent,
                                mainEditorActivity,
                                false
                            )
                        }
                    }
                }

                // A clip with no transition data fails both equality tests here, so the !! below
                // is reached only with data present.
                run {
                    val index = 0
                    val itemDataTransition = (itemThemeData.listTransition[index]) as ItemDataTransition
                    val itemDataTransitionCurrent: ItemDataTransition? =
                            listItemPhoto[index].itemPhotoData.itemDataTransition
                    if (itemDataTransitionCurrent?.typeUserApplyTransitionFrom
                        != TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY &&
                        (itemDataTransitionCurrent?.typeTransition == TypeTransition.NONE(
                            TypeTransitionNONE.NONE
                        )
                                || itemDataTransitionCurrent?.typeUserApplyTransitionFrom
                                == TypeUserApplyTransitionFrom.SET_FROM_THEME)
                    ) {
                        itemDataTransitionCurrent!!.typeTransition =
                            itemDataTransition.typeTransition
                        itemDataTransitionCurrent.pathFolderOfTransition =
                            itemDataTransition.pathFolderOfTransition
                        itemDataTransitionCurrent.modeDraw = itemDataTransition.modeDraw
                        itemDataTransitionCurrent.typeUserApplyTransitionFrom =
                            TypeUserApplyTransitionFrom.SET_FROM_THEME
                        initDataTransition(mainEditorActivity, listItemPhoto[index], true, false)
                        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition?.loadListBitmap(
                            itemDataTransitionCurrent,
                            mainEditorActivity,
                            false
                        )
                    }
                }

                // Applies only with more than three clips. With three clips, the transition of
                // clip 1 keeps the middle entry. With four, clip 2 (size - 2, the last clip that
                // has a successor) gets entry 2.
                if (listItemPhoto.size > 3) {
                    val index = 2
                    val itemDataTransition = (itemThemeData.listTransition[index]) as ItemDataTransition
                    val mIndex = listItemPhoto.size - 2
                    val itemDataTransitionCurrent: ItemDataTransition? =
                        listItemPhoto[mIndex].itemPhotoData.itemDataTransition
                    if (itemDataTransitionCurrent != null
                        && (itemDataTransitionCurrent.typeUserApplyTransitionFrom
                                != TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY) &&
                        (itemDataTransitionCurrent.typeTransition == TypeTransition.NONE(
                            TypeTransitionNONE.NONE
                        )
                                || itemDataTransitionCurrent.typeUserApplyTransitionFrom
                                == TypeUserApplyTransitionFrom.SET_FROM_THEME)
                    ) {
                        itemDataTransitionCurrent.typeTransition =
                            itemDataTransition.typeTransition
                        itemDataTransitionCurrent.pathFolderOfTransition =
                            itemDataTransition.pathFolderOfTransition
                        itemDataTransitionCurrent.modeDraw = itemDataTransition.modeDraw
                        itemDataTransitionCurrent.typeUserApplyTransitionFrom =
                            TypeUserApplyTransitionFrom.SET_FROM_THEME
                        initDataTransition(mainEditorActivity, listItemPhoto[mIndex], true, false)
                        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition?.loadListBitmap(
                            itemDataTransitionCurrent,
                            mainEditorActivity,
                            false
                        )
                    }
                }
            }
        }
        reCalculateIndexFrame()
        listItemPhoto[listItemPhoto.size - 1].itemPhotoData.itemDataTransition?.typeTransition =
            TypeTransition.NONE(TypeTransitionNONE.NONE)
    }

    /**
     * The centre-crop and centre-inside flags are kept mutually exclusive, then the clip's draw
     * bitmap is rebuilt and the frame redrawn. Nothing happens when no clip is under the playhead.
     */
    fun onCenterCrop() {
        val clipCurrent = getItemClipCurrent() ?: return
        clipCurrent.itemPhotoData.isCenterCrop = true
        clipCurrent.itemPhotoData.isCenterInside = false
        clipCurrent.makeBitmapDraw()
        refreshDraw()
    }

    fun onCenterInside() {
        val clipCurrent = getItemClipCurrent() ?: return
        clipCurrent.itemPhotoData.isCenterCrop = false
        clipCurrent.itemPhotoData.isCenterInside = true
        clipCurrent.makeBitmapDraw()
        refreshDraw()
    }

    /**
     * Asks the camera render thread to redraw the frame at the playhead, with isUpdateIndexFrame
     * lowered only during that request. Nothing is requested when cameraGThread is null.
     */
    fun refreshDraw(isRefresh: Boolean = false) {
        mainEditorActivity.customViewMain.isUpdateIndexFrame = false
        mainEditorActivity.cameraGSurfaceView.cameraGThread?.refreshDraw(CustomViewMain.indexFrame)
        mainEditorActivity.customViewMain.isUpdateIndexFrame = true
    }

    /**
     * Rebuilds every clip's draw bitmap on GlobalScope with loading shown. Unlike onCenterCrop, it
     * requests no redraw.
     */
    fun applyCenterCropForAll() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.itemPhotoData.isCenterCrop = true
                itemPhoto.itemPhotoData.isCenterInside = false
                itemPhoto.makeBitmapDraw()
            }
            mainEditorActivity.hideLoading()
        }
    }

    fun applyCenterInsideForAll() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.itemPhotoData.isCenterCrop = false
                itemPhoto.itemPhotoData.isCenterInside = true
                itemPhoto.makeBitmapDraw()
            }
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Refuses while at most one clip remains and shows a message on the UI thread. Otherwise it
     * removes the clip under the playhead on GlobalScope, destroys it, clears the cached
     * transition pair, recalculates the frame ranges, restores the icons and passes the removed
     * index to onDeleteSuccess, which runs on the coroutine's thread.
     */
    fun deletedItemPhotoCurrent(onDeleteSuccess: (Int) -> Unit) {
        if (listItemPhoto.size <= 1) {
            mainEditorActivity.runOnUiThread {
                T.show(R.string.message_not_allow_deleted_item_photo)
            }
            return
        }
        val itemPhotoCurrent = getItemClipByIndexFrame(CustomViewMain.indexFrame) ?: return
        val indexItemClipByIndexFrame = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemClipByIndexFrame != null && itemPhotoCurrent != null) {
            mainEditorActivity.showLoading()
            GlobalScope.launch {
                MyLog.d(tag, "--------------- listItemPhoto.size = ${listItemPhoto.size}")
                var isRemoveItemPhoto = false
                isRemoveItemPhoto = listItemPhoto.remove(itemPhotoCurrent)
                itemPhotoCurrent.destroy()
                MyLog.d(tag, "deletedItemPhotoCurrent isRemoveItemPhoto = $isRemoveItemPhoto")
                MyLog.d(tag, "--------------- listItemPhoto.size = ${listItemPhoto.size}")
                // A lone remaining clip has nothing to transition into, so its type becomes NONE
                // and its adapter position 0.
                if (listItemPhoto.size == 1) { // after remove
                    listItemPhoto[0].itemPhotoData.itemDataTransition?.typeTransition =
                        TypeTransition.NONE(TypeTransitionNONE.NONE)
                    listItemPhoto[0].itemPhotoData.itemDataTransition?.positionTransitionInAdapter =
                        0
                }
                // The clip is destroyed even when remove reports false, but the ranges and the
                // callback are updated only on a real removal.
                if (isRemoveItemPhoto) {
                    saveIndexBeforeItemPhoto = -1
                    pairTransition = null
                    reCalculateIndexFrame()
                    hideLayoutTransitionEnd()
                    onDeleteSuccess(indexItemClipByIndexFrame)
                }
                mainEditorActivity.hideLoading()
            }
        }
    }

    /**
     * Inserts the clone right after the clip under the playhead, renumbers frames, adds its layout
     * and resets the icons. Nothing happens when there is no current clip or clone_2 returns null.
     * It runs on the caller's thread.
     */
    fun duplicateItemPhotoCurrent() {
        val index = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame) ?: return
        val itemPhoto = getItemClipByIndexClip(index) ?: return
        val newItemPhoto = itemPhoto.clone_2() ?: return
        listItemPhoto.add(index + 1, newItemPhoto)
        reCalculateIndexFrame()
        mainEditorActivity.customViewMain.managerPhotos?.addLayoutItemPhotoToLayoutListPhotos(
            newItemPhoto,
            index + 1
        )
        hideLayoutTransitionEnd()
    }

    fun splitItemClipCurrent() {
        // Both values are taken before launching, so the split uses the clip that was under the
        // playhead when the command was given.
        val itemClip = getItemClipByIndexFrame(CustomViewMain.indexFrame)
        val indexItemClipCurrent = getIndexItemClipCurrent()
        if (indexItemClipCurrent != null && itemClip != null) {
            mainEditorActivity.showLoading()
            GlobalScope.launch {
                // Cuts the clip at the playhead into two parts (ControllerPhotosSplitItemClipCurrent),
                // which hides the loading itself.
                splitItemClipCurrent(itemClip, indexItemClipCurrent)
            }
        }
    }

    /**
     * Applies the current clip's adjustment to every other photo clip on GlobalScope, skipping
     * video clips. With a filter group, each clip's input is rebuilt, run through that group by
     * GPUImage, and given a clone of the adjustment data. Without one, each clip gets default
     * adjustment data and a rebuilt draw bitmap.
     */
    fun applyAllAdjust() {
        val currentItemClip = getItemClipByIndexFrame(CustomViewMain.indexFrame)
        val indexItemClip = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemClip == null || currentItemClip == null) return
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                if (itemPhoto == currentItemClip) continue
                if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO) continue
                if (currentItemClip.filterGroup != null) {
                    itemPhoto.makeBitmapInput()
                    itemPhoto.makeBitmapInputFilter()
                    val gpuImage = GPUImage(mainEditorActivity)
                    gpuImage.setImage(itemPhoto.bitmapInput)
                    gpuImage.setFilter(currentItemClip.filterGroup!!)
                    itemPhoto.bitmapInput = gpuImage.bitmapWithFilterApplied
                    itemPhoto.drawBitmapInputToBitmapDraw()
                    itemPhoto.itemPhotoData.objDataAdjust = currentItemClip.itemPhotoData.objDataAdjust.clone()
                } else {
                    itemPhoto.itemPhotoData.objDataAdjust = ObjDataAdjust()
                    itemPhoto.makeBitmapDraw()
                }
            }
            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }

    /**
     * Applies gpuImageFilter to every other photo clip on GlobalScope, skipping video clips. The
     * same filter instance is assigned to every clip, along with position and progress. A null
     * filter clears the filter, resets both values to 0 and rebuilds each draw bitmap.
     */
    fun applyAllFilter(gpuImageFilter: GPUImageFilter?, position: Int, progress: Int) {
        val currentItemClip = getItemClipByIndexFrame(CustomViewMain.indexFrame)
        val indexItemClip = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemClip == null || currentItemClip == null) return
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                if (itemPhoto == currentItemClip) continue
                if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO) continue
                if (gpuImageFilter != null) {
                    itemPhoto.makeBitmapInput()
                    itemPhoto.makeBitmapInputAdjust()
                    val gpuImage = GPUImage(mainEditorActivity)
                    gpuImage.setImage(itemPhoto.bitmapInput)
                    gpuImage.setFilter(gpuImageFilter)
                    itemPhoto.bitmapInput = gpuImage.bitmapWithFilterApplied
                    itemPhoto.drawBitmapInputToBitmapDraw()
                    itemPhoto.gpuImageFilter = gpuImageFilter
                    itemPhoto.itemPhotoData.gpuPosition = position
                    itemPhoto.itemPhotoData.gpuProgress = progress
                } else {
                    itemPhoto.gpuImageFilter = null
                    itemPhoto.itemPhotoData.gpuPosition = 0
                    itemPhoto.itemPhotoData.gpuProgress = 0

                    itemPhoto.makeBitmapDraw()
                    MyLog.d(tag, " itemPhoto.gpuImageFilter = null")
                }
            }
            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }

    /**
     * Matches the key against idItemPhoto. An unknown key changes nothing.
     */
    fun updateVolume(keyIdOfItemVideo: String, volume: Float) {
        val itemPhoto = getItemPhotoByIDOfItemViewData(keyIdOfItemVideo)
        if (itemPhoto != null) {
            itemPhoto.itemPhotoData.itemVideoData.volume = volume
        }
    }

    /**
     * Linear scan that returns the first clip with that id, or null.
     */
    fun getItemPhotoByIDOfItemViewData(keyIdOfItemVideo: String): ItemPhoto? {
        for (itemPhoto in listItemPhoto) {
            if (itemPhoto.itemPhotoData.idItemPhoto == keyIdOfItemVideo) {
                return itemPhoto
            }
        }
        return null
    }

    /**
     * Sets the colour only on the clip under the playhead. No redraw is requested here.
     */
    fun setBackgroundColor(color: Int) {
        val clipCurrent = getItemClipByIndexFrame(CustomViewMain.indexFrame) ?: return
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemPhotoCurrent != null && clipCurrent != null &&
            indexItemPhotoCurrent in 0 until listItemPhoto.size
        ) {
            MyLog.d(tag, "setBackgroundColor color = $color")
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.backgroundColor = color
        }
    }

    /**
     * Sets the image only on the clip under the playhead. A null bitmap is stored as given, unlike
     * applyAllBackgroundImage.
     */
    fun setBackgroundImage(
        linkBackgroundImage: String,
        bitmap: Bitmap?,
        itemBackgroundData: ItemBackgroundData?
    ) {
        val clipCurrent = getItemClipByIndexFrame(CustomViewMain.indexFrame) ?: return
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemPhotoCurrent != null && clipCurrent != null &&
            indexItemPhotoCurrent in 0 until listItemPhoto.size
        ) {
            listItemPhoto[indexItemPhotoCurrent].bitmapBackgroundImage = bitmap
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.linkBackgroundImage =
                linkBackgroundImage
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.itemBackgroundDataEditorBackground =
                itemBackgroundData
        }
    }

    /**
     * Applies to every clip, video clips included.
     */
    fun applyAllBackgroundColor(color: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.itemPhotoData.backgroundColor = color
        }
    }

    fun applyAllBackgroundBlur(value: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.itemPhotoData.blurBackground = value
        }
    }

    /**
     * A null bitmap leaves every clip unchanged. Otherwise one bitmap instance is shared by all
     * clips.
     */
    fun applyAllBackgroundImage(
        linkBackgroundImage: String,
        bitmapBackgroundImage: Bitmap?,
        itemBackgroundData: ItemBackgroundData?
    ) {
        if (bitmapBackgroundImage == null) {
            return
        }
        for (itemPhoto in listItemPhoto) {
            itemPhoto.bitmapBackgroundImage = bitmapBackgroundImage
            itemPhoto.itemPhotoData.linkBackgroundImage = linkBackgroundImage
            itemPhoto.itemPhotoData.itemBackgroundDataEditorBackground = itemBackgroundData
        }
    }

    /**
     * Backs the backgroundBlur setter and changes only the clip under the playhead.
     */
    fun setBackgroundBlur(value: Int) {
        val clipCurrent = getItemClipByIndexFrame(CustomViewMain.indexFrame) ?: return
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
        if (indexItemPhotoCurrent != null && clipCurrent != null &&
            indexItemPhotoCurrent in 0 until listItemPhoto.size
        ) {
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.blurBackground = value
        }
    }


    /**
     * Both border calls act on the clip under the playhead and do nothing when there is none.
     */
    fun showBorderItemPhotoCurrent() {
        val itemPhoto = getItemClipCurrent() ?: return
        itemPhoto.showViewBorder()
    }

    fun hideBorderItemPhotoCurrent() {
        val itemPhoto = getItemClipCurrent() ?: return
        itemPhoto.hideViewBorder()
    }

    // getter
    fun getItemClipByIndexFrame(indexFrame: Int): ItemPhoto? {
        // Adds a bounds check over getIndexItemClipByIndexFrame and returns null for a frame
        // outside every clip.
        val index = getIndexItemClipByIndexFrame(indexFrame)
        if (index != null && index in 0 until listItemPhoto.size) {
            return listItemPhoto[index]
        }
        return null
    }

    /**
     * The playhead is the static CustomViewMain.indexFrame, so every current-clip lookup reads the
     * same shared position.
     */
    fun getItemClipCurrent(): ItemPhoto? {
        return getItemClipByIndexFrame(CustomViewMain.indexFrame)
    }

    fun getIndexItemClipCurrent(): Int? {
        return getIndexItemClipByIndexFrame(CustomViewMain.indexFrame)
    }

    /**
     * Both ends are inclusive and the first match wins. Example: with ranges 0..74 and 75..149,
     * frame 75 gives index 1 and frame 150 gives null.
     */
    fun getIndexItemClipByIndexFrame(indexFrame: Int): Int? {
        for ((index, itemPhoto) in this.listItemPhoto.withIndex()) {
            if (itemPhoto.itemPhotoData.startIndexFrame <= indexFrame && indexFrame <= itemPhoto.itemPhotoData.endIndexFrame) {
                return index
            }
        }
        return null
    }

    fun getItemClipByIndexClip(indexClip: Int): ItemPhoto? {
        if (indexClip in 0 until listItemPhoto.size) {
            return listItemPhoto[indexClip]
        }
        return null
    }

    /**
     * Returns the first clip with the id, or null.
     */
    fun getItemPhotoById(idItemPhoto: String): ItemPhoto? {
        for (j in listItemPhoto.indices) {
            if (listItemPhoto[j].itemPhotoData.idItemPhoto == idItemPhoto) {
                return listItemPhoto[j]
            }
        }
        return null
    }

    /**
     * Returns the live records, not copies. Each one is first marked isLoadFromCache and has its
     * matrix converted, so the data is ready for saving.
     */
    fun getListItemPhotoData(): ArrayList<ItemPhotoData> {
        val listItemPhotoData = ArrayList<ItemPhotoData>()
        for (itemPhoto in listItemPhoto) {
            itemPhoto.itemPhotoData.isLoadFromCache = true
            itemPhoto.itemPhotoData.convertMatrixToArray()
            listItemPhotoData.add(itemPhoto.itemPhotoData)
        }
        return listItemPhotoData
    }

    /**
     * Throws on an empty list. Otherwise it returns the smallest clip duration.
     */
    fun getMinDurationItemPhoto(): Int {
        var minDuration = listItemPhoto[0].duration
        for (itemPhoto in listItemPhoto) {
            if (minDuration > itemPhoto.duration) {
                minDuration = itemPhoto.duration
            }
        }
        return minDuration
    }

    /**
     * Picks a source file. Templates use the template path and rect, or the template folder copy
     * for locked clips. Other projects use pathBitmap only when a crop flag and rect are set. With
     * a path, it decodes, rotates, caps PROJECT images, crops, and centre-crops into a bitmap of
     * the item's size as bitmapOrigin. It then always rebuilds the draw bitmap and loads the
     * transition bitmaps, and optionally rebuilds this clip's and the previous clip's transitions.
     */
    fun refreshBitmap(index: Int, isNeedInitTransition: Boolean = false) {
        val itemPhoto = listItemPhoto[index]

        var rectCrop: Rect? = null
        var pathFile = ""
        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
            if (itemPhoto.itemPhotoData?.itemTemplateModel != null) {
                rectCrop = itemPhoto.itemPhotoData.itemTemplateModel?.rect
                pathFile = itemPhoto.itemPhotoData.itemTemplateModel.pathFile
                if (itemPhoto.itemPhotoData.isLocked == true) {
                    pathFile = AppUtil.getFullPath(
                        mainEditorActivity.pathFolderTemplateCurrent,
                        itemPhoto.itemPhotoData.pathBitmap
                    )
                }
                // Template video clips take the template rect as their own crop when it has a
                // non-zero size, since they are not decoded from the file path here.
                if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO) {
                    if (itemPhoto.itemPhotoData.itemTemplateModel != null
                        && itemPhoto.itemPhotoData.itemTemplateModel.rect.width() != 0 && itemPhoto.itemPhotoData.itemTemplateModel.rect.height() != 0
                    ) {
                        itemPhoto.itemPhotoData.rectCrop = itemPhoto.itemPhotoData.itemTemplateModel.rect
                    }
                }
            }
        } else {
            if (itemPhoto.itemPhotoData.isCropBitmap && itemPhoto.itemPhotoData.rectCrop != null) {
                rectCrop = itemPhoto.itemPhotoData.rectCrop
                pathFile = itemPhoto.itemPhotoData.pathBitmap
            }
        }
        // An empty path leaves bitmapOrigin unchanged, and the clip only rebuilds its draw bitmap
        // from what it already has.
        if (pathFile.length > 0) {
            // Returns null when the file cannot be decoded. Then nothing is drawn, and
            // bitmapOrigin becomes the new, undrawn bitmap at the item's size.
            var bitmap = BitmapFactory.decodeFile(pathFile)

            bitmap?.let {
                MyLog.d(
                    "COMPRESS_BITMAP",
                    "bitmap.w.h: [" + it.width + "," + it.height + "] pathFile = $pathFile"
                )

                bitmap = ExtraUtils.autoRotateBitmapNoHandle(it, pathFile)
                MyLog.d(
                    "COMPRESS_BITMAP",
                    "autoRotateBitmapNoHandle bitmap.w.h: [" + bitmap!!.width + "," + bitmap!!.height + "] pathFile = $pathFile"
                )

                // Only PROJECT images are capped here. Template images keep their decoded size
                // before cropping.
                if (mainEditorActivity.typeProject == TypeProjectVideo.PROJECT) {
                    bitmap = scaleBitmapItemPhoto(bitmap!!)
                }

                rectCrop?.let { validRect ->
                    if (validRect != Rect(0, 0, 0, 0) && validRect.width() != 0) {
                        MyLog.d(
                            "COMPRESS_BITMAP",
                            "Crop by rect bitmap.w.h: [" + bitmap!!.width + "," + bitmap!!.height + "] pathFile = $pathFile"
                        )
                        MyLog.d("COMPRESS_BITMAP", "rect.left = ${validRect.left}")
                        MyLog.d("COMPRESS_BITMAP", "rect.right = ${validRect.right}")
                        MyLog.d("COMPRESS_BITMAP", "rect.top = ${validRect.top}")
                        MyLog.d("COMPRESS_BITMAP", "rect.bottom = ${validRect.bottom}")
                        MyLog.d(
                            "COMPRESS_BITMAP",
                            "rect.bottom - rect.top = ${validRect.bottom - validRect.top}"
                        )
                        MyLog.d(
                            "COMPRESS_BITMAP",
                            "rect.right - rect.left = ${validRect.right - validRect.left}"
                        )
                        MyLog.d("COMPRESS_BITMAP", "rect.width() = ${validRect.width()}")
                        MyLog.d("COMPRESS_BITMAP", "rect.height() = ${validRect.height()}")

                        val matrixTmpDScale = Matrix()

                        bitmap = Bitmap.createBitmap(
                            bitmap!!,
                            validRect.left,
                            validRect.top,
                            validRect.width(),
                            validRect.height(),
                            matrixTmpDScale,
                            true
                        )
                    }
                }
            }

            // Draw the decoded bitmap center-cropped into a bitmap of the item's size
            val bitmapTmpFitToCacheBody = Bitmap.createBitmap(
                itemPhoto!!.itemPhotoData.widthBitmap,
                itemPhoto!!.itemPhotoData.heightBitmap,
                Bitmap.Config.ARGB_8888
            )
            val canvasTmp = Canvas(bitmapTmpFitToCacheBody)

            if (bitmap != null) {
                val scaleX: Float = canvasTmp.width.toFloat() / bitmap!!.width
                val scaleY: Float = canvasTmp.height.toFloat() / bitmap!!.height
                // The larger factor covers the whole target and crops the overflow. Example: a
                // 1000x1000 bitmap into 1080x1920 gives factors 1.08 and 1.92, uses 1.92, draws
                // 1920x1920, and cuts 420 px off each side.
                val scale = max(scaleX, scaleY)
                val matrixTmp = Matrix()
                val dx: Float = canvasTmp.width / 2f - bitmap!!.width / 2f
                val dy: Float = canvasTmp.height / 2f - bitmap!!.height / 2f
                // The bitmap is first centred (dx = 40, dy = 460 in the example), then scaled
                // about its own centre, which is the canvas centre, so the crop stays symmetric.
                matrixTmp.setTranslate(dx, dy)
                matrixTmp.postScale(
                    scale,
                    scale,
                    dx + bitmap!!.width / 2f,
                    dy + bitmap!!.height / 2f
                )
                canvasTmp.drawBitmap(bitmap!!, matrixTmp, AppUtil.paintDefault)
            }

            itemPhoto!!.bitmapOrigin = bitmapTmpFitToCacheBody
        }

        itemPhoto.itemPhotoData.typeBackground = itemPhoto.itemPhotoData.typeBackground
        itemPhoto.makeBitmapDraw(isNeedInitTransition)
        // Passing true also rebuilds the previous clip, whose pair uses this clip's refreshed
        // bitmap.
        if (isNeedInitTransition) {
            initDataTransition(
                mainEditorActivity,
                itemPhoto,
                true,
                true
            ) // refresh cache bitmap transition
        }
        // Runs for every refresh, and requires the clip's itemDataTransition to be non-null.
        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition?.loadListBitmap(
            itemPhoto.itemPhotoData.itemDataTransition!!,
            mainEditorActivity,
            false
        )
    }

    /**
     * Delegates to every clip in list order, as release does below.
     */
    fun setSoundVideoOnOff(isSoundOfVideo: Boolean) {
        for (groupPhoto in listItemPhoto) {
            groupPhoto.setSoundVideoOnOff(isSoundOfVideo)
        }
    }

    fun release() {
        for (groupPhoto in listItemPhoto) {
            groupPhoto.release()
        }
    }

    /**
     * An index outside the list is ignored.
     */
    fun reUpdateTransitionAndTransform(indexRemoved: Int) {
        if (indexRemoved in listItemPhoto.indices) {
            listItemPhoto[indexRemoved].reUpdateTransitionAndTransform()
        }
    }

    /**
     * For each clip, copies the zip of a transition other than NONE and, for locked clips, the
     * bitmap file into the template folder at the path from AppUtil.getFullPath, overwriting
     * existing files. Missing source files are skipped, and a clip without transition data is
     * skipped entirely.
     */
    fun saveForTemplate(pathFolderSaveTemplate: String) {
        for (itemPhoto in listItemPhoto) {
            val itemDataTransition = itemPhoto.itemPhotoData.itemDataTransition ?: continue
            if (itemDataTransition.typeTransition != TypeTransition.NONE(TypeTransitionNONE.NONE)) {
                MyLog.d(
                    tag,
                    "itemDataTransition.pathFolderZipOfTransition = ${itemDataTransition.pathFolderZipOfTransition}"
                )
                val pathSave = AppUtil.getFullPath(
                    pathFolderSaveTemplate,
                    itemDataTransition.pathFolderZipOfTransition
                )
                if (pathSave.length > 0) {
                    val file = File(itemDataTransition.pathFolderZipOfTransition)
                    if (file.exists()) {
                        file.copyTo(File(pathSave), true)
                    }
                }
            }
            if (itemPhoto.itemPhotoData.isLocked) {
                val pathSave = AppUtil.getFullPath(
                    pathFolderSaveTemplate,
                    itemPhoto.itemPhotoData.pathBitmap
                )
                if (pathSave.length > 0) {
                    val file = File(itemPhoto.itemPhotoData.pathBitmap)
                    if (file.exists()) {
                        file.copyTo(File(pathSave), true)
                    }
                }
            }
        }
    }

    /**
     * Lays the clips end to end from frame 0 in list order, each starting one frame after the
     * previous end, so no gaps remain after inserts or deletes. Each clip's mask and effect are
     * invalidated through synchronizedRunUiThread.
     */
    fun reCalculateIndexFrame() {
        var startTotalFrame = 0
        for (itemPhoto in listItemPhoto) {
            itemPhoto.calculateIndexFrame(startTotalFrame)
            startTotalFrame = itemPhoto.itemPhotoData.endIndexFrame + 1

            mainEditorActivity.synchronizedRunUiThread {
                itemPhoto.invalidMask()
                itemPhoto.invalidEffect()
            }
        }
    }

    /**
     * Clears the list and decodes synchronously, so it blocks and has to run off the main thread.
     * It then makes the first clip current and registers audio. Loading is hidden here only for
     * NONE projects, because stored projects still report the second half of the progress in
     * iniData.
     */
    fun init(
        listPathPhotoParam: ArrayList<String>
    ) {
        listItemPhoto.clear()
        decodeBitmapDoBackground(listPathPhotoParam, false)
        if (listItemPhoto.size != 0) {
            itemClipCurrent = listItemPhoto[0]
        }
        checkAndAddMusicFromItem()
        if (mainEditorActivity.typeProject == TypeProjectVideo.NONE) {
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Raised once by initBitmapTransition, so the stored project is applied at most once per
     * controller.
     */
    var isFirstInitBitmapTransition = false

    /**
     * Shows loading, then on GlobalScope draws an edge around the body mask of every clip that
     * overlaps the effect's frame range. Each selected clip must already have a maskBody. onDone
     * runs on the coroutine's thread, including when no clip overlaps.
     */
    fun makeBitmapEdgeBody(
        itemEffectData: ItemEffectData,
        @ColorInt color1: Int = Color.YELLOW,
        strokeWidth: Float = 4f,
        @ColorInt color2: Int = Color.WHITE,
        onDone: () -> (Unit)
    ) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            val listClipMask = ArrayList<ItemPhoto>()
            var maxEffectNeedMakeMask = 0
            for (itemPhoto in listItemPhoto) {
                // A clip is picked up if its start or end frame falls inside the effect range, or
                // if it covers the whole effect while starting and ending outside it.
                if ((itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.startIndexFrame
                            && itemPhoto.itemPhotoData.startIndexFrame <= itemEffectData.endIndexFrame)
                    || (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.endIndexFrame
                            && itemPhoto.itemPhotoData.endIndexFrame <= itemEffectData.endIndexFrame)
                    || (itemPhoto.itemPhotoData.startIndexFrame <= itemEffectData.startIndexFrame
                            && itemEffectData.endIndexFrame <= itemPhoto.itemPhotoData.endIndexFrame)

                ) {
                    // Example: for an effect on frames 100..200, a clip on 50..120 matches by its
                    // end, a clip on 150..300 by its start, and a clip on 0..500 by covering the
                    // effect.
                    maxEffectNeedMakeMask++
                    listClipMask.add(itemPhoto)
                }
            }
            if (maxEffectNeedMakeMask == 0) {
                onDone.invoke()
                mainEditorActivity.hideLoading()
                return@launch
            }
            for (itemClipMask in listClipMask) {
                itemClipMask.makeBitmapEdgeBody(
                    itemClipMask.maskBody!!,
                    color1,
                    strokeWidth,
                    color2
                )
            }
            mainEditorActivity.hideLoading()
            onDone.invoke()
        }
    }

    /**
     * Finishes at once when the effect needs no cut or no overlapping clip is still uncut.
     * Otherwise it flags each selected clip before starting so later calls skip it, and hides
     * loading and calls onDone only when the completion count reaches the number of clips started.
     */
    fun cutBody(itemEffectData: ItemEffectData, onDone: () -> (Unit)) {
        if (!itemEffectData.isNeedCutBody) {
            MyLog.d("cutBody", "!itemEffectData.isNeedCutBody = false")
            onDone.invoke()
            return
        }
        val listClipMask = ArrayList<ItemPhoto>()
        var maxEffectNeedMakeMask = 0
        for (itemPhoto in listItemPhoto) {
            if (
                (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.startIndexFrame
                        && itemPhoto.itemPhotoData.startIndexFrame <= itemEffectData.endIndexFrame)
                || (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.endIndexFrame
                        && itemPhoto.itemPhotoData.endIndexFrame <= itemEffectData.endIndexFrame)
                || (itemPhoto.itemPhotoData.startIndexFrame <= itemEffectData.startIndexFrame
                        && itemEffectData.endIndexFrame <= itemPhoto.itemPhotoData.endIndexFrame)

            ) {
                // Clips already cut are skipped, so repeated effects over the same clip cut it
                // only once until iniData lowers the flag.
                if (itemPhoto.itemPhotoData.isCalledCutBody) continue
                maxEffectNeedMakeMask++
                listClipMask.add(itemPhoto)
            }
        }
        if (maxEffectNeedMakeMask == 0) {
            MyLog.d("cutBody", "maxItemNeedCutBody = $maxEffectNeedMakeMask")
            onDone.invoke()
            return
        }
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            var cntDone = 0
            for (itemClipMask in listClipMask) {
                itemClipMask.itemPhotoData.isCalledCutBody = true
                // Per-clip loading hiding is off, so loading stays up until the shared counter
                // reaches the total.
                itemClipMask.cutBody(autoHideLoading = false) {
                    cntDone++
                    if (cntDone == maxEffectNeedMakeMask) {
                        mainEditorActivity.hideLoading()
                        onDone.invoke()
                    }
                }
            }
        }
    }

    /**
     * Returns the bitmapTransition of the clip covering the frame and of the clip after it. Both
     * are null with fewer than two clips or no covering clip, and the second is null for the last
     * clip. Example: with three clips, a frame in clip 1 gives the bitmaps of clips 1 and 2.
     */
    fun getBitmapFirstAndSecondOfIndexFrame(indexFrame: Int): Pair<Bitmap?, Bitmap?> {
        MyLog.d("GIOI_TEST_TRANSITION", "getBitmapFirstAndSecondOfIndexFrame --- indexFrame = $indexFrame")
        var bitmapCombine1: Bitmap? = null
        var bitmapCombine2: Bitmap? = null
        val indexItemPhotoCurrent = getIndexItemClipByIndexFrame(indexFrame)
        MyLog.d("GIOI_TEST_TRANSITION", "getBitmapFirstAndSecondOfIndexFrame --- indexItemPhotoCurrent = $indexItemPhotoCurrent")
        if (listItemPhoto.size > 1 && indexItemPhotoCurrent != null && indexItemPhotoCurrent > -1) {
            if (indexItemPhotoCurrent < listItemPhoto.size) {
                bitmapCombine1 = listItemPhoto[indexItemPhotoCurrent].bitmapTransition
                MyLog.d("GIOI_TEST_TRANSITION",
                    "getBitmapFirstAndSecondOfIndexFrame --- First")
            }
            if (indexItemPhotoCurrent + 1 < listItemPhoto.size) {
                bitmapCombine2 = listItemPhoto[indexItemPhotoCurrent + 1].bitmapTransition
                MyLog.d("GIOI_TEST_TRANSITION", "getBitmapFirstAndSecondOfIndexFrame --- Second")
            }

        }

        return Pair(bitmapCombine1, bitmapCombine2)
    }

    /**
     * Sets the duration of photo clips only; video clips keep their length. The timeline is then
     * notified through onItemPhotoChangedDuration. Frame ranges are not recalculated here.
     */
    fun applyDurationForAllItemPhoto(durationCurrent: Int) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                if (itemPhoto.itemPhotoData.typeClip == TypeClip.VIDEO) {
                    continue
                }
                itemPhoto.duration = durationCurrent
            }
            CustomTimelineVideo.onItemPhotoChangedDuration.invoke()
            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }

    /**
     * The same overlay object, or null, is assigned to every clip.
     */
    fun applyOverlayForAllItemPhoto(itemOverlayData: ItemOverlayData?) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.overlay = itemOverlayData
            }
            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }

    /**
     * resetAllTransform runs first on every clip, user-set and theme-set alike, and then the given
     * in-transform and time are applied and rebuilt. The out and combo variants below follow the
     * same steps.
     */
    fun applyAllTransformIn(typeTransformInCurrent: TypeTransformIn, time: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformIn = typeTransformInCurrent
            itemPhoto.itemPhotoData.timeTransformIn = time
            initDataTransform(itemPhoto, true)
        }
    }

    fun applyAllTransformOut(typeTransformOutCurrent: TypeTransformOut, time: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformOut = typeTransformOutCurrent
            itemPhoto.itemPhotoData.timeTransformOut = time
            initDataTransform(itemPhoto, true)
        }
    }

    fun applyAllTransformCombo(typeTransformComboCurrent: TypeTransformCombo, time: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformCombo = typeTransformComboCurrent
            itemPhoto.itemPhotoData.timeTransformCombo = time
            initDataTransform(itemPhoto, true)
        }
    }
}
