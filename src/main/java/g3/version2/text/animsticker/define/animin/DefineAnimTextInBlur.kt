/*
 * Draws the sticker's text rows for the entry phase as two blurred copies that slide together,
 * sharpen and fade in. Both copies use the same frame index and in-frame range, so their offsets
 * and blur radii change together. Each copy draws every row as a shadow, then an optional stroke,
 * then a fill. The mask filter and alpha written onto the sticker's paints stay set after the
 * call.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.BlurMaskFilter

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInBlur {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!

        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame

        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeIn = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(easeIn)

        val textHeight = itemSticker.itemStickerData.textHeightOneLine
        // The target alpha is read once, from the base paint, before any paint is changed. The
        // result runs from 0 toward that alpha and is applied to all three paints in both passes.
        val alphaAnim = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, animTextModel.startIndexFrameIn, animTextModel.endIndexFrameIn,
            0f, textPaint.alpha.toFloat(), easingInterpolator
        ).toInt()
        // Pass 1 is drawn first, so pass 0 lies on top of it.
        for (i in 1 downTo 0) {
            // Each pass starts again at the first row's baseline.
            var pyTmp = itemSticker.pyOfRowText

            // The passes start 4 pixels apart on opposite sides. Both reach offset 0 at the end of
            // the range, where they overlap exactly.
            val px = if (i == 0) BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                animTextModel.startIndexFrameIn,
                animTextModel.endIndexFrameIn,
                4f, 0f, easingInterpolator
            ) else BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                animTextModel.startIndexFrameIn,
                animTextModel.endIndexFrameIn,
                -4f, 0f, easingInterpolator
            )

            // Both start at radius 10. The top pass ends nearly sharp at 1, while the lower one
            // keeps radius 5.
            val blurRadius = if (i == 0) BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                animTextModel.startIndexFrameIn,
                animTextModel.endIndexFrameIn,
                10f, 1f, easingInterpolator
            ) else BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                animTextModel.startIndexFrameIn,
                animTextModel.endIndexFrameIn,
                10f, 5f, easingInterpolator
            )

            // SOLID keeps the glyph interior opaque and blurs only outside its edge.
            val blurMaskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID)

            for (text in itemSticker.itemStickerData.listText) {
                // After the first row, textPaint holds the fill paint picked for the previous row,
                // so later rows are measured with that paint.
                val pxTmp = itemSticker.getPxOfRowText(text,textPaint)

                //text shadow
                val tmpPointTextPaintDrawShadow = itemSticker.textPaintDrawShadow
                tmpPointTextPaintDrawShadow.maskFilter = blurMaskFilter
                tmpPointTextPaintDrawShadow.alpha = alphaAnim
                canvas.drawText(
                    text,
                    pxTmp!! + px,
                    pyTmp!!,
                    tmpPointTextPaintDrawShadow
                )

                //text stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    val tmpPointTextPaintStroke = itemSticker.textPaintStroke
                    tmpPointTextPaintStroke.maskFilter = blurMaskFilter
                    tmpPointTextPaintStroke.alpha = alphaAnim
                    canvas.drawText(text, px + pxTmp, pyTmp, tmpPointTextPaintStroke)
                }

                //text fill
                textPaint = itemSticker.getTextPaintFill(pyTmp)
                textPaint.maskFilter = blurMaskFilter
                textPaint.alpha = alphaAnim
                canvas.drawText(text, px + pxTmp, pyTmp, textPaint)

                //update py
                pyTmp += textHeight
            }
        }

    }
}
