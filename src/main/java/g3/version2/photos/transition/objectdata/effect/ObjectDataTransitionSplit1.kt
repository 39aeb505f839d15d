/*
 * Holds state for a split transition. init records the transition canvas size as floats, and the
 * object also keeps two Path instances. wCanvas and hCanvas stay 0f until init is called.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionSplit1 : BaseObjectDataTransition() {
    var wCanvas = 0f
    var hCanvas = 0f

    val path1 = Path()
    val path2 = Path()

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // The canvas must not be null, because !! throws a NullPointerException. For example, a
        // 1080×1920 canvas gives wCanvas 1080f and hCanvas 1920f. init does not read the other
        // arguments.
        this.wCanvas = canvasTransition!!.width.toFloat()
        this.hCanvas = canvasTransition.height.toFloat()
    }

}
