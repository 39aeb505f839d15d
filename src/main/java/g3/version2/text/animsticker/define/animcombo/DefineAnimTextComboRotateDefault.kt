/*
 * Spins all text rows of a sticker about the canvas centre using a shared Camera, with the angle
 * taken from the frame's position in its current band of frames. A straight path from x 0 to 360
 * supplies the angle, and its x value sets the Z rotation. Each row is drawn up to three times
 * (shadow, optional stroke, fill), each inside matching canvas and camera save/restore pairs, so
 * no rotation carries over to the next draw. Frames outside the computed band draw nothing.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRotateDefault {

    /**
     * One Camera shared by every call; each use is wrapped in save/restore so rotations do not
     * build up.
     */
    val camera = Camera()

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        var pxOfRowText: Float
        var pyOfRowText: Float
        val indexFrame: Int = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val interpolator = EasingInterpolator(animTextModel.easeCombo)

        // Bands of speedFrameCombo frames from startIndexFrameCombo: with start 5 and speed 10,
        // frame 27 gives band 2, covering frames 25..35.
        val speedFrameIn = animTextModel.speedFrameCombo
        val bandSpeed = (indexFrame - animTextModel.startIndexFrameCombo) / speedFrameIn
        val startFrameBandSpeed = animTextModel.startIndexFrameCombo + bandSpeed * speedFrameIn
        val endFrameBandSpeed = startFrameBandSpeed + speedFrameIn

        // Built on each call; its x runs from 0 to 360, one full turn in degrees.
        val pathInterpolator = Path()
        pathInterpolator.moveTo(0f, 0f)
        pathInterpolator.lineTo(360f, 0f)

        pyOfRowText = itemSticker.pyOfRowText

        val sizeText = itemSticker.itemStickerData.listText.size
        val segment = (animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo) / sizeText
        val textHeightOfOneLine = itemSticker.itemStickerData.textHeightOneLine

        // Only frames inside the current band draw; other frames leave the canvas untouched.
        if (indexFrame in startFrameBandSpeed..endFrameBandSpeed) {
            for (text: String in itemSticker.itemStickerData.listText) {
                pxOfRowText = itemSticker.getPxOfRowText(text, textPaint)

                // Uses the x of the point given for this frame on pathInterpolator as the Z angle,
                // so all rows in the same frame share one angle.
                val rotateValue = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startFrameBandSpeed,
                        endFrameBandSpeed,
                        pathInterpolator,
                        interpolator
                ).x

                // Draw shadow
                val textPaintShadow = itemSticker.textPaintDrawShadow
                canvas.save()
                camera.save()
                camera.rotateZ(rotateValue)
                // Translating to the centre, applying the camera, then translating back makes the
                // rotation turn about the canvas centre instead of the origin.
                canvas.translate(canvas.width / 2f, canvas.height / 2f)
                camera.applyToCanvas(canvas)
                canvas.translate(-canvas.width / 2f, -canvas.height / 2f)
                // Restores the camera right after its matrix is applied, so the next draw starts
                // from an unrotated camera.
                camera.restore()
                canvas.drawText(text, pxOfRowText, pyOfRowText, textPaintShadow)
                // Restores the canvas matrix, so the next draw starts again from an unrotated
                // canvas.
                canvas.restore()

                // Draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    val textPaintStroke = itemSticker.textPaintStroke
                    // Repeats the same centred rotation so the stroke lines up with the shadow.
                    canvas.save()
                    camera.save()
                    camera.rotateZ(rotateValue)
                    canvas.translate(canvas.width / 2f, canvas.height / 2f)
                    camera.applyToCanvas(canvas)
                    canvas.translate(-canvas.width / 2f, -canvas.height / 2f)
                    camera.restore()
                    canvas.drawText(text, pxOfRowText, pyOfRowText, textPaintStroke)
                    canvas.restore()
                }

                // Draw origin
                textPaint = itemSticker.getTextPaintFill(pyOfRowText)
                canvas.save()
                camera.save()
                camera.rotateZ(rotateValue)
                canvas.translate(canvas.width / 2f, canvas.height / 2f)
                camera.applyToCanvas(canvas)
                canvas.translate(-canvas.width / 2f, -canvas.height / 2f)
                camera.restore()
                canvas.drawText(text, pxOfRowText, pyOfRowText, textPaint)
                canvas.restore()

                // Advances the baseline, so the next row is drawn one line lower before it is
                // rotated.
                pyOfRowText += textHeightOfOneLine
            }
        }
    }
}
