/*
 * Moves each text row along a cubic Bezier curve. The curve runs from the row's start point to the
 * canvas's right edge at the same height, and it bends 40 px above and below the baseline; the
 * curve itself is drawn too. Progress is the eased fraction of the whole combo window from
 * startIndexFrameCombo to endIndexFrameCombo, using easeIn. Drawing goes straight onto the
 * sticker's animation canvas with no scratch bitmap.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.pow

/*
Draws each text row at a point moving along a cubic Bezier curve and draws the curve itself.
 */
object DefineAnimTextComboWave3 {

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val canvasWidthCenter = canvas.width.toFloat()
        // Reassigned to the shadow paint in the loop, so rows after the first are measured with
        // that paint.
        var textPaint: TextPaint = itemSticker.textPaint
        val frame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingFunction = EasingInterpolator(animTextModel.easeIn)
        var startY = itemSticker.pyOfRowText
        val totalFrameLyric =
            (animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo) / itemSticker.itemStickerData.listText.size

        val begin = animTextModel.startIndexFrameCombo
        val end = animTextModel.endIndexFrameCombo

        for (text: String in itemSticker.itemStickerData.listText) {
            val startX = itemSticker.getPxOfRowText(text, textPaint)
            val width = itemSticker.getRectOfText(text, textPaint).width().toFloat()
            val offsetWave = 40f

            // The control points use one tenth and three quarters of startX plus the canvas width.
            // For example, startX 100 on a 500 px canvas puts them at x 60 and x 450.
            val centerPoint =
                PointF(
                    (startX + canvasWidthCenter) / 10f,
                    startY - offsetWave
                )
            val endPoint =
                PointF(canvasWidthCenter, startY)
            val startPoint = PointF(startX, startY)

            val startDownPoint =
                PointF(
                    (startX + canvasWidthCenter) * 0.75f,
                    startY + offsetWave
                )

            val path = Path()
            path.moveTo(startPoint.x, startPoint.y)
            path.cubicTo(
                centerPoint.x, centerPoint.y,
                startDownPoint.x, startDownPoint.y,
                endPoint.x, endPoint.y
            )
            val fraction = BaseCalculatorAnimation.getValueByRangeFrame(frame, begin, end, 0f, 1f, easingFunction)
            val vlResult =
                BaseCalculatorAnimation.getValueByRangeFrame(frame, begin, end, 0f, textPaint.textSize, easingFunction)
            // Point on the cubic Bezier curve at the current fraction
            val x: Float =
                startPoint.x * (1 - fraction).pow(3) + 3 * centerPoint.x * fraction * (1 - fraction).pow(
                    2
                ) + 3 * startDownPoint.x * fraction.pow(2) * (1 - fraction) + canvasWidthCenter * fraction.pow(3)
            val y: Float =
                startPoint.y * (1 - fraction).pow(3) + 3 * centerPoint.y * fraction * (1 - fraction).pow(
                    2
                ) + 3 * startDownPoint.y * fraction.pow(2) * (1 - fraction) + fraction.pow(3) * (startY)
            textPaint = itemSticker.textPaintDrawShadow
            // Drawing at x minus the row's measured width moves the text left by its own width, so
            // with left-aligned paint the row ends at the curve point.
            canvas.drawText(
                text,
                x - width,
                y,
                textPaint
            )
            // The curve is drawn with the same shadow paint set to red, so its look follows that
            // paint's style and stroke settings.
            textPaint.color = Color.RED

            canvas.drawPath(path, textPaint)
            startY += itemSticker.itemStickerData.textHeightOneLine
        }
    }
}
