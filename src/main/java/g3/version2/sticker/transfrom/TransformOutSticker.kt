/*
 * Computes, for one video frame, the Android Matrix and the alpha used to draw a sticker during
 * its exit transform. getMatrix reads the sticker's stored translate, scale, rotation and alpha,
 * picks a branch by StickerTypeTransformOut, and hands the frame index, start frame, frame count
 * and a start and end value to the move, scale, rotate and alpha helpers. Every branch that builds
 * geometry writes a new pivot into itemSticker.itemStickerData.pointRotate, so each call changes
 * the sticker data as well as returning a matrix. The move branches also need an entry in
 * hashMapObjectDataSticker under the sticker id; without it they leave an identity matrix. The
 * alpha result reaches the caller only through the optional onAlpha callback, which runs once just
 * before the matrix is returned.
 */
package g3.version2.sticker.transfrom

import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker
import kotlin.math.abs

/**
 * Being a Kotlin object, a single instance serves every caller, so all stickers go through the
 * same getMatrix and read the same hashMapObjectDataSticker map.
 */
object TransformOutSticker:BaseTransform(){
    const val tag = "TransformOutSticker"

    /**
     * Builds a new matrix for one frame of the exit transform. indexFrame, frameStart and
     * totalFrame are passed unchanged to every helper call. ratio multiplies only the stored
     * translate, not the scale. ease only reaches the move helper, and onAlpha receives the final
     * alpha. itemSticker must already hold a bitmap.
     */
    fun getMatrix(
            stickerTypeTransformOut: StickerTypeTransformOut,
            indexFrame: Int,
            frameStart: Int,
            totalFrame: Int,
            ease:Ease? = null,
            onAlpha: ((alpha: Int) -> Unit)? = null,
            itemSticker:ItemSticker,
            ratio:Float
    ): Matrix {
        val matrix = Matrix()
        // The non-null assertion throws a NullPointerException when the sticker has no bitmap.
        // This happens before any branch runs, so the sticker data is not touched in that case.
        val bitmapPhoto= itemSticker.bitmapPhoto!!

        // This is the displayed width, bitmap width times stored scale: a 200 px bitmap at scale
        // 1.5 gives 300. The move branches use it as the offset to their targets. It is not
        // multiplied by ratio, while the translate is.
        val scaleWidth = bitmapPhoto.getWidth() * itemSticker.itemStickerData.scale
        val scaleHeight = bitmapPhoto.getHeight().toFloat() * itemSticker.itemStickerData.scale

        // This is a var because the move branches replace it with the result of move before the
        // pivot is computed. For example, a stored translate of (40, 20) with ratio 2 starts here
        // as (80, 40).
        var pointTranslate = PointF(itemSticker.itemStickerData.pointTranslate.x * ratio, itemSticker.itemStickerData.pointTranslate.y * ratio)
        val differenceWidth = abs(scaleWidth - bitmapPhoto!!.width)
        val differenceHeight = abs(scaleHeight - bitmapPhoto!!.height)


        // This starts as the stored alpha and keeps that value for NONE, for the else branch, and
        // for any move branch whose id is missing from hashMapObjectDataSticker.
        var iAlpha =itemSticker.itemStickerData.alpha

        // A null ease falls back to LINEAR. Only the move calls receive this interpolator; the
        // scale, rotate and alpha calls take no easing argument.
        val easingInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR)
        else EasingInterpolator(ease)
        // Any enum value not listed goes to the empty else branch. That leaves the matrix as
        // constructed, which is identity, and the alpha at its stored value.
        when (stickerTypeTransformOut) {

            // This is a static placement: the stored translate, scale and rotation are applied
            // unchanged, and iAlpha keeps the stored alpha.
            StickerTypeTransformOut.NONE -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                // The pivot is the translate plus half the unscaled bitmap size, using integer
                // division. A 200×100 bitmap at (80, 40) gives (180, 90), and a width of 201 still
                // adds only 100.
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                // The pivot is stored back on the sticker data, and the next two calls read it
                // from there. Each call to getMatrix overwrites it, so any other reader sees the
                // pivot from the last frame computed.
                itemSticker.itemStickerData.pointRotate = pointRotate
                // The order is translate, then scale about the pivot, then rotate about the pivot.
                // Because the post calls apply after the translate, scaling and rotation happen
                // around the sticker's translated unscaled centre rather than the canvas origin.
                matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
            }

