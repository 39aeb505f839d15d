/*
 * Renders the sticker's text rows into a shared offscreen bitmap, then draws that bitmap onto the
 * sticker's animation canvas, scaled about the canvas centre by a factor that pulses once per
 * combo cycle. The current cycle is found by snapping the frame index down to a multiple of
 * speedFrameCombo after startIndexFrameCombo, and the scale is sampled from pathScale over that
 * cycle. bitmapTmp and canvasTmp persist between calls and are rebuilt only when the target canvas
 * size changes.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboPulse {

    /**
     * Offscreen target reused across calls and stickers; its contents are cleared at the start of
     * each draw.
     */
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null

    private val pathScale = getPathScaleText()

    /**
     * All points lie on y = 0 with x running 1, 1.5, 0.6, 0.8, 0.6, 0.8; drawAnimText passes this
     * path to getValueByRangeFrame and uses only the returned x as the scale factor.
     */
    private fun getPathScaleText(): Path {
        val path = Path()
        path.moveTo(1f, 0f)
        path.lineTo(1.5f, 0f)
        path.lineTo(0.6f, 0f)
        path.lineTo(0.8f, 0f)
        path.lineTo(0.6f, 0f)
        path.lineTo(0.8f, 0f)
        return path
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val widthCanvas: Int = canvas.width
        val heightCanvas: Int = canvas.height

        var textPaint = itemSticker.textPaint
        val curFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel!!
        val easeCombo = EasingInterpolator(ease = animTextModel.easeCombo)
        val startFrameCombo: Int = animTextModel.startIndexFrameCombo
        val speedFrameCombo: Int = animTextModel.speedFrameCombo

        // Integer division snaps the frame to the start of its cycle: with start 10, speed 20 and
        // frame 47, (47-10)/20 = 1 gives 30, and the cycle ends at 50. A speedFrameCombo of 0
        // throws ArithmeticException.
        val newStartTimeFrameCombo = startFrameCombo + (curFrame - startFrameCombo) / speedFrameCombo * speedFrameCombo
        val newEndTimeFrameCombo = newStartTimeFrameCombo + speedFrameCombo

        var pyOfRow = itemSticker.pyOfRowText
        val startEndFrameOut
                = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / itemSticker.itemStickerData.listText.size

        val matrix = Matrix()

        // A size mismatch drops both, so the next lines allocate a bitmap matching the current
        // canvas.
        if (bitmapTmp != null) {
            if (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height) {
                bitmapTmp = null
                canvasTmp = null
            }
        }
        bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        canvasTmp = canvasTmp ?: bitmapTmp?.let { Canvas(it) }
        // The bitmap is reused, so without this clear it would still hold the previous frame's
        // text.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        for (i in itemSticker.itemStickerData.listText) {
            val width = itemSticker.getPxOfRowText(i, textPaint)
            canvasTmp!!.drawText(i, width, pyOfRow, itemSticker.textPaintDrawShadow)

            if (itemSticker.itemStickerData.textStroke.width != 0F) {
                canvasTmp!!.drawText(i, width, pyOfRow, itemSticker.textPaintStroke)
            }
            textPaint = itemSticker.getTextPaintFill(pyOfRow)
            canvasTmp!!.drawText(i, width, pyOfRow, textPaint)

            pyOfRow += itemSticker.itemStickerData.textHeightOneLine
        }

        val scaleValue = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame = curFrame,
            frameStart = newStartTimeFrameCombo,
            endFrame = newEndTimeFrameCombo,
            path = pathScale,
            easingInterpolatorParam = easeCombo
        )

        // The same factor on both axes, pivoting on the canvas centre, so the text grows and
        // shrinks in place.
        matrix.setScale(scaleValue.x, scaleValue.x, (canvas.width / 2f), (canvas.height / 2f))

        canvas.drawBitmap(bitmapTmp!!, matrix, null)
    }
}
