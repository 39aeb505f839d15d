/*
 * Plays an out-animation that scales the whole text block with a spring-like wobble before it
 * shrinks away. The rows are drawn at rest onto a bitmap cached in the object. That bitmap is
 * reused across calls and recreated only when the canvas size changes. It is then drawn scaled
 * about the canvas centre by a factor read from a keyframe path. The easing is fixed to QUAD_OUT
 * rather than taken from the model, and no alpha fade is applied.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutSpring {

  /**
   * This cache is shared by every call on this object, whatever sticker is being drawn. canvasTmp
   * is built on bitmapTmp, and both are reset together.
   */
  var bitmapTmp: Bitmap? = null
  var canvasTmp: Canvas? = null

  private val pathScale: Path = getPathScaleText()
  /**
   * Only x carries meaning here. The points' x values 1, 0.8, 1, 0.7, 1.6, 0 are the scale
   * keyframes, so the block dips twice, overshoots to 1.6 and then collapses to nothing; y stays 0
   * throughout.
   */
  private fun getPathScaleText() : Path{
    val pathScale = Path()
    pathScale.moveTo(1f, 0f)
    pathScale.lineTo(0.8f, 0f)
    pathScale.lineTo(1f, 0f)
    pathScale.lineTo(0.7f, 0f)
    pathScale.lineTo(1.6f, 0f)
    pathScale.lineTo(0f, 0f)
    return  pathScale
  }
  fun drawAnimText(itemSticker: ItemSticker) {
    val canvasAnim = itemSticker.canvasBitmapAnim
    val widthCanvasAnim = canvasAnim!!.width
    val heightCanvasAnim = canvasAnim!!.height

    var textPaintFill: TextPaint = itemSticker.textPaint
    val indexFrame = itemSticker.indexFrame
    val animTextModel = itemSticker.itemStickerData.animTextModel


    var py = itemSticker.pyOfRowText
    val countRow = itemSticker.itemStickerData.listText.size
    val countFrame = (animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)
    val countFrameOneRow = countFrame / countRow



    val matrix = Matrix()

    // drop the cached bitmap when the canvas size has changed
    if (bitmapTmp != null && (bitmapTmp!!.width != canvasAnim!!.width || bitmapTmp!!.height != canvasAnim!!.height)) {
      bitmapTmp = null
      canvasTmp = null
    }

    bitmapTmp =
            bitmapTmp ?: Bitmap.createBitmap(widthCanvasAnim, heightCanvasAnim, Bitmap.Config.ARGB_8888)
    canvasTmp = canvasTmp ?: if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
    bitmapTmp!!.eraseColor(0)

    itemSticker.itemStickerData.listText.forEach {
      textAll ->

      val xTmp = itemSticker.getPxOfRowText(textAll, textPaintFill)

      val textPaintShadow = itemSticker.textPaintDrawShadow
      // Text is drawn onto the cached bitmap, which was cleared above, so only this frame's
      // text is on it.
      canvasTmp!!.drawText(textAll, xTmp, py, textPaintShadow)



      if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
        val textPaintStroke = itemSticker.textPaintStroke
        canvasTmp!!.drawText(textAll, xTmp, py, textPaintStroke)
      }
      textPaintFill = itemSticker.getTextPaintFill(py)
      canvasTmp!!.drawText(textAll, xTmp, py, textPaintFill)
      py += itemSticker.itemStickerData.textHeightOneLine
    }


    val time = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            pathScale,
            EasingInterpolator(Ease.QUAD_OUT))


    // time.x is the scale sampled from pathScale. The null paint draws the bitmap at full opacity.
    matrix.setScale(time.x, time.x, canvasAnim.width / 2f, canvasAnim.height / 2f)
    canvasAnim.drawBitmap(bitmapTmp!!, matrix, null)

  }
}
