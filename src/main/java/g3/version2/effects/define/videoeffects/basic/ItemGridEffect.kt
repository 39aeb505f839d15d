package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicGridEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemGridEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity,
        controllerEffects), SeekBar.OnSeekBarChangeListener {
    private lateinit var basicGridEffectModel: BasicGridEffectModel
    var easingInterpolator: EasingInterpolator? = null
    private var seekBar: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var txtPercent: TextView? = null
    private var matrix: Matrix? = null
    private lateinit var bitmap: Bitmap
    private lateinit var paintPath: Paint

    init {
        basicGridEffectModel = BasicGridEffectModel()

        paintPath = Paint()
    }

    /**
     * Draws rule-of-thirds lines: two vertical lines at 1/3 and 2/3 of the width and two
     * horizontal lines at 1/3 and 2/3 of the height.
     */
    private fun drawLineGrid(canvasDraw: Canvas, paint: Paint) {
        canvasDraw.drawLine(
                canvasDraw.width / 3f, 0f, canvasDraw.width / 3f, canvasDraw.height.toFloat(),
                paint
        )
        canvasDraw.drawLine(
                canvasDraw.width - canvasDraw.width / 3f, 0f, canvasDraw.width - canvasDraw.width / 3f, canvasDraw.height.toFloat(),
                paint
        )
        canvasDraw.drawLine(
                0f, canvasDraw.height / 3f, canvasDraw.width.toFloat(), canvasDraw.height / 3f,
                paint
        )
        canvasDraw.drawLine(
                0f, canvasDraw.height - canvasDraw.height / 3f, canvasDraw.width.toFloat(), canvasDraw.height - canvasDraw.height / 3f,
                paint
        )
    }

    private fun getResizedBitmap(bm: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width.toFloat()
        val scaleHeight = newHeight.toFloat() / height.toFloat()
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        val resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false
        )
        return resizedBitmap
    }

    override fun init() {
        tag = "ItemGridEffect"
        // Mỗi item phải chỉ ra rõ ràng
        itemEffectData.apply {
            title = mainEditorActivity.getString(R.string.basic_grid)
            typeDefineEffect = TypeBasicEffect.GRID.toString()
        }
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true // important


        // nếu có giữ liệu vẽ mặc định thì hiển thị len// không thì sử dụng mặc định
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Google Gson use to decode Json to Object
            basicGridEffectModel = ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    BasicGridEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_grid, null).apply {
            // Màu
            seekBarColor = this.findViewById(R.id.seekBarColor)
            seekBarColor?.onColorChangeListener =
                    object : CustomSeekBar.OnColorChangeListener {

                        override fun onColorChangeListener(colorParam: Int) {
                            // Mỗi khi thay đổi giá trị phải xóa item render trước và render lại item
                            removeItemEffectLast()
                            basicGridEffectModel.color = colorParam
                            mainEditorActivity.refreshDraw()

                            playPreview(this@ItemGridEffect)
                        }
                    }
            // Độ cao của đường chạy ngang

            seekBar = this.findViewById(R.id.seekBar)
            seekBar?.setOnSeekBarChangeListener(this@ItemGridEffect)

            // Fill value when init
            val percent: Int = AppUtil.valueToPercentageInRange(
                    basicGridEffectModel.heightCurrent,
                    basicGridEffectModel.MIN, basicGridEffectModel.MAX
            )
            // Setting the progress here fires onProgressChanged, which writes heightCurrent back
            // from that percentage.
            seekBar?.progress = percent
            txtPercent = this.findViewById<TextView>(R.id.txtPercent)?.apply {
                text = "$percent"
            }
        }

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicGridEffectModel)
    }

    override fun newItem(
            mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
            managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit
    ) {
        val effect: BaseItemEffect = ItemGridEffect(mainEditorActivity, controllerVideoEffects)
        // Saved data is attached before init(), so init() can read its JSON and reload the model.
        itemEffectData?.let { effect.itemEffectData = it }
        effect.init()
        // Xóa effect được preview bởi người dùng trước đó nhưng nếu effect hiện tại được reload thì không cần reset effect
        if (!effect.itemEffectData.isReloadFromCache) {
            // Xóa những gì mà User muốn preview rồi


            // xóa preview effect lần cuối cùng
            removeItemEffectLast()

            // Xét effect hiện tại mà user muốn preview

            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap

        }
        controllerVideoEffects.addItemEffect(effect)
        // The first lambda runs when the user changes the item's frame range in the timeline, and
        // it pushes the new indices to the controller.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startIndex: Int, endIndex: Int ->
            // đổi index của user chọn từ đó update lại index Frame từ đâu đến đâu
            effect.itemEffectData.startIndexFrame = startIndex
            effect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }) {
            // The preview plays only for newly added items, but onAddSuccess always runs.
            if (!effect.itemEffectData.isReloadFromCache) {
                // preview item
                playPreview(effect)
            }
            onAddSuccess()
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        Log.d(tag, "onDraw")
        // The paint is shared by the caller, so it is reset before the grid colour is applied,
        // which keeps state from other effects out of this one.
        paint.reset()
        matrix = Matrix()
        paint.color = basicGridEffectModel.color
        // The icon is decoded only once per effect instance and then reused across frames.
        if (!::bitmap.isInitialized) {
            bitmap = BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_forcus)
        }
        // Each frame resizes the stored bitmap and writes it back into the same field. Repeated
        // resizing from the last result compounds scaling loss. All three branches pass the same
        // arguments, so the aspect test has no effect here.
        if (canvasDraw.width > canvasDraw.height) {
            // The helper takes height first, so height / 3 is passed as the new height and
            // width / 3 as the new width.
            bitmap = getResizedBitmap(bitmap, canvasDraw.height / 3, canvasDraw.width / 3)
        } else if (canvasDraw.width == canvasDraw.height) {
            bitmap = getResizedBitmap(bitmap, canvasDraw.height / 3, canvasDraw.width / 3)
        } else {
            bitmap = getResizedBitmap(bitmap, canvasDraw.height / 3, canvasDraw.width / 3)
        }
        // Vẽ đường ngay canvus draw
        val heightRectFPercent = canvasDraw.height / 100f * basicGridEffectModel.heightCurrent
        val rectFTop = RectF(
                0f, 0f, canvasDraw.width.toFloat(),
                heightRectFPercent
        )
        // The bottom bar mirrors the top one and ends exactly at the canvas height.
        val rectFBottom =
                RectF(
                        0f, canvasDraw.height - heightRectFPercent, canvasDraw.width.toFloat(),
                        canvasDraw.height - heightRectFPercent + heightRectFPercent
                )
        // A tenth of the effect's frame span. For frames 0 to 100 this is 10, so the scale settles
        // by frame 10 and the alpha ramp ends at frame 20.
        val duration = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.1f

        // The alpha ramp runs from 0 to 500 over twice the scale's duration, so it passes 255
        // about halfway through that window. Values above 255 are held at 255 before they reach
        // Paint.alpha.
        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart = itemEffectData.startIndexFrame,
                endFrame = (itemEffectData.startIndexFrame + duration * 2).toInt(),
                valueStart = 0f,
                valueEnd = 500f,
                easingInterpolatorParam = easingInterpolator
        )
        // Starts at 1.7 times size and eases to 1.0 within the first tenth of the effect, giving a
        // zoom-in focus on entry.
        val scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart = itemEffectData.startIndexFrame,
                endFrame = (itemEffectData.startIndexFrame + duration).toInt(),
                valueStart = 1.7f,
                valueEnd = 1.0f,
                easingInterpolatorParam = easingInterpolator
        )

        drawLineGrid(canvasDraw,paint)
        // Sử dụng matrix thêm translate vào bitmap
        matrix?.setTranslate(canvasDraw.width / 2f+canvasDraw.width / 3f / 4 -10, canvasDraw.height / 2f + canvasDraw.height / 3f / 4 )
        // Scales about the centre of the lower-right grid cell plus a quarter cell, so the icon
        // shrinks toward that corner area instead of the canvas origin. The scale is applied after
        // the translate, so it acts on the already moved bitmap.
        matrix?.postScale(scale,scale,canvasDraw.width - canvasDraw.width / 3f+canvasDraw.width / 3f / 4,canvasDraw.height - canvasDraw.height / 3f+canvasDraw.height / 3f / 4)
        paintPath.alpha = alpha.toInt().coerceIn(0, 255)
        canvasDraw.drawBitmap(bitmap, matrix!!, paintPath)

        canvasDraw.drawRect(rectFTop, paint)
        canvasDraw.drawRect(rectFBottom, paint)

    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Stores the slider position as a value between MIN and MAX. The stale rendered item is
        // removed, and the preview resumes in onStopTrackingTouch.
        basicGridEffectModel.heightCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                basicGridEffectModel.MIN, basicGridEffectModel.MAX, false
        )
        txtPercent?.text = "$progressParam"

        removeItemEffectLast()
    }

    override fun onReset() {
        super.onReset()
        // defaultHeight is used directly as progress, without the MIN/MAX percentage conversion
        // used in init.
        seekBar?.progress = basicGridEffectModel.defaultHeight.toInt()

        // update thành giá trị mặc định rồi
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, this.javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
