/*
 * Builds a pan-and-zoom animation for one photo, with a motion-blurred copy laid over it that
 * fades out. init must run first: it creates a merged bitmap twice the photo's width and height,
 * with the photo in the centre and mirrored copies on every side and corner, plus a blurred copy
 * of it. It also creates the frame bitmap mBmAnim and its canvas. Each onDrawBitmap call clears
 * mBmAnim and redraws the merged bitmap into it. It also fills the caller's matrix with the
 * photo's placement and passes mBmAnim to the callback, so the same bitmap is overwritten on every
 * frame.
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

class ObjectDataTransformPanLeft : BaseObjectTransformPhoto() {
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    var mTranX = 0f
    var mTranY = 0f
    /**
     * Overlap in pixels between each mirrored copy and its neighbour, so no seam shows where the
     * copies meet.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    // Surrounds the photo with mirrored copies so scaling never exposes empty edges.
    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmap = itemPhoto.getBitmapDraw() ?: return
        // The frame bitmap has the source photo's size, not the merged size; resetMatrixOrigin
        // shifts the merged image so its centre photo fills it.
        mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val matrixFlipHorizon = Matrix()
        matrixFlipHorizon.preScale(-1f, 1f)
        val bitmapFlipHorizon = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixFlipHorizon,
            false
        )

        val matrixFlipVertical = Matrix()
        matrixFlipVertical.preScale(1f, -1f)
        val bitmapFlipVertical = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixFlipVertical,
            false
        )

        val matrixFlipVertical1 = Matrix()
        matrixFlipVertical1.preScale(-1f, -1f)
        val bitmapFlipVertical1 = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixFlipVertical1,
            false
        )

        // With dx and dy at half the photo size, the merged bitmap is 2w by 2h. For a 1000x800
        // photo it is 2000x1600, with the photo drawn at (500, 400).
        val dx = bitmap.width / 2f
        val dy = bitmap.height / 2f
        val wBmMerge = bitmap.width + 2 * dx
        val hBmMerge = bitmap.height + 2 * dy
        val bitmapDrawMerge = Bitmap.createBitmap(
            wBmMerge.toInt(), hBmMerge.toInt(), Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmapDrawMerge)
        val xStartDrawOrigin = (wBmMerge - bitmap.width) / 2f
        val yStartDrawOrigin = (hBmMerge - bitmap.height) / 2f

        // The left mirror starts at -w/2 + 2, so only its right half shows. For w = 1000 it covers
        // x -498 to 502 and overlaps the photo by 2 px.
        canvas.drawBitmap(bitmapFlipHorizon, dx - bitmapFlipHorizon.width + mDxMerge, yStartDrawOrigin, null)
        canvas.drawBitmap(
            bitmapFlipHorizon,
            bitmap.width + xStartDrawOrigin - mDxMerge,
            yStartDrawOrigin,
            null)

        canvas.drawBitmap(
            bitmapFlipVertical,
            xStartDrawOrigin,
            dy - bitmapFlipVertical.height + mDyMerge, null)

        canvas.drawBitmap(
            bitmapFlipVertical,
            xStartDrawOrigin,
            bitmap.height + yStartDrawOrigin - mDxMerge, null)

        // The four corners use the copy flipped on both axes, placed at the same offsets as the
        // side and top/bottom mirrors.
        canvas.drawBitmap(
            bitmapFlipVertical1,
            dx - bitmapFlipHorizon.width + mDxMerge,
            dy - bitmapFlipVertical.height + mDyMerge, null)

        canvas.drawBitmap(
            bitmapFlipVertical1,
            dx - bitmapFlipHorizon.width + mDxMerge,
            bitmap.height + yStartDrawOrigin - mDxMerge, null)

        canvas.drawBitmap(
            bitmapFlipVertical1,
            bitmap.width + xStartDrawOrigin - mDxMerge,
            dy - bitmapFlipVertical.height + mDyMerge, null)

        canvas.drawBitmap(
            bitmapFlipVertical1,
            bitmap.width + xStartDrawOrigin - mDxMerge,
            bitmap.height + yStartDrawOrigin - mDxMerge, null)

        // The photo is drawn last so it covers the 2 px strips where the mirrors overlap it.
        canvas.drawBitmap(bitmap, xStartDrawOrigin, yStartDrawOrigin, null)
        mBmScaleOrigin = bitmapDrawMerge.copy(bitmapDrawMerge.config, true)
        // The blurred copy is made from the full merged bitmap, so its edges blur into mirrored
        // content and not into transparency.
        var bmBlur = Toolkit.blur(bitmapDrawMerge, 5, null)
        bmBlur = RadialBlur.horizontalRadialBlur(bmBlur, 65, 7, 1.5f)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
        mTranX = mBmAnim.width / 2f
        // mTranY is minus half the frame height, the vertical shift that lines the merged centre
        // up with mBmAnim's top edge.
        mTranY = -1f * (mBmAnim.height / 2f) * 1f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * totalFrame, frameStart and indexFrame decide what is drawn; the point, scales and rotation
     * only fill matrix. Outside frameStart..frameEnd the callback still gets the cleared,
     * transparent mBmAnim.
     */
    fun onDrawBitmap(
        totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap,
        valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int,
        scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float,
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        val canvas = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(canvas)

        // The blur fades over the first 70% of the range. With frameStart 0 and totalFrame 30, it
        // fades from 255 to 0 over frames 0 to 21 and stays 0 through frame 30.
        val frameEndAlpha = frameStart + (totalFrame / 100f * 70).toInt()
        val frameEnd = frameStart + totalFrame

        if (indexFrame in frameStart..frameEnd) {
            val alpha = if (indexFrame in frameStart..frameEndAlpha) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameEndAlpha, 255f, 0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else 0f

            // Scale runs linearly from 0.7 to 1.5 over the whole range. The pivot moves from the
            // right edge (x = w) to a quarter of the width, which gives the leftward pan.
            val scaleCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, frameStart, frameEnd, 0.7f, 1.5f,
                EasingInterpolator(Ease.LINEAR)
            )

            val translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, frameStart, frameEnd, bitmap.width * 1f, bitmap.width * 0.25f,
                EasingInterpolator(Ease.LINEAR)
            )

            mPaintOriginBlur.alpha = alpha.toInt()
            // This inner save keeps the zoom local to the two drawBitmap calls; the outer save
            // from the start of the method is undone at the end.
            mCanvasDraw.save()
            mCanvasDraw.scale(scaleCurrent, scaleCurrent, translateX, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // Once the fade reaches zero the blur pass is skipped.
            if (alpha > 1f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix is replaced, not added to: first a translate to the point, then
        // scale and rotate about the photo's centre at that point.
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y
        )

        val pivotPointX = valPointCurrent.x + bitmap.width / 2f
        val pivotPointY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            pivotPointX,
            pivotPointY
        )
        matrix.postRotate(rotateCurrent, pivotPointX, pivotPointY)
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * The shift is minus half the frame width and height. For a 1000x800 photo the merged image
     * moves by (-500, -400), so its centre photo lands at (0, 0) of mBmAnim.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        val xTranOrigin = mBmAnim.width / -2f
        mMatrixOrigin.setTranslate(xTranOrigin, mTranY)
        return mMatrixOrigin
    }
}
