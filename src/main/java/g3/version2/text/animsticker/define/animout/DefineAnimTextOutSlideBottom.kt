/*
 * Animates text rows out by moving each one downward toward the canvas bottom while its alpha goes
 * from 255 to 0. The last row starts first, and rows above it follow in turn. The out frame range
 * is split evenly among the rows. Each row is drawn as shadow, then the stroke only if its width
 * is nonzero, then fill, at its interpolated y.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutSlideBottom {

    fun drawAnimText(itemSticker: ItemSticker){


        val canvas = itemSticker.canvasBitmapAnim!!

        val heightCanvas = canvas.height.toFloat()

        var paint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeOut =animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeOut)

        var py = itemSticker.pyOfRowText



        // Baseline of the last row, which is the first one drawn. It drops by one line height per
        // iteration so it always matches the resting position of the current row.
        var py1 = py + (itemSticker.itemStickerData.listText.size-1)*itemSticker.itemStickerData.textHeightOneLine

        val rangeFrameOffsetY =(animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/itemSticker.itemStickerData.listText.size

        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        for (i in itemSticker.itemStickerData.listText.size downTo 1){
            val text = itemSticker.itemStickerData.listText.get(i-1)
            val px = itemSticker.getPxOfRowText(text,paint)

            // Rows start in reverse order. With 3 rows and 10 frames per row, the last row starts
            // at the out start, the middle row at +10 and the first row at +20.
            val startIndexFrame = animTextModel.startIndexFrameOut + (itemSticker.itemStickerData.listText.size-1-(i-1))*rangeFrameOffsetY


            // The end value is one line height below the canvas height, so the row's baseline ends
            // past the bottom edge.
            val pPy = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
                indexFrame,
                startIndexFrame,
                startIndexFrame+rangeFrameOffsetY,
                py1,
                heightCanvas+textHeightOneLine,
                easingInterpolator)

            val alpha = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
                indexFrame,
                startIndexFrame,
                startIndexFrame+rangeFrameOffsetY,
                255f,
                0f,
                easingInterpolator).toInt()

            paint = itemSticker.textPaintDrawShadow
            paint.alpha=alpha
            canvas.drawText(text, px,pPy, paint)

            if (itemSticker.itemStickerData.textStroke.width != 0f){
                paint = itemSticker.textPaintStroke
                paint.alpha=alpha
                canvas.drawText(text, px,pPy, paint)
            }

            // The fill paint is looked up by the moving y, not by the row's resting baseline.
            paint = itemSticker.getTextPaintFill(pPy)
            paint.alpha=alpha
            canvas.drawText(text, px,pPy, paint)

            py1 -= textHeightOneLine



        }
    }

}
