/*
 * Builds one frame of a roller-coaster combo: the photo is drawn into the item's
 * ObjectDataTransformWiltzer canvas, where it slides in from the left while tilting about the X
 * axis through a Camera, then slides out to the right tilting the other way. The motion lives in
 * that drawn bitmap, which is handed on through onApplyBitmapChange, while the returned Matrix
 * only places it at the default point and fit scale. Object data must already be in the map under
 * the item's id, and its matrix and canvas are reset on every call.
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

object TransformComboRollerCoaster2 : BaseTransform() {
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
        onAlpha: ((alpha: Int) -> Unit)? = null,
        onApplyBitmapChange: ((bm: Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()

        // itemPhoto has a null default but must be passed: the !! sits outside the try, so a null
        // throws to the caller.
        val idItem = itemPhoto!!.itemPhotoData.idItemPhoto

        if (!hashMapObjectPhotosData.containsKey(idItem)) {
            return matrix
        }

        var currentPointDefault = moveNone(bitmap, canvas)

        // Fit-inside scale: a 2000x1000 bitmap on a 1080x1920 canvas gives min(0.54, 1.92) = 0.54,
        // so the whole bitmap stays visible.
        var scaleDefault = min(
            (canvas.width.toFloat() / bitmap.width),
            canvas.height.toFloat() / bitmap.height
        )

        try {
            // Example for totalFrame 200, frameStart 0: onePercent 2.0, inEnd 100, outEnd 200 - 90
            // = 110, outStart 0 + 90 = 90, so the in test covers frames 0..100, the out test
            // frames 90..200, and both run on frames 90..100.
            val onePercent = totalFrame / 100f
            val inStart = frameStart
            val inEnd = (onePercent * 50).toInt()
            // outEnd is the duration of the out animation, which runs until the end of the item
            val outEnd = totalFrame - (45 * onePercent).toInt()
            val outStart = frameStart + (totalFrame - outEnd)
            var tempPoint: PointF
            var tempRotate: Float
            var tempScale:Float

            // A plain as cast: if the stored entry is another type it throws ClassCastException,
            // and the catch returns the fit matrix with a null bitmap.
            val objectData = hashMapObjectPhotosData[idItem] as ObjectDataTransformWiltzer
            objectData.resetMatrixOrigin()
            objectData.clearCanvas()
            currentPointDefault = moveNone(objectData.mBmAnim, objectData.mCanvasDraw)


            // check object draw
            if (inStart <= indexFrame && indexFrame <= (inStart + totalFrame)) {
                //save
                objectData.mCanvasDraw.save()
                objectData.mCamera.save()
                objectData.mCamera.setLocation(0.0f, 0.0f, -20.0f)

                // Resting scale is 90% of the fit scale; the in branch eases from the full fit
                // scale down to it and the out branch eases back up.
                tempScale = scaleDefault * 0.9f

                //check draw in
                if (inStart <= indexFrame && indexFrame <= (inStart + inEnd)) {
                    val et = EasingInterpolator(Ease.CIRC_OUT)

                    val startX = currentPointDefault.x - canvas.width * 1.5f
                    val startY = currentPointDefault.y

                    val endX = currentPointDefault.x
                    val endY = currentPointDefault.y

                    tempPoint = move(
                        indexFrame, inStart, inEnd,
                        PointF(startX, startY),
                        PointF(endX, endY),
                        et
                    )

                    tempRotate = rotate(indexFrame, inStart, inEnd, 90f, 0f, et)
                    tempScale = scale(indexFrame, inStart, inEnd, scaleDefault, tempScale, et)


                    objectData.mCamera.rotateX(tempRotate)
                } else {
                    tempPoint = PointF(0f, 0f)
                }

                //check draw out
                if (outStart <= indexFrame && indexFrame <= (outStart + outEnd)) {
                    // On overlap frames this branch runs after the in branch, so its point and
                    // scale replace the in values and its rotateX is added on the same saved
                    // camera state.
                    val startFrame = outStart
                    val endFrame = outEnd

                    val et = EasingInterpolator(Ease.CIRC_IN)

                    val startX = currentPointDefault.x
                    val startY = currentPointDefault.y

                    val endX = currentPointDefault.x + canvas.width * 1.5f
                    val endY = currentPointDefault.y

                    tempPoint = move(
                        indexFrame, startFrame, endFrame,
                        PointF(startX, startY), PointF(endX, endY),
                        et
                    )

                    tempRotate = rotate(indexFrame, startFrame, endFrame, 0f, -90f, et)
                    tempScale = scale(indexFrame, startFrame, endFrame, scaleDefault * 0.9f, scaleDefault, et)


                    objectData.mCamera.rotateX(tempRotate)
                }


                // draw object
                objectData.mCanvasDraw.translate(
                    (objectData.mBmAnim.width / 2).toFloat(),
                    (objectData.mBmAnim.height / 2).toFloat()
                )

                // Translating to the bitmap centre before applying the camera and back afterwards
                // makes the X-axis tilt pivot on the centre instead of the top-left corner.
                objectData.mCamera.applyToCanvas(objectData.mCanvasDraw)

                objectData.mCanvasDraw.translate(
                    -(objectData.mBmAnim.width / 2).toFloat(),
                    -(objectData.mBmAnim.height / 2).toFloat()
                )
                // The camera is restored right after applying, so its rotation does not carry into
                // the next frame, while the canvas keeps the 3D transform until the restore below.
                objectData.mCamera.restore()

                // Only the x of the moved point is used; outside both windows it is 0, so no slide
                // applies.
                objectData.mMatrixOrigin.postTranslate(tempPoint.x, 0f)

                objectData.mMatrixOrigin.postScale(
                    tempScale,
                    tempScale,
                    currentPointDefault.x + objectData.mBmAnim.width / 2.0f,
                    currentPointDefault.y + objectData.mBmAnim.height / 2.0f
                )
                objectData.mCanvasDraw.drawBitmap(
                    objectData.mBmScaleOrigin, objectData.mMatrixOrigin,
                    objectData.mPaint
                )
                objectData.mCanvasDraw.restore()
            }


            // Hands on mBmAnim even on frames outside the outer window, where nothing was drawn
            // into mCanvasDraw after clearCanvas.
            onApplyBitmapChange?.invoke(objectData.mBmAnim)

            onAlpha?.invoke(255)


            // update current
            matrix.setTranslate(currentPointDefault.x, currentPointDefault.y)
            // The returned matrix does not follow the animation: it translates to the default
            // point and applies the fit scale about the centre, with a zero-degree rotation after
            // it.
            matrix.postScale(
                scaleDefault,
                scaleDefault,
                currentPointDefault.x + objectData.mBmAnim.width / 2.0f,
                currentPointDefault.y + objectData.mBmAnim.height / 2.0f
            )

            matrix.postRotate(
                0f,
                (currentPointDefault.x + objectData.mBmAnim.width / 2.0f),
                currentPointDefault.y + objectData.mBmAnim.height / 2.0f
            )
        } catch (e: Exception) {
            // On failure the caller gets no substitute bitmap, full alpha and the fit matrix built
            // from whatever currentPointDefault was last set to, with pivots from the incoming
            // bitmap.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)
            matrix.setTranslate(currentPointDefault.x, currentPointDefault.y)
            matrix.postScale(
                scaleDefault,
                scaleDefault,
                currentPointDefault.x + bitmap.width / 2.0f,
                currentPointDefault.y + bitmap.height / 2.0f
            )

            matrix.postRotate(
                0f,
                (currentPointDefault.x + bitmap.width / 2.0f),
                currentPointDefault.y + bitmap.height / 2.0f
            )
        }

        return matrix
    }
}
