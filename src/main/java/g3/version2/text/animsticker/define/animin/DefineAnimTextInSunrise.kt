/*
 * Slides each text row up from below the bottom of the animation canvas to its resting baseline
 * over the in-animation frames, using an exponential ease-out. Each row is drawn directly as
 * shadow, then optional stroke, then fill, at the animated y.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInSunrise {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        val hCanvas = canvasBitmapAnim.height
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        var pyRowText = itemSticker.pyOfRowText

        // Start plus this length is simply endIndexFrameIn, so all rows move over the same frame
        // range.
        val frameLength = animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn

        var br = 1
        val h = itemSticker.itemStickerData.textHeightOneLine
        for (text in itemSticker.itemStickerData.listText) {
            val pxRowText = itemSticker.getPxOfRowText(text, textPaint)
            // Lower rows start further down. With hCanvas = 500 and h = 40, row 1 starts at 540
            // and row 2 at 580, and each eases up to its own pyRowText. The rows therefore keep
            // their spacing while they rise.
            val valuePy = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animTextModel.startIndexFrameIn,
                    animTextModel.startIndexFrameIn + frameLength,
                    hCanvas + br++ * h, pyRowText, easingInterpolator)

            //vẽ bóng đổ
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            canvasBitmapAnim.drawText(text, pxRowText, valuePy, textPaintDrawShadow)

            //vẽ stroke
            if (itemSticker.itemStickerData.textStroke.width!=0f) {
                val textPaintStroke = itemSticker.textPaintStroke
                canvasBitmapAnim.drawText(text, pxRowText, valuePy, textPaintStroke)
            }

            //vẽ textFill
            textPaint = itemSticker.getTextPaintFill(valuePy)
            canvasBitmapAnim.drawText(text, pxRowText, valuePy, textPaint)

            pyRowText += h
        }

    }
}
