/*
 * Computes one frame of a rotate-and-fade combo purely as a matrix plus an alpha: during the first
 * half of the item the photo grows from zero to its fit scale while turning from -30 to 0 degrees,
 * and afterwards it shrinks toward 60% of the fit scale while its alpha falls from 255 to 0. No
 * per-item object data is read and nothing is drawn here.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap
import kotlin.math.min

object TransformComboRotateFade : BaseTransform() {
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

        var currentPointDefault = moveNone(bitmap, canvas)

        // Fit-inside scale, the smaller of the width and height ratios, used as the in end value
        // and the out start value.
        var scaleDefault = min(
            (canvas.width.toFloat() / bitmap.width),
            canvas.height.toFloat() / bitmap.height
        )

        val startScale = 0.0f
        val endScale = scaleDefault
        val startRotate = -30f
        val endRotate = 0.0f


        // Example with totalFrame 200, frameStart 0: onePercent 2.0, inFrameEnd 100, outFrameStart
        // 100, outFrameEnd 100; frame 100 passes the in test, so the in branch handles it.
        val onePercent = totalFrame / 100f
        val inFrameStart = frameStart
        val inFrameEnd = (onePercent * 50).toInt()
        val outFrameStart = inFrameStart + inFrameEnd
        val outFrameEnd = totalFrame - inFrameEnd

        val isInAnim = inFrameStart <= indexFrame && indexFrame <= (inFrameStart + inFrameEnd)


        val alpha: Int
        val rotate: Float
        val scale: Float
        // When totalFrame is below 2, inFrameEnd truncates to 0 and every frame takes the out
        // branch, so the in animation never gets a zero-length range.
        if (isInAnim && inFrameEnd != 0) {
            val easingInterpolator = EasingInterpolator(
                Ease.EASE_OUT_EXPO
            )

            // animation scale of bitmap
            scale = scale(
                indexFrame = indexFrame,
                frameStart = inFrameStart, totalFrame = inFrameEnd,
                startScale = startScale, endScale = endScale,
                easingInterpolator = easingInterpolator
            )

            // animation rotate of bitmap
            rotate = rotate(
                indexFrame = indexFrame,
                frameStart = inFrameStart, totalFrame = inFrameEnd,
                startRotate = startRotate, endRotate = endRotate,
                easingInterpolator = easingInterpolator
            )

            // The in animation keeps full opacity; fading happens only in the out branch.
            alpha = 255
        } else {
            // Every frame not in the in window lands here, including frames before frameStart, so
            // both the shrink and the fade are computed from the out window.
            val easingInterpolator = EasingInterpolator(
                Ease.EASE_IN_EXPO
            )
            // animation scale of bitmap
            scale = scale(
                indexFrame = indexFrame,
                frameStart = outFrameStart, totalFrame = outFrameEnd,
                startScale = scaleDefault, endScale = scaleDefault * 0.6f,
                easingInterpolator = easingInterpolator
            )

            // animation rotate of bitmap
            rotate = 0f

            // animation alpha of bitmap
            alpha = scale(
                indexFrame = indexFrame,
                frameStart = outFrameStart, totalFrame = outFrameEnd,
                startScale = 255.0f, endScale = 0.0f,
                easingInterpolator = easingInterpolator
            ).toInt()
        }


        //apply bitmap
        onApplyBitmapChange?.invoke(null)
        //apply alpha
        onAlpha?.invoke(alpha)

        // update current
        matrix.setTranslate(currentPointDefault.x, currentPointDefault.y)
        // Scale and rotation both pivot on the bitmap centre at the default position, so the photo
        // turns and shrinks in place.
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

        return matrix
    }
}
