/*
 * Draws one frame of a photo-to-photo slice transition onto the canvas returned by
 * getCanvasTransition(). The caller picks one of twelve TypeTransitionSlice variants, and each
 * variant has its own branch in drawTransitionSlice. Each branch checks that both source photos
 * exist and fills the canvas black. It then fetches a prepared per-photo object from
 * hashMapObjectData, which holds the scratch bitmaps, matrices and a scratch canvas. From the
 * current frame index it works out eased offsets, scales, angles, alphas or blur radii. It draws
 * clipped pieces onto the scratch canvas, often blurs the result with Toolkit.blur, and copies it
 * to the transition canvas. The prepared object must be in the map under the photo's id before the
 * frame is drawn, and it is reused and overwritten on every call.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF

import com.google.android.renderscript.Toolkit

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice1
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice10
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice11
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice12
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice2
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice3
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice4
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice5
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice6
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice8
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice9
import g3.version2.photos.transition.objectdata.slice.Slice7
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * As a Kotlin object, one instance serves every call, so the only state that persists between
 * frames is what sits in the inherited hashMapObjectData entries. Every local (paths, eased
 * values, interpolators) is rebuilt on each call.
 */
object TransitionSlice : BaseTransition() {
    /**
     * Renders only the frame given by getIndexFrame(), so it is meant to be called once per frame.
     * The branch reads timing from getIndexFrameStartTransition() and
     * getTotalFrameForTransition(), and SLICE7 also reads getIndexFrameEndTransition(). Nothing is
     * returned; all output goes to getCanvasTransition(). If the two photos or the prepared data
     * are missing, the frame is left as drawn so far: black, or untouched.
     */
    fun drawTransitionSlice(type: TypeTransitionSlice) {
        // Key for every hashMapObjectData lookup below. The prepared object stored under it must
        // be of the class that matches the chosen variant, for example ObjectDataTransitionSlice3
        // for SLICE3 and Slice7 for SLICE7.
        val idItemPhoto = getItemPhoto().itemPhotoData.idItemPhoto
        // Exactly one branch runs for each call, so the order of the branches does not matter.
        // SLICE7 comes after SLICE10 here with no effect on behaviour.
        when(type) {
            TypeTransitionSlice.SLICE1 -> {
                // Both source photos are required. If either is null, the branch does nothing at
                // all, not even the black fill, and the transition canvas keeps whatever it
                // already held.
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    // The black fill comes first, so any part of the transition canvas that the
                    // moved and scaled slices do not cover ends up black.
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    // With no prepared entry for this photo, only the black fill is shown. The
                    // unchecked `as` cast throws ClassCastException if the entry belongs to
                    // another variant.
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice1

                        // A single EASE_IN_OUT_EXPO interpolator shapes every eased value in
                        // SLICE1: the slide, both scale curves and the blur radius.
                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

                        val startFrame = getIndexFrameStartTransition()
                        // The transition runs from startFrame to startFrame plus the total. For
                        // example, a start of 100 and a total of 30 give an endFrame of 130.
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        // This uses integer division, so the peak falls one fifth into the
                        // transition. A total of 30 gives 100 + 6 = 106. A total below 5 makes
                        // middleFrame equal to startFrame.
                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5
                        // Peak vertical stretch, reached at middleFrame and eased back to 1 by
                        // endFrame.
                        val max = 1.3f

                        // The slide distance runs from 0 to the canvas height over the whole
                        // transition. It moves the two slices vertically in opposite directions.
                        val valueDistance = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame, endFrame,
                            0f, getCanvasTransition()!!.height.toFloat(), interpolatorFirst)

                        // These scratch matrices and bitmaps come from the prepared object and are
                        // reused on every frame. The setTranslate calls below overwrite whatever
                        // the matrices held from the previous frame.
                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val matrix2 = objectData.matrixTmp2 as Matrix
                        val bitmap1= objectData.bitmapTmp1
                        val bitmap2 = objectData.bitmapTmp2
                        val bitmapTmp = objectData.bitmapTmpOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        // The path is created fresh on each call and is used only to drive the
                        // blur radius.
                        val path = Path()

                        // The scale rises quickly and falls slowly. With start 100 and total 30,
                        // frames 100 to 106 ease from 1 up to 1.3, and frames 107 onward ease from
                        // 1.3 back to 1. Any frame outside startFrame..middleFrame, including one
                        // before startFrame, takes the second formula.
                        val valueTime: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, max, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, max, 1f, interpolatorFirst
                            )
                        }

