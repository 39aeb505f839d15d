/*
 * Animates a crosshair with a white circle that pulses horizontally, drawn first into an offscreen
 * bitmap. A Timer fires every 30 ms off the main thread and posts updateCanvasView to the UI
 * thread. That method redraws the offscreen bitmap and calls invalidate, so onDraw copies it to
 * the screen. onMeasure must run first to create bitmapView, canvasView and bitmapCircle; until
 * then each tick returns early. indexFrame and isSwap carry the animation phase from one tick to
 * the next.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.util.Timer
import java.util.TimerTask
import lib.mylibutils.MyLog

class IconScale @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Replaced by each start call and cancelled on detach, so ticks stop while the view is off
     * screen.
     */
    var timer: Timer? = null
    var bitmapView: Bitmap? = null
    var bitmapCircle: Bitmap? = null
    var canvasView: Canvas? = null
    val tag_2: String = "IconScale"
    var indexFrame = 0
    var isSwap = false
    var paint: Paint = Paint()
    var totalFrame = 0
    /**
     * Length in ms of one grow or one shrink phase; updateCanvasView turns it into a frame count
     * using the 30 ms tick.
     */
    var timeScale = 500f
    var scaleTo = 1.6f
    fun start() {
        timer = Timer()
        timer?.scheduleAtFixedRate(object: TimerTask() {
            override fun run() {
                post { updateCanvasView() }
            }
        }, 30, 30)
    }

    init {
        paint.isAntiAlias = true
        start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled java.util.Timer cannot schedule new tasks, so the old one is cancelled and
        // start creates a fresh one.
        timer?.cancel()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmapView != null) {
            paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(bitmapView!!, 0f, 0f, paint)
        } else {
            Log.e(tag_2, "onDraw bitmapView = null")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        MyLog.d(tag_2, "width = " + measuredWidth)
        MyLog.d(tag_2, "height = " + measuredHeight)
        // A bitmap needs a side of at least 1 px, for the view and for its 40% circle.
        if (measuredWidth * 40 / 100 < 1 || measuredHeight < 1) return
        // Rebuilt on every measure pass so the offscreen bitmap always matches the measured size;
        // the circle side is 40% of the width, so a 200 px wide view gets an 80 px circle.
        bitmapView = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        canvasView = Canvas(bitmapView!!)
        val widthCircle: Int =
            (canvasView!!.width / 100F * 40F).toInt()
        bitmapCircle = Bitmap.createBitmap(widthCircle, widthCircle, Bitmap.Config.ARGB_8888)
        val canvasCircle = Canvas(bitmapCircle!!)
        val radius = canvasCircle.width / 2F
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvasCircle.drawCircle(radius, radius, radius, paint)
    }

    fun updateCanvasView() {
        if (bitmapView == null || canvasView == null) {
            return
        }
        // CLEAR mode wipes the previous frame to full transparency; drawing TRANSPARENT with the
        // default mode would leave it in place.
        canvasView!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint = Paint()
        paint.isAntiAlias = true
        val centerX: Float =
            canvasView!!.width / 2F
        val centerY: Float =
            canvasView!!.height / 2F
        paint.color = Color.WHITE
        // The vertical line is 60% of the width long and centered vertically; for a 200 x 300 view
        // it runs from y 90 to y 210.
        val heightLine: Float =
            canvasView!!.width / 100F * 60F
        val top: Float =
            canvasView!!.height / 2 - heightLine / 2
        val bottom: Float = top + heightLine
        canvasView!!.drawLine(centerX, top, centerX, bottom, paint)
        canvasView!!.drawLine(0F, centerY, canvasView!!.width.toFloat(), centerY, paint)

        // draw circle
        val currentRadius: Float =
            canvasView!!.width / 100F * 40F / 2F
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.alpha = 150
        // This translucent circle stays fixed at about the size of bitmapCircle, so the stretched
        // copy drawn next extends past it left and right.
        canvasView!!.drawCircle(centerX, centerY, currentRadius, paint)

        // draw bitmap
        paint = Paint()
        paint.isAntiAlias = true
        val widthScale = scaleTo - 1f
        // Per-frame step: with scaleTo 1.6 and timeScale 500 it is 0.6 / 500 * 30 = 0.036. That
        // gives totalFrame = (0.6 / 0.036).toInt() = 16 and a peak scale of 1 + 16 * 0.036 =
        // 1.576.
        val sizePlus = widthScale / timeScale * 30f
        totalFrame = (widthScale / sizePlus).toInt()
        val scale = indexFrame * sizePlus + 1f
        val matrix = Matrix()
        // Centers bitmapCircle on the view before postScale stretches it about that same point, so
        // it widens evenly on both sides.
        matrix.setTranslate(centerX - bitmapCircle!!.width / 2, centerY - bitmapCircle!!.width / 2)
        matrix.postScale(scale, 1f, centerX, centerY) // stretch horizontally around the center
        canvasView!!.drawBitmap(bitmapCircle!!, matrix, paint)
        // Moves indexFrame from 0 up to totalFrame and back down, so with 16 frames one full cycle
        // takes 32 ticks, about 960 ms.
        if (!isSwap) {
            indexFrame ++
            if (indexFrame >= totalFrame) {
                isSwap = true
            }
        } else {
            indexFrame --
            if (indexFrame <= 0) {
                isSwap = false
            }
        }
        invalidate()
    }
}
