/*
 * Computes the per-frame matrix for a sway-out effect that zooms and tilts the whole photo, with
 * no per-photo data and no replacement bitmap. The first half of totalFrame eases the scale from 2
 * to 1.3 and the angle from 0 to 5 degrees. The rest of the window eases them back up to 2 and on
 * to 30 degrees, and both are applied about the bitmap's centre.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboSwayOut : BaseTransform() {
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
        onApplyBitmapChange: ((bitmap: Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        val point = moveNone(bitmap, canvas)
        val defScale =
            min(canvas.width / bitmap.width.toFloat(), canvas.height / bitmap.height.toFloat())
        var scaleCurrent = defScale
        var rotaCurrent = 0f

        // Half the duration, truncated: totalFrame = 30 gives 15, while totalFrame = 1 gives 0,
        // which skips the first phase entirely.
        val duationAnim = (totalFrame / 100f * 50).toInt()

        val scaleFrom = 2f
        val scaleTo = 1.3f
        val rotaFrom = 0f
        val rotaTo = 5f

        // The else branch covers frames after the first phase and also frames before frameStart.
        // Both branches replace the fit scale outright, so defScale never reaches the returned
        // matrix.
        if (frameStart <= indexFrame && indexFrame <= frameStart + duationAnim && duationAnim != 0) {
            scaleCurrent =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameStart + duationAnim, scaleFrom, scaleTo, EasingInterpolator(Ease.CIRC_OUT))
            rotaCurrent =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameStart + duationAnim, rotaFrom, rotaTo, EasingInterpolator(Ease.CIRC_OUT))
        }else{
            scaleCurrent =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart + duationAnim, frameStart + totalFrame, scaleTo, scaleFrom, EasingInterpolator(Ease.CIRC_IN))
            rotaCurrent =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart + duationAnim, frameStart + totalFrame, 5f, 30f, EasingInterpolator(Ease.CIRC_IN))
        }

        // null keeps the caller's source bitmap; alpha stays fully opaque.
        onApplyBitmapChange?.invoke(null)

        onAlpha?.invoke(255)

        matrix.setTranslate(point.x, point.y)
        matrix.postScale(
            scaleCurrent,
            scaleCurrent,
            point.x + bitmap.width / 2f,
            point.y + bitmap.height / 2f
        )

        matrix.postRotate(rotaCurrent, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)

        return matrix
    }
}
