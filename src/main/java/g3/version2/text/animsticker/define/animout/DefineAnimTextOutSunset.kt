/*
 * Plays an out-animation in which every row of the text drops down past the bottom of the canvas.
 * Each row is drawn as shadow, optional stroke and fill at its moving position, with a fixed
 * EASE_OUT_EXPO easing and no fade.
 */
package g3.version2.text.animsticker.define.animout

import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutSunset {
  fun drawAnimText(itemSticker: ItemSticker) {
    val canvasAnim = itemSticker.canvasBitmapAnim
    val heightCanvasAnim = canvasAnim!!.height
    var textPaintFill: TextPaint = itemSticker.textPaint
    val indexFrame = itemSticker.indexFrame
    val animTextModel = itemSticker.itemStickerData.animTextModel

    val easeOut = EasingInterpolator(Ease.EASE_OUT_EXPO)

    var py = itemSticker.pyOfRowText

    val countFrame = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)

    val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

    itemSticker.itemStickerData.listText.forEachIndexed { indexRow, textAll ->
      val x = itemSticker.getPxOfRowText(textAll, textPaintFill)

      // rows move down below the bottom edge of the canvas
      val rowY = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, animTextModel.startIndexFrameOut, animTextModel.endIndexFrameOut + countFrame, py,  heightCanvasAnim + (indexRow + 1) *  textHeightOneLine, easeOut)


      val textPaintShadow = itemSticker.textPaintDrawShadow
      canvasAnim.drawText(textAll, x,rowY,textPaintShadow)

      var strokeEmpty = true
      if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
        strokeEmpty = false
      }
      if (!strokeEmpty) {
        val textPaintStroke = itemSticker.textPaintStroke
        canvasAnim.drawText(textAll, x, rowY, textPaintStroke)
      }

      textPaintFill = itemSticker.getTextPaintFill(rowY)
      canvasAnim.drawText(textAll, x, rowY, textPaintFill)


      py +=textHeightOneLine
    }
  }
}
