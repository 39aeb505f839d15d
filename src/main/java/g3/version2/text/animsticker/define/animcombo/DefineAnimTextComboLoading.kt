/*
 * Draws the sticker's text rows letter by letter, each letter coming out of a blur in turn. The
 * frames of one repeating combo window are split evenly among the letters in reading order. Each
 * letter's blur radius eases down over its slice and drops to none once the slice has passed.
 * Every letter is drawn three times (shadow, optional stroke, fill), and each pass keeps its own x
 * cursor so the layers stay aligned.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.BlurMaskFilter
import android.graphics.MaskFilter

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import lib.mylibutils.MyLog

object DefineAnimTextComboLoading {

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.getCanvasBitmapAnim()!!
        val textPaint = itemSticker.getTextPaint()
        itemSticker.getItemStickerData().textHeightOneLine
        val indexFrame = itemSticker.getIndexFrame()
        val animTextModel = itemSticker.getItemStickerData().animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeCombo)
        val textHeightOneLine = itemSticker.getItemStickerData().textHeightOneLine

        var py = itemSticker.getPyOfRowText()
        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val totalFrame = animTextModel.speedFrameCombo
        // A zero speed falls back to 1 so the window arithmetic below never divides by zero.
        var frameNumberWhichBlur: Int = if (totalFrame != 0) totalFrame else 1

        // Snaps indexFrame to the start of its repeating window counted from startIndexFrameCombo,
        // e.g. start 10, length 30, frame 75: 30 * (65 / 30) + 10 = 70, window 70..100.
        val startIndexFrameOfCurrentBlur =
            frameNumberWhichBlur * ((indexFrame - startIndexFrameCombo) / frameNumberWhichBlur) + startIndexFrameCombo
        val endIndexFrameOfCurrentBlur =
            startIndexFrameOfCurrentBlur + frameNumberWhichBlur
        // Integer division truncates toward zero, so a frame before startIndexFrameCombo usually
        // gets a window above it and nothing is drawn, e.g. frame 5 gives window 10..40.
        if (indexFrame in startIndexFrameOfCurrentBlur..endIndexFrameOfCurrentBlur) {
            // Each non-newline character gets an equal share, e.g. 30 frames over 10 characters is
            // 3 frames per letter.
            val frameOfOneLetters: Float =
                (endIndexFrameOfCurrentBlur - startIndexFrameOfCurrentBlur).toFloat() /
                    itemSticker.getItemStickerData().textString.replace("\n", "").length

            // Not reset per row, so slices run on from one row into the next.
            var startFrameForOneLetter: Float = startIndexFrameOfCurrentBlur.toFloat()
            val listText = itemSticker.getItemStickerData().listText
            for (text in listText) {
                val textPaintDrawShadow = itemSticker.getTextPaintDrawShadow()
                var px = itemSticker.getPxOfRowText(text, textPaintDrawShadow)

                val length = text.length
                var pxStroke = px
                var pxShadow = px
                for (i in 0 until length) {
                    // Positions where letterAt returns null move neither the x cursors nor the
                    // frame slice.
                    val ct = AnimTextUtil.letterAt(text, i) ?: continue

                    MyLog.d("TTTT", "drawAnimText: totalFrameOneLetter = $frameOfOneLetters startIndex = $startFrameForOneLetter")

                    val endFrameForOneLetter =
                        startFrameForOneLetter + frameOfOneLetters
                    // At or past the end of this letter's slice the radius is 0; otherwise it is
                    // mapped between 4 and 0.1 over the slice with the combo easing.
                    val radius = if (indexFrame >= endFrameForOneLetter) 0F else
                        BaseCalculatorAnimation.getValueByRangeFrameFloat(
                            indexFrame,
                            startFrameForOneLetter,
                            endFrameForOneLetter,
                            4f,
                            0.1f,
                            easingInterpolator
                        )

                    val maskFilter: MaskFilter? =
                        if (radius == 0F) null else BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID)

                    var w: Float
                    // draw shadow
                    run {
                        val textPaintDrawShadow = itemSticker.getTextPaintDrawShadow()
                        canvasBitmapAnim.save()
                        canvasBitmapAnim.translate(pxShadow, py)
                        // Half the width change caused by the filter offsets the glyph within its
                        // slot, while the cursor advances by the unfiltered width so blur never
                        // changes spacing.
                        w = AnimTextUtil.getWidthLetter(ct, textPaintDrawShadow)

                        textPaintDrawShadow.maskFilter = maskFilter
                        val wNew = AnimTextUtil.getWidthLetter(ct, textPaintDrawShadow)
                        val dxShadow: Float = (w - wNew) / 2
                        canvasBitmapAnim.drawText(ct, 0, ct.length, dxShadow, 0f, textPaintDrawShadow)
                        canvasBitmapAnim.restore()
                        pxShadow += w
                    }

                    // draw stroke
                    if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                        val textPaintStroke = itemSticker.getTextPaintStroke()
                        canvasBitmapAnim.save()
                        canvasBitmapAnim.translate(pxStroke, py)
                        w = AnimTextUtil.getWidthLetter(ct, textPaintStroke)

                        textPaintStroke.maskFilter = maskFilter
                        val wNew = AnimTextUtil.getWidthLetter(ct, textPaintStroke)
                        val dx: Float = (w - wNew) / 2
                        canvasBitmapAnim.drawText(ct, 0, ct.length, dx, 0f, textPaintStroke)
                        canvasBitmapAnim.restore()
                        pxStroke += w
                    }

                    // draw fill
                    run {
                        val textPaintFill = itemSticker.getTextPaintFill(py)
                        canvasBitmapAnim.save()
                        canvasBitmapAnim.translate(px, py)
                        w = AnimTextUtil.getWidthLetter(ct, textPaintFill)

                        textPaintFill.maskFilter = maskFilter
                        val wNew = AnimTextUtil.getWidthLetter(ct, textPaintFill)
                        val dx: Float = (w - wNew) / 2
                        canvasBitmapAnim.drawText(ct, 0, ct.length, dx, 0f, textPaintFill)
                        canvasBitmapAnim.restore()
                        px += w
                    }

                    startFrameForOneLetter = endFrameForOneLetter

                }
                py += textHeightOneLine
            }
        }

    }

}
