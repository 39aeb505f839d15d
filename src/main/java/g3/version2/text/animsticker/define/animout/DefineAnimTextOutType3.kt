/*
 * Slides each character off to the left, one after another. The out frame range is split evenly
 * between the lines, and each line's share is split again between its characters. Each character's
 * eased offset runs from 0 to minus the canvas width. Characters are placed using a running
 * advance per layer (shadow, stroke, fill). Each layer is drawn inside save, translate and
 * restore, so the translations do not add up across characters.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutType3 {

    fun drawAnimText(itemSticker:ItemSticker){
        val canvas = itemSticker.canvasBitmapAnim !!
        val w = canvas.width.toFloat()

        var textPaint = itemSticker.textPaint
        val indexFrame= itemSticker.indexFrame

        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeType = animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeType)



        var currentY = itemSticker.pyOfRowText



        // Integer division by the line count; listText must not be empty.
        val framesOfOneLine = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/ itemSticker.itemStickerData.listText.size

        val drawTextAS = itemSticker.getTextPaintDrawShadow()
        for((index_line, textEachLine) in itemSticker.itemStickerData.listText.withIndex()){


            val px = itemSticker.getPxOfRowText(textEachLine,itemSticker.getTextPaintDrawShadow())
            var py = currentY


            val firstFrameToDraw = animTextModel.startIndexFrameOut + (framesOfOneLine*index_line)

            // Integer division again: if a line has more characters than frames, framesPerChar is
            // 0 and every character jumps at once; an empty line has no characters to draw.
            val framesPerChar = if (textEachLine.length == 0) 0 else framesOfOneLine/ textEachLine.length




            var preWidthText = px
            var preWidthStroke = px
            var preWidthFill = px
            for((i_char,charData) in textEachLine.withIndex()) {
                canvas.save()
                canvas.translate(preWidthText, py )

                // Converting a Char to a String gives exactly one character, so the width array
                // has one slot.
                val arrayWidths = FloatArray(charData.toString().length)
                drawTextAS.getTextWidths(charData.toString(), 0, charData.toString().length, arrayWidths)
                // A space is measured with measureText; any other character uses the width
                // returned by getTextWidths.
                val widthOfChar =  if(charData.toString() == " "){
                    drawTextAS.measureText(charData.toString(),0,1)
                }else { arrayWidths.sum() }

                // The advance grows by the full slot width whatever the offset, so each
                // character's origin stays fixed while x moves the glyph away from it.
                preWidthText += widthOfChar

                // Each character gets its own staggered window. With 60 frames per line and the
                // line "ABCD", framesPerChar is 15, so 'C' (i_char 2) moves between
                // firstFrameToDraw+30 and firstFrameToDraw+45.
                val x =  BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,firstFrameToDraw+ (framesPerChar*i_char),firstFrameToDraw+ (framesPerChar*i_char)+ framesPerChar,0.0f,-canvas.width.toFloat(),easingInterpolator)

                canvas.drawText(charData.toString(), x, 0f, drawTextAS )

                canvas.restore()

                // preWidthStroke only advances while the stroke width is nonzero. The stroke copy
                // reuses the shadow's x offset, so it moves together with the shadow.
                if(itemSticker.itemStickerData.textStroke.width != 0f) {
                    val drawTextStroke = itemSticker.getTextPaintStroke()

                    canvas.save()
                    canvas.translate(preWidthStroke, py )

                    val arrayWidthsStroke = FloatArray(charData.toString().length)
                    drawTextStroke.getTextWidths(charData.toString(), 0, charData.toString().length, arrayWidthsStroke)
                    // advance uses the shadow paint widths of the char
                    val widthOfCharStroke =  if(charData.toString() == " "){
                        drawTextStroke.measureText(charData.toString(),0,1)
                    }else { arrayWidths.sum() }

                    canvas.drawText(charData.toString(), 0, 1, x, 0f, drawTextStroke )
                    canvas.restore()
                    preWidthStroke += widthOfCharStroke
                }

                run {
                    val drawTextFill = itemSticker.getTextPaintFill(py)

                    canvas.save()
                    canvas.translate(preWidthFill, py )

                    val arrayWidthsFill = FloatArray(charData.toString().length)
                    drawTextFill.getTextWidths(charData.toString(), 0, charData.toString().length, arrayWidthsFill)
                    // As in the stroke layer, a non-space character advances by the shadow-paint
                    // width in arrayWidths.
                    val widthOfCharFill =  if(charData.toString() == " "){
                        drawTextFill.measureText(charData.toString(),0,1)
                    }else { arrayWidths.sum() }

                    // The fill is drawn last with the same offset x, so it covers the shadow and
                    // stroke of this character.
                    canvas.drawText(charData.toString(), 0, 1, x, 0f, drawTextFill )
                    canvas.restore()
                    preWidthFill += widthOfCharFill
                }

            }


            currentY += itemSticker.itemStickerData.textHeightOneLine



        }

    }



}
