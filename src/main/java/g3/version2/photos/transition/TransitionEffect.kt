/*
 * Draws one frame of a transition between two photos onto canvasTransition, and the
 * TypeTransitionEffect argument picks the drawing. Each branch reads the inherited frame counters
 * and turns the current frame into offsets, scales, angles, alphas or slice translations. It does
 * this with move, scale, alpha or BaseCalculatorAnimation.getValueByRangeFrame, then draws
 * bitmapFirst, bitmapSecond or both. The effects backed by a per-photo object in hashMapObjectData
 * compose on that object's temporary canvases and then copy a bitmap onto canvasTransition.
 * Branches also overwrite shared fields such as easingInterpolator, paint and matrix, which keep
 * those values into later calls.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.objectdata.effect.DiagonalSlices
import g3.version2.photos.transition.objectdata.effect.EffectBlackSmoke
import g3.version2.photos.transition.objectdata.effect.EffectGlare3
import g3.version2.photos.transition.objectdata.effect.HorizontalSlice
import g3.version2.photos.transition.objectdata.effect.LightBeam
import g3.version2.photos.transition.objectdata.effect.VerticalSlices
import g3.version2.photos.transition.objectdata.effect.WhirlpoolMosaic
import g3.version2.photos.transition.objectdata.effect.WhiteSmoke
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

/**
 * As a Kotlin object there is a single instance, so every caller shares the fields inherited from
 * BaseTransition. Each call sees whatever bitmaps, counters, matrix, paint and easing the caller
 * or the previous call left in them.
 */
object TransitionEffect : BaseTransition() {
    /**
     * Returns nothing and draws only for the frame in indexFrame. The early returns do not always
     * leave the canvas untouched: LIGHT_BEAM draws bitmapSecond before it checks bitmapFirst, the
     * two straight-slice effects clear the canvas first, and DIAGONAL_SLICES fills it with black
     * before its checks.
     */
    fun drawTransitionEffect(type: TypeTransitionEffect) {
        // This id is the key for hashMapObjectData. The effects that need precomputed helpers
        // (LIGHT_BEAM, the smoke effects, WHIRLPOOL, GLARE3 and the three slice effects) look up
        // their data object under it. It is read for every type, including those that never use
        // it.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
        when (type) {
            // The top half slides left and the bottom half slides right, and in each half the
            // second photo follows the first in from the opposite side. The shift comes from
            // distance.x. When it is 0 the first photo fills both halves, and when it equals the
            // canvas width the second photo does.
            TypeTransitionEffect.SPLIT_1 -> {

                if (bitmapFirst == null || bitmapSecond == null)
                    return
                val paint = AppUtil.paintDefault
                // The black fill shows wherever neither shifted bitmap covers the canvas, for
                // example when a bitmap is smaller than the canvas.
                canvasTransition?.drawColor(Color.BLACK)
                // Sizes come from the canvas, not the bitmaps, so the offsets below assume both
                // bitmaps are drawn at canvas size.
                val widthBitmap = canvasTransition!!.width.toFloat()
                val heightBitmap = canvasTransition!!.height.toFloat()
                val path1 = Path()
                val path2 = Path()
                // The start point (0,0) and end point (width,0) are passed together with the frame
                // counters and the current easingInterpolator. Only the x of the result is used.
                val distance = move(
                    indexFrame,
                    indexFrameStartTransition,
                    totalFrameForTransition,
                    PointF(0f, 0f),
                    PointF(widthBitmap, 0f),
                    easingInterpolator
                )
                // The two clip rectangles split the canvas at heightBitmap / 2. Both contain that
                // line, so no row is left unclipped between the halves.
                path1.addRect(0f, 0f, widthBitmap, heightBitmap / 2, Path.Direction.CW)
                path2.addRect(0f, heightBitmap / 2, widthBitmap, heightBitmap, Path.Direction.CW)
                // Top half worked example with width 1000 and distance.x 250: the first photo is
                // drawn at x = -250 and the second at x = 750, so they meet edge to edge 250
                // pixels from the right.
                canvasTransition?.apply {
                    save()
                    clipPath(path1)
                    drawBitmap(bitmapFirst!!, -distance.x, 0f, paint)
                    drawBitmap(bitmapSecond!!, -distance.x + widthBitmap, 0f, paint)
                    restore()
                }
                // Bottom half with the same numbers: the first photo is drawn at x = 250 and the
                // second at -1000 + 250 + 0.5 = -749.5. The half-pixel shift makes the second
                // photo overlap the first by half a pixel at their seam.
                canvasTransition?.apply {
                    save()
                    clipPath(path2)
                    drawBitmap(bitmapFirst!!, distance.x, 0f, paint)
                    drawBitmap(bitmapSecond!!, -widthBitmap + distance.x + 0.5f, 0f, paint)
                    restore()
                }
            }
            // This is the same drawing as SPLIT_1 with the halves swapped. Here the bottom half
            // slides left and the top half slides right.
            TypeTransitionEffect.SPLIT_2 -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                val paint = AppUtil.paintDefault
                canvasTransition?.drawColor(Color.BLACK)
                val widthBitmap = canvasTransition!!.width.toFloat()
                val heightBitmap = canvasTransition!!.height.toFloat()
                val path1 = Path()
                val path2 = Path()
                // This calls Transition.move, not the inherited move used by SPLIT_1, with the
                // same start and end points.
                val distance = Transition.move(
                    indexFrame,
                    indexFrameStartTransition,
                    totalFrameForTransition,
                    PointF(0f, 0f),
                    PointF(widthBitmap, 0f),
                    easingInterpolator
                )
                // path1 is now the bottom half, so the left-moving draws below apply to the lower
                // rows.
                path1.addRect(0f, heightBitmap / 2, widthBitmap, heightBitmap, Path.Direction.CW)
                path2.addRect(0f, 0f, widthBitmap, heightBitmap / 2, Path.Direction.CW)
                canvasTransition?.apply {
                    save()
                    clipPath(path1)
                    drawBitmap(bitmapFirst!!, -distance.x, 0f, paint)
                    drawBitmap(bitmapSecond!!, -distance.x + widthBitmap, 0f, paint)
                    restore()
                }
                canvasTransition?.apply {
                    save()
                    clipPath(path2)
                    drawBitmap(bitmapFirst!!, distance.x, 0f, paint)
                    drawBitmap(bitmapSecond!!, -widthBitmap + distance.x + 0.5f, 0f, paint)
                    restore()
                }
            }
            // The canvas splits into left and right columns, and the motion comes from distance.y.
            // The left column slides down with the second photo following from above, and the
            // right column slides up with the second photo following from below.
            TypeTransitionEffect.SPLIT_3 -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                val paint = AppUtil.paintDefault
                canvasTransition?.drawColor(Color.BLACK)
                val widthBitmap = canvasTransition!!.width.toFloat()
                val heightBitmap = canvasTransition!!.height.toFloat()
                val path1 = Path()
                val path2 = Path()
                // The end point is (0, heightBitmap), so only the y of the result is used.
                val distance = Transition.move(
                    indexFrame,
                    indexFrameStartTransition,
                    totalFrameForTransition,
                    PointF(0f, 0f),
                    PointF(0f, heightBitmap),
                    easingInterpolator
                )
                // The left clip ends at width / 2 + 1 while the right clip starts at width / 2.
                // The two columns therefore overlap by one pixel.
                path1.addRect(0f, 0f, widthBitmap / 2 + 1, heightBitmap, Path.Direction.CW)
                path2.addRect(widthBitmap / 2, 0f, widthBitmap, heightBitmap, Path.Direction.CW)
                // Left column worked example with height 800 and distance.y 200: the first photo
                // is drawn at y = 200 and the second at -800 + 200 + 1 = -599. The second photo
                // overlaps the first by one pixel.
                canvasTransition?.apply {
                    save()
                    clipPath(path1)
                    drawBitmap(bitmapFirst!!, 0f, distance.y, paint)
                    drawBitmap(
                        bitmapSecond!!,
                        0f,
                        -canvasTransition!!.height + distance.y + 1f,
                        paint
                    )
                    restore()
                }
                // Right column with the same numbers: the first photo is drawn at y = -201 and the
                // second at y = 600. The one-pixel shift on the first photo makes the two meet
                // with a one-pixel overlap.
                canvasTransition?.apply {
                    save()
                    clipPath(path2)
                    drawBitmap(bitmapFirst!!, 0f, -distance.y - 1, paint)
                    drawBitmap(bitmapSecond!!, 0f, -distance.y + heightBitmap, paint)
                    restore()
                }
            }

