/*
 * Draws a bitmap centered in the view and lays a second, loaded image over it as a square mask,
 * blended with a chosen Porter-Duff mode and alpha. Callers set bitmap first and then call
 * loadFile. When Glide delivers the image, it is scaled to a square and invalidate triggers
 * onDraw, which draws nothing until both bitmaps are present.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ItemPresetCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    val tag_2 = "ItemPresetCustomView"
    var bitmap: Bitmap? = null
    var bitmapMask: Bitmap? = null
    var modeDraw: PorterDuff.Mode = PorterDuff.Mode.OVERLAY

    /**
     * value: [0 -> 255]
     */
    var alphaDraw = 178
        set(value) {
            // Clamps to the paint alpha range, so 300 is stored as 255 and -5 as 0.
            field = when {
                value > 255 -> {
                    255
                }
                value < 0 -> {
                    0
                }
                else -> {
                    value
                }
            }
        }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    fun loadFile(pathFile: String) {
        // The image bypasses the memory cache but uses full disk caching, and it arrives later
        // through the target below.
        Glide.with(context)
            .asBitmap()
            .load(pathFile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The mask side is the larger side of bitmap, so a 400 x 300 image gets a 400
                    // x 400 mask that covers it fully. bitmap must already be set when the load
                    // completes.
                    val heightMask: Int = bitmap!!.width.coerceAtLeast(bitmap!!.height)
                    bitmapMask = resource
                    bitmapMask = Bitmap.createScaledBitmap(bitmapMask!!, heightMask, heightMask, true)
                    invalidate()
                }
            })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap != null && bitmapMask != null) {
            // draw image
            val paint = Paint()
            paint.isAntiAlias = true
            val left = width / 2F - (bitmap!!.width.toFloat() / 2F)
            val top = height / 2F - (bitmap!!.height.toFloat() / 2F)
            canvas.drawBitmap(bitmap!!, left, top, paint)
            // draw mask
            paint.xfermode = PorterDuffXfermode(modeDraw)
            paint.alpha = alphaDraw
            // The mask is centered on the view like the image, so the square overhangs the image's
            // shorter side equally on both ends.
            val leftMask = width / 2F - (bitmapMask!!.width.toFloat() / 2F)
            val topMask = height / 2F - (bitmapMask!!.height.toFloat() / 2F)
            canvas.drawBitmap(bitmapMask!!, leftMask, topMask, paint)
        }
    }
}
