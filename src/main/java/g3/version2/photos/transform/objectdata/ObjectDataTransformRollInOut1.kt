/*
 * Builds a 3-by-2 mosaic once per photo, in which mirrored copies surround the photo, plus a
 * blurred copy of that mosaic. Each frame then draws the mosaic rotated about the midpoint of the
 * left or right edge, so the mirrored tiles fill the corners that the rotation exposes. init must
 * run first: it creates the matrix, the mosaic, the output bitmap and the paints that onDrawBitmap
 * reuses. Each onDrawBitmap call clears the output and draws the rotated mosaic, with the fading
 * blurred layer on top. It then fills the caller's matrix with position, scale and rotation and
 * passes the output bitmap to the callback.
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

class ObjectDataTransformRollInOut1 : BaseObjectTransformPhoto() {
    /**
     * Pixels by which the side tiles and the top and bottom tiles are pushed toward the centre, so
     * neighbouring copies overlap by 2 pixels.
     */
    val mDxMerge : Float = 2f
    val mDyMerge : Float = 2f

    lateinit var mMatrixOrigin : Matrix
    lateinit var mCanvasDraw: Canvas

    /**
     * Output bitmap, sized like the photo and cleared each frame; mCanvasDraw draws into it.
     */
    lateinit var mBmAnim : Bitmap
    lateinit var mBmScaleOrigin : Bitmap
    lateinit var mBmScaleOriginBlur : Bitmap

    lateinit var mPaintOrigin : Paint
    lateinit var mPaintOriginBlur : Paint

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmPhoto = itemPhoto.getBitmapDraw()

        bmPhoto ?: return

        mBmAnim = Bitmap.createBitmap(bmPhoto.width,bmPhoto.height, Bitmap.Config.ARGB_8888)

        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        // A negative scale mirrors the photo, and createBitmap places the mirrored result back at
        // positive coordinates.
        val bmFlipH = Bitmap.createBitmap(bmPhoto, 0, 0, bmPhoto.width, bmPhoto.height, matrix, false)


        val matrix2 = Matrix()
        matrix2.preScale(1f, -1f)
        val bmFlipV = Bitmap.createBitmap(bmPhoto, 0, 0, bmPhoto.width, bmPhoto.height, matrix2, false)

        val matrix3 = Matrix()
        matrix3.preScale(-1f, -1f)
        val bmFlipHV = Bitmap.createBitmap(bmPhoto, 0, 0, bmPhoto.width, bmPhoto.height, matrix3, false)

        // 3x2 mosaic of mirrored copies around the photo, slightly overlapped by the merge offsets
        val bmDraw = Bitmap.createBitmap(bmPhoto.width * 3 , bmPhoto.height * 2, Bitmap.Config.ARGB_8888)
        val canvasDraw = Canvas(bmDraw)
        // The top row starts at -h/2 + 2, so only its lower half lands in the mosaic; for h = 400
        // it spans y -198..202.
        canvasDraw.drawBitmap(bmFlipHV, mDxMerge, - bmPhoto.height /2f + mDyMerge ,null)
        canvasDraw.drawBitmap(bmFlipHV, bmPhoto.width*2f - mDxMerge, - bmPhoto.height /2f + mDyMerge,null)
        canvasDraw.drawBitmap(bmFlipV,  bmPhoto.width.toFloat(), - bmPhoto.height /2f + mDyMerge,null)
        // The bottom row starts at 1.5h - 2, so only its upper half fits in the 2h-tall mosaic.
        canvasDraw.drawBitmap(bmFlipHV, mDxMerge, bmPhoto.height*1.5f - mDyMerge,null)
        canvasDraw.drawBitmap(bmFlipHV, bmPhoto.width*2f - mDxMerge, bmPhoto.height*1.5f - mDyMerge,null)
        canvasDraw.drawBitmap(bmFlipV,  bmPhoto.width.toFloat(), bmPhoto.height*1.5f - mDyMerge,null)


        canvasDraw.drawBitmap(bmFlipH, mDxMerge, bmPhoto.height /2f,null)
        canvasDraw.drawBitmap(bmFlipH, bmPhoto.width*2f - mDxMerge, bmPhoto.height /2f,null)
        // The unmirrored photo sits at (w, h/2); resetMatrixOrigin shifts by exactly this offset.
        canvasDraw.drawBitmap(bmPhoto,  bmPhoto.width.toFloat(), bmPhoto.height /2f,null)

        mBmScaleOrigin = bmDraw.copy(bmDraw.config, true)
        // The whole mosaic is blurred with radius 5 and kept as a mutable copy.
        val bmBlur = Toolkit.blur(bmDraw, 5)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 0xFF
        mPaintOriginBlur.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * CLEAR mode ignores the colour and leaves every pixel fully transparent.
     */
    fun clearCanvas() : Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }


    fun onDrawBitmap(
        totalFrame : Int,
        frameStart : Int,
        indexFrame : Int,
        bitmap: Bitmap,
        valPointCurrent : PointF,
        matrix : Matrix,
        alphaCurrent : Int,
        scaleXCurrent : Float,
        scaleYCurrent : Float,
        rotateCurrent : Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        // Puts the mosaic's centre tile back over the output before this frame's rotation.
        resetMatrixOrigin()

        clearCanvas()
        mCanvasDraw.save()

        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // Example: totalFrame 40, frameStart 100 gives a unit of 0.4, quarter1 110, half 120,
        // quarter3 130 and end 140.
        val frameUnit = totalFrame / 100f
        val frameHalf = frameStart + (50 * frameUnit).toInt()
        val frameQuarter1 = frameStart + (25 * frameUnit).toInt()
        val frameQuarter3 = frameStart + (frameUnit * 75).toInt()
        val frameEnd = frameStart + totalFrame

        // Outside this inclusive range, the callback receives only the cleared, transparent
        // output.
        if (frameStart <= indexFrame && indexFrame <= frameEnd) {
            // alpha of the blurred layer
            val valAlphaBlur = if (frameStart <= indexFrame
                && indexFrame <= frameQuarter1
            ) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameQuarter1,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else if (frameQuarter1 <= indexFrame
                && indexFrame <= frameQuarter3) {
                0f
            }
            else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameQuarter3,
                    frameEnd,
                    0f,
                    255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            // The angle eases from 75 to 0 degrees by half, decelerating, then accelerates back to
            // 75 by end.
            val valRotateApply = if (frameStart <= indexFrame
                && indexFrame <= frameHalf
            ) {
                 BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    75f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                 BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameHalf,
                    frameEnd,
                    0f,
                    75f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }


            mPaintOriginBlur.alpha = valAlphaBlur.toInt()

            mCanvasDraw.save()

            // Pivots on the left-edge midpoint while rolling in and on the right-edge midpoint
            // while rolling out, using the passed bitmap's size.
            if (frameStart <= indexFrame
                && indexFrame <= frameHalf) {
                mCanvasDraw.rotate(valRotateApply, 0f, bitmap.height / 2f)
            }
            else {
                mCanvasDraw.rotate(valRotateApply, bitmap.width.toFloat(), bitmap.height / 2f)
            }
            // The centre tile covers the output exactly, so the rotation reveals mirrored
            // neighbours instead of empty space.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // A fully transparent blur layer is not drawn.
            if (valAlphaBlur > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // The scale and rotation are appended after the translation, so both act about the
        // bitmap's centre at its translated position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y+ bitmap.height /2f)
        matrix.postRotate(rotateCurrent,valPointCurrent.x + bitmap.width / 2f, valPointCurrent.y+ bitmap.height /2f)

        // Matches the save before the frame was drawn.
        mCanvasDraw.restore()
        // alphaCurrent is passed through unchanged.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin() : Matrix {
        mMatrixOrigin.reset()
        // Example: for a 600x400 output this translates by (-600, -200), mapping the photo's
        // corner in the mosaic to (0, 0).
        mMatrixOrigin.setTranslate(-1f * mBmAnim.width,- mBmAnim.height /2f )
        return mMatrixOrigin
    }
}
