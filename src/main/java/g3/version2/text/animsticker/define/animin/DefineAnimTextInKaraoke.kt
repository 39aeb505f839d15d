/*
 * Draws a karaoke-style text entrance. Each row of the sticker text is drawn in full into a
 * reusable off-screen layer. A rectangle drawn with an SRC_IN paint then recolours the glyphs from
 * left to right as the frame advances. Rows take turns, and each one sweeps during its own equal
 * slice of the in-animation frame range. drawAnimText sizes and clears the shared layer through
 * initBitmapCanvasTmp first, then copies the layer onto the sticker's animation canvas at the end.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInKaraoke {
    /**
     * This off-screen layer is reused across frames. Because it holds only this sticker's text,
     * the SRC_IN rectangle tints text pixels and nothing else already on the target canvas.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    /**
     * This paint is built once, when the object is created, from the default colour string. SRC_IN
     * makes its fills land only where the layer already has text pixels.
     */
    var paintRectColor: Paint? = getPaintRectF(setColor())
    private val rectF = RectF()

    fun setColor(color: String = "0c15d6"): String {
        return color
    }

    private fun drawBitmapResult(canvas: Canvas) {
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    private fun getPaintRectF(color: String): Paint {
        return Paint().apply {
            isAntiAlias = true
            this.color = Color.parseColor("#$color")
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Keeps the layer while the target canvas keeps its size, and recreates it when the width or
     * height changes. It also clears the layer to transparent on every call, so text from the
     * previous frame does not remain.
     */
    private fun initBitmapCanvasTmp(canvas: Canvas) {
        if (bitmapTmp != null) {
            if (bitmapTmp!!.width != canvas!!.width || bitmapTmp!!.height != canvas!!.height) {
                bitmapTmp = null
                canvasTmp = null
            }
        }
        bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(
            canvas!!.width,
            canvas!!.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = canvasTmp ?: bitmapTmp?.let {
            Canvas(it)
        }
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val currentFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val ease = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(ease)
        var indexRow = 0
        var startYText = itemSticker.pyOfRowText//py, py + (pheight*n)
        // Splits the in-animation frame range evenly over the rows. For example, frames 0 to 30
        // with 3 rows gives 10 frames each, so row 1 sweeps from frame 10 to frame 20.
        val totalFrameInEachRow = (animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn) / itemSticker.itemStickerData.listText.size
        val heightOfRow = itemSticker.itemStickerData.textHeightOneLine

        initBitmapCanvasTmp(canvas)

        itemSticker.itemStickerData.listText.forEach() { itStrRow ->
            val startXText = itemSticker.getPxOfRowText(itStrRow, textPaint)
            val startFrameOfRow = animTextModel.startIndexFrameIn + indexRow * totalFrameInEachRow
            val endFrameOfRow = startFrameOfRow + totalFrameInEachRow
            val paintDrawShadow = itemSticker.textPaintDrawShadow
            canvasTmp?.drawText(itStrRow, startXText, startYText, paintDrawShadow)
            val widthTmp = itemSticker.getRectOfText(itStrRow, paintDrawShadow).width()
            //STROKE
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                val textPaintStroke = itemSticker.textPaintStroke
                canvasTmp?.drawText(itStrRow, startXText, startYText, textPaintStroke)
            }
            //FILL
            textPaint = itemSticker.getTextPaintFill(startYText)
            canvasTmp?.drawText(itStrRow, startXText, startYText, textPaint)
            //RECT_COLOR
            val x = BaseCalculatorAnimation.getValueByRangeFrame(
                currentFrame,
                startFrameOfRow,
                endFrameOfRow,
                startXText,
                startXText + widthTmp,
                easingInterpolator
            )
            // x comes from getValueByRangeFrame, between the row's left edge and that edge plus
            // the text width measured with the shadow paint, over the row's frame slice. The
            // rectangle starts at y 0, so it also covers any rows above within that x span.
            rectF.set(startXText, 0f, x, startYText + heightOfRow)
            canvasTmp?.drawRect(rectF, paintRectColor!!)

            // Each row sits one line height below the previous one, starting from pyOfRowText.
            startYText += heightOfRow
            indexRow++
        }
        drawBitmapResult(canvas)
    }
}
