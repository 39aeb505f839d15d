/*
 * Draws the out phase of a text sticker as a vertical roll. Each text row is drawn into a
 * canvas-sized buffer, and that buffer is stacked ten times into a tall strip. The strip is
 * translated into a window buffer, blurred, and drawn faded onto the sticker's animation canvas.
 * The three buffers live in the object, so every call shares and reuses them, and they are rebuilt
 * only when the canvas size changes. Translation, alpha and blur radius all come from the same
 * frame index over the out range.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

import lib.mylibutils.MyLog

object DefineAnimTextOutRollOut {
    /**
     * Holds one rendered copy of the text, at the same size as the animation canvas.
     */
    private var bitmapTmp :Bitmap? =null
    private var canvasTmp:Canvas? =null
    /**
     * Strip ten canvas heights tall that receives the stacked copies; for example, a 100 px canvas
     * gives a 1000 px strip.
     */
    private var bitmapTmp1 :Bitmap? =null
    private var canvasTmp1:Canvas? =null
    /**
     * Canvas-sized window that the translated strip is drawn into and that the blur reads from.
     */
    private var bitmapBlur :Bitmap? =null
    private var canvasBlur:Canvas? =null

    fun drawAnimText(itemSticker: ItemSticker){
        MyLog.d(TAG,"drawAnimText")

        val canvas = itemSticker.canvasBitmapAnim!!
        val widthCanvas = canvas.width
        val heightCanvas = canvas.height

        var paint = itemSticker.textPaint
        val indexFrame = itemSticker.indexFrame
        val animTextModel = itemSticker.itemStickerData.animTextModel
        val easeOut =animTextModel.easeOut
        val easingInterpolator = EasingInterpolator(easeOut)


        // A buffer whose size no longer matches the canvas is dropped with its canvas, so the
        // creation steps below rebuild both at the new size.
        if (bitmapTmp !=null){
            if (bitmapTmp!!.width != widthCanvas || bitmapTmp!!.height != heightCanvas){
                bitmapTmp =null
                canvasTmp =null
            }
        }

        if (bitmapTmp1 !=null){
            if (bitmapTmp1!!.width != widthCanvas || bitmapTmp1!!.height != heightCanvas){
                bitmapTmp1 =null
                canvasTmp1 =null
            }
        }

        if (bitmapBlur !=null){
            if (bitmapBlur!!.width != widthCanvas || bitmapBlur!!.height != heightCanvas){
                bitmapBlur =null
                canvasBlur =null
            }
        }



        if (bitmapTmp ==null){
            bitmapTmp = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        }

        if (canvasTmp ==null){
            canvasTmp = bitmapTmp?.let { Canvas(it) }
        }

        if (bitmapTmp1 ==null){
            bitmapTmp1 = Bitmap.createBitmap(widthCanvas, heightCanvas*10, Bitmap.Config.ARGB_8888)
        }
        if (canvasTmp1 ==null){
            canvasTmp1 = bitmapTmp1?.let { Canvas(it) }
        }

        if (bitmapBlur ==null){
            bitmapBlur = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        }
        if (canvasBlur ==null){
            canvasBlur = bitmapBlur?.let { Canvas(it) }
        }


        // Buffers survive between frames, so they are cleared to transparent first; otherwise
        // pixels from the previous frame would remain.
        canvasTmp!!.drawColor(0,PorterDuff.Mode.CLEAR)
        canvasTmp1!!.drawColor(0,PorterDuff.Mode.CLEAR)
        canvasBlur!!.drawColor(0,PorterDuff.Mode.CLEAR)




        var py = itemSticker.pyOfRowText

        val rangeFrameOffsetY =(animTextModel.endIndexFrameOut - animTextModel.startIndexFrameOut)/itemSticker.itemStickerData.listText.size

        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine


        // Rows are drawn at their resting positions as shadow, then the stroke only if its width
        // is nonzero, then fill, with each row one line height below the last.
        for (t in itemSticker.itemStickerData.listText){
            val px = itemSticker.getPxOfRowText(t,paint)



            paint = itemSticker.textPaintDrawShadow
            canvasTmp!!.drawText(t, px,py, paint)
            val wOfText = itemSticker.getRectOfText(t, paint).width()

            if (itemSticker.itemStickerData.textStroke.width != 0f){
                paint = itemSticker.textPaintStroke
                canvasTmp!!.drawText(t, px,py, paint)
            }

            paint = itemSticker.getTextPaintFill(py)
            canvasTmp!!.drawText(t, px,py, paint)



            py += textHeightOneLine

        }


        // Stack the rendered text 10 times vertically so it can be rolled through the frame
        var startY =0f
        for (i in 0 until 10){
            canvasTmp1!!.drawBitmap(bitmapTmp!!,0f,startY,null)
            startY += heightCanvas.toFloat()
        }


        // Strip offset passed as -8 canvas heights to 0, with circular in-out easing instead of
        // the sticker's own ease; with a 100 px canvas, -800 puts the ninth copy in the window and
        // 0 puts the first copy there.
        val px = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            -8f*heightCanvas,
            0f,
            EasingInterpolator(Ease.CIRC_IN_OUT))

        val alpha = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            255f,
            0f,
            easingInterpolator)

        // Blur radius is passed as 1 to 8; toInt truncates, so 4.7 becomes 4.
        val numberBlur = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
            indexFrame,
            animTextModel.startIndexFrameOut,
            animTextModel.endIndexFrameOut,
            1f,
            8f,
            easingInterpolator).toInt()


        val m = Matrix()
        m.setTranslate(0f, px)
        // The fade is applied only in the final draw, on the blurred result, not inside the
        // buffers.
        val paintOrigin = Paint()
        paintOrigin.alpha=alpha.toInt()
        canvasBlur!!.drawBitmap(bitmapTmp1!!,m,null)

        // The blur reads the whole window buffer and returns a separate bitmap, which is drawn at
        // the canvas origin.
        val outputBitmap = Toolkit.blur(bitmapBlur!!, numberBlur, null)

        canvas.drawBitmap(outputBitmap,0f,0f,paintOrigin)


    }




    private val TAG = "TTTT"


}
