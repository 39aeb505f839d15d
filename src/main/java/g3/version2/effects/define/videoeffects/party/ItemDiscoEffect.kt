/*
 * Renders a party disco effect that tints each frame in the item's range with a color overlay,
 * cycling through twelve colors in windows whose length comes from the speed setting. init
 * restores the saved speed from JSON and wires up the speed seek bar. User changes on that bar
 * write back into the model that makeJsonObjectDataOfItem serializes. newItem builds, initializes
 * and registers a new instance with the effect controller and the timeline view. onDraw works out
 * the window for the current frame, maps every frame of the range to a color through splitArray,
 * and draws that color with an alpha taken from an animation value over the window.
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

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyDiscoEffectModel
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
 * The item is its own seek bar listener, so moving the speed bar changes the model directly.
 */
class ItemDiscoEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    /**
     * Set to linear easing in init and passed to the per-window animation calculation in onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Holds the speed with its min, max and defaults; init replaces it with the saved JSON when
     * there is any.
     */
    private var partyDiscoEffectModel: PartyDiscoEffectModel = PartyDiscoEffectModel()
    /**
     * Scratch list of every frame index in the item's range, rebuilt on each onDraw call.
     */
    private val mArrFrame = ArrayList<Int>()
    /**
     * Scratch list that pairs each frame of the range with its color, so a frame's offset from
     * startIndexFrame indexes it.
     */
    private val mArrFinalHasEffect = ArrayList<ObjColor>()

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_disco)
        itemEffectData.typeDefineEffect = TypePartyEffect.DISCO.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Only non-empty saved data replaces the model, so a fresh item keeps the model's
        // defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyDiscoEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                PartyDiscoEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The seek bar shows speed as a percentage of the min..max range, not the raw value.
        val progress: Int = AppUtil.valueToPercentageInRange(
            partyDiscoEffectModel.speedCurrent,
            partyDiscoEffectModel.min,
            partyDiscoEffectModel.max
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays only once the user releases the thumb, not on every progress step.
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyDiscoEffectModel)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Programmatic progress changes from init and onReset arrive with isUser false, so they
        // never overwrite the model speed here.
        if (isUser) {
            partyDiscoEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                partyDiscoEffectModel.min,
                partyDiscoEffectModel.max,
                true
            )
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onReset() {
        super.onReset()
        partyDiscoEffectModel.speedCurrent = partyDiscoEffectModel.defaultSpeed
        val progress: Int = AppUtil.valueToPercentageInRange(
            partyDiscoEffectModel.speedCurrent,
            partyDiscoEffectModel.min, partyDiscoEffectModel.max
        )
        // Setting progress here fires onProgressChanged with isUser false, so the model keeps
        // defaultSpeed.
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()
        playPreview(this)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemDiscoEffect(mainEditorActivity, controllerVideoEffects)
        // Without passed data the new instance keeps its own fresh itemEffectData; with it, init
        // loads that item's saved JSON.
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        // A fresh add replaces the last added effect and becomes the preview target; items rebuilt
        // from cache skip both steps and also skip the preview on add.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The timeline reports trims through this callback, which stores the new frame bounds and
        // has the controller reindex the item.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            onCallBackForIndexFrameStartAndEndChange = { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }, onAddSuccess = {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            }
        )
    }

    /**
     * Index 0, and any value outside 1..11, falls to the else color, which gives twelve slots
     * 0..11 for splitArray to cycle through.
     */
    private fun getColorByIndex(index: Int): String {
        return when (index) {
            1 -> "#CF360A"
            2 -> "#C97400"
            3 -> "#C88B00"
            4 -> "#CBB802"
            5 -> "#A6C402"
            6 -> "#25BF07"
            7 -> "#03AF43"
            8 -> "#0483B6"
            9 -> "#4962C6"
            10 -> "#8143C2"
            11 -> "#B82CCD"
            else -> "#C31703"
        }
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
        indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // Any exception thrown while computing or drawing is swallowed, so that frame is left
        // without the overlay.
        try {
            val startIndexFrame = itemEffectData.startIndexFrame
            val endIndexFrame = itemEffectData.endIndexFrame
            // Frames outside the inclusive start..end range get no overlay.
            if (indexFrame <= endIndexFrame && startIndexFrame <= indexFrame) {
                paint.reset()
                // The window length in frames is the current speed plus defaultMinSpeed, truncated
                // to Int; a larger value means colors change less often.
                val minii = partyDiscoEffectModel.speedCurrent + partyDiscoEffectModel.defaultMinSpeed
                val dur = minii.toInt()
                // r counts the whole windows since startIndexFrame, and pos..posTo is the current
                // window. Example: start 10, dur 4 and frame 17 give r = 7 / 4 = 1, pos 14 and
                // posTo 18.
                val r = (indexFrame - itemEffectData.startIndexFrame) / dur
                val pos = itemEffectData.startIndexFrame + (r * dur)
                val posTo = pos + dur
                // This path from (30,30) to (70,70) goes with the window bounds to
                // getValueByRangeFrame, whose x result becomes the overlay alpha.
                val path = Path()
                path.moveTo(30.0f, 30.0f)
                path.lineTo(70.0f, 70.0f)
                path.close()
                mArrFrame.clear()
                // Every frame of the range is listed again on each draw, because timeline trims
                // can move the start and end.
                for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                    mArrFrame.add(i)
                }
                mArrFinalHasEffect.clear()
                // Window i of dur frames gets color slot i mod 12. In the example above, offset 7
                // falls in window 1 and takes getColorByIndex(1), which matches r.
                val mTempArr = splitArray(mArrFrame, dur)
                mArrFinalHasEffect.addAll(mTempArr)
                if (!(indexFrame > itemEffectData.endIndexFrame || startIndexFrame > indexFrame)) {
                    val drawItemFx = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, pos, posTo, path, easingInterpolator
                    )
                    // The offset indexFrame minus startIndexFrame is within the list because the
                    // frame passed the range check. The same color string is parsed three times to
                    // split it into channels.
                    val red = Color.red(Color.parseColor(mArrFinalHasEffect[indexFrame - itemEffectData.startIndexFrame].color))
                    val green = Color.green(Color.parseColor(mArrFinalHasEffect[indexFrame - itemEffectData.startIndexFrame].color))
                    val blue = Color.blue(Color.parseColor(mArrFinalHasEffect[indexFrame - itemEffectData.startIndexFrame].color))
                    // OVERLAY blending mixes the solid color into the existing frame pixels
                    // instead of covering them.
                    canvasDraw.drawColor(Color.argb(drawItemFx.x.toInt(), red, green, blue), PorterDuff.Mode.OVERLAY)
                }
            }
        } catch (e: Exception) {
        }
    }

    // Pairs each frame with a color, advancing through the 12 colors every sizeShow frames
    private fun splitArray(arrToSplit: ArrayList<Int>, sizeShow: Int): ArrayList<ObjColor> {
        val mReturn: ArrayList<ObjColor> = ArrayList()
        // Starts at slot 0, which getColorByIndex maps to its else color.
        var mGetIndexColor = 0
        for (i in arrToSplit.indices) {
            val value = arrToSplit[i]
            val colorHex = getColorByIndex(mGetIndexColor)
            val objColor = ObjColor(value, colorHex)
            mReturn.add(objColor)
            // The color index advances after the last frame of each sizeShow window. It
            // wraps back to 0 after 11, so colors cycle through 12 slots.
            if ((i + 1) % sizeShow == 0) {
                mGetIndexColor++
                if (mGetIndexColor > 11) {
                    mGetIndexColor = 0
                }
            }
        }
        return mReturn
    }

    /**
     * Pairs a frame index with the hex color string that onDraw parses.
     */
    class ObjColor(val index: Int, val color: String)
}
