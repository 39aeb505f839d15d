/*
 * Draws every text row of a sticker in full into an off-screen bitmap. It then draws a rectangle
 * that reaches the right edge and whose left side moves right as the eased in-animation progress
 * grows, and copies the bitmap onto the sticker's animation canvas. The bitmap and its canvas
 * persist in the object between calls, so initBitmapCanvasTmp has to run before drawBitmapResult
 * in each frame.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInWipeRight {

    /**
     * Off-screen layer reused across frames. It is rebuilt only when the target canvas size
     * changes.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    private fun drawBitmapResult(canvas: Canvas) {
        // Draws at the origin without scaling, so it relies on the bitmap matching the canvas size
        // set by initBitmapCanvasTmp.
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    private fun initBitmapCanvasTmp(canvas: Canvas) {
        // On the first call bitmapTmp is null, so this check is true and both fields are built
        // below.
        if (bitmapTmp?.width != canvas.width ||
            bitmapTmp?.height != canvas.height
        ) {
            bitmapTmp = null
            canvasTmp = null
        }

        if (bitmapTmp == null) {
            bitmapTmp = Bitmap.createBitmap(
                canvas.width,
                canvas.height,
                Bitmap.Config.ARGB_8888
            )
        }
        if (canvasTmp == null) {
            canvasTmp = bitmapTmp?.run {
                Canvas(this)
            }
        }

        // Clears the previous frame's text and rectangle before redrawing.
        canvasTmp?.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
    }

    fun drawAnimText(
        itemSticker: ItemSticker
    ) {
        val canvas =
            itemSticker.canvasBitmapAnim!!
        val width = canvas.width
        val height = canvas.height

        var textPaint =
            itemSticker.textPaint
        val index = itemSticker.indexFrame
        val animTextModel =
            itemSticker.itemStickerData.animTextModel

        val easeIn = EasingInterpolator(
            animTextModel.easeIn
        )


        var pY = itemSticker.pyOfRowText
        val heightOneLine = itemSticker.itemStickerData.textHeightOneLine

        initBitmapCanvasTmp(canvas)

        for (text in itemSticker.itemStickerData.listText) {
            val pX = itemSticker.getPxOfRowText(text, textPaint)

            // Each row is layered as shadow, then optional stroke, then fill, so the fill ends up
            // on top.
            canvasTmp?.drawText(
                text,
                pX, pY,
                itemSticker.textPaintDrawShadow
            )

            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvasTmp?.drawText(
                    text, pX, pY,
                    itemSticker.textPaintStroke
                )
            }

            // the fill paint also measures the position of the following rows
            textPaint = itemSticker.getTextPaintFill(pY)
            canvasTmp?.drawText(
                text, pX, pY,
                textPaint
            )

            pY += heightOneLine
        }


        val rlLeft = BaseCalculatorAnimation
            .getValueByRangeFrame(
                index,
                animTextModel.startIndexFrameIn,
                animTextModel.endIndexFrameIn,
                0f, width.toFloat(), easeIn
            )

        // This paint is shared with DefineAnimTextInClockWipe, so its mask filter is reset before
        // use.
        DefineAnimTextInClockWipe.paintRect.maskFilter =
            null
        // Rectangle from x rlLeft to the right edge. For example, width 1000 and rlLeft 250 give
        // 250..1000, and when rlLeft equals the width the rectangle has no area.
        canvasTmp?.drawRect(
            0f + rlLeft,
            0f,
            width.toFloat(),
            height.toFloat(),
            DefineAnimTextInClockWipe.paintRect
        )

        drawBitmapResult(canvas)

    }

}
