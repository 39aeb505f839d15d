/*
 * Prepares the artwork for a ten-layer circular reveal between two photos. init widens each photo
 * to 1.5 times the frame width by adding a blurred mirror strip. It then cuts each widened image
 * into one disc and four rings centred on that photo. The results go into bitmapCircle1F..5F for
 * the first photo and 1S..5S for the second, each with its own Canvas, plus two frame-sized
 * scratch bitmaps. Every canvas field stays null until init runs, and clearCanvas resets only the
 * two scratch canvases.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

/**
 * Every field is null until init fills it, and each later init call replaces all of them with new
 * bitmaps and canvases.
 */
class D3Space: BaseObjectDataTransition() {

    /**
     * Layer bitmaps are 1.5 times the frame width and the full frame height. F holds pieces of the
     * first photo and S pieces of the second, and a higher number means a larger radius.
     */
    var bitmapCircle1F: Bitmap? = null
    var bitmapCircle1S: Bitmap? = null
    var bitmapCircle2F: Bitmap? = null
    var bitmapCircle2S: Bitmap? = null
    var bitmapCircle3F: Bitmap? = null
    var bitmapCircle3S: Bitmap? = null
    var bitmapCircle4F: Bitmap? = null
    var bitmapCircle4S: Bitmap? = null
    var bitmapCircle5F: Bitmap? = null
    var bitmapCircle5S: Bitmap? = null
    /**
     * Frame-sized scratch targets that start fully transparent and are wiped again by clearCanvas.
     */
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null

    /**
     * Each canvas draws into the bitmap with the same suffix, so drawing through it changes that
     * layer.
     */
    var canvasCircle1F: Canvas? = null
    var canvasCircle1S: Canvas? = null
    var canvasCircle2F: Canvas? = null
    var canvasCircle2S: Canvas? = null
    var canvasCircle3F: Canvas? = null
    var canvasCircle3S: Canvas? = null
    var canvasCircle4F: Canvas? = null
    var canvasCircle4S: Canvas? = null
    var canvasCircle5F: Canvas? = null
    var canvasCircle5S: Canvas? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null

    var pMidTransition: PointF? = null

    /**
     * Erases every pixel of the two scratch bitmaps in CLEAR mode and leaves the ten layer bitmaps
     * as they are. Both calls are null-safe, so before init this does nothing.
     */
    fun clearCanvas(){
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
    /**
     * All sizes come from canvasTransition. Regions of frame size are cut from bitmapFirst and
     * bitmapSecond, so both must be at least that large. A null canvas or photo throws at the !!
     * checks.
     */
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransic is the same canvas under another name; it is read for sizes only, and
        // nothing is drawn on it here.
        var canvasTransic =canvasTransition

        // wVideo, the frame width w, sets every circle radius below; for a 1080-wide frame the
        // layers are 1620 wide.
        val wVideo: Int = canvasTransition!!.width
        bitmapTmp =
            Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 =
            Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapCircle1F =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapCircle1S =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )

