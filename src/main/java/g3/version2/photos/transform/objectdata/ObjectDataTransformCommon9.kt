/*
 * Keeps the same state as ObjectDataTransformCommon, but binds the base canvas to the bitmap from
 * makeBitmap9 instead of the blank buffer. It also overrides moveNone to centre a bitmap. init
 * resets the points, makes the buffer and path, then builds bitmap9.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

class ObjectDataTransformCommon9 : BaseObjectTransformPhoto() {
    var bitmapAnim: Bitmap? = null
    var bitmap9: Bitmap? = null
    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    /**
     * Both point makers reuse one PointF each, so callers holding the returned object see later
     * changes.
     */
    private fun makePointEnd(pX: Float, pY: Float): PointF {
        if (null == pointEnd) {
            pointEnd = PointF(pX, pY)
        } else {
            pointEnd!!.x = pX
            pointEnd!!.y = pY
        }
        return pointEnd!!
    }

    private fun makePointStart(pX: Float, pY: Float): PointF {
        if (null == pointStart) {
            pointStart = PointF(pX, pY)
        } else {
            pointStart!!.x = pX
            pointStart!!.y = pY
        }
        return pointStart!!
    }

    fun createBitmapAnim(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) {
            return
        }
        val bitmapDraw = itemPhoto.getBitmapDraw() ?: return
        bitmapAnim = Bitmap.createBitmap(
            bitmapDraw.width,
            bitmapDraw.height,
            Bitmap.Config.ARGB_8888
        )
    }

    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        setPath(Path())
        bitmap9 = makeBitmap9(itemPhoto)
        // canvasAnim is set only when the buffer was created, that is when the photo supplied a
        // drawable bitmap, and it draws into bitmap9.
        if (null != bitmapAnim) canvasAnim = Canvas(bitmap9!!)
    }

    /**
     * Centres bitmap in canvas. For example, a 1080 x 1920 canvas and a 1000 x 1000 bitmap give
     * (40, 460), and the values go negative when the bitmap is larger. The point is stored as the
     * current point and returned.
     */
    override fun moveNone(bitmap: Bitmap, canvas: Canvas): PointF {
        val x = canvas.width / 2f - bitmap.width / 2f
        val y = canvas.height / 2f - bitmap.height / 2f
        setPointCurrent(PointF(x, y))
        return getPointCurrent()!!
    }
}
