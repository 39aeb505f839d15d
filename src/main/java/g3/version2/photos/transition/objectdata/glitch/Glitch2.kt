/*
 * Runs a bitmap through a G3GPUImageInterferenceFilter on the GPU to build one transition frame,
 * driven by horizontal and vertical amounts plus time. init records the canvas size and creates
 * the renderer and a filter of that size. Each later setValue call updates the filter, renders the
 * new bitmap and returns it via GlitchUtils.rotateHorizotal.
 */
package g3.version2.photos.transition.objectdata.glitch

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageInterferenceFilter

class Glitch2 : BaseObjectDataTransition() {

    var gpuImage: GPUImage? = null
    var filter: G3GPUImageInterferenceFilter? = null
    /**
     * Canvas width and height copied from canvasTransition in init; both stay 0 until init runs.
     */
    var wCanvas = 0
    var hCanvas = 0
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        wCanvas = canvasTransition!!.width
        hCanvas = canvasTransition.height
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        filter = G3GPUImageInterferenceFilter(canvasTransition.width, canvasTransition.height)
    }

    fun setValue(bmResource: Bitmap, rangeX: Float, rangeY: Float, time: Float): Bitmap {
        filter?.setTouch(rangeX, rangeY, time)
        gpuImage?.setImage(bmResource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        // gpuImage!! throws if init was never called, while the calls above are skipped silently
        // in that case.
        return GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)

    }

}
