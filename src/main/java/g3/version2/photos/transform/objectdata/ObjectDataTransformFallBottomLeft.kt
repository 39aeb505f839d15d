/*
 * Builds a 2x2 mirrored tile of the item's photo and two blurred copies of it, then draws a
 * per-frame "fall" animation onto a reusable frame-sized bitmap. init must run before
 * onDrawBitmap, because every drawing field is lateinit and is set there. On each frame,
 * onDrawBitmap resets the tile matrix and clears the frame. It then eases alpha, horizontal
 * stretch and translation from the frame index, draws the sharp tile, and draws a blurred tile
 * over it while the blur alpha is above zero. Finally it sets up the caller's matrix and returns
 * the frame bitmap through the callback.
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

class ObjectDataTransformFallBottomLeft : BaseObjectTransformPhoto() {

    /**
     * Output frame, the same size as bitmapDraw. It is redrawn through mCanvasDraw on every frame,
     * and the callback receives this same instance each time.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleVerticalOriginBlur: Bitmap
    lateinit var mBmScaleHorizontalOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Tiles in the combo bitmap overlap by this many pixels instead of meeting edge to edge.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    /**
     * Travel distances set in createBitmap from the frame size. For example, a 1000x800 frame
     * gives mTranX = -500, mTranY ≈ -470.6 and mTranYDefault = -800.
     */
    var mTranX = 0f
    var mTranY = 0f
    var mTranYDefault = 0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // If bitmapDraw is null, this returns before any lateinit field is assigned, so a later
        // onDrawBitmap call would throw.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
            bitmapDraw.width,
            bitmapDraw.height,
            Bitmap.Config.ARGB_8888
        )
        val matrixFlip = Matrix().apply { preScale(-1f, 1f) }
        val bmFlipHorizontal =
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrixFlip,
                false
            )
        val matrixVFlip = Matrix().apply { preScale(1f, -1f) }
        val bmVFlip =
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrixVFlip,
                false
            )

        // Layout of the combo: the original sits in the bottom-right, the vertical mirror in the
        // top-right and the horizontal mirror in the bottom-left. The top-left quadrant stays
        // transparent.
        val bmComboOrigin = Bitmap.createBitmap(
            (bitmapDraw.width * 2f).toInt(),
            (bitmapDraw.height * 2f).toInt(),
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bmComboOrigin)
        with(canvas) {
            // The original is shifted left by mDxMerge over the horizontal mirror, and the
            // vertical mirror is shifted down by mDyMerge over the original.
            drawBitmap(bitmapDraw, bitmapDraw.width - mDxMerge, bitmapDraw.height.toFloat(), null)
            drawBitmap(bmVFlip, bitmapDraw.width.toFloat(), mDyMerge, null)
            drawBitmap(bmFlipHorizontal, 0f, bitmapDraw.height.toFloat(), null)
        }

        // Mutable copy of the sharp tile. It is drawn on every frame that falls inside the
        // animation window.
        mBmScaleOrigin = bmComboOrigin.copy(bmComboOrigin.config, true)
        // Both radial variants are built from this radius-5 blur. The horizontal one is shown
        // during the fade-out, and the vertical one otherwise.
        val blur = Toolkit.blur(bmComboOrigin, 5, null)
        val disVer = 65
        val bmRadialOriginBlur = RadialBlur.verticalRadialBlur(blur, disVer, 7, 2f)
        val bmRadialScaleBlur = RadialBlur.horizontalRadialBlur(blur, disVer, 7, 1.5f)
        mBmScaleHorizontalOriginBlur = bmRadialScaleBlur.copy(bmRadialScaleBlur.config, true)
        mBmScaleVerticalOriginBlur = bmRadialOriginBlur.copy(bmRadialOriginBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply { isFilterBitmap = true }
        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }
        mTranX = mBmAnim.width / -2f
        mTranY = mBmAnim.height / -1.7f
        mTranYDefault = mBmAnim.height * -1f
    }

    /**
     * Gives a base offset of -w/2. With moveX = 0 and moveY = -h, the tile sits at (-w/2, -h), so
     * the frame shows the original's left half on the right and its mirror on the left. When moveX
     * reaches -w/2, the original almost fills the frame, offset by 2 px.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width / -2f, 0f)
        return mMatrixOrigin
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply { reset() }
    }

    /**
     * CLEAR erases every pixel to transparent. Because mBmAnim is reused, skipping this step would
     * leave the previous frame's pixels behind.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    /**
     * bitmap is used only for the scale pivot and the matrix centre. matrix is written for the
     * caller and is not used to draw here.
     */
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
        onDrawSuccess: (bm: Bitmap, alpha: Int) -> Unit
    ) {
        // postTranslate accumulates on this matrix, so it must be reset on every frame.
        resetMatrixOrigin()
        clearCanvas()
        with(mCanvasDraw) {
            save()
            setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
            // Worked timeline with totalFrame = 100 and frameStart = 0: drawBitmapStartIndex = 50,
            // originStartMoveWrapInX = 20, originEndAlpha = 70 and the end is 100. Percent offsets
            // are truncated by toInt(), and a totalFrame of 0 collapses them all onto frameStart.
            val oneFramePercent = totalFrame / 100f

            // Alpha origin start
            val originStartAlpha = frameStart
            // Move origin start
            val originStartMove = frameStart
            val originStartScale = frameStart
            // Bitmap Draw start
            val drawBitmapStartIndex = frameStart + (oneFramePercent * 50).toInt()

            val originStartMoveWrapInX = frameStart + (oneFramePercent * 20).toInt()

            // Alpha Origin end
            val originEndAlpha = frameStart + (oneFramePercent * 70).toInt()
            // Move origin end
            val originEndMove = (frameStart + totalFrame)

            val drawBitmapEndIndex = (frameStart + totalFrame)

            // Outside this window, nothing is drawn, but the cleared frame is still passed to
            // onDrawSuccess.
            val conditionOrigin = indexFrame in originStartAlpha..originEndMove


            if (conditionOrigin) {

                // Alpha
                val originAlpha = if (indexFrame in originStartAlpha..originStartMoveWrapInX) {
                    // The easing curve spans frames 0–50 but is only used up to frame 20. Ranges
                    // are inclusive, so frame 20 takes this branch, and frames 21–70 take the next
                    // branch and hold 0.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        originStartAlpha,
                        drawBitmapStartIndex,
                        255f,
                        0f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )


                } else if (indexFrame in originStartMoveWrapInX..originEndAlpha) {
                    0f
                } else {
                    // From frame 70 to 100, the blur alpha rises from 0 to 255. Quint-in easing
                    // keeps most of that rise near the end.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        originEndAlpha,
                        drawBitmapEndIndex,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUINT_IN)
                    )
                }


                // Scale ngang
                val scaleXBm = if (indexFrame in originStartScale..drawBitmapStartIndex) {
                    // During frames 0–50, the horizontal stretch eases from 0.75 to 1. After that,
                    // it stays at 1.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        originStartScale,
                        drawBitmapStartIndex,
                        0.75f,
                        1f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                } else 1f


                // Move X
                val moveX = if (indexFrame in originStartMove..drawBitmapStartIndex) {
                    // The slide left from 0 to mTranX is finished by frame 50 and is then held.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        originStartMove,
                        drawBitmapStartIndex,
                        0f,
                        mTranX,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                } else if (indexFrame in drawBitmapStartIndex..originEndAlpha) {
                    mTranX
                } else {
                    mTranX
                }


                // Move Y
                val moveY = if (indexFrame in originStartMove..drawBitmapStartIndex) {
                    // Vertical position holds at -h until frame 70. It then eases (cubic-in) to
                    // mTranY. For a height of 800, it goes from -800 to about -470.6, so the tile
                    // drops roughly 329 px and the vertical mirror comes into view.
                    mTranYDefault
                } else if (indexFrame in drawBitmapStartIndex..originEndAlpha) {
                    mTranYDefault

                } else {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        originEndAlpha,
                        drawBitmapEndIndex,
                        mTranYDefault,
                        mTranY,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                }

                // scale xy, blur
                mPaintOriginBlur.alpha = originAlpha.toInt()
                // Keeps the stretch below limited to this tile draw; the matching restore follows
                // the blur draw.
                save()


                if (indexFrame in originStartMove..drawBitmapStartIndex) {
                    // The pivot is the right edge and vertical middle of the passed bitmap, so the
                    // stretch grows leftward from that edge.
                    scale(
                        scaleXBm,
                        1f,
                        bitmap.width.toFloat(),
                        bitmap.height / 2f
                    )
                }

                // draw
                mMatrixOrigin.postTranslate(moveX, moveY)
                drawBitmap(
                    mBmScaleOrigin,
                    mMatrixOrigin,
                    mPaintOrigin
                )


                // The horizontal blur is used during frames 0–20. Any other frame with non-zero
                // alpha is in the 70–100 fade-in and uses the vertical blur.
                if (originAlpha > 0f) {
                    if (indexFrame in originStartAlpha..originStartMoveWrapInX) {
                        drawBitmap(
                            mBmScaleHorizontalOriginBlur,
                            mMatrixOrigin,
                            mPaintOriginBlur
                        )
                    } else {
                        drawBitmap(
                            mBmScaleVerticalOriginBlur,
                            mMatrixOrigin,
                            mPaintOriginBlur
                        )
                    }
                }
                restore()
            }

            // Translate, then scale and rotate about the centre of bitmap placed at
            // valPointCurrent. Post-operations keep that pivot in placed coordinates.
            matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
            val px = valPointCurrent.x + bitmap.width / 2f
            val py = valPointCurrent.y + bitmap.height / 2f
            matrix.postScale(
                scaleXCurrent,
                scaleYCurrent,
                px, py
            )
            matrix.postRotate(rotateCurrent, px, py)

            // Pairs with the save() at the start of this block.
            restore()
            // alphaCurrent is passed through unchanged. The frame's own fading is done through
            // mPaintOriginBlur, not through this value.
            onDrawSuccess(mBmAnim, alphaCurrent)
        }
    }

}
