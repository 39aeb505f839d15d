/*
 * Builds the surfaces for an erasure mask transition. init stores the two photos and the target
 * canvas, then decodes the erasure drawable and replaces it with a resized copy. From that copy it
 * creates a blank bitmap of the same size, and it also creates three scratch bitmaps matching the
 * target canvas. Each of these four new bitmaps gets its own canvas. clearCanvas wipes all four of
 * these canvases; the resized erasure image itself has no canvas and keeps its pixels.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import zensaria.util.UtilLib

class ObjectDataTransitionErasure : BaseObjectDataTransition() {

    var bitmapErasure: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapErasureNew: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasErasureNew: Canvas? = null

    /**
     * Every canvas is null-checked, so calling this before init does nothing.
     */
    fun clearCanvas() {
        if (canvasTmp != null) canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasTmp1 != null) canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasTmp2 != null) canvasTmp2!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasErasureNew != null) canvasErasureNew!!.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition

        // The not-null assertion fails if the item has no editor activity.
        var context = itemPhoto.mainEditorActivity;
        bitmapErasure = BitmapFactory.decodeResource(
            context!!.resources,
            R.drawable.erasure
        )
        // The decoded bitmap is replaced by the resized one. The arguments are twice the decoded
        // height and the target canvas width, so a 300-pixel-tall image on a 1080-wide canvas
        // passes 600 and 1080.
        bitmapErasure =
            UtilLib.getInstance().getResizedBitmap(bitmapErasure, bitmapErasure!!.height * 2, canvasTransition!!.width)


        // Sized from the resized image, so this step has to come after the resize. It starts fully
        // transparent.
        bitmapErasureNew = Bitmap.createBitmap(
            bitmapErasure!!.width,
            bitmapErasure!!.height,
            Bitmap.Config.ARGB_8888
        )


        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )

        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )
        // A third full-canvas layer, created the same way as the other two.
        bitmapTmp2 = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        // Canvases are made only after their bitmaps exist. Drawing or clearing through one
        // changes the matching bitmap.
        canvasErasureNew = Canvas(bitmapErasureNew!!)
    }
}
