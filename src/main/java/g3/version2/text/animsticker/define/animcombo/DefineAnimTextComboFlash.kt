/*
 * Flashes the whole text row by row by setting the alpha of the shadow, stroke and fill paints.
 * The alpha comes from a path whose x runs from 0 to 255, back to 0 and up to 255 again over each
 * combo cycle. Frames before the combo starts draw nothing.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboFlash {
    fun drawAnimText(itemSticker: ItemSticker) {

        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!

        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeCombo = EasingInterpolator(animTextModel.easeCombo)
        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo
        // Before the combo starts, truncation toward zero keeps the window at its start. For
        // example, with start 10, speed 30 and frame 5, (-5 / 30) = 0, so the window begins at 10
        // and the check below skips drawing.
        val passedFrames = (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val newStartIndexFrameCombo = startIndexFrameCombo + passedFrames
        val newEndIndexFrameCombo = newStartIndexFrameCombo + speedFrameCombo
        var py = itemSticker.pyOfRowText
        val timeOneRow = (animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn) / itemSticker.itemStickerData.listText.size
        val path = Path()
        path.moveTo(0f,0f)
        path.lineTo(255f,0f)
        path.lineTo(0f,0f)
        path.lineTo(255f,0f)
        if (newStartIndexFrameCombo <= indexFrame && indexFrame <= newEndIndexFrameCombo) {
            val listRow = itemSticker.itemStickerData.listText
            for (text in listRow) {
                val px = itemSticker.getPxOfRowText(text, textPaint)
                // This value depends only on the frame, so every row gets the same alpha. It is
                // truncated to an Int before use.
                val xValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, newStartIndexFrameCombo, newEndIndexFrameCombo, path, easeCombo).x
                // draw shadow
                textPaint = itemSticker.textPaintDrawShadow
                textPaint.alpha = xValue.toInt()
                canvasBitmapAnim.drawText(text, px, py, textPaint)
                // draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    textPaint = itemSticker.textPaintStroke
                    textPaint.alpha = xValue.toInt()
                    canvasBitmapAnim.drawText(text, px, py, textPaint)
                }
                // draw text
                textPaint = itemSticker.getTextPaintFill(py)
                textPaint.alpha = xValue.toInt()
                canvasBitmapAnim.drawText(text, px, py, textPaint)

                // new py
                py += itemSticker.itemStickerData.textHeightOneLine

            }
        }
    }
}
