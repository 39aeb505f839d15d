/*
 * Draws two bars of one colour across the top and bottom of each frame in the effect's range, and
 * their height eases in from zero up to a percentage of the canvas height. The percentage and
 * colour are held in basicCinemaEffectModel, which init restores from the item's saved JSON and
 * makeJsonObjectDataOfItem writes back. Two seek bars in the inflated adjust view edit that model.
 * init must run before onDraw or any UI callback, because it creates the easing interpolator and
 * the views.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicCinemaEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemCinemaEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the bar height percentage and the colour. init replaces it with a deserialized copy
     * when saved data exists.
     */
    private var basicCinemaEffectModel = BasicCinemaEffectModel()
    /**
     * Assigned only in init, so calling onDraw before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var easingInterpolator: EasingInterpolator
    private var seekBar: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null


    private var txtPercent: TextView? = null

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.basic_cinema))
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.CINEMA.toString())
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.setDraw(true)

        // Only a non-empty saved string is parsed, so otherwise the model keeps its default
        // values. The `!!` throws if the string is null.
        if (itemEffectData?.jsonObjectDataOfItem!!.length > 0) {
            basicCinemaEffectModel = ManagerData.buildGson().fromJson(itemEffectData.getJsonObjectDataOfItem(), BasicCinemaEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_cinema, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        // The listener is already attached, so a changed progress here also runs
        // onProgressChanged, which writes the value back into the model and the label.
        seekBar?.progress = basicCinemaEffectModel.heightCurrent


        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A colour change updates the model and redraws at once. The height bar, by contrast,
        // starts a preview only when the drag ends.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                basicCinemaEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
            }
        })

        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        txtPercent?.text = "${basicCinemaEffectModel.heightCurrent}"

    }


    /**
     * Stores the percentage on every step, including programmatic ones. Nothing is redrawn here,
     * and the new height shows when onStopTrackingTouch plays the preview.
     */
    override fun onProgressChanged(seekBarParam: SeekBar?, progressParam: Int, p2: Boolean) {
        basicCinemaEffectModel.heightCurrent = progressParam
        txtPercent?.text = progressParam.toString()
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {}

    override fun onStopTrackingTouch(p0: SeekBar?) {
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicCinemaEffectModel)
    }

    /**
     * Builds a fresh instance instead of reusing this one, and attaches the given saved data
     * before init so that init can restore from it. For an effect that is newly added and not
     * reloaded from cache, the previous last effect is removed and the new one becomes the preview
     * key.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        var itemEffect = ItemCinemaEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemEffect.setItemEffectData(it) }
        itemEffect.init()
        //remove effect Last
        if (!itemEffect.itemEffectData.isReloadFromCache()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData.getKeyInHasMap())
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback copies the timeline's start and end frames into the item data and
        // notifies the controller, so onDraw's frame range follows the timeline. The second
        // callback previews only a newly added effect, and it always calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { start, end ->
            itemEffect.itemEffectData.setStartIndexFrame(start)
            itemEffect.itemEffectData.setEndIndexFrame(end)
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache())
                playPreview(itemEffect)
            onAddSuccess()
        })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {

        Log.d(tag, "onDraw")

        // Clears any state left on the passed-in paint before only the colour is set.
        paint.reset()

        paint.setColor(basicCinemaEffectModel.color)


        // Bar height animates from 0 to the chosen percentage of the canvas height
        val h = BaseCalculatorAnimation.getValue(indexFrame, itemEffectData.startIndexFrame, itemEffectData.getTotalFrame(), 0f, canvasDraw.height.toFloat() / 100f * basicCinemaEffectModel.heightCurrent, easingInterpolator)

        val topRect = RectF(0f, 0f, canvasDraw.width.toFloat(), h)

        // Example: a canvas height of 1000 with heightCurrent 10 gives a target of 100. At h 40
        // the bottom bar spans 960 to 1060, so only its top 40 pixels are visible. The rest is
        // clipped below the canvas until h reaches 100 and the bar's bottom edge meets 1000.
        val s1 = canvasDraw.height - h
        val bottomRect = RectF(0f, canvasDraw.height - h, canvasDraw.width.toFloat(), canvasDraw.height.toFloat() / 100f * basicCinemaEffectModel.heightCurrent + s1)

        canvasDraw.drawRect(topRect, paint)
        canvasDraw.drawRect(bottomRect, paint)
    }
}
