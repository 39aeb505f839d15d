/*
 * Gives video frames a black-and-white comic look. Each frame goes onto a scratch canvas, a
 * bundled texture is overlaid on it, and the result is desaturated through GPUImage before it is
 * drawn to the output canvas. One intensity value, speedCurrent in the model, sets both the
 * texture's alpha and the saturation. A seek bar in the adjust panel edits it as a percentage of
 * the model's min to max range. The model is read from and written to the item's JSON string, and
 * init must run before onDraw because it creates the texture and the GPUImage instance.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicBAWComic2EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

class ItemBAWComic2Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect( mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    var easingInterpolator: EasingInterpolator? = null
    private var mBmTexture: Bitmap? = null
    private var mGpuImage: GPUImage? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var comicBAWComic2EffectModel: ComicBAWComic2EffectModel = ComicBAWComic2EffectModel()
    /**
     * One filter instance is reused for every frame, and onDraw sets its saturation each time
     * before it is applied.
     */
    val mGPUImageSaturationFilter = GPUImageSaturationFilter()
    /**
     * Loads the bitmap into the shared GPUImage, attaches the saturation filter and returns a
     * filtered copy; it returns null while mGpuImage is still null, so nothing is drawn.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImageSaturationFilter)
        return mGpuImage?.getBitmapWithFilterApplied()
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_baw_comic_2)
        itemEffectData.typeDefineEffect = TypeComicEffect.BAW_COMIC_2.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Saved JSON is parsed only when present, so a new item keeps the model's defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            comicBAWComic2EffectModel = ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem, ComicBAWComic2EffectModel::class.java
                )
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_filter,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The stored value is turned into a seek bar position within minSpeed to maxSpeed, and the
        // label shows the same number.
        val percentSpeed = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "" + (percentSpeed)
        mBmTexture= BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.texture1)
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicBAWComic2EffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess : () -> Unit
    ) {
        // A separate instance is built and registered; this object only runs the setup steps.
        val itemVideoEffect =
            ItemBAWComic2Effect(
                mainEditorActivity,
                controllerVideoEffects
            )

        // Supplied data replaces the new instance's data before init, so init reads that data's
        // saved JSON.
        if (itemEffectData != null) {
            itemVideoEffect.itemEffectData = itemEffectData
        }
        itemVideoEffect.init()
        // Only items not reloaded from cache remove the last item effect and become the preview
        // key; cached reloads skip both.
        if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemVideoEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(itemVideoEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemVideoEffect,
            { i: Int, j: Int ->
                itemVideoEffect.itemEffectData.startIndexFrame = i
                itemVideoEffect.itemEffectData.endIndexFrame = j
                controllerVideoEffects.updateIndexFrameForItem(itemVideoEffect)
            }) {
            // Only new items play a preview, but onAddSuccess runs in both cases.
            if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemVideoEffect)
            }
            onAddSuccess.invoke()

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
        // Any exception while drawing is caught and ignored, so that frame gets no effect output.
        try {
            System.currentTimeMillis()
            paint.reset()
            // With speedCurrent at 50, alpha is 127 and saturation is 0.5. At 100, alpha is 255
            // and saturation is 0, which is full grayscale. At 0, the texture is invisible and
            // colour is unchanged.
            val alpha =
                (2.55F * comicBAWComic2EffectModel.speedCurrent).toInt()
            mGPUImageSaturationFilter.setSaturation(
               (1 - comicBAWComic2EffectModel.speedCurrent * 0.01F)
            )

            // Clearing first keeps the previous frame's pixels from showing under the new one.
            canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            mBmTexture?.let {
                // The frame is drawn first so that the OVERLAY blend has a base to mix the texture
                // into.
                canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)
                // The texture is blended with OVERLAY at the computed alpha, then the xfermode and
                // alpha are reset so later draws with paintTmp use normal compositing.
                paintTmp.setXfermode(PorterDuffXfermode(PorterDuff.Mode.OVERLAY))
                paintTmp.alpha = alpha
                canvasTmp?.drawBitmap(it, 0f, 0f, paintTmp)
                paintTmp.setXfermode(null)
                paintTmp.alpha = 255
            }
            // The base class's bitmapTmp is filtered, and the desaturated copy is drawn to the
            // output canvas.
            bitmapTmp?.let {
                val newBitmap = setFilterToBitmap(it)
                newBitmap?.let {
                    canvasDraw.drawBitmap(newBitmap, 0f, 0f, paintTmp)
                }
            }
        }catch(e:Exception){}
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only drags by the user change the model; progress set by code in init or onReset does
        // not come back through here.
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                comicBAWComic2EffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    comicBAWComic2EffectModel.minSpeed,
                    comicBAWComic2EffectModel.maxSpeed,
                    true
                )
                txtPercentSpeed?.text = "" + (progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview plays once when a drag ends, not on every progress step.
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        // A reset returns to defaultSpeed and brings the seek bar and label back in line before
        // the preview plays.
        comicBAWComic2EffectModel.speedCurrent = comicBAWComic2EffectModel.defaultSpeed
        val percentSpeed = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "" + (percentSpeed)
        playPreview(this)
    }

}
