/*
 * Keeps an off-screen bitmap sized to the transition canvas and a GPU swirl filter for a twisting
 * transition. init only allocates bitmapTmp, canvasTmp, gpuImage and swirlFilter. No swirled image
 * exists until getBitmap is called, and that call must come after init.
 */
package g3.version2.photos.transition.objectdata.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter

class CWSwirl : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var gpuImage: GPUImage? = null
    var swirlFilter: GPUImageSwirlFilter? = null

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * Each call sets angle and radius on the one shared filter and returns a newly rendered
     * bitmap, so the angle can change per frame while the radius defaults to 0.6. If initGpu has
     * not run, the safe calls skip and the final !! throws.
     */
    fun getBitmap(radius: Float = 0.6f, angle: Float, bitmap: Bitmap): Bitmap {
        swirlFilter?.setAngle(angle)
        swirlFilter?.setRadius(radius)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(swirlFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        bitmapTmp =
            Bitmap.createBitmap(
                canvasTransition!!.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp = Canvas(bitmapTmp!!)
        initGpu(itemPhoto)
    }


    fun initGpu(itemPhoto: ItemPhoto) {
        // The GPUImage is built from the editor activity as its Context.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity as Context)
        swirlFilter = GPUImageSwirlFilter()
    }
}
