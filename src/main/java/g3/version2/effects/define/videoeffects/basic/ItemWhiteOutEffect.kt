/*
 * Draws a full-frame flash over the item's frames: first an opaque gray layer that brightens from
 * black to white, then a white layer that fades out. Each phase lasts a share of the item's
 * totalFrame, set by percentFrame in BasicWhiteOutEffectModel. The seek bar edits percentFrame and
 * makeJsonObjectDataOfItem saves it. init restores the model from JSON and syncs the seek bar,
 * while newItem creates, registers and previews a fresh instance.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicWhiteOutEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

class ItemWhiteOutEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Supplies percentFrame along with its own min and max, and those bounds drive both the seek
     * bar mapping and the phase length in onDraw.
     */
    private var basicWhiteOutEffectModel: BasicWhiteOutEffectModel =
        BasicWhiteOutEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
     /**
      * Exponential ease-out curve shared by both phases in onDraw.
      */
     var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        setTag("ItemVerticalOpenEffect")
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_white_out)
        itemEffectData.typeDefineEffect = TypeBasicEffect.WHITE_OUT.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true

        // A new item keeps the model defaults; only saved JSON replaces them.
        if (this.itemEffectData.jsonObjectDataOfItem.length > 0) {
            basicWhiteOutEffectModel = ManagerData.buildGson().fromJson(
                this.itemEffectData.jsonObjectDataOfItem,
                BasicWhiteOutEffectModel::class.java
            )
        }
        setViewAdjust(
            View.inflate(
                mainEditorActivity,
                R.layout.adjust_white_out,
                null
            )
        )

        seekBar = getViewAdjust()?.findViewById(R.id.seekBar)
        // The listener is attached before progress is assigned, so the assignment can call
        // onProgressChanged, which writes percentFrame back from the new position.
        seekBar?.setOnSeekBarChangeListener(this)
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            basicWhiteOutEffectModel.percentFrame,
            basicWhiteOutEffectModel.min,
            basicWhiteOutEffectModel.max
        )
        seekBar?.progress = valueToPercentageInRange
        txtPercent = getViewAdjust()?.findViewById(R.id.txtPercent)
        txtPercent?.setText(valueToPercentageInRange.toString())
    }



    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicWhiteOutEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val basicBorderEffect =
            ItemWhiteOutEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            basicBorderEffect.itemEffectData = it
        }
        basicBorderEffect.init()
        // Only a newly added item clears the last preview effect, becomes the preview key and
        // auto-plays once added; a reload from cache just registers.
        if (!basicBorderEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                basicBorderEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(basicBorderEffect)
        // Frame-range changes from the timeline are stored on the item and passed to the
        // controller, which changes the startIndexFrame that onDraw uses.
        managerCustomViewItemInTimeLine.addItemEffect(
            basicBorderEffect,
            onCallBackForIndexFrameStartAndEndChange = { startIndexFrame: Int, endIndexFrame: Int ->
                basicBorderEffect.itemEffectData.startIndexFrame = startIndexFrame
                basicBorderEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(basicBorderEffect)
            },
            {
                if (!basicBorderEffect.itemEffectData.isReloadFromCache) {
                    playPreview(basicBorderEffect)
                }
                onAddSuccess()
            }
        )

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        MyLog.d(tag, "onDraw")
        paint.reset()

        // Frames per phase: with totalFrame 120 and percentFrame 25, (120/100)*25 = 30, so each
        // phase lasts 30 frames; toInt truncates any fraction.
        val frameEffect =
            ((itemEffectData.totalFrame / 100f) * basicWhiteOutEffectModel.percentFrame).toInt()

        // Marks the end of the brightening phase and the start of the fade; with startIndexFrame
        // 10 and 30 frames this is 40, and frame 40 itself belongs to the first branch.
        val endFrameEff = itemEffectData.startIndexFrame + frameEffect

        // First brighten from black to white, then fade the white layer out
        when (indexFrame) {
            in itemEffectData.startIndexFrame..endFrameEff -> {

                // Eases from 0 to 255 over frameEffect frames starting at startIndexFrame. The
                // same value goes to all three channels, and Color.rgb keeps alpha at 255, so the
                // gray fully covers the frame.
                val intValue = BaseCalculatorAnimation.getValue(
                    indexFrame = indexFrame,
                    frameStart = itemEffectData.startIndexFrame,
                    totalFrame = frameEffect,
                    valueStart = 0f,
                    valueEnd = 255f,
                    easingInterpolatorParam = easingInterpolator
                ).toInt()


                paint.color = Color.rgb(intValue, intValue, intValue)


            }
            else -> {
                // Frames outside the first range, including any before startIndexFrame, take this
                // branch. The layer is white, with alpha easing from 255 down to 0 over
                // frameEffect frames counted from endFrameEff. Color is set before alpha because
                // setting the color also sets alpha.
                paint.color = Color.WHITE
                paint.alpha = BaseCalculatorAnimation.getValue(indexFrame,
                    endFrameEff,
                    frameEffect,
                    255f,
                    0f,
                    easingInterpolator
                ).toInt()


            }
        }
        // The rectangle spans canvasDraw's full width and height, covering the whole output.
        canvasDraw.drawRect(
            RectF(0f, 0f, canvasDraw.width.toFloat(), canvasDraw.height.toFloat()),
            paint
        )
        // Resets the shared paint so this color and alpha do not carry into later drawing.
        paint.reset()


    }

    /**
     * Stores the new share and updates the label; the preview is replayed only when the drag ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        basicWhiteOutEffectModel.percentFrame = AppUtil.percentageToValueInRange(
            progressParam,
            basicWhiteOutEffectModel.min,
            basicWhiteOutEffectModel.max,
            false
        )
        txtPercent?.setText(progressParam.toString())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Replays the preview so the new phase length can be seen.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


}
