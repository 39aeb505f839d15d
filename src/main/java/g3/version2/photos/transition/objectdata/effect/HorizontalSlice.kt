/*
 * Holds the scratch buffers for a horizontal-slice transition. init allocates a frame-sized bitmap
 * and a strip three frames wide, wraps each in its own canvas, and sets up a left-right mirror
 * matrix and a semi-transparent lightening paint. Nothing is drawn here, and init must run before
 * either buffer is used.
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

class HorizontalSlice : BaseObjectDataTransition() {

    var bitmapTmp: Bitmap? = null

    var bitmapTmp1: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    val matrixMirror = Matrix()
    val paintReflectionImage = Paint()

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        // canvasTransition must be non-null, or the !! throws. For a 1080×1920 canvas this bitmap
        // is 1080×1920 and bitmapTmp1 is 3240×1920.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        // three frames wide, side by side
        bitmapTmp1 = Bitmap.createBitmap(3 * canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        // horizontal mirror
        matrixMirror.setScale(-1f, 1f)
        // Alpha 180 of 255 is about 70% strength. LIGHTEN keeps the brighter of the drawn pixel
        // and the one beneath, per channel.
        paintReflectionImage.alpha = 180
        paintReflectionImage.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
    }
}
