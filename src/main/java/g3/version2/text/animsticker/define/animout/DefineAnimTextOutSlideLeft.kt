/*
 * Animates text rows out one after another. Each row shifts horizontally by the canvas width
 * toward larger x while its alpha goes from 255 to 0. The out frame range is split evenly among
 * the rows in list order. Each row is drawn with shadow, then the stroke only if its width is
 * nonzero, then fill, at the same animated x.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutSlideLeft {

    fun drawAnimText(itemSticker: ItemSticker){


        val canvas = itemSticker.canvasBitmapAnim!!

        val widthCanvas = canvas.width.toFloat()

        var paint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeOut =animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeOut)

        var py = itemSticker.pyOfRowText



        // Frames given to each row; for example, an out range of 30 frames over 3 rows gives 10
        // frames each.
        val rangeFrameOffsetY =(animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/itemSticker.itemStickerData.listText.size



        for ((index,text) in itemSticker.itemStickerData.listText.withIndex()){
            val px = itemSticker.getPxOfRowText(text,paint)


            // In that example, row index 1 animates from start+10 to start+20, so earlier rows
            // leave first.
            val startIndexFrame = animTextModel.startIndexFrameOut + (index)*rangeFrameOffsetY


            val pPx = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
                indexFrame,
                startIndexFrame,
                startIndexFrame+rangeFrameOffsetY,
                px,
                px+widthCanvas,
                easingInterpolator)

            val alpha = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
                indexFrame,
                startIndexFrame,
                startIndexFrame+rangeFrameOffsetY,
                255f,
                0f,
                easingInterpolator).toInt()

            // Alpha is written onto the sticker's own paint objects before each draw, so every
            // layer fades with the row.
            paint = itemSticker.textPaintDrawShadow
            paint.alpha=alpha
            canvas.drawText(text, pPx,py, paint)

            if (itemSticker.itemStickerData.textStroke.width != 0f){
                paint = itemSticker.textPaintStroke
                paint.alpha=alpha
                canvas.drawText(text, pPx,py, paint)
            }

            paint = itemSticker.getTextPaintFill(py)
            paint.alpha=alpha
            canvas.drawText(text, pPx,py, paint)


            // The vertical position never animates; it only steps down one line height per row.
            py += itemSticker.itemStickerData.textHeightOneLine




        }
    }

}
