/*
 * Holds the latest frame bitmap and paints it onto the surface canvas. `update` pulls a new bitmap
 * from `customViewMain`, and `drawAFrame` draws it; both are synchronized on the view, so a swap
 * cannot happen in the middle of a draw. The surface callbacks create a `GameThread` once, point
 * it back at this view, run `onGameThreadSurfaceChanged` if set, and pause the thread when the
 * surface is destroyed.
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

import g3.videoeditor.util.AppUtil

class CameraGSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(
    context, attrs, defStyleAttr
), SurfaceHolder.Callback {


    /**
     * `View` already has a `getTag()` method, so the generated getter is renamed to avoid a JVM
     * signature clash.
     */
    @get:JvmName("getTag_2")
    val tag = "CameraGSurfaceView"

    var cameraGThread: GameThread? = null

    var customViewMain: CustomViewMain? = null
    lateinit var onGameThreadStart : (() -> Unit)
    lateinit var onGameThreadSurfaceChanged : (() -> Unit)


    var bitmap: Bitmap? = null
    init {
        //getting the surface holder
        val holder = getHolder()
        //adding the callback(this) to the surface holder to intercept events
        holder.addCallback(this)
    }
    var paint: Paint? = AppUtil.getPaintDefault()

    @Synchronized
    fun drawAFrame(canvas: Canvas) {
        // With no bitmap, nothing is drawn. Otherwise the canvas is cleared first so transparent
        // areas of the bitmap don't show the earlier frame, and the bitmap is drawn unscaled at
        // the origin.
        if(bitmap != null){
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawBitmap(bitmap!!,0f,0f,paint)
        }
    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        // The thread is created only on the first surface; when the surface is recreated, the same
        // thread is kept and only its view reference is refreshed.
        if (cameraGThread == null) {

            cameraGThread = GameThread(this, holder)

        }

        cameraGThread?.cameraGSurfaceView = this

        Log.d(tag, "surfaceCreated")


    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(tag, "surfaceChanged")
        cameraGThread?.cameraGSurfaceView = this

        if(::onGameThreadSurfaceChanged.isInitialized){
            onGameThreadSurfaceChanged.invoke()
        }




    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(tag, "surfaceDestroyed")

        // The thread object is kept after pausing, so the next `surfaceCreated` reuses it.
        cameraGThread?.pause()
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun update(isRefresh : Boolean = false, oldFrameIndex: Int = 0) {

        if(customViewMain != null){
            val tmpBitmapNew = customViewMain?.update(isRefresh, oldFrameIndex)
            // A null result leaves the previous bitmap in place, so `drawAFrame` repeats the last
            // frame.
            if(tmpBitmapNew != null){
                bitmap = tmpBitmapNew
            }

        }
    }

}
