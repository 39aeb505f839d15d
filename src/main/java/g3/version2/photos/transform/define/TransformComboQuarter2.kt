/*
 * Renders one frame of a two-phase photo transition into the per-photo animation bitmap and
 * returns the matrix that places that bitmap on the output canvas. getMatrix looks up the photo's
 * ObjectDataTransformQuarter by id and resets it. In the first half of the span it slides the
 * picture in while warping its right edge with a four-point perspective mapping. In the second
 * half it rotates and enlarges the picture. The drawn bitmap goes out through onApplyBitmapChange,
 * and the returned matrix translates it, fit-scales it and applies the phase rotation.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformQuarter
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap
import kotlin.math.min

object TransformComboQuarter2 : BaseTransform() {
  fun getMatrix(
    hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
    typeTransformCombo: TypeTransformCombo,
    index: Int,
    start: Int,
    duration: Int,
    bitmapInput: Bitmap,
    canvas: Canvas,
    ease: Ease? = null,
    itemPhoto: ItemPhoto? = null,
    onAlpha: ((Int) -> Unit)? = null,
    onApplyBitmapChange: ((bitmap: Bitmap?) -> Unit)? = null
  ): Matrix {
    val matrixFinal = Matrix()
    // itemPhoto defaults to null but is dereferenced with !!, so callers must pass it; a photo
    // with no entry in the map gets an identity matrix and neither callback runs.
    val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
    //Tạo dữ liệu chuẩn bị transform cho ảnh
    if (hashMapObjectPhotosData.containsKey(idItemPhoto) == false) {
      return matrixFinal
    }

    var moveSource = moveNone(bitmapInput, canvas)
    //Tỉ lệ phóng để scale them
    var scaleSource = min(
      canvas.width / bitmapInput.width.toFloat(),
      canvas.height / bitmapInput.height.toFloat(),
    )
    // Stays 0 except in the second phase, and is used both for drawing and for the returned
    // matrix.
    var rotate = 0f

    // runCatching is inline, so the return inside it leaves getMatrix directly; an exception in
    // the block, such as a failed cast, is swallowed and control falls to the fallback with
    // whatever moveSource, scaleSource and rotate held at that moment.
    kotlin.runCatching {
      val objectPhotoTransform =
        hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformQuarter

      // Called before any drawing because the post* calls below add to mMatrixOrigin rather than
      // replace it.
      objectPhotoTransform.resetMatrixOrigin()
      objectPhotoTransform.clearCanvas()

      // From here on the position is taken relative to the animation bitmap
      moveSource = moveNone(objectPhotoTransform.mBmAnim, objectPhotoTransform.mCanvasDraw)

      val total = duration
      val time = 50
      // add is 50% of duration, truncated: duration 100 and start 0 give first2 0, last2 50,
      // second2 50 and third2 100, so frame 50 lies in both ranges.
      val add = (total / 100f * time).toInt()
      val first2 = start
      val last2 = start + add
      val second2 = start + duration - add
      // The -add and +add cancel, so third2 always equals start + duration.
      val third2 = start + duration - add + add
      val widthBitmap = objectPhotoTransform.mBmScaleOrigin.width.toFloat()
      val heightBitmap = objectPhotoTransform.mBmScaleOrigin.height.toFloat()
      // x0 and y0 are the offsets that centre mBmScaleOrigin inside mBmAnim; both phases translate
      // by them.
      val x0 = (objectPhotoTransform.mBmAnim.width - objectPhotoTransform.mBmScaleOrigin.width) / 2f
      val y0 = (objectPhotoTransform.mBmAnim.height - objectPhotoTransform.mBmScaleOrigin.height) / 2f


      if (index in start..start + total) {
        if (index in first2..last2) {
          val easeTop = EasingInterpolator(Ease.EASE_OUT_EXPO)
          // The top-right corner starts right of the edge by a gap capped at 30 and above it by a
          // third of the scaled height. For example, canvas width 1080, bitmap height 800 and
          // scaleSource 1 give (1080-800)/2 = 140, which is capped to 30, so the start is
          // (width+30, -266.7).
          val posInitTopRight = PointF(widthBitmap + min(30f, (canvas.width - heightBitmap * scaleSource) / 2), 0f - heightBitmap * scaleSource / 3)
          val posFinalTopRight = PointF(widthBitmap, 0f)
          val x1 = move(index, first2, add, posInitTopRight, posFinalTopRight, easeTop).x
          val y1 = move(index, first2, add, posInitTopRight, posFinalTopRight, easeTop).y

          val posInitBottomRight = PointF(widthBitmap, heightBitmap)
          val posFinalBottomRight = PointF(widthBitmap+ min(30f, (canvas.width - heightBitmap * scaleSource) / 2), heightBitmap + heightBitmap * scaleSource / 3)
          // The points are passed in the opposite order to the top corner, so this corner also
          // starts displaced, right and below, and eases onto the real corner.
          val x2 = move(index, first2, add, posFinalBottomRight, posInitBottomRight, easeTop).x
          val y2 = move(index, first2, add, posFinalBottomRight, posInitBottomRight, easeTop).y

          val sourceF = floatArrayOf(
            0f, 0f,
            widthBitmap, 0f,
            widthBitmap, heightBitmap,
            0f, heightBitmap
          )

          // The left corners map to themselves, so setPolyToPoly keeps the left edge fixed and
          // only the right edge flares.
          val destF = floatArrayOf(
            0f, 0f,
            x1, y1,
            x2, y2,
            0f, heightBitmap
          )

          objectPhotoTransform.mCanvasDraw.save()

          // Only x is used: the picture slides from 0.8 of the canvas width to moveSource.x, and
          // the vertical offset comes from y0.
          val x = move(index, first2, add, PointF(canvas.width * 0.8f, moveSource.y), PointF(moveSource.x, moveSource.y), easeTop).x

          objectPhotoTransform.mMatrixOrigin.setPolyToPoly(
              sourceF,
              0,
              destF,
              0,
              4
          )
          objectPhotoTransform.mMatrixOrigin.postTranslate(x+x0, y0)
          // The scale pivots on the centre of mBmAnim and is undone by restore, so it does not
          // carry into the next frame.
          objectPhotoTransform.mCanvasDraw.scale(
            scaleSource,
            scaleSource,
            (objectPhotoTransform.mBmAnim.width)/2f,
            (objectPhotoTransform.mBmAnim.height)/2f
          )

          objectPhotoTransform.mCanvasDraw.drawBitmap(
            objectPhotoTransform.mBmScaleOrigin,
            objectPhotoTransform.mMatrixOrigin,
            objectPhotoTransform.mPaint
          )
          objectPhotoTransform.mCanvasDraw.restore()
        }

        // When both ranges contain index, only the first phase draws that frame.
        // Neither phase clears the canvas between them.
        if (index in second2..third2 && index !in first2..last2) {
          //Phóng to và xoay
          val easeIn = EasingInterpolator(Ease.EASE_IN_EXPO)
          // Over add frames from second2, rotation eases from 0 to -35 degrees and the scale from
          // the fit value to 1.5 times it (fit 0.5 ends at 0.75); matrixFinal reuses both values.
          rotate = rotate(index, second2, add, 0f, -35f, easeIn)
          //Tỉ lệ phóng
          scaleSource = scale(index, second2, add, scaleSource, scaleSource * 1.5f, easeIn)


          //Tâm xoay của bitmap
          val originX = objectPhotoTransform.mBmAnim.width / 2f
          val originY = objectPhotoTransform.mBmAnim.height / 2f


          objectPhotoTransform.mCanvasDraw.save()
          // Translating first puts the centred picture under the rotation pivot, which is the
          // mBmAnim centre.
          objectPhotoTransform.mMatrixOrigin.postTranslate(x0, y0)

          objectPhotoTransform.mMatrixOrigin.postRotate(
            rotate,
            originX,
            originY
          )

          //Phóng to
          objectPhotoTransform.mCanvasDraw.scale(scaleSource, scaleSource, originX, originY)

          objectPhotoTransform.mCanvasDraw.drawBitmap(
            objectPhotoTransform.mBmScaleOrigin,
            objectPhotoTransform.mMatrixOrigin,
            objectPhotoTransform.mPaint
          )

          objectPhotoTransform.mCanvasDraw.restore()
        } else {
          // This else belongs to the second-phase test, so the first phase returns a matrix
          // without rotation.
          rotate = 0f
        }
      }

      onApplyBitmapChange?.invoke(objectPhotoTransform.mBmAnim)
      onAlpha?.invoke(255)

      //create result matrix tranform
      matrixFinal.setTranslate(moveSource.x, moveSource.y)
      val originX =
        moveSource.x + objectPhotoTransform.mBmScaleOrigin.width / 2f
      val originY =
        moveSource.y + objectPhotoTransform.mBmScaleOrigin.height / 2f

      // The translate comes first, then the scale and rotate are applied about the centre of
      // mBmScaleOrigin as placed at moveSource; swapping this order would shift the pivot.
      matrixFinal.postScale(scaleSource, scaleSource, originX, originY)
      matrixFinal.postRotate(
        rotate,
        originX,
        originY
      )
      return matrixFinal
    }


    // Fallback when the transform data could not be applied
    onApplyBitmapChange?.invoke(null)
    // With null, the caller gets no animation bitmap, and the pivot comes from bitmapInput's size.
    onAlpha?.invoke(255)

    //create result matrix tranform
    matrixFinal.setTranslate(moveSource.x, moveSource.y)
    val originX =
      moveSource.x + bitmapInput.width / 2f
    val originY =
      moveSource.y + bitmapInput.height / 2f

    matrixFinal.postScale(scaleSource, scaleSource, originX, originY)

    matrixFinal.postRotate(
      rotate,
      originX,
      originY
    )
    return matrixFinal
  }
}
