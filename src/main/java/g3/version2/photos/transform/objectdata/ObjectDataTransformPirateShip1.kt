/*
 * Builds a swinging, blurred entrance-and-exit effect for one photo. init builds the matrix, then
 * a wide canvas of mirrored copies of the photo and a blurred copy of it. onDrawBitmap draws both,
 * rotated, into one reused photo-sized bitmap. Each frame starts at 75 degrees, swings to 0 by the
 * halfway point about the bottom-centre pivot, then swings back out about the top-centre pivot.
 * The blurred layer fades out over the first quarter and back in over the last quarter. init must
 * run before onDrawBitmap, or the lateinit fields throw on first use.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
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

class ObjectDataTransformPirateShip1 : BaseObjectTransformPhoto() {
    /**
     * Output bitmap, the same size as the photo; it is cleared and redrawn on every onDrawBitmap
     * call and handed to the callback.
     */
    lateinit var mBmAnim: Bitmap
    /**
     * Mirror-tiled source, 4 photo widths by 2 photo heights; the photo itself sits in its middle
     * row.
     */
    lateinit var mBmScaleOrigin: Bitmap
    /**
     * Blurred twin of mBmScaleOrigin, with the same size and layout, so the same matrix places
     * both.
     */
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Pixel overlap between neighbouring tiles; it pulls them together so no seam line shows
     * between copies.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // If the photo has no drawable bitmap, nothing is built and the lateinit fields stay
        // unset.
        val bitmap = itemPhoto.getBitmapDraw() ?: return
        val rawPhoto = Bitmap.createBitmap(
            bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
        )
        mBmAnim = rawPhoto // gan bitmap

        // Horizontal, vertical and double flips give mirrored neighbours, so each tile edge meets
        // a matching edge of the next tile.
        val matrixXScale = Matrix()
        matrixXScale.preScale(-1f, 1f)
        val bitmapXScale = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixXScale,
            false
        )

        val matrixYScale = Matrix()
        matrixYScale.preScale(1f, -1f)
        val bitmapYScale = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixYScale,
            false
        )

        val matrixXYScale = Matrix()
        matrixXYScale.preScale(-1f, -1f)
        val bitmapXYScale = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixXYScale,
            false
        )

        // The canvas is big enough that rotating it up to 75 degrees still leaves mirrored image,
        // not empty space, in the output corners.
        val bitmapScale = Bitmap.createBitmap(
            bitmap.width * 4, bitmap.height * 2, Bitmap.Config.ARGB_8888
        )

        val scaleCanvas = Canvas(bitmapScale)
        // Multiplies the merge offset on the outermost columns, so those tiles overlap by 4 px
        // instead of 2.
        val dy = 2f
        scaleCanvas.drawBitmap(
            bitmapYScale,
            -bitmap.width / 2f + mDxMerge * dy,
            -bitmap.height / 2f + mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapXYScale,
            bitmap.width / 2f + mDxMerge,
            -bitmap.height / 2f + mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapXYScale,
            bitmap.width * 3f + bitmap.width / 2f - mDxMerge * dy,
            -bitmap.height / 2f + mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapYScale,
            bitmap.width * 2f + bitmap.width / 2f - mDxMerge,
            -bitmap.height / 2f + mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapYScale,
            bitmap.width + bitmap.width / 2f,
            -bitmap.height / 2f + mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapYScale,
            -bitmap.width / 2f + mDxMerge * dy,
            bitmap.height * 1.5f - mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapXYScale,
            bitmap.width / 2f + mDxMerge,
            bitmap.height * 1.5f - mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapXYScale,
            bitmap.width * 3f + bitmap.width / 2f - mDxMerge * dy,
            bitmap.height * 1.5f - mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapYScale,
            bitmap.width * 2f + bitmap.width / 2f - mDxMerge,
            bitmap.height * 1.5f - mDyMerge,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapYScale,
            bitmap.width + bitmap.width / 2f,
            bitmap.height * 1.5f - mDyMerge,
            null
        )
        // The middle row, at y = h/2, holds the original and horizontally mirrored copies. The
        // rows above and below it use the vertically flipped copies.
        scaleCanvas.drawBitmap(
            bitmap,
            -bitmap.width / 2f + mDxMerge * dy,
            bitmap.height / 2f,
            null
        )
        scaleCanvas.drawBitmap(bitmapXScale, bitmap.width / 2f + mDxMerge, bitmap.height / 2f, null)
        scaleCanvas.drawBitmap(
            bitmap,
            bitmap.width * 3f + bitmap.width / 2f - dy * mDxMerge,
            bitmap.height / 2f,
            null
        )
        scaleCanvas.drawBitmap(
            bitmapXScale,
            bitmap.width * 2f + bitmap.width / 2f - mDxMerge,
            bitmap.height / 2f,
            null
        )
        scaleCanvas.drawBitmap(
            bitmap,
            bitmap.width + bitmap.width / 2f,
            bitmap.height / 2f,
            null
        )

        mBmScaleOrigin = bitmapScale.copy(bitmapScale.config, true)
        // Blurs with radius 10. The tiled source is copied as a mutable bitmap, and the blur
        // result is copied the same way.
        val bmBlur = Toolkit.blur(bitmapScale, 10)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
        // Every later draw goes through this canvas, which writes into mBmAnim.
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

    fun clearCanvas(): Canvas {
        // CLEAR mode sets every pixel to transparent, so nothing from the previous frame stays
        // behind.
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * The matrix must exist before onDrawBitmap calls resetMatrixOrigin.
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {
        val valRotation: Float
        val valAlphaAppearance: Float

        // Recomputes the offset each frame that moves the source's middle tile onto the output.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // Despite its name, step10 is one percent of the duration. With totalFrame 40 and
        // frameStart 100, the steps are 110, 120, 130 and 140.
        val step10 = totalFrame / 100f
        val step25 = frameStart + (25 * step10).toInt()
        val step50 = frameStart + (5 * 10f * step10).toInt()
        val step75 = frameStart + (5 * 15f * step10).toInt()
        val step100 = frameStart + totalFrame

        // Outside this window nothing is drawn, so the callback gets a fully transparent bitmap.
        if (indexFrame in frameStart..step100) {
            //Appearance
            if (indexFrame in frameStart..step25) valAlphaAppearance = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                step25,
                255f,
                0f,
                EasingInterpolator(Ease.EASE_OUT_EXPO)
            )
            else if (indexFrame in step25..step75) {
                // Because the ranges share their end frames, the first matching branch wins. Frame
                // step25 therefore takes the fade-out result, not 0.
                valAlphaAppearance = 0f
            } else valAlphaAppearance = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                step75,
                step100,
                0f,
                255f,
                EasingInterpolator(Ease.EASE_OUT_EXPO)
            )

            //Rotate
            if (indexFrame in frameStart..step50) valRotation = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                step50,
                75f,
                0f,
                EasingInterpolator(Ease.CUBIC_OUT)
            )
            else valRotation = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                step50,
                step100,
                0f,
                75f,
                EasingInterpolator(Ease.CUBIC_IN)
            )

            //Apply paint and rotate
            mPaintOriginBlur.alpha = valAlphaAppearance.toInt()

            // This save keeps the rotation from affecting the outer save/restore pair.
            mCanvasDraw.save()
            // The pivot is the bottom centre while swinging in and the top centre while swinging
            // out. It uses the passed bitmap's size, not the size of mBmAnim.
            if (indexFrame in frameStart..step50) mCanvasDraw.rotate(
                valRotation,
                bitmap.width / 2f,
                bitmap.height.toFloat()
            )
            else mCanvasDraw.rotate(valRotation, bitmap.width / 2f, 0f)

            // mMatrixOrigin places the tiled source so its centre tile covers the output. The
            // sharp layer is drawn first, and the blurred layer goes over it.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // Skips the blur draw when it would be fully transparent.
            if (valAlphaAppearance > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()
        }

        //set matrix
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // Fills the caller's matrix whether or not the frame is in the window. It translates to
        // valPointCurrent, then scales and rotates about the bitmap's centre at that point.
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2F,
            valPointCurrent.y + bitmap.height / 2F
        )
        matrix.postRotate(
            rotateCurrent, valPointCurrent.x + bitmap.width / 2F,
            valPointCurrent.y + bitmap.height / 2F
        )

        // Matches the save made before the animation block.
        mCanvasDraw.restore()
        // The bitmap passed here is the shared mBmAnim, so the next call clears and overwrites it.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Moves the middle-row tile at (1.5w, h/2) to the origin. For a 400×300 photo, the
        // translate is (-600, -150).
        mMatrixOrigin.setTranslate(-1.5f * mBmAnim.width, -mBmAnim.height / 2f)
        return mMatrixOrigin
    }
}
