/*
 * Draws a text sticker's out animation that erases the text from the left edge rightward. The
 * object keeps one offscreen bitmap that each call clears and fills with the text rows. A
 * transparent SRC_OUT rect whose right edge follows the frame index then clears the left part, and
 * the bitmap is drawn onto the animation canvas.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutWipeLeft {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    private val paintRect = getPaintRect()


    fun drawAnimText(itemSticker:ItemSticker){
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        val w = canvasBitmapAnim.width
        val h = canvasBitmapAnim.height
        var textPaint =  itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)

        // A bitmap left from a canvas of another size is thrown away with its canvas, and both are
        // rebuilt below.
        if (bitmapTmp != null && (bitmapTmp!!.width != canvasBitmapAnim.width || bitmapTmp!!.height != canvasBitmapAnim.height)) {
            bitmapTmp = null
            canvasTmp = null
        }
        //TẠO BITMAP TẠM, 1 LẦN DUY NHẤT
        if (bitmapTmp == null) bitmapTmp = Bitmap.createBitmap(
            canvasBitmapAnim.width,
            canvasBitmapAnim.height,
            Bitmap.Config.ARGB_8888
        )
        if (canvasTmp == null) canvasTmp = if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
        // Needed because the bitmap persists between calls and would otherwise keep the previous
        // frame's pixels.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        var py = itemSticker.pyOfRowText
        val dy = itemSticker.itemStickerData.textHeightOneLine
        // Per row: shadow first, stroke only when its width is non-zero, fill last, so the fill
        // sits on top.
        for (text in itemSticker.itemStickerData.listText) {

            //Vẽ text phía dưới cho có shadow
            val px = itemSticker.getPxOfRowText(text, textPaint)
            canvasTmp!!.drawText(text, px, py, itemSticker.textPaintDrawShadow)


            //vẽ lên stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f)
                canvasTmp!!.drawText(text, px, py, itemSticker.textPaintStroke)

            //vẽ lên chữ
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp!!.drawText(text, px, py, textPaint)


            py += dy
        }
        // Given 0 and w for the ends of the out range; for w = 600, an end of 150 erases the left
        // quarter.
        val end : Float = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,0f,w.toFloat(), easingInterpolator)
        canvasTmp!!.drawRect(0f, 0f, end, h.toFloat(), paintRect)





        //VẼ LẠI
        canvasBitmapAnim.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }



    //PAINT ĐỂ TẠO RA NHỮNG LỖ WIPE
    fun getPaintRect(): Paint {
        // Its colour is fully transparent and SRC_OUT scales source alpha, so covered pixels end
        // fully transparent.
        val mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.color = Color.TRANSPARENT
        mPaint.style = Paint.Style.FILL
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        return mPaint
    }


}
