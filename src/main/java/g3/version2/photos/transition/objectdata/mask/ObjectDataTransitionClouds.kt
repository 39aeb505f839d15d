/*
 * Sets up the bitmaps and canvases for a cloud-style mask transition between a first and a second
 * photo. init stores the two photos and the target canvas, and decodes the fog drawable. It then
 * allocates two scratch bitmaps the size of the target canvas, and a strip one third of the canvas
 * wide and as tall as the fog image, each wrapped in its own canvas. clearCanvas resets only the
 * two full-size scratch canvases.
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

class ObjectDataTransitionClouds : BaseObjectDataTransition() {

    var bitmapCloud: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapColorWhite: Bitmap? = null

    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasWhite: Canvas? = null

    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    /**
     * CLEAR mode zeroes every pixel whatever color is passed. The null checks make this a no-op if
     * called before init has built the canvases.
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

        // The not-null assertion throws if the item has no editor activity, because the drawable's
        // resources come from it.
        var context = itemPhoto.mainEditorActivity;
        bitmapCloud = BitmapFactory.decodeResource(
            context!!.resources,
            R.drawable.fog
        )


        // Integer division, so a 1080-wide canvas gives a 360-pixel strip. The strip's height
        // follows the fog bitmap, not the canvas.
        var widthWhite = canvasTransition!!.width / 3
        bitmapColorWhite = Bitmap.createBitmap(widthWhite, bitmapCloud!!.height, Bitmap.Config.ARGB_8888)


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

        // Each canvas draws straight into its bitmap, so clearing a canvas clears that bitmap.
        canvasWhite = Canvas(bitmapColorWhite!!)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

    }
}
