/*
 * Renders a slanted blur on each video frame: the frame is blurred once with a GPU Gaussian
 * filter, then the blurred copy is redrawn in mirrored pairs at growing diagonal offsets with
 * falling alpha. Two seek bars set a blur value and an offset value as percentages mapped into
 * fixed ranges, and both values are kept in a model that is saved as JSON and read back on reload.
 * init must run before onDraw, because it inflates the controls, restores or seeds the model and
 * creates the GPUImage that onDraw dereferences with !!.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicSlantedBlurEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter

class ItemSlantedBlurEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
        BaseItemEffect(mainEditorActivity, controllerEffects),
        SeekBar.OnSeekBarChangeListener {
    /**
     * Holds mBlur and mRotate; init replaces this instance with the Gson-parsed one when saved
     * JSON exists, and makeJsonObjectDataOfItem serializes it.
     */
    private var basicSlantedBlurEffectModel = BasicSlantedBlurEffectModel()
    private lateinit var easingInterpolator: EasingInterpolator

    private var txtPercentBlur: TextView? = null
    private var minBlur: Float = 0F
    /**
     * Placeholder range; init overwrites it with 0 to 160.
     */
    private var maxBlur: Float = 100F
    private var defaultBlurPercent = 0
    /**
     * Never updated by the seek bar listener, so onReset always derives its positions from this
     * default.
     */
    private var percentCurrentBlur = defaultBlurPercent
    private var seekBarBlur: SeekBar? = null


    private var txtPercentRotate: TextView? = null
    private var minRotate: Float = 0F
    /**
     * Placeholder range; init overwrites it with 0 to 3.
     */
    private var maxRotate: Float = 100F
    private var defaultRotatePercent = 0
    private var percentCurrentRotate = defaultRotatePercent
    private var seekBarRotate: SeekBar? = null


    private var bitmapBlur: Bitmap? = null

    private var mGpuImage: GPUImage? = null
    /**
     * One filter instance is reused for every frame, and onDraw fixes its blur size, so mBlur only
     * changes the alpha of the offset copies.
     */
    var mGPUImagePixelationFilter = GPUImageGaussianBlurFilter()


    /**
     * Needs viewAdjust to be inflated first; otherwise every view reference stays null and the
     * null-safe calls below do nothing.
     */
    private fun findId() {
        viewAdjust?.apply {
            seekBarBlur = findViewById(R.id.seekBarBlur)
            seekBarRotate = findViewById(R.id.seekBarRotate)
            txtPercentRotate = findViewById(R.id.txtPercentRotate)
            txtPercentBlur = findViewById(R.id.txtPercentBlur)

        }
    }

    override fun init() {
        tag = "ItemSlantedBlurEffect"
        itemEffectData.apply {
            title = mainEditorActivity.getString(R.string.basic_slanted_blur)
            typeDefineEffect = TypeBasicEffect.SLANTED_BLUR.toString()
            easingInterpolator = EasingInterpolator(Ease.LINEAR)
            setDraw(true)
        }
        // Non-empty JSON marks a restored item, so the model is parsed before the controls are set
        // from it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem",itemEffectData.jsonObjectDataOfItem.toString())
            basicSlantedBlurEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicSlantedBlurEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_slanted_blur, null)
        findId()

        minBlur = 0F
        maxBlur = 160F
        defaultBlurPercent = 60
        percentCurrentBlur = defaultBlurPercent// 60% of value range
        seekBarBlur?.setOnSeekBarChangeListener(this)

        minRotate = 0F
        maxRotate = 3F
        defaultRotatePercent = 0
        percentCurrentRotate = defaultRotatePercent
        seekBarRotate?.setOnSeekBarChangeListener(this)

        // The listeners are already attached, so each progress assignment below that changes the
        // bar's value also runs onProgressChanged and rewrites the model from that percent.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {

            // Converts the stored values back into percents so the bars and labels match what was
            // saved.
            val percentBlur = AppUtil.valueToPercentageInRange(basicSlantedBlurEffectModel.mBlur,
                minBlur,
                maxBlur
            )
            val percentRotate = AppUtil.valueToPercentageInRange(basicSlantedBlurEffectModel.mRotate,
                minRotate,
                maxRotate
            )

            seekBarBlur?.progress = percentBlur
            seekBarRotate?.progress = percentRotate
            txtPercentBlur?.text = "$percentBlur"
            txtPercentRotate?.text = "$percentRotate"
        } else {
            // Seeds the model from the 60% and 0% defaults, but the bars are then set to 60 - 20 =
            // 40 and 0 * 50 = 0, and that change makes onProgressChanged remap mBlur from 40%.
            basicSlantedBlurEffectModel.mBlur = AppUtil.percentageToValueInRange(percentCurrentBlur,
                minBlur,
                maxBlur,
                false
            )
            basicSlantedBlurEffectModel.mRotate = AppUtil.percentageToValueInRange(percentCurrentRotate,
                minRotate,
                maxRotate,
                false
            )

            seekBarBlur?.progress = percentCurrentBlur-20
            seekBarRotate?.progress = percentCurrentRotate*50
            txtPercentBlur?.text = "${percentCurrentBlur-20}"
            txtPercentRotate?.text = "${percentCurrentRotate*50}"
        }
        // Created last; onDraw relies on it through mGpuImage!!.
        mGpuImage = GPUImage(mainEditorActivity)

    }

    override fun makeJsonObjectDataOfItem(): String {
        val json: String
        json = ManagerData.buildGson().toJson(basicSlantedBlurEffectModel)
        return json
    }

    /**
     * init runs only after the passed data is adopted, because init reads jsonObjectDataOfItem to
     * decide between restoring and seeding.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val newItemEffect = ItemSlantedBlurEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            newItemEffect.itemEffectData = it
        }


        newItemEffect.init()

        // Only for a user-added item: the previous preview effect is removed and this item's key
        // becomes the preview key; cache reloads skip both.
        if (!newItemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(newItemEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(newItemEffect)
        // Timeline edits of start and end frames are written back into the item data and pushed to
        // the controller.
        managerCustomViewItemInTimeLine.addItemEffect(
            newItemEffect,
            onCallBackForIndexFrameStartAndEndChange = { startTime, endTime ->
                newItemEffect.itemEffectData.startIndexFrame = startTime
                newItemEffect.itemEffectData.endIndexFrame = endTime
                controllerVideoEffects.updateIndexFrameForItem(newItemEffect)
            },
            onAddSuccess = {
                if (!newItemEffect.itemEffectData.isReloadFromCache) {
                    // The preview plays only for new additions, not for items rebuilt from cache.
                    playPreview(newItemEffect)
                }
                onAddSuccess()
            }
        )





    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        // The paint is shared across calls, so it is reset to drop any alpha left from the
        // previous frame's copies.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true


        // At exactly the minimum blur, 0F, the frame is copied unchanged and no GPU work is done.
        if (basicSlantedBlurEffectModel.mBlur == minBlur) {
            canvasDraw.drawBitmap(resource, 0F, 0F, paint)
        } else {


            mGPUImagePixelationFilter.setBlurSize(1.5F)

            // The frame is uploaded, filtered and read back as a new bitmap; this happens on every
            // blurred frame.
            mGpuImage?.setImage(resource)
            mGpuImage?.setFilter(mGPUImagePixelationFilter)
            mGpuImage?.requestRender()
            bitmapBlur = mGpuImage!!.bitmapWithFilterApplied

            // The base copy is drawn at the reset paint's full alpha, and the layered copies are
            // drawn over it.
            canvasDraw.drawBitmap(bitmapBlur!!, 0F, 0F, paint)
            // Inner pair, for example mBlur 96: 96 * 3 - (96 / 3) * 2 = 288 - 64 = 224, kept at
            // most 255; the two copies are offset by (r, r - 3) and (-r, -r + 3), mirror images
            // about the origin.
            paint.alpha = ((basicSlantedBlurEffectModel.mBlur.toInt() * 3) - ((basicSlantedBlurEffectModel.mBlur.toInt() / 3) * 2)).coerceAtMost(255)
            canvasDraw.drawBitmap(bitmapBlur!!,
                basicSlantedBlurEffectModel.mRotate,
                basicSlantedBlurEffectModel.mRotate - 3F,
                paint)
            canvasDraw.drawBitmap(bitmapBlur!!,
                -basicSlantedBlurEffectModel.mRotate,
                -basicSlantedBlurEffectModel.mRotate + 3F,
                paint)

            // Middle pair at double offset, for example mBlur 96: 96 * 2 - 96 / 3 = 192 - 32 =
            // 160, kept at most 255.
            paint.alpha = ((basicSlantedBlurEffectModel.mBlur.toInt() * 2) - ((basicSlantedBlurEffectModel.mBlur.toInt() / 3))).coerceAtMost(255)
            canvasDraw.drawBitmap(bitmapBlur!!,
                basicSlantedBlurEffectModel.mRotate * 2,
                basicSlantedBlurEffectModel.mRotate * 2 - 6F,
                paint)
            canvasDraw.drawBitmap(bitmapBlur!!,
                -basicSlantedBlurEffectModel.mRotate * 2,
                -basicSlantedBlurEffectModel.mRotate * 2 + 6F,
                paint)

            // Outer pair at triple offset uses mBlur itself as alpha, for example 96, with no cap
            // applied.
            paint.alpha = (basicSlantedBlurEffectModel.mBlur.toInt())
            canvasDraw.drawBitmap(bitmapBlur!!,
                basicSlantedBlurEffectModel.mRotate * 3,
                basicSlantedBlurEffectModel.mRotate * 3 - 9F,
                paint)
            canvasDraw.drawBitmap(bitmapBlur!!,
                -basicSlantedBlurEffectModel.mRotate * 3,
                -basicSlantedBlurEffectModel.mRotate * 3 + 9F,
                paint)

        }

    }


    //seekBar///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The bar is chosen by comparing against the stored references, so callbacks from any
        // other bar change no value.
        when (seekBar) {
            seekBarBlur -> {
                txtPercentBlur?.let { textView ->
                    textView.text = "$progress"
                }
                // Maps the 0..100 progress into the 0..160 blur range through AppUtil.
                basicSlantedBlurEffectModel.mBlur = AppUtil.percentageToValueInRange(progress, minBlur, maxBlur, false)
            }
            seekBarRotate -> {
                txtPercentRotate?.let { textView ->
                    textView.text = "$progress"
                }
                // Maps the progress into the 0..3 offset range, which later scales the draw
                // offsets by 1, 2 and 3.
                basicSlantedBlurEffectModel.mRotate = AppUtil.percentageToValueInRange(progress, minRotate, maxRotate, false)

            }
        }
        // Runs after every progress change, including the programmatic ones made in init and
        // onReset.
        removeItemEffectLast()
    }

    /**
     * After the base reset, the bars go back to 40 and 0, which updates labels and model through
     * onProgressChanged when the value changes, and the preview is played.
     */
    override fun onReset() {
        super.onReset()
        seekBarBlur?.progress = percentCurrentBlur -20
        seekBarRotate?.progress = percentCurrentRotate*50
        playPreview(this)
    }

    /**
     * The preview stays paused while the user drags, and onStopTrackingTouch plays it again with
     * the new values.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
