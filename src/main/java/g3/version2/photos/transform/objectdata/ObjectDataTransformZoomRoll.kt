/*
 * Plays a zoom-then-roll animation of a photo on an offscreen ARGB bitmap that is the size of the
 * item's bitmapDraw. init has to run first. It builds the identity matrix and, only when
 * bitmapDraw is non-null, the work bitmap, canvas, paint and radX. Each onDrawBitmap call then
 * clears that bitmap, draws the frame and fills the caller's matrix. It returns the work bitmap
 * through the callback.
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

class ObjectDataTransformZoomRoll : BaseObjectTransformPhoto() {
    var radX: Float = 0f
    var mDx = 2f
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixOrigin: Matrix
    /**
     * When bitmapDraw is null nothing here is assigned, so the later reads of mBmAnim or
     * mCanvasDraw throw.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let {
            mBmAnim = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            mCanvasDraw = Canvas(mBmAnim)
            // Offset added to both pivot coordinates. For a 600x800 bitmap it is (800-600)/4 - 2 =
            // 48, so the pivot is (348, 448). It is negative for landscape bitmaps.
            radX = (mBmAnim.height - mBmAnim.width) / 4f - mDx
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true
        }
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes the pixels to transparent instead of blending over them, so the
        // previous frame does not show through.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }


    /**
     * Frame marks are percents of totalFrame. With frameStart 0 and totalFrame 50, f is 0.5 and
     * the zoom ends at frame 17, which is 17.5 truncated. Outside the window the cleared,
     * transparent bitmap is still passed to onDrawSuccess.
     */
    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float, onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        var scale = 1f
        var rotate = 0f
        val f = totalFrame / 100f
        val scale_0_35 = frameStart + (35 * f).toInt()
        // A share of 0 puts the rotation start at frameStart. Rotation therefore spans the whole
        // duration and is 0 only at frameStart itself.
        val rotate_35_100 = frameStart + (0 * f).toInt()
        val end_duration = frameStart + totalFrame
        //scale
        if (frameStart <= indexFrame && indexFrame <= end_duration) {
            // The zoom falls from 2.5x to 1x with an exponential ease-out over the first 35
            // percent. After that, scale stays 1 and is not applied.
            if (frameStart <= indexFrame && indexFrame <= scale_0_35) scale = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, scale_0_35, 2.5f, 1f, EasingInterpolator(Ease.EASE_OUT_EXPO))
            //rotate
            if (frameStart <= indexFrame && indexFrame <= rotate_35_100) rotate = 0f
            else rotate = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, rotate_35_100, end_duration, 0f, 90f, EasingInterpolator(Ease.CUBIC_IN))
            //draw
            mCanvasDraw.save()
            if (frameStart <= indexFrame && indexFrame <= scale_0_35) {
                mCanvasDraw.scale(scale, scale, bitmap.width / 2f, bitmap.height / 2f)
            }
            if (rotate_35_100 <= indexFrame && indexFrame <= end_duration) {
                mCanvasDraw.rotate(rotate, radX + bitmap.width / 2f, radX + bitmap.height / 2f)
            }
            mCanvasDraw.drawBitmap(bitmap, mMatrixOrigin, mPaintOrigin)
            mCanvasDraw.restore()
        }
        // Overwrites the caller's matrix rather than appending to it. It translates to
        // valPointCurrent, then scales and rotates about the bitmap centre at that spot.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(scaleXCurrent, scaleYCurrent, valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y + bitmap.height / 2f)
        matrix.postRotate(rotateCurrent, valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y + bitmap.height / 2f)
        // Balances the save made at the top of the method.
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }
}
