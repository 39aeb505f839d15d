/*
 * Keeps scratch state for a horizontal camera transition: init sizes an off-screen bitmap and
 * canvas to the transition canvas and prepares a mirror matrix, and clearCanvas wipes that buffer
 * to transparent.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Left : BaseObjectDataTransition() {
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
        // Throws if canvasTransition is null; every call allocates a fresh full-size buffer and
        // replaces the previous one.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        wCanvas=canvasTransition.width
        hCanvas=canvasTransition.height

        // Maps x to -x, mirroring about the vertical axis through the origin.
        matrixReflectionHor.setScale(-1f,1f)
    }


    var bitmapTmp: Bitmap?=null
    var canvasTmp: Canvas?=null
    var matrixReflectionHor= Matrix()

    fun clearCanvas() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }

}
