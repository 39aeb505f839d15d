/*
 * Builds the per-frame matrix for a flip transition drawn into the shared canvas of the photo's
 * ObjectDataTransformFlip1. The early part adds a wobble to the returned rotation and shrinks the
 * drawing; a camera rotation about the Y axis then runs to the end. Each call resets the origin
 * matrix and clears the canvas, then draws mBmScaleOrigin through mMatrixOrigin under a canvas
 * scale and the camera transform. The returned matrix places and scales mBmAnim. Any exception in
 * that work sends the caller down the plain bitmap path, with null passed to onApplyBitmapChange.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformFlip1
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboFlip1 :BaseTransform() {
    fun getMatrix(
        hashMapObjectPhotosData:HashMap<String,BaseObjectTransformPhoto>,
        typeTransformCombo: TypeTransformCombo,
        indexFrame:Int,
        frameStart:Int,
        totalFrame:Int,
        bitmap:Bitmap,
        canvas:Canvas,
        ease:Ease? = null,
        itemPhoto:ItemPhoto? = null,
        onAlpha:((Int)->Unit)? = null,
        onApplyBitmapChange:((Bitmap?)->Unit)? = null
    ):Matrix {
        val matrix = Matrix()

        // itemPhoto must be non-null; the !! throws otherwise.
        val idItemPhoto =
            itemPhoto!!.itemPhotoData.idItemPhoto

        if(!hashMapObjectPhotosData.containsKey(idItemPhoto))
        {
            return matrix
        }

        // This is recomputed from mBmAnim and mCanvasDraw once the object data loads, so a throw
        // after that point leaves the fallback using the new offset.
        var matrix_10x10 = moveNone(bitmap,canvas)
        val scale = min(canvas.width/bitmap.width.toFloat(),canvas.height/bitmap.height.toFloat())
        // It is set only during the wobble window. It stays 0 otherwise, and the fallback also
        // gets 0 unless the throw came after it was set.
        var rotate = 0f
        try {
            val objectData =
                hashMapObjectPhotosData.get(idItemPhoto) as ObjectDataTransformFlip1

            // Both calls run on every frame before any drawing.
            objectData.resetMatrixOrigin()

            objectData.clearCanvas()

            matrix_10x10 = moveNone(objectData.mBmAnim,objectData.mCanvasDraw)

            // Timing example with totalFrame 100: the effect runs from frameStart to +100, the
            // wobble and shrink end at frameCenter = +40, and the Y rotation starts 30 frames
            // earlier, at +10, and lasts until +100.
            val frameEnd = frameStart + totalFrame

            val ts = (totalFrame/100f)*40

            val frameCenter = frameStart + ts.toInt()

            val deltaRotateFrame = (totalFrame/100f)*30

            val frameStartRotate = frameCenter - deltaRotateFrame.toInt()

            if(frameStart <= indexFrame && indexFrame <= frameEnd)
            {
                // After frameCenter the canvas scale stays at 0.75 × fit scale.
                val scaleTemp = scale*0.75f

                // The matching restore below undoes this frame's canvas scale and camera
                // transform, so they do not stack onto the next frame.
                objectData.mCanvasDraw.save()

                var scaleX = scaleTemp

                if(frameStart <= indexFrame && indexFrame <= frameCenter)
                {
                    // Only the x values of this path, 5, -5, 2 and 0, are used, as the rotate
                    // angle in degrees.
                    val pathUp = Path()
                    pathUp.moveTo(5f,5f)
                    pathUp.lineTo(-5f,-5f)
                    pathUp.lineTo(2f,2f)
                    pathUp.lineTo(0f,0f)

                    val easingUp1 = EasingInterpolator(Ease.SINE_OUT)

                    rotate =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,frameCenter,
                            pathUp,
                            easingUp1
                        ).x

                    val easingUp = EasingInterpolator(Ease.CIRC_OUT)

                    // The value is computed from 1.1 × fit scale and 0.75 × fit scale with
                    // CIRC_OUT.
                    scaleX =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,frameCenter,
                            scale*1.1f,
                            scaleTemp,
                            easingUp
                        )

                }

                val easingRotateY = EasingInterpolator(Ease.CIRC_IN)

                if(frameStartRotate <= indexFrame && indexFrame <= frameEnd) {
                    // The camera's save and restore keep rotateY from adding up across frames on
                    // the shared camera.
                    objectData.mCamera.save()

                    objectData.mCamera.setLocation(0f, 0f, -10f)

                    val degrees = objectData.degrees

                    // The value is computed from 0 and the object data's degrees over
                    // frameStartRotate to frameEnd with CIRC_IN.
                    val rotateY =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStartRotate,
                            frameEnd,
                            0f,
                            degrees,
                            easingRotateY
                        )

                    objectData.mCamera.rotateY(rotateY)

                    // Moving to the bitmap centre, applying the camera and moving back makes the
                    // 3D turn pivot on the centre instead of the top-left corner.
                    objectData.mCanvasDraw.translate(
                        (objectData.mBmAnim.width / 2).toFloat(),
                        (objectData.mBmAnim.height / 2).toFloat()
                    )
                    objectData.mCamera.applyToCanvas(objectData.mCanvasDraw)
                    objectData.mCanvasDraw.translate(
                        -(objectData.mBmAnim.width / 2).toFloat(),
                        -(objectData.mBmAnim.height / 2).toFloat()
                    )

                    objectData.mCamera.restore()

                }

                // This scale, about the centre, is added after the camera step and applies to the
                // bitmap drawn next.
                objectData.mCanvasDraw.scale(
                    scaleX, scaleX,
                    objectData.mBmAnim.width / 2f,
                    objectData.mBmAnim.height / 2f
                )

                objectData.mCanvasDraw.drawBitmap(
                    objectData.mBmScaleOrigin,
                    objectData.mMatrixOrigin,
                    objectData.mPaint
                )
                objectData.mCanvasDraw.restore()
            }

            onApplyBitmapChange?.invoke(
                objectData.mBmAnim
            )
            onAlpha?.invoke(
                255
            )

            matrix.setTranslate(matrix_10x10.x,matrix_10x10.y)
            val pivotX = matrix_10x10.x + (objectData.mBmAnim.width/2f)
            val pivotY = matrix_10x10.y + (objectData.mBmAnim.height/2f)

            // The fit scale is applied again here, on top of the canvas scale used while drawing.
            matrix.postScale(scale, scale,pivotX,pivotY)
            // The wobble angle turns the whole output about mBmAnim's centre.
            matrix.postRotate(rotate,pivotX,pivotY)
            return matrix
        }
        catch (e:Exception)
        {
            // fall back to the plain bitmap below
        }

        // This path is reached when the object data throws, for example on a failed cast; the
        // caller then draws its own bitmap.
        onApplyBitmapChange?.invoke(
            null
        )
        onAlpha?.invoke(
            255
        )

        matrix.setTranslate(matrix_10x10.x,matrix_10x10.y)
        val pivotX = matrix_10x10.x + (bitmap.width/2f)
        val pivotY = matrix_10x10.y + (bitmap.height/2f)

        matrix.postScale(scale, scale,pivotX,pivotY)
        matrix.postRotate(rotate,pivotX,pivotY)
        return matrix
    }
}
