/*
 * Builds the per-frame Android Matrix that places, scales and rotates a sticker bitmap for one
 * combo animation type, and reports the alpha to use for that frame. getMatrix reads the sticker's
 * stored translate (multiplied by ratio), scale, rotate and alpha. For most types it then lays a
 * short path into the sticker's ObjectDataTransformCommon from hashMapObjectDataSticker and asks
 * the inherited move, rotate or scale helpers for the value at the current frame. Each branch that
 * runs sets a translate first, then scales and rotates around a pivot that it also writes back to
 * itemStickerData.pointRotate, so every call changes the sticker data. Wobble points are shared
 * object state that persists across calls until a NONE frame clears them.
 */
package g3.version2.sticker.transfrom

import android.graphics.Matrix
import android.graphics.PointF
import android.util.Log

import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.version2.sticker.transfrom.StickerTypeTransformCombo.*
import g3.videoeditor.Video
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import java.util.ArrayList

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Singleton; wobble points are kept per sticker id in hashMapPointWobble and rolled again when
 * that sticker's translate changes or after a NONE frame clears them.
 */
object TransformComboSticker : BaseTransform() {
    /**
     * Log tag used only by the SWING branch's debug line.
     */
    const val tag = "TransformComboSticker"
    /**
     * Scratch list that wobble path points are filled into before being copied for one sticker.
     */
    private val listPointWobble = ArrayList<PointF>()

    /**
     * Wobble points per sticker id, with the translate they were built from, kept across frames
     * so the wobble path stays the same between calls instead of being re-randomised each frame.
     */
    private val hashMapPointWobble = HashMap<String, Pair<PointF, ArrayList<PointF>>>()

    /**
     * Empties both the scratch list and the whole per-id map, so a NONE frame for any one sticker
     * makes every sticker's wobble path be rolled again on its next WOBBLE frame.
     */
    private fun clearListPointWobble() {
        listPointWobble.clear()
        hashMapPointWobble.clear()
    }

    /**
     * Appends points to listPointWobble without clearing it first, so the caller must clear it.
     * Each point scales the translate's x and y by separate random factors in [0.1, 2.0). For a
     * translate of (200, 100), x falls in [20, 400) and y in [10, 200), so the points scatter
     * relative to the origin rather than around the sticker.
     */
    private fun initListPointWobble(pointCurrent : PointF) {
        // The range 0..10 is inclusive, so exactly 11 points are added on each call.
        for (i in 0..10) {
            val x = pointCurrent.x * randomFloatNumberInRange(0.1f, 2.0f)
            val y = pointCurrent.y * randomFloatNumberInRange(0.1f, 2.0f)
            val pointFEnd = PointF(x, y)
            listPointWobble.add(pointFEnd)
        }
    }

    /**
     * Returns a value in [min, max), because Random.nextFloat is in [0, 1) and is stretched over
     * the width of the range.
     */
    private fun randomFloatNumberInRange(min: Float, max: Float): Float {
        // require throws IllegalArgumentException when min is equal to or greater than max. The
        // only caller passes 0.1 and 2.0, so it does not trigger here.
        require(min < max) { "min value must less than max value" }
        // For example, with min 0.1, max 2.0 and nextFloat 0.5, the result is 0.1 + 0.5 * 1.9 =
        // 1.05.
        return min + Random.nextFloat() * (max - min)
    }


