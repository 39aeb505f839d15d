/*
 * Builds each frame of a four-quadrant slide transition for a photo into one reused offscreen
 * bitmap. init creates the matrices, then builds the working bitmaps from the photo's bitmapDraw:
 * a plain copy and two double-height strips that pair the image with a vertically flipped copy.
 * Each onDrawBitmap call resets the quadrant matrices, clears the canvas and picks a scale and
 * slide offsets from the frame index. If the frame is in range, it draws each quadrant through its
 * own clip: top-left and bottom-right slide horizontally in opposite directions, while bottom-left
 * and top-right slide vertically over the flipped strips. It then fills the caller's matrix from
 * the current point, scale and rotation and passes the bitmap to the callback.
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

class ObjectDataTransformCheckerSlide1: BaseObjectTransformPhoto() {
    // overlap between the original and the mirrored half to hide the seam
    val mDyMerge = 2F
    /**
     * Equals the original photo height, since the strips are twice as tall; used to shift the top
     * strip so its unflipped half meets the canvas.
     */
    var halfHeight = 0F
    lateinit var mMatrixTopLeft: Matrix
    lateinit var mMatrixTopRight: Matrix
    lateinit var mMatrixBottomLeft: Matrix
    lateinit var mMatrixBottomRight: Matrix
    lateinit var mMatrixOrigin: Matrix
    /**
     * Every frame is drawn into this one bitmap, and the same object goes to onDrawSuccess, so a
     * consumer must use it before the next call clears it.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmWidth: Bitmap
    lateinit var mBmDoubleHeightTop: Bitmap
    lateinit var mBmDoubleHeightBottom: Bitmap
    lateinit var mCanvasDraw: Canvas

    /**
     * Full slide distance, minus 30% of the photo width (height for mTransTop): a 1000 x 800 photo
     * gives -300 and -240.
     */
    var mTransLeft = 0F
    var mTransTop = 0F

    lateinit var mPaintOrigin: Paint

    /**
     * Does nothing when bitmapDraw is null, leaving the lateinit bitmaps, canvas and paint unset,
     * so a later onDrawBitmap throws; initMatrix must run first because mMatrixOrigin is written
     * here.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let { bmOri ->
            mBmAnim = Bitmap.createBitmap(
                bmOri.width,
                bmOri.height,
                Bitmap.Config.ARGB_8888
            )
            mCanvasDraw = Canvas(mBmAnim)

            mBmWidth = bmOri.copy(bmOri.config, true)
            // Top to bottom, the original then its flipped copy; the bottom-left quadrant slides
            // up into the flipped half instead of empty space.
            val bmDoubleHeight =
                Bitmap.createBitmap(
                    bmOri.width,
                    bmOri.height * 2,
                    Bitmap.Config.ARGB_8888
                )
            // The reverse layout, flipped copy on top, for the top-right quadrant, which slides
            // down into it.
            val bmDoubleHeightTopSrc =
                Bitmap.createBitmap(
                    bmOri.width,
                    bmOri.height * 2,
                    Bitmap.Config.ARGB_8888
                )

            val matrixReverseY = Matrix().apply {
                preScale(1F, -1F)
            }
            val bmReverseY =
                Bitmap.createBitmap(bmOri, 0, 0, bmOri.width, bmOri.height, matrixReverseY, true)
            val canvasDoubleHeight = Canvas(bmDoubleHeight)
            canvasDoubleHeight.drawBitmap(bmOri, 0F, 0F, null)
            // The flipped copy starts mDyMerge pixels early, at y = 798 for an 800-pixel photo, so
            // the last 2 rows of the 1600-pixel strip stay transparent.
            canvasDoubleHeight.drawBitmap(bmReverseY, 0F, bmOri.height - mDyMerge, null)
            mBmDoubleHeightBottom = bmDoubleHeight.copy(bmDoubleHeight.config, true)
            val canvasDoubleHeightTop = Canvas(bmDoubleHeightTopSrc)
            canvasDoubleHeightTop.drawBitmap(bmReverseY, 0F, 0F, null)
            canvasDoubleHeightTop.drawBitmap(bmOri, 0F, bmOri.height - mDyMerge, null)
            mBmDoubleHeightTop = bmDoubleHeightTopSrc.copy(bmDoubleHeightTopSrc.config, true)
            halfHeight = mBmDoubleHeightBottom.height / 2F
            mMatrixOrigin.setTranslate(0F, 0F)

            mTransLeft = -0.3F * bmOri.width
            mTransTop = -0.3F * bmOri.height
            mPaintOrigin = Paint().apply { isFilterBitmap = true }
        }
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    private fun initMatrix() {
        mMatrixTopLeft = Matrix()
        mMatrixTopRight = Matrix()
        mMatrixBottomLeft = Matrix()
        mMatrixBottomRight = Matrix()

        mMatrixTopLeft.reset()
        mMatrixTopRight.reset()
        mMatrixBottomLeft.reset()
        mMatrixBottomRight.reset()

        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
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
        onDrawSuccess: (Bitmap, Int) -> Unit,
    ) {
        // preScale and postTranslate compose onto the current state, so without these resets each
        // frame's scale and shift would stack on the previous one.
        mMatrixOrigin.reset()
        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()
        clearCanvas()
        // Pairs with the restore near the end; each quadrant block nests its own save and restore
        // so its clip stays local.
        mCanvasDraw.save()
        val pathNone = TransformCombo.moveNone(
            mBmAnim, mCanvasDraw
        )
        setPointCurrent(pathNone)


        val lenMove = 30
        // The first 30% of the range is the zoom phase: frameStart 10 and totalFrame 100 give
        // animCrossLine 40 and indexFrameEnd 110, with truncation rounding the split down.
        val animCrossLine = frameStart + (1F * totalFrame / 100 * lenMove).toInt()
        val indexFrameEnd = frameStart + totalFrame
        // Outside this range no quadrant is drawn and the callback gets the cleared canvas plus
        // whatever moveNone drew.
        if (indexFrame in frameStart..indexFrameEnd) {
            val scale: Float
            val transLeft: Float
            val transTop: Float
            // animCrossLine itself falls in this phase; scale bounds run 1.5 to 1 and offset
            // bounds 0 to 10% of the full slide.
            if (indexFrame in frameStart..animCrossLine) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    animCrossLine,
                    1.5F,
                    1F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                transLeft = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    animCrossLine,
                    0F,
                    mTransLeft * 0.1F
                )
                transTop = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    animCrossLine,
                    0F,
                    mTransTop * 0.1F
                )
            } else {
                // Adds the remaining 90% on top of the 10% reached: for a 1000-pixel-wide photo,
                // bounds run -30 to -30 + -270 = -300.
                scale = 1F
                transLeft =
                    mTransLeft * 0.1F + BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        animCrossLine,
                        indexFrameEnd,
                        0F,
                        mTransLeft * 0.9F,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                transTop =
                    mTransTop * 0.1F + BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        animCrossLine,
                        indexFrameEnd,
                        0F,
                        mTransTop * 0.9F,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
            }

            /******************************* bottom right ***************************/
            mCanvasDraw.save()
            // Every quadrant pivots its scale on the canvas center, so edges keep meeting at the
            // cross.
            mMatrixBottomRight.preScale(
                scale,
                scale,
                bitmap.width * 0.5F,
                bitmap.height * 0.5F
            )
            // transLeft is negative, so negating it moves this quadrant right while the top-left
            // moves left.
            mMatrixBottomRight.postTranslate(-transLeft, 0F)
            mCanvasDraw.clipRect(
                bitmap.width * 0.5F,
                bitmap.height * 0.5F,
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            )
            mCanvasDraw.drawBitmap(mBmWidth, mMatrixBottomRight, mPaintOrigin)
            mCanvasDraw.restore()

            mCanvasDraw.save()
            mMatrixBottomLeft.preScale(
                scale,
                scale,
                bitmap.width * 0.5F,
                bitmap.height * 0.5F
            )
            // Negative transTop moves the strip up, pulling its flipped half into the bottom-left
            // clip.
            mMatrixBottomLeft.postTranslate(0F, transTop)
            mCanvasDraw.clipRect(
                0F,
                bitmap.height * 0.5F,
                bitmap.width * 0.5F,
                bitmap.height.toFloat()
            )
            mCanvasDraw.drawBitmap(mBmDoubleHeightBottom, mMatrixBottomLeft, mPaintOrigin)
            mCanvasDraw.restore()


            mCanvasDraw.save()
            // The pivot is 75% down the strip, mid unflipped half; the -halfHeight shift puts it
            // at the canvas center: h = 800 gives pivot y 1200, shifted to 400.
            mMatrixTopRight.preScale(
                scale,
                scale,
                bitmap.width * 0.5F,
                mBmDoubleHeightTop.height * 0.75f
            )
            // Subtracting halfHeight brings the unflipped half onto the canvas (off by mDyMerge);
            // -transTop is positive, so the strip then moves down and the flipped half enters the
            // clip.
            mMatrixTopRight.postTranslate(0F, -transTop - halfHeight)
            mCanvasDraw.clipRect(
                bitmap.width * 0.5F,
                0F,
                bitmap.width.toFloat(),
                bitmap.height * 0.5F
            )

            mCanvasDraw.drawBitmap(mBmDoubleHeightTop, mMatrixTopRight, mPaintOrigin)
            mCanvasDraw.restore()

            /************************ anim top left ****************************/
            mCanvasDraw.save()
            mMatrixTopLeft.preScale(
                scale,
                scale,
                bitmap.width * 0.5F,
                bitmap.height * 0.5F
            )
            mMatrixTopLeft.postTranslate(transLeft, 0F)
            mCanvasDraw.clipRect(
                0F,
                0F,
                bitmap.width * 0.5F,
                bitmap.height * 0.5F
            )
            mCanvasDraw.drawBitmap(mBmWidth, mMatrixTopLeft, mPaintOrigin)
            mCanvasDraw.restore()
        }

        //setup point move
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // The caller's matrix is overwritten, not appended: translate to the current point, then
        // scale and rotate about the photo center there; mBmAnim is drawn without it.
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + bitmap.width * 0.5F,
            valPointCurrent.y + bitmap.height * 0.5F
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width * 0.5F,
            valPointCurrent.y + bitmap.height * 0.5F
        )
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * reset already gives the identity, so setTranslate(0, 0) changes nothing; each reset helper
     * returns the same instance it cleared.
     */
    fun resetMatrixBottomLeft(): Matrix {
        mMatrixBottomLeft.reset()
        mMatrixBottomLeft.setTranslate(0F, 0F)
        return mMatrixBottomLeft
    }

    fun resetMatrixBottomRight(): Matrix {
        mMatrixBottomRight.reset()
        mMatrixBottomRight.setTranslate(0F, 0F)
        return mMatrixBottomRight
    }

    fun resetMatrixTopLeft(): Matrix {
        mMatrixTopLeft.reset()
        mMatrixTopLeft.setTranslate(0F, 0F)
        return mMatrixTopLeft
    }

    fun resetMatrixTopRight(): Matrix {
        mMatrixTopRight.reset()
        mMatrixTopRight.setTranslate(0F, 0F)
        return mMatrixTopRight
    }


}
