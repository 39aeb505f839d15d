/*
 * Keeps scratch state for a horizontal camera transition: init allocates an off-screen bitmap and
 * canvas matching the transition canvas and prepares a mirror matrix, and clearCanvas erases that
 * buffer.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Right : BaseObjectDataTransition() {
    var wCanvas = 0
    var hCanvas = 0
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Throws if canvasTransition is null; each call creates a new buffer of exactly the canvas
        // size.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        wCanvas=canvasTransition.width
        hCanvas=canvasTransition.height

        // Sends x to -x, a mirror about the vertical axis at the origin.
        matrixReflectionHor.setScale(-1f,1f)
    }


    var bitmapTmp: Bitmap?=null
    var canvasTmp: Canvas?=null
    var matrixReflectionHor= Matrix()

    fun clearCanvas() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }

}
