/*
 * Types each row in turn like the plain typing reveal, and also fades the row in. It drives the
 * revealed character count (0 to row length) and the alpha (0 to 255) from the same row slice and
 * the same ease. The alpha is written onto the shadow, stroke and fill paints taken from the
 * sticker before each draw.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInType2 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeIn)

        var pyOfRowText = itemSticker.pyOfRowText

        val sFrameIn = animTextModel.startIndexFrameIn
        val eFrameIn = animTextModel.endIndexFrameIn

        // Rows share the in-range equally by integer division. Row i plays over [start +
        // i·frameLength, start + (i+1)·frameLength].
        val frameLength = (eFrameIn - sFrameIn) / itemSticker.itemStickerData.listText.size
        val h = itemSticker.itemStickerData.textHeightOneLine
        var i = 0
        for (text in itemSticker.itemStickerData.listText) {
            val sIF = sFrameIn + i++ * frameLength
            val eIF = sIF + frameLength

            val txArr = text.toCharArray()
            val endCharIndex = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    sIF,
                    eIF,
                    0f, (txArr.size).toFloat(), easingInterpolator).toInt()

            // Uses the same frames and ease as the character count, so reveal and fade advance
            // together. With a linear ease, halfway through the slice a 10-character row shows 5
            // characters at alpha about 127.
            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    sIF,
                    eIF,
                    0f, 255f, easingInterpolator)

            val pxOfRowText = itemSticker.getPxOfRowText(text, textPaint)
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            // The alpha is set directly on the paint object returned by the sticker, and is
            // reapplied on each row before drawing.
            textPaintDrawShadow.alpha = alpha.toInt()
            canvasBitmapAnim.drawText(txArr, 0, endCharIndex, pxOfRowText, pyOfRowText, textPaintDrawShadow)
            if (itemSticker.itemStickerData.textStroke.width!=0f) {
                val ts = itemSticker.textPaintStroke
                ts.alpha = alpha.toInt()
                canvasBitmapAnim.drawText(txArr, 0, endCharIndex, pxOfRowText, pyOfRowText, ts)
            }

            // The fill paint is fetched per row by its y and then receives the same alpha. It is
            // also kept as textPaint for positioning the next row.
            val tp = itemSticker.getTextPaintFill(pyOfRowText)
            textPaint = tp
            tp.alpha = alpha.toInt()
            canvasBitmapAnim.drawText(txArr, 0, endCharIndex, pxOfRowText, pyOfRowText, tp)

            pyOfRowText += h
        }
    }
}
