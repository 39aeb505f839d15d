package g3.module.cropmagic.ui

import android.graphics.Bitmap

/**
 * Receives the cropped bitmap of a CropFragment.
 */
interface OnCropListener {
    fun OnCropComplete(bitmap: Bitmap?)
}
