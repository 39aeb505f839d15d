/*
 * Shows a draggable colour-picker loupe over a photo for choosing a chroma key colour. initView
 * stores the listener and takes the ring colour from the current clip's saved chroma key colour.
 * Once the view has a size, it letterboxes the clip's original bitmap into a view-sized copy and
 * places the loupe either centred (no colour yet) or at the saved matrix. Touch events move the
 * loupe through setTranslation, which samples the pixel under its centre and recolours the ring.
 * onDraw rebuilds the loupe bitmap on every frame and places it with the shared matrix.
 */
package g3.version2.editor.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

class ChromaKeyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val tag = "ChromaKeyView"

    /**
     * Holds the loupe's top-left offset in view coordinates; initView and setTranslation write it
     * and onDraw reads it.
     */
    val mMatrixColor = Matrix()
    /**
     * Blank template of 2 * 60 + 20 = 140 px square, so the 20 px white stroke fits around the 60
     * px radius; it is copied on every draw.
     */
    var bmCircle: Bitmap
    val mPaintStroke: Paint = Paint()
    val mPaintFill: Paint = Paint()
    val mPaintColor: Paint = Paint()
    val mPaintTransparent: Paint = Paint()
    val mPaintBitmap: Paint = Paint()
    var strokeWhite = 20f
    var fillWhite = 2f
    var strokeColor = 16f

    var mWidthView = 0
    var mHeightView = 0
    var mRadius = 60f // tam ngoai
    var mRadiusFill = 5f // tam trong
    var mOnChooseColor: OnChooseColor? = null
    var mBmOrigin: Bitmap? = null
    init {
        mPaintStroke.isAntiAlias = true
        mPaintStroke.isDither = true
        mPaintStroke.strokeWidth = strokeWhite
        mPaintStroke.style = Paint.Style.STROKE
        mPaintStroke.color = Color.WHITE

        mPaintFill.isAntiAlias = true
        mPaintFill.isDither = true
        mPaintFill.strokeWidth = fillWhite
        mPaintFill.style = Paint.Style.FILL
        mPaintFill.color = Color.WHITE

        mPaintColor.isAntiAlias = true
        mPaintColor.isDither = true
        mPaintColor.strokeWidth = strokeColor
        mPaintColor.style = Paint.Style.STROKE
        mPaintColor.color = Color.TRANSPARENT

        mPaintBitmap.isAntiAlias = true
        mPaintBitmap.isDither = true
        mPaintBitmap.isFilterBitmap = true

        // This checkerboard-style image becomes the ring's shader while no key colour is set, in
        // place of a solid colour.
        val bitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.chroma_key_bm_transparent)
        mPaintTransparent.isAntiAlias = true
        mPaintTransparent.isDither = true
        mPaintTransparent.isFilterBitmap = true
        mPaintTransparent.strokeWidth = strokeColor
        mPaintTransparent.style = Paint.Style.STROKE
        mPaintTransparent.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        bmCircle = Bitmap.createBitmap((2 * mRadius + strokeWhite).toInt(), (2 * mRadius + strokeWhite).toInt(), Bitmap.Config.ARGB_8888)

    }

    fun initView(controllerPhotos: ControllerPhotos?, onChooseColor: OnChooseColor) {
        mOnChooseColor = onChooseColor
        // Color.TRANSPARENT here means no key colour has been chosen yet, which decides both the
        // ring style and where the loupe starts.
        mPaintColor.color = controllerPhotos?.itemClipCurrent?.itemPhotoData?.chroma_key_color!!
        AppUtil.getWidthHeightView(this@ChromaKeyView) { w: Int, h: Int ->
                controllerPhotos?.itemClipCurrent?.bitmapOrigin?.let {
                    mWidthView = w
                    mHeightView = h
                    scaleBitmapByView(it)
                    if (mPaintColor.color == Color.TRANSPARENT) {
                        // Centres the loupe, e.g. a 1080x1920 view gives a translate of (470,
                        // 890).
                        mMatrixColor.setTranslate(w / 2f - bmCircle.width / 2f, h / 2f - bmCircle.height / 2f)
                    } else {
                        mMatrixColor.reset()
                        // Restores the loupe position saved with the clip's photo data.
                        mMatrixColor.setValues(controllerPhotos?.itemClipCurrent?.itemPhotoData?.chroma_key_matrix)
                    }
                    invalidate()
                }

        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawBitmap(createCircle(), mMatrixColor, null)
    }

    fun createCircle(): Bitmap {
        // A fresh mutable copy each frame keeps rings from earlier colours from piling up on the
        // template.
        val bm = bmCircle.copy(bmCircle.config, true)
        val canvas = Canvas(bm)

        // The centre at radius + stroke/2 = 70 keeps the stroke inside the 140 px bitmap.
        canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadius, mPaintStroke)

        // The 16 px colour ring is drawn over the white stroke, then a 5 px white dot marks the
        // sampled centre.
        if (mPaintColor.color != Color.TRANSPARENT){
            canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadius, mPaintColor)
        } else {
            canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadius, mPaintTransparent)
        }

        canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadiusFill, mPaintFill)

        return bm
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is reported as not handled.
        when (event?.action ?: return false) {
            MotionEvent.ACTION_DOWN -> {
                onActionDown(event)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // Errors while dragging are printed and swallowed, so the gesture continues.
                try {
                    onActionMove(event)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            MotionEvent.ACTION_UP -> onActionUp(event)
            else -> return false
        }
        return true
    }

    private fun onActionUp(event: MotionEvent) {
        // Only lifting the finger reports the sampled colour to the listener; down and move just
        // recolour the ring.
        setTranslation(event.x, event.y) { i -> mOnChooseColor?.pickColor(i) }
        invalidate()
    }

    private fun onActionMove(event: MotionEvent) {
        setTranslation(event.x, event.y) {}
        invalidate()
    }

    private fun onActionDown(event: MotionEvent) {
        setTranslation(event.x, event.y) {}
        invalidate()
    }

    /**
     * Fits the bitmap to the view width, then shrinks it to the height if too tall. E.g. a
     * 1000x800 view and a 1000x2000 bitmap give 400x800, drawn at x offset 300, so pixels in
     * mBmOrigin line up with view coordinates.
     */
    fun scaleBitmapByView(bmSource: Bitmap) {
        var wConstant = 1f * mWidthView
        var hConstant = 1f * bmSource.height * (mWidthView / (1f * bmSource.width))

        if (hConstant > mHeightView) {
            wConstant *= mHeightView / hConstant * 1f
            hConstant = mHeightView * 1f

        }

        val bitmapScale = Bitmap.createScaledBitmap(bmSource, wConstant.toInt(), hConstant.toInt(), true)
        val bm = Bitmap.createBitmap(mWidthView, mHeightView, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        canvas.drawBitmap(bitmapScale, (mWidthView - bitmapScale.width) / 2f, (mHeightView - bitmapScale.height) / 2f, mPaintBitmap)
        mBmOrigin = bm.copy(bm.config, true)
    }

    fun setTranslation(x: Float, y: Float, changeColor: (Int)-> Unit) {
        // Subtracting half the loupe size puts its centre under the finger.
        var xTranslation = x - bmCircle.width / 2f
        var yTranslation = y - bmCircle.height / 2f


        // The clamps keep the centre between 0 and the view's width and height, so half the loupe
        // can hang past an edge.
        if (xTranslation < -bmCircle.width / 2f) {
            xTranslation = -bmCircle.width / 2f
        }
        if (xTranslation > width - bmCircle.width / 2f) {
            xTranslation = width - bmCircle.width / 2f
        }

        if (yTranslation < -bmCircle.height / 2f) {
            yTranslation = -bmCircle.height / 2f
        }
        if (yTranslation > height - bmCircle.height / 2f) {
            yTranslation = height - bmCircle.height / 2f
        }

        mBmOrigin?.let {
            val x = (xTranslation + bmCircle.width / 2f).toInt()
            val y = (yTranslation + bmCircle.height / 2f).toInt()
            // The centre can equal width or height after clamping, so it is pulled back to the
            // last valid pixel.
            val color = it.getPixel(if (x >= width) width - 1 else x, if (y >= height) height - 1 else y)
            mPaintColor.color = color
            changeColor.invoke(color)
        }
        // The position updates even when no bitmap is loaded to sample.
        mMatrixColor.setTranslate(xTranslation, yTranslation)
    }

    /**
     * Receives the colour under the loupe centre when the finger is lifted.
     */
    interface OnChooseColor {
        fun pickColor(color: Int)
    }
}
