/*
 * Fills the text with a nine-colour mirrored gradient that slides sideways across each combo
 * cycle, while shadow and stroke keep their own paints. The gradient and its Matrix live in the
 * object and are built on first use. Each frame inside the cycle window moves the gradient through
 * its local matrix, then draws every line as shadow, optional stroke and gradient fill.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboSpringPastels {
    private val colors = intArrayOf(
        Color.parseColor("#fd7f6f"),
        Color.parseColor("#7eb0d5"),
        Color.parseColor("#b2e061"),
        Color.parseColor("#bd7ebe"),
        Color.parseColor("#ffb55a"),
        Color.parseColor("#ffee65"),
        Color.parseColor("#beb9db"),
        Color.parseColor("#fdcce5"),
        Color.parseColor("#8bd3c7")
    )

    /**
     * Gradient span in x; with MIRROR tiling the pattern reverses every 150 px, so it repeats
     * every 300.
     */
    private var colorSpace  = 150f
    private var mTranslate: Float = 0f

    private var mMatrix: Matrix? = null
    private var mLinearGradient: LinearGradient? = null

    private fun initPaint() {
        if(mMatrix == null) mMatrix = Matrix()

        colorSpace  = 150f
        mTranslate = 0f
        mLinearGradient = LinearGradient(0f, 0f, colorSpace, 0f, colors, null, Shader.TileMode.MIRROR)
    }

    fun drawAnimText(itemSticker: ItemSticker) {

        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.getTextPaint()

        // Runs initPaint only while the gradient is null, which also guarantees mMatrix exists for
        // the non-null assertions below.
        if(mLinearGradient == null){
            initPaint()
        }

        var py: Float = itemSticker.pyOfRowText
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

        val index = itemSticker.indexFrame

        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel

        val interpolator = EasingInterpolator(animTextModel.easeCombo)
        val st = animTextModel.startIndexFrameCombo
        val speed = animTextModel.speedFrameCombo
        // start of the current combo cycle
        val realSt = st + (index - st) / speed * speed
        val realEnd = realSt + speed

        if (index in realSt..realEnd) {

            // Asks for this frame's value between the bounds 0 and the canvas width; it becomes
            // the gradient's horizontal shift.
            val valueTransParent = BaseCalculatorAnimation.getValueByRangeFrame(
                index,
                realSt,
                realEnd,
                0f,
                canvas.width.toFloat(),
                interpolator
            )
            mTranslate = valueTransParent

            mMatrix!!.reset()
            mMatrix!!.setTranslate(mTranslate, 0f)
            // Moves the shader rather than the text, so the letters stay put while the colours
            // slide.
            mLinearGradient!!.setLocalMatrix(mMatrix)

            for (textStr in itemSticker.itemStickerData.listText) {
                val px: Float = itemSticker.getPxOfRowText(textStr, textPaint)

                //Draw Shadow
                textPaint = itemSticker.getTextPaintDrawShadow()
                canvas.drawText(textStr, px, py, textPaint)

                //Draw stroke
                if (itemSticker.itemStickerData.textStroke.width != 0f) {
                    textPaint = itemSticker.getTextPaintStroke()
                    canvas.drawText(textStr, px, py, textPaint)
                }

                //Draw Main text
                textPaint = itemSticker.getTextPaintFill(py)
                // Only the fill pass gets the gradient.
                textPaint.shader = mLinearGradient
                canvas.drawText(textStr, px, py, textPaint)
                py += textHeightOneLine
            }
        }
    }
}
