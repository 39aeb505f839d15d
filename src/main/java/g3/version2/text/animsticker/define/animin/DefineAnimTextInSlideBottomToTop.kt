package g3.version2.text.animsticker.define.animin

import android.graphics.Canvas
import android.text.TextPaint
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Draws each row rising from below the canvas to its resting baseline, rows animating one after
 * another inside the in-range of animTextModel.
 */
object DefineAnimTextInSlideBottomToTop {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas: Canvas = itemSticker.canvasBitmapAnim!!
        val heightOfCanvasAnim = canvas.height
        var textPaint: TextPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel
        val interPolator: EasingInterpolator =
            EasingInterpolator(animTextModel.easeIn)


        var py = itemSticker.pyOfRowText
        // Splits the in-range evenly across rows; integer division drops the remainder, and an
        // empty listText divides by zero. Example: frames 0..30 with 4 rows gives 7 frames per
        // row.
        val rangeFrame: Int =
            (animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn) / itemSticker.itemStickerData.listText.size
        val h = itemSticker.itemStickerData.textHeightOneLine



        for ((indexRow, text) in itemSticker.itemStickerData.listText.withIndex()) {
            val px: Float = itemSticker.getPxOfRowText(text, textPaint)


            val start = animTextModel.startIndexFrameIn + indexRow * rangeFrame
            val end = start + rangeFrame


            // Every row starts at the same y, h plus canvas height, so all rows enter from the
            // same point below the canvas and fan out to their own py.
            val valueY: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                (h + heightOfCanvasAnim),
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

            // Shadow, then stroke, then fill are drawn in that order so the fill ends up on top.
            textPaint = itemSticker.textPaintDrawShadow
            textPaint.alpha = alpha.toInt()
            canvas.drawText(text, px, valueY, textPaint)



            if (itemSticker.itemStickerData.textStroke.width != 0F) {
                textPaint = itemSticker.textPaintStroke
                textPaint.alpha = alpha.toInt()
                canvas.drawText(text, px, valueY, textPaint)
            }


            // The fill paint is built for the current y, so it must be fetched after valueY is
            // known.
            textPaint = itemSticker.getTextPaintFill(valueY)
            textPaint.alpha = alpha.toInt()
            canvas.drawText(text, px, valueY, textPaint)



            py += h
        }
    }
}
