/*
 * Renders one frame of a camera-style transition between two photos onto the shared transition
 * canvas, choosing the effect from the TypeTransitionCamera value passed to drawTransitionCamera.
 * Every case reads frame counters, bitmaps, the paint and the matrix inherited from
 * BaseTransition, plus a per-item object that hashMapObjectData holds under the photo's id; that
 * object must already exist and be of the type the case casts to. Most cases split the transition
 * at its middle frame: the first photo leaves with a QUAD_IN ease and the second arrives with
 * QUAD_OUT, each built from the photo plus transformed copies placed edge to edge. Positions,
 * rotations, scales, alpha and blur radius all come from
 * BaseCalculatorAnimation.getValueByRangeFrame.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

import com.google.android.renderscript.Toolkit

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.objectdata.camera.BottomLeft
import g3.version2.photos.transition.objectdata.camera.BottomRight
import g3.version2.photos.transition.objectdata.camera.D3SpaceTest
import g3.version2.photos.transition.objectdata.camera.Down
import g3.version2.photos.transition.objectdata.camera.Left
import g3.version2.photos.transition.objectdata.camera.PullIn
import g3.version2.photos.transition.objectdata.camera.PullOut
import g3.version2.photos.transition.objectdata.camera.Right
import g3.version2.photos.transition.objectdata.camera.SpinClockwise
import g3.version2.photos.transition.objectdata.camera.TopLeft
import g3.version2.photos.transition.objectdata.camera.TopRight
import g3.version2.photos.transition.objectdata.camera.Up
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Declares no fields of its own. Every per-frame value it reads comes from BaseTransition: the
 * frame indices, the two photos, paint, matrix and canvasTransition. The per-effect bitmaps,
 * canvases and points come from the object stored for the current item in hashMapObjectData.
 * Because this is a Kotlin object, all callers share one set of inherited fields, so a frame must
 * be fully drawn before those fields are changed for another item.
 */
