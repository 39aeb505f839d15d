/*
 * Builds a rolling photo transition. The photo is tiled with mirrored copies into a larger mosaic,
 * and a blurred twin of that mosaic is made once. On each frame the mosaic is rotated about a side
 * edge and drawn into a buffer the size of the photo. init must run first, because it fills the
 * lateinit bitmaps, canvas, paints and matrix that onDrawBitmap and resetMatrixOrigin read. Each
 * frame the buffer is cleared, the sharp mosaic is drawn under a blur layer whose alpha fades out
 * and then back in, and the finished buffer goes back through the callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformRollInOut2 : BaseObjectTransformPhoto() {

    /**
     * Output buffer with the same size as bitmapDraw; it is reused for every frame rather than
     * allocated per call.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * The side and top/bottom tiles overlap the centre tile by this many pixels so that no gap
     * opens between them. The centre row is drawn last and covers the overlap.
     */
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmOrigin: Bitmap? = itemPhoto.bitmapDraw
        // If bitmapDraw is null, nothing here is assigned and the lateinit fields stay unset, so a
        // later onDrawBitmap throws on first access.
        bmOrigin?.let {
            mBmAnim = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            // FLIP X
            val matrixFlipX = Matrix()
            matrixFlipX.preScale(-1f, 1f)
            val bmOriginFlipX =
                Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrixFlipX, false)
            // FLIP Y
            val matrixFlipY = Matrix()
            matrixFlipY.preScale(1f, -1f)
            val bmOriginFlipY =
                Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrixFlipY, false)
            // FLIP XY
            val matrixFlipXY = Matrix()
            matrixFlipXY.preScale(-1f, -1f)
            val bitmapOriginFlipXY =
                Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrixFlipXY, false)
            // For a 100x80 photo the mosaic is 300x160. The original sits at (100, 40), with its
            // vertical flips at y=-38 above and y=118 below. The columns at x=2 and x=198 hold
            // horizontal flips in the middle row and double flips in the top and bottom rows, so
            // every edge of the original meets its own mirror image.
            val bmScale = Bitmap.createBitmap(it.width * 3, it.height * 2, Bitmap.Config.ARGB_8888)
            val canvasScale = Canvas(bmScale)
            canvasScale.drawBitmap(
                bitmapOriginFlipXY,
                (mDxMerge),
                (-it.height / 2.0f + mDyMerge),
                null
            )
            canvasScale.drawBitmap(
                bitmapOriginFlipXY,
                (it.width * 2.0f - mDxMerge),
                (-it.height / 2.0f + mDyMerge),
                null
            )
            canvasScale.drawBitmap(bmOriginFlipY, it.width.toFloat(), (-it.height / 2.0f + mDyMerge), null)

            canvasScale.drawBitmap(bitmapOriginFlipXY, (mDxMerge), (it.height * 1.5f - mDyMerge), null)
            canvasScale.drawBitmap(
                bitmapOriginFlipXY,
                (it.width * 2.0f - mDxMerge),
                (it.height * 1.5f - mDyMerge),
                null
            )
            canvasScale.drawBitmap(bmOriginFlipY, it.width.toFloat(), (it.height * 1.5f - mDyMerge), null)

            // The middle row is drawn last so the original tile lies on top of the overlapping
            // neighbours.
            canvasScale.drawBitmap(bmOriginFlipX, (mDxMerge), (it.height / 2.0f), null)
            canvasScale.drawBitmap(bmOriginFlipX, (it.width * 2.0f - mDxMerge), (it.height / 2.0f), null)
            canvasScale.drawBitmap(it, it.width.toFloat(), (it.height / 2.0f), null)

            mBmScaleOrigin = bmScale.copy(bmScale.config, true)

            // The whole mosaic is blurred at radius 5 and keeps its size, so under the same matrix
            // the blur layer lines up with the sharp one.
            val bmScaleBlur = Toolkit.blur(bmScale, 5, null)
            mBmScaleOriginBlur =
                bmScaleBlur.copy(bmScaleBlur.config, true) // bm scale origin blur


            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true
            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true
        }
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * initMatrix must come first; resetMatrixOrigin later reuses this Matrix and reads mBmAnim's
     * size.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun onDrawBitmap(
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
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Example: totalFrame=40 and frameStart=100 give fr=0.4, f25=110, f50=120, f75=130 and
        // fEnd=140.
        val fr: Float = totalFrame / 100.0f
        val f50 = frameStart + (50 * fr).toInt()
        val f25 = frameStart + (25 * fr).toInt()
        val f75 = frameStart + (75 * fr).toInt()
        val fEnd = frameStart + totalFrame

        // Outside this range the buffer stays transparent after clearCanvas, but the caller's
        // matrix is still set and the callback still fires.
        if ((indexFrame >= frameStart) && (indexFrame <= fEnd)) {
            val alphaA: Float
            // A frame equal to f25 takes this branch and a frame equal to f75 takes the next. The
            // blur goes from fully opaque at frameStart to 0 at f25, stays off until f75, and
            // returns to 255 at fEnd.
            if (indexFrame in frameStart..f25) {
                alphaA = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    f25,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else if (indexFrame in f25..f75) {
                alphaA = 0f
            } else {
                alphaA = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    f75,
                    fEnd,
                    0f,
                    255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            val rotationCurrent: Float
            // The angle runs from -75 to 0 by f50 and back to -75 by fEnd, so the photo is upright
            // only at the midpoint.
            if ((indexFrame >= frameStart) && (indexFrame <= f50)) {
                rotationCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    f50,
                    -75.0f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                rotationCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    f50,
                    fEnd,
                    0f,
                    -75.0f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }


            mPaintOriginBlur.alpha = alphaA.toInt()

            mCanvasDraw.save()

            // First half pivots on the right edge, second half on the left edge
            if ((indexFrame >= frameStart) && (indexFrame <= f50)) {
                // The pivot uses the width and height of the passed bitmap, so it lands on the
                // buffer's edge only when that bitmap has the size of bitmapDraw.
                mCanvasDraw.rotate(
                    rotationCurrent,
                    bitmap.width.toFloat(),
                    bitmap.height / 2.0f
                )
            } else {
                mCanvasDraw.rotate(
                    rotationCurrent,
                    0.0f,
                    bitmap.height / 2.0f
                )
            }

            // mMatrixOrigin shifts the mosaic by (-w, -h/2), which puts the centre tile on the
            // buffer's origin. Unrotated, the buffer shows only the original; while rotating,
            // mirrored neighbours fill the corners instead of transparency.
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                mPaintOrigin
            )

            // A zero alpha would draw nothing, so the blur pass is skipped.
            if (alphaA > 0) {
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur,
                    mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            // This undoes only the rotation from this frame.
            mCanvasDraw.restore()
        }
        // The caller's matrix is an output: a translation to valPointCurrent, then scale and
        // rotation about the bitmap's centre at that position.
        matrix.setTranslate(valPointCurrent.x + 0, valPointCurrent.y + 0)
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f
        )
        matrix.postRotate(
            rotateCurrent, valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f
        )

        // This pairs with the save before moveNone, so canvas state changed after that point does
        // not carry into the next frame.
        mCanvasDraw.restore()
        // The same mBmAnim instance is passed on each call, and the next call overwrites its
        // pixels.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode zeroes every pixel instead of blending, which the reused buffer needs before
        // each frame.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // For a 100x80 buffer this is a translation of (-100, -40), the negated position of the
        // original tile in the mosaic.
        mMatrixOrigin.setTranslate(mBmAnim.width * -1.0f, -mBmAnim.height / 2.0f)
        return mMatrixOrigin
    }
}
