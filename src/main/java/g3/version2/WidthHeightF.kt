package g3.version2

/**
 * A size or an aspect ratio in floating point (for example the video ratio 16:9).
 */
data class WidthHeightF(var width: Float, var height: Float)
