package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.Point
import android.util.Log

import lib.mylibutils.MyLog

/**
 * Traces the outline of the opaque pixels of a bitmap into a Path, one subpath per starting edge
 * pixel found in a column-major scan.
 */
class FindEdge {

    val tag = "FindEdge"
    var path = Path()
    var listPointIsChecked = ArrayList<Point>()
    var hasMapAlpha = HashMap<Point, Boolean>()
    var bitmapCopy: Bitmap? = null


    private fun checkCondition(point: Point, isCheckInListPoint: Boolean): Boolean {
        if (isCheckInListPoint) {
            if (checkLimitX(point.x) && checkLimitY(point.y) && !listPointIsChecked.contains(
                    Point(
                        point.x,
                        point.y
                    )
                )
            ) {
                return true
            }
        } else {
            if (checkLimitX(point.x) && checkLimitY(point.y)) {
                return true
            }
        }

        return false
    }

    private fun checkLimitX(x: Int): Boolean {
        return if (x < 0 || x >= bitmapCopy!!.width) {
            false
        } else {
            true
        }
    }

    private fun checkLimitY(y: Int): Boolean {
        return if (y < 0 || y >= bitmapCopy!!.height) {
            false
        } else {
            true
        }
    }

    private fun checkList(listPointNeedCheck: ArrayList<Point>) {
        // Takes points in order, drawing a line to each edge pixel and putting its unvisited
        // neighbours at the front of the list so they are checked next.
        while (listPointNeedCheck.size != 0) {
            val point = Point(listPointNeedCheck[0].x, listPointNeedCheck[0].y)
            listPointNeedCheck.removeAt(0)
            // kiem tra xem phai rong khong
            if (!hasMapAlpha[point]!!) {
                // kiem tra xem no co phai canh
                if (checkPointIsEdge(point)) {
                    // neu la canh thi them vao path
                    Log.d(tag, "${point.x}, ${point.y}")
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                    // them nhung cho trong xung quanh
                    val listPoint8 = getListPoint8(point)
                    // Neighbours are marked visited before being queued so other branches do not
                    // queue them again.
                    listPointIsChecked.addAll(listPoint8)
                    // check tiep
                    if (listPoint8.size > 0) {
                        listPointNeedCheck.addAll(0, listPoint8)
                    }

                }
            }
        }
    }

    private fun checkPointIsEdge(point: Point): Boolean {
        // Neighbours here skip the visited check, so a pixel is an edge if any in-bounds neighbour
        // is transparent; pixels on the bitmap border with all neighbours opaque are not edges.
        val listPointAroundCheck = getListPoint8(point, false)
        listPointAroundCheck.forEach {
            if (hasMapAlpha[it]!!) {
                // truong hop do xung quanh co cho trong
                return true
            }
        }

        return false
    }

    // get list point 8 for checking
    private fun getListPoint8(
        point: Point,
        isCheckInListPoint : Boolean = true
    ): ArrayList<Point> {
        val list8Point = ArrayList<Point>()

        if (checkCondition(Point(point.x - 1, point.y - 1),isCheckInListPoint))
            list8Point.add(Point(point.x - 1, point.y - 1))
        if (checkCondition(Point(point.x, point.y - 1),isCheckInListPoint))
            list8Point.add(Point(point.x, point.y - 1))
        if (checkCondition(Point(point.x + 1, point.y - 1),isCheckInListPoint))
            list8Point.add(Point(point.x + 1, point.y - 1))
        if (checkCondition(Point(point.x + 1, point.y),isCheckInListPoint))
            list8Point.add(Point(point.x + 1, point.y))
        if (checkCondition(Point(point.x + 1, point.y + 1),isCheckInListPoint))
            list8Point.add(Point(point.x + 1, point.y + 1))
        if (checkCondition(Point(point.x, point.y + 1),isCheckInListPoint))
            list8Point.add(Point(point.x, point.y + 1))
        if (checkCondition(Point(point.x - 1, point.y + 1),isCheckInListPoint))
            list8Point.add(Point(point.x - 1, point.y + 1))
        if (checkCondition(Point(point.x - 1, point.y),isCheckInListPoint))
            list8Point.add(Point(point.x - 1, point.y))

        return list8Point
    }

    private fun isTrans(point: Point): Boolean {
        // Only alpha 0 counts as transparent; any partly opaque pixel is treated as solid.
        return Color.alpha(bitmapCopy!!.getPixel(point.x, point.y)) <= 0
    }

    // API auto find path with bitmap edge

    fun getPathEdgeOfBitmap(bitmap: Bitmap): Path {
        path.reset()
        listPointIsChecked.clear()
        hasMapAlpha.clear()
        // Works on a mutable copy so the caller's bitmap is only read; the copy also gives width
        // and height for the bounds checks.
        bitmapCopy = bitmap.copy(bitmap.config, true)
        val w = bitmapCopy!!.width
        val h = bitmapCopy!!.height
        // save point transparent
        val timeSaveAlpha = System.currentTimeMillis()
        // Caches transparency for every pixel so the later lookups with !! always find an entry
        // for in-bounds points.
        for (x in 0 until w) {
            for (y in 0 until h) {
                val point = Point(x, y)
                hasMapAlpha[point] = isTrans(point)
            }
        }

        MyLog.d(tag, "Save point alpha done: Time = ${System.currentTimeMillis() - timeSaveAlpha}")

        for (x in 0 until w) {
            for (y in 0 until h) {
                val point = Point(x, y)
                if (!hasMapAlpha[point]!!) {// kiem tra xem da phai mau trong suot chua
                    // A linear contains on a list makes this check slower as more points are
                    // visited.
                    if (!listPointIsChecked.contains(point)) {// kiem tra xem diem dang kiem tra da nam trong ds san khong
                        if (checkPointIsEdge(point)) {// kiem tra tiep xem diem no co nam o canh khong
                            // them list 8 point xung quanh va check tiep
                            val listPoint8 = getListPoint8(point)
                            listPointIsChecked.addAll(listPoint8)
                            MyLog.d(tag, "Thêm path mới nào")
                            MyLog.d(tag, "$x, $y")
                            path.moveTo(x.toFloat(), y.toFloat())
                            listPointIsChecked.add(point)
                            checkList(listPoint8)
                        }
                    }
                }
            }
        }

        return path
    }
}
