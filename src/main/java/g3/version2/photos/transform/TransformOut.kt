/*
 * Computes, for one frame of an outgoing transition, the Matrix that places a bitmap on a canvas,
 * and reports the matching alpha through a callback. The bitmap is first fitted inside the canvas
 * by the smaller of the width and height ratios. The chosen TypeTransformOut then changes the
 * translation, the per-axis scale, the rotation or the alpha through the move, scale, rotate and
 * alpha helpers. Move effects read their start and end points from the ObjectDataTransformCommon
 * stored in hashMapObjectPhotosData under the photo's id, so that entry must exist before the call
 * or the image keeps its moveNone position. The final matrix is built as a translate, then a scale
 * and a rotate about the bitmap's centre at the translated position.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformOut

/**
 * Holds no fields of its own; the only shared state it touches is hashMapObjectPhotosData, which
 * the move branches read but never write.
 */
object TransformOut : BaseTransform() {
    /**
     * Builds a fresh Matrix on every call and invokes the callbacks synchronously before
     * returning. indexFrame, frameStart and totalFrame go unchanged to the helpers, which turn
     * them into the frame's value. itemPhoto must be passed despite its null default, because its
     * id is read with !!.
     */
    fun getMatrix(
        typeTransformOut: TypeTransformOut,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmapInput: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onBitmapChange: ((Bitmap?) -> Unit),

        ): Matrix {
        val matrix = Matrix()

        // Fully opaque by default; effects that never set it, such as ZOOM_IN or the plain moves,
        // report 255.
        var alpha = 255
        // NONE, the zoom-only effects, FADE_OUT and any move whose id is missing from the map all
        // keep this starting position.
        var translate = moveNone(bitmapInput, canvas)
        val scaleX = canvas.width.toFloat() / bitmapInput.width
        val scaleY = canvas.height.toFloat() / bitmapInput.height

        // Taking the smaller ratio fits the whole bitmap inside the canvas: a 2000x1000 bitmap on
        // a 1080x1920 canvas gives 0.54 and 1.92, so 0.54 is used and the image becomes 1080x540.
        val scale = minOf(scaleX, scaleY)

        val scaledBitmapWidth = bitmapInput.width * scale
        val scaledBitmapHeight = bitmapInput.height * scale

        // Half of the size difference between the scaled and the original bitmap
        val viTriMoveKhuyetX = (bitmapInput.width - scaledBitmapWidth) / 2
        // With the 2000x1000 example at scale 0.5, the X value is (2000 - 1000) / 2 = 500 and the
        // Y value is (1000 - 500) / 2 = 250; a bitmap scaled up gives a negative margin. Scaling
        // around the centre leaves this margin on each side, so the end points add or subtract it
        // to stop the visible image just outside the canvas.
        val viTriMoveKhuyetY = (bitmapInput.height - scaledBitmapHeight) / 2

        // Both axes start at the fit scale; the HORIZONTAL and VERTICAL effects change only one of
        // them, so the other axis stays at the fit scale and the image stretches or squashes along
        // one direction.
        var scaleX2 = scale
        var scaleY2 = scale
        // Degrees; stays 0 unless one of the MIX rotate effects sets it.
        var rotate = 0f


        // A null ease falls back to linear. Only the move branches receive this interpolator; the
        // scale, alpha and rotate helpers are called without it.
        val easeAnim = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)
        // Throws NullPointerException when itemPhoto is null, even for effects that never use the
        // id.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto

