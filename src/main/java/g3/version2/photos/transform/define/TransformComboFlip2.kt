/*
 * Draws one frame of a flip transition by looking up the item's ObjectDataTransformFlip1 entry by
 * photo id, clearing its work canvas and drawing mBmScaleOrigin through an
 * android.graphics.Camera. The camera turns about the Y axis during the first phase and about the
 * X axis during the second phase. The resulting mBmAnim bitmap is handed to onApplyBitmapChange,
 * and the returned Matrix places it on the output canvas at the fit scale.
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
import java.util.HashMap
import kotlin.math.min

object TransformComboFlip2 : BaseTransform() {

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
        onAlpha: ((alpha:Int) -> Unit)? = null,
        onApplyBitmapChange: ((newBitmap:Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrixFinal = Matrix()
        // itemPhoto defaults to null but must be given, because the !! throws before the try block
        // and that failure reaches the caller.
        val idItem = itemPhoto!!.itemPhotoData.idItemPhoto
        // With no stored object for this id, an identity Matrix comes back and neither callback
        // runs.
        if (!hashMapObjectPhotosData.containsKey(idItem)) {
            return matrixFinal
        }
        // Set from the caller's bitmap first, so the catch block still has a position if the
        // failure happens before the reassignment below.
        var number0 = moveNone(bitmap, canvas)
        val scaleNone = min(
            canvas.width / bitmap.width.toFloat(),
            canvas.height / bitmap.height.toFloat()
        )
        try {
            // A stored object of another BaseObjectTransformPhoto subtype makes this cast throw,
            // which sends control to the catch block.
            val objDraw = hashMapObjectPhotosData[idItem] as ObjectDataTransformFlip1
            objDraw.resetMatrixOrigin()
            objDraw.clearCanvas()

            number0 = moveNone(objDraw.mBmAnim, objDraw.mCanvasDraw)
            // Flip in over the first 60% of the clip, flip out over the last 70%
            val phaseIn = ((totalFrame / 100f) * 60f).toInt()
            // For totalFrame = 100 and frameStart = 0, phaseIn = 60 gives an in range of 0..60,
            // and phaseOut = 70 gives an out range of 30..100. Frames 30..60 fall in both ranges
            // and get both turns.
            val frameInStart: Int = frameStart
            val frameInEnd: Int = frameStart + phaseIn
            val phaseOut = totalFrame - ((totalFrame / 100f) * 30).toInt()
            val frameOutStart: Int = (frameStart + (totalFrame - phaseOut))
            val frameOutEnd: Int = (frameOutStart + phaseOut)
            val playTime = totalFrame
            val scaleFinal = scaleNone * 0.7f
            // The window is inclusive, so totalFrame + 1 indices draw. Outside it nothing is
            // drawn, yet mBmAnim is still passed on.
            if ((indexFrame >= frameInStart) && (indexFrame <= (frameInStart + playTime))) {
                val degreesCamera = objDraw.degrees
                objDraw.mCanvasDraw.save()
                // Camera and canvas state are saved here and restored after drawing, so this
                // frame's rotations do not carry into the next call on the same shared objects.
                objDraw.mCamera.save()
                objDraw.mCamera.setLocation(0f,0f,-10f)

                // rotate receives -degreesCamera as start and 0f as end over phaseIn frames, with
                // CIRC_OUT easing.
                if (indexFrame in frameInStart .. frameInEnd) {
                    val rotateInY = rotate(
                        indexFrame,
                        frameInStart,
                        phaseIn,
                        -degreesCamera,
                        0f,
                        EasingInterpolator(Ease.CIRC_OUT)
                    )
                    objDraw.mCamera.rotateY(rotateInY)
                }
                if (indexFrame in frameOutStart .. frameOutEnd) {
                    val rotateOutX = rotate(
                        indexFrame,
                        frameOutStart,
                        phaseOut,
                        0f,
                        -degreesCamera,
                        EasingInterpolator(Ease.CIRC_IN)
                    )
                    objDraw.mCamera.rotateX(rotateOutX)
                }


                // Moving to the bitmap centre before applying the camera and moving back
                // afterwards makes the turn pivot on the centre of mBmAnim. The 0.7 fit scale, for
                // example 0.54 to 0.378, is taken about that same point.
                objDraw.mCanvasDraw.run {
                    translate(
                        (objDraw.mBmAnim.width / 2).toFloat(),
                        (objDraw.mBmAnim.height / 2).toFloat()
                    )
                    objDraw.mCamera.applyToCanvas(objDraw.mCanvasDraw)
                    translate(
                        -(objDraw.mBmAnim.width / 2).toFloat(),
                        -(objDraw.mBmAnim.height / 2).toFloat()
                    )
                    scale(
                        scaleFinal,
                        scaleFinal,
                        objDraw.mBmAnim.width / 2f,
                        objDraw.mBmAnim.height / 2f
                    )
                }
                objDraw.mCamera.restore()
                objDraw.mCanvasDraw.drawBitmap(
                    objDraw.mBmScaleOrigin,
                    objDraw.mMatrixOrigin,
                    objDraw.mPaint)
                objDraw.mCanvasDraw.restore()
            }
            onApplyBitmapChange?.invoke(objDraw.mBmAnim)
            onAlpha?.invoke(255)
            matrixFinal.apply {
                setTranslate(number0.x, number0.y)
                val px = number0.x + (objDraw.mBmAnim.width / 2f)
                val py = number0.y + (objDraw.mBmAnim.height / 2f)
                postScale(scaleNone,scaleNone,px,py)
                postRotate(0f,px,py)
            }
            return matrixFinal
        } catch (e: Exception) {
            // null tells the caller there is no animated bitmap. The matrix is then sized from the
            // caller's bitmap, using whichever number0 was set last.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)
            matrixFinal.apply {
                setTranslate(number0.x, number0.y)
                val px = number0.x + (bitmap.width / 2f)
                val py = number0.y + (bitmap.height / 2f)
                postScale(scaleNone,scaleNone,px,py)
                postRotate(0f,px,py)
            }
            return matrixFinal
        }
    }

}
