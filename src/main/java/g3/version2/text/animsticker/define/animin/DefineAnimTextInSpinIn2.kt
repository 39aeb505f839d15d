package g3.version2.text.animsticker.define.animin

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.text.TextPaint
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInSpinIn2 {
    const val tag: String = "DefineAnimTextInTurnHorizontal"
    /**
     * Builds a path from the origin through points taken from a spiral-filled grid, then on to
     * pointEnd, which is the character's final position.
     */
    private fun getPathRotateText(pointEnd: PointF): Path {
        val squareSize = 10

        // Fill a 10x10 grid with the values 1..100 in spiral order
        val backwardSpiralSquareArray = Array(squareSize) { IntArray(squareSize) }
        var top = 0
        var bottom = squareSize - 1
        var left = 0
        var right = squareSize - 1
        var value = 1

        // Each pass fills one ring of the grid clockwise; the loop stops once all 100 cells of the
        // 10x10 grid are set.
        while (value <= 100) {
            for (i in top..right) {
                backwardSpiralSquareArray[top][i] = value
                value++
            }

            top++

            for (i in top..bottom) {
                backwardSpiralSquareArray[i][right] = value
                value++
            }

            right--

            for (i in right downTo left) {
                backwardSpiralSquareArray[bottom][i] = value
                value++
            }

            bottom--

            for (i in bottom downTo top) {
                backwardSpiralSquareArray[i][left] = value
                value++
            }

            left++
        }



        val path: Path = Path()

        // Iterate over the elements and add lines to the path
        path.moveTo(0F, 0F)
        // Every point has equal x and y, so the path before its last segment runs back and forth
        // along the diagonal between 1 and 100, in row-major order of the spiral values.
        for (i in backwardSpiralSquareArray.indices) {
            for (j in backwardSpiralSquareArray[i].indices) {
                val value = backwardSpiralSquareArray[i][j]
                val x: Float = value.toFloat()
                val y: Float = value.toFloat()
                path.lineTo(x, y)
            }
        }
        path.lineTo(pointEnd.x, pointEnd.y)

        return path
    }

    /**
     * Moves each character along its own path to its resting position, all over the full in-range,
     * drawing only with the shadow paint.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas: Canvas = itemSticker.canvasBitmapAnim!!
        var textPaint: TextPaint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel: AnimTextModel = itemSticker.itemStickerData.animTextModel
        val interPolator: EasingInterpolator =
            EasingInterpolator(animTextModel.easeIn)


        var py = itemSticker.pyOfRowText
        val h = itemSticker.itemStickerData.textHeightOneLine



        // py advances by one line height per row, so each row's characters end on their own
        // baseline.
        for (text in itemSticker.itemStickerData.listText) {

            var px: Float = itemSticker.getPxOfRowText(text, textPaint)
            val length = text.length
            for (i in 0..<length) {
                val character = AnimTextUtil.letterAt(text, i) ?: continue
                val pointCenter: PointF = PointF()
                pointCenter.x = (px)
                pointCenter.y = (py)
                // The path is rebuilt for every character because its end point is that
                // character's position.
                val pathRotateText: Path = getPathRotateText(pointCenter)
                val x = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animTextModel.startIndexFrameIn,
                    animTextModel.endIndexFrameIn,
                    pathRotateText,
                    interPolator
                ).x
                val y = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animTextModel.startIndexFrameIn,
                    animTextModel.endIndexFrameIn,
                    pathRotateText,
                    interPolator
                ).y


                textPaint = itemSticker.textPaintDrawShadow

                // Saving and restoring around the translate keeps each character's offset from
                // piling up on the canvas.
                canvas.save()
                canvas.translate(x, y)



                val charWidths = FloatArray(character.length)
                textPaint.getTextWidths(
                    character,
                    0,
                    character.length,
                    charWidths
                )
                var characterWidth = charWidths.sum()

                // A lone space is measured with measureText so the gap between characters comes
                // from that measurement.
                if (character == " ") {
                    characterWidth = textPaint.measureText(character, 0, 1)
                }
                canvas.drawText(character, 0, character.length, 0F, 0F, textPaint)

                // px moves by the character's width so the next character's path ends just to its
                // right.
                px += characterWidth

                canvas.restore()
            }


            py += h
        }
    }
}
