/*
 * Prepares state for a transition that zoom-blurs both photos and draws through an off-screen ARGB
 * bitmap sized to the transition canvas. init decodes a drawable, builds bitmapTmp and canvasTmp,
 * and seeds the centre and three zeroed points. It then creates the GPU image and filter and
 * renders the two blurred copies. getBitmap reuses that one GPUImage and filter, so initGpu must
 * run first, and each result is taken before the next call changes the blur size.
 */
package g3.version2.photos.transition.objectdata.basic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class Infinite2 : BaseObjectDataTransition() {
    var bitmapBlur: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    var bitmapFirstBlur: Bitmap? = null
    var bitmapSecondBlur: Bitmap? = null

    var canvasTmp: Canvas? = null
    var midScale: PointF? = null
    val path = Path()

    var point0: PointF? = null //tâm
    var point12: PointF? = null
    var point4: PointF? = null
    var point8: PointF? = null

    var hasEyes = false

    var ratioW = 0f
    var ratioH = 0f

    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    /**
     * CLEAR mode zeroes colour and alpha of every pixel, where drawing transparent with the
     * default blend would leave the old content in place.
     */
    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * Returns a new bitmap rendered at the given blur size. If initGpu has not run, the safe calls
     * do nothing and the final !! throws.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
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
        bitmapBlur =
            BitmapFactory.decodeResource(itemPhoto.mainEditorActivity.resources, R.drawable.blur)
        bitmapTmp =
            Bitmap.createBitmap(
                canvasTransition!!.width,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp = Canvas(bitmapTmp!!)
        midScale = PointF(0f, 0f)
        // path starts at the canvas centre, the same point stored in point0; a 1080x1920 canvas
        // gives (540, 960).
        path.moveTo(canvasTransition.width / 2f, canvasTransition.height / 2f)
        point0 = PointF(canvasTransition.width / 2f, canvasTransition.height / 2f)
        point8 = PointF(0f, 0f)
        point4 = PointF(0f, 0f)
        point12 = PointF(0f, 0f)
        initGpu(itemPhoto)
        // The second photo gets twice the blur size of the first, 0.6 against 0.3.
        bitmapSecondBlur = getBitmap(0.6f, bitmapSecond!!)
        bitmapFirstBlur = getBitmap(0.3f, bitmapFirst!!)
        Log.d("devtag", "hasEyes111 = $hasEyes")
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }
}
