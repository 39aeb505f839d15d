/*
 * Renders the sticker's text rows into an offscreen bitmap that is reused between calls. It then
 * paints a blurred rectangle over that bitmap, with a bottom edge that rises as the in-animation
 * advances, and copies the result onto the sticker's animation canvas. drawAnimText drives the
 * order: initBitmapCanvasTmp sizes and clears the buffer first, text and rectangle go into it, and
 * drawBitmapResult composites it last. The buffer lives in object fields, so every sticker drawn
 * through this object shares it.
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

object DefineAnimTextInFadeWipeUp {
    /**
     * Assigned to the rectangle paint on each frame; NORMAL blur with radius 15 softens the wipe
     * edge.
     */
    var blurMaskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
    /**
     * Added to the rectangle's bottom edge, so the wipe line sits 10 pixels lower than the
     * computed position.
     */
    const val offsetX = 10f
    const val blurRadius = 15f
    /**
     * Kept between calls and recreated only when the target canvas size changes; canvasTmp draws
     * into it.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    /**
     * Copies the whole buffer at the origin; it relies on initBitmapCanvasTmp having created
     * bitmapTmp, or the !! throws.
     */
    private fun drawBitmapResult(canvas: Canvas) {
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * Drops both buffer fields when the canvas dimensions differ, so no canvas is kept over a
     * resized bitmap, then creates whichever is missing.
     */
    private fun initBitmapCanvasTmp(canvas: Canvas) {
        if (bitmapTmp != null)
            if (bitmapTmp != null && (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height)) {
                bitmapTmp = null
                canvasTmp = null
            }
        if (bitmapTmp == null) {
            bitmapTmp = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        }
        if (canvasTmp == null) {
            if (bitmapTmp != null) canvasTmp = Canvas(bitmapTmp!!)
        }
        // CLEAR mode resets the reused buffer to transparent; without it the previous frame's text
        // and rectangle would remain.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val width = canvas.width
        val height = canvas.height
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val ease = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(ease)

        //draw text
        var _pyOfRowText = itemSticker.pyOfRowText
        val lineSpacingExtra = itemSticker.itemStickerData.textHeightOneLine
        initBitmapCanvasTmp(canvas)
        // Shadow, optional stroke, then fill, so the fill lies on top; y advances one line height
        // per row.
        for (string in itemSticker.itemStickerData.listText) {
            val _pxOfRowText = itemSticker.getPxOfRowText(string, textPaint)
            canvasTmp?.drawText(string, _pxOfRowText, _pyOfRowText, itemSticker.textPaintDrawShadow)
            if (itemSticker.itemStickerData.textStroke.width != 0f)
                canvasTmp?.drawText(string, _pxOfRowText, _pyOfRowText, itemSticker.textPaintStroke)
            textPaint = itemSticker.getTextPaintFill(_pyOfRowText)
            canvasTmp?.drawText(string, _pxOfRowText, _pyOfRowText, textPaint)
            _pyOfRowText += lineSpacingExtra
        }
        val heightOfAllText = (lineSpacingExtra * itemSticker.itemStickerData.listText.size)
        val heightDrawRect = height.toFloat()

        // Wipe progress, eased from -10 at the start frame to the full text height at the end
        // frame.
        val value = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            -10f,
            heightOfAllText,
            easingInterpolator
        )
        // This paint belongs to another animation object; the mask filter set here stays on it
        // afterwards.
        val paintRect = DefineAnimTextInClockWipe.paintRect
        paintRect.maskFilter = blurMaskFilter
        // Example with canvas height 400 and text height 100: (400 - 100) / 2 is 150, so the
        // bottom is 260 - value, moving from 270 at the first frame to 160 at the last.
        canvasTmp?.drawRect(
            0f, -10f, width
                .toFloat(), (heightDrawRect) - ((heightDrawRect) - heightOfAllText) / 2 - value + offsetX, paintRect
        )

        drawBitmapResult(canvas)

    }
}
