/*
 * Mirrors the left spin-up cut with its key points shifted one third to the left. init builds
 * bitmap9 with makeBitmap9Type2, resets path, clears pairBitmapCut and calls checkBitmapCut.
 * checkBitmapCut gets pointCurrent from moveNone and passes a rotation point to
 * getPairBitmapSpinUp2. That method computes the cut through getBitmapCut only while the cache is
 * empty.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SpinUpRight : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Holds ((cropped bitmap, point with the hypotenuse as y), (vertical offset, horizontal
     * offset)); it is null until checkBitmapCut succeeds after an init.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        itemPhoto ?: return
        itemPhoto.canvasDraw ?: return
        bitmap9 ?: return
        pointCurrent = moveNone(bitmap9!!, itemPhoto.canvasDraw!!)
        // The rotation point is pointCurrent plus two thirds of the width and half the height; for
        // 300x300 that adds 200 and 150.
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
     * For a 300x300 bitmap: hypotenuse is about 111.8, p23 is (-11.8, 50) and p32 is (250, 300),
     * so widthCut is 261.8 and heightCut is 250.
     */
    private fun Bitmap.getBitmapCut(pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        val w13 = width / 3f
        val h13 = height / 3f
        val h23 = w13
        val h32 = h13 / 2
        val hypotenuse = sqrt(h32 * h32 + h23 * h23) // Гипотинуза
        val lineRotate = h13 * 2.5f
        val pL1 = PointF(w13 * 2.5f, lineRotate)
        val pL2 = PointF(w13, 3 * h13)
        val p15 = PointF(w13 - hypotenuse, lineRotate)
        val p6 = PointF(w13, lineRotate - 2f * h13)
        val p23 = PointF(p15.x, p6.y)
        val p32 = PointF(pL1.x, pL2.y)
        val widthCut = p32.x - p23.x
        val heightCut = p32.y - p23.y

        // The clamps change only pL1, pL2, p15 and p6; p23 already holds its own copy, so its
        // negative x survives until left is chosen.
        pL1.x = if (pL1.x > this.width) this.width.toFloat() else pL1.x
        pL2.y = if (pL2.y > this.height) this.height.toFloat() else pL2.y
        p15.x = if (p15.x < 0) 0f else p15.x
        p6.y = if (p6.y < 0) 0f else p6.y
        // With x = -11 the left edge becomes 0, while width stays 261 because widthCut was
        // measured from -11.8.
        val left = if (p23.x.toInt() > this.width || p23.x.toInt() < 0) 0 else p23.x.toInt()
        val top = if (p23.y.toInt() > this.height || p23.y.toInt() < 0) 0 else p23.y.toInt()
        val width = if ((left + widthCut.toInt()) > this.width) this.width - left else widthCut.toInt()
        val height = if ((top + heightCut) > this.height) this.height - top.toFloat() else heightCut
        val bitmapCut = Bitmap.createBitmap(this, left, top, width, height.toInt())

        // высота точки поворота
        val pointRotateHeight = (pL2.y - p6.y) - h13

        // Вертикальное расстояние от точки поворота
        val mHeight = pointRotateHeight

        // Горизонтальное расстояние от точки поворота
        val mWidth = w13

        val minusWidthHeight = Pair(mHeight, mWidth)//Пара на сколько уносить точку вращения, что бы она была в центре

        return Pair(Pair(bitmapCut, PointF(pointRotate.x, hypotenuse)), minusWidthHeight)
    }

    /**
     * The result is cached, so the arguments matter only on the first call after init.
     */
    fun getPairBitmapSpinUp2(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        if (pairBitmapCut == null) {
            pairBitmapCut = bitmap.getBitmapCut(pointRotate)
        }
        return pairBitmapCut!!
    }

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9Type2(itemPhoto)
        path = Path()
        pairBitmapCut = null

        checkBitmapCut(itemPhoto)
    }
}
