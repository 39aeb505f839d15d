/*
 * Defines a flash effect that tints the whole frame with a chosen color, using an alpha taken from
 * a path point that is recomputed within a repeating cycle of frames. Speed and color live in a
 * PartyWhiteFlashEffectModel, restored from JSON in init and saved by makeJsonObjectDataOfItem.
 * init also inflates an adjust panel whose speed slider and color slider write into that model. A
 * speed change is previewed when the user lets go of the slider; a color change is previewed at
 * once. newItem builds, initializes and registers a new instance with the controller and timeline,
 * and onReset restores the default speed and white.
 */
package g3.version2.effects.define.videoeffects.party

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
import g3.version2.effects.define.videoeffects.party.model.PartyWhiteFlashEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemWhiteFlashEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {



    /**
     * Linear easing passed to getValueByRangeFrame in onDraw to place the frame within the current
     * cycle.
     */
    var easingInterpolator: EasingInterpolator? = null

    // UI
    private var seekBar: SeekBar? = null
    /**
     * Kept in step with the slider in init, onProgressChanged and onReset.
     */
    private var txtPercent: TextView? = null

    /**
     * Holds speedCurrent, the speed range, the defaults and the color; this object is what gets
     * saved as the item's JSON.
     */
    private var partyWhiteFlashEffectModel: PartyWhiteFlashEffectModel = PartyWhiteFlashEffectModel()

    // UI
    private var seekBarColor: CustomSeekBar? = null

    override fun init() {

        tag = "ItemWhiteFlashEffect"

        itemEffectData.title = mainEditorActivity.getString(R.string.party_white_flash)
        itemEffectData.typeDefineEffect = TypePartyEffect.WHITE_FLASH.toString()

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyWhiteFlashEffectModel =
                ManagerData.buildGson()
                    .fromJson(
                         itemEffectData.jsonObjectDataOfItem,
                        PartyWhiteFlashEffectModel::class.java
                    )

        }


        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_white_flash,
            null
        )
        seekBar = viewAdjust?.findViewById<SeekBar>(R.id.seekBar)
        txtPercent = viewAdjust?.findViewById<TextView>(R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)
        // init UI

        // progress default
        val progress = AppUtil.valueToPercentageInRange(
            partyWhiteFlashEffectModel.speedCurrent,
            partyWhiteFlashEffectModel.min,
            partyWhiteFlashEffectModel.max
        )

        // Setting progress from code reaches onProgressChanged with isUser false, so speedCurrent
        // is not rewritten here.
        seekBar?.progress = progress

        // the displayed percent is the inverse of the progress
        txtPercent?.text = (100 - progress).toString()

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A color change updates the model and previews at once, unlike speed, which waits for
        // onStopTrackingTouch.
        seekBarColor?.setOnColorChangeListener {
            partyWhiteFlashEffectModel.color = it
            playPreview(this)
        }

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyWhiteFlashEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemWhiteFlashEffect(
            mainEditorActivity,
            controllerVideoEffects
        )


        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }


        itemEffect.init()

        // A cached reload skips taking the preview slot and, in the timeline callback below, skips
        // playing the preview.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            this.removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }


        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startFrame, endFrame ->
            itemEffect.itemEffectData.startIndexFrame = startFrame
            itemEffect.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)

        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }

            onAddSuccess()

        }


    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)



        paint.reset()

        // The cycle length in frames is the model speed plus defaultMinSpeed, truncated to Int.
        val currentSpeed = (partyWhiteFlashEffectModel.speedCurrent +  partyWhiteFlashEffectModel.defaultMinSpeed).toInt()

        // Integer division counts whole cycles since the item's start, and startFrame is where the
        // current cycle began. With startIndexFrame 10, a cycle of 20 and indexFrame 47, delta is
        // 1 and startFrame is 30, so the range passed below is 30 to 50.
        val delta = (indexFrame - itemEffectData.startIndexFrame) / currentSpeed
        val startFrame = itemEffectData.startIndexFrame + delta * currentSpeed

        // A straight path from (50, 50) to (150, 150); only the x of the point returned for this
        // frame is used.
        val path1 = Path()
        path1.moveTo(50f, 50f)
        path1.lineTo(150f, 150f)
        path1.close()

        val p = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startFrame,
            startFrame + currentSpeed,
            path1,
            easingInterpolator
        )

        val r: Int = Color.red(partyWhiteFlashEffectModel.color)
        val g: Int = Color.green(partyWhiteFlashEffectModel.color)
        val b: Int = Color.blue(partyWhiteFlashEffectModel.color)

        // The x value, truncated, becomes the alpha of the model color, which fills the whole
        // output canvas in OVERLAY mode; because startFrame moves forward each cycle, the tint
        // repeats every cycle.
        canvasDraw.drawColor(Color.argb(p.x.toInt(), r, g, b), PorterDuff.Mode.OVERLAY)

    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        // Only user drags change speedCurrent: the slider percentage is mapped back into the min
        // to max range, and the preview waits until the drag ends.
        if (isUser) {
            //speed != progress
            val speed = AppUtil.percentageToValueInRange(
                progressParam,
                partyWhiteFlashEffectModel.min,
                partyWhiteFlashEffectModel.max,
                true
            )
            partyWhiteFlashEffectModel.speedCurrent = speed
            txtPercent?.text = (100 - progressParam).toString()
        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onReset() {

        super.onReset()
        // Reset returns speed to defaultSpeed and color to white, moves the slider and label to
        // match the new speed, then replays the preview.
        partyWhiteFlashEffectModel.speedCurrent = partyWhiteFlashEffectModel.defaultSpeed
        val speed = AppUtil.valueToPercentageInRange(
            partyWhiteFlashEffectModel.speedCurrent,
            partyWhiteFlashEffectModel.min,
            partyWhiteFlashEffectModel.max
        )
        seekBar?.progress = speed
        txtPercent?.text = (100 - speed).toString()

        partyWhiteFlashEffectModel.color = Color.WHITE
        playPreview(this)
    }
}
