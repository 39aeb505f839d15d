/*
 * Builds a sliding transition for one photo. init builds a strip of three side-by-side copies: a
 * mirrored copy, the photo and another mirrored copy. It also makes a blurred twin of that strip.
 * Each onDrawBitmap call clears the frame bitmap. Inside the frame range it draws both strips
 * through one translation matrix, fades the blurred one by alpha and scales the canvas about the
 * photo centre. init must run before drawing, because the bitmaps, canvas and paints are lateinit.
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

class ObjectDataTransformTrain4 : BaseObjectTransformPhoto() {

    /**
     * Output frame, the same size as the source photo. Every draw clears and repaints it, and it
     * is the bitmap passed to onDrawSuccess.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    /**
     * Blurred twin of the strip, drawn over the sharp one. Its paint's alpha sets how much blur
     * shows.
     */
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Pixel offset for placing the mirrored copies, so neighbouring copies overlap slightly
     * instead of meeting at a seam.
     */
    val mDxMerge = 2f
    /**
     * Translation targets added to resetMatrixOrigin's start. For a 1000 px wide photo, mTranX1 is
     * 900 and mTranX2 is about 1818 (3000 / 1.65).
     */
    var mTranX1 = 0f
    var mTranX2 = 0f


    private fun createBitmap(itemPhoto: ItemPhoto) {


        // A null source returns before any field is set, so drawing needs a non-null bitmapDraw at
        // init.
        val bitmap = itemPhoto.bitmapDraw ?: return

        mBmAnim =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val matrix = Matrix()
        // Negative x scale mirrors the photo left to right.
        matrix.preScale(-1f, 1f)


        val bitmapFlip = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        )

        // Strip of mirrored copy, original and mirrored copy side by side for horizontal sliding
        val bmMerge = Bitmap.createBitmap(
            bitmap.width * 3,
            bitmap.height * 3,
            Bitmap.Config.ARGB_8888
        )
        val canvasMerge = Canvas(bmMerge)
        // With width w, the copies start at x 2, w and 2w - 4, so the photo overlaps each mirror
        // by a few pixels. Only the top h rows of the 3w by 3h bitmap are drawn on.
        canvasMerge.drawBitmap(bitmapFlip, mDxMerge, 0f, null)
        canvasMerge.drawBitmap(bitmap, bitmap.width.toFloat(), 0f, null)
        canvasMerge.drawBitmap(bitmapFlip, 2f * (bitmap.width - mDxMerge), 0f, null)

        // Mutable copies keep the sharp and blurred strips apart from bmMerge.
        mBmScaleOrigin = bmMerge.copy(bmMerge.config, true)

        val bmRadialBlur = RadialBlur.horizontalRadialBlur(
            Toolkit.blur(bmMerge, 5),
            65,
            7,
            1.5f
        )
        mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config, true)

        // mCanvasDraw paints straight into mBmAnim.
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        mTranX1 = bitmap.width * 0.9f
        mTranX2 = bmMerge.width / 1.65f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }


    /**
     * CLEAR mode sets every pixel to transparent, so frames outside the animated range come out
     * empty. The canvas is returned for chaining.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }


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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {

        // Resets the strip position each frame, because the translation below uses postTranslate
        // and would otherwise add up across frames.
        resetMatrixOrigin()

        clearCanvas().apply {

            save()

            val pointCurrent = TransformCombo.moveNone(mBmAnim, this)
            setPointCurrent(pointCurrent)

            // Half of totalFrame, truncated. With frameStart 0 and totalFrame 30, frameCenter is
            // 15 and frameEnd is 30, and frame 15 takes the first branch.
            val frameCenter = frameStart + (totalFrame / 100f * 50).toInt()
            val frameEnd = frameStart + totalFrame

            if (indexFrame in frameStart..frameEnd) {
                var scaleCurrent = 1f
                var alphaBmCurrent = 0f
                var transXCurrent = 0f

                // First half: zoom goes from 1.1 to 1.0, the blur alpha from 255 to 0 and the
                // shift from 0 to mTranX1, all with QUAD_OUT. At the centre frame the photo shows
                // sharp and unscaled.
                if (indexFrame in frameStart..frameCenter) {
                    scaleCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frameCenter, 1.1f, 1.0f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                    alphaBmCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frameCenter, 255f, 0f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )


                    transXCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frameCenter,
                        0f, mTranX1,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                } else {
                    // Second half reverses the zoom and blur and shifts on from mTranX1 to
                    // mTranX2, with QUAD_IN easing.
                    scaleCurrent =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, frameCenter, frameEnd, 1f, 1.1f,
                            EasingInterpolator(Ease.QUAD_IN)
                        )

                    alphaBmCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameCenter, frameEnd, 0f, 255f,
                        EasingInterpolator(Ease.QUAD_IN)
                    )


                    transXCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameCenter, frameEnd,
                        mTranX1, mTranX2,
                        EasingInterpolator(Ease.QUAD_IN)
                    )
                }


                mPaintOriginBlur.alpha = alphaBmCurrent.toInt()

                save()
                // Pivots on the centre of the passed bitmap, not on mBmAnim.
                scale(scaleCurrent, scaleCurrent, bitmap.width / 2f, bitmap.height / 2f)
                mMatrixOrigin.postTranslate(transXCurrent, 0f)

                drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
                // Same matrix as the sharp strip, so only alpha decides how much blur covers it.
                drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                restore()
            }

            // Rebuilds the caller's matrix: translate to valPointCurrent, then scale and rotate
            // about the photo centre at that point. It does not touch what is drawn into mBmAnim.
            matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
            val dx = valPointCurrent.x + bitmap.width / 2f
            val dy = valPointCurrent.y + bitmap.height / 2f
            matrix.postScale(scaleXCurrent, scaleYCurrent, dx, dy)
            matrix.postRotate(rotateCurrent, dx, dy)

            restore()
        }



        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Start offset is -(strip width - 1.1 × frame width). For a 1000 px photo that is -1900.
     * Adding mTranX1 (900) gives -1000 at the centre frame, which puts the unmirrored copy exactly
     * on the frame. The end offset is about -82, showing the left mirror.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(
            (1 * (mBmScaleOrigin.width - mBmAnim.width * 1.1f)) * -1,
            0f
        )
        return mMatrixOrigin
    }
}
