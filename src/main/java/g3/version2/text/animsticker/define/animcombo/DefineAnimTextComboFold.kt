/*
 * Renders the full text once into an off-screen bitmap the size of the animation canvas. That
 * bitmap is then drawn twice side by side, scaled into the strips left and right of a split point
 * computed for each combo cycle. The split point starts at the full width and ends at 0. The
 * off-screen bitmap and canvas persist between calls and are rebuilt only when the target size
 * changes.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboFold {
    private const val tag = "DefineAnimTextComboFold"

    // bitmap và canvas tạm, được tạo lại khi kích thước canvasBitmapAnim thay đổi
    private var bitmapTmpLeft: Bitmap? = null
    private var canvasTmpLeft: Canvas? = null

    /**
     * These scratch objects are reused on every call. Their fields are overwritten before each
     * use, so they carry no state between frames.
     */
    private val paintTmp = Paint()
    private val rectLeftDefault = Rect(0,0,0,0)
    private val rectLeft = RectF(0f,0f,0f,0f)

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeCombo = EasingInterpolator(animTextModel.easeCombo)
        var py = itemSticker.pyOfRowText
        val startFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo
        // This uses the same cycle snapping as the other combo effects, but there is no window
        // check. The fold is drawn on every call, including frames before startIndexFrameCombo.
        val startFrameCombo_N = startFrameCombo + ((indexFrame - startFrameCombo) / speedFrameCombo) * speedFrameCombo

        val endFrameCombo_N = startFrameCombo_N + speedFrameCombo

        if (bitmapTmpLeft != null && (bitmapTmpLeft?.width != canvasBitmapAnim.width || bitmapTmpLeft?.height != canvasBitmapAnim.height)) {
          bitmapTmpLeft = null
          canvasTmpLeft = null
        }

        bitmapTmpLeft = bitmapTmpLeft ?:  Bitmap.createBitmap(canvasBitmapAnim.width,canvasBitmapAnim.height,Bitmap.Config.ARGB_8888)
        canvasTmpLeft = canvasTmpLeft ?: bitmapTmpLeft?.let {
            Canvas(bitmapTmpLeft!!)
        }

        // CLEAR mode wipes the previous frame's text, including its alpha, before the rows are
        // redrawn.
        canvasTmpLeft?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        for (text in itemSticker.itemStickerData.listText) {
            val px = itemSticker.getPxOfRowText(text, textPaint)
            // draw shadow
            textPaint = itemSticker.textPaintDrawShadow
            canvasTmpLeft?.drawText(text, px, py, textPaint)

            // draw stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                textPaint = itemSticker.textPaintStroke
                canvasTmpLeft?.drawText(text, px, py, textPaint)
            }

            // draw text
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmpLeft?.drawText(text, px, py, textPaint)

            // new py
            py += itemSticker.itemStickerData.textHeightOneLine
        }

        // The split point is requested with the full canvas width as its start value and 0 as its
        // end value over the current cycle.
        val fpx = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,startFrameCombo_N,endFrameCombo_N,canvasBitmapAnim.width.toFloat(),0f, easeCombo)

        rectLeftDefault.left = 0
        rectLeftDefault.top = 0
        rectLeftDefault.right = canvasBitmapAnim.width
        rectLeftDefault.bottom = canvasBitmapAnim.height

        rectLeft.left = 0f
        rectLeft.top = 0f
        rectLeft.right = fpx
        rectLeft.bottom = canvasBitmapAnim.height.toFloat()

        // The whole temp bitmap is scaled into 0 to fpx. For a 600-pixel canvas with fpx 150, the
        // text is squeezed into the left 150 pixels here and stretched across the remaining 450
        // below.
        bitmapTmpLeft?.let { canvasBitmapAnim.drawBitmap(it,rectLeftDefault, rectLeft,paintTmp)}

        rectLeftDefault.left = 0
        rectLeftDefault.top = 0
        rectLeftDefault.right = canvasBitmapAnim.width
        rectLeftDefault.bottom = canvasBitmapAnim.height

        rectLeft.left = fpx
        rectLeft.top = 0f
        rectLeft.right = canvasBitmapAnim.width.toFloat()
        rectLeft.bottom = canvasBitmapAnim.height.toFloat()

        // When fpx equals the width, this strip has zero width. When fpx is 0, the left strip
        // disappears and this copy fills the canvas.
        bitmapTmpLeft?.let { canvasBitmapAnim.drawBitmap(it,rectLeftDefault, rectLeft,paintTmp) }
    }
}
