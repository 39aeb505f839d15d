/*
 * Builds, for one frame of a three-stage photo transition, the Matrix that places the photo on the
 * canvas, and tells the caller through callbacks which bitmap to draw and at what alpha. getMatrix
 * splits totalFrame into a 20% stage, a 50% stage and a 30% remainder. The first stage zooms down
 * from 1.5x while a fading blur layer is composed on the per-photo ObjectDataTransformZoomYoYo
 * canvas, the second tilts and shrinks that object's bitmap9, and the last swings it. The
 * per-photo object is looked up by item photo id, then reset and cleared before any stage runs.
 * Every matrix other than the empty one for an unknown id is built the same way: translate, then
 * scale and rotate about the bitmap's center at that offset.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomYoYo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap
import kotlin.math.min

/**
 * Holds no fields of its own; per-frame drawing state lives in the ObjectDataTransformZoomYoYo
 * stored in the map.
 */
object TransformComboYoYo1 : BaseTransform() {

    /**
     * itemPhoto is dereferenced with !! before the try, so a null there throws to the caller
     * instead of reaching the fallback. The map must hold an ObjectDataTransformZoomYoYo under the
     * photo id; a value of any other type fails the cast, and the frame gets the fallback matrix.
     */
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

        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto

        // For an unknown id this returns an identity matrix and invokes neither callback.
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }

        // These are the defaults used by the fallback at the end when bmAnim is null or a step
        // throws; any of them already overwritten before an exception keep their new values.
        var currentTranslate = moveNone(bitmap, canvas)
        // The fit scale is the smaller of the two canvas/bitmap ratios, e.g. a 1000x500 bitmap on
        // a 500x500 canvas gives min(0.5, 1.0) = 0.5, so the whole bitmap fits.
        val currentScaleDefault =
            min(
                canvas.width / bitmap.width.toFloat(),
                canvas.height / bitmap.height.toFloat()
            )
        var currentScale = currentScaleDefault
        var currentRotate = 0F

        try {

            val obj =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomYoYo
            // These run on every successful lookup, before the blur branch draws with
            // mMatrixOrigin onto mCanvasDraw.
            obj.resetMatrixOrigin()
            obj.clearCanvas()
            val bmAnim = obj.bitmap9

            // Stage lengths truncate to whole frames and the third takes the remainder, so the
            // three sum to totalFrame; e.g. totalFrame 7 gives 1, 3 and 3, and totalFrame 100
            // gives 20, 50 and 30.
            val timeAnim20Per = ((totalFrame / 100f) * 20).toInt()
            val timeAnim50Per = ((totalFrame / 100f) * 50).toInt()
            val timeAnim30Per = totalFrame - timeAnim20Per - timeAnim50Per

            // With frameStart 0 and totalFrame 100, stage one covers frames 0..20 and stage two
            // covers 20..70. The shared frame 20 goes to stage one because it is tested first.
            val from30To50Per = frameStart + timeAnim20Per
            val fromDown = from30To50Per + timeAnim50Per

            // Without bitmap9 no stage runs, and the frame falls through to the fallback with the
            // fitted, unrotated defaults.
            if (bmAnim != null) {

                // Any frame outside frameStart..fromDown takes the else branch, the final swing.
                // So does every frame when timeAnim20Per is 0, e.g. totalFrame 4.
                if ((frameStart <= indexFrame && indexFrame <= fromDown && timeAnim20Per != 0)
                ) {

                    // QUAD_OUT drives both the scale and the blur alpha of stage one.
                    val interpolator = EasingInterpolator(Ease.QUAD_OUT)

                    if ((frameStart <= indexFrame && indexFrame <= from30To50Per && timeAnim20Per != 0)
                    ) {

                        // Zoom out from 1.5x while the blurred layer fades away
                        currentTranslate = obj.moveNone(bitmap, canvas)

                        // Scale is 1.5 times the fit scale at frameStart and reaches the fit scale
                        // at from30To50Per.
                        currentScale =
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                frameStart,
                                from30To50Per,
                                currentScaleDefault * 1.5f,
                                currentScaleDefault,
                                interpolator
                            )

                        if ((frameStart <= indexFrame && indexFrame <= from30To50Per && timeAnim20Per != 0)
                        ) {

                            // Blur alpha runs from 255 at frameStart down to 0 at from30To50Per,
                            // over the same frames and easing as the scale.
                            val currentAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                frameStart,
                                from30To50Per,
                                255f,
                                0f,
                                interpolator
                            )

                            // Only frames whose eased alpha is above 0 compose the blur layer;
                            // once it reaches 0 the plain bitmap path below is used.
                            if (currentAlpha > 0) {

                                // Anim do nothing

                                obj.mCanvasDraw.save()

                                // Translating by (0, 0) leaves mMatrixOrigin as reset above.
                                obj.mMatrixOrigin.let {
                                    it.postTranslate(0f, 0f)
                                }

                                // Draw gốc
                                obj.mPaintOrigin.setAlpha(255)
                                // mBmScaleOrigin is drawn at full alpha first and
                                // mBmScaleOriginBlur over it with the eased alpha, so as alpha
                                // falls more of the first shows through.
                                obj.mCanvasDraw.drawBitmap(
                                    obj.mBmScaleOrigin,
                                    obj.mMatrixOrigin,
                                    obj.mPaintOrigin
                                )

                                obj.mPaintOriginBlur.setAlpha(currentAlpha.toInt())
                                obj.mCanvasDraw.drawBitmap(
                                    obj.mBmScaleOriginBlur,
                                    obj.mMatrixOrigin,
                                    obj.mPaintOriginBlur
                                )

                                // The caller is given obj.mBmAnim, so the pivot of the matrix
                                // below uses mBmAnim's size rather than bitmap's.
                                if (onApplyBitmapChange != null) {
                                    onApplyBitmapChange.invoke(obj.mBmAnim)
                                }

                                onAlpha?.invoke(255)


                                // Translate first, then scale and rotate about mBmAnim's center at
                                // that offset; currentRotate is still 0 in this stage.
                                matrix.setTranslate(
                                    currentTranslate.x,
                                    currentTranslate.y
                                )
                                matrix.postScale(
                                    currentScale, currentScale,
                                    currentTranslate.x + obj.mBmAnim.width / 2f,
                                    currentTranslate.y + obj.mBmAnim.height / 2f
                                )
                                matrix.postRotate(
                                    currentRotate,
                                    currentTranslate.x + obj.mBmAnim.width / 2f,
                                    currentTranslate.y + obj.mBmAnim.height / 2f
                                )
                                // This pairs with the save() made before drawing.
                                obj.mCanvasDraw.restore()
                                return matrix
                            }
                        }


                        // This path is reached when alpha has hit 0: the caller draws the
                        // unmodified bitmap with this stage's scale and no rotation.
                        if (onApplyBitmapChange != null) {
                            onApplyBitmapChange.invoke(bitmap)
                        }

                        onAlpha?.invoke(255)

                        matrix.setTranslate(
                            currentTranslate.x,
                            currentTranslate.y
                        )
                        matrix.postScale(
                            currentScale, currentScale,
                            currentTranslate.x + bitmap.width / 2f,
                            currentTranslate.y + bitmap.height / 2f
                        )
                        matrix.postRotate(
                            0f,
                            currentTranslate.x + bitmap.width / 2f,
                            currentTranslate.y + bitmap.height / 2f
                        )
                        return matrix

                    } else

                        if ((from30To50Per <= indexFrame && indexFrame <= fromDown && timeAnim50Per != 0)
                        ) {

                            // Tilt to 30 degrees while shrinking to 0.8x
                            currentTranslate = obj.moveNone(bmAnim, canvas)

                            // rotate and scale take a start frame and a length (timeAnim50Per),
                            // whereas getValueByRangeFrame takes an end frame. QUAD_IN starts the
                            // tilt slowly.
                            currentRotate = rotate(
                                indexFrame,
                                from30To50Per,
                                timeAnim50Per,
                                0f,
                                30f,
                                EasingInterpolator(Ease.QUAD_IN)
                            )

                            // The starting value equals the scale stage one reaches at its end, so
                            // the handoff at from30To50Per keeps the same size.
                            currentScale = scale(
                                indexFrame,
                                from30To50Per,
                                timeAnim50Per,
                                currentScaleDefault,
                                currentScaleDefault * 0.8f,
                                EasingInterpolator(Ease.QUAD_IN)
                            )


                            // Stage two hands the caller bmAnim (bitmap9), and the pivot below
                            // uses bmAnim's size.
                            if (onApplyBitmapChange != null) {
                                onApplyBitmapChange.invoke(bmAnim)
                            }

                            onAlpha?.invoke(255)

                            matrix.setTranslate(
                                currentTranslate.x,
                                currentTranslate.y
                            )
                            matrix.postScale(
                                currentScale, currentScale,
                                currentTranslate.x + bmAnim.width / 2f,
                                currentTranslate.y + bmAnim.height / 2f
                            )
                            matrix.postRotate(
                                currentRotate,
                                currentTranslate.x + bmAnim.width / 2f,
                                currentTranslate.y + bmAnim.height / 2f
                            )
                            return matrix
                        }
                } else {

                    // Swing from 30 to -90 degrees at 0.8x
                    currentTranslate = obj.moveNone(bmAnim, canvas)

                    // CUBIC_IN makes the swing start slowly and speed up.
                    val interpolator = EasingInterpolator(Ease.CUBIC_IN)

                    // Scale is fixed at 0.8 times the fit scale, the value stage two ends on.
                    currentScale = 0.8f * currentScaleDefault

                    // Rotation is counted from fromDown over timeAnim30Per frames; frames before
                    // frameStart also land in this branch.
                    currentRotate = rotate(
                        indexFrame,
                        fromDown,
                        timeAnim30Per,
                        30f,
                        -90f,
                        interpolator
                    )


                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange.invoke(bmAnim)
                    }

                    onAlpha?.invoke(255)

                    matrix.setTranslate(
                        currentTranslate.x,
                        currentTranslate.y
                    )
                    matrix.postScale(
                        currentScale, currentScale,
                        currentTranslate.x + bmAnim.width / 2f,
                        currentTranslate.y + bmAnim.height / 2f
                    )
                    matrix.postRotate(
                        currentRotate,
                        currentTranslate.x + bmAnim.width / 2f,
                        currentTranslate.y + bmAnim.height / 2f
                    )
                    return matrix
                }
            }
        } catch (e: Exception) {
            // Fall back to the plain matrix below
        }


        // The fallback passes null instead of a bitmap and builds the matrix from whatever
        // translate, scale and rotate values were current when the try was left.
        if (onApplyBitmapChange != null) {
            onApplyBitmapChange.invoke(null)
        }

        onAlpha?.invoke(255)


        matrix.setTranslate(
            currentTranslate.x,
            currentTranslate.y
        )
        matrix.postScale(
            currentScale, currentScale,
            currentTranslate.x + bitmap.width / 2f,
            currentTranslate.y + bitmap.height / 2f
        )
        matrix.postRotate(
            currentRotate,
            currentTranslate.x + bitmap.width / 2f,
            currentTranslate.y + bitmap.height / 2f
        )

        return matrix

    }
}