            // This branch moves one displayed width to the right and fades from the stored alpha
            // to 0.
            StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT -> {

                // When the id has no entry, the whole branch is skipped. The returned matrix is
                // then identity and the alpha stays at its stored value.
                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    // The cast throws a ClassCastException if the stored entry is not an
                    // ObjectDataTransformCommon.
                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    // The argument given to makePointEnd is the start shifted right by scaleWidth.
                    // With start (80, 40) and scaleWidth 300, that argument is (380, 40).
                    val pointLeft = objectDataDisplay.makePointEnd(pointTranslate.x + scaleWidth, pointTranslate.y)

                    // The result of move replaces pointTranslate before the pivot is computed, so
                    // the pivot and the scale and rotation around it follow the moving sticker.
                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,pointLeft,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    // The alpha runs from the stored value toward 0f. It does not use
                    // easingInterpolator, so the fade can follow a different curve from the move.
                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }

            // This mirrors MOVE_LEFT_TO_RIGHT with the offset subtracted. Start (80, 40) with
            // scaleWidth 300 gives the argument (-220, 40).
            StickerTypeTransformOut.MOVE_RIGHT_TO_LEFT -> {


                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    // pointRIGHT, despite its name, holds a point one displayed width to the left
                    // of the start.
                    val pointRIGHT = objectDataDisplay.makePointEnd(pointTranslate.x - scaleWidth, pointTranslate.y)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointRIGHT,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }

            // The vertical offset uses scaleHeight. For a 100 px tall bitmap at scale 1.5 that is
            // 150, so start (80, 40) gives the argument (80, 190).
            StickerTypeTransformOut.MOVE_TOP_TO_BOTTOM -> {

                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    val pointBOTTOM = objectDataDisplay.makePointEnd(pointTranslate.x, pointTranslate.y + scaleHeight)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointBOTTOM,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }

            // The same height offset is subtracted, so start (80, 40) with scaleHeight 150 gives
            // the argument (80, -110).
            StickerTypeTransformOut.MOVE_BOTTOM_TO_TOP -> {

                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    val pointTOP = objectDataDisplay.makePointEnd(pointTranslate.x, pointTranslate.y - scaleHeight)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,pointTOP,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }

