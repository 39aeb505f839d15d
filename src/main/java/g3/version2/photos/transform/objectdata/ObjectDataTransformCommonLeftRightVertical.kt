/*
 * Prepares the drawing state for splitting a photo into three vertical strips. init(itemPhoto)
 * zeroes the start and end points and creates an empty ARGB_8888 bitmapAnim with canvasAnim bound
 * to it, along with a new Path and an anti-aliased Paint. It then cuts bitmapDraw into left,
 * center and right strips and allocates the center, left and right matrices. The sticker init only
 * sets the path and the points, so the strips, paint and matrices stay null after it.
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

class ObjectDataTransformCommonLeftRightVertical : BaseObjectTransformPhoto() {

    var bitmapAnim: Bitmap? = null
    var bitmapLeftCenterVertical: Bitmap? = null
    var bitmapCenterVertical: Bitmap? = null
    var bitmapRightCenterVertical: Bitmap? = null
    var paint: Paint? = null

    private var matrixCenter: Matrix? = null
    private var matrixLeft: Matrix? = null
    private var matrixRight: Matrix? = null
    private var pointEnd: PointF? = null
    private var pointStart: PointF? = null

    /**
     * For a width of 100, 100 / 3 is 33, which is trimmed to 32. The left strip is then columns 0
     * to 31, the center 32 to 63, and the right strip starts at 64 with a width of 36. Any width
     * under 6 gives a strip width of 0, which createBitmap rejects. With a null photo or
     * bitmapDraw, nothing changes.
     */
    private fun createBitmapLeftCenterRightVertical(itemPhoto: ItemPhoto?) {
        itemPhoto?.let {
            it.bitmapDraw?.let {
                var width = it.width / 3

                // keep the strip width even; the right strip takes the remainder
                if (width % 2 != 0) width -= 1

                bitmapLeftCenterVertical =
                    Bitmap.createBitmap(
                        it,
                        0,
                        0,
                        width,
                        it.height
                    )



                bitmapCenterVertical =
                    Bitmap.createBitmap(
                        it,
                        width,
                        0,
                        width,
                        it.height
                    )



                bitmapRightCenterVertical =
                    Bitmap.createBitmap(
                        it,
                        width * 2,
                        0,
                        it.width - (width * 2),
                        it.height
                    )


            }
        }

    }

    private fun initMatrixLeftCenterRight() {
        matrixCenter = Matrix()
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

    val matrixLeft1: Matrix?
        get() = matrixLeft?.apply {
            reset()
        }

    val matrixRight1: Matrix?
        get() = matrixRight?.apply {
            reset()
        }

    /**
     * Resets matrixCenter to identity on every call before returning it, in the same way as
     * matrixLeft1 and matrixRight1. It returns null until init(itemPhoto) has run.
     */
    fun getmatrixCenter() =
        matrixCenter?.apply {
            reset()
        }

    /**
     * Calling this again replaces every bitmap, the path, the paint and each matrix with new
     * objects. The two points are reused and reset to zero.
     */
    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()
        paint = Paint()
        paint?.setAntiAlias(true)
        createBitmapLeftCenterRightVertical(itemPhoto)
        initMatrixLeftCenterRight()
        initMatrixLeftRight()
    }

    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }

    fun makePointEnd(pX: Float, pY: Float): PointF {
        if (pointEnd == null) {
            pointEnd = PointF(pX, pY)
        } else {
            pointEnd?.x = pX
            pointEnd?.y = pY
        }
        return pointEnd!!
    }

    /**
     * Returns the same PointF object on every call after the first, updated in place with the new
     * coordinates.
     */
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
