/*
 * Draws each line of an item sticker's text with a sliding horizontal colour gradient, once per
 * frame, on the sticker's animation canvas. drawAnimText creates the gradient on its first call,
 * works out which repeating band of frames the current frame falls in, and moves the gradient from
 * 0 to the canvas width across that band. Each line is then drawn three times: shadow, optional
 * stroke, and gradient fill. The object is a singleton, so the gradient and matrix are shared by
 * every sticker that uses this effect.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRetroMetro {

    /**
     * Built lazily by initPaint and kept for later calls; only its local matrix changes per frame.
     */
    private var mLinearGradient: LinearGradient? = null
    private var mMatrix: Matrix? = null
    /**
     * Width in pixels of one gradient run; with MIRROR tiling the nine colours repeat back and
     * forth every 150 px.
     */
    private var colorSpace = 150f

    private var mTranslate: Float = 0f

    private val colors = intArrayOf(
            Color.parseColor("#ea5545"),
            Color.parseColor("#f46a9b"),
            Color.parseColor("#ef9b20"),
            Color.parseColor("#edbf33"),
            Color.parseColor("#ede15b"),
            Color.parseColor("#bdcf32"),
            Color.parseColor("#87bc45"),
            Color.parseColor("#27aeef"),
            Color.parseColor("#b33dc6")
    )

    /**
     * Must run before the matrix and gradient are dereferenced in drawAnimText; resets colorSpace
     * and the translation each time it runs.
     */
    private fun initPaint() {

        if (mMatrix == null) {
            mMatrix = Matrix()
        }

        colorSpace = 150f
        mTranslate = 0f

        mLinearGradient = LinearGradient(
                0f,
                0f,
                colorSpace,
                0f,
                colors,
                null,
                Shader.TileMode.MIRROR
        )

    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        // After the first row this holds the previous row's fill paint, which is then used to
        // measure the next row.
        var textPaint = itemSticker.textPaint
        if (mLinearGradient == null) {
            initPaint()
        }

        var pyOfRowText = itemSticker.pyOfRowText
        val textHeightOfOneLine = itemSticker.itemStickerData.textHeightOneLine

        val indexFrame: Int = itemSticker.indexFrame
        var pxOfRowText: Float
        val animTextModel = itemSticker.itemStickerData.animTextModel

        val interpolatorIn = EasingInterpolator(animTextModel.easeCombo)

        val speedFrameIn = animTextModel.speedFrameCombo
        // Frames are grouped into bands of speedFrameCombo frames starting at
        // startIndexFrameCombo, e.g. start 10, speed 30, frame 75 gives band 2, spanning 70..100.
        val bandSpeed = (indexFrame - animTextModel.startIndexFrameCombo) / speedFrameIn
        val startFrameBandSpeed = animTextModel.startIndexFrameCombo + bandSpeed * speedFrameIn
        val endFrameBandSpeed = startFrameBandSpeed + speedFrameIn


        // Skips frames outside the band, such as frames before startIndexFrameCombo (start 10,
        // speed 30, frame 5 gives band 10..40).
        if (indexFrame !in startFrameBandSpeed..endFrameBandSpeed) {
            return
        }

        // Slide the gradient horizontally across the canvas within the current band
        mTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrameBandSpeed,
                endFrameBandSpeed,
                0f,
                canvas.width.toFloat(),
                interpolatorIn
        )

        // Resetting first keeps the shift absolute, so it does not add up across frames.
        mMatrix!!.reset()
        mMatrix!!.setTranslate(mTranslate, 0f)
        mLinearGradient!!.setLocalMatrix(mMatrix)

        for (text: String in itemSticker.itemStickerData.listText) {

            pxOfRowText = itemSticker.getPxOfRowText(text, textPaint)
            canvas.drawText(
                    text,
                    pxOfRowText,
                    pyOfRowText,
                    itemSticker.textPaintDrawShadow
            )


            // Stroke is drawn only for a non-zero stroke width; shadow, stroke and fill are drawn
            // in that order so the fill ends up on top.
            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvas.drawText(
                        text,
                        pxOfRowText,
                        pyOfRowText,
                        itemSticker.textPaintStroke
                )
            }

            textPaint = itemSticker.getTextPaintFill(pyOfRowText)
            // The fill paint keeps this shader after the call.
            textPaint.shader = mLinearGradient
            canvas.drawText(
                    text,
                    pxOfRowText,
                    pyOfRowText,
                    textPaint
            )


            // Moves down one line height for the next entry in listText.
            pyOfRowText += textHeightOfOneLine

        }


    }
}
