/*
 * Draws a filled, anti-aliased circle as large as fits inside the padded content area, centred
 * there. Setting `circleColor` calls `invalidate()` so the view repaints with the new colour.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CircleView : View {
    private var paint: Paint? = null
    var circleColor = DEFAULT_CIRCLE_COLOR
        set(color) {
            field = color
            invalidate()
        }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The paint is created once per view rather than being allocated on every `onDraw`.
        paint = Paint()
        paint!!.isAntiAlias = true

    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width
        val height = height
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom

        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        // Integer division truncates. For example, width 100 with left padding 10 and right
        // padding 20, and height 80 with no padding, gives content 70×80, radius 35, and centre
        // (45, 40).
        val radius = Math.min(contentWidth, contentHeight) / 2
        val centerX = paddingLeft + contentWidth / 2
        val centerY = paddingTop + contentHeight / 2

        // The colour is applied at draw time, so the setter only needs to invalidate.
        paint?.color = circleColor

        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius.toFloat(), paint!!)
    }

    companion object {
        private const val DEFAULT_CIRCLE_COLOR = Color.WHITE
    }
}
