/*
 * Fades a video frame from its original colors to a grey image built from the green channel. It
 * draws the frame through a color matrix whose weights are eased over the first part of the item's
 * frame range. A seek bar sets speedCurrent in the saved model, and larger values shorten the fade
 * window. init must run before drawing or editing: it restores the model from saved JSON, builds
 * the adjust view and syncs the seek bar. makeJsonObjectDataOfItem writes the model back out for
 * saving.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlackAndWhiteEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemToBandW(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Holds the speed limits, default and current value; init replaces it with the saved copy when
     * item JSON exists, and makeJsonObjectDataOfItem serializes it whole.
     */
    private var basicBlackAndWhitelEffectModel: BasicBlackAndWhiteEffectModel =
        BasicBlackAndWhiteEffectModel()

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemVerticalOpenEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_to_band_W)
        itemEffectData.typeDefineEffect = TypeBasicEffect.TO_BAND_W.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true

        // Empty JSON means a new item, so the model keeps its constructor defaults; otherwise the
        // saved speed settings replace it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            val gson = ManagerData.buildGson()
            basicBlackAndWhitelEffectModel =
                gson.fromJson(json, BasicBlackAndWhiteEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_to_black_and_white, null)

        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        // The listener is attached before progress is assigned below, so that assignment can run
        // onProgressChanged, which converts the percentage back and stores it as speedCurrent.
        seekBar?.setOnSeekBarChangeListener(this)

        // Maps speedCurrent to a percentage of the speedMin..speedMax span, the unit that both the
        // seek bar and the label use.
        val progress = AppUtil.valueToPercentageInRange(
            basicBlackAndWhitelEffectModel.speedCurrent,
            basicBlackAndWhitelEffectModel.speedMin,
            basicBlackAndWhitelEffectModel.speedMax
        )
        txtPercent?.text = progress.toString()
        seekBar?.progress = progress
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlackAndWhitelEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemToBandW(mainEditorActivity, controllerVideoEffects)

        if (itemEffectData != null) {
            // A supplied ItemEffectData is adopted before init so that init reads its stored JSON;
            // null keeps the fresh default data.
            item.itemEffectData = itemEffectData
        }
        item.init()

        // Only newly added items replace the last effect and become the preview target; items
        // rebuilt from cache skip both, so existing effects stay.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)

        // The first callback copies the timeline's frame range into the data and tells the
        // controller. The second runs once the view is added, previews only new items, then
        // reports success.
        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndexFrame, endIndexFrame ->
            item.itemEffectData.startIndexFrame = startIndexFrame
            item.itemEffectData.endIndexFrame = endIndexFrame

            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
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
        val indexFrameStart = itemEffectData.startIndexFrame
        val indexFrameEnd = itemEffectData.endIndexFrame
        val totalIndexFrame = indexFrameEnd - indexFrameStart

        // The transition runs over the item's frames minus the current speed value
        val indexFrameEffect = totalIndexFrame - basicBlackAndWhitelEffectModel.speedCurrent.toInt()
        val colorMatrix = ColorMatrix()
        // These defaults are the end state (fully grey), used for every frame outside the fade
        // window.
        var valueUp = 1f
        var valueDown = 0f

        if (indexFrame in indexFrameStart..(indexFrameStart + indexFrameEffect)) {
            // Across the window, valueDown eases from 1 to 0 and valueUp from 0 to 1 with the
            // QUAD_OUT interpolator, so the change is fast at first and slows near the end.
            valueDown = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                indexFrameStart,
                indexFrameStart + indexFrameEffect,
                1f,
                0f,
                easingInterpolator
            )
            valueUp = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                indexFrameStart,
                indexFrameStart + indexFrameEffect,
                0f,
                1f,
                easingInterpolator
            )

            Log.d("effect", "valueDown, valueUP  = $valueDown,$valueUp")
        }

        // Rows give output R, G, B, A. With valueDown 1 and valueUp 0 the matrix is the identity.
        // With 0 and 1, red and blue become copies of green, giving grey, and alpha gains the
        // green value on top of its own, clamped by the filter.
        colorMatrix.set(
            floatArrayOf(
                valueDown, valueUp, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, valueUp, valueDown, 0f, 0f,
                0f, valueUp, 0f, 1f, 0f
            )
        )


        Log.d("effect", "totalFrame  = $totalIndexFrame")

        // The filter is set on the paint passed in and stays on it after this draw.
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvasDraw.drawBitmap(resource, 0f, 0f, paint)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Reverses the conversion in init: a seek bar percentage becomes a speed between speedMin
        // and speedMax, which onDraw subtracts from the item's frame count.
        val valueSpeed = AppUtil.percentageToValueInRange(
            progress,
            basicBlackAndWhitelEffectModel.speedMin,
            basicBlackAndWhitelEffectModel.speedMax,
            false
        )

        basicBlackAndWhitelEffectModel.speedCurrent = valueSpeed
        txtPercent?.text = "$progress"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The preview replays only when the drag ends, not on each progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onReset() {
        // Only the seek bar moves here; speedCurrent returns to its default through
        // onProgressChanged when this assignment changes the bar.
        val progress = AppUtil.valueToPercentageInRange(
            basicBlackAndWhitelEffectModel.speedDefault,
            basicBlackAndWhitelEffectModel.speedMin,
            basicBlackAndWhitelEffectModel.speedMax
        )
        txtPercent?.text = progress.toString()
        seekBar?.progress = progress
        playPreview(this)
    }
}
