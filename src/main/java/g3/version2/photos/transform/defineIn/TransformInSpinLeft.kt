/*
 * Builds the per-frame Matrix for an entry where a fit-scaled photo turns from 90 to 0 degrees
 * about its centre while moving from 100 pixels right of the moveNone x to the centred position.
 * TransformIn.rotate supplies the angle on every frame. TransformIn.move supplies the position
 * only when TransformIn.hashMapObjectPhotosData has an entry for the photo's idItemPhoto. Alpha is
 * always reported as 255.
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

object TransformInSpinLeft {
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
        var rotation = 0f
        var scale = min(
            canvas.width.toFloat().div(bitmap.width),
            canvas.height.toFloat().div(bitmap.height)
        )
        val interpolator = if (easing == null) {
            EasingInterpolator(Ease.LINEAR)
        } else {
            EasingInterpolator(easing)
        }



        val objectDataTransformCommon: ObjectDataTransformCommon
        // itemPhoto must be non-null, or the !! throws.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        // The rotation is worked out before the map check, so the photo still turns when there is
        // no map entry, though it then stays at the moveNone position.
        rotation = TransformIn.rotate(indexFrame, frameStart, totalFrame, 90f, 0f)
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            objectDataTransformCommon =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            val xEnd = (canvas.width / 2f) - bitmap.width / 2f
            val yEnd = (canvas.height / 2f) - bitmap.height / 2f
            // The start is the moveNone point shifted 100 pixels right. The end is the centred
            // top-left corner, e.g. (0, 420) for a 1080x1920 canvas and a 1080x1080 bitmap.
            val pointStartX = pointStart.x + 100
            val pointStartY = pointStart.y
            val pointFrom = objectDataTransformCommon.makePointStart(pointStartX, pointStartY)
            val pointEnd = objectDataTransformCommon.makePointEnd(xEnd, yEnd)
            pointStart = TransformIn.move(
                indexFrame,
                frameStart,
                totalFrame,
                pointFrom,
                pointEnd,
                interpolator
            )
        }


        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        // Scale and rotation are post-applied about the centre of the translated, unscaled bitmap,
        // so the spin turns the photo about its own centre rather than its corner.
        matrix.setTranslate(pointStart.x, pointStart.y)

        val pivotPointX: Float = pointStart.x + (bitmap.width) / 2f
        val pivotPointY: Float = pointStart.y + (bitmap.height) / 2f
        matrix.postScale(scale, scale, pivotPointX, pivotPointY)
        matrix.postRotate(rotation, pivotPointX, pivotPointY)


        return matrix
    }
}
