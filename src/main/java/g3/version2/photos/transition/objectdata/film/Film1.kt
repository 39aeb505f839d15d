/*
 * Prepares the drawing state for a film-style transition. init reads the transition canvas size
 * and loads a frame drawable scaled to exactly that size. It also creates a same-sized transparent
 * ARGB_8888 bitmap that canvasTmp draws into. clear resets that scratch bitmap to fully
 * transparent, and does nothing before init because canvasTmp is still null.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

class Film1 : BaseObjectDataTransition() {

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var widthCanvas = 0
    var heightCanvas = 0
    var imgFrame: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height
        val bitmap = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity.resources,
            R.drawable.image_frame_flim1
        )
        // The frame is stretched to the canvas width and height with filtering, ignoring its own
        // aspect ratio, so it covers the whole canvas; bitmap!! throws if decoding returned null.
        imgFrame = Bitmap.createScaledBitmap(bitmap!!, widthCanvas, heightCanvas, true)
        bitmapTmp = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(
            bitmapTmp!!
        )
    }

    fun clear() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
