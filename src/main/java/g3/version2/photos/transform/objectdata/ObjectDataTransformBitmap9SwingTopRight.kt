/*
 * Cuts out, once per init, the region of a makeBitmap9 bitmap that a swing around a pivot at one
 * third of the width and two thirds of the height can cover. init clears path and the cached cut.
 * checkBitmapCut then takes pointCurrent from moveNone and fills the cache through
 * getPairBitmapSwingTopRight, which computes only while the cache is null. The cache holds (crop,
 * pivot) and (topMax, rBottom).
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingTopRight : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null

    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        // Must be cleared first, since the cut is skipped while a cache exists.
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        val canvasDraw = itemPhoto?.canvasDraw ?: return
        val bitmap9 = bitmap9 ?: return
        pointCurrent = moveNone(bitmap9, canvasDraw)
        val pointCurrent = pointCurrent ?: return
        if (pairBitmapCut == null) {
            pairBitmapCut = getPairBitmapSwingTopRight(bitmap9,
                PointF(pointCurrent.x + bitmap9.width / 3f,
                    pointCurrent.y + bitmap9.height / 3f * 2f))
        }
    }


    // Cuts out the part of the bitmap covered by the swing around the lower-left third of the grid
    private fun getBitmapCut(
        bitmap9: Bitmap,
        pointRotate: PointF,
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        val w = bitmap9.width / 3f
        val h = bitmap9.height / 3f
        // c is one cell's diagonal, and rBottom = w*h/c is the corner's distance to that diagonal,
        // so for 300x300 w=h=100, c≈141.42 and rBottom≈70.71.
        val c = sqrt(w * w + h * h)
        val centerX = bitmap9.width / 3f
        val centerY = bitmap9.height - bitmap9.height / 3f
        val rBottom = w * h / sqrt((w * w + h * h).toDouble())
        val right = PointF(centerX + c, centerY)
        val bottom = PointF(centerX, (centerY + rBottom).toFloat())
        val left = PointF((centerX - rBottom).toFloat(), centerY)
        val top = PointF(centerX, centerY - c)
        // pMin and pMax are copied before the clamps below, so the crop box stays unclamped:
        // (29.29, 58.58) to (241.42, 270.71) for 300x300.
        val pMin = PointF(left.x, top.y)
        val pMax = PointF(right.x, bottom.y)
        val w1 = pMax.x - pMin.x
        val h1 = pMax.y - pMin.y
        if (right.x > bitmap9.width) {
            right.x = bitmap9.width.toFloat()
        }
        if (bottom.y > bitmap9.height) {
            bottom.y = bitmap9.height.toFloat()
        }
        if (left.x < 0) {
            left.x = 0f
        }
        if (top.y < 0) {
            top.y = 0f
        }

        var startX = pMin.x.toInt()
        var startY = pMin.y.toInt()
        // Offsets outside the bitmap fall back to 0, and width and height are cut back where the
        // box passes the right or bottom edge.
        if (startX < 0 || startX > bitmap9.width) startX = 0
        if (startY < 0 || startY > bitmap9.height) startY = 0

        var width = w1.toInt()
        if (startX + width > bitmap9.width) {
            width = bitmap9.width - pMin.x.toInt()
        }
        val height = if (startY + h1 > bitmap9.height) {
            bitmap9.height - startY.toFloat()
        } else {
            h1
        }
        val bitmap = Bitmap.createBitmap(bitmap9, startX, startY, width, height.toInt())
        // For 300x300 the crop is 212x212 at (29, 58), so topMax = 100 - (270.71 - 212) ≈ 41.29.
        val topMax = h - (bottom.y - bitmap.height)
        val pointRotateCalc = PointF(pointRotate.x, c)
        return Pair(Pair(bitmap, pointRotateCalc), Pair(topMax, rBottom.toFloat()))
    }

    fun getPairBitmapSwingTopRight(
        bitmap: Bitmap,
        pointRotate: PointF,
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? {
        if (pairBitmapCut == null) {
            pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        }
        return pairBitmapCut
    }
}
