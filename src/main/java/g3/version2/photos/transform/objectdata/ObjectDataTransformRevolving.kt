/*
 * Animates a photo by cutting it into four quadrant bitmaps and redrawing them every frame into
 * one reused buffer. init must run before any draw call, since initMatrix creates the matrices
 * that createBitmap then uses while it allocates the buffer, its canvas and the four crops. Each
 * onDrawBitmapRevolving call resets the quadrant matrices to their corners, clears the buffer,
 * draws the quadrants with angles and scales taken from the frame position, fills the caller's
 * matrix, and passes the buffer and alpha to the callback. The first variant spins the pieces from
 * 0° toward ±90° while settling their scale from 1.5 to 1; the second turns them from ±90° back to
 * 0° and then shrinks them toward the image centre.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import kotlin.math.roundToInt

class ObjectDataTransformRevolving : BaseObjectTransformPhoto() {
    /**
     * End angles in degrees for variant 1; the top-left and bottom-right pieces share the positive
     * angle, the other diagonal the negative one.
     */
    val maxRotateTopLeft = 90F
    val maxRotateTopRight = -90F
    var mHalfWidth = 0
    var mHalfHeight = 0
    /**
     * Output buffer reused on every call: callers get the same instance each frame, and the next
     * draw overwrites it.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmTopLeft: Bitmap
    lateinit var mBmTopRight: Bitmap
    lateinit var mBmBottomLeft: Bitmap
    lateinit var mBmBottomRight: Bitmap
    lateinit var mMatrixTopLeft: Matrix
    lateinit var mMatrixTopRight: Matrix
    lateinit var mMatrixBottomLeft: Matrix
    lateinit var mMatrixBottomRight: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixOrigin: Matrix
    var mQuarterWidth = 0F
    var mQuarterHeight = 0F

    /**
     * Traced with totalFrame 50 and frameStart 0: factorDuration 0.5, the scale settles over
     * frames 0..30, rotation stays 0 through frame 5, then follows the 0..50 range. Outside
     * frameStart..frameStart+totalFrame no quadrant is drawn, so the callback receives the cleared
     * buffer.
     */
    fun onDrawBitmapRevolving1(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (Bitmap, alpha: Int) -> Unit
    ) {
        // Matrices and buffer are reset before drawing so nothing from the previous frame carries
        // over.
        mMatrixOrigin.reset()
        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
        val factorDuration = totalFrame / 100f
        val frameHalfRotate = frameStart + (60 * factorDuration).toInt()
        val frameEndRotateV1 = frameStart + (10 * factorDuration).toInt()
        val frameEndRotateV2 = frameStart + totalFrame
        if (frameStart <= indexFrame && indexFrame <= frameEndRotateV2) {
            val valScaleHalfRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, frameStart, frameHalfRotate, 1.5f, 1.0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
            )
            val valRotateTopLeft: Float
            val valRotateTopRight: Float
            // no rotation during the first tenth of the range
            if (frameStart <= indexFrame && indexFrame <= frameEndRotateV1) {
                valRotateTopLeft = 0f
                valRotateTopRight = 0f
            } else {
                // The interpolation still spans frameStart..frameEndRotateV2, not
                // frameEndRotateV1..frameEndRotateV2.
                valRotateTopLeft = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameEndRotateV2, 0f, maxRotateTopLeft, EasingInterpolator(
                        Ease.EASE_IN_EXPO
                    )
                )
                valRotateTopRight = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameEndRotateV2, 0f, maxRotateTopRight, EasingInterpolator(
                        Ease.EASE_IN_EXPO
                    )
                )
            }

            // bottom right
            mCanvasDraw.save()
            // Canvas rotate followed by scale means each piece is first scaled about the whole
            // bitmap centre, then rotated about its own quadrant centre, here (3/4 width, 3/4
            // height). Pivots come from the bitmap parameter, so they match the crops only when it
            // has the size of the photo passed to init.
            mCanvasDraw.rotate(valRotateTopLeft, bitmap.width / 2f + bitmap.width / 4f, bitmap.height / 2f + bitmap.height / 4f)
            mCanvasDraw.scale(valScaleHalfRotate, valScaleHalfRotate, bitmap.width / 2f, bitmap.height / 2f)
            // Pieces are painted bottom-right, bottom-left, top-right, top-left, so where they
            // overlap the later ones cover the earlier ones.
            mCanvasDraw.drawBitmap(mBmBottomRight, mMatrixBottomRight, mPaintOrigin)
            mCanvasDraw.restore()
            // bottom left
            mCanvasDraw.save()
            mCanvasDraw.rotate(valRotateTopRight, bitmap.width / 4f, bitmap.height / 2f + bitmap.height / 4f)
            mCanvasDraw.scale(valScaleHalfRotate, valScaleHalfRotate, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmBottomLeft, mMatrixBottomLeft, mPaintOrigin)
            mCanvasDraw.restore()

            // top right
            mCanvasDraw.save()
            mCanvasDraw.rotate(valRotateTopRight, bitmap.width / 2f + bitmap.width / 4f, bitmap.height / 4f)
            mCanvasDraw.scale(valScaleHalfRotate, valScaleHalfRotate, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmTopRight, mMatrixTopRight, mPaintOrigin)
            mCanvasDraw.restore()
            // top left
            mCanvasDraw.save()
            mCanvasDraw.rotate(valRotateTopLeft, bitmap.width / 4f, bitmap.height / 4f)
            mCanvasDraw.scale(valScaleHalfRotate, valScaleHalfRotate, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmTopLeft, mMatrixTopLeft, mPaintOrigin)
            mCanvasDraw.restore()
        }
        // The caller's matrix receives the placement: translate to valPointCurrent, then scale and
        // rotate about the bitmap centre at that position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(scaleXCurrent, scaleYCurrent, valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y + bitmap.height / 2f)
        matrix.postRotate(rotateCurrent, valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y + bitmap.height / 2f)
        // Balances the save made right after clearing.
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * Traced with totalFrame 50 and frameStart 0: frameHalfRotate 30, frameEndRotateV1 30-20 = 10,
     * frameEndRotateV2 50. Angles go from ∓90 to 0 over frames 0..30, and the scale holds 1 until
     * frame 10 and then falls from 1 to 0 by frame 50.
     */
    fun onDrawBitmapRevolving2(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (Bitmap, alpha: Int) -> Unit
    ) {
        mMatrixOrigin.reset()
        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
        val factorDuration = totalFrame / 100f
        val frameHalfRotate = frameStart + (60 * factorDuration).toInt()
        // Counted back from frameHalfRotate, so rounding of the two truncated terms can move it
        // one frame from 20% of totalFrame.
        val frameEndRotateV1 = frameHalfRotate - (40 * factorDuration).toInt()
        val frameEndRotateV2 = frameStart + totalFrame
        if (frameStart <= indexFrame && indexFrame <= frameEndRotateV2) {
            val valRotateBottomRight = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, frameStart, frameHalfRotate, -90f, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
            )
            val valRotateBottomLeft = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, frameStart, frameHalfRotate, 90f, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
            )
            val valScaleHalfRotate: Float
            if (frameEndRotateV1 <= indexFrame && indexFrame <= frameEndRotateV2) {
                valScaleHalfRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameEndRotateV1,
                    frameEndRotateV2,
                    1f,
                    0f,
                    EasingInterpolator(Ease.EASE_IN_EXPO)
                )
            } else {
                valScaleHalfRotate = 1f
            }

            // bottom right
            mCanvasDraw.save()
            // Pre operations act in the piece's own coordinates after its corner translate: the
            // point is scaled first, then rotated about the piece centre (quarter width, quarter
            // height). This works only because the matrices were reset above; otherwise the pre
            // operations would pile up across frames.
            mMatrixBottomRight.preRotate(valRotateBottomRight, mQuarterWidth, mQuarterHeight)
            // Each scale pivot is the piece corner that touches the image centre: (0,0) here,
            // (half width, 0) for bottom-left, (0, half height) for top-right, (half width, half
            // height) for top-left, so all four shrink toward the centre.
            mMatrixBottomRight.preScale(valScaleHalfRotate, valScaleHalfRotate, 0f, 0f)
            mCanvasDraw.drawBitmap(mBmBottomRight, mMatrixBottomRight, mPaintOrigin)
            mCanvasDraw.restore()

            // bottom left
            mCanvasDraw.save()
            mMatrixBottomLeft.preRotate(valRotateBottomLeft, mQuarterWidth, mQuarterHeight)
            mMatrixBottomLeft.preScale(valScaleHalfRotate, valScaleHalfRotate, mHalfWidth.toFloat(), 0f)
            mCanvasDraw.drawBitmap(mBmBottomLeft, mMatrixBottomLeft, mPaintOrigin)
            mCanvasDraw.restore()

            // top right
            mCanvasDraw.save()
            // Top-right shares the bottom-left angle and top-left shares the bottom-right angle,
            // so diagonal pieces turn the same way.
            mMatrixTopRight.preRotate(valRotateBottomLeft, mQuarterWidth, mQuarterHeight)
            mMatrixTopRight.preScale(valScaleHalfRotate, valScaleHalfRotate, 0f, mHalfHeight.toFloat())
            mCanvasDraw.drawBitmap(mBmTopRight, mMatrixTopRight, mPaintOrigin)
            mCanvasDraw.restore()

            // top left
            mCanvasDraw.save()
            mMatrixTopLeft.preRotate(valRotateBottomRight, mQuarterWidth, mQuarterHeight)
            mMatrixTopLeft.preScale(valScaleHalfRotate, valScaleHalfRotate, mHalfWidth.toFloat(), mHalfHeight.toFloat())
            mCanvasDraw.drawBitmap(mBmTopLeft, mMatrixTopLeft, mPaintOrigin)
            mCanvasDraw.restore()
        }
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(scaleXCurrent, scaleYCurrent, valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y + bitmap.height / 2f)
        matrix.postRotate(rotateCurrent, valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y + bitmap.height / 2f)
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * If the photo has no bitmapDraw, createBitmap returns early and the buffer, crops and paint
     * stay uninitialised, so the draw methods must not be called.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)
        mCanvasDraw = Canvas(mBmAnim)
        // roundToInt rounds .5 up, so for width 101 the half is 51 and the right crop starts at x
        // 50; the two halves then share one column. mQuarterWidth is 25.5, the centre of a
        // 51-pixel piece.
        mHalfWidth = (bitmapDraw.width / 2f).roundToInt()
        mHalfHeight = (bitmapDraw.height / 2f).roundToInt()
        mQuarterWidth = mHalfWidth / 2f
        mQuarterHeight = mHalfHeight / 2f
        // tren trai
        mBmTopLeft = Bitmap.createBitmap(bitmapDraw, 0, 0, mHalfWidth, mHalfHeight)
        // tren phai
        mBmTopRight = Bitmap.createBitmap(bitmapDraw, bitmapDraw.width - mHalfWidth, 0, mHalfWidth, mHalfHeight)
        // duoi trai
        mBmBottomLeft = Bitmap.createBitmap(bitmapDraw, 0, bitmapDraw.height - mHalfHeight, mHalfWidth, mHalfHeight)
        // duoi phai
        mBmBottomRight = Bitmap.createBitmap(bitmapDraw, bitmapDraw.width - mHalfWidth, bitmapDraw.height - mHalfHeight, mHalfWidth, mHalfHeight)
        // Needs mMatrixOrigin from initMatrix, which is why init calls initMatrix first.
        mMatrixOrigin.setTranslate(0f, 0f)
        mPaintOrigin = Paint()
        // Filtering smooths the pieces when they are drawn rotated or scaled.
        mPaintOrigin.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixTopLeft = Matrix()
        mMatrixTopRight = Matrix()
        mMatrixBottomLeft = Matrix()
        mMatrixBottomRight = Matrix()
        mMatrixTopLeft.reset()
        mMatrixTopRight.reset()
        mMatrixBottomLeft.reset()
        mMatrixBottomRight.reset()
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode sets every pixel to fully transparent rather than blending a colour over the
        // old frame.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun resetMatrixTopLeft(): Matrix {
        mMatrixTopLeft.reset()
        mMatrixTopLeft.setTranslate(0f, 0f)
        return mMatrixTopLeft
    }

    fun resetMatrixTopRight(): Matrix {
        mMatrixTopRight.reset()
        // Uses the same offset as the crop in createBitmap, so an unrotated piece lands exactly
        // where it was cut.
        mMatrixTopRight.setTranslate((mBmAnim.width - mHalfWidth).toFloat(), 0f)
        return mMatrixTopRight
    }

    fun resetMatrixBottomLeft(): Matrix {
        mMatrixBottomLeft.reset()
        mMatrixBottomLeft.setTranslate(0f, (mBmAnim.height - mHalfHeight).toFloat())
        return mMatrixBottomLeft
    }

    fun resetMatrixBottomRight(): Matrix {
        mMatrixBottomRight.reset()
        mMatrixBottomRight.setTranslate((mBmAnim.width - mHalfWidth).toFloat(), (mBmAnim.height - mHalfHeight).toFloat())
        return mMatrixBottomRight
    }
}