        bitmapCircle2F =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapCircle2S =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapCircle3F =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapCircle3S =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )

        bitmapCircle4F =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapCircle4S =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )

        bitmapCircle5F =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapCircle5S =
            Bitmap.createBitmap(
                (canvasTransition.width * 1.5).toInt(),
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        canvasCircle1F = Canvas(bitmapCircle1F!!)
        canvasCircle1S = Canvas(bitmapCircle1S!!)
        canvasCircle2F = Canvas(bitmapCircle2F!!)
        canvasCircle2S = Canvas(bitmapCircle2S!!)
        canvasCircle3F = Canvas(bitmapCircle3F!!)
        canvasCircle3S = Canvas(bitmapCircle3S!!)
        canvasCircle4F = Canvas(bitmapCircle4F!!)
        canvasCircle4S = Canvas(bitmapCircle4S!!)
        canvasCircle5F = Canvas(bitmapCircle5F!!)
        canvasCircle5S = Canvas(bitmapCircle5S!!)

        // matrixScale is the same identity matrix, so each SRC_IN draw places the wide image at
        // the mask's origin. paintFF is a default opaque paint, used for the solid discs and for
        // copying finished masks. paintXOR clears pixels wherever it overlaps opaque ones, and
        // paintSRC_IN keeps the drawn image only where the mask is already opaque.
        val matrix = Matrix()
        val paintSRC_IN = Paint()
        paintSRC_IN.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        val paintXOR = Paint()
        paintXOR.setXfermode(PorterDuffXfermode(PorterDuff.Mode.XOR))
        val paintFF = Paint()
        val matrixScale = matrix

        // bitmapG3D2 becomes the widened first photo: the blurred mirror strip, w/2 wide, on the
        // left, and the photo itself from x = w/2 to 1.5w.
        val bitmapG3D2 = Bitmap.createBitmap(
            (canvasTransic!!.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasBG1 = Canvas(bitmapG3D2!!)
        // bitmapG3D21 becomes the widened second photo: the photo from x = 0 to w, then the
        // blurred mirror strip from w to 1.5w.
        val bitmapG3D21 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasBG2 = Canvas(bitmapG3D21!!)
        // Mirrored halves of the photos, blurred, extend each image to 1.5x width
        val matrixReflect = Matrix()
        // A scale of -1 on x flips the cut region horizontally; createBitmap shifts the flipped
        // result back into view, so the output keeps the region's width.
        matrixReflect.setScale(-1f, 1f)
        // Left half of the first photo, mirrored, so its right edge is the photo's first column
        // and meets the photo without a seam.
        val bitmapScaleL = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            canvasTransic.width / 2,
            canvasTransic.height,
            matrixReflect,
            false
        )
        // The whole second photo is mirrored; only its left half, which is the photo's right half
        // flipped, is used next.
        val bitmapScaleR = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            canvasTransic.width,
            canvasTransic.height,
            matrixReflect,
            false
        )

        // The left edge of this strip is the photo's last column, so placing it right after the
        // photo continues the picture outward.
        val bitmapChopL = Bitmap.createBitmap(bitmapScaleR, 0, 0, canvasTransic.width / 2, canvasTransic.height)
        // Both strips are blurred with radius 8 by the Toolkit, which returns new bitmaps; the
        // unblurred strips are not drawn.
        val bitmapBlur1 = Toolkit.blur(bitmapScaleL, 8)
        val bitmapBlur2 = Toolkit.blur(bitmapChopL, 8)

        canvasBG1.drawBitmap(bitmapBlur1, 0f, 0f, null)
        // The x offset is the strip width, w/2 for an even w, so the photo fills the right two
        // thirds.
        canvasBG1.drawBitmap(bitmapFirst, bitmapBlur1.width.toFloat(), 0f, null)
        canvasBG2.drawBitmap(bitmapSecond, 0f, 0f, null)
        // The strip is drawn at the second photo's own width, so it lands at x = w only when that
        // photo is exactly w wide.
        canvasBG2.drawBitmap(bitmapBlur2, bitmapSecond.width.toFloat(), 0f, null)

        val bitmapG3D3 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect = Canvas(bitmapG3D3!!)

        // Layer 1F is a solid disc of radius w/6 centred at (width*2/3, height/2) of the 1.5w
        // bitmap. That centre is x = w, the middle of the first photo inside bitmapG3D2. For w =
        // 1080 the centre x is 1080 and the radius is 180.
        canvasCCIntersect.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 6.toFloat(),
            paintFF
        )
        // SRC_IN keeps bitmapG3D2 only where the disc is opaque and leaves the rest transparent.
        // The mask must be drawn before this step, or nothing shows.
        canvasCCIntersect.drawBitmap(bitmapG3D2, matrixScale, paintSRC_IN)
        // The finished piece is copied into the layer at the same position, so all layers share
        // one coordinate frame.
        canvasCircle1F!!.drawBitmap(bitmapG3D3, 0f, 0f, paintFF)

        val bitmapG3D4 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect1 = Canvas(bitmapG3D4!!)

        // Layer 2F is a ring from w/10 to w/4: the XOR disc clears the centre of the opaque disc.
        // For w = 1080 the radii are 108 and 270.
        canvasCCIntersect1.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 4.toFloat(),
            paintFF
        )
        canvasCCIntersect1.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 10.toFloat(),
            paintXOR
        )
        canvasCCIntersect1.drawBitmap(bitmapG3D2, matrixScale, paintSRC_IN)
        canvasCircle2F!!.drawBitmap(bitmapG3D4, 0f, 0f, paintFF)

        val bitmapG3D5 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect2 = Canvas(bitmapG3D5!!)

        // Layer 3F is a ring from w/6 to w/2 (180 to 540 for w = 1080). It overlaps the inner
        // layers at their edges and is built with the same disc, XOR and SRC_IN steps.
        canvasCCIntersect2.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 2.toFloat(),
            paintFF
        )
        canvasCCIntersect2.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 6.toFloat(),
            paintXOR
        )
        canvasCCIntersect2.drawBitmap(bitmapG3D2, matrixScale, paintSRC_IN)
        canvasCircle3F!!.drawBitmap(bitmapG3D5, 0f, 0f, paintFF)

        val bitmapG3D6 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect3 = Canvas(bitmapG3D6!!)

        // Layer 4F is a ring from w/4 to 2w/3. wVideo * 2 is an Int divided by a Float, so nothing
        // is rounded; for w = 1080 the ring runs from 270 to 720.
        canvasCCIntersect3.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo * 2 / 3.toFloat(),
            paintFF
        )
        canvasCCIntersect3.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 4.toFloat(),
            paintXOR
        )
        canvasCCIntersect3.drawBitmap(bitmapG3D2, matrixScale, paintSRC_IN)
        canvasCircle4F!!.drawBitmap(bitmapG3D6, 0f, 0f, paintFF)

        val bitmapG3D7 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect4 = Canvas(bitmapG3D7!!)


        // Layer 5F is a ring from w/2 to w. Wherever the radius exceeds half the height, the ring
        // is clipped at the top and bottom edges of the bitmap.
        canvasCCIntersect4.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo.toFloat(),
            paintFF
        )
        canvasCCIntersect4.drawCircle(
            bitmapG3D3.width * 2 / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 2.toFloat(),
            paintXOR
        )
        canvasCCIntersect4.drawBitmap(bitmapG3D2, matrixScale, paintSRC_IN)
        canvasCircle5F!!.drawBitmap(bitmapG3D7, 0f, 0f, paintFF)


        val bitmapG3D8 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect5 = Canvas(bitmapG3D8!!)

        // Layer 1S: the second photo's layers are centred at x = width/3 = w/2, the middle of the
        // photo within bitmapG3D21. This one is a disc of radius w/6; for w = 1080 its centre x is
        // 540.
        canvasCCIntersect5.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 6.toFloat(),
            paintFF
        )
        // This is the same SRC_IN cut as in the F layers, but taken from the widened second photo.
        canvasCCIntersect5.drawBitmap(bitmapG3D21, matrixScale, paintSRC_IN)
        canvasCircle1S!!.drawBitmap(bitmapG3D8, 0f, 0f, paintFF)

        val bitmapG3D9 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect6 = Canvas(bitmapG3D9!!)

        // Layer 2S is a ring from w/12 to w/4 (90 to 270 for w = 1080), so its hole is smaller
        // than the w/10 hole of 2F.
        canvasCCIntersect6.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 4.toFloat(),
            paintFF
        )
        canvasCCIntersect6.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 12.toFloat(),
            paintXOR
        )
        canvasCCIntersect6.drawBitmap(bitmapG3D21, matrixScale, paintSRC_IN)
        canvasCircle2S!!.drawBitmap(bitmapG3D9, 0f, 0f, paintFF)

        val bitmapG3D10 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect7 = Canvas(bitmapG3D10!!)

        // Layer 3S is a ring from w/8 to w/2 (135 to 540 for w = 1080), with a smaller hole than
        // the w/6 hole of 3F.
        canvasCCIntersect7.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 2.toFloat(),
            paintFF
        )
        canvasCCIntersect7.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 8.toFloat(),
            paintXOR
        )
        canvasCCIntersect7.drawBitmap(bitmapG3D21, matrixScale, paintSRC_IN)
        canvasCircle3S!!.drawBitmap(bitmapG3D10, 0f, 0f, paintFF)


        val bitmapG3D11 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect8 = Canvas(bitmapG3D11!!)

        // Layer 4S is a ring from w/4 to 2w/3, the same radii as 4F.
        canvasCCIntersect8.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo * 2 / 3.toFloat(),
            paintFF
        )
        canvasCCIntersect8.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 4.toFloat(),
            paintXOR
        )
        canvasCCIntersect8.drawBitmap(bitmapG3D21, matrixScale, paintSRC_IN)
        canvasCircle4S!!.drawBitmap(bitmapG3D11, 0f, 0f, paintFF)

        val bitmapG3D12 = Bitmap.createBitmap(
            (canvasTransic.width * 1.5).toInt(),
            canvasTransic.height,
            Bitmap.Config.ARGB_8888
        )
        val canvasCCIntersect9 = Canvas(bitmapG3D12!!)


        // Layer 5S is a ring from w/2 to w, matching 5F. After this step all ten layers are
        // filled, and the local G3D bitmaps go out of scope.
        canvasCCIntersect9.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo.toFloat(),
            paintFF
        )
        canvasCCIntersect9.drawCircle(
            bitmapG3D3.width / 3.toFloat(),
            bitmapG3D3.height / 2.toFloat(),
            wVideo / 2.toFloat(),
            paintXOR
        )
        canvasCCIntersect9.drawBitmap(bitmapG3D21, matrixScale, paintSRC_IN)
        canvasCircle5S!!.drawBitmap(bitmapG3D12, 0f, 0f, paintFF)

    }
}
