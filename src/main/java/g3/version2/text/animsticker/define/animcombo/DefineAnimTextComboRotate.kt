/*
 * Draws each text row along a circle centred on the animation canvas, turning each circle about
 * that centre over each band of frames. Rows sit on circles that grow outward, and even and odd
 * rows spin in opposite directions. For each row the path is built and rotated once, then reused
 * for the shadow, the optional stroke and the fill, so all three line up.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Matrix
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRotate {

    /**
     * Returns early for frames outside the current band; otherwise draws every row, so an empty
     * listText draws nothing.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val heightBitmap = canvas.height
        val widthBitmap = canvas.width
        var textPaint = itemSticker.textPaint
        var pyOfRowText: Float
        val indexFrame: Int = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        // Unlike the other combo effects here, the easing comes from easeIn rather than easeCombo.
        val interpolator = EasingInterpolator(animTextModel.easeIn)

        val speedFrameIn = animTextModel.speedFrameCombo
        // Same banding as the other combo effects: with start 0 and speed 24, frame 50 falls in
        // band 2, covering frames 48..72.
        val bandSpeed = (indexFrame - animTextModel.startIndexFrameCombo) / speedFrameIn
        val startFrameBandSpeed = animTextModel.startIndexFrameCombo + bandSpeed * speedFrameIn
        val endFrameBandSpeed = startFrameBandSpeed + speedFrameIn


        if (indexFrame !in startFrameBandSpeed..endFrameBandSpeed) {
            return
        }


        // This y is not advanced inside the loop, so every row asks getTextPaintFill for the same
        // y.
        pyOfRowText = itemSticker.pyOfRowText

        val sizeText = itemSticker.itemStickerData.listText.size
        val segment = (animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo) / sizeText
        val textHeightOfOneLine: Float = itemSticker.itemStickerData.textHeightOneLine
        var rowCount = 0
        // Grows by one line height per row, so each row sits on a larger circle.
        var radiusOffset = 0f

        for (text: String in itemSticker.itemStickerData.listText) {
            itemSticker.getPxOfRowText(text, textPaint)

            animTextModel.startIndexFrameIn
            var rotateValue = 0f
            val textPaintShadow = itemSticker.textPaintDrawShadow
            itemSticker.getRectOfText(text, textPaintShadow).width()

            // Draw shadow
            val path = Path()
            path.reset()

            // Radius is 50 + 1.2 × radiusOffset; with a line height of 40, rows 0, 1 and 2 use
            // radii 50, 98 and 146.
            path.addCircle(widthBitmap / 2f,
                    heightBitmap / 2f,
                    50f + 1.2f * radiusOffset,
                    Path.Direction.CW)

            // A fresh Matrix per row, so setRotate fully replaces the previous rotation.
            val matrix = Matrix()

            var valueStart = -180f
            var valueEnd = 180f

            // Even rows rotate one way, odd rows the opposite way
            rotateValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrameBandSpeed, endFrameBandSpeed, valueStart, valueEnd, interpolator)
            // Odd rows turn from 180 to −180 degrees and even rows from −180 to 180; turning a
            // circle about its own centre keeps its shape but moves where the text starts, so the
            // text travels around the ring.
            if (rowCount % 2 != 0) {
                valueStart = 180f
                valueEnd = -180f
                rotateValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrameBandSpeed, endFrameBandSpeed, valueStart, valueEnd, interpolator)
                matrix.setRotate(rotateValue, widthBitmap / 2f, heightBitmap / 2f)
                path.transform(matrix)
                canvas.drawTextOnPath(text, path, 0f, 0f, textPaintShadow)
            } else {
                valueStart = -180f
                valueEnd = 180f

                rotateValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrameBandSpeed, endFrameBandSpeed, valueStart, valueEnd, interpolator)
                matrix.setRotate(rotateValue, widthBitmap / 2f, heightBitmap / 2f)
                path.transform(matrix)
                canvas.drawTextOnPath(text, path, 0f, 0f, textPaintShadow)
            }

            // Draw stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                // Reuses the path already turned in this iteration, so the stroke matches the
                // shadow exactly.
                val textPaintStroke = itemSticker.textPaintStroke
                if (rowCount % 2 != 0) {
                    canvas.drawTextOnPath(text, path, 0f, 0f, textPaintStroke)
                } else {
                    canvas.drawTextOnPath(text, path, 0f, 0f, textPaintStroke)
                }
            }

            // The fill goes on last so it sits on top of the shadow and stroke.
            textPaint = itemSticker.getTextPaintFill(pyOfRowText)

            // Draw origin
            if (rowCount % 2 != 0) {
                canvas.drawTextOnPath(text, path, 0f, 0f, textPaint)
            } else {
                canvas.drawTextOnPath(text, path, 0f, 0f, textPaint)
            }

            radiusOffset += textHeightOfOneLine
            // Drives the even/odd direction choice for the next row.
            rowCount++
        }

    }
}
