/*
 * Spins every row of text about a vertical axis through the canvas centre, one full turn per combo
 * cycle, using a single Camera shared by all calls. For each row, the shadow, the stroke when its
 * width is non-zero, and the fill are drawn with the same rotation. Each pass saves both the
 * canvas and the camera, applies the rotation, draws, and restores both, so no rotation carries
 * over into the next pass or the next frame.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboFlip {

    /**
     * The camera is held at object level and changed on every pass, so two drawAnimText calls must
     * not run at the same time.
     */
    val camera = Camera()

    fun drawAnimText(itemSticker: ItemSticker) {

        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!

        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeCombo = EasingInterpolator(animTextModel.easeCombo)
        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo
        val passedFrames = (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val newStartIndexFrameCombo = startIndexFrameCombo + passedFrames
        val newEndIndexFrameCombo = newStartIndexFrameCombo + speedFrameCombo

        val path = Path()
        path.moveTo(0f,0f)
        // The path's x, from 0 to 360, is read as the rotation angle in degrees for the current
        // frame.
        path.lineTo(360f,0f)

        var py = itemSticker.pyOfRowText

        val timeOneRow = (animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo) / itemSticker.itemStickerData.listText.size
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        // With a positive speedFrameCombo, the snapped window always contains indexFrame once the
        // combo has started. So only frames before startIndexFrameCombo fail this check, and they
        // draw nothing.
        if (newStartIndexFrameCombo <= indexFrame && indexFrame <= newEndIndexFrameCombo) {
            val listRow = itemSticker.itemStickerData.listText
            for (text in listRow) {
                val px = itemSticker.getPxOfRowText(text, textPaint)
                val yValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, newStartIndexFrameCombo, newEndIndexFrameCombo, path, easeCombo).x
                // draw shadow
                textPaint = itemSticker.textPaintDrawShadow
                canvasBitmapAnim.save()
                camera.save()
                camera.rotateY(yValue)
                // Moving the origin to the centre before applyToCanvas and back afterwards makes
                // the rotation pivot on the canvas centre instead of its top-left corner.
                canvasBitmapAnim.translate(canvasBitmapAnim.width / 2f, canvasBitmapAnim.height / 2f)
                camera.applyToCanvas(canvasBitmapAnim)
                canvasBitmapAnim.translate(-canvasBitmapAnim.width / 2f, -canvasBitmapAnim.height / 2f)
                // Restoring the camera right after applying it stops rotateY from adding up across
                // passes. The canvas keeps the applied matrix until its own restore.
                camera.restore()
                canvasBitmapAnim.drawText(text, px, py, textPaint)
                canvasBitmapAnim.restore()
                // draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    textPaint = itemSticker.textPaintStroke
                    canvasBitmapAnim.save()
                    camera.save()
                    camera.rotateY(yValue)
                    canvasBitmapAnim.translate(canvasBitmapAnim.width / 2f, canvasBitmapAnim.height / 2f)
                    camera.applyToCanvas(canvasBitmapAnim)
                    canvasBitmapAnim.translate(-canvasBitmapAnim.width / 2f, -canvasBitmapAnim.height / 2f)
                    camera.restore()
                    canvasBitmapAnim.drawText(text, px, py, textPaint)
                    canvasBitmapAnim.restore()
                }
                // draw text
                textPaint = itemSticker.getTextPaintFill(py)
                canvasBitmapAnim.save()
                camera.save()
                camera.rotateY(yValue)
                canvasBitmapAnim.translate(canvasBitmapAnim.width / 2f, canvasBitmapAnim.height / 2f)
                camera.applyToCanvas(canvasBitmapAnim)
                canvasBitmapAnim.translate(-canvasBitmapAnim.width / 2f, -canvasBitmapAnim.height / 2f)
                camera.restore()
                canvasBitmapAnim.drawText(text, px, py, textPaint)
                canvasBitmapAnim.restore()
                // new py
                py += textHeightOneLine
            }
        }
    }
}
