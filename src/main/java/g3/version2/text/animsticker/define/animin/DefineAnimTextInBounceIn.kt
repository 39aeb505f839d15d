/*
 * Pops the text in by drawing every row unscaled into an offscreen bitmap. That bitmap is then
 * drawn onto the sticker's canvas, scaled about the canvas center. The scale is the x of a path
 * that rises from 0 past 1.2 and settles at 1, read with an expo ease-out over the in range. The
 * bitmap and its canvas belong to the object and are reused between calls. They are rebuilt when
 * the target size changes and cleared at the start of each call.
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

object DefineAnimTextInBounceIn {
    /**
     * Built once by initPath and never reset.
     */
    private var pathScale: Path? = null
    private val paintTmp = Paint()

    private fun initPath() {
        if (pathScale == null) {
            pathScale = Path()
            pathScale!!.moveTo(0f, 0f)
            // Going past 1 to 1.2 before settling at 1 gives the bounce.
            pathScale!!.lineTo(1.2f, 0f)
            pathScale!!.lineTo(1f, 0f)
        }
    }

    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    fun drawAnimText(itemSticker: ItemSticker) {
        initPath()
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel

        val easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        var pyTmpAll = itemSticker.pyOfRowText

        /*all bitmapTmp !=null canvasTmp != null*/
        if (bitmapTmp != null && (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height)) {
            // A size change drops both, so they are rebuilt together at the new size.
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp =
            bitmapTmp ?: Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        canvasTmp = canvasTmp ?: bitmapTmp?.let { Canvas(it) }
        // Clearing removes the previous frame's text before this frame's rows are drawn.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val matrix = Matrix()

        for (text in itemSticker.itemStickerData.listText) {
            //get px text
            val pxTextTmp = itemSticker.getPxOfRowText(text, textPaint)


            //draw text shadow
            val textPaintDrawShadow = itemSticker.textPaintDrawShadow
            canvasTmp?.drawText(text, pxTextTmp!!, pyTmpAll, textPaintDrawShadow)


            //draw text stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                //draw text stroke
                val textPaintStroke = itemSticker.textPaintStroke
                canvasTmp?.drawText(text, pxTextTmp, pyTmpAll, textPaintStroke)
            }

            //select paint of text
            textPaint = itemSticker.getTextPaintFill(pyTmpAll)

            //text fill
            //draw text fill
            canvasTmp?.drawText(text, pxTextTmp, pyTmpAll, textPaint)
            //update pyTmp
            pyTmpAll += itemSticker.itemStickerData.textHeightOneLine
        }

        //scale around the center of the canvas
        if (pathScale != null) {
            // initPath runs at the start of every call, so pathScale is set and this block always
            // runs.
            val scale =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animTextModel.startIndexFrameIn, animTextModel.endIndexFrameIn,
                    pathScale!!, easingInterpolator
                ).x

            // On a 1000x600 canvas the pivot is (500, 300). A scale of 0.5 draws the text at half
            // size, pulled in toward that point.
            matrix.setScale(scale, scale, canvas.width / 2f, canvas.height / 2f)
            bitmapTmp?.let { canvas.drawBitmap(it, matrix, paintTmp) }
        }
    }
}
