/*
 * Keeps scratch state for a diagonal camera transition: init sizes an off-screen bitmap and canvas
 * to the transition canvas and prepares mirror matrices for both axes, and clearCanvas erases the
 * buffer to transparent.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class TopLeft : BaseObjectDataTransition() {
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


        // Throws if canvasTransition is null.
        val hh = canvasTransition!!.height
        val ww = canvasTransition.width


        wCanvas=canvasTransition.width
        hCanvas=canvasTransition.height

        bitmapTmp = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        // The horizontal flip maps x to -x, and the vertical flip maps y to -y.
        matrixReflectionHoz.setScale(-1f,1f)
        matrixReflectionVer.setScale(1f,-1f)
    }


    var bitmapTmp: Bitmap?=null
    var canvasTmp: Canvas?=null
    var matrixReflectionHoz= Matrix()
    var matrixReflectionVer= Matrix()

    /**
     * Does nothing before init, since canvasTmp is still null.
     */
    fun clearCanvas() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }

}
