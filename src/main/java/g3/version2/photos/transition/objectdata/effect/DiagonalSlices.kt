/*
 * Builds the scratch state for a diagonal-slices effect. init allocates one bitmap the size of the
 * transition canvas and a larger one three canvases wide and two tall, each with its own canvas.
 * It also prepares a vertical mirror matrix and a semi-transparent LIGHTEN paint. The two
 * reflection bitmaps start as null and are not set here.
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

class DiagonalSlices : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var reflectionImage1: Bitmap? = null
    var reflectionImage2: Bitmap? = null
    val paintReflectionImage: Paint = Paint()
    val matrixMirror: Matrix = Matrix()

    fun clearCanvas() {
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        // For a 1080x1920 canvas this makes a 3240x3840 ARGB_8888 bitmap, about 50 MB at 4 bytes
        // per pixel.
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width * 3,
            canvasTransition.height * 2,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        // preScale composes with the matrix's current contents, and on the fresh identity it gives
        // a pure flip of y about the origin.
        matrixMirror.preScale(1f, -1f)
        // 150 of 255 is about 59% opacity. LIGHTEN keeps the brighter of source and destination in
        // each channel, so the reflection can only brighten what is under it.
        paintReflectionImage.alpha = 150
        paintReflectionImage.setXfermode(PorterDuffXfermode(PorterDuff.Mode.LIGHTEN))
    }


}
