/*
 * Draws text letter by letter, turning each character about a vertical axis through its own
 * centre. The angle falls from 90° (edge-on) to 0° (flat) with a bounce ease. One rotation angle
 * is computed per frame and shared by every character. Each character is drawn three times, as
 * shadow, optional stroke and fill. Every pass has its own x cursor, because each paint can
 * measure widths differently. A single Camera held by the object applies the 3D turn to the
 * canvas.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInTurnHorizontal {
    /**
     * Properties initialise in textual order. This reads the getter below, which has no backing
     * field, so it already works at this point. Each getter call returns a new Camera, and this
     * one instance is reused for all drawing.
     */
    val mCamera = cameraAnim
    private val pathRotate = pathRotateText



    private val cameraAnim: Camera
        private get() {
            return Camera()
        }

    /**
     * The path's x runs from 90 to 0. Its x is used directly as the rotateY angle in degrees.
     */
    private val pathRotateText: Path
        private get() {
            val path = Path()
            path.moveTo(90f, 0f)
            path.lineTo(0f, 0f)

            return path
        }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvasBitmapAnim = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(Ease.BOUNCE_OUT)

        var pyRowText = itemSticker.pyOfRowText

        val h = itemSticker.itemStickerData.textHeightOneLine


        // Computed once before the loops, so every character in every row turns by the same angle
        // on a given frame.
        val value = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                animTextModel.startIndexFrameIn,
                animTextModel.endIndexFrameIn, pathRotate, easingInterpolator).x

        for (text in itemSticker.itemStickerData.listText) {
            val pxRowText = itemSticker.getPxOfRowText(text, textPaint)
            val numChar = text.length

            var pxCharShadow = pxRowText
            var pxCharStroke = pxRowText
            var pxCharFill = pxRowText

            for (i in 0 until numChar) {
                val charI = text[i]
                val textPaintDrawShadow = itemSticker.textPaintDrawShadow

                //vẽ shadow
                canvasBitmapAnim.save()
                mCamera.save()
                canvasBitmapAnim.translate(pxCharShadow, pyRowText)
                mCamera.rotateY(value)
                val wChar = AnimTextUtil.getWidthLetter(charI.toString(), textPaintDrawShadow)
                // The canvas is shifted by half the glyph width before the camera is applied, then
                // shifted back. This puts the turn's pivot at the character's horizontal centre
                // instead of its left edge.
                canvasBitmapAnim.translate(wChar / 2, 0f)
                mCamera.applyToCanvas(canvasBitmapAnim)
                canvasBitmapAnim.translate(-wChar / 2, 0f)
                mCamera.restore()
                // Drawn at (0, 0) because the canvas origin has already been moved to this
                // character's baseline position.
                canvasBitmapAnim.drawText(charI.toString(), 0, 1, 0f, 0f, textPaintDrawShadow)
                canvasBitmapAnim.restore()
                pxCharShadow += wChar

                //vẽ stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    val textPaintStroke = itemSticker.textPaintStroke

                    canvasBitmapAnim.save()
                    mCamera.save()
                    canvasBitmapAnim.translate(pxCharStroke, pyRowText)
                    mCamera.rotateY(value)
                    val wCharStroke = AnimTextUtil.getWidthLetter(charI.toString(), textPaintStroke)
                    canvasBitmapAnim.translate(wCharStroke / 2, 0f)
                    mCamera.applyToCanvas(canvasBitmapAnim)
                    canvasBitmapAnim.translate(-wCharStroke / 2, 0f)
                    mCamera.restore()
                    canvasBitmapAnim.drawText(charI.toString(), 0, 1, 0f, 0f, textPaintStroke)
                    canvasBitmapAnim.restore()

                    pxCharStroke += wCharStroke
                }


                //vẽ textFill
                val fillPaint = itemSticker.getTextPaintFill(pyRowText)
                // Kept so that getPxOfRowText for the next row measures with the last fill paint
                // used.
                textPaint = fillPaint
                canvasBitmapAnim.save()
                mCamera.save()
                canvasBitmapAnim.translate(pxCharFill, pyRowText)
                mCamera.rotateY(value)
                val wCharFill = AnimTextUtil.getWidthLetter(charI.toString(), fillPaint)
                canvasBitmapAnim.translate(wCharFill / 2, 0f)
                mCamera.applyToCanvas(canvasBitmapAnim)
                canvasBitmapAnim.translate(-wCharFill / 2, 0f)
                mCamera.restore()
                canvasBitmapAnim.drawText(charI.toString(), 0, 1, 0f, 0f, fillPaint)
                canvasBitmapAnim.restore()
                pxCharFill += wCharFill

            }
            pyRowText += h
        }
    }
}
