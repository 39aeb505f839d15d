/*
 * Draws a text sticker's out animation in which the text grows about the canvas centre while
 * fading. Each call paints the rows into a fresh offscreen bitmap. That bitmap is then drawn onto
 * the animation canvas through a scale matrix and a paint, whose scale and alpha both follow the
 * frame index across the out range on the ease-out curve.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutZoomIn {

    fun drawAnimText(itemSticker:ItemSticker){
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        var textPaint =  itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)


        var py = itemSticker.pyOfRowText
        val timePerWord = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / itemSticker.itemStickerData.listText.size

            // Created anew on every call, so nothing carries between frames and the blank bitmap
            // needs no clearing.
            val bitmapTmp = Bitmap.createBitmap(
             canvasBitmapAnim.width,
             canvasBitmapAnim.height,
             Bitmap.Config.ARGB_8888
         )
         val canvasTmp = Canvas(bitmapTmp)
         val matrix = Matrix()



        for (text in itemSticker.itemStickerData.listText) {
            val px = itemSticker.getPxOfRowText(text, textPaint)

            //Vẽ text phía dưới cho có shadow
            canvasTmp.drawText(text, px, py, itemSticker.textPaintDrawShadow)


            //vẽ lên stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f)
                canvasTmp.drawText(text, px, py, itemSticker.textPaintStroke)

            //vẽ lên chữ
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp.drawText(text, px, py, textPaint)

            py += itemSticker.itemStickerData.textHeightOneLine

        }

            // Given 255 and 0 for the ends of the out range, so the text fades from opaque to
            // invisible.
            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    animTextModel.startIndexFrameOut,
                    animTextModel.endIndexFrameOut, 255f,0f, easingInterpolator
                )


            val scale = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                animTextModel.startIndexFrameOut,
                animTextModel.endIndexFrameOut, 1f,1.4f, easingInterpolator
            )


        // Scaling about the canvas centre keeps that point fixed; at scale 1.2 on a 1000 x 500
        // canvas, corner (0, 0) maps to (-100, -50).
        matrix.setScale(scale, scale,canvasBitmapAnim.width/2f,canvasBitmapAnim.height/2f)
        val paint :  Paint = Paint()
        // toInt truncates, so 127.9 gives 127.
        paint.alpha = alpha.toInt()
        canvasBitmapAnim.drawBitmap(bitmapTmp,matrix,paint)


    }




}
