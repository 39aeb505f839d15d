/*
 * Prepares an off-screen ARGB bitmap matching the transition canvas, records its size and sets a
 * vertical mirror matrix. Only canvasTransition is read in init, and the photos are ignored here.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Down : BaseObjectDataTransition() {
    var wCanvas = 0
    var hCanvas = 0

    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var  matrixReflectionVer: Matrix = Matrix()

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
        bitmapTmp =
            Bitmap.createBitmap(
                canvasTransition!!.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        // The size fields are set only after the bitmap exists, so a null or zero-sized canvas
        // throws before wCanvas and hCanvas change.
        canvasTmp = Canvas(bitmapTmp!!)
        wCanvas = canvasTransition.width
        hCanvas = canvasTransition.height
        // setScale(1, -1) flips y, so with height 1920 the point (x, 1920) maps to (x, -1920).
        matrixReflectionVer.setScale(1f, -1f)
    }

}
