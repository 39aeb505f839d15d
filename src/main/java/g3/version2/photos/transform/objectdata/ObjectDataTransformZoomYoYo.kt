/*
 * Prepares the resources for a zoom yo-yo photo transform: an identity matrix, a GPU zoom-blur
 * filter, a sharp copy and a blurred copy of the photo's bitmap, a blank output bitmap with its
 * canvas, and bitmap9. init must run first, since most of these fields are lateinit. The class
 * defines no per-frame drawing method; its prepared fields are public and its setup steps are open
 * for overriding.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

//zoom yo yo
open class ObjectDataTransformZoomYoYo : BaseObjectTransformPhoto() {
    companion object {
        const val BLUR_VALUE = 2F
    }

    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mBmScaleOrigin: Bitmap

    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    /**
     * Set in init from makeBitmap9, whether or not the photo has a bitmapDraw.
     */
    var bitmap9: Bitmap? = null


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    /**
     * Erases all pixels of mBmAnim, alpha included, so a new frame starts from full transparency.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    protected open fun createBitmap(bmInput: Bitmap) {
        with(bmInput) {
            mBmAnim = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            canvas.drawBitmap(
                bmInput, 0F, 0F, null
            )
            mBmScaleOrigin = bm.copy(bm.config, true)

            // The blurred copy is kept only if the GPU filter returns a bitmap; copy gives a
            // mutable bitmap held by this object.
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
        // Needs gpuImage from initGpu, which init calls just before createBitmap.
        return gpuImage!!.bitmapWithFilterApplied
    }


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        // GPU setup and bitmap creation happen only when bitmapDraw is non-null; otherwise the
        // lateinit bitmap, paint and canvas fields stay unset.
        itemPhoto.bitmapDraw?.let {
            initGpu(itemPhoto)
            createBitmap(it)
        }
        path = Path()
        bitmap9 = makeBitmap9(itemPhoto)
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.getMainEditorActivity())
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

}
