/*
 * Tints video frames with a tone curve loaded from a raw resource, then pulses a coloured overlay
 * in cycles whose length follows a user-set speed. init restores the DarkToonCurveEffectModel from
 * the item's JSON, builds the speed and colour controls that edit that model, and prepares the
 * GPUImage filter; onDraw then reads the model on each frame. Control changes write to the model
 * and replay the preview, onReset restores the defaults, and makeJsonObjectDataOfItem saves the
 * model back.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.DarkToonCurveEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter

class ItemToonCurveEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    var easingInterpolator: EasingInterpolator? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var darkToonCurveEffectModel = DarkToonCurveEffectModel()
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(darkToonCurveEffectModel)
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.dark_toon_curve)
        itemEffectData.typeDefineEffect = TypeDarkEffect.TOON_CURVE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            darkToonCurveEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                DarkToonCurveEffectModel::class.java
            )
        }

        // The seek bar shows speed as a percent of the model's min–max range, so the stored
        // speedCurrent is converted before it sets the progress and the label.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_color, null)
        seekBarSpeed = viewAdjust?.findViewById<SeekBar>(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById<TextView>(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val percent = AppUtil.valueToPercentageInRange(
            darkToonCurveEffectModel.speedCurrent,
            darkToonCurveEffectModel.minSpeed,
            darkToonCurveEffectModel.maxSpeed
        )

        seekBarSpeed?.progress = percent
        txtPercentSpeed?.text = percent.toString()

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)

        // Colour changes take effect at once: each change updates the model and replays the
        // preview.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                darkToonCurveEffectModel.color = color
                playPreview(this@ItemToonCurveEffect)
            }
        })

        // The tone curve is read from the raw curve file and replaces the filter created with the
        // field, so onDraw uses the loaded curve only after init has run.
        mGpuImage = GPUImage(mainEditorActivity)

        val curveFilter = GPUImageToneCurveFilter()
        curveFilter.setFromCurveFileInputStream(
            mainEditorActivity.resources.openRawResource(
                R.raw.tone_cuver_sample_effect
            )
        )
        mGPUImageToneCurveFilter = curveFilter
    }


    /**
     * Only user drags on the speed bar are handled, so progress set in code by init or onReset
     * does not rewrite speedCurrent. The percent is mapped back into the min–max range, while the
     * label keeps the raw percent.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (isUser && seekBar == seekBarSpeed) {
            darkToonCurveEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                darkToonCurveEffectModel.minSpeed,
                darkToonCurveEffectModel.maxSpeed,
                true
            )
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The preview is replayed once, when the user releases the bar, rather than on every progress
     * step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


    var mGPUImageToneCurveFilter = GPUImageToneCurveFilter()

    private var mGpuImage: GPUImage? = null


    /**
     * Follows the same add flow as ItemTestDarkEffect. A new instance takes the given data before
     * init, and only a fresh add clears the last item effect and sets the preview key. The
     * timeline callbacks sync the frame range and preview fresh adds before calling onAddSuccess.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemToonCurveEffect(
            mainEditorActivity, controllerVideoEffects
        )
        itemEffectData?.let {
            item.itemEffectData = itemEffectData
        }

        item.init()
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(item.itemEffectData.keyInHasMap)
        }

        // add
        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(item, { startFrame, endFrame ->
            item.itemEffectData.startIndexFrame = startFrame
            item.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess()
        })
    }


    private var seekBarColor: CustomSeekBar? = null


    /**
     * Returns null while init has not created mGpuImage, and in that case onDraw skips the tinted
     * copy.
     */
    private fun setFilterToBitmap(inputBitmap: Bitmap): Bitmap? {
        mGpuImage?.setImage(inputBitmap)
        mGpuImage?.setFilter(mGPUImageToneCurveFilter)
        return mGpuImage?.bitmapWithFilterApplied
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
            System.currentTimeMillis()

            paint.reset()

            // The tone-curved frame goes to canvasTmp first, so the overlay below blends on top of
            // it before bitmapTmp is copied to canvasDraw.
            setFilterToBitmap(resource)?.let { outputBitmap ->
                // get bitmap for render
                canvasTmp?.drawBitmap(outputBitmap, 0f, 0f, paintTmp)
            }
            // time is the number of overlay-free frames at the end of each shown cycle. totalFrame
            // adds defaultTotalAlpha, the frames over which the overlay alpha is animated.
            val time= darkToonCurveEffectModel.speedCurrent + darkToonCurveEffectModel.defaultMinSpeed

            // The path only moves back and forth between (30,30) and (100,100). The x of the point
            // sampled along it becomes the overlay alpha.
            val pathBling = Path()
            pathBling.moveTo(30f, 30f)
            pathBling.lineTo(100f, 100f)
            pathBling.lineTo(30f, 30f)
            pathBling.lineTo(100f, 100f)
            pathBling.lineTo(30f, 30f)
            pathBling.lineTo(100f, 100f)
            pathBling.lineTo(30f, 30f)
            pathBling.lineTo(100f, 100f)
            pathBling.close()

            // Example: startIndexFrame 0, totalFrame 50, time 20 and indexFrame 120 give
            // indexCircle 2, startIndexInCircle 100 and lastIndexInCircle 150. The cycle is even
            // and 120 < 130, so the overlay is drawn, while frames 130–149 and all of cycle 1
            // (50–99) get none.
            var totalFrame =  darkToonCurveEffectModel.defaultTotalAlpha + time
            val indexCircle =
                ((indexFrame - itemEffectData.startIndexFrame) / totalFrame).toInt()
            val startIndexInCircle =
                (itemEffectData.startIndexFrame + (indexCircle * totalFrame)).toInt()
            val lastIndexInCircle = (totalFrame + startIndexInCircle).toInt()

            // the overlay is only drawn on every other cycle
            if (indexCircle % 2 == 0) {
                val lastIndexBlingIncircle = lastIndexInCircle - time
                if (indexFrame < lastIndexBlingIncircle) {
                    // The frame's position between the cycle start and lastIndexBlingIncircle
                    // picks a point along pathBling through the linear easing.
                    var point = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startIndexInCircle,
                        lastIndexBlingIncircle.toInt(),
                        pathBling,
                        easingInterpolator
                    )
                    val red = Color.red(darkToonCurveEffectModel.color)
                    val green = Color.green(darkToonCurveEffectModel.color)
                    val blue = Color.blue(darkToonCurveEffectModel.color)
                    val c =
                        Color.argb(point.x.toInt(), red, green, blue)
                    // OVERLAY blends the model colour, at that alpha, over the whole tinted frame
                    // in canvasTmp.
                    canvasTmp?.drawColor(c, PorterDuff.Mode.OVERLAY)
                }
            }
            bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, paintTmp) }
        } catch (d: Exception) {

        }
    }

    override fun onReset() {
        super.onReset()
        // Restores the default speed and moves the bar and label to match, sets the colour back to
        // blue, then replays the preview.
        darkToonCurveEffectModel.speedCurrent = darkToonCurveEffectModel.defaultSpeed
        val percent = AppUtil.valueToPercentageInRange(
            darkToonCurveEffectModel.speedCurrent,
            darkToonCurveEffectModel.minSpeed,
            darkToonCurveEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percent
        txtPercentSpeed?.text = percent.toString()
        darkToonCurveEffectModel.color = Color.BLUE
        playPreview(this)
    }
}
