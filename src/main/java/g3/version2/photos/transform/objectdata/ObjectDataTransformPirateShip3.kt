/*
 * Animates a photo as a swinging frame. At init it builds a mosaic four times wider and twice
 * taller than the photo, with flipped copies placed around the centered photo, and also builds a
 * blurred copy of that mosaic. On each frame it clears one reused frame bitmap and rotates its
 * canvas about the bottom-center pivot for the first half, or the top-center pivot for the second
 * half. It then draws the mosaic, with the blurred mosaic faded over it, fills the caller's matrix
 * with position, scale and rotation, and passes the frame bitmap to a callback. init must run
 * before onDrawBitmap.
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

class ObjectDataTransformPirateShip3 : BaseObjectTransformPhoto() {
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    /**
     * Frame bitmap with the photo's size, reused on every call; mCanvasDraw draws into it.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mPaintOriginBlur: Paint

    /**
     * Mosaic of size 4w by 2h that holds the unflipped photo at (1.5w, h/2); the blurred version
     * has the same layout.
     */
    lateinit var mBmScaleOrigin : Bitmap
    lateinit var mBmScaleOriginBlur : Bitmap

    /**
     * Neighbouring tiles are nudged this many pixels toward the center, and outer columns twice as
     * far, so adjacent tiles overlap instead of meeting at a seam.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    lateinit var mCanvasDraw: Canvas

    /**
     * Does nothing when bitmapDraw is null; the lateinit fields then stay unset, and drawing later
     * throws.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let {
            mBmAnim = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)

            val matrixFlipX = Matrix()

            matrixFlipX.preScale(-1f, 1f)
            val bitmapFlipX = Bitmap.createBitmap(
                it, 0, 0, it.width, it.height, matrixFlipX,
                false
            )
            val matrixFlipY = Matrix()
            matrixFlipY.preScale(1f, -1f)
            val bitmapFlipY = Bitmap.createBitmap(
                it, 0, 0, it.width, it.height, matrixFlipY,
                false
            )
            val matrixFlipXY = Matrix()
            matrixFlipXY.preScale(-1f, -1f)
            val bitmapFlipXY = Bitmap.createBitmap(
                it, 0, 0, it.width, it.height, matrixFlipXY,
                false
            )

            // Mirrored tiles around the image so the rotated source leaves no empty edges
            val bitmapOrigin = Bitmap.createBitmap(it.width * 4, it.height * 2,  Bitmap.Config.ARGB_8888)
            val canvasBitmap = Canvas(bitmapOrigin)

            // Top row: tiles start at y = -h/2 + mDyMerge, so only their lower halves land in the
            // mosaic, overlapping the middle row by mDyMerge. Columns sit near -w/2, w/2, 1.5w,
            // 2.5w and 3.5w.
            canvasBitmap.drawBitmap(
                bitmapFlipY,
                it.width / -2f + mDxMerge * 2, it.height / -2f + mDyMerge, null
            )

            canvasBitmap.drawBitmap(
                bitmapFlipXY,
                it.width / 2f + mDxMerge, it.height / -2f + mDyMerge, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipXY,
                it.width / 2f + it.width * 3f - mDxMerge * 2, it.height / -2f + mDyMerge, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipY,
                it.width / 2f + it.width * 2f - mDxMerge, it.height / -2f + mDyMerge, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipY,
                it.width / 2f + it.width, it.height / -2f + mDyMerge, null
            )

            // Bottom row starts at y = 1.5h - mDyMerge, so only its upper half is visible.
            canvasBitmap.drawBitmap(
                bitmapFlipY,
                it.width / -2f + mDxMerge * 2, it.height * 1.5f - mDyMerge, null
            )

            canvasBitmap.drawBitmap(
                bitmapFlipXY,
                it.width / 2f + mDxMerge, it.height * 1.5f - mDyMerge, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipXY,
                it.width / 2f + it.width * 3f - mDxMerge * 2, it.height * 1.5f - mDyMerge, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipY,
                it.width / 2f + it.width * 2f - mDxMerge, it.height * 1.5f - mDyMerge, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipY,
                it.width / 2f + it.width, it.height * 1.5f - mDyMerge, null
            )

            // Middle row at y = h/2. For example, w=1000 and h=600 give a 4000x1200 mosaic with
            // the photo at (1500,300)-(2500,900), its exact center.
            canvasBitmap.drawBitmap(
                it, it.width / -2f + mDxMerge * 2, it.height / 2f, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipX,
                it.width / 2f + mDxMerge, it.height / 2f, null
            )
            canvasBitmap.drawBitmap(
                it,
                it.width / 2f + it.width * 3f - mDxMerge * 2, it.height / 2f, null
            )
            canvasBitmap.drawBitmap(
                bitmapFlipX,
                it.width / 2f + it.width * 2f - mDxMerge, it.height / 2f, null
            )
            canvasBitmap.drawBitmap(
                it, it.width / 2f + it.width, it.height / 2f, null
            )

            // Blurring the whole mosaic with radius 10 lets the photo's edges blur into the
            // neighbouring tiles instead of into transparency.
            mBmScaleOrigin = bitmapOrigin.copy(bitmapOrigin.config, true)
            val bmBlur = Toolkit.blur(bitmapOrigin, 10, null)
            mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true
            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true
        }
    }


    /**
     * Must run before resetMatrixOrigin, which only resets this matrix.
     */
    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * CLEAR mode sets every pixel to transparent instead of blending over the last frame.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * The matrix is made first, then the bitmaps, paints and canvas; onDrawBitmap needs both.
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
        onDrawSuccess: (bmAnim: Bitmap, alphaCurrent: Int) -> Unit
    ) {

        // The matrix is rebuilt each frame, so nothing from earlier frames carries over.
        resetMatrixOrigin()
        clearCanvas()
        // Outer save, balanced by the restore just before the callback.
        mCanvasDraw.save()

        setPointCurrent(
            TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        )

        // 0% 25 -> 50% -> 75%-> 100%
        val frameUnit = totalFrame / 100f

        val frame50Percent = frameStart + (frameUnit * 50).toInt()
        val frame25Percent = frameStart + (frameUnit * 25).toInt()
        val frame75Percent = frameStart + (frameUnit * 75).toInt()
        val frameEndAnim = frameStart + totalFrame

        // The range is inclusive. Outside it, mBmAnim stays transparent but the matrix is still
        // filled and the callback still fires.
        if (indexFrame in frameStart..frameEndAnim) {
            // when takes the first matching branch, so frame25Percent itself falls in the fade
            // branch. The blur goes from 255 to 0 by 25%, stays 0 until 75%, then rises back to
            // 255.
            val alphaBlur = when (indexFrame) {
                in frameStart..frame25Percent -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frame25Percent, 255f, 0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

                in frame25Percent..frame75Percent -> 0f
                else -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frame75Percent, frameEndAnim, 0f, 255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            // The angle goes from -75 to 0 by the halfway frame, then back to -75, with
            // frame50Percent counted in the first half.
            val valRotateOrigin = when (indexFrame) {
                in frameStart..frame50Percent -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frame50Percent, -75f, 0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )

                else -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frame50Percent, frameEndAnim, 0f, -75f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }

            mPaintOriginBlur.alpha = alphaBlur.toInt()
            mCanvasDraw.save()
            // The pivot uses the size of the bitmap parameter: bottom center in the first half and
            // top center in the second, so the image swings first about its lower edge and then
            // about its upper one.
            when (indexFrame) {
                in frameStart..frame50Percent -> mCanvasDraw.rotate(
                    valRotateOrigin,
                    bitmap.width / 2f,
                    bitmap.height.toFloat()
                )

                else -> {
                    mCanvasDraw.rotate(valRotateOrigin, bitmap.width / 2f, 0f)
                }
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // A fully transparent blur layer is skipped rather than drawn for nothing.
            if (alphaBlur > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }
        // Fills the caller's matrix in place: it translates to the current point, then scales and
        // rotates about the bitmap's center at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centerX = valPointCurrent.x + bitmap.width / 2f
        val centerY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, centerX, centerY)
        matrix.postRotate(rotateCurrent, centerX, centerY)

        mCanvasDraw.restore()
        // The same mBmAnim is passed on every call, and the next call clears it. alphaCurrent is
        // passed on unchanged.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Translating by (-1.5w, -h/2) of the frame size moves the mosaic's center photo onto the
     * frame's origin, so at zero rotation the unflipped photo exactly fills mBmAnim.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width * -1.5f, (mBmAnim.height/2f)*-1)
        return mMatrixOrigin
    }
}
