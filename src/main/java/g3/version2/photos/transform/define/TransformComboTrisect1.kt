/*
 * Computes the per-frame matrix for a photo split into three vertical strips that are redrawn onto
 * the animation canvas of its ObjectDataTransformCommonLeftRightVertical entry. Over the whole
 * totalFrame window the left strip slides up, the right strip slides down and the centre strip
 * rotates, all on a quint-in curve. Meanwhile the composed animation bitmap zooms from 2 to 1
 * during the first half. That bitmap goes to onApplyBitmapChange, and when the entry or its
 * bitmaps are missing the source bitmap is kept instead.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRightVertical
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboTrisect1 : BaseTransform() {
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
        // itemPhoto is required despite its null default; without an entry in the passed map the
        // identity matrix is returned and no callback fires.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }
        var point = moveNone(bitmap, canvas)
        val defScale =
            min(canvas.width / bitmap.width.toFloat(), canvas.height / bitmap.height.toFloat())
        var scaleCurrent = defScale
        var rotaCurrent = 0f
        try {
            // The guard above checks the passed map, but the entry is read from
            // TransformCombo.hashMapObjectPhotosData; a null or differently typed entry there
            // throws and is caught below.
            val objectTransformPhotoBase =
                TransformCombo.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommonLeftRightVertical

            val bitmapLeftCenterVertical = objectTransformPhotoBase.bitmapLeftCenterVertical
            val bitmapCenterVertical = objectTransformPhotoBase.bitmapCenterVertical
            val bitmapRightCenterVertical = objectTransformPhotoBase.bitmapRightCenterVertical

            val duationAnim = (totalFrame / 100f * 50).toInt()

            val scaleFrom = 2f
            val scaleTo = 1f

            val endFull = (frameStart + totalFrame)
            val endAnimScale = (frameStart + duationAnim)

            val bitmapAnimate = objectTransformPhotoBase.bitmapAnim
            if (bitmapAnimate != null && bitmapLeftCenterVertical != null && bitmapCenterVertical != null && bitmapRightCenterVertical != null) {
                val canvasAnimate = objectTransformPhotoBase.canvasAnim!!


                // From here on, placement is based on the animation bitmap and its canvas rather
                // than the source ones.
                point = moveNone(bitmapAnimate, canvasAnimate)

                val matrixLeftCenterVertical = objectTransformPhotoBase.matrixLeft1
                val matrixCenterVertical = objectTransformPhotoBase.getmatrixCenter()
                val matrixRightCenterVertical = objectTransformPhotoBase.matrixRight1


                // If any strip matrix is missing, the canvas is neither cleared nor redrawn and
                // the scale stays at defScale, yet the animation bitmap is still passed on below.
                if (matrixLeftCenterVertical != null && matrixRightCenterVertical != null && matrixCenterVertical != null) {

                    objectTransformPhotoBase.clearCanvas(canvasAnimate)
                    matrixLeftCenterVertical.setTranslate(0F, 0F)
                    // Resting layout: left strip at x = 0, centre strip right after it, right
                    // strip flush with the source bitmap's right edge. For example, a 900-wide
                    // bitmap with 300-wide strips puts them at 0, 300 and 600.
                    matrixCenterVertical.setTranslate(bitmapLeftCenterVertical.width * 1F, 0F)
                    matrixRightCenterVertical.setTranslate(bitmap.width * 1F - bitmapRightCenterVertical.width, 0f)

                    val interpolator = EasingInterpolator(Ease.QUINT_IN)

                    // All three motions span frameStart to frameStart + totalFrame. The left strip
                    // moves from 0 to minus its height, the centre strip turns from 0 to 125
                    // degrees about the animation bitmap's centre, and the right strip moves down
                    // by the left strip's height.
                    val valueTranY = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, endFull, 0F, -(bitmapLeftCenterVertical.height.toFloat()), interpolator)
                    matrixLeftCenterVertical.postTranslate(0f, valueTranY)

                    val valueRota = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, endFull, 0F, 125.toFloat(), interpolator)
                    matrixCenterVertical.postRotate(valueRota, (bitmapAnimate.width / 2).toFloat(), (bitmapAnimate.height / 2).toFloat())

                    val valueTranY2 = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, endFull, 0F, (bitmapLeftCenterVertical.height.toFloat()), interpolator)
                    matrixRightCenterVertical.postTranslate(0f, valueTranY2)

                    // The centre strip is drawn last, so it stays on top of the outer strips as it
                    // turns.
                    canvasAnimate.drawBitmap(bitmapLeftCenterVertical, matrixLeftCenterVertical, objectTransformPhotoBase.paint)
                    canvasAnimate.drawBitmap(bitmapRightCenterVertical, matrixRightCenterVertical, objectTransformPhotoBase.paint)
                    canvasAnimate.drawBitmap(bitmapCenterVertical, matrixCenterVertical, objectTransformPhotoBase.paint)
                    // During the first half the scale helper eases from 2 to 1 with quint-out;
                    // afterwards the scale is exactly 1, so this path ignores the fit scale.
                    if(frameStart <= indexFrame && indexFrame <= endAnimScale && duationAnim != 0){
                        scaleCurrent =
                            scale(indexFrame, frameStart, duationAnim, scaleFrom, scaleTo, EasingInterpolator(Ease.QUINT_OUT))
                    }else{scaleCurrent = 1F}

                }
                onApplyBitmapChange?.invoke(bitmapAnimate)
                onAlpha?.invoke(255)
                matrix.setTranslate(point.x, point.y)
                matrix.postScale(scaleCurrent, scaleCurrent, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)

                return matrix
            }
        } catch (e: Exception) {
            // point may already hold the animation-bitmap placement, so it is reset to the source
            // bitmap before the fallback.
            point = moveNone(bitmap, canvas)
            // falls through to the default transform below
        }



        // null keeps the caller's source bitmap; alpha stays fully opaque.
        onApplyBitmapChange?.invoke(null)

        onAlpha?.invoke(255)

        matrix.setTranslate(point.x, point.y)
        matrix.postScale(
            scaleCurrent,
            defScale,
            point.x + bitmap.width / 2f,
            point.y + bitmap.height / 2f
        )

        matrix.postRotate(rotaCurrent, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)

        return matrix
    }
}
