/*
 * Renders one frame of a two-layer 3D text combo into the sticker's animation canvas. Each text
 * row is drawn with shadow, optional stroke and fill paints under a 30-degree Y rotation onto two
 * reusable offscreen bitmaps. The second bitmap holds a copy moved 10 px left and up. Within each
 * step of speedFrameCombo frames, the first bitmap slides in from the right during the step's
 * first tenth, then the second is composited translucently on top and jittered diagonally. The
 * offscreen bitmaps, canvases, camera, matrix and paint live on this object and are shared by
 * every call.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboProjector2 {
    /**
     * Offscreen layers sized to the sticker's animation canvas; they are kept between calls and
     * rebuilt only when that canvas size changes.
     */
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    /**
     * Reused on every call, so each rotation is wrapped in save/restore, and the matrix is reset
     * before each composite.
     */
    var camera: Camera = Camera()
    var matrix: Matrix = Matrix()
    /**
     * Created lazily; its alpha is set on every call before it is used.
     */
    var paintAlpha: Paint? = null

    /**
     * Draws the text rows rotated in 3D onto two temporary bitmaps for each step of the combo.
     * The first copy slides in horizontally, the second is drawn shifted and translucent on top of it.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasCacheAnim = itemSticker.canvasBitmapAnim!!
        val canvasCacheAnimHeight = canvasCacheAnim.height
        val pyCanvasCacheAnim = canvasCacheAnim.height / 2f
        val canvasCacheAnimWidth = canvasCacheAnim.width
        val pxCanvasCacheAnim = canvasCacheAnim.width / 2f
        var textPaintFill = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel

        // A size mismatch drops both the bitmap and its canvas, so the elvis assignments below
        // recreate them together.
        if (bitmapTmp != null) {
            if (bitmapTmp!!.width != canvasCacheAnim.width || bitmapTmp!!.height != canvasCacheAnim.height) {
                bitmapTmp = null
                canvasTmp = null
            }
        }

        if (bitmapTmp1 != null) {
            if (bitmapTmp1!!.width != canvasCacheAnim.width || bitmapTmp1!!.height != canvasCacheAnim.height) {
                bitmapTmp1 = null
                canvasTmp1 = null
            }
        }

        bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(canvasCacheAnimWidth, canvasCacheAnimHeight, Bitmap.Config.ARGB_8888)

        bitmapTmp1 = bitmapTmp1 ?: Bitmap.createBitmap(canvasCacheAnimWidth, canvasCacheAnimHeight, Bitmap.Config.ARGB_8888)

        canvasTmp = canvasTmp ?: bitmapTmp?.let { Canvas(it) }

        canvasTmp1 = canvasTmp1 ?: bitmapTmp1?.let { Canvas(it) }

        paintAlpha = paintAlpha ?: Paint()

        // Clearing with CLEAR mode wipes the previous frame's pixels to full transparency;
        // drawColor alone would blend and leave old text.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)


        val heightPerLine = itemSticker.itemStickerData.textHeightOneLine

        val startIndexFrame = animTextModel.startIndexFrameCombo
        val speedFrame = animTextModel.speedFrameCombo
        // Worked example: start 0, speed 30, frame 47 gives step 1, range 30..60 and
        // frameSpeedFrame 30; speedFrame must be non-zero because it divides here.
        val indexOfStep = (indexFrame - startIndexFrame) / speedFrame
        val startStepFrame = startIndexFrame + indexOfStep * speedFrame
        val endStepFrame = startStepFrame + speedFrame
        val frameSpeedFrame = endStepFrame - startStepFrame
        // Integer division truncates toward zero, so a frame before the combo start, e.g. 5 frames
        // early with speed 30, gives step 0 and falls outside the range, and nothing is drawn.
        if (indexFrame in startStepFrame..endStepFrame) {

            var pyDrawText = itemSticker.pyOfRowText
            // Captured before the loop advances pyDrawText, so the offset copy starts 10 px above
            // the first row.
            var fakePyDrawText = pyDrawText - 10f
            for (text in itemSticker.itemStickerData.listText) {
                val pxDrawText = itemSticker.getPxOfRowText(text, textPaintFill)

                val textPaint = itemSticker.textPaintDrawShadow as Paint
                canvasTmp!!.save()
                // Translating to the canvas centre, applying the camera and translating back makes
                // the Y rotation pivot on the canvas centre; camera.restore keeps the 30 degrees
                // from piling up across draws.
                camera.save()
                camera.rotateY(30f)
                canvasTmp!!.translate(pxCanvasCacheAnim, pyCanvasCacheAnim)
                camera.applyToCanvas(canvasTmp)
                canvasTmp!!.translate(-pxCanvasCacheAnim, -pyCanvasCacheAnim)
                camera.restore()
                canvasTmp!!.drawText(text, pxDrawText, pyDrawText, textPaint)
                canvasTmp!!.restore()

                // The stroke pass runs only when a stroke width is set; shadow, then stroke, then
                // fill keeps the fill on top.
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    val textPaint = itemSticker.textPaintStroke as Paint
                    canvasTmp!!.save()
                    camera.save()
                    camera.rotateY(30f)
                    canvasTmp!!.translate(pxCanvasCacheAnim, pyCanvasCacheAnim)
                    camera.applyToCanvas(canvasTmp)
                    canvasTmp!!.translate(-pxCanvasCacheAnim, -pyCanvasCacheAnim)
                    camera.restore()
                    canvasTmp!!.drawText(text, pxDrawText, pyDrawText, textPaint)
                    canvasTmp!!.restore()
                }

                // The fill paint is requested per row from its y position.
                textPaintFill = itemSticker.getTextPaintFill(pyDrawText)
                canvasTmp!!.save()
                camera.save()
                camera.rotateY(30f)
                canvasTmp!!.translate(pxCanvasCacheAnim, pyCanvasCacheAnim)
                camera.applyToCanvas(canvasTmp)
                canvasTmp!!.translate(-pxCanvasCacheAnim, -pyCanvasCacheAnim)
                camera.restore()
                canvasTmp!!.drawText(text, pxDrawText, pyDrawText, textPaintFill)
                canvasTmp!!.restore()

                // next row
                pyDrawText += heightPerLine
            }

            // Repeats the three passes onto the second layer at the shifted position.
            for (text in itemSticker.itemStickerData.listText) {
                val pxDrawText = itemSticker.getPxOfRowText(text, textPaintFill)
                val fakePxDrawText = pxDrawText - 10f

                val textPaint = itemSticker.textPaintDrawShadow
                canvasTmp1!!.save()
                camera.save()
                camera.rotateY(30f)
                canvasTmp1!!.translate(pxCanvasCacheAnim, pyCanvasCacheAnim)
                camera.applyToCanvas(canvasTmp1)
                canvasTmp1!!.translate(-pxCanvasCacheAnim, -pyCanvasCacheAnim)
                camera.restore()
                canvasTmp1!!.drawText(text, fakePxDrawText, fakePyDrawText, textPaint)
                canvasTmp1!!.restore()

                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    val textPaint = itemSticker.textPaintStroke
                    canvasTmp1!!.save()
                    camera.save()
                    camera.rotateY(30f)
                    canvasTmp1!!.translate(pxCanvasCacheAnim, pyCanvasCacheAnim)
                    camera.applyToCanvas(canvasTmp1)
                    canvasTmp1!!.translate(-pxCanvasCacheAnim, -pyCanvasCacheAnim)
                    camera.restore()
                    canvasTmp1!!.drawText(text, fakePxDrawText, fakePyDrawText, textPaint)
                    canvasTmp1!!.restore()
                }

                textPaintFill = itemSticker.getTextPaintFill(fakePyDrawText)
                canvasTmp1!!.save()
                camera.save()
                camera.rotateY(30f)
                canvasTmp1!!.translate(pxCanvasCacheAnim, pyCanvasCacheAnim)
                camera.applyToCanvas(canvasTmp1)
                canvasTmp1!!.translate(-pxCanvasCacheAnim, -pyCanvasCacheAnim)
                camera.restore()
                canvasTmp1!!.drawText(text, fakePxDrawText, fakePyDrawText, textPaintFill)
                canvasTmp1!!.restore()

                fakePyDrawText += heightPerLine
            }

            // During the first tenth of the step, e.g. frames 30..33 when the step is 30 frames,
            // the values passed run from the canvas width to 0 with quad-in easing.
            val fpxItemShow = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startStepFrame,
                startStepFrame + frameSpeedFrame / 10,
                canvasCacheAnimWidth.toFloat(),
                0f,
                EasingInterpolator(Ease.QUAD_IN)
            )

            matrix.reset()
            // When the step is shorter than 10 frames the tenth is 0, the matrix stays identity
            // and the layer appears with no slide.
            if (frameSpeedFrame / 10 != 0) {
                matrix.setTranslate(fpxItemShow, 0f)
            }
            // Drawn with no paint, so the first layer is fully opaque.
            canvasCacheAnim.drawBitmap(bitmapTmp!!, matrix, null)
            // shift the translucent copy back and forth after the slide-in
            if (indexFrame in (startStepFrame + frameSpeedFrame / 10)..endStepFrame) {
                // Even and odd frames use different ranges, 0 to -8 and -5 to 0, so the copy
                // alternates between two tracks and flickers. If the frame is still in the
                // slide-in, the matrix keeps the slide offset and the copy moves with the first
                // layer.
                val fValue = if (indexFrame % 2 == 0) BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startStepFrame + frameSpeedFrame / 10,
                    endStepFrame,
                    0f,
                    -8f,
                    EasingInterpolator(Ease.QUAD_IN_OUT)
                )
                else BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startStepFrame + frameSpeedFrame / 10,
                    endStepFrame,
                    -5f,
                    0f,
                    EasingInterpolator(Ease.QUAD_IN_OUT)
                )
                matrix.setTranslate(fValue, fValue)
            }
            // Alpha 100 of 255 keeps the offset copy translucent over the first layer.
            paintAlpha!!.alpha = 100
            canvasCacheAnim.drawBitmap(bitmapTmp1!!, matrix, paintAlpha)
        }
    }
}
