/*
 * Draws a party-style color tint over each video frame and lets the user tune its speed and
 * strength with two seek bars. init restores the saved PartyColorful2Model from the item's JSON,
 * or keeps a default model, and then sets both bars from it. makeJsonObjectDataOfItem writes the
 * same model back to JSON. onDraw uses the model's speed to split the timeline into repeating
 * windows of frames and picks one of four model colors by where the frame falls in its window. Bar
 * changes update the model, and a preview plays when a drag ends or on reset.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyColorful2Model
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemColorful2Effect(mainEditorActivity: MainEditorActivity,
                          controllerEffects: ControllerEffects)
    : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects)
        , SeekBar.OnSeekBarChangeListener {
    /**
     * Linear easing, created in init and used by onDraw, which force-unwraps it, so init must run
     * before the first draw.
     */
    var easingInterpolator: EasingInterpolator? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null

    /**
     * Holds the speed, filter and four colors that are read by onDraw and saved by
     * makeJsonObjectDataOfItem; replaced in init when saved JSON exists.
     */
    private var partyColorfulModel: PartyColorful2Model = PartyColorful2Model()
    override fun init() {
        val title: String = mainEditorActivity.getString(R.string.party_colorful_2)
        itemEffectData.setTitle(title)
        itemEffectData.setTypeDefineEffect(TypePartyEffect.COLORFUL_2.toString())
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // An empty JSON string means a fresh item, so the default model is kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json: String = itemEffectData.jsonObjectDataOfItem
            partyColorfulModel = ManagerData.buildGson().fromJson(json, PartyColorful2Model::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The bar shows the model value as its position between the model's min and max speed, and
        // the label shows the same number.
        val speedPercent: Int = AppUtil.valueToPercentageInRange(partyColorfulModel.getSpeedCurrent(),
                partyColorfulModel.getMinSpeed(), partyColorfulModel.getMaxSpeed())
        seekBarSpeed?.progress = speedPercent
        txtPercentSpeed?.text = "${speedPercent}"

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val filterPercent: Int = AppUtil.valueToPercentageInRange(partyColorfulModel.getFilterCurrent(),
                partyColorfulModel.getMinFilter(), partyColorfulModel.getMaxFilter())
        seekBarFilter?.progress = filterPercent
        txtPercentFilter?.text = "${filterPercent}"
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyColorfulModel)
    }

    /**
     * Builds a fresh instance instead of reusing this one, so each added effect has its own model
     * and bars. It adopts any passed data before init, so init can read the saved JSON.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val item = ItemColorful2Effect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = it
        }
        item.init()
        // Only a newly added effect replaces the last added effect and becomes the preview key;
        // items reloaded from cache keep the current state.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        (item as BaseItemEffect).let {
            controllerVideoEffects.addItemEffect(it)
            // The first callback copies the frame range the timeline assigns into the item data
            // and pushes it to the controller. The second runs once the add is done: it previews
            // new items only, then reports success.
            managerCustomViewItemInTimeLine.addItemEffect(it, { indexStart, indexEnd ->
                item.itemEffectData.startIndexFrame = indexStart
                item.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(it)

            }, {
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(it)
                }
                onAddSuccess.invoke()
            })
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
                        indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        // The window length in frames is four times the speed value plus the default minimum,
        // truncated to Int. For example, speed 2 plus minimum 1 gives 3, so the window is 12
        // frames.
        val frameInSpeedValue: Int = (partyColorfulModel.getSpeedCurrent() + partyColorfulModel.getDefaultMinSpeed()).toInt()
        val distanceInCurrentFrame: Int = 4 * frameInSpeedValue
        // Integer division finds which window the frame is in, counted from the item's start. With
        // start 10, frame 31 and window 12: 21 / 12 = 1, so the window runs from 22 to 34.
        val currentFrame: Int = (indexFrame - itemEffectData.startIndexFrame) / distanceInCurrentFrame
        val minValueFrame: Int = itemEffectData.startIndexFrame + (currentFrame * distanceInCurrentFrame)
        val maxValueFrame: Int = minValueFrame + distanceInCurrentFrame
        // A diagonal path from (0,0) to (window,window), whose x is read below to measure progress
        // through the current window.
        val path = Path()
        path.moveTo(0f, 0f)
        path.lineTo(distanceInCurrentFrame.toFloat(), distanceInCurrentFrame.toFloat())
        val pointStep: PointF? = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, minValueFrame, maxValueFrame, path, easingInterpolator!!)
        val color: Int
        when {
            // The x of the point is compared with quarters of the window, so the four colors take
            // turns in order within each window and start again with color 1 in the next.
            pointStep!!.x <= 0.25 * distanceInCurrentFrame -> {
                color = partyColorfulModel.getColor1()
            }
            pointStep.x > 0.25 * distanceInCurrentFrame && pointStep.x <= 0.5 * distanceInCurrentFrame -> {
                color = partyColorfulModel.getColor2()
            }
            pointStep.x > 0.5 * distanceInCurrentFrame && pointStep.x <= 0.75 * distanceInCurrentFrame -> {
                color = partyColorfulModel.getColor3()
            }
            else -> {
                color = partyColorfulModel.getColor4()
            }
        }
        val r: Int = Color.red(color)
        val g: Int = Color.green(color)
        val b: Int = Color.blue(color)
        // The filter value is used directly as the tint's alpha, so it sets how strongly the tint
        // darkens the frame.
        val alpha: Int = partyColorfulModel.getFilterCurrent().toInt()
        // DARKEN keeps the darker of the tint and the frame for each pixel, weighted by alpha, so
        // light areas take the color and dark areas stay dark.
        canvasDraw.drawColor(Color.argb(alpha, r, g, b), PorterDuff.Mode.DARKEN)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Only user drags change the model. Progress set in code by init and onReset does not feed
        // back.
        if (isUser) {
            if (seekBar == seekBarSpeed) {
                // Turns the bar position back into a model value in the min to max range.
                val speedValue: Float = AppUtil.percentageToValueInRange(progressParam, partyColorfulModel.getMinSpeed(), partyColorfulModel.getMaxSpeed(), true)
                partyColorfulModel.setSpeedCurrent(speedValue)
                txtPercentSpeed?.text = "$progressParam"
            } else if (seekBar == seekBarFilter) {
                val filterValue: Float = AppUtil.percentageToValueInRange(progressParam, partyColorfulModel.getMinFilter(), partyColorfulModel.getMaxFilter(), true)
                partyColorfulModel.setFilterCurrent(filterValue)
                txtPercentFilter?.text = "$progressParam"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview plays once when a drag ends rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Returns speed and filter to their defaults, moves both bars and labels to match, and plays
     * the preview with the restored look.
     */
    override fun onReset() {
        super.onReset()
        partyColorfulModel.setSpeedCurrent(partyColorfulModel.getDefaultSpeed())
        val speedPercent: Int = AppUtil.valueToPercentageInRange(partyColorfulModel.getSpeedCurrent(),
                partyColorfulModel.getMinSpeed(), partyColorfulModel.getMaxSpeed())
        seekBarSpeed?.progress = speedPercent
        txtPercentSpeed?.text = "${speedPercent}"

        partyColorfulModel.setFilterCurrent(partyColorfulModel.getDefaultFilter())
        val filterPercent: Int = AppUtil.valueToPercentageInRange(partyColorfulModel.getFilterCurrent(),
                partyColorfulModel.getMinFilter(), partyColorfulModel.getMaxFilter())
        seekBarFilter?.progress = filterPercent
        txtPercentFilter?.text = "${filterPercent}"
        playPreview(this)
    }
}
