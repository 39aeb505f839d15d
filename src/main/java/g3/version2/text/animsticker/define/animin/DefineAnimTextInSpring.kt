/*
 * Draws a sticker's text rows into a reusable offscreen bitmap, then scales that bitmap onto the
 * sticker's animation canvas about its centre. The scale follows a springy sequence read from a
 * cached path. The temp bitmap and canvas live in this object and are reused across calls, so they
 * are rebuilt only when the animation canvas changes size. Each call clears the temp bitmap, draws
 * every row, then performs one scaled blit.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInSpring {
    /**
     * Shared across calls and stickers; it always wraps bitmapTmp and is dropped together with it.
     */
    private var canvasTmp: Canvas? = null
    private var bitmapTmp: Bitmap? = null

    private val paintTmp = Paint()

    /**
     * Built once, lazily. Only its x coordinates carry meaning: they are the scale factors visited
     * over the in-animation.
     */
    private var pathScale: Path? = null
    private fun initPath() {
        if (pathScale == null) {
            pathScale = Path()

            pathScale?.apply {
                // X runs 0 → 1.2 → 0.7 → 1.1 → 0.9 → 1.05 → 1, so the text grows from nothing,
                // overshoots, swings back and forth, and settles at full size.
                moveTo(0f,0f)
                lineTo(1.2f, 0f)
                lineTo(0.7f, 0f)
                lineTo(1.1f, 0f)
                lineTo(0.9f, 0f)
                lineTo(1.05f, 0f)
                lineTo(1f, 0f)
            }
        }
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        initPath()
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(Ease.LINEAR)

        var pyRowText = itemSticker.pyOfRowText

        // The canvas is bound to its bitmap, so both are discarded when the size no longer
        // matches. The next two blocks then recreate them at the new size.
        if (bitmapTmp!=null && (bitmapTmp?.width!=canvasBitmapAnim.width || bitmapTmp?.height!=canvasBitmapAnim.height)) {
            bitmapTmp = null
            canvasTmp = null
        }

        if (bitmapTmp == null) {
            bitmapTmp = Bitmap.createBitmap(canvasBitmapAnim.width, canvasBitmapAnim.height, Bitmap.Config.ARGB_8888)
        }

        if (canvasTmp == null) {
            bitmapTmp?.let {
                canvasTmp = Canvas(it)
            }

        }

        val mb = Matrix()

        // Needed because bitmapTmp is reused. Without clearing, text from the previous frame would
        // stay under the newly scaled text.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        for (text in itemSticker.itemStickerData.listText) {
            val pxRowText = itemSticker.getPxOfRowText(text, textPaint)
            //vẽ bóng đổ
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            // Rows are layered as shadow, then stroke only when the stroke width is non-zero, then
            // fill, so the fill ends up on top.
            canvasTmp?.drawText(text, pxRowText, pyRowText, textPaintDrawShadow)

            //vẽ stroke
            if (itemSticker.itemStickerData.textStroke.width!=0f) {
                val textPaintStroke = itemSticker.textPaintStroke
                canvasTmp?.drawText(text, pxRowText, pyRowText, textPaintStroke)
            }

            //vẽ textFill
            textPaint = itemSticker.getTextPaintFill(pyRowText)
            canvasTmp?.drawText(text, pxRowText, pyRowText, textPaint)

            pyRowText += itemSticker.itemStickerData.textHeightOneLine
        }

        pathScale?.let {
            val value = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animTextModel.startIndexFrameIn,
                    animTextModel.endIndexFrameIn, it, easingInterpolator)
            // Value.x drives both axes, so scaling stays uniform. The pivot is the canvas centre,
            // so at x = 0.5 on a 400×200 canvas the text shrinks toward (200, 100).
            mb.setScale(value.x, value.x, canvasBitmapAnim.width/2f, canvasBitmapAnim.height/2f)

            bitmapTmp?.let {
                canvasBitmapAnim.drawBitmap(it, mb, paintTmp)
            }
        }

    }
}
