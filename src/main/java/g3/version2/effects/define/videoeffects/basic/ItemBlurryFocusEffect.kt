/*
 * Applies a blurry-focus effect to video frames. Each frame in the item's range is blurred with
 * the RenderScript Toolkit, and the radius eases from the stored blur strength down to 1, so the
 * image comes into focus. init restores a saved BasicBlurryFocusEffectModel or fills in defaults,
 * then wires two seek bars whose listener writes speed and blur back into that model.
 * makeJsonObjectDataOfItem serializes the model with the same Gson builder that reads it. newItem
 * builds, initializes and registers a fresh instance with the controller and the timeline. init
 * must run before onDraw, because it sets the interpolator and the ranges that onDraw reads.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlurryFocusEffectModel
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
 * Acts as the listener for both seek bars; onProgressChanged tells them apart by reference.
 */
class ItemBlurryFocusEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity,
    controllerEffects
), SeekBar.OnSeekBarChangeListener {
    /**
     * Null until findId runs on the inflated adjust view. Every use goes through ?., so calls made
     * before inflation do nothing.
     */
    private var seekBarSpeed: SeekBar? = null
    private var seekBarBlur: SeekBar? = null

    private var txtPercentSpeed: TextView? = null
    private var txtPercentBlur: TextView? = null

    /**
     * Replaced by the Gson result when saved data exists. onDraw and the listener dereference it
     * with !!.
     */
    private var basicBlurryFocusEffectModel: BasicBlurryFocusEffectModel? =
        BasicBlurryFocusEffectModel()

    /**
     * These starting values are overwritten in init before any use. Speed is a number of frames,
     * since onDraw compares it with the item's frame count.
     */
    private var minSpeed = 0.0f
    private var maxSpeed = 80.0f
    private var defaultSpeedPercent: Int = 0
    private var percentCurrentSpeed: Int = defaultSpeedPercent

    private var minBlur = 0.0f
    private var maxBlur = 100.0f
    private var defaultBlurPercent: Int = 0
    private var percentCurrentBlur: Int = defaultBlurPercent

    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * Works only once viewAdjust is inflated; init calls it straight after View.inflate.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    override fun init() {
        setTag("ItemZoomLensEffect")
        with(itemEffectData) {
            title = mainEditorActivity.getString(R.string.basic_blurry_focus)
            typeDefineEffect = TypeBasicEffect.BLURRY_FOCUS.toString()
        }
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.draw = true

        // A saved item restores its model from JSON before the ranges below are set; a new item
        // keeps the default model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicBlurryFocusEffectModel =
                ManagerData.buildGson()
                    .fromJson(json, BasicBlurryFocusEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_blurry_focus, null)
        findId()

        // Ranges are set before any progress is assigned, because the listener attached next
        // converts progress with them.
        minSpeed = 0f
        maxSpeed = 80f
        defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minBlur = 0f
        maxBlur = 80f
        defaultBlurPercent = 30
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this)

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // A restored model is shown by turning its stored values back into percentages of the
            // same ranges. Because the listener is attached, setting progress can run
            // onProgressChanged, which writes the model again from that percentage.
            val valueShowSpeed =
                AppUtil.valueToPercentageInRange(basicBlurryFocusEffectModel!!.mSpeed, minSpeed, maxSpeed)

            val valueShowBlur =
                AppUtil.valueToPercentageInRange(basicBlurryFocusEffectModel!!.mBlur, minBlur, maxBlur)

            seekBarSpeed?.progress = valueShowSpeed
            seekBarBlur?.progress = valueShowBlur

            txtPercentSpeed?.text = valueShowSpeed.toString()
            txtPercentBlur?.text = valueShowBlur.toString()
        } else {
            basicBlurryFocusEffectModel!!.mSpeed =
                AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)

            basicBlurryFocusEffectModel!!.mBlur =
                AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)

            seekBarSpeed?.progress = percentCurrentSpeed
            // The bar and label show ten points less. The listener is attached, so this progress
            // also sets the stored blur: a new item starts at 20, blur 16.
            seekBarBlur?.progress = percentCurrentBlur - 10

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = (percentCurrentBlur - 10).toString()
        }
    }

    /**
     * Serializes the current model, so saved data carries the latest seek-bar values.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlurryFocusEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        // Builds a separate instance and applies the saved data before init, so init sees the
        // JSON.
        val itemEffect = ItemBlurryFocusEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemEffect.setItemEffectData(it) }
        itemEffect.init()
        // Items reloaded from cache skip clearing the last preview and taking the preview key, and
        // they also skip the autoplay below.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback keeps the item's frame range in sync whenever the timeline reports
        // new start and end frames. The second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { start, end ->
                with(itemEffect.itemEffectData) {
                    startIndexFrame = start
                    endIndexFrame = end
                }
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The Paint is passed in from outside, so it is reset before these flags are set.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // The item's length in frames; for example, start 100 and end 160 give 60.
        val duration = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame).toFloat()

        // Item shorter than the transition: fall back to a shorter speed range
        var speed = basicBlurryFocusEffectModel!!.mSpeed
        // Example: with duration 20 and speed 40, half of 0..80, the speed is mapped to the same
        // percentage of a 0..25 range.
        if (duration < speed) {
            speed =
                AppUtil.percentageToValueInRange(
                    AppUtil.valueToPercentageInRange(speed, minSpeed, maxSpeed),
                    minSpeed,
                    25f,
                    false
                )
        }
        // One is added so the radius eases from mBlur + 1 down to 1; for example, mBlur 16 eases
        // from 17 to 1.
        val endValBlur = basicBlurryFocusEffectModel!!.mBlur + 1
        val startIndexFrame = itemEffectData.startIndexFrame
        val endIndexFrame = itemEffectData.endIndexFrame

        // The last speed frames fall outside the easing range and are drawn with the minimum
        // radius of 1, so the blur finishes settling speed frames before the item ends.
        val endIndexFrameAb = endIndexFrame - speed
        val bitmapEffect: Bitmap

        // Blur radius eases from the strongest value down to 1 across the focus range
        if (startIndexFrame <= indexFrame && indexFrame <= endIndexFrameAb.toInt()) {
            radius = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndexFrame,
                endIndexFrameAb.toInt(),
                endValBlur,
                1f,
                easingInterpolator
            )
            // The radius is truncated and capped at 25 before the blur call, so mBlur 40 (a radius
            // of up to 41) never blurs stronger than 25.
            bitmapEffect = Toolkit.blur(resource, radius.toInt().coerceAtMost(25), null)
        } else {
            bitmapEffect = Toolkit.blur(resource, 1, null)
        }

        // Draws the blurred copy onto canvasDraw at the origin with the prepared paint.
        canvasDraw.drawBitmap(bitmapEffect, 0f, 0f, paint)
    }

    /**
     * Written only in onDraw, where it holds the radius computed for the current frame.
     */
    private var radius = 0f

    /**
     * isUser is not checked, so progress set in code by init and onReset also updates the labels,
     * the model and the preview state.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicBlurryFocusEffectModel!!.mSpeed =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    minSpeed,
                    maxSpeed,
                    false
                )
        } else if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = progressParam.toString()
            basicBlurryFocusEffectModel!!.mBlur =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    minBlur,
                    maxBlur,
                    false
                )
        }
        // Runs on every change from either bar, after the model has been updated.
        removeItemEffectLast()
    }

    override fun onReset() {
        super.onReset()
        // The bars go back to the positions a new item starts with, and the listener sets the
        // model from them.
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarBlur?.progress = percentCurrentBlur - 10
        // Replays the preview with the reset values.
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        val className = javaClass.simpleName
        // Pauses the preview while a bar is dragged, passing the class name as the caller.
        mainEditorActivity.pausePreview(null, className)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Replays the preview once the drag ends, using the values the listener stored.
        playPreview(this)
    }
}
