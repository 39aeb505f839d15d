/*
 * A horizontal stepped slider that draws a rounded track, dots at the inner stops, a label under
 * every even stop and a thumb bitmap, plus a larger label above the thumb's stop while it is being
 * dragged. onSizeChanged lays out the track from the view width and places the thumb on
 * mDurationCurrent, so touch and drawing rely on that layout having run. A touch that starts
 * inside the thumb's box arms a drag. Each move shifts the thumb by the finger's delta and
 * calcDuration rounds it to the nearest stop. On release the thumb snaps to that stop and, if the
 * stop changed, the listener gets the matching DataRuler, while a cancel puts the thumb back on
 * the committed stop.
 */
package g3.version2.music.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.core.content.res.ResourcesCompat

import g3.videoeditor.R

class CustomDurationSpeed @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mHeightScreen = 0
    private var mWidthScreen = 0

    /**
     * Index of the last stop, so there are MAX_DURATION + 1 stops; the default 7 matches the eight
     * default entries built in init, and setDataRuler resets it to the list size minus one.
     */
    private var MIN_DURATION = 0
    private var MAX_DURATION = 7

    /**
     * Last touch x, overwritten on every move so each move adds only the distance since the
     * previous event.
     */
    var mDownXChange = 0f
    var mDownYChange = 0f
    /**
     * True only from an ACTION_DOWN inside the thumb's box until the next UP or CANCEL; moves are
     * ignored while it is false.
     */
    private var mIsTouchView = false

    /**
     * Track geometry in pixels, zero until onSizeChanged runs.
     */
    private var mRulerStart = 0f
    private var mRulerEnd = 0f
    private var mRulerWidth = 0f

    private val mDataRuler = ArrayList<DataRuler>()

    private var mDurationCurrent = 2 // Thông số hiển thị lúc đầu tiên
    private var mDurationChange = 2 // Sử dụng để so sánh khi thay đổi thông số
    private var mDurationSelected = 2 // Sử dụng để hiển thị text đc chọn lên

    private lateinit var mControl: Control

    private lateinit var mPaintBackground: Paint
    private lateinit var mPaintDot: Paint
    private lateinit var mPaintText: Paint
    private lateinit var mBmThumb: Bitmap

    /**
     * Converted to pixels in init; besides inset the track it is the half-size of the thumb's
     * square hit box.
     */
    private var mRulerMarginLeftRight = 30f
    private var mCornerBackground = 30f
    private val mColorBackground = "#58476F"
    private var mWidthBackground = 15f // = height
    private val mColorDot = "#FFFFFF"

    private lateinit var mRectText: Rect
    private lateinit var mRectTextSelected: Rect
    private val mCornerDot = 2f
    private val mColorText = "#FFFFFF"
    private var mTextSize = 10f
    private var mTextMarginTop = 10f

    private lateinit var mPaintTextSelected: Paint
    private val mColorTextSelected = "#FFFFFF"
    private var mTextSizeSelected = 14f

    private var mSizeBitmap = 30f
    private var mTypeTouch: TypeTouchView = TypeTouchView.UP

    private var mOnDurationChangeListener: OnDurationChangeListener? = null

    interface OnDurationChangeListener {
        fun onChangeDuration(dataRuler: DataRuler)

        fun onChangeTouch()
    }

    init {
        init(context)
    }


    private fun drawRuler(canvas: Canvas) {

        // Vẽ background
        canvas.drawRoundRect(
            RectF(
                mRulerStart,
                (mHeightScreen - mWidthBackground) / 2,
                mRulerEnd,
                (mHeightScreen + mWidthBackground) / 2
            ), mCornerBackground, mCornerBackground, mPaintBackground
        )

        //Vẽ Dot và text
        for (i in 0..MAX_DURATION) {

            // Stop i sits at an even share of the track, e.g. width 600 with a 30px margin gives
            // mRulerWidth 540, so with MAX_DURATION 7 stop 2 lands at 540 / 7 * 2 + 30 ≈ 184.3.
            val x = mRulerWidth / MAX_DURATION * i + mRulerStart

            // Only even stops get a label; with eight stops that is 0, 2, 4 and 6, so the last
            // stop has none.
            if (i % 2 == 0) {
                val text = mDataRuler[i].valueDisplay
                // The measured bounds center the text horizontally on the stop's x.
                mPaintText.getTextBounds(text, 0, text.length, mRectText)
                canvas.drawText(
                    text,
                    x - mRectText.width() / 2f,
                    mHeightScreen / 2f + mWidthBackground + mTextMarginTop,
                    mPaintText
                )
            }

            // Both end stops get no dot, as they lie under the track's rounded ends.
            if (i > 0 && i < MAX_DURATION) {
                canvas.drawCircle(
                    x,
                    mHeightScreen / 2f,
                    mCornerDot,
                    mPaintDot
                )
            }

        }

        // Vẽ button
        canvas.drawBitmap(
            mBmThumb,
            mControl.pointX - mBmThumb.width / 2f,
            mControl.pointY - mBmThumb.height / 2f,
            Paint()
        )

        // The selected label shows only during a drag; an UP or CANCEL sets mTypeTouch back to UP,
        // which hides it.
        if (mTypeTouch == TypeTouchView.MOVE) {
            val text = mDataRuler[mDurationSelected].valueDisplay
            mPaintTextSelected.getTextBounds(text, 0, text.length, mRectTextSelected)
            val x = mRulerWidth / MAX_DURATION * mDurationSelected + mRulerStart
            canvas.drawText(
                text,
                x - mRectTextSelected.width() / 2f,
                mHeightScreen / 2f - mWidthBackground - mTextMarginTop,
                mPaintTextSelected
            )
        }
    }

    private fun init(context: Context) {

        // Sizes are turned into pixels first, because the paints and the thumb bitmap below are
        // built from them.
        mRulerMarginLeftRight = convertDpToPixel(mRulerMarginLeftRight, context)
        mCornerBackground = convertDpToPixel(mCornerBackground, context)
        mWidthBackground = convertDpToPixel(mWidthBackground, context)

        mTextSize = convertDpToPixel(mTextSize, context)
        mTextSizeSelected = convertDpToPixel(mTextSizeSelected, context)
        mTextMarginTop = convertDpToPixel(mTextMarginTop, context)

        mSizeBitmap = convertDpToPixel(mSizeBitmap, context)

        // The drawable is decoded at its own size and then scaled to a square of mSizeBitmap
        // pixels.
        mBmThumb = BitmapFactory.decodeResource(
            resources,
            R.drawable.ic_button_seekbar
        )
        mBmThumb = Bitmap.createScaledBitmap(
            mBmThumb,
            mSizeBitmap.toInt(),
            mSizeBitmap.toInt(),
            true
        )

        // Dữ liệu mặc định
        mDataRuler.clear()
        // Default stops carry their index as value and "x_" plus the index as label.
        for (i in 0..MAX_DURATION) {
            mDataRuler.add(DataRuler(i, "x_$i", i.toFloat()))
        }
        mRectText = Rect()
        mRectTextSelected = Rect()

        // Khởi tạo các paint
        mPaintBackground = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor(mColorBackground)
            style = Paint.Style.FILL
        }
        mPaintDot = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor(mColorDot)
            style = Paint.Style.FILL
        }
        mPaintText = Paint().apply {
            textSize = mTextSize
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = Color.parseColor(mColorText)
            // The dimmed alpha sets stop labels apart from the selected label, whose paint keeps
            // full opacity.
            alpha = 150
        }
        mPaintTextSelected = Paint().apply {
            textSize = mTextSizeSelected
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = Color.parseColor(mColorTextSelected)

        }

        // Khởi tạo control
        mControl = Control()
    }

    /**
     * Holds the thumb's center in view coordinates; pointY stays at the vertical middle and only
     * pointX moves.
     */
    private inner class Control() {

        var pointX: Float = 0f
        var pointY: Float = 0f

        fun calcDuration(): Int {
            // Divides the thumb's offset from the track start by the step width and rounds, e.g.
            // pointX 200 with margin 30 and step 540 / 7 ≈ 77.1 gives 170 / 77.1 ≈ 2.2, so stop 2;
            // the result is then clamped to MIN_DURATION..MAX_DURATION.
            var duration =
                Math.round((pointX - mRulerMarginLeftRight) / (mRulerWidth / MAX_DURATION))

            if (duration < MIN_DURATION) {
                duration = MIN_DURATION
            }

            if (duration > MAX_DURATION) {
                duration = MAX_DURATION
            }

            return duration
        }

    }

    private fun isTouchInside(x: Float, y: Float): Boolean {
        // A square of side twice the margin around the thumb center; the strict comparisons leave
        // its edges outside.
        return (x < mControl.pointX + mRulerMarginLeftRight && x > mControl.pointX - mRulerMarginLeftRight
                && y < mControl.pointY + mRulerMarginLeftRight && y > mControl.pointY - mRulerMarginLeftRight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRuler(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minw = 100
        val minh = 120
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // With AT_MOST the width is at most 100, and with an unspecified mode it is exactly 100.
        val w = when (widthMode) {
            MeasureSpec.AT_MOST -> minOf(minw, widthSize)
            MeasureSpec.EXACTLY -> widthSize
            else -> minw
        }
        val h = when (heightMode) {
            MeasureSpec.AT_MOST -> minOf(minh, heightSize)
            // An EXACTLY height is still raised to at least 120, so the view can measure taller
            // than its parent asked.
            MeasureSpec.EXACTLY -> maxOf(minh, heightSize)
            else -> minh
        }
        setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHeightScreen = h
        mWidthScreen = w

        mRulerStart = mRulerMarginLeftRight
        mRulerEnd = w - mRulerMarginLeftRight
        // Equals w minus both margins, the span that positions on the track are divided over.
        mRulerWidth = mRulerEnd - mRulerMarginLeftRight

        // Places the thumb on the committed stop, so a resize keeps the selection.
        mControl.pointX = mRulerWidth / MAX_DURATION * mDurationCurrent + mRulerMarginLeftRight
        mControl.pointY = h / 2f
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            // The down position is stored and onChangeTouch fires even when the touch misses the
            // thumb.
            MotionEvent.ACTION_DOWN -> {
                mDownXChange = event.x
                mDownYChange = event.y
                if (isTouchInside(event.x, event.y)) {
                    mTypeTouch = TypeTouchView.DOWN
                    mIsTouchView = true
                }
                mOnDurationChangeListener?.onChangeTouch()
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsTouchView) {
                    mTypeTouch = TypeTouchView.MOVE

                    val dx = event.x - mDownXChange
                    // Clamping to the track ends keeps calcDuration inside the valid stops even
                    // for fast drags.
                    mControl.pointX += dx
                    if (mControl.pointX <= mRulerStart) {
                        mControl.pointX = mRulerStart
                    }
                    if (mControl.pointX >= mRulerEnd) {
                        mControl.pointX = mRulerEnd
                    }

                    mDownXChange = event.x
                    // Updates the stop whose label is drawn above the thumb while dragging.
                    mDurationSelected = mControl.calcDuration()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mIsTouchView) {
                    mDurationChange = mControl.calcDuration()
                    // Snaps the thumb onto the exact x of the rounded stop.
                    mControl.pointX =
                        mRulerWidth / MAX_DURATION * mDurationChange + mRulerMarginLeftRight

                    // The state updates inside run even with no listener set; only the callback is
                    // skipped then.
                    mOnDurationChangeListener.let { listener ->
                        if (mDurationChange != mDurationCurrent) {
                            mDurationCurrent = mDurationChange
                            mDurationSelected = mDurationChange
                            listener?.onChangeDuration(mDataRuler[mDurationCurrent])
                            Log.e("TAG", " value ruler = ${mDataRuler[mDurationCurrent].value}")
                        }
                    }

                }
                mTypeTouch = TypeTouchView.UP
                mIsTouchView = false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (mIsTouchView) {
                    // A cancelled drag restores the committed stop and thumb position and reports
                    // nothing.
                    mDurationSelected = mDurationCurrent
                    mControl.pointX =
                        mRulerWidth / MAX_DURATION * mDurationCurrent + mRulerMarginLeftRight
                }
                mTypeTouch = TypeTouchView.UP
                mIsTouchView = false
            }
            else -> {}
        }
        // Every event redraws, and returning true keeps this view receiving the rest of the
        // gesture.
        invalidate()
        return true
    }

    /**
     * The stored indices are not changed here, and drawRuler reads mDataRuler at mDurationSelected
     * during a drag, so the new list needs more entries than that index.
     */
    fun setDataRuler(arr: ArrayList<DataRuler>) {
        mDataRuler.clear()
        mDataRuler.addAll(arr)
        MAX_DURATION = mDataRuler.size - 1

        invalidate()
    }

    fun setOnDurationChangeListener(onDurationChangeListener: OnDurationChangeListener?) {
        mOnDurationChangeListener = onDurationChangeListener
    }

    fun setProgress(progress: Float) {
        for (i in 0 until mDataRuler.size) {
            // Matches by exact float equality; with no match nothing changes, and with several
            // matches the last one wins.
            if (mDataRuler[i].value == progress) {
                mDurationCurrent = i
                mDurationChange = mDurationCurrent
                mDurationSelected = mDurationChange
                mControl.pointX =
                    mRulerWidth / MAX_DURATION * mDurationCurrent + mRulerMarginLeftRight
                invalidate()
            }
        }
    }

    /**
     * Only the label drawn above the thumb during a drag uses this font; stop labels keep theirs.
     */
    fun setTypeFontSelected(idFont: Int) {
        val typeface = ResourcesCompat.getFont(context, idFont)
        mPaintTextSelected.typeface = typeface
        invalidate()
    }

    enum class TypeTouchView {
        DOWN, MOVE, UP
    }

    /**
     * position is the stop index, valueDisplay the label drawn, and value is what setProgress
     * matches and what the listener gets.
     */
    class DataRuler(var position: Int, var valueDisplay: String, var value: Float)

    companion object {
        /**
         * Scales by densityDpi over the 160 dpi baseline, e.g. at 480 dpi 30dp becomes 90px.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float =
            dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
