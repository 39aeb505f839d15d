/*
 * Builds two double-size mosaics, each tiled with the two photos and a vertically flipped copy of
 * the first photo, plus a canvas-sized origin buffer. init sizes every buffer from the transition
 * canvas and must run before clearCanvas has anything to erase. One Matrix is reused for both
 * flipped copies, and the two mosaics place the same tiles in opposite quadrants.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice10 : BaseObjectDataTransition() {

    var canvasTmp1: Canvas? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    var bitmapOrigin: Bitmap? = null

    var canvasOrigin: Canvas? = null

    var matrixTmp1: Matrix? = null

    /**
     * Only the origin buffer is cleared to transparent; the mosaics keep the tiles drawn by init.
     */
    fun clearCanvas() {
        if (canvasOrigin != null) {
            canvasOrigin!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String,
        bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paintDefault = AppUtil.getPaintDefault()
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        // The mosaics are twice the canvas in each dimension, which gives four quadrants of width
        // × height; for a 1080 × 1920 canvas each mosaic is 2160 × 3840.
        bitmapTmp = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasOrigin = Canvas(bitmapOrigin!!)
        matrixTmp1 = Matrix()
        // The first photo fills the top-left quadrant and the second photo the bottom-right
        // quadrant.
        if (canvasTmp != null) {
            canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
        }
        if (canvasTmp != null) {
            canvasTmp!!.drawBitmap(
                bitmapSecond!!, width.toFloat(), height.toFloat(),
                paintDefault
            )
        }
        // Vertically mirrored copy of the first photo below it
        if (matrixTmp1 != null) {
            // setTranslate replaces any earlier transform, and preScale makes the flip apply
            // first. Scaling y by -1 about height / 2 maps y to height − y, and the translation
            // then adds height, so a source row y lands at 2 × height − y. With height 1000, row 0
            // goes to 2000 and row 1000 goes to 1000, which fills the bottom-left quadrant.
            matrixTmp1!!.setTranslate(0f, height.toFloat())
        }
        if (matrixTmp1 != null) {
            matrixTmp1!!.preScale(
                1f, -1f, bitmapOrigin!!.width / 2f,
                bitmapOrigin!!.height / 2f
            )
        }
        if (canvasTmp != null) {
            canvasTmp!!.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintDefault)
        }
        // The second mosaic swaps the layout: the first photo goes bottom-right and the second
        // photo top-left.
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(
                bitmapFirst!!, width.toFloat(), height.toFloat(),
                paintDefault
            )
        }
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)
        }
        if (matrixTmp1 != null) {
            // Resetting with setTranslate keeps the earlier translation from stacking. The same
            // flip now maps row y to height − y and shifts x by width, so the flipped first photo
            // fills the top-right quadrant.
            matrixTmp1!!.setTranslate(width.toFloat(), 0f)
        }
        if (matrixTmp1 != null) {
            matrixTmp1!!.preScale(
                1f, -1f, bitmapOrigin!!.width / 2f,
                bitmapOrigin!!.height / 2f
            )
        }
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintDefault)
        }
    }
}
