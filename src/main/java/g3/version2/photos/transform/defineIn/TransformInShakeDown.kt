/*
 * Builds the per-frame Matrix for a two-phase entry animation. During the first half of
 * totalFrame, the photo is held at 80% of its fit scale, moved from a point above the centre to
 * the centre through TransformIn.move, and swung from 10 to -10 and then back toward 0 degrees.
 * After that, its position is left alone and TransformIn.scale grows it from 80% to full fit
 * scale. Per-photo data comes from TransformIn.hashMapObjectPhotosData by idItemPhoto. Each branch
 * builds its own matrix and returns at once, and alpha stays 255 throughout.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn
import kotlin.math.min

object TransformInShakeDown {
    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        easing: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        var pointStart: PointF = TransformIn.moveNone(
            bitmap = bitmap,
            canvas = canvas
        )
        var alpha = 255
        var rotation = 0f
        val xnew = canvas.width.toFloat().div(bitmap.width)
        val ynew = canvas.height.toFloat().div(bitmap.height)
        var scale = min(xnew, ynew)
        val newWidth = bitmap.width * scale
        val newHeight = bitmap.height * scale
        val interpolator = if (easing == null) {
            EasingInterpolator(Ease.LINEAR)
        } else {
            EasingInterpolator(easing)
        }



        val objectDataTransformCommon: ObjectDataTransformCommon
        // itemPhoto must be non-null, or the !! throws.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto


        // These use integer division. totalFrame 30 with frameStart 100 gives half 15, quarter 7
        // and finalIntro 115, so the first phase covers frames 100 to 115 inclusive.
        val halfTotalFrame = totalFrame / 2
        val quarterTotalFrame = totalFrame / 4

        val finalIntro = frameStart + halfTotalFrame

        // First half: drop in at 80% scale while swinging; second half: grow back to full scale
        if (indexFrame in frameStart..finalIntro) {
            scale = scale * 0.8f
            if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                // This shadows the outer newHeight, and uses the reduced fit scale.
                val newHeight = bitmap.height * scale
                // Example: a 1080x1920 canvas and a 1080x1080 bitmap give fit 1, reduced scale
                // 0.8, newHeight 864 and padHeight (1920 - 864) / 2 = 528.
                val padHeight = (canvas.height - newHeight) / 2f
                val xEnd = (canvas.width / 2f) - bitmap.width / 2f
                val yEnd = (canvas.height / 2f) - bitmap.height / 2f
                val pointStartX = xEnd
                // In that example yEnd is 960 - 540 = 420, so the start y is 420 - 528 = -108. The
                // drop therefore begins above the centred position by the reduced image's vertical
                // gap.
                val pointStartY = yEnd - padHeight
                objectDataTransformCommon =
                    TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                val pointFrom =
                    objectDataTransformCommon.makePointStart(x = pointStartX, y = pointStartY)
                val pointEnd = objectDataTransformCommon.makePointEnd(xEnd, yEnd)
                // The span passed here is halfTotalFrame rather than totalFrame, so the move's
                // span ends at finalIntro.
                pointStart = TransformIn.move(
                    indexFrame,
                    frameStart,
                    halfTotalFrame,
                    pointFrom,
                    pointEnd,
                    interpolator
                )
            }

            // In the example, frames 100 to 107 swing from 10 to -10 degrees over
            // quarterTotalFrame. Later first-phase frames go from -10 toward 0, timed from
            // frameStart + quarterTotalFrame (107).
            if (indexFrame in frameStart..frameStart + quarterTotalFrame) {
                rotation =
                    TransformIn.rotate(indexFrame, frameStart, quarterTotalFrame,  10f, -10f)
                onAlpha?.invoke(alpha)
                matrix.setTranslate(pointStart.x, pointStart.y)

                val pivotPointX: Float = pointStart.x + (bitmap.width) / 2f
                val pivotPointY: Float = pointStart.y + (bitmap.height) / 2f
                matrix.postScale(scale, scale, pivotPointX, pivotPointY)
                matrix.postRotate(rotation, pivotPointX, pivotPointY)
                return matrix
            } else {
                rotation =
                    TransformIn.rotate(
                        indexFrame,
                        frameStart + quarterTotalFrame,
                        quarterTotalFrame,
                         -10f, 0f
                    )

                onAlpha?.invoke(alpha)
                matrix.setTranslate(pointStart.x, pointStart.y)

                val pivotPointX: Float = pointStart.x + (bitmap.width) / 2f
                val pivotPointY: Float = pointStart.y + (bitmap.height) / 2f
                matrix.postScale(scale, scale, pivotPointX, pivotPointY)
                matrix.postRotate(rotation, pivotPointX, pivotPointY)
                return matrix
            }

        } else {
            // Any frame outside frameStart..finalIntro lands here, including one before
            // frameStart. pointStart is not moved, so it keeps the moveNone result, and rotation
            // stays 0. Only the scale changes, from 80% of fit at finalIntro to full fit over
            // halfTotalFrame; in the example that is 0.8 to 1.
            scale = TransformIn.scale(
                indexFrame,
                finalIntro,
                halfTotalFrame, scale * 0.8f, scale, interpolator
            )
            // onApplyBitmapChange fires only in this phase; the first-phase branches skip it.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(alpha)
            matrix.setTranslate(pointStart.x, pointStart.y)

            val pivotPointX: Float = pointStart.x + (bitmap.width) / 2f
            val pivotPointY: Float = pointStart.y + (bitmap.height) / 2f
            matrix.postScale(scale, scale, pivotPointX, pivotPointY)
            matrix.postRotate(rotation, pivotPointX, pivotPointY)
            return matrix
        }

    }
}
