/*
 * Draws each text row letter by letter, skewing every letter horizontally with a bounce-out ease
 * over a repeating window of speedFrameCombo frames. Each letter picks a fresh random target skew
 * on every call, so letters jitter independently from frame to frame. The same skew goes to the
 * shadow, optional stroke and fill passes, which each keep their own x cursor.
 */
package g3.version2.text.animsticker.define.animcombo

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboM006 {

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.getCanvasBitmapAnim()!!
        var textPaint = itemSticker.getTextPaint()
        val indexFrame = itemSticker.getIndexFrame()
        val animTextModel = itemSticker.getItemStickerData().animTextModel
        val easingInterpolator = EasingInterpolator(Ease.BOUNCE_OUT)

        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val totalFrame = animTextModel.speedFrameCombo
        // There is no fallback here, so speedFrameCombo must not be 0 or the integer division
        // below throws.
        var frameNumberWhichBlur: Int = totalFrame

        // E.g. start 0, length 20, frame 45: 20 * 2 + 0 = 40, window 40..60; with no range check,
        // every frame draws.
        val startIndexFrameOfCurrentBlur =
            frameNumberWhichBlur * ((indexFrame - startIndexFrameCombo) / frameNumberWhichBlur) + startIndexFrameCombo
        val endIndexFrameOfCurrentBlur =
            startIndexFrameOfCurrentBlur + frameNumberWhichBlur

        var py = itemSticker.getPyOfRowText()
        val textHeightOneLine = itemSticker.getItemStickerData().textHeightOneLine
        val listText = itemSticker.getItemStickerData().listText
        for (text in listText) {
            // textPaint is replaced by the fill paint inside the loop, so rows after the first are
            // positioned with the previous row's fill paint.
            var px = itemSticker.getPxOfRowText(text, textPaint)
            val length = text.length
            var pxStroke = px
            var pxShadow = px
            for (i in 0 until length) {
                val ct = AnimTextUtil.letterAt(text, i) ?: continue

                // Picks an integer from -5 to 4, so the target skew lies between -0.5 and 0.4.
                val randomRange = (-5 until 5).random() / 10F
                // draw shadow
                val skewX: Float = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    startIndexFrameOfCurrentBlur, endIndexFrameOfCurrentBlur,
                    0f, randomRange,
                    easingInterpolator
                )

                // The skew eased between 0 and the random target is set on each paint before its
                // width is measured.
                run {
                    val textPaintDrawShadow = itemSticker.getTextPaintDrawShadow()
                    textPaintDrawShadow.textSkewX = skewX

                    canvasBitmapAnim.save()
                    canvasBitmapAnim.translate(pxShadow, py)
                    val w: Float =
                        AnimTextUtil.getWidthLetter(ct, textPaintDrawShadow)
                    canvasBitmapAnim.drawText(ct, 0, ct.length, 0f, 0f, textPaintDrawShadow)
                    canvasBitmapAnim.restore()
                    pxShadow += w

                }

                // draw stroke
                if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                    val textPaintStroke = itemSticker.getTextPaintStroke()
                    textPaintStroke.textSkewX = skewX
                    canvasBitmapAnim.save()
                    canvasBitmapAnim.translate(pxStroke, py)
                    val w: Float =
                        AnimTextUtil.getWidthLetter(ct, textPaintStroke)
                    canvasBitmapAnim.drawText(ct, 0, ct.length, 0f, 0f, textPaintStroke)
                    canvasBitmapAnim.restore()
                    pxStroke += w
                }

                run {
                    textPaint = itemSticker.getTextPaintFill(py)
                    textPaint.textSkewX = skewX

                    canvasBitmapAnim.save()
                    canvasBitmapAnim.translate(px, py)
                    val w: Float =
                        AnimTextUtil.getWidthLetter(ct, textPaint)
                    canvasBitmapAnim.drawText(ct, 0, ct.length, 0f, 0f, textPaint)
                    canvasBitmapAnim.restore()
                    px += w
                }
            }
            py += textHeightOneLine
        }

    }

}
