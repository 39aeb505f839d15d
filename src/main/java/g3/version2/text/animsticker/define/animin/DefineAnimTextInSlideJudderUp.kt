package g3.version2.text.animsticker.define.animin

import android.graphics.Canvas
import android.text.TextPaint
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Draws the text three times as layers that fade and rise in with staggered starts, giving a
 * trailing echo under the final text.
 */
object DefineAnimTextInSlideJudderUp {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas: Canvas = itemSticker.canvasBitmapAnim!!
        val heightOfCanvasAnim = canvas.height
        var textPaint: TextPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel
        val interPolator: EasingInterpolator =
            EasingInterpolator(animTextModel.easeIn)


        val h = itemSticker.itemStickerData.textHeightOneLine



        val numberOfLayers = 3
        val totalFrameCount = animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn
        // Example: 31 frames over 3 layers gives a step of 10 and 1 leftover frame, so the last
        // layer runs 11 frames.
        val frameStep = totalFrameCount / numberOfLayers
        val remainingFrameCount = totalFrameCount - frameStep * numberOfLayers


        for (i in 0 until numberOfLayers) {

            // The last layer also takes the frames left over by the division
            val layerFrameCount = if (i == numberOfLayers - 1) frameStep + remainingFrameCount else frameStep

            // The 0.6 factor makes layers start before the previous one ends, so they overlap; the
            // last layer's start uses its own longer frame count.
            val startFrame =
                (animTextModel.startIndexFrameIn + (layerFrameCount * i) * 0.6).toInt() // Speed adjustment
            val endFrame = startFrame + layerFrameCount

            // Earlier layers stop at lower alpha so only the last layer reaches full opacity.
            val alpha: Float = when (i) {
                0 -> (255F * 0.4F) // Side near the origin
                1 -> (255F * 0.7F) // Middle side
                2 -> (255F) // Actual text
                else -> 255F
            }

            val valueAlpha: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame,
                endFrame,
                0F,
                alpha,
                interPolator
            )

            // py is reset for each layer because every layer redraws all rows from the first row's
            // baseline.
            var py = itemSticker.pyOfRowText
            for ((_, text) in itemSticker.itemStickerData.listText.withIndex()) {

                // Each row starts one canvas height below its own baseline, so rows keep their
                // spacing while rising.
                val valueY: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrame,
                    endFrame,
                    (py + heightOfCanvasAnim),
                    py,
                    interPolator
                )


                var px: Float = itemSticker.getPxOfRowText(text, textPaint)

                textPaint = itemSticker.textPaintDrawShadow
                textPaint.alpha = valueAlpha.toInt()
                canvas.drawText(text, px, valueY, textPaint)



                if (itemSticker.itemStickerData.textStroke.width != 0F) {
                    textPaint = itemSticker.textPaintStroke
                    textPaint.alpha = valueAlpha.toInt()
                    canvas.drawText(text, px, valueY, textPaint)
                }


                textPaint = itemSticker.getTextPaintFill(valueY)
                textPaint.alpha = valueAlpha.toInt()
                canvas.drawText(text, px, valueY, textPaint)



                py += h
            }


        }
    }
}
