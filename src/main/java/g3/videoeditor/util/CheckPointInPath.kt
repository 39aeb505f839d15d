package g3.videoeditor.util

import android.graphics.Point

/**
 * Hit test of a point against a polygon (the rotated corners of a sticker), by counting the
 * polygon edges that a ray from the point to the right crosses: an odd count means inside.
 */
object CheckPointInPath {

    @JvmStatic
    fun isInside(polygon: Array<Point>, n: Int, p: Point): Boolean {
        if (n < 3) return false
        var inside = false
        var j = n - 1
        for (i in 0 until n) {
            val pi = polygon[i]
            val pj = polygon[j]
            if ((pi.y > p.y) != (pj.y > p.y)) {
                val xCross = (pj.x - pi.x).toDouble() * (p.y - pi.y) / (pj.y - pi.y) + pi.x
                if (p.x < xCross) {
                    inside = !inside
                }
            }
            j = i
        }
        return inside
    }
}
