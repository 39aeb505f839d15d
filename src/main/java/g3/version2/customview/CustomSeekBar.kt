/*
 * Draws its own gradient track and maps progress to a colour. init sets max to 100, removes the
 * progress drawable and installs an internal listener through super. The overridden
 * setOnSeekBarChangeListener only stores the caller's listener, so the internal listener and the
 * caller's listener both run on each event. onDraw paints the rounded gradient before the thumb.
 * getColorAtProgress uses the same eight colours, evenly spaced, so the reported colour follows
 * the drawn gradient.
 */
package g3.version2.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar that picks a colour: its track is a hue gradient from black through the spectrum to
 * white, and the progress (0..max) selects a colour along it.
 */
class CustomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * Being fun interfaces, these listeners accept Kotlin lambdas.
     */
    fun interface OnColorChangeListener {
        fun onColorChangeListener(color: Int)
    }

    fun interface OnStopColorChangeListener {
        fun onStopColorChangeListener(color: Int)
    }

    private val colors = intArrayOf(
        Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
        Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    )
    private val paintTrack = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rectTrack = RectF()

    @JvmField
    var onColorChangeListener: OnColorChangeListener? = null
    var onStopColorChangeListener: OnStopColorChangeListener? = null
    /**
     * The caller's listener, kept apart because super holds the internal one.
     */
    private var onSeekBarChangeListenerUser: OnSeekBarChangeListener? = null

    /** Progress the bar returns to on resetToDefault. */
    var defaultProgress = 0

    /** The colour at the current progress. */
    val color: Int
        get() = getColorAtProgress(progress)

    /** The colour at defaultProgress. */
    val defaultColor: Int
        get() = getColorAtProgress(defaultProgress)

    init {
        // init runs after the superclass has read its attributes, so any max given in XML is
        // replaced by 100.
        max = 100
        // Without the progress drawable, only the track painted in onDraw and the thumb are drawn.
        progressDrawable = null
        // This calls super directly, because this class's override would only store the listener
        // as the user's.
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onSeekBarChangeListenerUser?.onProgressChanged(seekBar, progress, fromUser)
                // The colour callback fires only for user drags, so resetToDefault or setting
                // progress in code reports no colour. The stop callback fires on every release.
                if (fromUser) {
                    onColorChangeListener?.onColorChangeListener(color)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListenerUser?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListenerUser?.onStopTrackingTouch(seekBar)
                onStopColorChangeListener?.onStopColorChangeListener(color)
            }
        })
    }

    /** The bar keeps its own colour listener; a listener set here is called alongside it. */
    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        onSeekBarChangeListenerUser = l
    }

    fun setOnColorChangeListener(listener: OnColorChangeListener?) {
        onColorChangeListener = listener
    }

    fun setOnStopChangeListener(listener: OnStopColorChangeListener?) {
        onStopColorChangeListener = listener
    }

    fun resetToDefault() {
        // No colour is reported for this change; a caller that needs the colour reads
        // defaultColor.
        progress = defaultProgress
    }

    /** Interpolates the gradient colours linearly; progress 0 is black, max is white. */
    fun getColorAtProgress(progressParam: Int): Int {
        // Guards against dividing by zero when max is 0.
        if (max <= 0) return colors[0]
        val ratio = progressParam.coerceIn(0, max).toFloat() / max
        // The eight colours form seven segments. For example, progress 50 of 100 gives position
        // 3.5, so index 3 (GREEN) and fraction 0.5 toward CYAN, which gives rgb(0, 255, 127).
        val position = ratio * (colors.size - 1)
        // At progress == max the position is 7.0. Capping the index at 6 keeps index + 1 in range
        // and gives fraction 1.0, so the result is WHITE.
        val index = position.toInt().coerceAtMost(colors.size - 2)
        val fraction = position - index
        val c1 = colors[index]
        val c2 = colors[index + 1]
        // toInt truncates, so blended channels round down (127.5 becomes 127).
        return Color.rgb(
            (Color.red(c1) + (Color.red(c2) - Color.red(c1)) * fraction).toInt(),
            (Color.green(c1) + (Color.green(c2) - Color.green(c1)) * fraction).toInt(),
            (Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * fraction).toInt()
        )
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val centerY = height / 2f
        // The track is a third of the padded height. For example, an inner height of 60 px gives
        // halfHeight 10: a 20 px bar centred vertically, whose corner radius of halfHeight fully
        // rounds its ends.
        val halfHeight = (height - paddingTop - paddingBottom) / 6f
        // Drawing is skipped when the padding leaves no width, which also avoids a zero-length
        // gradient.
        if (right > left) {
            // The gradient is rebuilt on each draw so that it follows changes in size and padding.
            paintTrack.shader = LinearGradient(left, 0f, right, 0f, colors, null, Shader.TileMode.CLAMP)
            rectTrack.set(left, centerY - halfHeight, right, centerY + halfHeight)
            canvas.drawRoundRect(rectTrack, halfHeight, halfHeight, paintTrack)
        }
        // super draws after the track, so the thumb sits on top of it.
        super.onDraw(canvas)
    }
}
