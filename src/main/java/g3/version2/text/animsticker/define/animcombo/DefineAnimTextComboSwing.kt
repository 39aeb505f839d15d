/*
 * Rotates the canvas about its top-centre point, like a pendulum hung from the top edge, by an
 * angle swinging up to 15 degrees each way within each combo cycle. Every line is drawn under that
 * rotation as shadow, optional stroke and fill. Cycle bounds come from the model's start frame and
 * speed, the angle comes from a path passed to BaseCalculatorAnimation, and one Camera held by the
 * object is shared by every call.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboSwing {
    /**
     * save and restore around each use return it to its prior state for the next pass.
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

        // x goes 0, 15, 0, -15, and close returns it to 0.
        val pathRotate = Path()
        pathRotate.moveTo(0.0f, 0.0f)
        pathRotate.lineTo(15.0f, 0.0f)
        pathRotate.lineTo(0.0f, 0.0f)
        pathRotate.lineTo(-15.0f, 0.0f)

        pathRotate.close()
        // With positive speed, only frames before st can fall outside: st 10, speed 12, index 5
        // gives realSt 10, so nothing is drawn.
        if (index in realSt..realEnd) {
            for (textStr in itemSticker.itemStickerData.listText) {
                val px: Float = itemSticker.getPxOfRowText(textStr, textPaint)
                val rotateDegree =
                    BaseCalculatorAnimation.getValueByRangeFrame(index, realSt, realEnd, pathRotate, interpolator).x
                var textPaintDraw = itemSticker.getTextPaintDrawShadow()

                canvas.save()
                camera.save()
                camera.rotateZ(rotateDegree)
                // Translating only in x puts the pivot at the top centre, so lower lines swing
                // farther than upper ones.
                canvas.translate(canvas.width / 2f, 0f)
                camera.applyToCanvas(canvas)
                canvas.translate(-canvas.width / 2f, 0f)
                camera.restore()
                canvas.drawText(textStr, px, py, textPaintDraw)
                canvas.restore()


                //Draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    textPaintDraw = itemSticker.getTextPaintStroke()
                    canvas.save()
                    camera.save()
                    camera.rotateZ(rotateDegree)
                    canvas.translate(canvas.width / 2f, 0f)
                    camera.applyToCanvas(canvas)
                    canvas.translate(-canvas.width / 2f, 0f)
                    camera.restore()
                    canvas.drawText(textStr, px, py, textPaintDraw)
                    canvas.restore()
                }

                //Draw Main text
                textPaint = itemSticker.getTextPaintFill(py)
                canvas.save()
                camera.save()
                camera.rotateZ(rotateDegree)
                canvas.translate(canvas.width / 2f, 0f)
                camera.applyToCanvas(canvas)
                canvas.translate(-canvas.width / 2f, 0f)
                camera.restore()
                canvas.drawText(textStr, px, py, textPaint)
                canvas.restore()
                py += textHeightOneLine

            }
        }
    }
}
