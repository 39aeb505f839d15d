/*
 * Prepares the drawing state for splitting a photo into left and right halves. init(itemPhoto)
 * zeroes the start and end points and allocates an empty ARGB_8888 bitmapAnim the size of
 * bitmapDraw, with canvasAnim drawing into it. It then builds a new Path and an anti-aliased
 * Paint, cuts bitmapDraw into two halves and allocates one Matrix per half. The sticker init sets
 * only the path and the points, so the bitmaps, paint and matrices stay null after it.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.videoeditor.sticker.ItemSticker

class ObjectDataTransformCommonLeftRight : BaseObjectTransformPhoto() {

    var bitmapAnim: Bitmap? = null
    var bitmapLeft: Bitmap? = null
    var bitmapRight: Bitmap? = null
    var paint: Paint? = null

    private var matrixLeft: Matrix? = null

    private var matrixRight: Matrix? = null

    private var pointEnd: PointF? = null
    private var pointStart: PointF? = null


    /**
     * Does nothing when the photo or its bitmapDraw is null, which leaves any earlier halves in
     * place. For a width of 101, the left half covers columns 0 to 49 and the right half starts at
     * 50 with a width of 51, so the odd column goes to the right.
     */
    private fun createBitmapLeftRight(itemPhoto: ItemPhoto?) {
        itemPhoto?.let {
            it.bitmapDraw?.let {
                val width = it.width / 2

                bitmapLeft =
                    Bitmap.createBitmap(
                        it,
                        0,
                        0,
                        width,
                        it.height
                    )


                bitmapRight =
                    Bitmap.createBitmap(
                        it,
                        width,
                        0,
                        it.width - width,
                        it.height
                    )
            }
        }

    }

    private fun initMatrixLeftRight() {
        matrixLeft = Matrix()

        matrixRight = Matrix()
    }


    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    fun createBitmapAnim(itemPhoto: ItemPhoto?) {
        itemPhoto?.let {
            it.bitmapDraw?.let {

                bitmapAnim =
                    Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                bitmapAnim?.let {
                    canvasAnim =
                        Canvas(it)
                }

            }
        }

    }


    /**
     * Each read resets the matrix to identity before returning it, so a caller gets a fresh
     * transform but loses any earlier one. Both getters return null until init(itemPhoto) has run.
     */
    val matrixLeft1: Matrix?
        get() = matrixLeft?.apply {
            reset()
        }

    val matrixRight1: Matrix?
        get() = matrixRight?.apply {
            reset()
        }

    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()
        paint = Paint()
        paint?.setAntiAlias(true)
        createBitmapLeftRight(itemPhoto)
        initMatrixLeftRight()
    }

    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }

    /**
     * After the first call this updates the one stored PointF in place rather than making a new
     * one, so a reference returned earlier also changes.
     */
    fun makePointEnd(pX: Float, pY: Float): PointF {
        if (pointEnd == null) {
            pointEnd = PointF(pX, pY)
        } else {
            pointEnd?.x = pX
            pointEnd?.y = pY
        }
        return pointEnd!!
    }

    fun makePointStart(fl: Float, pY: Float): PointF {
        if (pointStart == null) {
            pointStart = PointF(fl, pY)
        } else {
            pointStart?.x = fl
            pointStart?.y = pY
        }
        return pointStart!!
    }


}
