/*
 * Gives each frame a retro cartoon look by running the source bitmap through a GPUImage
 * color-dodge blend with a texture decoded from a drawable, then drawing the result at a user-set
 * opacity. init has to run before any drawing: it restores the saved model from JSON, connects the
 * seek bar to the model's speed, decodes the texture and builds the blend filter. onDraw clears
 * the scratch canvas, filters the frame, draws it there with an alpha taken from speedCurrent, and
 * then composites the scratch bitmap onto the output canvas. The seek bar, onReset and the JSON
 * save all read and write the same model instance.
 */
package g3.version2.effects.define.videoeffects.comic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class ItemRetroCartoonEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    var easingInterpolator: EasingInterpolator? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Holds speedCurrent with its min, max and default. init replaces the whole object when saved
     * JSON exists, and makeJsonObjectDataOfItem serializes it back.
     */
    private var comicBAWComic2EffectModel = ComicBAWComic2EffectModel()

    private var seekBarSpeed: SeekBar? = null
    /**
     * Stays a plain GPUImageFilter until init swaps in the blend filter. createBlendFilter also
     * falls back to a plain filter when it fails.
     */
    var mGPUImageFilter = GPUImageFilter()
    private var mGpuImage: GPUImage? = null
    /**
     * Decoded once in init and handed to the blend filter as its second input.
     */
    private var mBmTexture: Bitmap? = null

    override fun init() {
        itemEffectData.title = mainEditorActivity!!.getString(R.string.comic_retro_cartoon)

        itemEffectData.typeDefineEffect = TypeComicEffect.RETRO_CARTOON.toString()

        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true

        //Load saved data if json data is not empty
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            comicBAWComic2EffectModel = ManagerData
                .buildGson()
                .fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    ComicBAWComic2EffectModel::class.java
                )
        }

        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_filter,
            null
        )

        seekBarSpeed = viewAdjust?.findViewById<View>(R.id.seekBarFilter) as SeekBar?
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)

        // The listener is attached before progress is set below. Setting progress then calls
        // onProgressChanged with fromUser false, which is ignored, so the percentage round trip
        // never rewrites speedCurrent.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        val currentValueSpeed = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed,
        )
        seekBarSpeed?.progress = currentValueSpeed
        txtPercentSpeed?.text = currentValueSpeed.toString()

        mBmTexture = BitmapFactory.decodeResource(
            mainEditorActivity!!.resources,
            R.drawable.texture2
        )
        mGpuImage = GPUImage(mainEditorActivity as Context?)
        // The frame becomes the first input of the color-dodge blend and mBmTexture the second.
        mGPUImageFilter = createBlendFilter(mBmTexture, GPUImageColorDodgeBlendFilter::class.java)

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicBAWComic2EffectModel)
    }


    /**
     * Builds a separate effect instance rather than reusing this one. It registers that instance
     * with the controller and the timeline, and it previews the instance only when it was freshly
     * added.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val effect = ItemRetroCartoonEffect(mainEditorActivity, controllerVideoEffects)

        if (itemEffectData != null) {
            // Must come before init so that init sees the saved JSON and restores the model from
            // it.
            effect.itemEffectData = itemEffectData
        }

        effect.init()

        // A reload from cache keeps the existing effects and preview key. A fresh add first
        // removes the last effect and makes the new one the preview target.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects
                ?.setKeyEffectPreview(effect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(effect)

        // The first callback receives the frame range the timeline assigns. It stores the range on
        // the item and tells the controller. The second callback runs once the add completes.
        managerCustomViewItemInTimeLine.addItemEffect(effect,
            { startIndex, endIndex ->
                effect.itemEffectData.startIndexFrame = startIndex
                effect.itemEffectData.endIndexFrame = endIndex

                controllerVideoEffects.updateIndexFrameForItem(effect)
            },
            {
                if (!effect.itemEffectData.isReloadFromCache) {
                    playPreview(effect)
                }

                onAddSuccess()
            })
    }

    private fun createBlendFilter(
        bitmapBlend: Bitmap?,
        filterClass: Class<out GPUImageTwoInputFilter?>
    ): GPUImageFilter {
        val filter: GPUImageFilter
        filter = try {
            // newInstance needs a public no-argument constructor. Any exception here, including a
            // failed cast, returns a plain GPUImageFilter instead, so frames pass through
            // unblended.
            val constructor = filterClass.newInstance() as GPUImageTwoInputFilter
            constructor.bitmap = bitmapBlend
            constructor
        } catch (e: Exception) {
            e.printStackTrace()
            GPUImageFilter()
        }
        return filter
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        try {
            val timeStart = System.currentTimeMillis()
            // Resets the caller's paint so the final composite below draws at full opacity.
            paint.reset()

            // Maps speed to an 8-bit alpha by truncation. For example, 100 gives 255, 50 gives 127
            // (from 127.5) and 0 gives a fully transparent effect.
            val opacity =
                (comicBAWComic2EffectModel.speedCurrent * 2.55f).toInt()

            // Wipes the previous frame from the scratch bitmap. Without this, a null filter result
            // or transparent pixels would let the old frame show through.
            canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val bitmapEffect = setFilterToBitmap(bitmapEffect = resource)

            // If the GPU render yields nothing, only the cleared scratch bitmap gets composited.
            if (bitmapEffect != null) {
                paintTmp!!.alpha = opacity
                canvasTmp?.drawBitmap(bitmapEffect, 0f, 0f, paintTmp)
            }

            // The scratch bitmap is composited with the reset paint, so the opacity set above is
            // applied only once.
            bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, paint) }

            Log.e("TAG", "time draw ${System.currentTimeMillis() - timeStart}")
        } catch (e: Exception) {
        }
    }


    /**
     * Reuses the single GPUImage for every frame: it sets the frame as the image, reapplies the
     * blend filter and renders synchronously. It returns null if init has not created mGpuImage.
     */
    private fun setFilterToBitmap(bitmapEffect: Bitmap): Bitmap? {
        mGpuImage?.setImage(bitmapEffect)
        mGpuImage?.setFilter(mGPUImageFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

    override fun onProgressChanged(
        seekBar: SeekBar?, progress: Int, fromUser: Boolean
    ) {
        when (seekBar) {
            seekBarSpeed -> {
                // Only user drags update the model. Programmatic progress changes from init and
                // onReset are skipped here.
                if (fromUser) {
                    comicBAWComic2EffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        comicBAWComic2EffectModel.minSpeed,
                        comicBAWComic2EffectModel.maxSpeed,
                        true
                    )
                    // Shows the raw seek bar percentage, not the converted speed value.
                    txtPercentSpeed?.text = progress.toString()
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Replays the preview once per drag, when the finger lifts, rather than on every progress
        // step.
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()

        //Reset speed
        comicBAWComic2EffectModel.speedCurrent = comicBAWComic2EffectModel.defaultSpeed

        // Converts the restored default back to a percentage so the seek bar and label match the
        // model again.
        val currentValueSpeed = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = currentValueSpeed
        txtPercentSpeed?.text = currentValueSpeed.toString()

        playPreview(this)
    }

}