                        // The horizontal scale follows the same rise and fall but peaks at only
                        // 1.01. The slices therefore stretch mostly vertically, up to 1.3 against
                        // 1.01.
                        val valueScale = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, 1.01f, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, 1.01f, 1f, interpolatorFirst
                            )
                        }
                        // setTranslate replaces the matrix, and postScale then scales about the
                        // canvas centre after the translation, so the offset itself is scaled too.
                        // Before scaling, bitmap1 sits at y 0 on the first frame and at minus the
                        // canvas height on the last, moving upward.
                        matrix1.setTranslate(0f, -valueDistance)
                        matrix1.postScale(
                            valueScale,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )


                        // bitmap2 sits at an x equal to bitmap1's width. Before scaling, its y
                        // runs from minus the canvas height to 0, so it moves downward while
                        // bitmap1 moves up. When half the distance has passed, both sit at minus
                        // half the height.
                        matrix2.setTranslate(bitmap1!!.width.toFloat(), -getCanvasTransition()!!.height + valueDistance)
                        matrix2.postScale(
                            valueScale,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )
                        // Blur radius follows the x of a straight path from 1 to 25
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        // Both slices go onto the scratch canvas. Where they overlap, bitmap2 is
                        // on top because it is drawn second.
                        canvastmp.drawBitmap(bitmap1!!, matrix1, paint)
                        canvastmp.drawBitmap(bitmap2!!, matrix2, paint)

                        // The x of the point returned for this frame is truncated to Int. The path
                        // runs from x 1 to x 25, the radius range Toolkit.blur accepts, so the
                        // radius stays in range as long as the returned point lies on that path.
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame, endFrame, path, interpolatorFirst).x.toInt()


                        // With a null restriction, Toolkit.blur blurs the whole of bitmapTmp and
                        // returns a new bitmap, leaving bitmapTmp unchanged. A new bitmap is
                        // therefore allocated on every frame.
                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius, null)
                        // The sharp composite is drawn first and the blurred copy second, both at
                        // the origin. The blurred copy lies on top wherever it is opaque.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, 0f, 0f, paint)
                        getCanvasTransition()!!.drawBitmap(newBitmap, 0f, 0f, paint)

                    }

                }
            }
            TypeTransitionSlice.SLICE2 -> {
                // Same guard as SLICE1: with either photo missing, the branch draws nothing.
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        // The cast is unchecked, so an entry of another variant throws
                        // ClassCastException here.
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice2

                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5
                        // Peak uniform scale for SLICE2, reached at middleFrame, one fifth into
                        // the transition.
                        val max = 1.1f

                        // The slide distance runs from 0 to the canvas width, so the motion is
                        // horizontal rather than SLICE1's vertical motion.
                        val valueDistance = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame, endFrame,
                            0f, getCanvasTransition()!!.width.toFloat(), interpolatorFirst)

                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val matrix2 = objectData.matrixTmp2 as Matrix
                        val bitmap1= objectData.bitmapTmp1
                        val bitmap2 = objectData.bitmapTmp2
                        val bitmapTmp = objectData.bitmapTmpOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val path = Path()

                        // The same two-part curve as SLICE1, with 1.1 as the peak. For example, a
                        // total of 25 puts the peak at startFrame + 5, and the remaining 20 frames
                        // ease back to 1.
                        val valueTime: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, max, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, max, 1f, interpolatorFirst
                            )
                        }
                        // bitmap1 moves left from x 0 to minus the canvas width. The uniform scale
                        // is applied afterwards, about the canvas centre.
                        matrix1.setTranslate(-valueDistance, 0f)
                        matrix1.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )


                        // bitmap2 stays at a y equal to bitmap1's height. Its x moves from minus
                        // the canvas width to 0, entering from the left as bitmap1 leaves.
                        matrix2.setTranslate(-getCanvasTransition()!!.width + valueDistance,bitmap1!!.height.toFloat())
                        matrix2.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )
                        // The same straight path from x 1 to x 25 as SLICE1, used to pick the blur
                        // radius for this frame.
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        canvastmp.drawBitmap(bitmap1!!, matrix1, paint)
                        canvastmp.drawBitmap(bitmap2!!, matrix2, paint)

                        // The radius is kept as Float here and truncated to Int only where
                        // Toolkit.blur is called.
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame, endFrame, path, interpolatorFirst).x

                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius.toInt(), null)
                        // The sharp composite is drawn first and the blurred copy on top, as in
                        // SLICE1.
                        getCanvasTransition()?.drawBitmap(bitmapTmp, 0f, 0f, paint)
                        getCanvasTransition()?.drawBitmap(newBitmap, 0f, 0f, paint)

                    }

                }
            }
            TypeTransitionSlice.SLICE3 -> {
                // Both photos are required; otherwise nothing is drawn.
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    // Unlike SLICE1 and SLICE2, the black fill uses `!!`, so a null transition
                    // canvas throws here instead of skipping the fill.
                    getCanvasTransition()!!.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice3

                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5
                        // Peak uniform scale for the three columns, shared by all of them.
                        val max = 1.1f

                        // The first column's rise runs over the whole transition, from 0 to the
                        // canvas height.
                        val valueDistance = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame, endFrame,
                            0f, getCanvasTransition()!!.height.toFloat(), interpolatorFirst)

                        // The second column starts total/7 frames later but ends at the same
                        // endFrame, so it moves faster. For example, a total of 70 delays it by 10
                        // frames.
                        val valueDistance2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + getTotalFrameForTransition() / 7, endFrame,
                            0f, getCanvasTransition()!!.height.toFloat(), interpolatorFirst)

                        // This is evaluated as (total/7)*2. A total of 20 gives 2 * 2 = 4, not
                        // 40/7 rounded, and a total of 70 delays the third column by 20 frames.
                        val valueDistance3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + getTotalFrameForTransition() / 7 * 2, endFrame,
                            0f, getCanvasTransition()!!.height.toFloat(), interpolatorFirst)

                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val matrix2 = objectData.matrixTmp2 as Matrix
                        val matrix3 = objectData.matrixTmp3 as Matrix
                        // An `as Bitmap` cast fails if the prepared field is null, so a missing
                        // piece throws here rather than when it is drawn.
                        val bitmap1= objectData.bitmapTmp1 as Bitmap
                        val bitmap2 = objectData.bitmapTmp2 as Bitmap
                        val bitmap3= objectData.bitmapTmp3 as Bitmap
                        val bitmapTmp = objectData.bitmapTmpOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val path = Path()

                        val valueTime: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, max, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, max, 1f, interpolatorFirst
                            )
                        }
                        // Column one starts at x 0 and rises from y 0 to minus the canvas height,
                        // then is scaled about the canvas centre.
                        matrix1.setTranslate(0f, -valueDistance)
                        matrix1.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )


                        // Column two is placed one third across the canvas, for example at x 300
                        // on a 900-wide canvas. It rises on the delayed valueDistance2 schedule.
                        matrix2.setTranslate(getCanvasTransition()!!.width / 3f, -valueDistance2 )
                        matrix2.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!
                                .width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )

                        // Column three is placed two thirds across, at x 600 for a width of 900.
                        // It is the last to start rising.
                        matrix3.setTranslate(getCanvasTransition()!!.width - getCanvasTransition()!!.width / 3f, -valueDistance3)
                        matrix3.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        // The columns are drawn left to right. Where a scaled column overlaps its
                        // neighbour, the later one covers it.
                        canvastmp.drawBitmap(bitmap1!!, matrix1, paint)
                        canvastmp.drawBitmap(bitmap2!!, matrix2, paint)
                        canvastmp.drawBitmap(bitmap3!!, matrix3, paint)

                        // The blur radius is taken from the 1 to 25 path over the full transition,
                        // the same as in SLICE1 to SLICE3.
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame, endFrame, path, interpolatorFirst).x

                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius.toInt(), null)
                        // The sharp composite is drawn first and the blurred copy second, so the
                        // blurred copy ends up on top.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, 0f, 0f, paint)
                        getCanvasTransition()!!.drawBitmap(newBitmap, 0f, 0f, paint)

                    }

                }
            }
            TypeTransitionSlice.SLICE4 -> {
                // Both photos are required; otherwise nothing is drawn.
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        // The unchecked cast to ObjectDataTransitionSlice4 throws if the entry
                        // belongs to another variant.
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice4

                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5
                        // Peak uniform scale for the three sliding rows.
                        val max = 1.1f

                        // The first row's horizontal distance runs over the whole transition, from
                        // 0 to the canvas width.
                        val valueDistance = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame, endFrame,
                            0f, getCanvasTransition()!!.width.toFloat(), interpolatorFirst)

                        // The second and third rows start total/7 and (total/7)*2 frames late but
                        // finish together at endFrame.
                        val valueDistance2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + getTotalFrameForTransition() / 7, endFrame,
                            0f, getCanvasTransition()!!.width.toFloat(), interpolatorFirst)

                        val valueDistance3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + getTotalFrameForTransition() / 7 * 2, endFrame,
                            0f, getCanvasTransition()!!.width.toFloat(), interpolatorFirst)

                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val matrix2 = objectData.matrixTmp2 as Matrix
                        val matrix3 = objectData.matrixTmp3 as Matrix
                        val bitmap1= objectData.bitmapTmp1 as Bitmap
                        val bitmap2 = objectData.bitmapTmp2 as Bitmap
                        val bitmap3= objectData.bitmapTmp3 as Bitmap
                        val bitmapTmp = objectData.bitmapTmpOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val path = Path()

                        val valueTime: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, max, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, max, 1f, interpolatorFirst
                            )
                        }
                        // Row one sits at y 0 and enters from the left: x runs from minus the
                        // canvas width at the start to 0 at the end.
                        matrix1.setTranslate(-getCanvasTransition()!!.width+ valueDistance, 0f)
                        matrix1.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )


                        // Row two sits one third down, for example at y 400 on a 1200-tall canvas.
                        // It follows the delayed valueDistance2 schedule.
                        matrix2.setTranslate(-getCanvasTransition()!!.width+ valueDistance2, getCanvasTransition()!!.height/3f)
                        matrix2.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!
                                .width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )

                        // Row three sits two thirds down, at y 800 for a height of 1200. It is the
                        // last to arrive.
                        matrix3.setTranslate(-getCanvasTransition()!!.width + valueDistance3, getCanvasTransition()!!.height - getCanvasTransition()!!.height/3f)
                        matrix3.postScale(
                            valueTime,
                            valueTime,
                            getCanvasTransition()!!.width / 2f,
                            getCanvasTransition()!!.height / 2f
                        )
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        // The rows are drawn top to bottom, so where scaled rows overlap, the
                        // lower row covers the upper one.
                        canvastmp.drawBitmap(bitmap1!!, matrix1, paint)
                        canvastmp.drawBitmap(bitmap2!!, matrix2, paint)
                        canvastmp.drawBitmap(bitmap3!!, matrix3, paint)

                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame, endFrame, path, interpolatorFirst).x

                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius.toInt(), null)
                        // The sharp composite is drawn first and the blurred copy on top of it.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, 0f, 0f, paint)
                        getCanvasTransition()!!.drawBitmap(newBitmap, 0f, 0f, paint)

                    }

                }
            }

            TypeTransitionSlice.SLICE5 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        // Declared as var so the cast can run inside the try block below.
                        var objectData :ObjectDataTransitionSlice5

                        // A wrong-typed entry is caught here instead of crashing.
                        try {
                             objectData =
                                hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice5
                        } catch (e : ClassCastException) {
                            // This return leaves drawTransitionSlice entirely, not just this
                            // branch, so the canvas stays black for the frame.
                            return
                        }


                        // Strips of the first photo use EASE_IN_EXPO and strips of the second use
                        // EASE_OUT_EXPO.
                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_EXPO)
                        val interpolatorThird = EasingInterpolator(Ease.EASE_OUT_EXPO)
                        // The transition canvas size, as Float, sets the strip geometry and the
                        // final offset.
                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()

                        val startFrame = getIndexFrameStartTransition()
                        // The two halves split at half the total, by integer division. A total of
                        // 60 puts the split at startFrame + 30.
                        val middleFrameStart = getIndexFrameStartTransition() + getTotalFrameForTransition() / 2
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()


                        // ang0 to ang6 all end at middleFrameStart but start at staggered frames.
                        // Later strips therefore turn faster and all reach 180 degrees together.
                        val ang0 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame, middleFrameStart,
                            0f, 180f, interpolatorFirst )


                        // The start offset is (total/11)*k - total/20. For a total of 60, total/11
                        // is 5 and total/20 is 3, so the offsets for ang1 to ang6 are 2, 7, 12,
                        // 17, 22 and 27 frames.
                        val ang1 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11) - (getTotalFrameForTransition() / 20), middleFrameStart,
                                0f, 180f, interpolatorFirst )

                        val ang2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 2) - (getTotalFrameForTransition() / 20), middleFrameStart,
                                0f, 180f, interpolatorFirst )

                        val ang3 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 3) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )

                        val ang4 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 4) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )

                        val ang5 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 5) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )


                        val ang6 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 6) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )



                        // The second-photo angles start total/5 before the midpoint and then every
                        // total/11 frames. For a total of 60 they start at offsets 18, 23, 28, 33,
                        // 38, 43 and 48 and all end at 60. They are drawn only after frame 30, so
                        // the first strips are already partly turned.
                        val ang7 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )

                        // Like ang7, this angle runs from 0 to 180 with EASE_OUT_EXPO and finishes
                        // at endFrame.
                        val ang8 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang9 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 2 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang10 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 3 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang11 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 4 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang12 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 5 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang13 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 6 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )

                        // bitmapTmp1 supplies the strips in the first half and bitmapTmp2 those in
                        // the second. The scratch canvas composites onto bitmapTmp, which is what
                        // finally reaches the screen.
                        val bitmapTmp1 = objectData.bitmapTmp1 as Bitmap
                        val bitmapTmp2 = objectData.bitmapTmp2 as Bitmap
                        val bitmapTmp = objectData.bitmapOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        // A single matrix is shared by every strip. setRotate replaces its
                        // contents each time, so no rotation carries over from one strip to the
                        // next.
                        val matrixTmp = objectData.matrix as Matrix
                        // The path is reused as the clip for each strip and emptied with reset
                        // between strips.
                        val path = Path()

                        // Strips are drawn offset by half the canvas into the larger origin bitmap
                        val diffWidth = width / 2


                        val height2: Float = height / 2
                        // One seventh of the height, so seven stacked strips span y from height/2
                        // to height*3/2. A height of 700 gives 100-pixel strips from 350 to 1050.
                        val height7: Float = height / 7

                        objectData.clearCanvas()

                        // Each strip's bottom edge extends 1 pixel into the next strip, so no
                        // hairline gap shows where differently rotated strips meet.
                        val margin = 1f

                        // Frames from startFrame to middleFrameStart draw the first photo. Every
                        // other frame, including any past endFrame, draws the second.
                        if (getIndexFrame() in startFrame..middleFrameStart) {
                            // The rotation is in-plane about the bitmap's centre. At 0 degrees the
                            // strip shows the bitmap upright, and at 180 degrees it shows it
                            // upside down.
                            matrixTmp.setRotate(
                                ang0,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            // The path is not reset before this first rectangle, so it relies on
                            // path being a new Path made in this call.
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2,
                                    width + diffWidth,
                                    height2 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            // save, clip and restore bracket each strip. Canvas.clipPath
                            // intersects with the current clip, so without restore the next
                            // strip's rectangle would clip to nothing.
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang1,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            // reset empties the path first. Otherwise addRect would add to the
                            // previous rectangle and the clip would cover both strips.
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7,
                                    width + diffWidth,
                                    height2 + height7 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang2,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 2,
                                    width + diffWidth,
                                    height2 + height7 * 2 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()


                            matrixTmp.setRotate(
                                ang3,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 3,
                                    width + diffWidth,
                                    height2 + height7 * 3 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang4,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 4,
                                    width + diffWidth,
                                    height2 + height7 * 4 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang5,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 5,
                                    width + diffWidth,
                                    height2 + height7 * 5 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang6,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 6,
                                    width + diffWidth,
                                    height2 + height7 * 6 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()


                        } else {
                            // The second half mirrors the first, using ang7 to ang13 with
                            // bitmapTmp2. The path here is still fresh, since the first-half block
                            // did not run in this call.
                            matrixTmp.setRotate(
                                ang7,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            // The rectangles match the first half row for row, so each
                            // second-photo strip replaces the first-photo strip in the same place.
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2,
                                    width + diffWidth,
                                    height2 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            // The second photo uses the same pivot and clip layout as the first
                            // half.
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang8,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7,
                                    width + diffWidth,
                                    height2 + height7 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang9,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 2,
                                    width + diffWidth,
                                    height2 + height7 * 2 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()


                            matrixTmp.setRotate(
                                ang10,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 3,
                                    width + diffWidth,
                                    height2 + height7 * 3 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang11,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 4,
                                    width + diffWidth,
                                    height2 + height7 * 4 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang12,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 5,
                                    width + diffWidth,
                                    height2 + height7 * 5 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang13,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2 + height7 * 6,
                                    width + diffWidth,
                                    height2 + height7 * 6 + height7 + margin
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()
                        }

                        // Drawing bitmapTmp at minus half the width and height undoes the
                        // half-canvas offset of the strips. The strip area, from width/2 to
                        // width*3/2, lands on the canvas at 0 to width; for a width of 1080, strip
                        // x 540 is shown at x 0.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, -width/2, -height/2, paint)

                    }

                }
            }

            TypeTransitionSlice.SLICE6 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        // The unchecked cast throws ClassCastException for an entry of another
                        // variant. Unlike SLICE5, nothing catches it.
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice6

                        // The easing pair is the same as in SLICE5: EASE_IN_EXPO for the first
                        // photo and EASE_OUT_EXPO for the second.
                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_EXPO)
                        val interpolatorThird = EasingInterpolator(Ease.EASE_OUT_EXPO)
                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()

                        val startFrame = getIndexFrameStartTransition()
                        val middleFrameStart = getIndexFrameStartTransition() + getTotalFrameForTransition() / 2
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()


                        // The angle schedule is identical to SLICE5's but drives seven vertical
                        // columns instead of horizontal strips.
                        val ang0 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame, middleFrameStart,
                            0f, 180f, interpolatorFirst )


                        val ang1 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11) - (getTotalFrameForTransition() / 20), middleFrameStart,
                                0f, 180f, interpolatorFirst )

                        val ang2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 2) - (getTotalFrameForTransition() / 20), middleFrameStart,
                                0f, 180f, interpolatorFirst )

                        val ang3 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 3) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )

                        val ang4 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 4) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )

                        val ang5 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 5) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )


                        val ang6 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), startFrame + (getTotalFrameForTransition() / 11 * 6) - (getTotalFrameForTransition() / 20), middleFrameStart,
                            0f, 180f, interpolatorFirst
                        )



                        // The first second-photo column starts total/5 before the midpoint. A
                        // total of 60 gives startFrame + 18.
                        val ang7 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )

                        // Each further column in the second half starts total/11 frames later.
                        val ang8 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang9 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 2 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang10 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 3 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang11 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 4 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang12 = BaseCalculatorAnimation.getValueByRangeFrame(
                        getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 5 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )
                        val ang13 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), middleFrameStart + (getTotalFrameForTransition() / 11) * 6 - (getTotalFrameForTransition() / 5), endFrame,
                            0f, 180f, interpolatorThird
                        )

                        // The roles match SLICE5: bitmapTmp1 for the first half, bitmapTmp2 for
                        // the second, and bitmapTmp as the composite that is finally shown.
                        val bitmapTmp1 = objectData.bitmapTmp1 as Bitmap
                        val bitmapTmp2 = objectData.bitmapTmp2 as Bitmap
                        val bitmapTmp = objectData.bitmapOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val matrixTmp = objectData.matrix as Matrix
                        val path = Path()

                        // Strips are drawn offset by half the canvas into the larger origin bitmap
                        val diffWidth = width / 2


                        // Only the top edge is needed here, because every column spans the full
                        // height, from height/2 to height*3/2.
                        val height2: Float = height / 2

                        objectData.clearCanvas()

                        // The right edge of each column extends 1 pixel into its neighbour to hide
                        // seams between columns that are turning differently.
                        val margin = 1f

                        // Frames from startFrame to middleFrameStart draw first-photo columns; all
                        // others draw second-photo columns.
                        if (getIndexFrame() in startFrame..middleFrameStart) {
                            matrixTmp.setRotate(
                                ang0,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            // Column 0 spans x from width/2 to width/2 + width/7 + 1. A width of
                            // 700 gives 350 to 451.
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2,
                                    width/7 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang1,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            // Column k spans width/7*k + width/2 to width/7*(k+1) + width/2 + 1.
                            // For k = 1 and a width of 700, that is 450 to 551.
                            path.addRect(
                                RectF(
                                    width/7 + diffWidth,
                                    height2,
                                    width/7 * 2 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang2,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 2 + diffWidth,
                                    height2,
                                    width/7 * 3 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()


                            matrixTmp.setRotate(
                                ang3,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 3 + diffWidth,
                                    height2,
                                    width/7 * 4 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang4,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 4 + diffWidth,
                                    height2,
                                    width/7 * 5 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang5,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 5 + diffWidth,
                                    height2,
                                    width/7 * 6 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang6,
                                bitmapTmp1.width / 2f,
                                bitmapTmp1.height / 2f
                            )
                            path.reset()
                            // The last column ends at width*3/2 + 1, the right edge of the offset
                            // area.
                            path.addRect(
                                RectF(
                                    width/7 * 6 + diffWidth,
                                    height2,
                                    width/7 * 7 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp1, matrixTmp, paint)
                            canvastmp.restore()


                        } else {
                            // Unlike SLICE5's second half, the pivot here is taken from
                            // bitmapTmp2's own size.
                            matrixTmp.setRotate(
                                ang7,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            // This is a fresh path, because the first-half block, which would have
                            // used it, did not run in this call.
                            path.addRect(
                                RectF(
                                    diffWidth,
                                    height2,
                                    width/7 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang8,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 + diffWidth,
                                    height2,
                                    width/7 * 2 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang9,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 2 + diffWidth,
                                    height2,
                                    width/7 * 3 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()


                            matrixTmp.setRotate(
                                ang10,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 3 + diffWidth,
                                    height2,
                                    width/7 * 4 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang11,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 4 + diffWidth,
                                    height2,
                                    width/7 * 5 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang12,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 5 + diffWidth,
                                    height2,
                                    width/7 * 6 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()

                            matrixTmp.setRotate(
                                ang13,
                                bitmapTmp2.width / 2f,
                                bitmapTmp2.height / 2f
                            )
                            path.reset()
                            path.addRect(
                                RectF(
                                    width/7 * 6 + diffWidth,
                                    height2,
                                    width/7 * 7 + diffWidth + margin,
                                    height2 + height
                                ), Path.Direction.CCW
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bitmapTmp2, matrixTmp, paint)
                            canvastmp.restore()
                        }

                        // The origin bitmap is drawn shifted by half the canvas to undo the column
                        // offset, as in SLICE5.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, -width/2, -height/2, paint)

                    }

                }
            }
            TypeTransitionSlice.SLICE8 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        // The unchecked cast throws if the entry is not
                        // ObjectDataTransitionSlice8.
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice8

                        // One EASE_IN_OUT_EXPO interpolator drives the four quadrant slides, their
                        // blur radii and the shared scale.
                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()

                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5
                        // Peak scale, shared by all four quadrants and reached one fifth into the
                        // transition.
                        val max = 1.1f

                        // The top-right quadrant's slide starts (total/7)*2 frames late and runs
                        // from 0 to half the canvas width.
                        val valueDistance = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame + (getTotalFrameForTransition() / 7 * 2), endFrame,
                            0f, getCanvasTransition()!!.width / 2f, interpolatorFirst)
                        // The blur radius falls from 8 to 1 on the same delayed schedule, so a
                        // piece sharpens as it arrives. toInt truncates, so 1.9 becomes 1.
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame + (getTotalFrameForTransition() / 7 * 2),
                            endFrame,
                            8f,
                            1f,
                            interpolatorFirst
                        ).toInt()

                        // The bottom-left quadrant starts first, total/7 late. With a total of 35
                        // the starts are: bottom-left +5, top-right +10, top-left +15,
                        // bottom-right +20.
                        val valueDistance2 = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame + (getTotalFrameForTransition() / 7), endFrame,
                            0f, getCanvasTransition()!!.width / 2f, interpolatorFirst)
                        val valueRadius2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame + (getTotalFrameForTransition() / 7),
                            endFrame,
                            8f,
                            1f,
                            interpolatorFirst
                        ).toInt()

                        // The top-left quadrant's slide is vertical, up to half the canvas height,
                        // and starts (total/7)*3 frames late.
                        val valueDistance3 = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame + (getTotalFrameForTransition() / 7 * 3), endFrame,
                            0f, (getCanvasTransition()!!.height / 2f), interpolatorFirst)


                        val valueRadius3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame + (getTotalFrameForTransition() / 7 * 3),
                            endFrame,
                            8f,
                            1f,
                            interpolatorFirst
                        ).toInt()

                        // The bottom-right quadrant starts last, (total/7)*4 late. It also slides
                        // up to half the height.
                        val valueDistance4 = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame + (getTotalFrameForTransition() / 7 * 4), endFrame,
                            0f, (getCanvasTransition()!!.height / 2f), interpolatorFirst)

                        val valueRadius4 = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame + (getTotalFrameForTransition() / 7 * 4),
                            endFrame,
                            8f,
                            1f,
                            interpolatorFirst
                        ).toInt()



                        // A single matrix is reused for the four quadrants. Each quadrant's
                        // setTranslate discards the previous one's transform.
                        val matrix = objectData.matrixTmp1 as Matrix
                        val path = Path()

                        val bitmapTmp1 = objectData.bitmapTmp1 as Bitmap
                        val bitmapTmp2 = objectData.bitmapTmp2 as Bitmap
                        val bitmapTmp3 = objectData.bitmapTmp3 as Bitmap
                        val bitmapTmp4 = objectData.bitmapTmp4 as Bitmap
                        val bitmapTmp = objectData.bitmapTmpOrigin as Bitmap
                        val canvastmp = objectData.canvasTmpOrigin as Canvas

                        // Same two-part scale as the other slide variants: 1 up to 1.1 by
                        // middleFrame, then back to 1.
                        val valueTime: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, max, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, max, 1f, interpolatorFirst
                            )
                        }

                        // These copies of the canvas size are what the quadrant geometry below
                        // uses.
                        val height2Copy = height
                        val widthcopy = width



                        // Each quadrant blurs its own source bitmap with its own radius, so the
                        // quadrants sharpen at different times. Toolkit.blur returns a new bitmap
                        // for each call.
                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp1, valueRadius3, null)
                        // The top-left quadrant rises by valueDistance3, up to half the height.
                        // The scale is applied afterwards, about the canvas centre.
                        matrix.setTranslate(0f, -valueDistance3)
                        matrix.postScale(valueTime, valueTime, widthcopy/2, height2Copy/2)
                        // The clip is the top-left quadrant, widened by 1 pixel on the right so it
                        // overlaps the top-right quadrant.
                        path.addRect(
                            RectF(
                                0f, 0f, widthcopy / 2 +1 , height2Copy / 2),
                            Path.Direction.CCW
                        )
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(newBitmap, matrix, paint)
                        canvastmp.restore()


                        val newBitmap2: Bitmap =
                            Toolkit.blur(bitmapTmp2, valueRadius, null)
                        // The top-right image starts at x width/2 and moves left to x 0 as
                        // valueDistance reaches width/2.
                        matrix.setTranslate(-valueDistance + widthcopy / 2, 0f)
                        matrix.postScale(valueTime, valueTime, widthcopy/2, height2Copy/2)
                        path.reset()
                        // The clip is the top-right quadrant, from x width/2 to width and y 0 to
                        // height/2.
                        path.addRect(
                            RectF(
                                widthcopy / 2, 0f, widthcopy / 2 + widthcopy / 2 , height2Copy / 2),
                            Path.Direction.CCW
                        )
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(newBitmap2, matrix, paint)
                        canvastmp.restore()

                        val newBitmap3: Bitmap =
                            Toolkit.blur(bitmapTmp3, valueRadius2, null)
                        // The bottom-left image sits at y height/2. Its x moves from minus half
                        // the width to 0, entering from the left.
                        matrix.setTranslate(-widthcopy / 2 + valueDistance2, height2Copy /2)
                        matrix.postScale(valueTime, valueTime, widthcopy/2, height2Copy/2)
                        path.reset()
                        // The clip is the bottom-left quadrant.
                        path.addRect(
                            RectF(
                                0f, height2Copy/2, widthcopy/2, height2Copy/2 + height2Copy/2),
                            Path.Direction.CCW
                        )
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(newBitmap3, matrix, paint)
                        canvastmp.restore()


                        val newBitmap4: Bitmap =
                            Toolkit.blur(bitmapTmp4, valueRadius4, null)
                        // The bottom-right image sits at x width/2. Its y moves from height/2 up
                        // to 0 as valueDistance4 grows.
                        matrix.setTranslate(widthcopy/2, height2Copy /2 - valueDistance4)
                        path.reset()
                        // The clip is the bottom-right quadrant, out to the full canvas width and
                        // height.
                        path.addRect(
                            RectF(
                                widthcopy/2, height2Copy/2, widthcopy, height2Copy),
                            Path.Direction.CCW
                        )
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        // The scale is added after the clip was set. The matrix is read only by
                        // drawBitmap, so this order gives the same transform as in the other
                        // quadrants.
                        matrix.postScale(valueTime, valueTime, widthcopy/2, height2Copy/2)
                        canvastmp.drawBitmap(newBitmap4, matrix, paint)
                        canvastmp.restore()
                        // Each quadrant was blurred before it was drawn, so the composite is
                        // copied to the canvas with no final blur.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, 0f, 0f, paint)

                    }

                }
            }
            TypeTransitionSlice.SLICE9 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    // Peak scale for both triangle halves.
                    val maximumScale = 1.3f

                    // The `is` check makes the cast below succeed. An entry of any other type, or
                    // no entry, leaves the frame black.
                    if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice9) {
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice9

                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5

                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()

                        // valueDistanceX and valueDistanceY share one schedule, so both pieces
                        // move along the canvas diagonal in step.
                        val valueDistanceX = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame , endFrame, 0f, width, interpolatorFirst)
                        val valueDistanceY = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame , endFrame, 0f, height, interpolatorFirst)

                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val bitmap1 = objectData.bitmapTmp as Bitmap
                        val bitmap2 = objectData.bitmapTmp1 as Bitmap
                        val bitmapTmp = objectData.bitmapOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val path = Path()


                        // The scale eases from 1 up to 1.3 by middleFrame, one fifth in, then back
                        // to 1.
                        val valueScale: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, maximumScale, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, maximumScale, 1f, interpolatorFirst
                            )
                        }

                        objectData.clearCanvas()

                        // preScale scales bitmap1 about (width/2, height/2) in its own coordinates
                        // before the translation. The offset runs from (-width, 0) at the start to
                        // (0, -height) at the end.
                        matrix1.setTranslate(-width + valueDistanceX, -valueDistanceY)
                        matrix1.preScale(valueScale, valueScale, width/2, height/2)
                        // The clip is the triangle above the anti-diagonal. Its corners are pushed
                        // 1 pixel past width and height so it overlaps the lower triangle along
                        // the shared edge.
                        path.moveTo(0f, 0f)
                        path.lineTo(width + 1 , 0f)
                        path.lineTo(0f, height + 1)
                        path.close()

                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap1, matrix1, paint)
                        canvastmp.restore()
                        // The path is emptied so the next triangle is not combined with this one.
                        path.reset()


                        // The second piece builds a new Matrix on every frame instead of using one
                        // from objectData.
                        val matrix2 = Matrix()
                        // bitmap2 moves the opposite way: from (0, -height) at the start to
                        // (-width, 0) at the end.
                        matrix2.setTranslate(-valueDistanceX, -height + valueDistanceY)
                        matrix2.preScale(valueScale, valueScale, width/2, height/2)
                        // The clip is the triangle below the anti-diagonal, with corners
                        // (width,0), (width,height) and (0,height).
                        path.moveTo(width , 0f)
                        path.lineTo(width, height)
                        path.lineTo(0f, height)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap2, matrix2, paint)
                        canvastmp.restore()
                        path.reset()
                        // The path is rebuilt as the 1 to 25 line that supplies the blur radius.
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame,
                            endFrame,
                            path,
                            interpolatorFirst
                        ).x.toInt()


                        // The whole scratch composite is blurred with a radius that grows over the
                        // transition.
                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius, null)
                        // Unlike SLICE1 to SLICE4, only the blurred copy is drawn, with no sharp
                        // layer under it.
                        getCanvasTransition()?.drawBitmap(newBitmap, 0f, 0f, paint)
                    }
                }
            }

            TypeTransitionSlice.SLICE10 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice10

                        val interpolatorFirst = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5
                        // Peak scale for both triangles, the same as SLICE9.
                        val max = 1.3f

                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()

                        // Both distances share one schedule, so the pieces travel along the main
                        // diagonal.
                        val valueDistanceX = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame , endFrame, 0f, width, interpolatorFirst)
                        val valueDistanceY = BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(), startFrame , endFrame, 0f, height, interpolatorFirst)

                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val bitmap1 = objectData.bitmapTmp as Bitmap
                        val bitmap2 = objectData.bitmapTmp1 as Bitmap
                        val bitmapTmp = objectData.bitmapOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val path = Path()


                        val valueScale: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, max, interpolatorFirst
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, max, 1f, interpolatorFirst
                            )
                        }

                        objectData.clearCanvas()

                        // bitmap1 moves from (0,0) at the start to (-width, -height) at the end.
                        // Its scale is applied about the canvas centre in its own coordinates,
                        // before the translation.
                        matrix1.setTranslate(-valueDistanceX, -valueDistanceY)
                        matrix1.preScale(valueScale, valueScale, width/2, height/2)
                        // The clip is the triangle below the main diagonal, with corners (0,0),
                        // (0,height) and (width,height).
                        path.moveTo(0f, 0f)
                        path.lineTo(0f, height)
                        path.lineTo(width , height)
                        path.close()

                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap1, matrix1, paint)
                        canvastmp.restore()
                        path.reset()


                        // A new Matrix is built each frame for the second triangle, as in SLICE9.
                        val matrix2 = Matrix()
                        // bitmap2 moves from (-width, -height) at the start to (0,0) at the end,
                        // the reverse of bitmap1.
                        matrix2.setTranslate(-width + valueDistanceX, -height + valueDistanceY)
                        matrix2.preScale(valueScale, valueScale, width/2, height/2)
                        // The clip is the triangle above the main diagonal. It is stretched 1
                        // pixel left and 1 pixel down so it overlaps the other triangle's edge.
                        path.moveTo(-1f, 0f)
                        path.lineTo(width, 0f)
                        path.lineTo(width, height + 1)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap2, matrix2, paint)
                        canvastmp.restore()
                        path.reset()
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame,
                            endFrame,
                            path,
                            interpolatorFirst
                        ).x.toInt()


                        // The combined triangles are blurred with the 1 to 25 radius, and only the
                        // blurred result is drawn.
                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius, null)
                        getCanvasTransition()?.drawBitmap(newBitmap, 0f, 0f, paint)
                    }
                }
            }


            TypeTransitionSlice.SLICE7 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {

                    val paint = AppUtil.getPaintDefault()
                    // A second paint carries the second half's alpha, separate from the first
                    // half's paint.
                    val paint2 = AppUtil.getPaintDefault()


                    // The canvas is filled black before the ring composite is laid over it.
                    getCanvasTransition()?.drawColor(Color.BLACK)

                    if (hashMapObjectData.containsKey(idItemPhoto)) {

                        // The unchecked cast throws ClassCastException if the entry is not a
                        // Slice7.
                        val objectData = hashMapObjectData[idItemPhoto] as Slice7

                        val bigCircleFirst = objectData.bitmapFirstNew as Bitmap
                        val bigCircleSecond = objectData.bitmapSecondNew as Bitmap
                        val bitmapTmp = objectData.bitmapTmp as Bitmap
                        val canvastmp = objectData.canvasTmp as Canvas
                        // The scratch bitmap is cleared to transparent rather than black, so
                        // wherever no ring is drawn, the black canvas shows through when bitmapTmp
                        // is composited.
                        bitmapTmp.eraseColor(Color.TRANSPARENT)
                        // The prepared object's stored sizes, not the live canvas size, set the
                        // rings' centre and radii.
                        val wCanvas = objectData.wCanvas
                        val hcanvas = objectData.hcanvas

                        // The midpoint is at half the total, by integer division. A total of 40
                        // and a start of 100 give 120.
                        val middleFrame = getIndexFrameStartTransition() + (getTotalFrameForTransition() / 2)

                        val path = Path()

                        // The start frame is read once and reused for every first-half range.
                        val indexFrameStartTransition = getIndexFrameStartTransition()

                        // First half: the first photo's rings fade out while rotating
                        if (getIndexFrame() in indexFrameStartTransition..middleFrame) {
                            // The first photo's opacity falls linearly from 255 to 100 over the
                            // first half; it never reaches fully transparent.
                            val valueTransitiaon = BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                indexFrameStartTransition,
                                middleFrame,
                                255f,
                                100f,
                                EasingInterpolator(Ease.LINEAR)
                            )

                            // Each ring's angle starts one frame later than the previous one but
                            // all end at middleFrame. The rings are therefore slightly out of
                            // phase and catch up by the midpoint.
                            val ang0 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    indexFrameStartTransition,
                                    middleFrame,
                                    0f,
                                    180f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            val ang1 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    indexFrameStartTransition + 1,
                                    middleFrame,
                                    0f,
                                    180f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            // ang2 turns the inner disc. It starts 2 frames after startFrame, so
                            // it leads the middle ring (3 frames) and the outer ring (4 frames).
                            val ang2 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    indexFrameStartTransition + 2,
                                    middleFrame,
                                    0f,
                                    180f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            val ang3 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    indexFrameStartTransition + 3,
                                    middleFrame,
                                    0f,
                                    180f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            val ang4 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    indexFrameStartTransition + 4,
                                    middleFrame,
                                    0f,
                                    180f,
                                    EasingInterpolator(Ease.LINEAR)
                                )



                            // The alpha is truncated to Int. Values between 100 and 255 are valid
                            // paint alpha values.
                            paint.alpha = valueTransitiaon.toInt()

                            // The outer clip has a radius of 1.1 times wCanvas around the centre.
                            // For 1080 by 1920, the radius is 1188, more than the half-diagonal of
                            // about 1101, so the whole area is covered.
                            path.addCircle(
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2,
                                wCanvas * 1.1f,
                                Path.Direction.CCW
                            )
                            // The large circle bitmap is centred on the canvas centre and then
                            // turned about that centre by ang4, the most delayed angle.
                            matrix.setTranslate(
                                (wCanvas / 2).toFloat() - bigCircleFirst.width / 2f,
                                (hcanvas / 2).toFloat() - bigCircleFirst.height / 2f
                            )
                            matrix.postRotate(
                                ang4,
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2
                            )
                            // The rings are drawn from the outermost in. Each smaller circle
                            // covers the centre of the previous one, leaving visible bands turning
                            // at slightly different angles.
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bigCircleFirst, matrix, paint)
                            canvastmp.restore()
                            path.reset()

                            // The middle clip has a radius of 0.65 times wCanvas and uses ang3.
                            path.addCircle(
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2,
                                wCanvas * 0.65f,
                                Path.Direction.CCW
                            )
                            matrix.setTranslate(
                                (wCanvas / 2).toFloat() - bigCircleFirst.width / 2f,
                                (hcanvas / 2).toFloat() - bigCircleFirst.height / 2f
                            )
                            matrix.postRotate(
                                ang3,
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bigCircleFirst, matrix, paint)
                            canvastmp.restore()
                            path.reset()


                            // The innermost clip, 0.5 times wCanvas, shows the first photo itself
                            // rather than the large circle bitmap.
                            path.addCircle(
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2,
                                wCanvas * 0.5f,
                                Path.Direction.CCW
                            )
                            // setRotate has no translation, so the first photo is drawn at the
                            // origin and turned about the canvas centre.
                            matrix.setRotate(
                                ang2,
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(getBitmapFirst()!!, matrix, paint)
                            canvastmp.restore()

                            path.reset()
                        }

                        // The second half starts 2 frames before the midpoint, so frames middle-2
                        // to middle draw both sets of rings. With a midpoint of 120, frames 118,
                        // 119 and 120 show both, with the second set on top.
                        val startFrame2 = middleFrame - 2
                        // The second half ends at the frame reported by
                        // getIndexFrameEndTransition(), not at start plus total.
                        val endFrame2 = getIndexFrameEndTransition()


                        // Second half: the second photo's rings fade in while rotating
                        if (getIndexFrame() in startFrame2..endFrame2) {
                            // The second photo's opacity rises from 0 to 255 with QUAD_OUT, so
                            // most of the fade-in happens early.
                            val valueTransitiaon = BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame2,
                                endFrame2,
                                0f,
                                255f,
                                EasingInterpolator(Ease.QUAD_OUT)
                            )


                            // The second set of angles runs from 170 to 360 degrees. It starts
                            // near where the first set stopped (180) and continues to a full turn.
                            val ang00 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    startFrame2,
                                    endFrame2,
                                    170f,
                                    360f,
                                    EasingInterpolator(Ease.QUAD_OUT)
                                )

                            val ang11 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    startFrame2 + 1,
                                    endFrame2,
                                    170f,
                                    360f,
                                    EasingInterpolator(Ease.QUAD_OUT)
                                )

                            val ang22 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    startFrame2 + 2,
                                    endFrame2,
                                    170f,
                                    360f,
                                    EasingInterpolator(Ease.QUAD_OUT)
                                )

                            val ang33 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    startFrame2 + 3,
                                    endFrame2,
                                    170f,
                                    360f,
                                    EasingInterpolator(Ease.QUAD_OUT)
                                )

                            val ang44 =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    getIndexFrame(),
                                    startFrame2 + 4,
                                    endFrame2,
                                    170f,
                                    360f,
                                    EasingInterpolator(Ease.QUAD_OUT)
                                )



                            // Only draws with paint2 use this alpha; the first half's alpha stays
                            // on paint.
                            paint2.alpha = valueTransitiaon.toInt()

                            // The outer ring geometry and turn match the first half, with
                            // bigCircleSecond in place of bigCircleFirst.
                            path.addCircle(
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2,
                                wCanvas * 1.1f,
                                Path.Direction.CCW
                            )
                            matrix.setTranslate(
                                (wCanvas / 2).toFloat() - bigCircleFirst.width / 2f,
                                (hcanvas / 2).toFloat() - bigCircleFirst.height / 2f
                            )
                            matrix.postRotate(
                                ang00,
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            // paint2 applies the rising alpha to the outer ring of the second
                            // photo.
                            canvastmp.drawBitmap(bigCircleSecond, matrix, paint2)
                            canvastmp.restore()
                            path.reset()

                            path.addCircle(
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2,
                                wCanvas * 0.65f,
                                Path.Direction.CCW
                            )
                            matrix.setTranslate(
                                (wCanvas / 2).toFloat() - bigCircleFirst.width / 2f,
                                (hcanvas / 2).toFloat() - bigCircleFirst.height / 2f
                            )
                            matrix.postRotate(
                                ang11,
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            canvastmp.drawBitmap(bigCircleSecond, matrix, paint2)
                            canvastmp.restore()
                            path.reset()


                            // The innermost disc of the second half shows the second photo itself,
                            // turned by ang22.
                            path.addCircle(
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2,
                                wCanvas * 0.5f,
                                Path.Direction.CCW
                            )
                            matrix.setRotate(
                                ang22,
                                wCanvas.toFloat() / 2,
                                hcanvas.toFloat() / 2
                            )
                            canvastmp.save()
                            canvastmp.clipPath(path)
                            // The second photo is drawn at the origin, turned about the canvas
                            // centre, with the fading-in alpha.
                            canvastmp.drawBitmap(getBitmapSecond()!!, matrix, paint2)
                            canvastmp.restore()
                            path.reset()
                        }

                        // The scratch bitmap is cleared at the start of this branch, so each
                        // frame shows only the rings drawn for it.
                        getCanvasTransition()!!.drawBitmap(bitmapTmp, 0f, 0f, AppUtil.getPaintDefault())
                    }
                }
            }

            TypeTransitionSlice.SLICE11 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()
                    // Peak scale for the three slanted columns.
                    val maximumScale = 1.3f

                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {

                        val interpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                        // The unchecked cast throws if the entry is not
                        // ObjectDataTransitionSlice11.
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice11

                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()
                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5

                        // The vertical travel runs from 0 to twice the canvas height, so each
                        // piece moves two full heights over the transition.
                        val valueDistanceY = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame ,
                            endFrame,
                            0f,
                            height * 2,
                            interpolator
                        )


                        val bitmap1 = objectData.bitmapTmp1 as Bitmap
                        val bitmap2 = objectData.bitmapTmp2 as Bitmap
                        val bitmap3 = objectData.bitmapTmp3 as Bitmap
                        val bitmapTmp = objectData.bitmapOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val path = Path()


                        objectData.clearCanvas()

                        // The scale eases from 1 up to 1.3 by middleFrame, then back to 1 by
                        // endFrame.
                        val valueScale: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, maximumScale, interpolator
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, maximumScale, 1f, interpolator
                            )
                        }

                        // The middle column's image sits at half of bitmap1's width across and
                        // rises from y 0 to minus twice the height. preScale scales it about
                        // bitmap2's own centre before the translation.
                        matrix1.setTranslate(bitmap1.width / 2f,-valueDistanceY)
                        matrix1.preScale(valueScale, valueScale, bitmap2.width / 2f, bitmap2.height / 2f)
                        // The middle column is a slanted quadrilateral. For a width of 600 it
                        // spans x 200 to 501 at the top and 100 to 401 at the bottom, matching the
                        // outer columns' edges.
                        path.moveTo(width / 3f, 0f)
                        path.lineTo(width - width / 6f + 1, 0f)
                        path.lineTo(width - width / 3f + 1, height)
                        path.lineTo(width / 6f, height)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap2, matrix1, paint)
                        canvastmp.restore()


                        // The left column's image moves opposite to the middle one: from y minus
                        // twice the height down to 0.
                        matrix1.setTranslate(0f,valueDistanceY - height * 2)
                        matrix1.preScale(valueScale, valueScale, bitmap1.width / 2f, bitmap1.height / 2f)
                        path.reset()
                        // The left column spans x 0 to 201 at the top and 0 to 101 at the bottom
                        // for a width of 600. The extra pixel overlaps the middle column.
                        path.moveTo(0f, 0f)
                        path.lineTo(width / 3f + 1, 0f)
                        path.lineTo(width / 6f + 1, height)
                        path.lineTo(0f, height)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap1, matrix1, paint)
                        canvastmp.restore()

                        // The right column's image sits at twice bitmap3's width across and moves
                        // down from minus twice the height to 0, like the left column.
                        matrix1.setTranslate(bitmap3.width * 2f,valueDistanceY - height * 2)
                        matrix1.preScale(valueScale, valueScale, bitmap3.width / 2f, bitmap3.height / 2f)
                        path.reset()
                        // The right column spans x 500 to 600 at the top and 400 to 600 at the
                        // bottom for a width of 600.
                        path.moveTo(width - width / 6f, 0f)
                        path.lineTo(width, 0f)
                        path.lineTo(width, height)
                        path.lineTo(width - width / 3f, height)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap3, matrix1, paint)
                        canvastmp.restore()



                        // The path is emptied of the last column and rebuilt as the 1 to 25 radius
                        // line.
                        path.reset()
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame,
                            endFrame,
                            path,
                            interpolator
                        ).x.toInt()


                        // The finished three-column composite is blurred with the growing radius.
                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius, null)
                        getCanvasTransition()?.drawBitmap(newBitmap, 0f, 0f, paint)
                    }
                }
            }

            TypeTransitionSlice.SLICE12 -> {
                if (getBitmapFirst() != null && getBitmapSecond() != null) {
                    val paint = AppUtil.getPaintDefault()

                    getCanvasTransition()?.apply {
                        drawColor(Color.BLACK)
                    }

                    if (hashMapObjectData.containsKey(idItemPhoto)) {

                        val interpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                        val objectData = hashMapObjectData[idItemPhoto] as ObjectDataTransitionSlice12

                        val width = getCanvasTransition()!!.width.toFloat()
                        val height = getCanvasTransition()!!.height.toFloat()
                        val startFrame = getIndexFrameStartTransition()
                        val endFrame = getIndexFrameStartTransition() + getTotalFrameForTransition()

                        // The peak of the scale curve falls at one fifth of the total frames, by
                        // integer division.
                        val middleFrame = getIndexFrameStartTransition() + getTotalFrameForTransition() / 5

                        // The horizontal travel runs from 0 to twice the canvas width over the
                        // transition.
                        val valueDistanceX = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame ,
                            endFrame,
                            0f,
                            width * 2,
                            interpolator
                        )


                        val bitmap1 = objectData.bitmapTmp1 as Bitmap
                        val bitmap2 = objectData.bitmapTmp2 as Bitmap
                        val bitmap3 = objectData.bitmapTmp3 as Bitmap
                        val bitmapTmp = objectData.bitmapOrigin as Bitmap
                        val canvastmp = objectData.canvasOrigin as Canvas
                        val matrix1 = objectData.matrixTmp1 as Matrix
                        val path = Path()


                        objectData.clearCanvas()

                        // The peak of 1.3 is written inline here, the same value SLICE9 to SLICE11
                        // keep in a named constant.
                        val valueScale: Float = if (getIndexFrame() in startFrame..middleFrame) {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                startFrame,
                                middleFrame, 1f, 1.3f, interpolator
                            )
                        } else {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                getIndexFrame(),
                                middleFrame,
                                endFrame, 1.3f, 1f, interpolator
                            )
                        }

                        // The top band's image moves right, from x minus twice the width at the
                        // start to 0 at the end, scaled about bitmap1's centre before the
                        // translation.
                        matrix1.setTranslate(-width * 2 + valueDistanceX, 0f)
                        matrix1.preScale(valueScale, valueScale, bitmap1.width / 2f, bitmap1.height / 2f)
                        // The top band's lower edge slants from (0, height/6) to (width,
                        // height/3). For a height of 900, that is y 150 on the left and 300 on the
                        // right.
                        path.moveTo(0f, 0f)
                        path.lineTo(width, 0f)
                        path.lineTo(width, height / 3f)
                        path.lineTo(0f, height / 6f)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap1, matrix1, paint)
                        canvastmp.restore()

                        // The middle band's image sits at y height/6 and moves left, from x -1 to
                        // minus twice the width minus 1, opposite to the outer bands.
                        matrix1.setTranslate(-valueDistanceX - 1,height / 6f)
                        matrix1.preScale(valueScale, valueScale, bitmap2.width / 2f, bitmap2.height / 2f)
                        path.reset()
                        // The middle band spans the slanted edges of the top and bottom bands. It
                        // is widened by 1 pixel at each edge so it overlaps them; for a height of
                        // 900 it runs from 149 to 299 at the top to 601 to 751 at the bottom.
                        path.moveTo(0f, height / 6f - 1)
                        path.lineTo(width , height / 3f - 1)
                        path.lineTo(width , height - height / 6f + 1)
                        path.lineTo(0f, height - height / 3f + 1)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap2, matrix1, paint)
                        canvastmp.restore()



                        // The bottom band's image sits at y two thirds down and moves right, in
                        // step with the top band.
                        matrix1.setTranslate(-width * 2 + valueDistanceX,height - height / 3f)
                        matrix1.preScale(valueScale, valueScale, bitmap3.width / 2f, bitmap3.height / 2f)
                        path.reset()
                        // The bottom band's upper edge slants from (0, 2*height/3) to (width,
                        // 5*height/6), which is 600 to 750 for a height of 900.
                        path.moveTo(0f, height - height / 3f )
                        path.lineTo(width, height - height / 6f)
                        path.lineTo(width, height)
                        path.lineTo(0f, height)
                        path.close()
                        canvastmp.save()
                        canvastmp.clipPath(path)
                        canvastmp.drawBitmap(bitmap3, matrix1, paint)
                        canvastmp.restore()



                        // The path is reset and reused as the line whose x supplies the blur
                        // radius from 1 to 25.
                        path.reset()
                        path.moveTo(1f, 25f)
                        path.lineTo(25f, 25f)
                        path.close()
                        val valueRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            startFrame,
                            endFrame,
                            path,
                            interpolator
                        ).x.toInt()


                        val newBitmap: Bitmap =
                            Toolkit.blur(bitmapTmp, valueRadius, null)
                        // Only the blurred composite of the three bands reaches the transition
                        // canvas.
                        getCanvasTransition()?.drawBitmap(newBitmap, 0f, 0f, paint)
                    }
                }
            }
        }
    }
}
