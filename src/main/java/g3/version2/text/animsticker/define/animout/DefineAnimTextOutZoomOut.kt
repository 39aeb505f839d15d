/*
 * Fades and shrinks a sticker's text block as one image during its out animation. Each call draws
 * every row of listText onto a new offscreen bitmap the size of itemSticker's anim canvas. It then
 * draws that bitmap onto the canvas through a matrix scaled about the canvas center, with a paint
 * that carries the frame's alpha. Alpha and scale both come from BaseCalculatorAnimation for
 * indexFrame over startIndexFrameOut to endIndexFrameOut, using the easeOut interpolator.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutZoomOut {
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val cWidth = canvas.width.toFloat()
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)

        var py = itemSticker.pyOfRowText
        val totalLineText = itemSticker.itemStickerData.listText.size
        val blockIndexFrame = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / totalLineText


        // Rows go to an offscreen bitmap first so that one matrix and one alpha act on the whole
        // block; a new bitmap is allocated on every call.
        val bitmapTmp = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val canvasTmp = Canvas(bitmapTmp)

        val matrix = Matrix()

        val mapText = itemSticker.itemStickerData.listText

        mapText.forEachIndexed { index, text ->
            val px = itemSticker.getPxOfRowText(text, textPaint)

            // Each row draws shadow, then stroke, then fill, so the fill ends up on top.
            canvasTmp.drawText(text, px, py, itemSticker.textPaintDrawShadow)

            if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
                canvasTmp.drawText(text, px, py, itemSticker.textPaintStroke)
            }
            // The fill paint is fetched per row because getTextPaintFill takes the row's baseline
            // py.
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp.drawText(text, px, py, textPaint)
            py += itemSticker.itemStickerData.textHeightOneLine
        }

        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            255f,
            0f,
            easingInterpolator

        ).toInt()

        val scale = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            1f,
            0f,
            easingInterpolator

        )
        // The pivot is the canvas center: with scale 0.5 on a 400 by 200 canvas, the point (0,0)
        // maps to (100,50).
        matrix.setScale(scale, scale, canvas.width.toFloat() / 2f, canvas.height.toFloat() / 2f)

        val p = Paint()
        p.alpha = alpha
        canvas.drawBitmap(bitmapTmp, matrix, p)
    }
}
