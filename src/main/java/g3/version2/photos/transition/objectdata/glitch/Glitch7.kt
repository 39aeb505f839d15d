/*
 * Runs a bitmap through a G3GPUImageHotlineFilter on the GPU to build one transition frame. init
 * must run first, creating the GPUImage renderer and a filter sized to the transition canvas.
 * setValue then sets the horizontal amount and time, renders, and returns the output via
 * GlitchUtils.rotateHorizotal.
 */
package g3.version2.photos.transition.objectdata.glitch

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageHotlineFilter

class Glitch7 : BaseObjectDataTransition() {

    var gpuImage: GPUImage? = null
    var filter: G3GPUImageHotlineFilter? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        filter = G3GPUImageHotlineFilter(canvasTransition!!.width, canvasTransition.height)
    }

    fun setValue(bmResource: Bitmap, rangeX: Float, time: Float): Bitmap {
        // The vertical argument is always 0f, so each frame differs only in rangeX and time.
        filter?.setTouch(rangeX, 0f, time)
        gpuImage?.setImage(bmResource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        // gpuImage!! throws if init was never called, while the filter and image updates above are
        // skipped silently in that case.
        return GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)
    }

}
