/*
 * Prepares a camera transition that needs one vertical mirror. init sizes an ARGB_8888 scratch
 * bitmap and its canvas to the transition canvas and stores that width and height. clearCanvas
 * erases the scratch bitmap to transparent and skips the erase while canvasTmp is still null.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Up : BaseObjectDataTransition() {
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var wCanvas = 0
    var hCanvas = 0
    var matrixReflectionVer: Matrix = Matrix()
    fun clearCanvas() {
        if (canvasTmp != null) canvasTmp!!.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
    }

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        // A null canvasTransition makes the !! throw, so bitmapTmp and canvasTmp stay null and
        // clearCanvas remains a no-op.
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        wCanvas = canvasTransition.width
        hCanvas = canvasTransition.height
        // Flips y about the origin, so a row at y = 100 maps to y = -100 until a translate by the
        // height is added.
        matrixReflectionVer.setScale(1f, -1f)
    }
}
