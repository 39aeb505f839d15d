/*
 * Builds a swinging, blur-faded animation for one photo. During init, the photo and its flipped
 * copies are tiled into a large mirrored sheet, and a blurred copy of that sheet is made once.
 * Each frame, onDrawBitmap clears a photo-sized bitmap and rotates the sheet around the top or
 * bottom edge. It draws the sharp sheet and then the blurred sheet over it with an alpha that
 * changes over time. init must run before any frame is drawn, because every lateinit field is set
 * there.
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

class ObjectDataTransformPirateShip2 : BaseObjectTransformPhoto() {
    /**
     * Pixel overlap between neighbouring tiles, so no gap shows at a seam once each copy is
     * rounded to whole pixels.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Output frame. It is the same size as the photo, is cleared and redrawn on every frame, and
     * the same instance is handed to the callback each time.
     */
    lateinit var mBmAnim: Bitmap
    /**
     * Sharp mirrored sheet, 4 photo widths by 2 photo heights. mBmScaleOriginBlur is its blurred
     * copy.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no photo, nothing is created and every bitmap, canvas and paint field stays
        // unassigned.
        if (itemPhoto.bitmapDraw == null) {
            return
        }
        mBmAnim = itemPhoto.bitmapDraw!!.width.let {
            Bitmap.createBitmap(
                it,
                itemPhoto.bitmapDraw!!.height,
                Bitmap.Config.ARGB_8888
            )
        }
        // Three flipped copies: horizontal only, vertical only, and both.
        val matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)

        val bmReflectX = Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!,
            0,
            0,
            itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height,
            matrix,
            false
        )
        val matrixY = Matrix()
        matrixY.preScale(1.0f, -1.0f)

        val bmReflectY = Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!,
            0,
            0,
            itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height,
            matrixY,
            false
        )

        val matrixXY = Matrix()
        matrixXY.preScale(-1.0f, -1.0f)

        val bmReflectXY = Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!,
            0,
            0,
            itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height,
            matrixXY,
            false
        )

        // 4 x 2 sheet tiled with the photo and its mirrored copies
        val bm = Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!.width * 4,
            itemPhoto.bitmapDraw!!.height * 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bm)

        // The top row shows the lower half of the vertically flipped photos, placed at y = -H/2 +
        // 2. With H = 100 it covers -48..52, so it overlaps the middle row, which starts at 50, by
        // 2 px.
        canvas.drawBitmap(
            bmReflectY,
            -itemPhoto.bitmapDraw!!.width / 2f + 2 * mDxMerge,
            -itemPhoto.bitmapDraw!!.height / 2f + mDyMerge,
            null
        )
        // Columns alternate between unflipped and flipped copies so that edges meet as mirror
        // images. With W = 100 the x positions are -46, 52, 150, 248 and 346, and each
        // neighbouring pair overlaps by 2 px.
        canvas.drawBitmap(
            bmReflectXY,
            itemPhoto.bitmapDraw!!.width / 2f + mDxMerge,
            -itemPhoto.bitmapDraw!!.height / 2f + mDyMerge,
            null
        )

        canvas.drawBitmap(
            bmReflectXY,
            itemPhoto.bitmapDraw!!.width * 3f + itemPhoto.bitmapDraw!!.width / 2f - 2 * mDxMerge,
            -itemPhoto.bitmapDraw!!.height / 2f + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmReflectY,
            itemPhoto.bitmapDraw!!.width * 2f + itemPhoto.bitmapDraw!!.width / 2f - mDxMerge,
            -itemPhoto.bitmapDraw!!.height / 2f + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmReflectY,
            itemPhoto.bitmapDraw!!.width * 1f + itemPhoto.bitmapDraw!!.width / 2f,
            -itemPhoto.bitmapDraw!!.height / 2f + mDyMerge,
            null
        )

        // The bottom row mirrors the top row and starts 2 px above 1.5H. It is clipped at the
        // sheet's lower edge, 2H.
        canvas.drawBitmap(
            bmReflectY,
            -itemPhoto.bitmapDraw!!.width / 2f + 2 * mDxMerge,
            itemPhoto.bitmapDraw!!.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmReflectXY,
            itemPhoto.bitmapDraw!!.width / 2f + mDxMerge,
            itemPhoto.bitmapDraw!!.height * 1.5f - mDyMerge,
            null
        )

        canvas.drawBitmap(
            bmReflectXY,
            itemPhoto.bitmapDraw!!.width * 3f + itemPhoto.bitmapDraw!!.width / 2f - 2 * mDxMerge,
            itemPhoto.bitmapDraw!!.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmReflectY,
            itemPhoto.bitmapDraw!!.width * 2f + itemPhoto.bitmapDraw!!.width / 2f - mDxMerge,
            itemPhoto.bitmapDraw!!.height * 1.5f - mDyMerge,
            null
        )
        canvas.drawBitmap(
            bmReflectY,
            itemPhoto.bitmapDraw!!.width * 1f + itemPhoto.bitmapDraw!!.width / 2f,
            itemPhoto.bitmapDraw!!.height * 1.5f - mDyMerge,
            null
        )

        // The middle row of unflipped and horizontally flipped photos is drawn last, so it covers
        // the 2 px overlaps of the outer rows.
        canvas.drawBitmap(
            itemPhoto.bitmapDraw!!,
            -itemPhoto.bitmapDraw!!.width / 2f + 2 * mDxMerge,
            itemPhoto.bitmapDraw!!.height / 2f,
            null
        )
        canvas.drawBitmap(
            bmReflectX,
            itemPhoto.bitmapDraw!!.width / 2f + mDxMerge,
            itemPhoto.bitmapDraw!!.height / 2f,
            null
        )
        canvas.drawBitmap(
            itemPhoto.bitmapDraw!!,
            itemPhoto.bitmapDraw!!.width * 3f + itemPhoto.bitmapDraw!!.width / 2f - 2 * mDxMerge,
            itemPhoto.bitmapDraw!!.height / 2f,
            null
        )
        canvas.drawBitmap(
            bmReflectX,
            itemPhoto.bitmapDraw!!.width * 2f + itemPhoto.bitmapDraw!!.width / 2f - mDxMerge,
            itemPhoto.bitmapDraw!!.height / 2f,
            null
        )
        canvas.drawBitmap(
            itemPhoto.bitmapDraw!!,
            itemPhoto.bitmapDraw!!.width * 1f + itemPhoto.bitmapDraw!!.width / 2f,
            itemPhoto.bitmapDraw!!.height / 2f,
            null
        )

        mBmScaleOrigin = bm.copy(bm.config, true)
        // Blur radius 10 is applied once here instead of on every frame. Both results are copied
        // as mutable bitmaps.
        val bmToolkit = Toolkit.blur(bm, 10)
        mBmScaleOriginBlur = bmToolkit.copy(bmToolkit.config, true)
        // Every frame is drawn through this canvas into mBmAnim.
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
     * CLEAR mode is needed because drawing a transparent colour in the default mode would leave
     * the old pixels in place.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * Both steps must finish before onDrawBitmap, which uses mMatrixOrigin and all the bitmaps.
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {

        resetMatrixOrigin()
        val canvas = clearCanvas()

        canvas.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, canvas))
        // The animation is split at fixed percentages of totalFrame. For example, with totalFrame
        // = 40 and frameStart = 0, the quarter, middle, three-quarter and end frames are 10, 20,
        // 30 and 40.
        val moveFrame = totalFrame / 100f
        val midFrame = frameStart + (50 * moveFrame).toInt()
        val quarterFrame = frameStart + (25 * moveFrame).toInt()
        val threeQuarterFrame = frameStart + (moveFrame * 75).toInt()
        val endFrame = frameStart + totalFrame
        // Outside this range nothing is drawn, so the callback receives a fully transparent frame.
        if (indexFrame in (frameStart..endFrame)) {
            // The blur fades from 255 to 0 over the first quarter, stays at 0 through the middle
            // half, and returns to 255 over the last quarter. A frame on a boundary takes the
            // earlier branch.
            val valAlphaBlur = if (indexFrame in (frameStart..quarterFrame)) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    quarterFrame,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else if (indexFrame in (quarterFrame..threeQuarterFrame)) {
                0f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    threeQuarterFrame,
                    endFrame,
                    0f,
                    255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            // The angle eases from -75 to 0 over the first half and back to -75 over the second
            // half. A negative angle turns the canvas counterclockwise.
            val valRotateZ = if (indexFrame in (frameStart..midFrame)) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    midFrame,
                    -75f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    midFrame,
                    endFrame,
                    0f,
                    -75f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }

            mPaintOriginBlur.alpha = valAlphaBlur.toInt()

            canvas.save()
            // The pivot is the top centre while the angle is coming in and the bottom centre while
            // it is going out. The pivot is taken from the passed bitmap's size, not from mBmAnim.
            if (indexFrame in (frameStart..midFrame)) {
                canvas.rotate(
                    valRotateZ,
                    bitmap.width / 2f,
                    0f
                )
            } else {
                canvas.rotate(
                    valRotateZ,
                    bitmap.width / 2f,
                    bitmap.height.toFloat()
                )
            }
            // The sheet's extra tiles fill the corners that would otherwise be empty when the
            // frame is rotated.
            canvas.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // The blurred sheet is skipped when fully transparent. Otherwise it blends over the
            // sharp sheet.
            if (valAlphaBlur > 0f) {
                canvas.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            canvas.restore()
        }
        // Writes the caller's placement into the passed matrix: a translation to valPointCurrent,
        // then scale and rotation about the centre of the passed bitmap at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)

        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f

        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)

        matrix.postRotate(rotateCurrent, px, py)
        canvas.restore()


        // The next call clears and redraws mBmAnim, so the receiver must use the bitmap before
        // that happens.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Moves the sheet so that its centre tile, which starts at (1.5W, H/2), lands on the frame's
     * origin. For example, with W = H = 100 the sheet moves by (-150, -50).
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(-1.5f * mBmAnim.width, -mBmAnim.height / 2f)
        return mMatrixOrigin
    }
}
