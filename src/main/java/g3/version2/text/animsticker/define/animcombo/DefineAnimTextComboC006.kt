/*
 * Draws each line of a text sticker whole, at its usual position, in one flat color that steps
 * through five fixed colors over each cycle of speedFrameCombo frames. The same color goes into
 * the shadow, stroke and fill paints. The fill paint's shader is cleared first so that the flat
 * color shows.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color

import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboC006 {
    const val tag = "DefineAnimTextComboC006"
    private val colors = intArrayOf(
        Color.parseColor("#5ACB3C"),
        Color.parseColor("#44A3F7"),
        Color.parseColor("#DEBF40"),
        Color.parseColor("#CF52EB"),
        Color.parseColor("#D49C3D")
    )

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var paint = itemSticker.textPaint
        var py = itemSticker.pyOfRowText
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeProperties = animTextModel.easeCombo

        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo

        // Truncating division snaps the frame to the start of its cycle; speedFrameCombo must not
        // be zero.
        val startIndexFrameInCycle =
            startIndexFrameCombo + (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val endIndexFrameInCycle = startIndexFrameInCycle + speedFrameCombo

        if (indexFrame in startIndexFrameInCycle..endIndexFrameInCycle) {
            // This divides the elapsed frames by the length of one color slot: with a 30-frame
            // cycle each of the five colors holds 6 frames, so offset 13 gives about 2.17 and
            // selects the third color.
            val t = (indexFrame - startIndexFrameInCycle) /
                    ((endIndexFrameInCycle - startIndexFrameInCycle).toFloat() / colors.size)
            val indexColor = t.toInt()
            // This guards against the inclusive cycle end, where t would equal colors.size; such a
            // frame draws nothing.
            if (indexColor >= 0 && indexColor < colors.size) {
                val color = colors[indexColor]
                itemSticker.itemStickerData.listText.forEach {
                    val px = itemSticker.getPxOfRowText(it, paint)
                    // The chosen color stays set on the shadow paint, and on the stroke paint
                    // below, after drawing.
                    itemSticker.textPaintDrawShadow.color = color
                    canvas.drawText(
                        it,
                        px,
                        py,
                        itemSticker.textPaintDrawShadow
                    )

                    if (itemSticker.itemStickerData.textStroke.width != 0f) {
                        itemSticker.textPaintStroke.color = color
                        canvas.drawText(
                            it,
                            px,
                            py,
                            itemSticker.textPaintStroke
                        )
                    }
                    paint = itemSticker.getTextPaintFill(py)
                    // Clears any shader on the fill paint, such as a gradient, so the flat color
                    // is used instead.
                    paint.setShader(null)
                    paint.color = color
                    canvas.drawText(
                        it,
                        px,
                        py,
                        paint
                    )
                    // The baseline steps down one line height for each row.
                    py += textHeightOneLine
                }
            }
        }
    }
}
