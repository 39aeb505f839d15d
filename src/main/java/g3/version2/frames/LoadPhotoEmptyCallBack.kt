/*
 * A no-op bitmap callback singleton that ignores both loaded and null bitmaps.
 */
package g3.version2.frames

import android.graphics.Bitmap

internal object LoadPhotoEmptyCallBack : ((Bitmap?) -> Unit) {
    override fun invoke(bitmap: Bitmap?) {}
}
