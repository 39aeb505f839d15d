/*
 * Builds, for one frame of a photo's entrance transition, the Matrix that places a bitmap on a
 * canvas. Each call to getMatrix takes one of two paths. Most transition types are handed whole to
 * a matching object in defineIn with the same arguments, and that object's Matrix is returned as
 * is. The zoom, rotate, fade and SPIN_RIGHT types are computed here: each picks a translation
 * point, a scale pair, a rotation and an alpha from the BaseTransform helpers, reports alpha
 * through the callbacks, and then composes the matrix. Per-photo state is read from the inherited
 * hashMapObjectPhotosData, keyed by the photo id.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.defineIn.TransformInBottomToTop
import g3.version2.photos.transform.defineIn.TransformInLeftBottomToRightTop
import g3.version2.photos.transform.defineIn.TransformInLeftToRight
import g3.version2.photos.transform.defineIn.TransformInLeftToRightZoomIn
import g3.version2.photos.transform.defineIn.TransformInLeftTopToRightBottom
import g3.version2.photos.transform.defineIn.TransformInPuzzle
import g3.version2.photos.transform.defineIn.TransformInRightBottomToLeftTop
import g3.version2.photos.transform.defineIn.TransformInRightToLeft
import g3.version2.photos.transform.defineIn.TransformInRightToLeftZoomOut
import g3.version2.photos.transform.defineIn.TransformInRightTopToLeftBottom
import g3.version2.photos.transform.defineIn.TransformInShakeDown
import g3.version2.photos.transform.defineIn.TransformInSlideDown
import g3.version2.photos.transform.defineIn.TransformInSlideUp
import g3.version2.photos.transform.defineIn.TransformInSpinLeft
import g3.version2.photos.transform.defineIn.TransformInSpinUpLeft
import g3.version2.photos.transform.defineIn.TransformInSpinUpRight
import g3.version2.photos.transform.defineIn.TransformInSwingBottom
import g3.version2.photos.transform.defineIn.TransformInSwingBottomLeft
import g3.version2.photos.transform.defineIn.TransformInSwingBottomRight
import g3.version2.photos.transform.defineIn.TransformInSwingLeft
import g3.version2.photos.transform.defineIn.TransformInSwingRight
import g3.version2.photos.transform.defineIn.TransformInSwingTop
import g3.version2.photos.transform.defineIn.TransformInSwingTopLeft
import g3.version2.photos.transform.defineIn.TransformInSwingTopRight
import g3.version2.photos.transform.defineIn.TransformInTopToBottom
import g3.version2.photos.transform.defineIn.TransformInWiper
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

import kotlin.math.min

/**
 * A single shared instance, so the inherited state, including hashMapObjectPhotosData, is seen by
 * every caller of getMatrix rather than held per photo.
 */
object TransformIn : BaseTransform() {

    const val tag = "TransformIn"

    // Transitions that cannot be applied to video items; the list is typed read-only for callers.
    val listTransformInNotSupportVideo: List<TypeTransformIn> = mutableListOf(
        TypeTransformIn.SPIN_UP_1,
        TypeTransformIn.SPIN_UP_2,
        TypeTransformIn.WIPER,
        TypeTransformIn.PUZZLE,
        TypeTransformIn.SWING_TOP,
        TypeTransformIn.SWING_BOTTOM,
        TypeTransformIn.SWING_LEFT,
        TypeTransformIn.SWING_RIGHT,
        TypeTransformIn.SWING_TOP_LEFT,
        TypeTransformIn.SWING_BOTTOM_LEFT,
        TypeTransformIn.SWING_TOP_RIGHT,
        TypeTransformIn.SWING_BOTTOM_RIGHT,
    )

