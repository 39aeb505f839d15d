/*
 * Renders a slide-then-zoom-out photo transition, frame by frame, into a reusable bitmap the size
 * of the photo. init builds two images once per photo: a tiling twice the photo's width and
 * height, with mirrored copies around the photo, and a blurred copy of that tiling. For each
 * frame, onDrawBitmap clears the output, places the tiling with resetMatrixOrigin plus a
 * frame-dependent offset, scale and blur alpha, and passes the result to a callback. init must run
 * before onDrawBitmap, because every bitmap, canvas, paint and matrix here is lateinit.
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

class ObjectDataTransformRightZoom : BaseObjectTransformPhoto() {
    /**
     * Pixels by which neighbouring tiles overlap, so fractional positions leave no transparent
     * seam between them.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    /**
     * Output frame, the same size as the photo; every onDrawBitmap call redraws it and hands this
     * same object to the callback.
     */
    lateinit var mBmAnim: Bitmap

    /**
     * Mirror tiling of the photo; the blurred copy below is drawn over it with the same matrix
     * while the blur fades.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mCanvasDraw: Canvas

    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Offsets added after resetMatrixOrigin so the tiling's centre lands on the output; a 1000×800
     * photo gives 500 and -200.
     */
    var mTranX: Float = 0f
    var mTranY: Float = 0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no photo the method returns early and leaves the lateinit fields unset.
        if (itemPhoto.bitmapDraw == null) {
            return
        }
        mBmAnim = Bitmap.createBitmap(itemPhoto.bitmapDraw!!.width, itemPhoto.bitmapDraw!!.height,
            Bitmap.Config.ARGB_8888)
        // The three copies mirror across the vertical axis, the horizontal axis and both, for the
        // side, top/bottom and corner tiles.
        val matrixHorizontal = Matrix()
        matrixHorizontal.preScale(-1f, 1f)
        val bitmapHorizontal =
            Bitmap.createBitmap(itemPhoto.bitmapDraw!!, 0, 0, itemPhoto.bitmapDraw!!.width,
                itemPhoto.bitmapDraw!!.height, matrixHorizontal, false)

        val matrixVertical = Matrix()
        matrixVertical.preScale(1f, -1f)
        val bitmapVertical = Bitmap.createBitmap(itemPhoto.bitmapDraw!!, 0, 0, itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height, matrixVertical, false)

        val matrixRotate = Matrix()
        matrixRotate.preScale(-1f, -1f)
        val bitmapRotate = Bitmap.createBitmap(itemPhoto.bitmapDraw!!, 0, 0, itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height, matrixRotate, false)

        // Surround the photo with mirrored copies so moving and scaling never reveal empty edges
        val wBitmap = 2 * (itemPhoto.bitmapDraw!!.width / 2f) + itemPhoto.bitmapDraw!!.width
        // For a 1000×800 photo the tiling is 2000×1600 and the photo sits at (500, 400).
        val hBitmap = 2 * (itemPhoto.bitmapDraw!!.height / 2f) + itemPhoto.bitmapDraw!!.height
        val mmuArranged =
            Bitmap.createBitmap(wBitmap.toInt(),
                hBitmap.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mmuArranged)

        val dxBitmap = (wBitmap - itemPhoto.bitmapDraw!!.width) / 2f
        val dyBitmap = (hBitmap - itemPhoto.bitmapDraw!!.height) / 2f

        // The left tile ends 2 px inside the photo's area, spanning x -498..502 for width 1000;
        // the right tile starts at 1498. Parts outside the canvas are clipped.
        canvas.drawBitmap(
            bitmapHorizontal, itemPhoto.bitmapDraw!!.width / 2f - bitmapHorizontal.width + mDxMerge,
            dyBitmap, null,
        )
        canvas.drawBitmap(
            bitmapHorizontal, itemPhoto.bitmapDraw!!.width + dxBitmap - mDxMerge,
            dyBitmap, null,
        )
        canvas.drawBitmap(
            bitmapVertical, dxBitmap,
            itemPhoto.bitmapDraw!!.height / 2f - bitmapVertical.height + mDyMerge, null,
        )
        canvas.drawBitmap(
            bitmapVertical, dxBitmap,
            itemPhoto.bitmapDraw!!.height + dyBitmap - mDxMerge, null,
        )
        // Corner tiles reuse the side and top/bottom offsets, one per corner.
        canvas.drawBitmap(
            bitmapRotate,
            itemPhoto.bitmapDraw!!.width / 2f - bitmapHorizontal.width + mDxMerge,
            itemPhoto.bitmapDraw!!.height / 2f - bitmapVertical.height + mDyMerge, null,
        )
        canvas.drawBitmap(
            bitmapRotate,
            itemPhoto.bitmapDraw!!.width / 2f - bitmapHorizontal.width + mDxMerge,
            itemPhoto.bitmapDraw!!.height + dyBitmap - mDxMerge, null,
        )
        canvas.drawBitmap(
            bitmapRotate,
            itemPhoto.bitmapDraw!!.width + dxBitmap - mDxMerge,
            itemPhoto.bitmapDraw!!.height / 2f - bitmapVertical.height + mDyMerge, null,
        )
        canvas.drawBitmap(
            bitmapRotate,
            itemPhoto.bitmapDraw!!.width + dxBitmap - mDxMerge,
            itemPhoto.bitmapDraw!!.height + dyBitmap - mDxMerge, null,
        )

        // Drawn last so the photo covers the merge overlaps of its neighbours.
        canvas.drawBitmap(itemPhoto.bitmapDraw!!, dxBitmap, dyBitmap, null)

        mBmScaleOrigin = mmuArranged.copy(mmuArranged.config, true)
        // Blur with radius 5, then the horizontal radial pass; this overlay fades out during the
        // slide.
        var copyOriginBlur = Toolkit.blur(mmuArranged, 5, null)
        copyOriginBlur = RadialBlur.horizontalRadialBlur(copyOriginBlur, 65, 7, 1.5f)
        mBmScaleOriginBlur = copyOriginBlur.copy(copyOriginBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
        mTranX = mBmAnim.width / 2f
        mTranY = mBmAnim.height * -0.25f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes colour and alpha, so no pixels of the previous frame remain.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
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
        onDrawSuccess: (bitmapDraw: Bitmap, valAlpha: Int) -> Unit,
    ) {
        // The matrix is reset each frame, otherwise the postTranslate below would add up across
        // frames.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        var valScaleCombo = 1f
        var valMaskAlpha = 255f
        var dx = mTranX
        val fullSizeFrame = frameStart + totalFrame
        // First 30% of the frames: blur fades out while sliding in; the rest: zoom out
        val sizeDrawScale = frameStart + ((totalFrame / 100f) * 30).toInt()
        // For frames outside this range the output stays cleared and transparent.
        if (indexFrame in frameStart..fullSizeFrame) {
            if (indexFrame in frameStart..sizeDrawScale) {
                valMaskAlpha =
                    BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                        frameStart, sizeDrawScale,
                        255f, 0f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO))
                // At dx 0 the output shows the tiling from x = w, the photo's right half plus the
                // right mirror. At mTranX the photo is centred, so the content moves right by half
                // the photo's width.
                dx = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    frameStart, sizeDrawScale,
                    0f, mTranX, EasingInterpolator(Ease.EASE_OUT_EXPO))
            } else {
                // Scale goes from 1 to 0.7 about the centre of the bitmap parameter, not of
                // mBmAnim.
                valScaleCombo = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    sizeDrawScale, fullSizeFrame,
                    1f, 0.7f, EasingInterpolator(Ease.EASE_OUT_EXPO))
                dx = mTranX
                valMaskAlpha = 0f
            }

            mPaintOriginBlur.alpha = valMaskAlpha.toInt()

            mCanvasDraw.save()
            mCanvasDraw.scale(valScaleCombo, valScaleCombo, bitmap.width / 2f, bitmap.height / 2f)
            mMatrixOrigin.postTranslate(dx, mTranY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blur draw is skipped once its alpha has dropped to 1 or below.
            if (valMaskAlpha > 1f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // Replaces the caller's matrix: a translate to the given point, then a scale and a
        // rotation about the bitmap's centre at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f)
        matrix.postRotate(rotateCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f)
        // Pairs with the save made before drawing began.
        mCanvasDraw.restore()
        // alphaCurrent passes through unchanged.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts left by the tiling width minus the output width, which is -w. With onDrawBitmap's
        // postTranslate(w/2, -h/4), a 1000×800 photo ends at (-500, -400), matching the photo's
        // offset in the tiling.
        mMatrixOrigin.setTranslate((mBmScaleOrigin.width * 1f - mBmAnim.width) * -1,
            mTranY)
        return mMatrixOrigin
    }
}
