/*
 * Builds the per-frame Android Matrix for a swing entrance that turns the photo about a canvas
 * point left of the origin. The swing path runs only when TransformIn.hashMapObjectPhotosData
 * holds entry data for the photo's id, that data has a bitmap9, and getPairBitmapSwingRight
 * returns a result. In that case the rotated bitmap goes to onApplyBitmapChange, and the matrix
 * translates, fit-scales and rotates by an eased angle from path1. Otherwise onApplyBitmapChange
 * gets null and the matrix is a plain fit-scale about the bitmap centre. Each return path first
 * reports alpha 255 through onAlpha.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn
import kotlin.math.min

object TransformInSwingRight {


    /**
     * Returns a new Matrix on each call. itemPhoto must be non-null, because the !! below throws a
     * NullPointerException otherwise.
     */
    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease?=null,
        itemPhoto: ItemPhoto?=null,
        onAlpha:((Int)->Unit)?=null,
        onApplyBitmapChange:((Bitmap?)->Unit)?=null
    ): Matrix {
            val matrix = Matrix()
            // This is the default offset. When bitmap9 exists it is overwritten by the entry's
            // moveNone, which the fallback then uses if no rotated pair is returned.
            var pointNoneMove = TransformIn.moveNone(bitmap, canvas)


            val scaleX = canvas.width.toFloat() / bitmap.width
            val scaleY = canvas.height.toFloat() / bitmap.height
            // The fit scale is the smaller ratio. A 400x300 bitmap on a 1080x1920 canvas gives
            // min(2.7, 6.4) = 2.7.
            val scaleO = min(scaleX, scaleY)


            val easingInterpolator = if (ease==null) EasingInterpolator(
                Ease.LINEAR) else EasingInterpolator(ease)



            val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
            if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)){


            // The entry under this id must be of the SwingRight type, or the cast throws a
            // ClassCastException.
            val objectDataTransformBitmap9SwingRight = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SwingRight

            objectDataTransformBitmap9SwingRight.bitmap9?.let {bitmap9 ->

                    pointNoneMove = objectDataTransformBitmap9SwingRight.moveNone(bitmap, canvas)





                    // Places the rotation point a third across and halfway down bitmap9. A 300x200
                    // bitmap9 at offset (0,0) gives (100,100).
                    val rotationPoint = PointF(
                        pointNoneMove.x + (bitmap9.width / 3f),
                        pointNoneMove.y + (bitmap9.height / 2f)
                    )

                    // A null result falls through to the plain fit below.
                    val pairRotate = objectDataTransformBitmap9SwingRight.getPairBitmapSwingRight(bitmap9, rotationPoint)

                    pairRotate?.let{pairRotate ->
                        val pair = pairRotate.first
                        val bitmapRotate = pair.first
                        val pointSample = pairRotate.second

                        val xPointSample = pointSample.first
                        val yPointSample = pointSample.second


                        // The sample's second value becomes x and its first becomes y, both
                        // negated. The pivot below adds them back in the same crossed order.
                        pointNoneMove.x = -yPointSample
                        pointNoneMove.y = -xPointSample


                        onApplyBitmapChange?.let {
                            it(bitmapRotate )
                        }

                        val alphaValue = 255
                        onAlpha?.let { it(alphaValue) }


                        matrix.setTranslate(pointNoneMove.x, pointNoneMove.y)

                        val scalePointY = pointNoneMove.y
                        val scalePointX =pointNoneMove.x - bitmap.width * 0.5f

                        // The sample offsets cancel, giving the pivot (-0.5 × width, height / 2).
                        // A 400x300 bitmap yields (-200,150), left of the canvas origin.
                        matrix.postScale(scaleO, scaleO, scalePointX + yPointSample, scalePointY + xPointSample+(bitmap.height/2f))

                        //rotate


                        objectDataTransformBitmap9SwingRight.path1?.let {path1->

                            val pathMain = path1

                            pathMain.moveTo(20f, 20f)
                            pathMain.lineTo(-10f, -10f)
                            pathMain.lineTo(5f, 5f)
                            pathMain.lineTo(0f, 0f)

                            // TransformIn.rotate reads path1 with the frame index, frameStart and
                            // totalFrame under this EASE_OUT_EXPO interpolator. The result is the
                            // angle in degrees.
                            val easein = EasingInterpolator(Ease.EASE_OUT_EXPO)
                            val angRotate = TransformIn.rotate(indexFrame, frameStart, totalFrame, pathMain, easein)

                            // Rotates about the same pivot as the scale, after the translate and
                            // scale, so the image swings around (-0.5 × width, height / 2).
                            matrix.postRotate(
                                angRotate,
                                scalePointX + yPointSample ,
                                scalePointY + xPointSample + (bitmap.height/2f)
                            )

                        }




                        // Returning here skips the fallback. With a null path1 the matrix has no
                        // rotation.
                        return matrix

                    }
            }
          }


        ///// Start another state
        onApplyBitmapChange?.let {
            // Passing null tells the caller to draw the unrotated bitmap.
            it(null )
        }

        val alphaValue = 255
        onAlpha?.let { it(alphaValue) }


        matrix.setTranslate(pointNoneMove.x, pointNoneMove.y)

        // Pivots on the bitmap centre after the translate. Offset (0,0) with a 400x300 bitmap
        // gives (200,150).
        val scalePointY = (pointNoneMove.y + (bitmap.height / 2f))
        val scalePointX = pointNoneMove.x + (bitmap.width / 2f)

        matrix.postScale(scaleO, scaleO, scalePointX, scalePointY)

        // A zero-degree rotation leaves the matrix unchanged.
        matrix.postRotate(
            0f,
            scalePointX ,
            scalePointY,
        )


        return matrix
    }
}
