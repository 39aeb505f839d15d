/*
 * Applies an animated lens glitch to each video frame by running the frame through a GPU lens
 * filter and drawing the result onto the draw canvas. init builds the filter, restores a
 * GlitchLensFilterModel from the item's saved JSON or lets initDefault create one sized to the
 * video width, then wires a strength bar and a speed bar that write into that model. onDraw reads
 * the model on every frame: the speed sets the cycle length in frames, and touchCurrent sets the
 * peak lens value the animation swings up to and back down from. makeJsonObjectDataOfItem
 * serializes the same model, and release frees the GPU image and filter.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchLensFilterModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageLensFilter

class ItemGlitchLensFilter
    (mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarAdjust: SeekBar? = null
    var easingInterpolator: EasingInterpolator? = null
    private var glitchLensFilterModel: GlitchLensFilterModel? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentAdjust: TextView? = null
    private var txtPercentSpeed: TextView? = null
    // Last video width seen by initDefault. It starts at 0, so the first call with a nonzero width
    // runs initDefault's body.
    private var oldWidthValue = 0
    // Created in init, fed each frame in onDraw and destroyed in release.
    var filter: G3GPUImageLensFilter? = null
    var gpuImage: GPUImage? = null
    override fun init() {
        tag = "ItemGlitchLensFilter"
        val data = itemEffectData
        data.title = mainEditorActivity.getString(R.string.basic_glitch_Lens_Filter)
        data.typeDefineEffect = TypeGlitchEffect.LENS.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        // The filter is sized to the video dimensions at the time init runs.
        filter = G3GPUImageLensFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        // An empty string marks a new item, so the model is left null for initDefault to create.
        if (data.jsonObjectDataOfItem.isNotEmpty()) {
            glitchLensFilterModel =
                ManagerData.buildGson().fromJson(data.jsonObjectDataOfItem, GlitchLensFilterModel::class.java) as GlitchLensFilterModel
        }
        // The seek bars do not exist yet at this point, so initDefault only sets up width-based
        // defaults here and skips its bar-syncing branch.
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_lensl_filter, null)
        val model = glitchLensFilterModel
        if (model != null) {
            seekBarAdjust = viewAdjust?.findViewById(R.id.seekBar)
            seekBarAdjust?.setOnSeekBarChangeListener(this@ItemGlitchLensFilter)
            // Each bar's starting position comes from the stored current value, expressed as a
            // percentage of the model's range, so a restored item reopens with its saved settings.
            val defaultSeekProgress = getDefaultSeekbarAdjust()
            val percent =
                AppUtil.valueToPercentageInRange(defaultSeekProgress, model.minTouchY, model.maxTouchY)
            seekBarAdjust?.progress = percent
            txtPercentAdjust = viewAdjust?.findViewById(R.id.txtPercent)
            txtPercentAdjust?.text = percent.toString()

            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
            seekBarSpeed?.setOnSeekBarChangeListener(this@ItemGlitchLensFilter)

            val defaultSeekProgressSpeed = getDefaultSeekbarSpeed()
            val speedPercent =
                AppUtil.valueToPercentageInRange(defaultSeekProgressSpeed, model.min, model.max)
            seekBarSpeed?.progress = speedPercent
            txtPercentSpeed?.text = speedPercent.toString()
        }
    }

    // This has a side effect: when maxTouchY equals GlitchUtils.MAX_DEFAULT, defaultTouchY becomes
    // a third of it. The method returns touchCurrent, not that default.
    private fun getDefaultSeekbarAdjust(): Float {
        if (glitchLensFilterModel!!.maxTouchY == GlitchUtils.MAX_DEFAULT
        ) {
            glitchLensFilterModel!!.defaultTouchY = glitchLensFilterModel!!.maxTouchY / 3
        }
        return glitchLensFilterModel!!.touchCurrent
    }

    // When max is 60, defaultSpeed becomes 15, and that value is what onReset later restores. The
    // method returns speedCurrent.
    private fun getDefaultSeekbarSpeed(): Float {
        if (glitchLensFilterModel!!.max == 60f) {
            glitchLensFilterModel!!.defaultSpeed = glitchLensFilterModel!!.max / 4
        }
        return glitchLensFilterModel!!.speedCurrent
    }

    // The body runs only when the video width differs from the last one seen, so the per-frame
    // calls from onDraw do no work until the width changes. On a change it rescales the
    // width-based values and then re-reads the current values from the bars, if the bars exist.
    private fun initDefault(_isFromDraw: Boolean = false) {
        val _widthValue = Video.widthHeightVideo.width
        if (oldWidthValue != _widthValue) {
            oldWidthValue = _widthValue
            if (glitchLensFilterModel == null) {
                glitchLensFilterModel = GlitchLensFilterModel()
                fillDataDefault(_widthValue)
            }
            // If the model was just created, fillDataDefault runs a second time. The old and new
            // defaultTouchY are then equal, so touchCurrent is multiplied by 1 and stays
            // unchanged.
            if (_isFromDraw) {
                fillDataDefault(_widthValue)
            }
            if (glitchLensFilterModel != null) {
                if (seekBarSpeed != null) {
                    glitchLensFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                        seekBarSpeed!!.progress,
                        glitchLensFilterModel!!.min,
                        glitchLensFilterModel!!.max,
                        true
                    )
                }
                if (seekBarAdjust != null) {
                    // A bar at 0 pins touchCurrent exactly to minTouchY instead of mapping it
                    // through the range.
                    if (seekBarAdjust!!.progress == 0) {
                        glitchLensFilterModel!!.touchCurrent = glitchLensFilterModel!!.minTouchY
                    } else {
                        glitchLensFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                            seekBarAdjust!!.progress,
                            glitchLensFilterModel!!.minTouchY,
                            glitchLensFilterModel!!.maxTouchY,
                            false
                        )
                    }
                }
            }
        }
    }

    // maxTouchY tracks the video width and defaultTouchY is a third of it. touchCurrent is scaled
    // by the ratio of new to old default, so the lens keeps the same proportion of the frame.
    // Example: the width goes from 720 to 1080, so the default goes from 240 to 360, and a
    // touchCurrent of 300 becomes 450.
    private fun fillDataDefault(_widthValue: Int) {
        if (glitchLensFilterModel == null) {
            return
        }
        val _oldPoint = glitchLensFilterModel!!.defaultTouchY
        glitchLensFilterModel!!.maxTouchY = _widthValue.toFloat()
        glitchLensFilterModel!!.defaultTouchY = _widthValue / 3f
        glitchLensFilterModel!!.touchCurrent =
            glitchLensFilterModel!!.touchCurrent * glitchLensFilterModel!!.defaultTouchY / _oldPoint
    }

    // Builds a separate instance rather than reusing this one. Passed-in data, such as data
    // restored from a saved project, replaces the instance's fresh data before init parses its
    // JSON.
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        val newInstance = ItemGlitchLensFilter(mainEditorActivity, controllerVideoEffects)

        if (itemEffectData != null) {
            newInstance.itemEffectData = itemEffectData
        }
        newInstance.init()
        // Only a newly added effect, not one reloaded from cache, replaces the last effect and
        // becomes the preview key.
        if (!newInstance.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                newInstance.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(newInstance)
        // The first callback receives the frame range from the timeline and pushes it to the
        // controller. The second runs after the add and previews only new items.
        managerCustomViewItemInTimeLine.addItemEffect(
            newInstance, { _startIndex: Int, _endIndex: Int ->
                newInstance.itemEffectData.startIndexFrame = _startIndex
                newInstance.itemEffectData.endIndexFrame = _endIndex

                controllerVideoEffects.updateIndexFrameForItem(newInstance)
            },
            {

                if (!newInstance.itemEffectData.isReloadFromCache) {
                    playPreview(newInstance)
                }
                onAddSuccess()
            })

    }

    // This string is what init parses back into the model.
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchLensFilterModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int,
        paint: Paint,
    ) {
        // Passing true lets a change in video width during playback rescale the lens size
        // proportionally.
        initDefault(true)

        if (glitchLensFilterModel != null) {
            paint.reset()

            // Cycle length in frames. A higher speedCurrent gives a shorter cycle. Example: with
            // defaultMinSpeed 5, max 60 and speedCurrent 15, the cycle is 5 + 45 = 50 frames.
            val valueSkip = (glitchLensFilterModel!!.defaultMinSpeed +
                    (glitchLensFilterModel!!.max - glitchLensFilterModel!!.speedCurrent)).toInt()
            // Integer division snaps the range to the start of the cycle that holds this frame.
            // Example: with a start of 10, a frame of 57 and a cycle of 20, the range start is 10
            // + (47 / 20) * 20 = 50, and the range end is 70.
            val rangeStart = itemEffectData.startIndexFrame + (indexFrame - itemEffectData.startIndexFrame) / valueSkip * valueSkip
            val rangeEnd = rangeStart + valueSkip
            // Maps the frame's position within its cycle onto the range 0 to valueSkip.
            val valuePlay =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, rangeStart, rangeEnd, 0f, (rangeEnd - rangeStart).toFloat(), easingInterpolator
                ).toInt()
            // Lens grows towards touchCurrent in the first half of each cycle and shrinks back in the second
            val valueCurrent =
                if (valuePlay in 0..valueSkip / 2) {
                    // Example: with a cycle of 20, a valuePlay of 7 falls in 0 to 10, so the value
                    // is interpolated from 1 toward touchCurrent.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        valuePlay,
                        0,
                        valueSkip / 2,
                        1f,
                        glitchLensFilterModel!!.touchCurrent,
                        easingInterpolator
                    )
                } else {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        valuePlay,
                        valueSkip / 2,
                        valueSkip,
                        glitchLensFilterModel!!.touchCurrent,
                        1f,
                        easingInterpolator
                    )
                }
            filter?.setTouch(valueCurrent, 0f)

            // The current frame is uploaded and the filter is reattached on every draw before the
            // filtered bitmap is read back.
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)

            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            // Mirrors the filtered bitmap vertically about the center of the canvas before drawing
            // it.
            matrix.postScale(
                1f,
                (-1f),
                (canvasDraw.width / 2).toFloat(),
                (canvasDraw.height / 2).toFloat()
            )
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }

    override fun release() {
        // The base release runs first, then the GPU image and filter owned by this item are freed.
        super.release()
        if (gpuImage != null) {
            gpuImage!!.deleteImage()
        }
        if (filter != null) {
            filter!!.destroy()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only drags change the model. Setting progress from code in init or onReset also triggers
        // this listener, but with fromUser false.
        if (fromUser) {
            if (seekBar == seekBarAdjust) {
                if (progress == 0) {
                    // A strength of 0 pins the lens value to 10f.
                    glitchLensFilterModel!!.touchCurrent = 10f
                } else {
                    glitchLensFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        glitchLensFilterModel!!.minTouchY,
                        glitchLensFilterModel!!.maxTouchY,
                        false
                    )
                }
                txtPercentAdjust?.text = progress.toString()
            } else if (seekBar == seekBarSpeed) {
                glitchLensFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    glitchLensFilterModel!!.min,
                    glitchLensFilterModel!!.max,
                    false
                )
                txtPercentSpeed?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    // The preview replays once the finger lifts, not on every progress step.
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        if (glitchLensFilterModel != null) {
            val adjustProgress = AppUtil.valueToPercentageInRange(
                glitchLensFilterModel!!.defaultTouchY,
                glitchLensFilterModel!!.minTouchY,
                glitchLensFilterModel!!.maxTouchY
            )
            txtPercentAdjust?.text = adjustProgress.toString()
            // These progress changes arrive with fromUser false, so the listener leaves the model
            // alone and the lines below set it directly.
            seekBarAdjust?.progress = adjustProgress
            val speedProgress =
                AppUtil.valueToPercentageInRange(
                    glitchLensFilterModel!!.defaultSpeed,
                    glitchLensFilterModel!!.min,
                    glitchLensFilterModel!!.max
                )
            txtPercentSpeed?.text = speedProgress.toString()
            seekBarSpeed?.progress = speedProgress
            // touchCurrent and speedCurrent are restored to their defaults here, matching the
            // bars and their labels.
            glitchLensFilterModel!!.touchCurrent = glitchLensFilterModel!!.defaultTouchY
            glitchLensFilterModel!!.speedCurrent = glitchLensFilterModel!!.defaultSpeed
            playPreview(this)
        }
    }
}
