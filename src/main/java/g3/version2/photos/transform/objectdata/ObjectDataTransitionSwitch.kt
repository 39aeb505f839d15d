/*
 * Supplies object data for a switch-style transition by subclassing BaseObjectDataTransition.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionSwitch : BaseObjectDataTransition() {


    /**
     * Takes the photo item, transition type, both optional bitmaps, canvas and draw-change flag,
     * and keeps none of them, so nothing is prepared here.
     */
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
    }
}
