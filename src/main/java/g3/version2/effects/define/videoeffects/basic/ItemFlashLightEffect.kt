/*
 * Draws a flickering spotlight over each video frame: a black layer larger than the frame, with a
 * soft circular hole cut in its centre, is jittered by a random offset on every frame. The offset
 * length grows with the intensity setting. `init` must run first, because it loads or defaults the
 * model, inflates the adjust panel and connects the two seek bars. `onProgressChanged` writes
 * slider values into `BasicFlashLightModel`, `makeJsonObjectDataOfItem` saves that model as JSON,
 * and `init` reads it back on reload. `newItem` builds a fresh instance, runs `init`, and
 * registers it with the effects controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFlashLightModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import kotlin.math.cos
import kotlin.math.sin

/**
 * Acts as both the effect renderer and the listener for its own adjust-panel seek bars, so each
 * slider event updates this instance's model directly.
 */
class ItemFlashLightEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarIntensity: SeekBar? = null
    private var txtPercentIntensity: TextView? = null
    /**
     * These bounds and defaults are reassigned in `init`, so the initial values here only matter
     * before `init` runs.
     */
    private var minIntensity: Float = 0.toFloat()
    private var maxIntensity: Float = 100f
    private var defaultIntensityPercent: Int = 0
    private var percentCurrentIntensity: Int = defaultIntensityPercent

    private var minSpeed: Float = 0.0f
    private var maxSpeed: Float = 100f
    private var defaultSpeedPercent: Int = 0
    private var percentCurrentSpeed: Int = defaultSpeedPercent
    /**
     * Set in `init` but not read by any method of this class.
     */
    private var easingInterpolator: EasingInterpolator? = null

    /**
     * Frame-sized work surface enlarged by one third, created lazily on the first `onDraw` and
     * then kept for later frames.
     */
    private var bitmapTMP: Bitmap? = null
    private var canvasTMP: Canvas? = null

    var matrix = Matrix()
    // =====================================================
    // DATA
    // =====================================================
    private var basicFlashLightModel: BasicFlashLightModel = BasicFlashLightModel()

    /**
     * Takes a single Paint from the `paintRect` getter when the object is built, so the circle is
     * drawn with that one instance on every frame.
     */
    private var paintCircle = paintRect

    /**
     * Each read builds a new Paint: a filled shape in XOR mode with an 80 px normal blur. Over an
     * opaque black surface, XOR clears the covered pixels, so the shape punches a soft-edged
     * transparent hole.
     */
    val paintRect: Paint
        get() {
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
            paint.maskFilter = BlurMaskFilter(80f, BlurMaskFilter.Blur.NORMAL)
            return paint
        }

    override fun init() {
        tag = "ItemTheEndEffect"
        val title = mainEditorActivity.getString(R.string.basic_the_end)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true

        // Saved JSON is present only when the item is reloaded; it replaces the default model
        // before the sliders are set up.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            basicFlashLightModel = ManagerData.buildGson().fromJson(
                jsonObjectDataOfItem,
                BasicFlashLightModel::class.java
            )

        }
        // The panel must be inflated before `findId`, which looks up the seek bars and labels
        // inside it.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_shake, null)

        findId()

        // 0 -> 100
        minSpeed = 0f
        maxSpeed = 100f
        defaultSpeedPercent = 50

        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this@ItemFlashLightEffect)


        minIntensity = 0f
        maxIntensity = 100f
        defaultIntensityPercent = 50

        percentCurrentIntensity = defaultIntensityPercent
        seekBarIntensity?.setOnSeekBarChangeListener(this@ItemFlashLightEffect)

        // On reload, stored model values are turned back into 0–100 slider positions. Otherwise
        // the default percentages are written into the model, so new items start at 50 on both
        // sliders.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val valueSpeed = AppUtil.valueToPercentageInRange(basicFlashLightModel.mSpeed, minSpeed, maxSpeed)
            val value2 = AppUtil.valueToPercentageInRange(
                basicFlashLightModel.mIntensity,
                minIntensity,
                maxIntensity
            )

            seekBarSpeed?.progress = valueSpeed
            seekBarIntensity?.progress = value2

            txtPercentSpeed?.text = valueSpeed.toString()
            txtPercentIntensity?.text = value2.toString()
        } else {
            basicFlashLightModel.mSpeed = AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)
            basicFlashLightModel.mIntensity =
                AppUtil.percentageToValueInRange(percentCurrentIntensity, minIntensity, maxIntensity, false)

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarIntensity?.progress = percentCurrentIntensity

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentIntensity?.text = percentCurrentIntensity.toString()
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(this.basicFlashLightModel)
    }

    /**
     * Builds and registers a separate instance; it does not modify the receiver. Passed-in data
     * replaces the new effect's data before `init`, so `init` sees any saved JSON.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val effect =
            ItemFlashLightEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let { effect.itemEffectData = it }
        effect.init()
        // Only freshly added items replace the last preview effect and become the preview key;
        // items restored from cache skip this step.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first callback stores the frame range chosen on the timeline and tells the
        // controller to update the item's frames. The second callback runs once adding is
        // finished.
        managerCustomViewItemInTimeLine.addItemEffect(
            effect,
            { startIndexFrame: Int, endIndexFrame: Int ->
                effect.itemEffectData.startIndexFrame = startIndexFrame
                effect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(effect)
            }, {
                if (!effect.itemEffectData.isReloadFromCache) {
                    playPreview(effect)
                }
                onAddSuccess.invoke()
            })

    }

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
    }

    /**
     * Per-frame scratch values, recomputed at the start of every `onDraw`.
     */
    var distance = 0
    var direction: Float = 0.toFloat()
    var translationX: Int = 0
    var translationY = 0

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The shared paint is reset, because the caller passes the same Paint to other drawing
        // code.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Random jitter offset whose length grows with the intensity
        distance = (3 + basicFlashLightModel.mIntensity / 2).toInt()
        // Angle is uniform in 0 to 2π radians. For example, with intensity 50 the distance is 3 +
        // 25 = 28, and an angle of π/2 gives an offset of about (0, 28).
        direction = (Math.random() * 2 * Math.PI).toFloat()
        this.translationX = (cos(direction) * distance).toInt()
        this.translationY = (sin(direction) * distance).toInt()
        // Scaled to 4/3 of the frame, so a 1080×1920 frame gives a 1440×2560 surface.
        this.bitmapTMP =
            this.bitmapTMP
                ?: Bitmap.createScaledBitmap(
                    resource,
                    resource.width + resource.width / 3,
                    resource.height + resource.height / 3,
                    false
                )
        this.canvasTMP = this.bitmapTMP?.let { Canvas(it) }
        paint.alpha = 220
        // Refilling with black each frame erases the previous hole before the new circle is cut.
        canvasTMP?.drawColor(Color.BLACK)
        this.matrix = Matrix()
        // Shifting by width/6 and height/6 centres the larger layer over the frame. For a
        // 1080-wide frame, the extra 360 px is split as 180 on each side, and the random jitter is
        // added to that shift.
        matrix.setTranslate(
            translationX.toFloat() - resource.width / 6,
            translationY.toFloat() - resource.height / 6
        )
        // The 5% enlargement about the layer's centre is applied after the translation, so it also
        // scales the jitter offset slightly.
        matrix.postScale(1.05f, 1.05f, this.bitmapTMP!!.width / 2f, this.bitmapTMP!!.height / 2f)
        // A fixed 230 px radius that does not depend on frame size or settings; the mask blur
        // softens its edge.
        this.canvasTMP?.drawCircle(
            this.bitmapTMP!!.width / 2f,
            this.bitmapTMP!!.height / 2f,
            230f,
            paintCircle
        )
        // Alpha 220 lets a little of the frame show through the black area, while the hole shows
        // the frame unchanged.
        canvasDraw.drawBitmap(this.bitmapTMP!!, this.matrix, paint)

    }

    /**
     * Labels show the raw 0–100 progress, and the model stores that progress mapped into the
     * current min–max range.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicFlashLightModel.mSpeed = AppUtil.percentageToValueInRange(progressParam, minSpeed, maxSpeed, false)
        } else if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.text = progressParam.toString()
            basicFlashLightModel.mIntensity = AppUtil.percentageToValueInRange(progressParam, minIntensity, maxIntensity, false)
        }
        // Runs after every slider change, including changes made in code such as the progress
        // assignments in `init`.
        removeItemEffectLast()
    }

    /**
     * Preview is paused while dragging and resumed in `onStopTrackingTouch`, so the new values
     * show once the drag ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
