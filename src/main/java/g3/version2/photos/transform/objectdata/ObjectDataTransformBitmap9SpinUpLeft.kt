/*
 * Cuts a rotating piece out of a bitmap built from the photo. init builds bitmap9 with
 * makeBitmap9Type2, resets path, clears the cached cut and calls checkBitmapCut. checkBitmapCut
 * takes pointCurrent from moveNone and derives a rotation point from it. getPairBitmapSpinUp2 then
 * computes the cut once through getBitmapCut and caches it, so only a new init yields a new cut.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SpinUpLeft : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Cached result in the form ((cropped bitmap, point), (vertical offset, horizontal offset));
     * null until computed, and cleared by init.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        itemPhoto ?: return
        itemPhoto.canvasDraw ?: return
        bitmap9 ?: return
        pointCurrent = moveNone(bitmap9!!, itemPhoto.canvasDraw!!)
        // Runs once per init. The rotation point sits two thirds across and half down from
        // pointCurrent; for 300x300 that adds 200 and 150 (width / 3 is integer division).
        if (pointCurrent != null && pairBitmapCut == null) {
            pairBitmapCut = getPairBitmapSpinUp2(
                bitmap9!!,
                PointF(
                    pointCurrent!!.x + (bitmap9!!.width / 3) * 2f, pointCurrent!!.y + (bitmap9!!.height / 2f)
                )
            )
        }
    }

    /**
     * For a 300x300 bitmap: hypotenuse is about 111.8, p23 is (88.2, 50) and p32 is (300, 300).
     * The crop is therefore 211x250 at (88, 50), pointRotateHeight is 150 and mWidth is 100 - (300
     * - 211) = 11.
     */
    private fun Bitmap.getBitmapCut(pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {

        val w13 = width / 3f
        val h13 = height / 3f
        val h23 = w13
        val h32 = h13 / 2

        val hypotenuse = sqrt(h32 * h32 + h23 * h23) // Гипотинуза
        val lineRotate = h13 * 2.5f
        val pL1 = PointF(w13 * 3, lineRotate)
        val pL2 = PointF(w13 * 2, 3 * h13)
        val p15 = PointF(w13 * 2 - hypotenuse, lineRotate)
        val p6 = PointF(w13 * 2, lineRotate - 2f * h13)
        val p23 = PointF(p15.x, p6.y)
        val p32 = PointF(pL1.x, pL2.y)
        val right = p32.x - p23.x
        val bottom = p32.y - p23.y

        // These clamps run after p23, p32, right and bottom were taken, so only pointRotateHeight
        // and mWidth see the clamped values.
        pL1.x = if (pL1.x > this.width) this.width.toFloat() else pL1.x
        pL2.y = if (pL2.y > this.height) this.height.toFloat() else pL2.y
        p15.x = if (p15.x < 0) 0f else p15.x
        p6.y = if (p6.y < 0) 0f else p6.y

        // A corner outside the bitmap falls back to 0, so createBitmap starts inside the source.
        val left = if (p23.x.toInt() > this.width || p23.x.toInt() < 0) 0 else p23.x.toInt()
        val top = if (p23.y.toInt() > this.height || p23.y.toInt() < 0) 0 else p23.y.toInt()

        val widthMark = left.toFloat()

        // The size shrinks so that the crop ends at the bitmap's right or bottom edge.
        val width = if (left + right.toInt() > this.width) this.width - widthMark.toInt() else right.toInt()
        val height = if ((top + bottom) > this.height) this.height - top.toFloat() else bottom

        val bitmapCut = Bitmap.createBitmap(this, left, top, width, height.toInt())

        // высота точки поворота
        val pointRotateHeight = (pL2.y - p6.y) - h13

        // Вертикальное расстояние от точки поворота
        val mHeight = pointRotateHeight

        // Горизонтальное расстояние от точки поворота
        val mWidth = (w13 - (pL1.x - bitmapCut.width))

        val minusWidthHeight = Pair(mHeight, mWidth)//Пара на сколько уносить точку вращения, что бы она была в центре

        // The returned point keeps pointRotate.x but takes the hypotenuse as its y.
        return Pair(Pair(bitmapCut, PointF(pointRotate.x, hypotenuse)), minusWidthHeight)
    }

    /**
     * Once pairBitmapCut is set, later calls return it and ignore both arguments.
     */
    fun getPairBitmapSpinUp2(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        if (pairBitmapCut == null) pairBitmapCut = bitmap.getBitmapCut(pointRotate)
        return pairBitmapCut!!
    }

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9Type2(itemPhoto)
        path = Path()
        pairBitmapCut = null

        checkBitmapCut(itemPhoto)
    }
}
