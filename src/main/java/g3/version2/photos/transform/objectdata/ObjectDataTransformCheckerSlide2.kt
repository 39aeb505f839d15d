/*
 * Builds a four-quadrant sliding transition for one photo and renders each frame into a reused
 * offscreen bitmap. init must run first: it allocates the matrices and, from the photo's
 * bitmapDraw, prepares a plain copy plus two double-width strips that pair the image with its
 * mirror. onDrawBitmap resets every matrix and clears the canvas. For the first 70% of the frame
 * range it slides each quadrant into place from a shifted view; for the rest it shrinks the given
 * bitmap toward its center. It also fills the caller's matrix with position, scale and rotation,
 * then passes the offscreen bitmap and alpha to the callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformCheckerSlide2 :BaseObjectTransformPhoto(){

    /**
     * Output bitmap, the same size as the source, drawn through mCanvasDraw. The same instance
     * goes to onDrawSuccess on every frame, so each call overwrites the previous frame.
     */
    lateinit var mBmAnim: Bitmap

    lateinit var mBmHeight:Bitmap
    /**
     * For source width w, the top strip holds the mirror in columns 0..w and the original from
     * w-2. The bottom strip holds the original first and the mirror from w-2.
     */
    lateinit var mBmDoubleWidthTop:Bitmap
    lateinit var mBmDoubleWidthBottom:Bitmap

    lateinit var mMatrixTopLeft:Matrix
    lateinit var mMatrixTopRight:Matrix
    lateinit var mMatrixBottomLeft:Matrix
    lateinit var mMatrixBottomRight:Matrix

    fun resetMatrixTopLeft():Matrix{
        mMatrixTopLeft.reset()
        // -0.25 times the strip width (2w) is -w/2. With w=400 that is -200, so the clip 0..200
        // starts at strip column 200, inside the mirrored half.
        mMatrixTopLeft.setTranslate(-0.25f * mBmDoubleWidthTop.width,0f)
        return mMatrixTopLeft
    }
    fun resetMatrixTopRight():Matrix{
          mMatrixTopRight.reset()
           // Starts h/2 up, so the top-right quadrant first shows the photo's lower half. With
           // h=300 the offset is -150.
           mMatrixTopRight.setTranslate(0f,mBmHeight.height / -2f)
        return  mMatrixTopRight
    }
    fun resetMatrixBottomLeft():Matrix{
        mMatrixBottomLeft.reset()
        // Starts h/2 down (+150 for h=300), so the bottom-left quadrant first shows the photo's
        // upper half.
        mMatrixBottomLeft.setTranslate(0f,mBmHeight.height / 2f)
        return mMatrixBottomLeft
    }
    fun resetMatrixBottomRight():Matrix{
        mMatrixBottomRight.reset()
        // Same -w/2 offset as the top-left, but on the bottom strip. The clip w/2..w therefore
        // first covers the start of the mirrored half.
        mMatrixBottomRight.setTranslate(-0.25f * mBmDoubleWidthTop.width,0f)
        return mMatrixBottomRight
    }

    fun clearCanvas():Canvas{
        // CLEAR sets every pixel to transparent, so nothing from the previous frame survives.
        // Frames outside the animated range come out empty.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return  mCanvasDraw
    }

    /**
     * Overlap between the two halves of each strip. With dx = w-2, the second image starts two
     * pixels before the first ends, and the strip's last two columns stay transparent.
     */
    val mDxMerge = 2f
    lateinit var mCanvasDraw:Canvas

    /**
     * If bitmapDraw is null, nothing is built and the lateinit fields stay unset. Any later access
     * to them throws UninitializedPropertyAccessException.
     */
    private fun createBitmap(itemPhoto: ItemPhoto){
        itemPhoto.bitmapDraw?.let {
            mBmAnim = Bitmap.createBitmap(it.width,it.height,Bitmap.Config.ARGB_8888)
            mCanvasDraw = Canvas(mBmAnim)
            mBmHeight = it.copy(it.config,true)
            val tempBitmapH = Bitmap.createBitmap(it.width * 2,it.height,Bitmap.Config.ARGB_8888)
            val tempBitmapH2 = Bitmap.createBitmap(it.width * 2,it.height,Bitmap.Config.ARGB_8888)

            val dx = it.width - mDxMerge

            // horizontally mirrored copy of the source, joined to the original into double-width strips
            val matrixReflect = Matrix()
            matrixReflect.preScale(-1f,1f)
            val bitmapReflec = Bitmap.createBitmap(it,0,0,it.width,it.height,matrixReflect,true)

            val canvasT = Canvas(tempBitmapH)
            canvasT.drawBitmap(it,dx,0f,null)
            // Drawn second, so the mirror covers the two overlapping columns.
            canvasT.drawBitmap(bitmapReflec,0f,0f,null)
            mBmDoubleWidthTop = tempBitmapH.copy(tempBitmapH.config,true)

            val canvasB = Canvas(tempBitmapH2)
            canvasB.drawBitmap(it,0f,0f,null)
            canvasB.drawBitmap(bitmapReflec,dx,0f,null)
            mBmDoubleWidthBottom = tempBitmapH2.copy(tempBitmapH2.config,true)

            // The strip height equals the source height, so this holds half the source height.
            halfWidth = mBmDoubleWidthBottom.height / 2f
            mMatrixOrigin.setTranslate(0f,0f)
            // End values of the slides. For a 400x300 photo these are 200 and -150.
            mTransLeft = it.width / 2f
            mTransTop = it.height / -2f
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true

        }
    }
    var halfWidth = 0f
    /**
     * initMatrix must precede createBitmap, because createBitmap calls setTranslate on
     * mMatrixOrigin.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    var mTransLeft = 0f
    var mTransTop = 0f
    lateinit var mPaintOrigin:Paint
    lateinit var mMatrixOrigin:Matrix
    private fun initMatrix(){

        mMatrixTopLeft = Matrix()
        mMatrixTopRight = Matrix()
        mMatrixBottomLeft = Matrix()
        mMatrixBottomRight = Matrix()

        mMatrixTopLeft.reset()
        mMatrixTopRight.reset()
        mMatrixBottomLeft.reset()
        mMatrixBottomRight.reset()

        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        // Every quadrant matrix is post-translated each frame. Resetting first keeps the offsets
        // from piling up across frames.
        mMatrixOrigin.reset()
        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()
        clearCanvas()

        // Balanced by the restore just before the callback.
        mCanvasDraw.save()
        val source = TransformCombo.moveNone(mBmAnim,mCanvasDraw)
        setPointCurrent(source)

        // Example: totalFrame=100, frameStart=0 gives 70 and 100. toInt truncates, so
        // totalFrame=33 gives 23.
        val indexEndFrame = frameStart + (totalFrame / 100f * 70).toInt()
        val indexEndPosition = frameStart + totalFrame

        if(indexFrame in frameStart..indexEndPosition){

            // Requested over the whole frameStart..indexEndPosition range, although quadrants are
            // drawn only until indexEndFrame. The last quadrant frame uses the eased value at
            // about 70% progress.
            val dxTop = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameStart,indexEndPosition,0f,mTransLeft,
                EasingInterpolator(Ease.EASE_OUT_EXPO))

            // Mirrors the horizontal motion: bottom-right and top-left travel in opposite
            // directions.
            val dxBottom = -1f * dxTop

            val dyRight = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameStart,indexEndPosition,0f,mTransTop,
                EasingInterpolator(Ease.EASE_OUT_EXPO))

            val dyLeft = dyRight

            // The range is inclusive, so the shrinking phase starts at indexEndFrame+1.
            if(indexFrame in frameStart..indexEndFrame){
                //-------------------------------------------------- draw bottom right ----------------------------------------------------//
                mCanvasDraw.save()
                // The offset moves from -w/2 toward 0, for example -200 to 0. The strip slides
                // right until the original's right half fills the quadrant.
                mMatrixBottomRight.postTranslate(dxTop,0f)

                // Clips use the passed bitmap's size while the strips come from bitmapDraw. The
                // quadrants line up only when both have the same dimensions.
                mCanvasDraw.clipRect(bitmap.width / 2f,bitmap.height / 2f , bitmap.width.toFloat(),bitmap.height.toFloat())
                mCanvasDraw.drawBitmap(mBmDoubleWidthBottom, mMatrixBottomRight,mPaintOrigin)
                mCanvasDraw.restore()
                //-------------------------------------------------- end  ----------------------------------------------------#//

                //-------------------------------------------------- draw bottom left ----------------------------------------------------//
                mCanvasDraw.save()
                mMatrixBottomLeft.postTranslate(0f,dyLeft)

                mCanvasDraw.clipRect(0f,bitmap.height / 2f,bitmap.width / 2f,bitmap.height.toFloat())
                mCanvasDraw.drawBitmap(mBmHeight, mMatrixBottomLeft,mPaintOrigin)
                mCanvasDraw.restore()
                //-------------------------------------------------- end  ----------------------------------------------------#//

                //-------------------------------------------------- draw top right ----------------------------------------------------//
                mCanvasDraw.save()
                // Negating the negative dy moves the offset from -h/2 toward 0, for example -150
                // to 0.
                mMatrixTopRight.postTranslate(0f,dyRight * -1)

                mCanvasDraw.clipRect(bitmap.width / 2f,0f,bitmap.width.toFloat(),bitmap.height / 2f)
                mCanvasDraw.drawBitmap(mBmHeight, mMatrixTopRight,mPaintOrigin)
                mCanvasDraw.restore()
                //-------------------------------------------------- end  ----------------------------------------------------#//

                //-------------------------------------------------- draw top left ----------------------------------------------------//
                mCanvasDraw.save()
                // The offset moves from -w/2 toward -w, for example -200 to -400. The strip slides
                // left toward the original half.
                mMatrixTopLeft.postTranslate(dxBottom,0f)

                mCanvasDraw.clipRect(0f,0f,bitmap.width / 2f,bitmap.height / 2f)
                mCanvasDraw.drawBitmap(mBmDoubleWidthTop, mMatrixTopLeft,mPaintOrigin)
                mCanvasDraw.restore()
                //-------------------------------------------------- end  ----------------------------------------------------#//
            }else{
                //-------------------------------------------------- draw scaled bitmap ----------------------------------------------------//
                mCanvasDraw.save()

                // Runs from 1 down to 0 between indexEndFrame and indexEndPosition. It scales
                // about the centre and draws the passed bitmap rather than the prepared copies.
                val scale = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,indexEndFrame,indexEndPosition,1f,0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO))

                mCanvasDraw.scale(scale,scale, bitmap.width / 2f,bitmap.height / 2f)
                mCanvasDraw.drawBitmap(bitmap, 0f,0f,mPaintOrigin)

                mCanvasDraw.restore()
                //-------------------------------------------------- end  ----------------------------------------------------#//
            }


        }

        // Transform nguyen canh
        matrix.setTranslate(valPointCurrent.x,valPointCurrent.y)

        // Pivot for scale and rotation is the bitmap centre at the current position. For point
        // (10,20) and 400x300 it is (210,170). The caller's matrix is overwritten, and post
        // operations apply translate, then scale, then rotate.
        val transScaleX = valPointCurrent.x + (bitmap.width / 2f)
        val transScaleY = valPointCurrent.y + (bitmap.height / 2f)

        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            transScaleX,
            transScaleY
        )

        matrix.postRotate(
            rotateCurrent,
            transScaleX,
            transScaleY
        )

        // Closes the save made before drawing, leaving the canvas state balanced for the next
        // frame.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim,alphaCurrent)
    }
}
