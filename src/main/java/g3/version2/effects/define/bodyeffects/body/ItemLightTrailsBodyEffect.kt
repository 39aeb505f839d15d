/*
 * Draws a light-trail glow over a body: for each frame it scales the clip's body mask to the
 * content size, blurs it, and paints it with a set alpha, enlarged 1.25x and shifted along a small
 * looping path, onto a copy of the clip bitmap that is then handed back to the clip. Three seek
 * bars for speed, alpha and blur edit a model that is stored as JSON and reloaded in init. The
 * scaled and blurred masks are cached between frames. Releasing a seek bar or resetting replays
 * the preview, and newItem builds and registers a fresh instance with the effect controller and
 * the timeline.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.LightTrailsBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as the seek bar listener for all three sliders; onProgressChanged tells them apart by
 * comparing references.
 */
class ItemLightTrailsBodyEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects)
    : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarAdjust: SeekBar? = null
    private var txtPercentAdjust: TextView? = null

    private var seekBarBlur: SeekBar? = null
    private var txtPercentBlur: TextView? = null

    /**
     * Body mask scaled to the content bitmap's size; kept across frames while sourceMaskBody stays
     * the same object.
     */
    private var bitmapBodyMaskScale: Bitmap? = null
    /**
     * Mask instance the scaled copy was built from; it is compared by identity to detect a new
     * mask on the clip.
     */
    private var sourceMaskBody: Bitmap? = null

    /**
     * Blurred version of the scaled mask; set to null whenever the scaled mask is rebuilt, which
     * forces a fresh blur.
     */
    private var newMaskBody: Bitmap? = null
    /**
     * Blur radius used to build newMaskBody; the null check on newMaskBody still forces the first
     * blur even if the radius equals this starting value.
     */
    private var mCurrentBlur: Int = 1

    private lateinit var pathMove: Path
    private var easingInterpolator: EasingInterpolator? = null

    private var lightTrailsBodyEffectModel = LightTrailsBodyEffectModel()

    override fun init() {
        tag = "ItemLightTrailsBodyEffect"
        val labelBodyName =
            mainEditorActivity.getString(R.string.body_effects_body_light_trails)
        itemEffectData.title = labelBodyName
        itemEffectData.typeDefineEffect = TypeBodyEffect.LIGHT_TRAIL.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        itemEffectData.needCutBody = true

        // The model must be restored here, before onCreateView, because the seek bars take their
        // starting positions from it. With no stored JSON the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            lightTrailsBodyEffectModel =
                ManagerData.buildGson().fromJson(
                    json,
                    LightTrailsBodyEffectModel::class.java
                )
        }
        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Serializes the same model that init parses, so speed, alpha and blur survive a save and
        // reload.
        return ManagerData.buildGson().toJson(lightTrailsBodyEffectModel)
    }

    // Small closed loop the light trail moves along
    private fun initPathMove() {
        pathMove = Path()
        // Path points are offsets in pixels. The loop starts and ends at (0,0), so each cycle
        // begins and ends with no shift.
        pathMove.moveTo(0f, 0f)
        pathMove.lineTo(-10f, 20f)
        pathMove.lineTo(5f, 10f)
        pathMove.lineTo(0f, 0f)
    }

    private fun initSeekbarAdjust() {
        seekBarAdjust =
            viewAdjust?.findViewById(R.id.seekBarAdjust)
        txtPercentAdjust =
            viewAdjust?.findViewById(R.id.txtPercentAdjust)
        seekBarAdjust?.setOnSeekBarChangeListener(this)
        // Seek bar and label show a percentage of the model's min..max range, not the raw value.
        val percent = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel
                .adjustCurrent,
            lightTrailsBodyEffectModel.minAdjust,
            lightTrailsBodyEffectModel.maxAdjust
        )
        seekBarAdjust?.progress = percent
        txtPercentAdjust?.text = percent.toString()
    }
    private fun initSeekbarBlur() {
        seekBarBlur =
            viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentBlur =
            viewAdjust?.findViewById(R.id.txtPercentBlur)
        seekBarBlur?.setOnSeekBarChangeListener(this)
        val percent = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel
                .blurCurrent,
            lightTrailsBodyEffectModel.minBlur,
            lightTrailsBodyEffectModel.maxBlur
        )
        seekBarBlur?.progress = percent
        txtPercentBlur?.text = percent.toString()
    }
    private fun initSeekbarSpeed() {
        seekBarSpeed =
            viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed =
            viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val percent = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel
                .speedCurrent,
            lightTrailsBodyEffectModel.minSpeed,
            lightTrailsBodyEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percent
        txtPercentSpeed?.text = percent.toString()
    }

    private fun resetViewAlpha() {
        // Sets the alpha back to its default and moves the slider and label to match; the view is
        // only synced and no preview is played here.
        lightTrailsBodyEffectModel.adjustCurrent =
            lightTrailsBodyEffectModel.defaultAdjust
        val percent3 = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel.adjustCurrent,
            lightTrailsBodyEffectModel.minAdjust,
            lightTrailsBodyEffectModel.maxAdjust
        )
        seekBarAdjust?.progress = percent3
        txtPercentAdjust?.text = percent3.toString()
    }
    private fun resetViewBlur() {
        lightTrailsBodyEffectModel.blurCurrent =
            lightTrailsBodyEffectModel.defaultBlur
        val percent3 = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel.blurCurrent,
            lightTrailsBodyEffectModel.minBlur,
            lightTrailsBodyEffectModel.maxBlur
        )
        seekBarBlur?.progress = percent3
        txtPercentBlur?.text = percent3.toString()
    }

    private fun resetViewSpeed() {
        lightTrailsBodyEffectModel.speedCurrent =
            lightTrailsBodyEffectModel.defaultSpeed
        val percent3 = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel.speedCurrent,
            lightTrailsBodyEffectModel.minSpeed,
            lightTrailsBodyEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percent3
        txtPercentSpeed?.text = percent3.toString()
    }

    fun onCreateView() {
        // Rebuilds the panel and re-binds all three sliders from the current model; the trail path
        // is also built here, so onDraw depends on this having run.
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_body_effects_light_trails, null)

        initSeekbarSpeed()
        initSeekbarAdjust()
        initSeekbarBlur()

        initPathMove()
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        // Programmatic progress changes, such as those from the init and reset helpers, are
        // ignored so they don't write back into the model.
        if (fromUser)
            if ((seekBar == seekBarSpeed)) {
                // Turns the slider percentage back into a value in the model's min..max range.
                lightTrailsBodyEffectModel.speedCurrent =
                    AppUtil.percentageToValueInRange(
                        progress,
                        lightTrailsBodyEffectModel.minSpeed,
                        lightTrailsBodyEffectModel.maxSpeed,
                        true
                    )
                txtPercentSpeed?.text = progress.toString()
            } else if ((seekBar == seekBarAdjust)) {
                lightTrailsBodyEffectModel.adjustCurrent =
                    AppUtil.percentageToValueInRange(
                        progress,
                        lightTrailsBodyEffectModel.minAdjust,
                        lightTrailsBodyEffectModel.maxAdjust,
                        true
                    )
                txtPercentAdjust?.text = progress.toString()
            } else if ((seekBar == seekBarBlur)) {
                lightTrailsBodyEffectModel.blurCurrent =
                    AppUtil.percentageToValueInRange(
                        progress,
                        lightTrailsBodyEffectModel.minBlur,
                        lightTrailsBodyEffectModel.maxBlur,
                        true
                    )
                txtPercentBlur?.text = progress.toString()
            }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Preview runs only when the finger lifts, not on every progress tick.
        playPreview(this)
    }

    override fun onReset() {
        // super runs first; then each slider is reset to its default and a single preview is
        // played.
        super.onReset()
        resetViewSpeed()
        resetViewAlpha()
        resetViewBlur()

        this.playPreview(this)
    }

    override fun onDraw(
        bitmapContentInput: Bitmap,
        canvasOutput: Canvas,
        canvasContaintTemp: Canvas,
        frameIndex: Int,
        paintFill: Paint
    ) {
        super.onDraw(
            bitmapContentInput,
            canvasOutput,
            canvasContaintTemp,
            frameIndex,
            paintFill
        )
        // The frame index drives the trail position, so a given frame always gets the same offset.
        val currentPositionInProgressMove = frameIndex
        // Faster speed gives a shorter loop in frames: with maxSpeed 100 and speedCurrent 70 the
        // loop is 30 frames, and frame 95 gives 95 % 30 = 5.
        val timeDivide =
            (lightTrailsBodyEffectModel.maxSpeed - lightTrailsBodyEffectModel.speedCurrent).toInt()
        val timeCurrent = currentPositionInProgressMove %
            // The modulus is held at no less than defaultMinSpeed, which bounds how short the loop
            // can be.
            timeDivide.coerceAtLeast(lightTrailsBodyEffectModel.defaultMinSpeed.toInt())

        // paintFill is shared with the caller, so it is reset here and again at the end to keep
        // its settings from leaking into other drawing.
        paintFill.reset()
        paintFill.isAntiAlias = true
        paintFill.isFilterBitmap = true
        paintFill.isDither = true
        // Drawing stops early if there is no clip at this frame, no draw bitmap, or no body mask.
        val itemClip =
            mainEditorActivity.customViewMain
                .managerPhotos
                ?.controllerPhotos
                ?.getItemClipByIndexFrame(frameIndex) ?: return

        val bitmapClip = itemClip.bitmapDrawCopy ?: return
        itemClip.maskBody ?: return
        // Works on a mutable copy so the clip's own draw bitmap stays untouched. If the copy
        // fails, nothing is drawn and the clip is not updated.
        val bitmapClipCopy: Bitmap? = bitmapClip.copy(bitmapClip.config, true)

        val tempCanvasEffect =
            if (bitmapClipCopy != null) Canvas(bitmapClipCopy) else null

        // The scaled mask is rebuilt whenever the clip's body mask changes, and reused otherwise.
        if (bitmapBodyMaskScale == null || sourceMaskBody !== itemClip.maskBody) {
            sourceMaskBody = itemClip.maskBody
            bitmapBodyMaskScale = Bitmap.createScaledBitmap(
                itemClip.maskBody!!,
                bitmapContentInput.width,
                bitmapContentInput.height,
                true
            )
            newMaskBody = null
        }

        // The blurred mask is recomputed only when the blur value or the mask changes, because
        // blurring every frame is costly.
        if (bitmapBodyMaskScale != null) {
            // The model's blur value is truncated to Int and used as the blur radius.
            val revertPercent =
                lightTrailsBodyEffectModel.blurCurrent
                    .toInt()
            if (revertPercent != mCurrentBlur || newMaskBody == null) {
                newMaskBody =
                    Toolkit.blur(bitmapBodyMaskScale!!, revertPercent, null)
                mCurrentBlur = revertPercent
            }

            if (newMaskBody != null) {
                // adjustCurrent serves as the paint alpha and is truncated to Int.
                val alphaFinal = lightTrailsBodyEffectModel.adjustCurrent

                if (newMaskBody != null) {
                    val paint = paintFill
                    paint.alpha = alphaFinal.toInt()

                    // Maps the looped frame within 0..timeDivide onto pathMove with linear easing
                    // to get this frame's x/y offset.
                    val pointByTimeframe = BaseCalculatorAnimation.getValueByRangeFrame(
                        timeCurrent, 0,
                        timeDivide,
                        pathMove,
                        easingInterpolator
                    )

                    val m = Matrix()
                    // Scales the blurred mask 1.25x about its own center so the glow spreads past
                    // the body's outline.
                    m.setScale(
                        1.25f,
                        1.25f,
                        (newMaskBody!!.width / 2).toFloat(),
                        (newMaskBody!!.height / 2).toFloat()
                    )
                    // Because the translation is pre-applied, the path offset is scaled too: a
                    // path point of (-10, 20) moves the mask by (-12.5, 25).
                    m.preTranslate(pointByTimeframe.x, pointByTimeframe.y)

                    tempCanvasEffect?.drawBitmap(newMaskBody!!, m, paint)
                }
            }
        }

        if (bitmapClipCopy != null)
            // Hands the copy with the glow drawn on it back to the clip as its effect bitmap.
            itemClip.updateBitmapDrawWithEffect(
                bitmapClipCopy
            )
        paintFill.reset()
    }

    /**
     * Factory used when the effect is added: it builds a new instance and uses the given data, if
     * any, in place of the new item's own.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect =
            ItemLightTrailsBodyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // On a fresh add, as opposed to a reload from cache, the last effect is removed and the
        // new item's key becomes the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            this.removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(
            itemEffect as BaseItemEffect
        )

        // The first callback stores the frame range picked on the timeline and has the controller
        // refresh its frame indexes. The second callback runs after the add completes, plays the
        // preview unless reloading, and then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame

                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache)
                    this.playPreview(itemEffect)

                onAddSuccess()

            })
    }
}
