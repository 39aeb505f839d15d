/*
 * Computes a bobbing, slightly rocking placement for a photo and writes it into a matrix.
 * initDefault seeds the position, scales, alpha and matrix. Each onDraw call then derives a
 * vertical offset from a 15-frame cycle and a small rotation from a 30-frame cycle, reports null
 * and the current alpha through the callbacks, and rebuilds the matrix as a translate, then a
 * scale and rotation about the photo's centre. The caller reads the result from the matrix field.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

class JumpRotateTransformCombo {

    var pointCurrent = PointF()
    var alphaCurrent = 255
    var scaleXCurrent = 0f
    var scaleYCurrent = 0f
    var rotateCurrent = 0f

    var bitmapDraw: Bitmap? = null
    var canvasDraw: Canvas? = null

    var matrix = Matrix()

    /**
     * Stores the given objects by reference, so the matrix handed in here is the same object that
     * onDraw later overwrites.
     */
    fun initDefault(
        pointCurrent: PointF,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        alphaCurrent: Int,
        matrix: Matrix
    ) {
        this.pointCurrent = pointCurrent
        this.scaleXCurrent = scaleXCurrent
        this.scaleYCurrent = scaleYCurrent
        this.alphaCurrent = alphaCurrent
        this.matrix = matrix
    }

    fun onDraw(
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit?)? = null,
        onApplyBitmapChange: ((bitmapNew: Bitmap?) -> Unit?)? = null

    ) {

        bitmapDraw = Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )
        canvasDraw = Canvas(bitmapDraw!!)

        var easingD: EasingInterpolator? = null
        if (ease == null) {
            easingD = EasingInterpolator(Ease.LINEAR)
        } else {
            easingD = EasingInterpolator(ease)
        }

        ///TRANSLATE
        ///TRANSLATE
        val trF = 15
        // Integer division picks the 15-frame cycle the frame falls in; with frameStart 0 and
        // indexFrame 37, numKf is 2 and the cycle runs from frame 30 to 45.
        val numKf = (indexFrame - frameStart) / trF
        val numberFrameByKeyFrameStart = frameStart + (numKf * trF)
        // The path goes 20 px up, then to 20 px below, then closes back to the start point.
        val pathTr = Path().apply {
            moveTo(pointCurrent.x, pointCurrent.y)
            lineTo(pointCurrent.x, pointCurrent.y - 20f)
            lineTo(pointCurrent.x, pointCurrent.y + 20f)
            close()
        }

        // pointCurrent is replaced by the returned point, so the next call builds its path around
        // this result rather than around the value from initDefault.
        pointCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            numberFrameByKeyFrameStart,
            numberFrameByKeyFrameStart + trF,
            pathTr,
            EasingInterpolator(Ease.QUAD_IN)
        )


        ///ROTATE
        ///ROTATE
        val ratF = 30
        val numKfRat = (indexFrame - frameStart) / ratF
        val numberFrameByKeyFrameStartRat = frameStart + (numKfRat * ratF)
        // The path's x runs from -2 to 2 and back, and only the x of the returned point is used,
        // as a rotation in degrees.
        val pathRat = Path().apply {
            moveTo(-2f, -2f)
            lineTo(2f, 2f)
            close()
        }

        val pointRadius = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            numberFrameByKeyFrameStartRat,
            numberFrameByKeyFrameStartRat + ratF,
            pathRat,
            EasingInterpolator(Ease.LINEAR)
        )
        rotateCurrent = pointRadius.x


        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(alphaCurrent)

        // setTranslate discards whatever the matrix held; px and py are the photo's centre once
        // moved, so the scale and rotation pivot there.
        matrix.setTranslate(pointCurrent.x, pointCurrent.y)
        val px = pointCurrent.x + (bitmap.width / 2f)
        val py = pointCurrent.y + (bitmap.height / 2f)

        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            px,
            py
        )

        matrix.postRotate(
            rotateCurrent,
            px,
            py
        )
    }
}
