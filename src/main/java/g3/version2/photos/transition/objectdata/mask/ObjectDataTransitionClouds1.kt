/*
 * Prepares drawing surfaces for a second cloud-style mask transition, decoding the fog1 drawable
 * instead of fog. init keeps the two photos and the target canvas. It builds a strip half as wide
 * as the canvas and as tall as the decoded image, plus two scratch bitmaps matching the canvas,
 * and gives each one a canvas. clearCanvas empties the two scratch canvases and leaves the strip's
 * canvas as it is.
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
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionClouds1 : BaseObjectDataTransition() {

    var bitmapCloud: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null

    var bitmapColorWhite: Bitmap? = null

    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasWhite: Canvas? = null

    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    /**
     * Transparent with CLEAR wipes all pixels. A canvas that is still null is skipped, so this is
     * harmless before init.
     */
    fun clearCanvas() {
        if (canvasTmp != null) canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (canvasTmp1 != null) canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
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

        // Throws a NullPointerException when mainEditorActivity is null, since the resources are
        // read from it.
        var context = itemPhoto.mainEditorActivity;
        bitmapCloud = BitmapFactory.decodeResource(
            context!!.resources,
            R.drawable.fog1
        )


        // Half width with integer division: a 1081-wide canvas gives 540. The height is the
        // decoded fog1 image's own height.
        var widthWhite = canvasTransition!!.width / 2
        bitmapColorWhite = Bitmap.createBitmap(widthWhite, bitmapCloud!!.height, Bitmap.Config.ARGB_8888)


        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )

        // Same size as bitmapTmp, so the two scratch layers line up with each other and with the
        // target canvas.
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )

        canvasWhite = Canvas(bitmapColorWhite!!)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)


    }
}
