/*
 * Keeps a bitmap built by makeBitmap9 from the photo, and gives the transform an empty Path each
 * time init runs.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

class ObjectDataTransformBitmap9 : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
    }
}
