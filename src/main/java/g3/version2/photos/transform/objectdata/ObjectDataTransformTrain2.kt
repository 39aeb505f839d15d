/*
 * Animates a photo as a horizontally panning strip with a blurred overlay that fades out, then
 * fades back in. init builds a sharp strip and a blurred copy, each made of a mirrored copy, the
 * original, then another mirrored copy. Each onDrawBitmap call clears the shared mBmAnim canvas
 * and draws both strips at the same offset for the current frame. It then fills the caller's
 * matrix and hands mBmAnim to the callback. init must run with a non-null draw bitmap first,
 * because the lateinit fields are only assigned there.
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

class ObjectDataTransformTrain2 : BaseObjectTransformPhoto() {

    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Offsets each mirrored copy a couple of pixels inward so it overlaps the original slightly.
     */
    val mDxMerge = 2f

    /**
     * Pan offsets relative to the base -width/8 translation: mTranX1 is reached at mid-animation
     * and mTranX2 at the end.
     */
    var mTranX1 = 0f
    var mTranX2 = 0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.getBitmapDraw()?.let { bitmap ->
            mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)

            // Mirrored copy placed on both sides of the original to form a wide strip
            val bitmapInvert = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            // Only the first row of height is drawn into; the strip spans x from 2 to about 3w-4.
            val bitmapMerge = Bitmap.createBitmap(bitmap.width * 3, bitmap.height * 3, Bitmap.Config.ARGB_8888)

            Canvas(bitmapMerge).apply {
                drawBitmap(bitmapInvert, mDxMerge, 0f, null)
                drawBitmap(bitmap, bitmap.width.toFloat(), 0f, null)
                drawBitmap(bitmapInvert, 2f * (bitmap.width - mDxMerge), 0f, null)
            }

            mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)
            val bitmapBlur = RadialBlur.horizontalRadialBlur(Toolkit.blur(bitmapMerge, 5), 65, 7, 1.5f)
            mBmScaleOriginBlur = bitmapBlur.copy(bitmapBlur.config, true)
            mCanvasDraw = Canvas(mBmAnim)

            mPaintOrigin = Paint().apply {
                isFilterBitmap = true
            }

            mPaintOriginBlur = Paint().apply {
                alpha = 0xFF
                isFilterBitmap = true
            }
            // With w=800, the base offset is -100 and mTranX1 is -700, so the total is -800 and
            // the original fills the frame exactly at the midpoint; at the end -1540 mostly shows
            // the right mirror.
            mTranX1 = (mBmAnim.width / 8f) * -7
            mTranX2 = mBmAnim.width * -1.8f
        }

    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes the previous frame's pixels, which plain transparent drawing would
        // leave in place.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply {
            reset()
        }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Every frame starts from this base, so the postTranslate below never accumulates across
        // calls.
        mMatrixOrigin.setTranslate((mBmAnim.width / 8f) * -1, 0f)
        return mMatrixOrigin
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float, onDrawSuccess: (bitmap: Bitmap, valueAlpha: Int) -> Unit) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        // Splits the range in half; with totalFrame 30 and frameStart 10, frameStart2 is 25, and
        // frame 25 takes the first branch.
        val frameDuration = totalFrame / 100f * 50
        val frameStart2 = frameStart + frameDuration.toInt()
        // Outside the range nothing is drawn, so the callback receives a fully transparent bitmap.
        if (indexFrame in frameStart..(frameStart + totalFrame)) {
            var transX: Float
            var alphaOrigin: Float
            var scaleBoardX: Float
            if (indexFrame in frameStart..frameStart2) {
                // First half: zoom out to 1.0, fade the blur out, and pan to mTranX1 with
                // QUAD_OUT; the second half mirrors this with QUAD_IN.
                scaleBoardX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameStart2, 1.1f, 1.0f, EasingInterpolator(Ease.QUAD_OUT))
                alphaOrigin = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameStart2, 255f, 0f, EasingInterpolator(Ease.QUAD_OUT))
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameStart2, 0f, mTranX1, EasingInterpolator(Ease.QUAD_OUT))
            } else {
                scaleBoardX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart2, frameStart + totalFrame, 1f, 1.1f, EasingInterpolator(Ease.QUAD_IN))
                alphaOrigin = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart2, frameStart + totalFrame, 0f, 255f, EasingInterpolator(Ease.QUAD_IN))
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart2, frameStart + totalFrame, mTranX1, mTranX2, EasingInterpolator(Ease.QUAD_IN))
            }
            //START
            mPaintOriginBlur.alpha = alphaOrigin.toInt()
            mCanvasDraw.save()
            // The pivot uses the incoming bitmap's size, not mBmAnim's.
            mCanvasDraw.scale(scaleBoardX, scaleBoardX, bitmap.width / 2f, bitmap.height / 2f)

            mMatrixOrigin.postTranslate(transX, 0f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred strip shares the sharp strip's matrix, so the two stay aligned while its
            // alpha fades.
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            mCanvasDraw.restore()
            //END
        }

        // The caller's matrix is only filled here for the caller's own use; it does not affect
        // drawing into mBmAnim.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val xPivot = valPointCurrent.x + bitmap.width / 2f
        val yPivot = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, xPivot, yPivot)
        matrix.postRotate(rotateCurrent, xPivot, yPivot)
        // Balances the save made before the range check.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

}
