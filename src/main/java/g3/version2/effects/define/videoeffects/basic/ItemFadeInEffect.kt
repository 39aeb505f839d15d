/*
 * Renders a fade-in from black over the first half of the effect's frame range, followed by brief
 * blur flashes at fixed frame offsets after the midpoint. For each frame, onDraw copies the source
 * bitmap and may blur all or the top half of that copy. It then draws the copy and reuses it as a
 * solid black layer drawn at the computed alpha. The only setting is mSpeed in
 * basicFadeInEffectModel, which one seek bar maps onto a 0 to 20 range and which is restored from
 * and saved to the item's JSON. init must run first, because it sets the interpolator, the range
 * and the views.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicFadeInEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemFadeInEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * These start at 0 and 100, but init sets the range to 0 to 20 before any slider mapping uses
     * them.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var basicFadeInEffectModel = BasicFadeInEffectModel()
    private lateinit var easingInterpolator: EasingInterpolator

    private var defaultSpeedPercent = 0
    /**
     * The progress the bar takes for a new item and after onReset. It is 0 once init has run.
     */
    private var percentCurrentSpeed = defaultSpeedPercent

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null


    /**
     * Overlay alpha for the frame being drawn, from 0 to 255. onDraw resets it to 0 before
     * computing it.
     */
    var alphaCurrent = 0f


    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }


    override fun init() {
        tag = "ItemZoomLensEffect"

        itemEffectData.setTitle(mainEditorActivity.getString(R.string.basic_fade_in))
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.FADE_IN.toString())

        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.setDraw(true)


        // An empty saved string keeps the default model. The same check below decides which way
        // the slider value is derived.
        if (itemEffectData.getJsonObjectDataOfItem().length > 0) {

            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.getJsonObjectDataOfItem().toString())

            basicFadeInEffectModel = ManagerData.buildGson().fromJson(itemEffectData.getJsonObjectDataOfItem(), BasicFadeInEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fade_in, null)
        findId()

        minSpeed = 0f
        maxSpeed = 20f
        defaultSpeedPercent = 0

        percentCurrentSpeed = defaultSpeedPercent


        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // With saved data, the stored speed drives the slider. A new item instead derives its
        // speed from the default percentage, so the model and the slider match in both cases.
        if (itemEffectData.getJsonObjectDataOfItem().length > 0) {
            val percent = AppUtil.valueToPercentageInRange(basicFadeInEffectModel.mSpeed, minSpeed, maxSpeed)
            seekBarSpeed?.progress = (percent)
            txtPercentSpeed?.text = "$percent"
        } else {
            basicFadeInEffectModel.mSpeed = AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)
            seekBarSpeed?.progress = percentCurrentSpeed
            txtPercentSpeed?.text = "$percentCurrentSpeed"
        }

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFadeInEffectModel)
    }

    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemFadeInEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemEffect.setItemEffectData(it) }
        // Saved data is attached before init so that init can restore the model from it.
        itemEffect.init()
        //remove effect Last
        if (!itemEffect.itemEffectData.isReloadFromCache()) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData.getKeyInHasMap())
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The timeline callbacks keep the item's start and end frames in step with the controller.
        // The completion callback plays a preview only for a newly added effect, then calls
        // onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { start, end ->
            itemEffect.itemEffectData.setStartIndexFrame(start)
            itemEffect.itemEffectData.setEndIndexFrame(end)
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache())
                playPreview(itemEffect)
            onAddSuccess()
        })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);

        // A mutable copy, so the blurring and blacking below never modify the source bitmap. It is
        // first drawn as the visible frame and then reused as the black overlay.
        val b1 = resource.copy(resource.config, true)

        // This is half the source height, so drawing the source into it keeps only the top half,
        // and the first blur branch blurs just the upper half of the frame.
        val b3 = Bitmap.createBitmap(b1.width, b1.height.div(2), b1.config)
        val c1 = Canvas(b1)
        val c3 = Canvas(b3)


        // Example: start 100 and end 160 give sTotalFrame 30 and midpoint s2 130. The fade then
        // covers frames 100 to 130, and the blur bursts fall on frames 132 to 136 and 144 to 146.
        val sTotalFrame = ((itemEffectData.getEndIndexFrame() - itemEffectData.getStartIndexFrame()).toFloat() * 0.50f)
        val s1 = itemEffectData.getStartIndexFrame()
        val s2 = (s1 + sTotalFrame)
        alphaCurrent = 0f

        // First half fades the black overlay out; short blur bursts follow after the midpoint
        if (indexFrame in s1..s2.toInt()) {

            // The alpha goes from 255 to 0, and it reaches 0 before the midpoint by one fifth of
            // the speed. Speed 20 ends the fade 4 frames early. Outside this range alphaCurrent
            // stays 0, so those frames are not darkened.
            alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, s1, s2.toInt().minus(basicFadeInEffectModel.mSpeed.toInt().div(5)), 255f, 0f, easingInterpolator)

        } else if (indexFrame in s2.toInt().plus(2)..s2.toInt().plus(4)) {


            c3.drawBitmap(resource, 0f, 0f, AppUtil.paintDefault)


            c1.drawBitmap(Toolkit.blur(b3, 10, null), 0f, 0f, AppUtil.paintDefault)


        } else if (indexFrame in s2.toInt().plus(4)..s2.toInt().plus(6)) {


            c1.drawBitmap(Toolkit.blur(resource, BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, s2.toInt().plus(4), s2.toInt().plus(6), 0f, 10f, easingInterpolator)!!.toInt(), null), 0f, 0f, AppUtil.paintDefault)

        } else if (indexFrame in s2.toInt().plus(14)..s2.toInt().plus(16)) {


            c1.drawBitmap(Toolkit.blur(resource, 10, null), 0f, 0f, AppUtil.paintDefault)

        }

        paint.setAlpha(alphaCurrent.toInt())


        // The possibly blurred frame is drawn before c1 fills b1 with black. Swapping these two
        // steps would show a black frame.
        canvasDraw.drawBitmap(b1, 0f, 0f, AppUtil.paintDefault)

        c1.drawColor(Color.BLACK)
        // The same bitmap, now solid black, is laid over at alphaCurrent. At 255 it hides the
        // frame, and at 0, used outside the fade range, it leaves the frame unchanged.
        canvasDraw.drawBitmap(b1, 0f, 0f, paint)


    }

    /**
     * Maps the slider percentage to a speed in the 0 to 20 range and updates the label.
     * removeItemEffectLast then runs on every change, including the programmatic ones made by init
     * and onReset.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, p2: Boolean) {
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = progressParam.toString()
                basicFadeInEffectModel.mSpeed = AppUtil.percentageToValueInRange(progressParam, minSpeed, maxSpeed, false)
            }
        }

        removeItemEffectLast()

    }

    /**
     * When the value actually changes, setting the bar back to the default percentage triggers
     * onProgressChanged. The speed is therefore reset together with the slider before the preview
     * plays.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        playPreview(this)
    }

    /**
     * Pauses the preview while dragging. onStopTrackingTouch plays it again once the value is
     * settled.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        playPreview(this)
    }
}
