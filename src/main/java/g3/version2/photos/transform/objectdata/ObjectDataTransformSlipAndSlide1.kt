/*
 * Plays a slide-and-warp intro for one photo, drawing each frame into a reused bitmap. init builds
 * a 2×2 mirrored mosaic of the photo and a blurred copy of it, once. onDrawBitmap then redraws
 * that mosaic on every frame. It slides the mosaic sideways, bends it with a four-point
 * perspective warp, and fades the blur out over the first fifth of the clip. The finished bitmap
 * and alpha go to the onDrawSuccess callback, and init must have run before any frame is drawn.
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

class ObjectDataTransformSlipAndSlide1 : BaseObjectTransformPhoto() {


    /**
     * Mosaic that is 1.5 times the photo's width and 1.25 times its height; mBmScaleOriginBlur is
     * the same mosaic blurred with radius 5.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mCanvasDraw: Canvas

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Output bitmap, the size of the source photo, cleared and redrawn on every frame and handed
     * to the callback as the same instance each time.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mMatrixOrigin: Matrix

    /**
     * Each mirrored tile is drawn 2 px closer to its neighbour, so adjacent tiles overlap and
     * leave no seam.
     */
    val mDyMerge = 2f
    val mDxMerge = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no bitmapDraw this returns before any lateinit field is set, so onDrawBitmap would
        // fail on first access.
        val bitmapBefore = itemPhoto.bitmapDraw ?: return

        val bitmapAnim = Bitmap.createBitmap(bitmapBefore.width,
            bitmapBefore.height, Bitmap.Config.ARGB_8888
        )
        mBmAnim = bitmapAnim

        // Flip ngang
        val matrixFlipHorizontal = Matrix();
        matrixFlipHorizontal.preScale(-1.0f, 1.0f);
        val bitmapFlipHorizontal = Bitmap.createBitmap(bitmapBefore!!, 0, 0,
            bitmapBefore.width,
            bitmapBefore.height, matrixFlipHorizontal, false)

        // Flip doc
        val matrixFlipVertical = Matrix();
        matrixFlipVertical.preScale(1.0f, -1.0f);
        val bitmapFlipVertical = Bitmap.createBitmap(bitmapBefore!!, 0, 0,
            bitmapBefore.width,
            bitmapBefore.height, matrixFlipVertical, false)

        // Flip ngang va doc
        val matrixFlipHorizontalAndVertical = Matrix();
        matrixFlipHorizontalAndVertical.preScale(-1.0f, -1.0f);
        val bitmapFlipHorizontalAndVertical =
            Bitmap.createBitmap(bitmapBefore!!, 0, 0, bitmapBefore.width,
                bitmapBefore.height, matrixFlipHorizontalAndVertical, false)

        // For a 400×300 photo the mosaic is 600×375: a half-width strip to the left and a
        // quarter-height strip below.
        val widthMerged = bitmapBefore.width + bitmapBefore.width / 2
        val heightMerged = bitmapBefore.height + bitmapBefore.height / 4

        val bitmapMerged = Bitmap.createBitmap(widthMerged, heightMerged, Bitmap.Config.ARGB_8888)

        val canvasMerged = Canvas(bitmapMerged)

        // The horizontal mirror starts at -w/2+2, so only its right half shows to the left of the
        // original, which sits at x = w/2.
        canvasMerged.drawBitmap(bitmapFlipHorizontal,
            (bitmapBefore.width / (-2f) + mDxMerge), 0f, null)
        canvasMerged.drawBitmap(bitmapBefore,
            (bitmapBefore.width / (2f)), 0f, null)
        // The bottom row starts at h-2, and only its top quarter fits inside the mosaic height.
        canvasMerged.drawBitmap(bitmapFlipHorizontalAndVertical,
            (bitmapBefore.width / (-2f) + mDxMerge),
            (bitmapBefore.height - mDyMerge), null)
        canvasMerged.drawBitmap(bitmapFlipVertical,
            (bitmapBefore.width / (2f)),
            (bitmapBefore.height - mDyMerge), null)

        // Tao bitmap de lam Zoom in

        val bitmapScaleOrigin = bitmapMerged.copy(bitmapMerged.config, true)
        mBmScaleOrigin = bitmapScaleOrigin

        val bitmapBlur = Toolkit.blur(bitmapMerged, 5, null)
        val bitmapScaleOriginBlur = bitmapBlur.copy(bitmapBlur.config, true)
        mBmScaleOriginBlur = bitmapScaleOriginBlur

        // Bitmap cuoi cung
        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true


        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas{
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }


    /**
     * initMatrix must run first because createBitmap does not create mMatrixOrigin, and the draw
     * path resets it on every frame.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun onDrawBitmap(
        totalFrame: Int, frameStart: Int, indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF, matrix: Matrix,
        alphaCurrent: Int, scaleXCurrent: Float,
        scaleYCurrent: Float, rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()

        // Outer save, matched by the restore at the end of the method after the inner save/restore
        // pair.
        mCanvasDraw.save()

        val pointNearCursor = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(pointNearCursor)

        // With totalFrame 100, the blur fade spans frames 0–20 and the slide-out spans frames
        // 0–35, both offsets from frameStart.
        val onePercentFrame = totalFrame / 100f
        val rangeFrameChangeBlur = (20 * onePercentFrame).toInt()
        val rangeFrameChangeZoomOut = (35 * onePercentFrame).toInt()

        val indexEndOfFrameShow = frameStart + totalFrame

        if (frameStart <= indexFrame && indexFrame <= indexEndOfFrameShow) {
            var valBlur = 0f
            if (frameStart <= indexFrame && indexFrame <= (frameStart + rangeFrameChangeBlur)) {
                val indexStartChangeFade = frameStart
                val indexEndChangeFade = frameStart + rangeFrameChangeBlur
                // Blur alpha eases from 255 to 0 with exponential ease-out. After this window
                // valBlur stays 0, so the blurred layer is skipped.
                valBlur = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    indexStartChangeFade, indexEndChangeFade, 255f, 0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            mPaintOriginBlur.alpha = valBlur.toInt()

            var valChangeX = 0f
            if (frameStart <= indexFrame &&
                indexFrame <= frameStart + rangeFrameChangeZoomOut) {
                val indexStartZoomOut = frameStart
                val indexEndZoomOut = frameStart + rangeFrameChangeZoomOut

                // Slides left from -w/4 to -w/2. At the exact boundary frame this branch wins
                // because both ranges include it.
                valChangeX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    indexStartZoomOut, indexEndZoomOut, (mBmAnim.width / (-4f)), (mBmAnim.width / (-2f)),
                    EasingInterpolator(Ease.QUART_OUT))
            } else if ((frameStart + rangeFrameChangeZoomOut) <= indexFrame &&
                indexFrame <= indexEndOfFrameShow) {
                val indexStartZoomIn = frameStart + rangeFrameChangeZoomOut
                val indexEndZoomIn = frameStart + totalFrame
                // Eases back from -w/2 to -w/4 with quartic ease-in across the remaining 65% of
                // the frames.
                valChangeX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    indexStartZoomIn, indexEndZoomIn, (mBmAnim.width / (-2f)), (mBmAnim.width / (-4f)),
                    EasingInterpolator(Ease.QUART_IN))
            }

            mCanvasDraw.save()
            mCanvasDraw.translate(valChangeX, 0f)


            if (frameStart <= indexFrame &&
                indexFrame <= indexEndOfFrameShow) {

                val indexStartZoomOut = frameStart
                val indexEndZoomOut = frameStart + totalFrame

                // Corners of a rectangle from x = -w/2 to 1.5w and y = 0 to 1.25h, listed
                // top-left, top-right, bottom-right, bottom-left.
                val srcOrigin = floatArrayOf((mBmAnim.width / (-2f)), (0f), (mBmAnim.width +
                        mBmAnim.width / 2f), (0f), (mBmAnim.width + mBmAnim.width / 2f), (mBmAnim.height
                        + mBmAnim.height / 4f), (mBmAnim.width / (-2f)), (mBmAnim.height + mBmAnim.height / 4f))

                // Warp amount grows from 0 to 70 px over the whole clip, with quadratic ease-in.
                val valChange = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    indexStartZoomOut, indexEndZoomOut, 0f, 70f,
                    EasingInterpolator(Ease.QUAD_IN))

                // Only two corners move. The top-right rises by valChange and the bottom-left
                // drops by valChange, tilting the mosaic diagonally.
                val dstOrigin = floatArrayOf((mBmAnim.width / (-2f)), (0f), (mBmAnim.width +
                        mBmAnim.width / 2f), (0 - valChange), (mBmAnim.width + mBmAnim.width / 2f),
                    (mBmAnim.height + mBmAnim.height / 4f), (mBmAnim.width / (-2f)),
                    (mBmAnim.height + mBmAnim.height / 4f + valChange))

                mMatrixOrigin.setPolyToPoly(srcOrigin, 0, dstOrigin, 0, 4)
            }

            // Outside the frame window nothing is drawn here, so the callback receives a fully
            // transparent bitmap.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            if(valBlur > 0f){
                // The blurred mosaic is drawn over the sharp one with the same matrix, so the two
                // stay aligned while the blur fades.
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()

        }

        // need scale bitmap
        val valX = valPointCurrent.x
        val valY = valPointCurrent.y

        // Fills the caller's matrix in place: translate to the current point, then scale and
        // rotate about the bitmap's centre at that point.
        matrix.setTranslate(valX, valY)
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / (2.toFloat()),
            valPointCurrent.y + bitmap.height / (2.toFloat()))

        matrix.postRotate(rotateCurrent,
            valPointCurrent.x + bitmap.width / (2.toFloat()),
            valPointCurrent.y + bitmap.height / (2.toFloat()))

        mCanvasDraw.restore()

        // The callback receives the shared bitmap. Its pixels are overwritten on the next call.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Returns the cleared matrix so that, unless a later step sets a warp, the mosaic is drawn
     * untransformed.
     */
    fun resetMatrixOrigin(): Matrix{
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }
}
