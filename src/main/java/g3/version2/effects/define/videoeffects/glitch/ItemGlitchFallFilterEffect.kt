/*
 * Applies a GPU fall-style glitch filter to each frame inside an effect's frame range, with two
 * seek bars that set its strength and speed. init restores a saved GlitchFallFilterModel from the
 * item's JSON, fits its defaults to the video height, then inflates the adjust view and syncs the
 * bars to the model. makeJsonObjectDataOfItem writes the model back with the same Gson. onDraw
 * refits the model when the video height changes, animates a touch value up and back down across
 * the item's frames, and feeds it to the filter before drawing the filtered bitmap.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchFallFilterModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageFallFilter

/**
 * Acts as the listener for both seek bars, so onProgressChanged tells them apart by reference.
 */
class ItemGlitchFallFilterEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarAdjust: SeekBar? = null
    private var txtPercentAdjust: TextView? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    /**
     * Holds touch and speed values with their ranges and defaults. It is null until init loads it
     * from JSON or initDefault creates it, and later methods guard or assert on it.
     */
    private var glitchFallFilterModel: GlitchFallFilterModel? = null
    /**
     * Video height the model's ranges were last computed for. Starting at 0 makes the first
     * initDefault call compute them, unless the video height is itself 0.
     */
    private var oldHeightView = 0
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageFallFilter? = null
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemGlitchFallFilterEffect"

        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Fall_Effect)

        itemEffectData.typeDefineEffect = TypeGlitchEffect.FALL.toString()

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        // The filter is sized to the video only here; later height changes rescale the model, not
        // this filter.
        filter = G3GPUImageFallFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        // Empty JSON means a fresh item, which leaves the model null so initDefault builds
        // defaults.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json = itemEffectData.jsonObjectDataOfItem
            glitchFallFilterModel = ManagerData.buildGson().fromJson(json, GlitchFallFilterModel::class.java) as GlitchFallFilterModel
        }

        // Runs before the view is inflated, so seekBarAdjust is still null and the model keeps its
        // loaded or default values instead of being read back from the bars.
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_fall_filter, null)
        seekBarAdjust = viewAdjust?.findViewById(R.id.seekBar) as SeekBar?
        seekBarAdjust?.setOnSeekBarChangeListener(this)
        // txtPercentAdjust, seekBarSpeed and txtPercentSpeed are looked up only in this branch, so
        // they stay null if the model is null and the ?. calls elsewhere do nothing.
        if (glitchFallFilterModel != null) {
            // defaultTouchCurrent may reset defaultTouchY as a side effect before returning
            // touchCurrent.
            val valuePercent = AppUtil.valueToPercentageInRange(defaultTouchCurrent,
                    glitchFallFilterModel!!.minTouchY,
                    glitchFallFilterModel!!.maxTouchY)
            seekBarAdjust?.progress = valuePercent
            txtPercentAdjust = viewAdjust?.findViewById(R.id.txtPercent) as TextView?
            txtPercentAdjust?.text = valuePercent.toString()

            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed) as SeekBar?
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed) as TextView?
            seekBarSpeed?.setOnSeekBarChangeListener(this)

            val valuePercentSpeed = AppUtil.valueToPercentageInRange(glitchFallFilterModel!!.speedCurrent,
                    glitchFallFilterModel!!.min,
                    glitchFallFilterModel!!.max)
            txtPercentSpeed?.text = valuePercentSpeed.toString()
            seekBarSpeed?.progress = valuePercentSpeed
        }
    }

    private fun initDefault(isFromOnDraw: Boolean = false) {
        val sizeHeightView = Video.widthHeightVideo.height
        // recompute the defaults whenever the video height changes
        if (oldHeightView != sizeHeightView) {
            oldHeightView = sizeHeightView
            // A new model gets its ranges from the height; a loaded model keeps its stored values
            // unless this is called from onDraw.
            if (glitchFallFilterModel == null) {
                glitchFallFilterModel = GlitchFallFilterModel()
                fillDataDefault(sizeHeightView)
            }
            // When a model was just created, this second call finds the default already equal to
            // the new one, so the ratio in fillDataDefault is 1 and nothing changes.
            if (isFromOnDraw) {
                fillDataDefault(sizeHeightView)
            }
            // Once the UI exists the bar positions win: their percentages are mapped into the new
            // ranges, so touch and speed follow a height change while the bars stay put.
            if (seekBarAdjust != null) {
                glitchFallFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(seekBarAdjust!!.progress,
                        glitchFallFilterModel!!.minTouchY,
                        glitchFallFilterModel!!.maxTouchY, false)
                glitchFallFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(seekBarSpeed!!.progress,
                        glitchFallFilterModel!!.min,
                        glitchFallFilterModel!!.max, true)
            }
        }
    }

    private fun fillDataDefault(sizeHeightView: Int) {
        if (glitchFallFilterModel != null) {
            val oldDefaultTouchCurrent = glitchFallFilterModel!!.defaultTouchY
            val maxTouchY = sizeHeightView.toFloat()
            glitchFallFilterModel!!.maxTouchY = maxTouchY
            val newDefaultTouchY = maxTouchY / 2
            glitchFallFilterModel!!.defaultTouchY = newDefaultTouchY
            // Scales touchCurrent by the same ratio as the default so it keeps its share of the
            // height. For example, height 1080→720 moves the default 540→360 and a touchCurrent of
            // 270 to 270*360/540 = 180.
            glitchFallFilterModel!!.touchCurrent = glitchFallFilterModel!!.touchCurrent * newDefaultTouchY / oldDefaultTouchCurrent
        }
    }

    private val defaultTouchCurrent: Float
        get() {
            // While the max still equals GlitchUtils.MAX_DEFAULT, the default is re-derived as
            // half of it before the current touch value is returned.
            if (glitchFallFilterModel!!.maxTouchY == GlitchUtils.MAX_DEFAULT) {
                glitchFallFilterModel!!.defaultTouchY = glitchFallFilterModel!!.maxTouchY / 2
            }
            return glitchFallFilterModel!!.touchCurrent
        }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags update the model; progress set in code by init and onReset is ignored
        // here.
        if (glitchFallFilterModel != null && fromUser) {
            if (seekBar == seekBarAdjust) {
                glitchFallFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(progress,
                        glitchFallFilterModel!!.minTouchY,
                        glitchFallFilterModel!!.maxTouchY, false)

                txtPercentAdjust?.text = progress.toString()
            } else if (seekBar == seekBarSpeed) {
                glitchFallFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(progress,
                        glitchFallFilterModel!!.min,
                        glitchFallFilterModel!!.max, true)
                txtPercentSpeed?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Preview runs once when the drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Restores both bars, their labels and the model's current values to the stored defaults, then
     * previews.
     */
    override fun onReset() {
        super.onReset()
        if (glitchFallFilterModel != null) {
            val valuePercent = AppUtil.valueToPercentageInRange(glitchFallFilterModel!!.defaultTouchY,
                    glitchFallFilterModel!!.minTouchY,
                    glitchFallFilterModel!!.maxTouchY)
            txtPercentAdjust?.text = valuePercent.toString()
            seekBarAdjust?.progress = valuePercent
            glitchFallFilterModel!!.touchCurrent = glitchFallFilterModel!!.defaultTouchY

            val valuePercentSpeed = AppUtil.valueToPercentageInRange(glitchFallFilterModel!!.defaultSpeed,
                    glitchFallFilterModel!!.min,
                    glitchFallFilterModel!!.max)
            txtPercentSpeed?.text = valuePercentSpeed.toString()
            seekBarSpeed?.progress = valuePercentSpeed
            glitchFallFilterModel!!.speedCurrent = glitchFallFilterModel!!.defaultSpeed

            playPreview(this)
        }
    }

    /**
     * Serialises the whole model, so init can restore ranges, defaults and current values from it.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchFallFilterModel)
    }

    /**
     * Builds a separate instance rather than reusing this one. Passed-in data replaces the new
     * item's data before init, so init reads that JSON.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {
        val itemVideoEffect = ItemGlitchFallFilterEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemVideoEffect.itemEffectData = itemEffectData
        }
        itemVideoEffect.init()
        // Items reloaded from cache skip removing the last effect, setting the preview key and
        // playing the preview.
        if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemVideoEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemVideoEffect)
        // The first callback stores the frame range the timeline assigns and pushes it to the
        // controller; the second runs once adding completes.
        managerCustomViewItemInTimeLine.addItemEffect(itemVideoEffect, { firstIndexFrame, endIndexFrame ->
            itemVideoEffect.itemEffectData.startIndexFrame = firstIndexFrame
            itemVideoEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemVideoEffect)
        }, {
            if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemVideoEffect)
            }
            onAddSuccess()
        })
    }

    override fun onDraw(resource: Bitmap,
                        canvasDraw: Canvas,
                        canvasEffect: Canvas,
                        indexFrame: Int,
                        paint: Paint) {
        // Passing true refits the model's ranges to the current height even for a loaded model,
        // but only when the height differs from oldHeightView.
        initDefault(true)
        if (glitchFallFilterModel != null) {
            // Clears whatever state the caller left on the shared paint.
            paint.reset()
            val startFrame = itemEffectData.startIndexFrame
            val endFrame = itemEffectData.endIndexFrame
            // Integer frame count of the rising phase. For example, frames 0..100 with
            // speedCurrent 40 give (100-0-40)/2 = 30: frames 0-30 ease from 0 to touchCurrent and
            // frames 30-100 ease back to 0, so a larger speed shortens the rise.
            val speed = (endFrame - startFrame - glitchFallFilterModel!!.speedCurrent.toInt()) / 2
            var valueFromFrame: Float
            valueFromFrame = if (startFrame <= indexFrame && indexFrame <= startFrame + speed) {
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrame, startFrame + speed,
                        0f, glitchFallFilterModel!!.touchCurrent, easingInterpolator)
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrame + speed, endFrame,
                        glitchFallFilterModel!!.touchCurrent, 0f, easingInterpolator)
            }
            // The y passed is measured from oldHeightView, so a value of 0 gives the full height
            // and touchCurrent gives height minus touchCurrent.
            filter?.setTouch(0f, oldHeightView - valueFromFrame)
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            val matrix = Matrix()
            matrix.setTranslate( 0f, 0f)
            // Mirrors the filtered bitmap vertically about the canvas centre before drawing.
            matrix.postScale( 1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }

    /**
     * Frees the GPU image and filter created in init after the base release.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
