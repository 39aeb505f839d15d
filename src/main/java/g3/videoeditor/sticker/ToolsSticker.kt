/*
 * Draws the selection frame of a sticker: a dashed square through four points on a circle around
 * the sticker's rotation point, turned with the sticker, plus scaled control icons centred on its
 * corners. init must run first, as it sets the activity and loads and scales the icons that
 * drawTools uses. Each draw stores the icons' top-left positions in the public PointF fields.
 */
package g3.videoeditor.sticker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import kotlin.math.sqrt

class ToolsSticker {
    val tag = "ToolsSticker"

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mainEditorActivity: MainEditorActivity
    var btnDelete: Bitmap? = null
    var btnZoomRotate: Bitmap? = null
    var btnFlip: Bitmap? = null
    var btnEditText: Bitmap? = null
    var widthIcon = 0f

    var heightIcon = 0f

    private fun loadBtn() {
        btnDelete =
            BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_delete_sticker)

        btnZoomRotate =
            BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_rotate_sticker)

        btnFlip =
            BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_flip_sticker)

        btnEditText =
            BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_edit_sticker)

        // Icon width is 7% of the video resolution, e.g. 1080 gives 75.6, truncated to 75 pixels
        // when scaling.
        widthIcon = mainEditorActivity.videoResolution / 100f * 7f
        // Height keeps the delete icon's aspect ratio, and all four icons are scaled to this same
        // size.
        heightIcon = btnDelete!!.height * widthIcon / btnDelete!!.width

        btnDelete = Bitmap.createScaledBitmap(btnDelete!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnZoomRotate = Bitmap.createScaledBitmap(btnZoomRotate!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnFlip = Bitmap.createScaledBitmap(btnFlip!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnEditText = Bitmap.createScaledBitmap(btnEditText!!, widthIcon.toInt(), heightIcon.toInt(), true)
    }

    /**
     * Tools are drawn until showTools(false) is called.
     */
    var isShowTools = true
    /**
     * Top-left corners of the icons as last drawn; edit and flip keep their old values on draws
     * that skip them.
     */
    var pointBtnDelete = PointF()
    var pointBtnRotate = PointF()
    var pointBtnFlip = PointF()
    var pointBtnEdit = PointF()

    fun drawTools(itemSticker: ItemSticker, canvas: Canvas) {
        if (isShowTools && itemSticker.bitmapAnim != null) {
            // Side of a square that covers the scaled bitmap on both axes.
            val diameter = Math.max(itemSticker.bitmapAnim!!.width * itemSticker.itemStickerData.scale,
                itemSticker.bitmapAnim!!.height * itemSticker.itemStickerData.scale)
            val centerPoint: PointF = itemSticker.itemStickerData.pointRotate
            // Half the square's diagonal, so the square's corners lie on the circle; e.g. a side
            // of 200 gives a radius of about 141.4.
            val r: Double = diameter * sqrt(2.0)
            val r2: Float = (r / 2).toFloat()
            val pathCircle = Path()
            pathCircle.addCircle(centerPoint.x, centerPoint.y, r2, Path.Direction.CW)
            val pathMeasure = PathMeasure(pathCircle, false)
            val length: Float = pathMeasure.length
            val listPoint: MutableList<PointF> = mutableListOf()
            var path: Path? = null
            // Corners start at 45 degrees and step by 90, offset by the sticker's rotation.
            var iAngle = 45
            for (i in 0..3) {
                var angle = iAngle + itemSticker.itemStickerData.rotate

                // Bring any rotation, including negative ones, into the range 0 to 360.
                angle %= 360
                if (angle < 0) {
                    angle += 360
                }
                val pointP = floatArrayOf(0f, 0f)
                // Arc length is proportional to the angle, length / 360 * angle, so 135 degrees
                // lands three eighths of the way round.
                pathMeasure.getPosTan(length / 360 * angle, pointP, null)
                iAngle += 90

                // Keeps the base angle within 45..315; the fourth step yields 405, wrapped to 45
                // but not used.
                if (iAngle > 360) {
                    iAngle -= 360
                }
                if (path == null) {
                    path = Path()
                    path.moveTo(pointP[0], pointP[1])
                } else {
                    path.lineTo(pointP[0], pointP[1])
                }
                listPoint.add(PointF(pointP[0], pointP[1]))
            }

            // The loop always runs four times, so path is set; closing adds the fourth edge.
            path!!.close()

            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 4f
            paint.style = Paint.Style.STROKE
            paint.color = Color.WHITE
            paint.pathEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)
            canvas.drawPath(path, paint)

            //btn delete
            pointBtnDelete.x = listPoint[2].x - btnDelete!!.width / 2f
            pointBtnDelete.y = listPoint[2].y - btnDelete!!.height / 2f
            canvas.drawBitmap(btnDelete!!, pointBtnDelete.x, pointBtnDelete.y, Paint())

            // Text stickers get the edit icon on the fourth corner and no flip; other types get
            // flip on the second corner instead.
            if (itemSticker.itemStickerData.typeSticker == TypeSticker.TEXT) {
                pointBtnEdit.x = listPoint[3].x - btnEditText!!.width / 2f
                pointBtnEdit.y = listPoint[3].y - btnEditText!!.height / 2f
                canvas.drawBitmap(btnEditText!!, pointBtnEdit.x, pointBtnEdit.y, Paint())
            }
            //btn rotate
            pointBtnRotate.x = listPoint[0].x - btnZoomRotate!!.width / 2f
            pointBtnRotate.y = listPoint[0].y - btnZoomRotate!!.height / 2f
            // The rotate icon, centred on the first corner, is drawn for every sticker type.
            canvas.drawBitmap(btnZoomRotate!!, pointBtnRotate.x, pointBtnRotate.y, Paint())

            if (itemSticker.itemStickerData.typeSticker != TypeSticker.TEXT) {
                pointBtnFlip.x = listPoint[1].x - btnFlip!!.width / 2f
                pointBtnFlip.y = listPoint[1].y - btnFlip!!.height / 2f
                canvas.drawBitmap(btnFlip!!, pointBtnFlip.x, pointBtnFlip.y, Paint())
            }
        }
    }

    /**
     * A null activity throws at the !! before any icons are loaded.
     */
    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity!!
        loadBtn()
    }

    fun showTools(isShowTools: Boolean) {
        this.isShowTools = isShowTools
    }

}
