package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Singleton shared by every sticker using this combo, so the scratch bitmap and canvas are reused
 * across calls; calls must not overlap across threads.
 */
object DefineAnimTextComboScrollBottomToTop {
    private val paintTmp = Paint()

    //matrix để dịch chuyển bitmap
    private val matrixTmp = Matrix()


    //biến cho việc gán animation
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    /**
     * vẽ các dòng text vào bitmap tạm rồi dịch chuyển bitmap đó lên canvas animation
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasAnim = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animModel.easeCombo)
        var py = itemSticker.pyOfRowText
        //gen bitmapTmp ch animation
        var tmp = bitmapTmp
        //check bitmap thay đổi kích thước thì xóa đi
        if (tmp != null && (tmp.width != canvasAnim.width || tmp.height != canvasAnim.height)) {
            bitmapTmp = null
            canvasTmp = null
        }
        if (bitmapTmp == null) {
            bitmapTmp = Bitmap.createBitmap(
                canvasAnim.width,
                canvasAnim.height,
                Bitmap.Config.ARGB_8888
            )
        }
        tmp = bitmapTmp
        canvasTmp = canvasTmp ?: if (tmp != null) Canvas(tmp) else null
        // Clearing with CLEAR mode wipes the last frame's text, since the bitmap is reused between
        // frames.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        //mảng các dòng text ( 1 hoặc nhiều hơn)
        val mLListTextDraw = itemSticker.itemStickerData.listText
        for (txtLine in mLListTextDraw) {
            //tính toán vị trí text ra px
            val px = itemSticker.getPxOfRowText(txtLine, textPaint)
            //vẽ bóng
            canvasTmp?.drawText(txtLine, px, py, itemSticker.textPaintDrawShadow)
            //vẽ stroke
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvasTmp?.drawText(txtLine, px, py, itemSticker.textPaintStroke)
            }
            //vẽ fill
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp?.drawText(txtLine, px, py, textPaint)
            py += itemSticker.itemStickerData.textHeightOneLine
        }
        //tính toán các khoảng nhỏ để lặp lại

        val animStartFrame = animModel.startIndexFrameCombo
        val animSpeedFrame = animModel.speedFrameCombo
        // Integer division splits time into cycles of animSpeedFrame frames, e.g. start 10, speed
        // 30, frame 75 gives loop 2, range 70..100. A speedFrameCombo of 0 throws.
        val loop = (indexFrame - animStartFrame) / animSpeedFrame
        val minLoop = animStartFrame + animSpeedFrame * loop
        val maxLoop = minLoop + animSpeedFrame
        if (bitmapTmp != null) {
            //tính toán vị trí hiện tại dựa theo kích thước canvas
            val y = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                minLoop,
                maxLoop,
                canvasAnim.height.toFloat(),
                0f,
                easingInterpolator
            )
            // y runs from the canvas height down to 0 across each cycle, so the text rises from
            // below into place, then restarts.
            matrixTmp.setTranslate(0f, y)
            //vẽ preview lên canvas
            canvasAnim.drawBitmap(bitmapTmp!!, matrixTmp, paintTmp)
        }
    }
}
