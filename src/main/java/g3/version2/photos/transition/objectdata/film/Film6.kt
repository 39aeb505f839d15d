/*
 * Sets up a second camera-overlay variant for a film transition. init stores the transition canvas
 * size, loads a camera drawable scaled to exactly that size, and creates a same-sized transparent
 * bitmap with canvasTmpCamera drawing into it. clear resets that bitmap to transparent and is a
 * no-op before init.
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

class Film6 : BaseObjectDataTransition() {
    var canvasTmpCamera: Canvas? = null
    var bitmapTmpCamera: Bitmap? = null
    var widthCanvas = 0
    var heightCanvas = 0
    var imgCamera: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition must be non-null here, or the !! throws before any field is set.
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height
        val temp =
            BitmapFactory.decodeResource(itemPhoto.mainEditorActivity.resources, R.drawable.img_camera_6)
        // Stretches the drawable to the canvas size with filtering, whatever its original
        // proportions.
        imgCamera = Bitmap.createScaledBitmap(temp, widthCanvas, heightCanvas, true)
        bitmapTmpCamera =
            Bitmap.createBitmap(
                canvasTransition.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmpCamera = Canvas(bitmapTmpCamera!!)
    }

    fun clear() {
        canvasTmpCamera?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
