/*
 * Paints each text row through a linear gradient that slides horizontally across the canvas once
 * per frame window. The rows are drawn at alpha 100 and nudged up and left by their index. They go
 * into a shared scratch bitmap, which a 15 by 15 mesh then warps onto the sticker's animation
 * canvas, its vertices displaced by a travelling sine wave. Frames are grouped into repeating
 * windows of speedFrameCombo frames from startIndexFrameCombo, and both the gradient shift and the
 * wave phase run once per window. The gradient, its matrix and the scratch bitmap are object
 * fields reused across calls, and the gradient is built on first use.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Shader
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

object DefineAnimTextComboWave1 {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    /**
     * Horizontal shift of the gradient in pixels, recomputed each frame from 0 up to the canvas
     * width.
     */
    private var mTranslate = 0.0f
    /**
     * Length of one gradient span; with MIRROR tiling the pattern repeats every 300 px, reversing
     * direction each span.
     */
    private var colorSpace = 150f

    private const val WIDTH = 15
    private const val HEIGHT = 15

    private var mMatrix: Matrix? = null
    private var mLinearGradient: LinearGradient? = null
    private val colors: IntArray = intArrayOf(
        Color.parseColor("#FFFFFF"),
        Color.parseColor("#FFFFFFFF")
    )

    /**
     * drawAnimText calls this only while mLinearGradient is null; later frames move the same
     * gradient through its local matrix.
     */
    private fun initPaint() {
        mMatrix = mMatrix ?: Matrix()

        colorSpace = 150f
        mTranslate = 0f
        val startX = 0F
        mLinearGradient = LinearGradient(
            startX, 0F,
            startX + colorSpace, 0F,
            colors, null,
            Shader.TileMode.MIRROR
        )
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val canvasHeight = canvas.height
        val canvasWidth = canvas.width
        var textPaint: TextPaint = itemSticker.textPaint

        if (mLinearGradient == null) initPaint()

        val itemStickerData = itemSticker.itemStickerData
        val frame = itemSticker.indexFrame
        val animTextModel = itemStickerData.animTextModel
        val easingFunction = EasingInterpolator(animTextModel.easeCombo)
        var startY = itemSticker.pyOfRowText
        // A size change drops both the bitmap and its canvas, so the canvas below is rebuilt on
        // the new bitmap rather than left pointing at the old one.
        if (bitmapTmp != null && (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height)) {
            bitmapTmp = null
            canvasTmp = null
        }
        if (bitmapTmp == null) bitmapTmp =
            Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        canvasTmp = canvasTmp ?: Canvas(bitmapTmp!!)
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val dureTion = animTextModel.speedFrameCombo
        // Integer division snaps the frame to its window start: start 10, speed 30, frame 47 gives
        // 40, with end 70. Frames before the start can land outside the window, and then nothing
        // is drawn to the canvas.
        val begin =
            (((frame - animTextModel.startIndexFrameCombo) / dureTion) * dureTion) + animTextModel.startIndexFrameCombo
        val end = begin + dureTion
        if (frame !in begin..end) return


        // Slides the gradient from 0 to the canvas width across the window; setLocalMatrix moves
        // the existing shader without rebuilding it.
        mTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
            frame, begin, end,
            0F, canvas.width.toFloat(), easingFunction
        )
        mMatrix!!.reset()
        mMatrix!!.setTranslate(mTranslate, 0f)
        mLinearGradient!!.setLocalMatrix(mMatrix)

        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        // After the first row, getPxOfRowText measures with the previous row's fill paint, which
        // by then carries the gradient and alpha.
        for (index: Int in itemSticker.itemStickerData.listText.indices) {
            val text: String = itemSticker.itemStickerData.listText[index]
            val startX = itemSticker.getPxOfRowText(text, textPaint)
            textPaint = itemSticker.textPaintDrawShadow
            // Each paint gets the moving gradient as its shader and alpha 100 out of 255 right
            // before its draw, set on the paint object itemSticker returns.
            textPaint.shader = mLinearGradient
            textPaint.alpha = 100
            // Each row moves 2 px left and 2 px up per index: the row at index 2 is drawn 4 px
            // left of and above its normal spot.
            canvasTmp!!.drawText(
                text,
                startX - (2 * index),
                startY - (2 * index),
                textPaint
            )
            if (itemSticker.itemStickerData.textStroke.width != 0.0F) {
                textPaint = itemSticker.textPaintStroke
                textPaint.shader = mLinearGradient
                textPaint.alpha = 100
                canvasTmp!!.drawText(
                    text,
                    startX - (2 * index),
                    startY - (2 * index),
                    textPaint
                )
            }
            textPaint = itemSticker.getTextPaintFill(startY)
            textPaint.shader = mLinearGradient
            textPaint.alpha = 100
            canvasTmp!!.drawText(
                text,
                startX - (2 * index),
                startY - (2 * index),
                textPaint
            )

            startY += textHeightOneLine
        }

        val degree: Float = 0F
        val degree2: Float = 2.0F

        // Goes from 0 to 2 over the window, so the phase term distortion * PI makes one full turn
        // and consecutive windows join smoothly.
        val distortion: Float = BaseCalculatorAnimation.getValueByRangeFrame(
            frame,
            begin,
            end,
            degree,
            degree2,
            easingFunction
        )
        // Build a (WIDTH + 1) x (HEIGHT + 1) grid, then shift the rows vertically along a sine wave
        val verts = FloatArray((WIDTH+1) * (HEIGHT+1) * 2)
        val orig = FloatArray((WIDTH+1) * (HEIGHT+1) * 2)
        var index = 0
        var h = 0
        while (h <= HEIGHT) {
            // Integer division before toFloat keeps grid lines on whole pixels: a height of 300
            // puts row 1 at y 20.
            val fy = canvas.height * h / HEIGHT
            var w = 0
            while (w <= WIDTH) {
                val fx = canvas.width * w / WIDTH
                verts[index * 2] = fx.toFloat()
                verts[index * 2 + 1] = fy.toFloat()
                orig[index * 2] = verts[index * 2]
                orig[index * 2 + 1] = verts[index * 2 + 1]
                index += 1
                w += 1
            }
            h += 1
        }
        val vals: Float = 20f
        var i: Int = 0
        var j: Int = 0
        // Stops before HEIGHT, so the bottom vertex row stays fixed while the rows above move.
        while (i < HEIGHT) {
            j = 0
            while (j <= WIDTH) {
                val b = (WIDTH + 1) * i + j
                val offset: Int = b shl 1

                verts[offset] = orig[offset] + 0
                // The shift depends only on the column j, so one sine period spans the width. At j
                // = 0 with distortion 0.5, the sine is 1 and the vertex drops 20 px.
                val sin =
                    sin(
                        j.toFloat() / WIDTH * 2 * PI + distortion * PI
                    ).toFloat()
                val offset2: Int = offset + 1
                verts[offset2] = orig[offset2] + (sin * vals)
                j += 1
            }
            i += 1
        }
        val originBitmap = bitmapTmp!!
        canvas.drawBitmapMesh(originBitmap, WIDTH, HEIGHT, verts, 0, null, 0, null)
    }
}
