/*
 * Bends each text row along a moving quadratic curve while fading it out. For each row it builds
 * three short horizontal paths spanning py to py plus one line height and asks
 * BaseCalculatorAnimation for a point on each at indexFrame. The x values of those points become
 * the y of the curve's start, control and end points. The row is then drawn once along that curve
 * with the sticker's shadow paint, whose alpha is set for the frame.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Path
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextRandomBounce {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val cWidth = canvas.width.toFloat()
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)

        var py = itemSticker.pyOfRowText
        val totalLineText = itemSticker.itemStickerData.listText.size
        val blockIndexFrame = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / totalLineText


        val mapText = itemSticker.itemStickerData.listText

        // After the first row, textPaint refers to the shadow paint, so every later row is
        // positioned and measured with that paint.
        mapText.forEachIndexed { index, text ->
            val px = itemSticker.getPxOfRowText(text, textPaint)
            val pathForText = Path()
            val wTextTmp = itemSticker.getRectOfText(text, textPaint).width()


            val startIndexFrameOut = animTextModel.startIndexFrameOut
            val endIndexFrameOut = animTextModel.endIndexFrameOut
            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndexFrameOut,
                endIndexFrameOut,
                255f,
                0f,
                easingInterpolator
            ).toInt()


            // path and pathForward are built identically, so pStart and pEnd get the same inputs;
            // pathReverse spans the same segment in the opposite direction, so the control point's
            // value runs the other way.
            val path = Path()
            path.moveTo(py, 0f)
            path.lineTo(py + itemSticker.itemStickerData.textHeightOneLine, 0f)
            path.close()

            val pathReverse = Path()
            pathReverse.moveTo(py + itemSticker.itemStickerData.textHeightOneLine, 0f)
            pathReverse.lineTo(py, 0f)
            pathReverse.close()

            val pathForward = Path()
            pathForward.moveTo(py, 0f)
            pathForward.lineTo(py + itemSticker.itemStickerData.textHeightOneLine, 0f)
            pathForward.close()

            val pStart =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startIndexFrameOut, endIndexFrameOut, path, easingInterpolator)
            val pMid =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startIndexFrameOut, endIndexFrameOut, pathReverse, easingInterpolator)
            val pEnd =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startIndexFrameOut, endIndexFrameOut, pathForward, easingInterpolator)

            // Text baseline curve: y of start, control and end points come from the animated paths
            pathForText.moveTo(px, pStart.x)
            pathForText.quadTo(px + wTextTmp / 2f, pMid.x, px + wTextTmp, pEnd.x)

            textPaint = itemSticker.textPaintDrawShadow
            // The alpha is written into the sticker's shadow paint object itself, so it stays set
            // on that paint after this call returns.
            textPaint.alpha = alpha

            canvas.drawTextOnPath(text, pathForText, 0f, 0f, textPaint)
            py += itemSticker.itemStickerData.textHeightOneLine
        }

    }

}
