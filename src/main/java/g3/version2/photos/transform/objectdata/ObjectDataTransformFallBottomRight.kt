/*
 * Draws one photo transition frame by frame into a reusable bitmap. init builds a double-sized
 * composite of the photo and two flipped copies, plus two radially blurred versions of that
 * composite. On each frame, onDrawBitmap clears the shared canvas, offsets and stretches the
 * composite, and overlays a fading blur layer. It then passes mBmAnim, the same bitmap every time,
 * to the callback. init must run first, because every lateinit bitmap, canvas, paint and matrix
 * field is set only there.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformFallBottomRight:BaseObjectTransformPhoto() {

    /**
     * Same size as the photo. If bitmapDraw is null, createBitmap sets nothing, so every later
     * draw would throw.
     */
    lateinit var mBmAnim:Bitmap
    lateinit var mBmScaleOrigin:Bitmap
    lateinit var mBmScaleHorizontalOriginBlur:Bitmap
    lateinit var mBmScaleVerticalOriginBlur: Bitmap

    lateinit var mCanvasDraw: Canvas

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur:Paint

    lateinit var mMatrixOrigin:Matrix

    var mTranX = 0f
    var mTranY = 0f
    var mTranYDefault =0f

    /**
     * Each flipped copy overlaps the photo by this many pixels. The photo is drawn last, so it
     * covers that overlap.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    // builds the mirrored, double-sized source bitmap and its blurred variants
    private fun createBitmap(itemPhoto: ItemPhoto){
        itemPhoto.bitmapDraw?.let { bmDraw->

            mBmAnim = Bitmap.createBitmap(bmDraw.width, bmDraw.height, Bitmap.Config.ARGB_8888)

            val matrixVertical = Matrix()
            matrixVertical.preScale(-1f,1f)

            val rotatedVertical = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixVertical, false)
            val matrixHorizontal = Matrix()
            matrixHorizontal.preScale(1f,-1f)

            val rotatedHorizontal = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixHorizontal, false)

            // For a 100x80 photo the composite is 200x160. The upside-down copy goes at (0,2), the
            // left-right mirror at (98,80) and the photo at (0,80). The top-right quarter stays
            // transparent.
            val bitmapMerge = Bitmap.createBitmap((bmDraw.width*2f).toInt(), (bmDraw.height*2f).toInt(), Bitmap.Config.ARGB_8888)

            val canvasMerge = Canvas(bitmapMerge)
            canvasMerge.drawBitmap(rotatedVertical, bmDraw.width-mDxMerge, bmDraw.height.toFloat(),null)
            canvasMerge.drawBitmap(rotatedHorizontal, 0f, mDyMerge,null)
            canvasMerge.drawBitmap(bmDraw, 0f, bmDraw.height.toFloat(), null)


            mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config,true)


            // Both radial blurs start from the same radius-5 blur of the composite.
            val blur : Bitmap = Toolkit.blur(bitmapMerge, 5 , null)

            val blurRadialH = RadialBlur.verticalRadialBlur(blur,65,7, 2f)
            val blurRadialV = RadialBlur.horizontalRadialBlur(blur,65,7, 1.5f)


            mBmScaleHorizontalOriginBlur  = blurRadialV.copy(blurRadialV.config,true)
            mBmScaleVerticalOriginBlur  = blurRadialH.copy(blurRadialH.config,true)

            mCanvasDraw = Canvas(mBmAnim)

            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true

            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true

            // For an 80-pixel-high photo, mTranYDefault is -80, which puts the unflipped
            // bottom-left quadrant at the output origin, and mTranY is about -47.06.
            mTranX = -mBmAnim.width/2.5f
            mTranY = -mBmAnim.height/1.7f

            mTranYDefault =  -1f*mBmAnim.height


        }

    }

    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * The reset matters because onDrawBitmap uses postTranslate, which would otherwise add to the
     * previous frame's offset.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()

        mMatrixOrigin.setTranslate(0f,0f)
        return mMatrixOrigin
    }

    /**
     * CLEAR zeroes every pixel, alpha included.
     */
    fun clearCanvas(): Canvas{
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto){
        initMatrix()
        createBitmap(itemPhoto)
    }

    //transform screen
    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        val pointStart = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(pointStart)



        // Phase bounds are percentages of totalFrame. With totalFrame 200 and frameStart 0, the
        // stretch ends at 100, the blur fades out until 40, stays hidden until 140 and fades back
        // in until 200.
        val key = totalFrame/100f
        val frameScaleLeft  = frameStart + (50 * key).toInt()
        val frameAlphaReverse  = frameStart + (20 * key).toInt()
        val framePutOrigin  = frameStart + (70 * key).toInt()
        val endFrameScale = frameStart + totalFrame

        if(indexFrame in frameStart..endFrameScale) {

            // A when takes the first matching range, so a boundary frame such as 40 falls into the
            // earlier phase. The fade-out eases across frameStart..frameScaleLeft but is used only
            // until frameAlphaReverse, so at that cut it is partway along its curve.
            val valAlpha = when (indexFrame) {
                in frameStart..frameAlphaReverse -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart,frameScaleLeft,
                    255f, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO )
                )
                in frameAlphaReverse..framePutOrigin ->  0f
                else  -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, framePutOrigin,endFrameScale,
                    0f, 255f, EasingInterpolator(Ease.QUINT_IN )
                )
            }

            val valScaleX: Float
            val valTranX :Float
            val valTranY :Float
            // Phase one slides from mTranX to 0 and widens from 0.75 to 1. Phase three drops the
            // composite from -80 to about -47 for an 80-pixel photo, which brings the upside-down
            // copy in from above.
            when(indexFrame){
               in frameStart..frameScaleLeft -> {
                   valTranX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart,frameScaleLeft,
                       mTranX, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO ))

                   valTranY = mTranYDefault
                   valScaleX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart,frameScaleLeft,
                       0.75f, 1f, EasingInterpolator(Ease.EASE_OUT_EXPO ))

               }
               in frameScaleLeft..framePutOrigin -> {
                   valTranX  = 0f
                   valTranY = mTranYDefault
                   valScaleX = 1f
               }
                else -> {
                    valTranX  = 0f
                    valTranY = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, framePutOrigin,endFrameScale,
                        mTranYDefault, mTranY, EasingInterpolator(Ease.CUBIC_IN ))
                    valScaleX = 1f
                }
            }




            mPaintOriginBlur.alpha = valAlpha.toInt()


            mCanvasDraw.save()
            when(indexFrame){
                in frameStart..frameScaleLeft ->{
                    // The pivot is the left edge at half the height of the caller's bitmap, not of
                    // mBmAnim.
                    mCanvasDraw.scale(valScaleX, 1f, 0f, bitmap.height/2f)
                }
                else -> {}
            }
            mMatrixOrigin.postTranslate(valTranX, valTranY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // Until frameAlphaReverse the layer built by horizontalRadialBlur is used, and after
            // that the vertical one.
            if (valAlpha > 0){
                when(indexFrame){
                    in frameStart..frameAlphaReverse -> mCanvasDraw.drawBitmap(mBmScaleHorizontalOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                    else -> mCanvasDraw.drawBitmap(mBmScaleVerticalOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                }
            }
            // Outside frameStart..frameStart+totalFrame nothing is drawn, so the callback gets a
            // transparent mBmAnim.
            mCanvasDraw.restore()
        }



        // The caller's matrix is rewritten in place: translated to valPointCurrent, then scaled
        // and rotated about the bitmap's centre. It takes no part in drawing mBmAnim.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + bitmap.width/2f
        val pivotY = valPointCurrent.y + bitmap.height/2f
        matrix.apply {
            postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
            postRotate(rotateCurrent, pivotX, pivotY)
        }
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }



}
