/*
 * Prepares a slice transition by placing the second and first images side by side on one
 * double-width bitmap. It then copies that bitmap into three horizontal strips, each a third of
 * the canvas height. The strips, their canvases and three matrices are kept as fields for later
 * drawing, and clearCanvas wipes all four canvases. Every field stays null until init runs.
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

class ObjectDataTransitionSlice4 : BaseObjectDataTransition() {

    /**
     * Strip bitmaps, each 2*width by height/3 using integer division; init fills them from the
     * top, middle and bottom thirds of bitmapTmpOrigin.
     */
    var bitmapTmp1 : Bitmap?= null
    var bitmapTmp2 : Bitmap?= null
    var bitmapTmp3 : Bitmap?= null
    var matrixTmp1 : Matrix?= null
    var matrixTmp2 : Matrix?= null
    var matrixTmp3 : Matrix?= null
    var canvasTmp1 : Canvas?= null
    var canvasTmp2 : Canvas?= null
    var canvasTmp3 : Canvas?= null
    var canvasOrigin : Canvas? = null
    var bitmapTmpOrigin : Bitmap? = null

    /**
     * CLEAR mode replaces pixels with full transparency instead of blending over them, and
     * canvases that are still null before init are skipped.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp3?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(itemPhoto: ItemPhoto, typeTransition : String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange : Boolean) {
        val paint = Paint()
        val paintDefault = AppUtil.getPaintDefault()
        // The !! operators throw if canvasTransition, bitmapFirst or bitmapSecond is null, and the
        // canvas size sets the size of every buffer.
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        paint.isAntiAlias = true
        bitmapTmpOrigin = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(width *2, height/3 , Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(width *2, height/3, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(width *2, height/3, Bitmap.Config.ARGB_8888)
        canvasOrigin = Canvas(bitmapTmpOrigin!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()
        matrixTmp3 = Matrix()
        // Second image on the left half, first image on the right half
        canvasOrigin?.drawBitmap(bitmapSecond!!,0f , 0f, paintDefault)
        canvasOrigin?.drawBitmap(bitmapFirst!!, width.toFloat(), 0f, paintDefault)
        // Split the combined image into three horizontal strips
        canvasTmp1?.drawBitmap(bitmapTmpOrigin!!, 0f, 0f , paintDefault)
        // Negative offsets shift the combined image up so each strip gets its own band: for height
        // 900, strip 2 gets rows 300 to 599 and strip 3 gets rows 600 to 899.
        canvasTmp2?.drawBitmap(bitmapTmpOrigin!!, 0f, -height / 3f , paintDefault)
        canvasTmp3?.drawBitmap(bitmapTmpOrigin!!, 0f, -height / 3f* 2, paintDefault)
    }

}
