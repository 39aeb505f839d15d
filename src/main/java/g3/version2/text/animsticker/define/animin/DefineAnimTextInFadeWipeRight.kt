/*
 * Renders a frame of a text sticker's in-animation. The rows are drawn into a reused offscreen
 * bitmap, covered by a blurred full-height rectangle, and the bitmap is then drawn onto the
 * sticker's animation canvas. The rectangle's left edge travels from 0 to the canvas width with
 * the eased in-range frame value, while its right edge stays just past the right border.
 * initBitmapCanvasTmp must run first, since the drawing and drawBitmapResult depend on the
 * offscreen pair it sets up.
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

object DefineAnimTextInFadeWipeRight {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    /**
     * A null paint composites the bitmap with the default source-over mode. bitmapTmp must already
     * exist, or the !! throws.
     */
    private fun drawBitmapResult(canvas_: Canvas) {
        canvas_.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * The offscreen pair is reused across calls, recreated when the canvas size changes, and
     * cleared with CLEAR every time.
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
     * Both consts are inlined at compile time, so this initializer sees a blurRadius of 15f.
     */
    var blurMaskFilter = BlurMaskFilter(DefineAnimTextInFadeWipeRight.blurRadius, BlurMaskFilter.Blur.NORMAL)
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

        var py = itemSticker.pyOfRowText
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        initBitmapCanvasTmp(canvasBitmapAnim)
        for (text in itemSticker.itemStickerData.listText) {
            // Row one is measured with textPaint. Each later row is measured with the fill paint
            // returned for the row before it.
            val px = itemSticker.getPxOfRowText(text, textPaint)
            canvasTmp?.drawText(text, px, py, itemSticker.textPaintDrawShadow)
            // A stroke pass is drawn only when the stroke width is non-zero.
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvasTmp?.drawText(text, px, py, itemSticker.textPaintStroke)
            }
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp?.drawText(text, px, py, textPaint)
            py += textHeightOneLine
        }

        // Example with width 600: the value goes from 0 to 600, so the rectangle shrinks from
        // 0–610 to 600–610 by the end of the range.
        val currentFrameV = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, animTextModel.startIndexFrameIn, animTextModel.endIndexFrameIn,
            0f, canvas_width.toFloat(), interpolatorIn)

        val paintRect = DefineAnimTextInClockWipe.paintRect
        paintRect.maskFilter = blurMaskFilter

        val left = 0f + currentFrameV
        val top = 0f
        // Extending offsetX past the canvas keeps the blurred right edge partly outside the
        // visible area.
        val right = canvas_width + DefineAnimTextInFadeWipeRight.offsetX
        val bottom = canvas_height.toFloat()
        canvasTmp?.drawRect(left, top, right, bottom, paintRect)

        drawBitmapResult(canvasBitmapAnim)
    }

}
