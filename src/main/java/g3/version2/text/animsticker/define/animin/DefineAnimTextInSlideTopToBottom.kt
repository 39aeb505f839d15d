package g3.version2.text.animsticker.define.animin

import android.graphics.Canvas
import android.text.TextPaint
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Drops each row in from above the canvas, one row after another, while fading it in.
 */
object DefineAnimTextInSlideTopToBottom {
    const val tag: String = "DefineAnimTextInSlideBottomToTop"
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas: Canvas = itemSticker.canvasBitmapAnim!!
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
        val h = itemSticker.itemStickerData.textHeightOneLine



        for ((indexRow, text) in itemSticker.itemStickerData.listText.withIndex()) {
            val px: Float = itemSticker.getPxOfRowText(text, textPaint)


            val start = animTextModel.startIndexFrameIn + indexRow * rangeFrame
            val end = start + rangeFrame


            // Every row starts at minus h, one line height above the top, so its baseline begins
            // just off-canvas before moving down to py.
            val valueY: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                -(h),
                py,
                interPolator
            )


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
            canvas.drawText(text, px, valueY, textPaint)



            if (itemSticker.itemStickerData.textStroke.width != 0F) {
                textPaint = itemSticker.textPaintStroke
                textPaint.alpha = alpha.toInt()
                canvas.drawText(text, px, valueY, textPaint)
            }


            // The fill paint is built for the moving y, so it must be fetched after valueY is
            // known.
            textPaint = itemSticker.getTextPaintFill(valueY)
            textPaint.alpha = alpha.toInt()
            canvas.drawText(text, px, valueY, textPaint)



            py += h
        }
    }
}
