/*
 * Builds, from two photos, three tall strip bitmaps for a slicing transition between them. init
 * cuts the frame into a left third, a wider middle band and a right third. For each one it
 * composes in bitmapCutter a mirrored copy of a photo with the upright photo laid over its lower
 * half, then stamps that composite onto the strip's top or bottom half. The first photo lands in
 * the lower half of the outer strips and the upper half of the middle strip, and the second photo
 * the reverse. Every call to init allocates all bitmaps and canvases anew.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice11 : BaseObjectDataTransition() {

    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null
    /**
     * Shared scratch canvas, reused for all six compositions without being cleared in between.
     */
    var canvasCutter: Canvas? = null
    var canvasOrigin: Canvas? = null
    var matrixTmp1: Matrix? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null
    var bitmapCutter: Bitmap? = null
    var bitmapOrigin: Bitmap? = null


    /**
     * Wipes bitmapOrigin to fully transparent pixels; CLEAR mode ignores the colour given.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paintDefault = AppUtil.getPaintDefault()
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null, since the !! calls
        // throw otherwise.
        val wTransition = canvasTransition!!.width
        val hTransition = canvasTransition.height
        // Strips are three frames tall and their widths use integer division: w=900, h=600 gives
        // 300x1800 side strips, a 750x1800 middle strip and a 900x900 cutter.
        bitmapTmp1 = Bitmap.createBitmap(wTransition / 3, hTransition * 3, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(wTransition / 2 + wTransition / 3, hTransition * 3, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(wTransition / 3, hTransition * 3, Bitmap.Config.ARGB_8888)
        bitmapCutter = Bitmap.createBitmap(wTransition, hTransition + hTransition / 2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(wTransition, hTransition, Bitmap.Config.ARGB_8888)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        canvasCutter = Canvas(bitmapCutter!!)
        canvasOrigin = Canvas(bitmapOrigin!!)
        matrixTmp1 = Matrix().apply { setTranslate(0f, 0f) }

        //Canvas 1
        matrixTmp1?.preScale(1f, -1f, wTransition / 2f, hTransition / 2f)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintDefault)
        canvasCutter?.drawBitmap(bitmapFirst!!, 0f, hTransition / 2f, paintDefault)
        canvasCutter?.restore()
        // Drawn at y = cutter height (1.5h), which fills the lower half of the strip.
        canvasTmp1?.drawBitmap(bitmapCutter!!, 0f, bitmapCutter!!.height.toFloat(), paintDefault)

        // setTranslate resets the matrix, so the flip applied after it lands in rows h..2h. The
        // cutter keeps only rows h..1.5h of that, below the upright photo.
        matrixTmp1?.setTranslate(0f, hTransition.toFloat())
        matrixTmp1?.preScale(1f, -1f, wTransition / 2f, hTransition / 2f)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paintDefault)
        canvasCutter?.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)
        canvasCutter?.restore()
        canvasTmp1?.drawBitmap(bitmapCutter!!, 0f, 0f, paintDefault)

        //Canvas 2
        matrixTmp1?.setTranslate(-wTransition / 6f, hTransition.toFloat())
        matrixTmp1?.preScale(1f, -1f, wTransition / 2f, hTransition / 2f)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintDefault)
        canvasCutter?.drawBitmap(bitmapFirst!!, -wTransition / 6f, 0f, paintDefault)
        canvasCutter?.restore()
        canvasTmp2?.drawBitmap(bitmapCutter!!, 0f, 0f, paintDefault)

        // Translating by -h/2 puts the mirrored second photo at rows -h/2..h/2, under the upright
        // copy drawn at h/2.
        matrixTmp1?.setTranslate(-wTransition / 6f, -hTransition / 2f)
        matrixTmp1?.preScale(1f, -1f, wTransition / 2f, hTransition / 2f)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paintDefault)
        canvasCutter?.drawBitmap(bitmapSecond!!, -wTransition / 6f, hTransition / 2f, paintDefault)
        canvasCutter?.restore()
        canvasTmp2?.drawBitmap(bitmapCutter!!, 0f, bitmapCutter!!.height.toFloat(), paintDefault)

        //Canvas 3
        matrixTmp1?.setTranslate(-wTransition / 3f * 2, 0f)
        matrixTmp1?.preScale(1f, -1f, wTransition / 2f, hTransition / 2f)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintDefault)
        canvasCutter?.drawBitmap(bitmapFirst!!, -wTransition / 3f * 2, hTransition / 2f, paintDefault)
        canvasCutter?.restore()
        canvasTmp3?.drawBitmap(bitmapCutter!!, 0f, bitmapCutter!!.height.toFloat(), paintDefault)

        matrixTmp1?.setTranslate(-wTransition / 3f * 2, hTransition.toFloat())
        matrixTmp1?.preScale(1f, -1f, wTransition / 2f, hTransition / 2f)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paintDefault)
        canvasCutter?.drawBitmap(bitmapSecond!!, -wTransition / 3f * 2, 0f, paintDefault)
        canvasCutter?.restore()
        canvasTmp3?.drawBitmap(bitmapCutter!!, 0f, 0f, paintDefault)


    }


}
