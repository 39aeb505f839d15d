/*
 * Renders two animated transitions of one photo into an offscreen bitmap and hands that bitmap to
 * a callback. init must run first. createBitmap crops a centered square from the photo into
 * mBmScaleOrigin and wraps an empty full-size bitmap, mBmAnim, in mCanvasDraw. Each
 * onDrawBitmapAngle call clears that canvas, resets mMatrixOrigin and draws the square centered
 * with a frame-driven canvas scale; for part of the range it also sets a four-corner perspective
 * warp into mMatrixOrigin. It then fills the caller's matrix with placement, scale and rotation
 * before returning mBmAnim. Both draw methods share the same bitmap, canvas and matrix, so each
 * call replaces what the previous one drew.
 */
package g3.version2.photos.transform.object3d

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

open class ObjectDataTransformAngle1 : BaseObjectTransformPhoto() {

    //hieu ung drop zoom -> xoay
    fun onDrawBitmapAngle1(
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
        onDrawSuccess: (bitmap: Bitmap, alphaCurrent: Int) -> Unit
    ) {
        // These local copies read the lateinit fields, which throws if init never created the
        // bitmaps, for example when the photo had no bitmapDraw.
        val mBmAnim = this.mBmAnim
        val mCanvasDraw = this.mCanvasDraw

        // The matrix is reset and the canvas wiped before any drawing. Because of this order, a
        // frame outside the range leaves mBmAnim fully transparent, and a first-half frame carries
        // no warp left over from an earlier call.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // first half of the frames: zoom, second half: perspective distortion
        val numberFrameAngle = (totalFrame / 100f * 50).toInt()
        val frameStartAngle = frameStart
        // Worked example: totalFrame 30 and frameStart 10 give numberFrameAngle 15, frameEndAngle
        // 25 and frameEndZoom 40. Odd totals truncate, so 31 also gives 15.
        val frameEndAngle = frameStartAngle + numberFrameAngle
        val frameEndZoom = frameStartAngle + totalFrame

        if (frameStartAngle <= indexFrame && indexFrame <= frameEndZoom) {
            // The scale factor is requested from getValueByRangeFrame between 2f and 1f with
            // cubic-out easing, over the first half only; after frameEndAngle it stays 1f.
            val scaleValue: Float = if (frameStartAngle <= indexFrame && indexFrame <= frameEndAngle) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStartAngle,
                    frameEndAngle,
                    2f,
                    1f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                1f
            }

            mCanvasDraw.save()
            if (frameStartAngle <= indexFrame && indexFrame <= frameEndAngle) {
                // The pivot is the center of the bitmap argument, not of mBmAnim.
                mCanvasDraw.scale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            }
            // This centers the square crop inside mBmAnim along its longer side. For 1920x1080 the
            // square side is 1080, so the shift is (1920-1080)/2 = 420 px in x.
            if (mBmAnim.width >= mBmAnim.height) {
                mCanvasDraw.translate((mBmAnim.width - mBmAnim.height) / 2f, 0F)
            } else {
                mCanvasDraw.translate(0F, (mBmAnim.height - mBmAnim.width) / 2f)
            }


            //hieu ung xoay
            if (frameEndAngle <= indexFrame && indexFrame <= frameEndZoom) {
                // The warp runs over the second half. frameEndAngle itself falls in both ranges,
                // so that frame gets both the scale and the start of the warp. The displacement
                // ceiling is an eighth of mBmAnim's width, for example 240 px for width 1920.
                val maxSize = mBmAnim.width / 8f
                val valueLeft =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameEndAngle,
                        frameEndZoom,
                        0f,
                        maxSize,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                val valueRight =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameEndAngle,
                        frameEndZoom,
                        0f,
                        maxSize,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                // Maps the square's corners (top-left, top-right, bottom-right, bottom-left) to a
                // skewed quad; with four point pairs, setPolyToPoly yields a perspective matrix.
                // With v as the shared displacement: top-left moves right v and up v, top-right
                // moves right v/2 and down v/2, bottom-right moves in by 1.8v and up 2v, and
                // bottom-left moves left v/2 and up v/2. The boolean result is not checked.
                mMatrixOrigin.setPolyToPoly(
                    floatArrayOf(
                        0.0f,
                        0.0f,
                        mBmScaleOrigin.width.toFloat(),
                        0.0f,
                        mBmScaleOrigin.width.toFloat(),
                        mBmScaleOrigin.height.toFloat(),
                        0.0f,
                        mBmScaleOrigin.height.toFloat()
                    ), 0,
                    floatArrayOf(
                        0f + valueRight,
                        0f - valueLeft,

                        mBmScaleOrigin.width.toFloat() + (valueRight / 2f),
                        0f + (valueLeft / 2f),

                        mBmScaleOrigin.width.toFloat() - (valueRight * 1.8f),
                        mBmScaleOrigin.height.toFloat() - (valueLeft * 2f),

                        0f - (valueRight / 2f),
                        mBmScaleOrigin.height.toFloat() - (valueLeft / 2f),
                    ),
                    0,
                    4
                )
            }

            // The square is drawn through mMatrixOrigin, which stays the identity unless the warp
            // was set above. The restore then pops the scale and the centering translation.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaint)
            mCanvasDraw.restore()
        }


