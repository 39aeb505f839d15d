/*
 * Draws text with an opening reveal. All rows are drawn into a reusable off-screen layer. Two
 * rectangles with blurred edges are then drawn over the layer, one reaching in from the left and
 * one from the right, and their inner edges move apart as the frame advances. Their paint is taken
 * from DefineAnimTextInClockWipe and given this object's blur filter. initBitmapCanvasTmp sizes
 * and clears the layer before drawing, and drawBitmapResult copies the layer onto the sticker
 * canvas at the end.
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

object DefineAnimTextInOpen {

    /**
     * This line refers to blurRadius, which is declared below it. That works because a const val
     * is a compile-time constant and is inlined here.
     */
    private var blurMaskFilter: BlurMaskFilter? = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
    private const val blurRadius = 15f
    private const val offsetX = -10f

    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    private fun drawBitmapResult(canvas: Canvas) {
        canvas.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * Recreates the layer only when the canvas size changes, and clears it to transparent on every
     * call.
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
        val widthCanvas = canvas.width
        val heightCanvas = canvas.height
        var textPaint = itemSticker.textPaint
        val currentFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val ease = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(ease)
        var startYText = itemSticker.pyOfRowText//py, py + (pheight*n)
        val heightOfRow = itemSticker.itemStickerData.textHeightOneLine

        initBitmapCanvasTmp(canvas)

        itemSticker.itemStickerData.listText.forEach { itStrRow ->
            val startXText = itemSticker.getPxOfRowText(itStrRow, textPaint)
            val paintDrawShadow = itemSticker.textPaintDrawShadow
            canvasTmp?.drawText(itStrRow, startXText, startYText, paintDrawShadow)
            //STROKE
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                val textPaintStroke = itemSticker.textPaintStroke
                canvasTmp?.drawText(itStrRow, startXText, startYText, textPaintStroke)
            }
            //FILL
            textPaint = itemSticker.getTextPaintFill(startYText)
            canvasTmp?.drawText(itStrRow, startXText, startYText, textPaint)

            startYText += heightOfRow
        }
        // two blurred covers slide outwards from the centre to reveal the text
        val px = BaseCalculatorAnimation.getValueByRangeFrame(
            currentFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            widthCanvas / 2f,
            easingInterpolator
        )
        // This assignment leaves the blur filter set on the shared paint after the call returns.
        DefineAnimTextInClockWipe.paintRect.maskFilter = blurMaskFilter
        // The left cover's right edge simplifies to width/2 - px + blurRadius. With a width of
        // 400, px 0 gives 215 while the right cover starts at 185, so the covers overlap by 30 px
        // at the centre. With px 200, the left edge is 15 and the right cover starts at 385.
        canvasTmp?.drawRect(
            offsetX,
            0f,
            widthCanvas/2f-blurRadius+blurRadius-px+blurRadius,
            heightCanvas.toFloat(), DefineAnimTextInClockWipe.paintRect

        )
        canvasTmp?.drawRect(
            widthCanvas/2f-blurRadius+px,
            0f,
            widthCanvas.toFloat()+offsetX,
            heightCanvas.toFloat(), DefineAnimTextInClockWipe.paintRect
        )
        drawBitmapResult(canvas)
    }
}
