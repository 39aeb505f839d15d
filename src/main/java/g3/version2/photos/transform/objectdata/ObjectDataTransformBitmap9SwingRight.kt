/*
 * Cuts and caches the region of the prepared bitmap that a swing-right motion sweeps around a
 * pivot. init rebuilds bitmap9 and path, clears pairBitmapCut and then calls checkBitmapCut.
 * checkBitmapCut places the pivot a third of the width right of pointCurrent and half the height
 * below it. getPairBitmapSwingRight computes the crop only while the cache is null, so the first
 * result is reused until the next init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.abs
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingRight : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Cached result: first holds the cropped bitmap and its pivot point, second holds the y and x
     * draw offsets, in that order.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        if (itemPhoto.canvasDraw != null) {
            val bitmap9 = bitmap9 ?: return
            pointCurrent = moveNone(bitmap9, itemPhoto.canvasDraw!!)
            // Stops when moveNone gave no point or a crop is already cached, so repeated calls
            // never recompute it.
            if (pointCurrent == null || pairBitmapCut != null) return
            pairBitmapCut = getPairBitmapSwingRight(bitmap9, PointF(pointCurrent!!.x + bitmap9.width / 3f, pointCurrent!!.y + bitmap9.height / 2f))
        }
    }

    fun getPairBitmapSwingRight(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        if (pairBitmapCut == null) {
            pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        }
        return pairBitmapCut!!
    }

    // Crops the area swept around the pivot; returns the crop with its pivot and the draw offsets
    private fun getBitmapCut(bitmap9: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        // For a 300x300 bitmap, radius and c are 100 and radius_round is about 111.8. The center
        // is (100,150), so the crop starts at about (64,38) and is 203 by 223, giving offsets of
        // about 61.8 and 35.4.
        val radius = bitmap9.width / 3f
        val c = bitmap9.height / 3f
        val radius_round = sqrt(((radius * radius) + (c / 2 * (c / 2))).toDouble()).toFloat()
        val center = PointF((bitmap9.width / 3f), (bitmap9.height / 2f))
        val sc = sqrt(2.0 * (c / 2 * (c / 2)))
        val a = PointF(center.x + radius_round * 1.5f, center.y) // r
        val b = PointF(center.x, center.y + radius_round) // b
        val c_a = PointF((center.x - sc / 2).toFloat(), center.y) // l
        val d = PointF(center.x, center.y - radius_round) // t
        if (a.x > bitmap9.width) a.x = bitmap9.width.toFloat()
        if (b.y > bitmap9.height) b.y = bitmap9.height.toFloat()
        if (c_a.x < 0) c_a.x = 0f
        if (d.y < 0) d.y = 0f
        val x_ = c_a.x
        val y_ = d.y
        val x_w = a.x
        val y_h = b.y
        val width = x_w - x_
        val height = y_h - y_
        var xx = x_.toInt()
        var yy = y_.toInt()
        if (xx < 0 || xx > bitmap9.width) xx = 0
        if (yy < 0 || yy > bitmap9.height) yy = 0
        var width_ = width.toInt()
        if (xx + width_ > bitmap9.width) {
            width_ = bitmap9.width - c_a.x.toInt()
        }

        var height_ = height.toInt()
        if (yy + height > bitmap9.height) {
            height_ = bitmap9.height - yy
        }
        val bitmap = Bitmap.createBitmap(bitmap9, xx, yy, width_, height_)
        val y_add = abs(c - d.y)
        val x_add = b.x - c_a.x
        // The returned pivot keeps pointRotate.x but uses radius_round as its y.
        return Pair(Pair(bitmap, PointF(pointRotate.x, radius_round)), Pair(y_add, x_add))
    }

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }
}
