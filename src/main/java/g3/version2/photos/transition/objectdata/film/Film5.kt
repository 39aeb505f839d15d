/*
 * Prepares a camera-style overlay for a film transition. init loads a camera drawable scaled to
 * the transition canvas size and creates a matching transparent ARGB_8888 bitmap that
 * canvasTmpCamera draws into. clear wipes that bitmap to transparent so it can be redrawn. Before
 * init, clear does nothing since the canvas is still null.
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

class Film5 : BaseObjectDataTransition() {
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
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height
        val temp =
            BitmapFactory.decodeResource(itemPhoto.mainEditorActivity.resources, R.drawable.img_camera_5)
        // The decoded image is stretched to the canvas width and height with filtering, ignoring
        // its own aspect ratio.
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
