/*
 * Stacks two frame-sized photos into one double-height bitmap and cuts it into three vertical
 * columns, each a third of the frame wide, for a slice transition. init draws bitmapFirst on top
 * and bitmapSecond below it in bitmapTmpOrigin. It then copies one column into each of bitmapTmp1
 * to bitmapTmp3. clearCanvas erases all four buffers and skips any canvas that is still null.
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

class ObjectDataTransitionSlice3 : BaseObjectDataTransition() {
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null
    var bitmapTmpOrigin: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null
    var canvasOrigin: Canvas? = null
    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null
    var matrixTmp3: Matrix? = null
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
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        paint.isAntiAlias = true
        // A 1080x1920 frame gives a 1080x3840 bitmap here, and each column below is 360x3840.
        bitmapTmpOrigin = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888)
        // Integer division drops any remainder, so a 1000-wide frame gives 333-wide columns.
        bitmapTmp1 = Bitmap.createBitmap(width / 3, height + height, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(width / 3, height + height, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(width / 3, height + height, Bitmap.Config.ARGB_8888)
        canvasOrigin = Canvas(bitmapTmpOrigin!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()
        matrixTmp3 = Matrix()
        if (canvasOrigin != null) {
            // bitmapFirst and bitmapSecond must be non-null, since the !! operators throw
            // otherwise.
            canvasOrigin!!.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
        }
        if (canvasOrigin != null) {
            // The second photo starts one frame height down, so a frame-high window over a column
            // shows the first photo at offset 0 and the second at offset height.
            canvasOrigin!!.drawBitmap(bitmapSecond!!, 0f, height.toFloat(), paintDefault)
        }
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapTmpOrigin!!, 0f, 0f, paintDefault)
        }
        if (canvasTmp2 != null) {
            // Shifting the source left by one third puts the middle column at the canvas origin;
            // at width 1080 the offsets are -360 here and -720 for the third column.
            canvasTmp2!!.drawBitmap(bitmapTmpOrigin!!, -width / 3f, 0f, paintDefault)
        }
        if (canvasTmp3 != null) {
            canvasTmp3!!.drawBitmap(bitmapTmpOrigin!!, -width / 3f * 2, 0f, paintDefault)
        }
    }

    fun clearCanvas() {
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasTmp3 != null) {
            canvasTmp3!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasOrigin != null) {
            canvasOrigin!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }
}
