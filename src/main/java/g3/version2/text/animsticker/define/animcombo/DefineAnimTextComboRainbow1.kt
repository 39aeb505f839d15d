/*
 * Draws the sticker's text rows once per entry in colors. Each pass draws shadow, optional stroke
 * and fill in one flat color, so later colors cover earlier ones. During a combo cycle, each row's
 * baseline is sampled from a short path that starts at the row's normal baseline, and each color
 * layer gets its own start frame. Easing is fixed to EASE_IN_OUT_EXPO rather than read from the
 * model.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRainbow1 {

    private val colors = intArrayOf(
        Color.parseColor("#DEBF40"), Color.parseColor("#5ACB3C"),
        Color.parseColor("#44A3F7"), Color.parseColor("#CF52EB"),
        Color.parseColor("#D14B3D"), Color.parseColor("#D49C3D"),
        Color.parseColor("#FFFFFF")
    )

    /**
     * A shared path, rebuilt for every row and layer before sampling.
     */
    private val pathTranslate = Path()

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint

        val heightOneLine = itemSticker.itemStickerData.textHeightOneLine
        val seekTo = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeCombo = EasingInterpolator(ease = Ease.EASE_IN_OUT_EXPO)
        val startFrameCombo: Int = animTextModel!!.startIndexFrameCombo
        val speedFrameCombo: Int = animTextModel.speedFrameCombo

        val newStartTimeFrameCombo = startFrameCombo + (seekTo - startFrameCombo) / speedFrameCombo * speedFrameCombo
        val newEndTimeFrameCombo = newStartTimeFrameCombo + speedFrameCombo

        // Skips drawing for frames before startIndexFrameCombo, where truncating division leaves
        // newStart above the frame.
        if (newStartTimeFrameCombo <= seekTo && seekTo <= newEndTimeFrameCombo) {

            // Each layer's start is offset from the combo start by colors.size - 2*index frames,
            // so indices 0 to 6 get 7, 5, 3, 1, -1, -3, -5.
            for (color in colors.indices) {
                var pyOfRow = itemSticker.pyOfRowText
                for (i in itemSticker.itemStickerData.listText) {

                    pathTranslate.reset()
                    // The path runs along x from the row baseline to 1.2 line heights below it,
                    // and close() adds the segment back. The sampled x becomes the baseline y
                    // passed to drawText.
                    pathTranslate.moveTo(pyOfRow, 0F)
                    pathTranslate.lineTo(pyOfRow + heightOneLine * 1.2f, 0F)
                    pathTranslate.close()

                    // Each color layer starts a little later than the previous one
                    val mTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame = seekTo,
                        frameStart = newStartTimeFrameCombo + ((colors.size - color * 2)),
                        endFrame = newEndTimeFrameCombo,
                        path = pathTranslate, easingInterpolatorParam = easeCombo
                    )

                    val width = itemSticker.getPxOfRowText(i, textPaint)

                    val textPaintDrawShadow = itemSticker.textPaintDrawShadow
                    textPaintDrawShadow.color = colors[color]
                    canvas.drawText(i, width, mTranslate.x, textPaintDrawShadow)

                    if (itemSticker.itemStickerData.textStroke.width != 0F) {
                        val textPaintStroke = itemSticker.textPaintStroke
                        textPaintStroke.color = colors[color]
                        canvas.drawText(i, width, mTranslate.x, textPaintStroke)
                    }
                    /*---fill---*/
                    textPaint = itemSticker.getTextPaintFill(pyOfRow)
                    // Clearing the shader lets the flat layer color show instead of any gradient
                    // the fill paint carries.
                    textPaint.shader = null
                    textPaint.color = colors[color]
                    canvas.drawText(i, width, mTranslate.x, textPaint)

                    pyOfRow += heightOneLine
                }
            }
        }
    }
}
