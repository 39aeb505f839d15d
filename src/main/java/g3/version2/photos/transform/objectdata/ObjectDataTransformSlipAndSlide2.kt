/*
 * Builds a zoom-and-slide photo transition from the item's bitmap. It first makes an enlarged
 * composite of the photo with mirrored copies to its right and below, plus a blurred copy of that
 * composite. Then, on each frame, it draws the composite into a reusable frame-sized bitmap,
 * shifted sideways, skewed at the start, with the blurred copy fading out over it. init must build
 * the bitmaps before onDrawBitmap is called, and the finished frame goes back through
 * onDrawSuccess.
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

/*
scale bitmap gốc để tạo ra bitmap có độ lớn bằng hơn 1box
Dịch chuyển 4bitmap để ghép lại
 */
class ObjectDataTransformSlipAndSlide2: BaseObjectTransformPhoto() {
    /**
     * mBmAnim is the frame-sized output, cleared and redrawn on every call and handed to
     * onDrawSuccess each time, so callers get the same instance back on every frame.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas

    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Seam offsets in pixels: the original and vertical mirrors are shifted right by mDxMerge, and
     * the lower row is drawn mDyMerge higher, so neighbouring tiles overlap instead of leaving a
     * gap.
     */
    val mDyMerge = 2f
    val mDxMerge = 2f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    /**
     * If bitmapDraw is null it returns at once and no bitmap, canvas or paint is created.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmMain = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bmMain.width, bmMain.height, Bitmap.Config.ARGB_8888)

        val matrixScaleX = Matrix()
        matrixScaleX.preScale(-1f, 1f)
        val mBmScaleX = Bitmap.createBitmap(
            bmMain, 0, 0, bmMain.width, bmMain.height,
            matrixScaleX, false
        )

        val matrixScaleY = Matrix()
        matrixScaleY.preScale(1f, -1f)
        val mBmScaleY = Bitmap.createBitmap(
            bmMain, 0, 0, bmMain.width, bmMain.height,
            matrixScaleY, false
        )

        val matrixScaleXY = Matrix()
        matrixScaleXY.preScale(-1f, -1f)
        val mBmScaleXY = Bitmap.createBitmap(
            bmMain, 0, 0, bmMain.width, bmMain.height,
            matrixScaleXY, false
        )

        // The composite is 1.5 times as wide and 1.25 times as tall as the photo, so only half of
        // the right mirror and a quarter of the lower mirrors fit. For a 400x800 photo it is
        // 600x1000.
        val w = bmMain.width + bmMain.width / 2
        val h = bmMain.height + bmMain.height / 4
        val bmScaleOrigin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvasTmp = Canvas(bmScaleOrigin)
        // Tiles: the original at the top left, the horizontal mirror at its right edge, the
        // vertical mirror below it, and the mirror flipped both ways at the bottom right.
        canvasTmp.drawBitmap(bmMain, mDxMerge, 0f, null)
        canvasTmp.drawBitmap(mBmScaleX, bmMain.width.toFloat(), 0f, null)
        canvasTmp.drawBitmap(mBmScaleY, mDxMerge, bmMain.height - mDyMerge, null)
        canvasTmp.drawBitmap(mBmScaleXY, bmMain.width.toFloat(), bmMain.height - mDyMerge, null)

        // A mutable copy is kept because Toolkit.blur below reads the same composite.
        mBmScaleOrigin = bmScaleOrigin.copy(bmScaleOrigin.config, true)

        // Blur radius is in pixels and applies to the whole composite, mirrors included.
        val radius = 5
        val bitmapOutput = Toolkit.blur(bmScaleOrigin, radius, null)
        mBmScaleOriginBlur = bitmapOutput.copy(bitmapOutput.config, true)


        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    private fun initMatrix(){
        mMatrixOrigin = Matrix().apply {
            reset()
        }
    }

    /**
     * Clears every pixel of mBmAnim to transparent, so nothing from the previous frame is left
     * behind.
     */
    fun clearCanvas(): Canvas{
        val canvas = mCanvasDraw
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.
            Mode.CLEAR)
        return canvas
    }

    /**
     * Frames run from frameStart to frameStart+totalFrame inclusive. Outside that range mBmAnim
     * stays cleared and only the matrix is set. For totalFrame=100 and frameStart=0, the blur
     * fades over frames 0-20, the slide comes in over 0-30 and goes out over 30-100, and the skew
     * eases off over 0-60.
     */
    fun onDrawBitmap(
        totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF,
        matrix: Matrix, alphaCurrent: Int,
        scaleXCurrent: Float, scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit,
    ) {
        resetMatrixOrigin()
        clearCanvas()
        val canvasDraw = mCanvasDraw
        canvasDraw.save()
        val bitmapAnim = mBmAnim
        val canvas = mCanvasDraw

        val pos = TransformCombo.moveNone(bitmapAnim,canvas)
        setPointCurrent(pos)

        // Phase lengths are truncated with toInt, so short clips get short phases. For
        // totalFrame=7, end20Frame is frameStart+1.
        val per20Frame = (totalFrame / 100f) * 20
        val per30Frame = (totalFrame / 100f) * 30
        val per60Frame = (totalFrame / 100f) * 60

        val end60Frame = frameStart+per60Frame.toInt()
        val end20Frame = frameStart+per20Frame.toInt()
        val end30Frame = frameStart+per30Frame.toInt()
        val endFrame = frameStart+totalFrame
        var dxTranslate = 0f
        if(indexFrame in frameStart..endFrame){
            var alpha = 0f
            if(indexFrame in frameStart..end20Frame){
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, end20Frame, 255f, 0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            // After the first 20 percent alpha stays 0, so the blurred layer is not drawn at all.
            mPaintOriginBlur.alpha = alpha.toInt()
            //do translate
            if(indexFrame in frameStart..end30Frame){
                // Slides in from -width/4 to 0. Because the composite extends past the photo's
                // right edge, the mirrored strip shows as the image moves left.
                dxTranslate =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, end30Frame, (-bitmapAnim.width/4f), 0f,
                        EasingInterpolator(Ease.QUART_OUT)
                    )
            }else if (indexFrame in end30Frame..endFrame){
                dxTranslate =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, end30Frame, endFrame, 0f, (-bitmapAnim.width/4f),
                        EasingInterpolator(Ease.QUART_IN)
                    )
            }

            // The translate is undone by the matching restore, so it never carries over to later
            // frames.
            canvas.save()
            canvas.translate(dxTranslate, 0f)
            //do skew

            if(indexFrame in frameStart..end60Frame){
                val valueSkew =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, end60Frame, 70f, 0f,
                        EasingInterpolator(Ease.QUAD_IN)
                    )



                // The source quad is the composite's outline, offset left by half the photo width.
                var def = 0
                val src = floatArrayOf(
                    (-bitmapAnim.width/2f),  def.toFloat(),
                    (bitmapAnim.width + bitmapAnim.width/2f),def.toFloat(),
                    (bitmapAnim.width + bitmapAnim.width/2f),  (bitmapAnim.height + bitmapAnim.height/4f),
                    (-bitmapAnim.width.toFloat()/2),  (bitmapAnim.height + bitmapAnim.height/4f)
                )

                // The destination raises the top-right corner and lowers the bottom-left corner by
                // valueSkew, which falls from 70 to 0. At 0 the mapping is the identity.
                val dst = floatArrayOf(
                    (-bitmapAnim.width/2f),  def.toFloat(),
                    (bitmapAnim.width + bitmapAnim.width/2f),(def.toFloat()-valueSkew),
                    (bitmapAnim.width + bitmapAnim.width/2f),  (bitmapAnim.height + bitmapAnim.height/4f),
                    (-bitmapAnim.width.toFloat()/2),  (bitmapAnim.height + bitmapAnim.height/4f + valueSkew)
                )
                mMatrixOrigin.setPolyToPoly(src, 0, dst, 0, 4)
            }
            // After the skew phase mMatrixOrigin stays as reset at the start of the call, so the
            // composite is drawn unskewed at the origin.
            canvas.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            if(alpha > 0){
                canvas.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            canvas.restore()
        }

        // Places the output at valPointCurrent, then scales and rotates it about the centre of the
        // given bitmap, in that order.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(scaleXCurrent,scaleYCurrent, valPointCurrent.x + bitmap.width/2f, valPointCurrent.y+bitmap.height/2f)
        matrix.postRotate(rotateCurrent, valPointCurrent.x + bitmap.width/2f, valPointCurrent.y+bitmap.height/2f)
        canvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * Sets mMatrixOrigin back to the identity so that no skew from an earlier frame remains.
     */
    fun resetMatrixOrigin(): Matrix{
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f,0f)
        return mMatrixOrigin
    }
}
