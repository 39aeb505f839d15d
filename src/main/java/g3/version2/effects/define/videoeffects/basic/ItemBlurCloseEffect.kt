/*
 * Applies a blur that grows over an effect's frame range and then holds, with two seek bars
 * setting how fast it closes in and how strong it gets. init restores or seeds a
 * BasicBlurCloseEffectModel and wires the bars, and onProgressChanged writes bar percents back
 * into that model. onDraw reads the model each frame to pick a Toolkit radius, and
 * makeJsonObjectDataOfItem saves the model so a later init can restore it. newItem builds a new
 * instance, adds it to the controller and the timeline, and starts a preview unless the item is
 * reloaded from cache.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicBlurCloseEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemBlurCloseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentBlur: TextView? = null
    /**
     * Holds mSpeed and mBlur, read by onDraw and serialized as the item's saved data.
     */
    private var basicBlurCloseEffectModel = BasicBlurCloseEffectModel()

    /**
     * These are placeholders; init overwrites every range and default before any bar or draw uses
     * them.
     */
    private var maxSpeed = 100f
    private var minSpeed: Float = 0f
    private var defaultSpeedPercent: Int = 0
    private var percentCurrentSpeed = defaultSpeedPercent
    private var maxBlur = 100f
    private var minBlur: Float = 0f
    private var defaultBlurPercent: Int = 0
    private var percentCurrentBlur = defaultBlurPercent

    /**
     * Set only in init, so onDraw must not run before init.
     */
    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * Holds the last ramp radius; only onDraw writes and reads it.
     */
    private var radius = 0f

    /**
     * viewAdjust must be inflated first; otherwise every lookup gives null and the bar and label
     * calls below do nothing.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * The order matters: the saved model is parsed first, then the view is inflated, the ranges
     * are fixed, and only then do the bars get values, because the conversions need the final min
     * and max.
     */
    override fun init() {
        tag = "ItemBlurCloseEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_blur_close)
        itemEffectData.typeDefineEffect =
            TypeBasicEffect.BLUR_CLOSE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Non-empty saved data means an existing item is being restored, not a new one added.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            // Gson replaces the whole model, so both mSpeed and mBlur come from the saved data.
            basicBlurCloseEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicBlurCloseEffectModel::class.java
            )

        }

        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_blur_close, null)
        findId()

        this.minSpeed = 0f
        // mSpeed is compared with a frame count in onDraw, so the speed is a number of frames,
        // from 0 to 50.
        this.maxSpeed = 50f
        this.defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent
        // The listener is attached before the progress is set below, so those assignments reach
        // onProgressChanged when they move the bar; it then recomputes the model value and calls
        // removeItemEffectLast.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        this.minBlur = 0f
        // onDraw caps the radius at 25, so any mBlur above 24 draws the same as 24.
        this.maxBlur = 80f
        this.defaultBlurPercent = 30
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this)
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Converts the saved values back into bar percents so the bars match the restored
            // model.
            val percentSpeed = AppUtil.valueToPercentageInRange(
                basicBlurCloseEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            val percentBlur = AppUtil.valueToPercentageInRange(
                basicBlurCloseEffectModel.mBlur,
                minBlur,
                maxBlur
            )

            seekBarSpeed?.progress = percentSpeed
            seekBarBlur?.progress = percentBlur

            txtPercentSpeed?.text = percentSpeed.toString()
            txtPercentBlur?.text = percentBlur.toString()


        } else {
            // A new item has no saved data, so the model is seeded from the default percents.
            basicBlurCloseEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    percentCurrentSpeed,
                    minSpeed,
                    maxSpeed,
                    false
                )
            basicBlurCloseEffectModel.mBlur =
                AppUtil.percentageToValueInRange(
                    percentCurrentBlur,
                    minBlur,
                    maxBlur,
                    false
                )

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarBlur?.progress = percentCurrentBlur - 10

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = (percentCurrentBlur - 10).toString()
        }
    }

    /**
     * This is the string init later parses back into the model.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlurCloseEffectModel)
    }


    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built each time, so this object only acts as a factory here.
        val blurCloseEffect = ItemBlurCloseEffect(
            mainEditorActivity, controllerVideoEffects
        )
        // Passing existing data replaces the fresh item's data before init, so init sees its saved
        // JSON.
        if (itemEffectData != null) {
            blurCloseEffect.itemEffectData = itemEffectData
        }
        blurCloseEffect.init()

        // Only newly added items replace the last effect and become the preview key; items
        // reloaded from cache skip both.
        if (!blurCloseEffect.itemEffectData.isReloadFromCache) {
            // remove item effect last
            removeItemEffectLast()
            // add keyPreviewShow
            mainEditorActivity.managerEffects?.setKeyEffectPreview(
                blurCloseEffect.itemEffectData.keyInHasMap
            )
        } // Nếu là thêm mới thì mới add play

        // The item is registered with the controller before the timeline view, which then reports
        // frame ranges back through the first callback.
        controllerVideoEffects.addItemEffect(blurCloseEffect)
        managerCustomViewItemInTimeLine.addItemEffect(blurCloseEffect,
            { startIndexFrame, endIndexFrame ->
                blurCloseEffect.itemEffectData.startIndexFrame = startIndexFrame
                blurCloseEffect.itemEffectData.endIndexFrame = endIndexFrame
                // The controller gets the new start and end after each range change, and onDraw
                // uses them to place the ramp.
                controllerVideoEffects.updateIndexFrameForItem(blurCloseEffect)
            }, {
                if (!blurCloseEffect.itemEffectData.isReloadFromCache) {
                    // send play
                    playPreview(blurCloseEffect)
                }
                // This runs whether or not a preview was started.
                onAddSuccess()
            })
    }

    /**
     * Called once per frame: the source bitmap is blurred into a new bitmap, which is drawn onto
     * canvasDraw.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        // The paint is passed in by the caller, so it is reset to drop settings left from earlier
        // use before the filtering flags are set.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // If the clip is shorter than mSpeed frames, the ramp end (end - mSpeed) would fall before
        // the start. The speed's percentage is then mapped with a cap of 25 instead of maxSpeed,
        // for this draw only, so the model keeps the user's speed.
        var speed = basicBlurCloseEffectModel.mSpeed
        if (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame
            < speed
        ) {
            speed =
                AppUtil.percentageToValueInRange(
                    AppUtil.valueToPercentageInRange(speed, minSpeed, maxSpeed),
                    minSpeed,
                    25f,
                    false
                )
        }

        // For example, mBlur 10 gives a radius of 11, and mBlur 30 gives 31, which is capped to
        // 25.
        val valueBlurEnd = (1 + basicBlurCloseEffectModel.mBlur).coerceAtMost(25f)
        var newBitmap: Bitmap
        // Outside the ramp window the frame gets the full radius, 1 + mBlur capped at 25, the
        // largest radius Toolkit.blur accepts. This covers frames
        // before the start and the last speed frames of the clip, so the effect holds its
        // strongest blur at the end.
        if (itemEffectData.startIndexFrame > indexFrame || indexFrame > (itemEffectData.endIndexFrame - speed).toInt()) {
            newBitmap = Toolkit.blur(resource, valueBlurEnd.toInt(), null)
        } else {
            // Inside the window the radius rises linearly from 1 to valueBlurEnd. For example, with
            // start 0, end 100 and mSpeed 25, frames 0 to 75 ramp up and frames after 75 stay
            // fully blurred.
            radius = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                itemEffectData.startIndexFrame,
                (itemEffectData.endIndexFrame - speed).toInt(),
                1f,
                valueBlurEnd,
                easingInterpolator
            )
            newBitmap = Toolkit.blur(resource, radius.toInt(), null)

        }
        // The blurred bitmap is drawn at the origin with no scaling, so it covers the frame the
        // same way the source would.
        canvasDraw.drawBitmap(newBitmap, 0f, 0f, paint)
    }

    /**
     * Both bars share this listener, and a reference check tells them apart.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            // set text percent
            txtPercentSpeed?.text = progress.toString()
            basicBlurCloseEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    progress,
                    minSpeed,
                    maxSpeed,
                    false
                )
        } else if (seekBar == seekBarBlur) {
            // set text percent
            txtPercentBlur?.text = progress.toString()
            basicBlurCloseEffectModel.mBlur =
                AppUtil.percentageToValueInRange(
                    progress,
                    minBlur,
                    maxBlur,
                    false
                )
        }

        // This runs on every change, whether from the user or from code.
        removeItemEffectLast()
    }

    /**
     * The preview pauses while a bar is dragged, so frames are not drawn with values still
     * changing.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {
        mainEditorActivity.pausePreview(
            null,
            ItemBlurCloseEffect::class.java.simpleName
        )
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        // The preview resumes once the drag ends, using the model the listener has just updated.
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()

        // The bars go back to the positions a new item starts with, and the listener sets the
        // model from them.
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarBlur?.progress = percentCurrentBlur - 10
        // The preview is replayed so the reset values show at once.
        playPreview(this)
    }

}
