/*
 * Renders one frame of a looping text combo animation onto a sticker's animation canvas.
 * drawAnimText draws every text row twice, each time onto its own full-canvas layer. Both layers
 * are tilted -30 degrees about the vertical axis through the canvas center. It then composites
 * both layers onto the sticker canvas through the shared matrix. The first layer slides in from
 * the left during the first tenth of each loop; the second, offset 10 px up and left and drawn at
 * alpha 100, shakes diagonally after that. The camera, matrix, layers and paint live in the object
 * and every call reuses them.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.text.animsticker.AnimTextModel
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * The fields below are shared by every sticker drawn with this object, so each call overwrites the
 * layers left by the one before.
 */
object DefineAnimTextComboProjector3 {
    /**
     * Every use is bracketed by camera.save and camera.restore, so the -30 degree Y rotation never
     * builds up across passes or calls.
     */
    var camera: Camera = Camera()
    /**
     * Placement of the layers on the sticker canvas; it is reset and set while compositing, and
     * the second layer reuses it unchanged when the shake range is not reached.
     */
    var matrix: Matrix = Matrix()

    // Temporary layers the rotated text is drawn on
    var bitmapTmp: Bitmap? = null
    /**
     * Wraps bitmapTmp and is cleared together with it, so it never keeps drawing into a bitmap of
     * an old size.
     */
    var canvasTmp: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    /**
     * Used only to draw the second layer with reduced alpha.
     */
    var paintAlpha: Paint? = null

