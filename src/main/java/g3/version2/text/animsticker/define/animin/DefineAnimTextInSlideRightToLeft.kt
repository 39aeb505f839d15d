package g3.version2.text.animsticker.define.animin

import android.graphics.Canvas
import android.text.TextPaint
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Slides each row in from the right edge, one row after another, while fading it in.
 */
object DefineAnimTextInSlideRightToLeft {
    const val tag: String = "DefineAnimTextInSlideRightToLeft"
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas: Canvas = itemSticker.canvasBitmapAnim!!
        val widthOfCanvasAnim = canvas.width
        var textPaint: TextPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel
        val interPolator: EasingInterpolator =
            EasingInterpolator(animTextModel.easeIn)

        var py = itemSticker.pyOfRowText


        // Integer division drops the remainder; an empty listText divides by zero. Example: 30
        // frames over 4 rows gives 7 each, ending at frame 28.
        val rangeFrame: Int =
            (animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn) / itemSticker.itemStickerData.listText.size


        for ((indexRow, text) in itemSticker.itemStickerData.listText.withIndex()) {
            val px: Float = itemSticker.getPxOfRowText(text, textPaint)


            val start = animTextModel.startIndexFrameIn + indexRow * rangeFrame
            val end = start + rangeFrame


            // Starting at the canvas width puts the row's left edge at the right border, so it
            // enters from off-canvas.
            val valueX: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                widthOfCanvasAnim.toFloat(),
                px,
                interPolator
            )


            // Alpha climbs to the sticker's own alpha, not 255, so the end state matches the
            // static sticker.
            val alpha: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                (0F),
                (itemSticker.itemStickerData.alpha.toFloat()),
                interPolator
            )

            textPaint = itemSticker.textPaintDrawShadow
            textPaint.alpha = alpha.toInt()
            canvas.drawText(text, valueX, py, textPaint)



            if (itemSticker.itemStickerData.textStroke.width != 0F) {
                textPaint = itemSticker.textPaintStroke
                textPaint.alpha = alpha.toInt()
                canvas.drawText(text, valueX, py, textPaint)
            }


            // The fill paint depends on the fixed row y, since only x moves here.
            textPaint = itemSticker.getTextPaintFill(py)
            textPaint.alpha = alpha.toInt()
            canvas.drawText(text, valueX, py, textPaint)



            py += itemSticker.itemStickerData.textHeightOneLine
        }
    }
}
