/*
 * Renders one zoom transition frame of a photo into a reusable bitmap. init builds a matrix and,
 * when the photo has a bitmapDraw, a 3x2 mosaic with the photo in the middle and mirrored copies
 * around it. It also builds a zoom-blurred version of that mosaic and a photo-sized output bitmap
 * with its canvas. For each frame, onDrawBitmap clears that canvas and shifts the mosaic so the
 * photo fills it. It scales the mosaic about the centre, fades the blur over it according to the
 * frame index, and hands the output to a callback.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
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

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformZoom2 : BaseObjectTransformPhoto() {

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Each border tile is pulled this many pixels toward the middle, so it overlaps its neighbour
     * by 2 px instead of meeting it edge to edge.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    lateinit var mBmAnim: Bitmap

    lateinit var mAct: Activity

    override fun init(itemPhoto: ItemPhoto) {
        itemPhoto.let {
            initMatrix()
            createBitmap(it)
        }
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {

        mAct = itemPhoto.mainEditorActivity as Activity
        // With no bitmapDraw the method stops after setting mAct, leaving the bitmaps, canvas and
        // paints unset.
        val bitmapOriginal = itemPhoto.bitmapDraw ?: return

        var w = bitmapOriginal.width
        var h = bitmapOriginal.height
        mBmAnim =
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        var matrix = Matrix()
        // preScale(-1, 1) gives the left-right mirror; the next two matrices give the top-bottom
        // mirror and the both-axes (180°) copy.
        matrix.preScale(-1f, 1f)
        val bitmapVerticalRotate =
            Bitmap.createBitmap(
                bitmapOriginal,
                0,
                0,
                bitmapOriginal.width,
                bitmapOriginal.height,
                matrix,
                false
            )
        matrix = Matrix()
        matrix.preScale(1f, -1f)
        val bitmapHorizontalRotate =
            Bitmap.createBitmap(
                bitmapOriginal,
                0,
                0,
                bitmapOriginal.width,
                bitmapOriginal.height,
                matrix,
                false
            )
        matrix = Matrix()
        matrix.preScale(-1f, -1f)
        val bitmapRotate =
            Bitmap.createBitmap(
                bitmapOriginal,
                0,
                0,
                bitmapOriginal.width,
                bitmapOriginal.height,
                matrix,
                false
            )
        // 3x2 mirrored tiling around the original, which sits in the middle
        var bitmapMerge =
            Bitmap.createBitmap(bitmapOriginal.width * 3, bitmapOriginal.height * 2, Bitmap.Config.ARGB_8888)
        // For a 100x80 photo the mosaic is 300x160. The original lands at (100,40)-(200,120), the
        // left-right mirrors at x 2 and 198, and the top-bottom mirrors at y -38 and 118. The 180°
        // copies fill the corners, and the canvas cuts the tops and bottoms half off.
        val canvas: Canvas = Canvas(bitmapMerge)
        canvas.drawBitmap(
            bitmapRotate,
            mDxMerge,
            (bitmapOriginal.height.toFloat() / -2f) + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapRotate,
            bitmapOriginal.width * 2f - mDxMerge,
            (bitmapOriginal.height.toFloat() / -2f) + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapHorizontalRotate,
            bitmapOriginal.width.toFloat(),
            (bitmapOriginal.height.toFloat() / -2f) + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapRotate,
            mDxMerge,
            bitmapOriginal.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapRotate,
            bitmapOriginal.width * 2f - mDxMerge,
            bitmapOriginal.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapHorizontalRotate,
            bitmapOriginal.width.toFloat(),
            bitmapOriginal.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapVerticalRotate,
            mDxMerge,
            bitmapOriginal.height / 2f,
            null
        )
        canvas.drawBitmap(
            bitmapVerticalRotate,
            bitmapOriginal.width * 2f - mDxMerge,
            bitmapOriginal.height / 2f,
            null
        )
        // The original is drawn last so it covers the 2 px overlaps of its neighbours.
        canvas.drawBitmap(
            bitmapOriginal,
            bitmapOriginal.width.toFloat(),
            bitmapOriginal.height / 2f,
            null
        )
        //print origin bitmap
        val bmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)
        mBmScaleOrigin = bmScaleOrigin
        //print blur bitmap
        val gpuImage: GPUImage =
            GPUImage((itemPhoto.mainEditorActivity as Context))
        // The filter keeps its default blur size here, and the result is stored without a copy,
        // unlike mBmScaleOrigin.
        val filter = GPUImageZoomBlurFilter()
        gpuImage.setImage(bitmapMerge)
        gpuImage.setFilter(filter)
        gpuImage.requestRender()
        val blurBitmap: Bitmap = gpuImage.getBitmapWithFilterApplied()

        mBmScaleOriginBlur = blurBitmap
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        // Bitmap filtering smooths the mosaic when the canvas scales it up or down.
        mPaintOrigin.setFilterBitmap(true)
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.setAlpha(255)
        mPaintOriginBlur.setFilterBitmap(true)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifting by (-w, -h/2) moves the original's tile from (w, h/2) in the mosaic to the
        // output's origin, so at scale 1 the output shows exactly the photo.
        mMatrixOrigin.setTranslate(
            mBmAnim.width * -1.0f,
            mBmAnim.height / -2.0f
        )
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(
            0,
            PorterDuff.Mode.CLEAR
        )
        return mCanvasDraw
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
        onDrawSuccess: (bitmap: Bitmap, alpha : Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone (mBmAnim, mCanvasDraw))
        // first half zooms in, second half zooms out
        val duration = 50
        // Half of totalFrame, truncated: with totalFrame 40 and frameStart 10, durationFrame is
        // 20, endFrameMid is 30 and endFrame is 50.
        val durationFrame = (totalFrame / 100f * duration).toInt()
        val startFrame: Int = frameStart
        val endFrameMid: Int
        val endFrame: Int
        val maxAlpha = 255
        endFrameMid = startFrame + durationFrame
        endFrame = startFrame + totalFrame
        // Outside startFrame..endFrame nothing is drawn, so the callback receives the cleared,
        // fully transparent mBmAnim.
        if (indexFrame in startFrame..endFrame) {
            //calculate scale by time frame
            var fromValue: Float
            var toValue: Float
            val fromValueAlpha: Float
            // endFrameMid lies in both closed ranges but is handled here; in the example, frames
            // 10..30 zoom in and 31..50 zoom out.
            if (indexFrame in startFrame..endFrameMid) {
                fromValue = 0.5f
                toValue = 1f
                // Scale runs from 0.5 at startFrame to 1 at endFrameMid with a cubic-out ease,
                // while the blur alpha below runs linearly from 255 to 0, so the image sharpens as
                // it grows.
                var percentTimeScale: Float =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startFrame,
                        endFrameMid,
                        fromValue,
                        toValue,
                        EasingInterpolator(
                            Ease.CUBIC_OUT
                        )
                    )
                //calculate alpha
                fromValueAlpha = 255f
                val fromAlpha = fromValueAlpha
                val toAlpha = 0f
                var percentTimeAlpha: Float =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startFrame,
                        endFrameMid,
                        fromAlpha,
                        toAlpha,
                        EasingInterpolator(
                            Ease.LINEAR
                        )
                    )
                //draw scale origin
                mCanvasDraw.save()
                // Pivot is the centre of bitmap. At 0.5, the shifted mosaic spanning x -w..2w and
                // y -h/2..1.5h shrinks to x -0.25w..1.25w and y 0..h. It still covers the output
                // when bitmap has the photo's size.
                mCanvasDraw.scale(
                    percentTimeScale,
                    percentTimeScale,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
                mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
                // The blur is drawn over the sharp mosaic only while its alpha is positive;
                // setAlpha truncates the eased value to an int.
                if (percentTimeAlpha > 0f) {
                    mPaintOriginBlur.setAlpha(percentTimeAlpha.toInt())
                    mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                }
                mCanvasDraw.restore()
            } else {
                fromValue = 1f
                toValue = 0.5f
                // Mirror of the first half: scale goes from 1 back to 0.5 and blur alpha from 0 up
                // to 255, both cubic-in, so the blur builds as the image shrinks.
                var percentTimeScale: Float =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        endFrameMid,
                        endFrame,
                        fromValue,
                        toValue,
                        EasingInterpolator(
                            Ease.CUBIC_IN
                        )
                    )
                //calculate alpha
                fromValueAlpha = 0f
                val toAlpha: Int = maxAlpha
                var percentTimeAlpha: Float =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        endFrameMid,
                        endFrame,
                        fromValueAlpha,
                        toAlpha.toFloat(),
                        EasingInterpolator(
                            Ease.CUBIC_IN
                        )
                    )
                //draw scale origin
                mCanvasDraw.save()
                mCanvasDraw.scale(
                    percentTimeScale,
                    percentTimeScale,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
                mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
                if (percentTimeAlpha > 0f) {
                    mPaintOriginBlur.setAlpha(percentTimeAlpha.toInt())
                    mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                }
                mCanvasDraw.restore()
            }
        }
        // matrix is only filled in for the caller: translate to valPointCurrent, then scale and
        // rotate about the centre of bitmap placed there. mBmAnim is not drawn with it here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        //restore and draw
        mCanvasDraw.restore()

        // alphaCurrent passes through unchanged. mPaintOriginBlur keeps the last alpha set, which
        // is overwritten before each blur draw.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
