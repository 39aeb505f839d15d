/*
 * Allocates four same-sized off-screen layers for sticker and text, drawing, effect and final
 * output, each a bitmap wrapped in its own canvas. The canvases stay null until initCanvas runs,
 * which needs Video.widthHeightVideo to already hold the video size, and every call replaces all
 * four layers.
 */
package g3.videoeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.MyLog

class ManagerCanvas(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerCanvas"
    var paint: Paint = Paint()
    var bitmapDraw: Bitmap? = null
    var bitmapStickerAndText: Bitmap? = null
    var bitmapEffect: Bitmap? = null
    var bitmapFinal: Bitmap? = null

    var canvasDraw: Canvas? = null
    var canvasStickerAndText: Canvas? = null
    var canvasEffect: Canvas? = null
    var canvasFinal: Canvas? = null


    var matrixStickerAndText = Matrix()
    var matrixBitmapDraw = Matrix()

    init {
        initPaint()
    }

    /**
     * ARGB_8888 keeps an alpha channel at 4 bytes per pixel, so a 1280x720 layer takes 3,686,400
     * bytes and the four layers about 14.7 MB; a zero or negative size makes createBitmap throw.
     */
    private fun createBitmapTran(
        widthBitmapOrigin: Int,
        heightBitmapOrigin: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(
            widthBitmapOrigin,
            heightBitmapOrigin,
            Bitmap.Config.ARGB_8888
        )
        return bitmap
    }

    fun initCanvas() {
        initPaint()
        //STICKER AND TEXT
        bitmapStickerAndText = createBitmapTran(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
        // The !! cannot fail here because the bitmap was assigned just above.
        canvasStickerAndText = Canvas(bitmapStickerAndText!!)

        //DRAWING
        bitmapDraw = createBitmapTran(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
        canvasDraw = Canvas(bitmapDraw!!)

        //EFFECT
        bitmapEffect = createBitmapTran(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
        canvasEffect = Canvas(bitmapEffect!!)

        //TOTAL
        bitmapFinal = createBitmapTran(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
        canvasFinal = Canvas(bitmapFinal!!)

        MyLog.d(tag, "Video.width = ${Video.widthHeightVideo.width} \t Video.height = ${Video.widthHeightVideo.height}")

    }

    fun initPaint() {
        // reset() drops any earlier changes to the shared paint before the three quality flags are
        // set again.
        paint.reset()
        paint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
    }
}
