/*
 * Abstract base for canvas effects: subclasses receive a Context and Canvas in init, then draw and
 * clear, sharing size, paint and init state.
 */
package g3.videoeditor.myObject

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

abstract class ObjectFX {
    var isInit = false
    var context: Context? = null
    var canvas: Canvas? = null

    var paintModeDraw: Paint? = null
    var widthCanvas = 0
    var heightCanvas = 0

    abstract fun init(context: Context, canvas: Canvas)
    abstract fun draw()
    abstract fun clear()

}
