/*
 * Cuts the two photos into four mixed strips in init; each strip is a separate bitmap whose parts
 * come from different photos. Every strip is painted by drawing a whole photo at an offset, so the
 * strip's bounds crop that photo, and the second draw overwrites the part it covers. A
 * canvas-sized bitmapTmpOrigin is allocated empty, and clearCanvas wipes all five bitmaps.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice8 : BaseObjectDataTransition() {
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null
    var bitmapTmp4: Bitmap? = null
    var bitmapTmpOrigin: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null
    var canvasTmp4: Canvas? = null
    var canvasTmpOrigin: Canvas? = null
    var matrixTmp1: Matrix? = null
    var matrixOrigin: Matrix? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        val paint2 = AppUtil.getPaintDefault()

        // The sizes are Ints, so w/2 rounds down; for w=1080 and h=1920 the strips are 542x1920,
        // two of 1082x960, and 540x1921.
        var widthCanvas = canvasTransition!!.width
        var heightCanvas = canvasTransition.height

        paint.isAntiAlias = true

        bitmapTmpOrigin = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)

        bitmapTmp1 = Bitmap.createBitmap((widthCanvas / 2) + 2, heightCanvas, Bitmap.Config.ARGB_8888)

        bitmapTmp2 = Bitmap.createBitmap(widthCanvas + 2, (heightCanvas / 2), Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(widthCanvas + 2, (heightCanvas / 2), Bitmap.Config.ARGB_8888)

        bitmapTmp4 = Bitmap.createBitmap((widthCanvas / 2), heightCanvas + 1, Bitmap.Config.ARGB_8888)


        canvasTmpOrigin = Canvas(bitmapTmpOrigin!!)

        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        canvasTmp4 = Canvas(bitmapTmp4!!)

        matrixTmp1 = Matrix()

        // Left strip, two pixels wider than half: its top half shows the first photo's top-left
        // corner, and the second photo drawn at y = h/2 replaces the bottom half with its own top
        // rows.
        canvasTmp1?.drawBitmap(bitmapFirst!!, 0f, 0f, paint2)
        canvasTmp1?.drawBitmap(bitmapSecond!!, 0f, heightCanvas.toFloat() / 2, paint2)

        // Top strip: the second photo's top half, then the first photo shifted left by w/2 + 2
        // covers the left part with the first photo's columns from w/2 + 2 onward.
        canvasTmp2?.drawBitmap(bitmapSecond!!, 0f, 0f, paint2)
        canvasTmp2?.drawBitmap(bitmapFirst!!, -widthCanvas.toFloat() / 2 - 2, 0f, paint2)

        // Bottom strip: both photos are raised by h/2, so only their bottom halves land in it; the
        // first starts at x = w/2 + 2, which leaves the second photo's bottom-left visible on the
        // left.
        canvasTmp3?.drawBitmap(bitmapSecond!!, 0f, -heightCanvas.toFloat() / 2, paint2)
        canvasTmp3?.drawBitmap(bitmapFirst!!, widthCanvas.toFloat() / 2 + 2, -heightCanvas.toFloat() / 2, paint2)

        // Right strip: the second photo's right half fills it, then the first photo raised by h/2
        // + 1 overwrites the top with its bottom-right quarter; for h=1920 that covers rows 0 to
        // 958.
        canvasTmp4?.drawBitmap(bitmapSecond!!, -widthCanvas.toFloat() / 2, 0f, paint2)
        canvasTmp4?.drawBitmap(bitmapFirst!!, -widthCanvas.toFloat() / 2, -heightCanvas.toFloat() / 2 - 1, paint2)
    }

    /**
     * After this call the strips are empty until init draws them again; before init, every canvas
     * is null and each call is skipped.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp3?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp4?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmpOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
