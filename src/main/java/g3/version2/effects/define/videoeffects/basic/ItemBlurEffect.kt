/*
 * Implements a video blur effect whose strength is a blur radius kept in a BasicBlurModel and
 * saved as JSON with the effect's data. init() must run before use: it restores the model from
 * saved JSON, inflates the adjust panel and syncs its seek bar with the model. Seek bar changes
 * convert a 0..100 progress into a radius between minBlur and maxBlur and store it in the model.
 * During playback, onDraw reads that radius to blur each frame with the RenderScript Toolkit.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlurModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

class ItemBlurEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var basicBlurModel = BasicBlurModel()
    private var seekBarBlur: SeekBar? = null
    private var txtPercentBlur: TextView? = null
    /**
     * These starting values only matter until init() replaces them with the 0..25 range and a
     * default of 20.
     */
    private var minBlur = 0f
    private var maxBlur = 100f
    private var defaultBlurPercent = 0
    private var percentCurrentBlur: Int
    private var easingInterpolator: EasingInterpolator? = null


    private fun findId() {
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }


    /**
     * This runs at construction, while defaultBlurPercent is still 0, so percentCurrentBlur starts
     * at 0 until init() sets it.
     */
    init {
        percentCurrentBlur = defaultBlurPercent
    }

    override fun init() {
        tag = "ItemShakeEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_shake)
        itemEffectData.typeDefineEffect = TypeBasicEffect.SHAKE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw=true
        // Non-empty saved JSON means a restored item, so its saved radius replaces the default
        // model.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            MyLog.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            basicBlurModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicBlurModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_blur, null)
        // View lookup has to come after inflation, because findId searches inside viewAdjust.
        findId()
        minBlur = 0f
        // 25 is also the largest radius that Toolkit.blur accepts.
        maxBlur = 25f
        defaultBlurPercent = 20
        percentCurrentBlur = defaultBlurPercent
        // The listener is attached before setProgress below. A progress that differs from the
        // bar's current one therefore reaches onProgressChanged, which recomputes mBlur from the
        // new progress.
        seekBarBlur?.setOnSeekBarChangeListener(this)
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            // A restored item maps its saved radius back onto the 0..100 bar over the 0..25 range.
            val progress: Int = AppUtil.valueToPercentageInRange(
                basicBlurModel.mBlur, minBlur,
                maxBlur
            )
            seekBarBlur?.setProgress(progress)
            txtPercentBlur?.let { it.setText(progress.toString()) }
        } else {
            // A new item gets mBlur from 20 percent, but the bar and label are set to 20 + 30 =
            // 50.
            basicBlurModel.mBlur = AppUtil.percentageToValueInRange(
                percentCurrentBlur, minBlur,
                maxBlur, false
            )
            seekBarBlur?.setProgress(percentCurrentBlur+30)
            txtPercentBlur?.let { it.setText((percentCurrentBlur+30).toString()) }
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlurModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance keeps its own default data unless existing data is handed in.
        val itemBlurEffect = ItemBlurEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemBlurEffect.itemEffectData = itemEffectData
        }
        itemBlurEffect.init()
        // Only an item that is not reloaded from cache replaces the last effect, becomes the
        // preview key and plays a preview once added.
        if (!itemBlurEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemBlurEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemBlurEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemBlurEffect,
            { startFrame, endFrame ->
                itemBlurEffect.itemEffectData.startIndexFrame = startFrame
                itemBlurEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(itemBlurEffect)
            }
        ) {
            if (!itemBlurEffect.itemEffectData.isReloadFromCache) playPreview(
                itemBlurEffect
            )
            onAddSuccess.invoke()
        }
    }

    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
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
        // The first frame is copied once into a mutable bitmap; nothing draws that copy.
        bitmap = if (bitmap == null) resource.copy(resource.config, true) else bitmap
        canvas = bitmap?.let { Canvas(it) }
        // Without blur, the frame is drawn as is
        if (basicBlurModel.mBlur.toInt() != 0) {
            canvasDraw.drawBitmap(
                Toolkit.blur(
                    resource,
                    basicBlurModel.mBlur.toInt(),
                    null
                ),
                0f,
                0f,
                AppUtil.paintDefault)
        } else canvasDraw.drawBitmap(resource, 0f, 0f, AppUtil.paintDefault)
    }

    /**
     * This fires for both drags and programmatic setProgress calls. Each change rewrites mBlur and
     * calls removeItemEffectLast.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarBlur) {
            txtPercentBlur?.let { it.setText(progressParam.toString()) }
            basicBlurModel!!.mBlur = AppUtil.percentageToValueInRange(
                progressParam, minBlur,
                maxBlur, false
            )
        }
        removeItemEffectLast()


    }

    /**
     * The preview pauses while the thumb is dragged and resumes on release, so frames are not
     * drawn with a changing radius.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        // Resetting puts the bar back at 50. Through onProgressChanged, that also recomputes mBlur
        // before the preview replays.
        seekBarBlur?.setProgress(percentCurrentBlur+30)
        playPreview(this)
    }
}
