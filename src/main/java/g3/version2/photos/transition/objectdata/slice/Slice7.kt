/*
 * Prepares, in init, a canvas-size scratch surface and the radius that covers the canvas. It also
 * gives each transition frame a 2w×2h bitmap with the frame in the middle, bordered by mirrored
 * halves of itself. createBitmapCircle composites a frame through two concentric circles on a
 * full-canvas bitmap and centres the result on a bitmap of another size. It reads wCanvas, hcanvas
 * and paintDefault and dereferences paintXor, so init must run and that paint must be assigned
 * before it is called.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

import kotlin.math.sqrt

class Slice7 : BaseObjectDataTransition() {
    var paintDefault: Paint = AppUtil.getPaintDefault()
    private var paintXor: Paint? = null
    private var paintSrc: Paint? = null
     var wCanvas = 0
     var hcanvas = 0
     var radiusFull = 0.0
     var bitmapTmp: Bitmap? = null
     var canvasTmp: Canvas? = null
     var bitmapFirstNew: Bitmap? = null
     var bitmapSecondNew: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        wCanvas = canvasTransition!!.width
        hcanvas = canvasTransition.height
        val cx = wCanvas/2.0f
        val cy = hcanvas/2.0f
        bitmapTmp = Bitmap.createBitmap(wCanvas, hcanvas, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        // Twice the centre-to-corner distance, i.e. the full diagonal: 1080×1920 gives
        // 2·sqrt(540²+960²) ≈ 2202.9, so a circle of this radius about the centre covers every
        // pixel.
        radiusFull = sqrt((cx * cx + cy * cy).toDouble()) * 2


        // Each image is placed on a double-size canvas, surrounded by mirrored halves of itself
        this.bitmapFirstNew = Bitmap.createBitmap(wCanvas*2 , hcanvas*2 , Bitmap.Config.ARGB_8888)
        val canvasFirstNew = Canvas(bitmapFirstNew!!)
        this.bitmapSecondNew = Bitmap.createBitmap(wCanvas*2 , hcanvas*2 , Bitmap.Config.ARGB_8888)
        val canvasSecondNew = Canvas(bitmapSecondNew!!)




        val matrix1flipVer = Matrix()
        matrix1flipVer.setScale(1f, -1f)
        val matrix2flipHor = Matrix()
        matrix2flipHor.setScale(-1f, 1f)


        // Top and bottom halves are flipped about the horizontal axis and right and left halves
        // about the vertical one, using truncated w/2 and h/2. The frames must be at least
        // wCanvas×hcanvas or createBitmap throws IllegalArgumentException.
        val btmpOne1flipVer = Bitmap.createBitmap(bitmapFirst!!,0,0,wCanvas,(hcanvas*0.5).toInt(),matrix1flipVer,true)
        val btmpOne2flipVer = Bitmap.createBitmap(bitmapFirst,0,(hcanvas*0.5).toInt(),wCanvas,(hcanvas*0.5).toInt(),
            matrix1flipVer,true)
        val btmpOne1flipHor = Bitmap.createBitmap(bitmapFirst,(wCanvas*0.5).toInt(),0,(wCanvas*0.5).toInt(),hcanvas,
            matrix2flipHor,true)
        val btmpOne2flipHor = Bitmap.createBitmap(bitmapFirst,0,0,(wCanvas*0.5).toInt(),hcanvas, matrix2flipHor,true)

        val btmpTwo1flipVer = Bitmap.createBitmap(bitmapSecond!!,0,0,wCanvas,(hcanvas*0.5).toInt(),matrix1flipVer,true)
        val btmpTwo2flipVer = Bitmap.createBitmap(bitmapSecond,0,(hcanvas*0.5).toInt(),wCanvas,(hcanvas*0.5).toInt(),
            matrix1flipVer,true)
        val btmpTwo1flipHor = Bitmap.createBitmap(bitmapSecond,(wCanvas*0.5).toInt(),0,(wCanvas*0.5).toInt(),hcanvas,
            matrix2flipHor,true)
        val btmpTwo2flipHor = Bitmap.createBitmap(bitmapSecond,0,0,(wCanvas*0.5).toInt(),hcanvas, matrix2flipHor,true)

        // For a 1080×1920 canvas, the top strip spans y 0–960, the frame sits at (540, 960), the
        // bottom strip starts at y 2880, the left strip spans x 0–540 and the right strip starts
        // at x 1620. Each strip is the adjacent half mirrored, so its edge meets the frame as a
        // reflection, and the four w/2×h/2 corners stay transparent.
        canvasFirstNew!!.drawBitmap(btmpOne1flipVer!!, (wCanvas*0.5).toFloat(), 0f, paintDefault)
        canvasFirstNew!!.drawBitmap(bitmapFirst, (wCanvas*0.5).toFloat(), btmpOne1flipVer!!.height.toFloat(), paintDefault)
        canvasFirstNew!!.drawBitmap(btmpOne2flipVer!!,   (wCanvas*0.5).toFloat() , btmpOne1flipVer!!.height+hcanvas.toFloat(), paintDefault)
        canvasFirstNew!!.drawBitmap(btmpOne2flipHor!!, 0f, btmpOne1flipVer!!.height.toFloat(), paintDefault)
        canvasFirstNew!!.drawBitmap(btmpOne1flipHor!!, btmpOne2flipHor!!.width+wCanvas.toFloat(), btmpOne1flipVer!!.height.toFloat(), paintDefault)

        // Offsets reuse the first frame's strip sizes, which match because both sets are cut with
        // the same dimensions.
        canvasSecondNew!!.drawBitmap(btmpTwo1flipVer!!, (wCanvas*0.5).toFloat(), 0f, paintDefault)
        canvasSecondNew!!.drawBitmap(bitmapSecond, (wCanvas*0.5).toFloat(), btmpOne1flipVer!!.height.toFloat(), paintDefault)
        canvasSecondNew!!.drawBitmap(btmpTwo2flipVer!!,   (wCanvas*0.5).toFloat() , btmpOne1flipVer!!.height+hcanvas.toFloat(), paintDefault)
        canvasSecondNew!!.drawBitmap(btmpTwo2flipHor!!, 0f, btmpOne1flipVer!!.height.toFloat(), paintDefault)
        canvasSecondNew!!.drawBitmap(btmpTwo1flipHor!!, btmpOne2flipHor!!.width+wCanvas.toFloat(), btmpOne1flipVer!!.height.toFloat(), paintDefault)

    }

    /**
     * Returns a bitmap sized like bimapCircleTmp, whose pixels are not used. On a canvas-size
     * bitmap it draws a circle of radius rr in paintDefault, then one of radius rxor in paintXor,
     * then bitmapDraw with paintSrc. The result therefore depends on the transfer modes of those
     * paints.
     */
    private fun createBitmapCircle(bitmapDraw: Bitmap?, bimapCircleTmp: Bitmap?, rr: Float, rxor: Float): Bitmap {
        val wcircle: Int = bimapCircleTmp!!.getWidth()
        val hcircle: Int = bimapCircleTmp!!.getHeight()
        val btmp = Bitmap.createBitmap(wcircle, hcircle, Bitmap.Config.ARGB_8888)
        val canvastmp = Canvas(btmp)
        val btmpFull = Bitmap.createBitmap(wCanvas, hcanvas, Bitmap.Config.ARGB_8888)
        val canvasFull = Canvas(btmpFull)
        val cxFull = wCanvas / 2.0f
        val cyFull = hcanvas / 2.0f
        canvasFull.drawCircle(cxFull, cyFull, rr, paintDefault)
        canvasFull.drawCircle(cxFull, cyFull, rxor, paintXor!!)
        canvasFull.drawBitmap(bitmapDraw!!, 0f, 0f, paintSrc)
        // Aligns centres: wcircle 500 and wCanvas 1080 give 250 - 540 = -290, cropping the middle,
        // while a larger target leaves a transparent margin. btmpFull.width / 2 is integer
        // division, so an odd width drops half a pixel.
        canvastmp.drawBitmap(
            btmpFull, wcircle / 2.0f - btmpFull.width / 2, hcircle
                    / 2.0f - btmpFull.height / 2.0f, paintDefault
        )
        return btmp
    }
}
