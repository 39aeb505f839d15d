/*
 * Renders a zoom-out-and-tilt transition for one photo. init builds a sheet three photo-widths
 * wide and two photo-heights tall, with the photo in the centre and mirrored copies around it,
 * plus a zoom-blurred copy of that sheet. onDrawBitmap then draws one frame into the photo-sized
 * mBmAnim, passing the sheet through mMatrixOrigin while the canvas is scaled and rotated by eased
 * amounts, with the blurred sheet laid over it at an eased alpha. The mirrored neighbours fill the
 * area the photo uncovers as it shrinks or tilts. Every call clears and reuses the same canvas,
 * bitmap and matrix, so init must run first.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
import android.content.Context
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

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformDistortLeftRight : BaseObjectTransformPhoto() {
    /**
     * LEFT and RIGHT differ only in the sign of the tilt and in whether the first-phase scale
     * pivot starts right (0.6 of width) or left (0.4 of width) of centre.
     */
    enum class TypeDirect { LEFT, RIGHT }

    /**
     * Output frame, sized like the photo from getBitmapDraw; each onDrawBitmap call clears and
     * redraws it and hands this same instance to onDrawSuccess.
     */
    lateinit var mBmAnim : Bitmap
    lateinit var mAct : Activity

    lateinit var mCanvasDraw: Canvas
    /**
     * Unblurred sheet: the photo in the centre tile, surrounded by flipped copies.
     */
    lateinit var mBmScaleOrigin: Bitmap
    /**
     * Zoom-blurred copy of mBmScaleOrigin, drawn over it with a varying alpha.
     */
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Neighbour tiles are shifted this many pixels toward the centre, so they overlap the tiles
     * beside them instead of just meeting; the middle row and the original are drawn later and
     * cover the overlap.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    /**
     * Runs GPUImage's bulge distortion over bmOrigin, centred at normalised point (0.5, 0.85) with
     * radius 0.3 and scale 1, and returns the filtered result; mAct must already be set.
     */
    private fun bitmapBulgeDistortionFilter(bmOrigin: Bitmap): Bitmap {
        val gpuImage = GPUImage(mAct)

        val imageFilter = GPUImageBulgeDistortionFilter()
        imageFilter.setCenter(PointF(0.5f, 0.85f))
        imageFilter.setRadius(0.3f)
        imageFilter.setScale(1f)

        gpuImage.setImage(bmOrigin)
        gpuImage.setFilter(imageFilter)

        gpuImage.requestRender()

        return gpuImage.getBitmapWithFilterApplied()
    }

    /**
     * If getBitmapDraw returns null, this returns after setting only mAct, leaving every bitmap,
     * canvas and paint field unset.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        mAct = itemPhoto.getMainEditorActivity()

        val bmOrigin = itemPhoto.getBitmapDraw() ?: return

        mBmAnim =
            Bitmap.createBitmap(
                bmOrigin.width,
                bmOrigin.height,
                Bitmap.Config.ARGB_8888
            )

        // Each neighbour is flipped across the edge it shares with the original, so pixels
        // continue across the boundary: matrixX mirrors horizontally, matrixY vertically and
        // matrixXY both ways.
        val matrixX = Matrix()
        matrixX.preScale(-1f, 1f)
        val bmMatrixX =
            Bitmap.createBitmap(
                bmOrigin,
                0,
                0,
                bmOrigin.width,
                bmOrigin.height,
                matrixX,
                false
            )

        val matrixY = Matrix()
        matrixY.preScale(1f, -1f)
        val bmMatrixY =
            Bitmap.createBitmap(
                bmOrigin,
                0,
                0,
                bmOrigin.width,
                bmOrigin.height,
                matrixY,
                false
            )

        val matrixXY = Matrix()
        matrixXY.preScale(-1f, -1f)
        val bmMatrixXY =
            Bitmap.createBitmap(
                bmOrigin,
                0,
                0,
                bmOrigin.width,
                bmOrigin.height,
                matrixXY,
                false
            )


        // Worked layout for a 100×200 photo: the sheet is 300×400 and the middle row spans
        // y=100..300. The top row is placed at y=-98, so only its lower part shows (0..102). The
        // bottom row is at y=298, so only its upper part shows. Side tiles sit at x=2 and x=198.
        val bmMerge =
            Bitmap.createBitmap(
                bmOrigin.width * 3,
                bmOrigin.height * 2,
                Bitmap.Config.ARGB_8888
            )

        val canvas = Canvas(bmMerge)

        //top row
        canvas.drawBitmap(bmMatrixXY, 0f + mDxMerge, bmOrigin.height / -2f + mDyMerge, null)
        canvas.drawBitmap(
            bmMatrixXY,
            bmOrigin.width * 2f - mDxMerge,
            bmOrigin.height / -2f + mDyMerge,
            null
        )
        canvas.drawBitmap(bmMatrixY, bmOrigin.width * 1f, bmOrigin.height / -2f + mDyMerge, null)

        //bottom row
        canvas.drawBitmap(
            bmMatrixXY,
            0f + mDxMerge,
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmMatrixXY,
            bmOrigin.width * 2f - mDxMerge,
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmMatrixY,
            bmOrigin.width * 1f,
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )

        //middle row
        canvas.drawBitmap(bmMatrixX, 0f + mDxMerge, bmOrigin.height / 2f, null)
        canvas.drawBitmap(
            bmMatrixX,
            bmOrigin.width * 2f - mDxMerge,
            bmOrigin.height / 2f,
            null
        )
        // Drawn last so that none of the overlapping neighbours covers the photo itself.
        canvas.drawBitmap(bmOrigin, bmOrigin.width * 1f, bmOrigin.height / 2f, null)

        // The unblurred copy is taken before the sheet is handed to GPUImage for blurring.
        mBmScaleOrigin = bmMerge.copy(bmMerge.config, true)

        val gpuImage = GPUImage(itemPhoto.getMainEditorActivity() as Context)

        val imageFilter = GPUImageZoomBlurFilter()

        gpuImage.setImage(bmMerge)
        gpuImage.setFilter(imageFilter)

        gpuImage.requestRender()

        mBmScaleOriginBlur = gpuImage.getBitmapWithFilterApplied()


        // Every frame is drawn into mBmAnim through this one canvas.
        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Rebuilt at the start of each frame. For a 100×200 photo the translate is (-100, -100), which
     * moves the sheet's centre tile from (100,100) to (0,0). At scale 1 with no rotation, only the
     * original photo shows.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(-1f * mBmAnim.width, mBmAnim.height / -2f)

        return mMatrixOrigin
    }

    /**
     * CLEAR mode sets every pixel to transparent, so a frame outside the animation range leaves
     * mBmAnim empty.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * Must run before onDrawBitmap, resetMatrixOrigin or clearCanvas, which all read lateinit
     * fields set here.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()

        createBitmap(itemPhoto)
    }

    /**
     * Draws the effect frame into mBmAnim and rebuilds the caller's matrix from valPointCurrent
     * and the current scale and rotation. The result is reported only through onDrawSuccess, which
     * receives mBmAnim and alphaCurrent unchanged.
     */
    fun onDrawBitmap(
                    totalFrame: Int,
                    frameStart: Int,
                    indexFrame: Int,
                    bitmap : Bitmap,
                    valPointCurrent: PointF,
                    matrix: Matrix,
                    alphaCurrent: Int,
                    scaleXCurrent: Float,
                    scaleYCurrent: Float,
                    rotateCurrent: Float,
                    typeDirection : TypeDirect,
                    onDrawSuccess: ((bitmap: Bitmap, alpha: Int) -> Unit)
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // Balanced by the restore just before onDrawSuccess.
        mCanvasDraw.save()

        setPointCurrent(
            TransformCombo.moveNone(
            mBmAnim, mCanvasDraw
        ))

        val rateFrameBeginEnd = 60
        // Example: totalFrame=50 and frameStart=10 give frameHalf=10+30=40 and frameEnd=60. Frames
        // 10..40 form the first phase and 41..60 the second; frameHalf itself falls in the first
        // phase.
        val frameHalf = frameStart + (totalFrame / 100f * rateFrameBeginEnd).toInt()

        val frameEnd = totalFrame + frameStart

        // Outside this range nothing is drawn, but the caller's matrix is still set and the
        // callback still fires with the cleared bitmap.
        if (indexFrame in (frameStart..frameEnd)){
            // Pivot and angle sizes come from the bitmap argument, not from mBmAnim. The second
            // phase leaves pX and pY at these centre values.
            var pX = bitmap.width / 2f
            var pY = bitmap.height / 2f
            var alphaZoomBlur = 0f
            var scaleAnim = 1f
            var rotateAnim = 0f

            if (typeDirection == TypeDirect.LEFT) {
                // first part: shrink and straighten while the blur fades out
                if (indexFrame in (frameStart..frameHalf)) {
                    // First phase (CUBIC_IN): tilt 10→0, scale 2→1.2, pivot moving from (0.6w,
                    // 0.45h) to the centre, and blur alpha 255→0.
                    rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        10f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        2f,
                        1.2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )


                    pX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        bitmap.width * 0.6f,
                        bitmap.width / 2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    pY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        bitmap.height * 0.45f,
                        bitmap.height / 2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    alphaZoomBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        255f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                } else {
                    // remaining frames: shrink further and rotate while the blur fades back in
                    scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameHalf,
                        frameEnd,
                        1.2f,
                        0.7f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                    // Blur alpha rises 0→255 as the photo shrinks from 1.2 to 0.7 and tilts to -10
                    // degrees (QUAD_OUT).
                    alphaZoomBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameHalf,
                        frameEnd,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                    rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameHalf,
                        frameEnd,
                        0f,
                        -10f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                }

            } //end typeDirection

            else {
                // first part: shrink and straighten while the blur fades out
                if (indexFrame in (frameStart..frameHalf)) {
                    // RIGHT uses the opposite tilt sign (-10→0, later 0→10) and a pivot starting
                    // at 0.4 of the width.
                    rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        -10f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        2f,
                        1.2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )


                    pX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        bitmap.width * 0.4f,
                        bitmap.width / 2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    pY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        bitmap.height * 0.45f,
                        bitmap.height / 2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    alphaZoomBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameHalf,
                        255f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                } else {
                    // remaining frames: shrink further and rotate while the blur fades back in
                    scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameHalf,
                        frameEnd,
                        1.2f,
                        0.7f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                    alphaZoomBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameHalf,
                        frameEnd,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                    rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameHalf,
                        frameEnd,
                        0f,
                        10f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                }
            }

            mCanvasDraw.save()
            // At scale 0.7 about the centre, the view reaches 0.5/0.7 ≈ 0.714 of the width on each
            // side, about 0.21w into the mirrored neighbours. That stays within the full-width
            // side tiles and the half-height top and bottom rows.
            mCanvasDraw.scale(
                scaleAnim, scaleAnim,
                pX,
                pY
            )

            // Canvas operations concatenate, so drawn content is rotated about the bitmap centre
            // first and then scaled about (pX, pY).
            mCanvasDraw.rotate(
                rotateAnim,
                bitmap.width / 2f,
                bitmap.height / 2f)

            // mMatrixOrigin places the sheet's centre tile on mBmAnim before the canvas scale and
            // rotation apply.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // A zero alpha skips the blurred pass entirely; otherwise the eased value is truncated
            // to an int for Paint.alpha.
            if (alphaZoomBlur > 0f){
                mPaintOriginBlur.alpha = alphaZoomBlur.toInt()
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()



        } //end if between

        // Rebuilt from scratch each call. Example: valPointCurrent (10,20) with a 100×200 bitmap
        // gives pivot (60,120) for both the scale and the rotation.
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y
        )

        val pointCenterBitmap =
            PointF(
                valPointCurrent.x + bitmap.width / 2f,
                valPointCurrent.y + bitmap.height / 2f
            )

        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            pointCenterBitmap.x, pointCenterBitmap.y
        )

        matrix.postRotate(
            rotateCurrent,
            pointCenterBitmap.x, pointCenterBitmap.y
        )

        // Undoes the save made right after clearCanvas.
        mCanvasDraw.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)

    }

}
