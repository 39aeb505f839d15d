/*
 * Holds per-photo drawing state for common transforms: a blank buffer the size of the photo with a
 * canvas on it, a shared anti-aliased paint, a path and two reusable points. Photos get all of
 * these in init. Stickers get only the path and points, so bitmapAnim and the paint stay null for
 * them.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.videoeditor.sticker.ItemSticker

class ObjectDataTransformCommon : BaseObjectTransformPhoto() {
    var bitmapAnim: Bitmap? = null
    var bitmap9: Bitmap? = null
    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null
    private var paintField: Paint? = null

    /**
     * Returns the one shared Paint after reset(), so settings left by the previous caller are
     * cleared. It is null until init has run for a photo.
     */
    fun getPaint(): Paint? {
        paintField?.reset()
        return paintField
    }

    private fun createPaint() {
        paintField = Paint()
        paintField?.isAntiAlias = true
    }

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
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
        // canvasAnim, from the base class, now draws into bitmapAnim.
        canvasAnim = Canvas(bitmapAnim!!)
    }

    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        setPath(Path())
        createPaint()
    }

    override fun init(itemSticker: ItemSticker?) {
        setPath(Path())
        makePoint()
    }

    /**
     * Once made, a single PointF is reused, so every returned reference is the same object and
     * sees later updates. makePointEnd works the same way.
     */
    fun makePointStart(x: Float, y: Float): PointF {
        if (null == pointStart) {
            pointStart = PointF(x, y)
        } else {
            pointStart!!.x = x
            pointStart!!.y = y
        }
        return pointStart!!
    }

    fun makePointEnd(x: Float, y: Float): PointF {
        if (null == pointEnd) {
            pointEnd = PointF(x, y)
        } else {
            pointEnd!!.x = x
            pointEnd!!.y = y
        }
        return pointEnd!!
    }
}
