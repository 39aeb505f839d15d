/*
 * Grows each letter of the sticker's text from size 0 to the base paint's text size over the
 * in-frames, keeping every letter in a fixed slot. Each row walks its letters once, drawing
 * shadow, optional stroke and fill in that order, each pass with its own x cursor. For each
 * letter, the slot width is measured before the paint's size changes, and the smaller glyph is
 * centred in that slot. The size written to the shared paints stays on them after the call.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInGrow {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val ease = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(ease)

        //draw text
        var _pyOfRowText = itemSticker.pyOfRowText
        val lineSpacingExtra = itemSticker.itemStickerData.textHeightOneLine
        // Target size from the base paint; sizeCurrent eases from 0 at the start frame to it at
        // the end frame.
        val size = textPaint.textSize
        val sizeCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            size,
            easingInterpolator
        )
        for (string in itemSticker.itemStickerData.listText) {
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            var _pxOfRowTextStroke = itemSticker.getPxOfRowText(string, textPaintDrawShadow)
            var _pxOfRowTextShadow = _pxOfRowTextStroke
            var _pxOfLetterFill = _pxOfRowTextShadow
            for (iLetter in 0 until string.length) {
                // Positions where letterAt gives null are skipped without moving any cursor.
                val letter = AnimTextUtil.letterAt(string, iLetter) ?: continue
                //draw shadow
                run {
                    val textPaintLetterShadow = itemSticker.textPaintDrawShadow
                    canvas.save()
                    // Translating puts the slot at the origin on the row baseline, so the glyph
                    // grows upward from the baseline; restore undoes it.
                    canvas.translate(_pxOfRowTextShadow, _pyOfRowText)
                    // Slot width is taken before the size changes, and the cursor advances by it
                    // rather than by the drawn glyph.
                    val widthLetter = AnimTextUtil.getWidthLetter(letter, textPaintLetterShadow)
                    textPaintLetterShadow.textSize = sizeCurrent
                    var shift = AnimTextUtil.getWidthLetter(letter, textPaintLetterShadow)
                    // Half the difference centres the smaller glyph: a letter measuring 40 before
                    // the change and 10 after is drawn 15 in from the slot's left edge.
                    shift = widthLetter - shift
                    canvas.drawText(letter, 0, letter.length, shift / 2, 0f, textPaintLetterShadow)
                    canvas.restore()
                    _pxOfRowTextShadow += widthLetter
                }
                // Stroke pass only for a non-zero stroke width; it repeats the shadow steps with
                // the stroke paint and its own cursor.
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    //draw stroke
                    run {
                        val textPaintStroke = itemSticker.textPaintStroke
                        canvas.save()
                        canvas.translate(_pxOfRowTextStroke, _pyOfRowText)
                        val widthTextStroke = AnimTextUtil.getWidthLetter(letter, textPaintStroke)
                        textPaintStroke.textSize = sizeCurrent
                        var shiftStroke = AnimTextUtil.getWidthLetter(letter, textPaintStroke)
                        shiftStroke = widthTextStroke - shiftStroke
                        canvas.drawText(letter, 0, letter.length, shiftStroke / 2, 0f, textPaintStroke)
                        canvas.restore()
                        _pxOfRowTextStroke += widthTextStroke
                    }
                }
                //draw fill
                run {
                    // The fill paint is fetched per row from the baseline y, and its own measured
                    // width drives the fill cursor.
                    val textPaintFill = itemSticker.getTextPaintFill(_pyOfRowText)
                    canvas.save()
                    canvas.translate(_pxOfLetterFill, _pyOfRowText)
                    val widthTextFill = AnimTextUtil.getWidthLetter(letter, textPaintFill)
                    textPaintFill.textSize = sizeCurrent
                    var shiftFill = AnimTextUtil.getWidthLetter(letter, textPaintFill)
                    shiftFill = widthTextFill - shiftFill
                    canvas.drawText(letter, 0, letter.length, shiftFill / 2, 0f, textPaintFill)
                    canvas.restore()
                    _pxOfLetterFill += widthTextFill
                }
            }
            // Next row starts one line height lower.
            _pyOfRowText += lineSpacingExtra
        }
    }
}
