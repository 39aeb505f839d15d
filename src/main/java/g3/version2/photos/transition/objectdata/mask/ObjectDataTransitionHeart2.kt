/*
 * Sets up scratch surfaces for a heart transition. init allocates two transparent bitmaps the size
 * of the first photo and a fixed 500x500 heart bitmap, each with its own canvas. clearCanvas wipes
 * the two scratch canvases back to transparent.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionHeart2 : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null

    var bitmapTmp1: Bitmap? = null

    var bitmapTmpHeart: Bitmap? = null

    var canvasHear: Canvas? = null

    var canvasTmp: Canvas? = null

    var canvasTmp1: Canvas? = null

    /**
     * Both canvases are null before init, so this does nothing then; the heart canvas is never
     * cleared here.
     */
    fun clearCanvas() {
        if (this.canvasTmp != null) {
            this.canvasTmp!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
        if (this.canvasTmp1 != null) {
            this.canvasTmp1!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Sizes come from bitmapFirst, so init throws if it is null.
        this.bitmapTmp = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst.height, Bitmap.Config.ARGB_8888)
        this.bitmapTmp1 = Bitmap.createBitmap(bitmapFirst.width, bitmapFirst.height, Bitmap.Config.ARGB_8888)
        this.bitmapTmpHeart = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        this.canvasTmp = Canvas(this.bitmapTmp!!)
        this.canvasTmp1 = Canvas(this.bitmapTmp1!!)
        this.canvasHear = Canvas(this.bitmapTmpHeart!!)
    }
}
