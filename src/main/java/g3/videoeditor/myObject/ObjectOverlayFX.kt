/*
 * Abstract base for canvas overlays; unlike ObjectFX, init also receives the canvas size, and
 * bitmapChange reports bitmap updates.
 */
package g3.videoeditor.myObject

import android.content.Context
import android.graphics.Canvas

abstract class ObjectOverlayFX {
    var isInit = false
    var context: Context? = null
    var canvas: Canvas? = null
    var widthCanvas = 0
    var heightCanvas = 0

    abstract fun init(context: Context, canvas: Canvas, widthCanvas: Int, heightCanvas: Int)
    abstract fun bitmapChange()
    abstract fun draw()
    abstract fun clear()

}
