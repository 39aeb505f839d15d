/*
 * Holds scratch objects for a wipe transition: two full-size offscreen bitmaps with their
 * canvases, a matrix and a paint, all created in init, plus a linear easing interpolator fixed at
 * construction. clearCanvas resets both offscreen bitmaps to fully transparent. Before init, their
 * canvases are null and clearCanvas does nothing.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionClockWipe : BaseObjectDataTransition() {

    val easingInterpolator: EasingInterpolator = EasingInterpolator(Ease.LINEAR)
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var matrixTmp: Matrix? = null
    var paintDefault: Paint? = null

    /**
     * PorterDuff CLEAR ignores the colour and sets every pixel to zero, alpha included.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        // Both bitmaps take the transition canvas size, read once here; a null canvasTransition
        // throws at the !!.
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        matrixTmp = Matrix()
        paintDefault = Paint()


    }
}
