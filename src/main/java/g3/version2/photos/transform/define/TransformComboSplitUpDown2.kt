/*
 * Computes the per-frame matrix for a photo whose top and bottom halves are redrawn onto an
 * animation canvas on each call. The halves, their matrices and that canvas come from the
 * ObjectDataTransformCommonTopBottom entry for the photo's id. The halves rotate over the first
 * 70% of totalFrame, and the composed animation bitmap is handed to onApplyBitmapChange. The
 * returned matrix places that bitmap and shrinks it from the fit scale toward zero over a later
 * window. If the entry's bitmaps are missing or an exception occurs, the source bitmap is used at
 * the fit scale.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonTopBottom
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboSplitUpDown2 : BaseTransform() {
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
        // itemPhoto is required despite its null default; with no entry for its id the identity
        // matrix is returned and no callback fires.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }
        val point = moveNone(bitmap, canvas)
        // Fit scale is the smaller of the two ratios, e.g. a 2160x1920 bitmap on a 1080x1920
        // canvas gives min(0.5, 1.0) = 0.5.
        val defScale =
            min(canvas.width / bitmap.width.toFloat(), canvas.height / bitmap.height.toFloat())
        var scaleCurrent = defScale
        var rotaCurrent = 0f
        try {
            val objectTransformPhotoBase =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommonTopBottom
            val iterp = EasingInterpolator(Ease.EASE_OUT_EXPO)
            val bitmapTop = objectTransformPhotoBase.bitmapTop
            val bitmapBottom = objectTransformPhotoBase.bitmapBottom
            // For totalFrame = 100 the expand window is 70 frames and the fade-out window is 100 -
            // 20 = 80 frames, from frameStart + 20 to frameStart + 100, so the two windows
            // overlap.
            val duationAnimExpand = (totalFrame / 100f * 70).toInt()
            val durationAnimFadeOut = totalFrame - (totalFrame / 100f * 20).toInt()
            val startDAFO = frameStart + (totalFrame - durationAnimFadeOut)
            val endDAFO = startDAFO + durationAnimFadeOut
            val bitmapAnimate = objectTransformPhotoBase.bitmapAnim
            if (bitmapAnimate != null && bitmapTop != null && bitmapBottom != null) {
                val matrixTop = objectTransformPhotoBase.getmatrixTop()
                val matrixBottom = objectTransformPhotoBase.getmatrixBottom()
                val canvasAnimate = objectTransformPhotoBase.canvasAnim

                // Outside the expand window, or when it is 0 frames long (totalFrame below 2), the
                // halves rest at zero rotation: top at the origin, bottom shifted down by half the
                // animation bitmap's height.
                if (!(frameStart <= indexFrame && indexFrame <= frameStart + duationAnimExpand) || duationAnimExpand == 0) {
                    objectTransformPhotoBase.clearCanvas(canvasAnimate)

                    val pivotX = bitmapTop.height
                    val pivotY = bitmapTop.width * 0.5f
                    matrixTop?.setTranslate(0f, 0f)
                    matrixTop?.postRotate(0f, pivotX.toFloat(), pivotY)

                    val pivotX2 = bitmapBottom.width
                    val pivotY2 = bitmapBottom.height * 0.5f
                    matrixBottom?.setTranslate(0f, (bitmapAnimate.height / 2).toFloat())
                    matrixBottom?.postRotate(0f, pivotX2.toFloat(), pivotY2)
                    matrixBottom?.let { canvasAnimate?.drawBitmap(bitmapBottom, it, objectTransformPhotoBase.paint) }
                    matrixTop?.let {  canvasAnimate?.drawBitmap(bitmapTop, it, objectTransformPhotoBase.paint) }

                } else {
                    objectTransformPhotoBase.clearCanvas(canvasAnimate)

                    // The top half's angle comes from the rotate helper with end values 90 and 0
                    // over the expand window, on an ease-out expo curve.
                    val rotDegreeTop = rotate(
                        indexFrame,
                        frameStart,
                        duationAnimExpand,
                        90f,
                        0f,
                        iterp
                    )

                    // pivotY holds x and pivotX holds y; together they are the top half's centre,
                    // a quarter of the way down the animation bitmap, passed to postRotate in x, y
                    // order.
                    val pivotY = bitmapAnimate.width / 2f

                    val pivotX = bitmapAnimate.height / 4f
                    matrixTop?.setTranslate(0f, 0f)
                    matrixTop?.postRotate(rotDegreeTop, pivotY, pivotX)

                    // The bottom half turns about its own centre, three quarters of the way down,
                    // with end values -90 and 0, mirroring the top half.
                    var pivotXb = bitmapAnimate.width / 2f
                    var pivotYb =
                        (bitmapAnimate.height * 0.75f)

                    matrixBottom?.setTranslate(0f, (bitmapAnimate.height / 2).toFloat())

                    val rotDegreeBottom =
                        rotate(indexFrame, frameStart, duationAnimExpand, -90f, 0f, iterp)
                    matrixBottom?.postRotate(rotDegreeBottom, pivotXb, pivotYb)


                    matrixBottom?.let {
                        canvasAnimate?.drawBitmap(
                            bitmapBottom,
                            it,
                            objectTransformPhotoBase.paint
                        )
                    }
                    matrixTop?.let {
                        canvasAnimate?.drawBitmap(
                            bitmapTop,
                            it,
                            objectTransformPhotoBase.paint
                        )
                    }
                }

                // Within the fade-out window the scale helper runs from defScale toward 0 on an
                // ease-in expo curve; outside it the scale stays at defScale.
                if (startDAFO <= indexFrame && indexFrame <= endDAFO) {
                    scaleCurrent = scale(
                        indexFrame,
                        startDAFO,
                        durationAnimFadeOut,
                        defScale,
                        0f,
                        EasingInterpolator(Ease.EASE_IN_EXPO)
                    )
                }

                onApplyBitmapChange?.invoke(bitmapAnimate)

                onAlpha?.invoke(255)


                // rotaCurrent is never changed, so only the translation and the scale about the
                // placed centre take effect.
                matrix.setTranslate(point.x, point.y)
                matrix.postScale(
                    scaleCurrent,
                    scaleCurrent,
                    point.x + bitmap.width / 2f,
                    point.y + bitmap.height / 2f
                )

                matrix.postRotate(
                    rotaCurrent,
                    point.x + bitmap.width / 2f,
                    point.y + bitmap.height / 2f
                )

                return matrix
            }

        } catch (e: Exception) {
            // falls through to the default transform below
        }

        // null tells the caller to keep the source bitmap.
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
