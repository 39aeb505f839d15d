/*
 * Reveals the text with a sweep around the canvas center. All rows are drawn into an offscreen
 * bitmap, a pie sector of that bitmap is erased, and the result is drawn onto the sticker's
 * canvas. The sector starts at twelve o'clock, and its sweep runs from -360 to 0 degrees over the
 * in range with the model's ease. So the text starts fully hidden and ends fully shown. The
 * offscreen bitmap and canvas belong to the object, are rebuilt on a size change and are cleared
 * on every call.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInClockWipe {

    /**
     * Drawing a transparent source in SRC_IN mode leaves every covered pixel fully transparent, so
     * this paint erases.
     */
    fun getPaintRectF():Paint{
        val mPaintRect = Paint()
        mPaintRect.isAntiAlias = true
        mPaintRect.color = Color.TRANSPARENT
        mPaintRect.style = Paint.Style.FILL
        mPaintRect.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        return mPaintRect
    }

    /**
     * initBitmapCanvasTmp must run first; otherwise bitmapTmp is null and this throws.
     */
    private fun drawBitmapResult(canvas: Canvas) {
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * The JVM name keeps this property's getter from clashing with getPaintRect below.
     */
    @get:JvmName("paintRectValue")
    val paintRect = getPaintRectF()
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    private val oval = RectF()

    /**
     * A size change drops both so they are rebuilt together. The clear at the end removes the
     * previous frame's text.
     */
    private fun initBitmapCanvasTmp(canvas: Canvas) {
        if (bitmapTmp != null && (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height)) {
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp =
            bitmapTmp ?: Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        canvasTmp = canvasTmp ?: bitmapTmp?.let { Canvas(it) }
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val widthCanvas = canvas.width
        val heightCanvas = canvas.height

        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame

        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeIn = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(easeIn)

        var pyTmpAll = itemSticker.pyOfRowText
        val heightOfText = itemSticker.itemStickerData.textHeightOneLine

        initBitmapCanvasTmp(canvas)
        for (text in itemSticker.itemStickerData.listText) {
            //get px text
            val pxTextTmp = itemSticker.getPxOfRowText(text,textPaint)


            //draw text shadow
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            canvasTmp?.drawText(text, pxTextTmp!!, pyTmpAll, textPaintDrawShadow)


            //draw text stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                //draw text stroke
                val textPaintStroke = itemSticker.textPaintStroke
                canvasTmp?.drawText(text, pxTextTmp, pyTmpAll, textPaintStroke)
            }

            //select paint of text
            textPaint = itemSticker.getTextPaintFill(pyTmpAll)


            //text fill
            //draw text fill
            canvasTmp?.drawText(text, pxTextTmp, pyTmpAll, textPaint)
            //update pyTmp
            pyTmpAll += heightOfText
        }

        // When the eased progress is halfway, the sweep is -180. That wedge runs counterclockwise
        // from the top to the bottom and erases the left half around the center.
        val degreeTmp = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameIn, animTextModel.endIndexFrameIn,
            -360f, 0f, easingInterpolator
        )

        /*oval arc*/
        oval.left = -widthCanvas.toFloat()
        // With the edges set here the oval is centered on the canvas and three times its width and
        // height, so the erased wedge reaches every corner.
        oval.top = -heightCanvas.toFloat()
        oval.right = widthCanvas.toFloat() * 2f
        oval.bottom = heightCanvas.toFloat() * 2f

        //clear the arc region with a transparent paint in SRC_IN mode; a blur that the fade wipes
        // or the open animation left on this shared paint is dropped first
        paintRect.maskFilter = null
        // A negative sweep runs counterclockwise from the top, the -90 start angle.
        canvasTmp?.drawArc(oval, -90f, degreeTmp, true, paintRect)

        //draw bitmap
        drawBitmapResult(canvas)
    }

    /**
     * Returns the same instance as paintRect, so callers who change it change the wipe.
     */
    fun getPaintRect():Paint{
        return paintRect
    }
}
