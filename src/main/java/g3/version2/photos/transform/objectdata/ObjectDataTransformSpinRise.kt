/*
 * Renders a spin-and-rise photo transition into one reusable bitmap, frame by frame. init builds a
 * bitmap twice the photo's size, once per photo: it holds the photo with mirrored copies on all
 * four sides, and a blurred version of it is made as well. Each onDrawBitmap call clears mBmAnim
 * and draws that image, turning it back from 75 degrees to 0 over the first half of the span.
 * After the first tenth it also slides the image up by half the photo height and fades the blurred
 * layer over it. init must run before onDrawBitmap, and each frame reuses and overwrites the same
 * bitmap and matrix.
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

class ObjectDataTransformSpinRise : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Overlap in pixels between the centre photo and each mirrored copy, so no gap shows at the
     * seams.
     */
    val mDxMerge = 2F
    val mDyMerge = 2F
    /**
     * Starting vertical offset, set to minus half the output height, and also the full distance
     * the rise travels.
     */
    var mTransYDefault = 0f
    var mTransY = 0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // Without a source bitmap nothing is built, and the lateinit fields read by onDrawBitmap
        // stay unset.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim =
            Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)

        //Phan tu lat lai theo chieu ngang
        var matrix = Matrix()
        matrix.preScale(-1f, 1f)
        val bitmapAxisX: Bitmap = Bitmap.createBitmap(
            bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height,
            matrix, false
        )

        //Phan tu lat lai theo chieu doc
        matrix = Matrix()
        matrix.preScale(1f, -1f)
        val bitmapAxisY: Bitmap = Bitmap.createBitmap(
            bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height,
            matrix, false
        )

        //Ve bitmap lon
        val bitmapX2: Bitmap =
            Bitmap.createBitmap(
                bitmapDraw.width * 2,
                bitmapDraw.height * 2,
                Bitmap.Config.ARGB_8888
            )
        // For a 100x80 photo the 200x160 canvas gets the photo at (50,40), flipped copies at y -38
        // and y 118, and mirrored copies at x -48 and x 148, each overlapping the photo by 2
        // pixels and clipped at the canvas edge.
        val _canvasDrawX2 = Canvas(bitmapX2)

        _canvasDrawX2.drawBitmap(
            bitmapAxisY,
            bitmapDraw.width / 2.0f,
            -bitmapDraw.height / 2.0f + mDyMerge,
            null
        )
        _canvasDrawX2.drawBitmap(
            bitmapAxisY,
            bitmapDraw.width / 2.0f,
            bitmapDraw.height * 1.5f - mDyMerge,
            null
        )

        _canvasDrawX2.drawBitmap(
            bitmapAxisX,
            -bitmapDraw.width / 2.0f + mDxMerge,
            bitmapDraw.height / 2.0f,
            null
        )
        _canvasDrawX2.drawBitmap(
            bitmapAxisX,
            bitmapDraw.width * 1.5f - mDxMerge,
            bitmapDraw.height / 2.0f,
            null
        )
        // Drawn last so the photo covers the 2-pixel overlaps of its copies.
        _canvasDrawX2.drawBitmap(
            bitmapDraw,
            bitmapDraw.width / 2.0f,
            bitmapDraw.height / 2.0f,
            null
        )

        mBmScaleOrigin = bitmapX2.copy(bitmapX2.config, true)
        // Blur of radius 5 is applied first, then the result goes through RadialBlur before being
        // kept as the blurred layer.
        val bitmapXBlur = Toolkit.blur(bitmapX2, 5, null)
        mBmScaleOriginBlur = RadialBlur.verticalRadialBlur(bitmapXBlur, 65, 7, 2f)
        mBmScaleOriginBlur = mBmScaleOriginBlur.copy(mBmScaleOriginBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
        // For an 80-pixel-high output this is -40, which together with the x shift in
        // resetMatrixOrigin centres the doubled image on mBmAnim.
        mTransYDefault = -mBmAnim.height / 2f
        mTransY = -mBmAnim.height / 2f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Clears every pixel of mBmAnim so earlier frames do not show through.
     */
    fun clearCanvas(): Canvas {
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {

        // Needed each frame because postTranslate below adds to the matrix, so without the reset
        // the rise offset would stack up.
        resetMatrixOrigin()
        clearCanvas()
        // Paired with the restore at the end, so any change moveNone makes to the canvas is undone
        // before the next frame.
        mCanvasDraw.save()
        val pointTemp = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(pointTemp)


        // With totalFrame 100 and frameStart 0 this gives frame10Cal 10, frame50Cal 50 and
        // frameEnd 100. Truncation floors the values, so totalFrame 15 gives 1 and 7.
        val cent50Frame = (50 * (totalFrame / 100f)).toInt()
        val cent10Frame = (totalFrame / 100f * 10).toInt()
        val frameEnd = frameStart + totalFrame
        val frame50Cal = frameStart + cent50Frame
        val frame10Cal = frameStart + cent10Frame

        if (indexFrame in frameStart..frameEnd) {
            // Ranges are inclusive, so alpha is still 0 at frame10Cal itself. After that it is
            // given the span frame10Cal..frameEnd and the values 0 to 255 with a QUINT_IN ease.
            val alphaCal = if (indexFrame in frameStart..frame10Cal) {
                0f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frame10Cal, frameEnd, 0f, 255f, EasingInterpolator(Ease.QUINT_IN)
                )
            }
            // Target is mTransYDefault, so by frameEnd the image has risen by half the output
            // height.
            val transCal = if (indexFrame in frameStart..frame10Cal) {
                0f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frame10Cal,
                    frameEnd,
                    0f,
                    mTransYDefault,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }
            // Spin starts at 75 degrees and is given frame50Cal as the frame where it reaches 0.
            // Later frames get 0.
            val angleCal = if (indexFrame in frameStart..frame50Cal) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frame50Cal,
                    75f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                0f
            }
            mPaintOriginBlur.alpha = alphaCal.toInt()

            mCanvasDraw.save()
            if (indexFrame in frameStart..frame50Cal) {
                // Pivot is the centre of the passed bitmap, not of mBmAnim.
                mCanvasDraw.rotate(angleCal, bitmap.width / 2f, bitmap.height / 2f)
            }
            mMatrixOrigin.postTranslate(0f, transCal)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips the blurred layer while it would be fully transparent.
            if (alphaCal > 0) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // Overwrites the caller's matrix: it moves to valPointCurrent, then scales and rotates
        // about the centre of bitmap placed there.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centX = valPointCurrent.x + bitmap.width.toFloat() / 2
        val centY = valPointCurrent.y + bitmap.height.toFloat() / 2
        matrix.postScale(scaleXCurrent, scaleYCurrent, centX, centY)
        matrix.postRotate(rotateCurrent, centX, centY)
        mCanvasDraw.restore()
        // The callback receives the shared mBmAnim, which the next call clears and redraws.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * Shifts the doubled image left by half the output width and up by half its height, centring
     * it on mBmAnim.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(-mBmAnim.width / 2f, mTransYDefault)
        return mMatrixOrigin
    }
}
