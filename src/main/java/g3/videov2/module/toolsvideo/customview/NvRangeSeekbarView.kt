package g3.videov2.module.toolsvideo.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import g3.videov2.module.toolsvideo.appinterface.seekbar.OnRangeSeekbarChangeListener

/**
 * A bar with two thumbs that selects a range between a minimum and a maximum value. The start
 * values are given in percent of the bar; the listener gets values on the min..max scale while a
 * thumb moves and when it is let go.
 */
class NvRangeSeekbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mMinValue = 0f
    private var mMaxValue = 100f
    // Thumb positions as a fraction of the bar, 0..1
    private var mNormalizedMin = 0.0
    private var mNormalizedMax = 1.0
    private var mPressedThumb = THUMB_NONE
    private var mListener: OnRangeSeekbarChangeListener? = null

    private val density = context.resources.displayMetrics.density
    private val mThumbRadius = 10f * density
    private val mBarHeight = 4f * density
    private val mPaintBar = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4DFFFFFF") }
    private val mPaintRange = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F6B9F5") }
    private val mPaintThumb = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val mRect = RectF()

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener?) {
        mListener = listener
    }

    fun setMinValue(value: Float) {
        mMinValue = value
        invalidate()
    }

    fun setMaxValue(value: Float) {
        mMaxValue = value
        invalidate()
    }

    fun setMinStartValue(percent: Double) {
        mNormalizedMin = (percent / 100.0).coerceIn(0.0, mNormalizedMax)
        invalidate()
    }

    fun setMaxStartValue(percent: Double) {
        mNormalizedMax = (percent / 100.0).coerceIn(mNormalizedMin, 1.0)
        invalidate()
    }

    fun getSelectedMinValue(): Number = mMinValue + mNormalizedMin * (mMaxValue - mMinValue)

    fun getSelectedMaxValue(): Number = mMinValue + mNormalizedMax * (mMaxValue - mMinValue)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((mThumbRadius * 2 + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    private fun barStart() = paddingLeft + mThumbRadius

    private fun barWidth() = (width - paddingLeft - paddingRight - 2 * mThumbRadius).coerceAtLeast(1f)

    private fun toScreen(normalized: Double) = (barStart() + normalized * barWidth()).toFloat()

    private fun toNormalized(x: Float) = ((x - barStart()) / barWidth()).toDouble().coerceIn(0.0, 1.0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        mRect.set(barStart(), centerY - mBarHeight / 2, barStart() + barWidth(), centerY + mBarHeight / 2)
        canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mPaintBar)
        mRect.set(toScreen(mNormalizedMin), centerY - mBarHeight / 2, toScreen(mNormalizedMax), centerY + mBarHeight / 2)
        canvas.drawRect(mRect, mPaintRange)
        canvas.drawCircle(toScreen(mNormalizedMin), centerY, mThumbRadius, mPaintThumb)
        canvas.drawCircle(toScreen(mNormalizedMax), centerY, mThumbRadius, mPaintThumb)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val distanceMin = Math.abs(event.x - toScreen(mNormalizedMin))
                val distanceMax = Math.abs(event.x - toScreen(mNormalizedMax))
                mPressedThumb = if (distanceMin <= distanceMax && !(distanceMin == distanceMax && event.x > toScreen(mNormalizedMax))) THUMB_MIN else THUMB_MAX
                parent?.requestDisallowInterceptTouchEvent(true)
                moveThumb(event.x)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (mPressedThumb != THUMB_NONE) moveThumb(event.x)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mPressedThumb != THUMB_NONE) {
                    moveThumb(event.x)
                    mPressedThumb = THUMB_NONE
                    mListener?.stopTracking(getSelectedMinValue(), getSelectedMaxValue())
                }
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun moveThumb(x: Float) {
        val value = toNormalized(x)
        if (mPressedThumb == THUMB_MIN) {
            mNormalizedMin = value.coerceAtMost(mNormalizedMax)
        } else {
            mNormalizedMax = value.coerceAtLeast(mNormalizedMin)
        }
        invalidate()
        mListener?.valueChanged(getSelectedMinValue(), getSelectedMaxValue())
        // An empty range (both thumbs on one point) is also reported as such.
        if (mNormalizedMin == mNormalizedMax) {
            mListener?.valueNone(getSelectedMinValue().toDouble(), getSelectedMaxValue().toDouble())
        }
    }

    companion object {
        private const val THUMB_NONE = 0
        private const val THUMB_MIN = 1
        private const val THUMB_MAX = 2
    }
}
