/*
 * Builds the offscreen surfaces for a film transition: two canvas-sized transparent bitmaps, each
 * with its own canvas, and a mask bitmap 20% larger in each dimension. init fills the mask once
 * with a rounded rectangle of radius 30, drawn with paintRec, so it can be reused without
 * redrawing. widthCanvas and heightCanvas stay null until init runs.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Film3 : BaseObjectDataTransition() {
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var widthCanvas: Int? = null
    var heightCanvas: Int? = null
    var canvasRectangle: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapRectangle: Bitmap? = null
    /**
     * A default Paint, so the rounded rectangle is filled solid black without antialiasing.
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
        // For a 1080x1920 canvas this gives 1296x2304; toInt truncates any fraction when the mask
        // bitmap is created.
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
        // Uses the float size, so the shape spans the whole mask bitmap.
        val rectF = RectF(0f, 0f, widthRec, heightRec)
        canvasRectangle!!.drawRoundRect(rectF, 30.0f, 30.0f, paintRec)
    }
}
