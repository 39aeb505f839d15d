/*
 * Draws each frame rotated back and forth and scaled about a pivot at the horizontal centre and a
 * quarter of the height, with shake speed and range held in a PartyShake2EffectModel that is saved
 * as JSON. init fills the model from saved JSON and binds two seek bars to it. onProgressChanged
 * and onReset write to the same model, and onDraw reads it again on every frame. newItem creates a
 * fresh instance, runs init, then registers it with the effect controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyShake2EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemShake2Effect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the only speed and range state; init swaps in a parsed copy when saved JSON exists,
     * and makeJsonObjectDataOfItem serialises this same object.
     */
    private var partyShake2EffectModel = PartyShake2EffectModel()
    /**
     * Stays null until init sets it to linear easing; both interpolation calls in onDraw receive
     * it.
     */
    var easingInterpolator: EasingInterpolator? = null

    private var mSeekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var mSeekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null

    override fun init() {
        setTag("ItemCinemaEffect")
        val nameTitle = mainEditorActivity.getString(R.string.party_shake_2)
        itemEffectData.title = nameTitle
        itemEffectData.typeDefineEffect = TypePartyEffect.SHAKE_2.toString()

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        // Only non-empty JSON is parsed, so a new effect keeps the model's constructor defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObject = itemEffectData.jsonObjectDataOfItem
            partyShake2EffectModel = ManagerData.buildGson().fromJson<PartyShake2EffectModel>(jsonObject, PartyShake2EffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)
        mSeekBarSpeed = viewAdjust?.findViewById<SeekBar>(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById<TextView>(R.id.txtPercentSpeed)
        mSeekBarSpeed?.setOnSeekBarChangeListener(this)
        // Turns the stored value into a 0–100 position within minSpeed..maxSpeed so the bar and
        // label match the saved state before any user input.
        var percent = AppUtil.valueToPercentageInRange(partyShake2EffectModel.speedCurrent, partyShake2EffectModel.minSpeed, partyShake2EffectModel.maxSpeed)
        mSeekBarSpeed?.setProgress(percent)
        txtPercentSpeed?.setText(percent.toString())
        mSeekBarRange = viewAdjust?.findViewById<SeekBar>(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById<TextView>(R.id.txtPercentRange)
        mSeekBarRange?.setOnSeekBarChangeListener(this)
        percent = AppUtil.valueToPercentageInRange(partyShake2EffectModel.rangeCurrent, partyShake2EffectModel.minRange, partyShake2EffectModel.maxRange)
        mSeekBarRange?.setProgress(percent)
        txtPercentRange?.setText(percent.toString())
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyShake2EffectModel)
    }

    /**
     * A new instance is built rather than reusing this one, so each timeline entry owns its own
     * model and seek bars.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val effect = ItemShake2Effect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            effect.setItemEffectData(itemEffectData)
        }
        effect.init()

        // A reload from cache keeps the existing last effect and preview key, and its add callback
        // skips the preview.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        managerCustomViewItemInTimeLine.addItemEffect(effect,
                { indexStartFrameItem: Int, indexEndFrameItem: Int ->
                    effect.itemEffectData.startIndexFrame = indexStartFrameItem
                    effect.itemEffectData.endIndexFrame = indexEndFrameItem
                    controllerVideoEffects.updateIndexFrameForItem(effect)
                },
                {
                    if (!effect.itemEffectData.isReloadFromCache) {
                        playPreview(effect)
                    }
                    onAddSuccess.invoke()
                }
        )
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            // tính toán tốc độ di chuyển
            var differenceIndexFrame: Int
            // toInt truncates, so a sum of 3.7 gives 3; each shake cycle then lasts time * 4
            // frames.
            val time = (partyShake2EffectModel.speedCurrent + partyShake2EffectModel.defaultMinSpeed).toInt()
            run {
                val offsetIndex = 4
                differenceIndexFrame = time * offsetIndex
            }
            // Segments are counted from the item's start, e.g. time 3 gives 12 frames; with
            // startIndexFrame 10 and indexFrame 35 this is 25, indexOnFrame 2, frameStart 34 and
            // frameEnd 46.
            val indexCurrentFrameFromStart = indexFrame - itemEffectData.startIndexFrame

            // If differenceIndexFrame is 0, this division throws and the catch below skips the
            // rest of this frame's drawing, after super.onDraw has already run.
            val indexOnFrame = indexCurrentFrameFromStart / differenceIndexFrame

            val frameStart = itemEffectData.startIndexFrame + indexOnFrame * differenceIndexFrame
            val frameEnd = frameStart + differenceIndexFrame

            val rangeCurrent = partyShake2EffectModel.rangeCurrent + partyShake2EffectModel.defaultMinRange

            val pathRange = Path()
            pathRange.moveTo(5f, 5f)
            pathRange.lineTo(12f, 12f)

            val move = 100f
            // Range and its bounds are multiplied by 100 and truncated so they fit the Int
            // frame-style parameters, e.g. 0.5 becomes 50.
            val pointRange = BaseCalculatorAnimation.getValueByRangeFrame((rangeCurrent * move).toInt(), ((partyShake2EffectModel.minRange + partyShake2EffectModel.defaultMinRange) * move).toInt(), ((partyShake2EffectModel.maxRange + partyShake2EffectModel.defaultMinRange) * move).toInt(), pathRange, easingInterpolator)

            val pathAngle = Path()
            // The path runs from -x to x, and close() adds the line back to -x, so within one
            // segment the angle swings out and returns.
            pathAngle.moveTo(-pointRange.x, -pointRange.x)
            pathAngle.lineTo(pointRange.x, pointRange.x)
            pathAngle.close()
            // pointAngle.x is used as the rotation in degrees for the current frame of the
            // segment.
            val pointAngle = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameEnd, pathAngle, easingInterpolator)
            paintTmp.setFilterBitmap(true)

            // Saving here lets restore undo both the scale and the rotate, so transforms do not
            // pile up on canvasTmp across frames.
            canvasTmp?.save()
            canvasTmp?.scale(rangeCurrent, rangeCurrent, canvasDraw.getWidth() / 2f, canvasDraw.getHeight() / 4f)
            canvasTmp?.rotate(pointAngle.x, canvasDraw.getWidth() / 2f, canvasDraw.getHeight() / 4f)

            // draw bitmap to Canvas
            canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)

            // bitmapTmp is copied onto the output canvas before restore; restore only resets
            // canvasTmp's transform.
            bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, paintTmp) }
            canvasTmp?.restore()

        } catch (ignored: Exception) {

        }

    }

    /**
     * Only user drags change the model, so setProgress calls from init and onReset do not convert
     * values back a second time.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar === mSeekBarSpeed) {
                partyShake2EffectModel.speedCurrent = AppUtil.percentageToValueInRange(progress, partyShake2EffectModel.minSpeed, partyShake2EffectModel.maxSpeed, true)
                txtPercentSpeed?.setText(progress.toString())
            } else if (seekBar === mSeekBarRange) {
                partyShake2EffectModel.rangeCurrent = AppUtil.percentageToValueInRange(progress, partyShake2EffectModel.minRange, partyShake2EffectModel.maxRange, true)
                txtPercentRange?.setText(progress.toString())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The preview replays once when the finger lifts, not on every progress tick.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Speed and range go back to the model's defaults, the bars and labels are updated to match,
     * and then the preview replays.
     */
    override fun onReset() {
        super.onReset()
        // speed

        partyShake2EffectModel.speedCurrent = partyShake2EffectModel.defaultSpeed
        var percent = AppUtil.valueToPercentageInRange(partyShake2EffectModel.speedCurrent, partyShake2EffectModel.minSpeed, partyShake2EffectModel.maxSpeed)
        mSeekBarSpeed?.setProgress(percent)
        txtPercentSpeed?.setText(percent.toString())

        // range
        partyShake2EffectModel.rangeCurrent = partyShake2EffectModel.defaultRange
        percent = AppUtil.valueToPercentageInRange(partyShake2EffectModel.rangeCurrent, partyShake2EffectModel.minRange, partyShake2EffectModel.maxRange)
        mSeekBarRange?.setProgress(percent)
        txtPercentRange?.setText(percent.toString())
        playPreview(this)
    }


}
