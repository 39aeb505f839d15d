/*
 * Crop callbacks: applying delivers a bitmap with its rect, and closing delivers only the rect.
 */
package g3.module.cropmagic.ui.listener

import android.graphics.Bitmap
import android.graphics.Rect

interface ICropListenner {
    fun onApplyCrop(bitmap: Bitmap, rect: Rect)
    fun onClose(rect : Rect)
}
