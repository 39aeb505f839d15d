/*
 * Builds the per-frame matrix for a two-half "domino" transition. For a given frame index it
 * redraws the photo's left and right half bitmaps into the animation canvas of its
 * ObjectDataTransformCommonLeftRight, then returns a matrix that places and fits the photo in the
 * output canvas. The object data is looked up by photo id and reused across calls, so its matrices
 * and canvas keep state between frames. The caller receives the drawn bitmap through
 * onApplyBitmapChange and a fixed alpha of 255 through onAlpha. If any bitmap is missing, the
 * caller receives null and a plain fitted photo instead.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboBisectDomino1 : BaseTransform() {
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
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null,
    ): Matrix {
        // Matrix() is the identity, and it is returned unchanged when the photo has no object
        // data.
        val matrix = Matrix()

        // itemPhoto must be non-null despite its default value; otherwise the !! throws.
        val idItemPhoto =
            itemPhoto!!.itemPhotoData.idItemPhoto

        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }

        // Its x and y become the translation of every matrix returned below.
        val matrix_10x10 = moveNone(bitmap, canvas)
        // The fit scale is the smaller of the two canvas/bitmap ratios, so the whole bitmap fits.
        // Example: a 1080x1920 canvas and a 2160x1080 bitmap give min(0.5, 1.78) = 0.5.
        var scale = min(
            canvas.width.toFloat() / bitmap.width.toFloat(),
            canvas.height.toFloat() / bitmap.height.toFloat()
        )

        // The entry must be an ObjectDataTransformCommonLeftRight; any other type makes this cast
        // throw.
        val objectData =
            hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommonLeftRight
        val easingDefault =
            EasingInterpolator(Ease.EASE_IN_EXPO)

        val bmAnimLeft =
            objectData.bitmapLeft

        val bmAnimRight =
            objectData.bitmapRight

        // Phase 1 lasts 70% of totalFrame. Example: totalFrame 100 gives ts 70, so phase 1 covers
        // frameStart to frameStart+70.
        val ts = totalFrame / 100f * 70
        val frameEnd = frameStart + ts.toInt()

        // Phase 2 starts 20% in and runs to the end. totalFrame 100 gives durationTrans 80,
        // deltaFrameStart 20 and frameStart1 = frameStart+20, ending at frameStart+100. From +20
        // to +70 both phases run; phase 2 redraws the canvas last, so its fold is what shows,
        // while the phase 1 zoom still sets the returned scale.
        val durationTrans = totalFrame - (totalFrame / 100f * 20).toInt()
        val deltaFrameStart = totalFrame - durationTrans
        val frameStart1 = frameStart + deltaFrameStart

        val bitmapAnim = objectData.bitmapAnim

        // Without all three bitmaps nothing is drawn, and the caller receives null plus the plain
        // fitted photo.
        if (bitmapAnim == null || bmAnimLeft == null || bmAnimRight == null) {
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            matrix.setTranslate(matrix_10x10.x, matrix_10x10.y)
            val pivotX = matrix_10x10.x + (bitmap.width / 2f)
            val pivotY = matrix_10x10.y + (bitmap.height / 2f)

            matrix.postScale(scale, scale, pivotX, pivotY)
            // A rotation by 0 leaves the matrix unchanged, so only the translate and the scale
            // take effect.
            matrix.postRotate(0f, pivotX, pivotY)

            return matrix
        }
        // Both matrices and the canvas belong to the shared object data; each branch resets them
        // with setTranslate before rotating, so no transform accumulates between frames.
        val m0 = objectData.matrixLeft1
        val m1 = objectData.matrixRight1
        val mCanvasDraw = objectData.canvasAnim

        // phase 1: zoom in while both halves lie flat
        if (frameStart <= indexFrame && indexFrame <= frameEnd) {
            objectData.clearCanvas(mCanvasDraw)

            // This replaces the fit scale with a value computed from 1.5 × fit scale and the fit
            // scale over ts frames with EASE_OUT_EXPO; outside phase 1 the plain fit scale is
            // returned.
            scale =
                scale(
                    indexFrame,
                    frameStart,
                    ts.toInt(),
                    scale * 1.5f,
                    scale,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

            val pivotXLeft = bmAnimLeft!!.width.toFloat()
            val pivotYLeft = bmAnimLeft.height.toFloat() / 2f

            m0?.setTranslate(0f, 0f)
            m0?.postRotate(0f, pivotXLeft, pivotYLeft)

            val pivotXRight = bmAnimRight!!.width.toFloat()
            val pivotYRight = bmAnimRight.height.toFloat() / 2f

            // The right half is shifted by half of bitmapAnim's width so it sits beside the left
            // half; the zero rotations draw both halves flat.
            m1?.setTranslate((bitmapAnim.width / 2).toFloat(), 0f)
            m1?.postRotate(0f, pivotXRight, pivotYRight)

            m0?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimLeft,
                    it,
                    objectData.paint
                )
            }

            m1?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimRight,
                    it,
                    objectData.paint
                )
            }
        }

        // phase 2: fold both halves away
        if (frameStart1 <= indexFrame && indexFrame <= frameStart1 + durationTrans) {
            // Clearing first drops the phase 1 drawing on frames where both phases run.
            objectData.clearCanvas(mCanvasDraw)

            val scaleLeft =
                scale(
                    indexFrame,
                    frameStart1,
                    durationTrans,
                    1f,
                    0.5f,
                    easingDefault
                )

            // The pivot x is the left half's width times a factor computed from 1 and 0.5, so the
            // hinge point moves while the half turns between 0 and 90 degrees.
            val pivotXLeft = (bmAnimLeft!!.width.toFloat() * scaleLeft)
            val pivotYLeft = bmAnimLeft.height.toFloat() / 2f

            val rotationLeft =
                rotate(
                    indexFrame,
                    frameStart1,
                    durationTrans,
                    0f,
                    90f,
                    easingDefault
                )

            m0?.setTranslate(0f, 0f)
            m0?.postRotate(rotationLeft, pivotXLeft, pivotYLeft)

            val scaleRight =
                scale(
                    indexFrame,
                    frameStart1,
                    durationTrans,
                    1f,
                    1.5f,
                    easingDefault
                )

            // The right pivot uses a factor from 1 and 1.5 and turns the opposite way, between 0
            // and -90 degrees, so the two halves fold as mirror images.
            val pivotXRight = (bmAnimRight!!.width.toFloat() * scaleRight)
            val pivotYRight = bmAnimRight.height.toFloat() / 2f

            m1?.setTranslate((bitmapAnim.width / 2).toFloat(), 0f)

            val rotationRight =
                rotate(
                    indexFrame,
                    frameStart1,
                    durationTrans,
                    0f,
                    -90f,
                    easingDefault
                )

            // postRotate comes after the translation, so this pivot is in canvasAnim coordinates
            // rather than in the half bitmap's own coordinates.
            m1?.postRotate(rotationRight, pivotXRight, pivotYRight)

            m0?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimLeft,
                    it,
                    objectData.paint
                )
            }

            m1?.let {
                mCanvasDraw?.drawBitmap(
                    bmAnimRight,
                    it,
                    objectData.paint
                )
            }
        }

        // Outside both phases the canvas is not redrawn, so bitmapAnim still holds whatever the
        // last drawing call left on it.
        onApplyBitmapChange?.invoke(bitmapAnim)
        onAlpha?.invoke(255)

        matrix.setTranslate(matrix_10x10.x, matrix_10x10.y)
        val pivotX = matrix_10x10.x + (bitmap.width / 2f)
        val pivotY = matrix_10x10.y + (bitmap.height / 2f)

        // The pivot is the bitmap's centre shifted by the offset, so scaling keeps the photo
        // centred where it was translated.
        matrix.postScale(scale, scale, pivotX, pivotY)
        matrix.postRotate(0f, pivotX, pivotY)

        return matrix
    }
}
