/*
 * Draws one frame of a text sticker's in-animation. Every text row is drawn into an offscreen
 * bitmap, and a full-width rectangle with blurred edges is painted over it. The result is then
 * copied onto the sticker's animation canvas. The rectangle's top edge slides down through a
 * vertically centred block as tall as all rows, driven by the eased in-range frame value.
 * drawAnimText must call initBitmapCanvasTmp before any drawing, because the text draws and
 * drawBitmapResult use the pair it prepares.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInFadeWipeDown {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    private fun drawBitmapResult(canvas_: Canvas) {
        canvas_.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * The existing bitmap is kept while its size matches the canvas; otherwise a new bitmap and
     * Canvas are made. Either way it is cleared with CLEAR, so the previous frame's text and
     * rectangle never carry over.
     */
    private fun initBitmapCanvasTmp(canvas_: Canvas) {
        // recreate the temp bitmap only when the canvas size has changed
        var needInit = false
        if (bitmapTmp != null) {
            if (bitmapTmp!!.width != canvas_.width || bitmapTmp!!.height != canvas_.height) {
                needInit = true
            }
        }

        if (needInit) {
            bitmapTmp = null
            canvasTmp = null
        }

        if (bitmapTmp == null) {
            bitmapTmp = Bitmap.createBitmap(canvas_.width, canvas_.height, Bitmap.Config.ARGB_8888)
        }
        if (canvasTmp == null && bitmapTmp != null) {
            canvasTmp = Canvas(bitmapTmp!!)
        }
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }

    /**
     * blurRadius is a const and is inlined at compile time, so reading it before its declaration
     * still gives 15f.
     */
    var blurMaskFilter = BlurMaskFilter(DefineAnimTextInFadeWipeDown.blurRadius, BlurMaskFilter.Blur.NORMAL)
    const val blurRadius = 15f
    const val offsetX = 10f
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        val canvas_width = canvasBitmapAnim.width
        val canvas_height = canvasBitmapAnim.height

        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val interpolatorIn = EasingInterpolator(animTextModel.easeIn)

        initBitmapCanvasTmp(canvasBitmapAnim)
        var py = itemSticker.pyOfRowText
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        for (text in itemSticker.itemStickerData.listText) {
            val px = itemSticker.getPxOfRowText(text, textPaint)
            canvasTmp?.drawText(text, px, py, itemSticker.textPaintDrawShadow)
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvasTmp?.drawText(text, px, py, itemSticker.textPaintStroke)
            }
            // The fill paint picked for this row's py is also the paint the next row's px is
            // measured with.
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp?.drawText(text, px, py, textPaint)
            py += textHeightOneLine
        }

        val paintRect = DefineAnimTextInClockWipe.paintRect
        // This sets the mask filter on a paint held by DefineAnimTextInClockWipe, and the change
        // stays on that shared object after this call.
        paintRect.maskFilter = blurMaskFilter

        val topAnimText = itemSticker.itemStickerData.listText.size * textHeightOneLine

        // Ending at topAnimText + offsetX balances the top - offsetX below. Example: canvas height
        // 400 with 3 rows of 50 gives topAnimText 150 and a block from 125 to 275. A value of 0
        // puts the rectangle's top at 115, and the final 160 puts it at 275, the block's bottom.
        val currentFrameV = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, animTextModel.startIndexFrameIn, animTextModel.endIndexFrameIn,
            0f, topAnimText + offsetX, interpolatorIn)
        val left = 0f
        val top = currentFrameV + (canvas_height - topAnimText) / 2 + left
        val right = canvas_width.toFloat()
        val bottom = canvas_height + (canvas_height - topAnimText) / 2.toFloat()

        canvasTmp?.drawRect(left, top - offsetX, right, bottom + offsetX, paintRect)

        drawBitmapResult(canvasBitmapAnim)
    }

}