    /**
     * Returns a new matrix for frame indexFrame of an effect starting at frameStart, and calls
     * onAlpha once with that frame's alpha. speed is the length of one animation cycle in frames.
     * ratio converts the stored translate into the current drawing size. ease picks the
     * interpolator for the branches that do not fix their own.
     */
    fun getMatrix(
        stickerTypeTransformCombo: StickerTypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        speed: Int = 30,
        ease: Ease? = null,
        onAlpha: ((Int) -> Unit)? = null,
        itemSticker: ItemSticker,
        ratio: Float
    ): Matrix {

        // A new Matrix is the identity. Any branch that is skipped (for example, when the sticker
        // id is not in hashMapObjectDataSticker, or path1 is null) therefore returns it unchanged,
        // and pointRotate is not updated.
        val matrix = Matrix()
        var pointFEnd: PointF
        var pointFStart: PointF
        // The !! throws NullPointerException when the sticker has no bitmap, so a bitmap must be
        // loaded before this is called.
        val bitmapRoot = itemSticker.bitmapPhoto!!
        // width and height are the on-screen size after the sticker's scale. They set the travel
        // distances for JIGGLE, JUMP and the two scroll types.
        val width: Float = bitmapRoot.width * itemSticker.itemStickerData.scale
        val height: Float = bitmapRoot.height * itemSticker.itemStickerData.scale
        // The stored translate is multiplied by ratio. For example, (50, 40) with ratio 2 gives
        // (100, 80). That value is the resting position for every type and the key that decides
        // whether wobble points are rolled again.
        val pointTranslateUpdate = PointF(
            itemSticker.itemStickerData.pointTranslate.x * ratio,
            itemSticker.itemStickerData.pointTranslate.y * ratio
        )

        // Video frame size. The scroll types use it to start the sticker just past the bottom or
        // right edge.
        val x = Video.widthHeightVideo.width
        val y = Video.widthHeightVideo.height

        // Starts as the stored alpha. Only the FLASH branch replaces it before it is handed to
        // onAlpha.
        var alpha = itemSticker.itemStickerData.alpha
        val rotate = itemSticker.itemStickerData.rotate
        // When ease is null, the default is linear. JUMP, PULSE and FLASH ignore this and build
        // their own fixed easings.
        val interpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)
        // Any type not listed falls to the empty else, which returns the identity matrix and
        // leaves pointRotate and the wobble state untouched.
        when (stickerTypeTransformCombo) {
            // Static placement with no animation: translate, scale about the centre, then apply
            // the sticker's own rotation.
            NONE -> {
                // Runs on every NONE frame and wipes wobble points for all stickers, not just this
                // one.
                clearListPointWobble()
                matrix.reset()
                matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                //update point rotate
                val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                // The pivot is the translate plus half the unscaled bitmap size, so it is the
                // bitmap's centre before scaling. The halves use integer division: for translate
                // (100, 200) and an 81x60 bitmap, the pivot is (140, 230).
                itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

                // Scaling about the centre keeps the sticker's middle fixed, so changing scale
                // does not shift it away from its translate.
                matrix.postScale(
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )

                // Rotation is applied last, so it turns the already scaled image around the same
                // centre.
                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Rocks the sticker back and forth around the bottom edge of its unscaled bitmap. The
            // angle comes from move instead of the sticker's stored rotate.
            WIPER -> {
                // The object data for this id must already be in the inherited map; otherwise this
                // type yields the identity matrix.
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    // The cast throws ClassCastException if the map holds a different object type
                    // for this id.
                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    matrix.reset()
                    // The path's y runs from -20 to 20, and the y of move's result is later used
                    // as an angle in degrees.
                    pointFStart = PointF(0f, -20f)
                    pointFEnd = PointF(0f, 20f)

                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        // close adds a segment back to the start point, so the path goes out and
                        // returns within one cycle.
                        close()

                        // Integer division snaps to the first frame of the current cycle. With
                        // frameStart 10, indexFrame 75 and speed 30: 65 / 30 = 2, times 30 is 60,
                        // plus 10 gives 70.
                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                        // move, inherited from BaseTransform, is given the frame, the cycle start,
                        // the cycle length, this path and the interpolator. Only the y of the
                        // point it returns is used here.
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)
                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                        // The pivot y adds another half height on top of the centre, which puts it
                        // at the bitmap's bottom edge. For a bitmap 60 high at translate y 200,
                        // that is 260.
                        matrix.postRotate(
                            sizePointF.y,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y + (bitmapRoot.height / 2)
                        )

                        // Unlike NONE, the scale comes after the rotation here, so the rocked
                        // image is then scaled about the centre.
                        matrix.postScale(
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                }
            }
            // Moves the sticker between its translate and a point 10% of its height away, in the
            // direction set by its rotate.
            JIGGLE -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    matrix.reset()

                    // The offset turns with the sticker's rotation: sin gives x and cos is
                    // subtracted from y. With height 200 and rotate 0, the end point is 20 px
                    // straight up. With rotate 90, it is 20 px to the right.
                    val pointXAddWithRotate = (height * 0.1f * sin(Math.toRadians(rotate.toDouble()))).toFloat()
                    val pointYAddWithRotate = (height * 0.1f * cos(Math.toRadians(rotate.toDouble()))).toFloat()
                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon

                    // The start and end points are passed through makePointStart and makePointEnd
                    // on the object data before the path is built from them.
                    pointFStart = objectDataSticker.makePointStart(pointTranslateUpdate.x, pointTranslateUpdate.y)
                    pointFEnd = objectDataSticker.makePointEnd(
                        (pointTranslateUpdate.x + pointXAddWithRotate),
                        (pointTranslateUpdate.y - pointYAddWithRotate)
                    )

                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        close()

                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)
                        // Here the point from move is the translate itself, so the sticker travels
                        // along the path. The pivot then follows it.
                        matrix.setTranslate(sizePointF.x, sizePointF.y)
                        //update point rotate
                        val xRotate: Float = sizePointF.x + (bitmapRoot.width / 2)
                        val yRotate: Float = sizePointF.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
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
            }

            // Slides the sticker up across the whole frame, from just below the bottom edge to its
            // full scaled height above the top.
            SCROLL_UP -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    matrix.reset()

                    //scrolled - up
                    pointFStart = objectDataSticker.makePointStart(pointTranslateUpdate.x, y.toFloat())
                    // The start point uses the video height as y (just below the frame). The end
                    // uses -height, so the scaled sticker ends fully above the top.
                    pointFEnd = objectDataSticker.makePointEnd(pointTranslateUpdate.x, -height)

                    matrix.reset()
                    // This checks absolute frame 0 rather than frameStart, and puts the sticker at
                    // the off-screen start point.
                    if (indexFrame == 0) {
                        matrix.setTranslate(pointFStart.x, pointFStart.y)
                        //update point rotate
                        val xRotate: Float = pointFStart.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointFStart.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                    } else if (indexFrame == totalFrame) {
                        // On the frame equal to totalFrame, the sticker is shown at its resting
                        // translate instead of on the path.
                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                    } else {
                        // No close is added here, so the path is a single one-way segment from
                        // start to end.
                        objectDataSticker.path1?.apply {
                            moveTo(pointFStart.x, pointFStart.y)
                            lineTo(pointFEnd.x, pointFEnd.y)

                            val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                            val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)
                            matrix.setTranslate(sizePointF.x, sizePointF.y)
                            //update point rotate
                            val xRotate: Float = sizePointF.x + (bitmapRoot.width / 2)
                            val yRotate: Float = sizePointF.y + (bitmapRoot.height / 2)
                            itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                        }
                    }
                    // Scale and rotation run after whichever of the three cases set the translate
                    // and pivot, so all of them share the same finish.
                    matrix.postScale(
                        itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,
                        itemSticker.itemStickerData.pointRotate.x, itemSticker.itemStickerData.pointRotate.y
                    )
                    matrix.postRotate(
                        itemSticker.itemStickerData.rotate,
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    )
                }
            }

            // Slides the sticker from just past the right edge of the frame to its full scaled
            // width off the left edge.
            SCROLL_LEFT -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    matrix.reset()

                    // The start x is the video width (right edge). The end x is -width, so the
                    // scaled sticker is fully off the left side.
                    pointFStart = objectDataSticker.makePointStart(x.toFloat(), pointTranslateUpdate.y)
                    pointFEnd = objectDataSticker.makePointEnd(-width, pointTranslateUpdate.y)
                    // Same three cases as SCROLL_UP: the start point at frame 0, the resting
                    // translate at totalFrame, and the path in between.
                    if (indexFrame == 0) {
                        matrix.setTranslate(pointFStart.x, pointFStart.y)
                        //update point rotate
                        val xRotate: Float = pointFStart.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointFStart.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                    } else if (indexFrame == totalFrame) {
                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                    } else {
                        objectDataSticker.path1?.apply {
                            moveTo(pointFStart.x, pointFStart.y)
                            lineTo(pointFEnd.x, pointFEnd.y)

                            val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                            val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)
                            matrix.setTranslate(sizePointF.x, sizePointF.y)
                            //update point rotate
                            val xRotate: Float = sizePointF.x + (bitmapRoot.width / 2)
                            val yRotate: Float = sizePointF.y + (bitmapRoot.height / 2)
                            itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                        }
                    }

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

            // Spins the sticker about its centre. It needs no object data, so it runs even when
            // the id is not in the map.
            ROTATE -> {
                matrix.reset()

                val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                // Logs once per frame.
                Log.d("TTTT", "newStartFrame = $newStartFrame")

                // The inherited rotate helper is given the cycle and the range 0 to 360. Its
                // result replaces the sticker's stored rotate for this frame.
                val sizeRotate = rotate(indexFrame, newStartFrame, speed, 0f, 360f)

                matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                //update point rotate
                val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

                matrix.postScale(
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.scale,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )

                // The spin angle is applied last, around the centre pivot set above.
                matrix.postRotate(
                    sizeRotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }

            // Flips the sticker horizontally by changing only the x scale through four phases. The
            // y scale stays at the sticker's scale.
            FLIP -> {
                matrix.reset()

                val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                // This is the number of whole cycles since frameStart. For speed 30 and indexFrame
                // - frameStart = 95, it is 3, and newStartFrame is frameStart + 90.
                val valueIndexLoop = (indexFrame - frameStart) / speed


                matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                //update point rotate
                val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)



                // The phases are: 0 shrinks x from scale to 0; 1 grows it back, mirrored; 2
                // shrinks the mirrored image; 3 grows it unmirrored. A full turn over and back
                // therefore takes 4 * speed frames. When indexFrame is speed or more frames before
                // frameStart, the remainder is negative, no phase matches, and only translate and
                // rotation apply.
                when (valueIndexLoop % 4) {
                    0 -> {
                        val sizeScale = scale(indexFrame, newStartFrame, speed, itemSticker.itemStickerData.scale, 0f)
                        matrix.postScale(
                            sizeScale,
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                    1 -> {
                        // The negative factor mirrors the image, so during phases 1 and 2 the
                        // sticker's back side is shown.
                        val sizeScale = scale(indexFrame, newStartFrame, speed, 0f, itemSticker.itemStickerData.scale)
                        matrix.postScale(
                            sizeScale * (-1),
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                    2 -> {
                        val sizeScale = scale(indexFrame, newStartFrame, speed, itemSticker.itemStickerData.scale, 0f)
                        matrix.postScale(
                            sizeScale * (-1),
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                    3 -> {
                        val sizeScale = scale(indexFrame, newStartFrame, speed, 0f, itemSticker.itemStickerData.scale)
                        matrix.postScale(
                            sizeScale,
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                }
                matrix.postRotate(
                    itemSticker.itemStickerData.rotate,
                    itemSticker.itemStickerData.pointRotate.x,
                    itemSticker.itemStickerData.pointRotate.y
                )
            }
            // Bounces the sticker up by 80% of its scaled height along a closed path, using a
            // fixed elastic easing.
            JUMP -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    matrix.reset()

                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    pointFStart = objectDataSticker.makePointStart(pointTranslateUpdate.x, pointTranslateUpdate.y)
                    // For a scaled height of 150, the end point is 120 px above the translate.
                    pointFEnd = objectDataSticker.makePointEnd(pointTranslateUpdate.x, pointTranslateUpdate.y - 0.8f * height)
                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        close()

                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed

                        // The elastic easing is fixed here, so the ease argument has no effect on
                        // JUMP.
                        val intperpolator = EasingInterpolator(Ease.ELASTIC_IN_OUT)
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, intperpolator)
                        matrix.setTranslate(sizePointF.x, sizePointF.y)
                        //update point rotate
                        val xRotate: Float = sizePointF.x + (bitmapRoot.width / 2)
                        val yRotate: Float = sizePointF.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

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
            }

            // Moves the sticker along a path through 11 random points derived from its translate.
            WOBBLE -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    matrix.reset()


                    // Each sticker keeps its own points, rolled again when its translate changes.
                    val wobble = hashMapPointWobble[itemSticker.itemStickerData.id]
                    // PointF compares x and y, so any change of translate or ratio rolls new
                    // points. An unchanged position keeps the same path from frame to frame.
                    if (wobble == null || wobble.first != pointTranslateUpdate)
                    {
                        // initListPointWobble only appends, so the scratch list must be cleared
                        // first or old points would pile up.
                        listPointWobble.clear()
                        initListPointWobble(pointTranslateUpdate)
                        // The list is copied because listPointWobble is reused for the next
                        // sticker. Without the copy, every id would point at the same changing
                        // list.
                        hashMapPointWobble[itemSticker.itemStickerData.id] = Pair(
                            PointF(pointTranslateUpdate.x, pointTranslateUpdate.y),
                            ArrayList(listPointWobble)
                        )
                    }
                    // The !! cannot fail here, because the entry was either present already or was
                    // put in just above.
                    val listPoint = hashMapPointWobble[itemSticker.itemStickerData.id]!!.second

                    objectDataSticker.path1?.apply {
                        // The path starts at the first point and joins the other 10 with lines. It
                        // is not closed.
                        moveTo(listPoint[0].x, listPoint[0].y)
                        for (i in 1 until listPoint.size) {
                            lineTo(listPoint[i].x, listPoint[i].y)
                        }

                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                        // As in JIGGLE, the point from move becomes the translate, and the pivot
                        // follows it.
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)
                        matrix.setTranslate(sizePointF.x, sizePointF.y)
                        //update point rotate
                        val xRotate: Float = sizePointF.x + (bitmapRoot.width / 2)
                        val yRotate: Float = sizePointF.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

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

            }

            // Pulses the sticker's size between 70% and 130% of its scale, using a fixed elastic
            // easing.
            PULSE -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    matrix.reset()

                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    // The path points here are scale factors, not positions. For scale 1.0, the
                    // path runs from (0.7, 0.7) to (1.3, 1.3) and back.
                    pointFStart =
                        objectDataSticker.makePointStart(
                            itemSticker.itemStickerData.scale * 0.7f,
                            itemSticker.itemStickerData.scale * 0.7f
                        )
                    pointFEnd =
                        objectDataSticker.makePointEnd(
                            itemSticker.itemStickerData.scale * 1.3f,
                            itemSticker.itemStickerData.scale * 1.3f
                        )

                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        close()
                        // Only this branch guards speed 0. In that case every frame uses
                        // frameStart as the cycle start.
                        val valueIndex = if (speed == 0) {
                            0
                        } else ((indexFrame - frameStart) / speed)

                        val newStartFrame = frameStart + valueIndex * speed
                        val intperpolator = EasingInterpolator(Ease.ELASTIC_IN_OUT)
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, intperpolator)
                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)
                        // The point from move is used as the x and y scale, so the size changes
                        // while the sticker stays at its translate.
                        matrix.postScale(
                            sizePointF.x, sizePointF.y,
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
            }

            // Fades the sticker's alpha from 0 up to its stored alpha and back, through onAlpha.
            // Position, scale and rotation stay as in NONE.
            FLASH -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    matrix.reset()

                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    pointFStart =
                        objectDataSticker.makePointStart(0f, 0f)
                    // The path runs from 0 to the stored alpha on both axes. For alpha 255, it
                    // runs from (0, 0) to (255, 255).
                    pointFEnd =
                        objectDataSticker.makePointEnd(
                            itemSticker.itemStickerData.alpha.toFloat(),
                            itemSticker.itemStickerData.alpha.toFloat()
                        )

                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        close()

                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                        val intperpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, intperpolator)

                        // The x of move's result is truncated to Int and reported through onAlpha.
                        // The stored alpha on the sticker is not changed.
                        alpha = sizePointF.x.toInt()

                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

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
            }

            // Rocks the sticker about its centre by an angle from move, added on top of its stored
            // rotate.
            SHAKE_1 -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    matrix.reset()

                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    // The path y runs from 20 to -20, the reverse direction from WIPER and SWING.
                    pointFStart = objectDataSticker.makePointStart(0f, 20f)
                    pointFEnd = objectDataSticker.makePointEnd(0f, -20f)

                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        close()

                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)
                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

                        // The shake angle is added to the stored rotate. It is applied before the
                        // scale, so scaling then happens about the same centre.
                        matrix.postRotate(
                            sizePointF.y + rotate,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )

                        matrix.postScale(
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                }
            }


            // Rocks the sticker around the top edge of its unscaled bitmap, using an angle from
            // move in place of its stored rotate.
            SWING -> {
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)) {
                    matrix.reset()

                    val objectDataSticker =
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    pointFStart = objectDataSticker.makePointStart(0f, -20f)
                    pointFEnd = objectDataSticker.makePointEnd(0f, 20f)

                    objectDataSticker.path1?.apply {
                        moveTo(pointFStart.x, pointFStart.y)
                        lineTo(pointFEnd.x, pointFEnd.y)
                        close()

                        val newStartFrame = frameStart + (indexFrame - frameStart) / speed * speed
                        val sizePointF = move(indexFrame, newStartFrame, speed, this, interpolator)

                        matrix.setTranslate(pointTranslateUpdate.x, pointTranslateUpdate.y)
                        //update point rotate
                        val xRotate: Float = pointTranslateUpdate.x + (bitmapRoot.width / 2)
                        val yRotate: Float = pointTranslateUpdate.y + (bitmapRoot.height / 2)
                        itemSticker.itemStickerData.pointRotate = PointF(xRotate, yRotate)

                        // Logs every SWING frame.
                        Log.d(tag, "SWING: pointRotate.x = ${sizePointF.x} , pointRotate.y = ${sizePointF.y}")

                        // Taking half the height off the centre puts the pivot at translate y, the
                        // top edge. For translate y 200, the sticker swings from y 200.
                        matrix.postRotate(
                            sizePointF.y,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y - (bitmapRoot.height / 2)
                        )


                        matrix.postScale(
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.scale,
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        )
                    }
                }
            }

            else -> {}
        }

        // Runs for every type, including NONE and any unlisted type. It passes the stored alpha
        // unless FLASH replaced it.
        onAlpha?.invoke(alpha)
        // The caller gets a fresh matrix each call. No matrix state is kept between frames.
        return matrix
    }


}
