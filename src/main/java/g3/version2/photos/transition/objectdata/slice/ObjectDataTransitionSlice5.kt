/*
 * Builds two double-size tile bitmaps for a mirror slice transition. One holds the first image
 * centred, with a mirrored copy on each of its four sides. The other holds the second image turned
 * by two flips, with mirrored copies around it. Each copy is placed by resetting a matrix to a
 * translation and then pre-scaling it by -1 about the image centre, so the flip happens before the
 * move. bitmapOrigin gets a blank canvas, which clearCanvas empties.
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

class ObjectDataTransitionSlice5 : BaseObjectDataTransition() {

    /**
     * Reused for every mirrored copy; each setTranslate replaces the whole matrix, so the flips
     * from earlier copies don't add up.
     */
    var matrix = Matrix()
    var matrix1 = Matrix()
    var bitmapOrigin : Bitmap? = null
    var bitmapTmp1 : Bitmap? = null
    var bitmapTmp2 : Bitmap? = null
    var canvasOrigin : Canvas? = null
    var canvasTmp1 : Canvas? = null
    var canvasTmp2 : Canvas? = null

    /**
     * Only the origin canvas is cleared; the two tile canvases keep what init drew on them.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(itemPhoto: ItemPhoto, typeTransition : String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange : Boolean) {
        val paint = Paint()
        val paintDefault = AppUtil.getPaintDefault()
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        paint.isAntiAlias = true
        // Each buffer is 2*width by 2*height, so an image centred at (width/2, height/2) leaves a
        // half-image margin on every side for the mirrored copies.
        bitmapTmp1 = Bitmap.createBitmap(width *2, height*2 , Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(width *2, height*2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(width *2, height*2, Bitmap.Config.ARGB_8888)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasOrigin = Canvas(bitmapOrigin!!)
        matrix = Matrix()
        // First image in the centre, surrounded by mirrored copies on each side
        canvasTmp1?.drawBitmap(bitmapFirst!!, width/2f, height/2f , paintDefault)
        // Left mirror: the image is flipped horizontally in place, then moved to end one pixel
        // past the centre copy's left edge; for width 1000 it spans x -499 to 501, while the
        // centre copy spans 500 to 1500.
        matrix.setTranslate(1f - width/2f, height.toFloat()/2f )
        matrix.preScale(-1f,1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!,matrix,paintDefault)
        // Right mirror: for width 1000 it starts at x 1499, again overlapping the centre copy by
        // one pixel, and the buffer cuts it off at x 2000.
        matrix.setTranslate(width.toFloat()/ 2f +  width.toFloat() - 1f, height.toFloat()/2f )
        matrix.preScale(-1f,1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!,matrix ,paintDefault)
        // Top and bottom mirrors flip vertically and meet the centre copy exactly: for height 800
        // they cover y -400 to 400 and y 1200 to 2000.
        matrix.setTranslate(width.toFloat()/ 2f , -height.toFloat()/2f )
        matrix.preScale(1f,-1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!,matrix ,paintDefault)
        matrix.setTranslate(width.toFloat()/ 2f , height.toFloat()/2f + height.toFloat() )
        matrix.preScale(1f,-1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!,matrix ,paintDefault)



        // Second image flipped in the centre, with mirrored copies around it
        matrix1.setTranslate(width.toFloat()/2f , height.toFloat()/2f )
        // Flipping both axes about the centre turns the second image by 180 degrees. The
        // surrounding copies flip only one axis, so each one still mirrors the centre copy across
        // their shared edge.
        matrix1.preScale(-1f,-1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!,matrix1,paintDefault)
        matrix1.setTranslate(width.toFloat()/2f , -height.toFloat()/2f )
        matrix1.preScale(-1f,1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!,matrix1,paintDefault)
        matrix1.setTranslate(1f - width/2f, height.toFloat()/2f )
        matrix1.preScale(1f,-1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!,matrix1,paintDefault)
        matrix1.setTranslate(width.toFloat()/ 2f +  width.toFloat() - 1f, height.toFloat()/2f )
        matrix1.preScale(1f,-1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!,matrix1 ,paintDefault)
        matrix1.setTranslate(width.toFloat()/ 2f , height.toFloat()/2f + height.toFloat() )
        matrix1.preScale(-1f,1f, width.toFloat()/2f, height.toFloat()/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!,matrix1 ,paintDefault)
    }

}
