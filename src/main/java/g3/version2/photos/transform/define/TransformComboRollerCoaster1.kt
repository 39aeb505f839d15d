/*
 * Renders one frame of a roll-in, roll-out photo transition into the per-photo animation bitmap
 * and returns the matrix that places it on the output canvas. getMatrix looks up the photo's
 * ObjectDataTransformWiltzer and resets it. It then uses mCamera to tilt the picture about the
 * horizontal axis while sliding it in from the right and shrinking it slightly. Later it tilts the
 * picture the other way while sliding it out to the left and growing it back. The returned matrix
 * only translates and fit-scales that bitmap.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformWiltzer
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap
import kotlin.math.min

object TransformComboRollerCoaster1 : BaseTransform() {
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
    // The !! makes itemPhoto required despite its null default; an unknown id returns an identity
    // matrix and neither callback runs.
    val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
    //Tạo dữ liệu chuẩn bị transform cho ảnh
    if (hashMapObjectPhotosData.containsKey(idItemPhoto) == false) {
      return matrixFinal
    }

    var moveSource = moveNone(bitmapInput, canvas)
    //Tỉ lệ phóng để scale them
    val scaleSource = min(
      canvas.width / bitmapInput.width.toFloat(),
      canvas.height / bitmapInput.height.toFloat(),
    )

    // The return inside this inline block exits getMatrix, and any exception, such as a failed
    // cast, drops to the fallback below.
    kotlin.runCatching {
      val objectPhotoTransform =
        hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformWiltzer

      objectPhotoTransform.resetMatrixOrigin()
      objectPhotoTransform.clearCanvas()

      // From here on the position is taken relative to the animation bitmap
      moveSource = moveNone(objectPhotoTransform.mBmAnim, objectPhotoTransform.mCanvasDraw)

      val total = duration
      val time = 50
      val first2 = start
      val last2 = start + (total / 100f * time).toInt()

      // second2 is start plus 45% of duration, truncated, so it precedes last2: duration 100 and
      // start 0 give last2 50, second2 45 and third2 100, so frames 45 to 50 run both phases.
      val second2 = start + duration - (total - (total / 100f * (time - 5)).toInt())
      val third2 = start + duration

      if (index in start..start + total) {
        objectPhotoTransform.mCanvasDraw.save()
        // The camera is saved here and restored below, so its location and rotateX calls affect
        // this frame only.
        objectPhotoTransform.mCamera.save()
        objectPhotoTransform.mCamera.setLocation(0f, 0f, -20f)
        val finalScale = scaleSource * 0.9f
        var x = 0f
        // These defaults hold when index falls in neither phase.
        var scale = finalScale
        run {
          if (index in first2..last2) {
            val easeLeft = EasingInterpolator(Ease.CIRC_OUT)
            x = move(index, first2, last2-first2, PointF(moveSource.x + canvas.width * 1.5f, moveSource.y), PointF(moveSource.x, moveSource.y), easeLeft).x
            val rotate = rotate(index, first2, last2-first2, 90f, 0f, easeLeft)
            // With CIRC_OUT easing over last2-first2 frames, x moves from 1.5 canvas widths right
            // of moveSource.x back to it, the tilt goes from 90 to 0 degrees, and the scale
            // shrinks to finalScale.
            scale = scale(index, first2, last2-first2, scaleSource, finalScale, easeLeft)

            objectPhotoTransform.mCamera.rotateX(rotate)
          }
        }

        run {
          // This is not an else: in the overlap the second phase overwrites x and scale, while its
          // rotateX adds to the first one already set on the camera.
          if (index in second2..third2) {
            val easeLeft = EasingInterpolator(Ease.CIRC_IN)
            x = move(index, second2, third2-second2, PointF(moveSource.x, moveSource.y), PointF(moveSource.x - canvas.width * 1.5f, moveSource.y), easeLeft).x
            val rotate = rotate(index, second2, third2-second2, 0f, -90f, easeLeft)
            scale = scale(index, second2, third2-second2, finalScale, scaleSource, easeLeft)

            objectPhotoTransform.mCamera.rotateX(rotate)
          }
        }

        // Translating to the mBmAnim centre, applying the camera and translating back makes the
        // tilt pivot on that centre instead of the top-left corner.
        objectPhotoTransform.mCanvasDraw.translate(
          (objectPhotoTransform.mBmAnim.width / 2).toFloat(),
          (objectPhotoTransform.mBmAnim.height / 2).toFloat()
        )
        objectPhotoTransform.mCamera.applyToCanvas(objectPhotoTransform.mCanvasDraw)
        objectPhotoTransform.mCanvasDraw.translate(
          -(objectPhotoTransform.mBmAnim.width / 2).toFloat(),
          -(objectPhotoTransform.mBmAnim.height / 2).toFloat()
        )
        objectPhotoTransform.mCamera.restore()

        objectPhotoTransform.mMatrixOrigin.postTranslate(x, 0f)
        val originX =
          moveSource.x + objectPhotoTransform.mBmAnim.width / 2f
        val originY =
          moveSource.y + objectPhotoTransform.mBmAnim.height / 2f

        // The slide and scale go into mMatrixOrigin, and the scale pivots on moveSource plus half
        // of mBmAnim.
        objectPhotoTransform.mMatrixOrigin.postScale(scale, scale, originX, originY)
        objectPhotoTransform.mCanvasDraw.drawBitmap(
          objectPhotoTransform.mBmScaleOrigin,
          objectPhotoTransform.mMatrixOrigin,
          objectPhotoTransform.mPaint,
        )
        // This drops the canvas transforms saved at the start of the block.
        objectPhotoTransform.mCanvasDraw.restore()
      }

      onApplyBitmapChange?.invoke(objectPhotoTransform.mBmAnim)
      onAlpha?.invoke(255)

      //Tạo ma trận trả về
      matrixFinal.setTranslate(moveSource.x, moveSource.y)
      val originX =
        moveSource.x + objectPhotoTransform.mBmAnim.width / 2f
      val originY =
        moveSource.y + objectPhotoTransform.mBmAnim.height / 2f
      matrixFinal.postScale(scaleSource, scaleSource, originX, originY)
      // A zero rotation leaves translate plus fit scale about the mBmAnim centre, so all motion is
      // in the drawn bitmap.
      matrixFinal.postRotate(
        0f,
        originX,
        originY,
      )
      return matrixFinal
    }

    // Fallback when the transform data could not be applied
    onApplyBitmapChange?.invoke(null)
    // With null, the caller gets no animation bitmap, and the pivot uses bitmapInput's size.
    onAlpha?.invoke(255)

    //Tạo ma trận trả về
    matrixFinal.setTranslate(moveSource.x, moveSource.y)
    val originX =
      moveSource.x + bitmapInput.width / 2f
    val originY =
      moveSource.y + bitmapInput.height / 2f
    matrixFinal.postScale(scaleSource, scaleSource, originX, originY)

    matrixFinal.postRotate(
      0f,
      originX,
      originY,
    )
    return matrixFinal
  }
}
