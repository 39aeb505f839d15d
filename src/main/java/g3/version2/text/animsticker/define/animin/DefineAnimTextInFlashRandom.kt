/*
 * Draws the sticker's text letter by letter, giving each letter a random starting alpha that the
 * animation blends toward full opacity, so letters flicker in. Each call to drawAnimText rebuilds
 * the alpha list through initVariables, so starting values are redrawn every frame. One letter
 * counter walks that list across all rows. The shadow pass computes each letter's alpha before the
 * stroke and fill passes reuse it. alphaList and random are object fields shared by every sticker
 * drawn through this object.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import java.util.Random

object DefineAnimTextInFlashRandom {
    /**
     * One starting alpha per character of the newline-free text, each 0, 55 or 255.
     */
    private val alphaList: ArrayList<Int> = ArrayList()
    const val tag = "DefineAnimTextInFlicker"
    private var random: Random? = null
    /**
     * For each 1-based position p, a random a of 0 or 1 picks divisors 2+a and 4+a. Divisible by
     * both gives 55, by only the first gives 255, by only the second gives 55, and by neither
     * gives 0. With a = 0, p = 4 gives 55 and p = 2 gives 255; p = 1 always gives 0.
     */
    private fun initVariables(text: String) {
        if (random == null) random = Random()
        alphaList.clear()
        for (i in text.indices) {
            val a = random!!.nextInt(2)
            if ((i + 1) % (2 + a) == 0 && (i + 1) % (4 + a) == 0) {
                alphaList.add(55)
            } else if ((i + 1) % (2 + a) == 0) {
                alphaList.add(255)
            } else if ((i + 1) % (4 + a) == 0) {
                alphaList.add(55)
            } else {
                alphaList.add(0)
            }
        }
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        // Uses a fixed bounce-out ease instead of the model's easeIn.
        val ease = Ease.BOUNCE_OUT
        val easingInterpolator = EasingInterpolator(ease)
        val text = itemSticker.itemStickerData.textString
        // Newlines are removed so the list lines up with the letters drawn across the rows.
        initVariables(text.replace("\n", ""))

        //draw text
        var _pyOfRowText = itemSticker.pyOfRowText
        val lineSpacingExtra = itemSticker.itemStickerData.textHeightOneLine
        val alphaEnd = 1f
        // Ranges from 0 to 1 and is used below as a blend factor, so alphaFlick stays within
        // 0..255.
        val alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            alphaEnd,
            easingInterpolator
        )
        var indexLetter = 0
        for (string in itemSticker.itemStickerData.listText) {
            // Three x cursors, one per paint, each advanced by the letter width measured with its
            // own paint.
            var _pxOfRowTextStroke = itemSticker.getPxOfRowText(string, itemSticker.textPaintDrawShadow)
            var _pxOfRowTextShadow = _pxOfRowTextStroke
            var _pxOfLetterFill = _pxOfRowTextShadow
            for (iLetter in 0 until string.length) {
                val letter = AnimTextUtil.letterAt(string, iLetter) ?: continue
                // Assigned inside the shadow block and read by the stroke and fill blocks, so the
                // shadow block must stay first.
                val alphaFlick: Int
                //draw shadow
                run {
                    val textPaintDrawShadow = itemSticker.textPaintDrawShadow
                    canvas.save()
                    canvas.translate(_pxOfRowTextShadow, _pyOfRowText)
                    val widthLetter = AnimTextUtil.getWidthLetter(letter, textPaintDrawShadow)
                    // Running letter index across all rows, matching the list built from the text
                    // without newlines.
                    val alphaStart = alphaList[indexLetter++]
                    // Linear blend from the letter's starting alpha to 255: start 55 with
                    // alphaCurrent 0.5 gives 200 * 0.5 + 55 = 155, and at 1 every letter reaches
                    // 255.
                    alphaFlick = ((255 - alphaStart) * alphaCurrent + alphaStart).toInt()
                    textPaintDrawShadow.alpha = alphaFlick
                    var shiftDraw = AnimTextUtil.getWidthLetter(letter, textPaintDrawShadow)
                    // Half the width change since the alpha was set recentres the glyph in the
                    // slot measured before it.
                    shiftDraw = widthLetter - shiftDraw
                    // After translate, the letter sits at the cursor on the row baseline; restore
                    // undoes the translation for the next pass.
                    canvas.drawText(letter, 0, letter.length, shiftDraw / 2, 0f, textPaintDrawShadow)
                    canvas.restore()
                    _pxOfRowTextShadow += widthLetter
                }
                // Stroke pass only for a non-zero stroke width; it repeats the shadow steps with
                // the stroke paint and the same alphaFlick.
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    //draw stroke
                    run {
                        val textPaintStroke = itemSticker.textPaintStroke
                        canvas.save()
                        canvas.translate(_pxOfRowTextStroke, _pyOfRowText)
                        val widthTextStroke = AnimTextUtil.getWidthLetter(letter, textPaintStroke)
                        textPaintStroke.alpha = alphaFlick
                        var shiftStroke = AnimTextUtil.getWidthLetter(letter, textPaintStroke)
                        shiftStroke = widthTextStroke - shiftStroke
                        canvas.drawText(letter, 0, letter.length, shiftStroke / 2, 0f, textPaintStroke)
                        canvas.restore()
                        _pxOfRowTextStroke += widthTextStroke
                    }
                }
                //draw fill
                run {
                    val textPaintFill = itemSticker.getTextPaintFill(_pyOfRowText)
                    canvas.save()
                    canvas.translate(_pxOfLetterFill, _pyOfRowText)
                    val widthTextFill = AnimTextUtil.getWidthLetter(letter, textPaintFill)
                    // The alpha written to these shared paints stays on them after the call.
                    textPaintFill.alpha = alphaFlick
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
