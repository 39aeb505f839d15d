/*
 * Cuts a swinging piece from the upper part of a bitmap built by makeBitmap9. init resets path and
 * the cached cut, then checkBitmapCut gets pointCurrent from moveNone and hands a rotation point
 * to getPairBitmapSwingBottom. That method computes the cut through getBitmapCut once and caches
 * it in pairBitmapCut until the next init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.abs
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingBottom : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Cached ((cropped bitmap, point with the hypotenuse as y), (vertical offset, horizontal
     * offset)); init resets it to null.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        itemPhoto ?: return
        itemPhoto.canvasDraw ?: return
        bitmap9 ?: return
        pointCurrent = moveNone(bitmap9!!, itemPhoto.canvasDraw!!)
        // The rotation point is half the width across and a third of the height down from
        // pointCurrent, using integer division; for 300x300 that adds 150 and 100.
        if (pointCurrent != null && pairBitmapCut == null) {
            pairBitmapCut = getPairBitmapSwingBottom(
                bitmap9!!,
                PointF(
                    pointCurrent!!.x + bitmap9!!.width / 2,
                    pointCurrent!!.y + bitmap9!!.height / 3
                )
            )
        }
    }

    /**
     * For a 300x300 bitmap: pL1.x = 350 clamps to 300, p15.x = -50 clamps to 0 and p6.y = 0. The
     * crop is then 300 wide from (0, 0), with a height of (100 + 111.8).toInt() = 211.
     */
    private fun Bitmap.getBitmapCut(pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        val w13 = width / 3f
        val h13 = height / 3f
        val halfW13 = w13 / 2
        val hypotenuse = sqrt(h13 * h13 + halfW13 * halfW13) // Гипотинуза
        val lineRotate = this.height / 3f
        val pL1 = PointF(this.width / 2f + w13 * 2, lineRotate)
        val pL2 = PointF(this.width / 2f, 1.5f * h13 + lineRotate)
        val p15 = PointF(this.width / 2f - w13 * 2, lineRotate)
        val p6 = PointF(this.width / 2f, lineRotate - h13)
        // Here the clamps run before pLeft and pRight are built, so the crop rectangle uses the
        // clamped corners.
        if (pL1.x > this.width) pL1.x = this.width.toFloat()
        if (pL2.y > this.height) pL2.y = this.height.toFloat()
        if (p15.x < 0) p15.x = 0f
        if (p6.y < 0) p6.y = 0f

        val pLeft = PointF(p15.x, p6.y)
        val pRight = PointF(pL1.x, pL2.y)

        val right = pRight.x - pLeft.x

        val left = if (pLeft.x.toInt() > this.width || pLeft.x.toInt() < 0) 0 else pLeft.x.toInt()
        val top = if (pLeft.y.toInt() > this.height || pLeft.y.toInt() < 0) 0 else pLeft.y.toInt()

        val width = if ((left + right.toInt()) > this.width) this.width - pLeft.x.toInt() else right.toInt()
        // The height ignores pRight.y and is one third of the height, rounded down, plus the
        // hypotenuse.
        val heightCut = (this.height / 3 + hypotenuse).toInt()
        // The height is cut back so that top plus height never exceeds the bitmap height.
        val height = if (top + heightCut > this.height) this.height - top else heightCut

        val bitmapCut = Bitmap.createBitmap(this, left, top, width, height)

        // Вертикальное расстояние от точки поворота
        val mHeight = abs(pL1.y - pLeft.y)

        // Горизонтальное расстояние от точки поворота
        val mWidth = ((bitmapCut.width - this.width / 3) / 2).toFloat()

        val minusWidthHeight = Pair(mHeight, mWidth)//Пара на сколько уносить точку вращения, что бы она была в центре

        return Pair(Pair(bitmapCut, PointF(pointRotate.x, hypotenuse)), minusWidthHeight)
    }

    /**
     * Returns the cached pair when present, so later arguments have no effect.
     */
    fun getPairBitmapSwingBottom(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        if (pairBitmapCut == null) {
            pairBitmapCut = bitmap.getBitmapCut(pointRotate)
        }
        return pairBitmapCut!!
    }

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null

        checkBitmapCut(itemPhoto)
    }
}
