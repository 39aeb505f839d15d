package nv.module.changebackgroundsdk.util

import android.graphics.Bitmap

object BitmapUtils {
    /** Frees the given bitmaps; null and already recycled ones are skipped. */
    @JvmStatic
    fun recycleBitmap(vararg bitmaps: Bitmap?) {
        for (bitmap in bitmaps) {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }
}
