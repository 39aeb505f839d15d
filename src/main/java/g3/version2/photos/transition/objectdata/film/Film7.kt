/*
 * Builds offscreen surfaces for a film transition: two canvas-sized transparent ARGB_8888 bitmaps
 * with their own canvases, plus a mask bitmap 1.2 times the canvas in each dimension. init draws a
 * rounded rectangle of radius 30 into the mask once, using paintRec, so it is ready before any
 * later drawing. The size fields are nullable and stay null until init has run.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Film7 : BaseObjectDataTransition() {
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var widthCanvas: Int? = null
    var heightCanvas: Int? = null
    var canvasRectangle: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapRectangle: Bitmap? = null
    /**
     * The default Paint fills the rounded rectangle in solid black, with no antialiasing.
     */
    var paintRec = Paint()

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
        // For example, a 720x1280 canvas gives a 864x1536 mask; toInt drops any fractional part
        // when the bitmap is created.
        val widthRec = canvasTransition.width * 1.2f
        val heightRec = canvasTransition.height * 1.2f
        bitmapRectangle =
            Bitmap.createBitmap(widthRec.toInt(), heightRec.toInt(), Bitmap.Config.ARGB_8888)
        canvasRectangle = Canvas(
            bitmapRectangle!!
        )
        bitmapTmp =
            Bitmap.createBitmap(
                canvasTransition.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp = Canvas(
            bitmapTmp!!
        )

        bitmapTmp1 =
            Bitmap.createBitmap(
                canvasTransition.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp1 =
            Canvas(bitmapTmp1!!)
        // The float size makes the shape cover the whole mask bitmap.
        val rectF = RectF(0f, 0f, widthRec, heightRec)
        canvasRectangle!!.drawRoundRect(rectF, 30.0f, 30.0f, paintRec)
    }
}
