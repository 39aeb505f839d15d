/*
 * Shrinks the sticker's text line by line for the out animation and draws straight onto the
 * sticker's animation canvas. The out frame range is split evenly among the lines. Within its
 * slice, each line's text size is eased from the paint's current size to zero. Every character is
 * drawn as shadow, optional stroke and fill, each at its own x cursor. Each glyph is shifted so
 * the smaller glyph stays centred in the width it had at full size.
 */
package g3.version2.text.animsticker.define.animout

import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutGrow {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmap = itemSticker.canvasBitmapAnim!!
        var textPaint: TextPaint
        val indexFrame = itemSticker.indexFrame

        val itemStickerData = itemSticker.itemStickerData
        val animTextModel = itemStickerData.animTextModel
        val interpolator = EasingInterpolator(animTextModel.easeOut)

        var pyThisRow = itemSticker.pyOfRowText

        val typedCharactersInFrame =
            (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / itemSticker.itemStickerData.listText.size

        for ((indexLine, text) in itemSticker.itemStickerData.listText.withIndex()) {
            textPaint = itemSticker.textPaintDrawShadow
            var pxOfRow: Float = itemSticker.getPxOfRowText(text, textPaint)
            val startIndexFrame = animTextModel.startIndexFrameOut + indexLine * typedCharactersInFrame
            // The size is computed once per line from the shadow paint's size and applied to all
            // three layers of every character in that line.
            val textSize = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndexFrame,
                startIndexFrame + typedCharactersInFrame,
                textPaint.textSize,
                0f,
                interpolator
            )


            // Draw each of character one by one
            var pxOfCharacterStroke = pxOfRow
            // Separate cursors track x for the shadow, stroke and fill layers. The stroke cursor
            // moves only when a stroke is drawn.
            var pxOfCharacter = pxOfCharacterStroke
            for (character in text) {
                // Draw shadow of character
                textPaint = itemSticker.textPaintDrawShadow

                // Set pivot of the character
                canvasBitmap.save()

                canvasBitmap.translate(
                    pxOfCharacter,
                    pyThisRow
                )

                // The full-size width is measured before the size changes. The cursor therefore
                // advances by the unscaled width, and the line layout stays fixed while the glyphs
                // shrink.
                var distanceOfRightNextPosOfText: Float

                val widths1 = FloatArray( character.toString().length)
                textPaint.getTextWidths(character.toString(),0,character.toString().length,widths1)
                distanceOfRightNextPosOfText = widths1.sum()

                // A space takes its width from measureText instead of getTextWidths.
                if(character.toString() == " "){
                    distanceOfRightNextPosOfText = textPaint.measureText(character.toString(),0,1)
                }

                // The scaled size is set on the paint itself, and the same character is then
                // measured again at that size.
                textPaint.textSize = textSize

                val width2 = FloatArray( character.toString().length)
                textPaint.getTextWidths(character.toString(),0,character.toString().length,width2)
                var distanceOfRightNextPosOfText2 = width2.sum()

                if(character.toString() == " "){
                    distanceOfRightNextPosOfText2 = textPaint.measureText(character.toString(),0,1)
                }
                // The x offset is half the lost width. A 30-wide glyph scaled to 10 is drawn 10 to
                // the right of its slot, so it stays centred in the original 30.
                canvasBitmap.drawText(
                    character.toString(),
                    0, 1,
                    (distanceOfRightNextPosOfText - distanceOfRightNextPosOfText2) / 2,
                    0f,
                    textPaint
                )
                // Reset pivot position
                canvasBitmap.restore()

                // Set x for next character
                pxOfCharacter += distanceOfRightNextPosOfText

                // Draw stroke layer if has the width of stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    // Draw each stroke for character
                    textPaint = itemSticker.textPaintStroke

                    // Set pivot of the character
                    canvasBitmap.save()
                    // The stroke layer repeats the measure, scale and centre steps with the stroke
                    // paint and its own cursor.
                    canvasBitmap.translate(
                        pxOfCharacterStroke,
                        pyThisRow
                    )
                    val widths1Stroke = FloatArray( character.toString().length)
                    textPaint.getTextWidths(character.toString(),0,character.toString().length,widths1Stroke)
                    var distanceOfRightNextPosOfTextStroke = widths1.sum()
                    if(character.toString() == " "){
                        distanceOfRightNextPosOfTextStroke = textPaint.measureText(character.toString(),0,1)
                    }


                    textPaint.textSize = textSize

                    val width2Stroke = FloatArray( character.toString().length)
                    textPaint.getTextWidths(character.toString(),0,character.toString().length,width2Stroke)
                    var distanceOfRightNextPosOfTextStroke2 = width2Stroke.sum()
                    if(character.toString() == " "){
                        distanceOfRightNextPosOfTextStroke2 = textPaint.measureText(character.toString(),0,1)
                    }


                    canvasBitmap.drawText(
                        character.toString(),
                        0, 1,
                        (distanceOfRightNextPosOfTextStroke - distanceOfRightNextPosOfTextStroke2) / 2,
                        0f,
                        textPaint
                    )

                    // Reset pivot position
                    canvasBitmap.restore()

                    // Set x for next character
                    pxOfCharacterStroke += distanceOfRightNextPosOfTextStroke
                }

                // Draw text-fill and stroke-fill for drawing full of layers
                textPaint = itemSticker.getTextPaintFill(pyThisRow)

                // Set pivot of the character
                canvasBitmap.save()
                // The fill layer takes its paint from the row's y and advances the row cursor
                // pxOfRow by the full-size width.
                canvasBitmap.translate(
                    pxOfRow,
                    pyThisRow
                )
                val widths1Fill = FloatArray( character.toString().length)
                textPaint.getTextWidths(character.toString(),0,character.toString().length,widths1Fill)
                var distanceOfRightNextPosOfTextFill = widths1.sum()

                if(character.toString() == " "){
                    distanceOfRightNextPosOfTextFill = textPaint.measureText(character.toString(),0,1)
                }

                textPaint.textSize = textSize

                val width2Fill = FloatArray( character.toString().length)
                textPaint.getTextWidths(character.toString(),0,character.toString().length,width2Fill)
                var distanceOfRightNextPosOfTextFill2 = width2.sum()

                if(character.toString() == " "){
                    distanceOfRightNextPosOfTextFill2 = textPaint.measureText(character.toString(),0,1)
                }
                canvasBitmap.drawText(
                    character.toString(),
                    0, 1,
                    (distanceOfRightNextPosOfTextFill - distanceOfRightNextPosOfTextFill2) / 2,
                    0f,
                    textPaint
                )
                // Reset pivot position
                canvasBitmap.restore()

                // Set x for next character
                pxOfRow += distanceOfRightNextPosOfTextFill
            }


            // Set y for next row
            pyThisRow += itemSticker.itemStickerData.textHeightOneLine
        }
    }
}
