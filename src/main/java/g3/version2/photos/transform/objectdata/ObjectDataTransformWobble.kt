package g3.version2.photos.transform.objectdata

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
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

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformWobble : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlurZoom: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix//Matrix chứa bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    var mTransXDefault: Float =
            0f //Default ban đầu, vì toạ độ luôn nhìn từ góc trên trái
    var mTransYDefault: Float =
            0f //Default ban đầu, vì toạ độ luôn nhìn từ góc trên trái

    /*Đoạn này để merge hình lại nhau để tránh lỗi khe hở giữa các ảnh, do chênh lệch 1 chút
    * Anh xoáy bên trái sẽ qua sang bên phải 1 khoảng 2 pixel
    * Anh xoáy bên phải sẽ qua sang bên trái 1 khoảng 2 pixel*/

    val mDxMerge = 2.0f//2 pixel
    val mDyMerge = 2.0f//2 pixel

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapPhoto = itemPhoto.getBitmapDraw() ?: return

        mBmAnim = Bitmap.createBitmap(bitmapPhoto.width, bitmapPhoto.height, Bitmap.Config.ARGB_8888)//Bitmap chứa tất cả
        var matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)

        //Xoáy ngang
        val bitmapFlipX = Bitmap.createBitmap(bitmapPhoto, 0, 0,
                bitmapPhoto.width,
                bitmapPhoto.height, matrix, false);

        matrix = Matrix()
        matrix.preScale(1.0f, -1.0f)

        //Xoáy dọc
        val bitmapFlipY = Bitmap.createBitmap(bitmapPhoto, 0, 0,
                bitmapPhoto.width,
                bitmapPhoto.height, matrix, false);



        //Ảnh nguyên thuỷ, scale lên chiếm 220% chiều rộng và 200% chiều cao, để đảm bảo có phần dài xoáy ngang, dọc
        val bitmapTemp = Bitmap.createBitmap((bitmapPhoto.width * 2.2f).toInt(), (bitmapPhoto.height * 2f).toInt(), Bitmap.Config.ARGB_8888)
        val canvasTemp = Canvas(bitmapTemp)
        //Flip ngang bên trái, chồng vào ảnh giữa mDxMerge pixel, để khớp chính xác
        canvasTemp.drawBitmap(bitmapFlipX, bitmapPhoto.width / -2f + mDxMerge, bitmapPhoto.height / 2f, null)
        //Flip ngang bên phải
        canvasTemp.drawBitmap(bitmapFlipX, bitmapPhoto.width + (bitmapPhoto.width / 2f) - mDxMerge, bitmapPhoto.height / 2f, null)

        canvasTemp.drawBitmap(bitmapFlipY, bitmapPhoto.width / 2f, bitmapPhoto.height / -2f + mDyMerge, null)
        canvasTemp.drawBitmap(bitmapFlipY, bitmapPhoto.width / 2f, bitmapPhoto.height + (bitmapPhoto.height / 2f) - mDyMerge, null)
        canvasTemp.drawBitmap(bitmapPhoto, bitmapPhoto.width / 2f, bitmapPhoto.height / 2f, null)


        // Kept as a copy because bitmapTemp is handed to GPUImage for blurring below.
        mBmScaleOrigin = bitmapTemp.copy(bitmapTemp.config, false)

        val gpuImageX = GPUImage(itemPhoto.mainEditorActivity as Context)
        val effectBlur = GPUImageZoomBlurFilter()
        gpuImageX.setImage(bitmapTemp)
        gpuImageX.setFilter(effectBlur)
        gpuImageX.requestRender()
        // Blurred version of the same layout, drawn on top with rising alpha during the tail so it
        // lines up with mBmScaleOrigin under the same matrix.
        val bitmapBlur = gpuImageX.bitmapWithFilterApplied
        mBmScaleOriginBlurZoom = bitmapBlur

        mCanvasDraw = Canvas(mBmAnim) //Tạo canvas để vẽ

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        // The offset shifts the 2.2x by 2x canvas so the centred original, drawn at half width and
        // half height, lands at the origin of mBmAnim, with a further quarter of mBmAnim's width
        // to the left.
        mTransXDefault = (bitmapPhoto.width / -2f) - ((mBmAnim.width / 4f)) //Đúng vị trí default - tranform position
        mTransYDefault = (bitmapPhoto.height / -2f)
    }

    private fun initMatrix() {

        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset() //Reset matrix
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR) //Clear canvas lần nữa
        return mCanvasDraw
    }

    /**
     * The matrix is created before the bitmaps because createBitmap may return early when there is
     * no drawable bitmap, which leaves the lateinit bitmaps unset.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    /**
     * Draws one frame into the shared mBmAnim and passes it to onDrawSuccess. The caller's matrix
     * is overwritten with translate, scale and rotate taken from the current values.
     */
    fun onDrawBitmap(totalFrame: Int,
                     frameStart: Int,
                     indexFrame: Int,
                     bitmap: Bitmap,
                     valPointCurrent: PointF,
                     matrix: Matrix,
                     alphaCurrent: Int,
                     scaleXCurrent: Float, scaleYCurrent: Float,
                     rotateCurrent: Float,
                     onDrawSuccess: (Bitmap, Int) -> Unit) {

        clearCanvas() //Clear canvas lần nữa

        mCanvasDraw.save() //Lưu lại


        /*Tất cả thực hiện tại local, xong tất cả mới thế vào object ngoài*/
        val pointCurrentTemp = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        setPointCurrent(pointCurrentTemp)


        /*Tính frame kết thúc của từng đoạn chuyển động
        * Các đoạn chuyển động chiếm 15/10/5/5/5 ~ 40% tổng số frame
        * 60% còn lại là để xử lý blur fade in và phóng to*/
        val percent = totalFrame / 100f
        // Segment ends are truncated from totalFrame/100 fractions, so with 100 frames starting at
        // 0 the ends are 15, 25, 30, 35 and 40, and the blur/zoom tail runs from 40 to 100. With
        // few frames a segment can have zero length.
        val indexFrameEnd1: Int = frameStart + (percent * 15).toInt()
        val indexFrameEnd2: Int = indexFrameEnd1 + (percent * 10).toInt()
        val stepFrameShort = (percent * 5).toInt()
        val indexFrameEnd3 = indexFrameEnd2 + stepFrameShort
        val indexFrameEnd4 = indexFrameEnd3 + stepFrameShort
        val indexFrameEnd5 = indexFrameEnd4 + stepFrameShort
        val indexFrameEnd = frameStart + totalFrame //Cộng thêm frame start, bất kỳ bắt đầu nào, từ 0 hay 100 hay 1000...

        // Outside the animation range the canvas is only cleared, so an empty mBmAnim is
        // delivered.
        if (indexFrame in frameStart..indexFrameEnd) {

            //Dịch chuyển x
            val step1 = bitmap.width / 3.75f //Layer 1
            // Alternating signs make the slide swing left and right with shrinking amplitude.
            // Summed with step1 and step5, the total is a net offset of about 0.335 of the width.
            val step2 = bitmap.width / -8f
            val step3 = bitmap.width / 16f
            val step4 = bitmap.width / -32f
            val step5 = bitmap.width / 12f


            var scaleAnimNewValue = 0f

            var transXNewValue = 0f
            var alphaNewValue = 0f
            var rotateNewValue = 0f


            // The when branches share boundary frames, and the first matching range wins, so a
            // frame equal to indexFrameEnd1 is handled by the first segment, not the second.
            when (indexFrame) {


                //Đoạn gọn 1

                in frameStart..indexFrameEnd1 -> {


                    resetMatrixOrigin()

                    transXNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, indexFrameEnd1, 0f,
                            step1,
                            EasingInterpolator(Ease.QUAD_IN))
                    scaleAnimNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, indexFrameEnd1, 1.3f,
                            1.1f,
                            EasingInterpolator(Ease.QUAD_IN))

                    rotateNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, indexFrameEnd1, 10f,
                            4f,
                            EasingInterpolator(Ease.QUAD_IN))
                }
                in indexFrameEnd1..indexFrameEnd2 -> {

                    // Each segment starts from the default offset plus all earlier full steps, so
                    // the image continues from where the previous segment ended instead of jumping
                    // back.
                    resetMatrixOrigin(mTransXDefault + step1)

                    transXNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd1, indexFrameEnd2, 0f,
                            step2,
                            EasingInterpolator(Ease.QUAD_IN))
                    scaleAnimNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd1, indexFrameEnd2, 1.1f,
                            1.07f,
                            EasingInterpolator(Ease.QUAD_IN))
                    rotateNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd1, indexFrameEnd2, 4f,
                            -2f,
                            EasingInterpolator(Ease.QUAD_IN))
                }
                in indexFrameEnd2..indexFrameEnd3 -> {
                    resetMatrixOrigin(mTransXDefault + step1 + step2)

                    transXNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd2, indexFrameEnd3, 0f,
                            step3,
                            EasingInterpolator(Ease.QUAD_IN))
                    scaleAnimNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd2, indexFrameEnd3, 1.07f,
                            1.05f,
                            EasingInterpolator(Ease.QUAD_IN))
                    rotateNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd2, indexFrameEnd3, -2f,
                            1f,
                            EasingInterpolator(Ease.QUAD_IN))
                }
                in indexFrameEnd3..indexFrameEnd4 -> {
                    resetMatrixOrigin(mTransXDefault + step1 + step2 + step3)

                    transXNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd3, indexFrameEnd4, 0f,
                            step4,
                            EasingInterpolator(Ease.QUAD_IN))
                    scaleAnimNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd3, indexFrameEnd4, 1.05f,
                            1.03f,
                            EasingInterpolator(Ease.QUAD_IN))
                    rotateNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd3, indexFrameEnd4, 1f,
                            -0.5f,
                            EasingInterpolator(Ease.QUAD_IN))
                }
                in indexFrameEnd4..indexFrameEnd5 -> {
                    resetMatrixOrigin(mTransXDefault + step1 + step2 + step3 + step4)

                    transXNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd4, indexFrameEnd5, 0f,
                            step5,
                            EasingInterpolator(Ease.QUAD_IN))
                    scaleAnimNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd4, indexFrameEnd5, 1.03f,
                            1f,
                            EasingInterpolator(Ease.QUAD_IN))
                    rotateNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd4, indexFrameEnd5, -0.5f,
                            0.0f,
                            EasingInterpolator(Ease.QUAD_IN))
                }

                else -> {

                    // In the tail the zoom blur fades from 0 to 255 with quint easing and the
                    // scale grows to 2x. Here transX and rotation stay at 0.
                    alphaNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd5, indexFrameEnd, 0f,
                            255f,
                            EasingInterpolator(Ease.QUINT_IN))
                    scaleAnimNewValue = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameEnd5, indexFrameEnd, 1f,
                            2.0f,
                            EasingInterpolator(Ease.QUAD_IN))
                }

            }



            mPaintOriginBlur.alpha = alphaNewValue.toInt()

            mCanvasDraw.save()

            // Rotation is applied to the canvas around the photo centre, but the translation goes
            // into mMatrixOrigin, so the slide is not rotated or scaled twice.
            if (indexFrame in frameStart..indexFrameEnd5) {//Chỉ trong các đoạn chuyển động xoáy mới cần tính toán, từ sau điều kiện này transform không thay đổi

                //Rotate trước scale, để khỏi méo
                mCanvasDraw.rotate(rotateNewValue,
                        bitmap.width / 2f,
                        bitmap.height / 2f) //Chỉ xoay trong thời gian dịch chuyển
                // Post-translation stacks onto the segment's starting offset that
                // resetMatrixOrigin set in the when branch.
                mMatrixOrigin.postTranslate(transXNewValue,
                        0f)

            } else {
                // The tail centres the 2.2x-wide image, so both mirrored sides stay fixed in place
                // while the blur zoom plays.
                resetMatrixOrigin(mBmAnim.width / -2f) //Đặt vị trí bên trong phần khung camera hiển thị được về ban đầu, để vẽ 2 anh cố định, còn phải trừ cho bằng width của bitmap /-2
            }




            //Scale cuối cùng
            mCanvasDraw.scale(scaleAnimNewValue,
                    scaleAnimNewValue,
                    bitmap.width / 2f,
                    bitmap.height / 2f)


            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            //Blur
            if (alphaNewValue > 0f) {
                //Bắt đầu có Alpha mới vẽ blur, còn toàn bộ quá trình khác để yên
                mCanvasDraw.drawBitmap(mBmScaleOriginBlurZoom, mMatrixOrigin, mPaintOriginBlur)
            }



            mCanvasDraw.restore()
        }

        // Written after the local drawing because this matrix belongs to the caller and is
        // independent of mCanvasDraw.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y) //Dịch chuyển đến đó
        val px = valPointCurrent.x + (bitmap.width / 2f) //Tâm bitmap
        val py = valPointCurrent.y + (bitmap.height / 2f)

        //Scale cũng từ tâm để sinh ra tranform x, tranform y
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)

        // Restores the first save, so every frame starts from an untransformed canvas.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)


    }


    /**
     * Both overloads replace the matrix outright, dropping any translation from a previous frame.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset() //Reset đề phòng




        mMatrixOrigin.setTranslate(mTransXDefault, mTransYDefault) //Setup ban đầu, default vì phải nhìn mặc định
        return mMatrixOrigin
    }


    fun resetMatrixOrigin(xNew: Float): Matrix {
        mMatrixOrigin.reset() //Reset đề phòng



        mMatrixOrigin.setTranslate(xNew, mTransYDefault) //Setup ban đầu, default vì phải nhìn mặc định
        return mMatrixOrigin
    }

}
