/*
 * Plays an out-animation in which the rows of a text sticker leave one after another, each sliding
 * up past the top of the canvas and fading out within its own share of the out-frames. Each row is
 * drawn three times at the same moving position: shadow, then stroke when the stroke width is
 * non-zero, then fill, so the fill lands on top.
 */
package g3.version2.text.animsticker.define.animout

import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutSlideTop {

  fun drawAnimText(itemSticker: ItemSticker) {
    val canvasAnim = itemSticker.canvasBitmapAnim
    val heightCanvasAnim = canvasAnim!!.height
    var textPaintFill: TextPaint = itemSticker.textPaint
    val indexFrame = itemSticker.indexFrame
    val animTextModel = itemSticker.itemStickerData.animTextModel

    val easeOut = EasingInterpolator(animTextModel.easeOut)

    var py = itemSticker.pyOfRowText

    val countRow = itemSticker.itemStickerData.listText.size
    val countFrame = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)
    // Splits the out-range evenly among the rows. With frames 100 to 130 and three rows, each row
    // gets 10 frames: row 0 moves during 100–110, row 1 during 110–120 and row 2 during 120–130.
    val countFrameOneRow = countFrame / countRow
    val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine

    itemSticker.itemStickerData.listText.forEachIndexed {
      indexRow, textAll ->

      val x = itemSticker.getPxOfRowText(textAll, textPaintFill)

      // each row slides up and fades out in its own slice of the out-animation frames
      val timeEndOfRow = animTextModel.startIndexFrameOut + indexRow * countFrameOneRow
      // The row eases from its resting baseline py to a baseline one line height above the top
      // edge.
      val rowY = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, timeEndOfRow, timeEndOfRow + countFrameOneRow, py, -textHeightOneLine, easeOut)
      val alpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, timeEndOfRow, timeEndOfRow + countFrameOneRow, 255f,0f, easeOut)


      val textPaintShadow = itemSticker.textPaintDrawShadow
      textPaintShadow.alpha = alpha.toInt()
      canvasAnim.drawText(textAll, x, rowY, textPaintShadow)

      if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
        val textPaintStroke = itemSticker.textPaintStroke
        textPaintStroke.alpha = alpha.toInt()
        canvasAnim.drawText(textAll, x, rowY, textPaintStroke)
      }
      // The fill paint is fetched for each row with that row's current rowY.
      textPaintFill = itemSticker.getTextPaintFill(rowY)
      textPaintFill.alpha = alpha.toInt()
      canvasAnim.drawText(textAll, x, rowY, textPaintFill)


      // Advances the resting baseline for the next row.
      py +=textHeightOneLine
    }
  }
}
