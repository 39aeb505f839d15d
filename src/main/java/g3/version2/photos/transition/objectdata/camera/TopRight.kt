/*
 * Sets up the offscreen drawing surfaces for a camera transition. init reads the transition canvas
 * size, allocates a same-sized ARGB_8888 bitmap with its own canvas, and fixes two mirror
 * matrices. clearCanvas wipes that bitmap to transparent, and does nothing until init has run.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class TopRight : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var matrixReflectionHoz: Matrix = Matrix()
    var matrixReflectionVer: Matrix = Matrix()
    var hCanvas = 0
    var wCanvas = 0

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        // canvasTransition must be non-null here, or the !! throws before anything is allocated.
        wCanvas = canvasTransition!!.width
        hCanvas = canvasTransition.height
        bitmapTmp = Bitmap.createBitmap(wCanvas, hCanvas, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        // Both flips pivot on the origin, so (10, 5) maps to (-10, 5) here and to (10, -5) below;
        // a translate is needed to bring the result back into view.
        matrixReflectionHoz.setScale(-1f, 1f)
        matrixReflectionVer.setScale(1f, -1f)
    }


}
