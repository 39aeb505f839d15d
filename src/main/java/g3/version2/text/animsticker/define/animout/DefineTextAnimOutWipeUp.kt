/*
 * Wipes a sticker's text block away from the bottom up during its out animation. Rows are drawn
 * into an offscreen bitmap, and the band from heightDraw down to the bottom is erased. The result
 * is then copied onto itemSticker's anim canvas. The offscreen bitmap and canvas are held in the
 * object, so every call and every sticker shares them.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineTextAnimOutWipeUp {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    private val paintRect = getPaintRect()
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val width = canvas.width
        val cHeight = canvas.height.toFloat()
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)

        var py = itemSticker.pyOfRowText
        val heightOneLine = itemSticker.itemStickerData.textHeightOneLine

        // The cached bitmap is dropped when its size no longer matches the target canvas, so the
        // next lines rebuild both the bitmap and the canvas at the new size.
        if (bitmapTmp?.let { it.width != canvas.width || it.height != canvas.height } == true) {
            bitmapTmp = null
            canvasTmp = null
        }

        bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp = canvasTmp ?: Canvas(bitmapTmp!!)

        // The cached bitmap is cleared on every call because it still holds the previous frame's
        // pixels.
        canvasTmp!!.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val mapText = itemSticker.itemStickerData.listText
        mapText.forEachIndexed { index, text ->
            val px = itemSticker.getPxOfRowText(text, textPaint)
            canvasTmp!!.drawText(text, px, py, itemSticker.textPaintDrawShadow)

            if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
                canvasTmp!!.drawText(text, px, py, itemSticker.textPaintStroke)
            }
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp!!.drawText(text, px, py, textPaint)
            py += heightOneLine
        }

        // heightDraw is requested between cHeight and 0 over the out range; with cHeight 300 and
        // heightDraw 120, pixels 120 to 300 are erased and only the top 120 stay.
        val heightDraw = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut, cHeight, 0f, easingInterpolator
        )

        // Erase everything below the moving wipe edge
        canvasTmp!!.drawRect(
            0f,
            heightDraw,
            width.toFloat(),
            cHeight,
            paintRect
        )

        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    fun getPaintRect(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = android.graphics.Color.TRANSPARENT
        paint.style = Paint.Style.FILL
        // SRC_OUT keeps the source multiplied by one minus the destination alpha; the source here
        // is transparent, so every pixel the rect covers becomes fully transparent.
        paint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        return paint
    }


}
