/*
 * Draws one frame of a two-axis 3D flip into the ObjectDataTransformFlip1 stored under the photo's
 * id, and returns the matrix that places the drawn bitmap on the canvas. Inside the frame range a
 * Camera turns the image about X, then about Y, around its centre. The image is drawn onto the
 * reused mCanvasDraw, and mBmAnim goes to onApplyBitmapChange. If this throws, the callback gets
 * null and the matrix uses the input bitmap.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformFlip1
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboFlip5 : BaseTransform(){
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
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        // The !! is outside the try, so a null itemPhoto throws to the caller. A missing id
        // returns the identity matrix without calling either callback.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }
        var pointOrigin = moveNone(bitmap, canvas)
        // This is the fit-inside scale. A 1080x1920 canvas and a 2000x1000 bitmap give min(0.54,
        // 1.92) = 0.54, and the drawn copy uses 70% of that, 0.378.
        val scaleOrigin = min(canvas.width / bitmap.width.toFloat(), canvas.height / bitmap.height.toFloat())
        try {
            val objectDataTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformFlip1
            objectDataTransform.resetMatrixOrigin()
            objectDataTransform.clearCanvas()
            // If the cast, reset or clear above throws, the catch keeps the origin from the input
            // bitmap instead.
            pointOrigin = moveNone(objectDataTransform.mBmAnim, objectDataTransform.mCanvasDraw)
            val scaleOriginTmp = scaleOrigin * 0.7f
            // X flip runs over the first 60% of the range, Y flip over the last 70%
            val stepFlipX = totalFrame / 100f * 60
            val eFlipX = frameStart + stepFlipX.toInt()
            // With frameStart 0 and totalFrame 100, eFlipX is 60, stepFlipY is 70, sFlipY is 30
            // and eFlipY is 100. Frames 30 to 60 therefore turn about both axes.
            val stepFlipY = totalFrame - (totalFrame / 100f * 30).toInt()
            val sFlipY = frameStart + (totalFrame - stepFlipY)
            val eFlipY = sFlipY + stepFlipY
            var tempIndexFrame = indexFrame
            // Both ends are inclusive. Outside the range nothing is drawn after the clear, but the
            // callbacks and the matrix still run.
            val condition = (tempIndexFrame >= frameStart && tempIndexFrame <= frameStart + totalFrame)
            if (condition) {
                val deg = objectDataTransform.degrees
                objectDataTransform.mCanvasDraw.save()


                // The paired save/restore calls stop each frame's rotation and scale from piling
                // up on the shared camera and canvas.
                objectDataTransform.mCamera.save()
                objectDataTransform.mCamera.setLocation(0f, 0f, -10f)

                // The X angle runs from -deg toward 0 with CIRC_OUT, and the Y angle runs from 0
                // toward deg with CIRC_IN.
                if (tempIndexFrame in frameStart..eFlipX) {
                    val rotate = rotate(
                        tempIndexFrame,
                        frameStart,
                        stepFlipX.toInt(),
                        -deg,
                        0f,
                        EasingInterpolator(Ease.CIRC_OUT)
                    )
                    objectDataTransform.mCamera.rotateX(rotate)
                }

                if (tempIndexFrame in sFlipY..eFlipY) {
                    val rotate = rotate(
                        tempIndexFrame,
                        sFlipY,
                        stepFlipY,
                        0f,
                        deg,
                        EasingInterpolator(Ease.CIRC_IN)
                    )
                    objectDataTransform.mCamera.rotateY(rotate)
                }

                // Canvas calls pre-concatenate, so a point is scaled first, then moved so the
                // centre sits at the origin, turned by the camera and moved back. As a result,
                // both the rotation and the scale pivot on the bitmap centre.
                objectDataTransform.mCanvasDraw.translate(
                    (objectDataTransform.mBmAnim.width / 2).toFloat(),
                    (objectDataTransform.mBmAnim.height / 2).toFloat()
                )
                objectDataTransform.mCamera.applyToCanvas(objectDataTransform.mCanvasDraw)
                objectDataTransform.mCanvasDraw.translate(
                    -(objectDataTransform.mBmAnim.width / 2).toFloat(),
                    -(objectDataTransform.mBmAnim.height / 2).toFloat()
                )
                objectDataTransform.mCanvasDraw.scale(
                    scaleOriginTmp,
                    scaleOriginTmp,
                    objectDataTransform.mBmAnim.width / 2f,
                    objectDataTransform.mBmAnim.height / 2f
                )
                objectDataTransform.mCamera.restore()

                objectDataTransform.mCanvasDraw.drawBitmap(
                    objectDataTransform.mBmScaleOrigin,
                    objectDataTransform.mMatrixOrigin,
                    objectDataTransform.mPaint
                )

                objectDataTransform.mCanvasDraw.restore()
            }
            onApplyBitmapChange?.invoke(objectDataTransform.mBmAnim)
            onAlpha?.invoke(255)

            matrix.setTranslate(pointOrigin.x, pointOrigin.y)
            val wW = pointOrigin.x + objectDataTransform.mBmAnim.width / 2f
            val hH = pointOrigin.y + objectDataTransform.mBmAnim.height / 2f
            matrix.postScale(scaleOrigin, scaleOrigin, wW, hH)
            matrix.postRotate(0f, wW, hH)

        } catch (e: Exception) {
            // Any exception ends here, including a failed cast when the map holds another type.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            matrix.setTranslate(pointOrigin.x, pointOrigin.y)
            val wW = pointOrigin.x + bitmap.width / 2f
            val hH = pointOrigin.y + bitmap.height / 2f
            matrix.postScale(scaleOrigin, scaleOrigin, wW, hH)
            matrix.postRotate(0f, wW, hH)
        }
        return matrix
    }
}
