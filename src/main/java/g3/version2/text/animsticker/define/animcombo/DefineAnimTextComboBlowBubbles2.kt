/*
 * Draws a text sticker's characters flying from the canvas centre to the top-left corner along a
 * quadratic Bezier curve that dips slightly past the left edge, each growing from size 0 to the
 * paint's base size. The frame is folded into a repeating cycle of speedFrameCombo frames. The
 * cycle is split into one slot per line, so lines animate one after another. Inside a slot,
 * characters start one step apart and all finish at the slot's end. Each character is drawn as
 * shadow, then an optional stroke, then fill.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.PointF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboBlowBubbles2 {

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
        // Cycle snapping works the same way: startIndexFrameCombo 0, speedFrameCombo 24 and
        // indexFrame 50 give 50 / 24 = 2, so the cycle runs from 48 to 72.
        val startIndexFrameInCycle =
            startIndexFrameCombo + (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val endIndexFrameInCycle = startIndexFrameInCycle + speedFrameCombo


        // There is no float conversion here, so with integer frames this truncates: a 30-frame
        // cycle over 4 lines gives 7 frames per line. An empty listText would divide by zero
        // before the frame check.
        val duration_per_line =
            (endIndexFrameInCycle - startIndexFrameInCycle) / itemSticker.itemStickerData.listText.size

        // Điểm bắt đầu (giữa canvas)
        val canvas = PointF(wAccept / 2f, hAccept / 2f)
        // Điểm kết thúc (góc trên bên trái)
        val targetBubble = PointF(0f, 0f)
        // Điểm kiểm soát (tạo độ cong ở giữa)
        val control = PointF(
            -(canvas.x + targetBubble.y) / 10,  // đẩy sang trái ngoài canvas để tạo độ cong
            canvas.y
        )

        // Frames before startIndexFrameCombo mostly fail this check, because the division above
        // rounds toward zero.
        if (indexFrame in startIndexFrameInCycle..endIndexFrameInCycle) {
            // indexLine and indexChar are counted by hand because neither forEach nor the for loop
            // supplies an index.
            var indexLine = 0
            itemSticker.itemStickerData.listText.forEach { line ->
                val duration_per_char = duration_per_line / line.length.coerceAtLeast(1)
                val startIndexFrameChar = startIndexFrameInCycle + indexLine * duration_per_line
                // Shadows the cycle end; this is the end of the current line's slot, shared by all
                // of its characters.
                val endIndexFrameInCycle = startIndexFrameChar + duration_per_line
                var indexChar = 0
                for (c in line) {



                    // Each character starts indexChar steps into the slot but all end together, so
                    // later characters move faster: in a 15-frame slot with 5-frame steps, "abc"
                    // travels over 15, 10 and 5 frames.
                    val t = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame = indexFrame,
                        frameStart = startIndexFrameChar + indexChar * duration_per_char,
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

                    // On a 400×300 canvas at t = 0.5 the control point is (−20,150), so x = 50 −
                    // 10 + 0 = 40 and this y = 37.5 + 75 + 0 = 112.5.
                    val currentY =
                        (1 - t) * (1 - t) * canvas.y +
                                2 * (1 - t) * t * control.y +
                                t * t * targetBubble.y

                    // Size ignores easeCombo and always uses Ease.QUAD_OUT, with a new
                    // interpolator built for each character, while position follows the model's
                    // easing.
                    val textSize = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame = indexFrame,
                        frameStart = startIndexFrameChar + indexChar * duration_per_char,
                        endFrame = endIndexFrameInCycle,
                        valueStart = 0f,
                        valueEnd = baseTextSize,
                        easingInterpolatorParam = EasingInterpolator(Ease.QUAD_OUT)
                    )
                    // The shadow paint, and the stroke paint below, keep the last size set here
                    // after the method returns.
                    itemSticker.textPaintDrawShadow.textSize = textSize
                    canvasBitmap.drawText(
                        c.toString(),           // ký tự cần vẽ
                        currentX,               // vị trí x
                        currentY,               // vị trí y (baseline)
                        itemSticker.textPaintDrawShadow

                    )

                    // The stroke layer is drawn only when a non-zero stroke width is set.
                    if (itemSticker.itemStickerData.textStroke.width != 0f) {
                        itemSticker.textPaintStroke.textSize = textSize
                        canvasBitmap.drawText(
                            c.toString(),           // ký tự cần vẽ
                            currentX,               // vị trí x
                            currentY,               // vị trí y (baseline)
                            itemSticker.textPaintStroke
                        )
                    }
                    // After the first char, paint is the fill paint; the target size comes from
                    // the base size read before the loop.
                    paint = itemSticker.getTextPaintFill(py)
                    paint.textSize = textSize
                    canvasBitmap.drawText(
                        c.toString(),           // ký tự cần vẽ
                        currentX,               // vị trí x
                        currentY,               // vị trí y (baseline)
                        paint
                    )
                    indexChar++
                }
                py += textHeightOneLine
                indexLine++
            }
        }
    }
}
