/*
 * Prepares the frames for an "open" transition. The outgoing frame is split into a left half and a
 * right half, and the incoming frame is drawn above an upside-down copy of itself that fades out.
 * init allocates every working bitmap and canvas from the transition canvas size, so it must run
 * before clearCanvas has any effect; until then clearCanvas's safe calls do nothing.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionOpen : BaseObjectDataTransition() {

    /**
     * bitmapTmp and bitmapTmp1 are the width by twice the height, the same size as
     * bitmapWithReflection, so a frame plus its reflection fits in them.
     */
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapFirst1: Bitmap? = null
    var bitmapFirst1Draw: Bitmap? = null
    var bitmapFirst2: Bitmap? = null
    var bitmapFirst2Draw: Bitmap? = null
    var bitmapWithReflection: Bitmap? = null
    var reflectionImage: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasFirst1: Canvas? = null
    var canvasFirst2: Canvas? = null
    var canvasFirst1Draw: Canvas? = null
    var canvasFirst2Draw: Canvas? = null
    var canvasReflection: Canvas? = null
    val easingInterpolator: EasingInterpolator = EasingInterpolator(Ease.LINEAR)
    var matrixReflection: Matrix? = null
    var matrixFirst2: Matrix? = null
    var matrixFirst1: Matrix? = null
    var matrixMirror: Matrix? = null

    /**
     * Wipes the two temporary buffers and the two half-draw buffers to transparent, then fills
     * bitmapTmp opaque black, which is its final state. The split halves and the reflection bitmap
     * are not touched.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasFirst1Draw?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasFirst2Draw?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(0xFF000000.toInt())
    }


    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null; a null throws
        // NullPointerException here or further down.
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        bitmapWithReflection =
            Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888)
        // Halving uses integer division. A width of 1081 gives halves 540 wide, while the
        // right-hand source strip (540 to 1081) is 541 wide and gets scaled into a 540-wide
        // buffer.
        bitmapFirst1 = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapFirst1Draw = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapFirst2 = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapFirst2Draw = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapTmp = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasFirst1 = Canvas(bitmapFirst1!!)
        canvasFirst2 = Canvas(bitmapFirst2!!)
        canvasFirst1Draw = Canvas(bitmapFirst1Draw!!)
        canvasFirst2Draw = Canvas(bitmapFirst2Draw!!)
        canvasReflection = Canvas(bitmapWithReflection!!)
        matrixReflection = Matrix()
        matrixFirst2 = Matrix()
        matrixFirst1 = Matrix()
        matrixMirror = Matrix()
        // Left half of the first bitmap goes to bitmapFirst1, right half to bitmapFirst2
        canvasFirst1!!.drawBitmap(bitmapFirst!!, 0f, 0f, null)
        val src = RectF(
            (width / 2).toFloat(),
            0f,
            canvasTransition.width.toFloat(),
            bitmapFirst.height.toFloat()
        )
        val dest = RectF(
            0f,
            0f,
            bitmapFirst2!!.width.toFloat(),
            bitmapFirst.height.toFloat()
        )
        // The Rect rounded out from src selects the right half of bitmapFirst and draws it at
        // bitmapFirst2's origin.
        canvasFirst2!!.drawBitmap(bitmapFirst, Rect().apply { src.roundOut(this) }, dest, null)

        // The negative y scale makes createBitmap flip its source upside down.
        matrixMirror!!.preScale(1.0f, -1.0f)

        canvasTmp!!.drawColor(0xFF000000.toInt())


        val paint = Paint()
        paint.color = 0xFF000000.toInt()
        // bitmapSecond must be at least width by height, or createBitmap throws
        // IllegalArgumentException.
        reflectionImage = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            width,
            height,
            matrixMirror,
            false
        )

        // This opaque black band, from row height to height+10, forms the gap between the image
        // and its reflection.
        canvasReflection!!.drawRect(
            0f,
            height.toFloat(),
            width.toFloat(),
            (height + 10).toFloat(),
            paint
        )


        val reflectionGap = 10

        // Second bitmap on top, its mirrored copy below the gap, then faded out with a gradient
        canvasReflection!!.drawBitmap(
            reflectionImage!!,
            0f,
            (height + reflectionGap).toFloat(),
            Paint()
        )
        // The original goes into the top half, rows 0 to height, above the gap.
        canvasReflection!!.drawBitmap(bitmapSecond, 0f, 0f, Paint())

        // With a height of 1000 the gradient runs from y 1000 to y 2010, fading alpha from 0x70
        // (112 of 255) to 0. The bitmap ends at row 2000, so the last 10 rows of the mirrored copy
        // fall outside it.
        val shader = LinearGradient(
            0f,
            canvasTransition.height.toFloat(),
            0f,
            (bitmapWithReflection!!.height + reflectionGap).toFloat(),
            0x70FFFFFF,
            0x00FFFFFF,
            Shader.TileMode.CLAMP
        )
        val paint1 = Paint()
        paint1.shader = shader
        // DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's
        // alpha. The gap band and the reflection fade toward transparent, and the gradient's white
        // adds no colour.
        paint1.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvasReflection!!.drawRect(
            0f,
            height.toFloat(),
            width.toFloat(),
            (bitmapWithReflection!!.height + reflectionGap).toFloat(),
            paint1
        )
    }

}
