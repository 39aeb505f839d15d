/*
 * Draws the sticker's text one character at a time, each shifted vertically by a value sampled
 * from a small path over the current combo cycle, with even and odd characters following mirrored
 * paths. Shadow, stroke and fill each keep their own x cursor starting at the row's left edge.
 * Every glyph is drawn inside a save/translate/restore block, so the shift never carries over to
 * the next character. Rows advance by textHeightOneLine, easing comes from the model's easeOut,
 * and drawing happens on every call whatever the frame.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Path
import android.util.Log

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRandomBounce {

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val textPaint = itemSticker.textPaint

        val seekTo = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeCombo = EasingInterpolator(ease = animTextModel!!.easeOut)

        var pyOfRow = itemSticker.pyOfRowText

        val startFrameCombo: Int = animTextModel.startIndexFrameCombo
        val speedFrameCombo: Int = animTextModel.speedFrameCombo

        // Snaps the frame to its cycle start by integer division; for example, start 0, speed 30
        // and frame 65 give 60, with the cycle ending at 90.
        val newStartTimeFrameCombo = startFrameCombo + (seekTo - startFrameCombo) / speedFrameCombo * speedFrameCombo
        val newEndTimeFrameCombo = newStartTimeFrameCombo + speedFrameCombo

        val path = Path()
        val heightOneLine = itemSticker.itemStickerData.textHeightOneLine

        val stringTotal = itemSticker.itemStickerData.textString.replace("\n", "")

        val totalOneWordFrame = (newEndTimeFrameCombo - newStartTimeFrameCombo).toFloat() / stringTotal.length

        Log.d("mira", "stringTotal = ${stringTotal.length}")
        Log.d("mira", "newStartFrame = ${newStartTimeFrameCombo}")
        Log.d("mira", "totalOneWordFrame = ${totalOneWordFrame}")

        var startFrame = 0F

        for (i in itemSticker.itemStickerData.listText) {

            // The row's left x, measured with the shadow paint, seeds all three cursors.
            var widthForAllWord = itemSticker.getPxOfRowText(i, itemSticker.textPaintDrawShadow)
            var widthForStroke = widthForAllWord
            var widthForFill = widthForStroke

            for (j in i.indices) {

                val char = i[j]

                Log.d("mira", "startIndex = ${(newStartTimeFrameCombo + startFrame)}")
                val textPaintDrawShadow = itemSticker.textPaintDrawShadow

                val widthTextBound = FloatArray(char.toString().length)
                textPaintDrawShadow.getTextWidths(
                    char.toString(), 0, char.toString().length, widthTextBound
                )
                var realTextBound = widthTextBound.sum()
                // Spaces are measured with measureText instead of the getTextWidths sum.
                if (char.toString() == " ") {
                    realTextBound = textPaintDrawShadow.measureText(char.toString(), 0, 1)
                }

                canvas.save()
                // Moves the origin to the glyph's pen position on the row baseline, so drawText at
                // x 0 adds only the vertical shift.
                canvas.translate(widthForAllWord, pyOfRow)

                // Even and odd characters bounce in opposite directions
                val translateY: Float
                // The even path's x visits 0, 10, 0, -10, 0 and the odd path's x visits the
                // negated sequence; only the x of the sampled point is used as translateY.
                if (j % 2 == 0) {
                    path.reset()
                    path.moveTo(0F, 0F)
                    path.lineTo(10F, 0F)
                    path.lineTo(0F, 0F)
                    path.lineTo(-10F, 0F)
                    path.lineTo(0F, 0F)

                    translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame = seekTo,
                        frameStart = newStartTimeFrameCombo,
                        endFrame = newEndTimeFrameCombo,
                        path = path,
                        easingInterpolatorParam = easeCombo
                    ).x
                } else {
                    path.reset()
                    path.moveTo(0F, 0F)
                    path.lineTo(-10F, 0F)
                    path.lineTo(0F, 0F)
                    path.lineTo(10F, 0F)
                    path.lineTo(0F, 0F)

                    translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame = seekTo,
                        frameStart = newStartTimeFrameCombo,
                        endFrame = newEndTimeFrameCombo,
                        path = path,
                        easingInterpolatorParam = easeCombo
                    ).x
                }

                // Each character gets its shadow, stroke and fill before the next character's
                // shadow, so a following shadow can overlap the previous fill.
                canvas.drawText(
                    char.toString(), 0F, translateY, textPaintDrawShadow
                )

                // Restoring drops the translation, so the next glyph starts from the untranslated
                // canvas.
                canvas.restore()

                widthForAllWord += realTextBound

                /*---------stroke-----------*/
                if (itemSticker.itemStickerData.textStroke.width != 0F) {
                    val textPaintStroke = itemSticker.textPaintStroke

                    canvas.save()
                    canvas.translate(widthForStroke, pyOfRow)

                    val widthTextBoundStroke = FloatArray(char.toString().length)
                    textPaintStroke.getTextWidths(
                        char.toString(), 0, char.toString().length, widthTextBoundStroke
                    )
                    // Adds the shadow paint's width, not widthTextBoundStroke, except for spaces,
                    // so stroke glyphs follow the shadow spacing.
                    var realTextBoundStroke = widthTextBound.sum()
                    if (char.toString() == " ") {
                        realTextBoundStroke = textPaintStroke.measureText(char.toString(), 0, 1)
                    }

                    canvas.drawText(
                        char.toString(), 0F, translateY, textPaintStroke
                    )

                    canvas.restore()

                    widthForStroke += realTextBoundStroke
                }
                /*--------- FILL -------*/
                val textPaintFill = itemSticker.getTextPaintFill(pyOfRow)

                canvas.save()
                canvas.translate(widthForFill, pyOfRow)

                val widthTextBoundFill = FloatArray(char.toString().length)
                textPaintFill.getTextWidths(
                    char.toString(), 0, char.toString().length, widthTextBoundFill
                )
                var realTextBoundFill = widthTextBound.sum()
                if (char.toString() == " ") {
                    realTextBoundFill = textPaintFill.measureText(char.toString(), 0, 1)
                }

                canvas.drawText(
                    char.toString(), 0F, translateY, textPaintFill
                )

                canvas.restore()

                widthForFill += realTextBoundFill

                startFrame += totalOneWordFrame

            }

            // Every row restarts its cursors from getPxOfRowText; only the baseline moves down by
            // one line.
            pyOfRow += heightOneLine
        }
    }

}
