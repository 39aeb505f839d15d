/*
 * Builds a fall-and-spin transition for one photo, one frame per call. init makes a large sharp
 * image of the photo surrounded by mirrored copies, a blurred version of that image, and an
 * offscreen bitmap and canvas the size of the photo. Each onDrawBitmap call clears that canvas and
 * slides the sharp image down by half the photo height while the blur fades out and a slight
 * vertical stretch settles; in the second half it rotates the image to -90 degrees, then hands the
 * canvas bitmap to the callback. init must run first, because every lateinit field is set there,
 * and only when the photo has a bitmapDraw.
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

class ObjectDataTransformFallSpin : BaseObjectTransformPhoto() {

    /**
     * Offscreen canvas over mBmAnim; each frame is drawn into it, and mBmAnim is the bitmap
     * onDrawBitmap passes to its callback.
     */
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    /**
     * Sharp image: the photo placed at offset (w/2, h/2) in a 2.2w by 2h bitmap, with a mirrored
     * copy on each side; mBmScaleOriginBlur holds the same layout, blurred.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * The starting translation (-w/2, -h) lines the photo up with x = 0 and places it half a photo
     * height above the canvas; adding mTransY (h/2) during phase 1 brings it down to y = 0.
     */
    var mTransXDefault = 0f
    var mTransYDefault = 0f
    var mTransY = 0f

    /**
     * Each mirrored copy overlaps the photo by this many pixels, so no gap shows between them.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let {
            mBmAnim =
                    Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            //-------------
            val matrix = Matrix()
            matrix.preScale(-1.0f, 1.0f)
            val bmHMirror = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, false)

            val matrixV = Matrix()
            matrixV.preScale(1.0f, -1.0f)
            val bmVMirror = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrixV, false)

            // Example for a 100x200 photo: a 220x400 bitmap with the photo at (50,100)-(150,300),
            // the left copy at x -48..52, the right copy from x 148 (cut off at 220), the top copy
            // at y -98..102, and the bottom copy from y 298 (cut off at 400). The photo is drawn
            // last, so it covers the 2-pixel overlaps.
            val bitmapResultMirror = Bitmap.createBitmap(
                (it.width * 2.2f).toInt(),
                (it.height * 2),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmapResultMirror)
            //logo ben trai
            canvas.drawBitmap(
                bmHMirror,
                it.width / -2f + mDxMerge,
                it.height / 2f,
                null
            )
            //logo ben phai
            canvas.drawBitmap(
                bmHMirror,
                it.width + it.width / 2f - mDxMerge,
                it.height / 2f,
                null
            )
            //logo ben tren
            canvas.drawBitmap(
                bmVMirror,
                it.width / 2f,
                it.height / -2f + mDyMerge,
                null
            )
            //logo ben duoi
            canvas.drawBitmap(
                bmVMirror,
                it.width / 2f,
                it.height + it.height / 2f - mDyMerge,
                null
            )
            //logo origin
            canvas.drawBitmap(
                it,
                it.width / 2f,
                it.height / 2f,
                null
            )
            //-------------
            mBmScaleOrigin =
                bitmapResultMirror.copy(bitmapResultMirror.config, true)
            // The blurred layer is the sharp image run through Toolkit.blur with radius 5 and then
            // RadialBlur.verticalRadialBlur; it is drawn with the same matrix as the sharp layer,
            // so the two stay aligned.
            val bitmapBlur = Toolkit.blur(bitmapResultMirror, 5, null)
            val scaleBlur =
                RadialBlur.verticalRadialBlur(
                    bitmapBlur,
                    65,
                    7,
                    2f
                )
            mBmScaleOriginBlur = scaleBlur.copy(scaleBlur.config, true)
            //-------------
            mCanvasDraw = Canvas(mBmAnim)
            // Both paints filter the bitmap because the image is scaled and rotated when drawn;
            // the blur paint's alpha is replaced on every frame.
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true
            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true

            mTransXDefault = it.width / -2f
            mTransYDefault = it.height * -1f
            mTransY = it.height / 2f
        }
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
        mMatrixOrigin.setTranslate(mTransXDefault, mTransYDefault)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        // Each frame starts from the starting translation on a cleared canvas, so nothing carries
        // over between frames, and frames outside the range leave mBmAnim transparent.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // The split is at 50%: with frameStart 0 and totalFrame 30, progressHalf is 15, so phase 1
        // covers frames 0..15 and phase 2 covers frames 16..30.
        val progressHalf: Int = (totalFrame / 100f * 50).toInt() + frameStart //phase 1
        val frameEnd = frameStart + totalFrame //end phase 2
        if (indexFrame in frameStart..frameEnd) {
            // The blur alpha eases from 255 to 0 over phase 1 and stays 0 in phase 2.
            val alphaProgres = if (indexFrame in frameStart..progressHalf) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    progressHalf,
                    255f,
                    0f,
                    EasingInterpolator(Ease.QUINT_OUT)
                )
            } else 0f
            // Rotation stays at 0 in phase 1, then eases from 0 to -90 degrees about the bitmap's
            // center over progressHalf..frameEnd.
            val rotateValue = if (indexFrame in frameStart..progressHalf) {
                0f
            } else
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    progressHalf,
                    frameEnd,
                    0f,
                    -90f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            // Fall: the offset grows from 0 to mTransY during phase 1 and then holds, which brings
            // the photo level with the canvas.
            var transYValue = if (indexFrame in frameStart..progressHalf) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    progressHalf,
                    0f,
                    mTransY,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else mTransY
            // A vertical stretch of 1.1 about the center eases back to 1 during phase 1.
            val scaleYValue = if (indexFrame in frameStart..progressHalf) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    progressHalf,
                    1.1f,
                    1f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else 1f
            mPaintOriginBlur.alpha = alphaProgres.toInt()
            // This inner save/restore limits the rotate and scale to the two image draws; the
            // outer save made at the start of the frame is undone at the end.
            mCanvasDraw.save()
            mCanvasDraw.rotate(rotateValue, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.scale(1f, scaleYValue, bitmap.width / 2f, (bitmap.height / 2f))
            mMatrixOrigin.postTranslate(0f, transYValue)
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                mPaintOrigin
            )
            // The blur layer is skipped once its alpha reaches 0, which is the case for all of
            // phase 2.
            if (alphaProgres > 0f) {
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur,
                    mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            mCanvasDraw.restore()
        }
        val x = valPointCurrent.x
        val y = valPointCurrent.y
        // The caller's matrix receives the item's placement: a translation to valPointCurrent,
        // then a scale and rotation about the bitmap's center at that point. It does not change
        // what is drawn into mBmAnim.
        matrix.setTranslate(x, y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            x + bitmap.width / 2f,
            y + bitmap.height / 2f
        )
        matrix.postRotate(
            rotateCurrent,
            x + bitmap.width / 2f,
            y + bitmap.height / 2f
        )
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

}
