/*
 * Renders a zoom-in-then-out photo transition in which the picture is surrounded by mirrored
 * copies of itself, so edges stay filled when it shrinks. init builds a 3×2 mosaic of the photo
 * and its flips once, plus a zoom-blurred copy of that mosaic. Each onDrawBitmap call then redraws
 * the mosaic into a photo-sized bitmap at a frame-dependent scale and blur alpha. It also fills
 * the caller's matrix with position, scale and rotation, and hands the bitmap to the callback.
 * init must run before any draw call, because the lateinit bitmaps, canvas and matrix are only set
 * there.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
import android.content.Context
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

class ObjectDataTransformDistortBendZoom : BaseObjectTransformPhoto() {
    /**
     * Tiles are pulled 2 px toward the centre column and row so they overlap slightly instead of
     * leaving a gap at the seams.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    lateinit var mAct: Activity
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOriginBlur: Paint

    /**
     * Create Bitmap
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        mAct = itemPhoto.mainEditorActivity!!
        val bmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(
            bmOrigin!!.width, bmOrigin.height, Bitmap.Config.ARGB_8888
        )
        val matrixFH = Matrix()
        matrixFH.preScale(-1f, 1f)
        val bmFlipFH = Bitmap.createBitmap(
            bmOrigin, 0, 0, bmOrigin.width, bmOrigin.height, matrixFH, false
        )
        val matrixFV = Matrix()
        matrixFV.preScale(1f, -1f)
        val bmFlipFV = Bitmap.createBitmap(
            bmOrigin, 0, 0, bmOrigin.width, bmOrigin.height, matrixFV, false
        )
        val matrixFHV = Matrix()
        matrixFHV.preScale(-1f, -1f)
        val bmFlipFHV = Bitmap.createBitmap(
            bmOrigin, 0, 0, bmOrigin.width, bmOrigin.height, matrixFHV, false
        )
        // The mosaic is 3w wide and 2h tall. The original sits at (w, h/2), with horizontal flips
        // to its left and right, vertical flips above and below, and double flips in the corners.
        // The top and bottom rows start half a tile off-canvas, so only their inner halves land in
        // the bitmap.
        val bmTiles = Bitmap.createBitmap(
            bmOrigin.width * 3, bmOrigin.height * 2,
            Bitmap.Config.ARGB_8888
        )
        val cvTiles = Canvas(bmTiles)
        cvTiles.drawBitmap(
            bmFlipFHV,
            mDxMerge,
            -1f * bmOrigin.height / 2 + mDyMerge,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFHV,
            bmOrigin.width * 2f - mDxMerge,
            -1f * bmOrigin.height / 2 + mDyMerge,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFV,
            bmOrigin.width.toFloat(),
            -1f * bmOrigin.height / 2 + mDyMerge,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFHV,
            mDxMerge,
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFHV,
            bmOrigin.width * 2f - mDxMerge,
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFV,
            bmOrigin.width.toFloat(),
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFH, mDxMerge, bmOrigin.height / 2f,
            null
        )
        cvTiles.drawBitmap(
            bmFlipFH,
            bmOrigin.width * 2f - mDxMerge,
            bmOrigin.height / 2f,
            null
        )
        // The original is drawn last, so it covers the 2 px overlaps of the neighbouring flipped
        // tiles.
        cvTiles.drawBitmap(
            bmOrigin,
            bmOrigin.width.toFloat(),
            bmOrigin.height / 2f,
            null
        )
        // The copy is taken before bmTiles is passed to GPUImage, so the sharp mosaic and the
        // blurred one are separate bitmaps.
        mBmScaleOrigin = bmTiles.copy(bmTiles.getConfig(), true)

        //create bitmap blur
        val mGPUImage = GPUImage(itemPhoto.mainEditorActivity!! as Context)
        val blurFilter = GPUImageZoomBlurFilter()
        mGPUImage.setImage(bmTiles)
        mGPUImage.setFilter(blurFilter)
        mGPUImage.requestRender()
        mBmScaleOriginBlur = mGPUImage.getBitmapWithFilterApplied()

        //init canvas
        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * PorterDuff CLEAR erases every pixel to full transparency, so earlier frames do not show
     * through.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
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
        onDrawSuccess: (bitmap: Bitmap?, alpha: Int) -> Unit?,
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
        // the first 60% of the frames zoom in while the blur fades out
        val pFrameZoomIn = (totalFrame / 100f * 60).toInt()
        val end = frameStart + totalFrame
        val scale: Float
        val blur: Float
        // Outside frameStart..end nothing is drawn, so the callback receives a cleared,
        // transparent bitmap.
        if (indexFrame in frameStart..end) {
            if (indexFrame in frameStart..frameStart + pFrameZoomIn) {
                // The first phase passes scale values 2 to 1.2 and blur alpha 255 to 0, both with
                // cubic-in easing. The second phase continues from 1.2 down to 0.7 while the blur
                // comes back to 255, with quad-out easing.
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameStart + pFrameZoomIn, 2F, 1.2F, EasingInterpolator(Ease.CUBIC_IN)
                )
                blur = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameStart + pFrameZoomIn, 255F, 0F, EasingInterpolator(Ease.CUBIC_IN)
                )
            } else {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart + pFrameZoomIn, end, 1.2F, 0.7F, EasingInterpolator(Ease.QUAD_OUT)
                )
                blur = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart + pFrameZoomIn, end, 0F, 255F, EasingInterpolator(Ease.QUAD_OUT)
                )

            }
            mCanvasDraw.save()
            // The pivot is the centre of the passed bitmap. Below scale 1, the mirrored tiles
            // around the original fill the edges that would otherwise be empty.
            mCanvasDraw.scale(scale, scale, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred mosaic is layered on top of the sharp one with the eased alpha, and it
            // is skipped entirely when fully transparent.
            if (blur > 0F) {
                mPaintOriginBlur.alpha = blur.toInt()
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()

        }

        // The caller's matrix places the result at valPointCurrent, then scales and rotates it
        // about the centre of the bitmap at that position.
        matrix.setTranslate(
            valPointCurrent.x, valPointCurrent.y
        )
        val pivotX = valPointCurrent.x + bitmap.width / 2f
        val pivotY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)
        // This restore matches the save made right after clearing the canvas.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(
            mBmAnim,
            alphaCurrent
        )
    }

    /**
     * Translating by (−w, −h/2) moves the original tile, which sits at (w, h/2) in the mosaic,
     * onto the canvas origin. This works because mBmAnim has the photo's width and height.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(
            mBmAnim.width * -1f,
            mBmAnim.height / -2f
        )
        return mMatrixOrigin
    }
}
