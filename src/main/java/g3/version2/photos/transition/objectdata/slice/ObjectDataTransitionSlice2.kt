/*
 * Splits two frame-sized photos into upper and lower halves and joins them side by side on two
 * strips, each twice the frame width, for a slice transition. init sizes every buffer from the
 * transition canvas and copies the halves of bitmapFirst and bitmapSecond into the half-height
 * bitmaps. It then joins those halves into bitmapTmp1 and bitmapTmp2. clearCanvas wipes the strips
 * and bitmapTmpOrigin so they can be redrawn, and it skips any canvas that is still null.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import androidx.core.graphics.toRect

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice2 : BaseObjectDataTransition() {
    /**
     * Half-height copies of the photos: First1 and Second1 hold the upper halves, First2 and
     * Second2 the lower halves.
     */
    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null
    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null
    /**
     * Strips two frames wide, so a 1080x1920 frame gives 2160x960 strips; a frame-wide window at x
     * offset 0 or 1080 shows exactly one photo's half.
     */
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmpBlur: Bitmap? = null
    var bitmapTmpOrigin: Bitmap? = null
    var canvasF1: Canvas? = null
    var canvasF2: Canvas? = null
    var canvasS1: Canvas? = null
    var canvasS2: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasOrigin: Canvas? = null
    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        val paintDefault = AppUtil.paintDefault
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null, since the !! operators
        // throw otherwise.
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        paint.isAntiAlias = true
        bitmapTmpOrigin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Integer division drops the odd row, so a 1081-high frame gives 540-high halves.
        bitmapTmpFirst1 = Bitmap.createBitmap(width, height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpFirst2 = Bitmap.createBitmap(width, height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond1 = Bitmap.createBitmap(width, height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond2 = Bitmap.createBitmap(width, height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(width + width, height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(width + width, height / 2, Bitmap.Config.ARGB_8888)
        canvasOrigin = Canvas(bitmapTmpOrigin!!)
        canvasF1 = Canvas(bitmapTmpFirst1!!)
        canvasF2 = Canvas(bitmapTmpFirst2!!)
        canvasS1 = Canvas(bitmapTmpSecond1!!)
        canvasS2 = Canvas(bitmapTmpSecond2!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()
        // The target is only height/2 tall, so drawing at the origin keeps just the upper half of
        // the photo.
        canvasF1!!.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
        // The source rectangle is in frame coordinates, so it selects the lower half only when
        // bitmapFirst has the frame's size; that half is then scaled into the whole half bitmap.
        canvasF2!!.drawBitmap(bitmapFirst, RectF(
            0f,
            height / 2f,
            width.toFloat(),
            height.toFloat()
        ).toRect(),
            RectF(
                0f,
                0f,
                bitmapTmpFirst2!!.width.toFloat(),
                bitmapTmpFirst2!!.height.toFloat()
            ), paintDefault
        )
        canvasS1!!.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)
        canvasS2!!.drawBitmap(bitmapSecond,
                RectF(
                        0f,
                        height / 2f,
                        width.toFloat(),
                        height.toFloat()).toRect(),
                RectF(
                        0f,
                        0f,
                        bitmapTmpFirst2!!.width.toFloat(),
                        bitmapTmpFirst2!!.height.toFloat()
                ),
                paintDefault)

        // Upper strip: the first photo's upper half on the left, the second photo's on the right
        // at x = width.
        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paintDefault)
        canvasTmp1!!.drawBitmap(bitmapTmpSecond1!!, bitmapTmpFirst1!!.width.toFloat(), 0f, paintDefault)
        // The lower strip is mirrored: the second photo's lower half on the left, the first
        // photo's on the right.
        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, paintDefault)
        canvasTmp2!!.drawBitmap(bitmapTmpFirst2!!, bitmapTmpFirst1!!.width.toFloat(), 0f, paintDefault)
    }

    /**
     * Clears to transparent pixels with CLEAR mode; the four half bitmaps keep their content.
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
}
