/*
 * Renders one frame of a film-styled transition between two photos onto canvasTransition, with one
 * drawing routine for each of six TypeTransitionFilm values. Each routine compares indexFrame with
 * indexFrameStartTransition, indexFrameEndTransition and a share of totalFrameForTransition to
 * find its current phase. It draws bitmapFirst in the early phases and bitmapSecond in the late
 * ones, and gets its moving values from BaseCalculatorAnimation.getValueByRangeFrame. Scratch
 * bitmaps, canvases and overlay images are looked up in hashMapObjectData under the current photo
 * id and cast to the matching Film class. The shared paint and matrix are changed by each call,
 * and several routines blur with the RenderScript Toolkit.
 */
package g3.version2.photos.transition

import com.google.android.renderscript.Toolkit
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.objectdata.film.Film1
import g3.version2.photos.transition.objectdata.film.Film2
import g3.version2.photos.transition.objectdata.film.Film3
import g3.version2.photos.transition.objectdata.film.Film5
import g3.version2.photos.transition.objectdata.film.Film6
import g3.version2.photos.transition.objectdata.film.Film7
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

/**
 * A singleton, so the paint, matrix, bitmaps and frame counters inherited from BaseTransition are
 * shared by every caller and every routine below.
 */
object TransitionFilm : BaseTransition() {

    /**
     * Draws the frame given by indexFrame for the chosen film style. The caller must have set
     * bitmapFirst, bitmapSecond, canvasTransition and the frame counters beforehand. Any other
     * enum value falls into the empty else branch and draws nothing.
     */
    fun drawTransitionFilm(type: TypeTransitionFilm) {
        // Key into hashMapObjectData. Each branch draws beyond the black fill only when an object
        // is stored under this id.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto

        when (type) {
            TypeTransitionFilm.FILM1 -> {

                // The black fill comes before the null check, so a frame with a missing photo
                // still clears canvasTransition to black instead of keeping the previous frame.
                canvasTransition?.drawColor(Color.BLACK)
                val paintDefault: Paint = AppUtil.paintDefault

                // Both photos are needed, because the later phases switch from bitmapFirst to
                // bitmapSecond.
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // The stored object is cast to Film1 without a type check. If another Film type is
                // stored under this id, the cast throws ClassCastException.
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    val film1 = hashMapObjectData[idItemPhoto] as Film1
                    val bitmapTmp = film1.bitmapTmp!!
                    val canvasTmp = film1.canvasTmp!!
                    val imgFrame = film1.imgFrame!!
                    val widthCanvas = film1.widthCanvas

                    // The transition is split into two halves. For example, with
                    // totalFrameForTransition 40 and indexFrameStartTransition 100, totalFrame is
                    // 20 and duration is 120. Frames 100 to 120 show the first photo and later
                    // frames show the second.
                    val totalFrame = totalFrameForTransition / 2
                    val duration = totalFrameForTransition / 2 + indexFrameStartTransition

                    // All points of this path lie on y = 0, and only the x of the sampled point is
                    // read. So it carries a single number, here between 255 and 160, which is used
                    // as the alpha below.
                    val path = Path().apply {
                        moveTo(255f, 0f)
                        lineTo(160f, 0f)
                        close()
                    }
                    // First half. The first photo is drawn with its film border, at first still
                    // and then scrolling left.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= duration) {

                        // Holds for the first quarter of the half. In the example that is frames
                        // 100 to 105, where the photo and frame overlay are drawn unmoved at the
                        // origin.
                        if (indexFrameStartTransition <= indexFrame && indexFrame <= (indexFrameStartTransition.toFloat() + totalFrame * 0.25f).toInt()) {
                            canvasTmp.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault) //anh1
                            canvasTmp.drawBitmap(imgFrame, 0f, 0f, paintDefault) //vien phim
                        } else {
                            // Three copies of the same photo are placed one canvas width apart: at
                            // 0, w and 2w at the start, ending at -2w, -w and 0. For example, with
                            // w = 1000, halfway through the range they are at -1000, 0 and 1000.
                            // So at every moment one copy covers the visible area, giving a
                            // film-strip scroll.
                            val firstBitmapX = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (indexFrameStartTransition + totalFrame * 0.25f).toInt(),
                                duration,
                                0f,
                                -2 * widthCanvas.toFloat(),
                                EasingInterpolator(Ease.LINEAR)
                            )

                            val secondLeftBitmapX = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (indexFrameStartTransition + totalFrame * 0.25f).toInt(),
                                duration,
                                widthCanvas.toFloat(),
                                -widthCanvas.toFloat(),
                                EasingInterpolator(Ease.LINEAR)
                            )

                            val secondRightBitmapX = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (indexFrameStartTransition + totalFrame * 0.25f).toInt(),
                                duration,
                                widthCanvas.toFloat() * 2,
                                0f,
                                EasingInterpolator(Ease.LINEAR)
                            )

                            // Each photo copy is drawn before the overlays, so every frame border
                            // lands on top of its photo at the same x offset.
                            canvasTmp.drawBitmap(bitmapFirst!!, firstBitmapX, 0f, paintDefault)
                            canvasTmp.drawBitmap(bitmapFirst!!, secondLeftBitmapX, 0f, paintDefault)
                            canvasTmp.drawBitmap(bitmapFirst!!, secondRightBitmapX, 0f, paintDefault)

