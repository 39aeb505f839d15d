/*
 * Draws one frame of a basic two-photo transition onto canvasTransition, choosing the effect from
 * a TypeTransitionBasic value. drawTransition reads state it gets from BaseTransition: the current
 * frame index, the transition's start, end and length, the outgoing and incoming bitmaps, a shared
 * matrix, paint and easing interpolator, and per-photo data keyed by the item's id. All of that
 * state must be set before each call. Each branch turns the frame's offset into a progress value,
 * either eased directly or through BaseCalculatorAnimation. It then composes the bitmaps by
 * scaling, sliding, XOR-clearing part of an offscreen copy, alpha blending, or adding a brightness
 * offset with a ColorMatrix. Several branches change the shared paint, matrix or interpolator and
 * leave them changed after the call.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.objectdata.basic.BlurBasic
import g3.version2.photos.transition.objectdata.basic.Infinite2
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import lib.mylibutils.MyLog

/**
 * Single shared instance with no per-call parameters besides the type. Each frame's inputs come
 * from the fields it shares with BaseTransition, so those fields must describe the item being
 * drawn before drawTransition is called.
 */
object TransitionBasic : BaseTransition() {

    /**
     * base on indexFrameStartTrans, indexFrameEndTrans and indexFrame to draw transition
     */
    fun drawTransition(type: TypeTransitionBasic) {
        // Frames elapsed since the transition began: 0 on the first transition frame. It goes
        // negative if indexFrame is still before indexFrameStartTransition.
        val framePhoto = indexFrame - indexFrameStartTransition
        // Key into hashMapObjectData. The BLUR and INFINITE2 branches draw only when precomputed
        // data for this id is present.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto

        // Any type without a branch here falls through to an empty else and leaves
        // canvasTransition untouched.
        when (type) {
            // Squeezes the first image horizontally to zero width by the middle frame, then widens
            // the second image back from zero to full width.
            TypeTransitionBasic.FLIP -> {
                canvasTransition?.drawColor(Color.BLACK)
                // Integer division: an odd length drops the remainder, so 31 frames gives 15.
                val halfTotal = totalFrameForTransition / 2
                val middleFrame = halfTotal + indexFrameStartTransition
                // Both per-frame steps are 1/halfTotal. A transition shorter than two frames makes
                // halfTotal zero, and the step becomes infinite.
                val calcEachFrameIn = 1f / (halfTotal)
                val calcEachFrameMid = 1f / (halfTotal)
                // The middle frame itself still belongs to the first half, so it draws the first
                // image at scale 0.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= (middleFrame)) {
                    // With start 100 and 30 frames (half 15): frame 100 gives scale 1 and frame
                    // 115 gives scale 0.
                    val scaleFirst = 1.0f - framePhoto * calcEachFrameIn
                    if (bitmapFirst != null) {
                        // Scaling x only, about the bitmap's centre, keeps the image vertically
                        // full-size and centred while it narrows.
                        matrix.setScale(scaleFirst, 1f, bitmapFirst!!.width / 2.0f, bitmapFirst!!.height / 2f)
                        canvasTransition?.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                } else {
                    // framePhoto now exceeds halfTotal, so the raw value is negative. abs turns it
                    // into a growing width. With 30 frames, frame 120 (offset 20) gives |1 −
                    // 20/15| = 1/3, and frame 130 gives 1.
                    val scaleMid = Math.abs(1.0f - framePhoto * calcEachFrameMid)
                    if (bitmapSecond != null) {
                        matrix.setScale(scaleMid, 1f, bitmapSecond!!.width / 2.0f, bitmapSecond!!.height / 2f)
                        canvasTransition?.drawBitmap(bitmapSecond!!, matrix, paint)
                    }
                }
            }
            // Puts the second image underneath, then draws over it an opaque copy of the first
            // image. A horizontal band through the middle of that copy is cleared and widens until
            // the second image fills the view.
            TypeTransitionBasic.OPEN_VERTICAL -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    // The incoming image is drawn with the shared matrix as it stands and a fresh
                    // Paint, so the shared paint's settings do not affect it.
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, Paint())
                }
                if (bitmapFirst != null) {
                    // A new offscreen bitmap the size of the first image is allocated every frame.
                    // The band is cut out of this copy rather than out of bitmapFirst, so the
                    // source bitmap itself stays intact.
                    val cacheBitmap = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst!!.height, Bitmap.Config.ARGB_8888)
                    val cacheCanvas = Canvas(cacheBitmap)
                    // An opaque black base makes every pixel of the copy fully opaque. This is
                    // what lets the XOR stroke below clear the band completely.
                    cacheCanvas.drawColor(Color.BLACK)

