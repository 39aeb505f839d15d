/*
 * Adds a pulsing zoom blur to a range of video frames. Frames in the item's range are split into
 * repeating windows of shown and skipped frames, and each shown frame is blurred and slightly
 * scaled according to its place in its window. init restores the settings model from the item's
 * JSON and builds the single seek-bar panel, and makeJsonObjectDataOfItem writes the model back.
 * newItem creates, registers and previews a fresh instance. onDraw reads the model on every frame,
 * so a seek-bar change shows on the next drawn frame.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyPulseEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

/**
 * Acts as its own seek-bar listener, so the one control in the adjust panel drives both the gap
 * length and the window length of the pulse.
 */
class ItemPulseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var partyPulseEffectModel = PartyPulseEffectModel()

    override fun init() {
        val itemEffectData = itemEffectData
        itemEffectData.title = mainEditorActivity.getString(R.string.party_pulse)
        itemEffectData.typeDefineEffect = TypePartyEffect.PULSE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true

        // An empty JSON string means a new item, so the freshly constructed model is kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyPulseEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, PartyPulseEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed, null)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // The seek bar reflects speed only; show is set from the same percentage only when the
        // user drags.
        val valueToInt = AppUtil.valueToPercentageInRange(partyPulseEffectModel.speedCurrent, partyPulseEffectModel.minSpeed, partyPulseEffectModel.maxSpeed)
        // The listener is already attached, but a programmatic progress change reports isUser as
        // false, so the model is left untouched here.
        seekBarSpeed?.progress = valueToInt
        txtPercentSpeed?.text = valueToInt.toString() + ""
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyPulseEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Works on a new instance, not this one; passed data replaces its itemEffectData before
        // init reads it.
        val itemPulseEffect = ItemPulseEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            itemPulseEffect.itemEffectData = itemEffectData
        }

        itemPulseEffect.init()

        // Items reloaded from cache skip removing the previous effect and setting the preview key,
        // and later skip the preview playback too.
        if (!itemPulseEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemPulseEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemPulseEffect)

        // The first callback runs when the item's frame range changes and pushes the new range to
        // the controller; the second runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemPulseEffect, { startIndexFrame, endIndexFrame ->
            itemPulseEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemPulseEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemPulseEffect)
        }, {
            if (!itemPulseEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemPulseEffect)
            }
            onAddSuccess()
        })
    }

    /**
     * position is a frame index; step is that frame's offset inside its shown window, starting at
     * 0.
     */
    class ObjEffect(var position: Int, var step: Int)

    /**
     * Reused buffers, cleared and rebuilt on every onDraw call.
     */
    private val mArrFrame = arrayListOf<Int>()
    private val mArrFinalHasEffect = arrayListOf<ObjEffect>()

    // Keeps frames in alternating windows: sizeShow frames shown (with their step), then sizeHide frames skipped
    private fun splitArray(inputArray: ArrayList<Int>, sizeShow: Int, sizeHide: Int): ArrayList<ObjEffect> {
        val resultArray = arrayListOf<ObjEffect>()
        var isAddToEffect = true
        var durationCurrent = 0
        for (element in inputArray) {
            // Example with sizeShow 3 and sizeHide 2 over frames 10..19: frames 10, 11 and 12 are
            // kept with steps 0, 1 and 2. Frames 13 and 14 are skipped, and the counter resets at
            // 5. Frames 15, 16 and 17 are kept again, and 18 and 19 are skipped.
            if (durationCurrent <= sizeShow && isAddToEffect) {
                resultArray.add(ObjEffect(element, durationCurrent))
                durationCurrent++
                if (durationCurrent == sizeShow) {
                    isAddToEffect = false
                }
            } else {
                // In the hide phase the counter runs on from sizeShow to sizeShow + sizeHide, then
                // resets to start the next shown window.
                durationCurrent++
                if (durationCurrent == sizeShow + sizeHide) {
                    isAddToEffect = true
                    durationCurrent = 0
                }
            }
        }
        return resultArray
    }

    var easingInterpolator: EasingInterpolator? = null

    /**
     * Null until init; if null, the safe calls below leave resultBitmap null and no pulse is
     * drawn.
     */
    private var mGpuImage: GPUImage? = null
    private val mFilterZoomBlur = GPUImageZoomBlurFilter()

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // Any exception is caught and ignored, leaving the frame as drawn so far.
        try {
            // Frames outside the item's inclusive range get only the base class drawing.
            if (indexFrame > itemEffectData.endIndexFrame || itemEffectData.startIndexFrame > indexFrame
            ) {
                return
            }

            paint.reset()

            // progressToInt is the length of each shown window and timeSpeed the length of each
            // gap; both add the model's fixed minimum offsets before truncating to Int.
            val progressToInt = (partyPulseEffectModel.showCurrent + partyPulseEffectModel.defaultMinShow).toInt()
            val timeSpeed = (partyPulseEffectModel.speedCurrent + partyPulseEffectModel.defaultMinSpeed).toInt()

            Log.e("TAG", " pulse totalShow $progressToInt  - speed $timeSpeed")

            mArrFrame.clear()

            // Rebuilt each frame so splitArray uses the current start and end after a timeline
            // edit.
            for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
            }

            mArrFinalHasEffect.clear()

            mArrFinalHasEffect.addAll(splitArray(mArrFrame, progressToInt, timeSpeed))

            // Linear search for the current frame; frames in a gap find no match and get no pulse.
            for (i in mArrFinalHasEffect.indices) {
                if (indexFrame == mArrFinalHasEffect[i].position) {

                    val path = Path()
                    path.moveTo(0f, 0f)
                    path.lineTo(5f, 5f)
                    path.close()
                    // Blur size is the x of the value BaseCalculatorAnimation gives for this step
                    // over 0..progressToInt along the line from (0,0) to (5,5).
                    val value = BaseCalculatorAnimation.getValue(mArrFinalHasEffect[i].step, 0, progressToInt, path, easingInterpolator)
                    mFilterZoomBlur.setBlurSize(value.x)

                    var resultBitmap: Bitmap? = null
                    mGpuImage?.setImage(resource)
                    mGpuImage?.setFilter(mFilterZoomBlur)
                    mGpuImage?.bitmapWithFilterApplied?.let { bitmapReady ->
                        resultBitmap = bitmapReady
                    }

                    if (resultBitmap != null) {
                        paintTmp.isFilterBitmap = true

                        val path2 = Path() // expect at point(middle,middle) scale 10%
                        path2.moveTo(1f, 1f)
                        path2.lineTo(1.1f, 1.1f)
                        path2.close()
                        // The scale factor comes from the line from (1,1) to (1.1,1.1) at the same
                        // step and window length.
                        val point = BaseCalculatorAnimation.getValueByRangeFrame(mArrFinalHasEffect[i].step, 0, progressToInt, path2, easingInterpolator)

                        // make scale center
                        matrixTmp.setScale(point.x, point.x, resultBitmap!!.width / 2f, resultBitmap!!.height / 2f)

                        // The blurred, scaled copy is drawn onto canvasDraw, not canvasEffect.
                        canvasDraw.drawBitmap(resultBitmap!!, matrixTmp, paintTmp)
                    }
                    // Each frame index appears at most once in the list, so the search stops at
                    // the first match.
                    break
                }

            }
        } catch (ex: java.lang.Exception) {
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isUser: Boolean) {
        // Only user drags change the model; progress set by init and onReset passes isUser false.
        if (isUser) {
            // One drag sets both speed and show from the same percentage, each mapped into its own
            // min..max range.
            partyPulseEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progress, partyPulseEffectModel.minSpeed, partyPulseEffectModel.maxSpeed, true)
            txtPercentSpeed?.text = progress.toString() + ""
            partyPulseEffectModel.showCurrent = AppUtil.percentageToValueInRange(progress, partyPulseEffectModel.minShow, partyPulseEffectModel.maxShow, true)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once the drag ends, not on every progress change.
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        // Restores both values to their defaults, then syncs the seek bar and label from speed
        // only.
        partyPulseEffectModel.speedCurrent = partyPulseEffectModel.defaultSpeed
        partyPulseEffectModel.showCurrent = partyPulseEffectModel.defaultShow
        val valueToInt = AppUtil.valueToPercentageInRange(partyPulseEffectModel.speedCurrent, partyPulseEffectModel.minSpeed, partyPulseEffectModel.maxSpeed)
        seekBarSpeed?.progress = valueToInt
        txtPercentSpeed?.text = valueToInt.toString() + ""
        playPreview(this)
    }
}
