/*
 * Flips each letter into view about its horizontal axis, one letter after another, with a
 * bounce-out ease. A letter's angle is the x of a fixed path running from 90 to 0. It is read over
 * a span that starts later for each letter but always ends at the end of the in range. Each letter
 * is drawn as a shadow, an optional stroke and a fill, and each has its own x cursor. One Camera
 * and one path belong to the object and are reused by every call.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInBoing {

    /**
     * Called once, to set the shared camera field below.
     */
    private fun getCameraAnim(): Camera {
        return Camera()
    }

    private fun getPathRotateText(): Path {
        val path = Path()
        // Only x is read. At 90 degrees a letter is edge-on and unseen; at 0 it lies flat.
        path.moveTo(90f, 0f)
        path.lineTo(0f, 0f)
        return path
    }

    /**
     * Every use is wrapped in save and restore, so rotations never build up between letters or
     * calls.
     */
    private val mCamera = getCameraAnim()
    private val pathRotate = getPathRotateText()

    fun drawAnimText(itemSticker: ItemSticker) {

        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(Ease.BOUNCE_OUT)

        val desFrameOfTextIn =
            animTextModel.endIndexFrameIn - animTextModel.startIndexFrameIn
        val lengthText =
            itemSticker.itemStickerData.textString.replace("\n", "").length

        // Frames of stagger per letter. For example, 30 frames over 12 letters gives 2. Newlines
        // are excluded from the count. Text with no other characters draws no letters, so the
        // divisor is kept at least 1.
        val desFrameOfOneLetter = desFrameOfTextIn / lengthText.coerceAtLeast(1)

        var pyTmpAll = itemSticker.pyOfRowText
        val heightOfText = itemSticker.itemStickerData.textHeightOneLine

        // Counts drawn letters across all rows, so the stagger carries on from one row to the
        // next.
        var indexLetter = 0
        // textPaint is replaced by a fill paint inside the letter loop, so rows after the first
        // are positioned with the previous row's last fill paint.
        for (text in itemSticker.itemStickerData.listText) {
            //get px text
            var pxTextTmp = itemSticker.getPxOfRowText(text,textPaint)

            // The shadow, stroke and fill cursors start at the same x but advance separately, each
            // by widths measured with its own paint.
            var pxDrawStrokeText = pxTextTmp!!
            var pxTextTmpForFill = pxTextTmp

            for (i in text.indices) {
                // When letterAt gives null, that index draws nothing, uses no stagger slot and
                // moves no cursor.
                val char = AnimTextUtil.letterAt(text, i) ?: continue
                //indexLetter * desFrameOfOneLetter: tao hieu ung animation lan luot dan tu chu cai dau -> cuoi
                val startFrameTmp =
                    animTextModel.startIndexFrameIn + indexLetter++ * desFrameOfOneLetter
                // Take a start frame of 0 and 2 frames per letter: the fifth drawn letter starts
                // at frame 8. Every letter ends at the same frame, so later letters flip in over
                // fewer frames.
                val endFrameTmp = animTextModel.endIndexFrameIn
                //gia tri goc quay cua 1 chu cai
                val xTmp =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startFrameTmp,
                        endFrameTmp,
                        pathRotate,
                        easingInterpolator
                    ).x

                //draw text shadow
                val textPaintDrawShadow = itemSticker.textPaintDrawShadow

                canvas.save()
                mCamera.save()

                // Translating first puts the camera's pivot at the letter's baseline-left point,
                // so the letter turns about its baseline.
                canvas.translate(pxDrawStrokeText, pyTmpAll)
                mCamera.rotateX(xTmp)
                val textWidth =
                    AnimTextUtil.getWidthLetter(char, textPaintDrawShadow)


                mCamera.applyToCanvas(canvas)
                // Restoring the camera straight after applying it resets its rotation for the next
                // draw. The canvas keeps the applied transform until canvas.restore.
                mCamera.restore()
                canvas.drawText(
                    char,
                    0,
                    char.length,
                    0f,
                    0f,
                    textPaintDrawShadow
                )
                canvas.restore()

                //update pxDrawStrokeText
                pxDrawStrokeText += textWidth

                //draw text stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    //draw text stroke
                    val textPaintStroke = itemSticker.textPaintStroke

                    canvas.save()
                    mCamera.save()

                    canvas.translate(pxTextTmpForFill, pyTmpAll)
                    mCamera.rotateX(xTmp)
                    val textWidthStroke =
                        AnimTextUtil.getWidthLetter(char, textPaintStroke)

                    mCamera.applyToCanvas(canvas)
                    mCamera.restore()
                    canvas.drawText(
                        char,
                        0,
                        char.length,
                        0f,
                        0f,
                        textPaintStroke
                    )
                    canvas.restore()

                    //update pxTextTmpForFill
                    pxTextTmpForFill += textWidthStroke
                }

                //select paint of text
                textPaint = itemSticker.getTextPaintFill(pyTmpAll)

                //text fill
                //draw text fill
                canvas.save()
                mCamera.save()

                canvas.translate(pxTextTmp, pyTmpAll)
                mCamera.rotateX(xTmp)
                val textWidthFill =
                    AnimTextUtil.getWidthLetter(char, textPaint)

                mCamera.applyToCanvas(canvas)
                mCamera.restore()
                canvas.drawText(
                    char,
                    0,
                    char.length,
                    0f,
                    0f,
                    textPaint
                )
                canvas.restore()

                //update pxTextTmp
                pxTextTmp += textWidthFill
            }
            //update pyTmp
            pyTmpAll += heightOfText
        }
    }

    /**
     * Returns the same instance used for drawing, so changes made through it affect later calls.
     */
    fun getMCamera(): Camera {
        return mCamera
    }
}