                    cacheCanvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                    // calcEachFrame × totalFrameForTransition is the height again, so the band's
                    // thickness works out to the eased progress times the height. For a 1080-pixel
                    // image halfway through, with an easing that returns 0.5 there, it is 540.
                    val calcEachFrame = cacheCanvas.height.toFloat() / totalFrameForTransition
                    val localFrame = framePhoto
                    val valueLocalFrame = (easingInterpolator!!.getInterpolation(localFrame.toFloat() / totalFrameForTransition) * totalFrameForTransition * calcEachFrame)
                    // The line runs across the full width at half height. A stroke of thickness w
                    // therefore clears from height/2 − w/2 to height/2 + w/2: 270 to 810 in the
                    // example above.
                    val localLine = PointF(0f, cacheCanvas.height / 2f) to PointF(cacheCanvas.width.toFloat(), cacheCanvas.height / 2f)
                    // The stroke width, black colour and XOR mode are set on the shared paint.
                    // Nothing in this method resets them, so they remain on it for later draws
                    // that use paint.
                    paint.strokeWidth = valueLocalFrame
                    paint.color = Color.BLACK
                    // XOR gives result alpha = src + dst − 2·src·dst. With an opaque black stroke
                    // over opaque pixels, that is 0, so the band becomes transparent.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    cacheCanvas.drawLine(localLine.first.x, localLine.first.y, localLine.second.x, localLine.second.y, paint)
                    // The copy with its transparent band is laid over the second image already on
                    // canvasTransition, which shows through the band.
                    canvasTransition?.drawBitmap(cacheBitmap, matrix, Paint())
                }
            }
            // Same as OPEN_VERTICAL, but the band is vertical. It is centred at half width and
            // widens toward both sides until it spans the whole width.
            TypeTransitionBasic.OPEN_HORIZONTAL -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, Paint())
                }
                if (bitmapFirst != null) {
                    val cacheBitmap = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst!!.height, Bitmap.Config.ARGB_8888)
                    val cacheCanvas = Canvas(cacheBitmap)
                    cacheCanvas.drawColor(Color.BLACK)

                    cacheCanvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)

                    // This works out to eased progress × image width, e.g. 0.5 × 1920 = 960 pixels
                    // of band.
                    val calcEachFrame = cacheCanvas.width.toFloat() / totalFrameForTransition
                    val localFrame = framePhoto
                    val valueLocalFrame = (easingInterpolator!!.getInterpolation(localFrame.toFloat() / totalFrameForTransition) * totalFrameForTransition * calcEachFrame)
                    // The vertical line through x = width/2 spans the full height, so the clear
                    // band runs from width/2 − w/2 to width/2 + w/2.
                    val localLine = PointF(cacheCanvas.width / 2f, 0f) to PointF(cacheCanvas.width / 2f, cacheCanvas.height.toFloat())
                    paint.strokeWidth = valueLocalFrame
                    paint.color = Color.BLACK
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    cacheCanvas.drawLine(localLine.first.x, localLine.first.y, localLine.second.x, localLine.second.y, paint)
                    canvasTransition?.drawBitmap(cacheBitmap, matrix, Paint())
                }
            }
            // Uses the OPEN_VERTICAL layering, but clears a rectangle anchored at the left edge.
            // The second image is revealed from left to right.
            TypeTransitionBasic.WIPE_RIGHT -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, Paint())
                }
                if (bitmapFirst != null) {
                    val cacheBitmap = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst!!.height, Bitmap.Config.ARGB_8888)
                    val cacheCanvas = Canvas(cacheBitmap)
                    cacheCanvas.drawColor(Color.BLACK)

                    cacheCanvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                    val calcEachFrame = cacheCanvas.width.toFloat() / totalFrameForTransition
                    val localFrame = framePhoto
                    val valueLocalFrame = (easingInterpolator!!.getInterpolation(localFrame.toFloat() / totalFrameForTransition) * totalFrameForTransition * calcEachFrame)
                    // The cleared rectangle is [0, eased width], e.g. 0..480 for a 1920-wide image
                    // at a quarter of eased progress.
                    val localRect = RectF(0f, 0f, valueLocalFrame, cacheCanvas.height.toFloat())
                    // The shape is set by the rectangle. The stroke width changes the covered area
                    // only if the shared paint's style includes stroking.
                    paint.strokeWidth = valueLocalFrame
                    paint.color = Color.BLACK
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    cacheCanvas.drawRect(localRect, paint)
                    canvasTransition?.drawBitmap(cacheBitmap, matrix, Paint())
                }
            }
            // The mirror of WIPE_RIGHT: the cleared rectangle is anchored at the right edge, so
            // the reveal grows toward the left.
            TypeTransitionBasic.WIPE_LEFT -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, Paint())
                }
                if (bitmapFirst != null) {
                    val cacheBitmap = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst!!.height, Bitmap.Config.ARGB_8888)
                    val cacheCanvas = Canvas(cacheBitmap)
                    cacheCanvas.drawColor(Color.BLACK)

                    cacheCanvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                    val calcEachFrame = cacheCanvas.width.toFloat() / totalFrameForTransition
                    val localFrame = framePhoto
                    val valueLocalFrame = (easingInterpolator!!.getInterpolation(localFrame.toFloat() / totalFrameForTransition) * totalFrameForTransition * calcEachFrame)
                    // The right edge simplifies to the full width. The rectangle is [width − w,
                    // width], e.g. 1440..1920 when w is 480.
                    val localRect = RectF(cacheCanvas.width - valueLocalFrame, 0f, cacheCanvas.width - valueLocalFrame + valueLocalFrame, cacheCanvas.height.toFloat())
                    paint.strokeWidth = valueLocalFrame
                    paint.color = Color.BLACK
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    cacheCanvas.drawRect(localRect, paint)
                    canvasTransition?.drawBitmap(cacheBitmap, matrix, Paint())
                }
            }
            // The cleared band hangs from the top edge and lengthens downward, using the image
            // height as the full distance.
            TypeTransitionBasic.WIPE_DOWN -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, Paint())
                }
                if (bitmapFirst != null) {
                    val cacheBitmap = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst!!.height, Bitmap.Config.ARGB_8888)
                    val cacheCanvas = Canvas(cacheBitmap)
                    cacheCanvas.drawColor(Color.BLACK)

                    cacheCanvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                    val calcEachFrame = cacheCanvas.height.toFloat() / totalFrameForTransition
                    val localFrame = framePhoto
                    val valueLocalFrame = (easingInterpolator!!.getInterpolation(localFrame.toFloat() / totalFrameForTransition) * totalFrameForTransition * calcEachFrame)
                    // The rectangle covers the full width from y = 0 to the eased height, e.g.
                    // 0..540 on a 1080-high image at half eased progress.
                    val localRect = RectF(0f, 0f, cacheCanvas.width.toFloat(), valueLocalFrame)
                    paint.strokeWidth = valueLocalFrame
                    paint.color = Color.BLACK
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    cacheCanvas.drawRect(localRect, paint)
                    canvasTransition?.drawBitmap(cacheBitmap, matrix, Paint())
                }
            }
            // The cleared band is anchored at the bottom edge and rises toward the top.
            TypeTransitionBasic.WIPE_UP -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapSecond != null) {
                    canvasTransition?.drawBitmap(bitmapSecond!!, matrix, Paint())
                }
                if (bitmapFirst != null) {
                    val cacheBitmap = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst!!.height, Bitmap.Config.ARGB_8888)
                    val cacheCanvas = Canvas(cacheBitmap)
                    cacheCanvas.drawColor(Color.BLACK)

                    cacheCanvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                    val calcEachFrame = cacheCanvas.height.toFloat() / totalFrameForTransition
                    val localFrame = framePhoto
                    val valueLocalFrame = (easingInterpolator!!.getInterpolation(localFrame.toFloat() / totalFrameForTransition) * totalFrameForTransition * calcEachFrame)
                    // The bottom simplifies to the full height. The band is [height − h, height],
                    // e.g. 540..1080 when h is 540.
                    val localRect = RectF(0f, cacheCanvas.height - valueLocalFrame, cacheCanvas.width.toFloat(), (cacheCanvas.height - valueLocalFrame) + valueLocalFrame)
                    paint.strokeWidth = valueLocalFrame
                    paint.color = Color.BLACK
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    cacheCanvas.drawRect(localRect, paint)
                    canvasTransition?.drawBitmap(cacheBitmap, matrix, Paint())
                }
            }
            // Slides both images upward together: the first leaves through the top while the
            // second rises from below the bottom edge.
            TypeTransitionBasic.UP -> {
                canvasTransition?.drawColor(Color.BLACK)
                // This and the following canvas branches dereference canvasTransition with !!.
                // They throw if it is null, unlike the branches above, which skip the draws.
                val caclEachFrame = canvasTransition!!.height.toFloat() / totalFrameForTransition
                val fraction = easingInterpolator!!.getInterpolation(framePhoto.toFloat() / totalFrameForTransition)
                // The product reduces to eased progress × canvas height: the distance both images
                // have moved.
                val valueFrame = (fraction * totalFrameForTransition * caclEachFrame)
                if (bitmapFirst != null) {
                    // setTranslate replaces whatever the shared matrix held. The matrix is left
                    // holding the second image's offset after this branch.
                    matrix.setTranslate(0f, -valueFrame)
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                }
                if (bitmapSecond != null) {
                    // The second image starts one canvas height lower, so its top follows the
                    // first image's bottom. On a 1920-high canvas at 0.25 progress, the first sits
                    // at y = −480 and the second at y = 1440.
                    matrix.setTranslate(0f, canvasTransition!!.height - valueFrame)
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
            }
            // The reverse of UP: the first image moves down and out, and the second enters from
            // above.
            TypeTransitionBasic.DOWN -> {
                canvasTransition?.drawColor(Color.BLACK)
                val caclEachFrame = canvasTransition!!.height.toFloat() / totalFrameForTransition
                val fraction = easingInterpolator!!.getInterpolation(framePhoto.toFloat() / totalFrameForTransition)
                val valueFrame = (fraction * totalFrameForTransition * caclEachFrame)
                if (bitmapFirst != null) {
                    matrix.setTranslate(0f, valueFrame)
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                }
                if (bitmapSecond != null) {
                    // At progress 0 the second image sits a full canvas height above, at −height.
                    // It reaches y = 0 at progress 1.
                    matrix.setTranslate(0f, -canvasTransition!!.height + valueFrame)
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
            }
            // The first image moves toward positive x and the second comes in from the left edge,
            // following one canvas width behind.
            TypeTransitionBasic.LEFT -> {
                canvasTransition?.drawColor(Color.BLACK)
                val caclEachFrame = canvasTransition!!.width.toFloat() / totalFrameForTransition
                val fraction = easingInterpolator!!.getInterpolation(framePhoto.toFloat() / totalFrameForTransition)
                val valueFrame = (fraction * totalFrameForTransition * caclEachFrame)
                if (bitmapFirst != null) {
                    matrix.setTranslate(valueFrame, 0f)
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                }
                if (bitmapSecond != null) {
                    // The second image starts at −width and arrives at x = 0 when the offset
                    // equals the width.
                    matrix.setTranslate(-canvasTransition!!.width + valueFrame, 0f)
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
            }
            // The first image moves toward negative x, and the second enters from beyond the right
            // edge.
            TypeTransitionBasic.RIGHT -> {
                canvasTransition?.drawColor(Color.BLACK)
                val caclEachFrame = canvasTransition!!.width.toFloat() / totalFrameForTransition
                val fraction = easingInterpolator!!.getInterpolation(framePhoto.toFloat() / totalFrameForTransition)
                val valueFrame = (fraction * totalFrameForTransition * caclEachFrame)
                if (bitmapFirst != null) {
                    matrix.setTranslate(-valueFrame, 0f)
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                }
                if (bitmapSecond != null) {
                    // The second image begins at x = width and ends at 0. At a quarter of a
                    // 1080-wide canvas, the first is at −270 and the second at 810.
                    matrix.setTranslate(canvasTransition!!.width - valueFrame, 0f)
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
            }
            // Fades a white veil in over the first image during the first half, then out over the
            // second image during the second half.
            TypeTransitionBasic.WHITE_FADE -> {
                canvasTransition?.drawColor(Color.BLACK)
                // A length below 2 makes halfTotal zero, and the integer division on the next line
                // then throws ArithmeticException.
                val halfTotal = totalFrameForTransition / 2
                // Integer division sets the peak alpha. 30 frames (half 15) gives 17 per frame and
                // a peak of 15 × 17 = 255, while 40 frames (half 20) gives 12 and a peak of 240.
                val valueFrameEach = 255 / halfTotal
                var framePhoto = framePhoto
                val middleFrame = halfTotal + indexFrameStartTransition
                // In the second half, progress restarts from zero at the middle frame. With start
                // 100 and 30 frames, frame 120 becomes 5.
                framePhoto = if (indexFrame > middleFrame) {
                    indexFrame - middleFrame
                } else {
                    framePhoto
                }
                // The eased half-progress is scaled to alpha. Frame 110 in the example uses
                // progress 10/15, and the middle frame reaches the peak if the easing returns 1 at
                // 1.
                var valueFrameFirst = (easingInterpolator!!.getInterpolation(framePhoto.toFloat() / halfTotal) * halfTotal * valueFrameEach)
                // A full-canvas veil bitmap is allocated and filled every frame.
                val cacheBitmap =
                    Bitmap.createBitmap(canvasTransition!!.width, canvasTransition!!.height, Bitmap.Config.ARGB_8888)
                val cacheCanvas = Canvas(cacheBitmap)
                cacheCanvas.drawColor(Color.WHITE)
                // The frame range decides which photo sits under the veil. The middle frame stays
                // with the first photo.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= middleFrame) {
                    if (bitmapFirst != null) {
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                } else {
                    if (bitmapSecond != null) {
                        canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                    }
                    // The second half runs the veil's alpha downward from 255, so the incoming
                    // photo emerges as the veil thins.
                    valueFrameFirst = 255 - valueFrameFirst
                }
                // The alpha is written to the shared paint and stays there for later draws that
                // use it.
                paint.alpha = valueFrameFirst.toInt()
                // The veil is drawn with the shared paint. Any colour filter or transfer mode left
                // on that paint by another branch also applies.
                canvasTransition!!.drawBitmap(cacheBitmap, matrix, paint)
            }
            // Identical timing to WHITE_FADE, but the veil is black, giving a dip to black between
            // the photos.
            TypeTransitionBasic.BLACK_FADE -> {
                canvasTransition?.drawColor(Color.BLACK)
                val halfTotal = totalFrameForTransition / 2
                val valueFrameEach = 255 / halfTotal
                var framePhoto = framePhoto
                val middleFrame = halfTotal + indexFrameStartTransition
                framePhoto = if (indexFrame > middleFrame) {
                    indexFrame - middleFrame
                } else {
                    framePhoto
                }
                var valueFrameFirst = (easingInterpolator!!.getInterpolation(framePhoto.toFloat() / halfTotal) * halfTotal * valueFrameEach)
                val cacheBitmap =
                    Bitmap.createBitmap(canvasTransition!!.width, canvasTransition!!.height, Bitmap.Config.ARGB_8888)
                val cacheCanvas = Canvas(cacheBitmap)
                // Only this fill colour differs from WHITE_FADE.
                cacheCanvas.drawColor(Color.BLACK)
                if (indexFrameStartTransition <= indexFrame && indexFrame <= middleFrame) {
                    if (bitmapFirst != null) {
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                } else {
                    if (bitmapSecond != null) {
                        canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                    }
                    valueFrameFirst = 255 - valueFrameFirst
                }
                paint.alpha = valueFrameFirst.toInt()
                canvasTransition!!.drawBitmap(cacheBitmap, matrix, paint)
            }
            // Cross-fades the two photos. Nothing is drawn beyond the black fill unless both
            // bitmaps exist.
            TypeTransitionBasic.MIX -> {
                canvasTransition?.drawColor(Color.BLACK)
                if (bitmapFirst != null && bitmapSecond != null) {
                    // This replaces the shared interpolator. Every branch that reads
                    // easingInterpolator on later calls gets QUAD_OUT from then on.
                    easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
                    // The outgoing alpha is requested from 255 to 0 without an interpolator. The
                    // incoming alpha on the next call runs from 0 to 255 with QUAD_OUT, so the two
                    // need not sum to 255 mid-way.
                    val alphaFirst = BaseCalculatorAnimation.getValue(indexFrame, indexFrameStartTransition, totalFrameForTransition, 255f, 0f)
                    val alphaSecond = BaseCalculatorAnimation.getValue(
                        indexFrame, indexFrameStartTransition, totalFrameForTransition, 0f, 255f, easingInterpolator
                    )
                    // Separate fresh paints keep the shared paint's alpha, filter and transfer
                    // mode out of the cross-fade.
                    val paintFirst = Paint()
                    paintFirst.alpha = alphaFirst.toInt()

                    val paintSecond = Paint()
                    paintSecond.alpha = alphaSecond.toInt()

                    // The first photo goes down first, so the second photo's rising alpha lays it
                    // on top.
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paintFirst)
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paintSecond)
                }
            }
            // Flashes the first photo bright in pulses, then settles onto the second photo. The
            // transition is split into five segments, each driving an additive brightness offset.
            // This branch does not clear canvasTransition first.
            TypeTransitionBasic.FLASHES -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    // Integer fifth of the length. With start 100 and 30 frames the segment is 6,
                    // giving ranges 100..106, 106..112, 112..118, 118..124 and 124..end.
                    val totalFrameForDetails = totalFrameForTransition / 5
                    val matrixColorFilter = ColorMatrix()
                    // The ranges are inclusive and share endpoints, so a boundary frame such as
                    // 106 falls in two ranges. Both blocks draw, and the later one lands on top.
                    val framePosition1 = indexFrameStartTransition..(indexFrameStartTransition + totalFrameForDetails)
                    val framePosition2 = (indexFrameStartTransition + totalFrameForDetails)..(indexFrameStartTransition + totalFrameForDetails * 2)
                    val framePosition3 = (indexFrameStartTransition + totalFrameForDetails * 2)..(indexFrameStartTransition + totalFrameForDetails * 3)
                    val framePosition4 = (indexFrameStartTransition + totalFrameForDetails * 3)..(indexFrameStartTransition + totalFrameForDetails * 4)
                    val framePosition5 = (indexFrameStartTransition + totalFrameForDetails * 4)..(indexFrameEndTransition)

                    // First pulse: the offset climbs from 0 to 240.
                    if (indexFrame in framePosition1) {
                        val valueFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameStartTransition + totalFrameForDetails, 0f, 240f)
                        // In a ColorMatrix the fifth column is added to each channel on a 0–255
                        // scale. An offset of 240 pushes R, G and B toward white, while the
                        // unchanged alpha row keeps transparency as is.
                        matrixColorFilter.set(
                            floatArrayOf(
                                1f, 0f, 0f, 0f, valueFrame,
                                0f, 1f, 0f, 0f, valueFrame,
                                0f, 0f, 1f, 0f, valueFrame,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        // The filter stays set on the shared paint after this method returns.
                        paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                    // Second pulse: the offset eases from 0 to 180 using whatever the shared
                    // interpolator currently holds.
                    if (indexFrame in framePosition2) {
                        val valueFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameStartTransition + totalFrameForDetails, indexFrameStartTransition + totalFrameForDetails * 2, 0f, 180f, easingInterpolator
                        )
                        matrixColorFilter.set(
                            floatArrayOf(
                                1f, 0f, 0f, 0f, valueFrame,
                                0f, 1f, 0f, 0f, valueFrame,
                                0f, 0f, 1f, 0f, valueFrame,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                    // Third pulse: the offset rises from 100 to 180, so the image never returns to
                    // its plain colours in this segment.
                    if (indexFrame in framePosition3) {
                        val valueFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameStartTransition + totalFrameForDetails * 2, indexFrameStartTransition + totalFrameForDetails * 3, 100f, 180f
                        )
                        matrixColorFilter.set(
                            floatArrayOf(
                                1f, 0f, 0f, 0f, valueFrame,
                                0f, 1f, 0f, 0f, valueFrame,
                                0f, 0f, 1f, 0f, valueFrame,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                    // Fourth pulse: the offset eases from −50 to 200. Negative offsets darken the
                    // image before it brightens again.
                    if (indexFrame in framePosition4) {
                        val valueFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameStartTransition + totalFrameForDetails * 3, indexFrameStartTransition + totalFrameForDetails * 4, -50f, 200f, easingInterpolator
                        )
                        matrixColorFilter.set(
                            floatArrayOf(
                                1f, 0f, 0f, 0f, valueFrame,
                                0f, 1f, 0f, 0f, valueFrame,
                                0f, 0f, 1f, 0f, valueFrame,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    }
                    // The final segment absorbs any remainder of the length, since it runs to
                    // indexFrameEndTransition.
                    if (indexFrame in framePosition5) {
                        val valueFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameStartTransition + totalFrameForDetails * 4, indexFrameEndTransition, 220f, 0f
                        )
                        matrixColorFilter.set(
                            floatArrayOf(
                                1f, 0f, 0f, 0f, valueFrame,
                                0f, 1f, 0f, 0f, valueFrame,
                                0f, 0f, 1f, 0f, valueFrame,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                        // Only this last segment shows the second photo, starting at an offset of
                        // 220 and fading its brightness down to normal.
                        canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                    }
                }
            }
            // Brightens the first photo toward white over the first two thirds, then brings the
            // second photo down from that brightness over the last third. Both bitmaps are
            // dereferenced with !! and must be present.
            TypeTransitionBasic.BLANCH -> {
                // With 30 frames the split is at end − 10. Any frame outside the first range,
                // including one before the start, takes the else branch.
                if (indexFrame in indexFrameStartTransition..(indexFrameEndTransition - totalFrameForTransition / 3)) {
                    val valueFrame =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameStartTransition, indexFrameEndTransition - totalFrameForTransition / 3, 0f, 240f
                        )
                    val matrixColorFilter = ColorMatrix()
                    matrixColorFilter.set(
                        floatArrayOf(
                            1f, 0f, 0f, 0f, valueFrame,
                            0f, 1f, 0f, 0f, valueFrame,
                            0f, 0f, 1f, 0f, valueFrame,
                            0f, 0f, 0f, 1f, 0f
                        )
                    )
                    paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                    // The offset climbs from 0 to 240, washing the outgoing photo almost to white.
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                } else {
                    // The second stage starts at the same 240 the first ended on, so the switch of
                    // photos happens under a near-white image.
                    val valueFrame =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameEndTransition - totalFrameForTransition / 3, indexFrameEndTransition, 240f, 0f
                        )
                    val matrixColorFilter = ColorMatrix()
                    matrixColorFilter.set(
                        floatArrayOf(
                            1f, 0f, 0f, 0f, valueFrame,
                            0f, 1f, 0f, 0f, valueFrame,
                            0f, 0f, 1f, 0f, valueFrame,
                            0f, 0f, 0f, 1f, 0f
                        )
                    )
                    paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                    // At offset 0 on the last frame, the second photo is drawn with its own
                    // colours.
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
            }
            // Draws the second photo washed toward white and fading to normal, with the first
            // photo on top fading out over the whole transition. Both bitmaps must be non-null.
            TypeTransitionBasic.SUPERIMPOSE -> {
                // The brightness offset runs from 255 at the start down to 0 at the end.
                val valueFrame =
                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameEndTransition, 255f, 0f)
                val matrixColorFilter = ColorMatrix()
                matrixColorFilter.set(
                    floatArrayOf(
                        1f, 0f, 0f, 0f, valueFrame,
                        0f, 1f, 0f, 0f, valueFrame,
                        0f, 0f, 1f, 0f, valueFrame,
                        0f, 0f, 0f, 1f, 0f
                    )
                )
                paint.colorFilter = ColorMatrixColorFilter(matrixColorFilter)
                // The incoming photo goes first so the outgoing photo can cover it.
                canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                // Same range and end values as the brightness offset, so the outgoing photo's
                // opacity and the incoming wash fall together.
                val alphaValue =
                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameEndTransition, 255f, 0f)
                val paintSuperimpose = Paint()
                paintSuperimpose.alpha = alphaValue.toInt()
                // A fresh paint keeps the colour filter just set on the shared paint off the
                // outgoing photo.
                canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paintSuperimpose)
            }
            // Blends sharp photos with pre-blurred copies from a BlurBasic entry: blur builds on
            // the first photo, then the second photo appears as its blur and the first's blur
            // clear. This branch does not clear canvasTransition first.
            TypeTransitionBasic.BLUR -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    // Without an entry for this photo's id, nothing is drawn for the frame.
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        MyLog.d("tester", "BLUR")
                        val value = hashMapObjectData[idItemPhoto]
                        // The cast throws ClassCastException if the stored entry is of another
                        // type.
                        value as BlurBasic
                        // These locals hide the fields of the same name. In this branch the plain
                        // names mean the blurred copies, and this.bitmapFirst or this.bitmapSecond
                        // mean the sharp photos.
                        val bitmapFirst = value.bmBlurF!!
                        val bitmapSecond = value.bmBlurS!!
                        val halfTotalFrame = totalFrameForTransition / 2
                        // With start 100 and 40 frames, the first stage covers 100..120 inclusive,
                        // and the middle frame belongs to it.
                        val rangeFrameFirst = indexFrameStartTransition..(indexFrameStartTransition + halfTotalFrame)

                        if (indexFrame in rangeFrameFirst) {
                            val alpha =
                                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameStartTransition + totalFrameForTransition / 2, 0f, 200f)
                            paint.alpha = alpha.toInt()
                            // The sharp first photo is drawn with a null paint, so it is
                            // unaffected by the shared paint's alpha or filter.
                            canvasTransition!!.drawBitmap(this.bitmapFirst!!, matrix, null)
                            // The blurred first copy is laid on top at an alpha rising from 0 to
                            // 200, so the sharp photo never fully disappears.
                            canvasTransition!!.drawBitmap(bitmapFirst, matrix, paint)
                        } else {
                            // The blurred second fades from 200 to 0 over the last quarter. In the
                            // example that quarter starts at frame 130. Its value for frames
                            // 121..129, before that range, is whatever getValueByRangeFrame
                            // returns outside its range.
                            val alphaSecondBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame, indexFrameStartTransition + (totalFrameForTransition * 0.75).toInt(), indexFrameEndTransition, 200f, 0f
                            )
                            // The sharp second photo fades in from 0 to 255 across the whole
                            // second half.
                            val alphaSecond =
                                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition + totalFrameForTransition / 2, indexFrameEndTransition, 0f, 255f)

                            // Frames from the middle to the three-quarter point, 120..130 in the
                            // example, also get the blurred first photo on top.
                            val rangeCheckFirst = (indexFrameStartTransition + totalFrameForTransition / 2)..(indexFrameStartTransition + (totalFrameForTransition * 0.75).toInt())

                            paint.alpha = alphaSecond.toInt()
                            // The sharp incoming photo is drawn first so that both blurred layers
                            // sit over it.
                            canvasTransition!!.drawBitmap(this.bitmapSecond!!, matrix, paint)

                            paint.alpha = alphaSecondBlur.toInt()
                            canvasTransition!!.drawBitmap(bitmapSecond, matrix, paint)

                            // The blurred first photo keeps fading from 200 to 0 here, continuing
                            // from the 200 it reached at the end of the first stage.
                            if (indexFrame in rangeCheckFirst) {
                                val alphaFirst = BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    (indexFrameStartTransition + totalFrameForTransition / 2),
                                    indexFrameStartTransition + (totalFrameForTransition * 0.75).toInt(),
                                    200f,
                                    0f
                                )
                                paint.alpha = alphaFirst.toInt()
                                canvasTransition!!.drawBitmap(bitmapFirst, matrix, paint)
                            }
                        }
                    }
                }
            }
            // Zooms through a point of the blurred first photo, then brings the blurred second
            // photo in from an enlarged scale, compositing through the offscreen canvas held by
            // the photo's Infinite2 entry. Nothing beyond the black fill is drawn without that
            // entry.
            TypeTransitionBasic.INFINITE2 -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val value = hashMapObjectData[idItemPhoto]
                        // The cast throws ClassCastException if the stored entry is of another
                        // type.
                        value as Infinite2
                        // Called before anything is drawn into canvasTmp this frame.
                        value.clearCanvas()

                        // Chooses between the deep zoom on midScale (true) and the gentler zoom
                        // about the canvas centre (false).
                        val hasEyes = value.hasEyes
                        val bitmapTmp = value.bitmapTmp!!
                        val canvasTmp = value.canvasTmp!!
                        val midle = value.midScale!!
                        val bitmapSecond = value.bitmapSecondBlur!!
                        val bitmapFirst = value.bitmapFirstBlur!!

                        val bitmapBlur = value.bitmapBlur!!
                        // With 40 frames, the second-half effects start 20 frames after the
                        // transition start.
                        val halfTotalTransition = totalFrameForTransition / 2
                        // A local QUAD_OUT interpolator, independent of the shared
                        // easingInterpolator.
                        val interpolator = EasingInterpolator(Ease.QUAD_OUT)

                        if (hasEyes) {
                            MyLog.d("tester", "true ")
                            val midScaleLocation = canvasTransition!!.width / 2f to canvasTransition!!.height / 2f
                            val endScale = PointF(midScaleLocation.first, midScaleLocation.second)

                            // The zoom grows from 1 to 35 with QUAD_OUT over the whole transition.
                            val scaleBigger =
                                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameEndTransition, 1f, 35f, interpolator)
                            val alphaBitmapFirst =
                                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 255f, 0f)

                            val alphaBitmapBig = Paint().apply {
                                alpha = alphaBitmapFirst.toInt()
                            }

                            // The translation grows from 0 to (canvas centre x − midScale.x/2,
                            // canvas centre y − midScale.y) as the transition runs.
                            val tranXFirst = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame, indexFrameStartTransition, indexFrameEndTransition, 0f, (endScale.x - midle.x / 2)
                            )
                            val tranYFirst = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame, indexFrameStartTransition, indexFrameEndTransition, 0f, (endScale.y - midle.y)
                            )
                            // Translating first and then scaling about the translated midScale
                            // point keeps that point fixed on screen at each frame's offset, while
                            // the image around it expands.
                            val matrsScale1 = Matrix()
                            matrsScale1.setTranslate(tranXFirst, tranYFirst)
                            matrsScale1.postScale(
                                scaleBigger, scaleBigger, (midle.x + tranXFirst), (midle.y + tranYFirst)
                            )

                            // The zoomed first copy goes into canvasTmp, not canvasTransition, so
                            // the XOR hole cut later applies only to it.
                            canvasTmp.drawBitmap(bitmapFirst, matrsScale1, paint)
                            // The incoming photo and the widening hole appear only from the middle
                            // frame on.
                            if (indexFrame in (indexFrameStartTransition + halfTotalTransition)..indexFrameEndTransition) {
                                // The blurred second photo shrinks from 6 times to its normal size
                                // with QUAD_OUT.
                                val scale =
                                    BaseCalculatorAnimation.getValueByRangeFrame(
                                        indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 6f, 1f, interpolator
                                    )
                                // This value scales bitmapBlur, the mask, from 0 to 8 times around
                                // the canvas centre.
                                val scaleAlpha =
                                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 0f, 8f)
                                //alpha
                                val alphaScale =
                                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 0f, 255f)
                                val alphaBitmap =
                                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 50f, 255f)

                                // The translate centres a rectangle the size of the sharp second
                                // photo on the canvas. The scale is then pivoted on that
                                // rectangle's centre, the canvas centre, so the shrink stays
                                // centred.
                                val matrSmall = Matrix()
                                // positioned by the size of the original second bitmap, not the blurred one
                                val offset = (canvasTransition!!.width / 2f - this.bitmapSecond!!.width / 2f) to (canvasTransition!!.height / 2f - this.bitmapSecond!!.height / 2f)
                                val startPoint = PointF(offset.first, offset.second)
                                matrSmall.setTranslate(startPoint.x, startPoint.y)
                                matrSmall.postScale(
                                    scale,
                                    scale,
                                    (startPoint.x + (this.bitmapSecond!!.width / 2f)),
                                    (startPoint.y + (this.bitmapSecond!!.height / 2f))
                                )
                                val alphaBitmapBigSmall = Paint()
                                alphaBitmapBigSmall.alpha = alphaBitmap.toInt()

                                val paintAlpha = Paint()
                                paintAlpha.apply {
                                    // XOR at an alpha rising from 0 to 255 erases the zoomed first
                                    // image wherever the mask is opaque, opening a growing hole in
                                    // canvasTmp.
                                    xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                                    alpha = alphaScale.toInt()
                                }

                                // The mask is centred on the canvas before being scaled about that
                                // same centre.
                                val matrSmallScale = Matrix()
                                matrSmallScale.setTranslate(
                                    endScale.x - (bitmapBlur.width / 2f),
                                    endScale.y - (bitmapBlur.height / 2f)
                                )
                                matrSmallScale.postScale(
                                    scaleAlpha,
                                    scaleAlpha,
                                    endScale.x,
                                    endScale.y
                                )
                                // The mask is drawn into canvasTmp so it cuts only the zoomed
                                // first layer.
                                canvasTmp.drawBitmap(bitmapBlur, matrSmallScale, paintAlpha)
                                // The second photo goes onto canvasTransition before bitmapTmp is
                                // composited at the end. It sits beneath the first layer and shows
                                // through the hole.
                                canvasTransition!!.drawBitmap(bitmapSecond, matrSmall, alphaBitmapBigSmall)
                            }
                        } else {
                            // Without the flag, the first photo simply grows to twice its size
                            // about the canvas centre while fading out.
                            MyLog.d("tester", "false ")
                            val midScaleLocation = canvasTransition!!.width / 2f to canvasTransition!!.height / 2f
                            val endScale = PointF(midScaleLocation.first, midScaleLocation.second)
                            // The scale runs linearly from 1 to 2 over the whole transition,
                            // without easing.
                            val scale =
                                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameEndTransition, 1f, 2f)
                            val alphaBitmapFirst =
                                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition, indexFrameEndTransition, 255f, 0f)
                            val matrsScale1 = Matrix()
                            // setScale with the canvas centre as pivot keeps the zoom centred.
                            matrsScale1.setScale(scale, scale, endScale.x, endScale.y)

                            val alphaBitmapBig = Paint()
                            alphaBitmapBig.alpha = alphaBitmapFirst.toInt()

                            // From the middle frame on, the second photo settles from 2 times to
                            // normal size while its alpha rises from 50 to 255.
                            if (indexFrame in (indexFrameStartTransition + halfTotalTransition)..indexFrameEndTransition) {
                                val scale1 =
                                    BaseCalculatorAnimation.getValueByRangeFrame(
                                        indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 2f, 1f
                                    )
                                //alpha
                                val alphaBitmap =
                                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStartTransition + halfTotalTransition, indexFrameEndTransition, 50f, 255f)


                                val matrSmall = Matrix()
                                matrSmall.setScale(scale1, scale1, endScale.x, endScale.y)

                                val alphaBitmapBigSmall = Paint()
                                alphaBitmapBigSmall.alpha = alphaBitmap.toInt()
                                // The second photo is drawn into canvasTmp before the first, so
                                // the fading first photo stays on top of it.
                                canvasTmp.drawBitmap(bitmapSecond, matrSmall, alphaBitmapBigSmall)
                            }
                            // The first photo is drawn on every frame of this path, including the
                            // first half when no second photo is drawn.
                            canvasTmp.drawBitmap(bitmapFirst, matrsScale1, alphaBitmapBig)
                        }
                        // The offscreen layer is composited with the shared paint, so any alpha,
                        // colour filter or transfer mode it still carries applies to the whole
                        // result.
                        canvasTransition!!.drawBitmap(bitmapTmp, Matrix(), paint)
                    }
                }
            }
            else -> {}
        }
    }

}
