/*
 * Draws one frame of a sliding-doors transition. Two copies of the photo, each shrunk to 85%,
 * slide in from opposite edges toward the middle. In the later part of the frame range, both
 * copies also shrink toward nothing. init must run first to build the matrices, the 85% copy, the
 * target bitmap and its canvas. Each call to onDrawBitmap then clears that shared target, re-parks
 * both copies through resetMatrixLeft and resetMatrixRight, draws them, sets the caller's
 * placement matrix and passes the same reused target bitmap to the callback.
 */
package g3.version2.photos.transform.objectdata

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

class ObjectDataTransformSlidingDoors2 : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mBmInputScale: Bitmap
    var mTransX = 0f
    var mTransY = 0f
    var mWidthScale = 0f
    var mHeightScale = 0f
    var mTransL = 0f
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixOrigin: Matrix
    lateinit var mMatrixLeft: Matrix
    lateinit var mMatrixRight: Matrix
    /**
     * For a 1000-px-wide source, the copy is 850 wide, mTransX is 37.5 and mTransL is 925. If
     * bitmapDraw is null, the method returns early and the lateinit bitmaps and canvas stay unset,
     * so a later draw would throw.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        val itemPhotoDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(itemPhotoDraw.width, itemPhotoDraw.height, Bitmap.Config.ARGB_8888)
        mWidthScale = itemPhotoDraw.width * 0.85f
        mHeightScale = itemPhotoDraw.height * 0.85f
        // Each inset is a quarter of the size difference. mTransY is applied twice, once in the
        // reset and once in postTranslate, which gives half the difference, so the copy ends up
        // vertically centred.
        mTransX = (itemPhotoDraw.width - mWidthScale) / 4F
        mTransY = (itemPhotoDraw.height - mHeightScale) / 4F
        mTransL = itemPhotoDraw.width - itemPhotoDraw.width * 0.15f / 2F
        mBmInputScale =
            Bitmap.createScaledBitmap(itemPhotoDraw, mWidthScale.toInt(), mHeightScale.toInt(), true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()

        mMatrixLeft = Matrix()
        mMatrixLeft.reset()

        mMatrixRight = Matrix()
        mMatrixRight.reset()
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * Must run before onDrawBitmap, because every lateinit field is set here.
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
        onDrawSuccess: (bitmapAnim: Bitmap, alpha: Int) -> Unit
    ) {
        mMatrixOrigin.reset()
        resetMatrixLeft()
        resetMatrixRight()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(
            mBmAnim,
            mCanvasDraw
        )

        // With totalFrame 100 and frameStart 0, the slide runs over frames 0..70, startCloseFinish
        // is 30 and the shrink runs over frames 30..100.
        val tOpen = totalFrame / 100f * 70
        val startClose = frameStart + tOpen.toInt()

        val tClose = totalFrame / 100f * 40
        val startCloseFinish = startClose - tClose.toInt()

        val endFrame = frameStart + totalFrame

        if (indexFrame in frameStart..endFrame) {

            // alphaL is used as a scale factor, not as opacity: it stays 1 until startCloseFinish,
            // then eases toward 0 at the end of the range.
            val alphaL: Float = when (indexFrame) {
                in frameStart..startCloseFinish -> 1f
                else -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startCloseFinish,
                        frameStart + totalFrame,
                        1f,
                        0f,
                        EasingInterpolator(Ease.EASE_IN_EXPO)
                    )
                }
            }

            val startOpen = frameStart
            val endOpen = frameStart + tOpen.toInt()
            val translate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startOpen, endOpen,
                0f, mTransL, EasingInterpolator(Ease.EASE_OUT_EXPO)
            )

            // right
            mMatrixRight.preScale(
                alphaL, alphaL, bitmap.width / 2f - mTransX, bitmap.height / 2f - mTransY
            )
            // The right copy starts at x = width. With a width of 1000 and a translate of 925, it
            // lands at 75, which is twice mTransX, so the 850-wide copy is centred.
            mMatrixRight.postTranslate(-1f * translate, mTransY)

            //draw right
            mCanvasDraw.drawBitmap(mBmInputScale, mMatrixRight, mPaintOrigin)

            //bitmap duplicate left
            mMatrixLeft.preScale(
                alphaL, alphaL, bitmap.width / 2f - mTransX, bitmap.height / 2f - mTransY
            )
            // The left copy starts at -850, so adding 925 also lands it at 75, and the two doors
            // meet overlapping in the middle.
            mMatrixLeft.postTranslate(translate, mTransY)

            //draw left
            mCanvasDraw.drawBitmap(mBmInputScale, mMatrixLeft, mPaintOrigin)
        }

        // Overwrites the caller's matrix: translate to valPointCurrent, then scale and rotate
        // about the bitmap's centre at that position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + bitmap.width / 2f
        val pivotY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * Parks the left copy just past the left edge. It is called each frame before preScale and
     * postTranslate, so transforms do not pile up across frames.
     */
    fun resetMatrixLeft(): Matrix {
        mMatrixLeft.reset()
        mMatrixLeft.setTranslate(mBmInputScale.width * -1f, mTransY)
        return mMatrixLeft
    }

    /**
     * Parks the right copy just past the right edge of the target bitmap.
     */
    fun resetMatrixRight(): Matrix {
        mMatrixRight.reset()
        mMatrixRight.setTranslate(mBmAnim.width.toFloat(), mTransY)
        return mMatrixRight
    }
}
