package g3.videov2.module.uihome.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Loading bar of the start overlay: a rounded track filled from the left to the given percentage.
 */
class ProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paintTrack = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val paintFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E040FB") }
    private val rect = RectF()
    private var percentage = 0f

    /**
     * Values outside 0..100 are clamped, so the fill never leaves the track.
     */
    fun setPercentage(percent: Float) {
        percentage = percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paintTrack)
        rect.right = width * percentage / 100f
        canvas.drawRoundRect(rect, radius, radius, paintFill)
    }
}
