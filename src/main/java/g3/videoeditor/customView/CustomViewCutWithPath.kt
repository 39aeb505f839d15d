/*
 * Lets the user trace a freehand outline over an image and cuts the enclosed area out of the
 * shared original bitmap. Touch events build a Path and track its bounding box. On release the
 * path is closed back to its start, filled into the overlay bitmapDraw, and save is posted to run
 * afterwards. save crops the filled shape, rescales it and its position by customViewMain's scale
 * and offsets into the original's coordinates, and uses it as an alpha mask over the original. It
 * then hands the crop, or null on failure, with the rectangle to onCSPath. initView must run
 * first; without the overlay it creates nothing is drawn and save only reports null.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import g3.videoeditor.myObject.ManagerBitmap
import g3.videoeditor.myinterface.OnCSPath

class CustomViewCutWithPath @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), View.OnTouchListener {
    /**
     * JvmName renames the getter so it does not clash with View.getTag(); the value is only used
     * as the log tag.
     */
    @get:JvmName("getTag_2")
    var tag = "CustomViewCutWithPath"

    var onCSPath: OnCSPath? = null
    var path = Path()
    var paint: Paint
    /**
     * Start point of the current stroke, recorded on ACTION_DOWN; ACTION_UP curves back to it to
     * close the outline.
     */
    private var pointF: PointF? = null
    /**
     * Bounding box of the traced points in view pixels, reset to the down point and widened by
     * findXYMinMax.
     */
    var xMin = 0
    var xMax = 0
    var yMin = 0
    var yMax = 0
    /**
     * Box of the last outline where right and bottom hold width and height, not edges, matching
     * createBitmap(source, x, y, width, height); points spanning (10,20) to (110,70) give
     * Rect(10,20,100,50). After save it holds the position and size in the original bitmap's
     * coordinates.
     */
    var rectObject: Rect? = null

    /**
     * Transparent overlay the size of the image; the path is drawn here, and save reads it back as
     * the mask source.
     */
    var bitmapDraw: Bitmap? = null
    var canvasDraw: Canvas? = null

    var customViewMain: CustomViewMain? = null

    /**
     * Set on release of a non-empty outline so a new stroke cannot repaint the overlay before save
     * reads it.
     */
    private var isLockTouch = false

    init {
        setOnTouchListener(this)
        //init paint and view
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.RED
        // Soft edge of radius 5, with dashes of 20 drawn and 10 skipped along the stroke.
        paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
        paint.pathEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)
    }

    private fun save() {

        // If any of these four is missing, the callback receives null.
        if (bitmapDraw != null && rectObject != null && onCSPath != null && ManagerBitmap.bitmapOriginForAdjust != null) {
            Log.d(tag,"--------------------------------------------------------------------")
            Log.d(tag,"save customViewMain!!.newScale = "+customViewMain?.newScale)
            Log.d(tag,"save customViewMain!!.distanceDragX = "+customViewMain?.distanceDragX)
            Log.d(tag,"save customViewMain!!.distanceDragY = "+customViewMain?.distanceDragY)
            Log.d(tag,"save customViewMain!!.disL = "+customViewMain?.disL)
            Log.d(tag,"save customViewMain!!.disT = "+customViewMain?.disT)

            // Rejects boxes not inside the overlay; because right and bottom are sizes, left +
            // right is the right edge. Each case reports null with the rect unchanged.
            if (rectObject!!.left < 0) {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            } else if (rectObject!!.left > bitmapDraw!!.width) {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            } else if (rectObject!!.top < 0) {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            } else if (rectObject!!.top > bitmapDraw!!.height) {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            } else if (rectObject!!.left + rectObject!!.right > bitmapDraw!!.width) {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            } else if (rectObject!!.top + rectObject!!.bottom > bitmapDraw!!.height) {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            }

            try {
                var bmp = Bitmap.createBitmap(
                    bitmapDraw!!,
                    rectObject!!.left,
                    rectObject!!.top,
                    rectObject!!.right,
                    rectObject!!.bottom
                )

                // Shrinks the crop by the view's zoom while keeping the aspect ratio: a 200x100
                // crop at newScale 2 becomes 100x50.
                var indexNewW = (bmp.width.toFloat()/customViewMain!!.newScale)
                var indexNewH = (indexNewW*bmp.height)/bmp.width

                val newW = indexNewW.toInt()
                val newH = indexNewH.toInt()

                bmp = Bitmap.createScaledBitmap(bmp, newW, newH , true)

                // Maps the view position to the original as viewLeft/newScale + (disL -
                // distanceDragX)/newScale; viewLeft 60, newScale 2, disL 40 and distanceDragX 10
                // give 30 + 15 = 45.
                var disDraX = customViewMain!!.disL-customViewMain!!.distanceDragX
                var disDraY = customViewMain!!.disT-customViewMain!!.distanceDragY

                val viewLeft = rectObject!!.left
                val viewTop = rectObject!!.top
                rectObject!!.left = (viewLeft / customViewMain!!.newScale + (disDraX/customViewMain!!.newScale)).toInt()
                rectObject!!.top = (viewTop / customViewMain!!.newScale + (disDraY/customViewMain!!.newScale)).toInt()
                // right and bottom again carry the scaled size, not edges.
                rectObject!!.right = newW
                rectObject!!.bottom = newH

                //kiem tra va cham
                if(rectObject!!.left + indexNewW > ManagerBitmap.bitmapOriginForAdjust!!.width
                    || rectObject!!.top + indexNewH > ManagerBitmap.bitmapOriginForAdjust!!.height){
                    Log.d(tag,"CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC")
                    // If the placed box would run past the original's right or bottom edge, the
                    // offset is recomputed from disR and disB plus the drag distances instead.
                    var disDraX = customViewMain!!.disR+customViewMain!!.distanceDragX
                    var disDraY = customViewMain!!.disB+customViewMain!!.distanceDragY
                    rectObject!!.left = (viewLeft / customViewMain!!.newScale + (disDraX/customViewMain!!.newScale)).toInt()
                    rectObject!!.top = (viewTop / customViewMain!!.newScale + (disDraY/customViewMain!!.newScale)).toInt()
                }

                Log.d(tag,"+++++++++++++++++")
                Log.d(tag,"rectObject!!.left = "+rectObject!!.left)
                Log.d(tag,"rectObject!!.top = "+rectObject!!.top)
                Log.d(tag,"rectObject!!.right = "+rectObject!!.right)
                Log.d(tag,"rectObject!!.bottom = "+rectObject!!.bottom)

                Log.d(tag,"bitmapOrigin.width = "+ManagerBitmap.bitmapOriginForAdjust!!.width)
                Log.d(tag,"bitmapOrigin.height = "+ManagerBitmap.bitmapOriginForAdjust!!.height)

                // A full-size transparent canvas, so the mask sits at the same coordinates as the
                // original's pixels.
                var result = Bitmap.createBitmap(ManagerBitmap.bitmapOriginForAdjust!!.width, ManagerBitmap.bitmapOriginForAdjust!!.height, Bitmap.Config.ARGB_8888);
                // Draw the cut shape on a transparent bitmap the size of the original
                var canvas = Canvas(result)
                canvas.drawBitmap(bmp, rectObject!!.left.toFloat(), rectObject!!.top.toFloat(), paint)

                // Keep only the original's pixels where the shape was drawn
                var paint2 = Paint();
                paint2.isAntiAlias = true
                // SRC_IN keeps the source colour only where the destination has alpha, so the
                // original shows inside the traced shape and stays transparent elsewhere.
                paint2.xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

                canvas.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, 0f, 0f, paint2);
                // Crops back to the box, so the callback gets just the cutout, with its placement
                // in rectObject.
                var bimHelp = Bitmap.createBitmap(result,rectObject!!.left, rectObject!!.top, rectObject!!.right, rectObject!!.bottom)

                onCSPath!!.onCutoutDone(bimHelp, rectObject)

            } catch (ae: IllegalArgumentException) {
                // createBitmap and createScaledBitmap throw IllegalArgumentException for a zero or
                // out-of-range size, such as a box that scales below one pixel; the result is then
                // null.
                onCSPath!!.onCutoutDone(null, rectObject)
                ae.toString()
            }

        } else {
            onCSPath!!.onCutoutDone(null, rectObject)
        }
        // Re-enables touch after an attempt that reaches this point.
        isLockTouch = false
    }

    /**
     * Erases the overlay pixels; the Path object itself is left as it is.
     */
    fun clear() {
        if (canvasDraw != null) {
            canvasDraw!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            invalidate()
        }
    }

    /**
     * Sizes the view to the bitmap and creates a matching overlay; layout params must already be
     * set, for example once the view has a parent.
     */
    fun initView(bitmap: Bitmap) {
        layoutParams.width = bitmap.width
        layoutParams.height = bitmap.height
        post { requestLayout() }
        bitmapDraw = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        canvasDraw = Canvas(bitmapDraw!!)
    }

    /**
     * The overlay is drawn unscaled at the origin, so view and overlay pixels coincide.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmapDraw != null) canvas.drawBitmap(bitmapDraw!!, 0f, 0f, Paint())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Clamps to [0, width], so with width 500, -5 becomes 0 and 520 becomes 500; this keeps the
     * bounding box inside the overlay.
     */
    private fun limitX(pX: Float): Float {
        var newX = pX
        if (pX < 0) {
            newX = 0f
        } else if (pX > width) {
            newX = width.toFloat()
        }
        return newX
    }

    private fun limitY(pY: Float): Float {
        var newY = pY
        if (pY < 0) {
            newY = 0f
        } else if (pY > height) {
            newY = height.toFloat()
        }
        return newY
    }

    /**
     * Widens the running box to include the point.
     */
    private fun findXYMinMax(x: Int, y: Int) {
        if (x < xMin) xMin = x
        if (x > xMax) xMax = x
        if (y < yMin) yMin = y
        if (y > yMax) yMax = y
    }

    /**
     * Redraws the whole path from scratch on every event with the current style: a dashed stroke
     * while moving, filled after release.
     */
    private fun onCanvasDraw() {
        if (canvasDraw != null) {
            if (canvasDraw != null) canvasDraw!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            if (canvasDraw != null) canvasDraw!!.drawPath(path, paint)
            invalidate()
        }
    }

    /**
     * Down starts a new path, move adds clamped line segments, and up closes the shape and
     * computes the box; every handled event ends in a redraw. Returning false while locked leaves
     * the gesture unconsumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (isLockTouch) return false
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            paint.style = Paint.Style.STROKE // set stroke
            path.reset()
            path.moveTo(event.x, event.y)
            pointF = PointF(event.x, event.y)
            xMin = event.x.toInt()
            xMax = event.x.toInt()
            yMin = event.y.toInt()
            yMax = event.y.toInt()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val x = limitX(event.x)
            val y = limitY(event.y)
            path.lineTo(x, y)
            findXYMinMax(x.toInt(), y.toInt())
        }
        if (event.action == MotionEvent.ACTION_UP) {
            val x = limitX(event.x)
            val y = limitY(event.y)
            // The curve uses the release point as control and ends at the start point, closing the
            // shape.
            path.quadTo(x, y, pointF!!.x, pointF!!.y)
            findXYMinMax(x.toInt(), y.toInt())

            rectObject = Rect(xMin, yMin, xMax-xMin, yMax-yMin)

            Log.d(tag,"======================================================")
            Log.d(tag,"rectObject!!.left = "+rectObject!!.left)
            Log.d(tag,"rectObject!!.top = "+rectObject!!.top)
            Log.d(tag,"rectObject!!.right = "+rectObject!!.right)
            Log.d(tag,"rectObject!!.bottom = "+rectObject!!.bottom)

            // Fill turns the shape into a solid mask in the overlay before save reads it.
            paint.style = Paint.Style.FILL_AND_STROKE // set fill and stroke


            if (rectObject != null) {
                // A tap gives a zero-size box: touch stays unlocked, but save is still posted.
                if (rectObject!!.right > 0 && rectObject!!.bottom > 0) {
                    isLockTouch = true
                }
                // Posting makes save run after onCanvasDraw below has filled the path into the
                // overlay during this call.
                Handler().postDelayed({ save() }, 100)
            }
            else {
                Log.e(tag,"rectObject = "+rectObject)
            }
        }
        onCanvasDraw()
        return true
    }
}
