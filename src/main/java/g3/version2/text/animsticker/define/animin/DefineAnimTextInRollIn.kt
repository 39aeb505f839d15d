/*
 * Draws a roll-in entrance. The text rows are drawn once into a canvas-sized layer, which is
 * stacked eight times into a second layer eight canvases tall. That strip is shifted vertically
 * into a third layer, which is then blurred and drawn onto the sticker canvas. As the frame
 * advances, the shift moves from minus eight canvas heights to zero, the blur radius falls from 8
 * to 1, and the paint alpha rises from 0 to 255. All layers are object-level state and are reused
 * between calls while the canvas size stays the same.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.google.android.renderscript.Toolkit

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInRollIn {

    private var bitmapTmp: Bitmap? = null
    /**
     * This layer is eight canvases tall and holds eight stacked copies of bitmapTmp, so the
     * shifted strip has text to show along the whole scroll.
     */
    private var bitmapTmp1: Bitmap? = null
    private var bitmapBlur: Bitmap? = null

    private var canvasTmp: Canvas? = null
    private var canvasTmp1: Canvas? = null
    private var canvasBlur: Canvas? = null

    private val paintBlur = Paint()
    private var matrixTmp = Matrix()

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val currentFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val ease = animTextModel.easeIn
        val easingInterpolator = EasingInterpolator(ease)

        // Each layer is dropped when its size no longer matches the canvas, and is recreated
        // below. bitmapTmp1 is compared against eight times the canvas height.
        if (bitmapTmp != null) {
            if (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height) {
                bitmapTmp = null
                canvasTmp = null
            }
        }
        if (bitmapTmp1 != null) {
            if (bitmapTmp1!!.width != canvas.width || bitmapTmp1!!.height != canvas.height * 8) {
                bitmapTmp1 = null
                canvasTmp1 = null
            }
        }
        if (bitmapBlur != null) {
            if (bitmapBlur!!.width != canvas.width || bitmapBlur!!.height != canvas.height) {
                bitmapBlur = null
                canvasBlur = null
            }
        }

        bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = bitmapTmp1 ?: Bitmap.createBitmap(
            canvas.width,
            canvas.height * 8,
            Bitmap.Config.ARGB_8888
        )
        bitmapBlur = bitmapBlur ?: Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp = canvasTmp ?: bitmapTmp?.let {
            Canvas(it)
        }
        canvasTmp1 = canvasTmp1 ?: bitmapTmp1?.let {
            Canvas(it)
        }
        canvasBlur = canvasBlur ?: bitmapBlur?.let { Canvas(it) }

        AnimTextUtil.clearCanvas(canvasTmp)
        AnimTextUtil.clearCanvas(canvasTmp1)
        AnimTextUtil.clearCanvas(canvasBlur)

        // Drawing stops if any of the three canvases is missing.
        if (canvasTmp == null || canvasTmp1 == null || canvasBlur == null) return

        var startYText = itemSticker.pyOfRowText//py, py + (pheight*n)
        val heightOfRow = itemSticker.itemStickerData.textHeightOneLine

        itemSticker.itemStickerData.listText.forEach() { itStrRow ->
            val startXText = itemSticker.getPxOfRowText(itStrRow, textPaint)
            val paintDrawShadow = itemSticker.textPaintDrawShadow
            canvasTmp!!.drawText(itStrRow, startXText, startYText, paintDrawShadow)
            //STROKE
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                val textPaintStroke = itemSticker.textPaintStroke
                canvasTmp!!.drawText(itStrRow, startXText, startYText, textPaintStroke)
            }
            textPaint = itemSticker.getTextPaintFill(startYText)
            canvasTmp!!.drawText(itStrRow, startXText, startYText, textPaint)
            startYText += heightOfRow
        }
        // Copy k is placed at y = k * height, so the copies touch edge to edge with no gap.
        var topPos = 0f
        (0 until 8).forEach {
            //draw bitmap tmp to bitmap tmp1
            canvasTmp1!!.drawBitmap(bitmapTmp!!, 0f, topPos, null)
            topPos += canvas.height
        }
        // Uses a fixed CIRC_OUT curve instead of the model's easeIn, so the scroll and the alpha
        // and blur can progress at different rates.
        val translateY = BaseCalculatorAnimation.getValueByRangeFrame(
            currentFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            -8f*canvas.height,
            0f,
            EasingInterpolator(Ease.CIRC_OUT)
        )
        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
            currentFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            255F,
            easingInterpolator
        )
        val radiusBlur = BaseCalculatorAnimation.getValueByRangeFrame(
            currentFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            8f,
            1F,
            easingInterpolator
        ).toInt()

        matrixTmp.reset()
        // scroll the stacked copies up until the first copy sits at the top
        matrixTmp.setTranslate(0f, translateY)
        paintBlur.alpha = alpha.toInt()
        // With a height of 100 and translateY of -250, copy 2 covers y -50 to 50 and copy 3 covers
        // y 50 to 150 of the blur layer, so the text appears to roll. At translateY 0, copy 0
        // fills the layer exactly.
        canvasBlur!!.drawBitmap(bitmapTmp1!!, matrixTmp, null)
        // Toolkit.blur returns a new blurred bitmap. paintBlur applies the eased alpha when that
        // bitmap is drawn onto the sticker canvas.
        canvas.drawBitmap(Toolkit.blur(bitmapBlur!!, radiusBlur, null), 0f, 0f, paintBlur)
    }
}
