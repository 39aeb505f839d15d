/*
 * Fades the sticker's text rows in while pulling their letters together over the in-frames. Letter
 * spacing eases from 10 to the paint's own spacing, and alpha eases from 0 to 255. Both values are
 * written into the shadow, stroke and fill paints before each row is drawn, and they remain on
 * those shared paints afterwards.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInGather {
    const val tag = "DefineAnimTextInGather"
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val ease = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(ease)

        //draw text
        var _pyOfRowText = itemSticker.pyOfRowText
        val lineSpacingExtra = itemSticker.itemStickerData.textHeightOneLine
        // Target spacing is read from the base paint before any change; Android letter spacing is
        // in ems, so 10 starts the letters ten text sizes apart.
        val letterSpacing = textPaint.letterSpacing
        // Example: with target spacing 0 and an ease giving 0.5 halfway, spacing is 5 and alpha is
        // 127 after truncation.
        val letterSpacingCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            10f,
            letterSpacing,
            easingInterpolator
        )
        val alphaEnd: Float
        alphaEnd = 255f
        val alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            alphaEnd,
            easingInterpolator
        ).toInt()
        for (string in itemSticker.itemStickerData.listText) {
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            textPaintDrawShadow.alpha = alphaCurrent
            textPaintDrawShadow.letterSpacing = letterSpacingCurrent
            // Row x is computed with the shadow paint after its spacing is updated, and the stroke
            // and fill passes reuse that x.
            val _pxOfRowText = itemSticker.getPxOfRowText(string, textPaintDrawShadow)
            canvas.drawText(string, _pxOfRowText, _pyOfRowText, textPaintDrawShadow)
            // Stroke is drawn only for a non-zero stroke width, between shadow and fill so the
            // fill stays on top.
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                val textPaintStroke = itemSticker.textPaintStroke
                textPaintStroke.alpha = alphaCurrent
                textPaintStroke.letterSpacing = letterSpacingCurrent
                canvas.drawText(string, _pxOfRowText, _pyOfRowText, textPaintStroke)
            }
            val textPaintFill = itemSticker.getTextPaintFill(_pyOfRowText)
            textPaintFill.alpha = alphaCurrent
            textPaintFill.letterSpacing = letterSpacingCurrent
            canvas.drawText(string, _pxOfRowText, _pyOfRowText, textPaintFill)
            // Next row starts one line height lower.
            _pyOfRowText += lineSpacingExtra
        }
    }
}
