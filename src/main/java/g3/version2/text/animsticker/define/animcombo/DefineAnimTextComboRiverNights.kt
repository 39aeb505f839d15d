/*
 * Animates sticker text with a moving multi-colour gradient fill. Each call finds the frame band
 * that holds the current frame, converts the frame's position in that band into a horizontal shift
 * from 0 to the canvas width, and applies that shift to a lazily created, mirrored LinearGradient.
 * Each text row is drawn in order: shadow, stroke when one is set, then a fill that carries the
 * gradient. The gradient, matrix and shift live on this singleton object and are reused across
 * calls and stickers.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboRiverNights {

    /**
     * Null until the first drawAnimText call; after that the same shader instance is reused for
     * every frame.
     */
    private var mLinearGradient: LinearGradient? = null
    private var mMatrix: Matrix? = null
    /**
     * Horizontal span of the gradient; MIRROR mode reflects the colour run beyond it, so the
     * pattern repeats every 150 px.
     */
    private var colorSpace = 150f

    private var mTranslate: Float = 0f

    /**
     * Nine colours spread evenly along the gradient, because null is passed for positions.
     */
    private val colors = intArrayOf(
            Color.parseColor("#b30000"),
            Color.parseColor("#7c1158"),
            Color.parseColor("#4421af"),
            Color.parseColor("#1a53ff"),
            Color.parseColor("#0d88e6"),
            Color.parseColor("#00b7c7"),
            Color.parseColor("#5ad45a"),
            Color.parseColor("#8be04e"),
            Color.parseColor("#ebdc78")
    )

    /**
     * Allocates the matrix only once, but replaces the gradient each time it runs.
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
        // Band index for the frame: with start 0 and speed 20, frame 45 gives band 2, covering
        // frames 40..60.
        val bandSpeed = (indexFrame - animTextModel.startIndexFrameCombo) / speedFrameIn
        val startFrameBandSpeed = animTextModel.startIndexFrameCombo + bandSpeed * speedFrameIn
        val endFrameBandSpeed = startFrameBandSpeed + speedFrameIn


        // Frames before startIndexFrameCombo can fall outside their computed band and are not
        // drawn.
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

        // Only the translation from this frame stays on the shader, because the matrix is cleared
        // before it is set.
        mMatrix!!.reset()
        mMatrix!!.setTranslate(mTranslate, 0f)
        mLinearGradient!!.setLocalMatrix(mMatrix)


        for (text in itemSticker.itemStickerData.listText) {

            // The x position is measured with the base paint for the first row, then with the fill
            // paint returned for the row before.
            pxOfRowText = itemSticker.getPxOfRowText(text, textPaint)

            canvas.drawText(
                    text,
                    pxOfRowText,
                    pyOfRowText,
                    itemSticker.textPaintDrawShadow
            )

            if (itemSticker.itemStickerData.textStroke.width != 0f) {
                canvas.drawText(
                        text,
                        pxOfRowText,
                        pyOfRowText,
                        itemSticker.textPaintStroke
                )
            }

            // The fill paint is chosen per row from that row's baseline y.
            textPaint = itemSticker.getTextPaintFill(pyOfRowText)
            textPaint.shader = mLinearGradient
            canvas.drawText(
                    text,
                    pxOfRowText,
                    pyOfRowText,
                    textPaint
            )


            // Each row's baseline sits one textHeightOneLine below the row before.
            pyOfRowText += textHeightOfOneLine
        }


    }
}
