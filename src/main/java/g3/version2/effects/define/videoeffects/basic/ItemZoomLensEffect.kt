/*
 * Renders a zoom-lens effect: on each frame the source bitmap is scaled about the canvas center,
 * growing from 1x to a peak set by a seek bar and then shrinking back to 1x. init inflates the
 * adjust panel and either restores the model from the item's saved JSON or seeds it from a default
 * percentage. The seek bar listener methods update the model and drive the preview, and
 * makeJsonObjectDataOfItem serializes the model for saving. newItem builds a fresh instance, runs
 * its init, and registers it with both the effect controller and the timeline. init must run
 * before onDraw, because it assigns the lateinit interpolator that onDraw reads.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicZoomLensEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemZoomLensEffect(mainEditorActivity: MainEditorActivity,
                         controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Scale factor computed in onDraw for the current frame; it is overwritten on every call.
     */
    private var scale = 0f
    private lateinit var easingInterpolator: EasingInterpolator
    private var basicZoomLensEffectModel = BasicZoomLensEffectModel()

    /**
     * The seek bar percentage maps onto the span from minRange to maxRange; init sets both bounds
     * again before using them.
     */
    private var maxRange = 100f
    private var minRange = 0f
    /**
     * Starts at 0 but is set to 25 in init; onReset returns the seek bar to this value.
     */
    private var defaultRangePercent = 0
    private var percentCurrentRange = defaultRangePercent
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null

    private fun findId() {
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)

    }

    override fun init() {
        tag = "ItemZoomLensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_zoom_lens)
        itemEffectData.typeDefineEffect = TypeBasicEffect.ZOOM_LENS.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Saved JSON is parsed only when present; otherwise the model keeps its
        // default-constructed values until the else branch below seeds it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem",  itemEffectData.jsonObjectDataOfItem)
            basicZoomLensEffectModel =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem,
                                                 BasicZoomLensEffectModel::class.java)
        }
        // findId must follow this inflate, since both lookups search viewAdjust.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_zoom_lens, null)
        findId()
        maxRange = 100f
        minRange = 0f
        defaultRangePercent = 25
        percentCurrentRange = defaultRangePercent

        seekBarRange?.setOnSeekBarChangeListener(this)
        // For a restored item the seek bar position is derived from the saved mRange, while a new
        // item writes the default percentage into the model so the first draw has a range.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val rangePercent =
                AppUtil.valueToPercentageInRange(basicZoomLensEffectModel.mRange,  minRange, maxRange)
            seekBarRange?.progress = rangePercent
            txtPercentRange?.text = rangePercent.toString()

        } else {

            basicZoomLensEffectModel.mRange =
                AppUtil.percentageToValueInRange(percentCurrentRange,  minRange, maxRange, false)

            seekBarRange?.progress = percentCurrentRange
            txtPercentRange?.text = percentCurrentRange.toString()

        }

    }


    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicZoomLensEffectModel)
    }

    /**
     * The receiver only acts as a factory; all setup and registration happen on the clone.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {


        val clone = ItemZoomLensEffect(mainEditorActivity, controllerVideoEffects)

        // A passed itemEffectData (for example, one reloaded from a saved project) replaces the
        // clone's own data before init, so init reads its JSON.
        if (itemEffectData != null) {
            clone.itemEffectData = itemEffectData

        }
        clone.init()

        // Items restored from cache skip replacing the previous preview effect and do not become
        // the preview key.
        if (!clone.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = (clone.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(clone)

        // The first callback copies the frame span chosen on the timeline into the item and tells
        // the controller; the second runs after the add and previews only fresh items.
        managerCustomViewItemInTimeLine.addItemEffect(clone,
                                                      { startIndexFrame: Int, endIndexFrame: Int ->

                                                          clone.itemEffectData.startIndexFrame = startIndexFrame
                                                          clone.itemEffectData.endIndexFrame = endIndexFrame
                                                          controllerVideoEffects.updateIndexFrameForItem(
                                                              clone)
                                                      },
                                                      {
                                                          if (!clone.itemEffectData.isReloadFromCache) {
                                                              playPreview(clone)
                                                          }
                                                          onAddSuccess()

                                                      })


    }


    override fun onDraw(resource: Bitmap,
                        canvasDraw: Canvas,
                        canvasEffect: Canvas,
                        indexFrame: Int,
                        paint: Paint) {


        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        val effectMatrix = Matrix()
        val centerWidth = canvasDraw.width / 2f
        val centerHeight = canvasDraw.height / 2f
        // Drawing uses a mutable copy of the frame, not the passed resource itself.
        val bitmapTemp = resource.copy(resource.config, true)

        // Example: with start 0 and end 100, timeShow is 80. Frames 0..80 take the first branch,
        // and frames 81..100 take the second branch, whose range starts at 80.
        val timeShow = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .8f
        // The peak scale is never below 1.5x: mRange 0 gives 1.5 and mRange 25 gives 1.75. With
        // mRange in 0..100 the peak falls between 1.5 and 2.5.
        val endScale = basicZoomLensEffectModel.mRange / 100f + 1.5f

        // Zoom in during the first 80% of the item, then zoom back out to 1x
        scale = if (indexFrame in itemEffectData.startIndexFrame..(itemEffectData.startIndexFrame
                + timeShow).toInt()) {

            BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                                                         itemEffectData.startIndexFrame,
                                                         (itemEffectData.startIndexFrame + timeShow).toInt(),
                                                         1f,
                                                         endScale,
                                                         easingInterpolator)
        } else {
            // The reverse leg swaps the from and to values, so the scale eases from endScale back
            // to 1 by endIndexFrame.
            BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                                                         (itemEffectData.startIndexFrame + timeShow).toInt(),
                                                         itemEffectData.endIndexFrame,
                                                         endScale,
                                                         1f,
                                                         easingInterpolator)

        }


        // Passing the canvas center as the pivot keeps that point fixed while everything else
        // scales away from it.
        effectMatrix.setScale(scale,
                              scale,
                              centerWidth,
                              centerHeight)
        canvasDraw.drawBitmap(bitmapTemp, effectMatrix, paint)



    }

    /**
     * Any progress change, user-driven or not, also calls removeItemEffectLast. Only changes on
     * seekBarRange update the label and mRange.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        if (seekBar == seekBarRange) {
            txtPercentRange?.text = progress.toString()
            basicZoomLensEffectModel.mRange =
                AppUtil.percentageToValueInRange(progress, minRange, maxRange, false)

        }
        removeItemEffectLast()
    }

    /**
     * Setting progress fires onProgressChanged, which writes the default range back into the model
     * before the preview plays.
     */
    override fun onReset() {
        super.onReset()

        seekBarRange?.progress = percentCurrentRange
        playPreview(this)
    }

    /**
     * The preview pauses while the thumb is dragged and plays again on release with the latest
     * mRange.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        val name: String = this.javaClass.simpleName
        mainEditorActivity.pausePreview(null, name)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


}
