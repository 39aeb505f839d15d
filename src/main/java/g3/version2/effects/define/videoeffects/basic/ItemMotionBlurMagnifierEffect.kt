/*
 * Draws a horizontal motion blur on video frames and lets the user tune it with two seek bars for
 * intensity and horizontal shift. init restores the model from saved JSON or fills it with
 * defaults, builds the adjust panel and sets the bars; onProgressChanged turns bar positions back
 * into model values. onDraw reads those values on every frame, and makeJsonObjectDataOfItem saves
 * them. newItem creates, initializes and registers a fresh instance with the effect controller and
 * the timeline. For the horizontal bar, the percentage that gets converted is always the bar's
 * progress minus 50.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicMotionBlurMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemMotionBlurMagnifierEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var basicMotionBlurMagnifierEffectModel = BasicMotionBlurMagnifierEffectModel()
    private var seekBarIntensity: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var easingInterpolator: EasingInterpolator? = null

    var defaultIndex: Float = 0f
    private var sCanvas: Int = 0
    /**
     * sCanvas is never reassigned from 0, so this starts as 0 and init sets it to 0 again.
     */
    var defaultIndexMax: Float = sCanvas / 2f

    //biến phục vụ Intensity
    var minIntensity: Float = defaultIndex
    var maxIntensity: Float = 100f
    var defaultIntensityPercent = 50
    var percentCurrentIntensity = 50

    //biến phục vụ Horizontal
    var minHorizontal: Float = defaultIndex
    var maxHorizontal: Float = defaultIndexMax
    var defaultHorizontalPercent = 50
    var percentCurrentHorizontal = 50

    private fun findId() {

        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)

        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)

    }


    override fun init() {
        tag = "ItemMotionBlurMagnifierEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_motion_blur)

        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true
        // A non-empty stored JSON means a saved effect is being reloaded, so the parsed model
        // replaces the fresh default one.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            val data = itemEffectData.jsonObjectDataOfItem
            basicMotionBlurMagnifierEffectModel = ManagerData.buildGson().fromJson(data, BasicMotionBlurMagnifierEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_motion_blur, null)
        findId()

        //Intensity
        defaultIndex = 0F
        defaultIndexMax = sCanvas / 2F
        minIntensity = 0F
        maxIntensity = 100F
        defaultIntensityPercent = 85
        percentCurrentIntensity = 85

        // The listener is registered before the progress assignments below, so each change of
        // progress calls onProgressChanged with isUser false and rewrites the model from the bar
        // position.
        seekBarIntensity?.setOnSeekBarChangeListener(this)

        //Horizontal

        minHorizontal = 0F
        // This 0..20 range replaces defaultIndexMax as the limit used to convert the horizontal
        // bar.
        maxHorizontal = 20F
        defaultHorizontalPercent = 10
        percentCurrentHorizontal = 10

        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        if (itemEffectData.jsonObjectDataOfItem.length > 0) {

            val progressIntensity =
                AppUtil.valueToPercentageInRange(basicMotionBlurMagnifierEffectModel.mIntensity, minIntensity, maxIntensity)

            val progressHorizontal = AppUtil.valueToPercentageInRange(basicMotionBlurMagnifierEffectModel.mHorizontal, minHorizontal, maxHorizontal)

            seekBarIntensity?.progress = progressIntensity
            // Adding 50 here undoes the minus 50 in onProgressChanged, so reading the bar back
            // gives the same percentage that was saved.
            seekBarHorizontal?.progress = progressHorizontal + 50

            txtPercentIntensity?.text = "$progressIntensity"
            txtPercentHorizontal?.text = "${progressHorizontal + 50}"


        } else {
            basicMotionBlurMagnifierEffectModel.mIntensity = AppUtil.percentageToValueInRange(percentCurrentIntensity, minIntensity, maxIntensity, false)
            // The default horizontal bar sits at 65 + 10 = 75, and the value is computed from 75 -
            // 50 = 25, the same as onProgressChanged computes for that position.
            basicMotionBlurMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange((65 + percentCurrentHorizontal) - 50, minHorizontal, maxHorizontal, false)
            seekBarIntensity?.progress = percentCurrentIntensity
            seekBarHorizontal?.progress = 65 + percentCurrentHorizontal

            txtPercentIntensity?.text = "$percentCurrentIntensity"
            txtPercentHorizontal?.text = "${65+percentCurrentHorizontal}"


        }

    }

    override fun makeJsonObjectDataOfItem(): String {
        // Serializes the same model class that init parses with Gson, so saved values survive a
        // reload.
        return ManagerData.buildGson().toJson(basicMotionBlurMagnifierEffectModel)
    }

    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemMotionBlurMagnifierEffect = ItemMotionBlurMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemMotionBlurMagnifierEffect.itemEffectData = itemEffectData
        }
        // init must run before registration because it sets the title and isDraw and builds the
        // model that onDraw uses.
        itemMotionBlurMagnifierEffect.init()


        // Items restored from cache skip removing the last effect, changing the preview key and
        // playing the preview.
        if (!itemMotionBlurMagnifierEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemMotionBlurMagnifierEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(itemMotionBlurMagnifierEffect)

        // This lambda runs when the item's range changes on the timeline. It copies the new start
        // and end frames into the data and asks the controller to update.
        managerCustomViewItemInTimeLine.addItemEffect(itemMotionBlurMagnifierEffect, { startIndex, endIndex ->
            itemMotionBlurMagnifierEffect.itemEffectData.startIndexFrame = startIndex

            itemMotionBlurMagnifierEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemMotionBlurMagnifierEffect)
        }) {
            if (!itemMotionBlurMagnifierEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemMotionBlurMagnifierEffect)

            }
            onAddSuccess()
        }
    }

    /**
     * Smears src along a straight line by stacking shifted copies. For example, with dx 5, dy 0
     * and times 20, the copies land at x offsets 0, 5, …, 95 over one fully opaque base drawing.
     */
    private fun doRadialBlur(src: Bitmap, dx: Int, dy: Int, times: Int = 20): Bitmap {
        val bmResult = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmResult)
        val matrix = Matrix()
        val paint = Paint()
        canvas.drawBitmap(src, matrix, paint)
        // The copies after the opaque base use alpha 40, so the overlapping trail builds up
        // gradually instead of hiding the base.
        paint.alpha = 40

        for (i in 0 until times) {
            // Because i starts at 0, the first translucent copy lands exactly on the base.
            matrix.setTranslate((i * dx).toFloat(), (i * dy).toFloat())
            canvas.drawBitmap(src, matrix, paint)
        }
        return bmResult
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Drawing goes into a mutable copy, and only this copy reaches canvasDraw.
        val bitmapCopy = resource.copy(resource.config, true)
        val canvasCopy = Canvas(bitmapCopy)
        val matrix = Matrix()
        val matrixRe = Matrix()

        // The model intensity is used directly as the paint alpha on the 0..255 scale. It sets how
        // strongly the blurred layers cover the copy.
        paint.alpha = basicMotionBlurMagnifierEffectModel.mIntensity.toInt()

        // Inside the range the blur is drawn to both sides, otherwise once without offset
        if (minHorizontal <= basicMotionBlurMagnifierEffectModel.mHorizontal && basicMotionBlurMagnifierEffectModel.mHorizontal <= percentCurrentHorizontal) {
            matrixRe.setTranslate(-basicMotionBlurMagnifierEffectModel.mHorizontal, 0f)
            // The left layer is blurred with a negative step and is also shifted left by the same
            // amount, so both sides spread out from the centre.
            val bm = doRadialBlur(resource, -basicMotionBlurMagnifierEffectModel.mHorizontal.toInt(), 0, 20)
            canvasCopy.drawBitmap(bm, matrixRe, paint)


            matrix.setTranslate(basicMotionBlurMagnifierEffectModel.mHorizontal, 0f)
            val bm2 = doRadialBlur(resource, basicMotionBlurMagnifierEffectModel.mHorizontal.toInt(), 0, 20)
            canvasCopy.drawBitmap(bm2, matrix, paint)
        } else {
            matrix.setTranslate(0f, 0f)
            val bm2 = doRadialBlur(resource, basicMotionBlurMagnifierEffectModel.mHorizontal.toInt(), 0, 20)
            canvasCopy.drawBitmap(bm2, matrix, paint)
        }

        paint.reset()


        // The paint was just reset, so the composed copy is drawn onto the output at full opacity.
        canvasDraw.drawBitmap(bitmapCopy, 0f, 0f, paint)

        paint.reset()
    }


    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.text = progressParam.toString()
            // The intensity bar's progress is converted against the 0..100 range. onDraw uses the
            // result as alpha.
            basicMotionBlurMagnifierEffectModel.mIntensity = AppUtil.percentageToValueInRange(progressParam, minIntensity, maxIntensity, false)
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.text = progressParam.toString()
            // Subtracting 50 makes bar positions below 50 give negative percentages, which matches
            // the offset added in init.
            basicMotionBlurMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange((progressParam - 50), minHorizontal, maxHorizontal, false)
        }
        removeItemEffectLast()
    }

    override fun onReset() {
        super.onReset()
        // The bars go back to 75 and 85. When these values differ from the current ones, the
        // listener fires and recomputes the model before the preview restarts.
        seekBarHorizontal?.progress =65+ percentCurrentHorizontal
        seekBarIntensity?.progress = percentCurrentIntensity
        playPreview(this)


    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

        // The preview is paused while a bar is being dragged, so frames are not redrawn on every
        // step.
        mainEditorActivity.pausePreview(null, this.javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        // The preview restarts once the drag ends, showing the final values.
        playPreview(this)


    }
}
