/*
 * Renders a two-phase puzzle transition for one photo into a reusable off-screen bitmap. init
 * builds, once, a padded copy of the photo surrounded by mirrored strips, and the cell size of a 4
 * by 7 grid. Each onDrawBitmap call then clears the bitmap and draws the frame for the given
 * index. In the first half of the frame range the padded image spins into place, and in the second
 * half every grid cell slides its content by one cell. The finished bitmap goes to a callback with
 * the caller's alpha, while the caller's matrix receives the position, scale and rotation.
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

class ObjectDataTransformComboPuzzle : BaseObjectTransformPhoto() {
    /**
     * Overlap in pixels between each mirrored strip and the photo in createBitmap, so no gap shows
     * along the seams.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f
    /**
     * mMaxRow and mMaxColumn set the grid to 7 rows by 4 columns; the cell pattern in onDrawBitmap
     * is written for exactly these counts.
     */
    val mMaxRow: Float = 7f // hang
    val mMaxColumn: Float = 4f // cot
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint

    /**
     * mBmScaleOrigin holds the padded image at twice the photo's width and height, and
     * mMatrixOrigin places it on mBmAnim.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mMatrixOrigin: Matrix
    var mWidthItem = 0f
    var mHeightItem = 0f

    /**
     * onDrawBitmap reads every lateinit field set here, so init must run before it.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapDraw = itemPhoto.getBitmapDraw() ?: return
        mBmAnim = Bitmap.createBitmap(
            bitmapDraw.width,
            bitmapDraw.height,
            Bitmap.Config.ARGB_8888
        )
        // The horizontally mirrored copy fills the left and right strips, and the vertically
        // mirrored copy made below fills the top and bottom ones.
        val matrixX = Matrix()
        matrixX.preScale(-1f, 1f)
        val bmXOrigin = Bitmap.createBitmap(
            bitmapDraw,
            0,
            0,
            bitmapDraw.width,
            bitmapDraw.height,
            matrixX,
            false
        )
        val matrixY = Matrix()
        matrixY.preScale(1f, -1f)
        val bmYOrigin = Bitmap.createBitmap(
            bitmapDraw,
            0,
            0,
            bitmapDraw.width,
            bitmapDraw.height,
            matrixY,
            false
        )
        // Doubled canvas: the photo in the middle, mirrored copies on each side
        val bmOScale = Bitmap.createBitmap(
            (bitmapDraw.width * 2),
            (bitmapDraw.height * 2),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bmOScale)
        // Each mirror is offset half a photo beyond the centre, so half of it lands in the padding
        // and the rest falls off the canvas or under the photo, and the merge value pulls it 2 px
        // inward. For a 400 x 700 photo the padded image is 800 x 1400, the photo sits at (200,
        // 350) and the top mirror spans y from -348 to 352.
        canvas.drawBitmap(
            bmYOrigin, (bitmapDraw.width / 2f),
            (bitmapDraw.height / -2f) + mDyMerge, null
        )
        canvas.drawBitmap(
            bmYOrigin, (bitmapDraw.width / 2f),
            (bitmapDraw.height * 1.5f) - mDyMerge, null
        )
        canvas.drawBitmap(
            bmXOrigin,
            (bitmapDraw.width / -2f) + mDxMerge, (bitmapDraw.height / 2f), null
        )
        canvas.drawBitmap(
            bmXOrigin, (bitmapDraw.width * 1.5f) - mDxMerge,
            (bitmapDraw.height / 2f), null
        )
        // The photo is drawn last so it covers the 2 px overlaps; the four corners stay
        // transparent.
        canvas.drawBitmap(bitmapDraw, (bitmapDraw.width / 2f), (bitmapDraw.height / 2f), null)
        mBmScaleOrigin = bmOScale.copy(bmOScale.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        // For example, a 400 x 700 photo gives cells of 100 x 100.
        mWidthItem = mBmAnim.width / mMaxColumn
        mHeightItem = mBmAnim.height / mMaxRow
        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply {
            reset()
        }
    }

    /**
     * Shifts the padded image back by half the photo size so its central photo lands exactly on
     * mBmAnim at (0, 0), with the mirrored strips just outside the visible area and ready to slide
     * in. It returns the shared matrix, which later steps add to.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(
            mBmAnim.width / -2f,
            mBmAnim.height / -2f
        )
        return mMatrixOrigin
    }

    /**
     * CLEAR mode wipes every pixel to transparent whatever the colour, so nothing from the
     * previous frame remains.
     */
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // This outer save pairs with the restore just before the callback.
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
        // The first half of the range is the spin phase. For example, frameStart 10 and totalFrame
        // 30 give totalFrameVortex 25 and totalFrameOrigin 40. Frames outside 10..40 draw nothing
        // and leave mBmAnim transparent.
        val totalFrameVortex = frameStart + (totalFrame / 100f * 50).toInt()
        val totalFrameOrigin = frameStart + totalFrame
        if (frameStart <= indexFrame && indexFrame <= totalFrameOrigin) {
            if (frameStart <= indexFrame && indexFrame <= totalFrameVortex) {
                mCanvasDraw.save()
                // The angle eases from -90 to 0 degrees with cubic-out, moving fast and then
                // settling. The pivot is the centre of the passed bitmap, not of mBmAnim.
                val valDTurn: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    totalFrameVortex,
                    -90f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                mCanvasDraw.rotate(
                    valDTurn,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
                mCanvasDraw.drawBitmap(
                    mBmScaleOrigin,
                    mMatrixOrigin,
                    mPaintOrigin
                )
                mCanvasDraw.restore()
            } else {
                // The slide offsets grow linearly from 0 at totalFrameVortex to one full cell
                // width or height at totalFrameOrigin, with one negative and one positive offset
                // for each axis.
                val valDistanceCaoCol1 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    totalFrameVortex,
                    totalFrameOrigin,
                    0f,
                    mWidthItem * -1f,
                    EasingInterpolator(Ease.LINEAR)
                )
                val valDistanceCaoCol2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    totalFrameVortex,
                    totalFrameOrigin,
                    0f,
                    mWidthItem * 1f,
                    EasingInterpolator(Ease.LINEAR)
                )
                val valDistanceCaoRow1 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    totalFrameVortex,
                    totalFrameOrigin,
                    0f,
                    mHeightItem * -1f,
                    EasingInterpolator(Ease.LINEAR)
                )
                val valDistanceCaoRow2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    totalFrameVortex,
                    totalFrameOrigin,
                    0f,
                    mHeightItem * 1f,
                    EasingInterpolator(Ease.LINEAR)
                )
                // Each cell slides in one of four directions following a diagonal pattern
                (0 until mMaxColumn.toInt()).forEach { col ->
                    (0 until mMaxRow.toInt()).forEach { row ->
                        resetMatrixOrigin()
                        // The groups fall on diagonals. Cells with col ≡ -row (mod 4) move left,
                        // col ≡ row + 1 move down, col ≡ 2 - row move right, and the rest move up,
                        // so each row holds one cell of each move. For example, row 1 moves column
                        // 3 left, column 2 down, column 1 right and column 0 up.
                        if ((col == 0 && row == 0) || (col == 3 && row == 1) ||
                            (col == 2 && row == 2) || (col == 1 && row == 3)
                            || (col == 0 && row == 4) || (col == 3 && row == 5) ||
                            (col == 2 && row == 6)
                        ) {
                            mMatrixOrigin.postTranslate(valDistanceCaoCol1, 0f)
                        } else if ((col == 1 && row == 0) || (col == 2 && row == 1) ||
                            (col == 3 && row == 2) || (col == 0 && row == 3)
                            || (col == 1 && row == 4) || (col == 2 && row == 5) ||
                            (col == 3 && row == 6)
                        ) {
                            mMatrixOrigin.postTranslate(0f, valDistanceCaoRow2)
                        } else if ((col == 2 && row == 0) || (col == 1 && row == 1) ||
                            (col == 0 && row == 2) || (col == 3 && row == 3)
                            || (col == 2 && row == 4) || (col == 1 && row == 5) ||
                            (col == 0 && row == 6)
                        ) {
                            mMatrixOrigin.postTranslate(valDistanceCaoCol2, 0f)
                        } else {
                            mMatrixOrigin.postTranslate(0f, valDistanceCaoRow1)
                        }
                        mCanvasDraw.save()
                        // Clipping to the cell and then drawing the whole padded image shows only
                        // that cell's window onto the shifted image. Content from the neighbouring
                        // cell, or from a mirrored strip at the edge, slides in.
                        mCanvasDraw.clipRect(
                            (col * mWidthItem),
                            (row * mHeightItem),
                            ((col + 1) * mWidthItem),
                            ((row + 1) * mHeightItem)
                        )
                        mCanvasDraw.drawBitmap(
                            mBmScaleOrigin,
                            mMatrixOrigin,
                            mPaintOrigin
                        )
                        mCanvasDraw.restore()
                    }
                }
            }
        }
        // These steps only fill the caller's matrix for placing mBmAnim; nothing here is drawn
        // with it. Scale and rotation pivot on the centre of bitmap at the current point.
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y
        )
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
        mCanvasDraw.restore()
        // The callback receives the shared mBmAnim, which the next call clears and redraws.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
