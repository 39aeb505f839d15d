/*
 * Builds mask geometry and mask bitmaps for the mask types. A type picks a shape path sized from
 * the mask dimensions, and that shape is filled in opaque black with an optional blur. For inward
 * masks the shape is placed on a view-sized canvas through matrixOrigin. For outward masks it is
 * inverted with SRC_OUT, so black covers everything outside the shape. drawMaskWithOriginSize then
 * scales the view-sized mask to the original bitmap's width. drawMask only clears a canvas and
 * returns the path. The shape helpers map normalized fractions of a bounding box or radii onto
 * Path calls.
 */
package g3.version2.editor.customview.mask

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import g3.version2.editor.customview.mask.MaskView.TypeInvert
import g3.version2.editor.customview.mask.MaskView.TypeMask
import kotlin.math.cos
import kotlin.math.sin

object MaskUtil {

    //create bitmap black size
    fun createBitmapBlack(width: Int, height: Int): Bitmap {
        // ARGB_8888 with an opaque black fill; it serves as the source that SRC_OUT cuts the shape
        // from.
        val bmResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmResult)
        canvas.drawColor(Color.BLACK)
        return bmResult
    }

    //create mask in
    fun createMaskIn(
        mWidthMask: Int,
        mHeightMask: Int,
        variabilityBlur: Int,
        pathDraw: Path,
        style: BlurMaskFilter.Blur
    ): Bitmap {
        // The shape is filled in opaque black, so its alpha alone defines the mask.
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        val bm = Bitmap.createBitmap(mWidthMask, mHeightMask, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        // The blur radius scales with the shorter side: variabilityBlur 50 on a 400x300 mask gives
        // 0.5 * 0.3 * 300 = 45 px.
        val blur: Float = (((variabilityBlur / 100.0f) * 0.3f) *
                (if (mWidthMask > mHeightMask) mHeightMask else mWidthMask))
        // Values of 1 or less skip the filter and leave hard edges.
        if (variabilityBlur > 1) paint.maskFilter = BlurMaskFilter(blur, style)
        canvas.drawPath(pathDraw, paint)
        return bm
    }

    /**
     * Returns a view-sized bitmap that is black outside the placed shape and transparent inside
     * it, with blurred edges fading between the two.
     */
    fun createMaskOut(
        mWidthView: Int,//size of view mask
        mHeightView: Int,//size of view mask
        mWidthMask: Int,//size of mask
        mHeightMask: Int,//size of mask

        variabilityBlur: Int, pathDraw: Path, style: BlurMaskFilter.Blur, matrixOrigin: Matrix
    ): Bitmap {

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true

        val bm = Bitmap.createBitmap(mWidthView, mHeightView, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)

        // The shape is drawn in mask coordinates and then placed onto the view-sized canvas by
        // matrixOrigin.
        val bmMask = createMaskIn(mWidthMask, mHeightMask, variabilityBlur, pathDraw, style)
        canvas.drawBitmap(bmMask, matrixOrigin, paint)

        // SRC_OUT keeps the black source only where the destination is transparent, scaled by one
        // minus the shape's alpha. This is what inverts the shape.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.drawBitmap(createBitmapBlack(mWidthView, mHeightView), 0f, 0f, paint)

        paint.xfermode = null
        return bm
    }

    /**
     * Clears the canvas to transparent and returns the shape path in mask coordinates. For a null
     * canvas or NONE it returns an empty Path, and in the null case the canvas is not cleared.
     */
    fun drawMask(
        canvas: Canvas?, mWidthView: Int,//size of view mask
        mHeightView: Int,//size of view mask
        mWidthMask: Int,//size of mask
        mHeightMask: Int,//size of mask

        mTypeDraw: TypeMask,
        variabilityBorder: Int,
        variabilityStar: Int,
        minStar: Int,
        variabilityEdge: Int,
        minEdge: Int,
        variabilityBlur: Int,
        mModeInvert: TypeInvert,
        matrixOrigin: Matrix
    ): Path {

        var pathDraw = Path()

        if (canvas == null) return pathDraw
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true
        // draw mask with path size before crop
        if (mTypeDraw == TypeMask.NONE) return pathDraw
        when (mTypeDraw) {
            // SPLIT, FILM and any other unlisted type all give the same unrounded rectangle.
            TypeMask.SPLIT -> {
                pathDraw =
                    setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, 0)
            }
            TypeMask.FILM -> {
                pathDraw =
                    setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, 0)
            }
            // Rectangle and circle fill the middle half of the mask: for 400x300 the bounds are
            // (100,75) to (300,225).
            TypeMask.CIRCLE -> {
                pathDraw = setCircle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f)
            }
            TypeMask.RECTANGLE -> {
                pathDraw =
                    setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, variabilityBorder)
            }
            // The heart box starts at one eighth and spans three quarters of each side: for
            // 400x300 it runs from (50,37.5) to (350,262.5).
            TypeMask.HEART -> {
                pathDraw = setHeart(mWidthMask / 8.0f, mHeightMask / 8.0f, mWidthMask * 0.75f, mHeightMask * 0.75f)
            }
            // Star centred in the mask with outer radius W/2.5 and inner radius H/5, e.g. 160 and
            // 60 for 400x300. Its point count is the slider value plus its minimum.
            TypeMask.STAR -> {
                pathDraw = setStar(
                    mWidthMask / 2.0f,
                    mHeightMask / 2.0f,
                    mWidthMask / 2.5f,
                    mHeightMask / 5.0f,
                    variabilityStar + minStar
                )
            }
            // The polygon radius is a third of the mask width; its edge count is the slider value
            // plus its minimum.
            TypeMask.POLYGON -> {
                pathDraw = setPolygon(
                    mWidthMask / 2.0f,
                    mHeightMask / 2.0f,
                    mWidthMask / 3.0f,
                    variabilityEdge + minEdge
                )
            }
            else -> {
                pathDraw =
                    setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, 0)
            }
        }
        return pathDraw
    }


    /**
     * Renders the selected mask at view size, then scales it into a bitmap the size of bmOrigin.
     * NONE leaves the mask fully transparent.
     */
    fun drawMaskWithOriginSize(
        bmOrigin: Bitmap,
        mWidthView: Int,//size of view mask
        mHeightView: Int,//size of view mask
        mWidthMask: Int,//size of mask
        mHeightMask: Int,//size of mask

        mTypeDraw: TypeMask,
        variabilityBorder: Int,
        variabilityStar: Int,
        minStar: Int,
        variabilityEdge: Int,
        minEdge: Int,
        variabilityBlur: Int,
        mModeInvert: TypeInvert,
        matrixOrigin: Matrix
    ): Bitmap {

        val paint = Paint()

        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true

        val bmMask = Bitmap.createBitmap(mWidthView, mHeightView, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bmMask)
        // Starts fully transparent, so an inward mask is opaque only where the shape was drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // draw mask with path size before crop
        if (mTypeDraw != TypeMask.NONE) {
            val path: Path
            when (mTypeDraw) {
                TypeMask.SPLIT -> {
                    path =
                        setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, 0)
                }
                TypeMask.FILM -> {
                    path =
                        setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, 0)
                }
                TypeMask.CIRCLE -> {
                    path = setCircle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f)
                }
                TypeMask.RECTANGLE -> {
                    path =
                        setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, variabilityBorder)
                }
                TypeMask.HEART -> {
                    path = setHeart(mWidthMask / 8.0f, mHeightMask / 8.0f, mWidthMask * 0.75f, mHeightMask * 0.75f)
                }
                TypeMask.STAR -> {
                    path = setStar(
                        mWidthMask / 2.0f,
                        mHeightMask / 2.0f,
                        mWidthMask / 2.5f,
                        mHeightMask / 5.0f,
                        variabilityStar + minStar
                    )
                }
                TypeMask.POLYGON -> {
                    path = setPolygon(
                        mWidthMask / 2.0f,
                        mHeightMask / 2.0f,
                        mWidthMask / 3.0f,
                        variabilityEdge + minEdge
                    )
                }

                else -> {
                    path =
                        setRectangle(mWidthMask / 4.0f, mHeightMask / 4.0f, mWidthMask / 2.0f, mHeightMask / 2.0f, 0)
                }
            }

            // OUTWARD gets a full view-sized inverted bitmap that is already placed by
            // matrixOrigin, so it is drawn at the origin. The inward branch applies matrixOrigin
            // here instead.
            if (mModeInvert == TypeInvert.OUTWARD) {
                val bmMaskOut = createMaskOut(
                    mWidthView = mWidthView,
                    mHeightView = mHeightView,

                    mWidthMask = mWidthMask,
                    mHeightMask = mHeightMask,
                    variabilityBlur = variabilityBlur,
                    pathDraw = path,
                    style = BlurMaskFilter.Blur.NORMAL,
                    matrixOrigin = matrixOrigin
                )
                canvas.drawBitmap(bmMaskOut, 0f, 0f, paint)
            }
            else {
                val bmMaskIn = createMaskIn(
                    mWidthMask = mWidthMask,
                    mHeightMask = mHeightMask,
                    variabilityBlur = variabilityBlur,
                    pathDraw = path,
                    style = BlurMaskFilter.Blur.NORMAL
                )
                canvas.drawBitmap(bmMaskIn, matrixOrigin, paint)
            }
        }

        // The result always has bmOrigin's size, whatever the view size.
        val bmResult = Bitmap.createBitmap(bmOrigin.width, bmOrigin.height, Bitmap.Config.ARGB_8888)
        // Only the width ratio is used for both axes: a 540x960 view on a 1080-wide origin scales
        // by 2.0 to 1080x1920. Rows past the origin's height are cut off, and if the origin is
        // taller the remaining rows stay transparent.
        val scaleCanvas = bmOrigin.width / (bmMask.width * 1.0f)
        val scaleCanvasCrop = Canvas(bmResult)

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(scaleCanvas, scaleCanvas)
        scaleCanvasCrop.drawBitmap(bmMask, scaleMatrix, paint)
        return bmResult
    }


    /**
     * Adds an oval inscribed in the box from (startX, startY) with the given width and height; it
     * is a circle only when width equals height.
     */
    fun setCircle(startX: Float, startY: Float, widthHeart: Float, heightHeart: Float): Path {
        val path = Path()
        val arc = RectF(startX, startY, widthHeart + startX, heightHeart + startY)
        path.addOval(arc, Path.Direction.CW)
        return path
    }

    /**
     * Four cubic Béziers start and end at the top notch (x + w/2, y + h/5). They trace the left
     * lobe, go down to the bottom tip (x + w/2, y + h), and come back up the right side, mirrored
     * about x + w/2.
     */
    fun setHeart(x: Float, y: Float, widthHeart: Float, heightHeart: Float): Path {
        val path = Path()
        path.moveTo(
            widthHeart / 2 + x,
            heightHeart / 5 + y
        ) // Cubic bezier method using control points for curve control
        path.cubicTo(
            5 * widthHeart / 14 + x,
            0 + y,
            0 + x,
            heightHeart / 15 + y,
            widthHeart / 28 + x,
            2 * heightHeart / 5 + y
        )

        //line down left to center
        path.cubicTo(
            widthHeart / 14 + x,
            2 * heightHeart / 3 + y,
            3 * widthHeart / 7 + x,
            5 * heightHeart / 6 + y,
            widthHeart / 2 + x,
            heightHeart + y
        )
        //curve from bottom center up to right
        path.cubicTo(
            4 * widthHeart / 7 + x,
            5 * heightHeart / 6 + y,
            13 * widthHeart / 14 + x,
            2 * heightHeart / 3 + y,
            27 * widthHeart / 28 + x,
            2 * heightHeart / 5 + y
        )

        // This curve closes the right lobe back at the starting notch, so the filled outline needs
        // no explicit close.
        path.cubicTo(
            widthHeart + x,
            heightHeart / 15 + y,
            9 * widthHeart / 14 + x,
            0 + y,
            widthHeart / 2 + x,
            heightHeart / 5 + y
        )
        return path
    }

    /**
     * Places numOfPt vertices on a circle of the given radius, starting at (x + radius, y). Since
     * canvas y grows downward, increasing angles run clockwise on screen; with 5 points the step
     * is 72 degrees.
     */
    fun setPolygon(x: Float, y: Float, radius: Float, numOfPt: Int): Path {
        val theta = 2.0 * Math.PI / numOfPt
        val p = Path()
        p.reset()
        p.moveTo(
            (x + radius * cos(0.0)).toFloat(),
            (y + radius * sin(0.0)).toFloat()
        )
        // With numOfPt of 2 or less the path has no area, so nothing is filled.
        for (i in 1 until numOfPt) {
            p.lineTo(
                (x + radius * cos(theta * i)).toFloat(), (y
                        + radius * sin(theta * i)).toFloat()
            )
        }
        p.close()
        return p
    }

    /**
     * widthHeart and heightHeart are the rectangle's size; all four corners share one radius.
     */
    fun setRectangle(startX: Float, startY: Float, widthHeart: Float, heightHeart: Float, borderRound: Int): Path {
        val path = Path()
        val rectangle = RectF(startX, startY, widthHeart + startX, heightHeart + startY)
        // borderRound is a percentage of half the height: 50 on a 150-tall box gives a 37.5 px
        // radius, and 100 makes the short ends fully round when height is at most width.
        val radius: Float = (borderRound / 100.0f) * (heightHeart / 2.0f)
        val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        path.addRoundRect(rectangle, radii, Path.Direction.CW)
        return path
    }

    /**
     * Alternates outer and inner vertices, giving 2 * numOfPt points. Outer points sit at angles
     * theta * i and inner points halfway between, e.g. 0, 72, 144... and 36, 108... degrees for
     * five points.
     */
    fun setStar(x: Float, y: Float, radius: Float, innerRadius: Float, numOfPt: Int): Path {
        val theta = 2.0 * Math.PI / numOfPt
        val p = Path()
        p.reset()
        p.moveTo(
            (x + radius * cos(0.0)).toFloat(),
            (y + radius * sin(0.0)).toFloat()
        )
        // The first inner vertex sits half a step past the first outer one; the loop then adds
        // each remaining outer/inner pair, and close() joins the last inner vertex back to the
        // start.
        p.lineTo(
            (x + innerRadius * cos(0 + theta / 2.0)).toFloat(),
            (y + innerRadius * sin(0 + theta / 2.0)).toFloat()
        )
        for (i in 1 until numOfPt) {
            p.lineTo(
                (x + radius * cos(theta * i)).toFloat(),
                (y + radius * sin(theta * i)).toFloat()
            )
            p.lineTo(
                (x + innerRadius * cos(theta * i + theta / 2.0)).toFloat(),
                (y + innerRadius * sin(theta * i + theta / 2.0)).toFloat()
            )
        }
        p.close()
        return p
    }
}
