/*
 * Builds the buffers for a switch transition between two photos. init sizes three scratch bitmaps,
 * each with its own canvas, to the transition canvas. For each photo it also makes a double-height
 * bitmap: the photo on top, a thin black band, then a mirrored copy that fades out. clearCanvas
 * wipes the scratch canvases back to the state init leaves them in. The quadratic ease-out and
 * ease-in interpolators are held as fields.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionSwitch : BaseObjectDataTransition() {
    /**
     * Copy of the first photo flipped on the Y axis and cropped to the transition canvas size.
     */
    var reflectionImage: Bitmap? = null
    /**
     * Twice the canvas height. Example with height 1000: the photo fills rows 0 to 999, the black
     * band fills 1000 to 1009, and the reflection starts at 1010, so its last 10 rows fall outside
     * the bitmap.
     */
    var bitmapWithReflection: Bitmap? = null
    var reflectionImage1: Bitmap? = null
    var bitmapWithReflection1: Bitmap? = null

    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasReflection: Canvas? = null
    var canvasReflection1: Canvas? = null
    var easingInterpolatorIn = EasingInterpolator(Ease.QUAD_OUT)
    var easingInterpolatorOut = EasingInterpolator(Ease.QUAD_IN)

    /**
     * Safe calls make this do nothing before init. Two canvases end fully transparent, and
     * canvasTmp ends opaque black, just as after init.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(android.graphics.Color.BLACK)
    }

    /**
     * The three bitmap arguments must be non-null, or the !! throws. Both photos must also be at
     * least as large as the canvas, because the crop starts at (0,0) with the canvas size.
     * itemPhoto, typeTransition and isBitmapDrawChange are not read here. Each call allocates
     * fresh bitmaps and canvases.
     */
    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        val widthTmp = canvasTransition!!.width
        val heightTmp = canvasTransition.height
        // This will not scale but will flip on the Y axis
        val matrix = Matrix()
        matrix.preScale(1f, -1f)
        bitmapTmp = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        reflectionImage = Bitmap.createBitmap(bitmapFirst!!, 0, 0, widthTmp, heightTmp, matrix, false)
        bitmapWithReflection = Bitmap.createBitmap(widthTmp, heightTmp * 2, Bitmap.Config.ARGB_8888)
        reflectionImage1 = Bitmap.createBitmap(bitmapSecond!!, 0, 0, widthTmp, heightTmp, matrix, false)
        bitmapWithReflection1 = Bitmap.createBitmap(widthTmp, heightTmp * 2, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasReflection = Canvas(bitmapWithReflection!!)
        canvasReflection1 = Canvas(bitmapWithReflection1!!)

        canvasTmp!!.drawColor(android.graphics.Color.BLACK)
        val defaultPaint = Paint()
        defaultPaint.color = android.graphics.Color.BLACK

        // Black band 10 px tall that separates the photo from its reflection.
        canvasReflection!!.drawRect(0F, heightTmp.toFloat(), widthTmp.toFloat(), (heightTmp + 10).toFloat(), defaultPaint)
        canvasReflection!!.drawBitmap(reflectionImage!!, 0F, (heightTmp + 10).toFloat(), Paint())
        canvasReflection!!.drawBitmap(bitmapFirst!!, 0F, 0F, Paint())

        val paint = Paint()
        // Create the linear shader with the given bottom and top, each associated with the
        // respective colors. Beyond its bounds the edge colors are clamped
        val linearShader = LinearGradient(0F, canvasTransition.height.toFloat(), 0F, bitmapWithReflection!!.height.toFloat() + 10, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP)
        // The gradient's alpha runs from 0x70 (112 of 255, about 44%) at the photo's bottom edge
        // to 0 past the end of the bitmap. DST_IN multiplies what is already drawn by that alpha,
        // so the band and the reflection fade downward.
        paint.shader = linearShader
        // We need to set the Xfermode as 'DST_IN'. This will ensure the bitmap is
        // visible where destination and source bitmap's intersect. In other areas, it
        // will be transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // Add the paint and rect to the canvas.
        canvasReflection!!.drawRect(0F, heightTmp.toFloat(), widthTmp.toFloat(), (bitmapWithReflection!!.height + 10).toFloat(), paint)

        // Repeats the layout for the second photo with the same gradient paint. The rectangle
        // height is taken from the first bitmap, which matches because both bitmaps use the canvas
        // dimensions.
        canvasReflection1!!.drawRect(0F, heightTmp.toFloat(), widthTmp.toFloat(), (heightTmp + 10).toFloat(), defaultPaint)
        canvasReflection1!!.drawBitmap(reflectionImage1!!, 0F, (heightTmp + 10).toFloat(), Paint())
        canvasReflection1!!.drawBitmap(bitmapSecond!!, 0F, 0F, Paint())
        // Add the paint and rect to the canvas.
        canvasReflection1!!.drawRect(0F, heightTmp.toFloat(), widthTmp.toFloat(), (bitmapWithReflection!!.height + 10).toFloat(), paint)
    }
}
