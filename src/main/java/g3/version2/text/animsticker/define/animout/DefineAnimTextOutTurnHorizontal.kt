/*
 * Plays an out-animation that turns each letter about its own vertical axis, using an android
 * Camera for the 3D rotation. One rotation angle per frame is read from a keyframe path with
 * QUAD_OUT easing. Every letter of every row is drawn with that angle three times, as shadow,
 * optional stroke and fill, and each layer keeps its own x cursor. For each letter, the canvas and
 * camera are saved, transformed and restored, so no rotation carries over to the next letter.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Camera
import android.graphics.Path
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.define.common.AnimTextUtil
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextOutTurnHorizontal {

  /**
   * One Camera is shared by every call. The save/restore pairs around each letter return it to the
   * state it had before that letter.
   */
  val mCamera: Camera = getCameraAnim()
  private fun getCameraAnim(): Camera {
    return Camera()
  }

  private val pathRotate: Path = getPathRotateText()
  /**
   * The x values are rotation angles in degrees. The letters rock to 20, 40 and 40 degrees,
   * returning to 0 each time, then turn to 90, where they are seen edge-on; y stays 0.
   */
  private fun getPathRotateText(): Path {
    val pathRotate = Path()
    pathRotate.moveTo(0f, 0f)
    pathRotate.lineTo(20f, 0f)
    pathRotate.lineTo(0f, 0f)
    pathRotate.lineTo(40f, 0f)
    pathRotate.lineTo(0f, 0f)
    pathRotate.lineTo(40f, 0f)
    pathRotate.lineTo(0f, 0f)
    pathRotate.lineTo(90f, 0f)
    return pathRotate
  }
  fun drawAnimText(itemSticker: ItemSticker) {
    val canvasAnim = itemSticker.canvasBitmapAnim!!

    var textPaintFill: TextPaint = itemSticker.textPaint
    val indexFrame = itemSticker.indexFrame
    val animTextModel = itemSticker.itemStickerData.animTextModel


    var py = itemSticker.pyOfRowText
    val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine


    val time: Float = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            pathRotate,
            EasingInterpolator(Ease.QUAD_OUT)).x



    itemSticker.itemStickerData.listText.forEach {
      textAll ->

      var x = itemSticker.getPxOfRowText(textAll, textPaintFill)
      // Separate cursors are needed because each layer measures the letter with its own paint, and
      // those widths may differ.
      var xShadow = x
      var xStroke = x
      // each letter is rotated around the Y axis on its own, once per layer (shadow, stroke, fill)
      for (i in textAll.indices) {
        val letter = textAll[i]

        val textPaintShadow = itemSticker.textPaintDrawShadow

        canvasAnim!!.save()
        mCamera.save()
        canvasAnim!!.translate(xShadow, py)
        mCamera.rotateY(time)
        val widthLetter = AnimTextUtil.getWidthLetter(letter.toString(), textPaintShadow)
        // Shifts to the letter's horizontal centre so the camera rotates each letter about its own
        // middle, on the row baseline.
        canvasAnim!!.translate(widthLetter / 2f, 0f)
        mCamera.applyToCanvas(canvasAnim!!)
        canvasAnim!!.translate(-widthLetter / 2f, 0f)
        mCamera.restore()
        // Draws the single character at the transformed origin, which is the letter's position on
        // the row baseline.
        canvasAnim!!.drawText(letter.toString(), 0, 1, 0f, 0f, textPaintShadow)
        canvasAnim!!.restore()

        xShadow += widthLetter


        if (itemSticker.itemStickerData.textStroke.width != 0.0f) {
          val textPaintStroke = itemSticker.textPaintStroke
          canvasAnim!!.save()
          mCamera.save()
          canvasAnim!!.translate(xStroke, py)
          mCamera.rotateY(time)
          val widthLetterStroke = AnimTextUtil.getWidthLetter(letter.toString(), textPaintStroke)
          canvasAnim!!.translate(widthLetterStroke / 2f, 0f)
          mCamera.applyToCanvas(canvasAnim!!)
          canvasAnim!!.translate(-widthLetterStroke / 2f, 0f)
          mCamera.restore()
          canvasAnim!!.drawText(letter.toString(), 0, 1, 0f, 0f, textPaintStroke)
          canvasAnim!!.restore()

          // xStroke moves only when a stroke is drawn.
          xStroke += widthLetterStroke
        }

        textPaintFill = itemSticker.getTextPaintFill(py)
        canvasAnim!!.save()
        mCamera.save()
        canvasAnim!!.translate(x, py)
        mCamera.rotateY(time)
        val widthLetterFill = AnimTextUtil.getWidthLetter(letter.toString(), textPaintFill)
        canvasAnim!!.translate(widthLetterFill / 2f, 0f)
        mCamera.applyToCanvas(canvasAnim!!)
        canvasAnim!!.translate(-widthLetterFill / 2f, 0f)
        mCamera.restore()
        canvasAnim!!.drawText(letter.toString(), 0, 1, 0f, 0f, textPaintFill)
        canvasAnim!!.restore()

        x += widthLetterFill
      }


      py += textHeightOneLine
    }
  }
}
