/*
 * Draws a periodic flash over video frames in the item's range: frames are grouped into cycles of
 * defaultShow visible frames followed by a gap whose length comes from the speed setting. On each
 * visible frame the source bitmap is redrawn, scaled up about the canvas centre and faded out as
 * the cycle advances. Settings live in a PartyAstralEffectModel that init restores from the item's
 * stored JSON and makeJsonObjectDataOfItem writes back. Two seek bars edit speed and zoom as
 * percentages of their ranges, and releasing either replays the preview; newItem builds,
 * initialises and registers a fresh instance with the controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyAstralEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemAstralEffect(mainEditorActivity: MainEditorActivity
    ,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), OnSeekBarChangeListener {
    /**
     * Views inside viewAdjust, bound in init; they stay null until init runs, which is why every
     * access goes through a safe call.
     */
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    /**
     * Starts with model defaults and is replaced in init when stored JSON exists; the sliders,
     * onDraw and serialisation all read this one instance.
     */
    private var partyAstralEffectModel = PartyAstralEffectModel()

    /**
     * Set to linear easing in init and passed to both interpolations in onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Scratch lists reused across onDraw calls; both are cleared and refilled on every drawn
     * frame, so they carry nothing from one frame to the next.
     */
    private val mArrFrame = ArrayList<Int>()
    private val mArrFinalHasEffect = ArrayList<ObjEffect>()

    // Splits the frames into repeating cycles: defaultShow frames shown (with their step), then defaultHide frames skipped
    private fun splitArray(
        arrInput: ArrayList<Int>,
        defaultShow: Int,
        defaultHide: Int
    ): ArrayList<ObjEffect> {
        // With defaultShow 3 and defaultHide 5, frames 10 to 12 get steps 0, 1 and 2, frames 13 to
        // 17 are skipped while step climbs from 4 to 8, step then resets to 0, and frame 18 starts
        // the next cycle.
        var step = 0
        var isShow = true

        val arrFinal = ArrayList<ObjEffect>()
        for (num in arrInput) {
            // step counts every frame of the cycle, shown or hidden, so it reaches defaultShow +
            // defaultHide on the cycle's last hidden frame.
            if (step <= defaultShow && isShow) {
                arrFinal.add(ObjEffect(num, step))
                step += 1
                if (step == defaultShow) {
                    isShow = false
                }
            } else {
                step += 1
                if (step == defaultShow + defaultHide) {
                    step = 0
                    isShow = true
                }
            }
        }
        return arrFinal
    }

    /**
     * position is the absolute frame index; step is its index within the visible run, from 0 up to
     * defaultShow - 1, and drives the fade and zoom interpolation.
     */
    class ObjEffect(var position: Int, var step: Int)

    /**
     * The model is restored from JSON before the sliders are set, so the sliders show saved values
     * rather than defaults.
     */
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_astral)
        itemEffectData.typeDefineEffect = TypePartyEffect.ASTRAL.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.setDraw(true)
        /**
         * An empty JSON string means a new item, which keeps the model's defaults.
         */
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            partyAstralEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, PartyAstralEffectModel::class.java)
        }

        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed) as SeekBar?
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed) as TextView?
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        /**
         * Setting progress from code reaches onProgressChanged with fromUser false, which that
         * handler ignores, so the model is not rewritten here.
         */
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.speedCurrent,
            partyAstralEffectModel.minSpeed,
            partyAstralEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = valueToPercentageInRange.toString() + ""

        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange) as SeekBar?
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange) as TextView?
        seekBarRange?.setOnSeekBarChangeListener(this)

        val zoomCurrentToPer = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.zoomCurrent,
            partyAstralEffectModel.minZoom,
            partyAstralEffectModel.maxZoom
        )
        seekBarRange?.progress = zoomCurrentToPer
        txtPercentRange?.text = zoomCurrentToPer.toString() + ""
    }

    /**
     * Serialises the whole model with the same Gson setup init uses to read it back, so the
     * settings round-trip between the two.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val json = partyAstralEffectModel
        val stringJson = ManagerData.buildGson().toJson(json)
        return stringJson
    }

    /**
     * Acts as a factory: the new instance receives the passed data before init, so init can
     * restore that item's settings.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity
        ,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val effect = ItemAstralEffect(mainEditorActivity, controllerVideoEffects)
        effect.let {
            if (itemEffectData != null) {
                it.itemEffectData = itemEffectData
            }
            it.init()
            // For a fresh add, not a reload from cache, the previously added effect is removed and
            // the new one becomes the preview target.
            if (!it.itemEffectData.isReloadFromCache()) {
                removeItemEffectLast()
                mainEditorActivity.managerEffects?.setKeyEffectPreview(it.itemEffectData.keyInHasMap)
            }
            controllerVideoEffects.addItemEffect(it)
        }
        // The first callback takes new start and end frames from the timeline and pushes them into
        // the data and the controller; the second previews fresh adds only, then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(
            effect, { durationStart, durationEnd ->
                effect.itemEffectData.startIndexFrame = durationStart
                effect.itemEffectData.endIndexFrame = durationEnd
                controllerVideoEffects.updateIndexFrameForItem(effect)
            }, {
                if (!effect.itemEffectData.isReloadFromCache()) {
                    playPreview(effect)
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
        // super runs even for frames outside the range; only the astral drawing below is skipped.
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // Any exception in the drawing is swallowed, leaving the frame with only what super drew.
        try {
            val startIndex: Int = itemEffectData.startIndexFrame
            val endIndex: Int = itemEffectData.endIndexFrame

            if (indexFrame > endIndex || startIndex > indexFrame) {
                return
            }
            paint.reset()
            // zoomCurrent is an offset above defaultMinZoom; for example 1.0 plus 0.2 gives a
            // starting scale of 1.2.
            val scaleX = partyAstralEffectModel.defaultMinZoom + partyAstralEffectModel.zoomCurrent
            val scaleY = scaleX
            // The speed value becomes the hidden-gap length passed to splitArray, so a larger
            // speed leaves more skipped frames between flashes; any fraction is truncated.
            val valueStep = (partyAstralEffectModel.defaultMinSpeed + partyAstralEffectModel.speedCurrent).toInt()
            mArrFrame.clear()
            // The inclusive range is rebuilt on every call, so a range change takes effect on the
            // next drawn frame.
            for (frameNext in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                mArrFrame.add(frameNext)
            }
            mArrFinalHasEffect.clear()
            mArrFinalHasEffect.addAll(splitArray(mArrFrame, partyAstralEffectModel.defaultShow, valueStep))


            // Each frame index appears at most once in the list, so the loop stops at the match;
            // frames in a hidden gap find no match and get nothing extra drawn.
            for (ob in mArrFinalHasEffect) {
                if (indexFrame == ob.position) {
                    // Alpha fades from 150 down to 0 over the shown steps
                    val path1 = Path().apply {
                        moveTo(0.0f + 150f, 0.0f + 150f)
                        lineTo(0.0f, 0.0f)
                    }
                    // Only x of the result is used, as the alpha; the path's y coordinates repeat
                    // x.
                    val posView =
                        BaseCalculatorAnimation.getValue(
                            ob.step,
                            0,
                            partyAstralEffectModel.defaultShow,
                            path1,
                            easingInterpolator
                        )
                    // Scale grows by variabilityZoom over the shown steps
                    val path = Path().apply {
                        moveTo(0.0f + scaleX, 0.0f + scaleY)
                        lineTo(0.0f + scaleX + partyAstralEffectModel.variabilityZoom, 0.0f + scaleY + partyAstralEffectModel.variabilityZoom)
                    }
                    val posNew =
                        BaseCalculatorAnimation.getValue(
                            ob.step,
                            0,
                            partyAstralEffectModel.defaultShow,
                            path,
                            easingInterpolator
                        )
                    // The scale pivots on the canvas centre so the copy grows evenly outward; save
                    // and restore keep that scale from leaking into later draws on canvasTmp.
                    paintTmp.isFilterBitmap = true
                    canvasTmp?.save()
                    canvasTmp?.scale(
                        posNew.x,
                        posNew.x,
                        canvasDraw.width / 2f,
                        canvasDraw.height / 2f
                    )
                    paintTmp.alpha = posView.x.toInt()
                    canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)
                    // paintTmp's alpha applies both to drawing the resource into bitmapTmp and to
                    // compositing bitmapTmp onto canvasDraw.
                    bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, paintTmp) }
                    canvasTmp?.restore()
                    break
                }
            }


        } catch (e: Exception) {
        }
    }

    /**
     * Only user drags update the model; the label shows the raw percentage while the model stores
     * that percentage mapped into its min to max range.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                partyAstralEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    partyAstralEffectModel.minSpeed,
                    partyAstralEffectModel.maxSpeed,
                    true
                )
                txtPercentSpeed?.text = progress.toString() + ""

            } else if (seekBar == seekBarRange) {
                partyAstralEffectModel.zoomCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    partyAstralEffectModel.minZoom,
                    partyAstralEffectModel.maxZoom,
                    true
                )
                txtPercentRange?.text = progress.toString() + ""
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The preview plays once per release rather than on every progress tick.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Resets both settings to their defaults, syncs sliders and labels through the same percentage
     * mapping init uses, then previews the result.
     */
    override fun onReset() {
        super.onReset()
        partyAstralEffectModel.speedCurrent = partyAstralEffectModel.defaultSpeed
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.speedCurrent,
            partyAstralEffectModel.minSpeed,
            partyAstralEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = "$valueToPercentageInRange"


        partyAstralEffectModel.zoomCurrent = partyAstralEffectModel.defaultZoom
        val zoomCurrentToPer = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.zoomCurrent,
            partyAstralEffectModel.minZoom,
            partyAstralEffectModel.maxZoom
        )
        seekBarRange?.progress = zoomCurrentToPer
        txtPercentRange?.text = "$zoomCurrentToPer"

        playPreview(this)
    }


}
