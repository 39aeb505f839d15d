/*
 * Applies a sepia-tone filter to each frame and, in repeating cycles, blends a chosen color over
 * it with an alpha that follows a path. init loads the saved DarkSepiaEffectModel from the item's
 * JSON, wires the speed and filter sliders and the color picker to that model, and creates the
 * GPUImage that onDraw needs, so init must run before any drawing. Slider and color changes write
 * into the shared model, which onDraw reads every frame and makeJsonObjectDataOfItem serializes
 * back. newItem builds a fresh instance, registers it with the controller and timeline, and
 * previews it unless it is being restored from cache.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.DarkSepiaEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter

class ItemSepiaEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Stays null until the end of init; until then setFilterToBitmap returns null and onDraw draws
     * no filtered image.
     */
    private var mGpuImage : GPUImage ? = null
    private var seekBarFilter: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentFilter: TextView? = null
    /**
     * Holds every tunable value, read each frame by onDraw; init replaces this default instance
     * when the item carries saved JSON.
     */
    private var darkSepiaEffectModel = DarkSepiaEffectModel()
    var easingInterpolator : EasingInterpolator ?= null
    var mGPUImageSepiaToneFilter = GPUImageSepiaToneFilter()

    /**
     * The filter is reattached on every call, so intensity changes made on
     * mGPUImageSepiaToneFilter just before take effect on the returned bitmap.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImageSepiaToneFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

    override fun init() {
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.dark_sepia))
        itemEffectData.setTypeDefineEffect(TypeDarkEffect.SEPIA.toString())
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // An empty JSON string means nothing was saved, so the model's defaults are kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            darkSepiaEffectModel =  ManagerData.buildGson().fromJson(jsonObjectDataOfItem, DarkSepiaEffectModel::class.java)
        }
        viewAdjust =  View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_filter_color, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Converts the stored model value into the slider's percentage so the UI opens at the
        // saved setting.
        var valueToPercentageInRange = AppUtil.valueToPercentageInRange(darkSepiaEffectModel.speedCurrent, darkSepiaEffectModel.minSpeed, darkSepiaEffectModel.maxSpeed)
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = valueToPercentageInRange.toString()

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        valueToPercentageInRange = AppUtil.valueToPercentageInRange( darkSepiaEffectModel.filterCurrent, darkSepiaEffectModel.minFilter, darkSepiaEffectModel.maxFilter)
        seekBarFilter?.progress = valueToPercentageInRange
        txtPercentFilter?.text = valueToPercentageInRange.toString()

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // Color picks update the model and preview at once, while the two sliders only preview
        // when the drag ends.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color:Int) {
                darkSepiaEffectModel.color = color
                playPreview(this@ItemSepiaEffect)
            }
        })
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(darkSepiaEffectModel)
    }

    /**
     * Works on the new instance rather than this one; this object only supplies the removal and
     * preview calls.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit) {
        val itemEffect = ItemSepiaEffect(mainEditorActivity, controllerVideoEffects)
        // Reusing the passed data lets the new instance's init read its saved JSON and frame
        // range.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a freshly added item replaces the last effect and becomes the preview key; items
        // restored from cache skip both.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = (itemEffect.itemEffectData.getKeyInHasMap())
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback keeps the item's frame range and the controller in sync whenever the
        // timeline range changes; the second runs once the view is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,{ startIndexFrame: Int, endIndexFrame: Int ->
            itemEffect.itemEffectData.startIndexFrame = (startIndexFrame)
            itemEffect.itemEffectData.endIndexFrame = (endIndexFrame)
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess.invoke()
            })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // Any exception while drawing is caught and ignored, so that frame simply shows no effect.
        try {
            val currentTimeMillis = System.currentTimeMillis()
            paint.reset()
            // Set before filtering so the latest filter slider value applies to this frame.
            mGPUImageSepiaToneFilter.setIntensity(darkSepiaEffectModel.filterCurrent)
            val effectBitmap = setFilterToBitmap(resource)
            if (effectBitmap != null) {
                canvasTmp?.drawBitmap(effectBitmap, 0f,0f, paintTmp)
            }
            // Length of the tail of each cycle during which no color overlay is drawn.
            val speedStartFadeFrame = darkSepiaEffectModel.speedCurrent + darkSepiaEffectModel.defaultMinSpeed
            // The path's x runs back and forth between 30 and 100 and is used as the overlay alpha
            val path = Path()
            path.moveTo(30f,30f)
            path.lineTo(100f,100f)
            path.lineTo(30f,30f)
            path.lineTo(100f,100f)
            path.lineTo(30f,30f)
            path.lineTo(100f,100f)
            path.lineTo(30f,30f)
            path.lineTo(100f,100f)
            path.close()
            val totalTimeAnimation = darkSepiaEffectModel.defaultTotalAlpha + speedStartFadeFrame
            // Index of the current cycle since the item started. Example with totalTimeAnimation
            // 50, startIndexFrame 10, speedStartFadeFrame 20: frame 40 gives 30/50 = 0, so the
            // cycle spans 10 to 60 and the overlay shows for frames 10 to 39; frame 75 gives 65/50
            // = 1, an odd cycle.
            val remainder = ((indexFrame - (itemEffectData.startIndexFrame)) / totalTimeAnimation).toInt()
            val startFadeFrameInItemCurrent = (itemEffectData.startIndexFrame + (remainder * totalTimeAnimation)).toInt()
            val endFadeFrame = (startFadeFrameInItemCurrent + totalTimeAnimation).toInt()
            // Only even-numbered cycles get the overlay; odd cycles show plain sepia, producing
            // the on/off rhythm.
            if (remainder %  2 == 0) {
                if (indexFrame < endFadeFrame - speedStartFadeFrame ) {
                  // Maps the frame's position between the cycle start and the start of the tail
                  // onto the path; the returned point's x is read below.
                  val  point = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFadeFrameInItemCurrent, (endFadeFrame - speedStartFadeFrame).toInt(), path, easingInterpolator)
                    val color: Int = darkSepiaEffectModel.color
                    val red = Color.red(color)
                    val green = Color.green(color)
                    val blue = Color.blue(color)
                    // OVERLAY blends into the sepia image already in canvasTmp, so this must
                    // follow the drawBitmap above.
                    canvasTmp?.drawColor(Color.argb(point.x.toInt(),red, green, blue), PorterDuff.Mode.OVERLAY)
                }

            }
            // Copies the composited temporary bitmap onto the output canvas; without this the
            // effect never reaches the frame.
            bitmapTmp?.let { canvasDraw.drawBitmap(it,0f,0f, paintTmp) }
            Log.e("TAG", "time draw " + (System.currentTimeMillis() - currentTimeMillis))
        } catch (ignored: Exception) {
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignoring non-user changes keeps the progress values set in init and onReset from being
        // written back into the model.
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                // Turns the 0 to 100 slider percentage back into a model value within minSpeed to
                // maxSpeed.
                darkSepiaEffectModel.speedCurrent = (AppUtil.percentageToValueInRange(progress, darkSepiaEffectModel.minSpeed, darkSepiaEffectModel.maxSpeed, true))
                if (txtPercentSpeed != null) {
                    txtPercentSpeed?.text = progress.toString()
                }
            } else if (seekBar == seekBarFilter) {
                darkSepiaEffectModel.filterCurrent = (AppUtil.percentageToValueInRange(progress,darkSepiaEffectModel.minFilter, darkSepiaEffectModel.maxFilter, true))
                if (txtPercentFilter != null) {
                    txtPercentFilter?.text = progress.toString()
                }
            }
        }
    }
    /**
     * Restores default speed and filter, resets the color to black, pushes the new percentages to
     * the sliders and labels, then previews the result.
     */
    override fun onReset() {
        super.onReset()
        darkSepiaEffectModel.speedCurrent = (darkSepiaEffectModel.defaultSpeed)
        var valueToPercentageInRange = AppUtil.valueToPercentageInRange(darkSepiaEffectModel.speedCurrent, darkSepiaEffectModel.minSpeed, darkSepiaEffectModel.maxSpeed)
        if (seekBarSpeed != null) {
            seekBarSpeed?.progress = (valueToPercentageInRange)
        }
        if (txtPercentSpeed != null) {
            txtPercentSpeed?.text = (valueToPercentageInRange.toString())
        }
        darkSepiaEffectModel.filterCurrent = (darkSepiaEffectModel.defaultFilter)
        valueToPercentageInRange = AppUtil.valueToPercentageInRange(darkSepiaEffectModel.filterCurrent, darkSepiaEffectModel.minFilter, darkSepiaEffectModel.maxFilter)
        if (seekBarFilter != null) {
            seekBarFilter?.progress = (valueToPercentageInRange)
        }
        if (txtPercentFilter != null) {
            txtPercentFilter?.text = valueToPercentageInRange.toString()
        }
        darkSepiaEffectModel.color = Color.BLACK

        playPreview(this)

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    /**
     * Previewing only on release avoids replaying the effect on every intermediate progress
     * change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        playPreview(this)
    }
}