    // Draws the text twice on rotated temp layers, slides the first one in and shakes the faded second one
    fun drawAnimText(
            itemSticker: ItemSticker
    ) {
        // The sticker must supply its animation canvas; the !! throws if it is null.
        val mCanvas: Canvas = itemSticker.getCanvasBitmapAnim()!!

        val mCanvasHeight: Int = mCanvas.height
        val mCanvasHeightCenter: Float = mCanvas.height * 0.5f

        val mCanvasWidth = mCanvas.width
        val mCanvasWidthCenter = mCanvas.width * 0.5f

        var mTextPaint: TextPaint = itemSticker.getTextPaint()
        val indexFrame: Int = itemSticker.getIndexFrame()
        val animTextModel: AnimTextModel = itemSticker.getItemStickerData().animTextModel

        // Drop the temp layers if the canvas size changed
        if (bitmapTmp != null && (bitmapTmp!!.width != mCanvas.width || bitmapTmp!!.height != mCanvas.height)) {
            // Clearing both fields makes the creation steps below allocate a bitmap and canvas of
            // the new size, e.g. a 500x200 layer is discarded when the canvas becomes 600x200.
            bitmapTmp = null
            canvasTmp = null
        }
        if (bitmapTmp1 != null && (bitmapTmp1!!.width != mCanvas.width || bitmapTmp1!!.height != mCanvas.height)) {
            bitmapTmp1 = null
            canvasTmp1 = null
        }
        // Create the temp layers if needed
        bitmapTmp = when (bitmapTmp) {
            null -> {
                Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888)
            }
            else -> {
                bitmapTmp
            }
        }
        bitmapTmp1 = when (bitmapTmp1) {
            null -> {
                Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888)
            }
            else -> {
                bitmapTmp1
            }
        }

        // A canvas is only built when the field was cleared or never set, so an existing canvas
        // keeps drawing into the reused bitmap.
        canvasTmp = when (canvasTmp) {
            null -> {
                if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
            }
            else -> {
                canvasTmp
            }
        }
        canvasTmp1 = when (canvasTmp1) {
            null -> {
                if (bitmapTmp1 != null) Canvas(bitmapTmp1!!) else null
            }
            else -> {
                canvasTmp1
            }
        }
        // Init paintAlpha
        paintAlpha = when (paintAlpha) {
            null -> Paint()
            else -> paintAlpha
        }

        // Clean canvasTmp
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // CLEAR mode sets every pixel to transparent, so no text from the previous frame survives
        // on either layer.
        canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Distance two row of text
        val mHeightOfOneLineString: Float =
            itemSticker.getItemStickerData().textHeightOneLine

        // Current loop of the combo animation
        val startFrameAnim: Int = animTextModel.startIndexFrameCombo
        val speedFrameAnim: Int = animTextModel.speedFrameCombo
        // Rounds the elapsed frames down to whole loops. Example: start 10, speed 30, frame 47
        // gives 10 + 37/30*30 = 40, so the loop runs 40..70 and totalFrameLoop is 30.
        // speedFrameCombo must not be zero, since it is an integer divisor.
        val startFrameLoop: Int =
            startFrameAnim + (indexFrame - startFrameAnim) / speedFrameAnim * speedFrameAnim
        val endFrameLoop: Int = startFrameLoop + speedFrameAnim
        val totalFrameLoop: Int = endFrameLoop - startFrameLoop

        // For frames at or after startIndexFrameCombo this always holds, because then
        // startFrameLoop <= indexFrame < endFrameLoop.
        if (indexFrame in startFrameLoop..endFrameLoop) {
            var mPy: Float = itemSticker.getPyOfRowText()
            // The second layer's rows start 10 px above the first layer's.
            var mPy1: Float = mPy - 10f
            for (text: String in itemSticker.getItemStickerData().listText) {
                // Draw at TMP canvas 0
                // Set px and py
                val px: Float = itemSticker.getPxOfRowText(text, mTextPaint)
                // Paint
                val opPaintShadow: Paint = itemSticker.getTextPaintDrawShadow()

                // Draw row text
                canvasTmp!!.run {
                    // Shadow
                    save()
                    camera.save()
                    // Rotate around the canvas center
                    camera.rotateY(-30f)
                    // Translating to the center, applying the camera and translating back makes
                    // the rotation pivot on the canvas center instead of its top-left corner.
                    translate(mCanvasWidthCenter, mCanvasHeightCenter)
                    camera.applyToCanvas(canvasTmp)
                    translate(-mCanvasWidthCenter, -mCanvasHeightCenter)
                    camera.restore()

                    drawText(text, px, mPy, opPaintShadow)
                    // Dropping the rotation here lets the next pass start again from the
                    // untransformed canvas.
                    restore()

                    // Stroke
                    if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                        // Runs only for a non-zero stroke width, and sits between shadow and fill
                        // so the fill paints over the stroke.
                        val opPaintStroke: Paint = itemSticker.getTextPaintStroke()
                        save()
                        camera.save()
                        camera.rotateY(-30f)
                        translate(mCanvasWidthCenter, mCanvasHeightCenter)
                        camera.applyToCanvas(canvasTmp)
                        translate(-mCanvasWidthCenter, -mCanvasHeightCenter)
                        camera.restore()

                        drawText(text, px, mPy, opPaintStroke)
                        restore()
                    }

                    // Fill
                    mTextPaint = itemSticker.getTextPaintFill(mPy)
                    save()
                    camera.save()
                    camera.rotateY(-30f)
                    translate(mCanvasWidthCenter, mCanvasHeightCenter)
                    camera.applyToCanvas(canvasTmp)
                    translate(-mCanvasWidthCenter, -mCanvasHeightCenter)
                    camera.restore()

                    drawText(text, px, mPy, mTextPaint)
                    restore()

                    // Add next py
                    mPy += mHeightOfOneLineString
                }
            }

            // Draw at TMP canvas 1
            // Draw row text
            for (text: String in itemSticker.getItemStickerData().listText) {
                // Set px and py
                val px: Float = itemSticker.getPxOfRowText(text, mTextPaint) - 10f
                val py: Float = mPy1

                // Paint
                val opPaintShadow: Paint = itemSticker.getTextPaintDrawShadow()
                canvasTmp1!!.run {
                    // Shadow
                    save()
                    camera.save()
                    // Rotate around the canvas center
                    camera.rotateY(-30f)
                    translate(mCanvasWidthCenter, mCanvasHeightCenter)
                    camera.applyToCanvas(this)
                    translate(-mCanvasWidthCenter, -mCanvasHeightCenter)
                    camera.restore()

                    drawText(text, px, py, opPaintShadow)
                    restore()

                    // Stroke
                    if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                        val opPaintStroke: Paint = itemSticker.getTextPaintStroke()

                        save()
                        camera.save()
                        camera.rotateY(-30f)
                        translate(mCanvasWidthCenter, mCanvasHeightCenter)
                        camera.applyToCanvas(canvasTmp1)
                        translate(-mCanvasWidthCenter, -mCanvasHeightCenter)
                        camera.restore()

                        drawText(text, px, py, opPaintStroke)
                        restore()
                    }

                    // Fill
                    mTextPaint = itemSticker.getTextPaintFill(py)

                    save()
                    camera.save()
                    camera.rotateY(-30f)
                    translate(mCanvasWidthCenter, mCanvasHeightCenter)
                    camera.applyToCanvas(canvasTmp1)
                    translate(-mCanvasWidthCenter, -mCanvasHeightCenter)
                    camera.restore()

                    drawText(text, px, py, mTextPaint)
                    restore()

                    // Add next py
                    mPy1 += mHeightOfOneLineString
                }
            }

            // Draw the temp layers on the sticker canvas
            val ease = EasingInterpolator(Ease.QUAD_IN)
            var translateX: Float
            var translateY: Float
            // One tenth of the loop, truncated: a 30-frame loop gives 3 slide-in frames, and a
            // loop shorter than 10 frames gives 0.
            val totalFrameLoopIn = totalFrameLoop / 10
            val stepFrameIn = startFrameLoop + totalFrameLoopIn

            var posXIn: Float
            run {
                // Matrix one: Left to right in
                posXIn = -mCanvasWidth.toFloat()
                // Passes the frame range startFrameLoop..stepFrameIn, the start -canvasWidth, the
                // end 0 and a quad-in ease; the !! asserts a non-null result.
                translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrameLoop,
                    stepFrameIn,
                    posXIn,
                    0f,
                    ease
                )!!
                translateY = 0f
                matrix.reset()
                // With no slide-in frames the matrix stays the identity from reset, so the first
                // layer is drawn in place.
                if (totalFrameLoopIn != 0) {
                    matrix.setTranslate(translateX, translateY)
                }
            }
            bitmapTmp!!.let {
                mCanvas.drawBitmap(
                    it,
                    matrix,
                    null
                )
            }
            run {
                // Matrix two: diagonal shake, alternating on even and odd frames
                if (indexFrame in stepFrameIn..endFrameLoop) {
                    val ease = EasingInterpolator(Ease.QUAD_IN_OUT)
                    posXIn = when {
                        // Even frames pass the range 0 to -8 and odd frames -5 to 0, so
                        // neighbouring frames get different offsets and the layer jitters.
                        indexFrame % 2 == 0 -> 0f
                        else -> -5f
                    }
                    val posXOut = when {
                        indexFrame % 2 == 0 -> -8f
                        else -> 0f
                    }
                    translateY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        stepFrameIn,
                        endFrameLoop,
                        posXIn,
                        posXOut,
                        ease
                    )!!

                    // Using one value for both axes moves the layer along the diagonal, e.g. -4
                    // shifts it 4 px left and 4 px up.
                    translateX = translateY

                    matrix.setTranslate(translateX, translateY)
                }
                // Alpha 100 out of 255 draws the second layer at about 39% opacity over the first.
                paintAlpha!!.alpha = 100
                bitmapTmp1!!.let {
                    mCanvas.drawBitmap(
                        it,
                        matrix,
                        paintAlpha
                    )
                }
            }
        }
    }
}
