/*
 * Applies a party-style jolt to video frames: on some frames the picture is drawn shifted sideways
 * or up and down, and on all others it stays in place. All settings live in one
 * PartyStuckFrameEffectModel. init restores that model from the item's JSON and
 * makeJsonObjectDataOfItem writes it back. The seek bars and radio buttons change the model and
 * then call playPreview. onDraw reads the model on each frame to pick the offset, and newItem
 * builds, initialises and registers a fresh instance.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyStuckFrameEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

class ItemStuckFrameEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Replaced as a whole in init when saved JSON exists, so every view must be synced from it
     * after that point.
     */
    private var partyStuckFrameEffectModel = PartyStuckFrameEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var horizontal : RadioButton? = null
    private var vertical : RadioButton? = null

    var easingInterpolator: EasingInterpolator? = null

    /**
     * Sets both buttons and the model flag together, so the UI and the saved direction cannot
     * disagree.
     */
    private fun setHorizontal(){
        horizontal?.isChecked = true
        partyStuckFrameEffectModel.isHorizontal = true

        vertical?.isChecked = false
    }

    private fun setVertical(){
        horizontal?.isChecked = false
        partyStuckFrameEffectModel.isHorizontal = false

        vertical?.isChecked = true
    }

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_stuck_frame)
        itemEffectData.typeDefineEffect = TypePartyEffect.STUCK_FRAME.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

        itemEffectData.isDraw = true

        // An empty string means a brand-new item, which keeps the model's defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyStuckFrameEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, PartyStuckFrameEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_stuck_frame, null)

        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)

        seekBar?.setOnSeekBarChangeListener(this)

        // Turns the stored width into a seek bar position using the model's own min and max.
        var percent = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.percentWidth,
            partyStuckFrameEffectModel.min,
            partyStuckFrameEffectModel.max
        )
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()

        horizontal = viewAdjust?.findViewById(R.id.horizontal)
        vertical = viewAdjust?.findViewById(R.id.vertical)
        horizontal?.setOnClickListener(this)
        vertical?.setOnClickListener(this)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

        seekBarSpeed?.setOnSeekBarChangeListener(this)

        percent = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.speedCurrent,
            partyStuckFrameEffectModel.minSpeed,
            partyStuckFrameEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percent
        // The speed label shows the inverse of the bar position, the same way onProgressChanged
        // displays it.
        txtPercentSpeed?.text = (100 - percent).toString()

        // Goes through the setters so the radio buttons are checked to match the restored flag.
        if (partyStuckFrameEffectModel.isHorizontal) {
            setHorizontal()
        }else{
            setVertical()
        }
    }

    /**
     * Serialises the whole model with the same Gson builder that init uses to read it back.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyStuckFrameEffectModel)
    }

    /**
     * Acts as a factory. The new instance takes the supplied data before init runs, so init loads
     * that item's JSON instead of defaults.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val effect = ItemStuckFrameEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            effect.itemEffectData = itemEffectData
        }
        effect.init()

        MyLog.d("loadProjectNextEffect", "itemEffectData itemEffectData.jsonObjectDataOfItem = " + effect.itemEffectData.jsonObjectDataOfItem)
        MyLog.d("loadProjectNextEffect", "itemEffectData itemEffectData.startIndexFrame = " + effect.itemEffectData.startIndexFrame)
        MyLog.d("loadProjectNextEffect", "itemEffectData itemEffectData.endIndexFrame = " + effect.itemEffectData.endIndexFrame)
        MyLog.d("loadProjectNextEffect", "itemEffectData itemEffectData.isReloadFromCache = " + effect.itemEffectData.isReloadFromCache)

        // A new item replaces the last effect and becomes the preview key. A reload from cache
        // skips this, and it also skips the preview in the completion callback.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(effect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(effect)
        // The first callback receives the frame range the timeline assigned and pushes it to the
        // controller. The second runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startIndexFrame, endIndexFrame ->
            effect.itemEffectData.startIndexFrame = startIndexFrame
            effect.itemEffectData.endIndexFrame = endIndexFrame

            MyLog.d("loadProjectNextEffect", "managerCustomViewItemInTimeLine itemEffectData.startIndexFrame = $startIndexFrame")
            MyLog.d("loadProjectNextEffect", "managerCustomViewItemInTimeLine itemEffectData.endIndexFrame = $endIndexFrame")

            controllerVideoEffects.updateIndexFrameForItem(effect)
        }, {
            if (!effect.itemEffectData.isReloadFromCache) {
                playPreview(effect)
            }

            onAddSuccess.invoke()
        })
    }

    /**
     * Clicking either direction applies it at once and replays the preview.
     */
    override fun onClick(v: View?) {
        if (v == horizontal){
            setHorizontal()
            playPreview(this)
        }else if (v == vertical){
            setVertical()
            playPreview(this)
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // The base drawing runs first, and the shifted copy below is then drawn over canvasDraw.
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        paint.reset()

        // The sum is a percentage of the canvas width. For example, a width of 1000 and a sum of
        // 10 gives a 100 px offset. Only one of maxX or maxY becomes non-zero.
        val maxInt = partyStuckFrameEffectModel.percentWidth + partyStuckFrameEffectModel.defaultMinPercentWidth
        var maxX = 0f
        var maxY = 0f

        if (partyStuckFrameEffectModel.isHorizontal){
            maxX = canvasDraw.width / 100f * maxInt
        }else{
            maxY = canvasDraw.width / 100f * maxInt
        }

        // Shift the frame forward on every full period and back on every half period
        val numberLoader = partyStuckFrameEffectModel.speedCurrent + partyStuckFrameEffectModel.defaultMinSpeed
        // For example, a loader of 10 gives a half-period of 5. Frames 0, 10 and 20 shift forward,
        // frames 5 and 15 shift back, and all other frames are drawn unshifted.
        val numberLoader2 = numberLoader / 2
        // matrixTmp is shared, so it must be cleared every frame or the previous frame's offset
        // would carry over.
        matrixTmp.setTranslate(0f,0f)
        if (indexFrame % numberLoader.toInt() == 0){
            matrixTmp.setTranslate(maxX, maxY)
        }else if (indexFrame % numberLoader2.toInt() == 0){
            matrixTmp.setTranslate(-maxX, -maxY)
        }

        // The frame is drawn into the temporary bitmap through the matrix and then copied whole
        // onto the output canvas. The `!!` throws if bitmapTmp has not been created.
        canvasTmp?.drawBitmap(resource, matrixTmp, null)
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, null)
    }

    /**
     * Only changes made by the user update the model. The progress values set in init and onReset
     * therefore do not write back into it.
     */
    override fun onProgressChanged(seekBarParam: SeekBar?, progress: Int, isUser: Boolean) {
        if (isUser) {
            if (seekBarParam == seekBar) {
                partyStuckFrameEffectModel.percentWidth = AppUtil.percentageToValueInRange(
                    progress,
                    partyStuckFrameEffectModel.min,
                    partyStuckFrameEffectModel.max,
                    false
                )
                txtPercent?.text = progress.toString()
            }else if (seekBarParam == seekBarSpeed) {
                partyStuckFrameEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    partyStuckFrameEffectModel.minSpeed,
                    partyStuckFrameEffectModel.maxSpeed,
                    true
                )
                // The label is inverted so that it matches the value shown by init and onReset.
                txtPercentSpeed?.text = (100 - progress).toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The preview replays only when the drag ends, not on every step of it.
     */
    override fun onStopTrackingTouch(seekBarParam: SeekBar?) {
        playPreview(this)
    }

    /**
     * Restores the default width, the horizontal direction and the default speed, and syncs each
     * control the same way init does before previewing.
     */
    override fun onReset() {
        super.onReset()

        partyStuckFrameEffectModel.percentWidth = partyStuckFrameEffectModel.defaultPercentWidth
        val percent = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.percentWidth,
            partyStuckFrameEffectModel.min,
            partyStuckFrameEffectModel.max
        )
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()

        horizontal?.isChecked = true
        partyStuckFrameEffectModel.isHorizontal = true

        vertical?.isChecked = false

        partyStuckFrameEffectModel.speedCurrent = partyStuckFrameEffectModel.defaultSpeed
        val percentSpeed = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.speedCurrent,
            partyStuckFrameEffectModel.minSpeed,
            partyStuckFrameEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = (100 - percentSpeed).toString()

        playPreview(this)
    }
}
