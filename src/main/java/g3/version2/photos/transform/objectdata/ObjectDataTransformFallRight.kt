/*
 * Renders a fall-right transition for one photo into a reusable frame bitmap. init must run first:
 * it resets the matrix and, from the photo's bitmapDraw, builds a double-size composite of
 * mirrored copies and a blurred version of it. If bitmapDraw is null, the lateinit bitmaps, canvas
 * and paints stay unset, so onDrawBitmap cannot be used. Each onDrawBitmap call clears the frame
 * and draws both composites shifted by an eased offset, fading the blurred layer. It then fills
 * the caller's matrix and returns the frame through the callback.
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

class ObjectDataTransformFallRight:BaseObjectTransformPhoto() {

    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw:Canvas
    lateinit var mBmAnim:Bitmap
    lateinit var mBmScaleOrigin:Bitmap
    lateinit var mBmScaleOriginBlur:Bitmap
    lateinit var mPaintOrigin:Paint
    lateinit var mPaintOriginBlur:Paint
    var mTranX = 0f
    var mTranY = 0f
    /**
     * mDxMerge doubles both composite dimensions and is also the x offset of the horizontal
     * mirror; mDyMerge raises the vertical mirror two pixels into the original's bottom edge.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    private fun  createBitmap(itemPhoto: ItemPhoto){
        val bmOrigin:Bitmap?=itemPhoto.bitmapDraw
        if (bmOrigin==null){
            return
        }
        mBmAnim = Bitmap.createBitmap(
            bmOrigin.width,
            bmOrigin.height,
            Bitmap.Config.ARGB_8888
        )

        val matrDy = android.graphics.Matrix()
        matrDy.preScale(-1f,1f)
        val bmDx = Bitmap.createBitmap(bmOrigin,0,0,bmOrigin.width,bmOrigin.height,matrDy,false)


        val matr = android.graphics.Matrix()
        matr.preScale(1f,-1f)
        val bmDy = Bitmap.createBitmap(bmOrigin,0,0,bmOrigin.width,bmOrigin.height,matr,false)

        // Double-size canvas: horizontally mirrored copy on the left, original on the right,
        // vertically mirrored copy below the original
        val bmMerge = Bitmap.createBitmap((bmOrigin.width*mDxMerge).toInt(),(bmOrigin.height*mDxMerge).toInt(), Bitmap.Config.ARGB_8888)
        val mergeDraw = Canvas(bmMerge)
        // For a 100x80 photo the composite is 200x160: the horizontal mirror sits at (2,0), the
        // vertical mirror at (100,78) and the original at (100,0). The original is drawn last, so
        // it covers the two overlapping rows.
        mergeDraw.drawBitmap(bmDx,mDxMerge,0f,null)
        mergeDraw.drawBitmap(bmDy,bmOrigin.width.toFloat(),bmOrigin.height-mDyMerge,null)
        mergeDraw.drawBitmap(bmOrigin,bmOrigin.width.toFloat(),0f,null)
        // copy with true returns a mutable bitmap for the sharp layer.
        val reConvertBitmap = bmMerge.copy(bmMerge.config,true)
        mBmScaleOrigin = reConvertBitmap




        // The composite is blurred with radius 5 before the radial pass, and the result becomes
        // the blurred layer.
        val bmBlur = Toolkit.blur(bmMerge, 5)
        val bmBlurRadial = RadialBlur.horizontalRadialBlur(bmBlur,65,7,1.5f)
        val reConvertBitmapBlur = bmBlurRadial.copy(bmBlurRadial.config,true)
        mBmScaleOriginBlur = reConvertBitmapBlur


        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply { isFilterBitmap = true;  }
        mPaintOriginBlur = Paint().apply { alpha=255 ; isFilterBitmap = true }
        // With a 100x80 frame, mTranX is -100, which puts the original at the frame's left edge.
        // mTranY is -40, so the slide starts half a frame up.
        mTranX = (mBmAnim.width/-1f)
        mTranY = (mBmAnim.height/-2f)
    }
    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun resetMatrixOrigin():Matrix{
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f,0f)
        return  mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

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
        onDrawSuccess: (bm: Bitmap, length: Int) -> Unit
    ) {

        // The matrix is reset every frame because postTranslate accumulates; clearing erases the
        // previous frame's pixels.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim,mCanvasDraw))
        // With totalFrame 30 and frameStart 10, frameCenter is 25 and frameEnd is 40.
        val frameCenter = frameStart + (totalFrame / 100f * 50).toInt()
        val frameEnd = frameStart+totalFrame

        // Outside this range nothing is drawn, so the callback receives a transparent frame.
        if (indexFrame in frameStart..frameEnd) {
            val progressIn = EasingInterpolator(Ease.EASE_OUT_EXPO)
            val progressOutInner = EasingInterpolator(Ease.EASE_OUT_EXPO)

            if (indexFrame in frameStart..frameCenter) {
                // In the first half, the blurred layer fades from 255 to 0 while the composite
                // drops from mTranY to 0. x stays at mTranX. frameCenter itself falls in this
                // branch.
                val valueAlpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart,frameCenter, 255f, 0f, progressIn)
                val valX = mTranX
                val valY = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart,frameCenter, mTranY, 0f, progressOutInner)

                mPaintOriginBlur.alpha = valueAlpha.toInt()
                mCanvasDraw.save()
                mMatrixOrigin.postTranslate(valX,valY)
                mCanvasDraw.drawBitmap(mBmScaleOrigin,mMatrixOrigin,mPaintOrigin)
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur,mMatrixOrigin,mPaintOriginBlur)
                mCanvasDraw.restore()

            }else{
                // In the second half, the blur returns from 0 to 255 while x moves from -100 to
                // -55 for a 100-wide frame. This slides the left-hand mirrored copy into view.
                val valueAlpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameCenter,frameEnd, 0f, 255f, progressIn)
                val valX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameCenter, frameEnd, mTranX, mTranX*0.55f, progressOutInner)
                val valY = 0f

                mPaintOriginBlur.alpha = valueAlpha.toInt()
                mCanvasDraw.save()
                mMatrixOrigin.postTranslate(valX,valY)
                mCanvasDraw.drawBitmap(mBmScaleOrigin,mMatrixOrigin,mPaintOrigin)
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur,mMatrixOrigin,mPaintOriginBlur)
                mCanvasDraw.restore()
            }

        }
        // Scale and rotation pivot on the bitmap's centre: a point of (10,20) with a 100x80 bitmap
        // gives a pivot of (60,60).
        val bmX = valPointCurrent.x+bitmap.width/2f
        val bmY = valPointCurrent.y+bitmap.height/2f


        matrix.setTranslate(valPointCurrent.x,valPointCurrent.y)
        matrix.postScale(scaleXCurrent,scaleYCurrent,bmX,bmY)
        matrix.postRotate(rotateCurrent,bmX,bmY)

        mCanvasDraw.restore()
        // alphaCurrent is passed as the callback's length argument.
        onDrawSuccess.invoke(mBmAnim,alphaCurrent)

    }
}
