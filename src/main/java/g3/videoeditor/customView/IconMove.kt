/*
 * Animates a crosshair with a circle sliding back and forth across it. A Timer fires every 30 ms,
 * and each tick draws the next step into an offscreen bitmap sized in onMeasure, then copies that
 * bitmap onto the locked surface canvas. surfaceCreated stores the holder and starts the timer,
 * onAttachedToWindow cancels any old timer and starts a new one, and detaching cancels it.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import java.util.Timer
import java.util.TimerTask

import lib.mylibutils.MyLog

class IconMove @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    var timeMoveX = 500f
    var paint = Paint()
    var totalFrame: Int = 0
    var surfaceHolder: SurfaceHolder? = null
    var timer: Timer? = null
    var isSwap: Boolean = false
    var istart: Boolean = false
    var indexFrame: Int = 0
    var bitmapView: Bitmap? = null
    var canvasView: Canvas? = null
    private val tag = "IconMoveX"

    val tag_2
        get() = tag

    init {
        holder.addCallback(this)
        paint.isAntiAlias = true
    }

    private fun updateCanvasView(c: Canvas?) {
        if (c == null) {
            return
        }
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint = Paint()
        paint.isAntiAlias = true
        val cX = c.width / 2f
        val cY = c.height / 2f

        //recSelect
        paint.color = Color.WHITE
        val widthRec = c.width / 100f * 60f
        c.drawLine(cX, c.height / 2 - widthRec / 2, cX, c.height / 2 - widthRec / 2 + widthRec, paint)//line
        c.drawLine(0f, cY, c.width.toFloat(), cY, paint)//line

        //End recSelect
        val radius = c.width / 100f * 40f / 2
        //icon
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.alpha = 150
        c.drawCircle(cX, cY, radius, paint)
        paint = Paint()
        paint.isAntiAlias = true
        paint.alpha = 255
        paint.color = Color.WHITE
        // The radius is 20% of the width and wMove is the width less one diameter. With width 1000
        // and timeMoveX 500: radius 200, wMove 600, per-frame step time = 600 / 500 * 30 = 36 px,
        // and totalFrame = 600 / 36 = 16, so the centre runs from 200 to 776.
        val wMove = canvasView!!.width - 2 * radius
        val time = wMove / timeMoveX * 30
        totalFrame = (wMove / time).toInt()
        c.drawCircle(radius + time * indexFrame, cY, radius, paint)
        // isSwap holds the direction: the index counts up to totalFrame, then back down to 0, so
        // the circle bounces between the edges.
        if (isSwap) {
            indexFrame--
            if (indexFrame <= 0) {
                isSwap = false
            }
        } else {
            indexFrame++
            if (indexFrame >= totalFrame) {
                isSwap = true
            }
        }
    }

    /**
     * Renders the next step into the offscreen bitmap through canvasView, then clears the surface
     * canvas and copies the bitmap onto it at the origin. Before onMeasure has made the bitmap, it
     * only logs.
     */
    fun drawA(c: Canvas?) {
        if (bitmapView != null) {
            updateCanvasView(canvasView)
            paint = Paint()
            paint.isAntiAlias = true
            c?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            c!!.drawBitmap(bitmapView!!, 0f, 0f, paint)
        } else {
            Log.e(tag, "onDraw bitmapView = null")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timer != null && timer != null) {
            timer!!.cancel()
        }
        // Cleared so that start() does not return early and a new timer gets scheduled.
        istart = false
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching cancels the timer but leaves istart set, so start() schedules again only after
        // onAttachedToWindow clears it.
        if (timer != null && timer != null) {
            timer!!.cancel()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        MyLog.d(tag, "width = $measuredWidth")
        MyLog.d(tag, "height = $measuredHeight")
        // A new bitmap is made on every measure. A zero width or height keeps the previous bitmap.
        if (measuredWidth > 0 && measuredHeight > 0) {
            // ARGB_8888 keeps an alpha channel, so the cleared areas stay transparent when they
            // are copied to the surface.
            bitmapView = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
            canvasView = Canvas(bitmapView!!)
        }
    }

    /**
     * The rotation stays on canvasView, so every later frame is drawn turned 90 degrees about the
     * centre. Each call adds another 90 degrees, until a new measure replaces the canvas.
     */
    fun setRotate() {
        canvasView!!.rotate(90f, canvasView!!.width / 2f, canvasView!!.height / 2f)
    }

    fun start() {
        if (istart) {
            return
        }
        istart = true
        timer = Timer()
        // Runs on the Timer's own background thread, first after 30 ms and then every 30 ms.
        // Nothing is drawn until surfaceCreated has stored the holder.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                var c: Canvas? = null
                try {
                    if (surfaceHolder != null) {
                        c = surfaceHolder!!.lockCanvas()
                    }
                    if (c != null) {
                        synchronized(c) { drawA(c!!) }
                    }
                } catch (ex: Exception) {
                    Log.e(tag, "draw frame failed", ex)
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null && surfaceHolder != null) {
                        surfaceHolder!!.unlockCanvasAndPost(c)
                    }
                }
            }
        }, 30, 30)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        MyLog.d(tag, "surfaceChanged")
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        MyLog.d(tag, "surfaceCreated")
        if (surfaceHolder == null) {
            surfaceHolder = holder
            start()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        MyLog.d(tag, "surfaceDestroyed")
    }
}
