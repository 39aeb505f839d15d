/*
 * Builds blurred copies of both transition photos once, in init, so later drawing can use bmBlurF
 * and bmBlurS without blurring again on each frame.
 */
package g3.version2.photos.transition.objectdata.basic

import android.graphics.Bitmap
import android.graphics.Canvas

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class BlurBasic : BaseObjectDataTransition() {
    var bmBlurF: Bitmap? = null
    var bmBlurS: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Radius 25 is the largest the Toolkit accepts, and a null restriction blurs the whole
        // bitmap into a new one; a null photo makes the !! throw.
        bmBlurF = Toolkit.blur(bitmapFirst!!, 25, null)
        bmBlurS = Toolkit.blur(bitmapSecond!!, 25, null)
    }
}
