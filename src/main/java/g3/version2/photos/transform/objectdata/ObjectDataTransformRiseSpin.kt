/*
 * Builds a rise-and-spin photo animation. On init it surrounds the photo with mirrored copies on a
 * canvas twice its size, and keeps a sharp and a blurred version of that padded image. On each
 * frame it draws them into one reused bitmap: the image slides up, the blurred overlay fades out,
 * and then the whole frame rotates. init must run first, because it creates the lateinit bitmaps,
 * canvas, paints and matrix. Each onDrawBitmap call overwrites the same mBmAnim before passing it
 * to the callback.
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

class ObjectDataTransformRiseSpin : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    lateinit var mMatrixOrigin: Matrix

    /**
     * Holds the end offset of the upward slide, which is minus half of mBmAnim's height; a photo
     * 800 high gives -400.
     */
    var mTransYRiseSpin = 0f
    /**
     * Mirrored copies overlap the centred photo by this many pixels so no seam shows between them.
     */
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f

    private fun createBitmap(photoItem: ItemPhoto) {
        // Without bitmapDraw nothing is created, and the lateinit fields stay unset.
        val bitmap = photoItem.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val flipHorizontal = Matrix()
        flipHorizontal.preScale(-1f, 1f)
        val horFlippedBitmap = Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width,
            bitmap.height,
            flipHorizontal, false
        )

        val flipVertical = Matrix()
        flipVertical.preScale(1f, -1f)
        val verFlippedBitmap = Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width,
            bitmap.height,
            flipVertical, false
        )

        // A 1000x800 photo gives a 2000x1600 canvas, and the photo sits at (500,400), centred.
        val bitmapResult = Bitmap.createBitmap( bitmap.width * 2, bitmap.height * 2, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmapResult)

        // Mirrored copies around the original so that moving and rotating never shows empty edges
        canvas.drawBitmap(verFlippedBitmap, bitmap.width / 2f, ((bitmap.height / 2f) * -1) + mDyMerge, null)
        // With h=800 the top copy spans rows -398..402 and the bottom copy starts at row 1198, so
        // each one overlaps the photo's edge by 2 rows.
        canvas.drawBitmap(verFlippedBitmap, bitmap.width / 2f, (bitmap.height * 3f / 2) - mDyMerge, null)

        canvas.drawBitmap(horFlippedBitmap, ((bitmap.width / 2f) * -1) + mDxMerge, bitmap.height / 2f, null)
        canvas.drawBitmap(horFlippedBitmap, (bitmap.width * 3f / 2) - mDxMerge, bitmap.height / 2f, null)

        // Drawn last so the photo covers the overlapping strips of the mirrored copies.
        canvas.drawBitmap(bitmap, bitmap.width / 2f, bitmap.height / 2f, null)

        mBmScaleOrigin = bitmapResult.copy(bitmapResult.config, true)

        // The blurred padded image becomes the overlay that fades out during the slide.
        val result = Toolkit.blur(bitmapResult, 5, null)
        val result1 = RadialBlur.verticalRadialBlur(result, 65, 7, 2f)

        mBmScaleOriginBlur = result1.copy(result1.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        mTransYRiseSpin = (mBmAnim.height / -2f)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * CLEAR mode wipes every pixel to transparent, so no earlier frame remains.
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
        totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF,
        matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float,
        rotateCurrent: Float, onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // For totalFrame=100 and frameStart=0, the slide runs over frames 0..40, rotation over
        // 10..100; fractional frame counts are truncated by toInt.
        val durationFlip = 40 * (totalFrame / 100f)
        val durationRotate = (totalFrame / 100f) * 10

        val startFlip = frameStart + durationFlip.toInt()
        val startRotate = frameStart + durationRotate.toInt()
        val endRotate = frameStart + totalFrame

        // Outside this window nothing is drawn, so the callback receives the cleared, transparent
        // bitmap.
        if (frameStart <= indexFrame && indexFrame <= endRotate) {
            val alphaOrigin: Float
            val valueTrans: Float
            if (frameStart <= indexFrame && indexFrame <= startFlip) {
                // origin mode
                alphaOrigin = (BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, startFlip,
                    255f, 0f, EasingInterpolator(
                        Ease.CUBIC_OUT
                    )
                ))
                // With h=800, a view that starts on padded rows 0..800 ends on rows 400..1200,
                // where the photo sits, so the image rises into place.
                valueTrans = (BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, startFlip,
                    0f, mTransYRiseSpin, EasingInterpolator(
                        Ease.EASE_OUT_EXPO
                    )
                ))
            } else {
                // origin mode
                alphaOrigin = 0f
                valueTrans = mTransYRiseSpin
            }

            var valueRote = 0f
            // After startRotate the frame turns from 0 to -75 degrees with cubic ease-in,
            // overlapping the end of the slide.
            if (frameStart <= indexFrame && indexFrame <= startRotate) {
                // origin mode
            } else {
                // rotate mode
                valueRote = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, startRotate, endRotate,
                    0f, -75f, EasingInterpolator(
                        Ease.CUBIC_IN
                    ))
            }

            mPaintOriginBlur.alpha = alphaOrigin.toInt()

            mCanvasDraw.save()
            if (!(frameStart <= indexFrame && indexFrame <= startRotate)) {
                mCanvasDraw.rotate(valueRote, bitmap.width / 2f, bitmap.height / 2f)
            }

            // Adds the vertical slide to the horizontal offset set by resetMatrixOrigin.
            mMatrixOrigin.postTranslate(0f, valueTrans)

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips the blur draw once it has faded to fully transparent.
            if (alphaOrigin > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()
        }

        // The caller's matrix receives the position, scale and rotation about the bitmap centre;
        // this method draws nothing with it.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f
        )

        // Balances the save made before the frame was drawn.
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Shifting left by half the width shows the centre columns of the padded image; for w=1000
     * that is -500, showing columns 500..1500.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width / -2f, 0f)
        return mMatrixOrigin
    }
}
