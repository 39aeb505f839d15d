// Stand-in for com.google.android.renderscript.Toolkit (the RenderScript replacement toolkit,
// published as source only). Only the call the project makes is here: blur, done on the pixels
// in plain Kotlin (three box-blur passes, close to a Gaussian of the given radius).
package com.google.android.renderscript

import android.graphics.Bitmap

/** The part of the image to work on: x in [startX, endX), y in [startY, endY). */
data class Range2d(val startX: Int, val endX: Int, val startY: Int, val endY: Int)

object Toolkit {
    /**
     * Returns a new ARGB_8888 bitmap holding [inputBitmap] blurred with [radius] (1..25, values
     * outside are brought into that range). With a [restriction] only that rectangle is blurred
     * and the rest is copied unchanged.
     */
    fun blur(inputBitmap: Bitmap, radius: Int = 5, restriction: Range2d? = null): Bitmap {
        val width = inputBitmap.width
        val height = inputBitmap.height
        val pixels = IntArray(width * height)
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val startX = (restriction?.startX ?: 0).coerceIn(0, width)
        val endX = (restriction?.endX ?: width).coerceIn(startX, width)
        val startY = (restriction?.startY ?: 0).coerceIn(0, height)
        val endY = (restriction?.endY ?: height).coerceIn(startY, height)
        val r = radius.coerceIn(1, 25)
        // Three box passes of about r/√3 each give roughly the spread of a Gaussian of sigma r/2.
        val box = maxOf(1, (r / 1.7320508f).toInt())

        if (endX > startX && endY > startY) {
            val w = endX - startX
            val h = endY - startY
            val a = IntArray(w * h)
            val red = IntArray(w * h)
            val green = IntArray(w * h)
            val blue = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    val c = pixels[(y + startY) * width + x + startX]
                    val i = y * w + x
                    a[i] = c ushr 24
                    red[i] = (c shr 16) and 0xff
                    green[i] = (c shr 8) and 0xff
                    blue[i] = c and 0xff
                }
            }
            val tmp = IntArray(w * h)
            for (channel in arrayOf(a, red, green, blue)) {
                repeat(3) {
                    boxHorizontal(channel, tmp, w, h, box)
                    boxVertical(tmp, channel, w, h, box)
                }
            }
            for (y in 0 until h) {
                for (x in 0 until w) {
                    val i = y * w + x
                    pixels[(y + startY) * width + x + startX] =
                        (a[i] shl 24) or (red[i] shl 16) or (green[i] shl 8) or blue[i]
                }
            }
        }

        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        output.setPixels(pixels, 0, width, 0, 0, width, height)
        return output
    }

    // Mean over [x - r, x + r] along each row, edges clamped.
    private fun boxHorizontal(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int) {
        val div = 2 * r + 1
        for (y in 0 until h) {
            val row = y * w
            var sum = 0
            for (k in -r..r) sum += src[row + k.coerceIn(0, w - 1)]
            for (x in 0 until w) {
                dst[row + x] = sum / div
                sum += src[row + (x + r + 1).coerceAtMost(w - 1)] - src[row + (x - r).coerceAtLeast(0)]
            }
        }
    }

    // Mean over [y - r, y + r] along each column, edges clamped.
    private fun boxVertical(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int) {
        val div = 2 * r + 1
        for (x in 0 until w) {
            var sum = 0
            for (k in -r..r) sum += src[k.coerceIn(0, h - 1) * w + x]
            for (y in 0 until h) {
                dst[y * w + x] = sum / div
                sum += src[(y + r + 1).coerceAtMost(h - 1) * w + x] - src[(y - r).coerceAtLeast(0) * w + x]
            }
        }
    }
}
