/*
 * Fades the text out by drawing every row into an offscreen bitmap with one alpha that goes from
 * 255 to 0 over the out-frames, then copying that bitmap onto the sticker's animation canvas. The
 * bitmap and its canvas live in the object and are reused across calls. They are rebuilt when the
 * canvas size changes and cleared at the start of each call.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutFadeOut {

    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    fun drawAnimText(itemSticker: ItemSticker) {
        itemSticker.run {
            val canvasBitmapAnim = canvasBitmapAnim!!
            val w = canvasBitmapAnim.width
            val h = canvasBitmapAnim.height
            var textAnim = textPaint
            val indexFrame = indexFrame
            val animTextModel = itemStickerData.animTextModel
            val easeOut = EasingInterpolator(animTextModel.easeOut)
            val bitmapTmpShare = bitmapTmp
            if (bitmapTmpShare != null) {
                if (bitmapTmpShare.width != canvasBitmapAnim.width || bitmapTmpShare.height != canvasBitmapAnim.height) {
                    bitmapTmp = null
                    canvasTmp = null
                }
            }
            bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            canvasTmp = canvasTmp ?: if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // This is computed once per call, so the shadow, stroke and fill of every row share
            // the same alpha; toInt truncates it, so 127.6 becomes 127.
            val currentAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                frameStart = animTextModel.startIndexFrameOut,
                endFrame = animTextModel.endIndexFrameOut,
                valueStart = 255f,
                valueEnd = 0f,
                indexFrame = indexFrame,
                easingInterpolatorParam = easeOut
            )

            var pyOfRowText2 = pyOfRowText
            // Rows are stacked downwards by textHeightOneLine. Each row's x is measured with the
            // previous row's fill paint, or with textPaint for the first row.
            itemStickerData.listText.forEach { row ->
                var pxOfRowText2 = itemSticker.getPxOfRowText(row, textAnim)

                val textPaintDrawShadow = itemSticker.textPaintDrawShadow
                textPaintDrawShadow.alpha = currentAlpha.toInt()
                canvasTmp!!.drawText(row, pxOfRowText2, pyOfRowText2, textPaintDrawShadow)

                if (itemStickerData.textStroke.width != 0f) {
                    val textPaintStroke = itemSticker.textPaintStroke
                    textPaintStroke.alpha = currentAlpha.toInt()
                    canvasTmp!!.drawText(row, pxOfRowText2, pyOfRowText2, textPaintStroke)


                }
                // The alpha is set after getTextPaintFill returns, so the paint handed back for
                // this baseline is faded before the fill is drawn over the shadow and stroke.
                val textPaintFill = itemSticker.getTextPaintFill(pyOfRowText2)
                // dòng tiếp theo được đo bằng paint fill này
                textAnim = textPaintFill
                textPaintFill.alpha = currentAlpha.toInt()
                canvasTmp!!.drawText(row, pxOfRowText2, pyOfRowText2, textPaintFill)
                pyOfRowText2 += itemStickerData.textHeightOneLine
            }
            val bitmapTmpDraw = bitmapTmp!!
            canvasBitmapAnim.drawBitmap(bitmapTmpDraw, 0f, 0f, null)
        }

    }
}
