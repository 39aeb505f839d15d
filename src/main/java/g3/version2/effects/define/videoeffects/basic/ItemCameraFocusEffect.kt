/*
 * Applies a camera-focus effect to video frames. Over the first fifth of the item's frame range,
 * the frame zooms in and blurs while a black overlay fades out; over the next fifth, it zooms back
 * out and unblurs. init loads the speed and blur settings from the item's saved JSON, or from
 * defaults, into the model. It also inflates the adjust panel and registers this object as the
 * listener for both seek bars. Seek bar changes write back into the model, which
 * makeJsonObjectDataOfItem serializes. onDraw keeps bitmaps and a canvas in fields between frames,
 * so those fields carry state from one call to the next.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicCameraFocusEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Serves as the listener for both seek bars and tells them apart by comparing the SeekBar instance
 * with the stored fields.
 */
class ItemCameraFocusEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect( mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var txtPercentSpeed: TextView?=null
    private var txtPercentBlur: TextView?=null
    private var seekBarSpeed: SeekBar?=null
    private var seekBarBlur: SeekBar?=null
    /**
     * A mutable copy of the first frame drawn, created once in onDraw and kept. canvasTmp draws
     * into it to build the black overlay.
     */
    private var bitmapTmp: Bitmap? =null
    /**
     * Holds the most recent blurred frame; onDraw replaces it on every call.
     */
    private var bitmap: Bitmap? =null
    private var canvasTmp: Canvas? =null
    private var radius = 0f
    private var easingInterpolator: EasingInterpolator? =null
    private var scale = 0f
    private var basicCameraFocusEffectModel: BasicCameraFocusEffectModel = BasicCameraFocusEffectModel()
    /**
     * init overwrites these ranges and default percentages, so the values set there are the ones
     * in effect.
     */
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 0
    private var percentCurrentSpeed: Int = defaultSpeedPercent
    private var maxBlur = 100f
    private var defaultBlurPercent = 0
    private var percentCurrentBlur: Int = defaultSpeedPercent
    private var minSpeed = 0f
    private var minBlur = 0f

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    override fun init() {
        tag = "ItemCameraFocusEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_camera_focus)
        itemEffectData.typeDefineEffect = TypeBasicEffect.CAMERA_FOCUS.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // A non-empty JSON string means the item was saved before, so the stored model replaces
        // the default one.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString() + "")
            basicCameraFocusEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicCameraFocusEffectModel::class.java)
        }
        // The panel must be inflated before findId, because findId looks up its views inside
        // viewAdjust.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_blur_close, null)
        findId()
        minSpeed = 0f
        maxSpeed = 100f
        defaultSpeedPercent = 25
        percentCurrentSpeed = defaultSpeedPercent
        // The listener is attached before progress is assigned below, so assigning progress may
        // already trigger onProgressChanged during init.
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        minBlur = 0f
        maxBlur = 30f
        defaultBlurPercent = 20
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this)

        // The restore path converts stored model values back to percentages for the UI. The else
        // path turns the default percentages into model values, so the model has values to
        // serialize even if the user never touches a bar.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val speed: Int =    AppUtil.valueToPercentageInRange(
                basicCameraFocusEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            val blur: Int = AppUtil.valueToPercentageInRange(
                basicCameraFocusEffectModel.mBlur,
                minBlur,
                maxBlur
            )
            seekBarSpeed?.progress = speed
            seekBarBlur?.progress = blur
            txtPercentSpeed?.text = speed.toString()
            txtPercentBlur?.text = blur.toString()
        } else {
            basicCameraFocusEffectModel.mSpeed= AppUtil.percentageToValueInRange(
                percentCurrentSpeed,
                minSpeed,
                maxSpeed,
                false
            )
            basicCameraFocusEffectModel.mBlur= AppUtil.percentageToValueInRange(
                percentCurrentBlur,
                minBlur,
                maxBlur,
                false
            )
            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarBlur?.progress = percentCurrentBlur
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = percentCurrentBlur.toString()
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData .buildGson().toJson(basicCameraFocusEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemCameraFocusEffect =
            ItemCameraFocusEffect(mainEditorActivity, controllerVideoEffects)
        // Passing existing data restores a saved item; with null, the new instance keeps its own
        // fresh data.
        if (itemEffectData != null) {
            itemCameraFocusEffect.itemEffectData = itemEffectData
        }
        // init has to run after itemEffectData is assigned, because it reads jsonObjectDataOfItem
        // from it.
        itemCameraFocusEffect.init()
        // For a newly added item, the previous preview item is removed and this item becomes the
        // preview target.
        if (!itemCameraFocusEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemCameraFocusEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemCameraFocusEffect)
        // The first callback copies the timeline's frame range into the item's data and the
        // controller. The second plays the preview (skipped when reloading from cache) and then
        // reports success.
        managerCustomViewItemInTimeLine.addItemEffect( itemCameraFocusEffect, { startIndexFrame: Int, endIndexFrame: Int ->
                itemCameraFocusEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemCameraFocusEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem( itemCameraFocusEffect)
            }, {
                if (!itemCameraFocusEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemCameraFocusEffect)
                }
                onAddSuccess()
            })
    }

    override fun onDraw( resource: Bitmap, canvasDraw: Canvas, canvasEffect : Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // zoom-in and zoom-out phases each take a fifth of the item's duration
        val duration =
            (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.2f
        // Example: with start 100 and end 200, duration is 20. The zoom-in range is frames 100 to
        // 120, and the zoom-out range is frames 123 to 140.
        val startAnimation = itemEffectData.startIndexFrame.toFloat()
        val endAnimation = startAnimation + duration
        val matrix = Matrix()
        val dx = canvasDraw.width / 2f
        val dy = canvasDraw.height / 2f
        if (bitmapTmp == null) {
            bitmapTmp = resource.copy( resource.config, true)
        }
        if (bitmap == null) {
            bitmap = bitmapTmp
        }
        if (canvasTmp == null) {
            canvasTmp = if (bitmapTmp != null) Canvas(bitmapTmp!!) else null
        }
        // The peak blur radius is the model's blur plus 2; for example, an mBlur of 6 gives a peak
        // of 8. Both ranges start or end at 1, so the radius never goes below 1.
        val maxBlux = 2 + basicCameraFocusEffectModel.mBlur
        // The overlay alpha falls from 255 to 0 across the zoom-in range, using the linear easing.
        val alphaValue : Float  =  BaseCalculatorAnimation.getValueByRangeFrame( indexFrame,startAnimation.toInt(), endAnimation.toInt(), 255f, 0f, easingInterpolator)

        // The upper bound is truncated to a whole frame, matching the bounds passed to the
        // interpolation calls.
        if (indexFrame >= startAnimation && indexFrame <= endAnimation.toInt() ) {
            scale = BaseCalculatorAnimation.getValueByRangeFrame( indexFrame, startAnimation.toInt(),   endAnimation.toInt(),  1f,1.5f, easingInterpolator)
            radius = BaseCalculatorAnimation.getValueByRangeFrame( indexFrame,startAnimation.toInt(),  endAnimation.toInt(),   1f,maxBlux, easingInterpolator)
        } else {
            // The zoom-out range starts 3 frames after the zoom-in range ends. Frames before the
            // start, between the two ranges, or after the end also take this branch.
            scale =  BaseCalculatorAnimation.getValueByRangeFrame( indexFrame,(endAnimation).toInt() + 3,   (endAnimation + duration).toInt() ,  1.5f,1f, easingInterpolator)
            radius = BaseCalculatorAnimation.getValueByRangeFrame( indexFrame, (endAnimation).toInt() + 3,  (endAnimation + duration) .toInt(),  maxBlux,1f, easingInterpolator)
        }
        // Scaling around the canvas center keeps the zoom centered.
        matrix.setScale(scale, scale, dx, dy)
        // The radius is capped at 25, the largest radius Toolkit.blur accepts. The unscaled source
        // is blurred first, and the matrix then enlarges the result as it is drawn.
        bitmap = Toolkit.blur( resource, radius.toInt().coerceAtMost(25), null)
        canvasDraw.drawBitmap(bitmap!!, matrix, paint)
        paint.reset()
        paint.alpha = alphaValue.toInt() 
        // black overlay that fades out at the start of the effect
        val canvasTmpTmp = canvasTmp
        // Every frame, the copied bitmap is filled with solid black and drawn at the current
        // alpha, so the black fades away as alpha drops.
        canvasTmpTmp?.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, paint)

    }

    /**
     * Each bar's progress is mapped through the same percentage-to-value conversion used in init.
     * The conversion also runs for programmatic changes, since isUser is not checked.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicCameraFocusEffectModel.mSpeed=AppUtil.percentageToValueInRange(
                progressParam,
                minSpeed,
                maxSpeed,
                false
            )
        } else if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = progressParam.toString()
            basicCameraFocusEffectModel.mBlur= AppUtil.percentageToValueInRange(
                progressParam,
                minBlur,
                maxBlur,
                false
            )
        }
        removeItemEffectLast()
    }

    /**
     * The preview pauses while a bar is being dragged and resumes in onStopTrackingTouch.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Only the speed bar is set back to its default percentage; if that changes the bar's value,
     * onProgressChanged updates the model.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        playPreview(this)
    }
}
