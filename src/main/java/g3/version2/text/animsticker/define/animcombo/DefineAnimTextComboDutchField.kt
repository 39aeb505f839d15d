/*
 * Fills each line of a text sticker with a multicolor horizontal gradient that slides right across
 * the canvas over each cycle of speedFrameCombo frames. The gradient, its matrix and the offset
 * live in this singleton object; they are built on the first draw and shared by every sticker that
 * uses the effect. Each frame moves the gradient through its local matrix and sets it as the fill
 * paint's shader. Shadow and stroke are drawn beneath it with their paints unchanged.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboDutchField {
    /**
     * colorSpace is the gradient's width in pixels; MIRROR tiling repeats the colors forward and
     * back every colorSpace pixels.
     */
    private var colorSpace = 150f
    private var mTranslate: Float = 0f
    private var mLinearGradient: LinearGradient? = null
    private var mMatrix: Matrix? = null
    private val colors = intArrayOf(
        Color.parseColor("#e60049"),
        Color.parseColor("#0bb4ff"),
        Color.parseColor("#50e991"),
        Color.parseColor("#e6d800"),
        Color.parseColor("#9b19f5"),
        Color.parseColor("#ffa300"),
        Color.parseColor("#dc0ab4"),
        Color.parseColor("#b3d4ff"),
        Color.parseColor("#00bfa0")
    )

    /**
     * Builds the gradient from x 0 to colorSpace with evenly spaced colors (null positions) and
     * reuses an existing matrix.
     */
    private fun initPaint(){
        if (mMatrix == null){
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
        var paint = itemSticker.textPaint

        // Only the first draw builds the gradient; later calls, from any sticker, reuse the same
        // objects.
        if (mLinearGradient == null){
            initPaint()
        }
        var py = itemSticker.pyOfRowText
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeProperties = animTextModel.easeCombo
        val easingInterpolator = EasingInterpolator(easeProperties)

        val startIndexFrameCombo = animTextModel.startIndexFrameCombo
        val speedFrameCombo = animTextModel.speedFrameCombo

        val startIndexFrameInCycle =
            startIndexFrameCombo + (indexFrame - startIndexFrameCombo) / speedFrameCombo * speedFrameCombo
        val endIndexFrameInCycle = startIndexFrameInCycle + speedFrameCombo

        if (indexFrame in startIndexFrameInCycle..endIndexFrameInCycle) {
            // The offset eases from 0 at the cycle start to the canvas width at the cycle end.
            mTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndexFrameInCycle,
                endIndexFrameInCycle,
                0f,
                canvas.width.toFloat(),
                easingInterpolator)

            // Translating the local matrix moves the gradient bands sideways without rebuilding
            // the shader.
            mMatrix!!.reset()
            mMatrix!!.setTranslate(mTranslate, 0f)
            mLinearGradient!!.setLocalMatrix(mMatrix)

            itemSticker.itemStickerData.listText.forEach { text ->
                val px = itemSticker.getPxOfRowText(text, paint)
                // The shadow is drawn with its paint as it stands, untouched by this effect.
                canvas.drawText(
                    text,
                    px,
                    py,
                    itemSticker.textPaintDrawShadow)

                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    canvas.drawText(
                        text,
                        px,
                        py,
                        itemSticker.textPaintStroke
                    )
                }
                paint = itemSticker.getTextPaintFill(py)
                // The fill paint keeps this shader after the method returns.
                paint.setShader(mLinearGradient)
                canvas.drawText(
                    text,
                    px,
                    py,
                    paint)
                py += textHeightOneLine
            }
        }
    }
}
