/*
 * Applies a GPUImage bulge distortion to the clip frame under the effect and offers a seek bar
 * that sets its strength. init restores the saved model from JSON, inflates the adjust view, syncs
 * the seek bar and creates the GPU objects, and it must run before onDraw because the render step
 * needs gpuImage. onDraw caches the filtered bitmap and reuses it for later frames of the same
 * clip, until the clip changes or the seek bar moves. newItem builds a fresh instance, registers
 * it with the controller and the timeline, and previews it unless it was reloaded from cache.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFisheyeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter

class ItemFisheyeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the distortion range and current value; makeJsonObjectDataOfItem serializes it and
     * init reads it back.
     */
    private var basicFisheyeEffectModel = BasicFisheyeEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    private var gpuImage: GPUImage? = null
    private var gpuImageBulgeDistortionFilter: GPUImageBulgeDistortionFilter? = null
    // Filtered frame, rebuilt when the clip or the distortion changes
    private var resourceRefractionFilter: Bitmap? = null
    /**
     * The clip that the cached bitmap was rendered for, compared by onDraw to detect a clip
     * change.
     */
    var itemPhotoLast: ItemPhoto? = null
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Sets the radius and scale on the shared filter, loads the bitmap, renders it and returns the
     * result. onDraw passes only scale, so the radius stays at 1.
     */
    private fun getBitmapImageSphereRefractionFilter(
        bitmap: Bitmap,
        radius: Float = 1f,
        scale: Float = 1f
    ): Bitmap {
        if (gpuImageBulgeDistortionFilter != null) {
            gpuImageBulgeDistortionFilter!!.setRadius(radius)
        }
        if (gpuImageBulgeDistortionFilter != null) {
            gpuImageBulgeDistortionFilter!!.setScale(scale)
        }
        if (gpuImage != null) {
            gpuImage!!.setImage(bitmap)
        }
        if (gpuImage != null) {
            gpuImage!!.setFilter(gpuImageBulgeDistortionFilter)
        }
        if (gpuImage != null) {
            gpuImage!!.requestRender()
        }
        // Throws if initGpu has not run yet, because gpuImage is still null.
        return gpuImage!!.getBitmapWithFilterApplied()
    }

    private fun initGpu(mainEditorActivity: MainEditorActivity) {
        gpuImage = GPUImage(mainEditorActivity)
        gpuImageBulgeDistortionFilter = GPUImageBulgeDistortionFilter()
    }

    override fun init() {
        tag = "ItemVerticalOpenEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_fish_eyes)
        itemEffectData.typeDefineEffect = TypeBasicEffect.FISHEYE.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.draw = true
        // Saved data replaces the default model only when some is present; otherwise the model's
        // own defaults are kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            basicFisheyeEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, BasicFisheyeEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_basic, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)
        // Converts the stored distortion into a percentage of the min to max range, so the seek
        // bar and the label start at the saved strength.
        val uniformRangeFromValue =
            AppUtil.valueToPercentageInRange(
                basicFisheyeEffectModel.currentDistort,
                basicFisheyeEffectModel.minDistort,
                basicFisheyeEffectModel.maxDistort
            )
        if (txtPercent != null) {
            txtPercent!!.text = uniformRangeFromValue.toString() + ""
        }
        if (seekBar != null) {
            seekBar!!.progress = uniformRangeFromValue
        }
        initGpu(mainEditorActivity)
    }

    /**
     * Counterpart of the fromJson call in init: the returned string is what init decodes on
     * reload.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFisheyeEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built instead of reusing this one. Data passed in replaces the default
        // before init, so init reads its JSON.
        val videoEffect = ItemFisheyeEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            videoEffect.itemEffectData = itemEffectData
        }
        videoEffect.init()
        // Only a fresh addition removes the previous effect and becomes the preview key, while a
        // cache reload keeps the existing state.
        if (!videoEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(videoEffect.itemEffectData.keyInHasMap)
        }
        val finalItemTimeline: BaseItemEffect = videoEffect
        controllerVideoEffects.addItemEffect(finalItemTimeline)
        // The first callback stores a new frame range and tells the controller. The second runs
        // once the item is added and previews it unless it was reloaded.
        managerCustomViewItemInTimeLine.addItemEffect(
            finalItemTimeline,
            { start, end ->
                videoEffect.itemEffectData.startIndexFrame = start
                videoEffect.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(finalItemTimeline)
            }, {
                if (!videoEffect.itemEffectData.isReloadFromCache) {
                    playPreview(finalItemTimeline)
                }
                onAddSuccess()
            })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Draws nothing when no clip covers this frame index.
        val itemClip = mainEditorActivity.customViewMain.managerPhotos
            ?.controllerPhotos?.getItemClipByIndexFrame(indexFrame) ?: return
        // A different clip makes the cached bitmap stale, so it is dropped here.
        if (itemPhotoLast != itemClip) {
            itemPhotoLast = itemClip
            resourceRefractionFilter = null
        }
        // Renders through the GPU only when nothing is cached. Otherwise the earlier result is
        // drawn as is.
        resourceRefractionFilter = resourceRefractionFilter
            ?: getBitmapImageSphereRefractionFilter(
                resource,
                scale = basicFisheyeEffectModel.currentDistort
            )
        // The canvas is filled with black and the filtered bitmap is drawn at the origin.
        canvasDraw.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(resourceRefractionFilter!!, 0f, 0f, paint)
    }

    /**
     * Maps the percentage back to a distortion value. Programmatic progress changes in init and
     * onReset also arrive here when the value differs.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val value = AppUtil.percentageToValueInRange(
            progress,
            basicFisheyeEffectModel.minDistort,
            basicFisheyeEffectModel.maxDistort,
            false
        )
        basicFisheyeEffectModel.currentDistort = value
        if (txtPercent != null) {
            txtPercent!!.text = progress.toString() + ""
        }
        // Clearing the cache forces the next onDraw to re-render with the new scale.
        resourceRefractionFilter = null
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * The preview plays once, when the drag ends, rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Moves the seek bar to the default distortion's percentage. The resulting onProgressChanged
     * writes the model and clears the cache before the preview plays.
     */
    override fun onReset() {
        super.onReset()
        val uniformRangeDistortDefault = AppUtil.valueToPercentageInRange(
            basicFisheyeEffectModel.distortDefault,
            basicFisheyeEffectModel.minDistort,
            basicFisheyeEffectModel.maxDistort
        )
        if (txtPercent != null) {
            txtPercent!!.text = uniformRangeDistortDefault.toString() + ""
        }
        if (seekBar != null) {
            seekBar!!.progress = uniformRangeDistortDefault
        }
        playPreview(this)
    }
}
