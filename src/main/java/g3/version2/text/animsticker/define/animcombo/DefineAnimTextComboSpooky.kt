/*
 * Draws each text line with a horizontal skew that swings back and forth and a small vertical
 * offset, both computed once per call from the combo cycle and shared by every line. Unlike the
 * rotating combos, it has no frame-range check, so every call draws all lines as shadow, optional
 * stroke and fill.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboSpooky {
    /**
     * Reused for both curves; reset clears it before each one is built.
     */
    private val pathSkewX = Path()

    fun drawAnimText(itemSticker: ItemSticker) {

        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.getTextPaint()
        val index = itemSticker.indexFrame
        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel

        val interpolator = EasingInterpolator(animTextModel.easeCombo)
        val st = animTextModel.startIndexFrameCombo
        val speed = animTextModel.speedFrameCombo
        // start of the current combo cycle
        val realSt = st + (index - st) / speed * speed
        val realEnd = realSt + speed
        var py: Float = itemSticker.pyOfRowText

        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        pathSkewX.reset()
        // After reset, lineTo starts from (0,0), so x runs 0, 0.2, -0.2, 0: the skew leans one
        // way, then the other, and settles.
        pathSkewX.lineTo(0.2f, 0.0f)
        pathSkewX.lineTo(-0.2f, 0.0f)
        pathSkewX.lineTo(0.0f, 0.0f)
        val xSkew =
            BaseCalculatorAnimation.getValueByRangeFrame(index, realSt, realEnd, pathSkewX, interpolator).x

        pathSkewX.reset()
        // x runs 0, 0.2, 0.2, 0, so the baseline offset rises to 0.2, holds, and returns to 0.
        pathSkewX.lineTo(0.2f, 0.0f)
        pathSkewX.lineTo(0.2f, 0.0f)
        pathSkewX.lineTo(0.0f, 0.0f)

        val yEffect =
            BaseCalculatorAnimation.getValueByRangeFrame(index, realSt, realEnd, pathSkewX, interpolator).x
        for (textStr in itemSticker.itemStickerData.listText) {
            val px: Float = itemSticker.getPxOfRowText(textStr, textPaint)

            //Draw Shadow
            var textPaintDraw = itemSticker.getTextPaintDrawShadow()
            // The same skew on shadow, stroke and fill keeps the three layers aligned.
            textPaintDraw.textSkewX = xSkew
            canvas.drawText(textStr, px, py + yEffect, textPaintDraw)

            //Draw stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                textPaintDraw = itemSticker.getTextPaintStroke()
                textPaintDraw.textSkewX = xSkew
                canvas.drawText(textStr, px, py + yEffect, textPaintDraw)
            }

            //Draw Main text
            textPaint = itemSticker.getTextPaintFill(py)
            textPaint.textSkewX = xSkew
            canvas.drawText(textStr, px, py + yEffect, textPaint)

            py += textHeightOneLine
        }
    }
}
