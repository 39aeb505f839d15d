/*
 * Sets up a transition that composes frames on an off-screen bitmap the size of the transition
 * canvas, and keeps that size in wCanvas and hCanvas along with two mirroring matrices. canvasTmp
 * stays null until init runs, so clearCanvas does nothing before then.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class BottomLeft : BaseObjectDataTransition() {
    var wCanvas = 0
    var hCanvas = 0

    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var matrixReflectionVer: Matrix = Matrix()
    var matrixReflectionHoz: Matrix = Matrix()

    fun clearCanvas() {
        // CLEAR resets each pixel, alpha included, to fully transparent.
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
        // Scale -1 on x mirrors about the left edge, so (w, y) maps to (-w, y); the vertical
        // matrix does the same to y.
        matrixReflectionHoz.setScale(-1f, 1f)
        matrixReflectionVer.setScale(1f, -1f)
    }


}
