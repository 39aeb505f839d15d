/*
 * Renders one frame of a sway-in effect for a photo. init builds an image twice the photo's size,
 * with the photo in the centre and mirrored copies along its four edges. Each onDrawBitmap call
 * clears one reused frame bitmap, then draws that image rotated and scaled for the frame index and
 * passes the frame to the callback. When the image is rotated or enlarged, the frame shows parts
 * of the mirrored copies beyond the photo's edges. init must run first, because the lateinit
 * fields are set only there.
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

class ObjectDataTransformSwayIn : BaseObjectTransformPhoto() {

    /**
     * Output frame, the same size as the source photo. It is cleared and redrawn on every call, so
     * the bitmap handed to onDrawSuccess is overwritten by the next frame.
     */
    lateinit var mBmAnim           : Bitmap
    lateinit var mCanvasDraw       : Canvas

    lateinit var mBmScaleOrigin    : Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOrigin      : Paint
    lateinit var mMatrixOrigin     : Matrix

    /**
     * Each mirrored copy is moved this many pixels inward, so it overlaps the centred photo by 2
     * px. The photo is drawn last and covers that overlap.
     */
    val mDxMerge          : Float   = 2f
    val mDyMerge          : Float   = 2f

    private fun createBitmap(pItemPhoto: ItemPhoto) {

        // With no source bitmap the method returns before mBmAnim is set. A later onDrawBitmap
        // then throws UninitializedPropertyAccessException on first access.
        val bitmapDraw = pItemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)
        val matrixFlipHor = Matrix().apply { preScale(-1.0f, 1.0f) }
        val matrixFlipVer = Matrix().apply { preScale(1.0f, -1.0f) }
        val bitmapX = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipHor, false)
        val bitmapY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipVer, false)

        // Original centred in a canvas twice its size, framed by mirrored copies on each side
        val bitmapMerge = Bitmap.createBitmap(bitmapDraw.width * 2, bitmapDraw.height * 2, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            // For a w×h photo, the centre copy sits at (w/2, h/2). The vertical flips go at y =
            // -h/2 + 2 and y = 1.5h - 2, and the horizontal flips at x = -w/2 + 2 and x = 1.5w -
            // 2. Only about the inner half of each flip lands on the 2w×2h canvas, and its four
            // corners stay transparent.
            canvas.drawBitmap(bitmapY, bitmapDraw.width / 2f, bitmapDraw.height / -2f + mDyMerge, null)
            canvas.drawBitmap(bitmapY, bitmapDraw.width / 2f, bitmapDraw.height * 1.5f - mDyMerge, null)
            canvas.drawBitmap(bitmapX, bitmapDraw.width / -2f + mDxMerge, bitmapDraw.height / 2f, null)
            canvas.drawBitmap(bitmapX, bitmapDraw.width * 1.5f - mDxMerge, bitmapDraw.height / 2f, null)
            canvas.drawBitmap(bitmapDraw, bitmapDraw.width / 2f, bitmapDraw.height / 2f, null)
        }
        mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)

        mCanvasDraw    = Canvas(mBmAnim)

        mPaintOrigin      = Paint().apply {
            isFilterBitmap = true
        }

    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply { reset() }
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float, onDrawSuccess: (Bitmap, Int) -> Unit) {

        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.apply {
            save()

            val comboEffectShow = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
            pointCurrent = comboEffectShow

            // Splits the range at half its length. For example, totalFrame = 30 and frameStart =
            // 10 give cutFirstFrame = 25 and cutLastFrame = 40. Frames 10..25 take the first
            // branch, since 25 matches it first, and frames 26..40 take the second. Frames outside
            // 10..40 leave the frame cleared.
            val percentAnim    = 50
            val cutMiddleFrame = (totalFrame / 100f * percentAnim).toInt()
            val cutFirstFrame  = frameStart + cutMiddleFrame
            val cutLastFrame   = frameStart + totalFrame

            if (indexFrame in frameStart..cutLastFrame) {

                var valRotate = 0f
                var valScale  = 1f

                var valPivotX = 0f
                var valPivotY = 0f

                if (indexFrame in frameStart..cutFirstFrame) {

                    // First half: rotation runs from -30 to -2 degrees and scale from 1.4 to 1.05.
                    // The scale pivot moves from (0.25w, 0.75h) of the passed bitmap to its
                    // centre. All three use CIRC_OUT over frameStart..cutFirstFrame.
                    valRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart, cutFirstFrame,
                        -30f,
                        -2f,
                        EasingInterpolator(Ease.CIRC_OUT)
                    )

                    valScale = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart, cutFirstFrame,
                        1.4f,
                        1.05f,
                        EasingInterpolator(Ease.CIRC_OUT)
                    )

                    valPivotY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart, cutFirstFrame,
                        bitmap.height * 0.75f,
                        bitmap.height / 2f,
                        EasingInterpolator(Ease.CIRC_OUT)
                    )

                    valPivotX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart, cutFirstFrame,
                        bitmap.width * 0.25f,
                        bitmap.width / 2f,
                        EasingInterpolator(Ease.CIRC_OUT)
                    )

                } else if (indexFrame in cutFirstFrame..cutLastFrame) {

                    // Second half: the -2 degree tilt and the centred pivot stay fixed, while
                    // scale runs from 1.05 to 2.2 with CIRC_IN.
                    valRotate = -2f

                    valScale = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        cutFirstFrame, cutLastFrame,
                        1.05f,
                        2.2f,
                        EasingInterpolator(Ease.CIRC_IN)
                    )

                    valPivotY = bitmap.height / 2f
                    valPivotX = bitmap.width / 2f
                }

                (if (indexFrame in frameStart..cutLastFrame)  mBmScaleOrigin else null)?.run {
                    save()
                    // Canvas transforms act on drawn points in reverse order: first
                    // mMatrixOrigin's translate, then the scale about the pivot, then the rotation
                    // about the bitmap centre.
                    rotate(valRotate, bitmap.width / 2f, bitmap.height / 2f)
                    scale(valScale, valScale, valPivotX, valPivotY)
                    drawBitmap(this, mMatrixOrigin, mPaintOrigin)
                    restore()
                }
            }

            val allowEffectDraw = true
            if (allowEffectDraw) {
                // The caller's matrix is overwritten here, not used for drawing. It is set to
                // translate to valPointCurrent, then scale and rotate about the bitmap centre at
                // that spot. For example, a 200×100 bitmap at (50, 20) pivots at (150, 70).
                val x    = valPointCurrent.x + bitmap.width / 2f
                val y    = valPointCurrent.y + bitmap.height / 2f
                matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
                matrix.postScale(scaleXCurrent, scaleYCurrent, x, y)
                matrix.postRotate(rotateCurrent, x, y)
            }

            restore()
        }
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin
            .apply { reset() }
            .apply { setTranslate(mBmAnim.width / -2f, mBmAnim.height / -2f) }

        return mMatrixOrigin
    }
}
