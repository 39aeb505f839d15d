package g3.version2

/**
 * A size in whole pixels (video, layout, thumbnail sizes).
 */
data class WidthHeight(var width: Int, var height: Int)
