/*
 * Builds the per-frame matrix for the reverse two-half "domino" transition. The photo's left and
 * right halves are unfolded onto the shared animation canvas of its
 * ObjectDataTransformCommonLeftRight, and from 20% in the whole picture is shrunk through the
 * returned matrix. The object data is looked up by photo id and kept between calls, so its
 * matrices and canvas carry state from frame to frame. The drawn bitmap goes to
 * onApplyBitmapChange and alpha 255 goes to onAlpha. Missing bitmaps give null and a plain fitted
 * photo.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboBisectDomino2 : BaseTransform() {
    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null,
    ): Matrix {
        val matrix = Matrix()

        // The !! requires a non-null itemPhoto even though the parameter defaults to null.
        val idItemPhoto =
            itemPhoto!!.itemPhotoData.idItemPhoto

        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }

        val matrix_10x10 = moveNone(bitmap, canvas)
        // The fit scale is the smaller ratio, and it also serves as the starting value of the
        // phase 2 shrink.
        var scale = min(
            canvas.width.toFloat() / bitmap.width.toFloat(),
            canvas.height.toFloat() / bitmap.height.toFloat()
        )

        // The cast throws if the stored entry is not an ObjectDataTransformCommonLeftRight.
        val objectData =
            hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommonLeftRight
        // The unfold uses EASE_OUT_EXPO, while the final shrink uses EASE_IN_EXPO.
        val easingDefault =
            EasingInterpolator(Ease.EASE_OUT_EXPO)

        val bmAnimLeft =
            objectData.bitmapLeft

        val bmAnimRight =
            objectData.bitmapRight

        // The split matches the forward domino: totalFrame 100 gives an unfold over frameStart to
        // +70 and a shrink over +20 to +100.
        val ts = totalFrame / 100f * 70
        val frameEnd = frameStart + ts.toInt()

        val durationTrans = totalFrame - (totalFrame / 100f * 20).toInt()
        val deltaFrameStart = totalFrame - durationTrans
        val frameStart1 = frameStart + deltaFrameStart

        val bitmapAnim = objectData.bitmapAnim

        // Any missing bitmap skips all drawing and returns the fitted photo with null passed to
        // onApplyBitmapChange.
        if (bitmapAnim == null || bmAnimLeft == null || bmAnimRight == null) {
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            matrix.setTranslate(matrix_10x10.x, matrix_10x10.y)
            val pivotX = matrix_10x10.x + (bitmap.width / 2f)
            val pivotY = matrix_10x10.y + (bitmap.height / 2f)

            matrix.postScale(scale, scale, pivotX, pivotY)
            matrix.postRotate(0f, pivotX, pivotY)

            return matrix
        }
        // These are shared, per-photo objects; every branch below resets them with setTranslate
        // before rotating.
        val m0 = objectData.matrixLeft1
        val m1 = objectData.matrixRight1
        val mCanvasDraw = objectData.canvasAnim

        // phase 1: unfold both halves, otherwise draw them flat
        if (frameStart <= indexFrame && indexFrame <= frameEnd && ts.toInt() != 0) {
            objectData.clearCanvas(mCanvasDraw)

            val scaleLeft =
                scale(
                    indexFrame,
                    frameStart,
                    ts.toInt(),
                    0.5f,
                    1f,
                    easingDefault
                )

            // The pivot factor is computed from 0.5 and 1 while the left half turns between -90
            // and 0 degrees, so the hinge slides as the half unfolds.
            val pivotXLeft = (bmAnimLeft!!.width.toFloat() * scaleLeft)
            val pivotYLeft = bmAnimLeft.height.toFloat() / 2f

            val rotationLeft =
                rotate(
                    indexFrame,
                    frameStart,
                    ts.toInt(),
                    -90f,
                    0f,
                    easingDefault
                )

            m0?.setTranslate(0f, 0f)
            m0?.postRotate(rotationLeft, pivotXLeft, pivotYLeft)

            val scaleRight =
                scale(
                    indexFrame,
                    frameStart,
                    ts.toInt(),
                    1.5f,
                    1f,
                    easingDefault
                )

            // The right pivot factor goes between 1.5 and 1, with rotation between 90 and 0
            // degrees, mirroring the left half.
            val pivotXRight = (bmAnimRight!!.width.toFloat() * scaleRight)
            val pivotYRight = bmAnimRight.height.toFloat() / 2f

            // This offset is half of bitmapAnim's width; postRotate then turns about a pivot given
            // in canvasAnim coordinates.
            m1?.setTranslate((bitmapAnim.width / 2).toFloat(), 0f)

            val rotationRight =
                rotate(
                    indexFrame,
                    frameStart,
                    ts.toInt(),
                    90f,
                    0f,
                    easingDefault
                )

            m1?.postRotate(rotationRight, pivotXRight, pivotYRight)

            m0?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimLeft,
                    it,
                    objectData.paint
                )
            }

            m1?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimRight,
                    it,
                    objectData.paint
                )
            }
        } else {
            // Every frame outside phase 1, whether before the clip or after frameEnd, redraws both
            // halves flat at zero rotation, so the picture stays whole while it shrinks.
            objectData.clearCanvas(mCanvasDraw)

            val pivotXLeft = bmAnimLeft!!.width.toFloat()
            val pivotYLeft = bmAnimLeft.height.toFloat() / 2f

            m0?.setTranslate(0f, 0f)
            m0?.postRotate(0f, pivotXLeft, pivotYLeft)

            val pivotXRight = bmAnimRight.width.toFloat()
            val pivotYRight = bmAnimRight.height.toFloat() / 2f

            m1?.setTranslate((bitmapAnim.width / 2).toFloat(), 0f)
            m1?.postRotate(0f, pivotXRight, pivotYRight)

            m0?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimLeft,
                    it,
                    objectData.paint
                )
            }

            m1?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimRight,
                    it,
                    objectData.paint
                )
            }
        }

        // phase 2: shrink the whole picture away
        if (frameStart1 <= indexFrame && indexFrame <= frameStart1 + durationTrans) {
            // Phase 2 only changes the returned scale and leaves the canvas drawing from above as
            // it is. With totalFrame 100 it runs from frameStart+20 to +100, overlapping the
            // unfold until +70.
            val easingX = EasingInterpolator(Ease.EASE_IN_EXPO)

            // The value is computed from the fit scale and 0 over durationTrans frames with
            // EASE_IN_EXPO.
            scale =
                scale(
                    indexFrame,
                    frameStart1,
                    durationTrans,
                    scale,
                    0f,
                    easingX
                )
        }

        // Once the bitmaps exist, bitmapAnim is passed to the caller on every frame, whether or
        // not this frame changed it.
        onApplyBitmapChange?.invoke(bitmapAnim)
        onAlpha?.invoke(255)

        matrix.setTranslate(matrix_10x10.x, matrix_10x10.y)
        val pivotX = matrix_10x10.x + (bitmap.width / 2f)
        val pivotY = matrix_10x10.y + (bitmap.height / 2f)

        matrix.postScale(scale, scale, pivotX, pivotY)
        matrix.postRotate(0f, pivotX, pivotY)

        return matrix
    }
}