            // This mirrors SPLIT_3. The right column takes the downward motion and the left column
            // the upward one, because the clips are applied in the opposite order.
            TypeTransitionEffect.SPLIT_4 -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                canvasTransition?.drawColor(Color.BLACK)
                val paint = AppUtil.paintDefault
                val widthBitmap = canvasTransition!!.width.toFloat()
                val heightBitmap = canvasTransition!!.height.toFloat()
                val path1 = Path()
                val path2 = Path()
                val distance = Transition.move(
                    indexFrame,
                    indexFrameStartTransition,
                    totalFrameForTransition,
                    PointF(0f, 0f),
                    PointF(0f, heightBitmap),
                    easingInterpolator
                )
                // path2 is the right half and is used first. This is the only difference from
                // SPLIT_3 apart from the order of the black fill and the paint lookup.
                path2.addRect(widthBitmap / 2, 0f, widthBitmap, heightBitmap, Path.Direction.CW)
                path1.addRect(0f, 0f, widthBitmap / 2 + 1, heightBitmap, Path.Direction.CW)
                canvasTransition?.apply {
                    save()
                    clipPath(path2)
                    drawBitmap(bitmapFirst!!, 0f, distance.y, paint)
                    drawBitmap(
                        bitmapSecond!!,
                        0f,
                        -canvasTransition!!.height + distance.y + 1f,
                        paint
                    )
                    restore()
                }
                canvasTransition?.apply {
                    save()
                    clipPath(path1)
                    drawBitmap(bitmapFirst!!, 0f, -distance.y - 1f, paint)
                    drawBitmap(bitmapSecond!!, 0f, -distance.y + heightBitmap, paint)
                    restore()
                }
            }

            // The first photo stretches horizontally to three times its width during the first
            // half, and the second photo shrinks from three times to normal width during the rest.
            // Each is scaled only on x around its own pivot point.
            TypeTransitionEffect.STRETCH_LEFT -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                canvasTransition?.drawColor(Color.BLACK)
                // frameStretch uses integer division. With totalFrameForTransition 31 it is 15, so
                // the first phase covers frames start to start + 15 and both scale calls use 31 -
                // 15 = 16 as their frame count.
                val frameStretch = totalFrameForTransition / 2
                val indexStretchEffect = indexFrameStartTransition + frameStretch
                var listPoint1: PointF
                var listPoint2: PointF
                lateinit var matrix1: Matrix
                lateinit var matrix2: Matrix
                matrix1 = Matrix()
                matrix2 = Matrix()
                // moveNone is given each bitmap and the canvas. Its results serve only as pivot
                // points for the scale matrices.
                listPoint1 = moveNone(bitmapFirst!!, this.canvasTransition!!)
                listPoint2 = moveNone(bitmapSecond!!, this.canvasTransition!!)
                // Any frame outside this window goes to the else branch, including a frame before
                // indexFrameStartTransition.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= indexStretchEffect) {
                    // This replaces the shared easingInterpolator, so the easing stays on the
                    // object after this call.
                    easingInterpolator = EasingInterpolator(Ease.EASE_IN_EXPO)
                    val scaleWidth = scale(
                        indexFrame,
                        indexFrameStartTransition,
                        totalFrameForTransition - frameStretch,
                        1f,
                        3f,
                        easingInterpolator
                    )
                    // Scaling by scaleWidth on x and 1 on y around listPoint1 keeps the column at
                    // listPoint1.x fixed while the rest of the photo spreads away from it.
                    matrix1.setScale(scaleWidth, 1f, listPoint1.x, listPoint1.y)
                    this.canvasTransition?.apply {
                        drawBitmap(bitmapFirst!!, matrix1, paint)
                    }
                } else {
                    // This is the second phase. The stretch runs backwards from 3 to 1, starting
                    // at indexStretchEffect with the EASE_OUT_EXPO easing, and the easing also
                    // stays stored.
                    easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
                    val scaleWidth = scale(
                        indexFrame,
                        indexStretchEffect,
                        totalFrameForTransition - frameStretch,
                        3f,
                        1f,
                        easingInterpolator
                    )
                    // The alpha goes onto the shared paint, and matrix1 is still the identity here
                    // because it is set only in the other branch. The alpha remains on the paint
                    // after this call.
                    paint.setAlpha(0)
                    this.canvasTransition?.apply {
                        drawBitmap(bitmapFirst!!, matrix1, paint)
                    }
                    // The pivot is the canvas's right edge. With width 1080 and scale 3, the
                    // photo's column at x = 0 lands at 1080 - 3 * 1080 = -2160, so only the part
                    // near the right edge shows.
                    matrix2.setScale(scaleWidth, 1f, canvasTransition!!.width.toFloat(), listPoint2.y)
                    this.canvasTransition?.apply {
                        // A null paint draws with default settings, so the shared paint's alpha of
                        // 0 does not affect the second photo.
                        drawBitmap(bitmapSecond!!, matrix2, null)
                    }
                }
            }

            // This mirrors STRETCH_LEFT. The first photo stretches around the canvas's right edge,
            // and the second shrinks back around its moveNone point.
            TypeTransitionEffect.STRETCH_RIGHT -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                canvasTransition?.drawColor(Color.BLACK)
                // EASE_IN_EXPO is stored before the phase test, so the first phase always uses it.
                // The second phase replaces it.
                easingInterpolator = EasingInterpolator(Ease.EASE_IN_EXPO)
                val frameStretch = totalFrameForTransition / 2
                val indexStretchEffect = indexFrameStartTransition + frameStretch
                var scaleWidth = 0f
                val listPoint1: PointF
                val listPoint2: PointF
                lateinit var matrix1: Matrix
                lateinit var matrix2: Matrix
                matrix1 = Matrix()
                matrix2 = Matrix()
                listPoint1 = moveNone(bitmapFirst!!, this.canvasTransition!!)
                listPoint2 = moveNone(bitmapSecond!!, this.canvasTransition!!)
                if (indexFrameStartTransition <= indexFrame && indexFrame <= indexStretchEffect) {
                    scaleWidth = scale(
                        indexFrame,
                        indexFrameStartTransition,
                        totalFrameForTransition - frameStretch,
                        1f,
                        3f,
                        easingInterpolator
                    )
                    // With the pivot at the right edge, the first photo's right edge stays fixed
                    // while its left part is pushed off to the left.
                    matrix1.setScale(
                        scaleWidth, 1f, canvasTransition!!.width.toFloat(), listPoint1.y
                    )
                    this.canvasTransition?.apply {
                        drawBitmap(bitmapFirst!!, matrix1, paint)
                    }
                } else {
                    easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
                    scaleWidth = scale(
                        indexFrame,
                        indexStretchEffect,
                        totalFrameForTransition - frameStretch,
                        3f,
                        1f,
                        easingInterpolator
                    )
                    // As in STRETCH_LEFT, the shared paint gets alpha 0 before bitmapFirst is
                    // drawn with the identity matrix1.
                    paint.setAlpha(0)
                    this.canvasTransition?.apply {
                        drawBitmap(bitmapFirst!!, matrix1, paint)
                    }
                    // The pivot for the second photo is its moveNone point.
                    matrix2.setScale(scaleWidth, 1f, listPoint2.x, listPoint2.y)
                    // paint is reassigned to AppUtil.paintDefault before the second photo is
                    // drawn, instead of drawing with the zero-alpha paint.
                    paint = AppUtil.paintDefault
                    this.canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, matrix2, paint)
                    }
                }
            }
            // The second photo is the background. The first photo is copied into the data object's
            // mask canvas, and a rotating rectangle is cut out of it with XOR. A light bitmap is
            // drawn around that rectangle as it widens, opens vertically and spreads, and finally
            // the mask is drawn over the second photo.
            TypeTransitionEffect.LIGHT_BEAM -> {

                // The second photo is drawn before the other checks. A frame that returns early
                // below still shows it.
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, paint)
                }
                if (bitmapFirst == null) {
                    return
                }
                if (!hashMapObjectData.containsKey(idItemPhoto)) {
                    return
                }
                val data = hashMapObjectData[idItemPhoto] as LightBeam
                // clearCanvas runs every frame, so the helper canvases start empty before this
                // frame's drawing.
                data.clearCanvas()
                val canvasRect = data.canvasRect!!
                val bitmapLightBeam = data.lightBeam!!
                val bitmapRectangle = data.bitmapRect!!
                val bitmapRotate = data.bitmapRotate!!
                val bitmapLight = data.bitmapLight!!
                val bitmapMask = data.bitmapMask!!
                val canvasLightBeam = data.canvasLight!!
                val canvasRotate = data.canvasRotate!!
                val canvasMask = data.canvasMask!!
                // The unshifted first photo is the base layer of the mask. Everything later on
                // canvasMask either cuts into it or is drawn over it.
                canvasMask.drawBitmap(bitmapFirst!!, 0F, 0F, AppUtil.paintDefault)
                // In XOR mode a pixel where both the drawn bitmap and the existing content are
                // opaque becomes transparent. This mode is set on the shared paint and stays there
                // after the call.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                // These start at 1 so that frames before indexFrameStartTransition draw an almost
                // empty rectangle.
                var heightRect = 1F
                // widthRect is a quarter of canvasRect's width. A width of 400 gives 100.
                val widthRect: Float = (canvasRect.width).toFloat() / 4
                var widthExpand = 1F
                MyLog.d("dev1", "widthRect = ${widthExpand}")
                // The phase starts use integer fractions of the transition. With
                // totalFrameForTransition 40 and start 0, indexStartBottomRect is 5,
                // indexStartExpandRect is 13 and indexStartFullRect is 20.
                val durationBottomRectAnimation = totalFrameForTransition / 8
                val indexStartBottomRect = indexFrameStartTransition + durationBottomRectAnimation
                val indexStartExpandRect = indexFrameStartTransition + totalFrameForTransition / 3
                val indexStartFullRect = indexFrameStartTransition + totalFrameForTransition / 2
                // the beam first widens, then opens vertically, then spreads to the full width
                if (indexFrameStartTransition <= indexFrame && indexFrame <= indexStartBottomRect) {
                    // In the first phase widthExpand is requested between 20 and canvasRect's
                    // height. In the worked case that is over frames 0 to 5.
                    widthExpand = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexStartBottomRect,
                        20f,
                        canvasRect.height.toFloat()
                    )
                }
                // The phase ranges include both ends. At a shared boundary frame the later test
                // runs last, and its value is the one that stays.
                if (indexStartBottomRect <= indexFrame && indexFrame <= indexStartExpandRect) {
                    widthExpand = canvasRect.height.toFloat()
                }
                if (indexStartExpandRect <= indexFrame && indexFrame <= indexStartFullRect) {
                    widthExpand = canvasRect.height.toFloat()

                    // From indexStartExpandRect to indexStartFullRect, heightRect is requested
                    // between 20 and widthRect with QUAD_IN easing. widthExpand is held at
                    // canvasRect's height.
                    heightRect = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexStartExpandRect,
                        indexStartFullRect,
                        20f,
                        widthRect,
                        EasingInterpolator(Ease.QUAD_IN)
                    )
                }

                // In the last phase heightRect is requested from widthRect up to canvasRect's full
                // width, ending at indexFrameEndTransition.
                if (indexStartFullRect <= indexFrame && indexFrame <= indexFrameEndTransition) {
                    widthExpand = canvasRect.height.toFloat()
                    heightRect = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexStartFullRect,
                        indexFrameEndTransition,
                        widthRect,
                        (canvasRect.width).toFloat(),
                    )
                }
                // The rectangle is centred on canvasRect. widthExpand sets its horizontal size and
                // heightRect its vertical size. For example, a 400x300 canvas with widthExpand 300
                // and heightRect 100 gives RectF(50, 100, 350, 200). The centre uses integer
                // halves of the canvas size, and a new Paint fills with opaque black.
                canvasRect.drawRect(
                    RectF(
                        (canvasRect.width) / 2 - widthExpand / 2,
                        (canvasRect.height) / 2 - heightRect / 2,
                        (canvasRect.width) / 2 + widthExpand / 2,
                        (canvasRect.height / 2) + heightRect / 2
                    ), Paint()
                )
                // The beam bitmap is centred vertically on the rectangle's top edge: centre y
                // minus half of heightRect minus half the beam's height.
                val matrixLightBeam = Matrix()
                matrixLightBeam.setTranslate(
                    0f,
                    (canvasRect.height) / 2 - heightRect / 2 - (bitmapLightBeam.height / 2),
                )

                canvasLightBeam.drawBitmap(
                    bitmapLightBeam, matrixLightBeam, AppUtil.paintDefault
                )
                // The second beam is centred on the rectangle's bottom edge. Both beams follow the
                // rectangle as heightRect grows.
                matrixLightBeam.setTranslate(
                    0f,
                    (canvasRect.height) / 2 + heightRect / 2 - (bitmapLightBeam.height / 2),
                )

                canvasLightBeam.drawBitmap(
                    bitmapLightBeam,
                    matrixLightBeam,
                    AppUtil.paintDefault
                )
                // The translation centres a canvasRect-sized image in the transition canvas. With
                // canvas width 1080 and canvasRect width 400, x is 540 - 200 = 340.
                val matrixRect = Matrix()
                val xTranslateRect =
                    (canvasTransition!!.width.toFloat() / 2) - (canvasRect.width / 2f)
                val yTranslateRect =
                    (canvasTransition!!.height.toFloat() / 2) - (canvasRect.height / 2f)
                matrixRect.setTranslate(
                    xTranslateRect,
                    yTranslateRect
                )
                // The angle is -30 until start + total / 8. It is then requested from -30 to 60
                // until indexStartExpandRect and from 60 to 150 until indexStartFullRect, and is
                // held at 150 after that. With total 40 the changes happen at frames 5, 13 and 20.
                val durationRotate = totalFrameForTransition / 8
                val durationIndexStartRotateAnimation = indexFrameStartTransition + durationRotate
                var angleRotate = -30f
                if (durationIndexStartRotateAnimation <= indexFrame && indexFrame <= indexStartExpandRect) {
                    angleRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        durationIndexStartRotateAnimation,
                        indexStartExpandRect,
                        -30f,
                        60f
                    )
                }
                if (indexStartExpandRect <= indexFrame && indexFrame <= indexStartFullRect) {
                    angleRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexStartExpandRect,
                        indexStartFullRect,
                        60f,
                        150f
                    )
                }
                if (indexStartFullRect <= indexFrame && indexFrame <= indexFrameEndTransition) {
                    angleRotate = 150f
                }
                // The rotation turns around the centred image's midpoint, so the rectangle spins
                // in place instead of orbiting the origin.
                matrixRect.postRotate(
                    angleRotate,
                    xTranslateRect + canvasRect.width / 2f,
                    yTranslateRect + canvasRect.height / 2f
                )
                // The rectangle bitmap is drawn into canvasRotate at this frame's position and
                // angle.
                canvasRotate.drawBitmap(bitmapRectangle, matrixRect, AppUtil.paintDefault)

                // bitmapRotate is drawn onto the mask with the XOR paint, so it cuts into the
                // first photo only where both are opaque.
                canvasMask.drawBitmap(
                    bitmapRotate,
                    matrix,
                    paint
                )
                // This scale makes the light bitmap grow with the rectangle's widening phase.
                // widthExpand 20 against a height of 300 gives about 0.067, and it reaches 1 once
                // widthExpand equals the height.
                val mutiScale = widthExpand / canvasRect.height
                // setTranslate resets matrixRect. The rotation from above is dropped, and the
                // matrix is rebuilt as translate, then scale, then rotate around the same centre.
                matrixRect.setTranslate(xTranslateRect, yTranslateRect)
                matrixRect.postScale(
                    mutiScale,
                    mutiScale,
                    xTranslateRect + canvasRect.width / 2f,
                    yTranslateRect + canvasRect.height / 2f
                )
                matrixRect.postRotate(
                    angleRotate,
                    xTranslateRect + canvasRect.width / 2f,
                    yTranslateRect + canvasRect.height / 2f
                )
                canvasMask.drawBitmap(bitmapLight, matrixRect, AppUtil.paintDefault)
                // The finished mask goes over the second photo drawn at the top of this branch,
                // using a new default Paint instead of the XOR one.
                canvasTransition?.drawBitmap(bitmapMask, matrix, Paint())
            }
            // The smoke bitmap from the data object rises from data.top to above the canvas across
            // the whole transition. The background switches from the first photo to the second at
            // indexTransition2, and from then on the smoke fades and is pushed towards x = 500.
            TypeTransitionEffect.BLACK_SMOKE -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                // This branch returns unless the stored object for this photo exists and is an
                // EffectBlackSmoke, so a different effect's data is never cast here.
                if (!hashMapObjectData.containsKey(idItemPhoto) || hashMapObjectData[idItemPhoto] !is EffectBlackSmoke) {
                    return
                }
                val data = hashMapObjectData[idItemPhoto] as EffectBlackSmoke
                val bitmapEffect = data.bitmapTmp
                val paintDraw = Paint()
                // The shared easing becomes QUAD_IN_OUT and is used for both move calls below.
                easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
                // The x value centres the smoke horizontally. With canvas width 1080 and smoke
                // width 1500 it is (1080 - 1500) / 2 = -210, and the y goes from data.top to minus
                // heightBitmapSmoke.
                var translatePoint = move(
                    indexFrame,
                    indexFrameStartTransition,
                    totalFrameForTransition,
                    PointF(
                        (canvasTransition!!.width - data.bitmapTmp!!.width) / 2F,
                        data.top.toFloat()
                    ),
                    PointF(
                        (canvasTransition!!.width - data.bitmapTmp!!.width) / 2F,
                        -data.heightBitmapSmoke
                    ),
                    easingInterpolator
                )
                // The expression totalFrameForTransition / 3 * 2 divides first. With total 30 and
                // end 130 that gives 130 - 20 = 110, and with total 31 it still gives 20.
                val indexTransition2 =
                    indexFrameEndTransition - (totalFrameForTransition / 3 * 2)
                if (indexFrame >= indexTransition2) {
                    // The alpha is requested from 255 to 0 with its window starting at end - total
                    // / 2, which is frame 115 in the worked case, and its length set to
                    // totalFrameForTransition.
                    val alpha = alpha(
                        indexFrame,
                        indexFrameEndTransition - (totalFrameForTransition / 2),
                        totalFrameForTransition, 255f, 0f
                    )
                    paintDraw.alpha = alpha
                    // The scale is requested from 1 to 2 from indexTransition2 onward and applied
                    // to data.matrix, which belongs to the stored object and lasts between frames.
                    var scaleWidth = scale(
                        indexFrame, indexTransition2,
                        totalFrameForTransition, 1f, 2f,
                    )
                    data.matrix.postScale(scaleWidth, scaleWidth)
                    // The target x reduces to 500, because the canvas width is subtracted from
                    // itself. The start y is the point the first move produced for this frame.
                    translatePoint = move(
                        indexFrame,
                        indexTransition2,
                        totalFrameForTransition,
                        PointF(
                            (canvasTransition!!.width - data.bitmapTmp!!.width) / 2F,
                            translatePoint.y
                        ),
                        PointF(
                            (canvasTransition!!.width.toFloat() - canvasTransition!!.width.toFloat()) / 2f + 500,
                            -data.heightBitmapSmoke
                        ),
                        easingInterpolator
                    )
                    // From indexTransition2 on, the second photo is the background and is drawn
                    // with the shared matrix.
                    canvasTransition?.drawBitmap(
                        bitmapSecond!!,
                        matrix,
                        AppUtil.paintDefault
                    )
                } else {
                    // Before indexTransition2 the first photo is the background. paintDraw keeps
                    // the default alpha of 255, so the smoke is fully opaque in this part.
                    canvasTransition?.drawBitmap(
                        bitmapFirst!!, matrix,
                        AppUtil.paintDefault
                    )
                }
                // setTranslate replaces data.matrix with a pure translation to this frame's smoke
                // position.
                data.matrix.setTranslate(
                    translatePoint.x, translatePoint.y
                )

                if (bitmapEffect != null) {
                    canvasTransition!!.drawBitmap(bitmapEffect, data.matrix, paintDraw)
                }

            }

            // This follows the same steps and numbers as BLACK_SMOKE and adds log lines. Instead
            // of checking the type first, it casts inside the try block, so a stored object of
            // another type ends the branch before anything is drawn.
            TypeTransitionEffect.WHITE_SMOKE -> {

                MyLog.d("DEV2_TEST_TRANSITION", "--- 4")
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                MyLog.d("DEV2_TEST_TRANSITION", "--- 5 idItemPhoto = ${idItemPhoto}")
                if (!hashMapObjectData.containsKey(idItemPhoto)) {
                    return
                }
                MyLog.d("DEV2_TEST_TRANSITION", "--- 6")
                try {
                    val data = hashMapObjectData[idItemPhoto] as WhiteSmoke
                    val bitmapEffect = data.bitmapTmp
                    val paintDraw = Paint()
                    easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
                    var translatePoint = move(
                        indexFrame,
                        indexFrameStartTransition,
                        totalFrameForTransition,
                        PointF(
                            (canvasTransition!!.width - data.bitmapTmp!!.width) / 2F,
                            data.top.toFloat()
                        ),
                        PointF(
                            (canvasTransition!!.width - data.bitmapTmp!!.width) / 2F,
                            -data.heightBitmapSmoke
                        ),
                        easingInterpolator
                    )
                    val indexTransition2 =
                        indexFrameEndTransition - (totalFrameForTransition / 3 * 2)
                    if (indexFrame >= indexTransition2) {
                        val alpha = alpha(
                            indexFrame,
                            indexFrameEndTransition - (totalFrameForTransition / 2),
                            totalFrameForTransition, 255f, 0f
                        )
                        paintDraw.alpha = alpha
                        var scaleWidth = scale(
                            indexFrame, indexTransition2,
                            totalFrameForTransition, 1f, 2f,
                        )
                        data.matrix.postScale(scaleWidth, scaleWidth)
                        translatePoint = move(
                            indexFrame,
                            indexTransition2,
                            totalFrameForTransition,
                            PointF(
                                (canvasTransition!!.width - data.bitmapTmp!!.width) / 2F,
                                translatePoint.y
                            ),
                            PointF(
                                (canvasTransition!!.width.toFloat() - canvasTransition!!.width.toFloat()) / 2f + 500,
                                -data.heightBitmapSmoke
                            ),
                            easingInterpolator
                        )
                        canvasTransition?.drawBitmap(
                            bitmapSecond!!,
                            matrix,
                            AppUtil.paintDefault
                        )
                    } else {
                        canvasTransition?.drawBitmap(
                            bitmapFirst!!, matrix,
                            AppUtil.paintDefault
                        )
                    }
                    data.matrix.setTranslate(
                        translatePoint.x, translatePoint.y
                    )

                    if (bitmapEffect != null) {
                        canvasTransition!!.drawBitmap(bitmapEffect, data.matrix, paintDraw)
                    }
                } catch (e: ClassCastException) {
                    // stored data is not a WhiteSmoke
                }

            }

            // The first photo is turned into a mosaic and zoomed to 1.2 during the first half. The
            // second photo, also as a mosaic, zooms from 1.2 back to 1 during the second half.
            // Both zooms are centred on the canvas.
            TypeTransitionEffect.WHIRLPOOL -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                // When no data is stored, nothing is drawn, not even the black fill.
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    canvasTransition!!.drawColor(Color.BLACK)
                    val data = hashMapObjectData[idItemPhoto] as WhirlpoolMosaic
                    // Each half is integer half of the total. With total 30, start 100 and end
                    // 130, the zoom-in covers 100 to 115 and the zoom-out covers 115 to 130.
                    val durationScaleUp = totalFrameForTransition / 2
                    val durationScaleDown = totalFrameForTransition / 2
                    val scaleUp = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, indexFrameStartTransition,
                        indexFrameStartTransition + durationScaleUp, 1f, 1.2f
                    )
                    // indexEndScaleDown is where the second half starts, not where it ends: frame
                    // 115 in the worked case.
                    val indexEndScaleDown = indexFrameEndTransition - durationScaleDown
                    val scaleDown = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, indexEndScaleDown,
                        indexFrameEndTransition, 1.2f, 1f
                    )
                    var bitmapMosaic: Bitmap? = null
                    // Frames outside this window, including any before the start, take the else
                    // branch with the second photo.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexEndScaleDown) {
                        // nSegment is requested from 1 to 0.6 and passed to data.getBitmap
                        // together with the first photo.
                        val nSegment = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameStartTransition, indexEndScaleDown, 1f, 0.6f
                        )
                        bitmapMosaic = data.getBitmap(nSegment, bitmapFirst!!)
                        // setScale overwrites the shared matrix, which the other effects in this
                        // object also draw with.
                        matrix.setScale(
                            scaleUp,
                            scaleUp,
                            canvasTransition!!.width / 2F,
                            canvasTransition!!.height / 2F
                        )
                    } else {
                        // In the second half nSegment is requested from 1 to 0 and passed to
                        // getBitmap with the second photo.
                        val nSegment = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexEndScaleDown, indexFrameEndTransition, 1f, 0f,
                        )
                        matrix.setScale(
                            scaleDown,
                            scaleDown,
                            canvasTransition!!.width / 2F,
                            canvasTransition!!.height / 2F
                        )
                        bitmapMosaic = data.getBitmap(nSegment, bitmapSecond!!)
                    }
                    canvasTransition!!.drawBitmap(bitmapMosaic!!, matrix, null)
                }
            }
            // The transition is cut into ten equal steps. Each step draws a photo onto the data
            // object's canvas and lays a tinted or gradient-filled rectangle over it with a
            // changing alpha and blend mode. Steps one to six use the first photo and steps seven
            // to ten the second, and data.bitmapTmp is then copied onto canvasTransition.
            TypeTransitionEffect.GLARE3 -> {
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                if (!hashMapObjectData.containsKey(idItemPhoto)) {
                    return
                }

                val data = hashMapObjectData[idItemPhoto] as EffectGlare3
                val canvas = data.canvasTmp!!
                val bitmap = data.bitmapTmp!!

                // Integer division sets each step's length. Total 30 gives 3 frames, so the steps
                // start at start + 0, 3, 6 and so on. If total is below 10 the length is 0, and
                // only the start frame and the last step can match.
                val durationFramePerEffectStep: Int = totalFrameForTransition / 10
                var indexStartGlarePhase1 = indexFrameStartTransition

                // Step ranges include both ends, so a boundary frame matches two steps. Both draw,
                // and the later step paints over the earlier one.
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    // The colour is set before the alpha because setting a colour also sets the
                    // paint's alpha. The alpha line after it is the one that takes effect.
                    paint.color = Color.parseColor("#e8f0f1")
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexStartGlarePhase1,
                        indexStartGlarePhase1 + durationFramePerEffectStep,
                        0f,
                        70f
                    )

                    paint.alpha = alpha.toInt()
                    // Each step redraws the photo with a new default Paint before the overlay. The
                    // overlay therefore tints this frame's photo instead of adding to the previous
                    // frame's tint.
                    canvas.drawBitmap(bitmapFirst!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                // Step two uses a different colour and requests an alpha between 70 and 150.
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    paint.color = Color.parseColor("#0a7db8")
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexStartGlarePhase1,
                        indexStartGlarePhase1 + durationFramePerEffectStep,
                        70f,
                        150f
                    )

                    paint.alpha = alpha.toInt()
                    canvas.drawBitmap(bitmapFirst!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 2
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {

                    paint.color = Color.parseColor("#7fdbef")
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 2,
                        indexFrameStartTransition + durationFramePerEffectStep * 3,
                        90f,
                        180f
                    )

                    paint.alpha = alpha.toInt()
                    // From step three on, the overlay uses SCREEN mode, which only lightens the
                    // pixels beneath it. The mode stays set on the shared paint after this call.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                    canvas.drawBitmap(bitmapFirst!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 3
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {

                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 3,
                        indexFrameStartTransition + durationFramePerEffectStep * 4,
                        100f,
                        200f
                    )
                    // The two colours form a gradient along the diagonal from (0,0) to the canvas
                    // size. The first colour holds until 40% of the way, it blends to the second
                    // by 60%, and CLAMP keeps the end colours beyond that.
                    val colors = intArrayOf(
                        Color.parseColor("#7fdbef"),
                        Color.parseColor("#e9f1f3"),
                    )

                    val stops = floatArrayOf(0.4f, 0.6f)
                    val shader: Shader = LinearGradient(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(), colors, stops, Shader.TileMode.CLAMP
                    )
                    paint.shader = shader
                    // With a shader set, the paint's alpha still scales the gradient's output, so
                    // the overlay fades in as alpha rises from 100 to 200.
                    paint.alpha = alpha.toInt()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                    canvas.drawBitmap(bitmapFirst!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                // Step five uses the same gradient layout as step four with a different first
                // colour.
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 4
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 4,
                        indexFrameStartTransition + durationFramePerEffectStep * 5,
                        100f,
                        200f
                    )
                    val colors = intArrayOf(
                        Color.parseColor("#4ee53a"),
                        Color.parseColor("#e9f1f3"),
                    )

                    val stops = floatArrayOf(0.4f, 0.6f)
                    val shader: Shader = LinearGradient(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(), colors, stops, Shader.TileMode.CLAMP
                    )
                    paint.shader = shader
                    paint.alpha = alpha.toInt()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                    canvas.drawBitmap(bitmapFirst!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 5
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    // The shader is cleared so that the solid colour fills the rectangle.
                    // Otherwise the gradient from the earlier steps would still be drawn.
                    paint.shader = null
                    // Step six uses an alpha between 245 and 255, so the overlay almost hides the
                    // first photo at the point where the photos switch.
                    paint.color = Color.parseColor("#ffffdc")
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 5,
                        indexFrameStartTransition + durationFramePerEffectStep * 6,
                        245f,
                        255f
                    )

                    paint.alpha = alpha.toInt()
                    canvas.drawBitmap(bitmapFirst!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                // From step seven on, the second photo is the one drawn under the overlay.
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 6
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 6,
                        indexFrameStartTransition + durationFramePerEffectStep * 7,
                        100f,
                        200f
                    )
                    val colors = intArrayOf(
                        Color.parseColor("#4ee53a"),
                        Color.parseColor("#e9f1f3"),
                    )

                    val stops = floatArrayOf(0.4f, 0.6f)
                    val shader: Shader = LinearGradient(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(), colors, stops, Shader.TileMode.CLAMP
                    )
                    paint.shader = shader
                    paint.alpha = alpha.toInt()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                    canvas.drawBitmap(bitmapSecond!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }

                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 7
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 7,
                        indexFrameStartTransition + durationFramePerEffectStep * 8,
                        100f,
                        200f
                    )
                    val colors = intArrayOf(
                        Color.parseColor("#7fdbef"),
                        Color.parseColor("#e9f1f3"),
                    )

                    val stops = floatArrayOf(0.4f, 0.6f)
                    val shader: Shader = LinearGradient(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(), colors, stops, Shader.TileMode.CLAMP
                    )
                    paint.shader = shader
                    paint.alpha = alpha.toInt()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                    canvas.drawBitmap(bitmapSecond!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 8
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexStartGlarePhase1 + durationFramePerEffectStep) {
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 8,
                        indexFrameStartTransition + durationFramePerEffectStep * 9,
                        100f,
                        200f
                    )
                    val colors = intArrayOf(
                        Color.parseColor("#e66c1a"),
                        Color.parseColor("#1ae65d"),
                    )

                    // The stops 0.4 and 0.5 make a narrower blend band than in the other gradient
                    // steps.
                    val stops = floatArrayOf(0.4f, 0.5f)
                    val shader: Shader = LinearGradient(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(), colors, stops, Shader.TileMode.CLAMP
                    )
                    paint.shader = shader
                    paint.alpha = alpha.toInt()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                    canvas.drawBitmap(bitmapSecond!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                indexStartGlarePhase1 = indexFrameStartTransition + durationFramePerEffectStep * 9
                // The last step runs to indexFrameEndTransition instead of one step length, so
                // frames left over by the integer division of the step length land here.
                if (indexStartGlarePhase1 <= indexFrame && indexFrame <= indexFrameEndTransition) {
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + durationFramePerEffectStep * 9,
                        indexFrameEndTransition,
                        100f,
                        0f
                    )
                    val colors = intArrayOf(
                        Color.parseColor("#f47a4d"),
                        Color.parseColor("#d3ee40"),
                    )

                    val stops = floatArrayOf(0.4f, 0.6f)
                    val shader: Shader = LinearGradient(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(), colors, stops, Shader.TileMode.CLAMP
                    )


                    paint.shader = shader
                    paint.alpha = alpha.toInt()
                    // LIGHTEN keeps whichever of overlay and photo is lighter per channel, with
                    // alpha going down to 0 so that the plain second photo is left at the end.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
                    canvas.drawBitmap(bitmapSecond!!, matrix, Paint())
                    canvas.drawRect(
                        0f, 0f, canvasTransition!!.width.toFloat(),
                        canvasTransition!!.height.toFloat(),
                        paint
                    )

                }
                // The copy happens every frame. If no step matched, bitmapTmp is drawn with
                // whatever it already holds.
                canvasTransition!!.drawBitmap(bitmap, matrix, Paint())
            }
            // A tall film strip is built: the first photo on top, mirrored copies of both photos
            // below it, and the second photo at the bottom. The canvas is cut into ten vertical
            // columns, and each column scrolls the strip upward by up to two canvas heights with
            // its own timing.
            TypeTransitionEffect.VERTICAL_SLICES -> {
                // The clear happens before the checks, so an early return leaves a transparent
                // canvas.
                canvasTransition!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                if (!hashMapObjectData.containsKey(idItemPhoto)) {
                    return
                }
                val data = hashMapObjectData[idItemPhoto] as VerticalSlices
                // clearCanvas empties the helper canvases so that the previous frame's strip and
                // slices do not remain.
                data.clearCanvas()
                val bitmapBottomTmp = data.bitmapTmp1!!
                val bitmapSlices = data.bitmapTmp!!
                val canvas2 = data.canvasTmp1!!
                val canvas1 = data.canvasTmp!!
                val matrix1 = data.matrixMirror
                // A column unit is a twenty-second of the canvas width as a float. Width 1080
                // gives about 49.09.
                val numberSegment = canvasTransition!!.width / 22F
                val paint1 = data.paintReflectionImage
                // The copy uses the data object's mirror matrix over a canvas-sized region.
                // Bitmap.createBitmap throws if the source bitmap is smaller than the canvas.
                val bitmap1 =
                    Bitmap.createBitmap(
                        bitmapFirst!!, 0, 0, canvasTransition!!.width,
                        canvasTransition!!.height, matrix1, false
                    )
                val bitmap2 =
                    Bitmap.createBitmap(
                        bitmapSecond!!, 0, 0, canvasTransition!!.width,
                        canvasTransition!!.height, matrix1, false
                    )

                // film strip: first photo, mirrored copies, then the second photo below
                canvas2.drawBitmap(bitmapFirst!!, 0f, 0f, null)
                // Both mirrored copies go at y = canvas height with paintReflectionImage. The
                // second one is drawn over the first.
                canvas2.drawBitmap(bitmap1, 0f, canvasTransition!!.height.toFloat(), paint1)
                canvas2.drawBitmap(bitmap2, 0f, canvasTransition!!.height.toFloat(), paint1)
                canvas2.drawBitmap(
                    bitmapSecond!!,
                    0f,
                    canvasTransition!!.height.toFloat() * 2,
                    null
                )


                // All ten translations are requested from 0 to minus two canvas heights, but they
                // end at different frames. With total 60 and end 160, the first column ends at
                // 150, the second at 140 and the third at 130.
                var valueTranslateFirstSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 6),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateSecondSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )


                var valueTranslateThirdSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateFourSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateFifthSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateSixSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 5),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateSevenSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateEightSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateNineSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                var valueTranslateTenSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 5),
                    0f,
                    (-canvas1.height.toFloat()) * 2,

                    )
                // heightFilm is the full strip height from canvas2. Each slice copies a whole
                // strip column, not just one canvas height.
                val heightFilm = canvas2.height.toFloat()
                // copies one vertical strip of the film strip, moved up by translateY
                val drawSlice = { left: Float, right: Float, translateY: Float ->
                    val fromRect = Rect()
                    RectF(left, 0f, right, heightFilm).roundOut(fromRect)
                    canvas1.drawBitmap(
                        bitmapBottomTmp,
                        fromRect,
                        RectF(left, translateY, right, heightFilm + translateY + 1f),
                        Paint()
                    )
                }
                // The columns span 2, 1, 4, 2, 2, 3, 2, 1, 2 and 3 units, which adds up to the 22
                // units of the width. At translateY of minus two heights, the second photo at the
                // bottom of the strip fills the column.
                drawSlice(0f, 2 * numberSegment, valueTranslateFirstSlices)
                drawSlice(2 * numberSegment, 3 * numberSegment, valueTranslateSecondSlices)
                drawSlice(3 * numberSegment, 7 * numberSegment, valueTranslateThirdSlices)
                drawSlice(7 * numberSegment, 9 * numberSegment, valueTranslateFourSlices)
                drawSlice(9 * numberSegment, 11 * numberSegment, valueTranslateFifthSlices)
                drawSlice(11 * numberSegment, 14 * numberSegment, valueTranslateSixSlices)
                drawSlice(14 * numberSegment, 16 * numberSegment, valueTranslateSevenSlices)
                drawSlice(16 * numberSegment, 17 * numberSegment, valueTranslateEightSlices)
                drawSlice(17 * numberSegment, 19 * numberSegment, valueTranslateNineSlices)
                drawSlice(19 * numberSegment, numberSegment * 22, valueTranslateTenSlices)
                // The slice result is drawn with the shared matrix and paint, so it uses whatever
                // transform and paint settings those fields hold.
                canvasTransition!!.drawBitmap(bitmapSlices, matrix, paint)
            }

            // This is the transposed version of VERTICAL_SLICES. The strip runs left to right with
            // the second photo at x = 2 * width, and ten horizontal rows each slide left by up to
            // two canvas widths.
            TypeTransitionEffect.HORIZONTAL_SLICES -> {
                canvasTransition!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                if (!hashMapObjectData.containsKey(idItemPhoto)) {
                    return
                }
                val data = hashMapObjectData[idItemPhoto] as HorizontalSlice
                data.clearCanvas()
                val bitmapBottomTmp = data.bitmapTmp1!!
                val bitmapSlices = data.bitmapTmp!!
                val canvas2 = data.canvasTmp1!!
                val canvas1 = data.canvasTmp!!
                val matrix1 = data.matrixMirror
                val paint1 = data.paintReflectionImage

                val bitmap1 =
                    Bitmap.createBitmap(
                        bitmapFirst!!, 0, 0, canvasTransition!!.width,
                        canvasTransition!!.height, matrix1, false
                    )
                val bitmap2 =
                    Bitmap.createBitmap(
                        bitmapSecond!!, 0, 0, canvasTransition!!.width,
                        canvasTransition!!.height, matrix1, false
                    )

                // film strip: first photo, mirrored copies, then the second photo to the right
                canvas2.drawBitmap(bitmapFirst!!, 0f, 0f, null)
                // The mirrored copies of both photos go at x = canvas width. The copy of the
                // second photo is drawn over the copy of the first.
                canvas2.drawBitmap(bitmap1, canvasTransition!!.width.toFloat(), 0f, paint1)
                canvas2.drawBitmap(bitmap2, canvasTransition!!.width.toFloat(), 0f, paint1)
                canvas2.drawBitmap(
                    bitmapSecond!!,
                    canvasTransition!!.width * 2f,
                    0f,
                    null
                )
                // A row unit is a twenty-second of the canvas height. Height 1920 gives about
                // 87.27.
                val numberSegment = canvasTransition!!.height / 22F
                // The end frames cycle through end - total/4, /2 and /3. For example, with total
                // 60 and end 160, the first row finishes at 145 and the second at 130.
                var valueTranslateFirstSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    0f,
                    (-canvas1.width.toFloat()) * 2

                )
                var valueTranslateSecondSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    0f,
                    (-canvas1.width.toFloat()) * 2,


                    )

                var valueTranslateThirdSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    0f,
                    (-canvas1.width.toFloat()) * 2
                )
                var valueTranslateFourSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    0f,
                    (-canvas1.width.toFloat()) * 2,

                    )
                var valueTranslateFifthSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    0f,
                    (-canvas1.width.toFloat()) * 2,

                    )
                var valueTranslateSixSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    0f,
                    (-canvas1.width.toFloat()) * 2,

                    )
                var valueTranslateSevenSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    0f,
                    (-canvas1.width.toFloat()) * 2,

                    )
                var valueTranslateEightSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    0f,
                    (-canvas1.width.toFloat()) * 2, )
                var valueTranslateNineSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    0f,
                    (-canvas1.width.toFloat()) * 2, )
                var valueTranslateTenSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    0f,
                    (-canvas1.width.toFloat()) * 2, )

                val widthFilm = canvas2.width.toFloat()
                // copies one horizontal strip of the film strip, moved left by translateX
                val drawSlice = { top: Float, bottom: Float, translateX: Float ->
                    val fromRect = Rect()
                    RectF(0f, top, widthFilm, bottom).roundOut(fromRect)
                    canvas1.drawBitmap(
                        bitmapBottomTmp,
                        fromRect,
                        RectF(translateX, top, widthFilm + translateX - 1f, bottom),
                        Paint()
                    )
                }
                // The rows use the same 2, 1, 4, 2, 2, 3, 2, 1, 2, 3 unit layout as the vertical
                // columns, here on the height.
                drawSlice(0f, 2 * numberSegment, valueTranslateFirstSlices)
                drawSlice(2 * numberSegment, 3 * numberSegment, valueTranslateSecondSlices)
                drawSlice(3 * numberSegment, 7 * numberSegment, valueTranslateThirdSlices)
                drawSlice(7 * numberSegment, 9 * numberSegment, valueTranslateFourSlices)
                drawSlice(9 * numberSegment, 11 * numberSegment, valueTranslateFifthSlices)
                drawSlice(11 * numberSegment, 14 * numberSegment, valueTranslateSixSlices)
                drawSlice(14 * numberSegment, 16 * numberSegment, valueTranslateSevenSlices)
                drawSlice(16 * numberSegment, 17 * numberSegment, valueTranslateEightSlices)
                drawSlice(17 * numberSegment, 19 * numberSegment, valueTranslateNineSlices)
                drawSlice(19 * numberSegment, numberSegment * 22, valueTranslateTenSlices)
                canvasTransition!!.drawBitmap(bitmapSlices, matrix, paint)
            }

            // The canvas is cut into bands parallel to the main diagonal. Each band shows a
            // shifted copy of a film reel laid out as a 3x2 grid, with the first photo in the
            // bottom-right cell and the second in the top-left. Each band moves the reel from the
            // first photo's cell to the second's with one of four timings.
            TypeTransitionEffect.DIAGONAL_SLICES -> {
                // The black fill happens before the checks, so an early return leaves a black
                // frame.
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null)
                    return
                if (!hashMapObjectData.containsKey(idItemPhoto)) {
                    return
                }
                val data = hashMapObjectData[idItemPhoto] as DiagonalSlices
                data.clearCanvas()
                val canvas = data.canvasTmp!!
                val bitmap = data.bitmapTmp!!
                val bitmapFilmReel = data.bitmapTmp1!!
                val bitmaps = data.canvasTmp1!!
                // This local paint hides the shared paint for the rest of the branch, so the reel
                // cells are drawn with paintReflectionImage.
                val paint = data.paintReflectionImage
                val matrixMirror = data.matrixMirror
                // Both units use integer division. Width 1080 gives a step of 49 and 22 * 49 =
                // 1078, which leaves 2 pixels that only the corner polygons cover.
                val numberSegment = canvasTransition!!.height / 22
                val step = canvasTransition!!.width / 22
                val numberStepWidth = canvasTransition!!.width.toFloat()
                val numberSegmentHeight = canvasTransition!!.height.toFloat()

                val bitmap1 =
                    Bitmap.createBitmap(
                        bitmapFirst!!, 0, 0, canvasTransition!!.width,
                        canvasTransition!!.height, matrixMirror, false
                    )
                val bitmap2 =
                    Bitmap.createBitmap(
                        bitmapSecond!!, 0, 0, canvasTransition!!.width,
                        canvasTransition!!.height, matrixMirror, false
                    )

                // The reel cells are placed at thirds of its width and halves of its height. The
                // second photo is at (0,0), the first at (2w/3, h/2), and mirrored copies fill the
                // other cells.
                bitmaps.drawBitmap(bitmapSecond!!, 0f, 0f, null)
                bitmaps.drawBitmap(bitmap2, 0f, bitmapFilmReel.height / 2f, paint)
                bitmaps.drawBitmap(bitmap1, 0f, bitmapFilmReel.height / 2f, paint)
                bitmaps.drawBitmap(bitmap1, bitmapFilmReel.width / 3f, 0f, paint)
                bitmaps.drawBitmap(bitmap2, bitmapFilmReel.width / 3f, 0f, paint)
                bitmaps.drawBitmap(
                    bitmap2,
                    bitmapFilmReel.width / 3f,
                    bitmapFilmReel.height / 2f,
                    paint
                )
                bitmaps.drawBitmap(
                    bitmap1,
                    bitmapFilmReel.width / 3f,
                    bitmapFilmReel.height / 2f,
                    paint
                )
                bitmaps.drawBitmap(bitmap1, bitmapFilmReel.width * 2 / 3f, 0f, paint)
                bitmaps.drawBitmap(bitmap2, bitmapFilmReel.width * 2 / 3f, 0f, paint)
                bitmaps.drawBitmap(
                    bitmapFirst!!,
                    bitmapFilmReel.width * 2 / 3f,
                    bitmapFilmReel.height / 2f,
                    null
                )
                // Each band's translation is requested from (-2w/3, -h/2) to (0,0), where w and h
                // are the reel's size. At the start the first photo's cell is at the origin, and
                // at the end the second photo's cell is.
                var valueTranslateFirstSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    bitmapFilmReel.width * -2 / 3f,
                    0f

                )
                var valueTranslateFirstSlices2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 2),
                    -bitmapFilmReel.height / 2f,
                    0f

                )
                var valueTranslateSecondSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    bitmapFilmReel.width * -2 / 3f,
                    0f

                )
                var valueTranslateSecondSlices2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 3),
                    -bitmapFilmReel.height / 2f,
                    0f

                )
                var valueTranslateThirdSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    bitmapFilmReel.width * -2 / 3f,
                    0f

                )
                var valueTranslateThirdSlices2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 4),
                    -bitmapFilmReel.height / 2f,
                    0f

                )
                var valueTranslateFourSlices = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 6),
                    bitmapFilmReel.width * -2 / 3f,
                    0f,

                    )
                var valueTranslateFourSlices2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition - (totalFrameForTransition / 6),
                    -bitmapFilmReel.height / 2f,
                    0f

                )
                // The centre band is a hexagon around the main diagonal, three units wide on each
                // edge. It uses the end - total/6 timing.
                var path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 3
                )
                path.lineTo(
                    0f,
                    0f
                )
                path.lineTo(
                    step.toFloat() * 3,
                    0f
                )
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 3)
                path.lineTo(numberStepWidth, numberSegmentHeight)
                path.lineTo(
                    numberStepWidth - step * 3,
                    numberSegmentHeight
                )
                // Each clipPath intersects the current clip. Without save and restore around every
                // band, each later band would be clipped to the earlier ones as well and would
                // mostly draw nothing.
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix1 = Matrix()
                matrix1.setTranslate(valueTranslateFourSlices, valueTranslateFourSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix1, null)
                canvas!!.restore()
                // The lower bands lie between lines from (0, k * unit) to (width - k * step,
                // height). k runs through 3, 5, 6, 8, 11, 12, 14, 17, 19 and 22, and each band
                // reuses one of the four timings.
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 3
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 5
                )
                path.lineTo(
                    numberStepWidth - step * 5,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 3, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix2 = Matrix()
                matrix2.setTranslate(valueTranslateSecondSlices, valueTranslateSecondSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix2, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 5
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 6
                )
                path.lineTo(
                    numberStepWidth - step * 6,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 5, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix3 = Matrix()
                matrix3.setTranslate(valueTranslateThirdSlices, valueTranslateThirdSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix3, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 6
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 8
                )
                path.lineTo(
                    numberStepWidth - step * 8,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 6, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix4 = Matrix()
                matrix4.setTranslate(valueTranslateFourSlices, valueTranslateFourSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix4, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 8
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 11
                )
                path.lineTo(
                    numberStepWidth - step * 11,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 8, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix5 = Matrix()
                matrix5.setTranslate(valueTranslateFirstSlices, valueTranslateFirstSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix5, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 11
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 12
                )
                path.lineTo(
                    numberStepWidth - step * 12,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 11, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix6 = Matrix()
                matrix6.setTranslate(valueTranslateThirdSlices, valueTranslateThirdSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix6, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 12
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 14
                )
                path.lineTo(
                    numberStepWidth - step * 14,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 12, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix7 = Matrix()
                matrix7.setTranslate(valueTranslateSecondSlices, valueTranslateSecondSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix7, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 14
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 17
                )
                path.lineTo(
                    numberStepWidth - step * 17,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 14, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix8 = Matrix()
                matrix8.setTranslate(valueTranslateFourSlices, valueTranslateFourSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix8, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 17
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 19
                )
                path.lineTo(
                    numberStepWidth - step * 19,
                    numberSegmentHeight
                )
                path.lineTo(numberStepWidth - step * 17, numberSegmentHeight)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix9 = Matrix()
                matrix9.setTranslate(valueTranslateFirstSlices, valueTranslateFirstSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix9, null)
                canvas!!.restore()
                // The extra vertex at (0, height) covers the rows below 22 units that the
                // integer-divided unit leaves out.
                path = Path()
                path.moveTo(
                    0f,
                    numberSegment.toFloat() * 19
                )
                path.lineTo(
                    0f,
                    numberSegment.toFloat() * 22
                )
                path.lineTo(
                    0f,
                    numberSegmentHeight
                )
                path.lineTo(
                    numberStepWidth - step * 19,
                    numberSegmentHeight
                )
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix10 = Matrix()
                matrix10.setTranslate(valueTranslateThirdSlices, valueTranslateThirdSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix10, null)
                canvas!!.restore()
                // slices above the main diagonal, running from the top edge to the right edge
                path = Path()
                // The upper bands lie between lines from (k * step, 0) to (width, height - k *
                // unit). Their boundaries use 3, 5, 6, 8, 11, 12, 15, 17 and 18, so they are not
                // the same as the lower ones.
                path.moveTo(step.toFloat() * 3, 0f)
                path.lineTo(step.toFloat() * 5, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 5)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 3)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix11 = Matrix()
                matrix11.setTranslate(valueTranslateThirdSlices, valueTranslateThirdSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix11, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 5, 0f)
                path.lineTo(step.toFloat() * 6, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 6)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 5)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix12 = Matrix()
                matrix12.setTranslate(valueTranslateSecondSlices, valueTranslateSecondSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix12, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 6, 0f)
                path.lineTo(step.toFloat() * 8, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 8)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 6)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix13 = Matrix()
                matrix13.setTranslate(valueTranslateThirdSlices, valueTranslateThirdSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix13, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 8, 0f)
                path.lineTo(step.toFloat() * 11, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 11)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 8)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix14 = Matrix()
                matrix14.setTranslate(valueTranslateFirstSlices, valueTranslateFirstSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix14, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 11, 0f)
                path.lineTo(step.toFloat() * 12, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 12)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 11)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix15 = Matrix()
                matrix15.setTranslate(valueTranslateSecondSlices, valueTranslateSecondSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix15, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 12, 0f)
                path.lineTo(step.toFloat() * 15, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 15)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 12)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix16 = Matrix()
                matrix16.setTranslate(valueTranslateThirdSlices, valueTranslateThirdSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix16, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 15, 0f)
                path.lineTo(step.toFloat() * 17, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 17)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 15)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix17 = Matrix()
                matrix17.setTranslate(valueTranslateSecondSlices, valueTranslateSecondSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix17, null)
                canvas!!.restore()
                path = Path()
                path.moveTo(step.toFloat() * 17, 0f)
                path.lineTo(step.toFloat() * 18, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 18)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 17)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix18 = Matrix()
                matrix18.setTranslate(valueTranslateFirstSlices, valueTranslateFirstSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix18, null)
                canvas!!.restore()
                // The last upper polygon runs through (width, 0), so it covers the corner and the
                // columns left over past 22 steps.
                path = Path()
                path.moveTo(step.toFloat() * 18, 0f)
                path.lineTo(step.toFloat() * 22, 0f)
                path.lineTo(numberStepWidth, 0f)
                path.lineTo(numberStepWidth, numberSegmentHeight - numberSegment * 18)
                canvas!!.save()
                canvas!!.clipPath(path)
                val matrix19 = Matrix()
                matrix19.setTranslate(valueTranslateFourSlices, valueTranslateFourSlices2)
                canvas!!.drawBitmap(bitmapFilmReel, matrix19, null)
                canvas!!.restore()
                // The composed slices in bitmapTmp are copied onto canvasTransition with the
                // shared matrix.
                canvasTransition!!.drawBitmap(bitmap, matrix, null)

            }

        }
    }
}
