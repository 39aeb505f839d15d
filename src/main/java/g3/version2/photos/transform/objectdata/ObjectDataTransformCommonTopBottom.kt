/*
 * Prepares the drawing state for splitting a photo into top and bottom halves. init(itemPhoto)
 * zeroes the reused start and end points and allocates an ARGB_8888 bitmapAnim the size of
 * bitmapDraw, with canvasAnim bound to it. It then creates a new Path and an anti-aliased Paint,
 * cuts the two halves and allocates matrixTop and matrixBottom. The sticker init sets only the
 * path and the points, leaving the bitmaps, paint and matrices null.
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

class ObjectDataTransformCommonTopBottom : BaseObjectTransformPhoto() {

    var bitmapAnim: Bitmap? = null
    var bitmapTop: Bitmap? = null
    var bitmapBottom: Bitmap? = null

    var paint: Paint? = null

    private var matrixTop: Matrix? = null

    private var matrixBottom: Matrix? = null

    private var pointEnd: PointF? = null
    private var pointStart: PointF? = null

    /**
     * Splits bitmapDraw into top and bottom halves at height / 2, where the combos draw the bottom
     * half; for an odd height the bottom half takes the extra row.
     */
    private fun createBitmapTopBottom(itemPhoto: ItemPhoto?) {
        itemPhoto?.let {
            it.bitmapDraw?.let {
                val height = it.height / 2
                val bottomHeight = it.height - height
                bitmapTop =
                    Bitmap.createBitmap(
                        it,
                        0,
                        0,
                        it.width,
                        height
                    )


                // The bottom half starts at height / 2 and ends on the last row. For a height of
                // 101, the top half covers rows 0 to 49 and the bottom half covers rows 50 to 100.
                bitmapBottom =
                    Bitmap.createBitmap(
                        it,
                        0,
                        height,
                        it.width,
                        bottomHeight
                    )
            }
        }

    }

    private fun initMatrixTopBottom() {
        matrixTop = Matrix()

        matrixBottom = Matrix()
    }


    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    /**
     * Skips everything when the photo or bitmapDraw is null, so canvasAnim keeps any earlier
     * value. Otherwise the new bitmap is mutable, which the Canvas needs in order to draw into it,
     * and it matches the source size exactly.
     */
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
     * Both getters reset their matrix to identity on every call, discarding any earlier transform.
     * They return null before init(itemPhoto) has run.
     */
    fun getmatrixBottom() =
        matrixBottom?.apply {
            reset()
        }

    fun getmatrixTop() =
        matrixTop?.apply {
            reset()
        }

    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()
        paint = Paint()
        paint?.isAntiAlias = true
        // Needs a bitmapDraw at least 2 pixels tall, because a height of 1 gives a top half of 0
        // rows, which createBitmap rejects.
        createBitmapTopBottom(itemPhoto)
        initMatrixTopBottom()
    }

    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }

    /**
     * After the first call the same PointF is updated and returned, so anyone holding an earlier
     * result sees the new coordinates.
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
