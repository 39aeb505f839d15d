/*
 * Sets up a film transition with a frame overlay. init records the canvas size and creates a
 * same-sized transparent ARGB_8888 scratch bitmap that canvasTmp draws into. It then loads a frame
 * drawable scaled to exactly that size. clear erases the scratch bitmap back to transparent, and
 * is a no-op before init because canvasTmp is still null.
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
import g3.videoeditor.util.AppUtil

class Film4 : BaseObjectDataTransition() {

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
        bitmapTmp =
            Bitmap.createBitmap(
                canvasTransition.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp = Canvas(
            bitmapTmp!!
        )
        AppUtil.getPaintDefault()
        val bitmap = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity.resources,
            R.drawable.img_frame_film_4
        )
        // bitmap!! throws if the drawable cannot be decoded; otherwise the frame is stretched to
        // the canvas size with filtering.
        imgFrame = Bitmap.createScaledBitmap(bitmap!!, widthCanvas, heightCanvas, true)
    }

    fun clear() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
