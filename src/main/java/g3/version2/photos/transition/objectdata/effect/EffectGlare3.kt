/*
 * Allocates one transparent ARGB_8888 bitmap matching the transition canvas, plus a canvas that
 * draws into it.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class EffectGlare3 : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null

    var canvasTmp: Canvas? = null

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        // The !! makes a non-null canvasTransition a precondition.
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
    }
}
