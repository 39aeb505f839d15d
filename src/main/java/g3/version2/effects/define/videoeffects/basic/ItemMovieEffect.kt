/*
 * Draws a solid bar across the top and another across the bottom of each frame, using a color and
 * bar height kept in a persisted model. init restores that model from the item's saved JSON,
 * builds the adjust panel and wires its color picker and height slider to the model.
 * makeJsonObjectDataOfItem writes the same model back, so settings round-trip through
 * itemEffectData. The slider and color callbacks change the shared model that onDraw reads, and
 * letting go of the slider replays the preview. newItem is the factory path that builds, registers
 * and places a fresh instance on the timeline.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicMovieEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemMovieEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the bar color and height and starts with the model's defaults. init replaces it with
     * the parsed object when saved JSON is present.
     */
    private var basicMovieEffectModel = BasicMovieEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null

    private var seekBarColor: CustomSeekBar? = null
    var easingInterpolator: EasingInterpolator? = null
    override fun init() {
        setTag("ItemCinemaEffect")
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_movie)
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.MOVIE.toString())
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            basicMovieEffectModel = ManagerData.buildGson().fromJson(jsonObjectDataOfItem, BasicMovieEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_movie, null)

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                basicMovieEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
            }
        })

        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        // The listener is attached before the progress is set. Setting progress below can
        // therefore run onProgressChanged, which rewrites heightCurrent from the percentage.
        // txtPercent is still null at that moment, so the label is filled in explicitly
        // afterwards.
        seekBar?.setOnSeekBarChangeListener(this)

        // Turns the stored height into 0..100 slider units relative to MIN..MAX. onProgressChanged
        // does the reverse mapping.
        val percent: Int = AppUtil.valueToPercentageInRange(basicMovieEffectModel.heightCurrent, basicMovieEffectModel.MIN, basicMovieEffectModel.MAX)
        seekBar?.progress = percent
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        txtPercent?.setText(percent.toString())
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicMovieEffectModel)
    }

    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        // Builds a separate instance rather than reusing this one. Supplied data replaces the new
        // item's default data before init, so init reads that data's JSON and settings.
        val itemEffect = ItemMovieEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        //Nếu không phải là reload từ cache thì xóa effect cuối và đặt keyEffectPreview
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first lambda keeps the item's frame range in step with the start and end frames the
        // timeline reports. The trailing block runs after placement: it previews only freshly
        // added items, then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startFrame, endFrame ->
            itemEffect.itemEffectData.setStartIndexFrame(startFrame)
            itemEffect.itemEffectData.setEndIndexFrame(endFrame)
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        Log.d(getTag(), "onDraw");
        paint.reset()
        paint.color = basicMovieEffectModel.color

        // Treats heightCurrent as a percentage of canvas height. For a 1080-pixel-tall canvas and
        // a heightCurrent of 10, each bar is 108 pixels tall.
        val height = canvasDraw.height.div(100f).times(basicMovieEffectModel.heightCurrent)
        val rectTop = RectF(0f, 0f, canvasDraw.width.toFloat(), height)
        // The bottom bar runs from canvas height minus bar height down to the canvas height; with
        // the numbers above, 972 to 1080. Both bars are painted straight onto canvasDraw, over
        // whatever it already holds.
        val rectBottom = RectF(0f, canvasDraw.height - height, canvasDraw.width.toFloat(), height + (canvasDraw.height - height))

        canvasDraw.drawRect(rectTop, paint)
        canvasDraw.drawRect(rectBottom, paint)
    }


    /**
     * Runs for user drags and programmatic changes alike, since isUser is ignored, and converts
     * the percentage back into MIN..MAX. It asks for no redraw; the preview restarts when the drag
     * ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        //0. convert progressParam to value in range
        basicMovieEffectModel.heightCurrent =  AppUtil.percentageToValueInRange(progressParam, basicMovieEffectModel.MIN, basicMovieEffectModel.MAX, false)
        //1. set progress to text percent
        txtPercent?.text = progressParam.toString() + ""
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Replays the preview with the latest height only once the drag is released.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        //Khi dừng lại thì sẽ start lại
        playPreview(this)
    }


}
