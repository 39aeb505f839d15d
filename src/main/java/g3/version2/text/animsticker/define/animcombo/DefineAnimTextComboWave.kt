/*
 * Renders the sticker's text rows into a shared scratch bitmap. It then draws that bitmap onto the
 * sticker's animation canvas through a 15 by 15 mesh whose vertices ride a travelling sine wave.
 * The frame timeline is cut into repeating windows of speedFrameCombo frames that start at
 * startIndexFrameCombo, and the wave phase turns once per window. The scratch bitmap and its
 * canvas are object fields reused across calls, so overlapping calls would draw into the same
 * pixels.
 */
package g3.version2.text.animsticker.define.animcombo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextPaint

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * The scratch bitmap and its canvas are shared by every call. The bitmap is recreated whenever
 * the canvas size differs from its own.
 */
object DefineAnimTextComboWave {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    /**
     * Mesh cell counts; drawBitmapMesh needs (WIDTH + 1) * (HEIGHT + 1) vertex pairs, which is
     * exactly the size of verts.
     */
    private const val WIDTH = 15
    private const val HEIGHT = 15

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val canvasHeight = canvas.height
        val canvasWidth = canvas.width
        // Reassigned inside the loop, so after the first row getPxOfRowText measures with the
        // previous row's fill paint, not itemSticker.textPaint.
        var textPaint: TextPaint = itemSticker.textPaint
        val itemStickerData = itemSticker.itemStickerData
        val frame = itemSticker.indexFrame
        val animTextModel = itemStickerData.animTextModel
        val easingFunction = EasingInterpolator(animTextModel.easeCombo)
        var startY = itemSticker.pyOfRowText
        val totalFrameLyric =
            (animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo) / itemStickerData.listText.size

        if (bitmapTmp == null || bitmapTmp!!.width != canvasWidth || bitmapTmp!!.height != canvasHeight) {
            bitmapTmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
            canvasTmp = Canvas(bitmapTmp!!)
        }
        canvasTmp = canvasTmp ?: Canvas(bitmapTmp!!)
        // The clear runs before the window check, so even an early return leaves the scratch
        // bitmap empty.
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)


        // Snaps the frame down to its window start with integer division: start 10, speed 30,
        // frame 47 gives (37 / 30) * 30 + 10 = 40, and end is 70. The division truncates toward
        // zero, so frames before the start can fall outside the window, and then nothing reaches
        // the canvas.
        val begin = (((frame - animTextModel.startIndexFrameCombo) / animTextModel.speedFrameCombo) * animTextModel.speedFrameCombo) + animTextModel.startIndexFrameCombo
        val end = begin + animTextModel.speedFrameCombo
        if (frame !in begin..end) return

        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        for (text: String in itemSticker.itemStickerData.listText) {
            val startX = itemSticker.getPxOfRowText(text, textPaint)
            textPaint = itemSticker.textPaintDrawShadow
            canvasTmp!!.drawText(text, startX, startY, textPaint)
            if (itemSticker.itemStickerData.textStroke.width != 0.0F) {
                textPaint = itemSticker.textPaintStroke
                canvasTmp!!.drawText(text, startX, startY, textPaint)
            }
            textPaint = itemSticker.getTextPaintFill(startY)
            canvasTmp!!.drawText(text, startX, startY, textPaint)
            startY += textHeightOneLine
        }

        val degree: Float = 0F
        val degree2: Float = 2.0F

        // Rises from 0 to 2 across the window. Times PI it shifts the phase by one full turn, so
        // the end of one window matches the start of the next.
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
            // Integer division happens before toFloat: a height of 300 puts grid row 1 at y 20.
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
        // Stops before HEIGHT, so the bottom vertex row keeps its place while the rows above move.
        while (i < HEIGHT) {
            j = 0
            while (j <= WIDTH) {
                val b = (WIDTH + 1) * i + j
                val offset: Int = b shl 1

                verts[offset] = orig[offset] + 0
                // The shift depends only on the column j, so one sine period spans the width. At j
                // = 0 with distortion 0.5, the sine is 1 and the vertex moves 20 px down.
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
