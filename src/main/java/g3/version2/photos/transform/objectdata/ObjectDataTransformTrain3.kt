/*
 * Builds a slide transition for one photo. At init it places a horizontally mirrored copy beside
 * the photo on a double-size bitmap and makes a blurred, horizontally streaked version of that
 * pair. Each frame, onDrawBitmap clears a photo-size canvas and offsets the pair so the unmirrored
 * photo starts at the left edge. It then slides the pair right, zooms it, fades the blurred layer
 * in on top and hands the result to a callback. init must run first with a non-null bitmapDraw,
 * because every lateinit field is set only there.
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

class ObjectDataTransformTrain3 : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap

    /**
     * Slide distance in pixels, set to mBmAnim.width / 1.2; for a 1200 px wide photo it is 1000.
     */
    var mTranX = 0f
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mMatrixOrigin: Matrix

    /**
     * Left offset of the mirrored copy in the merged bitmap: it spans 2 to width+2, so its last 2
     * px are covered by the photo drawn after it at x = width.
     */
    val mDxMerge = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapFrame = itemPhoto.bitmapDraw
        bitmapFrame?.let {
            // Output bitmap with the source's size; every frame is drawn into it and passed to the
            // callback.
            mBmAnim =
                Bitmap.createBitmap(bitmapFrame.width, bitmapFrame.height, Bitmap.Config.ARGB_8888)
            // flip bitmap origin
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)
            val bitmapFlip = Bitmap.createBitmap(
                bitmapFrame, 0, 0, bitmapFrame.width,
                bitmapFrame.height, matrix, false
            )
            // merge bitmap origin
            val bitmapMerger = Bitmap.createBitmap(
                bitmapFrame.width * 2,
                bitmapFrame.height * 2,
                Bitmap.Config.ARGB_8888
            )
            val canvasMerger = Canvas(bitmapMerger)
            canvasMerger.drawBitmap(bitmapFlip, mDxMerge, 0f, null)
            val dxRight = bitmapFrame.width.toFloat()
            canvasMerger.drawBitmap(bitmapFrame, dxRight, 0f, null)
            mBmScaleOrigin = bitmapMerger.copy(bitmapMerger.config, true)
            // blur bitmap origin
            var bmBlur: Bitmap = Toolkit.blur(bitmapMerger, 5)
            val maxSpeed = 65
            val blurLevel = 7
            val slope = 1.5f
            bmBlur = RadialBlur.horizontalRadialBlur(bmBlur, maxSpeed, blurLevel, slope)
            mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
            // init paint and canvas
            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint().apply {
                isFilterBitmap = true
            }
            mPaintOriginBlur = Paint().apply {
                alpha = 255
                isFilterBitmap = true
            }
            mTranX = mBmAnim.width / 1.2f
        }
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes the bitmap to fully transparent, so a frame outside the animation range
        // hands back an empty image.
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
        onDrawSuccess: (bitmapFrame: Bitmap, indexFrame: Int) -> Unit
    ) {
        // The translation has to be reset before the per-frame dx is added, otherwise offsets
        // would pile up from frame to frame.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        val end = frameStart + totalFrame
        // Midpoint frame, truncated: frameStart 10 and totalFrame 31 give middle 25 and end 41.
        val middle = frameStart + (totalFrame / 100f * 50).toInt()

        if (indexFrame in frameStart..end) {
            // Zoom eases from 2 to 1 in the first half and from 1 to 1.1 in the second; the frame
            // equal to middle takes the first branch, and both branches give 1 there.
            val radioScale = if (indexFrame in frameStart..middle) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, middle, 2f, 1f, EasingInterpolator(
                        Ease.QUART_OUT
                    )
                )
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, middle, end, 1f, 1.1f, EasingInterpolator(
                        Ease.QUART_OUT
                    )
                )
            }

            // Slide offset eases from 0 to mTranX across the whole range.
            val dx = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                end,
                0f,
                mTranX,
                EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
            )

            // transform bitmap origin and bitmap origin blur
            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                end,
                0f,
                255f,
                EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
            )
            // Only the blurred layer fades from 0 to 255; the sharp layer under it is always drawn
            // at full opacity.
            mPaintOriginBlur.alpha = alpha.toInt()

            mCanvasDraw.save()
            // The first half zooms about the centre of the passed bitmap, and the second half
            // zooms about the left edge, so the late zoom grows to the right.
            if (indexFrame in frameStart..middle) {
                mCanvasDraw.scale(
                    radioScale, radioScale,
                    bitmap.width / 2f, bitmap.height / 2f
                )
            } else mCanvasDraw.scale(
                radioScale, radioScale,
                0f, bitmap.height / 2f
            )
            mMatrixOrigin.postTranslate(dx, 0f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            mCanvasDraw.restore()
        }

        // set matrix for draw bitmap cut
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        // draw bitmap
        mCanvasDraw.restore()
        // The callback receives mBmAnim with alphaCurrent.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifting by -width puts the merged bitmap's right half, the unmirrored photo, at x = 0
        // and the mirrored copy off-canvas to the left, ready for dx to slide it in.
        mMatrixOrigin.setTranslate(-1 * mBmAnim.width.toFloat(), 0f)
        return mMatrixOrigin
    }
}
