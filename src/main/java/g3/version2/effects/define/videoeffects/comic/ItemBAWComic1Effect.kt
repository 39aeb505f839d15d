/*
 * Gives each frame a comic look by running it through a GPUImage toon filter, with one slider
 * setting the filter's line size. init restores the saved model, inflates the adjust panel, syncs
 * the slider to the model and creates the GPUImage. On each frame, onDraw copies the model value
 * into the filter, renders the frame and draws the result. Releasing the slider or resetting
 * replays the preview, and newItem registers a new instance with the controller and timeline.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicBAWComic1EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter

class ItemBAWComic1Effect(
        mainEditorActivity: MainEditorActivity,
        controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
        mainEditorActivity,
        controllerEffects
), SeekBar.OnSeekBarChangeListener {

    var easingInterpolator: EasingInterpolator? = null

    /**
     * Rebuilt in init from saved JSON. Its speedCurrent is both the filter's line size and the
     * value the slider shows.
     */
    private var comicBAWComic1EffectModel = ComicBAWComic1EffectModel()

    /**
     * Created at the end of init. Until then, setFilterToBitmap returns null and onDraw skips its
     * own drawing.
     */
    private var mGpuImage: GPUImage? = null

    /*--- View adjust ---*/
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    /**
     * Filter
     */
    var mGPUImageToonFilter: GPUImageToonFilter = GPUImageToonFilter()

    /**
     * Loads the frame into the shared GPUImage, attaches the reused toon filter and returns the
     * filtered copy. It returns null if init has not created the GPUImage yet.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImageToonFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_baw_comic_1)

        itemEffectData.typeDefineEffect = TypeComicEffect.BAW_COMIC_1.toString()

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            comicBAWComic1EffectModel = ManagerData.buildGson().fromJson(json, ComicBAWComic1EffectModel::class.java)
        }

        // The panel reuses the filter adjust layout, so the slider and label are found by that
        // layout's ids.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)

        seekBarSpeed?.setOnSeekBarChangeListener(this)//set listener
        // The listener is already attached, so setting progress here calls onProgressChanged with
        // fromUser false. The saved value is shown as a percentage of its min-to-max range.
        val percentSpeed = AppUtil.valueToPercentageInRange(comicBAWComic1EffectModel.speedCurrent, comicBAWComic1EffectModel.minSpeed, comicBAWComic1EffectModel.maxSpeed)
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()

        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun makeJsonObjectDataOfItem(): String {
        val json = ManagerData.buildGson().toJson(comicBAWComic1EffectModel)
        return json
    }

    override fun newItem(
            mainEditorActivity: MainEditorActivity,
            controllerVideoEffects: ControllerEffects,
            managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
            itemEffectData: ItemEffectData?,
            onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemBAWComic1Effect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            itemEffect.setItemEffectData(it)
        }
        itemEffect.init()

        // Fresh items, not those rebuilt from cache, call removeItemEffectLast and become the
        // preview panel's effect.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            //Show preview panel
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect as BaseItemEffect)

        // The frame-range callback copies the timeline's start and end frames into the item data
        // and lets the controller update. The other callback previews fresh items, then calls
        // onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect((itemEffect as BaseItemEffect), { startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame

            controllerVideoEffects.updateIndexFrameForItem(itemEffect)

        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Any exception while filtering or drawing is caught, leaving the frame with only the base
        // class drawing.
        try {
            val t0 = System.currentTimeMillis()
            paint.reset()

            // Set on every frame, so a slider change shows on the next draw.
            mGPUImageToonFilter.setLineSize(comicBAWComic1EffectModel.speedCurrent)
            var resultBitmap = setFilterToBitmap(resource)
            if (resultBitmap != null) {
                canvasDraw.drawBitmap(resultBitmap, 0f, 0f, paintTmp)
            }
            Log.e("TAG", "time draw " + (System.currentTimeMillis() - t0))
        } catch (e: Exception) {
        }
    }

    override fun onReset() {
        super.onReset()

        // Returns to the default, then resyncs the slider and label to its percentage before the
        // preview replays.
        comicBAWComic1EffectModel.speedCurrent = comicBAWComic1EffectModel.defaultSpeed
        val percentSpeed = AppUtil.valueToPercentageInRange(comicBAWComic1EffectModel.speedCurrent, comicBAWComic1EffectModel.minSpeed, comicBAWComic1EffectModel.maxSpeed)
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()

        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once when the drag ends, not on every progress step.
        playPreview(this)
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress changes made in code, as in init and onReset, arrive with fromUser false and
        // are ignored, so they never rewrite the model.
        if (fromUser) {
            when (seekBar) {
                seekBarSpeed -> {
                    // Maps the slider percentage back into the model's min-to-max range; the label
                    // keeps the raw percentage.
                    comicBAWComic1EffectModel.speedCurrent = AppUtil.percentageToValueInRange(progress, comicBAWComic1EffectModel.minSpeed, comicBAWComic1EffectModel.maxSpeed, true)

                    txtPercentSpeed?.text = progress.toString()
                }
            }
        }
    }
}
