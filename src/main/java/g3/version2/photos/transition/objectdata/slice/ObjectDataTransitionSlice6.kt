/*
 * Builds two oversized work bitmaps in init; each has one photo in its centre and mirrored copies
 * of that photo on its four sides, so the area around the centre shows a reflected continuation of
 * the photo. The first photo stays upright in bitmapTmp1, and the second is turned 180 degrees in
 * bitmapTmp2. A third bitmap of the same size is allocated but left empty, and clearCanvas wipes
 * only that one.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice6 : BaseObjectDataTransition() {
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    /**
     * Same doubled size as the work bitmaps; init allocates it and draws nothing into it.
     */
    var bitmapOrigin: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasOrigin: Canvas? = null
    /**
     * Reused for every placement in init; each setTranslate replaces the whole matrix, so each
     * copy is defined by its setTranslate followed by its preScale.
     */
    var matrix = Matrix()
    var matrix1 = Matrix()

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        val paint2 = AppUtil.getPaintDefault()

        // The !! operators require a non-null canvas here and non-null photos later, or a
        // NullPointerException is thrown.
        val widthCanvas = canvasTransition!!.width
        val heightCanvas = canvasTransition.height

        paint.isAntiAlias = true

        // Each work bitmap is twice the canvas in both directions, holding the centred photo plus
        // a half-size margin on every side; at 1080x1920 that is 2160x3840 ARGB pixels, about 33
        // MB per bitmap.
        bitmapTmp1 = Bitmap.createBitmap(
            widthCanvas * 2, heightCanvas * 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp2 = Bitmap.createBitmap(
            widthCanvas * 2, heightCanvas * 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapOrigin = Bitmap.createBitmap(
            widthCanvas * 2, heightCanvas * 2,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasOrigin = Canvas(bitmapOrigin!!)

        matrix = Matrix()

        // A canvas-sized photo drawn here fills the middle region from (w/2, h/2) to (3w/2, 3h/2).
        canvasTmp1?.drawBitmap(bitmapFirst!!, widthCanvas.toFloat() / 2, heightCanvas.toFloat() / 2, paint2)

        // 1
        matrix.setTranslate(-widthCanvas.toFloat() / 2 + 1, heightCanvas.toFloat() / 2)
        // preScale with its pivot at the photo's own centre flips the photo in place before the
        // translation moves it; for w=1080 this left copy spans x -539..541, overlapping the
        // centre copy by one column.
        matrix.preScale(
            -1.0f, 1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paint2)

        // 1.1
        matrix.setTranslate(
            widthCanvas.toFloat() + widthCanvas.toFloat() / 2 - 1,
            heightCanvas.toFloat() / 2
        )
        // Right neighbour, also flipped horizontally, starting one column inside the centre copy's
        // right edge at x = 3w/2 - 1.
        matrix.preScale(
            -1.0f, 1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paint2)

        // 1.2
        matrix.setTranslate(
            widthCanvas.toFloat() / 2,
            -heightCanvas.toFloat() / 2
        )
        // Top neighbour, flipped vertically so that its bottom row repeats the centre copy's top
        // row; the vertical copies have no one-pixel overlap.
        matrix.preScale(
            1.0f, -1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paint2)

        // 1.3
        matrix.setTranslate(
            widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() + heightCanvas.toFloat() / 2
        )
        matrix.preScale(
            1.0f, -1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        // After these four draws the corner areas of bitmapTmp1 are never painted and stay
        // transparent.
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paint2)


        // The second photo's centre copy is flipped on both axes, which turns it 180 degrees.
        matrix1.setTranslate(widthCanvas.toFloat() / 2, heightCanvas.toFloat() / 2)
        matrix1.preScale(
            -1.0f, -1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paint2)

        // 1.1
        matrix1.setTranslate(
            widthCanvas.toFloat() / 2,
            -heightCanvas.toFloat() / 2
        )
        // Each neighbour of the turned copy is flipped on one axis only, which mirrors the centre
        // copy across their shared edge; the top one keeps only the horizontal flip.
        matrix1.preScale(
            -1.0f, 1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paint2)

        // 1.2
        matrix1.setTranslate(-widthCanvas.toFloat() / 2 + 1, heightCanvas.toFloat() / 2)
        // Left and right neighbours keep only the vertical flip and reuse the one-column overlap
        // used in bitmapTmp1.
        matrix1.preScale(
            1.0f, -1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paint2)

        // 1.3
        matrix1.setTranslate(
            widthCanvas.toFloat() + widthCanvas.toFloat() / 2 - 1,
            heightCanvas.toFloat() / 2
        )
        matrix1.preScale(
            1.0f, -1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paint2)

        // 1.4
        matrix1.setTranslate(
            widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() + heightCanvas.toFloat() / 2
        )
        // The bottom neighbour, like the top one, keeps only the horizontal flip; as in
        // bitmapTmp1, the corners stay empty.
        matrix1.preScale(
            -1.0f, 1.0f, widthCanvas.toFloat() / 2,
            heightCanvas.toFloat() / 2
        )
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paint2)
    }

    /**
     * Erases only bitmapOrigin; bitmapTmp1 and bitmapTmp2 keep their mirrored content. Before
     * init, canvasOrigin is null and the call is skipped.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
