/*
 * Renders a spinning-top zoom transition for one photo into a reusable off-screen bitmap. init
 * prepares an identity matrix and, when the photo has a bitmap to draw, a GPU zoom-blur filter, a
 * sharp copy of that bitmap, a blurred copy and a canvas over mBmAnim. Each call to
 * onDrawBitmapSpinningTop2 clears that canvas, rotates and scales the sharp copy, fades the
 * blurred copy in over it, fills the caller's matrix with placement, scale and rotation, and hands
 * mBmAnim to the callback. init must run before any drawing, since the drawing fields are
 * lateinit.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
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

open class ObjectDataTransformZoomSpinningTop12 : BaseObjectTransformPhoto() {
    companion object {
        /**
         * Blur size handed to the zoom blur filter when createBitmap builds the blurred copy.
         */
        const val BLUR_VALUE = 2F
    }

    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mBmScaleOrigin: Bitmap

    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    /**
     * Blurred version of the input, drawn over mBmScaleOrigin with a rising alpha in the last part
     * of the animation.
     */
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOriginBlur: Paint
    /**
     * Output bitmap: every draw call clears and repaints this same instance and passes it to the
     * callback, so a receiver that keeps it across frames sees it overwritten.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas


    /**
     * Leaves mMatrixOrigin as identity, so both source bitmaps are drawn at the top-left of
     * mBmAnim and only the canvas transforms animate them.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode erases every pixel, alpha included; drawing transparent with the default mode
        // would leave the previous frame in place.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    protected open fun createBitmap(bmInput: Bitmap) {
        with(bmInput) {
            // mBmAnim and both source copies take the input's width and height, so centre values
            // computed from one bitmap apply to all of them.
            mBmAnim = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            canvas.drawBitmap(
                bmInput, 0F, 0F, null
            )
            mBmScaleOrigin = bm.copy(bm.config, true)

            // mBmScaleOriginBlur is assigned only when the GPU filter returns a bitmap; copy makes
            // a mutable bitmap held by this object.
            getBitmap(BLUR_VALUE, bmInput)?.let {
                mBmScaleOriginBlur = it.copy(it.config, true)
            }
        }

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }

        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }
    }

    protected open fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        // Relies on gpuImage from initGpu; init calls initGpu right before createBitmap, in the
        // same branch.
        return gpuImage!!.bitmapWithFilterApplied
    }


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        // When the photo has no bitmapDraw, no GPU objects or bitmaps are made, and the lateinit
        // drawing fields stay unset.
        itemPhoto.bitmapDraw?.let {
            initGpu(itemPhoto)
            createBitmap(it)
        }
        path = Path()
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.getMainEditorActivity())
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }


    //spinning top 2
    fun onDrawBitmapSpinningTop2(
        totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap,
        valPointCurrent: PointF, matrix: Matrix,
        alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // Outer save; both exit paths below restore it, so canvas transforms do not pile up across
        // frames on the shared mCanvasDraw.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)


        // 60% duration rotate plus 40% duration blur
        val fScale = totalFrame / 100f * 60
        // Rotation spans the first 60% of the window, and the whole window ends at frameStart +
        // totalFrame; e.g. totalFrame 50 and frameStart 10 give fScale 30, frameEndRotate 40 and
        // frameEndBlur 60.
        val frameEndRotate = frameStart + fScale.toInt()
        val frameEndBlur = frameStart + totalFrame

        //check frame draw
        if (indexFrame < frameStart || indexFrame > frameEndBlur) {
            // Outside the window nothing is drawn, so the callback gets the just-cleared
            // transparent bitmap, but the caller's matrix is still placed, scaled and rotated as
            // in a drawn frame.
            matrix.apply {
                setTranslate(valPointCurrent.x, valPointCurrent.y)
                val transX = valPointCurrent.x + (bitmap.width / 2f)
                val transY = valPointCurrent.y + (bitmap.height / 2f)

                postScale(
                    scaleXCurrent,
                    scaleYCurrent,
                    transX,
                    transY
                )
                postRotate(rotateCurrent, transX, transY)
            }
            mCanvasDraw.restore()
            onDrawSuccess.invoke(
                mBmAnim, alphaCurrent
            )
            return
        }


        val centerX = bitmap.width / 2f
        val centerY = bitmap.height / 2f
        // Rotation eases from -90 to 0 degrees with a quartic ease-out; both ranges are inclusive,
        // so in the example frame 40 falls in this range and in the alpha range.
        val rotate = if (indexFrame in frameStart..frameEndRotate) {
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEndRotate,
                -90F, 0F,
                EasingInterpolator(Ease.QUART_OUT)
            )
        } else {
            0F
        }

        // The blurred overlay fades from 0 to 255 over the remaining 40%, easing in, so it stays
        // faint until near the end.
        val alpha = if (indexFrame in frameEndRotate..frameEndBlur) {
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameEndRotate,
                frameEndBlur,
                0F,
                255F,
                EasingInterpolator(Ease.QUINT_IN)
            )
        } else {
            0F
        }

        // Zoom grows from 0.85 to 2 across the whole window, also easing in, on top of the
        // rotation.
        val sCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            frameStart,
            frameEndBlur,
            0.85F,
            2F,
            EasingInterpolator(Ease.QUINT_IN)
        )

        mPaintOriginBlur.alpha = alpha.toInt()
        mCanvasDraw.save()
        if (indexFrame in frameStart..frameEndRotate) {
            mCanvasDraw.rotate(rotate, centerX, centerY)
        }


        //draw bitmap

        mCanvasDraw.scale(sCurrent, sCurrent, centerX, centerY)
        mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)



        // Skips the overlay draw while it is fully transparent.
        if (alpha > 0F) {
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
        }
        // Pops the rotate and scale; the restore further down matches the save at the top.
        mCanvasDraw.restore()

        // The caller's matrix moves the bitmap to valPointCurrent, then scales and rotates about
        // the bitmap's centre at that spot; e.g. point (100, 50) with a 200x100 bitmap pivots at
        // (200, 100).
        matrix.apply {
            setTranslate(valPointCurrent.x, valPointCurrent.y)
            val transX = valPointCurrent.x + centerX
            val transY = valPointCurrent.y + centerY

            postScale(
                scaleXCurrent,
                scaleYCurrent,
                transX,
                transY
            )
            postRotate(rotateCurrent, transX, transY)
        }

        mCanvasDraw.restore()
        // alphaCurrent is passed through unchanged; the blur fade only changes pixels inside
        // mBmAnim.
        onDrawSuccess.invoke(
            mBmAnim,
            alphaCurrent
        )
    }

}
