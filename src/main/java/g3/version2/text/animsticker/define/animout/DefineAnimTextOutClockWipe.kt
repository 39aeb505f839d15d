/*
 * Draws the sticker's text rows into an offscreen bitmap, then erases a pie wedge from it that
 * grows clockwise from 12 o'clock over the out-frames, and copies what is left onto the sticker's
 * animation canvas. The bitmap, its canvas, the oval and the erasing paint live in the object and
 * are shared by every call, so the buffer is reused from frame to frame and rebuilt only when the
 * canvas size changes. Each call clears the buffer, draws shadow, optional stroke and fill for
 * each row, erases the wedge, then composites.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import lib.mylibutils.MyLog

object DefineAnimTextOutClockWipe {

    /**
     * Offscreen buffer and its canvas are set to null together, so a rebuilt canvas is always
     * bound to the current bitmap.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    private val oval = RectF()

    val paintRect = getPaintRectF()

    /**
     * A transparent source with SRC_OUT leaves zero alpha wherever it draws, so shapes drawn with
     * this paint erase the offscreen text instead of painting over it.
     */
    fun getPaintRectF(): Paint {
        return Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }
    }


    fun drawAnimText(itemSticker: ItemSticker) {
        itemSticker.run {
            val canvasBitmapAnim = canvasBitmapAnim!!
            val w = canvasBitmapAnim.width
            val h = canvasBitmapAnim.height
            var textAnim = textPaint
            val indexFrame = indexFrame
            val animTextModel = itemStickerData.animTextModel
            val easeOut = EasingInterpolator(animTextModel.easeOut)
            val bitmapTmpShare = bitmapTmp
            if (bitmapTmpShare != null) {
                if (bitmapTmpShare.width != canvasBitmapAnim.width || bitmapTmpShare.height != canvasBitmapAnim.height) {
                    bitmapTmp = null
                    canvasTmp = null
                }
            }
            bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(
                canvasBitmapAnim.width,
                canvasBitmapAnim.height,
                Bitmap.Config.ARGB_8888
            )
            canvasTmp = canvasTmp ?: if (bitmapTmp != null) Canvas(bitmapTmp!!) else null


            // The buffer persists between calls, so the previous frame's text and wedge must be
            // cleared first.
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            var pyOfRowText2 = pyOfRowText

            itemStickerData.listText.forEach { row ->
                var pxOfRowText2 = getPxOfRowText(row, textAnim)


                val textPaintDrawShadow = textPaintDrawShadow

                canvasTmp!!.drawText(
                    row,
                    pxOfRowText2,
                    pyOfRowText2,
                    textPaintDrawShadow
                )
                if (itemStickerData.textStroke.width != 0f) {

                    val textPaintStroke = textPaintStroke

                    canvasTmp!!.drawText(
                        row,
                        pxOfRowText2,
                        pyOfRowText2,
                        textPaintStroke
                    )
                }

                // The fill paint is also used to measure the next row's x; the first row is
                // measured with textPaint.
                val textPaintFill = getTextPaintFill(pyOfRowText2)
                // dòng tiếp theo được đo bằng paint fill này
                textAnim = textPaintFill

                canvasTmp!!.drawText(row, pxOfRowText2, pyOfRowText2, textPaintFill)

                pyOfRowText2 += itemStickerData.textHeightOneLine
            }

            itemStickerData.animTextModel.run {
                val sweepAngle = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame = indexFrame,
                    frameStart = startIndexFrameOut,
                    endFrame = endIndexFrameOut,
                    valueStart = 0f,
                    valueEnd = 360f,
                    easingInterpolatorParam = easeOut
                )
                val oval = oval

                // The oval spans -w..2w by -h..2h, centred on the canvas centre and three times
                // its size, so the wedge reaches every corner; for w=200, h=100 the centre is
                // (100, 50). At a sweep of 360 the whole text is erased.
                oval.left = (-w).toFloat()
                oval.top = (-h).toFloat()
                oval.right = 2f * w
                oval.bottom = 2f * h
                MyLog.d("tam", "sweepAngle = $sweepAngle")
                MyLog.d("tam", "indexFrame = $indexFrame")
                MyLog.d("tam", "animTextModel.startIndexFrameOut = $startIndexFrameOut")
                MyLog.d("tam", " animTextModel.endIndexFrameOut = $endIndexFrameOut")
                // Start angle -90 is 12 o'clock and a positive sweep turns clockwise; useCenter
                // true makes a pie slice from the centre instead of a chord.
                canvasTmp!!.drawArc(oval, -90f, sweepAngle, true, paintRect)
            }

            val bitmapTmpDraw = bitmapTmp!!
            canvasBitmapAnim.drawBitmap(bitmapTmpDraw, 0f, 0f, null)
        }

    }


}
