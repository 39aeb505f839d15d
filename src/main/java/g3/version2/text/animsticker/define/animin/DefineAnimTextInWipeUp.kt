package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Draws the wipe-up entry: all rows go to an offscreen bitmap, then a rect covering the part not
 * yet revealed is drawn over it before it is copied to the sticker canvas.
 */
object DefineAnimTextInWipeUp {

    //bitmap trung gian dung de ke
    private var bitmapTmp : Bitmap? = null
    /**
     * Shared by every sticker using this object, so it is resized to whichever canvas is drawn
     * last and is not safe for parallel drawing.
     */
    private var canvasTmp : Canvas? = null

    private fun drawBitmapResult(canvas : Canvas) {
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * Reuses the offscreen bitmap while the size matches; a size change drops both fields so the
     * canvas is rebuilt on the new bitmap, never on the old one.
     */
    private fun initBitmapCanvasTmp(canvas: Canvas) {

        //neu thay doi kich thuoc thi tao lai bitmap
        if ((bitmapTmp != null)&&(
            (bitmapTmp!!.width != canvas.width)||(bitmapTmp!!.height != canvas.height))){
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp = if (bitmapTmp == null)
            Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888) else bitmapTmp
        canvasTmp = if (canvasTmp == null) bitmapTmp?.let { Canvas(it) } else canvasTmp

        //xoa bitmapTmp
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * Rows are drawn shadow, then stroke, then fill, so the fill sits on top; the stroke pass is
     * skipped when its width is zero.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasAnim = itemSticker.canvasBitmapAnim!!
        val widthCanvasAnim = canvasAnim.width
        val heightCanvasAnim = canvasAnim.height

        var paintText = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel= itemSticker.itemStickerData.animTextModel
        val easeIn = EasingInterpolator(animTextModel.easeIn)

        //diem bat dau ve text
        var pYOfRowText = itemSticker.getPyOfRowText()
        val heightTextOneLine = itemSticker.itemStickerData.textHeightOneLine

        //khoi tao bitmaptmp
        initBitmapCanvasTmp(canvasAnim)

        //ve toan bo text ra bitmap tmp
        itemSticker.itemStickerData.listText.forEach { textChild ->
            //ve tung dong text
            val pXOfRowText = itemSticker.getPxOfRowText(textChild, paintText)

            //ve pre shadow text
            canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, itemSticker.textPaintDrawShadow)

            //ve stroke text
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                // Paint taken from DefineAnimTextInClockWipe; its mask filter is cleared so the
                // cover rect has hard edges, which also changes it for that object.
                canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, itemSticker.textPaintStroke)
            }

            //ve fill text
            paintText = itemSticker.getTextPaintFill(pYOfRowText)
            canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, paintText)

            // Rows step down by a fixed one-line height from the first baseline.
            pYOfRowText += heightTextOneLine
        }

        //tinh toan vung can xoa
        val valueByFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            heightCanvasAnim.toFloat(),
            easeIn
        )

        //lay paint
        val paint = DefineAnimTextInClockWipe.paintRect

        //bo mask filter
        paint.maskFilter = null

        //ke anim
        canvasTmp?.drawRect(
            0f, 0f, widthCanvasAnim.toFloat(),
            (heightCanvasAnim.toFloat() - valueByFrame), paint
        )


        //ve ra canvas tong
        drawBitmapResult(canvasAnim)
    }
}
