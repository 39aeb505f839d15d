/*
 * Renders the sticker's text rows into a reusable offscreen bitmap, then erases it from both sides
 * toward the middle before copying it to the sticker's animation canvas. Over the out frames, a
 * blurred area grows in from the left edge and another from the right edge, so the text closes
 * horizontally. The bitmap and its canvas stay on the object and are rebuilt only when the canvas
 * size changes.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutHorizontalClose {
    /**
     * Both paints are transparent SRC_OUT fills, so whatever they cover becomes transparent
     * instead of painted. Each side sets its own mask filter on its own paint.
     */
    private val paintRect: Paint by lazy { getPaintRectF() }
    private val paintRect1: Paint by lazy { getPaintRectF1() }
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    fun getPaintRectF(): Paint {
        return Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }
    }

    fun getPaintRectF1(): Paint {
        return Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmap = itemSticker.canvasBitmapAnim!!

        val width = canvasBitmap.width.toFloat()

        var textPaint: TextPaint = itemSticker.textPaint

        val indexFrame = itemSticker.indexFrame

        val itemStickerData = itemSticker.itemStickerData
        val animTextModel = itemStickerData.animTextModel
        val interpolator = EasingInterpolator(animTextModel.easeOut)

        var pyThisRow = itemSticker.pyOfRowText

        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        val startIndexFrame = animTextModel.startIndexFrameOut
        val endIndexFrame = animTextModel.endIndexFrameOut

        // Drop the temporary bitmap when the canvas size changed
        if (bitmapTmp != null) {
            // A bitmap of another size is dropped with its canvas, so a matching pair is created
            // below.
            if (bitmapTmp!!.width != canvasBitmap.width || bitmapTmp!!.height != canvasBitmap.height) {
                bitmapTmp = null
                canvasTmp = null
            }
        }

        val bitmap =
            bitmapTmp ?: Bitmap.createBitmap(canvasBitmap.width, canvasBitmap.height, Bitmap.Config.ARGB_8888)
        bitmapTmp = bitmap
        val canvas = canvasTmp ?: if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
        canvasTmp = canvas
        // This clears the previous frame's pixels before the rows are redrawn.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        run {
            // Each row is drawn as shadow, optional stroke, then fill. After the loop, pyThisRow
            // lies one line height below the last row's baseline.
            for (text in itemSticker.itemStickerData.listText) {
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

                val rectText = itemSticker.getRectOfText(text, textPaint)
                val widthRectText = rectText.width()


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
        }


        // This is the right edge of the left erase. For a 200-wide canvas it moves from 0 to 120.
        val startRight = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrame,
            endIndexFrame,
            0f,
            width * 0.6f,
            interpolator
        )

        // This is the left edge of the right erase, moving from 200 to 100. By the last out frame
        // the two areas overlap between 100 and 120 and together cover the full width.
        val startLeft = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrame,
            endIndexFrame,
            width,
            width * 0.5f,
            interpolator
        )

        // The blur is an eighth of the width (25 for 200) and feathers the edges of both erased
        // areas.
        val radius = width / 8
        paintRect.maskFilter =
            BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)

        // The erase runs from the top down to two line heights below the last baseline, so every
        // drawn row falls inside it.
        canvasTmp!!.drawRect(
            RectF(0f, 0f, startRight , pyThisRow + textHeightOneLine),
            paintRect
        )
        paintRect.color = Color.TRANSPARENT
        canvasTmp!!.drawRect(
            RectF(0f, 0f, startRight , pyThisRow + textHeightOneLine),
            paintRect
        )

        paintRect1.maskFilter =
            BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)

        canvasTmp!!.drawRect(
            RectF(width, 0f, startLeft, pyThisRow + textHeightOneLine),
            paintRect1
        )

        paintRect1.color = Color.TRANSPARENT
        canvasTmp!!.drawRect(
            RectF(width, 0f, startLeft , pyThisRow + textHeightOneLine),
            paintRect1
        )

        // Transparent pixels leave the canvas below unchanged, so the erase affects only this
        // text.
        canvasBitmap.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }
}
