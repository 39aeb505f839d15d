/*
 * Renders a spin transition for a photo. init builds a double-size, mirror-tiled copy of the photo
 * once, plus a zoom-blurred version of that copy. onDrawBitmap then draws one frame into a reused
 * frame-size bitmap. In the first half of the frame range the tiled image turns from -90 to 0
 * degrees while the blur overlay fades out. In the second half it turns from 0 to 90 while the
 * blur fades back in. init must succeed before any drawing call, because the draw paths read the
 * lateinit bitmaps, canvas, matrix and paints.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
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
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformSpin : BaseObjectTransformPhoto() {
    lateinit var mAct: Activity
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Each mirrored tile is pulled this many pixels toward the centre, so it overlaps its
     * neighbouring tile.
     */
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        mAct = itemPhoto.mainEditorActivity
        (itemPhoto.bitmapDraw ?: return).let {
            val LWidth = it.width.toFloat()
            val LHeight = it.height.toFloat()
            mBmAnim = Bitmap.createBitmap(
                LWidth.toInt(),
                LHeight.toInt(),
                Bitmap.Config.ARGB_8888
            )
            // Three mirrored copies (horizontal, vertical and both) become the tiles placed around
            // the original.
            val matrixFlipHorizontal = Matrix()
            matrixFlipHorizontal.preScale(-1f, 1f)
            val bitmapFlipHorizontal = Bitmap.createBitmap(
                it,
                0,
                0,
                LWidth.toInt(),
                LHeight.toInt(),
                matrixFlipHorizontal,
                false
            )
            val matrixFlipVertical = Matrix()
            matrixFlipVertical.preScale(1f, -1f)
            val bitmapFlipVertical = Bitmap.createBitmap(
                it,
                0,
                0,
                LWidth.toInt(),
                LHeight.toInt(),
                matrixFlipVertical,
                false
            )
            val matrixFlipCenter = Matrix()
            matrixFlipCenter.preScale(-1f, -1f)
            val bitmapFlipHorizontalFlipVertical = Bitmap.createBitmap(
                it,
                0,
                0,
                LWidth.toInt(),
                LHeight.toInt(),
                matrixFlipCenter,
                false
            )
            // Start merge bitmap
            val bitmapOut = Bitmap.createBitmap(
                2 * LWidth.toInt(),
                2 * LHeight.toInt(),
                Bitmap.Config.ARGB_8888
            )
            // The canvas is 2W by 2H. The original sits at (W/2, H/2), the both-flipped copies go
            // at the four corners, the vertical flips above and below, and the horizontal flips
            // left and right. With W=100 and H=80 the top-left tile lands at (-48, -38), so it
            // reaches 2 px past the original's corner at (50, 40).
            val canvasMerge = Canvas(bitmapOut)
            canvasMerge.drawBitmap(
                bitmapFlipHorizontalFlipVertical,
                LWidth / -2 + mDxMerge,
                LHeight / -2 + mDyMerge,
                null
            )
            canvasMerge.drawBitmap(
                bitmapFlipHorizontalFlipVertical,
                LWidth * 1.5f - mDxMerge,
                LHeight / -2 + mDyMerge,
                null
            )
            canvasMerge.drawBitmap(bitmapFlipVertical, LWidth / 2, LHeight / -2 + mDyMerge, null)
            canvasMerge.drawBitmap(
                bitmapFlipHorizontalFlipVertical,
                LWidth / -2 + mDxMerge,
                LHeight * 1.5f - mDyMerge,
                null
            )
            canvasMerge.drawBitmap(
                bitmapFlipHorizontalFlipVertical,
                LWidth * 1.5f - mDxMerge,
                LHeight * 1.5f - mDyMerge,
                null
            )
            canvasMerge.drawBitmap(bitmapFlipVertical, LWidth / 2, LHeight * 1.5f - mDyMerge, null)
            canvasMerge.drawBitmap(bitmapFlipHorizontal, LWidth / -2 + mDxMerge, LHeight / 2, null)
            canvasMerge.drawBitmap(
                bitmapFlipHorizontal,
                LWidth * 1.5f - mDxMerge,
                LHeight / 2,
                null
            )
            canvasMerge.drawBitmap(it, LWidth / 2, LHeight / 2, null)
            // Keeps an unblurred mutable copy, because bitmapOut itself is handed to GPUImage
            // next.
            mBmScaleOrigin = bitmapOut.copy(bitmapOut.config, true)
            // Applies a zoom blur with the filter's default settings. The rendered result is the
            // overlay whose alpha onDrawBitmap animates.
            GPUImage(itemPhoto.mainEditorActivity).run {
                val gpuImageFilter = GPUImageZoomBlurFilter()
                setImage(bitmapOut)
                setFilter(gpuImageFilter)
                requestRender()
                mBmScaleOriginBlur = bitmapWithFilterApplied
            }
        }
        // Every frame is drawn into mBmAnim through this canvas, so the callback receives the same
        // bitmap object each time.
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }
        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply {
            reset()
        }
    }

    /**
     * Offsets by half the frame size so the centre (W, H) of the tiled bitmap maps to the frame
     * centre. For a 100x80 photo, the original tile at (50, 40) lands at (0, 0).
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width / -2f, mBmAnim.height / -2f)
        return mMatrixOrigin
    }

    /**
     * CLEAR mode wipes pixels to transparent; drawing a transparent colour in the default mode
     * would leave the previous frame in place.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * Allocates everything resetMatrixOrigin, clearCanvas and onDrawBitmap use, so it must run
     * first.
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
        // frameRotateAlpha is half of totalFrame, truncated. With totalFrame 30 and frameStart 10
        // this gives frameCenter 25 and frameEnd 40.
        val frameRotateAlpha = (50 * (totalFrame / 100f)).toInt()
        val frameCenter = frameStart + frameRotateAlpha
        val frameEnd = frameStart + totalFrame
        // Outside the range nothing is drawn, so the callback gets a fully transparent frame.
        if (indexFrame in frameStart..frameEnd) {
            val rotate: Float
            val alpha: Float
            // frameCenter itself takes this first branch. In this half, QUAD_OUT slows the turn as
            // it nears 0 degrees, and the blur fades linearly from opaque to invisible. The else
            // branch mirrors this: QUAD_IN speeds the turn toward 90 degrees, and CUBIC_IN brings
            // the blur back late.
            if (indexFrame in frameStart..frameCenter) {
                rotate =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameCenter,
                        -90F,
                        0F,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                alpha =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameCenter,
                        255F,
                        0F,
                        EasingInterpolator(Ease.LINEAR)
                    )
            } else {
                rotate =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameCenter,
                        frameEnd,
                        0F,
                        90F,
                        EasingInterpolator(Ease.QUAD_IN)
                    )
                alpha =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameCenter,
                        frameEnd,
                        0F,
                        255F,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
            }
            // The rotation pivots on the centre of the passed bitmap, and this inner restore
            // undoes it before the outer restore.
            mCanvasDraw.save()
            mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blur draw is skipped once its alpha reaches 0, as it does at frameCenter.
            if (alpha > 0f) {
                mPaintOriginBlur.alpha = alpha.toInt()
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix is rebuilt in place. It is translated to the current point, then
        // scaled and rotated about the bitmap's centre at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val valCenterBitmapX: Float = (bitmap.width / 2f) + valPointCurrent.x
        val valCenterBitmapY: Float = (bitmap.height / 2f) + valPointCurrent.y
        matrix.postScale(scaleXCurrent, scaleYCurrent, valCenterBitmapX, valCenterBitmapY)
        matrix.postRotate(rotateCurrent, valCenterBitmapX, valCenterBitmapY)
        mCanvasDraw.restore()
        // Passes alphaCurrent through unchanged, together with the shared mBmAnim.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
