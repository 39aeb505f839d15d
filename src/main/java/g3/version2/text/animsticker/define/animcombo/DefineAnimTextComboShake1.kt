/*
 * For frames inside the current combo cycle, draws every line of a sticker's text on its animation
 * canvas with the whole canvas rotated about its centre by an angle that swings 30 degrees each
 * way. Cycle bounds come from the model's start frame and speed, and the angle from a path passed
 * to BaseCalculatorAnimation. Each line is drawn as shadow, optional stroke, then fill under one
 * Camera shared by every call.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboShake1 {
    /**
     * Shared by every call; save and restore around each use keep rotations from stacking.
     */
    val camera = Camera()

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.getTextPaint()
        val index = itemSticker.indexFrame
        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel

        val interpolator = EasingInterpolator(animTextModel.easeCombo)
        val st = animTextModel.startIndexFrameCombo
        val speed = animTextModel.speedFrameCombo
        // start of the current combo cycle
        val realSt = st + (index - st) / speed * speed
        val realEnd = realSt + speed
        var py: Float = itemSticker.pyOfRowText
        //calculate time per one text
        val framePerText =
            ((animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo) / itemSticker.itemStickerData.listText.size)
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        // x goes 0, 30, 0, -30, and close returns it to 0.
        val pathRotate = Path()
        pathRotate.moveTo(0.0f, 0.0f)
        pathRotate.lineTo(30.0f, 0.0f)
        pathRotate.lineTo(0.0f, 0.0f)
        pathRotate.lineTo(-30.0f, 0.0f)

        pathRotate.close()
        if (index in realSt..realEnd) {
            for (textStr in itemSticker.itemStickerData.listText) {
                val px: Float = itemSticker.getPxOfRowText(textStr, textPaint)
                val rotateDegree =
                    BaseCalculatorAnimation.getValueByRangeFrame(index, realSt, realEnd, pathRotate, interpolator).x
                var textPaintDraw = itemSticker.getTextPaintDrawShadow()

                canvas.save()
                camera.save()
                camera.rotateZ(rotateDegree)
                // Shifting the origin to the centre around applyToCanvas makes the rotation pivot
                // there instead of at the top-left corner.
                canvas.translate(canvas.width / 2f, canvas.height / 2f)
                camera.applyToCanvas(canvas)
                canvas.translate(-canvas.width / 2f, -canvas.height / 2f)
                camera.restore()
                canvas.drawText(textStr, px, py, textPaintDraw)
                canvas.restore()

                //Draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    textPaintDraw = itemSticker.getTextPaintStroke()
                    canvas.save()
                    camera.save()
                    camera.rotateZ(rotateDegree)
                    canvas.translate(canvas.width / 2f, canvas.height / 2f)
                    camera.applyToCanvas(canvas)
                    canvas.translate(-canvas.width / 2f, -canvas.height / 2f)
                    camera.restore()
                    canvas.drawText(textStr, px, py, textPaintDraw)
                    canvas.restore()
                }

                //Draw Main text
                textPaint = itemSticker.getTextPaintFill(py)
                canvas.save()
                camera.save()
                camera.rotateZ(rotateDegree)
                canvas.translate(canvas.width / 2f, canvas.height / 2f)
                camera.applyToCanvas(canvas)
                canvas.translate(-canvas.width / 2f, -canvas.height / 2f)
                camera.restore()
                canvas.drawText(textStr, px, py, textPaint)
                canvas.restore()
                py += textHeightOneLine

            }
        }
    }
}
