/*
 * Precomputes a swirl animation as a list of bitmaps in a coroutine. For each of 30 steps, it
 * applies a GPUImage swirl filter to the photo at an angle taken from the step. It then centres
 * the result over the bitmap from makeBitmap9 and stores a copy in listBitmap. A loading indicator
 * on the editor activity stays up until the loop ends. init itself returns before the list is
 * filled.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformIn
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import java.util.ArrayList

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ObjectDataTransformWhirl : BaseObjectTransformPhoto() {
    val tag = "ObjectDataTransformWhirl"
    /**
     * Holds one frame per step, in step order. It is emptied at the start of each init run.
     */
    var listBitmap = ArrayList<Bitmap>()

    override fun init(itemPhoto: ItemPhoto) {
        itemPhoto.mainEditorActivity?.showLoading()
        GlobalScope.launch {
            listBitmap.clear()
            val w = makeBitmap9(itemPhoto)
            // One mutable canvas bitmap serves every step, so each finished frame is copied before
            // it is stored.
            val bmOverlay = w!!.copy(w.config, true)
            val canvas = Canvas(bmOverlay)
            val paint = Paint()
            paint.isAntiAlias = true

            val sCount = 30
            for (i in 0 until sCount) {
                val ease = EasingInterpolator(Ease.LINEAR)
                // Step index runs 0 to 29. The TransformIn.rotate value is truncated to Int and
                // passed with 0f and 2f to percentageToValueInRange to get the swirl angle.
                val dx = TransformIn.rotate(i, 0, sCount, sCount.toFloat(), 0f, ease)
                val filter = GPUImageSwirlFilter()
                filter.setAngle(AppUtil.percentageToValueInRange(dx.toInt(), 0f, 2f, true))
                val gpuImage = GPUImage(itemPhoto.mainEditorActivity)
                gpuImage.setImage(itemPhoto.bitmapDraw)
                gpuImage.setFilter(filter)
                // Clearing and redrawing the base keeps earlier swirls from showing through. The
                // filtered photo is centred: a 720 px wide photo on a 1080 px canvas lands at x
                // 180.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                canvas.drawBitmap(w, 0f, 0f, paint)
                canvas.drawBitmap(
                    gpuImage.bitmapWithFilterApplied,
                    canvas.width / 2f - itemPhoto.bitmapDraw!!.width / 2f,
                    canvas.height / 2f - itemPhoto.bitmapDraw!!.height / 2f,
                    paint
                )
                listBitmap.add(bmOverlay!!.copy(bmOverlay.config, true))

            }

            itemPhoto.mainEditorActivity?.hideLoading()
        }
    }

}
