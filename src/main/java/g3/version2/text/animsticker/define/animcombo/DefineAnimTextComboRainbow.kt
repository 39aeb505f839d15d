/*
 * Draws the sticker's text rows straight onto its animation canvas with a horizontal rainbow
 * gradient in the fill, sliding the gradient across the canvas width once per combo cycle. The
 * gradient and its matrix are created lazily on first use and kept in the object, so every sticker
 * shares them. Each call only moves the gradient's local translation before drawing.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRainbow {

    private val colors = intArrayOf(
        -0xd4de, -0x80de, -0x1200de, -0xdd00de, -0xdd0b01, -0xddc601, -0xabff09
    )

    private var colorSpace = 150f
    private var mTranslate = 0F

    private var mLinearGradient: LinearGradient? = null
    private var mMatrix: Matrix? = null

    private fun initPaint() {
        if (mMatrix == null) mMatrix = Matrix()
        colorSpace = 150f
        mTranslate = 0F
        // The gradient spans x 0 to 150 with the seven colors evenly spaced because positions is
        // null; MIRROR reflects it beyond that range, so any shift keeps the text colored.
        mLinearGradient = LinearGradient(
            0f, 0f, colorSpace, 0f, colors, null,
            Shader.TileMode.MIRROR
        )
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.textPaint

        if (mLinearGradient == null) {
            initPaint()
        }

        var pyOfRow = itemSticker.pyOfRowText
        val heightOneLine = itemSticker.itemStickerData.textHeightOneLine
        val seekTo = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeCombo = EasingInterpolator(ease = animTextModel!!.easeCombo)
        val startFrameCombo: Int = animTextModel.startIndexFrameCombo
        val speedFrameCombo: Int = animTextModel.speedFrameCombo

        val newStartTimeFrameCombo = startFrameCombo + (seekTo - startFrameCombo) / speedFrameCombo * speedFrameCombo
        val newEndTimeFrameCombo = newStartTimeFrameCombo + speedFrameCombo

        // This is false only before the combo begins: with start 10, speed 20 and frame 5,
        // (5-10)/20 truncates to 0, newStart stays 10, and nothing is drawn.
        if (newStartTimeFrameCombo <= seekTo && seekTo <= newEndTimeFrameCombo) {

            // An eased offset from 0 to the canvas width across the cycle, applied below as the
            // gradient's x translation.
            mTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame = seekTo,
                frameStart = newStartTimeFrameCombo,
                endFrame = newEndTimeFrameCombo,
                0F, canvas.width.toFloat(),
                easingInterpolatorParam = easeCombo
            )

            mMatrix!!.reset()
            mMatrix!!.setTranslate(mTranslate, 0F)
            mLinearGradient!!.setLocalMatrix(mMatrix)

            for (i in itemSticker.itemStickerData.listText) {
                val width = itemSticker.getPxOfRowText(i, textPaint)

                canvas.drawText(i, width, pyOfRow, itemSticker.textPaintDrawShadow)

                if (itemSticker.itemStickerData.textStroke.width != 0F) {
                    canvas.drawText(i, width, pyOfRow, itemSticker.textPaintStroke)
                }
                /*---fill---*/
                textPaint = itemSticker.getTextPaintFill(pyOfRow)
                textPaint.shader = mLinearGradient
                canvas.drawText(i, width, pyOfRow, textPaint)

                pyOfRow += heightOneLine
            }
        }
    }
}
