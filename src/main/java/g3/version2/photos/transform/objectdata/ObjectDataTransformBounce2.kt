/*
 * Renders a bounce-and-spin entrance for a photo into a reusable, photo-sized frame bitmap. init
 * first sets up the origin matrix, then builds from the photo's bitmapDraw a double-size image
 * with mirrored copies around the original, plus a zoom-blurred copy of it. Each onDrawBitmap call
 * clears the shared frame canvas and picks one of three frame phases. It draws the padded image
 * scaled and rotated about the centre, fills the caller's matrix with the placement transform and
 * hands the frame bitmap to onDrawSuccess. If bitmapDraw was null at init, the lateinit fields
 * stay unset and any later access throws.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformBounce2 : BaseObjectTransformPhoto() {
    /**
     * Padded image at twice the photo's width and height, drawn on every frame; rotation and zoom
     * reveal its mirrored border instead of empty corners.
     */
    lateinit var mBmScaleOrigin :Bitmap
    lateinit var mBmScaleOriginBlur :Bitmap

    /**
     * Output bitmap the size of the photo; the same object goes to onDrawSuccess on every call and
     * is overwritten by the next call.
     */
    lateinit var mBmAnim :Bitmap
    lateinit var mCanvasDraw : Canvas
    /**
     * Pixel overlap between each mirrored tile and the centre photo, so no gap line shows along
     * the seams.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.also { bmPhoto->
            mBmAnim = Bitmap.createBitmap(bmPhoto.width , bmPhoto.height, Bitmap.Config.ARGB_8888)
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)
            val bmXPhoto = Bitmap.createBitmap(
                    bmPhoto, 0, 0, bmPhoto.width, bmPhoto.height, matrix, false)


            val matrix2 = Matrix()
            matrix2.preScale(1f, -1f)
            val bmYPhoto = Bitmap.createBitmap(
                    bmPhoto, 0, 0, bmPhoto.width, bmPhoto.height, matrix2, false)


            val matrix3 = Matrix()
            matrix3.preScale(-1f, -1f)
            val bmXYPhoto = Bitmap.createBitmap(
                    bmPhoto, 0, 0, bmPhoto.width, bmPhoto.height, matrix3, false)

            // For a 100x60 photo, xLeft is 50, the canvas is 200x120, and the centre photo starts
            // at (50, 30).
            val xLeft = bmPhoto.width/2f
            val yTop = bmPhoto.height/2f
            val newWidth = bmPhoto.width+2*xLeft
            val newHeight = bmPhoto.height+2*yTop
            val scaleOnCanvas = Bitmap.createBitmap(newWidth.toInt(), newHeight.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaleOnCanvas)
            val xStartImg = (newWidth - bmPhoto.width)/2
            val yStartImg = (newHeight - bmPhoto.height)/2
            // With width 100, the left tile sits at 50-100+2 = -48 and spans -48..52, overlapping
            // the centre tile by 2 pixels; the right tile starts at 148.
            canvas.drawBitmap(bmXPhoto, xLeft- bmXPhoto.width+mDxMerge, yStartImg, null)
            canvas.drawBitmap(bmXPhoto, xStartImg+ bmPhoto.width-mDxMerge, yStartImg, null)

            canvas.drawBitmap(bmYPhoto, xStartImg, yTop- bmYPhoto.height+mDyMerge, null)
            canvas.drawBitmap(bmYPhoto, xStartImg, yStartImg+bmPhoto.height-mDxMerge, null)


            // Doubly mirrored tiles fill the four corners, using the same offsets as the side and
            // top/bottom tiles.
            canvas.drawBitmap(bmXYPhoto, xLeft- bmXPhoto.width+mDxMerge, yTop- bmYPhoto.height+mDyMerge, null)
            canvas.drawBitmap(bmXYPhoto, xLeft- bmXPhoto.width+mDxMerge, yStartImg+bmPhoto.height-mDxMerge, null)
            canvas.drawBitmap(bmXYPhoto, xStartImg+bmPhoto.width-mDxMerge, yTop- bmYPhoto.height+mDyMerge, null)
            canvas.drawBitmap(bmXYPhoto, xStartImg+bmPhoto.width-mDxMerge, yStartImg+bmPhoto.height-mDxMerge, null)

            // The original is drawn last, so it covers the 2-pixel overlaps of every neighbouring
            // tile.
            canvas.drawBitmap(bmPhoto, xStartImg, yStartImg, null)

            // Keeps an immutable copy because scaleOnCanvas is also handed to GPUImage below.
            mBmScaleOrigin = scaleOnCanvas.copy(scaleOnCanvas.config, false)
            // Renders a zoom-blurred version of the padded image through the activity's GPU
            // context.
            val gpuImage = GPUImage(itemPhoto.mainEditorActivity)
            val filter = GPUImageZoomBlurFilter()
            gpuImage.setImage(scaleOnCanvas)
            gpuImage.setFilter(filter)
            gpuImage.requestRender()
            mBmScaleOriginBlur = gpuImage.bitmapWithFilterApplied
            mCanvasDraw = Canvas(mBmAnim)
        }
    }
    lateinit var mMatrixOrigin :Matrix
    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode resets every pixel to fully transparent; without it the previous frame would
        // stay visible under the new one.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float, onDrawSuccess: (Bitmap, Int) -> Unit) {
        // Re-centres the padded image over the frame before any drawing.
        resetMatrixOrigin()
        val canvas = clearCanvas()
        canvas.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, canvas)
        // phases: 25% zoom-in, 35% swell, rest settle
        val actionIn = frameStart + (25*(totalFrame/100f)).toInt()
        // For totalFrame 30, 25% is 7.5, truncated to 7, and 35% is 10.5, truncated to 10, so the
        // phases end at frameStart+7, frameStart+17 and frameStart+30.
        val endIn = actionIn + (totalFrame/100f*35).toInt()
        val endOut = frameStart+totalFrame
        // Frames outside frameStart..endOut leave the frame transparent but still fill the matrix
        // and call onDrawSuccess.
        if (indexFrame in frameStart..endOut) {
            var scaleCur = 1f
            var angle = 0f
            var pivotY = 0f
            //zoom out
            if (indexFrame in frameStart..actionIn) {
                scaleCur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        actionIn,
                        2f,
                        1f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                )
                angle = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        actionIn,
                        90f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                )
                pivotY = bitmap.height/2f
            } else if (indexFrame in actionIn..endIn) {
                scaleCur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        actionIn,
                        endIn,
                        1f,
                        1.3f,
                        EasingInterpolator(Ease.CUBIC_IN)
                )
                angle = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        actionIn,
                        endIn,
                        0f,
                        -10f,
                        EasingInterpolator(Ease.CUBIC_IN)
                )
                pivotY = bitmap.height/2f
            } else {
                // The last phase passes scale 1.3 to 1.1 and angle -10 to 10, so the image swings
                // through zero while settling.
                scaleCur = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        endIn,
                        endOut,
                        1.3f,
                        1.1f,
                        EasingInterpolator(Ease.CUBIC_IN)
                )
                angle = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        endIn,
                        endOut,
                        -10f,
                        10f,
                        EasingInterpolator(Ease.CUBIC_IN)
                )
                pivotY = bitmap.height/2f
            }
            canvas.save()
            // Scale and rotation both pivot on the centre of the passed bitmap; the matrix set
            // below only adds the centring translation.
            canvas.scale(scaleCur, scaleCur, bitmap.width/2f, pivotY)
            canvas.rotate(angle, bitmap.width/2f, bitmap.height/2f)
            canvas.drawBitmap(mBmScaleOrigin, mMatrixOrigin, null)
            canvas.restore()
        }

        // The caller's matrix is overwritten: it translates to valPointCurrent, then scales and
        // rotates about the bitmap's centre at that position.
        matrix.setTranslate(
                valPointCurrent.x,
                valPointCurrent.y
        )
        matrix.postScale(
                scaleXCurrent,
                scaleYCurrent,
                valPointCurrent.x+ bitmap.width/2f,
                valPointCurrent.y+ bitmap.height/2f
        )
        matrix.postRotate(
                rotateCurrent,
                valPointCurrent.x + bitmap.width / 2f,
                valPointCurrent.y + bitmap.height / 2f
        )
        canvas.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifting by half the frame size centres the double-size image: for a 100x60 frame it
        // spans -50..150 and -30..90, so its centre photo lines up exactly with the frame.
        mMatrixOrigin.setTranslate(
                (mBmAnim.width/-2f),
                (mBmAnim.height/-2f)
        )
        return mMatrixOrigin
    }
}
