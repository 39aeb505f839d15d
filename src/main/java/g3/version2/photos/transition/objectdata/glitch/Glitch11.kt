/*
 * Runs a bitmap through a G3GPUImageFallFilter on the GPU to build one transition frame. init
 * creates the GPUImage renderer and a filter sized to the transition canvas. setValue must be
 * called after init for each frame: it passes only a vertical amount, renders, and returns the
 * output through GlitchUtils.rotateHorizotal.
 */
package g3.version2.photos.transition.objectdata.glitch

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageFallFilter

class Glitch11 : BaseObjectDataTransition() {

    var gpuImage: GPUImage? = null
    var filter: G3GPUImageFallFilter? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        filter = G3GPUImageFallFilter(canvasTransition!!.width, canvasTransition.height)
    }

    fun setValue(bmResource: Bitmap, rangeY: Float): Bitmap {
        // No time value is passed here, unlike the other glitch transitions, and the horizontal
        // component is fixed at 0f.
        filter?.setTouch(0f, rangeY)
        gpuImage?.setImage(bmResource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        return GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)

    }

}
