/*
 * Draws a timed fade-to-black effect on video frames, with a slider that sets how early the fade
 * begins. init restores or creates a BasicFadeOutEffectModel, inflates the adjust panel and syncs
 * its SeekBar with the model's mSpeed. makeJsonObjectDataOfItem serialises that model so it can be
 * restored later. newItem builds and registers a fresh instance with the effect controller and the
 * timeline. onDraw is called per frame: it picks a blur stage or a fade alpha from the frame's
 * position inside the item's start/end frame range.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFadeOutEffectModel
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
 * Also acts as the listener for its own speed SeekBar, so slider moves write straight into
 * basicFadeOutEffectModel.
 */
class ItemFadeOutEffect constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    /**
     * Alpha from 0 to 255 of the black layer for the frame being drawn; set inside onDraw.
     */
    var alphaCurrent = 0f
    private var txtPercentSpeed: TextView? = null
    private var defaultSpeedPercent = 0
    /**
     * init overwrites this range with 0..20, which is the range mSpeed is mapped into.
     */
    private var maxSpeed = 100.0f
    private var minSpeed = 0.0f
    /**
     * mSpeed is subtracted from the fade start frame, so a larger value starts the fade earlier.
     */
    private var basicFadeOutEffectModel: BasicFadeOutEffectModel = BasicFadeOutEffectModel()
    /**
     * Used by onReset to put the slider back; nothing raises it above 0, so reset always moves the
     * slider to the minimum.
     */
    private var percentCurrentSpeed = defaultSpeedPercent

    private var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        setTag("ItemZoomLensEffect")
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_fade_out)
        itemEffectData.typeDefineEffect = TypeBasicEffect.FADE_OUT.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Saved JSON is only present when the item is restored, so a new item keeps the default
        // model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)
            basicFadeOutEffectModel =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicFadeOutEffectModel::class.java)
        }
        // Must come before findId, which looks up the SeekBar and TextView inside this inflated
        // view.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fade_out, null)
        findId()
        minSpeed = 0f
        maxSpeed = 20f

        defaultSpeedPercent = 0
        percentCurrentSpeed = 0
        val minIn = minSpeed
        val maxIn = maxSpeed

        // The listener is attached before progress is set, so a programmatic change can trigger
        // onProgressChanged, which rewrites mSpeed from the percentage.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Converts the stored speed back to a 0..100 slider position; for example mSpeed 10 in
            // 0..20 gives 50.
            val percentCurrentSpeed = AppUtil.valueToPercentageInRange(basicFadeOutEffectModel.mSpeed, minIn, maxIn)
            seekBarSpeed?.progress = percentCurrentSpeed
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
        } else {
            // New item: percentage 0 maps to the minimum, so mSpeed starts at 0.
            basicFadeOutEffectModel.mSpeed = AppUtil.percentageToValueInRange(percentCurrentSpeed, minIn, maxIn, false)
            seekBarSpeed?.progress = percentCurrentSpeed
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
        }
    }
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFadeOutEffectModel)
    }

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    /**
     * Works on a new instance rather than on this one, which acts only as a factory; the passed
     * data, if any, replaces the new item's data before init reads it.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemFadeOutEffect = ItemFadeOutEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemFadeOutEffect.itemEffectData = it }
        itemFadeOutEffect.init()
        // Restored items skip this, so reloading a project does not remove existing effects or
        // change the preview key.
        if (!itemFadeOutEffect.itemEffectData.isReloadFromCache)  {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemFadeOutEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemFadeOutEffect)
        // The first callback runs when the timeline assigns or changes the frame range and pushes
        // it into the controller; the second runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemFadeOutEffect, { startIndexFrame, endIndexFrame ->
            itemFadeOutEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemFadeOutEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemFadeOutEffect)
        }, {
            if (!itemFadeOutEffect.itemEffectData.isReloadFromCache) playPreview(itemFadeOutEffect)
            onAddSuccess.invoke()
        })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // The shared paint is reset because its alpha carries the fade into the final draw below.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // A mutable copy is needed because the blur stages and the black fill draw into it through
        // bmmplFull.
        val input = resource.copy(resource.config, true)
        // A half-height bitmap: drawing the frame into it and blurring it blurs only the upper
        // half when it is drawn back at 0,0.
        val output = Bitmap.createBitmap(input.width, input.height / 2, input.config)
        val bmmplFull = Canvas(input)
        val bmmplNoNose = Canvas(output)
        // Blur stages start at 10% of the item's frame range; afterwards the frame fades to black
        val indexFrameDetObj10Pt =
            (itemEffectData.startIndexFrame + (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.1f).toInt()
        alphaCurrent = 0f
        // Frames are bucketed by offset from indexFrameDetObj10Pt: +0..+2, +2..+8, +14..+16,
        // +20..+22, then the fade. Branches are checked in order, so a frame on a shared boundary
        // such as +2 takes the earlier one. Frames in the gaps get no blur.
        if (indexFrame <= indexFrameDetObj10Pt + 2 && indexFrameDetObj10Pt <= indexFrame) {
            bmmplNoNose.drawBitmap(resource, 0f, 0f, AppUtil.paintDefault)
            bmmplFull.drawBitmap(
                Toolkit.blur(output, 10, null),
                0f,
                0f,
                AppUtil.paintDefault
            )
        } else if (indexFrame <= indexFrameDetObj10Pt + 8 && indexFrameDetObj10Pt + 2 <= indexFrame) {
            // Frames in +2..+4 ramp the blur from 0 to 10; the else-branch ramps it
            // from 10 to 1 over +4..+8.
            if (indexFrame <= indexFrameDetObj10Pt + 4 && indexFrameDetObj10Pt + 2 <= indexFrame) {
                bmmplFull.drawBitmap(
                    Toolkit.blur(
                        input,
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameDetObj10Pt + 2, indexFrameDetObj10Pt + 4, 0f, 10f, easingInterpolator
                        ).toInt(),
                        null
                    ), 0f, 0f, AppUtil.paintDefault
                )
            } else {
                bmmplFull.drawBitmap(
                    Toolkit.blur(
                        input,
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, indexFrameDetObj10Pt + 4, indexFrameDetObj10Pt + 8, 10f, 1f, easingInterpolator
                        ).toInt(),
                        null
                    ), 0f, 0f, AppUtil.paintDefault
                )
            }
        } else if (indexFrame <= indexFrameDetObj10Pt + 16 && indexFrameDetObj10Pt + 14 <= indexFrame) {
            bmmplFull.drawBitmap(Toolkit.blur(input, 10, null), 0f, 0f, AppUtil.paintDefault)
        } else if (indexFrame <= indexFrameDetObj10Pt + 22 && indexFrameDetObj10Pt + 20 <= indexFrame) {
            bmmplNoNose.drawBitmap(input, 0f, 0f, AppUtil.paintDefault)
            bmmplFull.drawBitmap(
                Toolkit.blur(output, 10, null),
                0f,
                0f,
                AppUtil.paintDefault
            )
        } else if (indexFrame <= itemEffectData.endIndexFrame && indexFrameDetObj10Pt + 26 - basicFadeOutEffectModel.mSpeed.toInt() <= indexFrame) {
            alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                indexFrameDetObj10Pt + 26 - basicFadeOutEffectModel.mSpeed.toInt(),
                itemEffectData.endIndexFrame, 0f, 255f, easingInterpolator
            )
        }
        // alphaCurrent is reset to 0 for every frame and only raised inside the fade range, so
        // frames outside it get no darkening.
        paint.alpha = alphaCurrent.toInt()
        // The frame is drawn unfaded first, then input is filled black and drawn again with
        // paint's alpha, which darkens the result by alphaCurrent.
        canvasDraw.drawBitmap(input, 0f, 0f, AppUtil.paintDefault)
        bmmplFull.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(input, 0f, 0f, paint)
    }

    /**
     * Only the speed slider updates the label and model; progress from 0 to 100 maps linearly into
     * minSpeed..maxSpeed.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicFadeOutEffectModel.mSpeed = AppUtil.percentageToValueInRange(progressParam, minSpeed, maxSpeed, false)
        }
        // Runs for every slider change, including changes made from code during init and onReset.
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Setting progress to 0 also triggers onProgressChanged, which resets mSpeed before the
     * preview restarts.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        playPreview(this)
    }
}
