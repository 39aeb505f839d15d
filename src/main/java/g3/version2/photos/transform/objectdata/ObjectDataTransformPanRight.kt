/*
 * Builds, for one photo, an enlarged backdrop in which the photo is ringed by mirrored copies,
 * plus a blurred version of that backdrop, then renders zoom frames into one reusable bitmap. init
 * must run before onDrawBitmap, because it creates every lateinit bitmap, paint, canvas and matrix
 * that drawing reads. Each onDrawBitmap call recentres the backdrop through resetMatrixOrigin and
 * wipes the frame with clearCanvas. It then draws the scaled sharp backdrop with the fading
 * blurred one over it, fills the caller's matrix, and passes the frame bitmap to the callback.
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

class ObjectDataTransformPanRight : BaseObjectTransformPhoto() {

    /**
     * Output frame, the same size as the photo; mCanvasDraw draws into it and every onDrawBitmap
     * call reuses it.
     */
    lateinit var mBmAnim: Bitmap

    /**
     * Each mirrored copy is pushed this many pixels into its neighbour, so adjacent tiles overlap
     * by 2 px.
     */
    val mDyMerge = 2F
    val mDxMerge = 2F

    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Backdrop twice the photo's width and height; mBmScaleOriginBlur holds its blurred version.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    /**
     * mTranY is set to -h/2 and used as the vertical shift in resetMatrixOrigin.
     */
    var mTranX = 0F
    var mTranY = 0F

    lateinit var mCanvasDraw: Canvas

    /**
     * When bitmapDraw is null nothing is assigned, and later reads of the lateinit fields throw.
     */
    private fun createBitmap(mItemPhoto: ItemPhoto) {
        mItemPhoto.bitmapDraw?.let { bm ->
            mBmAnim = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
            // do reflect
            val matrixReflect = Matrix()
            // Mirrors left to right; matrixReflect2 mirrors top to bottom, and matrixReflect3 does
            // both, a 180 degree turn.
            matrixReflect.preScale(-1F, 1F)
            val bmReflectLeft =
                Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrixReflect, false)

            val matrixReflect2 = Matrix()
            matrixReflect2.preScale(1F, -1F)
            val bmReflectTop =
                Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrixReflect2, false)

            val matrixReflect3 = Matrix()
            matrixReflect3.preScale(-1F, -1F)
            val bmReflectTopLeft =
                Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrixReflect3, false)

            // the photo is surrounded by its mirrored copies on a canvas twice its size
            val bmWidthExpandOrigin = bm.width.toFloat() + (bm.width.toFloat() / 2F) * 2F
            // w + (w/2)*2 = 2w, so a 100x60 photo gives a 200x120 backdrop.
            val bmHeightExpandOrigin = bm.height.toFloat() + (bm.height.toFloat() / 2F) * 2F
            val tempBitmap = Bitmap.createBitmap(
                bmWidthExpandOrigin.toInt(),
                bmHeightExpandOrigin.toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvasScale = Canvas(tempBitmap)


            // Offsets of w/2 and h/2, 50 and 30 for 100x60, centre the photo.
            val startXBitmap = (bmWidthExpandOrigin - bm.width.toFloat()) / 2F
            val startYBitmap = (bmHeightExpandOrigin - bm.height.toFloat()) / 2F

            val xRight = bm.width.toFloat() / 2F
            val xLeft = startXBitmap
            // For w=100 this is 50 - (100 - 2) = -48, so the left mirror spans -48..52, overlaps
            // the photo at 50..150 by 2 px, and is clipped on its left.
            val xMidBmLeft = xRight - (bmReflectTop.width.toFloat() - mDxMerge)
            val xMidBmReflectTopLeft = xMidBmLeft

            val xBmReflectTop = xLeft


            val yTop = bm.height.toFloat() / 2F
            val yBottom = startYBitmap
            val yMidBmTop = yTop - (bmReflectTop.height.toFloat() - mDyMerge)
            // by bottom
            val yBmReflectTop = bm.height.toFloat() + yBottom - mDxMerge

            // by top
            val yMidBmReflectTopLeft = yTop - (bmReflectTopLeft.height.toFloat() - mDyMerge)
            // by bottom
            val yBmReflectLeftTopRight = bm.height.toFloat() + yBottom - mDxMerge

            // by right
            val xBmRightReflectTopLeft = xLeft + bm.width.toFloat() - mDxMerge
            // 3w/2 - 2 gives 148 for w=100, so the right mirror starts 2 px inside the photo's
            // right edge at 150 and is clipped at 200.
            val xBmRightLeft = xLeft + bm.width.toFloat() - mDxMerge

            // handle draw left and right
            canvasScale.drawBitmap(bmReflectLeft, xMidBmLeft, startYBitmap, null)
            canvasScale.drawBitmap(bmReflectLeft, xBmRightLeft, startYBitmap, null)

            // handle draw top and bottom
            canvasScale.drawBitmap(bmReflectTop, xBmReflectTop, yMidBmTop, null)
            canvasScale.drawBitmap(bmReflectTop, xBmReflectTop, yBmReflectTop, null)

            // handle draw the four corners
            canvasScale.drawBitmap(bmReflectTopLeft, xMidBmReflectTopLeft, yMidBmReflectTopLeft, null)
            canvasScale.drawBitmap(
                bmReflectTopLeft,
                xMidBmReflectTopLeft,
                yBmReflectLeftTopRight,
                null
            )
            canvasScale.drawBitmap(
                bmReflectTopLeft,
                xBmRightReflectTopLeft,
                yMidBmReflectTopLeft,
                null
            )
            canvasScale.drawBitmap(
                bmReflectTopLeft,
                xBmRightReflectTopLeft,
                yBmReflectLeftTopRight,
                null
            )

            // draw bm origin
            canvasScale.drawBitmap(bm, startXBitmap, startYBitmap, null)


            // Mutable copy of the sharp backdrop; the blur below still reads tempBitmap.
            mBmScaleOrigin = tempBitmap.copy(tempBitmap.config, true)
            // Blurs with Toolkit at radius 5, then passes the result to
            // RadialBlur.horizontalRadialBlur with these arguments.
            val bmRadialBlur = RadialBlur.horizontalRadialBlur(Toolkit.blur(tempBitmap, 5, null), 65, 7, 1.5F)
            mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config, true)

            // init draw var utils
            mCanvasDraw = Canvas(mBmAnim)

            // init var handle animation utils
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true

            mPaintOriginBlur = Paint()
            // Starts opaque; onDrawBitmap overwrites this alpha on every frame.
            mPaintOriginBlur.alpha = 0xFF
            mPaintOriginBlur.isFilterBitmap = true

            mTranX = mBmAnim.width.toFloat() / 2F
            mTranY = mBmAnim.height.toFloat() * -0.5F

        }
    }



    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Resets the matrix, then builds the bitmaps; resetMatrixOrigin later needs both.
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
        onDrawSuccess: (bitmapDraw: Bitmap, alphaDraw: Int) -> Unit
    ) {
        // Recentres the backdrop, then clears the previous frame, since mBmAnim is reused.
        resetMatrixOrigin()
        clearCanvas()
        // Paired with the restore just before the callback.
        mCanvasDraw.save()

        val x = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(x)

        // For totalFrame 30 and frameStart 10, the blur fades until frame 10+21=31 and the effect
        // runs to frame 40, both ends inclusive; outside 10..40 the frame stays transparent.
        val pointEndAlphaZero = frameStart + (totalFrame.toFloat() / 100F * 70F).toInt()
        val pointEndEffect = totalFrame + frameStart
        if (indexFrame in frameStart..pointEndEffect) {
            var alphaOrigin = 0F

            // the blurred layer fades out over the first 70% of the effect
            if (indexFrame in frameStart..pointEndAlphaZero) {
                // Eased from 255 at frameStart down to 0 at pointEndAlphaZero; after that frame
                // alphaOrigin stays 0.
                alphaOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    pointEndAlphaZero,
                    255F,
                    0F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            // Uniform zoom from 0.7 to 1.7, linear across the whole effect.
            val sxOrigin =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    pointEndEffect,
                    0.7F,
                    1.7F,
                    EasingInterpolator(Ease.LINEAR)
                )
            val syOrigin = sxOrigin


            // The pivot's x slides linearly from the left edge to the horizontal centre while y
            // stays at the centre, so the zoom's fixed point moves right.
            val px =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    pointEndEffect,
                    0F,
                    bitmap.width.toFloat() / 2F,
                    EasingInterpolator(Ease.LINEAR)
                )

            val py = bitmap.height.toFloat() / 2F


            mPaintOriginBlur.alpha = alphaOrigin.toInt()

            mCanvasDraw.save()
            mCanvasDraw.scale(sxOrigin, syOrigin, px, py)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred layer is skipped once its alpha is at most 1, when it would barely show.
            if (alphaOrigin > 1F) mCanvasDraw.drawBitmap(
                mBmScaleOriginBlur,
                mMatrixOrigin,
                mPaintOriginBlur
            )

            mCanvasDraw.restore()

        }

        // Overwrites the caller's matrix: translate to valPointCurrent, then scale and rotate
        // about the bitmap's centre there; mBmAnim is not drawn with it here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)

        val pivotX = valPointCurrent.x + bitmap.width.toFloat() / 2F
        val pivotY = valPointCurrent.y + bitmap.height.toFloat() / 2F
        val sx = scaleXCurrent
        val sy = scaleYCurrent
        matrix.postScale(sx, sy, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)


        mCanvasDraw.restore()


        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // x = -(2w/2 - w/2) = -w/2 and y = -h/2, so the backdrop's centred photo lands at the
        // frame origin; for 100x60 the shift is (-50, -30).
        mMatrixOrigin.setTranslate(((mBmScaleOrigin.width.toFloat() / 2F) - (mBmAnim.width.toFloat() / 2F)) * -1F, mTranY)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR sets every pixel to transparent whatever the colour, erasing the previous frame.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }


}
