/*
 * Draws each character of a multi-line text sticker flying from the canvas centre to the top-right
 * corner along a quadratic Bezier curve, growing from size 0 to the paint's base size as it goes.
 * The current frame is folded into a repeating cycle of speedFrameCombo frames. Within a cycle
 * each character starts half a character slot after the one before it. Every character is drawn
 * three times onto the sticker's animation bitmap: shadow, then an optional stroke, then fill.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.PointF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboBlowBubbles {

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmap = itemSticker.canvasBitmapAnim!!
        val wAccept = canvasBitmap.width.toFloat()
        val hAccept = canvasBitmap.height.toFloat()
        var paint = itemSticker.textPaint
        val baseTextSize = paint.textSize
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeProperties = animTextModel.easeCombo
        val easingInterpolator = EasingInterpolator(easeProperties)

        var py = itemSticker.pyOfRowText
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo
        // The truncating division snaps indexFrame to the start of its cycle: with
        // startIndexFrameCombo 10, speedFrameCombo 30 and indexFrame 47, (47 − 10) / 30 = 1, so
        // the cycle runs from 40 to 70; speedFrameCombo must not be zero.
        val startIndexFrameInCycle =
            startIndexFrameCombo + (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val endIndexFrameInCycle = startIndexFrameInCycle + speedFrameCombo


        val duration_per_cycle = (endIndexFrameInCycle - startIndexFrameInCycle).toFloat()
        // Each character animates for the cycle length divided by the line count; a 30-frame cycle
        // over 2 lines gives 15 frames.
        val duration_per_line = duration_per_cycle / itemSticker.itemStickerData.listText.size.toFloat()


        // Điểm bắt đầu (giữa canvas)
        val canvas = PointF(wAccept / 2f, hAccept / 2f)
        // Điểm kết thúc (góc trên bên phải)
        val targetBubble = PointF(wAccept, 0f)
        // Điểm kiểm soát (tạo độ cong ở giữa)
        val control = PointF(
            (canvas.x + targetBubble.x) / 2f + 40f,  // +40 tạo độ cong sang phải
            canvas.y
        )

        // For frames at or after startIndexFrameCombo this always holds; before it the division
        // rounds toward zero, so most earlier frames fall outside the range and draw nothing.
        if (indexFrame in startIndexFrameInCycle..endIndexFrameInCycle) {
            // Every line restarts at the cycle start and py only feeds getTextPaintFill, so
            // positions come from the curve alone and the same character index in each line lands
            // on the same point.
            itemSticker.itemStickerData.listText.forEach { line ->
                val duration_per_char = duration_per_cycle / line.length
                line.forEachIndexed { index, c ->

                    val startIndexFrameChar =
                        startIndexFrameInCycle + index * duration_per_char / 2
                    // Shadows the cycle end above; this is the end frame of the current character
                    // only.
                    val endIndexFrameInCycle = startIndexFrameChar + duration_per_line

                    // t is asked for over 0 to 1 and is the curve parameter below, where 0 gives
                    // the canvas centre and 1 gives the top-right target.
                    val t = BaseCalculatorAnimation.getValueByRangeFrameFloat(
                        indexFrame = indexFrame,
                        frameStart = startIndexFrameChar,
                        endFrame = endIndexFrameInCycle,
                        valueStart = 0f,
                        valueEnd = 1f,
                        easingInterpolatorParam = easingInterpolator
                    )

                    // Công thức Bezier quadratic
                    val currentX =
                        (1 - t) * (1 - t) * canvas.x +
                                2 * (1 - t) * t * control.x +
                                t * t * targetBubble.x

                    // On a 400×300 canvas at t = 0.5 the points are start (200,150), control
                    // (340,150) and target (400,0), so x = 50 + 170 + 100 = 320 and this y = 37.5
                    // + 75 + 0 = 112.5.
                    val currentY =
                        (1 - t) * (1 - t) * canvas.y +
                                2 * (1 - t) * t * control.y +
                                t * t * targetBubble.y

                    // Uses the same frame range and easing as t, with 0 to baseTextSize as the
                    // value range, so each character grows while it travels.
                    val textSize = BaseCalculatorAnimation.getValueByRangeFrameFloat(
                        indexFrame = indexFrame,
                        frameStart = startIndexFrameChar,
                        endFrame = endIndexFrameInCycle,
                        valueStart = 0f,
                        valueEnd = baseTextSize,
                        easingInterpolatorParam = easingInterpolator
                    )
                    // The shadow paint, and the stroke paint below, keep the last character's size
                    // after the method returns.
                    itemSticker.textPaintDrawShadow.textSize = textSize
                    canvasBitmap.drawText(
                        c.toString(),           // ký tự cần vẽ
                        currentX,               // vị trí x
                        currentY,               // vị trí y (baseline)
                        itemSticker.textPaintDrawShadow

                    )

                    // The stroke layer is drawn only when a non-zero stroke width is set; drawing
                    // shadow, then stroke, then fill keeps the fill on top.
                    if (itemSticker.itemStickerData.textStroke.width != 0f) {
                        itemSticker.textPaintStroke.textSize = textSize
                        canvasBitmap.drawText(
                            c.toString(),           // ký tự cần vẽ
                            currentX,               // vị trí x
                            currentY,               // vị trí y (baseline)
                            itemSticker.textPaintStroke
                        )
                    }
                    // This reassigns paint. The target size stays the base size read before the
                    // loop.
                    paint = itemSticker.getTextPaintFill(py)
                    paint.textSize = textSize
                    canvasBitmap.drawText(
                        c.toString(),           // ký tự cần vẽ
                        currentX,               // vị trí x
                        currentY,               // vị trí y (baseline)
                        paint
                    )
                }
                // py moves down one line height so the next line asks getTextPaintFill for its own
                // row.
                py += textHeightOneLine
            }
        }
    }
}
