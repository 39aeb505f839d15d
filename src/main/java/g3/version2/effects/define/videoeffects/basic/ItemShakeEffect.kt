/*
 * A shake video effect: each drawn frame is copied, shifted a few pixels in a random direction and
 * scaled up 5% about its center, then painted onto the output canvas. An inflated adjust panel
 * holds two seek bars, speed and intensity, whose percentages are mapped into 0 to 100 and kept in
 * a model that is written to JSON and read back in init. init must run before drawing or any seek
 * bar event, because it builds the panel, wires the listeners and fills the model. newItem
 * creates, initializes and registers a fresh instance with the effect controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.videoeditor.R
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicShakeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The class is its own SeekBar listener, so one onProgressChanged serves both bars and tells them
 * apart by instance.
 */
class ItemShakeEffect : BaseItemEffect, SeekBar.OnSeekBarChangeListener {

    val filter = GPUImageBrightnessFilter()

    private var seekBarSpeed: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null

    private var txtPercentSpeed: TextView? = null
    private var txtPercentIntensity: TextView? = null

    //item effect data convert for json
    private var basicshakeEffectModel = BasicShakeEffectModel()

    private var easingInterpolator: EasingInterpolator? = null

    private var maxSpeed = 100f
    private var minSpeed: Float = 0f
    /**
     * These start at 0 but init sets both defaults and current percents to 50 before any listener
     * is attached.
     */
    private var defaultSpeedPercent = 0
    private var percentCurrentSpeed: Int = defaultSpeedPercent

    private var maxIntensity = 100f
    private var minIntensity: Float = 0f
    private var defaultIntensityPercent = 0
    private var percentCurrentIntensity: Int = defaultIntensityPercent

    constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : super(
        mainEditorActivity,
        controllerEffects
    )

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)

        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)

    }

    override fun init() {
        tag = "ItemShakeEffect"
        // dùng để lấy title cho item time line
        val temString = mainEditorActivity.getString(R.string.basic_shake)
        itemEffectData.title = temString
        itemEffectData.typeDefineEffect = TypeBasicEffect.SHAKE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true


        //restore data from json
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            // A saved model replaces the default one, so the values stored with the item win over
            // the defaults set below.
            basicshakeEffectModel = ManagerData.buildGson()
                .fromJson<BasicShakeEffectModel>(
                    itemEffectData.jsonObjectDataOfItem,
                    BasicShakeEffectModel::class.java
                )
        }
        // The panel is inflated before findId because every lookup goes through viewAdjust; with a
        // null panel the safe calls would leave all four views null.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_shake, null)
        findId()

        minSpeed = 0f
        maxSpeed = 100f
        defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minIntensity = 0f
        maxIntensity = 100f
        defaultIntensityPercent = 50
        percentCurrentIntensity = defaultIntensityPercent
        seekBarIntensity?.setOnSeekBarChangeListener(this)


        // In the restored case the stored values are turned back into percentages so the bars and
        // labels show the saved state.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val speed =
                AppUtil.valueToPercentageInRange(basicshakeEffectModel.mSpeed, minSpeed, maxSpeed)
            val intensity = AppUtil.valueToPercentageInRange(
                basicshakeEffectModel.mIntensity,
                minIntensity,
                maxIntensity
            )
            seekBarSpeed?.progress = speed
            seekBarIntensity?.progress = intensity

            txtPercentSpeed?.text = speed.toString()
            txtPercentIntensity?.text = intensity.toString()
        } else {

            // For a new item the model is filled from the 50% defaults, so it serializes real
            // values even if the user never moves a bar.
            basicshakeEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                percentCurrentSpeed,
                minSpeed,
                maxSpeed,
                false
            )

            basicshakeEffectModel.mIntensity = AppUtil.percentageToValueInRange(
                percentCurrentIntensity,
                minIntensity,
                maxIntensity,
                false
            )

            // Listeners are already attached, so if these assignments change the progress,
            // onProgressChanged runs, recomputes the model value from the percentage and calls
            // removeItemEffectLast.
            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarIntensity?.progress = percentCurrentIntensity

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentIntensity?.text = percentCurrentIntensity.toString()
        }


    }

    override fun makeJsonObjectDataOfItem(): String {
        //add data into json
        val json = ManagerData.buildGson().toJson(basicshakeEffectModel)
        return json
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val newItem = ItemShakeEffect(
            mainEditorActivity,
            controllerVideoEffects
        )
        // With null data the new instance keeps its own fresh itemEffectData and init takes the
        // default branch.
        if (itemEffectData != null) {
            newItem.itemEffectData = itemEffectData
        }
        newItem.init()
        // Only a fresh addition drops the last effect item and marks this key as the preview one;
        // a reload from cache skips both.
        if (!newItem.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = newItem.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(newItem)
        // The callback keeps the item's frame range in step with the timeline view and passes
        // every change on to the controller.
        managerCustomViewItemInTimeLine.addItemEffect(newItem,

            onCallBackForIndexFrameStartAndEndChange = { startIndexFrame: Int, endIndexFrame: Int ->
                newItem.itemEffectData.startIndexFrame = startIndexFrame
                newItem.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(newItem)
            }

        ) {
            // Once the timeline item is added, a fresh item starts its preview; onAddSuccess runs
            // in both cases.
            if (!newItem.itemEffectData.isReloadFromCache) {
                playPreview(newItem)
            }
            onAddSuccess()
        }

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // reset paint
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true


        // random direction, offset grows with intensity
        distance = (3 + (basicshakeEffectModel.mIntensity / 10)).toInt()
        // The angle is drawn anew on every call and does not depend on indexFrame, so each frame
        // jumps in a fresh direction.
        direction = (Math.random() * 2 * PI).toFloat()
        // For an angle of pi/2 with distance 8, cos is about 0 and sin is 1, giving a shift of (0,
        // 8); toInt truncates toward zero.
        translationX = (cos(direction.toDouble()).toFloat() * distance).toInt()
        translationY = (sin(direction.toDouble()).toFloat() * distance).toInt()

        // khỏi tạo dối tượng bitmap mới
        bitmapTemp = resource.copy(resource.config, true)

        canvasTemp = Canvas(bitmapTemp!!)
        matrix = Matrix()
        matrix.setTranslate(translationX.toFloat(), translationY.toFloat())
        // The scale is applied after the shift, about the center: a 1000 px wide frame grows 25 px
        // per side, more than the 13 px largest shift.
        matrix.postScale(
            1.05f,
            1.05f,
            bitmapTemp!!.width / 2f,
            bitmapTemp!!.height / 2f
        )
        canvasTemp?.drawBitmap(resource, matrix, paint)
        canvasDraw.drawBitmap(bitmapTemp!!, 0f, 0f, paint)

    }

    /**
     * These fields are overwritten on every onDraw call; bitmapTemp is replaced by a new copy each
     * time.
     */
    private var bitmapTemp: Bitmap? = null
    private var canvasTemp: Canvas? = null
    var distance: Int = 0
    var direction: Float = 0f
    var translationX: Int = 0
    var translationY: Int = 0
    var matrix: Matrix = Matrix()

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = progress.toString()
                //... calculator value of speed
                basicshakeEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                    progress,
                    minSpeed,
                    maxSpeed,
                    false

                )


            }
            seekBarIntensity -> {
                txtPercentIntensity?.text = progress.toString()
                //... calculator value of Intensity
                basicshakeEffectModel.mIntensity = AppUtil.percentageToValueInRange(
                    progress,
                    minIntensity,
                    maxIntensity,
                    false
                )
            }

        }

        // Runs after a change on either bar, and also for any other bar passed in.
        removeItemEffectLast()
    }

    override fun onReset() {
        super.onReset()
        // The percentCurrent fields are only set in init, so reset always puts both bars back to
        // 50 before replaying the preview.
        seekBarSpeed?.progress = percentCurrentSpeed

        seekBarIntensity?.progress = percentCurrentIntensity

        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

        val nameCaller = javaClass.simpleName
        // Playback pauses while the user drags so frames are not redrawn mid-change; the class
        // name identifies the caller.
        mainEditorActivity.pausePreview(null, nameCaller)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {


        // The preview restarts on release with the values set during the drag.
        playPreview(this)
    }
}
