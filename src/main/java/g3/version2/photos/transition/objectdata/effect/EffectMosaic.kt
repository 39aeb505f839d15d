/*
 * Pixelates bitmaps on the GPU for a mosaic transition. init stores its arguments in the inherited
 * fields and creates a GPUImage bound to the editor activity, together with a pixelation filter.
 * getBitmap then runs one bitmap through that filter at a given pixel size and returns the result.
 * Because of this order, init must run before getBitmap.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter

class EffectMosaic : BaseObjectDataTransition() {
    var matrix: Matrix = Matrix()
    var top = 0
    var radiusPixel = 0f
    var easingInterpolator: EasingInterpolator? = null


    var gpuImage: GPUImage? = null
    var pixelFilter: GPUImagePixelationFilter? = null


    private fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        pixelFilter = GPUImagePixelationFilter()
    }

    /**
     * Each call sets the block size, loads the input, attaches the filter, renders once and reads
     * back a new filtered bitmap, so repeated calls with different radii can animate the
     * pixelation.
     */
    fun getBitmap(pixelRadius: Float, bitmap: Bitmap): Bitmap? {
        pixelFilter?.setPixel(pixelRadius)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(pixelFilter)
        gpuImage?.requestRender()
        // Before init, the ?. calls above are silently skipped, but this !! throws.
        return gpuImage!!.bitmapWithFilterApplied
    }

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange

        // A fresh GPUImage and filter are created on every init, and they replace any pair built
        // earlier.
        initGpu(itemPhoto)
    }
}
