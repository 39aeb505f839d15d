/*
 * Renders a slide-then-zoom-out transition for a photo into one reusable frame bitmap. init must
 * run first. It builds a mirror-padded copy of the photo at twice its width and height, plus a
 * blurred copy of that padded image, and makes a frame buffer the size of the photo. Each
 * onDrawBitmap call clears that buffer. Over the first 30% of the frames it slides the padded
 * image left while the blurred layer fades out, and over the rest it zooms out to 0.7, then hands
 * the buffer to the callback.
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

class ObjectDataTransformLeftZoom : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    /**
     * Overlap in pixels between the mirrored tiles and the centre image, so each tile is drawn 2
     * px inward and no gap shows between them.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f

    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Offsets of the padded image inside the frame, set by createBitmap to minus half the width
     * and minus a quarter of the height; mTranY is applied twice per frame.
     */
    var mTranX: Float = 0.0F
    var mTranY: Float = 0.0F

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap nothing is built and the lateinit fields stay unset.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
            bitmapDraw.width,
            bitmapDraw.height,
            Bitmap.Config.ARGB_8888
        )

        // horizontally flipped bitmapDraw
        val matrixX = Matrix()
        matrixX.preScale(-1f, 1f)
        val bmFlipX = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixX, false)

        // vertically flipped bitmapDraw
        val matrixY = Matrix()
        matrixY.preScale(1f, -1f)
        val bmFlipY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixY, false)

        // flip xy bitmapDraw
        val matrixXY = Matrix()
        matrixXY.preScale(-1f, -1f)
        val bmFlipXY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixXY, false)

        // bitmapDraw padding
        val dxPadding = bitmapDraw.width.toFloat() / 2.0F
        val dyPadding = bitmapDraw.height.toFloat() / 2.0F

        // Padding is half the side on each edge, so the padded image is twice the size: a 400x300
        // photo gives 800x600, with the original at (200,150).
        val dxBackgroundSquare = bitmapDraw.width.toFloat() + 2.0F * dxPadding
        val dyBackgroundSquare = bitmapDraw.height.toFloat() + 2.0F * dyPadding

        val bmPadding = Bitmap.createBitmap(
            dxBackgroundSquare.toInt(),
            dyBackgroundSquare.toInt(),
            Bitmap.Config.ARGB_8888
        )

        val canvasPadding = Canvas(bmPadding)

        val coordinatesDxAlignBitmapCenter: Float = (dxBackgroundSquare - bitmapDraw.width.toFloat()) / 2.0F
        val coordinatesDyAlignBitmapCenter: Float = (dyBackgroundSquare - bitmapDraw.height.toFloat()) / 2.0F

        // draw 4 side
        canvasPadding.drawBitmap(bmFlipX, (dxPadding - bmFlipX.width) + mDxMerge, coordinatesDyAlignBitmapCenter, null)
        // The side tiles are mirror images, so the padding continues each edge as a reflection;
        // the corners below use the copy flipped both ways.
        canvasPadding.drawBitmap(bmFlipX, coordinatesDxAlignBitmapCenter + bitmapDraw.width - mDxMerge, coordinatesDyAlignBitmapCenter, null)
        canvasPadding.drawBitmap(bmFlipY, coordinatesDxAlignBitmapCenter, (dyPadding - bmFlipY.height) + mDyMerge, null)
        canvasPadding.drawBitmap(bmFlipY, coordinatesDxAlignBitmapCenter, coordinatesDyAlignBitmapCenter + bitmapDraw.height - mDxMerge, null)

        // draw 4 corners
        canvasPadding.drawBitmap(bmFlipXY, (dxPadding - bmFlipX.width) + mDxMerge, (dyPadding - bmFlipY.height) + mDyMerge, null)
        canvasPadding.drawBitmap(bmFlipXY, (dxPadding - bmFlipX.width) + mDxMerge, coordinatesDyAlignBitmapCenter + bitmapDraw.height - mDxMerge, null)
        canvasPadding.drawBitmap(bmFlipXY,  coordinatesDxAlignBitmapCenter + bitmapDraw.width - mDxMerge, (dyPadding - bmFlipY.height) + mDyMerge, null)
        canvasPadding.drawBitmap(bmFlipXY,  coordinatesDxAlignBitmapCenter + bitmapDraw.width - mDxMerge, coordinatesDyAlignBitmapCenter + bitmapDraw.height - mDxMerge, null)

        // draw bitmapDraw Origin
        canvasPadding.drawBitmap(bitmapDraw, coordinatesDxAlignBitmapCenter, coordinatesDyAlignBitmapCenter, null)

        // The sharp padded image is drawn every frame, with a blurred twin made below it: first
        // blurred with radius 5 by the Toolkit, then passed through RadialBlur.
        mBmScaleOrigin = bmPadding.copy(bmPadding.config, true)
        val bmBlurOrigin = Toolkit.blur(bmPadding, 5, null)
        val bmRadialBlur = RadialBlur.horizontalRadialBlur(bmBlurOrigin, 65, 7, 1.5f)
        mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config, true)

        // Every frame is drawn into this one buffer, so each callback receives the same bitmap
        // object, which the next call overwrites.
        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        mTranX = mBmAnim.width / -2f
        mTranY = mBmAnim.height * -0.25f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Each frame starts from a vertical offset of mTranY; the later postTranslate adds mTranY
        // again, for a total of minus half the height.
        mMatrixOrigin.setTranslate(0.0F, mTranY)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode sets every pixel to transparent, so frames outside the animation range come
        // out empty.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    // ---------------------------------------
    // draw
    // ---------------------------------------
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
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        val valPointOrigin: PointF = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(valPointOrigin)

        // The first phase takes 30% of totalFrame, truncated: with frameStart 0 and totalFrame 45,
        // endFrame1st is 13 and endFrame2nd is 45.
        val endFrame1st = frameStart + (totalFrame / 100.0F * 30).toInt()
        val endFrame2nd = frameStart + totalFrame

        if (indexFrame in frameStart..endFrame2nd) {
            var zoomOutRatio = 1f
            var valTransX = 0F
            var valAlpha = 0F
            // endFrame1st falls in both ranges, so this first branch handles it.
            if (indexFrame in frameStart..endFrame1st) {
                valAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    endFrame1st,
                    255F,
                    0F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

                // Slides from 0 to mTranX. For a 400x300 photo, the frame shows padded x 0..400, y
                // 150..450 at the start, and the centred original at x 200..600 at the end.
                valTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    endFrame1st,
                    0F,
                    mTranX,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

            } else if (indexFrame in endFrame1st..endFrame2nd) {
                // Shrinks from full size to 0.7 around the centre of the given bitmap, with the
                // slide held at its end and the blur hidden.
                zoomOutRatio = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    endFrame1st,
                    endFrame2nd,
                    1.0f,
                    0.7f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

                valTransX = mTranX
                valAlpha = 0F
            }

            mPaintOriginBlur.alpha = valAlpha.toInt()
            mCanvasDraw.save()
            mCanvasDraw.scale(zoomOutRatio, zoomOutRatio, bitmap.width.toFloat() / 2.0F, bitmap.height.toFloat() /2.0F)
            mMatrixOrigin.postTranslate(valTransX, mTranY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Drawing the blur is skipped once its alpha is 1 or less.
            if (valAlpha > 1F)
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            mCanvasDraw.restore()
        }

        // The caller's matrix is overwritten: it places the bitmap at valPointCurrent, then scales
        // and rotates it about that bitmap's centre.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + (bitmap.width.toFloat() / 2.0F),
            valPointCurrent.y + (bitmap.height.toFloat() / 2.0F)
        )

        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + (bitmap.width.toFloat() / 2.0F),
            valPointCurrent.y + (bitmap.height.toFloat() / 2.0F)
        )

        mCanvasDraw.restore()

        // alphaCurrent is passed through unchanged; the blur fade only changes the pixels in
        // mBmAnim.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
