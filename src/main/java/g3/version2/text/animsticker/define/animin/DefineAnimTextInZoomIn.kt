/*
 * Plays an intro in which a sticker's text grows from nothing to full size about the canvas centre
 * while fading in. Each call draws every text line (shadow, optional stroke, fill) onto an
 * off-screen bitmap, then draws that bitmap onto the animation canvas through a scale matrix and a
 * paint whose alpha carries the opacity. Scale and opacity share one frame range and easing, so
 * they move together. The bitmap, its canvas and the paint live in this object and are reused by
 * every call.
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

object DefineAnimTextInZoomIn {

    //bitmap trung gian dung de ke
    private var bitmapTmp : Bitmap? = null
    private var canvasTmp : Canvas? = null
    /**
     * Only its alpha changes, once per call, just before the buffer is drawn.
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
            // A size mismatch drops the buffer so the next lines build one that matches the
            // animation canvas; a matching buffer is kept and only cleared.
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
            // The fill paint is fetched per row from its y; the last one stays in paintText and
            // its alpha becomes the target opacity below.
            canvasTmp?.drawText(textChild, pXOfRowText, pYOfRowText, paintText)

            //tang chieu cao
            pYOfRowText += itemSticker.itemStickerData.textHeightOneLine
        }


        //tang opacity va scale theo frame
        val valueOpacityByFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
            paintText!!.alpha.toFloat(),
            easeIn
        )

        // The same easing gives the scale; with the pivot at the centre, scale 0.5 on a 400x200
        // canvas puts the text in x 100..300, y 50..150.
        val valueScaleByFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
            animTextModel.startIndexFrameIn,
            animTextModel.endIndexFrameIn,
            0f,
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
