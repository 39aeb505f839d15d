/*
 * Composes the two transition frames, in init, into two 2w×2h mirrored mosaics and allocates a w×h
 * bitmapOrigin surface. Every vertical flip goes through the one reused matrix. The mosaics are
 * drawn through private canvases, while clearCanvas wipes the origin surface. The getters and
 * setters expose the same fields, so callers must run init before reading any of them.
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

class ObjectDataTransitionSlice9 : BaseObjectDataTransition() {
    @JvmField var bitmapTmp : Bitmap?=null
    @JvmField var bitmapTmp1 : Bitmap?=null
    @JvmField var bitmapOrigin : Bitmap?=null
    private var canvasTmp : Canvas?=null
    private var canvasTmp1 : Canvas?=null
    @JvmField var canvasOrigin : Canvas?=null
    @JvmField var matrixTmp1 : Matrix?=null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val mPaint = AppUtil.getPaintDefault()

        // Throws if canvasTransition is null; w and h become the quadrant size of both mosaics.
        val w = canvasTransition!!.width
        val h = canvasTransition.height

        bitmapTmp = Bitmap.createBitmap(w*2, h*2, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(w*2, h*2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasOrigin = Canvas(bitmapOrigin!!)

        matrixTmp1=Matrix()

        canvasTmp?.drawBitmap(bitmapFirst!!, w.toFloat(),0F, mPaint)
        canvasTmp?.drawBitmap(bitmapSecond!!, 0F,h.toFloat(), mPaint)

        // Pivoting the scale on the w×h centre gives y' = h - y, so the flipped frame lands in the
        // top-left quadrant; canvasTmp ends as flipped second | first over second | empty
        // bottom-right.
        matrixTmp1!!.setTranslate(0F,0F)
        matrixTmp1!!.preScale(1F,-1F,(bitmapOrigin!!.width/2F),bitmapOrigin!!.height/2F)
        canvasTmp?.drawBitmap(bitmapSecond!!,matrixTmp1!!, mPaint)
        // Rebuilds the same flip so canvasTmp1 gets its flipped first frame in the top-left; each
        // set call replaces the previous transform, so nothing accumulates.
        matrixTmp1!!.setTranslate(0F,0F)
        matrixTmp1!!.preScale(1F,-1F,(bitmapOrigin!!.width/2F),bitmapOrigin!!.height/2F)

        canvasTmp1?.drawBitmap(bitmapFirst!!,0F,h.toFloat(), mPaint)
        canvasTmp1?.drawBitmap(bitmapFirst!!,matrixTmp1!!, mPaint)
        canvasTmp1?.drawBitmap(bitmapSecond!!,w.toFloat(), 0F, mPaint)

        // Translating by (w, h) before the flip maps x to x + w and y to 2h - y; with h = 1920,
        // for example, row 0 goes to 3840. This fills the bottom-right quadrant, so canvasTmp1
        // ends as flipped first | second over first | flipped second.
        matrixTmp1!!.setTranslate(w.toFloat(),h.toFloat())
        matrixTmp1!!.preScale(1F,-1F,(bitmapOrigin!!.width/2F),bitmapOrigin!!.height/2F)
        canvasTmp1?.drawBitmap(bitmapSecond!!,matrixTmp1!!, mPaint)
    }

    /**
     * Erases every pixel of bitmapOrigin to transparent, since CLEAR ignores the colour and
     * blending; it does nothing before init.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
    fun getBitmapTmp(): Bitmap? {
        return bitmapTmp
    }
    fun getBitmapTmp1(): Bitmap? {
        return bitmapTmp1
    }
    fun getBitmapOrigin(): Bitmap? {
        return bitmapOrigin
    }
    fun getCanvasTmp(): Canvas? {
        return canvasTmp
    }
    fun getCanvasTmp1(): Canvas? {
        return canvasTmp1
    }
    fun getCanvasOrigin(): Canvas? {
        return canvasOrigin
    }
    fun getMatrixTmp1(): Matrix? {
        return matrixTmp1
    }
    /**
     * Setters swap only the reference and do not rebuild the matching canvas, so canvasTmp keeps
     * drawing into the bitmap made in init.
     */
    fun setBitmapTmp(bitmapTmp: Bitmap?) {
        this.bitmapTmp = bitmapTmp
    }
    fun setBitmapTmp1(bitmapTmp1: Bitmap?) {
        this.bitmapTmp1 = bitmapTmp1
    }
    fun setBitmapOrigin(bitmapOrigin: Bitmap?) {
        this.bitmapOrigin = bitmapOrigin
    }
    fun setCanvasTmp(canvasTmp: Canvas?) {
        this.canvasTmp = canvasTmp
    }
    fun setCanvasTmp1(canvasTmp1: Canvas?) {
        this.canvasTmp1 = canvasTmp1
    }
    fun setCanvasOrigin(canvasOrigin: Canvas?) {
        this.canvasOrigin = canvasOrigin
    }
    fun setMatrixTmp1(matrixTmp1: Matrix?) {
        this.matrixTmp1 = matrixTmp1
    }
}
