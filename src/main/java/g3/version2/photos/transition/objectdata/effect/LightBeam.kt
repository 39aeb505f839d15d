/*
 * Prepares the buffers for a light-beam transition. init loads a beam drawable and resizes it
 * against the canvas diagonal. It then creates two square buffers of diagonal size, plus mask and
 * rotate buffers the size of the canvas, and pairs each with a canvas. clearCanvas wipes all four
 * canvases between uses.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import zensaria.util.UtilLib

class LightBeam : BaseObjectDataTransition() {

    var lightBeam: Bitmap? = null

    var bitmapRect: Bitmap? = null
    var canvasRect: Canvas? = null

    var bitmapMask: Bitmap? = null
    var canvasMask: Canvas? = null

    var bitmapRotate: Bitmap? = null
    var canvasRotate: Canvas? = null

    var bitmapLight: Bitmap? = null
    var canvasLight: Canvas? = null

    /**
     * Clears each buffer canvas to transparent. Every canvas is null-checked, so a call before
     * init does nothing.
     */
    fun clearCanvas() {
        if (canvasRect != null) canvasRect!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasMask != null) canvasMask!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasRotate != null) canvasRotate!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasLight!= null) canvasLight!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }


    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {

        // diagonal of the canvas, so the beam covers it at any rotation
        val diagonal =
                Math.sqrt(
                        Math.pow(canvasTransition!!.width.toDouble(), 2.0) +
                                Math.pow(canvasTransition.height.toDouble(), 2.0)
                )
                        .toInt()

        // This needs itemPhoto.mainEditorActivity to be set, or the !! throws.
        lightBeam = BitmapFactory.decodeResource(itemPhoto.mainEditorActivity!!.resources, R.drawable.light_beam)
        lightBeam = UtilLib.getInstance().getResizedBitmap(lightBeam, 100, diagonal)

        // For a 1080×1920 canvas, the diagonal is sqrt(1166400 + 3686400) = sqrt(4852800) ≈
        // 2202.9, and toInt truncates it to 2202. So this buffer is 2202×2202, large enough to
        // hold the canvas turned to any angle.
        bitmapRect = Bitmap.createBitmap(diagonal, diagonal, Bitmap.Config.ARGB_8888)
        // The mask and rotate buffers match the canvas size, so they map one-to-one onto the
        // transition canvas.
        bitmapMask = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapRotate = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)

        canvasRect = Canvas(bitmapRect!!)
        canvasMask = Canvas(bitmapMask!!)
        canvasRotate = Canvas(bitmapRotate!!)

        // bitmapLight has the same square diagonal size as bitmapRect.
        bitmapLight = Bitmap.createBitmap(diagonal, diagonal, Bitmap.Config.ARGB_8888)
        canvasLight = Canvas(bitmapLight!!)
    }
}
