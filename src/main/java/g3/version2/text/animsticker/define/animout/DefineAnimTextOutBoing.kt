package g3.version2.text.animsticker.define.animout

import android.graphics.Camera
import android.graphics.Path

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutBoing {

    val mCamera: Camera = getCameraAnim()
    private fun getCameraAnim(): Camera {
        val camera = Camera()
        return camera

    }

    private val pathRotateText: Path = getPathRotateText()

    private fun getPathRotateText(): Path {
        val path = Path()
        path.moveTo(0F, 0F)
        path.lineTo(100f - 8, 0F)
        return path

    }

    /**
     * Draws the exit animation in which each character flips about the X axis with a bouncing
     * ease, staggered along the text.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        itemSticker.run {
            val canvasBitmapAnim = canvasBitmapAnim!!
            var textAnim = textPaint
            val indexFrame = indexFrame
            val animTextModel = itemStickerData.animTextModel

            // BOUNCE_OUT is fixed here and does not use animTextModel.easeOut, unlike the other
            // exit animations.
            val easeOut = EasingInterpolator(Ease.BOUNCE_OUT)
            // Frame offset between consecutive characters: the out-frame span divided by the
            // character count with line breaks removed. A count of zero, from text that is empty
            // or only line breaks, is treated as one.
            val step =
                (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut) / itemStickerData.textString.replace(
                    "\n",
                    ""
                ).length.coerceAtLeast(1)

            // Rows are laid out downward from pyOfRowText, one textHeightOneLine apart.
            var pyOfRowText2 = pyOfRowText
            itemSticker.itemStickerData.listText.forEachIndexed { index, row ->
                val pxOfRowText2 = itemSticker.getPxOfRowText(row, textAnim)
                // Shadow, stroke and fill each keep their own x cursor, so each layer advances by
                // widths measured with its own paint.
                var wShadow = pxOfRowText2
                var wStoke = pxOfRowText2
                var wfil = pxOfRowText2
                val strLength = row.length


                for (i in 0 until strLength) {
                    val strChar = row[i].toString()
                    // Start frame of this character. It grows with the column and is multiplied by
                    // the row number, so later rows start later. Example: step 2, row index 1, i 3
                    // gives startIndexFrameOut + 12.
                    val eeee =
                        itemStickerData.animTextModel.startIndexFrameOut + i * step * (index + 1)
                    // The path runs from x 0 to 92, so x is a rotation of 0 to 92 degrees as the
                    // frame moves from this character's start to endIndexFrameOut.
                    val xIn = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame = indexFrame,
                        endFrame = itemStickerData.animTextModel.endIndexFrameOut,
                        frameStart = eeee,
                        easingInterpolatorParam = easeOut,
                        path = pathRotateText
                    ).x
                    val yIn = pyOfRowText2
                    canvasBitmapAnim.save()
                    val textPaintDrawShadow = itemSticker.textPaintDrawShadow
                    // The camera is shared by every draw. Saving and restoring it around each
                    // rotation keeps rotations from adding up across characters and layers.
                    mCamera.save()
                    // Dời canvas tới vị trí của ký tự
                    canvasBitmapAnim.translate(wShadow, yIn)

                    // Xoay ký tự
                    mCamera.rotateX(xIn)
                    // Áp dụng chuyển đổi lên canvas
                    val widhtt = AnimTextUtil.getWidthLetter(strChar, textPaintDrawShadow)
                    // Applied after the translate, so the rotation pivots on the glyph's own
                    // baseline origin and not on the bitmap's.
                    mCamera.applyToCanvas(canvasBitmapAnim)
                    // Khôi phục trạng thái của camera
                    mCamera.restore()
                    // Drawn at 0,0 because the canvas is already translated to this character's
                    // position.
                    canvasBitmapAnim.drawText(strChar, 0, 1, 0f, 0f, textPaintDrawShadow)
                    canvasBitmapAnim.restore()
                    wShadow += widhtt

                    if (itemStickerData.textStroke.width != 0f) {
                        val textPaintStroke = itemSticker.textPaintStroke

                        canvasBitmapAnim.save()

                        mCamera.save()
                        // Dời canvas tới vị trí của ký tự
                        canvasBitmapAnim.translate(wStoke, yIn)

                        // Xoay ký tự
                        mCamera.rotateX(xIn)
                        // Áp dụng chuyển đổi lên canvas
                        val w = AnimTextUtil.getWidthLetter(strChar, textPaintStroke)
                        mCamera.applyToCanvas(canvasBitmapAnim)
                        // Khôi phục trạng thái của camera
                        mCamera.restore()
                        canvasBitmapAnim.drawText(strChar, 0, 1, 0f, 0f, textPaintStroke)
                        canvasBitmapAnim.restore()

                        wStoke += w
                    }

                    // The fill paint depends on the row's y, so it is fetched for each character.
                    val textPaintFill = itemSticker.getTextPaintFill(yIn)
                    // dòng tiếp theo được đo bằng paint fill này
                    textAnim = textPaintFill

                    canvasBitmapAnim.save()

                    mCamera.save()
                    // Dời canvas tới vị trí của ký tự
                    canvasBitmapAnim.translate(wfil, yIn)

                    // Xoay ký tự
                    mCamera.rotateX(xIn)
                    // Áp dụng chuyển đổi lên canvas
                    val w = AnimTextUtil.getWidthLetter(strChar, textPaintFill)
                    mCamera.applyToCanvas(canvasBitmapAnim)
                    // Khôi phục trạng thái của camera
                    mCamera.restore()
                    canvasBitmapAnim.drawText(strChar, 0, 1, 0f, 0f, textPaintFill)
                    canvasBitmapAnim.restore()

                    wfil += w
                }
                pyOfRowText2 += itemStickerData.textHeightOneLine
            }

        }

    }
}