            // Both offsets are added. Start (80, 40) with 300 and 150 gives the argument (380,
            // 190).
            StickerTypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM -> {

                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    val pointEnd = objectDataDisplay.makePointEnd(pointTranslate.x + scaleWidth, pointTranslate.y + scaleHeight)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointEnd,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }
            // Width is subtracted and height is added, giving the argument (-220, 190) for start
            // (80, 40) with 300 and 150.
            StickerTypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM -> {
                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    val pointEnd = objectDataDisplay.makePointEnd(pointTranslate.x - scaleWidth, pointTranslate.y + scaleHeight)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointEnd,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }
            // Width is added and height is subtracted, giving the argument (380, -110) for start
            // (80, 40) with 300 and 150.
            StickerTypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP -> {
                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){
                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    val pointEnd = objectDataDisplay.makePointEnd(pointTranslate.x +scaleWidth, pointTranslate.y - scaleHeight)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointEnd,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

                }
            }
            // Apart from the signs of its offsets, this branch builds the matrix and alpha exactly
            // as the other move branches do.
            StickerTypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP -> {
                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){
                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    // The target is offset by minus width and minus height, which is left and up.
                    val pointEnd = objectDataDisplay.makePointEnd(pointTranslate.x - scaleWidth, pointTranslate.y - scaleHeight)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointEnd,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)
                }
            }

            // The translate stays fixed and only the uniform scale changes. It goes from the
            // stored scale to an absolute 0.1, whatever the stored scale is, so 1.5 heads toward
            // 0.1 and 0.05 heads up toward 0.1.
            StickerTypeTransformOut.ZOOM_IN -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                // The scale helper receives no easing interpolator, unlike move.
                val scale = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,0.1f)
                matrix.postScale(scale,scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)


            }

            // The end scale is relative, twice the stored value: a stored 1.5 heads toward 3.0.
            // The fade to 0 runs alongside it.
            StickerTypeTransformOut.ZOOM_OUT -> {

                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x  + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                val scale = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,itemSticker.itemStickerData.scale * 2)
                matrix.postScale(scale,scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate, itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

            }

            // Only the y scale is animated, toward 0.1. The x scale stays at the stored value, so
            // the sticker flattens vertically about the pivot.
            StickerTypeTransformOut.ZOOM_IN_VERTICAL -> {

                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                val scaleVertical = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,0.1f)
                matrix.postScale(itemSticker.itemStickerData.scale,scaleVertical,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)
            }
            // This is the horizontal twin of ZOOM_IN_VERTICAL. The x scale goes toward 0.1 and the
            // y scale stays at the stored value.
            StickerTypeTransformOut.ZOOM_IN_HORIZONTAL -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                val scaleHorizontal = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,0.1f)
                matrix.postScale(scaleHorizontal , itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

            }
            // Only the y scale grows, toward twice the stored scale; for example, 1.5 heads toward
            // 3.0 while x stays at 1.5.
            StickerTypeTransformOut.ZOOM_OUT_VERTICAL -> {

                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                val scaleVertical = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,itemSticker.itemStickerData.scale * 2)
                matrix.postScale(itemSticker.itemStickerData.scale,scaleVertical,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)


            }
            // Only the x scale grows, toward twice the stored scale, while y stays at the stored
            // scale.
            StickerTypeTransformOut.ZOOM_OUT_HORIZONTAL -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                val scaleHorizontal = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,itemSticker.itemStickerData.scale * 2)
                matrix.postScale(scaleHorizontal,itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)


            }

            // The rotation runs from 0 to 360 degrees and replaces the stored rotation instead of
            // adding to it, so a sticker saved at 30 degrees is drawn from 0 here. The scale
            // shrinks toward 0.1 at the same time.
            StickerTypeTransformOut.MIX__ZOOM_IN__ROTATE_IN -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                var angleRotate = rotate(indexFrame,frameStart,totalFrame,0f,360f)
                val scale = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,0.1f)
                matrix.postScale(scale,scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(angleRotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)

            }

            // The scale grows toward twice the stored value while the angle runs from 360 down to
            // 0. The stored rotation is again ignored.
            StickerTypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT -> {

                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate

                val scale = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,itemSticker.itemStickerData.scale * 2)
                matrix.postScale(scale,scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)

                // The rotation is added after the scale, so both share the same pivot at the
                // sticker's unscaled centre.
                val angleRotate = rotate(indexFrame,frameStart,totalFrame,360f,0f)
                matrix.postRotate(angleRotate, itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)


            }

            // The move goes one displayed width to the right and shrinks to 0.1 at the same time.
            StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> {


                // This branch uses the same id guard as the plain moves, so a missing entry also
                // skips the zoom and the fade.
                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    // This uses the same right target as MOVE_LEFT_TO_RIGHT.
                    val pointRIGHT = objectDataDisplay.makePointEnd(pointTranslate.x + scaleWidth, pointTranslate.y)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointRIGHT,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    // The scale shrinks toward 0.1 around the pivot of the moved position, so the
                    // shrink and the move happen in the same frame.
                    val scale = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,0.1f)
                    matrix.postScale(scale,scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)


                }


            }
            // The move goes one displayed width to the left while growing to twice the stored
            // scale.
            StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {

                // This combines the left move of MOVE_RIGHT_TO_LEFT with the scale growth of
                // ZOOM_OUT, both under the same id guard.
                if(hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id)){

                    val objectDataDisplay = hashMapObjectDataSticker[itemSticker.itemStickerData.id] as ObjectDataTransformCommon
                    val pointRIGHT = objectDataDisplay.makePointEnd(pointTranslate.x - scaleWidth, pointTranslate.y)

                    pointTranslate = move(indexFrame,frameStart,totalFrame,pointTranslate,
                        pointRIGHT,easingInterpolator)

                    matrix.reset()
                    matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                    val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                    itemSticker.itemStickerData.pointRotate = pointRotate

                    // The scale goes toward twice the stored value, around the pivot already
                    // shifted by the move.
                    val scale = scale(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.scale,itemSticker.itemStickerData.scale * 2)
                    matrix.postScale(scale,scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                    iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)


                }
            }

            // The geometry is identical to NONE, with no helper affecting position, scale or
            // rotation. Only the alpha changes, from the stored value toward 0f.
            StickerTypeTransformOut.ALPHA_ZERO_TO_SHOW -> {
                matrix.reset()
                matrix.setTranslate(pointTranslate.x,pointTranslate.y)
                val pointRotate  = PointF(pointTranslate.x + bitmapPhoto!!.width/2,pointTranslate.y + bitmapPhoto!!.height/2)
                itemSticker.itemStickerData.pointRotate = pointRotate
                matrix.postScale(itemSticker.itemStickerData.scale, itemSticker.itemStickerData.scale,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                matrix.postRotate(itemSticker.itemStickerData.rotate,itemSticker.itemStickerData.pointRotate.x,itemSticker.itemStickerData.pointRotate.y)
                iAlpha = alpha(indexFrame,frameStart,totalFrame,itemSticker.itemStickerData.alpha.toFloat(),0f)
            }

            else -> {}

        }

        // The callback runs once per call, after whichever branch ran, and receives either the
        // computed alpha or the untouched stored alpha. A null callback means the alpha is simply
        // dropped.
        if (onAlpha != null) {onAlpha.invoke(iAlpha) }

        // Each call returns a freshly constructed Matrix, so callers may keep or modify it without
        // affecting later frames.
        return matrix
    }
}
