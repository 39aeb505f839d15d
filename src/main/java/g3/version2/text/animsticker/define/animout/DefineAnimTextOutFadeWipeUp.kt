/*
 * Renders the sticker's text rows into a reusable offscreen bitmap, erases them upward with a
 * soft-edged rectangle, and copies the result onto the sticker's animation canvas. The rectangle's
 * top edge is eased over the out frames. The bitmap and its canvas stay on the object between
 * calls, and they are rebuilt only when the canvas size changes.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutFadeWipeUp {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    /**
     * SRC_OUT keeps the source only where the destination is empty. Because the source color is
     * transparent, whatever this paint covers becomes transparent.
     */
    private val paintRect: Paint = getPaintRect()

    fun getPaintRect(): Paint {
        return Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmap = itemSticker.canvasBitmapAnim!!

        // The wipe range extends 40% past the canvas. For a 100x200 canvas the limits are 140 and
        // 280, so the margins are x = 20 and y = 40.
        val zoom = 1.4f
        val scaleLimitedHorizontal = canvasBitmap.width * zoom
        val scaleLimitedVertical = canvasBitmap.height * zoom

        var textPaint: TextPaint = itemSticker.textPaint

        val indexFrame = itemSticker.indexFrame

        val itemStickerData = itemSticker.itemStickerData
        val animTextModel = itemStickerData.animTextModel
        val interpolator = EasingInterpolator(animTextModel.easeOut)

        // A cached bitmap of another size is dropped together with its canvas, so the next lines
        // build a matching pair.
        if (bitmapTmp != null) {
            if (bitmapTmp!!.width != canvasBitmap.width || bitmapTmp!!.height != canvasBitmap.height) {
                bitmapTmp = null
                canvasTmp = null
            }
        }

        val bitmap = bitmapTmp ?: Bitmap.createBitmap(canvasBitmap.width, canvasBitmap.height, Bitmap.Config.ARGB_8888)
        bitmapTmp = bitmap
        val canvas = canvasTmp ?: if(bitmapTmp!=null) Canvas(bitmapTmp!!) else null
        canvasTmp = canvas
        // This clears the previous frame's pixels before the text is redrawn.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        var pyThisRow = itemSticker.pyOfRowText
        val stickerData = itemSticker.itemStickerData
        val textHeightOneLine = stickerData.textHeightOneLine
        for (text in stickerData.listText) {
            // Measure x of the text of each of one row
            val px = itemSticker.getPxOfRowText(
                text,
                textPaint
            )

            // Draw shadow layer if exists
            textPaint = itemSticker.textPaintDrawShadow
            canvasTmp!!.drawText(
                text,
                px,
                pyThisRow,
                textPaint
            )

            // Draw stroke layer if has the width of stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                textPaint = itemSticker.textPaintStroke
                canvasTmp!!.drawText(
                    text,
                    px,
                    pyThisRow,
                    textPaint
                )
            }

            // Draw text-fill and stroke-fill for drawing full of layers
            textPaint = itemSticker.getTextPaintFill(pyThisRow)
            canvasTmp!!.drawText(
                text,
                px,
                pyThisRow,
                textPaint
            )

            // Set y for next row
            pyThisRow += textHeightOneLine
        }


        val x = (scaleLimitedHorizontal - canvasBitmap.width) / 2f
        val y = (scaleLimitedVertical - canvasBitmap.height) / 2f
        // For a 200-high canvas, the erase top starts at 280, below the bitmap, so nothing is
        // erased. It ends at -40, above the bitmap, so everything is covered. cal is this frame's
        // eased value between the two.
        val startP = scaleLimitedVertical
        val endP =  - y
        val cal = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            startP,
            endP,
            interpolator
        )


        // The blur is one eighth of the height (25 for a 200-high canvas) and feathers the erase
        // edge.
        val radius = (canvasBitmap.height) / 8f

        paintRect.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)

        // The sides reach from -20 to 140, so their blur falls outside the bitmap and only the top
        // edge shows.
        canvasTmp!!.drawRect(-x, cal, scaleLimitedHorizontal, scaleLimitedVertical,paintRect)

        // Transparent pixels leave the sticker canvas unchanged, so the erase affects only this
        // text.
        canvasBitmap.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

}
