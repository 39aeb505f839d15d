/*
 * Builds, for one frame of a two-half photo transition, the Matrix that places the photo on the
 * canvas, and reports through callbacks which bitmap to draw and at what alpha. In the first half,
 * the per-photo bitmap9 turns toward 0 degrees at the fit scale, eased by the caller's ease. In
 * the second half, the plain bitmap zooms in, and over its last fifth a blur layer is composed on
 * the ObjectDataTransformZoomYoYo canvas. The object comes from the map by item photo id and is
 * reset and cleared before either half runs.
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
 * Holds no fields; all per-frame drawing state lives in the ObjectDataTransformZoomYoYo stored in
 * the map.
 */
object TransformComboYoYo2 : BaseTransform() {

    /**
     * itemPhoto must be non-null, since the !! runs before the try and a null throws to the
     * caller. A map value of another type fails the cast and yields the fallback matrix.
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

        // For an unknown id this returns an identity matrix without invoking either callback.
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }

        var currentTranslate = moveNone(bitmap, canvas)
        // The fit scale is the smaller canvas/bitmap ratio; it is also the base that the second
        // half multiplies by 1.7.
        var currentScale = min(
            canvas.width / bitmap.width.toFloat(),
            canvas.height / bitmap.height.toFloat()
        )
        var currentRotate = 0F


        // The caller's ease, or LINEAR when none is given, shapes only the first-half rotation;
        // the second half uses fixed eases.
        val interpolator =
            if (ease == null)
                EasingInterpolator(Ease.LINEAR)
            else
                EasingInterpolator(ease)


        try {
            val obj =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomYoYo

            obj.resetMatrixOrigin()
            obj.clearCanvas()

            val bmAnim = obj.bitmap9

            // The halves truncate to whole frames, with the remainder going to the second; e.g.
            // totalFrame 101 gives 50 and 51, and totalFrame 1 gives 0 and 1.
            val timeAnim50Per = ((totalFrame / 100f) * 50).toInt()
            val timeAnim50Per2 = totalFrame - timeAnim50Per

            // With frameStart 0 and totalFrame 100, frames 0..50 form the first half, and frame 50
            // belongs here because this test comes first. Frames outside that range, and all
            // frames when timeAnim50Per is 0, go to the second half. If bitmap9 is null, nothing
            // in this branch returns and the frame falls through to the fallback.
            if ((frameStart <= indexFrame && indexFrame <= frameStart + timeAnim50Per && timeAnim50Per != 0)
            ) {

                // First half: rotate in from 90 degrees
                if (bmAnim != null) {

                    currentTranslate = obj.moveNone(bmAnim, canvas)

                    // Rotation reaches 0 after timeAnim50Per frames counted from frameStart, while
                    // the scale stays at the fit value.
                    currentRotate = rotate(
                        indexFrame,
                        frameStart,
                        timeAnim50Per,
                        90f,
                        0f,
                        interpolator
                    )

                    // The caller draws bmAnim, so the pivot below uses bmAnim's size.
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

                // Second half: zoom in, blur fades in over the last fifth
                currentTranslate = obj.moveNone(bitmap, canvas)

                // Scale is counted from the midpoint over timeAnim50Per2 frames and ends at 1.7
                // times the fit scale; the currentScale passed in is still the fit value when the
                // call is made.
                currentScale = scale(
                    indexFrame,
                    frameStart + timeAnim50Per,
                    timeAnim50Per2,
                    currentScale,
                    currentScale * 1.7f,
                    EasingInterpolator(Ease.EASE_IN_EXPO) // QUAD, EXPO, BOUNCE, ELASTIC ....
                )

                // frameEnd equals frameStart + totalFrame, since the two halves sum to totalFrame.
                val frameEnd = frameStart + timeAnim50Per + timeAnim50Per2

                // The blur window is the last timeAnim50Per2 / 5 frames, using integer division. A
                // second half of 50 gives frameEnd-10..frameEnd, and one under 5 frames gives a
                // window of frameEnd alone.
                if ((frameEnd - timeAnim50Per2 / 5 <= indexFrame && indexFrame <= frameEnd && timeAnim50Per2 != 0)
                ) {

                    // Blur alpha rises from 0 at the window start to 255 at frameEnd, shaped by
                    // QUAD_OUT.
                    val alphaValue = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameEnd - timeAnim50Per2 / 5,
                        frameEnd,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )


                    // Anim do nothing

                    obj.mCanvasDraw.save()

                    // Translating by (0, 0) keeps mMatrixOrigin as reset above.
                    obj.mMatrixOrigin.let {
                        it.postTranslate(0f, 0f)
                    }

                    // Draw gốc
                    obj.mPaintOrigin.setAlpha(255)
                    // mBmScaleOrigin is drawn at full alpha, then mBmScaleOriginBlur over it, so
                    // rising alpha covers more of the first.
                    obj.mCanvasDraw.drawBitmap(
                        obj.mBmScaleOrigin,
                        obj.mMatrixOrigin,
                        obj.mPaintOrigin
                    )

                    obj.mPaintOriginBlur.setAlpha(alphaValue.toInt())
                    obj.mCanvasDraw.drawBitmap(
                        obj.mBmScaleOriginBlur,
                        obj.mMatrixOrigin,
                        obj.mPaintOriginBlur
                    )

                    // For these frames the caller gets obj.mBmAnim, still at the zoomed scale,
                    // with the pivot at mBmAnim's center.
                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange.invoke(obj.mBmAnim)
                    }

                    onAlpha?.invoke(255)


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
                        0f,
                        currentTranslate.x + obj.mBmAnim.width / 2f,
                        currentTranslate.y + obj.mBmAnim.height / 2f
                    )
                    // This pairs with the save() made before drawing.
                    obj.mCanvasDraw.restore()
                    return matrix

                }

                // Outside the blur window the caller draws the plain bitmap, zoomed and unrotated.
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
            }
        } catch (e: Exception) {
            // Fall back to the plain matrix below
        }


        // The fallback passes null instead of a bitmap and builds the matrix from the values
        // current when the try was left, e.g. the fit defaults when bitmap9 is null in the first
        // half.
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
