/*
 * Builds a mirror-padded copy of a photo and a blurred twin of it once, then draws each frame of a
 * pendulum-like swing into one reused frame bitmap. init must run first, because it creates the
 * shared matrix and, through createBitmap, the frame bitmap, canvas, paints and offsets that
 * onDrawBitmap reads. On each frame, onDrawBitmap resets the matrix and clears the frame. It then
 * eases a horizontal shift and a rotation about the top centre, fades the blurred layer out over
 * the first 60% of the range, and passes the frame bitmap to a callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformPendulum2 : BaseObjectTransformPhoto() {
    /**
     * Pixels of overlap between the mirrored strips and the photo, so the seams where they meet
     * are covered instead of left as gaps.
     */
    val mDyMerge: Float = 2f
    val mDxMerge: Float = 2f

    /**
     * Frame bitmap, the same size as the photo, which is cleared and redrawn on every frame.
     */
    lateinit var mBmAnim    : Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    var mTransX1: Float = 0.0f

    var mTransX2: Float = 0.0f

    var mTransY1: Float = 0.0f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val blur = 5

        // With no bitmapDraw the lateinit fields stay unset, so a later onDrawBitmap throws on its
        // first access to them.
        val bmOrigin = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
            bmOrigin.width,
            bmOrigin.height,
            Bitmap.Config.ARGB_8888
        )

        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        // Left strip of width/2 + mDxMerge, mirrored horizontally; for a 400x300 photo it is
        // 202x300.
        val bmLeft = Bitmap.createBitmap(
            bmOrigin, 0, 0,
            (bmOrigin.width/2f + mDxMerge).toInt(),
            bmOrigin.height, matrix, false
        )

        val matrix2 = Matrix()
        matrix2.preScale(1f, -1f)
        // Bottom quarter of the photo flipped vertically, so it continues the photo downward like
        // a reflection.
        val bmBottom = Bitmap.createBitmap(
            bmOrigin, 0,
            bmOrigin.height - (bmOrigin.height/4f).toInt(),
            bmOrigin.width,
            (bmOrigin.height/4f).toInt(), matrix2, false
        )

        val matrix3 = Matrix()
        matrix3.preScale(-1f, -1f)
        // Bottom-left block flipped both ways, filling the corner below the left strip.
        val bmBottomLeft = Bitmap.createBitmap(
            bmOrigin, 0,
            bmOrigin.height - (bmOrigin.height/4f).toInt(),
            (bmOrigin.width/2f + mDxMerge).toInt(),
            (bmOrigin.height/4f).toInt(), matrix3, false
        )

        // Canvas 1.5 times the photo each way, so 600x450 for a 400x300 photo. The bottom strips
        // end at y 373, so rows 373 to 450 stay transparent.
        val newBmOrigin = Bitmap.createBitmap(
            bmOrigin.width + (bmOrigin.width/2),
            bmOrigin.height + (bmOrigin.height/2),
            Bitmap.Config.ARGB_8888
        )

        val canvasNewBM = Canvas(newBmOrigin)
        // Draw order matters: the photo, drawn from x 200, covers the left strip's last 2 px, and
        // the bottom strips, from y 298, cover the photo's last 2 rows.
        canvasNewBM.drawBitmap(bmLeft, 0f, 0f, null)
        canvasNewBM.drawBitmap(bmOrigin, (bmOrigin.width/2f), 0f, null)
        canvasNewBM.drawBitmap(bmBottomLeft, 0f, (bmOrigin.height - mDyMerge), null)
        canvasNewBM.drawBitmap(bmBottom, (bmOrigin.width/2f), (bmOrigin.height - mDyMerge), null)

        //Scale bitmap
        mBmScaleOrigin = newBmOrigin.copy(newBmOrigin.config, false)
        val sIntensity = 1.5f
        val sIterations = 7

        // Blurred twin with the same layout, drawn on top of the sharp copy with a fading alpha.
        val newBmBlur = Toolkit.blur(newBmOrigin, blur, null)
        val newBmBlurScale = RadialBlur.horizontalRadialBlur(newBmBlur, 65, sIterations, sIntensity)
        mBmScaleOriginBlur = newBmBlurScale.copy(newBmBlurScale.config, false)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.apply { isFilterBitmap = true }

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.apply {
            alpha = 255
            isFilterBitmap = true
        }

        // Swing offsets: for width 400 the shift reaches -100 at mid range and then eases to -50.
        mTransX1 = -(bmOrigin.width/4f)
        mTransX2 = -(bmOrigin.width/8f)
        mTransY1 = -5f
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
     * Runs at the start of each frame so that translations from the previous frame don't pile up;
     * it leaves only the mTransY1 lift.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, mTransY1)
        return mMatrixOrigin
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun onDrawBitmap(
        totalFrame      : Int,
        frameStart      : Int,
        indexFrame      : Int,
        bitmap          : Bitmap,
        valPointCurrent : PointF,
        matrix          : Matrix,
        alphaCurrent    : Int,
        scaleXCurrent   : Float,
        scaleYCurrent   : Float,
        rotateCurrent   : Float,
        onDrawSuccess   : (bitmapAnim: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        // For totalFrame 100 and frameStart 0, halfMaxFrame is 60, middleFrame is 50 and maxFrame
        // is 100. Frames outside frameStart..maxFrame leave the frame cleared.
        val halfMaxFrame = frameStart + (totalFrame / 100f * 60).toInt()
        val maxFrame     = frameStart + totalFrame
        val middleFrame  = frameStart + (totalFrame/2)

        if (indexFrame in frameStart..maxFrame) {
            var iAlpha = 0.0f
            // Blur alpha fades from 255 to 0 over frameStart..halfMaxFrame and stays 0 after that.
            if (indexFrame in frameStart..halfMaxFrame) {
                iAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    halfMaxFrame,
                    255f,
                    0f,
                    EasingInterpolator(Ease.SINE_OUT)
                )
            }

            var iTransX = 0f
            var iRotate = 0f
            // First half: shift 0 to mTransX1 and rotation -3 to 0 degrees, decelerating. Second
            // half: shift mTransX1 to mTransX2 and rotation 0 to 3 degrees, accelerating.
            // middleFrame falls in the first branch.
            if (indexFrame in frameStart..middleFrame) {
                iTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    middleFrame,
                    0f,
                    mTransX1,
                    EasingInterpolator(Ease.CIRC_OUT)
                )

                iRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    middleFrame,
                    -3f,
                    0f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )
            } else {
                iTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    middleFrame,
                    maxFrame,
                    mTransX1,
                    mTransX2,
                    EasingInterpolator(Ease.CIRC_IN)
                )

                iRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    middleFrame,
                    maxFrame,
                    0f,
                    3f,
                    EasingInterpolator(Ease.CIRC_IN)
                )
            }

            Log.e("TAG", " indexFrame ${indexFrame} - frameStart ${frameStart} - halfMaxFrame ${halfMaxFrame} - maxFrame ${maxFrame}")
            Log.e("TAG", "2 mTransX ${iTransX} - mRotate ${iRotate}")

            mPaintOriginBlur.alpha = iAlpha.toInt()
            mCanvasDraw.save()
            // The pivot is the top centre of the passed bitmap, so the image swings as if hanging
            // from that point.
            mCanvasDraw.rotate(iRotate, bitmap.width/2f, 0f)
            // Added after resetMatrixOrigin's translate, so the total y shift is 2 * mTransY1 =
            // -10.
            mMatrixOrigin.postTranslate(iTransX, mTransY1)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            //show blur
            if (iAlpha > 1.0) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        //draw manual
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // Fills the caller's matrix: translate to valPointCurrent, then scale and rotate about the
        // bitmap's centre at that point. The matrix is not applied to this canvas.
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + bitmap.width/2f,
            valPointCurrent.y + bitmap.height/2f
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width/2f,
            valPointCurrent.y + bitmap.height/2f
        )

        // Pairs with the save made before drawing this frame.
        mCanvasDraw.restore()
        // Passes the same reused bitmap every frame, so callers must use or copy it before the
        // next frame redraws it.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
