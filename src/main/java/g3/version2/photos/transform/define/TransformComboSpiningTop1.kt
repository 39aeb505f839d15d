/*
 * Computes one frame of a spinning-top combo: over the first 70% of the item the photo eases from
 * 1.5 to 0.9 times its fit scale, and during the last 70% it turns from 0 to 90 degrees. In the
 * first half of the in window it instead draws the sharp photo with a fading blurred copy on top
 * into the item's ObjectDataTransformZoomSpinningTop12 canvas, hands that bitmap on and returns
 * early; on all other frames the result is only the returned matrix, with no substitute bitmap.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpinningTop12
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap
import kotlin.math.min

object TransformComboSpiningTop1 : BaseTransform() {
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

        // itemPhoto must be non-null: the !! is outside the try, so a null throws to the caller,
        // while a missing map entry returns the identity matrix.
        val idItem = itemPhoto!!.itemPhotoData.idItemPhoto

        if (!hashMapObjectPhotosData.containsKey(idItem)) {
            return matrix
        }

        var currentPointDefault = moveNone(bitmap, canvas)

        var scaleDefault = min(
            (canvas.width.toFloat() / bitmap.width),
            canvas.height.toFloat() / bitmap.height
        )

        val objectData: ObjectDataTransformZoomSpinningTop12

        //start scale of bitmap
        var rotate = 0f
        // These starting values are what the catch uses if the cast or drawing fails before they
        // are updated.
        var scale = scaleDefault

        try {
            objectData = hashMapObjectPhotosData[idItem] as ObjectDataTransformZoomSpinningTop12
            objectData.resetMatrixOrigin()
            objectData.clearCanvas()

            // Example with totalFrame 200, frameStart 0: onePercent 2.0, inFrameEnd 140,
            // outFrameEnd 200 - 60 = 140, outFrameStart 60; the in test covers frames 0..140, the
            // out test 60..200, and blurFrameEnd 70 gives a blur window of 0..70.
            val onePercent = totalFrame / 100f
            val inFrameStart = frameStart
            val inFrameEnd = (onePercent * 70).toInt()
            // outFrameEnd is the duration of the out animation, which runs until the end of the item
            val outFrameEnd = totalFrame - (30 * onePercent).toInt()
            val outFrameStart = frameStart + (totalFrame - outFrameEnd)

            var isInAnim = inFrameStart <= indexFrame && indexFrame <= (inFrameStart + inFrameEnd)

            if (isInAnim && inFrameEnd != 0) {
                val easingScale = EasingInterpolator(
                    Ease.EASE_OUT_EXPO
                )
                // animation scale of bitmap
                scale = scale(
                    indexFrame = indexFrame,
                    frameStart = inFrameStart, totalFrame = inFrameEnd,
                    startScale = scaleDefault * 1.5f, endScale = scaleDefault * 0.9f,
                    easingInterpolator = easingScale
                )

                // while the blurred copy is still visible, draw the origin and fade the blur over it
                val blurFrameEnd = inFrameEnd / 2
                // The blur phase covers the first half of the in window; on frames it shares with
                // the out window (60..70 in the example) the early return below skips the
                // rotation.
                val isBlurAnim = inFrameStart <= indexFrame && indexFrame <= (inFrameStart + blurFrameEnd)
                if (isBlurAnim && inFrameEnd != 0) {
                    val alphaBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, inFrameStart, inFrameStart + blurFrameEnd,
                        255.0f, 0.0f, easingScale
                    )
                    // Once alphaBlur reaches 0 this path is skipped and the frame falls through to
                    // the matrix-only path.
                    if (alphaBlur > 0f) {
                        objectData.mCanvasDraw.save()
                        objectData.mMatrixOrigin.postTranslate(0f, 0f)
                        // The sharp copy is drawn opaque first and the blurred copy over it at
                        // alphaBlur, so as alphaBlur falls the sharp image shows through.
                        objectData.mPaintOrigin.alpha = 255
                        objectData.mCanvasDraw.drawBitmap(
                            objectData.mBmScaleOrigin, objectData.mMatrixOrigin,
                            objectData.mPaintOrigin
                        )
                        objectData.mPaintOriginBlur.alpha = alphaBlur.toInt()
                        objectData.mCanvasDraw.drawBitmap(
                            objectData.mBmScaleOriginBlur, objectData.mMatrixOrigin,
                            objectData.mPaintOriginBlur
                        )

                        // apply bitmap
                        onApplyBitmapChange?.invoke(objectData.mBmAnim)
                        // apply alpha
                        onAlpha?.invoke(255)

                        // The early-return matrix carries the eased scale but no rotation,
                        // pivoting on the centre of mBmAnim.
                        matrix.setTranslate(
                            currentPointDefault.x, currentPointDefault.y
                        )
                        matrix.postScale(
                            scale, scale,
                            currentPointDefault.x + objectData.mBmAnim.width / 2.0f,
                            currentPointDefault.y + objectData.mBmAnim.height / 2.0f
                        )

                        matrix.postRotate(0f,
                            (currentPointDefault.x + objectData.mBmAnim.width / 2.0f),
                            (currentPointDefault.y + objectData.mBmAnim.height / 2.0f))
                        // Restores the canvas before returning so the save above stays balanced.
                        objectData.mCanvasDraw.restore()
                        return matrix
                    }
                }
            } else {
                // Outside the in window, or with inFrameEnd 0, the photo rests at 90% of the fit
                // scale, which is the in animation's end value.
                scale = scaleDefault * 0.9f
            }

            // The flag is reused for the out window; since the windows overlap, a frame can get
            // both the in scale and this rotation.
            isInAnim = outFrameStart <= indexFrame && indexFrame <= (outFrameStart + outFrameEnd)

            // animation rotate of bitmap
            if (isInAnim) {
                val easingRotate = EasingInterpolator(
                    Ease.EASE_IN_EXPO
                )
                val startRotate = 0f
                val endRotate = 90f
                // Eases from 0 to 90 degrees with EASE_IN_EXPO, so the turn starts slowly and
                // speeds up toward the end of the item.
                rotate = rotate(
                    indexFrame = indexFrame,
                    frameStart = outFrameStart, totalFrame = outFrameEnd,
                    startRotate = startRotate, endRotate = endRotate,
                    easingInterpolator = easingRotate,
                )
            }


            // apply bitmap
            onApplyBitmapChange?.invoke(null)
            // apply alpha
            onAlpha?.invoke(255)

            // The matrix-only path pivots on the incoming bitmap's centre, not on mBmAnim.
            matrix.setTranslate(
                currentPointDefault.x, currentPointDefault.y
            )
            matrix.postScale(
                scale, scale,
                currentPointDefault.x + bitmap.width / 2.0f,
                currentPointDefault.y + bitmap.height / 2.0f
            )

            matrix.postRotate(rotate,
                (currentPointDefault.x + bitmap.width / 2.0f),
                (currentPointDefault.y + bitmap.height / 2.0f))
        } catch (e: Exception) {
            // On failure, such as a ClassCastException from the as cast, the caller gets no
            // bitmap, full alpha, and the scale and rotate last assigned.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            matrix.setTranslate(currentPointDefault.x, currentPointDefault.y)
            matrix.postScale(
                scale,
                scale,
                currentPointDefault.x + bitmap.width / 2.0f,
                currentPointDefault.y + bitmap.height / 2.0f
            )

            matrix.postRotate(
                rotate,
                (currentPointDefault.x + bitmap.width / 2.0f),
                currentPointDefault.y + bitmap.height / 2.0f
            )
        }

        return matrix
    }
}
