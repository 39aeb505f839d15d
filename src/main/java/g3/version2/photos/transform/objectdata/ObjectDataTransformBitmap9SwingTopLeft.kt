/*
 * Cuts and caches the part of the prepared bitmap swept by a swing toward the top left, around a
 * pivot placed two thirds across and two thirds down. init rebuilds bitmap9 and path, clears
 * pairBitmapCut and calls checkBitmapCut. checkBitmapCut offsets the pivot from pointCurrent by
 * those fractions. getPairBitmapSwingTopLeft computes the crop only while the cache is null, and
 * later calls return the cached pair.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingTopLeft : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * First holds the crop and its pivot, second holds the y and x draw offsets.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        if (itemPhoto.canvasDraw != null) {
            val bitmap9 = bitmap9 ?: return
            pointCurrent = moveNone(bitmap9, itemPhoto.canvasDraw!!)
            if (pointCurrent == null || pairBitmapCut != null) return
            pairBitmapCut = getPairBitmapSwingTopLeft(bitmap9, PointF(pointCurrent!!.x + (bitmap9.width / 3f * 2f), pointCurrent!!.y + (bitmap9.height / 3f * 2f)))
        }
    }

    fun getPairBitmapSwingTopLeft(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        if (pairBitmapCut == null) {
            pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        }
        return pairBitmapCut!!
    }

    // Crops the area swept around the pivot; falls back to the whole bitmap if the crop is invalid
    private fun getBitmapCut(bitmap9: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        val d = bitmap9.width / 3f
        val c = bitmap9.height / 3f
        val radius_round = sqrt((c * c + d * d).toDouble()).toFloat()

        val center_x = bitmap9.width - (bitmap9.width / 3f)
        val center_y = bitmap9.height - (bitmap9.height / 3f)

        // c * d over radius_round is the height onto the hypotenuse of a right triangle with legs
        // c and d. For a 300x300 bitmap the center is (200,200) and x1 and y1 are about 270.7.
        val x1 = center_x + (c * d) / sqrt((c * c + d * d).toDouble())
        val y1 = center_y + (c * d) / sqrt((c * c + d * d).toDouble())

        val a = PointF(x1.toFloat(), center_y) // r
        val b = PointF(center_x, y1.toFloat()) // bo
        val c_a = PointF(center_x - radius_round, center_y) // l
        val d_a = PointF(center_x, center_y - radius_round) // t

        val x_ = c_a.x
        val y_ = d_a.y
        // Width and height are taken before the clamping below, which only changes a and b for the
        // offsets. The example gives about 212 by 212, starting at (58,58).
        val x_w = a.x - c_a.x
        val y_h = b.y - d_a.y

        if (a.x > bitmap9.width) a.x = bitmap9.width.toFloat()
        if (b.y > bitmap9.height) b.y = bitmap9.height.toFloat()
        if (c_a.x < 0) c_a.x = 0f
        if (d_a.y < 0) d_a.y = 0f

        val width = x_w
        val height = y_h

        var xx = x_.toInt()
        var yy = y_.toInt()
        if (xx < 0 || xx > bitmap9.width) xx = 0
        if (yy < 0 || yy > bitmap9.height) yy = 0
        var width_ = width.toInt()
        if (xx + width_ > bitmap9.width) {
            width_ = bitmap9.width - xx
        }

        var height_ = height.toInt()
        if (yy + height > bitmap9.height) {
            height_ = bitmap9.height - yy
        }
        try {
            val bitmap = Bitmap.createBitmap(bitmap9, xx, yy, width_, height_)

            // For the example, 100 - (270.7 - 212) gives an offset of about 41.3 on each axis.
            val add_y = c - (b.y - bitmap.height)
            val add_x = d - (a.x - bitmap.width)

            return Pair(Pair(bitmap, PointF(pointRotate.x, radius_round)), Pair(add_y, add_x))
        }catch (e:IllegalArgumentException){
            return Pair(Pair(bitmap9, pointRotate), Pair(pointRotate.x, pointRotate.y))
        }
    }

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }
}
