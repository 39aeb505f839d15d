/*
 * Plays an intro in which a sticker's text shrinks from oversized to normal size about the canvas
 * centre while fading in. Every line is drawn (shadow, optional stroke, fill) onto an off-screen
 * bitmap, which is then drawn onto the animation canvas through a scale matrix and a paint
 * carrying the opacity. Scale and opacity use the same frame range and easing. The bitmap, its
 * canvas and the paint are held here and reused across calls.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInZoomOut {

    //bitmap trung gian dung de ke
    private var bitmapTmp : Bitmap? = null
    private var canvasTmp : Canvas? = null
    /**
     * Carries only the per-frame opacity when the buffer is composited.
     */
    private val paintTmp = Paint()

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasAnim = itemSticker.canvasBitmapAnim!!
        var paintText = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel= itemSticker.itemStickerData.animTextModel
        val easeIn = EasingInterpolator(animTextModel.easeIn)

        //diem bat dau ve text
        var pYOfRowText = itemSticker.getPyOfRowText()

        //khoi tao bitmaptmp
        if ((bitmapTmp != null)&&(
                    (bitmapTmp!!.width != canvasAnim.width)||(bitmapTmp!!.height != canvasAnim.height))){
            // When the animation canvas changes size the old buffer is discarded and rebuilt
            // below; otherwise it is reused and wiped to transparent.
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp = if (bitmapTmp == null)
            Bitmap.createBitmap(canvasAnim.width, canvasAnim.height, Bitmap.Config.ARGB_8888) else bitmapTmp
        canvasTmp = if (canvasTmp == null) bitmapTmp?.let { Canvas(it) } else canvasTmp
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        //ve lai text
        val matrix = Matrix()

        itemSticker.itemStickerData.listText.forEach { textChild ->
            //ve tung dong text
            val pXOfRowText = itemSticker.getPxOfRowText(textChild, paintText)

            //ve pre shadow text
            canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, itemSticker.textPaintDrawShadow)

            //ve stroke text
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, itemSticker.textPaintStroke)
            }

            //ve fill text
            paintText = itemSticker.getTextPaintFill(pYOfRowText)
            // The per-row fill paint depends on the row's y; the last row's paint alpha sets the
            // opacity the fade reaches.
            canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, paintText)

            //tang chieu cao
            pYOfRowText += itemSticker.itemStickerData.textHeightOneLine
        }


        //tang opacity va giam scale theo frame
        val valueOpacityByFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            paintText!!.alpha.toFloat(),
            easeIn
        )

        // Scale eases from 1.5 down to 1; at 1.5 on a 400x200 canvas with the centre pivot the
        // text spans x -100..500, y -50..250, so its edges fall outside the canvas.
        val valueScaleByFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            1.5f,
            1f,
            easeIn
        )

        //scale bitmap
        matrix.setScale(valueScaleByFrame, valueScaleByFrame,
            canvasAnim.width / 2f, canvasAnim.height / 2f)

        //post bitmap
        paintTmp.let {
            //ve opacity
            it.alpha = valueOpacityByFrame.toInt()

            //ve anh
            bitmapTmp?.let { it ->
                canvasAnim.drawBitmap(it, matrix, paintTmp) }
        }

    }
}