    /**
     * Returns the matrix for frame indexFrame of a transition that begins at frameStart and lasts
     * totalFrame frames. itemPhoto has a null default, but it is dereferenced with !! before any
     * case is chosen, so a call without it throws on every path. The callbacks are optional: on
     * the inline path they receive the computed alpha and a null bitmap, and on the delegated path
     * they are passed on unchanged.
     */
    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null,
    ): Matrix {
        // A fresh Matrix is made on each call, so the returned object can be kept by the caller
        // without being changed by later frames.
        val matrix = Matrix()
        // Resting position from moveNone. Every inline case except SPIN_RIGHT keeps this point, so
        // only scale, rotation or alpha change the picture.
        var point = moveNone(bitmap, canvas)
        // Fully opaque by default; only FADE_IN changes this value before it is reported through
        // onAlpha.
        var alpha = 255
        // Canvas-to-bitmap size ratios on each axis, taken as floats so that integer division does
        // not truncate them.
        val ratioWidth = canvas.width / bitmap.width.toFloat()
        val ratioHeight = canvas.height / bitmap.height.toFloat()
        // The smaller ratio fits the whole bitmap inside the canvas and keeps its aspect. For
        // example, a 2000x1000 bitmap on a 1080x1920 canvas gives ratios 0.54 and 1.92, so
        // scaleMix is 0.54 and the drawn size is 1080x540.
        val scaleMix = min(ratioWidth, ratioHeight)
        val scaleWidth = bitmap.width * scaleMix
        val scaleHeight = bitmap.height * scaleMix
        // Every inline case ends with both scales at scaleMix in its final state. The zoom cases
        // differ only in where the scale starts.
        var scaleX = scaleMix
        var scaleY = scaleMix
        var rotate = 0.0f
        // A null ease falls back to LINEAR. The resulting interpolator is passed to scale and
        // move, but the rotate and alpha calls below are not given it.
        val easeReal = ease ?: Ease.LINEAR
        val easing = EasingInterpolator(easeReal)
        // This is read before the when, so the delegated types also need a non-null itemPhoto even
        // though they never use this id here.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        // Each branch either returns a delegate's matrix straight away or sets point, scale,
        // rotate and alpha for the shared composition after the when.
        when (typeTransformIn) {
            // Assigns the same moveNone result the variable already holds, so NONE draws the
            // bitmap fitted, unrotated and opaque.
            TypeTransformIn.NONE -> {
                point = moveNone(bitmap, canvas)
            }

            // Delegated branches return early. Neither callback is invoked here on those paths;
            // each receives both callbacks and the original nullable ease, not easeReal.
            TypeTransformIn.MOVE_LEFT_TO_RIGHT -> {
                return TransformInLeftToRight.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_RIGHT_TO_LEFT -> {
                return TransformInRightToLeft.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_TOP_TO_BOTTOM -> {
                return TransformInTopToBottom.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_BOTTOM_TO_TOP -> {
                return TransformInBottomToTop.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM -> {
                return TransformInLeftTopToRightBottom.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM -> {
                return TransformInRightTopToLeftBottom.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP -> {
                return TransformInLeftBottomToRightTop.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP -> {
                return TransformInRightBottomToLeftTop.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // The scale moves from 80% of the fit scale to the fit scale. With scaleMix 0.54, the
            // start is 0.432.
            TypeTransformIn.MINI_ZOOM_IN -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, scaleMix * 0.8f, scaleMix, easing)
                scaleY = scaleX
            }

            // Starts from zero scale, so the picture grows out of its center. The pivot used at
            // the end is the bitmap center.
            TypeTransformIn.ZOOM_IN -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, 0.0f, scaleMix, easing)
                scaleY = scaleX
            }

            // Starts at twice the fit scale, for example 1.08 when scaleMix is 0.54, and shrinks
            // to the fit.
            TypeTransformIn.ZOOM_OUT -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, scaleMix * 2f, scaleMix, easing)
                scaleY = scaleX
            }

            // Only the vertical scale grows from zero while the width stays fitted. The horizontal
            // and "out" variants below follow the same pattern with the axis or start value
            // swapped.
            TypeTransformIn.ZOOM_IN_VERTICAL -> {
                scaleX = scaleMix
                scaleY = scale(indexFrame, frameStart, totalFrame, 0.0f, scaleMix, easing)
            }

            TypeTransformIn.ZOOM_IN_HORIZONTAL -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, 0.0f, scaleMix, easing)
                scaleY = scaleMix
            }

            TypeTransformIn.ZOOM_OUT_VERTICAL -> {
                scaleX = scaleMix
                scaleY = scale(indexFrame, frameStart, totalFrame, scaleMix * 2f, scaleMix, easing)
            }

            TypeTransformIn.ZOOM_OUT_HORIZONTAL -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, scaleMix * 2f, scaleMix, easing)
                scaleY = scaleMix
            }

            // Combines ZOOM_IN's scale with a full turn from 0 to 360 degrees. The end angle of
            // 360 draws the same as 0, so the final frame matches the resting picture.
            TypeTransformIn.ROTATE_IN -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, 0.0f, scaleMix, easing)
                scaleY = scaleX
                rotate = rotate(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0.0f,
                    360.0f
                )
            }

            // Mirror of ROTATE_IN. The scale goes from double down to the fit scale while the
            // angle goes from 360 down to 0.
            TypeTransformIn.ROTATE_OUT -> {
                scaleX = scale(indexFrame, frameStart, totalFrame, scaleMix * 2f, scaleMix, easing)
                scaleY = scaleX
                rotate = rotate(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    360.0f,
                    0.0f
                )
            }

            TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> {
                return TransformInLeftToRightZoomIn.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                return TransformInRightToLeftZoomOut.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SHAKE_DOWN -> {
                return TransformInShakeDown.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // The alpha goes from 0 to 255 and reaches the caller only through onAlpha. The matrix
            // itself stays at the fitted resting state on every frame.
            TypeTransformIn.FADE_IN -> {
                alpha = alpha(indexFrame, frameStart, totalFrame, 0.0f, 255.0f)
                scaleX = scaleMix
                scaleY = scaleMix
            }

            TypeTransformIn.SPIN_LEFT -> {
                return TransformInSpinLeft.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Movement is added only when an entry exists for this photo id. Without one, the
            // point stays at moveNone and the bitmap only rotates in place.
            TypeTransformIn.SPIN_RIGHT -> {
                // data
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    // The cast assumes the stored entry is an ObjectDataTransformCommon; any other
                    // type stored under this id throws ClassCastException.
                    val data =
                        hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    // Top-left position that centers the unscaled bitmap. For the 2000x1000 bitmap
                    // on a 1080x1920 canvas, this gives (-460, 460); the scale applied later
                    // pivots about the bitmap center, so the fitted picture stays centered.
                    val centerX = canvas.width / 2.0f - bitmap.width / 2.0f
                    val centerY = canvas.height / 2.0f - bitmap.height / 2.0f
                    // The start is 100 px left of the resting point and the end is the centered
                    // position, both passed through the data object's makePointStart and
                    // makePointEnd before move blends them with the easing.
                    point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        data.makePointStart(point.x - 100.0f, point.y),
                        data.makePointEnd(centerX, centerY),
                        easing
                    )
                }

                // Turns from -90 degrees to upright while the scale stays at the fit scale.
                rotate = rotate(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    -90.0f,
                    0.0f
                )
                scaleX = scaleMix
                scaleY = scaleMix
            }

            TypeTransformIn.SLIDE_UP -> {
                return TransformInSlideUp.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SLIDE_DOWN -> {
                return TransformInSlideDown.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SPIN_UP_1 -> {
                return TransformInSpinUpRight.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SPIN_UP_2 -> {
                return TransformInSpinUpLeft.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.WIPER -> {
                return TransformInWiper.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.PUZZLE -> {
                return TransformInPuzzle.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_BOTTOM -> {
                return TransformInSwingBottom.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_TOP -> {
                return TransformInSwingTop.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_LEFT -> {
                return TransformInSwingLeft.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_RIGHT -> {
                return TransformInSwingRight.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_TOP_LEFT -> {
                return TransformInSwingTopLeft.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_TOP_RIGHT -> {
                return TransformInSwingTopRight.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_BOTTOM_LEFT -> {
                return TransformInSwingBottomLeft.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            TypeTransformIn.SWING_BOTTOM_RIGHT -> {
                return TransformInSwingBottomRight.getMatrix(
                    typeTransformIn, indexFrame, frameStart,
                    totalFrame, bitmap, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            else -> {
                // Types not listed in the when are drawn fitted, unrotated and opaque, the same as
                // NONE.
                scaleX = scaleMix
                scaleY = scaleMix
            }
        }

        // On every inline path this runs before the matrix is built, with null as its argument,
        // and onAlpha then receives the alpha chosen above (255 unless FADE_IN).
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(alpha)
        // The order is translate first, then scale, then rotate. Each post step pivots about the
        // bitmap center at its translated position, so scaling and turning leave that center
        // fixed. For point (-460, 460) and a 2000x1000 bitmap, the pivot is (540, 960).
        matrix.setTranslate(point.x, point.y)
        matrix.postScale(
            /* sx = */ scaleX,
            /* sy = */ scaleY,
            /* px = */ point.x + bitmap.width / 2.0f,
            /* py = */ point.y + bitmap.height / 2.0f
        )
        // The rotation uses the same pivot as the scale. Because it comes after the scale, it
        // turns the already-resized picture about its own center.
        matrix.postRotate(
            /* degrees = */ rotate,
            /* px = */ point.x + bitmap.width / 2.0f,
            /* py = */ point.y + bitmap.height / 2.0f
        )
        return matrix
    }

}
