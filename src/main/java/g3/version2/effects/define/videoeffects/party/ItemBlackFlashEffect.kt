/*
 * Draws a party video effect that tints the whole frame with a chosen color for part of each
 * repeating loop across the item's frame range. init loads any saved settings into the model and
 * wires the adjust panel: the speed seek bar and the color bar both write into that model. onDraw
 * reads the model on every frame, and makeJsonObjectDataOfItem serializes it back. newItem builds,
 * initializes and registers a new instance, and onReset restores the default speed and black.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyBlackFlashModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemBlackFlashEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    /**
     * Holds speed, its min/max range, color and alpha; init replaces it with the saved copy, so
     * init must run before onDraw or makeJsonObjectDataOfItem use it.
     */
    private var partyBlackFlashModel = PartyBlackFlashModel()

    private var seekBarColor: CustomSeekBar? = null
    /**
     * Linear easing makes the motion-path value grow evenly through each loop.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_black_flash)
        itemEffectData.typeDefineEffect = TypePartyEffect.BLACK_FLASH.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.apply {
            isDraw = true
          // An empty JSON string means a fresh item, so the model keeps its defaults.
          if (jsonObjectDataOfItem.isNotEmpty()) {
                partyBlackFlashModel =
                    ManagerData.buildGson().fromJson(jsonObjectDataOfItem, PartyBlackFlashModel::class.java)
            }
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed_color,
            null
        )
        viewAdjust?.apply {
            seekBarSpeed = findViewById(R.id.seekBarSpeed)
            txtPercentSpeed = findViewById(R.id.txtPercentSpeed)

            seekBarSpeed?.setOnSeekBarChangeListener(this@ItemBlackFlashEffect)
            // Speed is stored as a value between min and max, while the seek bar and label show it
            // as a percentage of that range.
            val currentPercent = AppUtil.valueToPercentageInRange(
                partyBlackFlashModel.speedCurrent,
                partyBlackFlashModel.min,
                partyBlackFlashModel.max
            )
            seekBarSpeed?.progress = currentPercent
            txtPercentSpeed?.text = currentPercent.toString()

            seekBarColor = findViewById(R.id.seekBarColor)
            seekBarColor?.setOnColorChangeListener(object :
                CustomSeekBar.OnColorChangeListener {
                override fun onColorChangeListener(color: Int) {
                    partyBlackFlashModel.color = color
                    // A color change previews at once, while a speed change previews only when the
                    // drag ends.
                    playPreview(this@ItemBlackFlashEffect)
                }

            })
        }

    }


    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyBlackFlashModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        val itemEffect =
            ItemBlackFlashEffect(mainEditorActivity, controllerVideoEffects)
        // When saved data is passed in, the new instance adopts it before init, so init reads its
        // JSON.
        itemEffectData?.apply {
            itemEffect.itemEffectData = this
        }
        itemEffect.init()
        // Only an item that was not reloaded from cache removes the last item effect and becomes
        // the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback copies the timeline's start and end frames into the data and the
        // controller; the second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { startIndex, endIndex ->
                itemEffect.itemEffectData.startIndexFrame = startIndex
                itemEffect.itemEffectData.endIndexFrame = endIndex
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
        paint: Paint,
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()

        // Loop length in frames is the speed plus a minimum offset, truncated to Int; it must be
        // above zero or the division below fails. For example, speed 5 and offset 3 give 8.
        val valuePerLoop =
            (partyBlackFlashModel.speedCurrent + partyBlackFlashModel.defaultMinSpeed).toInt()

        // With start 10, frame 27 and loop 8: (27-10)/8 = 2, so this loop starts at 2*8+10 = 26.
        val indexInLoop = (indexFrame - itemEffectData.startIndexFrame) / valuePerLoop
        val startFrameLoop = (indexInLoop * valuePerLoop) + itemEffectData.startIndexFrame
        val pathMotion = Path()
        pathMotion.moveTo(0f, 0f)
        // The diagonal path maps progress so that x equals the number of frames elapsed in the
        // loop.
        pathMotion.lineTo(valuePerLoop.toFloat(), valuePerLoop.toFloat())

        val valueCompare = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startFrameLoop,
            startFrameLoop + valuePerLoop,
            pathMotion,
            easingInterpolator
        ).x
        // Fill with the color during the second half of each loop
        if (valueCompare >= valuePerLoop / 2) {

            // Only the RGB channels of the chosen color are used; alpha always comes from
            // defaultAlpha.
            val red = Color.red(partyBlackFlashModel.color)
            val green = Color.green(partyBlackFlashModel.color)
            val blue = Color.blue(partyBlackFlashModel.color)

            canvasDraw.drawColor(
                Color.argb(
                    partyBlackFlashModel.defaultAlpha,
                    red,
                    green,
                    blue
                )
            )
        }
    }


    override fun onReset() {
        super.onReset()
        partyBlackFlashModel.apply {
            speedCurrent = defaultSpeed
        }

        // Refreshes the seek bar and label so they match the restored default speed.
        val currentPercent = AppUtil.valueToPercentageInRange(
            partyBlackFlashModel.speedCurrent,
            partyBlackFlashModel.min,
            partyBlackFlashModel.max
        )
        seekBarSpeed?.progress = currentPercent
        txtPercentSpeed?.text = currentPercent.toString()

        partyBlackFlashModel.apply {
            color = Color.BLACK
        }
        playPreview(this)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Setting progress in code calls this with isUser false, so init and onReset do not write
        // back into the model.
        if (isUser) {
            partyBlackFlashModel.speedCurrent =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    partyBlackFlashModel.min,
                    partyBlackFlashModel.max,
                    true
                )
            // The label shows the percentage, not the converted speed value.
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Previews once after the drag ends, not on every progress step.
        playPreview(this)
    }


}
