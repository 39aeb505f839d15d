/*
 * Builds the matrix for a split transition in which two halves of a photo slide in from opposite
 * edges, then shrink to nothing. When the object data holds the animation bitmap and both halves,
 * getMatrix clears the animation canvas, places each half at its eased position for the frame,
 * scales both down during the closing stretch, draws them onto that canvas and passes the
 * animation bitmap to onApplyBitmapChange. Otherwise it reports null and places the photo itself.
 * Either way, the returned matrix translates the drawn bitmap and scales it to fit the canvas
 * about its centre.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap

object TransformComboBisect2 : BaseTransform() {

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
        onAlpha: ((Int) -> Unit?)? = null,
        onApplyBitmapChange: ((bitmapNew: Bitmap?) -> Unit?)? = null
    ): Matrix {
        val matrix = Matrix()
        // A null itemPhoto throws here; an id missing from the passed map yields an identity
        // matrix with no callbacks.
        val idPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idPhoto)) {
            return matrix
        }
        val point = moveNone(bitmap, canvas)
        val scale = minOf(
            canvas.width.toFloat() / bitmap.width,
            canvas.height.toFloat() / bitmap.height
        )

        // The entry is read from TransformCombo.hashMapObjectPhotosData, not from the map passed
        // in, and the cast throws for any other kind of object data.
        val objectPhoto = TransformCombo.hashMapObjectPhotosData[idPhoto] as ObjectDataTransformCommonLeftRight

        val centerX = bitmap.width / 2

        val bitmapLeft = objectPhoto.bitmapLeft
        val bitmapRight = objectPhoto.bitmapRight

        //time paddingPreview
        val timePaddingContent = ((totalFrame / 100f) * 50).toInt()
        val currentDurationFade = (totalFrame / 100f) * 30f

        val frameStartTimeFade = frameStart + timePaddingContent
        // The slide-in ends at half of totalFrame, and the zoom-out starts 30% before that, at
        // 20%. With frameStart 100 and totalFrame 60, the slide-in runs from 100 to 130 and the
        // zoom-out from 112 to 160, so the two overlap from 112 to 130.
        val frameEndTimeFade = frameStartTimeFade - currentDurationFade.toInt()

        val timePaddingContentEnd = frameStart + totalFrame

        val bitmapAnim = objectPhoto.bitmapAnim


        var pointAnimation: PointF? = null
        if (bitmapAnim != null && bitmapLeft != null && bitmapRight != null) {
            val canvasAnim = objectPhoto.canvasAnim

            if (canvasAnim != null) {
                pointAnimation = moveNone(bitmapAnim, canvasAnim)
            }

            // This throws when canvasAnim is null, since pointAnimation is then never set.
            pointAnimation!!


            var matrixLeft = objectPhoto.matrixLeft1
            var matrixRight = objectPhoto.matrixRight1

            if (matrixLeft != null && matrixRight != null) {
                // The zero check skips the slide when half of totalFrame truncates to 0, leaving
                // both halves at rest.
                if (frameStart <= indexFrame && indexFrame <= frameStartTimeFade && timePaddingContent != 0) {
                    objectPhoto.clearCanvas(canvasAnim)
                    val easeIn = EasingInterpolator(Ease.EASE_OUT_EXPO)
                    val timeItem =
                        (timePaddingContent.toFloat() * 1f).toInt()

                    // The left half's start is built from y = its own height and the right half's
                    // from y = minus that height; both end at the resting y.
                    val startPoint = objectPhoto.makePointStart(
                        (pointAnimation!!.x), (bitmapLeft.height) * 1f
                    )

                    val endPoint = objectPhoto.makePointEnd(
                        (pointAnimation.x), (pointAnimation.y)
                    )

                    val pointLeft = move(
                        indexFrame, frameStart, timeItem,
                        startPoint, endPoint, easeIn
                    )
                    // postTranslate composes onto whatever matrixLeft1 and matrixRight1 already
                    // hold; neither matrix is reset in this method.
                    matrixLeft.postTranslate(pointLeft.x, pointLeft.y)

                    val startPointRight = objectPhoto.makePointStart(
                        (centerX * 1f), -bitmapLeft.height.toFloat()
                    )

                    val endPointRight = objectPhoto.makePointEnd(
                        (centerX * 1f), (pointAnimation.y)
                    )

                    val pointRight =
                        move(indexFrame, frameStart, timeItem, startPointRight, endPointRight, easeIn)

                    matrixRight.postTranslate(pointRight.x, pointRight.y)
                } else {
                    // Outside the slide, both halves sit at rest, with the right one offset by
                    // half the source bitmap width.
                    objectPhoto.clearCanvas(canvasAnim)
                    matrixLeft.postTranslate(pointAnimation.x, pointAnimation.y)
                    matrixRight.postTranslate(
                        (centerX * 1f),
                        (pointAnimation.y)
                    )
                }


                if (frameEndTimeFade <= indexFrame && indexFrame <= timePaddingContentEnd) {
                    val centerXZoom = bitmapAnim.width / 2
                    val centerYZoom = bitmapAnim.height / 2
                    // The scale runs from 1 at frameEndTimeFade to 0 at the effect's last frame,
                    // so both halves vanish by the end.
                    val zoomCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameEndTimeFade, timePaddingContentEnd,
                        1f,
                        0f,
                        EasingInterpolator(Ease.EASE_IN_EXPO)
                    )
                    // The scale is applied after the translation, so the pivot is the centre of
                    // the animation bitmap in canvasAnim coordinates.
                    matrixLeft.postScale(
                        zoomCurrent,
                        zoomCurrent,
                        centerXZoom.toFloat(),
                        centerYZoom.toFloat()
                    )

                    matrixRight.postScale(
                        zoomCurrent,
                        zoomCurrent,
                        centerXZoom.toFloat(),
                        centerYZoom.toFloat()
                    )

                }


                if (canvasAnim != null) {
                    // The left half is drawn first, so the right half covers it where they
                    // overlap.
                    canvasAnim.drawBitmap(
                        bitmapLeft,
                        matrixLeft,
                        objectPhoto.paint
                    )
                }

                if (canvasAnim != null) {
                    canvasAnim.drawBitmap(
                        bitmapRight,
                        matrixRight,
                        objectPhoto.paint
                    )
                }

            }

            // The caller draws bitmapAnim in place of the photo, at full alpha.
            onApplyBitmapChange?.invoke(bitmapAnim)
            onAlpha?.invoke(255)


            matrix.setTranslate(pointAnimation.x, pointAnimation.y)
            val px = pointAnimation.x + (bitmap.width / 2f)
            val py = pointAnimation.y + (bitmap.height / 2f)

            matrix.postScale(
                scale, scale,
                px, py
            )

            matrix.postRotate(0f, px, py)
            return matrix
        } else {
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            matrix.setTranslate(point.x, point.y)
            val px = point.x + (bitmap.width / 2f)
            val py = point.y + (bitmap.height / 2f)

            matrix.postScale(
                scale, scale,
                px, py
            )

            matrix.postRotate(0f, px, py)
            return matrix
        }

    }
}
