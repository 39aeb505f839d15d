/*
 * Allocates scratch state for a transition: an offscreen bitmap the size of the transition canvas,
 * a canvas that draws into it, and two float arrays laid out as a grid of points. clearCanvas
 * wipes that bitmap to transparent. Before init has run, the canvas is null and clearCanvas does
 * nothing.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Memory1 : BaseObjectDataTransition() {

    val WIDTH: Int = 20
    val HEIGHT: Int = 10

    var orig: FloatArray? = null
    var vert: FloatArray? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)

        // Mesh grid of (WIDTH + 1) x (HEIGHT + 1) points, two coordinates each
        val COUNT = (WIDTH + 1) * (HEIGHT + 1)
        // With WIDTH 20 and HEIGHT 10 this is 21 × 11 = 231 points, so each array holds 462
        // floats, x then y for each point.
        vert = FloatArray(COUNT * 2)
        orig = FloatArray(COUNT * 2)
    }
}
