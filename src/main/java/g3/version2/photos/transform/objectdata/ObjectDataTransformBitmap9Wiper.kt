/*
 * Cuts out, once per init, the region of a makeBitmap9 bitmap that a wiper pivoting at the middle
 * of the width, two thirds down, can sweep. init clears path and the cached cut. checkBitmapCut
 * then takes pointCurrent from moveNone and fills the cache through getPairBitmapSpinUp1, which
 * computes only while the cache is null. The cache holds (crop, pivot with y = c) and (topMax, l).
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.math.sqrt

class ObjectDataTransformBitmap9Wiper : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null

    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        val canvasDraw = itemPhoto?.canvasDraw ?: return
        val bitmap9 = bitmap9 ?: return
        pointCurrent = moveNone(bitmap9, canvasDraw)
        val pointCurrent = pointCurrent ?: return
        if (pairBitmapCut == null) {
            // The offsets use integer division, so for a 301-high bitmap the y offset is 301/3*2 =
            // 200, not 200.67.
            pairBitmapCut = getPairBitmapSpinUp1(bitmap9,
                PointF(pointCurrent.x + bitmap9.width / 2,
                    pointCurrent.y + bitmap9.height / 3 * 2))
        }
    }


    // Cuts out the part of the bitmap covered by the wiper sweeping around the lower-middle of the grid
    private fun getBitmapWiper(
        bitmap9: Bitmap,
        pointRotate: PointF,
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        val h = bitmap9.height / 3f
        val w = bitmap9.width / 3f / 2f
        // c is the blade length, the diagonal of half a cell; for 300x300, h=100, w=50 and
        // c≈111.80, giving a box from (38.20, 88.20) to (261.80, 250).
        val c = sqrt(h * h + w * w)
        val centerX = bitmap9.width / 2f
        val centerY = bitmap9.height - bitmap9.height / 3f
        val right = PointF(centerX + c, centerY)
        val bottom = PointF(centerX, centerY + w)
        val left = PointF(centerX - c, centerY)
        val top = PointF(centerX, centerY - c)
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
        val pMin = PointF(left.x, top.y)
        val pMax = PointF(right.x, bottom.y)
        val w1 = pMax.x - pMin.x
        var startX = pMin.x.toInt()
        var startY = pMin.y.toInt()
        if (startX < 0 || startX > bitmap9.width) startX = 0
        if (startY < 0 || startY > bitmap9.height) startY = 0

        var width = w1.toInt()
        if (startX + width > bitmap9.width) {
            width = bitmap9.width - pMin.x.toInt()
        }
        // Height is c plus a sixth of the bitmap height, 161 for 300x300, trimmed to the bottom
        // edge.
        var height = (c + bitmap9.height / 6).toInt()
        if (startY + height > bitmap9.height) {
            height = bitmap9.height - startY
        }
        val bitmap = Bitmap.createBitmap(bitmap9, startX, startY, width, height)
        // Here the bitmap height over 3 is integer division; for 300x300, topMax = 111.80 - 100 ≈
        // 11.80 and l = (223 - 100) / 2 = 61, half the crop's width beyond one cell.
        val topMax = c - bitmap9.height / 3
        val l = ((bitmap.width - bitmap9.width / 3) / 2).toFloat()
        val pointRotateCalc = PointF(pointRotate.x, c)
        return Pair(Pair(bitmap, pointRotateCalc), Pair(topMax, l))
    }

    fun getPairBitmapSpinUp1(
        bitmap: Bitmap,
        pointRotate: PointF,
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? {
        if (pairBitmapCut == null) {
            pairBitmapCut = getBitmapWiper(bitmap, pointRotate)
        }
        return pairBitmapCut
    }
}
