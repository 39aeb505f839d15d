/*
 * Fades a black overlay over the video frame, with a seek bar that controls how early before the
 * range end the fade finishes. init restores or creates a speed model from the item's stored JSON,
 * inflates the adjust panel and syncs the seek bar; makeJsonObjectDataOfItem writes the same model
 * back, so the two form a save and restore pair. onDraw draws the plain frame, then a black copy
 * on top at alphaCurrent. The seek bar callbacks update the model and pause the preview while
 * dragging, then resume it when dragging ends.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFadeOutEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData.Companion.buildGson
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

class ItemLowExposureEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private lateinit var easingInterpolator: EasingInterpolator

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Kept as a field, so frames outside the effect range reuse the last computed alpha instead of
     * resetting to 0.
     */
    var alphaCurrent = 0f
    private var basicFadeOutEffectModel = BasicFadeOutEffectModel()

    private var maxSpeed: Float = 100f
    private var minSpeed: Float = 0f
    /**
     * Seek bar value used for a new item and restored by onReset.
     */
    private var defaultSpeedPercent: Int = 0
    private var percentCurrentSpeed = defaultSpeedPercent

    private fun findId() {

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    override fun init() {

        tag = "ItemLowExposureEffect"

        itemEffectData.title = mainEditorActivity!!.getString(R.string.basic_low_exposure)
        itemEffectData.typeDefineEffect = TypeBasicEffect.LOW_EXPOSURE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true


        // Saved items carry their model as JSON; without it the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {

            MyLog.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )

            basicFadeOutEffectModel = buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem.toString(),
                BasicFadeOutEffectModel::class.java
            )
        }


        // The panel must be inflated before findId, or both view lookups return null.
        viewAdjust = View.inflate(mainEditorActivity!!, R.layout.adjust_fade_out, null)
        findId()

        //setup seekbar speed
        minSpeed = 0f
        // Seek bar percent maps into 0..50, so at most 50 frames are cut from the end of the fade.
        maxSpeed = 100f/2 // range 50frame for fade out

        defaultSpeedPercent = 0
        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // For a restored item, the saved speed is turned back into a percent for the seek bar and
        // its label.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            AppUtil.valueToPercentageInRange(basicFadeOutEffectModel.mSpeed, minSpeed, maxSpeed)
                .let {
                    seekBarSpeed?.setProgress(it)
                    txtPercentSpeed?.text = "$it"
                }
        } else {
            // For a new item, the speed is derived from the default percent so the model and seek
            // bar start in agreement.
            basicFadeOutEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    percentCurrentSpeed,
                    minSpeed,
                    maxSpeed,
                    false
                )

            seekBarSpeed?.setProgress(percentCurrentSpeed)
            txtPercentSpeed?.text = "$percentCurrentSpeed"
        }
    }


    override fun makeJsonObjectDataOfItem(): String {
        return buildGson().toJson(basicFadeOutEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemLowExposureEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = itemEffectData
        }
        item.init()

        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }


        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            onCallBackForIndexFrameStartAndEndChange = { index: Int, endIndex: Int ->
                item.itemEffectData.startIndexFrame = index
                item.itemEffectData.endIndexFrame = endIndex
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            onAddSuccess = {

                if (!item.itemEffectData.isReloadFromCache) playPreview(item)
                onAddSuccess()
            })

    }


    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true


        val b: Bitmap = resource.copy(resource.config, true)
        val canvas = Canvas(b)

        val startIndex: Int = itemEffectData.startIndexFrame

        // Alpha only advances while the frame lies inside the item's inclusive start..end range.
        if (indexFrame <= itemEffectData.endIndexFrame && startIndex <= indexFrame) {

            // The fade ends mSpeed frames before the range end; with start 0, end 100 and mSpeed
            // 20, the range passed is 0..80 and the alpha values are 0 and 190.
            alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                itemEffectData.startIndexFrame,
                itemEffectData.endIndexFrame - basicFadeOutEffectModel.mSpeed.toInt(),
                0f,
                190f,
                easingInterpolator
            )

        }

        // Alpha stays at most 190, so the frame is never fully blacked out.
        paint.alpha = alphaCurrent.toInt()
        // The unmodified frame is drawn first with the default paint, before the copy is
        // overwritten.
        canvasDraw.drawBitmap(b, 0f, 0f, AppUtil.paintDefault)

        // The copy is turned solid black and laid over the frame at alphaCurrent, which gives the
        // darkening.
        canvas.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(b, 0f, 0f, paint)

    }

    /**
     * Any progress change, including ones set from code, updates the model and drops the last
     * effect; an item reloaded from cache drops none.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        if (seekBar == seekBarSpeed) {

            txtPercentSpeed?.text = "$progressParam"

            basicFadeOutEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    minSpeed,
                    maxSpeed,
                    false
                )
        }

        removeItemEffectLast()
    }

    /**
     * Returns the seek bar to the default percent and replays the preview so the reset is visible.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.setProgress(percentCurrentSpeed)
        playPreview(this)
    }

    /**
     * The preview is paused while the user drags and resumes in onStopTrackingTouch.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity!!.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


}
