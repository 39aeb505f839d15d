/*
 * Draws a "cold lab" video effect. Each frame is run through a GPUImage group of brightness,
 * contrast and saturation filters, and a tinted overlay pulses on it over looping frame windows.
 * Three seek bars and a color bar edit a DarkColdLabEffectModel. That model is the effect's only
 * state: onDraw reads it, makeJsonObjectDataOfItem saves it and init restores it. init must run
 * before onDraw, because it creates the GPUImage instance and fills the filter list.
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
import g3.version2.effects.define.videoeffects.dark.model.DarkColdLabEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

class ItemColdLabEffect : BaseBitmapTmpItemEffect, SeekBar.OnSeekBarChangeListener {

    /**
     * Built in init with Ease.LINEAR, and passed to the path animation that sets the overlay
     * alpha.
     */
    var easingInterpolator: EasingInterpolator? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarIntensity: SeekBar? = null
    private var txtPercentIntensity: TextView? = null

    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null

    private var seekBarColor: CustomSeekBar? = null

    /**
     * Holds every user setting, and is what gets saved. init replaces it with the saved copy when
     * item JSON exists.
     */
    private var darkColdLabEffectModel: DarkColdLabEffectModel = DarkColdLabEffectModel()

    private var mGpuImage: GPUImage? = null
    var mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
    var mGPUImageContrastFilter = GPUImageContrastFilter()
    var mGPUImageSaturationFilter = GPUImageSaturationFilter()

    /**
     * Filled in init in the order brightness, contrast, saturation, which is the order the group
     * applies them. onDraw changes these same filter objects in place, so each new group sees the
     * current values.
     */
    val listGPUImageFilter: ArrayList<GPUImageFilter> =
        arrayListOf<GPUImageFilter>()

    /**
     * Wraps the list in a new filter group on every call and renders the resource through it.
     * Returns null while mGpuImage is still unset, before init has run.
     */
    private fun setFilterToBitmap(resource: Bitmap?): Bitmap? {

        var groupFilter = GPUImageFilterGroup(listGPUImageFilter)
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(groupFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }


    constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : super(
        mainEditorActivity,
        controllerEffects
    )

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.dark_cold_lab)
        itemEffectData.typeDefineEffect = TypeDarkEffect.COLD_LAB.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // The saved model must be loaded before the seek bars are set up below, so they show the
        // restored values instead of the defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            val gson = ManagerData.buildGson()
            darkColdLabEffectModel = gson.fromJson(
                jsonObjectDataOfItem,
                DarkColdLabEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_dark_cold_lab, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            darkColdLabEffectModel.speedCurrent, darkColdLabEffectModel.minSpeed,
            darkColdLabEffectModel.maxSpeed
        )
        // Setting progress from code calls onProgressChanged with fromUser false, so the model is
        // not written back. The label shows the percentage, not the raw value.
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = "" + valueToPercentageInRange

        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        val valueToPercentageInRange1 = AppUtil.valueToPercentageInRange(
            darkColdLabEffectModel.intensityCurrent, darkColdLabEffectModel.minIntensity,
            darkColdLabEffectModel.maxIntensity
        )
        seekBarIntensity?.progress = valueToPercentageInRange1
        txtPercentIntensity?.text = "" + valueToPercentageInRange1

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val valueToPercentageInRange2 = AppUtil.valueToPercentageInRange(
            darkColdLabEffectModel.filterCurrent, darkColdLabEffectModel.minFilter,
            darkColdLabEffectModel.maxFilter
        )
        seekBarFilter?.progress = valueToPercentageInRange2
        txtPercentFilter?.text = "" + valueToPercentageInRange2

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A color change updates the model and starts the preview straight away. Seek bars only do
        // this when the touch ends.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                darkColdLabEffectModel.color = color
                playPreview(this@ItemColdLabEffect)
            }

        })

        // These filters replace the instances made by the field initializers. Only the ones added
        // to the list below are used when drawing.
        mGpuImage = GPUImage(mainEditorActivity)
        mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
        mGPUImageContrastFilter = GPUImageContrastFilter()
        mGPUImageSaturationFilter = GPUImageSaturationFilter()

        listGPUImageFilter.add(mGPUImageBrightnessFilter)
        listGPUImageFilter.add(mGPUImageContrastFilter)
        listGPUImageFilter.add(mGPUImageSaturationFilter)
    }

    /**
     * Uses the same Gson setup that init reads with, so the model survives a save and reload.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(darkColdLabEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Builds a separate item rather than reusing this one. When saved data is given, it is
        // attached before init, so init restores its model.
        var itemColdLabEffect = ItemColdLabEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemColdLabEffect.itemEffectData = itemEffectData
        }
        itemColdLabEffect.init()

        // A fresh item, not one reloaded from cache, replaces the last effect and becomes the
        // preview target.
        if (!itemColdLabEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemColdLabEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemColdLabEffect)
        // The first callback copies a changed frame range into the item data and tells the
        // controller. The second previews fresh items and then signals the caller.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemColdLabEffect,
            { startIndexFrame: Int, endIndexFrame: Int ->
                itemColdLabEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemColdLabEffect.itemEffectData.endIndexFrame = endIndexFrame

                controllerVideoEffects.updateIndexFrameForItem(itemColdLabEffect)
            },
            {
                if (!itemColdLabEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemColdLabEffect)
                }
                onAddSuccess.invoke()
            })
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
            // Intensity is scaled to a fraction. For example, intensityCurrent 50 gives 0.5, so
            // brightness is 0.05 and saturation is 1.1.
            var intensityCurrentProgress = (darkColdLabEffectModel.intensityCurrent / 100f)
            var brightness = intensityCurrentProgress
            // Contrast is the stored filter value shifted by defaultMinFilter, so the slider's
            // minimum maps to that offset and not to zero.
            var filter = darkColdLabEffectModel.filterCurrent + darkColdLabEffectModel.defaultMinFilter
            var saturation = 1f + intensityCurrentProgress * 0.2f

            mGPUImageBrightnessFilter.setBrightness(brightness * 0.1f)
            mGPUImageContrastFilter.setContrast(filter)
            mGPUImageSaturationFilter.setSaturation(saturation)
            val filterToBitmap = setFilterToBitmap(resource)
            filterToBitmap?.let {
                // The filtered frame goes onto the temporary canvas first, so the overlay below is
                // composited over the filtered image.
                canvasTmp?.drawBitmap(it, 0f, 0f, paintTmp)
            }

            // Frames per loop spent with no overlay. The speed setting lengthens this gap by
            // adding to defaultMinSpeed.
            val timeChangeColor = darkColdLabEffectModel.speedCurrent +
                    darkColdLabEffectModel.defaultMinSpeed

            // The x value along this path drives the overlay alpha back and forth between 50 and 150
            val path = Path()
            path.moveTo(50f, 50f)
            path.lineTo(150f, 150f)
            path.lineTo(50f, 50f)
            path.lineTo(150f, 150f)
            path.lineTo(50f, 50f)
            path.lineTo(150f, 150f)
            path.lineTo(50f, 50f)
            path.lineTo(150f, 150f)
            path.close()

            // Each loop has defaultTotalAlpha animated frames followed by timeChangeColor frames
            // with no overlay. For example, with a gap of 30 and 20 animated frames, a loop is 50
            // frames long. A frame 110 past the start is in loop 2, which starts at offset 100 and
            // ends at 150. The overlay shows while the frame is below 120, so frame 110 falls
            // halfway through the animated range.
            val timeLoop = timeChangeColor + darkColdLabEffectModel.defaultTotalAlpha
            val indexLoop = ((indexFrame - itemEffectData.startIndexFrame) / timeLoop).toInt()

            val indexFrameLoopStart = (itemEffectData.startIndexFrame + (indexLoop * timeLoop)).toInt()
            val indexFrameLoopEnd = (indexFrameLoopStart + timeLoop).toInt()
            // The color overlay is only drawn during even loops
            if (indexLoop % 2 == 0) {
                // The alpha animation covers only loop start up to loopEnd minus timeChangeColor.
                // The remaining frames of an even loop show the filtered image alone.
                if (indexFrame < indexFrameLoopEnd - timeChangeColor) {
                    val valueXY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameLoopStart,
                        (indexFrameLoopEnd - timeChangeColor).toInt(),
                        path,
                        easingInterpolator
                    )

                    val alpha = valueXY.x
                    val red = Color.red(darkColdLabEffectModel.color)
                    val green = Color.green(darkColdLabEffectModel.color)
                    val blue = Color.blue(darkColdLabEffectModel.color)

                    val overlayColor = Color.argb(alpha.toInt(), red, green, blue)
                    // OVERLAY blends the tint with the image's own tones, and alpha stays between
                    // 50 and 150 of 255. The tint is therefore never fully opaque or fully absent
                    // while it shows.
                    canvasTmp?.drawColor(overlayColor, PorterDuff.Mode.OVERLAY)
                }
            }
            // The result is copied to canvasDraw even on frames with no overlay, so the filters
            // always apply.
            bitmapTmp?.let {
                canvasDraw.drawBitmap(it, 0f, 0f, paintTmp)
            }
        } catch (ex: Exception) {
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags change the model. Progress set from code in init or onReset is ignored
        // here, which keeps the restored values from being overwritten.
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                // The percentage is turned back into a model value within min and max. The label
                // keeps showing the raw percentage.
                darkColdLabEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress, darkColdLabEffectModel.minSpeed,
                    darkColdLabEffectModel.maxSpeed, true
                )
                txtPercentSpeed?.text = "" + progress
            } else if (seekBar == seekBarIntensity) {
                darkColdLabEffectModel.intensityCurrent = AppUtil.percentageToValueInRange(
                    progress, darkColdLabEffectModel.minIntensity,
                    darkColdLabEffectModel.maxIntensity, true
                )
                txtPercentIntensity?.text = "" + progress
            } else if (seekBar == seekBarFilter) {
                darkColdLabEffectModel.filterCurrent = AppUtil.percentageToValueInRange(
                    progress, darkColdLabEffectModel.minFilter,
                    darkColdLabEffectModel.maxFilter, true
                )
                txtPercentFilter?.text = "" + progress
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Preview runs once when the drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Sets each setting back to its default and the color to white. It moves the bars and labels
     * to match, then previews once.
     */
    override fun onReset() {
        super.onReset()
        darkColdLabEffectModel.speedCurrent = darkColdLabEffectModel.defaultSpeed
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            darkColdLabEffectModel.speedCurrent, darkColdLabEffectModel.minSpeed,
            darkColdLabEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = "" + valueToPercentageInRange

        darkColdLabEffectModel.intensityCurrent = darkColdLabEffectModel.defaultIntensity
        val valueToPercentageInRange1 = AppUtil.valueToPercentageInRange(
            darkColdLabEffectModel.intensityCurrent, darkColdLabEffectModel.minIntensity,
            darkColdLabEffectModel.maxIntensity
        )
        seekBarIntensity?.progress = valueToPercentageInRange1
        txtPercentIntensity?.text = "" + valueToPercentageInRange1

        darkColdLabEffectModel.filterCurrent = darkColdLabEffectModel.defaultFilter
        val valueToPercentageInRange2 = AppUtil.valueToPercentageInRange(
            darkColdLabEffectModel.filterCurrent, darkColdLabEffectModel.minFilter,
            darkColdLabEffectModel.maxFilter
        )
        seekBarFilter?.progress = valueToPercentageInRange2
        txtPercentFilter?.text = "" + valueToPercentageInRange2

        darkColdLabEffectModel.color = Color.WHITE

        playPreview(this)
    }
}
