/*
 * Erases text from the left during the out-animation, one line at a time. The out frame range is
 * split evenly between the lines. Within its share, each line drops an eased number of leading
 * characters while the rest keeps its position. The shadow, optional stroke and fill layers are
 * drawn in that order, so the fill sits on top.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutType1 {
    fun drawAnimText(itemSticker:ItemSticker){
        val canvas = itemSticker.canvasBitmapAnim !!
        val h = canvas.height.toFloat()

        var textPaint = itemSticker.textPaint
        val indexFrame= itemSticker.indexFrame

        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeType = animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeType)

        var currentY = itemSticker.pyOfRowText



        val framesOfOneLine = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/ itemSticker.itemStickerData.listText.size

        for((index_line, textEachLine) in itemSticker.itemStickerData.listText.withIndex()){

            // From the second line on, textPaint holds the previous line's fill paint, so px is
            // measured with that paint.
            val px = itemSticker.getPxOfRowText(textEachLine,textPaint)
            val py = currentY

            val fromFrame = animTextModel.startIndexFrameOut + (framesOfOneLine*index_line)

            // The eased value climbs from 0 to the character count plus one and is truncated. For
            // "HELLO", a value of 2.7 hides "HE". Once it reaches 6, the check below fails and the
            // line is not drawn.
            val indexOfCharToEndDraw = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,fromFrame,fromFrame+ framesOfOneLine,0.0f,textEachLine.toCharArray().size.toFloat()+1.0f,easingInterpolator).toInt()

            //----------Draw on this line---------

            if(indexOfCharToEndDraw <= textEachLine.toCharArray().size) {
                val lengthOfRestTextToDraw = textEachLine.toCharArray().size - indexOfCharToEndDraw
                //Draw remaining text

                val remainingText = textEachLine.substring(indexOfCharToEndDraw)
                // Shifting right by the width of the hidden prefix keeps each remaining character
                // where it sat in the full line. For "HELLO" with "LLO" left, x = px +
                // width("HELLO") - width("LLO").
                val x = px + (itemSticker.getRectOfText(textEachLine, textPaint).width()-itemSticker.getRectOfText(remainingText, textPaint).width())
                canvas.drawText(textEachLine.toCharArray(), indexOfCharToEndDraw, lengthOfRestTextToDraw, x, py, itemSticker.getTextPaintDrawShadow() )
                if(itemSticker.itemStickerData.textStroke.width != 0f) canvas.drawText(textEachLine.toCharArray(), indexOfCharToEndDraw, lengthOfRestTextToDraw, x, py, itemSticker.getTextPaintStroke() )
                textPaint = itemSticker.getTextPaintFill(py)
                canvas.drawText(textEachLine.toCharArray(), indexOfCharToEndDraw, lengthOfRestTextToDraw, x, py, textPaint )

            }
            currentY += itemSticker.itemStickerData.textHeightOneLine



        }

    }

}
