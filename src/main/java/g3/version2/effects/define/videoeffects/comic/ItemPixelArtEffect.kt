/*
 * Renders a pixelated, comic-style version of each video frame, with a seek bar that sets the
 * pixel size. init restores the saved model from JSON, builds the adjust view, syncs the seek bar
 * to the model and creates the GPUImage renderer, so it must run before onDraw. Seek bar drags
 * write the speed into the model, and releasing the thumb replays the preview. onDraw reads that
 * model on every frame, configures the shared filter, renders through GPUImage and paints the
 * result. makeJsonObjectDataOfItem serializes the same model for saving.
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
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicPixelArtEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter

class ItemPixelArtEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Created in init; while it is null, setFilterToBitmap returns null and onDraw draws no
     * filtered bitmap.
     */
    private var mGpuImage: GPUImage? = null
    /**
     * Holds the current speed and its range; init replaces it with the deserialized copy when
     * saved data exists, and this is the object that gets saved.
     */
    private var comicPixelArtEffectModel: ComicPixelArtEffectModel = ComicPixelArtEffectModel()
    /**
     * A single filter instance is reused for every frame, and onDraw overwrites its pixel value
     * each time.
     */
    var mGPUImagePixelationFilter: GPUImagePixelationFilter = GPUImagePixelationFilter()
    var easingInterpolator: EasingInterpolator? = null

    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_pixel_art)
        itemEffectData.typeDefineEffect = TypeComicEffect.PIXEL_ART.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // An empty JSON string means a new item, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            comicPixelArtEffectModel = ManagerData.buildGson().fromJson(json, ComicPixelArtEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // The seek bar and its label show speedCurrent as a percentage of the minSpeed..maxSpeed
        // range, not the raw speed.
        val progress = AppUtil.valueToPercentageInRange(comicPixelArtEffectModel.speedCurrent, comicPixelArtEffectModel.minSpeed, comicPixelArtEffectModel.maxSpeed)
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

        mGpuImage = GPUImage(mainEditorActivity)
    }

    /**
     * A fresh instance is built, and any passed data replaces its default itemEffectData before
     * init, so init reads the saved JSON from it.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemPixelArtEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Only new items replace the last effect and become the preview key; items reloaded from
        // cache skip this and the preview.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first lambda keeps the frame range in sync whenever the timeline item's bounds
        // change, and the trailing lambda runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndex, endIndex ->
            itemEffect.itemEffectData.startIndexFrame = startIndex
            itemEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        }
    }

    override fun onReset() {
        super.onReset()

        // Only the speed is restored here; the seek bar and label are then re-derived from it so
        // the UI matches the model.
        comicPixelArtEffectModel.speedCurrent = comicPixelArtEffectModel.defaultSpeed
        val progress = AppUtil.valueToPercentageInRange(comicPixelArtEffectModel.speedCurrent, comicPixelArtEffectModel.minSpeed, comicPixelArtEffectModel.maxSpeed)
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicPixelArtEffectModel)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // An exception anywhere in rendering skips the filtered draw for this frame instead of
        // propagating out of onDraw.
        try {
            val start = System.currentTimeMillis()
            paint.reset()

            // Pixel size grows with the chosen speed, offset by the model's minimum
            val speed = comicPixelArtEffectModel.speedCurrent + comicPixelArtEffectModel.defaultMinSpeed
            // For example, a speedCurrent of 5 with a defaultMinSpeed of 1 sets a pixel value of
            // 6.
            mGPUImagePixelationFilter.setPixel(speed)
            val bm2 = setFilterToBitmap(resource)
            if (bm2 != null) {
                // The bitmap is drawn with paintTmp, not the paint that was just reset.
                canvasDraw.drawBitmap(bm2, 0f, 0f, paintTmp)
            }
            val end = System.currentTimeMillis()
            Log.e("TAG", "time draw " + (end - start))
        } catch (exception: Exception) {
        }

    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Only user drags update the model, so the progress values set in init and onReset are not
        // fed back through the conversion.
        if (isUser) {
            when (seekBar) {
                seekBarSpeed -> {
                    comicPixelArtEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, comicPixelArtEffectModel.minSpeed, comicPixelArtEffectModel.maxSpeed, true)
                    txtPercentSpeed?.text = progressParam.toString()
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview replays once when the drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * The image and the filter must both be set before bitmapWithFilterApplied is read.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImagePixelationFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }
}
