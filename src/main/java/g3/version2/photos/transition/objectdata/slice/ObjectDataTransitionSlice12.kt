/*
 * Builds three horizontal bands from two photos, each two source widths plus slack wide, and keeps
 * the canvases, bitmaps and matrix as fields for later drawing. init sizes every buffer from the
 * transition canvas. Each band is composed in the shared cutter bitmap, one strip at a time. Each
 * strip is a photo followed by a mirror of its right half, or a mirror of a photo's left half
 * followed by that photo. The band reads A, mirrored A, mirrored B, B. The top and bottom bands
 * take rows of the second photo first; the middle band takes the first photo first.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice12 : BaseObjectDataTransition() {

    var canvasTmp1: Canvas? = null

    var canvasTmp2: Canvas? = null

    var canvasTmp3: Canvas? = null

    var canvasOrigin: Canvas? = null

    var canvasCutter: Canvas? = null

    var bitmapOrigin: Bitmap? = null

    var bitmapCutter: Bitmap? = null

    var bitmapTmp1: Bitmap? = null

    var bitmapTmp2: Bitmap? = null

    var bitmapTmp3: Bitmap? = null

    var matrixTmp1: Matrix? = null

    /**
     * Clears only the origin bitmap; the cutter and tmp bitmaps keep their pixels.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(0, PorterDuff.Mode.CLEAR)
    }

    /**
     * canvasTransition, bitmapFirst and bitmapSecond are dereferenced with !!, so a null throws;
     * the other parameters are not read here.
     */
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val mPaint = AppUtil.paintDefault
        val widthTransition = canvasTransition!!.width
        val heightTransition = canvasTransition.height

        val countPartWidth = 3

        // The band width is three source widths; with W=1080 each tmp bitmap is 3240 wide.
        val widthPartTmp1 = (widthTransition * countPartWidth) / 1
        val heightPartTmp1 = heightTransition / 3

        val widthPartTmp2 = (widthTransition * countPartWidth) / 1
        // Integer halves and thirds: with H=1920 this is 960+640=1600 rows, the part of the photo
        // below H/6.
        val heightPartTmp2 = heightTransition / 2 + heightTransition / 3

        val widthPartTmp3 = (widthTransition * countPartWidth) / 1
        val heightPartTmp3 = heightTransition / 3

        // Holds one strip: a full photo plus a half-width mirror and one extra column; with W=1080
        // this is 1621.
        val widthCutter = widthTransition / 2 + widthTransition + 1
        val heightCutter = heightTransition

        val widthOrigin = widthTransition
        val heightOrigin = heightTransition

        bitmapTmp1 = Bitmap.createBitmap(
            widthPartTmp1, heightPartTmp1,
            Bitmap.Config.ARGB_8888
        )

        bitmapTmp2 = Bitmap.createBitmap(
            widthPartTmp2, heightPartTmp2,
            Bitmap.Config.ARGB_8888
        )

        bitmapTmp3 = Bitmap.createBitmap(
            widthPartTmp3, heightPartTmp3,
            Bitmap.Config.ARGB_8888
        )

        bitmapCutter = Bitmap.createBitmap(
            widthCutter, heightCutter,
            Bitmap.Config.ARGB_8888
        )

        bitmapOrigin = Bitmap.createBitmap(
            widthOrigin, heightOrigin,
            Bitmap.Config.ARGB_8888
        )

        bitmapTmp1?.let { canvasTmp1 = Canvas(it) }
        bitmapTmp2?.let { canvasTmp2 = Canvas(it) }
        bitmapTmp3?.let { canvasTmp3 = Canvas(it) }

        bitmapCutter?.let { canvasCutter = Canvas(it) }
        bitmapOrigin?.let { canvasOrigin = Canvas(it) }

        matrixTmp1 = Matrix()

        // Each block composes a strip from a bitmap and its mirrored copy, then copies it into a tmp bitmap
        run {
            canvasCutter?.save()
            canvasCutter?.drawBitmap(bitmapSecond!!, 0F, 0F, mPaint)
            // After setTranslate resets the matrix, preScale mirrors x about W/2, giving x' = 2W -
            // x. The photo lands flipped at W..2W, so only its right half shows in the cutter's
            // W..1.5W.
            matrixTmp1?.setTranslate(widthTransition.toFloat(), 0F)
            matrixTmp1?.preScale(-1F, 1F, widthTransition / 2F, heightTransition / 2F)
            canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, mPaint)
            canvasCutter?.restore()

            // tmp1 is H/3 tall, so only the cutter's top third is kept.
            canvasTmp1?.drawBitmap(bitmapCutter!!, 0F, 0F, mPaint)
            // Now x' = W/2 - x: the flipped left half of the photo fills 0..W/2, just before the
            // unflipped copy drawn at W/2.
            matrixTmp1?.setTranslate(
                (-1 * widthTransition) / 2F,
                0F
            )
            matrixTmp1?.preScale(-1F, 1F, widthTransition / 2F, heightTransition / 2F)


            canvasCutter?.save()
            canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, mPaint)
            canvasCutter?.drawBitmap(bitmapFirst!!, widthTransition / 2F, 0F, mPaint)
            canvasCutter?.restore()
            // The second strip starts at the cutter width, 1621 for W=1080. The 3240-wide band
            // holds 1619 of its columns.
            canvasTmp1?.drawBitmap(bitmapCutter!!, canvasCutter!!.width.toFloat(), 0F, mPaint)
        }

        run {
            canvasCutter?.save()
            canvasCutter?.drawBitmap(bitmapFirst!!, 0F, 0F, mPaint)
            matrixTmp1?.setTranslate(widthTransition.toFloat(), 0F)
            matrixTmp1?.preScale(-1F, 1F, widthTransition / 2F, heightTransition / 2F)
            canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, mPaint)
            canvasCutter?.restore()

            // Shifting up by H/6 keeps cutter rows H/6 to H in tmp2's 5H/6 rows.
            canvasTmp2?.drawBitmap(bitmapCutter!!, 0F, (-1 * heightTransition) / 6F, mPaint)
            matrixTmp1?.setTranslate(
                (-1 * widthTransition) / 2F,
                0F
            )
            matrixTmp1?.preScale(-1F, 1F, widthTransition / 2F, heightTransition / 2F)

            canvasCutter?.save()
            canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, mPaint)
            canvasCutter?.drawBitmap(bitmapSecond!!, widthTransition / 2F, 0F, mPaint)
            canvasCutter?.restore()

            canvasTmp2?.drawBitmap(
                bitmapCutter!!, canvasCutter!!.width.toFloat(),
                (-1 * heightTransition) / 6F,
                mPaint
            )
        }

        run {
            canvasCutter?.save()
            canvasCutter?.drawBitmap(bitmapSecond!!, 0F, 0F, mPaint)
            matrixTmp1?.setTranslate(widthTransition.toFloat(), 0F)
            matrixTmp1?.preScale(-1F, 1F, widthTransition / 2F, heightTransition / 2F)
            canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, mPaint)
            canvasCutter?.restore()

            // Shifting up by 2H/3 keeps the bottom third of the cutter in tmp3.
            canvasTmp3?.drawBitmap(
                bitmapCutter!!, 0F,
                (-1 * heightTransition / 3F) * 2,
                mPaint
            )
            matrixTmp1?.setTranslate(
                (-1 * widthTransition) / 2F,
                0F
            )
            matrixTmp1?.preScale(-1F, 1F, widthTransition / 2F, heightTransition / 2F)

            canvasCutter?.save()
            // The bottom band uses the same photo order as the top band.
            canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, mPaint)
            canvasCutter?.drawBitmap(bitmapFirst!!, widthTransition / 2F, 0F, mPaint)
            canvasCutter?.restore()

            canvasTmp3?.drawBitmap(
                bitmapCutter!!, canvasCutter!!.width.toFloat(),
                (-1 * heightTransition / 3F) * 2,
                mPaint
            )
        }
    }
}
