/*
 * Reveals text like typing: rows are typed one after another, each over an equal slice of the
 * in-animation frames. For each row, the eased value gives how many leading characters to draw.
 * That prefix is drawn as shadow, optional stroke and fill.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInType1 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeIn)

        var pyOfRowText = itemSticker.pyOfRowText

        var sFrameIn = animTextModel.startIndexFrameIn
        val eFrameIn = animTextModel.endIndexFrameIn

        // Integer division splits the in-range evenly between rows. For frames 0–30 and 3 rows,
        // each row gets 10 frames: row 0 types over 0–10, row 1 over 10–20, row 2 over 20–30.
        val frameLength = (eFrameIn - sFrameIn) / itemSticker.itemStickerData.listText.size
        val h = itemSticker.itemStickerData.textHeightOneLine
        var i = 0
        for (text in itemSticker.itemStickerData.listText) {
            val sIF = sFrameIn + i++ * frameLength
            val eIF = sIF + frameLength

            val txArr = text.toCharArray()
            // The value runs from 0 to the row length and is truncated by toInt. So a character
            // appears only once the value passes its whole index, and the last one appears at the
            // very end of the slice.
            val endX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    sIF,
                    eIF,
                    0f, txArr.size.toFloat(), easingInterpolator).toInt()

            // After the first row, textPaint is the previous row's fill paint, so later rows are
            // positioned with that paint's measurements.
            val pxOfRowText = itemSticker.getPxOfRowText(text, textPaint)
            canvasBitmapAnim.drawText(txArr, 0, endX, pxOfRowText, pyOfRowText, itemSticker.textPaintDrawShadow)
            if (itemSticker.itemStickerData.textStroke.width!=0f)
                canvasBitmapAnim.drawText(txArr, 0, endX, pxOfRowText, pyOfRowText, itemSticker.textPaintStroke)
            val tpFill = itemSticker.getTextPaintFill(pyOfRowText)
            textPaint = tpFill
            canvasBitmapAnim.drawText(txArr, 0, endX, pxOfRowText, pyOfRowText, tpFill)

            pyOfRowText += h
        }
    }
}
