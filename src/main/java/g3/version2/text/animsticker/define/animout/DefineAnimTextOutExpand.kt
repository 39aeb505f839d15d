/*
 * Fades the text out while spreading its rows apart. Each frame, an alpha going from 255 to 0 and
 * a letter spacing going from 0 to 1 over the out-frames are set on the shadow, stroke and fill
 * paints, and each row slides horizontally by up to the canvas width. Rows in the first half of
 * the list move left, rows in the second half move right, and with an odd row count the middle row
 * stays in place. Rows are drawn straight onto the animation canvas, stacked downwards by
 * textHeightOneLine from pyOfRowText.
 */
package g3.version2.text.animsticker.define.animout

import android.util.Log

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutExpand {

    fun drawAnimText(itemSticker: ItemSticker) {
        itemSticker.run {
            val canvasBitmapAnim = canvasBitmapAnim!!
            val w = canvasBitmapAnim.width
            val textAnim = textPaint
            val indexFrame = indexFrame
            val animTextModel = itemStickerData.animTextModel
            val easeOut = EasingInterpolator(animTextModel.easeOut)


            var start = pyOfRowText
            val cz = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / itemStickerData.listText.size

            // Both values depend only on the frame, not on the row, so every row gets the same
            // alpha and spacing.
            itemStickerData.listText.forEachIndexed { index, row ->
                val currentAxis = BaseCalculatorAnimation.getValueByRangeFrame(
                    frameStart = animTextModel.startIndexFrameOut,
                    endFrame = animTextModel.endIndexFrameOut,
                    indexFrame = indexFrame,
                    valueStart = 255f,
                    valueEnd = 0f,
                    easingInterpolatorParam = easeOut
                )

                val canRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    frameStart = animTextModel.startIndexFrameOut,
                    endFrame = animTextModel.endIndexFrameOut,
                    indexFrame = indexFrame,
                    valueStart = 0f,
                    valueEnd = 1f,
                    easingInterpolatorParam = easeOut
                )
                val textPaintDrawShadow = itemSticker.textPaintDrawShadow
                textPaintDrawShadow.alpha = currentAxis.toInt()
                textPaintDrawShadow.letterSpacing = canRotate
                // The row's starting x is measured after the letter spacing is set, so it follows
                // this frame's spacing.
                val pxOfRowText2 = itemSticker.getPxOfRowText(row, textPaintDrawShadow)

                val position = pxOfRowText2

                val listText = itemStickerData.listText.size

                // Rows are split by listText / 2 with integer division. With 4 rows, indices 0 and
                // 1 move towards position - w and indices 2 and 3 towards position + w. With 3
                // rows, index 0 moves left, index 1 keeps position and index 2 moves right. A
                // single row gives listText / 2 = 0, so it never moves.
                var pxOfRowText3 = if (itemStickerData.listText.size % 2 == 0) {
                    if (index in 0..<listText / 2)
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            frameStart = animTextModel.startIndexFrameOut,
                            endFrame = animTextModel.endIndexFrameOut,
                            indexFrame = indexFrame,
                            valueStart = position,
                            valueEnd = position - w,
                            easingInterpolatorParam = easeOut
                        ) else BaseCalculatorAnimation.getValueByRangeFrame(
                        frameStart = animTextModel.startIndexFrameOut,
                        endFrame = animTextModel.endIndexFrameOut,
                        indexFrame = indexFrame,
                        valueStart = position,
                        valueEnd = position + w,
                        easingInterpolatorParam = easeOut
                    )
                } else {
                    when (index) {
                        in 0..<listText / 2 -> {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                frameStart = animTextModel.startIndexFrameOut,
                                endFrame = animTextModel.endIndexFrameOut,
                                indexFrame = indexFrame,
                                valueStart = position,
                                valueEnd = position - w,
                                easingInterpolatorParam = easeOut
                            )
                        }

                        listText / 2 -> {
                            position
                        }

                        else -> {
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                frameStart = animTextModel.startIndexFrameOut,
                                endFrame = animTextModel.endIndexFrameOut,
                                indexFrame = indexFrame,
                                valueStart = position,
                                valueEnd = position + w,
                                easingInterpolatorParam = easeOut
                            )
                        }
                    }
                }
                Log.d(
                    "itemSticker.itemStickerData.listText",
                    "itemSticker.itemStickerData.listText = ${itemSticker.itemStickerData.listText.size}"
                )
                // Shadow, stroke and fill use the same x and baseline, so the three layers stay
                // aligned.
                canvasBitmapAnim.drawText(
                    row,
                    pxOfRowText3,
                    start,
                    textPaintDrawShadow
                )

                // The stroke is drawn only for a non-zero stroke width, and its paint gets the
                // same alpha and spacing.
                if (itemStickerData.textStroke.width != 0f) {
                    val textPaintStroke = itemSticker.textPaintStroke
                    textPaintStroke.alpha = currentAxis.toInt()
                    textPaintStroke.letterSpacing = canRotate
                    canvasBitmapAnim.drawText(
                        row,
                        pxOfRowText3,
                        start,
                        textPaintStroke
                    )
                }

                // The fill paint is taken for baseline start and given the same alpha and spacing
                // before it is drawn on top.
                val textPaintFill = itemSticker.getTextPaintFill(start)
                textPaintFill.alpha = currentAxis.toInt()
                textPaintFill.letterSpacing = canRotate
                canvasBitmapAnim.drawText(
                    row,
                    pxOfRowText3,
                    start,
                    textPaintFill
                )

                start += itemStickerData.textHeightOneLine

            }
        }

    }
}
