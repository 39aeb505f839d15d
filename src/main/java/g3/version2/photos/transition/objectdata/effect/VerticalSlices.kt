/*
 * Sets up the buffers for a vertical-slice transition. init first copies its arguments into the
 * base-class fields. It then allocates a frame-sized bitmap and a column three frames tall, wraps
 * each in a canvas, and prepares a top-bottom mirror matrix and a semi-transparent lightening
 * paint. reflectionImage1 and reflectionImage2 keep their null defaults here.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class VerticalSlices : BaseObjectDataTransition() {

    var reflectionImage1: Bitmap? = null
    var reflectionImage2: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null

    val paintReflectionImage = Paint()
    val matrixMirror = Matrix()

    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null

    /**
     * Only canvasTmp is cleared; canvasTmp1 keeps whatever was drawn into it. Before init the call
     * does nothing.
     */
    fun clearCanvas() {
        if (canvasTmp != null) canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        this.itemPhoto = itemPhoto

        this.typeTransition = typeTransition

        this.bitmapFirst = bitmapFirst

        this.bitmapSecond = bitmapSecond

        this.canvasTransition = canvasTransition

        this.isBitmapDrawChange = isBitmapDrawChange

        // For a 1080×1920 canvas this gives 1080×1920 here and 1080×5760 for bitmapTmp1.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        // three frames tall, stacked vertically
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, 3 * canvasTransition.height, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        // vertical mirror
        matrixMirror.preScale(1f, -1f)
        // Alpha 180 of 255 is about 70%, and LIGHTEN keeps the brighter channel of source and
        // destination.
        paintReflectionImage.alpha = 180
        paintReflectionImage.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
    }
}
