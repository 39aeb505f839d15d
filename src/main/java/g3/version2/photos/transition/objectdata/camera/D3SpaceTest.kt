/*
 * Builds ten circular picture layers from two photos: five taken from the center of the first
 * photo and five from the center of the second. init does all the work in one pass, sized from the
 * transition canvas. It first widens each photo to 1.5 times the canvas width with a blurred
 * mirrored strip. Then, for each layer, it paints a black disc or ring mask, fills the mask with
 * the widened photo through SRC_IN, and copies the result, centered, into a square bitmap sized to
 * the shape. The results live in public fields, so init must run before any of them are read, and
 * each call replaces all twenty references.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class D3SpaceTest: BaseObjectDataTransition() {

    /**
     * Canvases that draw into the matching bitmapCircle fields below. F entries hold shapes cut
     * from the first photo and S entries from the second; the digit orders the shapes from
     * smallest to largest.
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
    /**
     * These stay null until init runs. Pairs 1 to 4 are squares of side w/3, w/2, w and 4w/3, and
     * pair 5 is 1.5w by h.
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
     * Only canvasTransition, bitmapFirst and bitmapSecond are used, and all three are dereferenced
     * with !!, so a null throws. The cropping createBitmap calls need bitmapFirst to be at least
     * w/2 by h and bitmapSecond at least w by h, or they throw IllegalArgumentException.
     */
    override fun init (itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {

        val w = canvasTransition!!.width
        val h = canvasTransition.height

        // Each square's side equals the outer diameter of the shape later centered in it: radius
        // w/6 gives w/3, w/4 gives w/2, w/2 gives w, and 2w/3 gives 4w/3.
        bitmapCircle1F = Bitmap.createBitmap(w / 3, w / 3, Bitmap.Config.ARGB_8888)
        bitmapCircle1S = Bitmap.createBitmap(w / 3, w / 3, Bitmap.Config.ARGB_8888)

        bitmapCircle2F = Bitmap.createBitmap(w / 2, w / 2, Bitmap.Config.ARGB_8888)
        bitmapCircle2S = Bitmap.createBitmap(w / 2, w / 2, Bitmap.Config.ARGB_8888)

        bitmapCircle3F = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)
        bitmapCircle3S = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)

        bitmapCircle4F = Bitmap.createBitmap(4 * w / 3, 4 * w / 3, Bitmap.Config.ARGB_8888)
        bitmapCircle4S = Bitmap.createBitmap(4 * w / 3, 4 * w / 3, Bitmap.Config.ARGB_8888)

        // The largest pair is not square but as big as the widened photos, so the radius-w rings
        // are copied in at the origin without re-centering.
        bitmapCircle5F = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapCircle5S = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)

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

        // Расширенные кадры: изображение дополняется размытой зеркальной половиной
        val newBitmapFirst = Bitmap.createBitmap((1.5 * w).toInt(), h, Bitmap.Config.ARGB_8888)
        val canvasNewBitmapFirst = Canvas(newBitmapFirst)
        val newBitmapSecond = Bitmap.createBitmap((1.5 * w).toInt(), h, Bitmap.Config.ARGB_8888)
        val canvasNewBitmapSecond = Canvas(newBitmapSecond)

        val matrix = Matrix()
        matrix.setScale(-1f, 1f)

        // This takes the left half of the first photo, mirrored, so its column 0 ends up rightmost
        // and meets the photo's own left edge without a visible seam.
        val newBitmapFirstThunder = Bitmap.createBitmap(bitmapFirst!!, 0, 0, canvasTransition.width / 2, canvasTransition.height, matrix, false)
        // The whole second photo is mirrored; keeping only the left half of the result yields the
        // second photo's right half, flipped, which continues its right edge.
        val newBitmapSecondThunder = Bitmap.createBitmap(bitmapSecond!!, 0, 0, canvasTransition.width, canvasTransition.height, matrix, false)

        val newBitmapFirstBitmapTwo = Bitmap.createBitmap(newBitmapSecondThunder, 0, 0, canvasTransition.width / 2, canvasTransition.height)

        // Toolkit.blur returns a bitmap of the same w/2 width, and that width becomes the x offset
        // of the first photo below.
        val drawFirstBlury = Toolkit.blur(newBitmapFirstThunder, 8)
        val drawSecondBlury = Toolkit.blur(newBitmapFirstBitmapTwo, 8)

        // newBitmapFirst holds the blurred strip at x 0..w/2 and the photo at w/2..1.5w, so the
        // photo center sits at x = w. newBitmapSecond is the reverse: photo at 0..w and strip at
        // w..1.5w, so its photo center is at x = w/2.
        canvasNewBitmapFirst.drawBitmap(drawFirstBlury, 0f, 0f, null)
        canvasNewBitmapFirst.drawBitmap(bitmapFirst, drawFirstBlury.width.toFloat(), 0f, null)
        canvasNewBitmapSecond.drawBitmap(bitmapSecond, 0f, 0f, null)
        canvasNewBitmapSecond.drawBitmap(drawSecondBlury, bitmapSecond.width.toFloat(), 0f, null)


        // An identity matrix draws the widened photos at the origin of each 1.5w by h layer, pixel
        // for pixel.
        val mPaintMatrix = Matrix()
        val mPaintSRC_IN = Paint()
        // SRC_IN keeps the photo only where the mask already has alpha, turning the black shapes
        // into photo-filled shapes.
        mPaintSRC_IN.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val p = Paint()
        // Drawing an opaque circle with XOR over the opaque disc leaves alpha zero inside it,
        // which punches the hole that turns a disc into a ring.
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

        // The default Paint is an opaque black fill; it is used both for the masks and for plain
        // copies into the field canvases.
        val canvasBitmap1 = Paint()

        val bitmapCircle1 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle1 = Canvas(bitmapCircle1)

        // First-photo shapes are centered at x = 2/3 of the layer width, which is w, the first
        // photo's center in newBitmapFirst. Layer 1 is a full disc with no hole.
        canvasBitmapCircle1.drawCircle(2 * bitmapCircle1.width / 3f, bitmapCircle1.height / 2f, w / 6f, canvasBitmap1)
        canvasBitmapCircle1.drawBitmap(newBitmapFirst, mPaintMatrix, mPaintSRC_IN)
        // For w = 1080 and h = 1920, the layer is 1620 by 1920 with the disc centered at (1080,
        // 960), and the target is a 360 square. The offset is (180 - 1080, 180 - 960) = (-900,
        // -780), so the disc lands at (180, 180) and exactly fills the square.
        canvasCircle1F!!.drawBitmap(bitmapCircle1, bitmapCircle1F!!.width / 2f - 2 * bitmapCircle1.width / 3, bitmapCircle1F!!.height / 2f - bitmapCircle1.height / 2f, canvasBitmap1)

        val bitmapCircle2 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle2 = Canvas(bitmapCircle2)

        // Layers 2 to 5 are rings with outer radii w/4, w/2, 2w/3 and w, and inner radii w/8, w/8,
        // w/6 and w/2.
        canvasBitmapCircle2.drawCircle(2 * bitmapCircle2.width / 3f, canvasTransition.height / 2f, w / 4f, canvasBitmap1)
        canvasBitmapCircle2.drawCircle(2 * bitmapCircle2.width / 3f, canvasTransition.height / 2f, w / 8f, p)
        canvasBitmapCircle2.drawBitmap(newBitmapFirst, mPaintMatrix, mPaintSRC_IN)
        canvasCircle2F!!.drawBitmap(bitmapCircle2, bitmapCircle2F!!.width / 2f - 2 * bitmapCircle2.width / 3, bitmapCircle2F!!.height / 2f - bitmapCircle2.height / 2f, canvasBitmap1)

        val bitmapCircle3 = Bitmap.createBitmap( (1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle3 = Canvas(bitmapCircle3)

        canvasBitmapCircle3.drawCircle(2 * bitmapCircle3.width / 3f, canvasTransition.height / 2f, w / 2f, canvasBitmap1)
        canvasBitmapCircle3.drawCircle(2 * bitmapCircle3.width / 3f, canvasTransition.height / 2f, w / 8f, p)
        canvasBitmapCircle3.drawBitmap(newBitmapFirst, mPaintMatrix, mPaintSRC_IN)
        canvasCircle3F!!.drawBitmap(bitmapCircle3, bitmapCircle3F!!.width / 2f - 2 * bitmapCircle3.width / 3, bitmapCircle3F!!.height / 2f - bitmapCircle3.height / 2f, canvasBitmap1)


        val bitmapCircle4 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle4 = Canvas(bitmapCircle4)

        canvasBitmapCircle4.drawCircle(2 * bitmapCircle4.width / 3f, canvasTransition.height / 2f, 2 * w / 3f, canvasBitmap1)
        canvasBitmapCircle4.drawCircle(2 * bitmapCircle4.width / 3f, canvasTransition.height / 2f, w / 6f, p)
        canvasBitmapCircle4.drawBitmap(newBitmapFirst, mPaintMatrix, mPaintSRC_IN)
        canvasCircle4F!!.drawBitmap(bitmapCircle4, bitmapCircle4F!!.width / 2f - 2 * bitmapCircle4.width / 3, bitmapCircle4F!!.height / 2f - bitmapCircle4.height / 2f, canvasBitmap1)


        val bitmapCircle5 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle5 = Canvas(bitmapCircle5)

        // An outer radius of w around x = w spans 0..2w horizontally, so the layer bounds cut off
        // the part past 1.5w, and vertically whatever lies farther than h/2 from the center.
        canvasBitmapCircle5.drawCircle(2 * bitmapCircle5.width / 3f, canvasTransition.height / 2f, w / 1f, canvasBitmap1)
        canvasBitmapCircle5.drawCircle(2 * bitmapCircle5.width / 3f, canvasTransition.height / 2f, w / 2f, p)
        canvasBitmapCircle5.drawBitmap(newBitmapFirst, mPaintMatrix, mPaintSRC_IN)
        // The layer is the same size as the target, so it is copied at the origin and the ring
        // center stays at (w, h/2).
        canvasCircle5F!!.drawBitmap(bitmapCircle5, 0f, 0f, canvasBitmap1)


        val bitmapCircle6 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle6 = Canvas(bitmapCircle6)

        // Second-photo shapes are centered at x = 1/3 of the layer width, which is w/2, the second
        // photo's center in newBitmapSecond.
        canvasBitmapCircle6.drawCircle(bitmapCircle6.width / 3f, bitmapCircle6.height / 2f, w / 6f, canvasBitmap1)
        canvasBitmapCircle6.drawBitmap(newBitmapSecond, mPaintMatrix, mPaintSRC_IN)
        // The offsets read the sizes of the F bitmaps and first-set layers, which equal their S
        // and second-set counterparts, so the disc still lands centered. For example, w = 1080
        // gives an x offset of 180 - 540 = -360.
        canvasCircle1S!!.drawBitmap(bitmapCircle6, bitmapCircle1F!!.width / 2f - bitmapCircle6.width / 3f, bitmapCircle1F!!.height / 2f - bitmapCircle1.height / 2f, canvasBitmap1)

        val bitmapCircle7 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle7 = Canvas(bitmapCircle7)

        // Outer radii match the first set, but the inner radii for layers 7 to 10 are w/12, w/8,
        // w/4 and w/4.
        canvasBitmapCircle7.drawCircle(bitmapCircle7.width / 3f, canvasTransition.height / 2f, w / 4f, canvasBitmap1)
        canvasBitmapCircle7.drawCircle(bitmapCircle7.width / 3f, canvasTransition.height / 2f, w / 12f, p)
        canvasBitmapCircle7.drawBitmap(newBitmapSecond, mPaintMatrix, mPaintSRC_IN)
        canvasCircle2S!!.drawBitmap(bitmapCircle7, bitmapCircle2F!!.width / 2f - bitmapCircle7.width / 3f, bitmapCircle2F!!.height / 2f - bitmapCircle2.height / 2f, canvasBitmap1)

        val bitmapCircle8 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle8 = Canvas(bitmapCircle8)

        canvasBitmapCircle8.drawCircle(bitmapCircle8.width / 3f, canvasTransition.height / 2f, w / 2f, canvasBitmap1)
        canvasBitmapCircle8.drawCircle(bitmapCircle8.width / 3f, canvasTransition.height / 2f, w / 8f, p)
        canvasBitmapCircle8.drawBitmap(newBitmapSecond, mPaintMatrix, mPaintSRC_IN)
        canvasCircle3S!!.drawBitmap(bitmapCircle8, bitmapCircle3F!!.width / 2f - bitmapCircle8.width / 3f, bitmapCircle3F!!.height / 2f - bitmapCircle3.height / 2f, canvasBitmap1)

        val bitmapCircle9 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle9 = Canvas(bitmapCircle9)

        canvasBitmapCircle9.drawCircle(bitmapCircle9.width / 3f, canvasTransition.height / 2f, 2 * w / 3f, canvasBitmap1)
        canvasBitmapCircle9.drawCircle(bitmapCircle9.width / 3f, canvasTransition.height / 2f, w / 4f, p)
        canvasBitmapCircle9.drawBitmap(newBitmapSecond, mPaintMatrix, mPaintSRC_IN)
        canvasCircle4S!!.drawBitmap(bitmapCircle9, bitmapCircle4F!!.width / 2f - bitmapCircle9.width / 3f, bitmapCircle4F!!.height / 2f - bitmapCircle4.height / 2f, canvasBitmap1)

        val bitmapCircle10 = Bitmap.createBitmap((1.5 * w).toInt(), canvasTransition.height, Bitmap.Config.ARGB_8888)
        val canvasBitmapCircle10 = Canvas(bitmapCircle10)

        // Centered at x = w/2, this ring spans -w/2..1.5w, so the layer edge cuts off its left
        // part as well as anything beyond the height.
        canvasBitmapCircle10.drawCircle(bitmapCircle10.width / 3f, canvasTransition.height / 2f, w / 1f, canvasBitmap1)
        canvasBitmapCircle10.drawCircle(bitmapCircle10.width / 3f, canvasTransition.height / 2f, w / 4f, p)
        canvasBitmapCircle10.drawBitmap(newBitmapSecond, mPaintMatrix, mPaintSRC_IN)
        // Copied at the origin, this keeps the ring center at (w/2, h/2) inside bitmapCircle5S.
        canvasCircle5S!!.drawBitmap(bitmapCircle10, 0f, 0f, canvasBitmap1)

    }
}