                            canvasTmp.drawBitmap(imgFrame, firstBitmapX, 0f, paintDefault)
                            canvasTmp.drawBitmap(imgFrame, secondLeftBitmapX, 0f, paintDefault)
                            canvasTmp.drawBitmap(imgFrame, secondRightBitmapX, 0f, paintDefault)
                        }

                    } else {

                        // Second half, from duration on. The same three-copy scroll runs from 0, w
                        // and 2w to -2w, -w and 0 with bitmapSecond. The copy that starts at 2w
                        // finishes at 0, so the second photo ends in place. Frames outside the
                        // transition range also reach this branch.
                        val firstBitmapX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            duration,
                            indexFrameEndTransition,
                            0f,
                            -2 * widthCanvas.toFloat(),
                            EasingInterpolator(Ease.LINEAR)
                        )

                        val secondLeftBitmapX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            duration,
                            indexFrameEndTransition,
                            widthCanvas.toFloat(),
                            -widthCanvas.toFloat(),
                            EasingInterpolator(Ease.LINEAR)
                        )

                        val secondRightBitmapX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            duration,
                            indexFrameEndTransition,
                            widthCanvas.toFloat() * 2,
                            0f,
                            EasingInterpolator(Ease.LINEAR)
                        )

                        // The photos are drawn onto canvasTmp, which film1 owns. They reach the
                        // screen only through bitmapTmp at the end.
                        canvasTmp.drawBitmap(bitmapSecond!!, firstBitmapX, 0f, paintDefault)
                        canvasTmp.drawBitmap(bitmapSecond!!, secondLeftBitmapX, 0f, paintDefault)
                        canvasTmp.drawBitmap(bitmapSecond!!, secondRightBitmapX, 0f, paintDefault)

                        canvasTmp.drawBitmap(imgFrame, firstBitmapX, 0f, paintDefault)
                        canvasTmp.drawBitmap(imgFrame, secondLeftBitmapX, 0f, paintDefault)
                        canvasTmp.drawBitmap(imgFrame, secondRightBitmapX, 0f, paintDefault)
                    }

                    // The alpha is sampled over the whole transition, not one half, so the fade
                    // from 255 toward 160 and back runs across both scroll phases.
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    ).x

                    // This sets alpha on the shared paint. The alpha stays set for any later draw
                    // that uses the same paint and does not reset it.
                    paint.alpha = alpha.toInt()

                    // Copies the composed strip to the output in one draw, at the alpha just set.
                    canvasTransition!!.drawBitmap(bitmapTmp, 0f, 0f, paint)
                }
            }
            TypeTransitionFilm.FILM2 -> {

                canvasTransition?.drawColor(Color.BLACK)
                val paintDefault: Paint = AppUtil.paintDefault

                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // Same halving as FILM1. The first half shrinks the photo and then scrolls it
                // vertically; the second half scrolls bitmapSecond and then grows it back.
                if (hashMapObjectData.containsKey(idItemPhoto)) {

                    val film2 = hashMapObjectData[idItemPhoto] as Film2
                    val bitmapTmp = film2.bitmapTmp!!
                    val canvasTmp = film2.canvasTmp!!
                    // vMid holds the canvas width, and it is only used halved as the x pivot of
                    // the scale.
                    val vMid = film2.widthCanvas
                    val heightCanvas = film2.heightCanvas

                    val totalFrame = totalFrameForTransition / 2
                    val duration = totalFrameForTransition / 2 + indexFrameStartTransition

                    // The x values 1 and 25 give the blur radius sampled below.
                    val path = Path().apply {
                        moveTo(1f, 0f)
                        lineTo(25f, 0f)
                        close()
                    }

                    // Called before any drawing on canvasTmp in every frame.
                    film2.clear()
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= duration) {

                        // First quarter of the first half. The whole photo scales about the canvas
                        // centre from 1 to 0.8, so a black border appears around it.
                        if (indexFrameStartTransition <= indexFrame && indexFrame <= (indexFrameStartTransition.toDouble() + totalFrame * 0.25).toInt()) {
                            val scaleTransectionWindow = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                (indexFrameStartTransition + totalFrame * 0.25).toInt(),
                                1f,
                                0.8f,
                                EasingInterpolator(Ease.LINEAR)
                            )
                            // setScale replaces any earlier state in the shared matrix, so nothing
                            // left from a previous frame carries over.
                            matrix.setScale(scaleTransectionWindow, scaleTransectionWindow, vMid / 2f, heightCanvas / 2f)
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, paintDefault)
                        } else {
                            // Three vertical offsets one canvas height apart. They start at 0, -h
                            // and -2h and end at 2h, h and 0, so the strip moves downward. With h
                            // = 800, halfway through they sit at 800, 0 and -800, and one copy
                            // always fills the view.
                            val bitmapTop1 = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (indexFrameStartTransition + totalFrame * 0.25).toInt(),
                                duration,
                                0f,
                                (2 * heightCanvas).toFloat(),
                                EasingInterpolator(Ease.LINEAR)
                            )
                            val bitmapmiddle1 = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (indexFrameStartTransition + totalFrame * 0.25).toInt(),
                                duration,
                                (-1 * heightCanvas).toFloat(),
                                heightCanvas.toFloat(),
                                EasingInterpolator(Ease.LINEAR)
                            )
                            val bitmapBottom1 = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (indexFrameStartTransition + totalFrame * 0.25).toInt(),
                                duration,
                                (-2 * heightCanvas).toFloat(),
                                0f,
                                EasingInterpolator(Ease.LINEAR)
                            )

                            // translateBitmap turns each offset into the transform used to place
                            // that copy.
                            canvasTmp.drawBitmap(bitmapFirst!!, film2.translateBitmap(bitmapTop1), paintDefault)
                            canvasTmp.drawBitmap(bitmapFirst!!, film2.translateBitmap(bitmapmiddle1), paintDefault)
                            canvasTmp.drawBitmap(bitmapFirst!!, film2.translateBitmap(bitmapBottom1), paintDefault)
                        }

                    } else {

                        // Last 75% of the second half. For example, with totalFrame 20 and
                        // duration 120, this is frames 135 to the end, where bitmapSecond grows
                        // from 0.8 back to 1.
                        if ((duration + totalFrame * 0.75).toInt() <= indexFrame && indexFrame <= indexFrameEndTransition) {
                            val scaleTransectionWindow = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                (duration + totalFrame * 0.75f).toInt(),
                                indexFrameEndTransition,
                                0.8f,
                                1f,
                                EasingInterpolator(Ease.LINEAR)
                            )
                            matrix.setScale(scaleTransectionWindow, scaleTransectionWindow, vMid / 2f, heightCanvas / 2f)
                            canvasTmp.drawBitmap(bitmapSecond!!, matrix, paintDefault)
                        } else {
                            // Before that, from duration to duration + 0.75·totalFrame,
                            // bitmapSecond scrolls down with the same three offsets as the first
                            // photo, so the strip seems to keep moving across the cut.
                            val bitmapTop2 = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                duration,
                                (duration + totalFrame * 0.75).toInt(),
                                0f,
                                (2 * heightCanvas).toFloat(),
                                EasingInterpolator(Ease.LINEAR)
                            )

                            val bitmapmiddle2 = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                duration,
                                (duration + totalFrame * 0.75).toInt(),
                                (-1 * heightCanvas).toFloat(),
                                heightCanvas.toFloat(),
                                EasingInterpolator(Ease.LINEAR)
                            )

                            val bitmapBottom2 = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                duration,
                                (duration + totalFrame * 0.75).toInt(),
                                (-2 * heightCanvas).toFloat(),
                                0f,
                                EasingInterpolator(Ease.LINEAR)
                            )

                            canvasTmp.drawBitmap(bitmapSecond!!, film2.translateBitmap(bitmapTop2), paintDefault)
                            canvasTmp.drawBitmap(bitmapSecond!!, film2.translateBitmap(bitmapmiddle2), paintDefault)
                            canvasTmp.drawBitmap(bitmapSecond!!, film2.translateBitmap(bitmapBottom2), paintDefault)
                        }
                    }

                    // The radius is sampled over the whole transition from the 1-to-25 path and
                    // truncated to Int. Toolkit.blur accepts radii from 1 to 25.
                    val radius = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    ).x

                    // Toolkit.blur returns a new blurred bitmap in every frame, and that bitmap is
                    // drawn to the output instead of bitmapTmp.
                    val blur = Toolkit.blur(bitmapTmp, radius.toInt())
                    canvasTransition!!.drawBitmap(blur, 0f, 0f, paintDefault)
                }
            }
            TypeTransitionFilm.FILM3 -> {

                canvasTransition?.drawColor(Color.BLACK)

                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // Film3 supplies two scratch layers. canvasTmp1/bitmapTmp1 holds the photo,
                    // and canvasTmp/bitmapTmp holds a black layer with a window cut in it by the
                    // rectangle mask.
                    val film3 = hashMapObjectData[idItemPhoto] as Film3
                    val bitmapMask = film3.bitmapRectangle!!
                    val canvasMask = film3.canvasTmp!!
                    val v2Mask = film3.bitmapTmp!!
                    val canvas2Mask = film3.canvasTmp1!!
                    val v1Mask = film3.bitmapTmp1!!

                    // The !! here assumes Film3 stores these sizes as nullable values.
                    val widthCanvas = film3.widthCanvas!!
                    val heightCanvas = film3.heightCanvas!!

                    // The transition is split into thirds. For example, with 60 frames starting at
                    // 0: totalFrame 20, firstTetha 10, duration1 20, duration2 40. The middle
                    // third runs from frame 20 to 40, and its first half from 20 to 30.
                    val totalFrame = totalFrameForTransition / 3
                    val firstTetha = totalFrame / 2
                    val duration1 = indexFrameStartTransition + totalFrame
                    val duration2 = indexFrameStartTransition + totalFrame * 2

                    // The x values run from 1 to 25, the blur radius range used in the middle
                    // third.
                    val path = Path().apply {
                        moveTo(1f, 0f)
                        lineTo(25f, 0f)
                    }

                    // First third. The window shrinks from full size to half size over the first
                    // photo, with no blur.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= duration1) {

                        val scale = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            (indexFrameStartTransition + totalFrame),
                            1f,
                            0.5f,
                            EasingInterpolator(Ease.LINEAR)
                        )

                        // The photo layer is redrawn, then the black layer is refilled, before the
                        // mask is cut, so no window from an earlier frame survives.
                        matrix.reset()
                        canvas2Mask.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                        canvasMask.drawColor(Color.BLACK)

                        // The mask is shifted up and left by 10% of the canvas, then scaled about
                        // the centre. With w = 1000 and scale 0.5, the mask's left edge maps to
                        // 500 + (-100 - 500)·0.5 = 200.
                        matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                        matrix.postScale(scale, scale, widthCanvas / 2f, heightCanvas / 2f)

                        paint.flags = Paint.ANTI_ALIAS_FLAG
                        // XOR over opaque black clears the pixels wherever the mask is opaque.
                        // This leaves a transparent window in the black layer through which the
                        // photo layer shows.
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                        canvasMask.drawBitmap(bitmapMask!!, matrix, paint)

                        // The photo layer goes first and the black layer with the window goes on
                        // top, so only the window shows the photo.
                        canvasTransition!!.drawBitmap(v1Mask, 0f, 0f, AppUtil.paintDefault)
                        canvasTransition!!.drawBitmap(v2Mask, 0f, 0f, AppUtil.paintDefault)

                    } else if (duration1 <= indexFrame && indexFrame <= duration2) {

                        // First half of the middle third. The window holds at half size, then
                        // stretches horizontally and slides right, while both layers are blurred.
                        if (duration1 <= indexFrame && indexFrame <= duration1 + firstTetha) {

                            // Blur radius read from the 1-to-25 path over this half third.
                            var blur = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                duration1,
                                duration1 + firstTetha,
                                path
                            ).x.toInt()

                            // The value is clamped to 1..25, the radius range Toolkit.blur
                            // accepts, in case the sampled path value falls outside it.
                            if (blur < 1) {
                                blur = 1
                            } else if (blur > 25) {
                                blur = 25
                            }
                            // 75% of firstTetha, truncated. With firstTetha 10 this is 7, so
                            // frames 20 to 27 hold still and frames 27 to 30 move.
                            val secondTheta = (firstTetha * 0.75f).toInt()

                            val scale: Float
                            val translate: Float

                            if (duration1 <= indexFrame && indexFrame <= duration1 + secondTheta) {

                                scale = 0.5f
                                translate = 0f

                            } else {
                                // Only the horizontal scale changes, from 0.5 to 0.8 with
                                // exponential ease-in. The vertical scale stays at 0.5 in
                                // postScale below, so the window widens without growing taller.
                                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    duration1 + secondTheta,
                                    duration1 + firstTetha,
                                    0.5f,
                                    0.8f,
                                    EasingInterpolator(Ease.EASE_IN_EXPO)
                                )

                                // Both layers are moved together by this amount, up to half the
                                // canvas width, so the window and its photo slide right as one.
                                translate = BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    duration1 + secondTheta,
                                    duration1 + firstTetha,
                                    0f,
                                    canvasTransition!!.width / 2f,
                                    EasingInterpolator(Ease.LINEAR)
                                )
                            }

                            matrix.reset()
                            canvas2Mask.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            canvasMask.drawColor(Color.BLACK)

                            matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                            // Unlike the first third, x and y scales differ here. The vertical
                            // scale is fixed at 0.5.
                            matrix.postScale(scale, 0.5f, widthCanvas / 2f, heightCanvas / 2f)

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            canvasMask.drawBitmap(bitmapMask!!, matrix, paint)

                            // Both layers are blurred with the same radius, so the window edge and
                            // the photo soften together.
                            val v1Blur = Toolkit.blur(v1Mask, blur)
                            val v2Blur = Toolkit.blur(v2Mask, blur)

                            // The shift is applied when drawing to the output. Any area left
                            // uncovered keeps the black fill from the start of the call.
                            canvasTransition!!.drawBitmap(
                                v1Blur,
                                translate,
                                0f,
                                AppUtil.paintDefault
                            )
                            canvasTransition!!.drawBitmap(
                                v2Blur,
                                translate,
                                0f,
                                AppUtil.paintDefault
                            )

                        } else {

                            // Second half of the middle third, now with bitmapSecond. The radius
                            // is sampled from the 1-to-25 path starting a quarter of firstTetha
                            // after this half begins, and it is not clamped here.
                            val radius = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                duration1 + firstTetha + (firstTetha * 0.25f).toInt(),
                                duration2,
                                path
                            ).x

                            val scale: Float
                            val translate: Float

                            // Past that quarter, the window holds at half size with no shift. In
                            // the 60-frame example, frames 32 to 40 (30 + (10·0.25 truncated to
                            // 2)) hold still.
                            if (duration1 + firstTetha + (firstTetha * 0.25f).toInt() <= indexFrame && indexFrame <= duration2) {

                                scale = 0.5f
                                translate = 0f

                            } else {

                                // During the quarter, the motion of the first half runs in
                                // reverse: the width goes from 0.8 back to 0.5, and the shift from
                                // width/2 back to 0. The blurred bitmapSecond thus comes back to
                                // the centre.
                                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    duration1 + firstTetha,
                                    duration1 + firstTetha + (firstTetha * 0.25f).toInt(),
                                    0.8f,
                                    0.5f,
                                    EasingInterpolator(Ease.EASE_IN_EXPO)
                                )

                                translate = BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    duration1 + firstTetha,
                                    duration1 + firstTetha + (firstTetha * 0.25f).toInt(),
                                    canvasTransition!!.width / 2f,
                                    0f,
                                    EasingInterpolator(Ease.LINEAR)
                                )
                            }

                            matrix.reset()
                            // The photo layer now holds bitmapSecond, so the content switches
                            // photos inside the window at duration1 + firstTetha.
                            canvas2Mask.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                            canvasMask.drawColor(Color.BLACK)

                            matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                            matrix.postScale(scale, 0.5f, widthCanvas / 2f, heightCanvas / 2f)

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            canvasMask.drawBitmap(bitmapMask!!, matrix, paint)

                            // Each of these blur calls allocates a new bitmap from the scratch
                            // layer.
                            val v1Blur = Toolkit.blur(v1Mask, radius.toInt())
                            val v2Blur = Toolkit.blur(v2Mask, radius.toInt())

                            canvasTransition!!.drawBitmap(
                                v1Blur,
                                translate,
                                0f,
                                AppUtil.paintDefault
                            )
                            canvasTransition!!.drawBitmap(
                                v2Blur,
                                translate,
                                0f,
                                AppUtil.paintDefault
                            )
                        }
                    } else {
                        // Last third. The window grows from half size to full over bitmapSecond,
                        // without blur or shift.
                        val scale = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            duration2,
                            indexFrameEndTransition,
                            0.5f,
                            1f,
                            EasingInterpolator(Ease.LINEAR)
                        )

                        matrix.reset()
                        canvas2Mask.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                        canvasMask.drawColor(Color.BLACK)

                        matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                        matrix.postScale(scale, scale, widthCanvas / 2f, heightCanvas / 2f)

                        paint.flags = Paint.ANTI_ALIAS_FLAG
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                        canvasMask.drawBitmap(bitmapMask!!, matrix, paint)

                        // Both layers are drawn in the same order as the first third.
                        canvasTransition!!.drawBitmap(v1Mask, 0f, 0f, AppUtil.paintDefault)
                        canvasTransition!!.drawBitmap(v2Mask, 0f, 0f, AppUtil.paintDefault)
                    }
                }
            }
            TypeTransitionFilm.FILM5 -> {

                canvasTransition?.drawColor(Color.BLACK)

                val paintDefault: Paint = AppUtil.paintDefault
                // Created for each call. Its five-column rows become the colour filter that
                // lightens the photo in the middle third.
                val cm = ColorMatrix()

                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // Film5 provides a camera overlay image and a scratch canvas/bitmap. The
                    // output is drawn only from that bitmap, at the end of the branch.
                    val film5 = hashMapObjectData[idItemPhoto] as Film5
                    val imgFrame = film5.imgCamera!!
                    // vMid and widthCanvas hold the same value. Both are used only as x pivots.
                    val vMid = film5.widthCanvas
                    val widthCanvas = film5.widthCanvas
                    val heightCanvas = film5.heightCanvas

                    val canvas = film5.canvasTmpCamera!!
                    val bitmap = film5.bitmapTmpCamera!!

                    // Thirds again. For example, with 30 frames starting at 0:
                    // startTransitionCamera 10, endTransitionCamera 10, endAnim 20. The last third
                    // runs from frame 20 to the end.
                    val startTransitionCamera = totalFrameForTransition / 3
                    val endTransitionCamera = indexFrameStartTransition + startTransitionCamera
                    val endAnim = endTransitionCamera + startTransitionCamera

                    // Called before any drawing on canvas in every frame.
                    film5.clear()

                    // First third. The blurred first photo and the camera overlay zoom together,
                    // following the path values below.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= endTransitionCamera) {

                        // Scale waypoints run 1, then 0.85, then 0.95, so the view zooms out and
                        // settles back slightly.
                        val pathScaleCamera = Path().apply {
                            moveTo(1f, 0f)
                            lineTo(0.85f, 0f)
                            lineTo(0.95f, 0f)
                        }

                        // Blur radius waypoints run 10, then 1, then 10, so the image sharpens in
                        // the middle of the third and blurs again.
                        val pathRadius = Path().apply {
                            moveTo(10f, 0f)
                            lineTo(1f, 0f)
                            lineTo(10f, 0f)
                        }

                        val scale =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                endTransitionCamera,
                                pathScaleCamera,
                                EasingInterpolator(Ease.LINEAR)
                            ).x

                        val radius =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                endTransitionCamera,
                                pathRadius
                            ).x

                        // The whole source photo is blurred, then scaled through the matrix. The
                        // overlay uses the same matrix, so both stay aligned.
                        val blur = Toolkit.blur(bitmapFirst!!, radius.toInt())
                        // The pivot is the canvas centre, so the zoom stays centred.
                        matrix.setScale(scale, scale, vMid / 2f, heightCanvas / 2f)
                        canvas.drawBitmap(blur, matrix, paintDefault)
                        canvas.drawBitmap(imgFrame, matrix, paintDefault)

                    } else if (endTransitionCamera <= indexFrame && indexFrame <= endAnim) {

                        // Splits the middle third in two. In the 30-frame example, small is 15.
                        val small = endTransitionCamera + startTransitionCamera / 2

                        if (endTransitionCamera <= indexFrame && indexFrame <= small) {
                            // The offset path runs 0 to 180 over the first half of the middle
                            // third.
                            val path = Path().apply {
                                moveTo(0f, 0f)
                                lineTo(180f, 0f)
                                close()
                            }
                            val darker =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    endTransitionCamera,
                                    small,
                                    path,
                                    EasingInterpolator(Ease.LINEAR)
                                ).x

                            // Identity colour matrix with the sampled value added to red, green
                            // and blue. Alpha is unchanged, so the photo lightens toward white as
                            // the value grows.
                            cm.set(
                                floatArrayOf(
                                    1f, 0f, 0f, 0f, darker,
                                    0f, 1f, 0f, 0f, darker,
                                    0f, 0f, 1f, 0f, darker,
                                    0f, 0f, 0f, 1f, 0f
                                )
                            )

                            paint.colorFilter = ColorMatrixColorFilter(cm)
                            // Fixed 0.95 zoom, the value the first third ends on, so the frame
                            // does not jump between phases.
                            matrix.setScale(0.95f, 0.95f, widthCanvas / 2f, heightCanvas / 2f)
                            canvas.drawBitmap(
                                Toolkit.blur(bitmapFirst!!, 10),
                                matrix,
                                paint
                            )
                            canvas.drawBitmap(imgFrame, matrix, paintDefault)
                        } else {
                            // This path moves 0 to 200, back to 0, then to 200 again. The
                            // lightening on bitmapSecond therefore pulses twice over the second
                            // half of the middle third.
                            val path = Path().apply {
                                moveTo(0f, 0f)
                                lineTo(200f, 0f)
                                lineTo(0f, 0f)
                                lineTo(200f, 0f)
                                close()
                            }
                            // This start frame equals small above.
                            val darker =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    endTransitionCamera + startTransitionCamera / 2,
                                    endAnim,
                                    path,
                                    EasingInterpolator(Ease.LINEAR)
                                ).x
                            cm.set(
                                floatArrayOf(
                                    1f, 0f, 0f, 0f, darker,
                                    0f, 1f, 0f, 0f, darker,
                                    0f, 0f, 1f, 0f, darker,
                                    0f, 0f, 0f, 1f, 0f
                                )
                            )

                            paint.colorFilter = ColorMatrixColorFilter(cm)
                            matrix.setScale(0.95f, 0.95f, widthCanvas / 2f, heightCanvas / 2f)
                            canvas.drawBitmap(
                                Toolkit.blur(bitmapSecond!!,10),
                                matrix,
                                paint
                            )
                            canvas.drawBitmap(imgFrame, matrix, paintDefault)
                        }
                    } else {
                        // Last third, ending two frames before indexFrameEndTransition. The
                        // overlay zooms from 0.95 to 1.1 while the photo only reaches 1, so the
                        // frame grows past the picture edges.
                        if (endAnim <= indexFrame && indexFrame <= indexFrameEndTransition - 2) {
                            val scale =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    endTransitionCamera + startTransitionCamera,
                                    indexFrameEndTransition - 2,
                                    0.95f,
                                    1.1f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            val scaleImg =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    endTransitionCamera + startTransitionCamera,
                                    indexFrameEndTransition - 2,
                                    0.95f,
                                    1f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            // Blur goes from 10 to 1, so the second photo comes into focus. This
                            // call passes no easing argument.
                            val radius =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    endTransitionCamera + startTransitionCamera,
                                    indexFrameEndTransition - 2,
                                    10f,
                                    1f
                                )

                            val blur = Toolkit.blur(bitmapSecond!!, radius.toInt())

                            // The photo and the overlay use different scales, so the shared matrix
                            // is reset with setScale before each draw.
                            matrix.setScale(scaleImg, scaleImg, widthCanvas / 2f, heightCanvas / 2f)
                            canvas.drawBitmap(blur, matrix, paintDefault)
                            matrix.setScale(scale, scale, widthCanvas / 2f, heightCanvas / 2f)
                            canvas.drawBitmap(imgFrame, matrix, paintDefault)
                        } else {
                            // In the final two frames, and any frame past them, bitmapSecond is
                            // drawn plain at the origin, with no overlay or blur.
                            canvas.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)
                        }
                    }

                    // The scratch bitmap holds the finished frame and is copied to the output in
                    // one draw.
                    canvasTransition!!.drawBitmap(bitmap, 0f, 0f, paintDefault)
                }
            }
            TypeTransitionFilm.FILM6 -> {

                canvasTransition?.drawColor(Color.BLACK)

                val cm = ColorMatrix()
                val paintDefault: Paint = AppUtil.paintDefault
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // Unlike the other branches, this one checks the stored type first. A non-Film6
                // entry draws only the black fill instead of failing the cast.
                if (hashMapObjectData.containsKey(idItemPhoto)
                    && hashMapObjectData[idItemPhoto] is Film6
                ) {
                    val film6 = hashMapObjectData[idItemPhoto] as Film6
                    val imgFrame = film6.imgCamera!!
                    val widthCanvas = film6.widthCanvas
                    val heightCanvas = film6.heightCanvas

                    val canvas = film6.canvasTmpCamera!!
                    val bitmap = film6.bitmapTmpCamera!!

                    // Called before any drawing on canvas in every frame.
                    film6.clear()

                    // Fifths. For example, with 50 frames starting at 0: one unit is 10, endFirst
                    // is 20 and endSencond is 40. The first two fifths slide the camera in, the
                    // next two zoom and lighten, and the last fifth flashes white.
                    val startTransitionCameralf = totalFrameForTransition / 5
                    val endFirst = indexFrameStartTransition + startTransitionCameralf * 2
                    val endSencond =
                        endFirst + startTransitionCameralf * 2
                    // First two fifths. The camera overlay enters from the left over an unmoved
                    // bitmapFirst.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= endFirst) {

                        // Starts one canvas width to the left and ends at 0. At the same time the
                        // tilt goes from -40 to 0 degrees.
                        val deltaX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            endFirst,
                            (-widthCanvas).toFloat(),
                            0f,
                            EasingInterpolator(Ease.LINEAR)
                        )
                        val rotation = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            endFirst,
                            (-40f),
                            0f,
                            EasingInterpolator(Ease.LINEAR)
                        )

                        // The rotation pivots on the overlay's current centre, deltaX + w/2, so
                        // the overlay turns in place while it slides.
                        matrix.setTranslate(deltaX, 0f)
                        matrix.postRotate(
                            rotation,
                            deltaX + widthCanvas.toFloat() / 2,
                            heightCanvas.toFloat() / 2
                        )

                        // The photo is drawn untransformed. Only the overlay uses the matrix.
                        canvas.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
                        canvas.drawBitmap(imgFrame,matrix,paintDefault)
                    } else if (endFirst <= indexFrame && indexFrame <= endSencond) {
                        // Halfway point of the middle two fifths: 25 in the 50-frame example.
                        val small = endFirst + startTransitionCameralf / 2

                        // The overlay zooms from 1 to 1.1 about the centre while the photo stays
                        // still.
                        if (endFirst <= indexFrame && indexFrame <= small) {
                            val scale =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    endFirst,
                                    (endFirst + startTransitionCameralf / 2),
                                    1f,
                                    1.1f,
                                    EasingInterpolator(Ease.LINEAR)
                                )

                            matrix.setScale(scale, scale, widthCanvas / 2f, heightCanvas / 2f)
                            canvas.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
                            canvas.drawBitmap(imgFrame, matrix, paintDefault)
                        } else {
                            // Offset path from 0 to 200 over the rest of the middle phase. It is
                            // added to red, green and blue, so bitmapFirst lightens toward white.
                            val path = Path().apply {
                                moveTo(0f, 0f)
                                lineTo(200f, 0f)
                                close()
                            }
                            val arf =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    (endFirst + startTransitionCameralf / 2),
                                    endSencond,
                                    path,
                                    EasingInterpolator(Ease.LINEAR)
                                ).x

                            // Identity colour matrix with the sampled value added to each colour
                            // channel. Alpha passes through unchanged.
                            cm.set(
                                floatArrayOf(
                                    1f, 0f, 0f, 0f, arf,
                                    0f, 1f, 0f, 0f, arf,
                                    0f, 0f, 1f, 0f, arf,
                                    0f, 0f, 0f, 1f, 0f
                                )
                            )
                            paint.colorFilter = ColorMatrixColorFilter(cm)
                            canvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            // Resets the shared paint right after use, so the colour filter does
                            // not carry into the flash phase or into other routines.
                            paint.reset()
                            matrix.setScale(1.1f, 1.1f, widthCanvas / 2f, heightCanvas / 2f)
                            canvas.drawBitmap(imgFrame, matrix, paintDefault)
                        }
                    } else {
                        // Flash in integer steps. With one unit of 10, 10/3 is 3, so frames 40 to
                        // 43 show the top half white and frames 43 to 46 ((10/3)·2 = 6) show a
                        // full white frame.
                        if (endSencond <= indexFrame && indexFrame <= endSencond + startTransitionCameralf / 3) {
                            canvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            canvas.drawBitmap(imgFrame, 0f, 0f, paintDefault)
                            val rectF =
                                RectF(0f, 0f, widthCanvas.toFloat(), heightCanvas.toFloat() / 2)

                            paint.color = Color.WHITE
                            canvas.drawRect(rectF, paint)
                            paint.reset()
                        } else if (endSencond <= indexFrame && indexFrame <= endSencond + startTransitionCameralf / 3 * 2) {
                            canvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            canvas.drawBitmap(imgFrame, 0f, 0f, paintDefault)
                            val rectF =
                                RectF(0f, 0f, widthCanvas.toFloat(), heightCanvas.toFloat())

                            paint.color = Color.WHITE
                            canvas.drawRect(rectF, paint)
                            paint.reset()
                        } else if (endSencond <= indexFrame && indexFrame <= indexFrameEndTransition - 2) {
                            canvas.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                            val rectF = RectF(
                                0f, heightCanvas.toFloat() / 2, widthCanvas.toFloat(), heightCanvas.toFloat()
                            )

                            paint.color = Color.WHITE
                            canvas.drawRect(rectF, paint)
                            paint.reset()
                        } else {
                            canvas.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                        }
                    }
                    // Copies the composed scratch bitmap to the output.
                    canvasTransition!!.drawBitmap(bitmap, 0f, 0f, paintDefault)
                }
            }
            TypeTransitionFilm.FILM7 -> {

                canvasTransition?.drawColor(Color.BLACK)

                val paintDefault: Paint = AppUtil.paintDefault

                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // Same two-layer window setup as FILM3: canvasTmp1/bitmapTmp1 holds the photo
                    // and canvasTmp/bitmapTmp the black layer with the XOR window.
                    val film7 = hashMapObjectData[idItemPhoto] as Film7
                    val bitmapMask = film7.bitmapRectangle!!
                    val canvasMask = film7.canvasTmp!!
                    val v2Mask = film7.bitmapTmp!!
                    val canvas2Mask = film7.canvasTmp1!!
                    val v1Mask = film7.bitmapTmp1!!

                    val widthCanvas = film7.widthCanvas!!
                    val heightCanvas = film7.heightCanvas!!

                    // Halves. For example, with 40 frames starting at 0: totalFrame 20 and end 20.
                    // The first quarter of the first half is 5 frames.
                    val totalFrame = totalFrameForTransition / 2
                    val end = indexFrameStartTransition + totalFrame

                    if (indexFrameStartTransition <= indexFrame && indexFrame <= end) {
                        val tmpEnd = (totalFrame * 0.25).toInt()
                        // Frames from the start to start + tmpEnd. The window shrinks from full
                        // size to 0.7 about the centre.
                        if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + tmpEnd) {
                            val scale = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + tmpEnd,
                                1f,
                                0.7f,
                                EasingInterpolator(Ease.LINEAR)
                            )

                            matrix.reset()
                            canvas2Mask.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            canvasMask.drawColor(Color.BLACK)

                            // Offset by -10% and then scaled about the centre, the same placement
                            // as FILM3. A scale of 0.7 leaves the window a little off-centre
                            // toward the top left.
                            matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                            matrix.postScale(scale, scale, widthCanvas / 2f, heightCanvas / 2f)

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            canvasMask.drawBitmap(bitmapMask!!, matrix, paint)
                            // The shared paint is reset after each XOR draw, so the next rectangle
                            // draw starts without XOR.
                            paint.reset()

                        } else {
                            // From here to the end of the first half, the window holds at 0.7.
                            canvas2Mask.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            canvasMask.drawColor(Color.BLACK)

                            matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                            matrix.postScale(0.7f, 0.7f, widthCanvas / 2f, heightCanvas / 2f)

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            canvasMask.drawBitmap(bitmapMask!!, matrix, paint)
                            paint.reset()

                            // After the shrink, a black rectangle is drawn over the mask canvas
                            // with its alpha rising from 0 to 255, so the first photo fades out.
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + tmpEnd,
                                end,
                                0f,
                                255f,
                                EasingInterpolator(Ease.LINEAR)
                            ).toInt()

                            // The paint was reset above, so this rectangle composites normally
                            // rather than by XOR.
                            paint.color = Color.BLACK
                            paint.alpha = alpha
                            canvasMask.drawRect(0f, 0f, widthCanvas.toFloat(), heightCanvas.toFloat(), paint)
                        }

                    } else {
                        // In the 40-frame example, frames 20 to 35 show bitmapSecond in the 0.7
                        // window under the fading black rectangle.
                        if (end <= indexFrame && indexFrame <= end + (totalFrame * 0.75).toInt()) {
                            canvas2Mask.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                            canvasMask.drawColor(Color.BLACK)

                            matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                            matrix.postScale(0.7f, 0.7f, widthCanvas / 2f, heightCanvas / 2f)

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            canvasMask.drawBitmap(bitmapMask!!, matrix, paint)
                            paint.reset()

                            // This is the mirror of the fade above. The black alpha falls from 255
                            // to 0 over the first 75% of the second half, while the second photo
                            // is already in place beneath.
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                end,
                                end + (totalFrame * 0.75).toInt(),
                                255f,
                                0f,
                                EasingInterpolator(Ease.LINEAR)
                            ).toInt()

                            paint.color = Color.BLACK
                            paint.alpha = alpha
                            canvasMask.drawRect(0f, 0f, widthCanvas.toFloat(), heightCanvas.toFloat(), paint)

                        } else {
                            // Final quarter of the second half. The window grows from 0.7 back to
                            // full size, revealing the whole second photo.
                            val scale = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                end + (totalFrame * 0.75).toInt(),
                                indexFrameEndTransition,
                                0.7f,
                                1f,
                                EasingInterpolator(Ease.LINEAR)
                            )

                            matrix.reset()
                            canvas2Mask.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                            canvasMask.drawColor(Color.BLACK)

                            matrix.setTranslate(-widthCanvas * 0.1f, -heightCanvas * 0.1f)
                            matrix.postScale(scale, scale, widthCanvas / 2f, heightCanvas / 2f)

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            canvasMask.drawBitmap(bitmapMask!!, matrix, paint)
                            paint.reset()
                        }
                    }

                    // The photo layer is drawn first and the black layer with its window on top,
                    // the same order as FILM3.
                    canvasTransition!!.drawBitmap(v1Mask, 0f, 0f, paintDefault)
                    canvasTransition!!.drawBitmap(v2Mask, 0f, 0f, paintDefault)

                }
            }
            else -> {}
        }
    }
}
