/*
 * Tints each video frame with a pulsing colour flash. The tint's alpha comes from the x of a point
 * that getValueByRangeFrame samples along a 0-to-70 path, and that sampling restarts in
 * fixed-length frame windows set by the speed setting. Speed and colour live in a model that is
 * saved to and restored from the item's JSON. init restores the model and wires the speed and
 * colour bars, and user edits write to the model and start a preview. newItem builds an instance,
 * registers it with the controller and the timeline, and previews it after the timeline confirms
 * the add, unless the item is reloaded from cache.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyStrobeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemStrobeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarColor: CustomSeekBar? = null

    private var partyStrobeEffectModel: PartyStrobeEffectModel = PartyStrobeEffectModel()

    var easingInterpolator: EasingInterpolator? = null
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_strobe)
        itemEffectData.typeDefineEffect = TypePartyEffect.STROBE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Only an item that carries saved JSON replaces the default model. This must run before
        // the seek bar is set up, because the bar's progress is derived from speedCurrent.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            partyStrobeEffectModel = ManagerData.buildGson()
                .fromJson(json, PartyStrobeEffectModel::class.java) as PartyStrobeEffectModel
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed_color, null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The bar shows speed as a percentage of the model's min to max range, not as the raw
        // frame count.
        val percentage = AppUtil.valueToPercentageInRange(
            partyStrobeEffectModel.speedCurrent, partyStrobeEffectModel.min,
            partyStrobeEffectModel.max
        )
        seekBarSpeed?.progress = percentage
        txtPercentSpeed?.text = percentage.toString()


        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                partyStrobeEffectModel.color = color
                playPreview(this@ItemStrobeEffect)
            }
        })
    }

    /**
     * init parses this JSON back into the model, so the two must stay in step.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyStrobeEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemStrobeEffect(mainEditorActivity, controllerVideoEffects)
        // Passed-in data is adopted before init, so init sees its JSON and its reload flag.
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        // A fresh addition removes the last effect item and becomes the preview key. A cache
        // reload skips this step and also skips the preview below.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData.keyInHasMap)

        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda receives the frame range that the timeline assigns and pushes it into
        // the data and the controller. The trailing lambda runs once the add completes.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startFrame, endFrame ->
            itemEffect.itemEffectData.startIndexFrame = startFrame
            itemEffect.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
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
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        var indexFrameForAnimation = 0
        // Sets the window length in frames. For example, speedCurrent 5 and defaultMinSpeed 3 give
        // 8 frames; the later toInt drops any fraction.
        val frameValue = partyStrobeEffectModel.speedCurrent + partyStrobeEffectModel.defaultMinSpeed
        // The fade restarts every frameValue frames, counted from the item's first frame
        val step = (indexFrame - itemEffectData.startIndexFrame) / frameValue.toInt()
        // Traces the window start. With startIndexFrame 10, frameValue 8 and indexFrame 27, step
        // is 17/8 = 2, so the window starts at 26 and runs to 34.
        val stepNew = itemEffectData.startIndexFrame + step * frameValue.toInt()
        indexFrameForAnimation = stepNew
        val path = Path()

        path.moveTo(0.toFloat(), 0.toFloat())
        path.lineTo(70.toFloat(), 70.toFloat())
        path.close()
        // Maps the current frame's position inside the window onto the path with the linear ease.
        // Only x is used, and it becomes the alpha.
        val point = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            indexFrameForAnimation,
            indexFrameForAnimation + frameValue.toInt(),
            path, easingInterpolator
        )
        val red = Color.red(partyStrobeEffectModel.color)
        val green = Color.green(partyStrobeEffectModel.color)
        val blue = Color.blue(partyStrobeEffectModel.color)
        // Keeps the chosen colour's RGB but takes alpha from the animation, blending over the
        // frame in OVERLAY mode.
        canvasDraw.drawColor(Color.argb(point.x.toInt(), red, green, blue), PorterDuff.Mode.OVERLAY)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Ignores programmatic progress changes, such as those made in init and onReset, so they
        // don't write back into the model.
        if (isUser) {

            val value = AppUtil.percentageToValueInRange(
                progressParam,
                partyStrobeEffectModel.min,
                partyStrobeEffectModel.max,
                true

            )
            partyStrobeEffectModel.speedCurrent = value
            txtPercentSpeed?.text = progressParam.toString()

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Previews once, when the drag ends, rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        partyStrobeEffectModel.speedCurrent = partyStrobeEffectModel.defaultSpeed
        val percentage = AppUtil.valueToPercentageInRange(
            partyStrobeEffectModel.speedCurrent, partyStrobeEffectModel.min,
            partyStrobeEffectModel.max
        )
        seekBarSpeed?.progress = percentage
        txtPercentSpeed?.text = percentage.toString()
        // -1 is the packed ARGB value of opaque white.
        partyStrobeEffectModel.color = -1
        playPreview(this)
    }
}
