/*
 * Types a sticker's text rows onto its animation canvas one row after another, character by
 * character. The in-animation's frame span is split evenly between rows. Each row shows the prefix
 * that the eased progress of the current frame within its slice allows.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Rect
import android.util.Log

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInType3 {

    const val tag = "DefineAnimTextInType3"

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas =
            itemSticker.canvasBitmapAnim!!
        var textPaint =
            itemSticker.textPaint
        val index = itemSticker.indexFrame
        val animTextModel =
            itemSticker.itemStickerData.animTextModel

        val easeIn = EasingInterpolator(
            animTextModel.easeIn
        )

        var pY = itemSticker.pyOfRowText
        // Frame span of the in-animation. The integer division below gives each row an equal
        // slice: frames 10..40 with 3 rows give 30 / 3 = 10 frames per row.
        val charCount = animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn
        val charCountOneLine = charCount / itemSticker.itemStickerData.listText.size
        val heightOneLine = itemSticker.itemStickerData.textHeightOneLine

        for ((i, text) in itemSticker.itemStickerData.listText.withIndex()) {
            // Row i starts i slices later. In the example, row 1 runs over frames 20..30.
            val start = animTextModel.startIndexFrameIn + i * charCountOneLine
            val chars = text.toCharArray()
            // The number of leading characters shown this frame, cut toward zero by toInt.
            val numberChar = BaseCalculatorAnimation
                .getValueByRangeFrame(
                    index, start, start + charCountOneLine,
                    0f, chars.size.toFloat(), easeIn
                ).toInt()

            val pX = itemSticker.getPxOfRowText(text, textPaint)
            // the shadow paint also measures the position of the following rows
            textPaint = itemSticker.textPaintDrawShadow
            // Only the first numberChar characters are drawn.
            canvas.drawText(
                chars, 0, numberChar,
                pX, pY,
                textPaint
            )

            // Measures the whole row and the sum of its single-character widths. Both values go
            // only to the log.
            val rect = Rect()
            textPaint.getTextBounds(
                text, 0, text.length, rect
            )
            val wSum = rect.width()

            var wSumChar = 0
            for (char in text) {
                textPaint.getTextBounds(
                    char.toString(), 0, 1, rect
                )
                wSumChar += rect.width()
            }

            Log.d(tag, "wSum of item ${text} = ${wSum}")
            Log.d(tag, "wSumChar of item ${text} = ${wSumChar}")
            pY += heightOneLine

        }

    }
}
