/*
 * Splits two photos, each sized to the transition canvas, into left and right halves and stacks
 * those halves into two tall strips for a slice transition. init allocates every bitmap and canvas
 * from the transition canvas size, so it must run before the strips are used or clearCanvas has
 * anything to erase. The four slice bitmaps hold the halves, and the strips combine them: one has
 * the first photo on top, the other has the second photo on top. clearCanvas erases only the two
 * strips and the full-size origin buffer.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice1 : BaseObjectDataTransition() {


    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null

    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null

    var canvasF1: Canvas? = null
    var canvasF2: Canvas? = null
    var canvasS1: Canvas? = null
    var canvasS2: Canvas? = null

    var canvasTmp2: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasOrigin: Canvas? = null

    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmpOrigin: Bitmap? = null

    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null

    var bitmapTmpBlur: Bitmap? = null

    /**
     * Erases with PorterDuff CLEAR, which sets every pixel to transparent rather than painting
     * over it; a canvas is skipped while it is still null before init. The strips built by init
     * are lost, while the four half-width slices keep their content.
     */
    fun clearCanvas() {
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        if (canvasTmp2 != null) {
            canvasTmp2!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        if (canvasOrigin != null) {
            canvasOrigin!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String,
        bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        val paintDefault = AppUtil.getPaintDefault()
        val width = canvasTransition!!.width
        val height = canvasTransition.height

        paint.isAntiAlias = true

        // All buffers use ARGB_8888, which keeps an alpha channel so cleared areas stay
        // transparent. Slices are width / 2 wide by integer division, so for width 1081 each slice
        // is 540 pixels wide.
        bitmapTmpOrigin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapTmpFirst1 =
            Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapTmpFirst2 =
            Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond1 =
            Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond2 =
            Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        // Each strip is half the canvas width and twice its height, which gives room for two
        // slices stacked vertically.
        bitmapTmp1 =
            Bitmap.createBitmap(width / 2, height + height, Bitmap.Config.ARGB_8888)
        bitmapTmp2 =
            Bitmap.createBitmap(width / 2, height + height, Bitmap.Config.ARGB_8888)

        canvasOrigin = Canvas(bitmapTmpOrigin!!)

        canvasF1 = Canvas(bitmapTmpFirst1!!)
        canvasF2 = Canvas(bitmapTmpFirst2!!)
        canvasS1 = Canvas(bitmapTmpSecond1!!)
        canvasS2 = Canvas(bitmapTmpSecond2!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)


        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()


        // Left half of each photo lands in the "1" slice, right half in the "2" slice
        canvasF1!!.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
        // The source area is the right half of the photo. roundOut widens fractional edges
        // outward, so for width 1081 the left edge at 540.5 becomes 540, and the 541-pixel span is
        // scaled into the 540-pixel slice.
        val t = RectF(
            width.toFloat() / 2, 0f, width.toFloat(),
            height.toFloat()
        )
        val rectSource =
            RectF(0f, 0f, bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat())
        canvasF2!!.drawBitmap(
            bitmapFirst,
            Rect().apply { t.roundOut(this) },
            rectSource,
            paintDefault
        )

        canvasS1!!.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)

        val t2 = RectF(
            width.toFloat() / 2, 0f, width.toFloat(),
            height.toFloat()
        )
        // The destination is sized from bitmapTmpFirst2, but all four slices share the same
        // dimensions, so it exactly covers bitmapTmpSecond2.
        val rectSource2 = RectF(
            0f, 0f, bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
        )

        canvasS2!!.drawBitmap(
            bitmapSecond,
            Rect().apply { t2.roundOut(this) },
            rectSource2,
            paintDefault
        )

        // Strip 1 holds the first photo's left half in the top height rows and the second photo's
        // left half below it, starting at y = height.
        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paintDefault)
        canvasTmp1!!.drawBitmap(
            bitmapTmpSecond1!!, 0f,
            bitmapTmpFirst1!!.height.toFloat(), paintDefault
        )

        // Strip 2 reverses the order: the second photo's right half is on top and the first
        // photo's right half is below, so the two strips pair opposite photos at each position.
        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, paintDefault)
        canvasTmp2!!.drawBitmap(
            bitmapTmpFirst2!!, 0f,
            bitmapTmpFirst1!!.height.toFloat(), paintDefault
        )
    }


}
