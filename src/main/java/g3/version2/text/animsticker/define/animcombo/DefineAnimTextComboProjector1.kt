/*
 * Renders one frame of a two-layer text combo effect onto an ItemSticker's animation canvas.
 * drawAnimText paints every text row (shadow, optional stroke, fill) into one scratch bitmap. It
 * paints the same rows 10 px up and left into a second bitmap. It then draws the first layer
 * opaque and the second at partial alpha over the sticker canvas. The scratch bitmaps, their
 * canvases, the camera, matrix and alpha paint live in this object and are reused across calls for
 * every sticker drawn through it. Frames are grouped into repeating cycles of speedFrameCombo
 * frames, and after the first tenth of each cycle the second layer jitters by an offset that
 * depends on frame parity.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextComboProjector1 {
    private var paintAlpha: Paint? = null
    /**
     * Scratch layer for the unshifted text, kept between calls and rebuilt only when the sticker
     * canvas size differs.
     */
    private var bitmapTmp: Bitmap? = null
    /**
     * Scratch layer for the copy shifted up and left, which is composited translucent over
     * bitmapTmp's content.
     */
    private var bitmapTmp1: Bitmap? = null
    /**
     * Only saved, applied and restored in this object; nothing here changes its rotation or
     * position.
     */
    private var camera: Camera = Camera()
    private var canvasTmp: Canvas? = null
    private var canvasTmp1: Canvas? = null
    /**
     * Offset for the second layer: reset every frame and set to a translation only during the
     * jitter window.
     */
    private var matrix: Matrix = Matrix()
    /**
     * Requires canvasBitmapAnim and animTextModel to be non-null, or the !! calls throw.
     */
    fun drawAnimText(itemSticker: ItemSticker){
        itemSticker.canvasBitmapAnim!!.let { canvas ->
            val halfHeight = canvas.height / 2f
            val halfWidth = canvas.width / 2f
            val height = canvas.height
            val width = canvas.width
            var textPaint = itemSticker.textPaint
            val indexFrame = itemSticker.getIndexFrame()
            val animTextModel = itemSticker.itemStickerData.animTextModel
            val easingInterpolator = EasingInterpolator(animTextModel!!.easeIn)
            // khoi tao bitmapTmp
            if (bitmapTmp != null && (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height)){
                bitmapTmp = null
                canvasTmp = null
            }

            if (bitmapTmp1 != null && (bitmapTmp1!!.width != canvas.width || bitmapTmp1!!.height != canvas.height)){
                bitmapTmp1 = null
                canvasTmp1 = null
            }
            bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmapTmp1 = bitmapTmp1 ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvasTmp = canvasTmp ?: if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
            canvasTmp1 = canvasTmp1 ?: if (bitmapTmp1 != null) Canvas(bitmapTmp1!!) else null
            paintAlpha = paintAlpha ?: Paint()

            // The layers are reused, so the previous frame's pixels must be wiped; CLEAR makes
            // them fully transparent whatever colour is passed.
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val spaceRow = itemSticker.itemStickerData.textHeightOneLine
            val startIndexFrameCombo = animTextModel!!.startIndexFrameCombo
            val speedFrameCombo = animTextModel.speedFrameCombo

            // Snaps indexFrame down to the start of its cycle with integer division. For example,
            // start 0, speed 30 and frame 47 give 47/30 = 1, so lastStart is 30 and lastEnd is 60.
            // speedFrameCombo must be non-zero.
            val lastStart = startIndexFrameCombo + (((indexFrame - startIndexFrameCombo) / speedFrameCombo) * speedFrameCombo)
            val lastEnd = lastStart + speedFrameCombo

            val timeCombo = lastEnd - lastStart


            // Division truncates toward zero, so a frame before the combo start fails this check:
            // start 10, speed 30 and frame 5 give lastStart 10. In that case nothing is drawn.
            if (indexFrame in lastStart..lastEnd){
                // vẽ text lần 1
                var rowY = itemSticker.pyOfRowText
                // Baseline of the second copy's first row, 10 px above the first copy's.
                var rowYm = rowY - 10f

                for (textRow in itemSticker.itemStickerData.listText){
                    val rowX = itemSticker.getPxOfRowText(textRow, textPaint)
                    val textPaintShaDow = itemSticker.getTextPaintDrawShadow()

                    // Each paint pass gets its own save/restore with the camera applied about the
                    // canvas centre, so its transform doesn't leak into the next draw.
                    canvasTmp!!.save()
                    camera.save()
                    canvasTmp!!.translate(halfWidth, halfHeight)
                    camera.applyToCanvas(canvasTmp!!)
                    canvasTmp!!.translate(-halfWidth, -halfHeight)
                    camera.restore()

                    canvasTmp!!.drawText(textRow, rowX, rowY, textPaintShaDow)

                    canvasTmp!!.restore()

                    // Stroke is drawn only for a non-zero width, after the shadow and before the
                    // fill, so the fill ends up on top.
                    if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                        // có stroke
                        val textPaintStroke = itemSticker.getTextPaintStroke()
                        canvasTmp!!.save()
                        camera.save()
                        canvasTmp!!.translate(halfWidth, halfHeight)
                        camera.applyToCanvas(canvasTmp!!)
                        canvasTmp!!.translate(-halfWidth, -halfHeight)
                        camera.restore()
                        canvasTmp!!.drawText(textRow, rowX, rowY, textPaintStroke)
                        canvasTmp!!.restore()
                    }

                    // The fill paint is requested per row with that row's baseline.
                    textPaint = itemSticker.getTextPaintFill(rowY)

                    canvasTmp!!.save()
                    camera.save()
                    canvasTmp!!.translate(halfWidth, halfHeight)
                    camera.applyToCanvas(canvasTmp!!)
                    canvasTmp!!.translate(-halfWidth, -halfHeight)
                    camera.restore()

                    canvasTmp!!.drawText(textRow, rowX, rowY, textPaint)

                    canvasTmp!!.restore()
                    rowY += spaceRow



                }

                // vẽ text lần 2

                for (textRow in itemSticker.itemStickerData.listText){
                    // Same rows shifted 10 px left; together with rowYm this offsets the whole
                    // copy diagonally.
                    val rowX = itemSticker.getPxOfRowText(textRow, textPaint) - 10
                    val textPaintShaDow = itemSticker.getTextPaintDrawShadow()

                    canvasTmp1!!.save()
                    camera.save()
                    canvasTmp1!!.translate(halfWidth, halfHeight)
                    camera.applyToCanvas(canvasTmp1!!)
                    canvasTmp1!!.translate(-halfWidth, -halfHeight)
                    camera.restore()

                    canvasTmp1!!.drawText(textRow, rowX, rowYm, textPaintShaDow)

                    canvasTmp1!!.restore()

                    if (itemSticker.getItemStickerData().textStroke.width != 0f) {
                        // có stroke
                        val textPaintStroke = itemSticker.getTextPaintStroke()
                        canvasTmp1!!.save()
                        camera.save()
                        canvasTmp1!!.translate(halfWidth, halfHeight)
                        camera.applyToCanvas(canvasTmp1!!)
                        canvasTmp1!!.translate(-halfWidth, -halfHeight)
                        camera.restore()
                        canvasTmp1!!.drawText(textRow, rowX, rowYm, textPaintStroke)
                        canvasTmp1!!.restore()
                    }

                    // The fill paint is taken for rowYm, the baseline this loop draws at.
                    textPaint = itemSticker.getTextPaintFill(rowYm)

                    canvasTmp1!!.save()
                    camera.save()
                    canvasTmp1!!.translate(halfWidth, halfHeight)
                    camera.applyToCanvas(canvasTmp1!!)
                    canvasTmp1!!.translate(-halfWidth, -halfHeight)
                    camera.restore()

                    canvasTmp1!!.drawText(textRow, rowX, rowYm, textPaint)

                    canvasTmp1!!.restore()
                    rowYm += spaceRow

                }

                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, lastStart, lastStart + timeCombo/10, 0f, 1f, easingInterpolator)

                // tính alpha
                matrix.reset()
                // The first layer is drawn fully opaque with the freshly reset identity matrix.
                canvas.drawBitmap(bitmapTmp!!, matrix, null)
                // 255 - 155 = 100, so the second layer is drawn at roughly 39% opacity.
                paintAlpha!!.alpha = 255 - 155
                // The jitter window skips the first tenth of the cycle: with timeCombo 30 it
                // starts at lastStart + 3 and runs through lastEnd.
                if (indexFrame in lastStart + timeCombo/10 .. lastEnd){
                    var pxRes = 0f
                    // Even and odd frames take different ranges (0 to -8 versus -5 to 0), so
                    // consecutive frames alternate between two offsets and the copy shakes.
                    pxRes = if (indexFrame%2==0){
                        BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, lastStart + timeCombo/10, lastEnd, 0f, -8f, EasingInterpolator(
                                Ease.QUAD_IN_OUT)
                        )
                    }else{
                        BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, lastStart + timeCombo/10, lastEnd, -5f, 0f, EasingInterpolator(
                                Ease.QUAD_IN_OUT)
                        )
                    }
                    // The same value is used on both axes, so the shake runs along the diagonal.
                    matrix.setTranslate(pxRes, pxRes)
                }

                // Before the jitter window the matrix is still identity, so the translucent copy
                // stays at its fixed 10 px offset.
                canvas.drawBitmap(bitmapTmp1!!, matrix, paintAlpha)
            }
        }


    }
}