        when (typeTransformOut) {
            TypeTransformOut.NONE -> {
                translate = moveNone(bitmapInput, canvas)
            }

            // With a 1000x500 canvas and a 2000x1000 bitmap (scale 0.5, X margin 500), x goes from
            // 500 - 1000 = -500 to -2000 + 500 = -1500. The scaled image's centre then moves from
            // 500 to -500, so its right edge ends at 0.
            TypeTransformOut.MOVE_LEFT_TO_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    // Throws ClassCastException if the stored value is not an
                    // ObjectDataTransformCommon. The containsKey check does not guard against a
                    // null value stored under the id.
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    // The same centred y is used for both points, so the image moves only
                    // horizontally.
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,
                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),
                        pointEnd = objectData.makePointEnd(
                            x = -bitmapInput.width.toFloat() + viTriMoveKhuyetX,
                            y = y
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // In the same example the end x is 1000 - 500 = 500, which puts the scaled image's
            // left edge at 1000, the canvas's right edge.
            TypeTransformOut.MOVE_RIGHT_TO_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,

                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = canvas.width - viTriMoveKhuyetX,
                            y = y
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // With the 1000x500 canvas and 2000x1000 bitmap (Y margin 250), the end y is -1000 +
            // 250 = -750. The scaled image then spans -500 to 0, just above the canvas.
            TypeTransformOut.MOVE_TOP_TO_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    val x = canvas.width / 2f - bitmapInput.width / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,

                        pointStart = objectData.makePointStart(
                            x = x,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = x,
                            y = -bitmapInput.height.toFloat() + viTriMoveKhuyetY
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // End y is 500 - 250 = 250, so the scaled image spans 500 to 1000 and its top edge
            // rests on the canvas's bottom edge.
            TypeTransformOut.MOVE_BOTTOM_TO_TOP -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    val x = canvas.width / 2f - bitmapInput.width / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,

                        pointStart = objectData.makePointStart(
                            x = x,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = x,
                            y = canvas.height - viTriMoveKhuyetY
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // The end point uses the negative x and y formulas, so the image leaves past the
            // top-left corner.
            TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,

                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = -bitmapInput.width.toFloat() + viTriMoveKhuyetX,
                            y = -bitmapInput.height.toFloat() + viTriMoveKhuyetY
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // The end point uses the right-edge x and the negative y, so the image leaves past the
            // top-right corner.
            TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,

                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = canvas.width - viTriMoveKhuyetX,
                            y = -bitmapInput.height.toFloat() + viTriMoveKhuyetY
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // The end point uses the negative x and the bottom-edge y, so the image leaves past
            // the bottom-left corner.
            TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,


                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = -bitmapInput.width.toFloat() + viTriMoveKhuyetX,
                            y = canvas.height - viTriMoveKhuyetY
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // The end point uses both far-edge formulas, so the image leaves past the bottom-right
            // corner.
            TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,

                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = canvas.width - viTriMoveKhuyetX,
                            y = canvas.height - viTriMoveKhuyetY
                        ),
                        easingInterpolator = easeAnim
                    )
                }
            }

            // One value is shared by both axes, with the fit scale and 0 as the bounds; alpha
            // stays 255.
            TypeTransformOut.ZOOM_IN -> {
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, 0f)
                scaleY2 = scaleX2
            }

            // The bounds are the fit scale and twice it, while alpha runs from 255 to 0.
            TypeTransformOut.ZOOM_OUT -> {
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, scale * 2)
                scaleY2 = scaleX2
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            // Only the Y scale changes, so the width keeps the fit scale.
            TypeTransformOut.ZOOM_IN_VERTICAL -> {
                scaleY2 = scale(indexFrame, frameStart, totalFrame, scale, 0f)
            }

            // Only the X scale changes, so the height keeps the fit scale.
            TypeTransformOut.ZOOM_IN_HORIZONTAL -> {
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, 0f)
            }

            TypeTransformOut.ZOOM_OUT_VERTICAL -> {
                scaleY2 = scale(indexFrame, frameStart, totalFrame, scale, scale * 2)
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            TypeTransformOut.ZOOM_OUT_HORIZONTAL -> {
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, scale * 2)
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            // Uses the same shrinking scale as ZOOM_IN, combined with rotation bounds of 0 and 360
            // degrees.
            TypeTransformOut.MIX__ZOOM_IN__ROTATE_IN -> {
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, 0f)
                rotate = rotate(indexFrame, frameStart, totalFrame, 0f, 360f)
                scaleY2 = scaleX2
            }

            // The rotation bounds run in the opposite order, 360 to 0, alongside the ZOOM_OUT
            // growth and fade.
            TypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT -> {
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, scale * 2)
                rotate = rotate(indexFrame, frameStart, totalFrame, 360f, 0f)
                scaleY2 = scaleX2
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            // If the id has no map entry, the move is skipped, but the scale and alpha below still
            // apply.
            TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,


                        pointStart = objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd = objectData.makePointEnd(
                            x = -bitmapInput.width.toFloat() + viTriMoveKhuyetX,
                            y = y
                        ),
                        easingInterpolator = easeAnim
                    )
                }
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, 0f)
                scaleY2 = scaleX2
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            // The end x is the same right-edge formula as MOVE_RIGHT_TO_LEFT; scale and alpha
            // apply even when the move is skipped.
            TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)){
                    val objectData = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val y = canvas.height / 2f - bitmapInput.height / 2f
                    translate = move(
                        indexFrame = indexFrame,
                        frameStart = frameStart,
                        totalFrame = totalFrame,


                        pointStart =  objectData.makePointStart(
                            x = canvas.width / 2f - bitmapInput.width / 2f,
                            y = y
                        ),

                        pointEnd =  objectData.makePointEnd(
                            x = canvas.width - viTriMoveKhuyetX,
                            y = y
                        ),
                        easingInterpolator = easeAnim
                    )
                }
                scaleX2 = scale(indexFrame, frameStart, totalFrame, scale, scale * 2)
                scaleY2 = scaleX2
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            // Only alpha changes; the position and the fit scale stay at their defaults.
            TypeTransformOut.FADE_OUT -> {
                alpha = alpha(indexFrame, frameStart, totalFrame, 255f, 0f)
            }

            else -> {}
        }

        // Always passes null; no branch here produces a replacement bitmap.
        onBitmapChange(null)
        // The matrix carries no alpha, so the caller must apply this value; with a null onAlpha it
        // is dropped.
        onAlpha?.invoke(alpha)
        // setTranslate replaces any earlier content, so the post-operations below act on the
        // translated position.
        matrix.setTranslate(translate.x, translate.y)
        // The pivot is the bitmap's centre after translation, so scaling keeps that centre fixed.
        // For example, translate.x -500 and width 2000 give a pivot at 500, the centre of a
        // 1000-wide canvas.
        matrix.postScale(
            scaleX2,
            scaleY2,
            translate.x + bitmapInput.width / 2f,
            translate.y + bitmapInput.height / 2f
        )
        // Since the scale left the pivot point where it was, rotating about the same point spins
        // the image around its own centre.
        matrix.postRotate(
            rotate,
            translate.x + bitmapInput.width / 2f,
            translate.y + bitmapInput.height / 2f
        ) // Xoay quanh trục Z

        // Maps bitmap coordinates to canvas coordinates for this frame only.
        return matrix
    }
}
