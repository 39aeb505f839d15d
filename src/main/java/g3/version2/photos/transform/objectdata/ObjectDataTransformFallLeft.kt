/*
 * Builds a "fall left" transition frame for a photo on a reusable canvas. init first makes a
 * double-size bitmap: the photo, a horizontally mirrored copy to its right and a vertically
 * mirrored copy below it. A blurred copy of that bitmap is also kept. onDrawBitmap then draws
 * both, shifted by mMatrixOrigin, into mBmAnim. The blur's alpha and the shift are set from the
 * frame index. onDrawBitmap and clearCanvas read lateinit fields, so init must have run with a
 * non-null bitmapDraw first.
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

class ObjectDataTransformFallLeft : BaseObjectTransformPhoto() {
    /**
     * Offset applied to both merged bitmaps; it must be reset every frame because onDrawBitmap
     * only post-translates it.
     */
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    /**
     * Output bitmap, the same size as the photo; the same instance is cleared and handed to
     * onDrawSuccess on every frame.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    var mTranX: Float = 0f
    var mTranY: Float = 0f
    /**
     * Pixels by which each mirrored copy overlaps the original, so no transparent seam shows at
     * the join.
     */
    val mDxMerge = 2F
    val mDyMerge = 2F

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val currentBitmap = itemPhoto.bitmapDraw ?: return
        // Only mBmAnim matches the photo size; the merged bitmaps are twice as wide and tall and
        // are cropped by it.
        mBmAnim = Bitmap.createBitmap(currentBitmap.width, currentBitmap.height, Bitmap.Config.ARGB_8888)
        val matrixFlipHor = Matrix().apply { preScale(-1f, 1f) }
        val bmFlipHor = Bitmap.createBitmap(
            currentBitmap,
            0,
            0,
            currentBitmap.width,
            currentBitmap.height,
            matrixFlipHor,
            false
        )
        val matrixFlipVertical = Matrix().apply { preScale(1f, -1f) }
        val bmFlipVertical = Bitmap.createBitmap(
            currentBitmap,
            0,
            0,
            currentBitmap.width,
            currentBitmap.height,
            matrixFlipVertical,
            false
        )
        // With width 1000 the merged bitmap is 2000 wide and the mirrored copy starts at x 998;
        // the bottom-right quarter stays transparent.
        val bmMerge = Bitmap.createBitmap(
            (currentBitmap.width * 2F).toInt(),
            (currentBitmap.height * 2F).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // Mirrored copies to the right of and below the original, overlapping it by mDxMerge / mDyMerge
        val canvasBmMerge = Canvas(bmMerge)
        canvasBmMerge.drawBitmap(bmFlipHor, currentBitmap.width - mDxMerge, 0F, null)
        canvasBmMerge.drawBitmap(bmFlipVertical, 0F, currentBitmap.height - mDyMerge, null)
        // Drawn last so the original covers the 2-pixel overlap of both mirrored copies.
        canvasBmMerge.drawBitmap(currentBitmap, 0F, 0F, null)
        mBmScaleOrigin = bmMerge.copy(bmMerge.config, true)
        // Blur radius 5 is within the 1 to 25 range that the renderscript Toolkit blur accepts.
        val toolKit = Toolkit.blur(bmMerge, 5, null)
        val radiusVertical = 65
        val radiusHorizontal = 7
        val multiple = 1.5F
        val bmMergeOriginBlur =
            RadialBlur.horizontalRadialBlur(toolKit, radiusVertical, radiusHorizontal, multiple)
        mBmScaleOriginBlur = bmMergeOriginBlur.copy(bmMergeOriginBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }
        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }
        // Half the output size, negative: the start of the vertical drop and, scaled by 0.65, the
        // end of the leftward slide.
        mTranX = mBmAnim.width / -2F
        mTranY = mBmAnim.height / -2F
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent, so nothing from the previous frame remains.
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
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
        onDrawSuccess: (outBitmap: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // Paired with the restore at 175, so canvas changes after this point do not carry into the
        // next frame.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        // Phase one takes the first half: totalFrame 30 and frameStart 10 give phase one for
        // frames 10..25 and phase two for 26..40.
        val frameState1 = (totalFrame / 100F * 50).toInt()
        val frameState2 = totalFrame
        val frameForState1 = frameStart + frameState1
        val frameForState2 = frameStart + frameState2
        // Outside this range only the cleared canvas is returned.
        if (indexFrame in frameStart..frameForState2) {
            var valAlphOriginalOut = 0F
            var valTransY = 0F
            var valTransX = 0F
            // The boundary frame frameForState1 falls in this branch, so phase two starts one
            // frame later.
            if (indexFrame in frameStart..frameForState1) {
                valAlphOriginalOut = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameForState1,
                    255F,
                    0F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                // Drops the merged image from half its height above down to 0, with blur alpha
                // given the end values 255 and 0.
                valTransY = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameForState1,
                    mTranY,
                    0F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                valAlphOriginalOut = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameForState1,
                    frameForState2,
                    0F,
                    255F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                // Slides left toward 0.65 of half the width while the blur alpha is given the end
                // values 0 and 255.
                valTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameForState1,
                    frameForState2,
                    0F,
                    mTranX * 0.65F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            // Draw the merged bitmap, then its blurred copy on top
            mPaintOriginBlur.alpha = valAlphOriginalOut.toInt()
            mCanvasDraw.save()
            mMatrixOrigin.postTranslate(valTransX, valTransY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            mCanvasDraw.restore()
        }

        // The caller's matrix is placed at valPointCurrent, then scaled and rotated about the
        // centre of the given bitmap.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centerXBitmap = valPointCurrent.x + bitmap.width / 2F
        val centerYBitmap = valPointCurrent.y + bitmap.height / 2F
        matrix.postScale(scaleXCurrent, scaleYCurrent, centerXBitmap, centerYBitmap)
        matrix.postRotate(rotateCurrent, centerXBitmap, centerYBitmap)
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Leaves an identity matrix, so the post-translate at 164 does not pile up across frames.
        mMatrixOrigin.setTranslate(0F, 0F)
        return mMatrixOrigin
    }

}