        // The caller's matrix is filled on every call, in range or not. It translates to
        // valPointCurrent, then scales and rotates about the center of bitmap placed there, so
        // scale is applied before rotation.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + (bitmap.width / 2f)
        val pivotY = valPointCurrent.y + (bitmap.height / 2f)
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)
        // This pops the save made right after clearing, which keeps the save stack balanced
        // whether or not the in-range branch ran.
        mCanvasDraw.restore()

        // mBmAnim is the same object on every call, so a receiver that keeps it will see later
        // frames overwrite it.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    //hieu ung rotation max -> zoom drop
    fun onDrawBitmapAngle2(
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
        onDrawSuccess: (bitmap: Bitmap, alphaCurrent: Int) -> Unit
    ) {
        // Same flow as onDrawBitmapAngle1 with the phases reversed: the scale covers the whole
        // range and the warp only the first half.
        val mBmAnim = this.mBmAnim
        val mCanvasDraw = this.mCanvasDraw

        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // distortion runs over the first half, the zoom over all frames
        val numberFrameAngle = (totalFrame / 100f * 50).toInt()
        val frameStartAngle = frameStart
        val frameEndAngle = frameStartAngle + numberFrameAngle
        val frameEndZoom = frameStartAngle + totalFrame

        if (frameStartAngle <= indexFrame && indexFrame <= frameEndZoom) {
            val scaleValue: Float = if (frameStartAngle <= indexFrame && indexFrame <= frameEndZoom) {
                // The scale is requested between 1f and 0f with cubic-in easing over the full
                // range, so by frameEndZoom the square is scaled toward nothing.
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStartAngle,
                    frameEndZoom,
                    1f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            } else {
                1f
            }

            mCanvasDraw.save()
            if (frameStartAngle <= indexFrame && indexFrame <= frameEndZoom) {
                mCanvasDraw.scale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            }
            if (mBmAnim.width >= mBmAnim.height) {
                mCanvasDraw.translate((mBmAnim.width - mBmAnim.height) / 2f, 0F)
            } else {
                mCanvasDraw.translate(0F, (mBmAnim.height - mBmAnim.width) / 2f)
            }


            //hieu ung xoay
            if (frameStartAngle <= indexFrame && indexFrame <= frameEndAngle) {
                // The warp displacement is requested from maxSize down to 0f with cubic-out easing
                // over the first half. After frameEndAngle no warp is set, and the square is drawn
                // with only the scale applied.
                val maxSize = mBmAnim.width / 8f
                val valueLeft =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStartAngle,
                        frameEndAngle,
                        maxSize,
                        0f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                val valueRight =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStartAngle,
                        frameEndAngle,
                        maxSize,
                        0f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                // The corner offsets differ from onDrawBitmapAngle1: top-left moves right 3.5v and
                // down 2v, top-right moves right v and down 1.5v, bottom-right moves in by 2.5v
                // and up v, and bottom-left moves left 1.5v and up 2v.
                mMatrixOrigin.setPolyToPoly(
                    floatArrayOf(
                        0.0f,
                        0.0f,
                        mBmScaleOrigin.width.toFloat(),
                        0.0f,
                        mBmScaleOrigin.width.toFloat(),
                        mBmScaleOrigin.height.toFloat(),
                        0.0f,
                        mBmScaleOrigin.height.toFloat()
                    ), 0,
                    floatArrayOf(
                        0f + (valueRight * 3.5f),
                        0f + (valueLeft * 2f),

                        mBmScaleOrigin.width.toFloat() + valueRight,
                        0f + (valueLeft * 1.5f),

                        mBmScaleOrigin.width.toFloat() - (valueRight * 2.5f),
                        mBmScaleOrigin.height.toFloat() - (valueLeft),

                        0f - (valueRight * 1.5f),
                        mBmScaleOrigin.height.toFloat() - (valueLeft * 2f),
                    ),
                    0,
                    4
                )
            }

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaint)
            mCanvasDraw.restore()
        }


        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + (bitmap.width / 2f)
        val pivotY = valPointCurrent.y + (bitmap.height / 2f)
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)
        mCanvasDraw.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * mBmAnim is both the canvas target and the output, and it is sized like the source photo, not
     * like the square crop.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    private val mPaint = Paint()
    lateinit var mMatrixOrigin: Matrix
    /**
     * mBmScaleOrigin is an immutable centered square cut from the photo, with a side equal to the
     * shorter photo dimension.
     */
    lateinit var mBmScaleOrigin: Bitmap


    fun clearCanvas(): Canvas {
        // CLEAR mode zeroes every pixel, whatever color is passed.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * initMatrix runs before createBitmap. If bitmapDraw is null, only the paint and the matrix
     * get set.
     */
    override fun init(itemPhoto: ItemPhoto) {
        mPaint.isAntiAlias = true
        initMatrix()
        createBitmap(itemPhoto)
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * setTranslate(0f, 0f) replaces the reset matrix with the identity again, so an identity
     * matrix is returned.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    protected open fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        // The output is a blank ARGB_8888 bitmap at the photo's full size.
        mBmAnim = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)

        // Worked example of the centered square crop: 1920x1080 gives an x offset of 960-540 = 420
        // and a side of 1080, while 1080x1920 gives a y offset of 420.
        val firstScale: Bitmap = if (bitmapDraw.width >= bitmapDraw.height) {
            Bitmap.createBitmap(
                bitmapDraw,
                (bitmapDraw.width / 2) - (bitmapDraw.height / 2),
                0,
                bitmapDraw.height,
                bitmapDraw.height
            )
        } else {
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                (bitmapDraw.height / 2) - (bitmapDraw.width / 2),
                bitmapDraw.width,
                bitmapDraw.width
            )
        }
        // clone the firstScale for original position
        mBmScaleOrigin = firstScale.copy(firstScale.config, false)
        // The canvas writes into mBmAnim, so everything drawn on mCanvasDraw ends up in the bitmap
        // passed to onDrawSuccess.
        mCanvasDraw = Canvas(mBmAnim)
    }
}
