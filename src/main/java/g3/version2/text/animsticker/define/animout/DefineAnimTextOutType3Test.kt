/*
 * Moves each character from its slot by an eased offset toward plus the canvas width in x and
 * minus the canvas height in y. Only the shadow paint is used, set to red, and drawing goes onto a
 * bitmap allocated on every call. The out frame range is split evenly between lines and then
 * between each line's characters. The bitmap holds every character drawn so far and is drawn onto
 * the sticker canvas after each character.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutType3Test {

    fun drawAnimText(itemSticker:ItemSticker){
        val canvas = itemSticker.canvasBitmapAnim !!
        val w = canvas.width.toFloat()

        var textPaint = itemSticker.textPaint
        val indexFrame= itemSticker.indexFrame

        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeType = animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeType)

        // New ARGB_8888 bitmap the size of the sticker canvas; it is allocated on every call and
        // starts fully transparent.
        val bmp = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val cvN = Canvas(bmp)



        var currentY = itemSticker.pyOfRowText



        // Integer division by the line count; listText must not be empty.
        val framesOfOneLine = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/ itemSticker.itemStickerData.listText.size

        val drawTextAS = itemSticker.getTextPaintDrawShadow()
        for((index_line, textEachLine) in itemSticker.itemStickerData.listText.withIndex()){


            val px = itemSticker.getPxOfRowText(textEachLine,itemSticker.getTextPaintDrawShadow())
            var py = currentY

            val w_textofReallyDrawnTextEachLine = itemSticker.getRectOfText(textEachLine, itemSticker.getTextPaintDrawShadow()).width()


            val firstFrameToDraw = animTextModel.startIndexFrameOut + (framesOfOneLine*index_line)

            // Integer division; zero when characters outnumber frames.
            val framesPerChar = framesOfOneLine/ textEachLine.length.coerceAtLeast(1)





            var preWidthText = px
            for((char_i, char) in textEachLine.withIndex()){

                cvN.save()
                cvN.translate(preWidthText, py )

                val arrayWidths = FloatArray(char.toString().length)
                drawTextAS.getTextWidths(char.toString(), 0, char.toString().length, arrayWidths)
                var  widthofChar =  arrayWidths.sum()
                // Spaces use measureText instead of the summed getTextWidths result.
                if(char.toString() == " ") widthofChar = drawTextAS.measureText(char.toString(),0,1)

                // All three values share the same window. If the eased fraction is 0.5 on a
                // 1080×1920 canvas, the character is offset by (540, -960) from its slot.
                val yValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,firstFrameToDraw + (char_i*framesPerChar),firstFrameToDraw + (char_i*framesPerChar) + framesPerChar,0.0f, -canvas.height.toFloat(),easingInterpolator)
                val angle = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,firstFrameToDraw + (char_i*framesPerChar),firstFrameToDraw + (char_i*framesPerChar) + framesPerChar,0.0f, 180f,easingInterpolator)

                val xValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,firstFrameToDraw + (char_i*framesPerChar),firstFrameToDraw + (char_i*framesPerChar) + framesPerChar,0.0f, canvas.width.toFloat(),easingInterpolator)



                // Sets the colour on the paint returned by getTextPaintDrawShadow before every
                // character is drawn.
                drawTextAS.color = Color.RED
                cvN.drawText(char.toString(), xValue, yValue, drawTextAS )


                cvN.restore()



                preWidthText += widthofChar




                // The identity matrix places bmp at the canvas origin. Because bmp keeps the
                // earlier characters, they are composited again with each later one.
                canvas.drawBitmap(bmp, Matrix(), null)
            }


            currentY += itemSticker.itemStickerData.textHeightOneLine



        }



    }



}
