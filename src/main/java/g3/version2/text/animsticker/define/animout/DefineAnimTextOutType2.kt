/*
 * Wipes text away with a soft-edged eraser that sweeps left to right over each line in turn. Each
 * call first clears a cached offscreen bitmap. It then draws each line's shadow, optional stroke
 * and fill onto that bitmap and erases a blurred rectangle whose right edge follows the eased
 * progress through that line's share of the out frames. The finished layer is copied onto the
 * sticker canvas once at the end. The bitmap, its canvas and the eraser paint are held by this
 * object and reused by every call.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutType2 {
    /**
     * Kept between calls and reallocated only when the sticker canvas size changes.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    /**
     * Built once by getPaintRect when the object is initialised; its mask filter is replaced for
     * every line.
     */
    private val paintRect = getPaintRect()

    fun drawAnimText(itemSticker:ItemSticker){
        val canvas = itemSticker.canvasBitmapAnim !!
        // The sweep spans 1.4 times the canvas width, centred on the canvas.
        val w = canvas.width.toFloat()*1.4f
        val h = canvas.height.toFloat()

        var textPaint = itemSticker.textPaint
        val indexFrame= itemSticker.indexFrame

        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeType = animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeType)


        if(bitmapTmp != null) {
            if (bitmapTmp!!.height != canvas.height || bitmapTmp!!.width != canvas.width) {
                bitmapTmp = null
                canvasTmp = null
            }
        }
        bitmapTmp = bitmapTmp?: Bitmap.createBitmap(canvas.width,canvas.height,Bitmap.Config.ARGB_8888)
        canvasTmp = canvasTmp?:bitmapTmp?.let {
            Canvas(
                it
            )
        }
        // The bitmap still holds the previous call's pixels, so it is cleared before drawing.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)


        var currentY = itemSticker.pyOfRowText



        // Integer division gives each line an equal share of the out frames; listText must not be
        // empty, or this divides by zero.
        val framesOfOneLine = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/ itemSticker.itemStickerData.listText.size

        for((index_line, textEachLine) in itemSticker.itemStickerData.listText.withIndex()){

            val px = itemSticker.getPxOfRowText(textEachLine,textPaint)
            val py = currentY

            //----------Draw on this line---------
            val fromFrame = animTextModel.startIndexFrameOut + (framesOfOneLine*index_line)
            val toFrame = fromFrame+ framesOfOneLine

            canvasTmp!!.drawText(textEachLine, px,
                py, itemSticker.getTextPaintDrawShadow() )
            val w_textofReallyDrawnTextEachLine = itemSticker.getRectOfText(textEachLine, itemSticker.getTextPaintDrawShadow()).width()
            if(itemSticker.itemStickerData.textStroke.width != 0f) canvasTmp!!.drawText(textEachLine, px,
                py, itemSticker.getTextPaintStroke() )
            textPaint = itemSticker.getTextPaintFill(py);canvasTmp!!.drawText(textEachLine, px,
                py, textPaint )

            //----------Draw removing rect---------
            val wbegin = -((w-canvas.width)/2)
            val wend = w
            val drawOneRemovingRect = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,fromFrame,toFrame,wbegin,wend,easingInterpolator)
            // The blur radius is one eighth of the line's width, for example 50 px for a 400 px
            // line. BlurMaskFilter does not accept a zero radius, so a line with no width gets no
            // filter.
            paintRect.maskFilter = if (w_textofReallyDrawnTextEachLine > 0f) BlurMaskFilter(w_textofReallyDrawnTextEachLine/8f, BlurMaskFilter.Blur.NORMAL) else null


            // With SRC_OUT and a transparent colour, the result is transparent wherever the
            // rectangle covers, so it erases what was drawn there. The top is 0, so lines above
            // the current one are covered as well.
            canvasTmp!!.drawRect(RectF(wbegin, 0f, drawOneRemovingRect, py+itemSticker.itemStickerData.textHeightOneLine), paintRect);
            paintRect.color = Color.TRANSPARENT
            canvasTmp!!.drawRect(RectF(wbegin, 0f, drawOneRemovingRect, py+itemSticker.itemStickerData.textHeightOneLine), paintRect);

            currentY += itemSticker.itemStickerData.textHeightOneLine



        }

        // Drawn after the loop, so the offscreen layer is composited onto the canvas once.
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)

    }


    /**
     * Returns an anti-aliased fill paint with a transparent colour and SRC_OUT transfer mode, so
     * anything drawn with it removes the pixels beneath.
     */
    fun getPaintRect(): Paint {
        val paintRect = Paint()
        paintRect.isAntiAlias = true
        paintRect.setColor(Color.TRANSPARENT)
        paintRect.style = Paint.Style.FILL
        paintRect.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        return paintRect
    }

}
