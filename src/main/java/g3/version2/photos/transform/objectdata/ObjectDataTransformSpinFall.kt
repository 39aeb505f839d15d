/*
 * Renders a spin-and-fall transition for one photo into a reusable frame bitmap. On init, the
 * photo is surrounded by mirrored copies in a larger bitmap, and a blurred twin of that bitmap is
 * also prepared. Each call to onDrawBitmap splits the frame range at its midpoint. In the first
 * half, the merged image turns from -90 to 0 degrees. In the second half, it slides down,
 * stretches vertically and fades in its blurred twin. init must run before onDrawBitmap, because
 * every lateinit field is filled there.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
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

/**
 * If bitmapDraw is null, createBitmap returns early and leaves the lateinit fields unset, so a
 * later onDrawBitmap throws UninitializedPropertyAccessException.
 */
class ObjectDataTransformSpinFall : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    var mTransXDefault = 0f
    var mTransYDefault = 0f
    var mTransY = 0f
    lateinit var mMatrixOrigin: Matrix
    /**
     * Each mirrored copy is pulled 2 px over the original so no seam line shows where they meet.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f


    private fun createBitmap(item: ItemPhoto) {
        val bmOrg = item.bitmapDraw ?: return
        // Every frame is drawn into this bitmap, which has the source size.
        mBmAnim = Bitmap.createBitmap(bmOrg.width, bmOrg.height, Bitmap.Config.ARGB_8888)
        val mtNgang = Matrix().apply { preScale(-1f, 1f) }
        val bmNgang = Bitmap.createBitmap(
            bmOrg,
            0,
            0,
            bmOrg.width,
            bmOrg.height,
            mtNgang,
            false
        )
        val mtDoc = Matrix().apply { preScale(1f, -1f) }
        val bmDoc = Bitmap.createBitmap(bmOrg, 0, 0, bmOrg.width, bmOrg.height, mtDoc, false)
        // For a 100x100 photo this is 220x200. The original sits at 50..150 on both axes. The side
        // copies span -48..52 and 148..248, and the top and bottom copies span the same on y;
        // parts beyond the canvas are clipped.
        val bmScaleMerge = Bitmap.createBitmap(
            (bmOrg.width * 2.2f).toInt(),
            (bmOrg.height * 2f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // Mirrored copies surround the original so no empty edges show while it rotates and falls
        val canvasScaleMerge = Canvas(bmScaleMerge)
        canvasScaleMerge.drawBitmap(
            bmNgang, -bmOrg.width / 2f + mDxMerge, bmOrg.height / 2f, null
        )

        canvasScaleMerge.drawBitmap(
            bmNgang, bmOrg.width + bmOrg.width / 2f - mDxMerge, bmOrg.height / 2f, null
        )

        canvasScaleMerge.drawBitmap(
            bmDoc, bmOrg.width / 2f, -bmOrg.height / 2f + mDyMerge, null
        )

        canvasScaleMerge.drawBitmap(
            bmDoc, bmOrg.width / 2f, bmOrg.height + bmOrg.height / 2f - mDyMerge, null
        )

        canvasScaleMerge.drawBitmap(
            bmOrg, bmOrg.width / 2f, bmOrg.height / 2f, null
        )
        // A sharp copy is taken before blurring, so the blurred bitmap is derived from the same
        // merged layout.
        mBmScaleOrigin = bmScaleMerge.copy(bmScaleMerge.config, true)

        val dstBmp = Toolkit.blur(bmScaleMerge, 5, null)
        val bitmapRadial = RadialBlur.verticalRadialBlur(dstBmp, 65, 7, 2f)
        mBmScaleOriginBlur = bitmapRadial.copy(bitmapRadial.config, true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint().apply { setFilterBitmap(true) }
        mPaintOriginBlur = Paint().apply {
            setAlpha(255)
            setFilterBitmap(true)
        }
        // Translating by minus half the size moves the original, which sits at (w/2, h/2) in the
        // merged bitmap, onto the origin of the frame. At rest the frame therefore shows exactly
        // the source photo.
        mTransXDefault = -bmOrg.width / 2f
        mTransYDefault = -bmOrg.height / 2f

        // Full fall distance. At the last frame the content has moved down h/2, so the top of the
        // frame shows the vertically mirrored copy.
        mTransY = bmOrg.height / 2f
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply { reset() }
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mTransXDefault, mTransYDefault)
        return mMatrixOrigin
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        // postTranslate below accumulates, so the matrix must go back to the default offset on
        // every frame.
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()
        val point = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(point)
        // Midpoint of the range, truncated. With totalFrame 30 and frameStart 10, frames 10..25
        // spin and frames 26..40 fall and fade, because the inclusive ranges give frameStartAlpha
        // to the first half.
        val frameStartAlpha = (totalFrame / 100f * 50).toInt() + frameStart
        val frameEnd = frameStart + totalFrame
        // Outside the range nothing is drawn, and the cleared, transparent frame is still
        // delivered.
        if (indexFrame in frameStart..frameEnd) {
            val alphaWaterFall = if (indexFrame in frameStart..frameStartAlpha) {
                0f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStartAlpha,
                    frameEnd,
                    0f,
                    255f,
                    EasingInterpolator(Ease.QUINT_IN)
                )
            }
            val rotateWaterFall = if (indexFrame in frameStart..frameStartAlpha) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameStartAlpha,
                    -90f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                0f
            }
            val offsetYWaterFall = if (indexFrame in frameStart..frameStartAlpha) {
                0f
            } else {
                val val0 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStartAlpha,
                    frameEnd,
                    0f,
                    mTransY,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                val0
            }
            val scaleY = if (indexFrame in frameStart..frameStartAlpha) {
                1f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStartAlpha,
                    frameEnd,
                    1f,
                    1.1f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }
            mPaintOriginBlur.alpha = alphaWaterFall.toInt()
            mCanvasDraw.save()
            // Rotation and scale pivot on the centre of the passed bitmap. This matches the frame
            // centre only when that bitmap has the source size.
            mCanvasDraw.rotate(rotateWaterFall, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.scale(
                1f,
                scaleY,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            // Applied after the default offset, so the fall is measured from the centred position.
            mMatrixOrigin.postTranslate(0f, offsetYWaterFall)
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                mPaintOrigin
            )
            // The blurred layer is skipped while its alpha is still zero.
            if (alphaWaterFall > 0f) {
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur,
                    mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix is filled from the current position, scale and rotation. It is not
        // used for drawing here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centerX = valPointCurrent.x + bitmap.width / 2f
        val centerY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            centerX,
            centerY
        )
        matrix.postRotate(
            rotateCurrent,
            centerX,
            centerY
        )

        // Balances the save made before moveNone.
        mCanvasDraw.restore()
        // The same mBmAnim instance is passed on every call, and the next call overwrites its
        // pixels.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
