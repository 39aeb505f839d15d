/*
 * Renders all text rows into a cached offscreen bitmap, then draws that bitmap twice onto the
 * animation canvas. Each copy is clipped to one side of a split line through the canvas centre and
 * tilted with a shared 3D Camera. Over each repeating window of speedFrameCombo frames, eased with
 * easeOut, the split line turns from 0 to 270 degrees. Meanwhile the right half tilts from 0 to
 * -45 and the left half from 0 to 30.
 */
package g3.version2.text.animsticker.define.animcombo

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

@SuppressLint("StaticFieldLeak")
object DefineAnimTextComboMap {
    val camera = getCameraAnim()
    private val paintTmp: Paint = Paint()
    /**
     * Kept at the target canvas size across calls and recreated when that size changes.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    private fun getCameraAnim(): Camera {
        return Camera()
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.getCanvasBitmapAnim()!!
        var textPaint = itemSticker.getTextPaint()
        val indexFrame = itemSticker.getIndexFrame()
        val animTextModel = itemSticker.getItemStickerData().animTextModel
        val easingInterpolator = EasingInterpolator(animTextModel.easeOut)

        var py = itemSticker.getPyOfRowText()

        // Drop the cached bitmap when the target canvas size has changed
        val cachedBitmap = bitmapTmp
        if (cachedBitmap != null
            && (cachedBitmap.width != canvasBitmapAnim.width ||
                    cachedBitmap.height != canvasBitmapAnim.height)
        ) {
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp =
            bitmapTmp ?: Bitmap.createBitmap(
                canvasBitmapAnim.width,
                canvasBitmapAnim.height,
                Bitmap.Config.ARGB_8888
            )

        canvasTmp = canvasTmp ?: bitmapTmp?.let { Canvas(it) }
        // Cleared every call so the previous frame's text does not show under the new one.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val listText = itemSticker.getItemStickerData().listText
        for (text in listText) {
            // textPaint becomes the fill paint below, so later rows are positioned with the
            // previous row's fill paint.
            val px = itemSticker.getPxOfRowText(text, textPaint)

            val textPaintDrawShadow = itemSticker.getTextPaintDrawShadow()
            canvasTmp?.drawText(text, px, py, textPaintDrawShadow)

            // draw stroke
            if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                val textPaintStroke = itemSticker.getTextPaintStroke()
                canvasTmp?.drawText(text, px, py, textPaintStroke)
            }

            // draw fill
            textPaint = itemSticker.getTextPaintFill(py)

            canvasTmp?.drawText(text, px, py, textPaint)

            py += itemSticker.getItemStickerData().textHeightOneLine
        }

        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val totalFrame = animTextModel.speedFrameCombo
        // speedFrameCombo must be nonzero; e.g. start 0, length 24, frame 50 gives window 48..72.
        val startIndexFrameOfCurrentBlur =
            totalFrame * ((indexFrame - startIndexFrameCombo) / totalFrame) + startIndexFrameCombo
        val endIndexFrameOfCurrentBlur =
            startIndexFrameOfCurrentBlur +
                    (totalFrame)

        // Shadows the field with a non-null local; createBitmap has just filled it.
        val bitmapTmp = bitmapTmp ?: return
        val w = bitmapTmp.width
        val h = bitmapTmp.height

        val halfW = canvasBitmapAnim.width / 2
        val halfH = canvasBitmapAnim.height / 2
        // The bitmap matches the canvas size, so both offsets are 0, e.g. width 1080: 540 - 540.
        val dx: Float = (halfW - w / 2).toFloat()
        val dy: Float = (halfH - h / 2).toFloat()

        val radius1 = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrameOfCurrentBlur,
            endIndexFrameOfCurrentBlur,
            0F,
            -45F,
            easingInterpolator
        )

        val radius2 = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrameOfCurrentBlur,
            endIndexFrameOfCurrentBlur,
            0F,
            270F,
            easingInterpolator
        )

        val radius3 = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrameOfCurrentBlur,
            endIndexFrameOfCurrentBlur,
            0F,
            30F,
            easingInterpolator
        )

        // Right half, tilted around the Y axis
        canvasBitmapAnim.save()
        // save/restore stop each call's rotateY from accumulating in the shared Camera. The origin
        // moves to the centre and turns by -radius2 so the tilt axis and clip follow the split
        // line. The clip comes after the tilt, then the turn and move are undone so the bitmap
        // itself is not rotated in plane.
        camera.save()
        canvasBitmapAnim.translate(halfW.toFloat(), halfH.toFloat())
        canvasBitmapAnim.rotate(-radius2)
        camera.rotateY(radius1)
        camera.applyToCanvas(canvasBitmapAnim)
        canvasBitmapAnim.clipRect(0, -halfH, halfW, halfH)
        canvasBitmapAnim.rotate(radius2)
        canvasBitmapAnim.translate(-halfW.toFloat(), -halfH.toFloat())
        camera.restore()
        canvasBitmapAnim.drawBitmap(bitmapTmp, dx, dy, paintTmp)
        canvasBitmapAnim.restore()

        // Left half, tilted the other way
        canvasBitmapAnim.save()
        camera.save()
        canvasBitmapAnim.translate(halfW.toFloat(), halfH.toFloat())
        canvasBitmapAnim.rotate(-radius2)
        // Here the clip comes before the tilt, so the left side is cut in the flat rotated frame
        // and then tilted by radius3.
        canvasBitmapAnim.clipRect(-halfW, -halfH, 0, halfH)
        camera.rotateY(radius3)
        camera.applyToCanvas(canvasBitmapAnim)
        canvasBitmapAnim.rotate(radius2)
        canvasBitmapAnim.translate(-halfW.toFloat(), -halfH.toFloat())
        camera.restore()
        canvasBitmapAnim.drawBitmap(bitmapTmp, dx, dy, paintTmp)
        canvasBitmapAnim.restore()

    }
}
