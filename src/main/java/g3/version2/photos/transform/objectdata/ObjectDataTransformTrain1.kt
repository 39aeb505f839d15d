/*
 * Renders one frame of a slide-and-blur effect for a photo. init builds a double-width strip
 * holding the photo and its horizontal mirror, plus a blurred version of that strip. Each
 * onDrawBitmap call clears one reused frame, then scales the sharp strip and slides it left. It
 * then draws the blurred strip over it with rising opacity. Both strips share the canvas transform
 * and mMatrixOrigin, so they stay aligned while the blur fades in. init must run first, since the
 * lateinit fields are set only there.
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

class ObjectDataTransformTrain1 : BaseObjectTransformPhoto() {

    lateinit var mBmAnim           : Bitmap
    lateinit var mCanvasDraw       : Canvas

    lateinit var mBmScaleOrigin    : Bitmap
    lateinit var mPaintOrigin      : Paint

    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOriginBlur  : Paint

    lateinit var mMatrixOrigin     : Matrix
    /**
     * Final horizontal offset, set to w / -1.15 for a frame w pixels wide. For example, a 1000 px
     * photo slides about 870 px left, which brings most of the mirrored copy into view.
     */
    var mTranX            : Float   = 0f
    val mDxMerge          : Float   = 2f
    
    private fun createBitmap(pItemPhoto: ItemPhoto) {

        // With no source bitmap the method returns before any bitmap field is set. A later
        // onDrawBitmap then throws UninitializedPropertyAccessException.
        val bitmapDraw = pItemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)
        val matrixFlipHor = Matrix().apply { preScale(-1.0f, 1.0f) }

        val bitmapX = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipHor, false)

        // Original on the left, its horizontal mirror right next to it
        val bitmapMerge = Bitmap.createBitmap(bitmapDraw.width * 2, bitmapDraw.height * 2, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(bitmapDraw, 0f, 0f, null)
            // The mirror starts 2 px before the photo's right edge and, drawn second, covers that
            // overlap. The lower half of the 2w×2h canvas stays transparent.
            canvas.drawBitmap(bitmapX, bitmapDraw.width - mDxMerge, 0f, null)
        }
        mBmScaleOrigin         = bitmapMerge.copy(bitmapMerge.config, true)

        // The blur is taken from the same merged bitmap, so the blurred strip matches
        // mBmScaleOrigin in size and layout and lines up under one matrix.
        val bitmapFromTool     = Toolkit.blur(bitmapMerge, 5)
        val bitmapBlurX        = RadialBlur.horizontalRadialBlur(bitmapFromTool, 65, 7, 1.5f)
        mBmScaleOriginBlur    = bitmapBlurX.copy(bitmapBlurX.config, true)

        mCanvasDraw    = Canvas(mBmAnim)

        mPaintOrigin      = Paint().apply {
            isFilterBitmap = true
        }

        mPaintOriginBlur  = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }

        mTranX = mBmAnim.width / -1.15f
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

            val percentAnim    = 50
            // For example, totalFrame = 20 and frameStart = 0 give cutFirstFrame = 10 and
            // cutLastFrame = 20. Frames 0..10 use the first scale range and frames 11..20 the
            // second.
            val cutMiddleFrame = (totalFrame / 100f * percentAnim).toInt()
            val cutFirstFrame  = frameStart + cutMiddleFrame
            val cutLastFrame   = frameStart + totalFrame
            if (indexFrame in frameStart..cutLastFrame) {

                // Scale runs from 2 down to 1 in the first half, then from 1 up to 1.10 in the
                // second, both with QUART_OUT.
                val valScale  : Float = if (indexFrame in frameStart .. cutFirstFrame) {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart, cutFirstFrame,
                        2f,
                        1f,
                        EasingInterpolator(Ease.QUART_OUT)
                    )
                } else {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        cutFirstFrame, cutLastFrame,
                        1f,
                        1.10f,
                        EasingInterpolator(Ease.QUART_OUT)
                    )
                }

                // The slide and the blur opacity both span the whole range with EASE_IN_OUT_EXPO:
                // the offset goes from 0 to mTranX and the alpha from 0 to 255.
                val valTranslateX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart, cutLastFrame,
                    0f,
                    mTranX,
                    EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                )

                val valAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart, cutLastFrame,
                    0f,
                    255f,
                    EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                )

                // This paint's alpha is shared state that is rewritten on every frame.
                mPaintOriginBlur.alpha = valAlpha.toInt()

                save()
                (if (indexFrame in frameStart..cutLastFrame)  mBmScaleOrigin else null)?.run {
                    // The first half zooms about the photo's centre. The second half zooms about
                    // (w, h/2), the right edge where the photo meets its mirror.
                    if (indexFrame in frameStart .. cutFirstFrame) {
                        scale(
                            valScale,
                            valScale,
                            bitmap.width / 2f,
                            bitmap.height / 2f
                        )
                    } else {
                        scale(
                            valScale,
                            valScale,
                            bitmap.width.toFloat(),
                            bitmap.height / 2f
                        )
                    }

                    // mMatrixOrigin was reset to identity at the start of the call, so this is its
                    // only offset. It must come before the blurred draw, which reuses the same
                    // matrix.
                    mMatrixOrigin.postTranslate(valTranslateX, 0f)
                    drawBitmap(this, mMatrixOrigin, mPaintOrigin)
                }
                // Drawn after the sharp strip inside the same save/restore, so it gets the same
                // scale and covers the sharp strip more as alpha rises.
                drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                restore()
            }

            val allowEffectDraw = true
            if (allowEffectDraw) {
                val x    = valPointCurrent.x + bitmap.width / 2f
                val y    = valPointCurrent.y + bitmap.height / 2f
                // The caller's matrix is overwritten here. It is set to translate to
                // valPointCurrent, then scale and rotate about the bitmap centre at that position.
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
            .apply { setTranslate(0f, 0f) }

        return mMatrixOrigin
    }
}
