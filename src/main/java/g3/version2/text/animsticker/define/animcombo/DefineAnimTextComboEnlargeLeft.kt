/*
 * Draws a sticker's text one character at a time, with each character growing from its paint's
 * current text size toward 1.2 times that size inside its own slice of a repeating combo cycle.
 * The cycle is split evenly over all characters, so characters in every row animate one after
 * another. Each character is drawn up to three times: shadow, then stroke when its width is
 * non-zero, then fill. Each pass has its own horizontal cursor, translates the canvas to the
 * character's origin and restores it afterwards.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Path
import android.util.Log

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboEnlargeLeft {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmap = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeOut = EasingInterpolator(animTextModel.easeOut)
        var py = itemSticker.pyOfRowText
        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo
        // Integer division rounds the elapsed frames down to whole cycles. With
        // startIndexFrameCombo 10, speedFrameCombo 30 and indexFrame 75, (65 / 30) * 30 = 60, so
        // the current cycle runs from frame 70 to frame 100.
        val passedFrames = (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val newStartIndexFrameCombo = startIndexFrameCombo + passedFrames
        val newEndIndexFrameCombo = newStartIndexFrameCombo + speedFrameCombo

        val stringTotal = itemSticker.itemStickerData.textString.replace("\n", "")
        // Each character gets an equal share of one cycle, and newlines are stripped so they get
        // no share. For example, a 30-frame cycle over 10 characters gives each character 3
        // frames.
        val totalOneWordFrame = (newEndIndexFrameCombo - newStartIndexFrameCombo).toFloat() / stringTotal.length
        Log.d("AnimCombo","stringTotal = ${stringTotal.length}")
        Log.d("AnimCombo","newStartFrame = ${newStartIndexFrameCombo}")
        Log.d("AnimCombo","totalOneWordFrame = ${totalOneWordFrame}")

        val listRow = itemSticker.itemStickerData.listText
        // This is not reset for each row, so the first character of the second row starts right
        // after the last character of the first row.
        var totalFrame = 0f
        for (text in listRow) {
            var px = itemSticker.getPxOfRowText(text, itemSticker.textPaintDrawShadow)

            var px_stroke = px
            var px_text = px

            for (c in text) {
                val startFrame = newStartIndexFrameCombo + totalFrame
                val iIntervalFrame = c.toString()
                Log.d("AnimCombo","startIndex = ${startFrame}")
                // draw shadow
                textPaint = itemSticker.textPaintDrawShadow
                canvasBitmap.save()
                canvasBitmap.translate(px, py)
                val widths = FloatArray(c.toString().length)
                textPaint.getTextWidths(c.toString(), 0, c.toString().length, widths)
                var iWidth = widths.sum()
                if (c.toString() == " ") {
                    iWidth = textPaint.measureText(iIntervalFrame, 0 ,1);
                }
                // The path's x runs from 1.0 to 1.2 times the paint's text size at the moment the
                // path is built. The x of the point returned for the current frame becomes the new
                // text size.
                val path = Path()
                path.moveTo(1f*textPaint.textSize, 0f)
                path.lineTo(1.2f*textPaint.textSize, 0f)
                path.close()
                val size = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,startFrame.toInt(),(startFrame+totalOneWordFrame).toInt(),path,easeOut).x
                // When a character's share is under 2 frames, the size change is skipped and the
                // character keeps the paint's existing size.
                if (totalOneWordFrame >= 2f) {
                    textPaint.textSize = size
                }
                canvasBitmap.drawText(iIntervalFrame, 0f, 0f, textPaint)
                canvasBitmap.restore()
                // The advance uses the width measured before the size change, so an enlarged glyph
                // does not shift the characters after it.
                px += iWidth
                // draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    textPaint = itemSticker.textPaintStroke
                    canvasBitmap.save()
                    canvasBitmap.translate(px_stroke, py)
                    val strokeWidths = FloatArray(c.toString().length)
                    textPaint.getTextWidths(c.toString(), 0, c.toString().length, strokeWidths)
                    // advance uses the widths measured with the shadow paint
                    iWidth = widths.sum()
                    if (c.toString() == " ") {
                        iWidth = textPaint.measureText(iIntervalFrame, 0 ,1);
                    }
                    val size = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,startFrame.toInt(),(startFrame+totalOneWordFrame).toInt(),path,easeOut).x
                    if (totalOneWordFrame >= 2f) {
                        textPaint.textSize = size
                    }
                    canvasBitmap.drawText(iIntervalFrame, 0f, 0f, textPaint)
                    canvasBitmap.restore()
                    px_stroke += iWidth

                }
                // draw text
                val textPaintFill = itemSticker.getTextPaintFill(py)
                canvasBitmap.save()
                canvasBitmap.translate(px_text, py)
                val fillWidths = FloatArray(c.toString().length)
                textPaintFill.getTextWidths(c.toString(), 0, c.toString().length, fillWidths)
                // advance uses the widths measured with the shadow paint
                iWidth = widths.sum()
                if (c.toString() == " ") {
                    iWidth = textPaintFill.measureText(iIntervalFrame, 0 ,1);
                }
                val size1 = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,startFrame.toInt(),(startFrame+totalOneWordFrame).toInt(),path,easeOut).x
                if (totalOneWordFrame >= 2f) {
                    textPaintFill.textSize = size1
                }
                canvasBitmap.drawText(iIntervalFrame, 0f, 0f, textPaintFill)
                canvasBitmap.restore()
                px_text += iWidth
               // This is added once per character, after all three passes, so the shadow, stroke
               // and fill of one character share one frame window.
               totalFrame += totalOneWordFrame
            }
            py += itemSticker.itemStickerData.textHeightOneLine
        }
    }
}
