/*
 * Draws one frame of a slide-style transition between two bitmaps onto the shared transition
 * canvas, using the state and helpers inherited from BaseTransition. drawTransitionSlide branches
 * on TypeTransitionSlide, and every handled type first fills canvasTransition with black. Each
 * branch then looks up its per-item scratch object in hashMapObjectData by the photo's id, builds
 * the moving picture in that object's temporary canvases, and copies the result bitmap onto
 * canvasTransition. Per-frame amounts come from move, scale, rotate and getValueByRangeFrame, fed
 * with indexFrame, the start and end frames and the frame count. Several branches change the
 * shared paint, matrix or easingInterpolator, and those changes stay in place for later calls.
 */
package g3.version2.photos.transition

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.version2.photos.transition.objectdata.slide.Memory1
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionBlinds
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionClockWipe
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionCube
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionOpen
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionSwitch
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

import lib.mylibutils.MyLog

/**
 * A Kotlin object is a single instance, so its inherited fields (canvas, bitmaps, paint, matrix,
 * frame indices) are shared by every caller and must be set before each draw.
 */
object TransitionSlide : BaseTransition() {

    /**
     * Renders the current frame for the given type. If a required bitmap is null or the item id
     * has no map entry, the frame stays solid black apart from any backdrop already drawn. A map
     * entry of a different class than the branch casts to throws ClassCastException; only SWITCH
     * checks the class first. Types not listed fall into the empty else branch and draw nothing.
     */
    fun drawTransitionSlide(type: TypeTransitionSlide) {
        // This id is the key for the scratch objects in hashMapObjectData, so every branch reads
        // or writes only the buffers that belong to this photo item.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto

        when (type) {
            TypeTransitionSlide.BLINDS -> {
                // The black fill clears the previous frame, so areas left uncovered by the bitmaps
                // show as black.
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, null)
                }
                if (bitmapFirst != null) {
                    // BLINDS keeps bitmapSecond as the backdrop and cuts horizontal strips out of
                    // a copy of bitmapFirst, so the second image shows through the growing gaps.
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionBlinds

                        // The scratch canvas is cleared to transparent before each frame, so holes
                        // cut in earlier frames do not build up.
                        objectData.canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        objectData.canvasTmp?.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                        // Strip pitch is a fifth of the canvas height, rounded. For a 1080 px
                        // canvas this gives 216, so strips end at rows 216, 432, 648, 864, 1080
                        // and 1296.
                        val height = (canvasTransition?.height!! / 5f).roundToInt()
                        val p1 = PointF(0f, 0f)
                        val p2 = PointF(height.toFloat(), 0f)
                        // move receives the points (0,0) and (height,0), and only its x is used
                        // below, as the strip thickness for this frame.
                        val pMove = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            p1,
                            p2,
                            easingInterpolator
                        )
                        // Black paint with XOR: where an opaque source meets an opaque
                        // destination, Porter-Duff XOR leaves both transparent, so each rectangle
                        // becomes a hole in the copy of bitmapFirst.
                        paint.color = Color.BLACK
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                        val right = canvasTransition?.width!!.toFloat()
                        // Rows 1 to 6 each place one strip whose lower edge is at row times
                        // height.
                        for (row in 1..6) {
                            val top = row * height
                            // The strip lies between bot and top, covering pMove.x pixels above
                            // top. With top 432 and pMove.x 100, bot is 332 and rows 332 to 432
                            // are cleared.
                            val bot = (top - pMove.x).toInt()
                            val r =
                                Rect(
                                    0,
                                    top,
                                    right.toInt(),
                                    bot
                                )
                            objectData.canvasTmp?.drawRect(r, paint)
                        }
                        // The holed copy is drawn over the backdrop with the shared matrix, so
                        // bitmapSecond shows through the cleared strips.
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp!!, matrix, null)
                    }
                }
            }
            // PANE is the vertical form of BLINDS. It casts to the same ObjectDataTransitionBlinds
            // type and uses ten column strips.
            TypeTransitionSlide.PANE -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    // Here the backdrop is drawn with a new identity Matrix, not the shared
                    // matrix.
                    canvasTransition?.drawBitmap(bitmapSecond!!, Matrix(), paint)
                }
                if (bitmapFirst != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionBlinds

                        objectData.canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                        // Column pitch is a tenth of the canvas width. For 1080 px, wd is 108 and
                        // the strips end at x = 108, 216, up to 1080.
                        val width = canvasTransition?.width!! / 10f
                        val wd = width.roundToInt()
                        val p1 = PointF(0f, 0f)
                        val p2 = PointF(wd.toFloat(), 0f)
                        val pMove = move(
                            indexFrame, indexFrameStartTransition, totalFrameForTransition,
                            p1, p2
                            , easingInterpolator
                        )
                        // Only the xfermode is set here; the paint color is whatever an earlier
                        // call left on the shared paint.
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                        for (row in 1..10) {
                            val left = row * wd
                            // Each strip spans from leftWd to left, so it widens by pMove.x pixels
                            // to the left of each column edge. With left 216 and pMove.x 40, the
                            // strip covers x 176 to 216.
                            val leftWd = (left - pMove.x).toInt()
                            val r = Rect(
                                left, 0, leftWd, canvasTransition!!.height
                            )
                            objectData.canvasTmp?.drawRect(r, paint)
                        }
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp!!, matrix, null)
                    }
                }
            }
            // SQUEEZE flattens bitmapFirst vertically toward the canvas's horizontal centre line,
            // uncovering bitmapSecond above and below it.
            TypeTransitionSlide.SQUEEZE -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, paint)
                }
                if (bitmapFirst != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionBlinds

                        objectData.canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        // scaleY is the vertical factor for this frame, requested from
                        // getValueByRangeFrame over the start and end frames with the range 1 to
                        // 0.
                        val scaleY =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameEndTransition,
                                1f,
                                0f
                            )
                        scale(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            1f,
                            0f
                        )
                        // setScale replaces the whole content of the shared matrix field, the same
                        // field the other branches pass to drawBitmap. The pivot at the canvas
                        // centre keeps the image centred while it flattens.
                        matrix.setScale(
                            1f,
                            scaleY,
                            canvasTransition!!.width / 2f,
                            canvasTransition!!.height / 2f
                        )
                        // bitmapFirst is drawn through the squeeze matrix into the cleared scratch
                        // canvas. The scratch bitmap is then copied unchanged with an identity
                        // Matrix.
                        objectData.canvasTmp?.drawBitmap(bitmapFirst!!, matrix, null)
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp!!,
                            Matrix(),
                            null
                        )
                    }
                }
            }
            // OPEN needs both bitmaps and an ObjectDataTransitionOpen entry. It slides two
            // prepared halves apart while a reflection image grows from nothing at the centre.
            TypeTransitionSlide.OPEN -> {
                canvasTransition?.drawColor(Color.BLACK)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionOpen

                        objectData.clearCanvas()
                        // This assigns the shared easingInterpolator field, so the moves below and
                        // any later branch that reads the field use the object's easing.
                        easingInterpolator = objectData.easingInterpolator
                        // offsetScale runs from 0 to 1. It sets the size of the reflection image,
                        // which is drawn every frame, not only during the slide.
                        val offsetScale = scale(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            0f,
                            1f
                        )

                        // The pivot is at the horizontal centre and a quarter of the reflection
                        // canvas height, so the reflection grows out from that point.
                        objectData.matrixReflection!!.setScale(
                            offsetScale,
                            offsetScale,
                            objectData.canvasReflection!!.width / 2f,
                            objectData.canvasReflection!!.height / 4f
                        )

                        // The left half moves from x 0 to minus its own width, which takes it
                        // fully off the left edge.
                        val p1ZeroReflection = PointF(0f, 0f)
                        val p2ZeroReflection =
                            PointF(-objectData.bitmapFirst1Draw!!.width.toFloat(), 0f)

                        // The right half starts at x equal to the half's width and moves to the
                        // canvas width, which takes it off the right edge.
                        val p1BeginAnimReflection =
                            PointF(objectData.bitmapFirst1Draw!!.width.toFloat(), 0f)
                        val p2BeginAnimReflection =
                            PointF(canvasTransition!!.width.toFloat(), 0f)

                        // The halves slide during the first nine tenths of the transition. With 60
                        // frames, durationAnimation is 6 and the slide ends at
                        // indexFrameEndTransition minus 6.
                        val startAnimation = 10
                        val durationAnimation =
                            totalFrameForTransition / startAnimation
                        val animationBeginOfFrame =
                            indexFrameEndTransition - durationAnimation

                        // After animationBeginOfFrame the halves are no longer drawn, so only the
                        // growing reflection remains on black.
                        if (indexFrameStartTransition <= indexFrame &&
                            indexFrame <= animationBeginOfFrame
                        ) {
                            // The slide's length is shortened by durationAnimation, so the halves
                            // reach their end points just as the slide window closes.
                            val offsetLeftReflection = move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition - durationAnimation,
                                p1ZeroReflection,
                                p2ZeroReflection,
                                easingInterpolator
                            )
                            val offsetRightReflection = move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition - durationAnimation,
                                p1BeginAnimReflection,
                                p2BeginAnimReflection,
                                easingInterpolator
                            )

                            // Both halves are stretched vertically from 1 to 1.2 over the full
                            // transition while they slide.
                            val offsetScaleZoomIn = scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                1f,
                                1.2f
                            )
                            objectData.matrixFirst1!!.setScale(
                                1f,
                                offsetScaleZoomIn,
                                objectData.bitmapFirst1!!.width / 2f,
                                objectData.bitmapFirst2!!.height / 4f
                            )

                            val offsetScaleZoomOut = scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                1f,
                                1.2f
                            )
                            objectData.matrixFirst2!!.setScale(
                                1f,
                                offsetScaleZoomOut,
                                objectData.bitmapFirst2!!.width / 2f,
                                objectData.bitmapFirst2!!.height / 4f
                            )

                            // Each half is first redrawn with its stretch into its own draw
                            // canvas. The stretched results are then placed side by side at their
                            // slide offsets in canvasTmp1.
                            objectData.canvasFirst1Draw!!.drawBitmap(
                                objectData.bitmapFirst1!!, objectData.matrixFirst1!!,
                                null
                            )
                            objectData.canvasFirst2Draw!!.drawBitmap(
                                objectData.bitmapFirst2!!, objectData.matrixFirst2!!,
                                null
                            )

                            objectData.canvasTmp1!!.drawBitmap(
                                objectData.bitmapFirst1Draw!!, offsetLeftReflection.x, 0f,
                                null
                            )
                            objectData.canvasTmp1!!.drawBitmap(
                                objectData.bitmapFirst2Draw!!, offsetRightReflection.x, 0f,
                                null
                            )
                            // The assembled halves go into canvasTmp through the shared matrix,
                            // with a new Paint so the shared paint's xfermode and alpha are not
                            // applied.
                            objectData.canvasTmp!!.drawBitmap(
                                objectData.bitmapTmp1!!, matrix, Paint()
                            )
                        }

                        // The reflection is drawn after the halves, so it sits on top of them
                        // while it grows.
                        objectData.canvasTmp!!.drawBitmap(
                            objectData.bitmapWithReflection!!,
                            objectData.matrixReflection!!, null
                        )
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp!!,
                            matrix,
                            null
                        )
                    }
                }
            }
            // SWITCH tilts and scales two reflection images past each other and swaps which one is
            // on top at the midpoint.
            TypeTransitionSlide.SWITCH -> {
                canvasTransition?.drawColor(Color.BLACK)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        // A type check guards the cast here, so a mismatched map entry leaves the
                        // frame black instead of throwing.
                        if (hashMapObjectData[idItemPhoto] is ObjectDataTransitionSwitch) {
                            val objectData =
                                hashMapObjectData[idItemPhoto] as ObjectDataTransitionSwitch

                            objectData.clearCanvas()
                            // animationBoundMiddle is the frame halfway through the transition,
                            // used below to choose the drawing order. With start 100 and 60 frames
                            // it is 130.
                            val startAnimationBoundMiddle =
                                totalFrameForTransition / 2

                            val animationBoundMiddle =
                                indexFrameStartTransition + startAnimationBoundMiddle

                            val durationAnimationBound =
                                totalFrameForTransition / 2

                            // d1/d2 take a y from the bitmap height up to height minus 100, and
                            // d3/d4 take a y from height minus 100 down to height. The two images'
                            // bottom corners therefore move in opposite directions.
                            val d1 = PointF(
                                objectData.bitmapWithReflection!!.width.toFloat(),
                                objectData.bitmapWithReflection!!.height.toFloat()
                            )
                            val d2 = PointF(
                                objectData.bitmapWithReflection!!.width.toFloat(),
                                objectData.bitmapWithReflection!!.height - 100f
                            )

                            val d3 = PointF(
                                objectData.bitmapWithReflection!!.width.toFloat(),
                                objectData.bitmapWithReflection!!.height - 100f
                            )
                            val d4 = PointF(
                                objectData.bitmapWithReflection!!.width.toFloat(),
                                objectData.bitmapWithReflection!!.height.toFloat()
                            )

                            // pCurrent1 drives the bottom-left corner of the right image, and
                            // pBoundLeft drives the bottom-right corner of the left image. Only
                            // their y values are used.
                            val pCurrent1 = move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                d3,
                                d4,
                                easingInterpolator
                            )
                            val pBoundLeft = move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                d1,
                                d2,
                                easingInterpolator
                            )


                            // The arrays hold four corners as x,y pairs in the order top-left,
                            // top-right, bottom-right, bottom-left. sZero is the untouched
                            // rectangle of bitmapWithReflection.
                            val sZero = FloatArray(8)
                            val s1 = FloatArray(8)

                            sZero[0] = 0f
                            sZero[1] = 0f
                            sZero[2] = objectData.bitmapWithReflection!!.width.toFloat()
                            sZero[3] = 0f
                            sZero[4] = objectData.bitmapWithReflection!!.width.toFloat()
                            sZero[5] = objectData.bitmapWithReflection!!.height.toFloat()
                            sZero[6] = 0f
                            sZero[7] = objectData.bitmapWithReflection!!.height.toFloat()

                            // s1 differs from sZero only at index 5, the bottom-right y. With an
                            // 800 px height, that corner rises from 800 toward 700.
                            s1[0] = 0f
                            s1[1] = 0f
                            s1[2] = objectData.bitmapWithReflection!!.width.toFloat()
                            s1[3] = 0f
                            s1[4] = objectData.bitmapWithReflection!!.width.toFloat()
                            s1[5] = pBoundLeft.y
                            s1[6] = 0f
                            s1[7] = objectData.bitmapWithReflection!!.height.toFloat()

                            //animation
                            val s2 = FloatArray(8)
                            // s2 copies sZero and replaces only index 7, the bottom-left y, which
                            // drops from height minus 100 back to the full height.
                            s2[0] = sZero[0]
                            s2[1] = sZero[1]
                            s2[2] = sZero[2]
                            s2[3] = sZero[3]
                            s2[4] = sZero[4]
                            s2[5] = sZero[5]
                            s2[6] = sZero[6]
                            s2[7] = pCurrent1.y

                            val matrixZero = Matrix()
                            // With four point pairs, setPolyToPoly builds a perspective matrix
                            // that maps each source corner onto its target, giving the tilted
                            // look.
                            matrixZero.setPolyToPoly(sZero, 0, s1, 0, 4)
                            val matrixCurrent = Matrix()
                            matrixCurrent.setPolyToPoly(sZero, 0, s2, 0, 4)

                            //scale
                            val matrixFirst = Matrix()
                            val matrixSecond = Matrix()

                            // The left image shrinks from 1 to 0.2 with the object's
                            // easingInterpolatorIn.
                            val scaleF =
                                scale(
                                    indexFrame,
                                    indexFrameStartTransition,
                                    totalFrameForTransition,
                                    1f,
                                    0.2f,
                                    objectData.easingInterpolatorIn
                                )
                            MyLog.d("scaleFFFF", "scaleF = $scaleF")

                            //left
                            matrixFirst.setScale(
                                scaleF, scaleF,
                                0f,
                                objectData.bitmapWithReflection!!.height / 6f
                            )
                            // The left image shrinks about its left edge at one sixth of its
                            // height and is drawn into canvasTmp1.
                            objectData.canvasTmp1!!.drawBitmap(
                                objectData.bitmapWithReflection!!,
                                matrixFirst,
                                null
                            )

                            //right
                            val scaleS = scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                0.2f,
                                1f,
                                objectData.easingInterpolatorOut
                            )
                            MyLog.d("scaleFFFF", "scaleS = $scaleS")
                            // The right image grows from 0.2 to 1 with easingInterpolatorOut,
                            // pivoting on its right edge at one sixth of its height, so the two
                            // images grow and shrink from opposite sides.
                            matrixSecond.setScale(
                                scaleS,
                                scaleS,
                                objectData.bitmapWithReflection!!.width.toFloat(),
                                objectData.bitmapWithReflection!!.height / 6f
                            )
                            // canvasTmp2 receives bitmapWithReflection1, a different bitmap from
                            // the one drawn into canvasTmp1.
                            objectData.canvasTmp2!!.drawBitmap(
                                objectData.bitmapWithReflection1!!,
                                matrixSecond,
                                null
                            )

                            // Up to the midpoint, bitmapTmp2 is drawn first so bitmapTmp1 covers
                            // it. After the midpoint the order flips and bitmapTmp2 ends up on
                            // top.
                            if (indexFrameStartTransition <= indexFrame &&
                                indexFrame <= animationBoundMiddle
                            ) {
                                objectData.canvasTmp!!.drawBitmap(
                                    objectData.bitmapTmp2!!, matrixCurrent, null
                                )
                                objectData.canvasTmp!!.drawBitmap(
                                    objectData.bitmapTmp1!!, matrixZero, null
                                )
                            } else {
                                objectData.canvasTmp!!.drawBitmap(
                                    objectData.bitmapTmp1!!, matrixZero, null
                                )
                                objectData.canvasTmp!!.drawBitmap(
                                    objectData.bitmapTmp2!!, matrixCurrent, null
                                )
                            }
                            // The composited frame is copied with an identity matrix, ignoring the
                            // shared matrix.
                            canvasTransition!!.drawBitmap(
                                objectData.bitmapTmp!!, Matrix(), null
                            )
                        }
                    }
                }
            }
            // CLOCK_WIPE cuts a growing pie wedge out of bitmapFirst, starting at twelve o'clock,
            // to reveal bitmapSecond behind it.
            TypeTransitionSlide.CLOCK_WIPE -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, paint)
                }
                if (bitmapFirst != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionClockWipe

                        // clearCanvas runs before anything is drawn, so the wedge of the previous
                        // frame does not remain in the masks.
                        objectData.clearCanvas()
                        objectData.canvasTmp!!.drawBitmap(
                            bitmapFirst!!,
                            0f,
                            0f,
                            null
                        )


                        val w = canvasTransition!!.width.toFloat()
                        val h = canvasTransition!!.height.toFloat()
                        // The arc's oval is inscribed in the full canvas, so it alone would leave
                        // the corners uncovered.
                        val oval = RectF(0f, 0f, w, h)

                        // Assigning flags replaces every flag on the shared paint with
                        // anti-aliasing alone, which also turns off any filtering an earlier
                        // branch enabled.
                        paint.flags = Paint.ANTI_ALIAS_FLAG
                        paint.xfermode =
                            PorterDuffXfermode(PorterDuff.Mode.XOR)

                        // The sweep angle moves from 0 to -361 degrees. A negative sweep runs
                        // counter-clockwise, and a sweep beyond 360 covers the full oval, so the
                        // wedge closes into a complete disc by the end.
                        val p1 = PointF(0f, 0f)
                        val p2 = PointF(0f, -361f)
                        var pCurrent = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            p1,
                            p2
                            , easingInterpolator
                        )

                        // Android measures angles clockwise from three o'clock, so 270 degrees is
                        // straight up. useCenter true makes a filled pie slice drawn with a
                        // default opaque Paint.
                        objectData.canvasTmp1!!.drawArc(
                            oval,
                            270f, pCurrent.y, true, Paint()
                        )

                        // This local shadows the inherited matrix field for the rest of the
                        // branch. Scaling by 2 about the canvas centre lets the ellipse reach the
                        // corners: a corner sits at 0.5 of each semi-axis, and 0.5² + 0.5² = 0.5
                        // is less than 1.
                        val matrix = Matrix()
                        matrix.setScale(
                            2f,
                            2f,
                            canvasTransition!!.width / 2f,
                            canvasTransition!!.height / 2f
                        )
                        // XOR-ing the opaque wedge onto the copy of bitmapFirst clears the pixels
                        // under it, leaving holes through which bitmapSecond shows.
                        objectData.canvasTmp!!.drawBitmap(
                            objectData.bitmapTmp1!!, matrix, paint
                        )

                        // A new Paint draws the result without the shared paint's XOR mode.
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp!!,
                            Matrix(),
                            Paint()
                        )
                    }
                }
            }
            // WINDMILL cuts eight rotating wedges out of bitmapFirst. It reuses the
            // ObjectDataTransitionClockWipe scratch type.
            TypeTransitionSlide.WINDMILL -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, Matrix(), paint)
                }
                if (bitmapFirst != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionClockWipe

                        objectData.clearCanvas()
                        val interpolate = objectData.easingInterpolator

                        objectData.canvasTmp!!.drawBitmap(
                            bitmapFirst!!,
                            0f,
                            0f,
                            null
                        )

                        val w = canvasTransition!!.width.toFloat()
                        val h = canvasTransition!!.height.toFloat()
                        val oval = RectF(0f, 0f, w, h)

                        // Bitmap filtering smooths the rotated and scaled mask. This changes the
                        // shared paint along with its xfermode.
                        paint.isFilterBitmap = true
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                        val p1 = PointF(0f, 0f)
                        // Each wedge sweeps from 0 to -90 degrees. Only the y value of the moved
                        // point is used, as the sweep angle.
                        val p2 = PointF(-0f, -90f)
                        var pCurrent = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            p1,
                            p2,
                            interpolate
                        )

                        // Eight wedges start 45 degrees apart at 0, 45, up to 315. Each sweeps
                        // back from its own start, so once the sweep reaches -45 they cover the
                        // whole circle.
                        var start = 0f
                        val spase = 45f
                        for (index in 1..8) {
                            objectData.canvasTmp1!!.drawArc(
                                oval,
                                start,
                                pCurrent.y, true, objectData.paintDefault!!
                            )
                            start += spase
                        }

                        // The whole mask turns from 0 to -90 degrees over the transition, on top
                        // of the wedges' own growth.
                        var offsetRotate = rotate(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            0f,
                            -90f
                        )

                        // This local matrix doubles the mask about the canvas centre so the oval
                        // covers the corners, as in CLOCK_WIPE. postRotate then turns it after
                        // scaling, about the same centre.
                        val matrix = Matrix()
                        matrix.setScale(
                            2f,
                            2f,
                            canvasTransition!!.width / 2f,
                            canvasTransition!!.height / 2f
                        )

                        matrix.postRotate(
                            offsetRotate,
                            canvasTransition!!.width / 2f,
                            canvasTransition!!.height / 2f
                        )

                        objectData.canvasTmp!!.drawBitmap(
                            objectData.bitmapTmp1!!, matrix, paint
                        )

                        // this.matrix selects the inherited field, because the local matrix
                        // declared above shadows the bare name.
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp!!,
                            this.matrix,
                            null
                        )
                    }
                }
            }
            // BOUNCE drops bitmapFirst down off the canvas and lets it bounce back in decreasing
            // hops over five equal segments, revealing bitmapSecond behind it.
            TypeTransitionSlide.BOUNCE -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(
                        bitmapSecond!!,
                        Matrix(), paint
                    )
                }
                if (bitmapFirst != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionClockWipe
                        objectData.clearCanvas()

                        val interpolate = objectData.easingInterpolator
                        // Segment length is a fifth of the frame count. With 50 frames starting at
                        // 0, the segments are 0-10, 10-20, 20-30, 30-40 and 40 to the end frame.
                        val lenAnimationEach5TimesOfTotalFrame =
                            totalFrameForTransition / 5

                        // Each segment moves the y offset between two values. It goes 0 to h, h to
                        // h/2, h/2 to h, h to 5h/6, and 5h/6 back to h, so the image is off the
                        // canvas at the start and end of each bounce.
                        val d1 = PointF(0f, 0f)
                        val d1ToH = PointF(
                            0f,
                            canvasTransition!!.height.toFloat()
                        )

                        val d2 = PointF(
                            0f,
                            canvasTransition!!.height.toFloat()
                        )
                        val d2To2_2_5H = PointF(
                            0f,
                            canvasTransition!!.height / 2f
                        )

                        val d3 = PointF(
                            0f,
                            canvasTransition!!.height / 2f
                        )
                        val d3To3_3_5H = PointF(
                            0f,
                            canvasTransition!!.height.toFloat()
                        )

                        val d4 = PointF(
                            0f,
                            canvasTransition!!.height.toFloat()
                        )
                        val d4To4_4_5H = PointF(
                            0f,
                            canvasTransition!!.height * 5 / 6f
                        )

                        val d5 = PointF(
                            0f,
                            canvasTransition!!.height * 5 / 6f
                        )
                        val d5To5_5_5H = PointF(
                            0f,
                            canvasTransition!!.height.toFloat()
                        )

                        // Each window is closed at both ends, so a shared boundary frame matches
                        // two windows. The later block runs last, and its translate is the one
                        // kept.
                        if (indexFrameStartTransition <= indexFrame &&
                            indexFrame <= indexFrameStartTransition +
                            lenAnimationEach5TimesOfTotalFrame
                        ) {
                            val pCurrent = move(
                                indexFrame,
                                indexFrameStartTransition,
                                lenAnimationEach5TimesOfTotalFrame,
                                d1,
                                d1ToH
                                , interpolate
                            )
                            // matrixTmp lives on the scratch object, so on a frame that matches no
                            // window it keeps the translate from the last frame drawn.
                            objectData.matrixTmp!!.setTranslate(pCurrent.x, pCurrent.y)
                        }

                        if (indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame <=
                            indexFrame && indexFrame <=
                            indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 2
                        ) {
                            val pCurrent = move(
                                indexFrame,
                                indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame,
                                lenAnimationEach5TimesOfTotalFrame,
                                d2,
                                d2To2_2_5H
                                , interpolate
                            )
                            objectData.matrixTmp!!.setTranslate(pCurrent.x, pCurrent.y)
                        }

                        if (indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 2 <=
                            indexFrame && indexFrame <=
                            indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 3
                        ) {
                            val pCurrent = move(
                                indexFrame,
                                indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 2,
                                lenAnimationEach5TimesOfTotalFrame,
                                d3,
                                d3To3_3_5H
                                , interpolate
                            )
                            objectData.matrixTmp!!.setTranslate(pCurrent.x, pCurrent.y)
                        }

                        if (indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 3 <=
                            indexFrame && indexFrame <=
                            indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 4
                        ) {
                            val pCurrent = move(
                                indexFrame,
                                indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 3,
                                lenAnimationEach5TimesOfTotalFrame,
                                d4,
                                d4To4_4_5H
                                , interpolate
                            )
                            objectData.matrixTmp!!.setTranslate(pCurrent.x, pCurrent.y)
                        }

                        // The last window runs to indexFrameEndTransition rather than a fifth
                        // boundary, so it also takes any frames left over after five equal
                        // segments.
                        if (indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 4 <=
                            indexFrame && indexFrame <=
                            indexFrameEndTransition
                        ) {
                            val pCurrent = move(
                                indexFrame,
                                indexFrameStartTransition + lenAnimationEach5TimesOfTotalFrame * 4,
                                lenAnimationEach5TimesOfTotalFrame,
                                d5,
                                d5To5_5_5H
                                , interpolate
                            )
                            objectData.matrixTmp!!.setTranslate(pCurrent.x, pCurrent.y)
                        }

                        // bitmapFirst is drawn offset by matrixTmp into the cleared scratch
                        // canvas, and the result goes over the backdrop through the shared matrix.
                        objectData.canvasTmp!!.drawBitmap(
                            bitmapFirst!!,
                            objectData.matrixTmp!!,
                            Paint()
                        )
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp!!,
                            matrix,
                            null
                        )
                    }
                }
            }
            // CUBE folds bitmapWithReflection away toward the right while bitmapWithReflection1
            // unfolds from the left, like turning faces of a cube, and the pair zooms out and back
            // in.
            TypeTransitionSlide.CUBE -> {
                canvasTransition?.drawColor(Color.BLACK)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionCube
                        objectData.clearCanvas()
                        val interpolate = objectData.easingInterpolator

                        // d1 moves the left face's right-edge y from the full height up by 250. d2
                        // moves its left edge x from 0 to the full width.
                        val d1 = PointF(
                            objectData.bitmapWithReflection!!.width.toFloat(),
                            objectData.bitmapWithReflection!!.height.toFloat()
                        )
                        val d1To = PointF(
                            objectData.bitmapWithReflection!!.width.toFloat(),
                            objectData.bitmapWithReflection!!.height - 250f
                        )

                        val d2 = PointF(0f, 0f)
                        val d2To = PointF(
                            objectData.bitmapWithReflection!!.width.toFloat(),
                            0f
                        )

                        val d1Current = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            d1,
                            d1To
                            , interpolate
                        )
                        val d2Current = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            d2,
                            d2To
                            , interpolate
                        )

                        val sZero = FloatArray(8)
                        sZero[0] = 0f
                        sZero[1] = 0f
                        sZero[2] = objectData.bitmapWithReflection!!.width.toFloat()
                        sZero[3] = 0f
                        sZero[4] = objectData.bitmapWithReflection!!.width.toFloat()
                        sZero[5] = objectData.bitmapWithReflection!!.height.toFloat()
                        sZero[6] = 0f
                        sZero[7] = objectData.bitmapWithReflection!!.height.toFloat()

                        // The left face's target corners start as the full rectangle. As
                        // d2Current.x reaches the width and d1Current.y reaches height minus 250,
                        // the face collapses onto the right edge and that edge shortens by 250 px
                        // at both top and bottom.
                        val sOverLeft = FloatArray(8)
                        // The 0.1 offsets keep the moving corners off the fixed ones. At the end
                        // the left edge sits at width plus 0.1 rather than exactly on the right
                        // edge at width.
                        sOverLeft[0] = d2Current.x + 0.1f
                        sOverLeft[1] = 0f
                        sOverLeft[2] = objectData.bitmapWithReflection!!.width.toFloat()
                        sOverLeft[3] = objectData.bitmapWithReflection!!.height.toFloat() -
                            d1Current.y + 0.1f
                        sOverLeft[4] = objectData.bitmapWithReflection!!.width.toFloat()
                        sOverLeft[5] = d1Current.y + 0.1f
                        sOverLeft[6] = d2Current.x + 0.1f
                        sOverLeft[7] = objectData.bitmapWithReflection!!.height.toFloat()

                        // For the right face the motion is reversed: its left edge grows from 250
                        // px short at each end back to full height, and its right edge x moves
                        // from 0 to the width.
                        val d3 = PointF(
                            objectData.bitmapWithReflection!!.width.toFloat(),
                            objectData.bitmapWithReflection!!.height.toFloat() - 250f
                        )
                        val d3To = PointF(
                            objectData.bitmapWithReflection!!.width.toFloat(),
                            objectData.bitmapWithReflection!!.height.toFloat()
                        )

                        val d4 = PointF(0f, 0f)
                        val d4To = PointF(
                            objectData.bitmapWithReflection!!.width.toFloat(),
                            0f
                        )

                        val d3Current = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            d3,
                            d3To,
                            interpolate
                        )
                        val d4Current = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            d4,
                            d4To
                            ,
                            interpolate
                        )

                        val sZero2 = FloatArray(8)
                        sZero2[0] = 0f
                        sZero2[1] = 0f
                        sZero2[2] = objectData.bitmapWithReflection!!.width.toFloat()
                        sZero2[3] = 0f
                        sZero2[4] = objectData.bitmapWithReflection!!.width.toFloat()
                        sZero2[5] = objectData.bitmapWithReflection!!.height.toFloat()
                        sZero2[6] = 0f
                        sZero2[7] = objectData.bitmapWithReflection!!.height.toFloat()

                        //top right
                        val sTopRight = FloatArray(8)
                        // At the start the right face has zero width at x 0, plus 0.1. By the end
                        // every corner matches sZero2, so the face fills the rectangle.
                        sTopRight[0] = 0f
                        sTopRight[1] = objectData.bitmapWithReflection!!.height -
                            d3Current.y + 0.1f
                        sTopRight[2] = d4Current.x + 0.1f
                        sTopRight[3] = 0f
                        sTopRight[4] = d4Current.x + 0.1f
                        sTopRight[5] = objectData.bitmapWithReflection!!.height.toFloat()
                        sTopRight[6] = 0f
                        sTopRight[7] = d3Current.y + 0.1f

                        // Each face is warped with a four-point perspective map into its own
                        // scratch canvas.
                        val matrixLeft = Matrix()
                        matrixLeft.setPolyToPoly(sZero, 0, sOverLeft, 0, 4)
                        objectData.canvasTmp1!!.drawBitmap(
                            objectData.bitmapWithReflection!!, matrixLeft, paint
                        )

                        val matrixTopRight = Matrix()
                        matrixTopRight.setPolyToPoly(sZero2, 0, sTopRight, 0, 4)
                        objectData.canvasTmp2!!.drawBitmap(
                            objectData.bitmapWithReflection1!!, matrixTopRight, paint
                        )

                        // The incoming face goes in first and the outgoing face is drawn on top in
                        // one composite, which is then scaled as a whole.
                        val matrixIdentity = Matrix()
                        objectData.canvasTmpScale!!.drawBitmap(
                            objectData.bitmapTmp2!!,
                            matrixIdentity, null
                        )
                        objectData.canvasTmpScale!!.drawBitmap(
                            objectData.bitmapTmp1!!,
                            matrixIdentity, null
                        )

                        // middle splits the zoom into a zoom-out half and a zoom-in half.
                        val middle = totalFrameForTransition / 2
                        val animationBeginZoomOut =
                            indexFrameStartTransition + middle

                        val scaleF =
                            scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                1f,
                                0.6f
                            )
                        // scaleS mirrors scaleF about 0.8: a scaleF of 0.7 gives 0.9, and the
                        // final 0.6 gives 1.0. The second half therefore zooms back out to full
                        // size.
                        val scaleS =
                            1f - scaleF + 0.6f

                        // Both halves scale about the horizontal centre at two thirds of the
                        // canvas height, so the cube shrinks toward that point.
                        val matrixScaleHalf = Matrix()
                        if (indexFrameStartTransition <= indexFrame &&
                            indexFrame <= animationBeginZoomOut
                        ) {
                            matrixScaleHalf.setScale(
                                scaleF,
                                scaleF,
                                canvasTransition!!.width / 2f,
                                canvasTransition!!.height * 2 / 3f
                            )
                        } else {
                            matrixScaleHalf.setScale(
                                scaleS,
                                scaleS,
                                canvasTransition!!.width / 2f,
                                canvasTransition!!.height * 2 / 3f
                            )
                        }
                        // The scaled composite goes into canvasTmp, which is then copied onto the
                        // transition canvas with an identity matrix.
                        objectData.canvasTmp!!.drawBitmap(
                            objectData.bitmapTmpScale!!,
                            matrixScaleHalf, paint
                        )

                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp!!,
                            matrixIdentity, paint
                        )

                    }
                }
            }
            // MEMORY1 cross-fades the two bitmaps while a sine wave ripples whichever one is
            // meshed, switching from the first to the second at the midpoint.
            TypeTransitionSlide.MEMORY1 -> {
                canvasTransition?.drawColor(Color.BLACK)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as Memory1
                        objectData.clearCanvas()

                        // progressAlphaF is requested from getValueByRangeFrame with a linear ease
                        // over the range 255 to 0. It is converted to Int because it is used as a
                        // paint alpha.
                        val progressAlphaF =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameEndTransition,
                                255f,
                                0f
                                ,
                                EasingInterpolator(Ease.LINEAR)
                            ).toInt()

                        // cycles is requested over the range 0 to 8. Multiplied by π it becomes
                        // the wave's phase, so the ripple shifts along x as frames advance.
                        val cycles = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition,
                            0f,
                            8f
                        )

                        // drawBitmapMesh needs an x,y pair for every grid point, and a WIDTH by
                        // HEIGHT mesh has (WIDTH+1) × (HEIGHT+1) points. With WIDTH and HEIGHT of
                        // 10, that is 11 × 11 × 2 = 242 floats.
                        val offsetVerts =
                            (objectData.WIDTH + 1) * (objectData.HEIGHT + 1) * 2

                        // Mesh grid vertices, later displaced vertically by a sine wave
                        val waves2 = FloatArray(offsetVerts)
                        val verts = FloatArray(offsetVerts)
                        var index = 0
                        // Grid points are laid out row by row, evenly spaced over the bitmapTmp
                        // size. This row-major order is the one drawBitmapMesh expects.
                        for (y in 0..objectData.HEIGHT) {
                            val fy =
                                objectData.bitmapTmp!!.height *
                                    y / objectData.HEIGHT
                            for (x in 0..objectData.WIDTH) {
                                val fx = objectData.bitmapTmp!!.width *
                                    x / objectData.WIDTH
                                waves2[index * 2 + 0] = fx.toFloat()
                                verts[index * 2 + 0] = waves2[index * 2 + 0]

                                verts[index * 2 + 1] = waves2[index * 2 + 1]
                                waves2[index * 2 + 1] = fy.toFloat()
                                index += 1
                            }
                        }

                        // Only rows 0 up to HEIGHT minus one are displaced; the last row keeps its
                        // grid y, so the bottom edge stays straight.
                        for (y in 0 until objectData.HEIGHT) {
                            for (x in 0..objectData.WIDTH) {
                                waves2[
                                    (objectData.WIDTH + 1) * y * 2 + x * 2 + 0] =
                                    waves2[
                                        (objectData.WIDTH + 1) * y * 2 + x * 2 + 0] + 0f

                                // f is a 2 px sine offset, one full period across the mesh width
                                // plus the phase. At x = WIDTH/4 with cycles 0, sin(π/2) = 1 and f
                                // is 2.
                                val f: Float =
                                    (
                                        2f *
                                            sin(
                                                (
                                                    x.toFloat() /
                                                        objectData.WIDTH
                                                    ) * 2f * PI +
                                                    cycles * PI
                                                ).toFloat()
                                        )
                                // The displaced y is the grid y plus f plus the matching verts
                                // entry, so points in the same column move together.
                                waves2[
                                    (objectData.WIDTH + 1) * y * 2 + x * 2 + 1] +=
                                    verts[(objectData.WIDTH + 1) * y * 2 + x * 2 + 1] + f
                            }
                        }

                        // The midpoint decides which bitmap is meshed. With start 0 and 60 frames,
                        // frames 0 to 30 wave the first bitmap and later frames wave the second.
                        val timeForTransitionStartRoute =
                            indexFrameStartTransition + totalFrameForTransition / 2
                        if (indexFrameStartTransition <= indexFrame &&
                            indexFrame <= timeForTransitionStartRoute
                        ) {
                            // The waved bitmapFirst goes into bitmapTmp. No color array or paint
                            // is passed, so the mesh is drawn with the bitmap's own pixels.
                            objectData.canvasTmp!!.drawBitmapMesh(
                                bitmapFirst!!,
                                objectData.WIDTH, objectData.HEIGHT, waves2,
                                0, null, 0, null
                            )

                            // The two alphas add up to 255. As progressAlphaF falls, bitmapSecond
                            // fades in beneath while the waved first image fades out.
                            paint.alpha = 255 - progressAlphaF
                            canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                            paint.alpha = progressAlphaF
                            canvasTransition!!.drawBitmap(
                                objectData.bitmapTmp!!,
                                matrix, paint
                            )
                        } else {
                            // In the second half, bitmapSecond is meshed instead, and the order of
                            // the two draws is swapped.
                            objectData.canvasTmp!!.drawBitmapMesh(
                                bitmapSecond!!,
                                objectData.WIDTH, objectData.HEIGHT, waves2,
                                0, null, 0, null
                            )

                            // The waved second image gets the rising alpha, and the plain
                            // bitmapFirst on top gets the falling one. At the end progressAlphaF
                            // is 0 and only the waved second image shows.
                            paint.alpha = 255 - progressAlphaF
                            canvasTransition!!.drawBitmap(
                                objectData.bitmapTmp!!,
                                matrix, paint
                            )
                            paint.alpha = progressAlphaF
                            canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
