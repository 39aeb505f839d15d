/*
 * Builds a frame bitmap the size of the photo and a double-size tile, in which the photo is
 * surrounded by mirrored copies of itself. On each frame it clears the frame bitmap and redraws
 * the tile rotated and scaled through three timed phases. init must run first, because it creates
 * the matrix, the tile and the canvas that onDrawBitmap and resetMatrixOrigin rely on. Each
 * onDrawBitmap call draws into the same mBmAnim and hands it to the callback with the alpha
 * unchanged. It also fills the caller's matrix with the placement transform.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformBounce1 : BaseObjectTransformPhoto() {
    /**
     * Frame output, the same size as the photo's bitmapDraw and overwritten on every onDrawBitmap
     * call, so a callback must use it before the next frame is drawn.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    /**
     * Immutable double-size tile with the photo centred and a mirrored copy on each side and
     * corner, so rotating or shrinking the frame shows reflections instead of empty edges.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    /**
     * Overlap in pixels between neighbouring mirrored copies, so adjacent copies meet with no gap
     * along their shared edges.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no bitmapDraw nothing is created, and the lateinit fields stay unset.
        if(itemPhoto.bitmapDraw==null){
            return
        }
        mBmAnim=Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height,
            Bitmap.Config.ARGB_8888
        )
        val matrix = Matrix()
        //bitmapBitmapFlipX
        matrix.preScale(-1f, 1f)
        // bmX, bmY and bmXY are the photo flipped horizontally, vertically and both ways, each the
        // same size as the photo.
        val bmX =
            Bitmap.createBitmap(
                itemPhoto.bitmapDraw!!,
                0,
                0,
                itemPhoto.bitmapDraw!!.width,
                itemPhoto.bitmapDraw!!.height,
                matrix,
                false
            )


        val matrixY = Matrix()
        //bitmapBitmapFlipY
        matrixY.preScale(1f, -1f)
        val bmY = Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!,
            0,
            0,
            itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height,
            matrixY,
            false
        )

        val matrixXY = Matrix()
        //bitmapBitmapFlip XY
        matrixXY.preScale(-1f, -1f)
        val bmXY = Bitmap.createBitmap(
            itemPhoto.bitmapDraw!!,
            0,
            0,
            itemPhoto.bitmapDraw!!.width,
            itemPhoto.bitmapDraw!!.height,
            matrixXY,
            false
        )

        //merge
        //center
        val w = itemPhoto.bitmapDraw!!.width / 2f
        val h = itemPhoto.bitmapDraw!!.height / 2f
        // The tile is twice the photo in each dimension; for a 100x80 photo, w is 50, h is 40 and
        // the tile is 200x160.
        val width = itemPhoto.bitmapDraw!!.width + 2 * w
        val height = itemPhoto.bitmapDraw!!.height + 2 * h
        val bmMerge = Bitmap.createBitmap(
            width.toInt(),
            height.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvasMerge = Canvas(bmMerge)


        // Offsets that centre the photo in the tile: (200-100)/2 = 50 and (160-80)/2 = 40 in the
        // example, equal to w and h.
        var pointCenterX = (width - itemPhoto.bitmapDraw!!.width) / 2f
        var pointCenterY = (height - itemPhoto.bitmapDraw!!.height) / 2f

        //mirrored copies left and right
        canvasMerge.drawBitmap(bmX, w - bmX.width + mDxMerge, pointCenterY, null)
        // The left copy sits at x = w - width + 2 = -48, so only its right half lands in the tile
        // and it overlaps the photo by 2 px; the right copy starts at 50 + 100 - 2 = 148.
        canvasMerge.drawBitmap(
            bmX,
            pointCenterX + itemPhoto.bitmapDraw!!.width - mDxMerge,
            pointCenterY,
            null
        )

        //mirrored copies top and bottom
        canvasMerge.drawBitmap(bmY, pointCenterX, h - bmY.height + mDyMerge, null)
        // In the example the top copy is drawn at y = 40 - 80 + 2 = -38 and the bottom copy at 40
        // + 80 - 2 = 118.
        canvasMerge.drawBitmap(
            bmY,
            pointCenterX,
            pointCenterY + itemPhoto.bitmapDraw!!.height - mDxMerge,
            null
        )

        //canvas xy1
        canvasMerge.drawBitmap(bmXY, w - bmX.width + mDxMerge, h - bmY.height + mDyMerge, null)
        //canvas xy2
        canvasMerge.drawBitmap(
            bmXY,
            w - bmX.width + mDxMerge,
            pointCenterY + itemPhoto.bitmapDraw!!.height - mDxMerge,
            null
        )
        //canvas xy3
        canvasMerge.drawBitmap(
            bmXY,
            pointCenterX + itemPhoto.bitmapDraw!!.width - mDxMerge,
            h - bmY.height + mDyMerge,
            null
        )
        //canvas xy4
        canvasMerge.drawBitmap(
            bmXY,
            pointCenterX + itemPhoto.bitmapDraw!!.width - mDxMerge,
            pointCenterY + itemPhoto.bitmapDraw!!.height - mDxMerge,
            null
        )

        //image
        canvasMerge.drawBitmap(
            itemPhoto.bitmapDraw!!,
            pointCenterX,
            pointCenterY,
            null
        )

        // The photo is drawn last so it covers the 2 px overlaps of its neighbours; the finished
        // tile is kept as a non-mutable copy.
        mBmScaleOrigin =bmMerge.copy(bmMerge.config, false)

        mCanvasDraw = Canvas(mBmAnim)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }


    //clear canvas
    fun clearCanvas(): Canvas {
        //clear draw
        mCanvasDraw.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
        // PorterDuff CLEAR sets every pixel of mBmAnim to transparent, so nothing from the
        // previous frame remains.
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

        //reset matrix draw origin
        resetMatrixOrigin()
        // clear canvas draw
        clearCanvas()

        // Outer save, matched by the restore near the end; the inner save and restore wrap only
        // the scale and rotate.
        mCanvasDraw.save()


        // move path none
        setPointCurrent(
            TransformCombo.moveNone(
                mBmAnim,
                mCanvasDraw
            )
        )

        //times bounce
        val timesMove = (totalFrame / 100f) * 25
        //time end bounce
        val timeToBounce = frameStart + (timesMove).toInt()
        //time end bounce bounce
        val timeToBounceBounce = timeToBounce + ((totalFrame / 100f) * 35).toInt()
        //total time
        val timeEnd = frameStart + totalFrame

        // Phases are percentages of totalFrame: with frameStart 0 and totalFrame 100, phase one
        // runs 0-25, phase two 25-60 and phase three 60-100. Outside frameStart..timeEnd nothing
        // is drawn and the frame stays transparent. A frame on a boundary such as 25 takes the
        // earlier branch, because when tests its branches in order.
        if (frameStart <= indexFrame && indexFrame <= timeEnd) {
            val scale: Float
            val rotate: Float
            val py: Float
            //bounce end rotate 0
            when {
                frameStart <= indexFrame && indexFrame <= (timeToBounce) -> {

                    //bounce
                    scale = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        timeToBounce,
                        1.3f,
                        1f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                    rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        timeToBounce,
                        10f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                    // Phase one passes scale 1.3 to 1, rotation 10 to 0 degrees and a scale pivot
                    // y from a quarter to half the bitmap height, all with cubic-out easing.
                    py = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        timeToBounce,
                        bitmap.height / 4f,
                        bitmap.height / 2f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )

                }

                //bounce bounce rotate -10f
                timeToBounce <= indexFrame && indexFrame <= timeToBounceBounce -> {
                    // Phase two passes scale 1 to 1.3 and rotation 0 to -10 with cubic-in easing,
                    // while the pivot stays at mid height.
                    scale = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        timeToBounce,
                        timeToBounceBounce,
                        1f,
                        1.3f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        timeToBounce,
                        timeToBounceBounce,
                        0f,
                        -10f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    py = bitmap.height / 2f

                }
                else -> {
                    //bounce back: scale down to 0.7, rotate back to 0
                    scale = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        timeToBounceBounce,
                        timeEnd,
                        1.3f,
                        0.7f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )


                    // Phase three, after timeToBounceBounce, passes rotation -10 back to 0,
                    // alongside the scale from 1.3 to 0.7.
                    rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        timeToBounceBounce,
                        timeEnd,
                        -10f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    py = bitmap.height / 2f

                }
            }

            //draw
            mCanvasDraw.save()

            // Canvas operations concatenate, so the tile is rotated about the bitmap centre first
            // and then scaled about (width/2, py).
            mCanvasDraw.scale(
                scale,
                scale,
                bitmap.width / 2f,
                py
            )


            mCanvasDraw.rotate(
                rotate,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            // Because mMatrixOrigin translates by minus half the frame size, the tile's centred
            // photo lands exactly on mBmAnim, and the mirrored margins spill half a photo beyond
            // each edge.
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                null
            )

            mCanvasDraw.restore()

        }
        //position, scale and rotate the output matrix
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y
        )

        // The output matrix scales and rotates about the bitmap centre after translation; for a
        // point (10,20) and a 100x80 bitmap, cx is 60 and cy is 60.
        val cx = (valPointCurrent.x + bitmap.width / 2f)
        val cy = (valPointCurrent.y + bitmap.height / 2f)

        matrix.postScale(
            scaleXCurrent, scaleYCurrent, cx, cy
        )
        // Because postRotate follows postScale, the placement applies translate, then scale, then
        // rotate.
        matrix.postRotate(rotateCurrent, cx, cy)
        mCanvasDraw.restore()


        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()

        // For a 100x80 frame the translation is (-50, -40).
        mMatrixOrigin.setTranslate(
            -mBmAnim.width / 2f,
            -mBmAnim.height / 2f
        )
        return mMatrixOrigin
    }
}
