package g3.version2.text.animsticker.define.common

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextPaint

object AnimTextUtil {

    /**
     * A null canvas is a no-op. CLEAR mode replaces every pixel with transparent instead of
     * blending onto what is already drawn.
     */
    fun clearCanvas(canvasAnim: Canvas?) {
        canvasAnim?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * Returns the sum of the per-character advance widths, except for a single space, which is
     * measured whole with measureText.
     */
    fun getWidthLetter(letter: String, textPaint: TextPaint): Float {
        val widths = FloatArray(letter.length)
        textPaint.getTextWidths(letter, 0, letter.length, widths)
        val textWidth = widths.sum()
        // Only the exact string " " takes the measureText path. Longer strings that contain spaces
        // still use the summed widths.
        return if (letter == " ") textPaint.measureText(letter, 0, letter.length) else textWidth
    }

    /**
     * The letter (one code point) that starts at [index], or null where [index] is the second half
     * of a surrogate pair that the letter before it already holds.
     */
    fun letterAt(text: String, index: Int): String? {
        if (index > 0 && Character.isLowSurrogate(text[index]) && Character.isHighSurrogate(text[index - 1])) return null
        return text.substring(index, index + Character.charCount(Character.codePointAt(text, index)))
    }
}
