/*
 * Applies a flashing negative look to video frames: inside the item's frame range, selected frames
 * are redrawn through a GPUImage solarize filter. splitArray chooses those frames by keeping short
 * runs and skipping gaps whose length follows the speed seek bar. The speed and its bounds live in
 * a PartyNegativeEffectModel. init restores the model from the item's JSON, and
 * makeJsonObjectDataOfItem writes it back. init must run before drawing or showing the adjust
 * view, because it builds the seek bar, the GPUImage instance and the filter threshold.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyNegativeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter

class ItemNegativeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    /**
     * Set in init and null until then, so the ?. updates in onReset and onProgressChanged do
     * nothing before init runs.
     */
    private var mSeekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Holds speedCurrent, defaultSpeed, defaultMinSpeed, defaultShow, min and max; init replaces
     * it when saved JSON exists, otherwise the constructor defaults stay.
     */
    private var partyNegativeEffectModel: PartyNegativeEffectModel =
        PartyNegativeEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    private var mGpuImage: GPUImage? = null
    private val mFilterSolarize: GPUImageSolarizeFilter = GPUImageSolarizeFilter()
    /**
     * Scratch lists rebuilt on every in-range onDraw call: first every frame index of the item's
     * range, then the subset that gets the negative.
     */
    private val mArrFrame: ArrayList<Int> = ArrayList()
    private val mArrFinalHasEffect: ArrayList<Int> = ArrayList()
    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(
            R.string.party_negative
        )
        itemEffectData.typeDefineEffect = TypePartyEffect.NEGATIVE.toString()
        easingInterpolator =
            EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Empty JSON means a fresh item, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val data = itemEffectData.jsonObjectDataOfItem
            partyNegativeEffectModel =
                ManagerData.buildGson().fromJson(
                    data, PartyNegativeEffectModel::class.java
                )
        }
        viewAdjust = View.inflate(
            mainEditorActivity, R.layout.adjust_party_adjust_speed, null
        )
        mSeekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        mSeekBarSpeed?.setOnSeekBarChangeListener(this)
        // The seek bar works in percent of min..max, so the stored speed is converted before it is
        // shown; the label shows the same percentage.
        val progressSeekBar = AppUtil.valueToPercentageInRange(
            partyNegativeEffectModel.speedCurrent,
            partyNegativeEffectModel.min,
            partyNegativeEffectModel.max
        )
        mSeekBarSpeed?.progress = progressSeekBar
        txtPercentSpeed?.text = progressSeekBar.toString()
        mGpuImage = GPUImage(
            mainEditorActivity
        )
        // GPUImage's solarize shader inverts pixels whose luminance is at or below the threshold,
        // so a threshold of 1 turns the whole frame into a negative.
        mFilterSolarize.setThreshold(1f)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson()
            .toJson(partyNegativeEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect =
            ItemNegativeEffect(
                mainEditorActivity, controllerVideoEffects
            )
        // Passed data must be assigned before init, because init reads its JSON and overwrites its
        // title, type and isDraw.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // On a fresh add, the last effect item is removed and this item becomes the preview key. A
        // reload from cache skips both steps and the preview at the end.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda runs when the item's range changes on the timeline and pushes the new
        // frames to the controller; the trailing lambda runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { startFrame, endFrame ->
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
        try {
            val startIndexFrame = itemEffectData.startIndexFrame
            val endIndexFrame = itemEffectData.endIndexFrame
            // The range is inclusive at both ends; frames outside it keep only what super.onDraw
            // drew.
            if (indexFrame <= endIndexFrame && startIndexFrame <= indexFrame) {
                // This is the gap length between kept runs: speedCurrent plus defaultMinSpeed,
                // truncated by toInt.
                val speedFinal =
                    partyNegativeEffectModel
                        .speedCurrent.plus(
                            partyNegativeEffectModel.defaultMinSpeed
                        ).toInt()
                // The full frame list is rebuilt on every call, so the work grows with the length
                // of the range.
                mArrFrame.clear()
                for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                    mArrFrame.add(i)
                }
                mArrFinalHasEffect.clear()
                mArrFinalHasEffect.addAll(
                    splitArray(
                        mArrFrame,
                        partyNegativeEffectModel.defaultShow,
                        speedFinal
                    )
                )
                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(3f, 3f)
                // A path from (0,0) to (3,3) is sampled at indexFrame % 3 over 0..3 with the
                // linear interpolator. The negative is drawn only when the returned x is above
                // zero and the frame is in the kept set.
                val scale = BaseCalculatorAnimation.getValue(
                    indexFrame % 3, 0, 3, path, easingInterpolator
                )
                if (mArrFinalHasEffect.contains(indexFrame) && scale.x > 0) {
                    // The filtered bitmap is drawn at the origin over canvasDraw, on top of the
                    // base drawing. Any exception is caught and leaves the frame as drawn so far.
                    mGpuImage?.setImage(resource)
                    mGpuImage?.setFilter(mFilterSolarize)
                    mGpuImage?.getBitmapWithFilterApplied()?.let {
                        canvasDraw.drawBitmap(it, 0f, 0f, null)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    // Keeps runs of maxElementsInSubset elements, each followed by spaceValue skipped elements.
    private fun splitArray(
        originalArray: java.util.ArrayList<Int>,
        maxElementsInSubset: Int,
        spaceValue: Int
    ): java.util.ArrayList<Int> {
        val resultArray = java.util.ArrayList<Int>()
        var currentSubset = 0
        var isAddingElements = true
        // Example with max 2, space 3 and frames 0..9: frames 0 and 1 are kept, and the counter
        // reaches 2 and stops adding. Frames 2, 3 and 4 are skipped while the counter rises to 5 =
        // 3 + 2 and resets. Frames 5 and 6 are kept, then 7, 8 and 9 are skipped, giving
        // [0,1,5,6].
        for (num in originalArray) {
            if (currentSubset <= maxElementsInSubset && isAddingElements) {
                resultArray.add(num)
                currentSubset++
                if (currentSubset == maxElementsInSubset) {
                    isAddingElements = false
                }
            } else {
                currentSubset++
                if (currentSubset == spaceValue + maxElementsInSubset) {
                    currentSubset = 0
                    isAddingElements = true
                }
            }
        }
        return resultArray
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progressParam: Int,
        fromUser: Boolean
    ) {
        // Only user drags change the model; progress set from code in init and onReset does not
        // write back.
        if (fromUser) {
            partyNegativeEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                partyNegativeEffectModel.min,
                partyNegativeEffectModel.max, true
            )
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview replays once when the drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        // Restores defaultSpeed and syncs the seek bar and label with the same mapping as init,
        // then replays the preview.
        partyNegativeEffectModel.speedCurrent = partyNegativeEffectModel.defaultSpeed
        val progressSeekBar = AppUtil.valueToPercentageInRange(
            partyNegativeEffectModel.speedCurrent,
            partyNegativeEffectModel.min,
            partyNegativeEffectModel.max
        )
        mSeekBarSpeed?.progress = progressSeekBar
        txtPercentSpeed?.text = progressSeekBar.toString()
        playPreview(this)
    }
}
