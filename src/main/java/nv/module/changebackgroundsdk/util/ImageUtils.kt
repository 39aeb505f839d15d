package nv.module.changebackgroundsdk.util

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

class ImageUtils(private val context: Context) {
    /** Adds the picture to the device's photo album; returns its content uri, or null if it failed. */
    fun saveToAlbum(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        return MediaStore.Images.Media.insertImage(
            context.contentResolver, bitmap, "cut_" + System.currentTimeMillis(), null
        )
    }
}
