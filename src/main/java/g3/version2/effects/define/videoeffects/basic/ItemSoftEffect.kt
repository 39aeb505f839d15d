/*
 * Applies a softening look to each frame: the frame is copied, blurred with a small radius when
 * the strength is at least 1, then passed through a color matrix that scales RGB and adds an
 * offset, and drawn onto the output canvas. The strength lives in basicSoftEffectModel.mSoft. init
 * restores it from the item's saved JSON or seeds it from a default, the seek bar rewrites it on
 * every change, and makeJsonObjectDataOfItem serializes it back. newItem builds a fresh instance
 * and calls init before registering it with the controller and timeline, then starts a preview
 * once the timeline reports the item was placed.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicSoftEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

class ItemSoftEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private lateinit var easingInterpolator: EasingInterpolator

    private var canvasTmp: Canvas? = null
    private var bitmapTmp: Bitmap? = null

    /**
     * Holds mSoft, the only value this class reads or writes in the model; init replaces the whole
     * object when saved JSON exists.
     */
    private var basicSoftEffectModel: BasicSoftEffectModel = BasicSoftEffectModel()

    private var seekBarSoft: SeekBar? = null
    private var txtPercentSoft: TextView? = null

    /**
     * init overwrites this range and the default below with 0..100 and 30, so these starting
     * values hold only until init runs.
     */
    private var minSoft: Float = 0f
    private var maxSoft: Float = 30f

    private var defaultSoftPercent: Int = 10
    private var percentCurrentSoft: Int = defaultSoftPercent

    private fun findId() {
        seekBarSoft = viewAdjust?.findViewById(R.id.seekBarSoft)
        txtPercentSoft = viewAdjust?.findViewById(R.id.txtPercentSoft)
    }

    override fun init() {
        tag = "ItemSoftEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_soft)
        itemEffectData.typeDefineEffect = TypeBasicEffect.SOFT.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        // Saved JSON means the item is being restored, so the stored strength is used instead of
        // the default set further down.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            MyLog.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicSoftEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicSoftEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_soft, null)
        findId()

        minSoft = 0f
        maxSoft = 100f
        defaultSoftPercent = 30
        percentCurrentSoft = defaultSoftPercent

        // The listener is attached before progress is set, so the progress assignments below fire
        // onProgressChanged whenever they change the bar's value. That recomputes mSoft from the
        // bar and calls removeItemEffectLast.
        seekBarSoft?.setOnSeekBarChangeListener(this)
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Maps the restored strength back to a 0..100 bar position so the slider and label
            // match the saved value.
            val progressPercent: Int = AppUtil.valueToPercentageInRange(basicSoftEffectModel.mSoft, minSoft, maxSoft)
            seekBarSoft?.progress = progressPercent
            txtPercentSoft?.text = progressPercent.toString()
        } else {
            // For a new item the strength comes from the 30 percent default, while the bar and
            // label are set to 30 + 20 = 50; onReset uses the same +20 offset.
            basicSoftEffectModel.mSoft = AppUtil.percentageToValueInRange(percentCurrentSoft, minSoft, maxSoft, false)
            seekBarSoft?.progress = percentCurrentSoft + 20
            txtPercentSoft?.text = (percentCurrentSoft + 20).toString()
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicSoftEffectModel)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Works on a mutable copy so the caller's resource bitmap is not modified by the blur or
        // the color filter.
        bitmapTmp = resource.copy(resource.config, true)
        canvasTmp = bitmapTmp?.let { Canvas(it) }
        // The comparison uses the truncated value, so strengths below 1 skip the blur entirely.
        if (basicSoftEffectModel.mSoft.toInt() != 0) {
            // Blur radius is mSoft / 80 + 1, truncated: mSoft 50 gives 1.625 → 1, and mSoft 100
            // gives 2.25 → 2.
            val blurScript: Bitmap = Toolkit.blur(bitmapTmp!!, (basicSoftEffectModel.mSoft / 80 + 1).toInt(), null)

            // Both factors grow with strength. For mSoft 50, 1 + 50 / 200 = 1.25 is used both as
            // the RGB multiplier and as the added offset.
            val contrastBitmap: Bitmap? = changeBitmapContrastBrightness(blurScript, 1 + basicSoftEffectModel.mSoft / 200, 1 + (basicSoftEffectModel.mSoft / 200))

            canvasDraw.drawBitmap(contrastBitmap!!, 0f, 0f, paint)
        } else {
            // Without blur the color matrix still runs; at mSoft 0 it multiplies each channel by 1
            // and adds 1.
            val contrastBitmap: Bitmap? = changeBitmapContrastBrightness(bitmapTmp!!, 1 + basicSoftEffectModel.mSoft / 200, 1 + (basicSoftEffectModel.mSoft / 200))
            canvasDraw.drawBitmap(contrastBitmap!!, 0f, 0f, paint)
        }
    }

    /**
     * Returns a new bitmap with the source's size and config. The matrix multiplies R, G and B by
     * contrast, adds brightness to each, and leaves alpha unchanged.
     */
    private fun changeBitmapContrastBrightness(bmp: Bitmap, contrast: Float, brightness: Float): Bitmap? {
        val cmx = ColorMatrix(
            floatArrayOf(
                contrast, 0f, 0f, 0f, brightness,
                0f, contrast, 0f, 0f, brightness,
                0f, 0f, contrast, 0f, brightness,
                0f, 0f, 0f, 1f, 0f
            )
        )
        val ret = Bitmap.createBitmap(bmp.width, bmp.height, bmp.config)
        val canvas = Canvas(ret)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(cmx)
        canvas.drawBitmap(bmp, 0f, 0f, paint)
        return ret
    }

    /**
     * Operates on a new instance, not on this one. Items reloaded from cache skip removing the
     * last preview item, skip taking over the preview key, and skip auto-playing.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemSoftEffect: ItemSoftEffect = ItemSoftEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { data: ItemEffectData ->
            itemSoftEffect.itemEffectData = data
        }
        itemSoftEffect.init()

        if (!itemSoftEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects?.keyEffectPreview = itemSoftEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemSoftEffect)
        // The first callback keeps the item's frame range in step with the timeline and notifies
        // the controller; the second runs once the item has been placed.
        managerCustomViewItemInTimeLine.addItemEffect(itemSoftEffect, { renderIndexStart: Int, renderIndexEnd: Int ->
            itemSoftEffect.itemEffectData.startIndexFrame = renderIndexStart
            itemSoftEffect.itemEffectData.endIndexFrame = renderIndexEnd
            controllerVideoEffects.updateIndexFrameForItem(itemSoftEffect)
        }, {
            if (!itemSoftEffect.itemEffectData.isReloadFromCache)
                playPreview(itemSoftEffect)
            onAddSuccess()
        })
    }

    override fun onReset() {
        super.onReset()
        // Restores the same 50 position used for new items. Through onProgressChanged this also
        // resets mSoft before the preview replays.
        seekBarSoft?.progress = percentCurrentSoft + 20
        playPreview(this@ItemSoftEffect)
    }

    /**
     * Only the soft bar updates the label and strength, but removeItemEffectLast runs for any bar
     * and also for programmatic changes.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSoft) {
            txtPercentSoft?.text = progressParam.toString()
            basicSoftEffectModel.mSoft = AppUtil.percentageToValueInRange(progressParam, minSoft, maxSoft, false)
        }
        removeItemEffectLast()
    }

    /**
     * The preview stays paused for the whole drag and is restarted once, in onStopTrackingTouch,
     * on release.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, this::class.java.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemSoftEffect)
    }

}