object TransitionCamera : BaseTransition() {
    /**
     * Draws the frame at indexFrame for the given type onto canvasTransition and returns nothing.
     * Each handled type first fills canvasTransition with black. It then returns early if
     * bitmapFirst or bitmapSecond is null, and draws nothing more if hashMapObjectData has no
     * entry under the item's id, so both of those paths end as a black frame. Any type without a
     * branch here falls to the empty else and leaves canvasTransition as it was. canvasTransition
     * must be set before the call, since each case dereferences it with !!.
     */
    fun drawTransitionCamera(type: TypeTransitionCamera) {
        // Key into hashMapObjectData. Each case looks up the object prepared for this photo item
        // by this id, so it must match the id used when that object was stored.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
        when (type) {
            // Vertical slide upward. In the first half the first photo moves from y 0 to minus the
            // canvas height, and its matrixReflectionVer copy follows from one height below. In
            // the second half the second photo's copy leaves upward from y 0 while the second
            // photo itself rises from below to y 0. The tiles are composed on canvasTmp. After the
            // branch, bitmapTmp from the same object is blurred with Toolkit.blur, which returns a
            // new bitmap, and that bitmap is drawn onto canvasTransition with the faded paint.
            TypeTransitionCamera.CAMERA_UP -> {
                // Filling before the null checks means a frame with a missing photo or missing
                // object data still replaces the previous frame with black instead of leaving it
                // on screen.
                canvasTransition!!.drawColor(Color.BLACK)
                val paintDefault = AppUtil.getPaintDefault()
                // Both photos are required even though each half draws from only one of them; the
                // half that runs is chosen only after this check passes.
                if (bitmapFirst == null || bitmapSecond == null) return
                // With no stored object the case draws nothing more. When an entry exists, the
                // cast to Up below throws ClassCastException if the entry holds another type, so
                // the object stored under this id must match the effect being drawn.
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    val objectDataUp = hashMapObjectData[idItemPhoto] as Up
                    // bitmapTmp and canvasTmp are nullable on the object and unwrapped with !!, so
                    // the object must have been given both before the first frame, or this throws
                    // NullPointerException.
                    val bitmapTmp = objectDataUp.bitmapTmp!!
                    val canvasTmp = objectDataUp.canvasTmp!!
                    val matrixReflectionVer = objectDataUp.matrixReflectionVer
                    // wCanvas and hCanvas set the crop size for the copies made below.
                    // Bitmap.createBitmap throws IllegalArgumentException if the crop exceeds the
                    // source bitmap's width or height, so both photos must be at least this large.
                    val wCanvas = objectDataUp.wCanvas
                    val hCanvas = objectDataUp.hCanvas
                    // Runs before anything is drawn onto canvasTmp for this frame. If it were
                    // moved after the tile draws, it would act on this frame's tiles rather than
                    // on what the previous frame left.
                    objectDataUp.clearCanvas()
                    // Curve for the paint alpha. Its points have x 255 and 200, and only the x of
                    // the value returned for the current frame is used, so the alpha is read off
                    // that 255-to-200 span.
                    val path1 = Path()
                    path1.moveTo(255f, 1f)
                    path1.lineTo(200f, 0.8f)
                    path1.close()
                    // Curve for the blur radius, with x running from 1 to 25; as with the alpha,
                    // only x is used. The result feeds Toolkit.blur after the branch, and that
                    // blur takes a radius between 1 and 25.
                    val path2 = Path()
                    path2.moveTo(1f, 1f)
                    path2.lineTo(25f, 0.8f)
                    path2.close()
                    // Requested over the whole transition, start to end, not over one half, so the
                    // blur keeps its course across the switch from the first photo to the second.
                    // The float is truncated by toInt when passed to Toolkit.blur, so 24.9 becomes
                    // 24.
                    val blurRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    ).x
                    // Also spans the full transition. The resulting alpha reaches only the final
                    // draw onto canvasTransition, because each tile draw onto canvasTmp in this
                    // case uses paintDefault instead of paint.
                    val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path1
                    ).x
                    // paint is the shared inherited paint, so this alpha stays on it after the
                    // call and is what the next user of paint sees unless that user sets its own.
                    // toInt drops the fraction: 227.6 becomes 227.
                    paint.alpha = alphaPaint.toInt()
                    // One QUAD_IN interpolator serves both first-half offsets, so the photo and
                    // its copy are eased identically and move in step.
                    val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                    // The first half includes its last frame. With indexFrameStartTransition 100
                    // and totalFrameForTransition 30, the first photo is drawn on frames 100
                    // through 115. With a total of 31, integer division still gives 15 and the
                    // same split. A frame before the start fails the first test and falls into the
                    // second-photo branch.
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + totalFrameForTransition / 2
                    ) {
                        //first photo
                        val translateYBitmapFirst =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                0f, -canvasTransition!!.height.toFloat(),
                                easeQuadIn
                            )
                        // Its requested span, canvas height down to 0, is the first photo's span
                        // shifted down by one canvas height. Under the same frames and easing, the
                        // copy starts just below the visible area and reaches y 0 at the midpoint,
                        // filling the space the photo leaves.
                        val translateYReflectionVer =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                canvasTransition!!.height.toFloat(),
                                0f,
                                easeQuadIn
                            )

                        //create reflection ver for bitmap
                        val bitmapReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )


                        //canvas tmp
                        val matrix = Matrix()
                        // This matrix is local to the branch, and setTranslate replaces its
                        // previous contents, so only a vertical offset is applied. The copy above
                        // is a new bitmap allocated on each call that reaches this branch.
                        matrix.setTranslate(0f, translateYBitmapFirst)
                        // bitmapFirst is drawn whole, while its copy was cropped to wCanvas by
                        // hCanvas from the top-left corner; when the photo is larger than that,
                        // the two tiles differ in size.
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // setTranslate, unlike postTranslate, discards the previous offset, so the
                        // copy is placed at its own offset rather than at the sum of both offsets.
                        matrix.setTranslate(0f, translateYReflectionVer)
                        // Drawn after the photo, so wherever the two overlap the copy covers it.
                        canvasTmp.drawBitmap(
                            bitmapReflectionVer,
                            matrix,
                            paintDefault
                        )

                    } else {
                        //second photo
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        //create reflection ver for bitmap
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )
                        // The second half's range starts at start plus total/2, the same frame on
                        // which the first half ends, but that frame itself takes the first branch.
                        // In the example above, the second branch first runs at frame 116. Here it
                        // is the copy, not the photo, that begins at y 0 and leaves upward.
                        val translateYBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                0f, -canvasTransition!!.height.toFloat(),
                                quadOut
                            )
                        // The second photo itself enters from one canvas height below. Its
                        // requested end, 0 at indexFrameEndTransition, leaves it exactly covering
                        // the frame.
                        val translateYReflectionVerBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                canvasTransition!!.height.toFloat(),
                                0f,
                                quadOut
                            )


                        //canvas tmp, bitmapTmp
                        val matrix = Matrix()
                        // The copy of the second photo takes the upper, leaving position. This
                        // mirrors the first half, where the photo led and the copy trailed.
                        matrix.setTranslate(0f, translateYBitmapSecond)
                        // Drawing the copy first and the photo second puts the photo on top where
                        // the two overlap.
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // This offset falls from a canvas height to 0, so at the final frame the
                        // photo sits at the origin and the copy is one height above, out of view.
                        matrix.setTranslate(0f, translateYReflectionVerBitmapSecond)
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }

                    //get blur image
                    val bitmapBlur = Toolkit.blur(
                        bitmapTmp, blurRadius.toInt()
                    )
                    //canvas render frame
                    canvasTransition!!.drawBitmap(bitmapBlur, matrix, paint)
                }
            }
            // Vertical slide downward: the UP case with the signs reversed. The first photo moves
            // from y 0 to plus the canvas height while its matrixReflectionVer copy comes down
            // from one height above. In the second half the second photo's copy leaves downward
            // while the photo drops in from above. Blur and fade are computed and applied as in
            // UP.
            TypeTransitionCamera.CAMERA_DOWN -> {
                // The black fill comes first, so any early exit below still produces a cleared
                // frame.
                canvasTransition!!.drawColor(Color.BLACK)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast to Down throws ClassCastException when the entry under this id was
                    // built for another effect; no type check comes before it.
                    val objectDataDown = hashMapObjectData[idItemPhoto] as Down
                    val bitmapTmp = objectDataDown.bitmapTmp!!
                    val canvasTmp = objectDataDown.canvasTmp!!
                    val matrixReflectionVer = objectDataDown.matrixReflectionVer
                    val wCanvas = objectDataDown.wCanvas
                    val hCanvas = objectDataDown.hCanvas
                    objectDataDown.clearCanvas()
                    val path1 = Path()
                    path1.moveTo(255f, 1f)
                    path1.lineTo(200f, 0.8f)
                    path1.close()
                    val path2 = Path()
                    path2.moveTo(1f, 1f)
                    path2.lineTo(25f, 0.8f)
                    path2.close()
                    val blurRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    ).x
                    val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path1
                    ).x
                    paint.alpha = alphaPaint.toInt()
                    val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                    // Example: a start of 0 and a total of 24 give frames 0 to 12 to the first
                    // photo and frames 13 onward to the second. indexFrameEndTransition is used
                    // only as the end of the second half's ranges and of the blur and alpha
                    // curves.
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + totalFrameForTransition / 2
                    ) {
                        //first photo
                        val translateYBitmapFirst =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                0f, canvasTransition!!.height.toFloat(),
                                easeQuadIn
                            )
                        // Starts one canvas height above, at minus the height, and reaches 0 at
                        // the midpoint, so the copy moves down into the space the first photo
                        // vacates.
                        val translateYBitmapReflection =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                -canvasTransition!!.height.toFloat(),
                                0f,
                                easeQuadIn
                            )

                        //create reflection ver for bitmap
                        val bitmapReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )


                        //canvas tmp
                        val matrix = Matrix()
                        // Positive offsets push the photo below the canvas; at the midpoint it
                        // sits one full height down, out of view.
                        matrix.setTranslate(0f, translateYBitmapFirst)
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // At the first frame this offset is minus the height, so the copy sits
                        // just above the visible area and none of it shows.
                        matrix.setTranslate(0f, translateYBitmapReflection)
                        // Drawn second, the copy lies above the photo in layer order wherever they
                        // overlap.
                        canvasTmp.drawBitmap(
                            bitmapReflectionVer,
                            matrix,
                            paintDefault
                        )

                    } else {
                        //second photo
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        //create reflection ver for bitmap
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )
                        // At the first second-half frame the copy is at about y 0. A copy filling
                        // the frame therefore carries over from the end of the first half, now
                        // showing the second photo's copy, which then sinks out of view.
                        val translateYBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                0f, canvasTransition!!.height.toFloat(),
                                quadOut
                            )

                        // The second photo descends from minus the height to 0 and covers the
                        // frame exactly at indexFrameEndTransition.
                        val translateYReflectionVerBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                -canvasTransition!!.height.toFloat(),
                                0f,
                                quadOut
                            )


                        //canvas tmp, bitmapTmp
                        val matrix = Matrix()
                        // The local matrix declared just above shadows the inherited matrix field.
                        // The final draw after the branch uses that inherited field, not this
                        // local.
                        matrix.setTranslate(0f, translateYBitmapSecond)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionVer,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(0f, translateYReflectionVerBitmapSecond)
                        // Drawn last, so the incoming photo lies on top of its copy.
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }

                    //get blur image
                    val bitmapBlur = Toolkit.blur(
                        bitmapTmp, blurRadius.toInt()
                    )
                    //canvas render frame
                    canvasTransition!!.drawBitmap(bitmapBlur, matrix, paint)
                }
            }
            // Horizontal slide to the left using matrixReflectionHor. The first photo moves from x
            // 0 to minus the canvas width, with its copy following from one width to the right. In
            // the second half the second photo's copy leaves leftward while the photo enters from
            // the right to x 0. Blur and alpha follow the same curves as UP and DOWN.
            TypeTransitionCamera.CAMERA_LEFT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                // Unlike the other cases, this one checks the stored object's type before casting.
                // An entry of another type makes the case draw nothing more instead of throwing
                // ClassCastException.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Left) {
                    val objectDataLeft = hashMapObjectData[idItemPhoto] as Left
                    val bitmapTmp = objectDataLeft.bitmapTmp!!
                    val canvasTmp = objectDataLeft.canvasTmp!!
                    // matrixReflectionHor is read from the Left object and drives both copies in
                    // this case, one per half.
                    val matrixReflectionHor = objectDataLeft.matrixReflectionHor
                    val wCanvas = objectDataLeft.wCanvas
                    val hCanvas = objectDataLeft.hCanvas
                    objectDataLeft.clearCanvas()
                    val path1 = Path()
                    path1.moveTo(255f, 1f)
                    path1.lineTo(200f, 0.8f)
                    path1.close()
                    val path2 = Path()
                    path2.moveTo(1f, 1f)
                    path2.lineTo(25f, 0.8f)
                    path2.close()
                    val blurRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    ).x
                    val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path1
                    ).x
                    // Setting the alpha before the branch has no effect on the tiles, since paint
                    // is used only by the final draw after the blur.
                    paint.alpha = alphaPaint.toInt()
                    val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                    // Worked split: a start of 40 and a total of 20 give frames 40 to 50 to the
                    // first photo and frames 51 onward to the second.
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + totalFrameForTransition / 2
                    ) {
                        //first photo
                        val translateXBitmapFirst =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                0f, -canvasTransition!!.width.toFloat(),
                                easeQuadIn
                            )
                        // Width-based counterpart of the vertical copy offset. It runs from plus
                        // the canvas width to 0, one width to the right of the photo's span of 0
                        // to minus the width.
                        val translateXBitmapReflection =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                canvasTransition!!.width.toFloat(),
                                0f,
                                easeQuadIn
                            )

                        //create reflection hor for bitmap
                        val bitmapReflectionHor = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHor,
                            true
                        )


                        //canvas tmp
                        val matrix = Matrix()
                        // Only x changes; the y offset stays 0 for each tile in this case.
                        matrix.setTranslate(translateXBitmapFirst, 0f)
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // With a canvas 1080 wide, the copy starts at x 1080, just outside the
                        // right edge, and reaches x 0 at the midpoint.
                        matrix.setTranslate(translateXBitmapReflection, 0f)
                        canvasTmp.drawBitmap(
                            bitmapReflectionHor,
                            matrix,
                            paintDefault
                        )

                    } else {
                        //second photo
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        //create reflection hoz
                        val bitmapSecondReflectionHor = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHor,
                            true
                        )
                        // The second photo's copy starts at 0, covering the frame as the first
                        // photo's copy did at the midpoint, and slides out to the left.
                        val translateXBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                0f, -canvasTransition!!.width.toFloat(),
                                quadOut
                            )
                        // The second photo enters from x equal to the canvas width and finishes at
                        // 0.
                        val translateXReflectionBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                canvasTransition!!.width.toFloat(),
                                0f,
                                quadOut
                            )


                        //canvas tmp, bitmapTmp
                        val matrix = Matrix()
                        // The copy is drawn first and the photo second, so the photo covers the
                        // copy where they meet.
                        matrix.setTranslate(translateXBitmapSecond, 0f)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHor,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(translateXReflectionBitmapSecond, 0f)
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }

                    //get blur image
                    val bitmapBlur = Toolkit.blur(
                        bitmapTmp, blurRadius.toInt()
                    )
                    //canvas render frame
                    canvasTransition!!.drawBitmap(bitmapBlur, matrix, paint)
                }
            }
            // Horizontal slide to the right: the LEFT case with the signs flipped. The first photo
            // leaves toward plus the canvas width while its matrixReflectionHor copy enters from
            // minus the width. The second half repeats this with the second photo's copy leading
            // and the photo arriving at x 0.
            TypeTransitionCamera.CAMERA_RIGHT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // No type check comes before this cast, so a stored object of another type
                    // throws ClassCastException here.
                    val objectDataRight = hashMapObjectData[idItemPhoto] as Right
                    val bitmapTmp = objectDataRight.bitmapTmp!!
                    val canvasTmp = objectDataRight.canvasTmp!!
                    val matrixReflectionHor = objectDataRight.matrixReflectionHor
                    val wCanvas = objectDataRight.wCanvas
                    val hCanvas = objectDataRight.hCanvas
                    objectDataRight.clearCanvas()
                    val path1 = Path()
                    path1.moveTo(255f, 1f)
                    path1.lineTo(200f, 0.8f)
                    path1.close()
                    val path2 = Path()
                    path2.moveTo(1f, 1f)
                    path2.lineTo(25f, 0.8f)
                    path2.close()
                    val blurRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    ).x
                    val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path1
                    ).x
                    paint.alpha = alphaPaint.toInt()
                    val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + totalFrameForTransition / 2
                    ) {
                        //first photo
                        val translateXBitmapFirst =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                0f, canvasTransition!!.width.toFloat(),
                                easeQuadIn
                            )
                        // Requested from minus the width to 0. With a 720-wide canvas the copy
                        // starts at x -720, fully off the left edge.
                        val translateXBitmapReflection =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                -canvasTransition!!.width.toFloat(),
                                0f,
                                easeQuadIn
                            )

                        //create reflection hor for bitmap
                        val bitmapReflectionHor = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHor,
                            true
                        )


                        //canvas tmp
                        val matrix = Matrix()
                        // A positive x offset moves the first photo right; at the midpoint it is
                        // one width to the right and out of view.
                        matrix.setTranslate(translateXBitmapFirst, 0f)
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(translateXBitmapReflection, 0f)
                        canvasTmp.drawBitmap(
                            bitmapReflectionHor,
                            matrix,
                            paintDefault
                        )

                    } else {
                        //second photo
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        //create reflection hoz
                        val bitmapSecondReflectionHor = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHor,
                            true
                        )
                        // The second-half offsets run from start plus total/2 to
                        // indexFrameEndTransition and use QUAD_OUT in place of the first half's
                        // QUAD_IN. The halves therefore use opposite curves on either side of the
                        // midpoint.
                        val translateXBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                0f, canvasTransition!!.width.toFloat(),
                                quadOut
                            )
                        // The second photo starts one width to the left and ends at x 0.
                        val translateXReflectionBitmapSecond =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + totalFrameForTransition / 2,
                                indexFrameEndTransition,
                                -canvasTransition!!.width.toFloat(),
                                0f,
                                quadOut
                            )


                        //canvas tmp, bitmapTmp
                        val matrix = Matrix()
                        matrix.setTranslate(translateXBitmapSecond, 0f)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHor,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(translateXReflectionBitmapSecond, 0f)
                        // Last draw on canvasTmp. After the branch, bitmapTmp is blurred and drawn
                        // with the faded paint.
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }

                    //get blur image
                    val bitmapBlur = Toolkit.blur(
                        bitmapTmp, blurRadius.toInt()
                    )
                    //canvas render frame
                    canvasTransition!!.drawBitmap(bitmapBlur, matrix, paint)
                }
            }
            // Diagonal move toward the top left, with four tiles per photo: the photo, its
            // matrixReflectionHoz copy, its matrixReflectionVer copy, and a copy with both
            // matrices applied. The tiles form a two-by-two grid that slides up and left by the
            // canvas size in each half. There is no blur here: bitmapTmp is drawn straight onto
            // canvasTransition with the faded paint and a reset matrix. Tiles are positioned with
            // the inherited matrix field, not a local one.
            TypeTransitionCamera.CAMERA_TOP_LEFT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                // Created before the null check, so it is allocated even on frames that return
                // early. It eases both first-half offsets.
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a TopLeft.
                    val objectDataTopLeft = hashMapObjectData[idItemPhoto] as TopLeft
                    // Runs before the tile draws onto canvasTmp below.
                    objectDataTopLeft.clearCanvas()
                    val bitmapTmp = objectDataTopLeft.bitmapTmp!!
                    val canvasTmp = objectDataTopLeft.canvasTmp!!
                    //totalframe/2 là thời gian của 1 gương
                    val halfTotalFrameForTransition = totalFrameForTransition / 2
                    val wCanvas = objectDataTopLeft.wCanvas
                    val hCanvas = objectDataTopLeft.hCanvas
                    // The horizontal and vertical matrices are each applied once to build two
                    // copies, then applied in sequence to build the third. Each call that reaches
                    // a branch therefore makes three createBitmap calls for its photo.
                    val matrixReflectionHoz = objectDataTopLeft.matrixReflectionHoz
                    val matrixReflectionVer = objectDataTopLeft.matrixReflectionVer
                    // halfTotalFrameForTransition is used in this test, while the range ends below
                    // write totalFrameForTransition / 2 out again. Both give the same integer, for
                    // example 45 / 2 = 22.
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame <= indexFrameStartTransition + halfTotalFrameForTransition
                    ) {
                        //from 0 to half of total frame duration, present of first photo
                        //create reflection hoz for first photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapFirstReflectionHoz2 = Bitmap.createBitmap(
                            bitmapFirstReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            easeQuadIn
                        )
                        // Both offsets reach the full canvas size at the midpoint: translateX goes
                        // from 0 to the width and translateY from 0 to the height. They are
                        // negated when used, so the grid moves up and left.
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            easeQuadIn
                        )

                        //canvas tmp
                        matrix.setTranslate(-translateX, -translateY)
                        // Worked positions with wCanvas 1080, hCanvas 1920 and offsets of 540 and
                        // 960: the photo tile sits at (-540, -960), the vertical copy at (-540,
                        // 959), the horizontal copy at (539, -960) and the double copy at (539,
                        // 959).
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // The vertical copy sits directly below the photo, hCanvas minus 1 lower,
                        // so the two rows overlap by one pixel and no gap opens between them.
                        matrix.setTranslate(-translateX, hCanvas + -translateY - 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // The horizontal copy sits to the right of the photo and also overlaps it
                        // by one pixel column.
                        matrix.setTranslate(wCanvas + -translateX - 1, -translateY)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // The double copy fills the bottom-right cell. At the midpoint, with the
                        // offsets equal to the canvas size and the canvas matching wCanvas and
                        // hCanvas, it lands at (-1, -1) and covers the frame.
                        matrix.setTranslate(wCanvas + -translateX - 1, hCanvas + -translateY - 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                    } else {
                        //from half of total frame duration to totalframe, present of second photo
                        //create reflection hoz for second photo
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapSecondReflectionHoz2 = Bitmap.createBitmap(
                            bitmapSecondReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        // In the second half the offsets restart at 0 and again reach the canvas
                        // size, now eased with QUAD_OUT.
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            quadOut
                        )
                        // translateY uses canvasTransition's height, while the tile offsets below
                        // use hCanvas from the object. The grid lines up with the frame edges when
                        // the two are equal.
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            quadOut
                        )

                        //canvas tmp
                        matrix.setTranslate(-translateX, -translateY)
                        // The grid starts with the second photo's double copy in the top-left cell
                        // at (0, 0). The frame at the start of the second half therefore shows a
                        // double copy, as the midpoint frame did, now of the second photo.
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                        // Here the bottom-left cell takes the horizontal copy and the top-right
                        // cell takes the vertical copy, the reverse of the first half. The second
                        // photo itself ends up in the bottom-right cell.
                        matrix.setTranslate(-translateX, hCanvas + -translateY - 1)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(wCanvas + -translateX - 1, -translateY)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // At indexFrameEndTransition, with the offsets at the canvas size, the
                        // second photo lands at (-1, -1) and covers the frame.
                        matrix.setTranslate(wCanvas + -translateX - 1, hCanvas + -translateY - 1)
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }

                    // Alpha curve with x running from 255 to 200 over the whole transition.
                    // Computing it after the tile draws has no effect on them, since they use
                    // paintDefault.
                    val alpha1 = Path()
                    alpha1.moveTo(255f, 1f)
                    alpha1.lineTo(200f, 0.8f)
                    alpha1.close()
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        alpha1
                    ).x
                    paint.alpha = alpha.toInt()
                    val blurPath = Path()
                    blurPath.moveTo(0F, 0f)
                    blurPath.lineTo(1.5F, 0f)
                    blurPath.close()
                    //canvas render frame
                    matrix.reset()
                    // The matrix.reset just above clears the last tile translation, so bitmapTmp
                    // is drawn at the origin with no transform.
                    canvasTransition!!.drawBitmap(bitmapTmp, matrix, paint)
                }
            }
            // Diagonal move toward the bottom left, using the same four-tile grid as TOP_LEFT. The
            // y offsets are positive, so the grid moves down and left, and the vertical copy sits
            // above the photo instead of below it. There is no blur; bitmapTmp is drawn with the
            // faded paint.
            TypeTransitionCamera.CAMERA_BOTTOM_LEFT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a BottomLeft.
                    val objectDataBottomLeft = hashMapObjectData[idItemPhoto] as BottomLeft
                    objectDataBottomLeft.clearCanvas()
                    val bitmapTmp = objectDataBottomLeft.bitmapTmp!!
                    val canvasTmp = objectDataBottomLeft.canvasTmp!!
                    //totalframe/2 là thời gian của 1 gương
                    val halfTotalFrameForTransition = totalFrameForTransition / 2
                    val wCanvas = objectDataBottomLeft.wCanvas
                    val hCanvas = objectDataBottomLeft.hCanvas
                    val matrixReflectionHoz = objectDataBottomLeft.matrixReflectionHoz
                    val matrixReflectionVer = objectDataBottomLeft.matrixReflectionVer
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame <= indexFrameStartTransition + halfTotalFrameForTransition
                    ) {
                        //from 0 to half of total frame duration, present of first photo
                        //create reflection hoz for first photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapFirstReflectionHoz2 = Bitmap.createBitmap(
                            bitmapFirstReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            easeQuadIn
                        )
                        // translateY is used without negation below, so the photo moves down,
                        // while the negated translateX moves it left.
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            easeQuadIn
                        )

                        //canvas tmp
                        matrix.setTranslate(-translateX, translateY)
                        // Worked positions with wCanvas 1080, hCanvas 1920 and offsets of 540 and
                        // 960: the photo at (-540, 960), the vertical copy at (-540, -959), the
                        // horizontal copy at (539, 960) and the double copy at (539, -959).
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // -hCanvas + translateY + 1 puts the vertical copy one height above the
                        // photo, overlapping it by one pixel row.
                        matrix.setTranslate(-translateX, -hCanvas + translateY + 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionVer,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(wCanvas + -translateX - 1, translateY)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // At the midpoint, when the canvas matches wCanvas and hCanvas, the double
                        // copy reaches (-1, 1) and covers the frame as the first half ends.
                        matrix.setTranslate(wCanvas + -translateX - 1, -hCanvas + translateY + 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                    } else {
                        //from half of total frame duration to totalframe, present of second photo
                        //create reflection hoz for second photo
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapSecondReflectionHoz2 = Bitmap.createBitmap(
                            bitmapSecondReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        // The second-half offsets again run from 0 to the canvas size, with
                        // QUAD_OUT.
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            quadOut
                        )
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            quadOut
                        )

                        //canvas tmp
                        matrix.setTranslate(-translateX, translateY)
                        // The second photo's double copy starts at (0, 0) and covers the frame on
                        // the first second-half frame.
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                        matrix.setTranslate(-translateX, -hCanvas + translateY + 1)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // wCanvas - translateX - 1 is the same position as the wCanvas +
                        // -translateX - 1 form used in the first half.
                        matrix.setTranslate(wCanvas - translateX - 1, translateY)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // The second photo sits in the top-right cell and ends at (-1, 1) when the
                        // offsets reach the canvas size.
                        matrix.setTranslate(wCanvas - translateX - 1, -hCanvas + translateY + 1)
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }

                    val alpha1 = Path()
                    alpha1.moveTo(255f, 1f)
                    alpha1.lineTo(200f, 0.8f)
                    alpha1.close()
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        alpha1
                    ).x
                    // Same 255-to-200 alpha curve as TOP_LEFT, applied only in the final draw.
                    paint.alpha = alpha.toInt()
                    //canvas render frame
                    matrix.reset()
                    // This is the case's only draw onto canvasTransition after the black fill.
                    canvasTransition!!.drawBitmap(bitmapTmp, matrix, paint)
                }
            }
            // Diagonal move toward the top right. The photo moves right by translateX and up by
            // translateY. Its horizontal copy trails one width to the left, and its vertical
            // copies follow from below using translateYVer, which falls from the canvas height to
            // 0 while translateY rises. The second half places the second photo's tiles with
            // translateXHor and translateYVer, so the photo itself arrives from the bottom left.
            // Not blurred.
            TypeTransitionCamera.CAMERA_TOP_RIGHT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a TopRight.
                    val objectDataTopRight = hashMapObjectData[idItemPhoto] as TopRight
                    objectDataTopRight.clearCanvas()
                    val bitmapTmp = objectDataTopRight.bitmapTmp!!
                    val canvasTmp = objectDataTopRight.canvasTmp!!
                    //totalframe/2 là thời gian của 1 gương
                    val halfTotalFrameForTransition = totalFrameForTransition / 2
                    val wCanvas = objectDataTopRight.wCanvas
                    val hCanvas = objectDataTopRight.hCanvas
                    val matrixReflectionHoz = objectDataTopRight.matrixReflectionHoz
                    val matrixReflectionVer = objectDataTopRight.matrixReflectionVer
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame <= indexFrameStartTransition + halfTotalFrameForTransition
                    ) {
                        //from 0 to half of total frame duration, present of first photo
                        //create reflection hoz for first photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapFirstReflectionHoz2 = Bitmap.createBitmap(
                            bitmapFirstReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            easeQuadIn
                        )
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            easeQuadIn
                        )
                        // translateYVer is requested with the same frames and easing as translateY
                        // but from the height down to 0. It gives the lower row's y directly
                        // instead of computing hCanvas - translateY.
                        val translateYVer = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            canvasTransition!!.height.toFloat(),
                            0f,
                            easeQuadIn
                        )

                        //canvas tmp
                        matrix.setTranslate(translateX, -translateY)
                        // The photo moves right and up: x is translateX and y is -translateY.
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // -wCanvas + translateX + 1 places the horizontal copy one width to the
                        // left, with a one-pixel overlap. With wCanvas 1080, it sits at x -1079 on
                        // the first frame.
                        matrix.setTranslate(-wCanvas + translateX + 1, -translateY)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // On the first frame translateYVer is the canvas height, so with 1920 the
                        // vertical copy's top is at 1919, one row inside the bottom edge. At the
                        // midpoint it reaches -1.
                        matrix.setTranslate(translateX, translateYVer - 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // The double copy fills the bottom-left cell. At the midpoint, when
                        // wCanvas and the canvas width are both 1080, it sits at (-1080 + 1080 +
                        // 1, -1) = (1, -1).
                        matrix.setTranslate(-wCanvas + translateX + 1, translateYVer - 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                    } else {
                        //from half of total frame duration to totalframe, present of second photo
                        //create reflection hoz for second photo
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapSecondReflectionHoz2 = Bitmap.createBitmap(
                            bitmapSecondReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            quadOut
                        )
                        // translateXHor mirrors translateYVer on the x axis, running from the
                        // width down to 0 over the second half.
                        val translateXHor = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            canvasTransition!!.width.toFloat(),
                            0f,
                            quadOut
                        )
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            quadOut
                        )
                        val translateYVer = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            canvasTransition!!.height.toFloat(),
                            0f,
                            quadOut
                        )

                        //canvas tmp
                        matrix.setTranslate(translateX, -translateY)
                        // The second photo's double copy starts at (0, 0) and then moves right and
                        // up with translateX and -translateY.
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                        // -translateXHor + 1 starts the vertical copy one width to the left, at
                        // -1079 for a 1080-wide canvas.
                        matrix.setTranslate(-translateXHor + 1, -translateY)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // Unlike the first half, the lower row uses translateYVer with no -1. At
                        // the start of the second half, the horizontal copy's top is therefore at
                        // the full canvas height.
                        matrix.setTranslate(translateX, translateYVer)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // The second photo itself is in the bottom-left cell, so it enters from
                        // below and to the left as translateXHor and translateYVer fall toward 0.
                        matrix.setTranslate(-translateXHor + 1, translateYVer)
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }
                    val alpha1 = Path()
                    alpha1.moveTo(255f, 1f)
                    alpha1.lineTo(200f, 0.8f)
                    alpha1.close()
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        alpha1
                    ).x
                    // Alpha from the 255-to-200 curve across the whole transition, as in the other
                    // diagonal cases.
                    paint.alpha = alpha.toInt()
                    //canvas render frame
                    matrix.reset()
                    // The reset before this draw matters because the inherited matrix still holds
                    // the last tile translation.
                    canvasTransition!!.drawBitmap(bitmapTmp, matrix, paint)
                }
            }
            // Diagonal move toward the bottom right. The photo moves right and down by translateX
            // and translateY, while its copies enter from the left and from above using
            // translateXHor and translateYVer, which fall from the canvas size to 0. The second
            // half repeats the grid for the second photo, which starts in the top-left cell and
            // ends covering the frame. Not blurred.
            TypeTransitionCamera.CAMERA_BOTTOM_RIGHT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a
                    // BottomRight.
                    val objectDataBottomRight = hashMapObjectData[idItemPhoto] as BottomRight
                    objectDataBottomRight.clearCanvas()
                    val bitmapTmp = objectDataBottomRight.bitmapTmp!!
                    val canvasTmp = objectDataBottomRight.canvasTmp!!
                    //totalframe/2 là thời gian của 1 gương
                    val halfTotalFrameForTransition = totalFrameForTransition / 2
                    val wCanvas = objectDataBottomRight.wCanvas
                    val hCanvas = objectDataBottomRight.hCanvas
                    val matrixReflectionHoz = objectDataBottomRight.matrixReflectionHoz
                    val matrixReflectionVer = objectDataBottomRight.matrixReflectionVer
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame <= indexFrameStartTransition + halfTotalFrameForTransition
                    ) {
                        //from 0 to half of total frame duration, present of first photo
                        //create reflection hoz for first photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapFirstReflectionHoz2 = Bitmap.createBitmap(
                            bitmapFirstReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            easeQuadIn
                        )
                        // translateXHor runs from the width to 0 with the same frames and easing
                        // as translateX. It gives the left column's x as -translateXHor + 1.
                        val translateXHor = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            canvasTransition!!.width.toFloat(),
                            0f,
                            easeQuadIn
                        )
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            easeQuadIn
                        )
                        // translateYVer likewise gives the upper row's y as -translateYVer + 1. On
                        // the first frame with a 1920-high canvas, that is -1919.
                        val translateYVer = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + totalFrameForTransition / 2,
                            canvasTransition!!.height.toFloat() ,
                            0f,
                            easeQuadIn
                        )

                        //canvas tmp
                        matrix.setTranslate(translateX, translateY)
                        // The photo moves right and down; its top-left corner is at (translateX,
                        // translateY).
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paintDefault
                        )
                        // The horizontal copy sits to the left of the photo and shares one pixel
                        // column with it.
                        matrix.setTranslate(-translateXHor + 1, translateY)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // The vertical copy sits above the photo and shares one pixel row with it.
                        matrix.setTranslate(translateX, -translateYVer + 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // The double copy is in the top-left cell. At the midpoint, with the Hor
                        // and Ver offsets at 0, it is at (1, 1).
                        matrix.setTranslate(-translateXHor + 1, -translateYVer + 1)
                        canvasTmp.drawBitmap(
                            bitmapFirstReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                    } else {
                        //from half of total frame duration to totalframe, present of second photo
                        //create reflection hoz for second photo
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionVer,
                            true
                        )

                        //create reflection ver->hoz for bitmap
                        val bitmapSecondReflectionHoz2 = Bitmap.createBitmap(
                            bitmapSecondReflectionVer,
                            0,
                            0,
                            wCanvas,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //translate
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            quadOut
                        )
                        val translateXHor = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            canvasTransition!!.width.toFloat(),
                            0f,
                            quadOut
                        )
                        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            quadOut
                        )
                        val translateYVer = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            canvasTransition!!.height.toFloat(),
                            0f,
                            quadOut
                        )

                        //canvas tmp
                        matrix.setTranslate(translateX, translateY)
                        // Second half: the second photo's double copy starts at (0, 0) and moves
                        // right and down.
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz2,
                            matrix,
                            paintDefault
                        )
                        // Here the horizontal copy is drawn above the double copy, at
                        // -translateYVer, with no one-pixel overlap term.
                        matrix.setTranslate(translateX, -translateYVer)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionHoz,
                            matrix,
                            paintDefault
                        )
                        // The vertical copy sits to the left, with the one-pixel overlap on x
                        // only.
                        matrix.setTranslate(-translateXHor + 1, translateY)
                        canvasTmp.drawBitmap(
                            bitmapSecondReflectionVer,
                            matrix,
                            paintDefault
                        )
                        // The second photo starts one width left and one height up, and slides in
                        // toward the origin as translateXHor and translateYVer fall to 0.
                        matrix.setTranslate(-translateXHor + 1, -translateYVer)
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paintDefault
                        )
                    }
                    val alpha1 = Path()
                    alpha1.moveTo(255f, 1f)
                    alpha1.lineTo(200f, 0.8f)
                    alpha1.close()
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        alpha1
                    ).x
                    // Same 255-to-200 alpha curve, spanning the whole transition.
                    paint.alpha = alpha.toInt()
                    //canvas render frame
                    matrix.reset()
                    // Drawn at the origin after the reset, with the faded paint.
                    canvasTransition!!.drawBitmap(bitmapTmp, matrix, paint)
                }
            }
            // Spins the frame clockwise through a full turn: 0 to 180 degrees on the first photo
            // with QUAD_IN, then 180 to 360 degrees on the second with QUAD_OUT. Meanwhile the
            // alpha dips from 255 to 200 and back, with no easing passed. Each half pastes the
            // photo into a larger bitmap, bitmapFirstNew or bitmapSecondNew, framed by transformed
            // strips cut from its own edges. That bitmap is then drawn rotated about pMidCanvas.
            // There is no temporary canvas or blur step.
            TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // Casts to SpinClockwise. The counter-clockwise case reads the same type, so
                    // either spin needs a SpinClockwise stored under the id.
                    val objectDataSpin = hashMapObjectData[idItemPhoto] as SpinClockwise
                    // The two large bitmaps and their canvases come from the object and are
                    // unwrapped with !!, so they must exist before the first frame. This code
                    // draws into them but never resizes them.
                    val bitmapFirstNew = objectDataSpin.bitmapFirstNew!!
                    val bitmapSecondNew = objectDataSpin.bitmapSecondNew!!
                    val canvasFirstNew = objectDataSpin.canvasFirstNew!!
                    val canvasSecondNew = objectDataSpin.canvasSecondNew!!
                    val wCanvas = objectDataSpin.wCanvas
                    val hCanvas = objectDataSpin.hCanvas
                    // wBitmapEdgeHor is the width of the side strips and hBitmapEdgeVer the height
                    // of the top and bottom strips. They must not exceed wCanvas and hCanvas, or
                    // the crops below throw IllegalArgumentException.
                    val wBitmapEdgeHor = objectDataSpin.wBitmapEdgeHor
                    val hBitmapEdgeVer = objectDataSpin.hBitmapEdgeVer
                    val matrixReflectionHoz = objectDataSpin.matrixReflectionHoz
                    val matrixReflectionVer = objectDataSpin.matrixReflectionVer
                    // pMidCanvas is the pivot for the rotation; pMidCanvasNew is the point of the
                    // large bitmap that the translation moves onto that pivot.
                    val pMidCanvas = objectDataSpin.pMidCanvas!!
                    val pMidCanvasNew = objectDataSpin.pMidCanvasNew!!
                    // Split example: a start of 0 and a total of 50 give frames 0 to 25 to the
                    // first photo and frames 26 onward to the second.
                    val halfTotalFrameForTransition = totalFrameForTransition / 2
                    if (indexFrameStartTransition
                        <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + halfTotalFrameForTransition
                    ) {

                        //present of first photo
                        //alpha: 255 -> 200
                        val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            255f,
                            200f
                        )

                        //rotate: 0 -> 180
                        val rotateFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            0f,
                            180f,
                            easeQuadIn
                        )
                        //create reflection hoz for first photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        // Right strip, cut from x = wCanvas - wBitmapEdgeHor. With wCanvas 1080
                        // and a strip width of 200, it starts at x 880.
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            wCanvas - wBitmapEdgeHor,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )
                        // Bottom strip, cut from y = hCanvas - hBitmapEdgeVer across the full
                        // canvas width.
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            hCanvas - hBitmapEdgeVer,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )

                        //canvas first new
                        canvasFirstNew.drawBitmap(
                            bitmapFirstReflectionHoz,
                            0f,
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        // The photo goes to the right of the left strip and below the top strip.
                        // Example for a 1080 by 1920 photo, with strips keeping cropped sizes of
                        // 200 wide and 300 tall: the photo at (200, 300), the left strip at (0,
                        // 300), the right strip at (1280, 300), the top strip at (200, 0) and the
                        // bottom strip at (200, 2220). The four corners get no strip.
                        canvasFirstNew.drawBitmap(
                            bitmapFirst!!,
                            bitmapFirstReflectionHoz.width.toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        // The right strip sits directly after the photo, at the left strip's width
                        // plus wCanvas.
                        canvasFirstNew.drawBitmap(
                            bitmapSecondReflectionHoz,
                            (bitmapFirstReflectionHoz.width + wCanvas).toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        // The top strip's x uses wBitmapEdgeHor, while the photo's x uses the left
                        // strip's actual width. Both name the same column when the strip keeps its
                        // cropped width.
                        canvasFirstNew.drawBitmap(
                            bitmapFirstReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            0f,
                            paintDefault
                        )
                        // The bottom strip goes below the photo, at the top strip's height plus
                        // hCanvas.
                        canvasFirstNew.drawBitmap(
                            bitmapSecondReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            (bitmapFirstReflectionVer.height + hCanvas).toFloat(),
                            paintDefault
                        )

                        //translate
                        matrix.setTranslate(
                            pMidCanvas.x - pMidCanvasNew.x,
                            pMidCanvas.y - pMidCanvasNew.y
                        )
                        // postRotate applies after the translation, so the large bitmap is first
                        // moved into place and then turned about pMidCanvas. Reversing the order
                        // would turn it about that point in the bitmap's own unshifted
                        // coordinates.
                        matrix.postRotate(rotateFrame, pMidCanvas.x, pMidCanvas.y)

                        //canvas render frame
                        paint.alpha = alphaPaint.toInt()
                        // The alpha is set just before this draw and is requested to reach 200 at
                        // the midpoint.
                        canvasTransition!!.drawBitmap(bitmapFirstNew, matrix, paint)
                    } else {
                        //second photo
                        //rotate: 180 -> 360
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        // Starts at 180, where the first half's request ends, so the angle has no
                        // jump at the switch between photos.
                        val rotateFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            indexFrameEndTransition,
                            180f,
                            360f,
                            quadOut
                        )

                        //alpha: 200 -> 255
                        val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            indexFrameEndTransition,
                            200f,
                            255f
                        )

                        //create reflection hoz for second photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        // Right strip of the second photo, cut at the same offset as in the first
                        // half.
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            wCanvas - wBitmapEdgeHor,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            hCanvas - hBitmapEdgeVer,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )

                        //canvas second new
                        canvasSecondNew.drawBitmap(
                            bitmapFirstReflectionHoz,
                            0f,
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        // The second photo is pasted into canvasSecondNew with the same layout the
                        // first half used on canvasFirstNew.
                        canvasSecondNew.drawBitmap(
                            bitmapSecond!!,
                            bitmapFirstReflectionHoz.width.toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapSecondReflectionHoz,
                            (bitmapFirstReflectionHoz.width + wCanvas).toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapFirstReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            0f,
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapSecondReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            (bitmapFirstReflectionVer.height + hCanvas).toFloat(),
                            paintDefault
                        )

                        //translate
                        matrix.setTranslate(
                            pMidCanvas.x - pMidCanvasNew.x,
                            pMidCanvas.y - pMidCanvasNew.y
                        )
                        // Same translate-then-rotate order. At indexFrameEndTransition the
                        // requested angle is 360, a full turn, which leaves the second photo
                        // upright.
                        matrix.postRotate(rotateFrame, pMidCanvas.x, pMidCanvas.y)

                        //canvas render frame
                        paint.alpha = alphaPaint.toInt()
                        // bitmapSecondNew is drawn as the alpha climbs back toward 255 at the end.
                        canvasTransition!!.drawBitmap(bitmapSecondNew, matrix, paint)
                    }
                }
            }
            // Counter-clockwise spin, the same as CAMERA_SPIN_CLOCKWISE except that the angles run
            // 0 to -180 and then -180 to -360. Negative angles in Matrix.postRotate turn the other
            // way.
            TypeTransitionCamera.CAMERA_SPIN_COUNTER_CLOCKWISE -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val paintDefault = AppUtil.getPaintDefault()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // Reads a SpinClockwise object, the same type as the clockwise case, so data
                    // built for one spin has the type the other expects.
                    val objectDataSpin = hashMapObjectData[idItemPhoto] as SpinClockwise
                    val bitmapFirstNew = objectDataSpin.bitmapFirstNew!!
                    val bitmapSecondNew = objectDataSpin.bitmapSecondNew!!
                    val canvasFirstNew = objectDataSpin.canvasFirstNew!!
                    val canvasSecondNew = objectDataSpin.canvasSecondNew!!
                    val wCanvas = objectDataSpin.wCanvas
                    val hCanvas = objectDataSpin.hCanvas
                    val wBitmapEdgeHor = objectDataSpin.wBitmapEdgeHor
                    val hBitmapEdgeVer = objectDataSpin.hBitmapEdgeVer
                    val matrixReflectionHoz = objectDataSpin.matrixReflectionHoz
                    val matrixReflectionVer = objectDataSpin.matrixReflectionVer
                    val pMidCanvas = objectDataSpin.pMidCanvas!!
                    val pMidCanvasNew = objectDataSpin.pMidCanvasNew!!
                    // Example: a start of 10 and a total of 41 give 41 / 2 = 20, so frames 10 to
                    // 30 use the first photo.
                    val halfTotalFrameForTransition = totalFrameForTransition / 2
                    if (indexFrameStartTransition
                        <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + halfTotalFrameForTransition
                    ) {

                        //present of first photo
                        //alpha: 255 -> 200
                        val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            255f,
                            200f
                        )

                        //rotate: 0 -> -180
                        val rotateFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            0f,
                            -180f,
                            easeQuadIn
                        )
                        //create reflection hoz for first photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapFirst!!,
                            wCanvas - wBitmapEdgeHor,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            hCanvas - hBitmapEdgeVer,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )

                        //canvas first new
                        canvasFirstNew.drawBitmap(
                            bitmapFirstReflectionHoz,
                            0f,
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasFirstNew.drawBitmap(
                            bitmapFirst!!,
                            bitmapFirstReflectionHoz.width.toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasFirstNew.drawBitmap(
                            bitmapSecondReflectionHoz,
                            (bitmapFirstReflectionHoz.width + wCanvas).toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasFirstNew.drawBitmap(
                            bitmapFirstReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            0f,
                            paintDefault
                        )
                        canvasFirstNew.drawBitmap(
                            bitmapSecondReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            (bitmapFirstReflectionVer.height + hCanvas).toFloat(),
                            paintDefault
                        )

                        //translate
                        matrix.setTranslate(
                            pMidCanvas.x - pMidCanvasNew.x,
                            pMidCanvas.y - pMidCanvasNew.y
                        )
                        // A negative rotateFrame turns the large bitmap counter-clockwise about
                        // pMidCanvas. At -180 at the midpoint, the first photo is upside down when
                        // the second takes over.
                        matrix.postRotate(rotateFrame, pMidCanvas.x, pMidCanvas.y)

                        //canvas render frame
                        paint.alpha = alphaPaint.toInt()
                        canvasTransition!!.drawBitmap(bitmapFirstNew, matrix, paint)
                    } else {
                        //second photo
                        //rotate: -180 -> -360
                        val quadOut = EasingInterpolator(Ease.QUAD_OUT)
                        // Starts at -180, where the first half stopped, and ends at -360, one full
                        // counter-clockwise turn.
                        val rotateFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            indexFrameEndTransition,
                            -180f,
                            -360f,
                            quadOut
                        )

                        //alpha: 200 -> 255
                        val alphaPaint = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition
                                    + halfTotalFrameForTransition,
                            indexFrameEndTransition,
                            200f,
                            255f
                        )

                        //create reflection hoz for second photo
                        val bitmapFirstReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        val bitmapSecondReflectionHoz = Bitmap.createBitmap(
                            bitmapSecond!!,
                            wCanvas - wBitmapEdgeHor,
                            0,
                            wBitmapEdgeHor,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )

                        //create reflection ver for bitmap
                        val bitmapFirstReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )
                        // Bottom strip of the second photo. Like each crop in this half, it is a
                        // new bitmap made on every frame that reaches the branch.
                        val bitmapSecondReflectionVer = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            hCanvas - hBitmapEdgeVer,
                            wCanvas,
                            hBitmapEdgeVer,
                            matrixReflectionVer,
                            true
                        )

                        //canvas second new
                        canvasSecondNew.drawBitmap(
                            bitmapFirstReflectionHoz,
                            0f,
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapSecond!!,
                            bitmapFirstReflectionHoz.width.toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapSecondReflectionHoz,
                            (bitmapFirstReflectionHoz.width + wCanvas).toFloat(),
                            bitmapFirstReflectionVer.height.toFloat(),
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapFirstReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            0f,
                            paintDefault
                        )
                        canvasSecondNew.drawBitmap(
                            bitmapSecondReflectionVer,
                            wBitmapEdgeHor.toFloat(),
                            (bitmapFirstReflectionVer.height + hCanvas).toFloat(),
                            paintDefault
                        )

                        //translate
                        matrix.setTranslate(
                            pMidCanvas.x - pMidCanvasNew.x,
                            pMidCanvas.y - pMidCanvasNew.y
                        )
                        // Translation first and rotation second, as in the clockwise case, so the
                        // pivot stays at pMidCanvas on the canvas.
                        matrix.postRotate(rotateFrame, pMidCanvas.x, pMidCanvas.y)

                        //canvas render frame
                        paint.alpha = alphaPaint.toInt()
                        // Last draw of the case; paint keeps the alpha set here after the call
                        // returns.
                        canvasTransition!!.drawBitmap(bitmapSecondNew, matrix, paint)
                    }
                }
            }
            // Moves five layered pieces of each photo sideways across the frame. The first photo's
            // pieces travel right from their starting spots over the whole transition with
            // QUAD_IN. The second photo's pieces come in from the left with QUAD_OUT, each
            // starting after its own delay and ending at its rest position. All ten bitmaps are
            // prebuilt in the D3SpaceTest object; the case only translates them and draws them
            // onto canvasTransition with the shared paint.
            TypeTransitionCamera.CAMERA_D3_SPACE -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a
                    // D3SpaceTest. This case uses neither paintDefault nor createBitmap; it only
                    // positions ready-made bitmaps.
                    val objectDataD3Space = hashMapObjectData[idItemPhoto] as D3SpaceTest
                    // All ten circle bitmaps are unwrapped with !!, so the object must have built
                    // each one before the first frame.
                    val bitmapCircle1F = objectDataD3Space.bitmapCircle1F!!
                    val bitmapCircle2F = objectDataD3Space.bitmapCircle2F!!
                    val bitmapCircle3F = objectDataD3Space.bitmapCircle3F!!
                    val bitmapCircle4F = objectDataD3Space.bitmapCircle4F!!
                    val bitmapCircle5F = objectDataD3Space.bitmapCircle5F!!
                    val bitmapCircle1S = objectDataD3Space.bitmapCircle1S!!
                    val bitmapCircle2S = objectDataD3Space.bitmapCircle2S!!
                    val bitmapCircle3S = objectDataD3Space.bitmapCircle3S!!
                    val bitmapCircle4S = objectDataD3Space.bitmapCircle4S!!
                    val bitmapCircle5S = objectDataD3Space.bitmapCircle5S!!
                    // The size here is taken from canvasTransition rather than from the object, as
                    // the other cases do.
                    val wCanvas = canvasTransition!!.width.toFloat()
                    val hCanvas = canvasTransition!!.height.toFloat()
                    // easeBackOut1 holds a QUAD_IN interpolator, shared by all five first-photo
                    // offsets.
                    val easeBackOut1 = EasingInterpolator(Ease.QUAD_IN)
                    // Piece 5F, drawn with this offset at y 0, is requested from minus half the
                    // canvas width to four thirds of it; with a 1080-wide canvas that is -540 to
                    // 1440.
                    val translateX1F =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition,
                            -canvasTransition!!.width.toFloat() / 2,
                            (wCanvas * 4 / 3),
                            easeBackOut1
                        )
                    // Piece 4F starts horizontally centred, at wCanvas/2 minus half its width, and
                    // ends at wCanvas plus half of circle 2F's width. The same end is used for 3F,
                    // 2F and 1F.
                    val translateX2F =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition,
                            (wCanvas / 2 - bitmapCircle4F.width / 2f),
                            (wCanvas + bitmapCircle2F.width / 2),
                            easeBackOut1
                        )
                    val translateX3F =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition,
                            (wCanvas / 2 - bitmapCircle3F.width / 2f),
                            (wCanvas + bitmapCircle2F.width / 2),
                            easeBackOut1
                        )
                    val translateX4F =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition,
                            (wCanvas / 2 - bitmapCircle2F.width / 2f),
                            (wCanvas + bitmapCircle2F.width / 2),
                            easeBackOut1
                        )
                    // Piece 1F starts centred by its own width. Because the four centred pieces
                    // share one end point, narrower pieces start farther right but finish at the
                    // same x.
                    val translateX5F =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition,
                            (wCanvas / 2 - bitmapCircle1F.width / 2f),
                            (wCanvas + bitmapCircle2F.width / 2),
                            easeBackOut1
                        )

                    // easeBackOut2 holds a QUAD_OUT interpolator for the second photo's pieces.
                    val easeBackOut2 = EasingInterpolator(Ease.QUAD_OUT)
                    // Piece 5S starts moving at start plus total/3 and goes from minus four thirds
                    // of the width to 0. Example with a start of 100 and a total of 60: 5S moves
                    // from frame 120, 4S from 115, 3S and 2S from 120, and 1S from 112.
                    val translateX1S =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 3,
                            indexFrameEndTransition,
                            -wCanvas * 4 / 3,
                            0f,
                            easeBackOut2
                        )
                    // 4S ends centred using 4F's width, so the second photo's pieces come to rest
                    // where the first photo's pieces began when the matching F and S bitmaps have
                    // the same size.
                    val translateX2S =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 4,
                            indexFrameEndTransition,
                            -wCanvas * 4 / 3,
                            wCanvas / 2 - bitmapCircle4F.width / 2f,
                            easeBackOut2
                        )
                    val translateX3S =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 3,
                            indexFrameEndTransition,
                            -wCanvas * 4 / 3,
                            wCanvas / 2 - bitmapCircle3F.width / 2f,
                            easeBackOut2
                        )
                    val translateX4S =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 3,
                            indexFrameEndTransition,
                            -wCanvas * 4 / 3,
                            wCanvas / 2 - bitmapCircle2F.width / 2f,
                            easeBackOut2
                        )
                    // 1S has the shortest delay, total/5, so it starts moving first among the
                    // five.
                    val translateX5S =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 5,
                            indexFrameEndTransition,
                            -wCanvas * 4 / 3,
                            wCanvas / 2 - bitmapCircle1F.width / 2f,
                            easeBackOut2
                        )

                    //second photo
                    matrix.setTranslate(translateX1S, 0f)
                    // The second photo's pieces are drawn first, so the first photo's pieces,
                    // drawn afterward, cover them wherever they overlap. 5S is placed at y 0, like
                    // 5F.
                    canvasTransition!!.drawBitmap(
                        bitmapCircle5S, matrix, paint
                    )
                    // Each y offset centres its piece vertically using the F bitmap's height, the
                    // same as for the matching first-photo piece.
                    matrix.setTranslate(translateX2S, hCanvas / 2 - bitmapCircle4F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle4S, matrix, paint
                    )
                    matrix.setTranslate(translateX3S, hCanvas / 2 - bitmapCircle3F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle3S, matrix, paint
                    )
                    matrix.setTranslate(translateX4S, hCanvas / 2 - bitmapCircle2F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle2S, matrix, paint
                    )
                    matrix.setTranslate(translateX5S, hCanvas / 2 - bitmapCircle1F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle1S, matrix, paint
                    )
                    //first photo
                    matrix.setTranslate(translateX1F, 0f)
                    // paint.alpha is not set anywhere in this case, so these draws use whatever
                    // alpha the shared paint last received.
                    canvasTransition!!.drawBitmap(
                        bitmapCircle5F, matrix, paint
                    )
                    matrix.setTranslate(translateX2F, hCanvas / 2 - bitmapCircle4F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle4F, matrix, paint
                    )
                    matrix.setTranslate(translateX3F, hCanvas / 2 - bitmapCircle3F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle3F, matrix, paint
                    )
                    matrix.setTranslate(translateX4F, hCanvas / 2 - bitmapCircle2F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle2F, matrix, paint
                    )
                    // 1F is drawn last, so it sits on top of all the other pieces.
                    matrix.setTranslate(translateX5F, hCanvas / 2 - bitmapCircle1F.height / 2f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle1F, matrix, paint
                    )
                } else {
                    // Without stored object data the frame stays black, the same outcome as the
                    // missing-entry path in the other cases.
                    return
                }
            }
            // Pulls the view out. In the first half the first photo is extended on all sides by
            // transformed strips and corners cut from its own outer 20 percent, drawn into a
            // larger bitmap, and scaled from 1 down to 0.7 about pMidTransition. In the second
            // half the second photo is drawn scaled from 1.4 down to 1 about the same point, with
            // the faded paint. The alpha follows a curve from 255 to 180 across the whole
            // transition.
            TypeTransitionCamera.CAMERA_PULL_OUT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val paintDefault = AppUtil.getPaintDefault()
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                // Allocated before the null check and given its points only once the object is
                // found.
                val path1 = Path()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a PullOut.
                    val objectPullOut = hashMapObjectData[idItemPhoto] as PullOut
                    val wCanvas = objectPullOut.wCanvas
                    val hCanvas = objectPullOut.hCanvas
                    // bitmapSecondNewLarge and its canvas receive the first photo and its strips
                    // during the first half; the second half does not use them.
                    val bitmapSecondBig = objectPullOut.bitmapSecondNewLarge!!
                    val canvasSecondBig = objectPullOut.canvasSecondNewLarge!!
                    val matrixReflectionHoz = objectPullOut.matrixReflectionHoz
                    val matrixReflectionVer = objectPullOut.matrixReflectionVer
                    // Centre of the large bitmap, taken from its actual size on each call. The
                    // first-half translation moves this point onto pMidTransition.
                    val pCenterSecondBig = PointF(
                        bitmapSecondBig.width / 2f,
                        bitmapSecondBig.height / 2f
                    )
                    val pMidCanvasTransition = objectPullOut.pMidTransition!!
                    // Alpha curve with x running from 255 to 180; only the x of the returned point
                    // is used.
                    path1.moveTo(255f, 1f)
                    path1.lineTo(180F, 0.8F)
                    path1.close()
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path1
                    ).x
                    // This alpha reaches only the second half's draw, because the first-half draw
                    // of the large bitmap uses paintDefault.
                    paint.alpha = alpha.toInt()
                    // Worked split: a start of 0 and a total of 60 give frames 0 to 30 to the
                    // first photo.
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + totalFrameForTransition / 2
                    ) {
                        //first photo with mirrored edges, shrinking
                        val scaleFirstBig = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            1f,
                            0.7f,
                            easeQuadIn
                        )
                        // Side strips are 20 percent of wCanvas wide, truncated. With wCanvas
                        // 1000, a strip is 200 wide and the right strip starts at x 800, ending at
                        // the photo's right edge when the photo is 1000 wide.
                        val widthFrame = (wCanvas.toDouble() * 0.2).toInt()
                        val x1SubFirstNew = (wCanvas.toDouble() * 0.8).toInt()
                        val bitmapLeftIcon = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            widthFrame,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        // Right strip cut from x1SubFirstNew. Its end, x1SubFirstNew plus
                        // widthFrame, cannot pass wCanvas, because both parts are truncated: for
                        // 1001, 800 + 200 = 1000.
                        val bitmapRightIcon = Bitmap.createBitmap(
                            bitmapFirst!!,
                            x1SubFirstNew,
                            0,
                            widthFrame,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        //top and bottom edges
                        val bitmapTopIcon = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            0,
                            wCanvas,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionVer,
                            true
                        )
                        // Bottom strip cut from 80 percent of hCanvas and 20 percent tall. With
                        // hCanvas 600 it covers rows 480 to 599.
                        val bitmapBottomIcon = Bitmap.createBitmap(
                            bitmapFirst!!,
                            0,
                            (hCanvas.toDouble() * 0.8).toInt(),
                            wCanvas,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionVer,
                            true
                        )

                        //corners
                        val bitmapTopLeftIcon = Bitmap.createBitmap(
                            bitmapTopIcon,
                            0,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )
                        // Corners are cut from the top and bottom strips and transformed again by
                        // matrixReflectionHoz. The right corners start at x1SubFirstNew within the
                        // strip, which requires the strip to be at least wCanvas wide.
                        val bitmapTopRightIcon = Bitmap.createBitmap(
                            bitmapTopIcon,
                            x1SubFirstNew,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )
                        val bitmapBottomLeftIcon = Bitmap.createBitmap(
                            bitmapBottomIcon,
                            0,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )
                        val bitmapBottomRightIcon = Bitmap.createBitmap(
                            bitmapBottomIcon,
                            x1SubFirstNew,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )

                        //canvasSecondBig
                        canvasSecondBig.drawBitmap(
                            bitmapLeftIcon,
                            0f, bitmapTopIcon.height.toFloat(),
                            paintDefault
                        )
                        // Layout with wCanvas 1000 and hCanvas 600, strips keeping their cropped
                        // sizes: the left strip at (0, 120), the photo at (200, 120), the right
                        // strip at (1200, 120), the top strip at (200, 0) and the bottom strip at
                        // (200, 720). The corners go at (0, 0), (0, 720), (1200, 0) and (1200,
                        // 720), filling a 1400 by 840 area.
                        canvasSecondBig.drawBitmap(
                            bitmapFirst!!, bitmapLeftIcon.width.toFloat(),
                            bitmapTopIcon.height.toFloat(), paintDefault
                        )

                        //canvasSecondBig right
                        canvasSecondBig.drawBitmap(
                            bitmapRightIcon,
                            (bitmapLeftIcon.width + wCanvas).toFloat(), bitmapTopIcon.height.toFloat(),
                            paintDefault
                        )

                        //canvasSecondBig top
                        canvasSecondBig.drawBitmap(
                            bitmapTopIcon,
                            wCanvas * 0.2f,
                            0f, paintDefault
                        )

                        //canvasSecondBig bottom
                        canvasSecondBig.drawBitmap(
                            bitmapBottomIcon, wCanvas * 0.2f,
                            (bitmapTopIcon.height + hCanvas).toFloat(), paintDefault
                        )

                        //canvasSecondBig corner top left
                        canvasSecondBig.drawBitmap(
                            bitmapTopLeftIcon,
                            0f, 0f,
                            paintDefault
                        )

                        //canvasSecondBig corner bottom left
                        canvasSecondBig.drawBitmap(
                            bitmapBottomLeftIcon,
                            0f, (bitmapTopIcon.height + hCanvas).toFloat(), paintDefault
                        )

                        //canvasSecondBig corner top right
                        canvasSecondBig.drawBitmap(
                            bitmapTopRightIcon,
                            (bitmapTopLeftIcon.width + wCanvas).toFloat(), 0f,
                            paintDefault
                        )

                        //canvasSecondBig corner bottom right
                        canvasSecondBig.drawBitmap(
                            bitmapBottomRightIcon, (wCanvas + bitmapTopLeftIcon.width).toFloat(),
                            (hCanvas + bitmapTopIcon.height).toFloat(), paintDefault
                        )

                        //canvas render frame
                        matrix.setTranslate(
                            pMidCanvasTransition.x - pCenterSecondBig.x,
                            pMidCanvasTransition.y - pCenterSecondBig.y
                        )
                        // Scaling after the translation, about pMidTransition, keeps the photo
                        // centred while it shrinks. At scale 1, when the large bitmap is exactly
                        // the 1400 by 840 layout, its photo area lies over the canvas; at 0.7 that
                        // 1400-wide bitmap spans 980 pixels.
                        matrix.postScale(
                            scaleFirstBig,
                            scaleFirstBig,
                            pMidCanvasTransition.x,
                            pMidCanvasTransition.y
                        )
                        // The large bitmap is redrawn onto each frame, and the strips above are
                        // new bitmaps made on each call in this half.
                        canvasTransition!!.drawBitmap(
                            bitmapSecondBig, matrix, paintDefault
                        )
                    } else {
                        //second photo, scaling down to normal size
                        val easeQuadOut = EasingInterpolator(Ease.QUAD_OUT)
                        // The second-half scale is requested from 1.4 down to 1 with QUAD_OUT, so
                        // the second photo starts enlarged and settles at its normal size at
                        // indexFrameEndTransition.
                        val scaleSecond = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            1.4f,
                            1f,
                            easeQuadOut
                        )

                        //canvas render frame
                        matrix.setScale(
                            scaleSecond,
                            scaleSecond,
                            pMidCanvasTransition.x,
                            pMidCanvasTransition.y
                        )
                        // The second photo is drawn directly, without the strip frame, using paint
                        // with its current alpha. At scale 1.4 its edges lie outside the canvas
                        // when the photo matches the canvas size.
                        canvasTransition!!.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            paint
                        )
                        // Leaves the shared matrix as the identity for whatever uses it next.
                        matrix.reset()
                    }
                }
            }
            // The reverse of CAMERA_PULL_OUT. The first photo is drawn directly, scaled from 1 up
            // to 1.8 about pMidTransition with the faded paint. Then the second photo, extended by
            // strips and corners cut from its outer 20 percent, is composed into the large bitmap
            // and scaled from 0.7 up to 1. The alpha again follows the 255-to-180 curve.
            TypeTransitionCamera.CAMERA_PULL_IN -> {
                canvasTransition!!.drawColor(Color.BLACK)
                val paintDefault = AppUtil.getPaintDefault()
                val easeQuadIn = EasingInterpolator(Ease.QUAD_IN)
                val path1 = Path()
                if (bitmapFirst == null || bitmapSecond == null) return
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The cast throws ClassCastException if the stored object is not a PullIn.
                    val objectPullIn = hashMapObjectData[idItemPhoto] as PullIn
                    val wCanvas = objectPullIn.wCanvas
                    val hCanvas = objectPullIn.hCanvas
                    val bitmapSecondBig = objectPullIn.bitmapSecondNewLarge!!
                    val canvasSecondBig = objectPullIn.canvasSecondNewLarge!!
                    val matrixReflectionHoz = objectPullIn.matrixReflectionHoz
                    val matrixReflectionVer = objectPullIn.matrixReflectionVer
                    // Centre of the large bitmap from its actual size, used to move it onto
                    // pMidTransition in the second half.
                    val pCenterSecondBig = PointF(
                        bitmapSecondBig.width / 2f,
                        bitmapSecondBig.height / 2f
                    )
                    val pMidCanvasTransition = objectPullIn.pMidTransition!!
                    path1.moveTo(255f, 1f)
                    path1.lineTo(180F, 0.8F)
                    path1.close()
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path1
                    ).x
                    // Only the first half uses paint; the second half draws with paintDefault.
                    paint.alpha = alpha.toInt()
                    if (indexFrameStartTransition <= indexFrame
                        && indexFrame
                        <= indexFrameStartTransition + totalFrameForTransition / 2
                    ) {
                        // Scale is requested from 1 to 1.8 with QUAD_IN over the first half; at
                        // 1.8 a 1000-wide photo spans 1800 pixels about the pivot.
                        val scaleFirst = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            1f,
                            1.8f,
                            easeQuadIn
                        )

                        //canvas render frame
                        matrix.setScale(
                            scaleFirst,
                            scaleFirst,
                            pMidCanvasTransition.x,
                            pMidCanvasTransition.y
                        )
                        canvasTransition!!.drawBitmap(
                            bitmapFirst!!,
                            matrix,
                            paint
                        )
                        // Leaves the shared matrix as the identity after the draw.
                        matrix.reset()
                    } else {
                        val easeQuadOut = EasingInterpolator(Ease.QUAD_OUT)
                        // Strip sizes as in PULL_OUT: 20 percent of wCanvas, truncated, with the
                        // right strip starting at 80 percent.
                        val widthFrame = (wCanvas.toDouble() * 0.2).toInt()
                        val x1SubSecondNew = (wCanvas.toDouble() * 0.8).toInt()
                        // x1LeftIcon and x1RightIcon below both refer to bitmapSecond itself.
                        val x1LeftIcon = bitmapSecond!!
                        val bitmapLeftIcon = Bitmap.createBitmap(
                            x1LeftIcon,
                            0,
                            0,
                            widthFrame,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        val x1RightIcon = bitmapSecond!!
                        val bitmapRightIcon = Bitmap.createBitmap(
                            x1RightIcon,
                            x1SubSecondNew,
                            0,
                            widthFrame,
                            hCanvas,
                            matrixReflectionHoz,
                            true
                        )
                        //top and bottom edges
                        val bitmapTopIcon = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            0,
                            wCanvas,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionVer,
                            true
                        )
                        // Bottom strip from 80 percent of hCanvas downward, across the full width.
                        val bitmapBottomIcon = Bitmap.createBitmap(
                            bitmapSecond!!,
                            0,
                            (hCanvas.toDouble() * 0.8).toInt(),
                            wCanvas,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionVer,
                            true
                        )

                        //corners
                        val bitmapTopLeftIcon = Bitmap.createBitmap(
                            bitmapTopIcon,
                            0,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )
                        // Right corners are cut from the top and bottom strips at x1SubSecondNew.
                        val bitmapTopRightIcon = Bitmap.createBitmap(
                            bitmapTopIcon,
                            x1SubSecondNew,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )
                        val bitmapBottomLeftIcon = Bitmap.createBitmap(
                            bitmapBottomIcon,
                            0,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )
                        val bitmapBottomRightIcon = Bitmap.createBitmap(
                            bitmapBottomIcon,
                            x1SubSecondNew,
                            0,
                            widthFrame,
                            (hCanvas.toDouble() * 0.2).toInt(),
                            matrixReflectionHoz, true
                        )

                        //canvasSecondBig
                        canvasSecondBig.drawBitmap(
                            bitmapLeftIcon,
                            0f, bitmapTopIcon.height.toFloat(),
                            paintDefault
                        )
                        // The large bitmap is filled with the same layout as in PULL_OUT, now from
                        // the second photo, on each frame of this half.
                        canvasSecondBig.drawBitmap(
                            bitmapSecond!!, bitmapLeftIcon.width.toFloat(),
                            bitmapTopIcon.height.toFloat(), paintDefault
                        )

                        //canvasSecondBig right
                        canvasSecondBig.drawBitmap(
                            bitmapRightIcon,
                            (bitmapLeftIcon.width + wCanvas).toFloat(), bitmapTopIcon.height.toFloat(),
                            paintDefault
                        )

                        //canvasSecondBig top
                        canvasSecondBig.drawBitmap(
                            bitmapTopIcon,
                            wCanvas * 0.2f,
                            0f, paintDefault
                        )

                        //canvasSecondBig bottom
                        canvasSecondBig.drawBitmap(
                            bitmapBottomIcon, wCanvas * 0.2f,
                            (bitmapTopIcon.height + hCanvas).toFloat(), paintDefault
                        )

                        //canvasSecondBig corner top left
                        canvasSecondBig.drawBitmap(
                            bitmapTopLeftIcon,
                            0f, 0f,
                            paintDefault
                        )

                        //canvasSecondBig corner bottom left
                        canvasSecondBig.drawBitmap(
                            bitmapBottomLeftIcon,
                            0f, (hCanvas + bitmapTopIcon.height).toFloat(), paintDefault
                        )

                        //canvasSecondBig corner top right
                        canvasSecondBig.drawBitmap(
                            bitmapTopRightIcon,
                            (bitmapTopLeftIcon.width + wCanvas).toFloat(), 0f,
                            paintDefault
                        )

                        //canvasSecondBig corner bottom right
                        canvasSecondBig.drawBitmap(
                            bitmapBottomRightIcon, (wCanvas + bitmapTopLeftIcon.width).toFloat(),
                            (hCanvas + bitmapTopIcon.height).toFloat(), paintDefault
                        )

                        //second half, present of second photo
                        val scaleSecondBig = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrameForTransition / 2,
                            indexFrameEndTransition,
                            0.7f,
                            1f,
                            easeQuadOut
                        )

                        //canvas render frame
                        matrix.setTranslate(
                            pMidCanvasTransition.x - pCenterSecondBig.x,
                            pMidCanvasTransition.y - pCenterSecondBig.y
                        )
                        // Scale grows from 0.7 to 1 with QUAD_OUT about pMidTransition, after the
                        // large bitmap's centre has been moved onto that point. At 1 the strips
                        // lie outside the canvas when the layout is centred on the photo.
                        matrix.postScale(
                            scaleSecondBig,
                            scaleSecondBig,
                            pMidCanvasTransition.x,
                            pMidCanvasTransition.y
                        )
                        // Drawn with paintDefault, so the alpha on paint does not affect the
                        // second photo's arrival.
                        canvasTransition!!.drawBitmap(
                            bitmapSecondBig, matrix, paintDefault
                        )
                    }
                }
            }
            else -> {}

        }
    }
}
