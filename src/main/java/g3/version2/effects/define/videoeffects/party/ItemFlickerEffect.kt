/*
 * Renders a party "flicker" video effect that brightens the source bitmap on short, regularly
 * spaced runs of frames between the item's start and end frame indexes. A PartyFlickerEffectModel
 * holds the speed setting; init restores it from the item's saved JSON and
 * makeJsonObjectDataOfItem writes it back. A seek bar edits the speed. On each onDraw the frame
 * range is rebuilt and split into visible runs by splitArray. If the current frame falls in a run,
 * its step in that run drives an eased brightness scale and offset, applied through a ColorMatrix.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyFlickerEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemFlickerEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Replaced in init by the model decoded from saved JSON, so the speed survives save and
     * reload.
     */
    private var partyFlickerEffectModel = PartyFlickerEffectModel()
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Both lists are reused scratch buffers that are cleared and refilled on every onDraw call, so
     * they carry no state between frames.
     */
    private val mArrFrame = ArrayList<Int>()
    private val mArrFinalHasEffect = ArrayList<ObjEffect>()
    /**
     * Set in init. onDraw dereferences it with !!, so drawing before init throws, and the catch
     * drops that frame.
     */
    var easingInterpolator: EasingInterpolator? = null
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_flicker)
        itemEffectData.typeDefineEffect = TypePartyEffect.FLICKER.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // An empty string means there is no saved state, and the model keeps its constructor
        // defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyFlickerEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                PartyFlickerEffectModel::class.java
            )
        }

        viewAdjust = View.inflate(
            mainEditorActivity, R.layout.adjust_party_adjust_speed, null
        )

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        // The listener is attached before progress is set. The programmatic update then reaches
        // onProgressChanged with isUser false, and that call leaves the model unchanged.
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val valuePercent = AppUtil.valueToPercentageInRange(
            partyFlickerEffectModel.speedCurrent,
            partyFlickerEffectModel.min,
            partyFlickerEffectModel.max
        )
        seekBarSpeed?.progress = valuePercent
        txtPercentSpeed?.text = valuePercent.toString()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyFlickerEffectModel)
    }

    /**
     * Builds a fresh instance rather than reusing this one. It adopts the given data when present
     * and must call init before the instance is registered.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        val effect = ItemFlickerEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            effect.itemEffectData = it
        }
        effect.init()
        // A new item replaces the last previewed effect and becomes the preview target. An item
        // restored from cache skips this step and also skips the preview below.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity?.managerEffects?.keyEffectPreview =
                effect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(effect)
        // The first callback stores the frame range chosen on the timeline and tells the
        // controller. The second runs once the view is added.
        managerCustomViewItemInTimeLine.addItemEffect(effect,
            { indexStart, indexEnd ->
                effect.itemEffectData.startIndexFrame = indexStart
                effect.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(effect)
            }, {
                if (!effect.itemEffectData.isReloadFromCache)
                    playPreview(effect)
                onAddSuccess()
            }
        )
    }


    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint,
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            // Frames outside the inclusive start..end range get only the base drawing done by
            // super.onDraw.
            if (indexFrame > itemEffectData.endIndexFrame || indexFrame < itemEffectData.startIndexFrame) {
                return
            }

            paint.reset()
            // This is the number of frames skipped between visible runs, so a larger speed value
            // gives slower flicker.
            val size =
                (partyFlickerEffectModel.speedCurrent + partyFlickerEffectModel.defaultMinSpeed).toInt()
            mArrFrame.clear()
            // Both ends are inclusive. For start 10 and end 19 this adds ten frame indexes.
            for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
            }
            mArrFinalHasEffect.clear()
            // For example, frames 10..19 with defaultShow 2 and size 3 keep 10 and 11 (steps 0 and
            // 1) and 15 and 16 (steps 0 and 1). Frames 12 to 14 and 17 to 19 are dropped.
            mArrFinalHasEffect.addAll(
                splitArray(
                    mArrFrame,
                    partyFlickerEffectModel.defaultShow,
                    size
                )
            )

            for (i in mArrFinalHasEffect.indices) {
                // Only the entry for the current frame is drawn. The break below stops the search
                // after the first match.
                if (indexFrame == mArrFinalHasEffect[i].position) {
                    val startPath = Path()
                    startPath.moveTo(1f, 1f)
                    startPath.lineTo(1.35f, 1.35f)
                    // The step is eased across 0..defaultShow along the line from 1 to 1.35. Its x
                    // value becomes the colour multiplier, so brightness rises through the run.
                    val pointF = BaseCalculatorAnimation.getValueByRangeFrame(
                        mArrFinalHasEffect[i].step, 0, partyFlickerEffectModel.defaultShow,
                        startPath, easingInterpolator
                    )

                    val pathExposure = Path()
                    pathExposure.moveTo(0f, 0f)
                    pathExposure.lineTo(0.2f, 0.2f)
                    // Another eased value, moving from 0 to 0.2 over the same range. Its x is
                    // added as a constant offset to each colour channel.
                    val exposure = BaseCalculatorAnimation.getValue(
                        mArrFinalHasEffect[i].step,
                        0,
                        partyFlickerEffectModel.defaultShow,
                        pathExposure,
                        easingInterpolator!!
                    )

                    // Row-major 4x5 matrix. Each of red, green and blue becomes pointF.x times
                    // itself plus exposure.x, and alpha passes through unchanged.
                    val cm = ColorMatrix(
                        floatArrayOf(
                            pointF.x,
                            0f,
                            0f,
                            0f,
                            exposure.x,
                            0f,
                            pointF.x,
                            0f,
                            0f,
                            exposure.x,
                            0f,
                            0f,
                            pointF.x,
                            0f,
                            exposure.x,
                            0f,
                            0f,
                            0f,
                            1f,
                            0f
                        )
                    )
                    paintTmp.colorFilter = ColorMatrixColorFilter(cm)
                    paintTmp.isFilterBitmap = true
                    // The filtered bitmap is drawn over canvasDraw at the origin with paintTmp,
                    // not with the paint argument.
                    canvasDraw.drawBitmap(resource, 0f, 0f, paintTmp)
                    break
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Only user drags change speedCurrent. The label shows the raw percentage, not the mapped
     * value.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (isUser) {
            partyFlickerEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                partyFlickerEffectModel.min,
                partyFlickerEffectModel.max, true
            )
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onReset() {
        super.onReset()
        // Resetting restores defaultSpeed, syncs the seek bar and label to it, and then replays
        // the preview.
        partyFlickerEffectModel.speedCurrent = partyFlickerEffectModel.defaultSpeed
        val valuePercent =
            AppUtil.valueToPercentageInRange(
                partyFlickerEffectModel.speedCurrent,
                partyFlickerEffectModel.min,
                partyFlickerEffectModel.max
            )
        seekBarSpeed?.progress = valuePercent
        txtPercentSpeed?.text = valuePercent.toString()
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once when the drag ends, not on every progress change.
        playPreview(this)
    }

    // Keeps the first `size` frames of every (size + size1) cycle, each tagged with its step in the cycle
    private fun splitArray(
        arrInput: ArrayList<Int>,
        size: Int,
        size1: Int,
    ): ArrayList<ObjEffect> {
        val list = ArrayList<ObjEffect>()

        // size is the run length. size1 is the gap. count is the position inside the current size
        // plus size1 cycle.
        var sizeTmp = size
        var sizeTmp1 = size1
        val listTmp = ArrayList<ObjEffect>()

        var count = 0
        var check = true
        for (i in arrInput.indices) {
            // The first size frames of a cycle are kept, with steps 0 to size minus 1. Reaching
            // size sets check false, so the gap branch runs next.
            if (count <= sizeTmp && check) {
                listTmp.add(ObjEffect(arrInput[i], count))
                count++
                if (count == sizeTmp) {
                    check = false
                }
            } else {
                // The reset only happens when count equals size plus size1 exactly. A gap of zero
                // or less never matches, so only the first run is kept.
                count++
                if (count == sizeTmp + sizeTmp1) {
                    count = 0
                    check = true
                }
            }
        }

        list.addAll(listTmp)
        return list
    }


    /**
     * position is a frame index from the input range. step is that frame's 0-based offset within
     * its visible run.
     */
    class ObjEffect {
        var position: Int
        var step: Int

        constructor(position: Int, step: Int) {
            this.position = position
            this.step = step
        }

    }
}
