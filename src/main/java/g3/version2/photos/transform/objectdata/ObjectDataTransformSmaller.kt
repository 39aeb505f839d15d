/*
 * Renders one photo transition: the picture first turns upright from a quarter turn, then shrinks
 * to half size while a zoom-blurred copy fades in over it. init builds, once, a mosaic of the
 * photo with mirrored copies around it, plus a zoom-blurred twin of that mosaic. Each onDrawBitmap
 * call clears the shared mBmAnim canvas and draws the mosaic through mMatrixOrigin so the photo
 * fills the frame. It then rotates or scales about the centre and hands mBmAnim to the callback.
 * init must run before any draw, because the bitmap, canvas, matrix and paint fields are lateinit.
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformSmaller : BaseObjectTransformPhoto() {

    /**
     * Output frame, sized like the photo; the same instance goes to onDrawSuccess on every call,
     * so the next frame overwrites its pixels.
     */
    lateinit var
            mBmAnim: Bitmap

    /**
     * Mutable copy of the 3w by 2h mosaic, drawn unblurred.
     */
    lateinit var
            mBmScaleOrigin: Bitmap

    /**
     * Zoom-blurred version of the mosaic, drawn through the same mMatrixOrigin as mBmScaleOrigin.
     */
    lateinit var
            mBmScaleOriginBlur: Bitmap

    lateinit var
            mCanvasDraw: Canvas

    lateinit var
            mMatrixOrigin: Matrix


    lateinit var
            mPaintOrigin: Paint

    lateinit var
            mPaintOriginBlur: Paint

    /**
     * Side and edge copies are pulled 2 pixels toward the centre, so each seam overlaps by 2
     * pixels; the left copy spans x 2 to w+2 while the centre starts at w.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f

    lateinit var mAct: Activity

    private fun createBitmap(item: ItemPhoto) {
        mAct =
                item.mainEditorActivity as Activity
        // On a null source this returns with the bitmap, canvas and paint fields unset, which
        // onDrawBitmap needs.
        val bitmapDraw = item.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
                bitmapDraw.width, bitmapDraw.height,
                Bitmap.Config.ARGB_8888
        )

        // Three variants: flipped horizontally, vertically, and both, which equals a 180 degree
        // turn.
        val matrixFlipX = Matrix()
        matrixFlipX.preScale(
                -1f,
                1f
        )

        val bitmapFlipX = Bitmap.createBitmap(
                bitmapDraw, 0, 0,
                bitmapDraw.width, bitmapDraw.height,
                matrixFlipX, false
        );

        val matrixFlipY = Matrix()
        matrixFlipY.preScale(
                1f,
                -1f
        )

        val bitmapFlipY = Bitmap.createBitmap(
                bitmapDraw, 0, 0,
                bitmapDraw.width, bitmapDraw.height,
                matrixFlipY, false
        );

        val matrixFlipXY = Matrix()
        matrixFlipXY.preScale(
                -1f,
                -1f
        )

        val bitmapFlipXY = Bitmap.createBitmap(
                bitmapDraw, 0, 0,
                bitmapDraw.width, bitmapDraw.height,
                matrixFlipXY, false
        )

        // Original in the middle, surrounded by mirrored copies so that rotating/scaling leaves no empty edges
        val bitmapMerged = Bitmap.createBitmap(
                bitmapDraw.width * 3, bitmapDraw.height * 2,
                Bitmap.Config.ARGB_8888
        )

        // Rows sit at y = 2-0.5h (clipped at the top), 0.5h, and 1.5h-2 (clipped at the bottom);
        // columns sit at x = 2, w and 2w-2. For h = 1000 the centre row covers 500 to 1500 of the
        // 2000 height, leaving 500 mirrored pixels above and below.
        val canvasMerge = Canvas(bitmapMerged)
        canvasMerge.drawBitmap(
                bitmapFlipXY,
                mDxMerge,
                mDyMerge + bitmapDraw.height * -0.5f,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipXY,
                2f * bitmapDraw.width - mDxMerge,
                mDyMerge + bitmapDraw.height * -0.5f,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipY,
                1f * bitmapDraw.width,
                mDyMerge + bitmapDraw.height * -0.5f,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipXY,
                mDxMerge,
                bitmapDraw.height * 1.5f - mDyMerge,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipXY,
                2f * bitmapDraw.width - mDxMerge,
                bitmapDraw.height * 1.5f - mDyMerge,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipY,
                1f * bitmapDraw.width,
                bitmapDraw.height * 1.5f - mDyMerge,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipX,
                mDxMerge,
                bitmapDraw.height * 0.5f,
                null
        )

        canvasMerge.drawBitmap(
                bitmapFlipX,
                2f * bitmapDraw.width - mDxMerge,
                bitmapDraw.height * 0.5f,
                null
        )

        canvasMerge.drawBitmap(
                bitmapDraw,
                1f * bitmapDraw.width,
                bitmapDraw.height * 0.5f,
                null
        )

        // Mutable copy for the unblurred layer; bitmapMerged itself is handed to GPUImage below.
        mBmScaleOrigin = bitmapMerged.copy(
                bitmapMerged.config,
                true
        )

        val gpuImage = GPUImage(
                item.mainEditorActivity as Context
        )

        val gpuImageFilter: GPUImageFilter = GPUImageZoomBlurFilter()

        gpuImage.setImage(bitmapMerged)
        gpuImage.setFilter(gpuImageFilter)
        gpuImage.requestRender()

        mBmScaleOriginBlur = gpuImage.bitmapWithFilterApplied
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        // This alpha is only a starting value; onDrawBitmap overwrites it on each frame that draws
        // the blur.
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * CLEAR zeroes every pixel including alpha; a transparent fill in the default mode would leave
     * the previous frame in place.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(
                Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR
        )
        return mCanvasDraw
    }

    /**
     * The matrix must exist before the bitmaps, and both must be ready before onDrawBitmap.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    /**
     * Draws one frame into mBmAnim and, separately, writes the frame's screen placement into the
     * caller's matrix; alphaCurrent goes to the callback unchanged. Outside
     * frameStart..frameStart+totalFrame the canvas is only cleared, so a transparent bitmap is
     * delivered.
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
            onDrawSuccess: (Bitmap, Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        // Matched by the restore before the callback; the inner save/restore stays inside the
        // range check, so both paths balance.
        mCanvasDraw.save()

        setPointCurrent(
                TransformCombo
                        .moveNone(
                                mBmAnim,
                                mCanvasDraw
                        )
        )

        // With frameStart 10 and totalFrame 30: mMiddle is 25 and endFrame is 40. Frames 10 to 25
        // rotate, and frames 26 to 40 shrink and blur. mMiddle belongs to the first half.
        val mMiddle = frameStart + (totalFrame / 100f * 50).toInt()
        val endFrame = frameStart + totalFrame

        if (indexFrame in (frameStart..endFrame)) {

            // First half: rotate back to upright; second half: shrink while the zoom blur fades in
            var rotate = 0f
            val scaleXy = if (indexFrame in frameStart..mMiddle) {
                rotate = BaseCalculatorAnimation
                        .getValueByRangeFrame(
                                indexFrame,
                                frameStart, mMiddle,
                                90f, 0f,
                                EasingInterpolator(Ease.CIRC_OUT)
                        )
                1f
            } else {
                BaseCalculatorAnimation
                        .getValueByRangeFrame(
                                indexFrame,
                                mMiddle, endFrame,
                                1f, 0.5f,
                                EasingInterpolator(Ease.CIRC_IN)
                        )
            }

            val mAlpha = if (indexFrame in frameStart..mMiddle) {
                0f
            } else {
                BaseCalculatorAnimation
                        .getValueByRangeFrame(
                                indexFrame,
                                mMiddle, endFrame,
                                0f, 255f,
                                EasingInterpolator(Ease.CIRC_IN)
                        )
            }


            mCanvasDraw.save()
            // The first half only rotates and the second only scales; both pivot on the passed
            // bitmap's centre, which matches mBmAnim's centre only when their sizes agree.
            if ((indexFrame in frameStart..mMiddle)) {
                mCanvasDraw.rotate(
                        rotate,
                        bitmap.width / 2f,
                        bitmap.height / 2f
                )
            } else {
                mCanvasDraw.scale(
                        scaleXy, scaleXy,
                        bitmap.width / 2f, bitmap.height / 2f
                )
            }

            // mMiddle's offset puts the original tile exactly over the canvas; rotating or scaling
            // then reveals the mirrored neighbours. At scale 0.5 the view reaches 0.5h past the
            // top and bottom edges, which the mosaic's extra half rows cover.
            mCanvasDraw.drawBitmap(
                    mBmScaleOrigin,
                    mMatrixOrigin,
                    mPaintOrigin
            )

            // Skips the blur while its alpha is zero, which holds for the whole first half.
            if (mAlpha > 0) {
                mPaintOriginBlur.alpha = mAlpha.toInt()
                mCanvasDraw.drawBitmap(
                        mBmScaleOriginBlur,
                        mMatrixOrigin,
                        mPaintOriginBlur
                )
            }
            mCanvasDraw.restore()
        }

        // Translate to valPointCurrent, then scale and rotate about the bitmap centre at that
        // spot. Because the post calls apply after the translation, the pivots are in translated
        // coordinates.
        matrix.setTranslate(
                valPointCurrent.x,
                valPointCurrent.y
        )

        val pivotXPos = valPointCurrent.x + bitmap.width / 2f
        val pivotYPos = valPointCurrent.y + bitmap.height / 2f

        matrix.postScale(
                scaleXCurrent,
                scaleYCurrent,
                pivotXPos,
                pivotYPos
        )

        matrix.postRotate(
                rotateCurrent,
                pivotXPos,
                pivotYPos
        )

        mCanvasDraw.restore()

        onDrawSuccess(
                mBmAnim,
                alphaCurrent
        )
    }

    /**
     * mBmAnim has the photo's size, so shifting by (-w, -0.5h) lands on the centre tile, which was
     * drawn at (w, 0.5h) in the mosaic.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(
                -1f * mBmAnim.width,
                -0.5f * mBmAnim.height
        )
        return mMatrixOrigin
    }
}
