/*
 * Renders a neon-style comic effect. Each frame goes through a 3x3 convolution on the GPU. The
 * result is drawn with adjustable opacity over a black fill on the temporary canvas, then
 * composited onto the output canvas. A ComicNeonEffectModel holds the two user settings: init
 * restores it from the item's stored JSON, makeJsonObjectDataOfItem writes it back, and the two
 * seek bars edit it in place. init must run before drawing, because it creates the GPUImage that
 * filtering depends on. newItem builds a new instance, registers it and places it on the timeline.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicNeonEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter

class ItemNeonEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(
        mainEditorActivity,
        controllerEffects
    ), SeekBar.OnSeekBarChangeListener {
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    var easingInterpolator: EasingInterpolator? = null
    private var mGpuImage: GPUImage? = null
    /**
     * Replaced as a whole in init when the item carries saved JSON; otherwise it keeps the model's
     * own defaults.
     */
    private var comicNeonEffectModel = ComicNeonEffectModel()

    // Sobel kernel (horizontal gradient) used for the edge/neon look
    var mGPUImage3x3ConvolutionFilter = GPUImage3x3ConvolutionFilter(
        floatArrayOf(
            -1.0f,
            0.0f,
            1.0f,
            -2.0f,
            0.0f,
            2.0f,
            -1.0f,
            0.0f,
            1.0f
        )
    )

    /**
     * Returns null while mGpuImage is still null, which is the case until init has run; the filter
     * is set on every call so the current line size is used.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImage3x3ConvolutionFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_neon)
        itemEffectData.typeDefineEffect =
            TypeComicEffect.NEON.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Saved settings are parsed only when stored JSON is present, so a newly added item starts
        // from the model defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            comicNeonEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                ComicNeonEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_filter_range,
            null
        )
        // The speed controls use the layout's filter seek bar and label ids.
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Slider position is derived from the stored value within minSpeed..maxSpeed, the reverse
        // of the conversion done in onProgressChanged.
        var progress =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.speedCurrent,
                comicNeonEffectModel.minSpeed,
                comicNeonEffectModel.maxSpeed
            )
        // Setting progress from code reaches onProgressChanged with fromUser false, so the model
        // is not rewritten here.
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        seekBarRange?.setOnSeekBarChangeListener(this)
        progress =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.rangeCurrent,
                comicNeonEffectModel.minRange,
                comicNeonEffectModel.maxRange
            )
        seekBarRange?.progress = progress
        txtPercentRange?.text = progress.toString()
        // Created last; until this runs, setFilterToBitmap yields null.
        mGpuImage = GPUImage(mainEditorActivity)
    }

    /**
     * This string is what init parses back from jsonObjectDataOfItem, so the model's settings
     * survive a save and reload.
     */
    override fun makeJsonObjectDataOfItem(): String =
        ManagerData.buildGson().toJson(comicNeonEffectModel)

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance is configured, while this instance supplies removeItemEffectLast and
        // playPreview.
        val itemEffect = ItemNeonEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            // Passing existing data lets init restore its settings from its JSON; otherwise the
            // new instance keeps its default item data.
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only an item not reloaded from cache replaces the previous effect, becomes the preview
        // key and later plays the preview.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback stores the frame span chosen on the timeline and pushes it to the
        // controller; the second runs once adding has finished.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndex, endIndex ->
            itemEffect.itemEffectData.startIndexFrame = startIndex
            itemEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache)
                playPreview(itemEffect)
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
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            System.currentTimeMillis()
            paint.reset()
            // setLineSize scales the step to the kernel's sampled neighbours relative to texture
            // size, so a larger range samples farther apart and widens the edge lines.
            val currentRange = comicNeonEffectModel.rangeCurrent
            mGPUImage3x3ConvolutionFilter.setLineSize(currentRange)
            // Cleared on every frame so nothing drawn for the previous frame remains on canvasTmp.
            canvasTmp?.drawColor(
                Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR
            )

            val bitmapTmpColorInvert = setFilterToBitmap(resource)
            // If filtering gives null, canvasTmp stays cleared and bitmapTmp is still drawn below.
            if (bitmapTmpColorInvert != null) {
                val currentColor = comicNeonEffectModel.speedCurrent

                // speedCurrent serves as the paint alpha, so it sets how strongly the edge image
                // shows over black; for example, 128 gives about half of the full 255 opacity, and
                // toInt drops any fraction.
                paintTmp.alpha = currentColor.toInt()
                // The black fill sits under the partly transparent edge image, giving the
                // bright-lines-on-dark look.
                canvasTmp?.drawColor(Color.BLACK)
                canvasTmp?.drawBitmap(bitmapTmpColorInvert, 0f, 0f,
                    paintTmp
                )
            }
            // paintTmp is set back to full alpha, so the finished frame is composited onto
            // canvasDraw without that alpha being applied a second time.
            paintTmp.alpha = 255
            bitmapTmp?.let {
                canvasDraw.drawBitmap(
                    it,
                    0f,
                    0f,
                    paintTmp
                )
            }
        } catch (e: Exception) {
            // Any failure while drawing is printed and swallowed, so the exception does not
            // propagate to the caller of onDraw.
            e.printStackTrace()
        }
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progressParam: Int,
        fromUser: Boolean
    ) {
        // Ignores the progress updates made from code in init and onReset.
        if (!fromUser) {
            return
        }

        if (seekBar == seekBarSpeed) {
            // The percentage is mapped back into minSpeed..maxSpeed; the new value is picked up by
            // the next onDraw, and the preview is replayed only when the drag ends.
            val currentValue =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    comicNeonEffectModel.minSpeed,
                    comicNeonEffectModel.maxSpeed,
                    true
                )
            comicNeonEffectModel.speedCurrent =
                currentValue
            txtPercentSpeed?.text = progressParam.toString()
        } else if (seekBar == seekBarRange) {
            val currentValue =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    comicNeonEffectModel.minRange,
                    comicNeonEffectModel.maxRange,
                    true
                )
            comicNeonEffectModel.rangeCurrent = currentValue

            txtPercentRange?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {

    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        // Replays the preview once the user releases either slider, rather than on every progress
        // step.
        playPreview(this)
    }

    override fun onReset() {
        // super.onReset runs before the model is reset; both values then return to their defaults,
        // and the sliders and labels are resynced without onProgressChanged changing the model
        // again.
        super.onReset()
        comicNeonEffectModel.speedCurrent =
            comicNeonEffectModel.defaultSpeed

        var progress =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.speedCurrent,
                comicNeonEffectModel.minSpeed,
                comicNeonEffectModel.maxSpeed
            )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

        comicNeonEffectModel.rangeCurrent = comicNeonEffectModel.defaultRange
        progress =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.rangeCurrent,
                comicNeonEffectModel.minRange,
                comicNeonEffectModel.maxRange
            )
        seekBarRange?.progress = progress
        txtPercentRange?.text = progress.toString()
        playPreview(this)
    }
}
