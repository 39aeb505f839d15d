/*
 * Produces a pendulum-style swing for one photo. init builds an enlarged source bitmap: the photo
 * with mirrored copies of its right half and bottom quarter appended at the right and bottom
 * edges. It also builds a blurred version of that enlarged bitmap. Each onDrawBitmap call clears
 * the shared mBmAnim canvas, then draws the enlarged bitmap rotated about the photo's top centre
 * and shifted horizontally by frame. It lays the blurred copy over it with a fading alpha and
 * passes mBmAnim to the callback. init must run before onDrawBitmap, because the lateinit fields
 * are only assigned there.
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

class ObjectDataTransformPendulum1 : BaseObjectTransformPhoto() {
    /**
     * createBitmap sets the swing's start and end x offsets to -width/8 and -width/4 of the photo.
     */
    var mTransX1 = 0f
    var mTransX2 = 0f
    var mTransY1 = 0f
    /**
     * The mirrored pieces are drawn 2 px back over the photo's edge, so the seams overlap instead
     * of leaving a gap.
     */
    val mDyMerge = 2f
    val mDxMerge = 2f

    /**
     * mBmAnim has the photo's size, so anything the enlarged bitmap draws outside these bounds is
     * cropped.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint

    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOriginBlur: Paint
    lateinit var mCanvasDraw: Canvas

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // When there is no bitmap this returns early and leaves every lateinit bitmap, paint and
        // canvas unset, so a later onDrawBitmap would throw.
        val bitmapDraw: Bitmap = itemPhoto.getBitmapDraw()?.let { it } ?: return

        mBmAnim = Bitmap.createBitmap(
            bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888
        )
        val matrixFlipHorizontal = Matrix()
        // Yêu cầu: lật ảnh theo chiều ngang
        matrixFlipHorizontal.preScale(-1.0f, 1.0f)
        // Takes the right half, starting at width - width/2, so an odd width such as 101 starts at
        // 51 and still ends at 101. It is mirrored so its left edge matches the photo's right
        // edge.
        val bmFlipCenterHorizontal =
            Bitmap.createBitmap(
                bitmapDraw,
                bitmapDraw.width - bitmapDraw.width / 2,
                0,
                bitmapDraw.width / 2,
                bitmapDraw.height,
                matrixFlipHorizontal,
                false
            )
        val matrixFlipVertical = Matrix()
        // Yêu cầu: lật ảnh theo chiều dọc
        matrixFlipVertical.preScale(1.0f, -1.0f)
        // Takes the bottom quarter, flipped vertically; for a height of 400 that is rows 300 to
        // 399.
        val bmFlipBottomVertical =
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                bitmapDraw.height - bitmapDraw.height / 4,
                bitmapDraw.width,
                bitmapDraw.height / 4,
                matrixFlipVertical,
                false
            )
        val matrixFlipHorizontalVertical = Matrix()
        // Yêu cầu: lật ảnh theo chiều dọc và ngang
        matrixFlipHorizontalVertical.preScale(-1.0f, -1.0f)

        // The corner piece is flipped both ways so that it continues both the right and the bottom
        // mirrors.
        val bitmapFlipVertical =
            Bitmap.createBitmap(
                bitmapDraw,
                bitmapDraw.width - bitmapDraw.width / 2,
                bitmapDraw.height - bitmapDraw.height / 4,
                bitmapDraw.width / 2,
                bitmapDraw.height / 4,
                matrixFlipHorizontalVertical,
                false
            )
        // The canvas is 1.5 times as wide and 1.25 times as tall, so an 800x400 photo gives
        // 1200x500.
        val bitmapScale =
            Bitmap.createBitmap(
                bitmapDraw.width + bitmapDraw.width / 2,
                bitmapDraw.height + bitmapDraw.height / 4,
                Bitmap.Config.ARGB_8888
            )
        /*
     vẽ các ảnh đã lật vào ảnh scale
         */
        val canvasScale = Canvas(bitmapScale)
        canvasScale.drawBitmap(bitmapDraw, 0f, 0f, null)
        canvasScale.drawBitmap(
            bmFlipCenterHorizontal,
            bitmapDraw.width - mDxMerge,
            0f,
            null
        )
        canvasScale.drawBitmap(
            bmFlipBottomVertical,
            0f,
            bitmapDraw.height - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapFlipVertical,
            bitmapDraw.width - mDxMerge,
            bitmapDraw.height - mDyMerge,
            null
        )
        // Keeps an unblurred mutable copy before bitmapScale goes through the blur chain.
        mBmScaleOrigin = bitmapScale.copy(bitmapScale.config, true)

        val bitmapBlur: Bitmap = Toolkit.blur(bitmapScale, 5)

        val bitmapBlurRadial: Bitmap =
            RadialBlur.horizontalRadialBlur(bitmapBlur, 65, 7, 1.5f)
        mBmScaleOriginBlur =
            bitmapBlurRadial.copy(bitmapBlurRadial.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
        // For a width of 800 this gives mTransX1 = -100 and mTransX2 = -200; mTransY1 lifts the
        // image by 5 px.
        mTransX1 = bitmapDraw.width / -8f
        mTransX2 = bitmapDraw.width / -4f
        mTransY1 = -5f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * CLEAR mode erases alpha as well as colour, so no pixels from the previous frame survive.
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
        onDrawSuccess: (bmDraw: Bitmap, alpha: Int) -> Unit,
    ) {
        var mTransX: Float
        var mRotate: Float
        var alpha = 0f
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        val translatePan = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(translatePan)

        // blur fades out over the first 60% of the frames

        val frameFadeOut: Int = frameStart + (totalFrame / 100f * 60).toInt()
        val frameEnd = frameStart + totalFrame
        val frameMid = frameStart + totalFrame / 2

        // Outside this range nothing is drawn, but the cleared, transparent mBmAnim is still
        // delivered.
        if (indexFrame in frameStart..frameEnd) {
            if (indexFrame in frameStart..frameFadeOut) {
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameFadeOut,
                    255f,
                    0f,
                    EasingInterpolator(Ease.SINE_OUT)
                )
            }
            // The first half eases out from mTransX1 to width/24 and from 3° to 0°. The second
            // half eases in on to mTransX2 and -3°. For width 800 that is -100 → 33.3 → -200.
            if (indexFrame in frameStart..frameMid) {
                mTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    mTransX1,
                    bitmap.width / 24f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )
                mRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    3f,
                    0f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )
            } else {
                mTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameMid,
                    frameEnd,
                    bitmap.width / 24f,
                    mTransX2,
                    EasingInterpolator(Ease.CIRC_IN)
                )
                mRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameMid,
                    frameEnd,
                    0f,
                    -3f,
                    EasingInterpolator(Ease.CIRC_IN)
                )
            }
            Log.e(
                "TAG",
                "1 mTransX $mTransX - mRotate $mRotate"
            )
            mPaintOriginBlur.alpha = alpha.toInt()
            mCanvasDraw.save()
            // Pivoting on the top centre (width/2, 0) makes the image swing like a pendulum.
            mCanvasDraw.rotate(mRotate, bitmap.width / 2f, 0f)
            // This adds to the -width/8 translation set by resetMatrixOrigin. At the first frame
            // with width 800 the total x offset is therefore -200.
            mMatrixOrigin.postTranslate(mTransX, mTransY1)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // After frameFadeOut alpha stays 0, so the blur pass is skipped.
            if (alpha > 1) {
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur, mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix only receives the position, plus a scale and rotation about the
        // photo's centre; it is not used for drawing here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pxCenter: Float = valPointCurrent.x + bitmap.width / 2f
        val pyCenter: Float = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(
            scaleXCurrent, scaleYCurrent, pxCenter,
            pyCenter
        )
        matrix.postRotate(rotateCurrent, pxCenter, pyCenter)
        // Pairs with the save before moveNone; the inner save and restore only undo the rotation.
        mCanvasDraw.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * Called at the start of every frame so that postTranslate does not pile up across frames.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width / -8f, mTransY1)
        return mMatrixOrigin
    }

}
