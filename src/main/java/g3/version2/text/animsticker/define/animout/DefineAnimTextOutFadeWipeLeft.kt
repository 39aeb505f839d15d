/*
 * Plays a text out-animation in which a soft-edged erased band grows from the left of the sticker
 * toward the right. Each call redraws every text line into a cached off-screen bitmap. It then
 * clears the covered part with a blurred transparent rectangle and draws the result onto the
 * sticker's animation canvas. The bitmap and its canvas are held in the object and shared by every
 * sticker drawn through it.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutFadeWipeLeft {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    private val paintRect = getPaintRect()
    fun drawAnimText(itemSticker: ItemSticker){
        // The sticker must already have an animation canvas, or the !! throws. The 1.4 factor
        // enlarges the wipe area: a 100×50 canvas gives 140×70.
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        val width = canvasBitmapAnim.width * 1.4f
        val height = canvasBitmapAnim.height  * 1.4f
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel

        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)
        // The cached bitmap is rebuilt whenever the canvas size changes, so it always matches the
        // canvas exactly.
        if(bitmapTmp!=null && (bitmapTmp!!.width != canvasBitmapAnim.width || bitmapTmp!!.height != canvasBitmapAnim.height)){
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp = bitmapTmp?:Bitmap.createBitmap(canvasBitmapAnim.width, canvasBitmapAnim.height, Bitmap.Config.ARGB_8888)

        canvasTmp = canvasTmp?:bitmapTmp?.let{ Canvas(it) }
        // Clears the previous frame; without this, old text and wipe edges would remain.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        var pyText = itemSticker.pyOfRowText
        val pyTextAdd = itemSticker.itemStickerData.textHeightOneLine
        // Each line is drawn as shadow, then the optional stroke, then the fill on top. Lines
        // after the first measure their x position with the previous line's fill paint.
        for(textOneLine in itemSticker.itemStickerData.listText){
            val px = itemSticker.getPxOfRowText(textOneLine,textPaint)
            canvasTmp!!.drawText(textOneLine,px,pyText , itemSticker.textPaintDrawShadow)
            if(itemSticker.itemStickerData.textStroke.width!=0f)
                canvasTmp!!.drawText(textOneLine,px,pyText, itemSticker.textPaintStroke)
            textPaint = itemSticker.getTextPaintFill(pyText)
            canvasTmp!!.drawText(textOneLine,px,pyText, textPaint)
            pyText+=pyTextAdd
        }
        // For a 100-wide canvas, deltaWidth is 20. The band's right edge therefore runs from -20
        // to 140 and ends 40 past the canvas, so the blurred edge leaves the visible area.
        val deltaWidth = (width - canvasBitmapAnim.width) / 2f
        val pxFrom: Float = -deltaWidth

        val deltaHeight = (height - canvasBitmapAnim.height) / 2f
        val py: Float = -deltaHeight

        // The blur radius is one eighth of the canvas height, so 6.25 for a 50-high canvas.
        // SRC_OUT with a transparent colour leaves zero alpha under the rectangle, erasing the
        // text it covers.
        paintRect.maskFilter = BlurMaskFilter(canvasBitmapAnim.height / 8f, BlurMaskFilter.Blur.NORMAL)

        val pxTo = width
        val px = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,animTextModel.startIndexFrameOut,animTextModel.endIndexFrameOut,pxFrom,pxTo,easingInterpolator)

        // The rectangle spans from above the canvas to 1.4× its height, so the wipe covers each
        // row fully.
        canvasTmp!!.drawRect(pxFrom,py,px,height,paintRect)

        // The null paint composites the finished frame over the existing canvas content.
        canvasBitmapAnim.drawBitmap(bitmapTmp!!,0f,0f,null)
    }

    fun getPaintRect(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.TRANSPARENT
        paint.style = Paint.Style.FILL
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        return paint
    }
}
