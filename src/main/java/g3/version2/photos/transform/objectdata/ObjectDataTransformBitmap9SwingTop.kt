/*
 * Cuts and caches the part of the prepared bitmap swept by an upward swing around a pivot near the
 * lower middle. init rebuilds bitmap9 and path, clears pairBitmapCut and calls checkBitmapCut.
 * checkBitmapCut sets the pivot at half the width and two thirds of the height from pointCurrent.
 * getPairBitmapSpinUp1 fills the cache through getBitmapWiper only while it is null, so later
 * calls return the same pair.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingTop : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        if (itemPhoto.canvasDraw != null) {
            val bitmap9 = bitmap9 ?: return
            pointCurrent = moveNone(bitmap9, itemPhoto.canvasDraw!!)
            if (pointCurrent == null || pairBitmapCut != null) return
            // Both offsets use integer division, so a 301-pixel-high bitmap still gives 301 / 3 *
            // 2 = 200.
            pairBitmapCut = getPairBitmapSpinUp1(bitmap9, PointF(pointCurrent!!.x + bitmap9.width / 2, pointCurrent!!.y + bitmap9.height / 3 * 2))
        }
    }

    fun getPairBitmapSpinUp1(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        if (pairBitmapCut == null) {
            pairBitmapCut = getBitmapWiper(bitmap, pointRotate)
        }
        return pairBitmapCut!!
    }

    // Crops the area swept around the pivot; returns the crop with its pivot and the draw offsets
    private fun getBitmapWiper(bitmap9: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        // For a 300x300 bitmap, vtc is 100, radius is 50 and radius_round is about 111.8. The
        // center is (150,200), so the crop starts at about (38,88) and is 223 wide.
        val vtc = bitmap9.height / 3f
        val radius = bitmap9.width / 3f / 2f
        val radius_round = sqrt((vtc * vtc + radius * radius).toDouble()).toFloat()
        val xCenter = bitmap9.width / 2f
        val yCenter = bitmap9.height - bitmap9.height / 3f

        val a = PointF(xCenter + radius_round, yCenter) // r
        val b = PointF(xCenter, yCenter + vtc) // bo
        val c_a = PointF(xCenter - radius_round, yCenter) // l
        val d = PointF(xCenter, yCenter - radius_round) // t

        if (a.x > bitmap9.width) a.x = bitmap9.width.toFloat()
        if (b.y > bitmap9.height) b.y = bitmap9.height.toFloat()
        if (c_a.x < 0) c_a.x = 0f
        if (d.y < 0) d.y = 0f
        val x_ = c_a.x
        val y_ = d.y
        val x_w = a.x
        val width = x_w - x_
        var xx = x_.toInt()
        var yy = y_.toInt()
        if (xx < 0 || xx > bitmap9.width) xx = 0
        if (yy < 0 || yy > bitmap9.height) yy = 0
        var width_ = width.toInt()
        if (xx + width_ > bitmap9.width) {
            width_ = bitmap9.width - c_a.x.toInt()
        }

        // Height covers radius_round above the center plus a sixth of the bitmap height below it;
        // in the example 111.8 + 50 gives 161, which is then clamped to the bitmap's bottom edge.
        var height_ = (radius_round + bitmap9.height / 6).toInt()
        if (yy + height_ > bitmap9.height) {
            height_ = bitmap9.height - yy
        }
        val bitmap = Bitmap.createBitmap(bitmap9, xx, yy, width_, height_)

        // Integer division again: the example gives add_y of about 11.8 and add_x of (223 - 100) /
        // 2 = 61.
        val add_y = radius_round - bitmap9.height / 3
        val add_x = (((bitmap.width - bitmap9.width / 3) / 2).toFloat())

        return Pair(Pair(bitmap, PointF(pointRotate.x, radius_round)), Pair(add_y, add_x))
    }


    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }
}
