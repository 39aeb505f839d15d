/*
 * Prepares the still images for a zoom-blur transition on one photo. init first builds the
 * identity matrix; then, only when the photo has a bitmapDraw, it creates the GPU renderer and
 * zoom blur filter. It then keeps a mutable sharp copy and a mutable blurred copy of that bitmap,
 * plus an empty ARGB_8888 bitmap of the same size that mCanvasDraw paints into. Callers clear that
 * canvas and reset the matrix before drawing each frame.
 */
package g3.version2.photos.transform.objectdata

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

open class ObjectDataTransformZoom1 : BaseObjectTransformPhoto() {

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaint: Paint

    lateinit var mBmAnim: Bitmap
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    override fun init(itemPhoto: ItemPhoto) {
        itemPhoto.let {
            initMatrix()
            // Returning here skips initGpu and createBitmap, so every lateinit field except
            // mMatrixOrigin stays unset.
            val bmDraw = itemPhoto.bitmapDraw ?: return
            // Must run before createBitmap, because getBitmap reads gpuImage and zoomBlurFilter.
            initGpu(itemPhoto)
            createBitmap(bmDraw)
        }
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity as Context)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    protected open fun createBitmap(bmInput: Bitmap) {
        val w = bmInput.width
        val h = bmInput.height
        mBmAnim =
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        //print origin bitmap
        var bmScaleOrigin: Bitmap =
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmScaleOrigin)
        canvas.drawBitmap(bmInput, 0f, 0f, null)
        bmScaleOrigin =
            bmScaleOrigin.copy(bmScaleOrigin.config, true)
        mBmScaleOrigin = bmScaleOrigin

        //print blur bitmap
        val bmScaleOriginBlur: Bitmap? = getBitmap(
            BLUR_VALUE,
            bmInput
        )
        // When the filter yields null, mBmScaleOriginBlur is never assigned, and reading it later
        // throws.
        if (bmScaleOriginBlur != null) {
            mBmScaleOriginBlur =
                bmScaleOriginBlur.copy(bmScaleOriginBlur.config, true)
        }
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.setAlpha(255)
        mPaint.isAntiAlias = true
    }

    protected open fun getBitmap(
        blur: Float,
        bitmap: Bitmap
    ): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        // The non-null assertion makes this depend on initGpu having set gpuImage; the filter
        // keeps the last blur size set here.
        return gpuImage!!.getBitmapWithFilterApplied()
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    /**
     * Colour 0 with CLEAR wipes every pixel of mBmAnim to transparent, so each frame starts empty.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(
            0,
            PorterDuff.Mode.CLEAR
        )
        return mCanvasDraw
    }

    companion object {
        const val BLUR_VALUE = 3f
    }
}
