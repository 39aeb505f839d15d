/*
 * Holds the default speed range maximum and a shared Matrix used to flip bitmaps vertically.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Matrix

object GlitchUtils {
    val MAX_DEFAULT = 1000f
    val matrix = Matrix()


    /**
     * Returns a vertically flipped copy, or the input bitmap if creating it throws.
     */
    fun rotateHorizotal(bitmapResult:Bitmap):Bitmap{
        var bmImg = bitmapResult
        matrix.reset()
        matrix.setScale(1f, -1f)
        try {
            bmImg = Bitmap.createBitmap(
                bitmapResult, 0, 0, bitmapResult.width, bitmapResult.height,
                matrix, true
            )
        } catch (e: Exception) {
        }
        return bmImg
    }
}
