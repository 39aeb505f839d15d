/*
 * Holds the canvas size, an off-screen ARGB bitmap of that size with its own canvas, and
 * horizontal and vertical mirror matrices for a transition. init reads only canvasTransition, and
 * the photos and other arguments go unused here.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class BottomRight : BaseObjectDataTransition() {

    var wCanvas = 0
    var hCanvas = 0
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    var matrixReflectionVer: Matrix = Matrix()
    var matrixReflectionHoz: Matrix = Matrix()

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
        // A null canvas makes the !! throw before any field changes, and createBitmap also rejects
        // a zero width or height.
        val h = canvasTransition!!.height
        val w = canvasTransition.width
        wCanvas = canvasTransition.width
        hCanvas = canvasTransition.height
        bitmapTmp =
            Bitmap.createBitmap(
                w,
                h,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp = Canvas(bitmapTmp!!)
        // For a 1080-wide canvas, setScale(-1, 1) sends x = 1080 to -1080; setScale(1, -1) flips y
        // the same way.
        matrixReflectionHoz.setScale(-1f, 1f)
        matrixReflectionVer.setScale(1f, -1f)
    }

}
