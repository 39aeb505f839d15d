/*
 * Draws a text sticker's out animation that erases the text from the top down. Rows go into an
 * offscreen bitmap kept by the object, a top band grown over the out frame range is cleared with a
 * transparent SRC_OUT rect, and the bitmap is then copied onto the sticker's animation canvas.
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

object DefineAnimTextOutWipeDown {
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

        // Dropping both together makes the lines below rebuild the bitmap and a canvas bound to
        // it.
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
        // The reused bitmap still holds the last frame, so it is cleared first.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Rows stack downward one line height apart, starting from the first baseline.
        var py = itemSticker.pyOfRowText
        val dy = itemSticker.itemStickerData.textHeightOneLine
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

            // Given 0 and h for the ends of the out range; with h = 400, a top of 100 clears the
            // upper quarter of the text before the bitmap is copied at the origin.
            val top :Float = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                animTextModel.startIndexFrameOut,
                animTextModel.endIndexFrameOut, 0f, h.toFloat(), easingInterpolator
            )
            canvasTmp!!.drawRect(0f, 0f, w.toFloat(), top, paintRect)


        //VẼ LẠI
        canvasBitmapAnim.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }



    //PAINT ĐỂ TẠO RA NHỮNG LỖ WIPE
    fun getPaintRect(): Paint {
        // SRC_OUT output alpha is source alpha times one minus destination alpha; a transparent
        // source gives zero, so this paint erases whatever it covers.
        val mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.color = Color.TRANSPARENT
        mPaint.style = Paint.Style.FILL
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        return mPaint
    }


}
