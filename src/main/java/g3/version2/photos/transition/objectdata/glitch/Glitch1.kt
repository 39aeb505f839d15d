/*
 * Runs a bitmap through a G3GPUImageGlitchFilter on the GPU to build one transition frame. init
 * must run first: it creates a GPUImage renderer on the editor activity and a filter sized to the
 * transition canvas. Each later setValue call pushes that frame's values into the filter, renders,
 * and returns the output through GlitchUtils.rotateHorizotal.
 */
package g3.version2.photos.transition.objectdata.glitch

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageGlitchFilter

class Glitch1 : BaseObjectDataTransition() {

    var gpuImage: GPUImage? = null
    var filter: G3GPUImageGlitchFilter? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        // canvasTransition must be non-null here or this throws; the canvas width and height are
        // fixed into the filter for every later frame.
        filter = G3GPUImageGlitchFilter(canvasTransition!!.width, canvasTransition.height)
    }

    fun setValue(bmResource: Bitmap, rangeX: Float, time: Float): Bitmap {
        // The vertical argument is always 0f, so only rangeX and time change from frame to frame.
        filter?.setTouch(rangeX, 0f, time)
        gpuImage?.setImage(bmResource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        return GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)

    }

}
