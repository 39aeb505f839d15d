/*
 * Builds, for one video frame, the Matrix that positions, scales and rotates a sticker during its
 * entrance animation, and reports the alpha to draw it with. getMatrix starts from the sticker's
 * stored translate (scaled by ratio), scale, rotate and alpha. The chosen StickerTypeTransformIn
 * then decides which of those values are animated from a start value toward the stored one, from
 * frameStart onward, shaped by the ease. Each named branch builds the matrix in the same order:
 * translate to the position, then scale and rotate about the bitmap centre. It also writes that
 * centre into itemStickerData.pointRotate. The move types only act when hashMapObjectDataSticker
 * holds an entry for the sticker id, and the alpha reaches the caller through onAlpha rather than
 * the return value.
 */
package g3.version2.sticker.transfrom

import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * Stateless singleton apart from what it shares with BaseTransform. It reads
 * hashMapObjectDataSticker and calls the move, scale, rotate and alpha helpers, so sticker ids
 * must be registered in that map before the move types can animate.
 */
object TransformInSticker : BaseTransform() {
    const val tag = "TransformInSticker"


    /**
     * @param onAlpha trả về ảnh hưởng đến aphal nếu có
     */
    fun getMatrix(
        stickerTypeTransformIn: StickerTypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        ease: Ease? = null,
        onAlpha: ((Int) -> Unit)? = null,
        itemSticker: ItemSticker,
        ratio: Float // tỷ lệ của (toạ độ ban đầu trên chiều rộng hiện tại) / (toạ độ ban đầu trên chiều rộng ban đầu)
    ): Matrix {
        // Int alpha handed to onAlpha at the end. It keeps the stored alpha unless a fading branch
        // overwrites it, so non-fading types report the sticker's own alpha unchanged.
        var aphal: Int
        // A fresh Matrix is identity. Any branch that does nothing, the else case or a move type
        // whose id is missing from the map, therefore returns identity, and the sticker is drawn
        // at the origin with no scale or rotation.
        val matrix = Matrix()
        // The bitmap must already be loaded. If bitmapPhoto is null, the !! throws a
        // NullPointerException before any branch runs.
        val photo = itemSticker.bitmapPhoto!!

        // Drawn width at the stored scale. The move branches offset the start point by exactly
        // this much, so the sticker begins one full drawn width away from its resting place.
        // Example: a 200 px wide bitmap at scale 0.5 gives w = 100.
        val w = photo.width * itemSticker.itemStickerData.scale
        // Drawn height, used the same way for the vertical and diagonal moves. Example: a 100 px
        // tall bitmap at scale 0.5 gives h = 50.
        val h = photo.height * itemSticker.itemStickerData.scale

        // Resting top-left corner, scaled by ratio so a position saved at one canvas width fits
        // the current one. Example: stored (100, 50) with ratio 1.5 gives (150, 75). This is the
        // end point of every move and the fixed position of every non-move type.
        val pointTranslate =
            PointF(
                itemSticker.itemStickerData.pointTranslate.x * ratio,
                itemSticker.itemStickerData.pointTranslate.y * ratio
            )


        // Default alpha taken from the stored data. Only the MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
        // ZOOM_OUT, ZOOM_OUT_VERTICAL, ZOOM_OUT_HORIZONTAL, MIX__ZOOM_OUT__ROTATE_OUT and
        // ALPHA_ZERO_TO_SHOW branches replace it.
        aphal = itemSticker.itemStickerData.alpha

        var pointRotate: PointF

        // A null ease falls back to Ease.LINEAR. The same interpolator is passed to every move,
        // scale, rotate and getValue call below, so within one branch all animated values follow
        // the same curve.
        val interpolator =
            if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(
                ease
            )

        // Each branch recomputes the whole matrix from the inputs for this single frame. Nothing
        // carries over between calls except the pointRotate written back into itemStickerData.
        when (stickerTypeTransformIn) {
            // Static placement with no animation. It is the pattern the other branches vary:
            // translate, then scale and rotate about the bitmap centre.
            StickerTypeTransformIn.NONE -> {
                matrix.reset()
                // setTranslate replaces whatever the matrix held, so the post calls below stack on
                // a pure translation to the resting position.
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)

                // Pivot is the bitmap centre after translation, computed from the unscaled size.
                // With Int width and height, photo.width / 2 is integer division, so a 201 px wide
                // bitmap contributes 100, not 100.5. Example: translate (40, 20) on a 200x100
                // bitmap gives pivot (140, 70).
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                // The pivot is stored on the shared sticker data, so after this call
                // itemStickerData.pointRotate holds the centre for this frame's position.
                itemSticker.itemStickerData.pointRotate = pointRotate

                // Scaling about the translated centre keeps that centre fixed. Example: a 200 px
                // wide bitmap at x 40 with scale 0.5 spans x 90 to 190 around the pivot at 140.
                // Scaling about the origin instead would also move the sticker toward the origin.
                matrix.postScale(
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
                // Rotation is applied after scaling and about the same pivot, so the sticker spins
                // in place. Swapping these post calls would change the result only when the scale
                // is non-uniform.
                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Slides in from the left. The start point is one drawn width left of the resting
            // position. Example: resting (40, 20) with w = 100 gives the candidate start (-60,
            // 20).
            StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT -> {
                // Without an entry for this sticker id in hashMapObjectDataSticker, the branch
                // does nothing and the identity matrix is returned. An entry of another type would
                // make the cast below throw a ClassCastException.
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    // makePointStart on the per-sticker ObjectDataTransformCommon receives the
                    // offset point and yields the start point passed to move, so the start comes
                    // from that stored object rather than from this offset alone.
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon).makePointStart(
                            pointTranslate.x - w,
                            pointTranslate.y
                        )
                    // move takes the frame index, frameStart and totalFrame together with the
                    // start point, the resting pointTranslate and the interpolator. It returns the
                    // top-left corner to use for this frame.
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    // The moving branches use the same translate, scale and rotate steps as NONE,
                    // but at the animated point. The pivot therefore travels with the sticker.
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    // The pivot follows the moving point. Example: point (-60, 20) on a 200x100
                    // bitmap gives pivot (40, 70).
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Slides in from the right. Example: resting (40, 20) with w = 100 gives the candidate
            // start (140, 20).
            StickerTypeTransformIn.MOVE_RIGHT_TO_LEFT -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    // The offset is +w here instead of -w. Otherwise the lookup, cast and
                    // missing-id behaviour match MOVE_LEFT_TO_RIGHT.
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon).makePointStart(
                            pointTranslate.x + w,
                            pointTranslate.y
                        )
                    // Same call as in the left-to-right move. Only pointStart differs, so the
                    // duration and easing are shared across all directions.
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Drops in from above. Only y is offset, by one drawn height. Example: resting (40,
            // 20) with h = 50 gives the candidate start (40, -30).
            StickerTypeTransformIn.MOVE_TOP_TO_BOTTOM -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon).makePointStart(
                            pointTranslate.x,
                            pointTranslate.y - h
                        )
                    // x stays at pointTranslate.x along this path, because the start and end share
                    // the same x.
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Rises from below. Example: resting (40, 20) with h = 50 gives the candidate start
            // (40, 70).
            StickerTypeTransformIn.MOVE_BOTTOM_TO_TOP -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon).makePointStart(
                            pointTranslate.x,
                            pointTranslate.y + h
                        )
                    // The end point is the resting pointTranslate, as in every move branch. The
                    // sticker ends where NONE would draw it, provided move reaches its end value
                    // at the last frame.
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Diagonal entry from the upper left, with both axes offset. Example: resting (40,
            // 20), w = 100, h = 50 gives the candidate start (-60, -30).
            StickerTypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon)
                        .makePointStart(
                            pointTranslate.x - w,
                            pointTranslate.y - h
                        )

                    // Both coordinates are interpolated by the one move call. The path is a
                    // straight line only if move interpolates x and y with the same factor.
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Diagonal entry from the upper right. Example: resting (40, 20), w = 100, h = 50
            // gives the candidate start (140, -30).
            StickerTypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon)
                        .makePointStart(
                            pointTranslate.x + w,
                            pointTranslate.y - h
                        )

                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Diagonal entry from the lower left. Example: resting (40, 20), w = 100, h = 50 gives
            // the candidate start (-60, 70).
            StickerTypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon)
                        .makePointStart(
                            pointTranslate.x - w,
                            pointTranslate.y + h
                        )

                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Diagonal entry from the lower right. Example: resting (40, 20), w = 100, h = 50
            // gives the candidate start (140, 70).
            StickerTypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon)
                        .makePointStart(
                            pointTranslate.x + w,
                            pointTranslate.y + h
                        )

                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )
                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)
                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )
                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Left-to-right slide combined with growth. The start offset still uses w at the full
            // stored scale, even though the sticker is drawn much smaller at the start.
            StickerTypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon).makePointStart(
                            pointTranslate.x - w,
                            pointTranslate.y
                        )
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )

                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)

                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )

                    // Scale runs from 0.1 up to the stored scale on the same frames and curve as
                    // the move. Example: a stored scale of 0.5 gives 0.1 at the first frame and
                    // 0.5 at the end.
                    val scale = scale(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        0.1f,
                        itemSticker.itemStickerData.scale,
                        interpolator
                    )

                    itemSticker.itemStickerData.pointRotate = pointRotate
                    // The animated value replaces the stored scale on both axes, so the stored
                    // scale only appears as the end value.
                    matrix.postScale(
                        scale,
                        scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Right-to-left slide while shrinking from double size and fading in, all three driven
            // by one interpolator.
            StickerTypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                if (hashMapObjectDataSticker.contains(itemSticker.itemStickerData.id)) {
                    val pointStart = (hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon).makePointStart(
                            pointTranslate.x + w,
                            pointTranslate.y
                        )
                    val point = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        pointStart,
                        pointTranslate,
                        interpolator
                    )

                    matrix.reset()
                    matrix.setTranslate(point.x, point.y)

                    pointRotate = PointF(
                        point.x + photo.width / 2,
                        point.y + photo.height / 2
                    )

                    // Start scale is twice the stored scale. Example: stored 0.5 runs from 1.0
                    // down to 0.5.
                    val scale = scale(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        (itemSticker.itemStickerData.scale * 2),
                        itemSticker.itemStickerData.scale,
                        interpolator
                    )

                    // Alpha runs from 0 to the stored alpha through
                    // BaseCalculatorAnimation.getValue with the interpolator. toInt truncates, so
                    // a value of 127.9 becomes 127.
                    aphal = BaseCalculatorAnimation.getValue(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        0f,
                        itemSticker.itemStickerData.alpha.toFloat(),
                        interpolator
                    ).toInt()

                    itemSticker.itemStickerData.pointRotate = pointRotate
                    matrix.postScale(
                        scale,
                        scale,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }
            // Grows in place. There is no map lookup, so this and the other zoom, rotate and fade
            // types work for stickers without an entry in hashMapObjectDataSticker.
            StickerTypeTransformIn.ZOOM_IN -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                // Scale runs from 0.1 to the stored scale on both axes. The position stays fixed,
                // because scaling is about the centre.
                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0.1f,
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    scale,
                    scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )

                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Shrinks from double size to the stored scale while fading in.
            StickerTypeTransformIn.ZOOM_OUT -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    (itemSticker.itemStickerData.scale * 2),
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    scale,
                    scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )

                // Fades from 0 to the stored alpha. Unlike the getValue calls elsewhere, alpha is
                // given no interpolator, so the ease does not reach it through this call.
                aphal = alpha(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0f,
                    itemSticker.itemStickerData.alpha.toFloat()
                )


                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }
            // Only the vertical axis is animated. x keeps the stored scale while y grows from 0.1,
            // so the sticker unfolds top and bottom from its centre line.
            StickerTypeTransformIn.ZOOM_IN_VERTICAL -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0.1f,
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                // The first postScale argument is the x factor and the second the y factor.
                // Swapping them turns this into the horizontal variant.
                matrix.postScale(
                    itemSticker.itemStickerData.scale,
                    scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Only the horizontal axis is animated. y keeps the stored scale while x grows from
            // 0.1 to it.
            StickerTypeTransformIn.ZOOM_IN_HORIZONTAL -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0.1f,
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    scale,
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }
            // y shrinks from double the stored scale while x stays at the stored scale, with a
            // fade in from 0.
            StickerTypeTransformIn.ZOOM_OUT_VERTICAL -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    (itemSticker.itemStickerData.scale * 2),
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    itemSticker.itemStickerData.scale,
                    scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )

                // Same fade call as ZOOM_OUT, also without the interpolator.
                aphal = alpha(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0f,
                    itemSticker.itemStickerData.alpha.toFloat()
                )


                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }
            // x shrinks from double the stored scale while y stays at the stored scale, with a
            // fade in from 0.
            StickerTypeTransformIn.ZOOM_OUT_HORIZONTAL -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    (itemSticker.itemStickerData.scale * 2),
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    scale,
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )

                aphal = alpha(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0f,
                    itemSticker.itemStickerData.alpha.toFloat()
                )


                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Grows from 0.1 while turning one full revolution.
            StickerTypeTransformIn.MIX__ZOOM_IN__ROTATE_IN -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                // Angle runs from 0 to 360 degrees. It replaces the stored rotate, which this
                // branch never applies, so a sticker saved at 30 degrees rests at 360, that is 0,
                // at the end.
                val degree = rotate(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0f,
                    360f,
                    interpolator
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0.1f,
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                // Scale and rotation share one pivot, so the sticker grows and spins around a
                // fixed centre.
                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    scale,
                    scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
                matrix.postRotate(
                    degree,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }
            // Reverse spin from 360 to 0 degrees while shrinking from double size and fading in.
            StickerTypeTransformIn.MIX__ZOOM_OUT__ROTATE_OUT -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate = PointF(
                    pointTranslate.x + photo.width / 2,
                    pointTranslate.y + photo.height / 2
                )

                // The same interpolator shapes this rotation and the scale. The stored rotate is
                // also not applied in this branch.
                val degree = rotate(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    360f,
                    0f,
                    interpolator
                )

                val scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    (itemSticker.itemStickerData.scale * 2),
                    itemSticker.itemStickerData.scale,
                    interpolator
                )

                // Fades from 0 to the stored alpha, without the interpolator, as in the other
                // zoom-out branches.
                aphal = alpha(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0f,
                    itemSticker.itemStickerData.alpha.toFloat()
                )

                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(
                    scale,
                    scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
                matrix.postRotate(
                    degree,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Pure fade. Position, scale and rotation match NONE, and only the reported alpha
            // changes.
            StickerTypeTransformIn.ALPHA_ZERO_TO_SHOW -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x, pointTranslate.y)
                pointRotate =
                    PointF(
                        pointTranslate.x + photo.width / 2,
                        pointTranslate.y + photo.height / 2
                    )

                // Alpha goes from 0 to the stored alpha using the interpolator. Example: a stored
                // alpha of 255 at the curve midpoint gives about 127.
                aphal = BaseCalculatorAnimation.getValue(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    0f,
                    itemSticker.itemStickerData.alpha.toFloat(),
                    interpolator
                ).toInt()

                itemSticker.itemStickerData.pointRotate = pointRotate

                matrix.postScale(
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            else -> {}
        }
        // Runs after every branch, including else and the skipped move cases. Callers with an
        // onAlpha callback therefore get an alpha each call: the stored one unless a fading branch
        // set another.
        onAlpha?.invoke(aphal)


        // Returned matrix is new for each call, so the caller can keep or change it without
        // affecting later frames.
        return matrix
    }


}
