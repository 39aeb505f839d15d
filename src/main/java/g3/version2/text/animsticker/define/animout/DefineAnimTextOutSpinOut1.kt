/*
 * Plays an out-animation that spins the whole text block while shrinking and fading it. Every row
 * is first drawn at its resting place into a new offscreen bitmap the size of the animation
 * canvas. Alpha, angle and scale are then each read across the full out-frame range with the
 * model's easing. Finally the bitmap is drawn once onto the animation canvas through a matrix that
 * pivots on its centre.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutSpinOut1 {

  fun drawAnimText(itemSticker: ItemSticker) {
    val canvasAnim = itemSticker.canvasBitmapAnim
    val widthCanvasAnim = canvasAnim!!.width
    var textPaintFill: TextPaint = itemSticker.textPaint
    val indexFrame = itemSticker.indexFrame
    val animTextModel = itemSticker.itemStickerData.animTextModel

    val easeOut = EasingInterpolator(animTextModel.easeOut)

    var py = itemSticker.pyOfRowText



    val countRow = itemSticker.itemStickerData.listText.size
    val countFrame = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)
    val countFrameOneRow = countFrame / countRow

    // all rows are drawn to an offscreen bitmap, which is then scaled and rotated as a whole
    val bitmap = Bitmap.createBitmap(canvasAnim.width, canvasAnim.height, Bitmap.Config.ARGB_8888)
    val canvasTmp = Canvas(bitmap)

    val matrix = Matrix()

    itemSticker.itemStickerData.listText.forEach {
      textAll ->

      val xTmp = itemSticker.getPxOfRowText(textAll, textPaintFill)

      val textPaintShadow = itemSticker.textPaintDrawShadow

      // Rows are drawn here without any animation; the transform is applied later to the bitmap as
      // a whole.
      canvasTmp.drawText(textAll,  xTmp,py, textPaintShadow)

      if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
        val textPaintStroke = itemSticker.textPaintStroke
        canvasTmp.drawText(textAll, xTmp, py, textPaintStroke)
      }
      textPaintFill = itemSticker.getTextPaintFill(py)
      canvasTmp.drawText(textAll, xTmp,py, textPaintFill)
      py +=itemSticker.itemStickerData.textHeightOneLine
    }


    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
      indexFrame,
      animTextModel.startIndexFrameOut,
      animTextModel.endIndexFrameOut,
      255f, 0f,
      easeOut)


    // Going from 360 to 0 degrees makes the first frame match the unrotated block, so there is no
    // jump at the start.
    val angle = BaseCalculatorAnimation.getValueByRangeFrame(
      indexFrame,
      animTextModel.startIndexFrameOut,
      animTextModel.endIndexFrameOut,
      360f, 0f,
      easeOut)



    val scale = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            1f, 0f,
            easeOut)


    // Scale and rotation both pivot on the canvas centre, and a uniform scale commutes with a
    // rotation about the same point, so the block shrinks toward the centre in either order.
    matrix.setScale(scale, scale,canvasAnim.width / 2f, canvasAnim.height / 2f)
    matrix.postRotate(angle, canvasAnim.width / 2f, canvasAnim.height / 2f)


    val p = Paint()

    // The paint's alpha fades the whole bitmap in one draw.
    p.alpha = alpha.toInt()
    canvasAnim.drawBitmap(bitmap, matrix, p)

  }
}
