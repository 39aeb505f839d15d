package g3.version2.photos.transition.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import g3.version2.photos.ItemPhoto

/**
 * Holds per-transition drawing state. Every field starts null or false until a subclass's init
 * sets it.
 */
abstract class BaseObjectDataTransition {
    var isBitmapDrawChange = false
    var itemPhoto: ItemPhoto? = null
    var typeTransition: String? = null
    var bitmapFirst: Bitmap? = null
    var bitmapSecond: Bitmap? = null
    var canvasTransition: Canvas? = null
    /**
     * The photo and the type key are always given; implementations must handle null bitmaps and
     * canvas.
     */
    abstract fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean)
}
