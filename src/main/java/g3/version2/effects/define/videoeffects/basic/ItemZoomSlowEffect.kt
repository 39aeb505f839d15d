/*
 * Applies a slow zoom-in to video frames across an effect item's frame range and lets the user
 * tune it with four sliders. init restores or creates a BasicZoomSlowEffectModel, derives the
 * slider bounds from the video size, and syncs the sliders and labels. onProgressChanged writes
 * slider changes back into that model, and makeJsonObjectDataOfItem serializes it for saving.
 * onDraw reads the same model on each frame to compute a scale that grows from 1 towards a target,
 * then applies it about a chosen pivot. newItem builds a fresh instance, runs init, and registers
 * it with the effect controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicZoomSlowEffectModel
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

/**
 * The class is also its own SeekBar listener, so all four sliders share onProgressChanged and are
 * told apart by reference.
 */
class ItemZoomSlowEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Set to linear easing in init and passed to the per-frame scale calculation in onDraw.
     */
    private var easingInterpolator: EasingInterpolator? = null

    /**
     * Found in viewAdjust by findId and null until init inflates the layout, which is why every
     * use goes through a safe call.
     */
    private var seekBarSpeed: SeekBar? = null
    private var seekBarRange: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentRange: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentVertical: TextView? = null

    /**
     * Holds the values onDraw uses and makeJsonObjectDataOfItem saves; the sliders only show them
     * as percents.
     */
    private var basicZoomSlowEffectModel = BasicZoomSlowEffectModel()

    /**
     * Each setting keeps a min, a max, a default percent and a current percent. init overwrites
     * these starting values, and the min and max are the bounds handed to AppUtil when converting
     * between slider percent and model value.
     */
    private var minSpeed: Float = 0.toFloat()
    private var maxSpeed: Float = 100f
    private var defaultSpeedPercent: Int = 33
    private var percentCurrentSpeed: Int = 33

    private var minRange: Float = 0.toFloat()
    private var maxRange: Float = 100f
    private var defaultRangePercent: Int = 0
    private var percentCurrentRange: Int = defaultRangePercent

    private var minHorizontal: Float = 0.toFloat()
    private var maxHorizontal: Float = 100f
    private var defaultHorizontalPercent: Int = 50
    private var percentCurrentHorizontal: Int = 50

    private var minVertical: Float = 0.toFloat()
    private var maxVertical: Float = 100f
    private var defaultVerticalPercent: Int = 50
    private var percentCurrentVertical: Int = 50

    /**
     * Last scale computed in onDraw; it is written only there.
     */
    private var scale: Float = 0.toFloat()

    /**
     * Width plus height of the video, used as the basis for the range slider's upper bound.
     */
    private var sCanvas: Int = 0

    /**
     * Must run after viewAdjust is inflated, or every lookup yields null.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
    }

    override fun init() {
        tag = "ItemZoomSlowEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_zoom_slow)
        itemEffectData.typeDefineEffect = TypeBasicEffect.ZOOM_SLOW.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true

        // Non-empty saved JSON means the item is being restored, so the model is rebuilt from it;
        // otherwise the default model stays and is filled from the default percents below.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", "" + itemEffectData.jsonObjectDataOfItem.toString())
            val json = itemEffectData.jsonObjectDataOfItem
            basicZoomSlowEffectModel = ManagerData.buildGson().fromJson(json, BasicZoomSlowEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_zoom_slow, null)
        findId()

        // Example: a 1920x1080 video gives 3000, so maxRange below becomes 1500.
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height

        minSpeed = 0f
        maxSpeed = 80f
        defaultSpeedPercent = 33
        percentCurrentSpeed = defaultSpeedPercent
        // The listener is attached before progress is set, so a progress change made below also
        // reaches onProgressChanged, which rewrites the matching model field from the percent.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minRange = 0f
        maxRange = sCanvas / 2f
        defaultRangePercent = 25
        percentCurrentRange = defaultRangePercent
        seekBarRange?.setOnSeekBarChangeListener(this)

        minHorizontal = 0f
        // The horizontal and vertical bounds are the video width and height, so the pivot stored
        // in the model is in video pixel coordinates.
        maxHorizontal = Video.widthHeightVideo.width.toFloat()
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = defaultHorizontalPercent
        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        minVertical = 0f
        maxVertical = Video.widthHeightVideo.height.toFloat()
        defaultVerticalPercent = 50
        percentCurrentVertical = defaultVerticalPercent
        seekBarVertical?.setOnSeekBarChangeListener(this)

        // The bounds above must already be set here, since both branches convert with them.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {

            // Restored values are turned back into percents against the current video size, so the
            // bars and labels match the saved model.
            val percentSpeed = AppUtil.valueToPercentageInRange(basicZoomSlowEffectModel.mSpeed, minSpeed, maxSpeed)
            val percentRange = AppUtil.valueToPercentageInRange(basicZoomSlowEffectModel.mRange, minRange, maxRange)
            val percenHorizontal = AppUtil.valueToPercentageInRange(basicZoomSlowEffectModel.mHorizontal, minHorizontal, maxHorizontal)
            val percentVertical = AppUtil.valueToPercentageInRange(basicZoomSlowEffectModel.mVertical, minVertical, maxVertical)

            seekBarSpeed?.progress = percentSpeed
            seekBarRange?.progress = percentRange
            seekBarHorizontal?.progress = percenHorizontal
            seekBarVertical?.progress = percentVertical

            txtPercentSpeed?.text = percentSpeed.toString()
            txtPercentRange?.text = percentRange.toString()
            txtPercentHorizontal?.text = percenHorizontal.toString()
            txtPercentVertical?.text = percentVertical.toString()

        } else {

            // For a new item, the default percents (33, 25, 50, 50) are converted into model
            // values, so onDraw has settings before any slider moves.
            basicZoomSlowEffectModel.mSpeed = AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)
            basicZoomSlowEffectModel.mRange = AppUtil.percentageToValueInRange(percentCurrentRange, minRange, maxRange, false)
            basicZoomSlowEffectModel.mHorizontal = AppUtil.percentageToValueInRange(percentCurrentHorizontal, minHorizontal, maxHorizontal, false)
            basicZoomSlowEffectModel.mVertical = AppUtil.percentageToValueInRange(percentCurrentVertical, minVertical, maxVertical, false)

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarRange?.progress = percentCurrentRange
            seekBarHorizontal?.progress = percentCurrentHorizontal
            seekBarVertical?.progress = percentCurrentVertical

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentRange?.text = percentCurrentRange.toString()
            txtPercentHorizontal?.text = percentCurrentHorizontal.toString()
            txtPercentVertical?.text = percentCurrentVertical.toString()
        }
    }

    /**
     * Counterpart of the fromJson call in init: whatever fields the model carries are what gets
     * restored.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicZoomSlowEffectModel)
    }

    /**
     * Builds a separate instance rather than configuring this one, so the new item gets its own
     * model and views.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {
        val itemZoomSlowEffect = ItemZoomSlowEffect(mainEditorActivity, controllerVideoEffects)
        // A null itemEffectData leaves the new instance with its own default data.
        itemEffectData?.let {
            itemZoomSlowEffect.itemEffectData = it
        }
        itemZoomSlowEffect.init()
        // Items reloaded from cache skip removeItemEffectLast, the preview key update and the
        // preview play in the success callback.
        if (!itemZoomSlowEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemZoomSlowEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemZoomSlowEffect)
        // The first callback runs when the item's frame range changes, storing the new start and
        // end and telling the controller; the second runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemZoomSlowEffect,
                { startFrame, endFrame ->
                    itemZoomSlowEffect.itemEffectData.startIndexFrame = startFrame
                    itemZoomSlowEffect.itemEffectData.endIndexFrame = endFrame
                    controllerVideoEffects.updateIndexFrameForItem(itemZoomSlowEffect)
                },
                {
                    if (!itemZoomSlowEffect.itemEffectData.isReloadFromCache)
                        playPreview(itemZoomSlowEffect)
                    onAddSuccess()
                })

    }

    /**
     * On each frame this computes a scale from the frame's position in the item, draws the frame
     * scaled about the pivot into a copy, and puts that copy onto canvasDraw; canvasEffect is not
     * used.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // The paint comes from the caller, so it is reset before filtering, dither and
        // anti-aliasing are set for smooth scaling.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        val matrix = Matrix()
        val mHorizontal = basicZoomSlowEffectModel.mHorizontal
        val mVertical = basicZoomSlowEffectModel.mVertical
        // The copy starts as the unscaled frame, so any area the scaled draw leaves uncovered
        // still shows the frame rather than empty pixels.
        val bitmapZoom = resource.copy(resource.config, true)
        val canvasZoom = Canvas(bitmapZoom)

        val totalFrameScaleUp: Int

        // Example: startIndexFrame 10 and endIndexFrame 60 give 50 frames; with mSpeed 60 the item
        // is shorter than the speed, so the zoom lasts (50 * 0.75).toInt() = 37 frames.
        val totalFrame = itemEffectData.endIndexFrame - itemEffectData.startIndexFrame
        // Number of frames over which the zoom grows; a speed larger than the item length is treated as 0
        if (totalFrame < basicZoomSlowEffectModel.mSpeed) {
            // The model keeps its speed, so makeJsonObjectDataOfItem saves the user's value and
            // it applies again once the item is lengthened.
            // Example: totalFrame = 100 and mSpeed = 26 give 100 * 0.75 - 26 / 1.3 = 75 - 20 = 55
            // frames of zoom. A larger mSpeed means fewer frames, so a faster zoom.
            totalFrameScaleUp = (totalFrame * 0.75).toInt()
        } else
            totalFrameScaleUp = (totalFrame * 0.75 - basicZoomSlowEffectModel.mSpeed / 1.3).toInt()

        // Final scale reached at the end of the zoom
        val valueScale = basicZoomSlowEffectModel.mRange / 100f + 1.1f

        // Continuing the example, a start of 10 plus 37 frames of zoom puts the end of the zoom at
        // frame 47, before the item's end at 60.
        val endIndexFrameUp = itemEffectData.startIndexFrame + totalFrameScaleUp

        Log.d("FRAME_TEST", "totalFrameScaleUp = $totalFrameScaleUp, valueScale = $valueScale, endIndexFrameUp = $endIndexFrameUp")

        // Asks for a value between 1 at startIndexFrame and valueScale at endIndexFrameUp, using
        // the linear interpolator; with mRange 40, valueScale is 0.4 + 1.1 = 1.5.
        scale = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, itemEffectData.startIndexFrame,
                endIndexFrameUp, 1f, valueScale, easingInterpolator)

        matrix.setTranslate(0f, 0f)
        // Scaling about (mHorizontal, mVertical) keeps that point fixed, so the picture grows away
        // from it; a pivot of (0, 0) grows it out from the top-left corner.
        matrix.postScale(scale, scale, mHorizontal, mVertical)
        canvasZoom.drawBitmap(resource, matrix, paint)

        // Drawn at the origin with no matrix, so bitmapZoom covers the frame at full size on
        // canvasDraw.
        canvasDraw.drawBitmap(bitmapZoom, 0f, 0f, paint)
    }

    /**
     * Runs for programmatic changes too, because fromUser is not checked; each bar updates only
     * its own label and its own model field.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progress.toString()
            basicZoomSlowEffectModel.mSpeed = AppUtil.percentageToValueInRange(progress, minSpeed, maxSpeed, false)
        } else if (seekBar == seekBarRange) {
            txtPercentRange?.text = progress.toString()
            basicZoomSlowEffectModel.mRange = AppUtil.percentageToValueInRange(progress, minRange, maxRange, false)
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.text = progress.toString()
            basicZoomSlowEffectModel.mHorizontal = AppUtil.percentageToValueInRange(progress, minHorizontal, maxHorizontal, false)
        } else if (seekBar == seekBarVertical) {
            txtPercentVertical?.text = progress.toString()
            basicZoomSlowEffectModel.mVertical = AppUtil.percentageToValueInRange(progress, minVertical, maxVertical, false)
        }
        // Called after any of the four bars changes, including the changes made from init and
        // onReset.
        removeItemEffectLast()
    }

    /**
     * Moves the bars back to the percentCurrent values, which rewrites the model through
     * onProgressChanged, then plays the preview again.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarRange?.progress = percentCurrentRange
        seekBarHorizontal?.progress = percentCurrentHorizontal
        seekBarVertical?.progress = percentCurrentVertical
        playPreview(this)
    }

    /**
     * Pauses the preview for the whole drag; onStopTrackingTouch restarts it, so the result shows
     * once the bar is released.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(message = javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
