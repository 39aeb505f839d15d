/*
 * Holds a transparent scratch bitmap, with canvasTmp drawing into it, sized by init to the
 * transition canvas. It also offers a helper that builds a scale-then-shift matrix from that
 * stored size. clear wipes the scratch bitmap to transparent and is a no-op before init.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Film2 : BaseObjectDataTransition() {

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var widthCanvas = 0
    var heightCanvas = 0

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height
        bitmapTmp = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(
            bitmapTmp!!
        )
    }

    /**
     * Scales to 80% about the canvas centre, then shifts vertically by translateY in unscaled
     * pixels. For example, on a 1000x2000 canvas with translateY 100, the corner (0,0) maps to
     * (100,300).
     */
    fun translateBitmap(translateY: Float): Matrix {
        val matrix = Matrix()
        matrix.setScale(0.8f, 0.8f, widthCanvas / 2.0f, heightCanvas / 2.0f)
        matrix.postTranslate(0f, translateY)
        return matrix
    }

    fun clear() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
