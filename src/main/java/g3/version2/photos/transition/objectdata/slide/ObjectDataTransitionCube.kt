/*
 * Prepares a cube transition between two photos. init stores its arguments in the base fields and
 * allocates four offscreen bitmaps with canvases, each the size of the transition canvas. It also
 * builds, for each photo, a copy with a fading mirror image below it. clearCanvas resets the
 * scratch canvases between uses and leaves canvasTmp opaque black. init logs how long this
 * preparation took.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionCube : BaseObjectDataTransition() {

    val easingInterpolator: EasingInterpolator = EasingInterpolator(Ease.LINEAR)

    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmpScale: Bitmap? = null

    /**
     * Vertically flipped copies of each photo, and the composites 1.2 times the canvas height that
     * carry them; all four are filled in init.
     */
    var reflectionImage: Bitmap? = null
    var bitmapWithReflection: Bitmap? = null
    var reflectionImage1: Bitmap? = null
    var bitmapWithReflection1: Bitmap? = null

    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmpScale: Canvas? = null

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmpScale?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // This is drawn after the clear with the default source-over mode, so canvasTmp ends fully
        // opaque black while the other three canvases stay transparent.
        canvasTmp?.drawColor(Color.BLACK)
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val timeStart = System.currentTimeMillis()
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange

        // canvasTransition must be non-null or the !! throws; all four bitmaps take its width and
        // height.
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp2 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpScale = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmpScale = Canvas(bitmapTmpScale!!)


        val width = canvasTransition.width
        val height = canvasTransition.height
        val border = 0
        val matrix = Matrix()
        // A y scale of -1 mirrors the image top to bottom when createBitmap applies the matrix.
        matrix.preScale(1f, -1f)

        // Takes the top-left width × height region of bitmapFirst, so the photo must be at least
        // as large as the canvas or createBitmap throws IllegalArgumentException.
        reflectionImage = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            width,
            height,
            matrix,
            false
        )

        // Bitmap holding the image with room for its reflection below
        bitmapWithReflection = Bitmap.createBitmap(
            width,
            (1.2f * height).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // Layout with height 1000: the photo fills rows 0 to 999, a black gap fills 1000 to 1009,
        // and the reflection starts at 1010 and is cut off at the bitmap bottom, 1200. Only its
        // first 190 rows show, which are the mirrored bottom of the photo.
        val canvas = Canvas(bitmapWithReflection!!)
        val defaultPaint = Paint()
        defaultPaint.color = Color.BLACK
        // Black gap between the image and its reflection
        canvas.drawRect(
            0f,
            border.toFloat() + height,
            width.toFloat(),
            height.toFloat() + border + 10,
            defaultPaint
        )

        //Draw the reflection.
        canvas.drawBitmap(reflectionImage!!, 0f, height.toFloat() + 10, Paint())
        canvas.drawBitmap(bitmapFirst, 0f, 0f, Paint())
        //Create a shader that is a linear gradient that covers the reflection.
        val paint = Paint()
        // DST_IN keeps what is already drawn, scaled by this gradient's alpha. The alpha runs from
        // 0x70 at y = height down to 0 at the composite bottom plus 10. With height 1000 that is y
        // 1000 to 1210, so the last visible row, 1199, keeps about 5% of 0x70.
        val shader: Shader = LinearGradient(
            0f,
            height.toFloat(),
            0f,
            bitmapWithReflection!!.height.toFloat() + 10,
            0x70ffffff,
            0x00ffffff,
            Shader.TileMode.CLAMP
        )

        //Set the paint to use this shader (linear gradient).
        paint.setShader(shader)
        //Set the Transfer mode to be porter duff and destination in.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))
        //Draw a rectangle using the paint with our linear gradient.
        canvas.drawRect(
            0f,
            height.toFloat() + border,
            width.toFloat(),
            bitmapWithReflection!!.height.toFloat() + 10,
            paint
        )

        /////// bitmap 1
        reflectionImage1 = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            width,
            height,
            matrix,
            false
        )

        // Bitmap holding the second image with room for its reflection below
        bitmapWithReflection1 = Bitmap.createBitmap(
            width,
            (height * 1.2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // Builds the same layout for the second photo, reusing defaultPaint and matrix.
        val canvas1 = Canvas(bitmapWithReflection1!!)
        // Black gap between the image and its reflection
        canvas1.drawRect(
            0f,
            border.toFloat() + height,
            width.toFloat(),
            height.toFloat() + border + 10,
            defaultPaint
        )

        //Draw the reflection.
        canvas1.drawBitmap(reflectionImage1!!, 0f, height.toFloat() + 10, Paint())
        canvas1.drawBitmap(bitmapSecond, 0f, 0f, Paint())
        // Reuses paint and takes the rect bottom from bitmapWithReflection. The fade therefore
        // lands in the same rows as for the first photo only while both composites share a height.
        canvas1.drawRect(
            0f,
            height.toFloat() + border,
            width.toFloat(),
            bitmapWithReflection!!.height.toFloat() + 10,
            paint
        )

        // Elapsed milliseconds since timeStart, written to the debug log.
        val timeEnd = System.currentTimeMillis() - timeStart
        val TAG = "ObjectDataTransitionCube"
        Log.d(TAG, "ObjectDataTransitionCube Time = $timeEnd")
    }
}
