/*
 * Tints the outline of a cut-out body in each clip frame with a colour that cycles through a fixed
 * palette over the effect's length. The item keeps its settings in a model object. init restores
 * that model from the item's JSON, makeJsonObjectDataOfItem writes it back, and two seek bars
 * built in onCreateView edit it. newItem creates a fresh instance and registers it with the effect
 * controller and the timeline. onDraw then copies the clip's body bitmap, draws the tinted edge
 * bitmap onto the copy and hands the result back to the clip.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.common.AdjustFilterEffect
import g3.version2.effects.define.bodyeffects.body.model.ColorFringeBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * The class is its own seek bar listener, so one listener serves both the speed and the adjust
 * bars, and onProgressChanged tells them apart by identity.
 */
class ItemColorFringeBodyEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) : BaseBitmapTmpItemEffect(
    mainEditorActivity,
    controllerEffects
), SeekBar.OnSeekBarChangeListener {

    private var easingInterpolator: EasingInterpolator? = null

    /**
     * When saved JSON exists, init replaces this with a newly deserialised object, so any
     * reference to the model taken before init would go stale.
     */
    private var colorFringeBodyEffectModel = ColorFringeBodyEffectModel()


    /**
     * These views come from the inflated adjust layout and stay null until onCreateView runs,
     * which is why every access uses safe calls.
     */
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarAdjust: SeekBar? = null
    private var txtPercentAdjust: TextView? = null

    private var adjustFilterEffect: AdjustFilterEffect? = null

    /**
     * onDraw cycles through this palette, and its size also sets how many steps one cycle takes in
     * the colour index formula.
     */
    private val colors = intArrayOf(
        Color.parseColor("#7b63ff"),
        Color.parseColor("#f9cf7d"),
        Color.parseColor("#3186ee"),
        Color.parseColor("#f173c6"),
        Color.parseColor("#35a9eb"),
    )

    private fun initSeekbarSpeed(viewAdjust: View?) {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Converts the stored speed within min..max into the seek bar's progress value, and the
        // label shows that same number.
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            valueCurrent = colorFringeBodyEffectModel.speedCurrent,
            start = colorFringeBodyEffectModel.min,
            end = colorFringeBodyEffectModel.max
        )

        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = "" + (valueToPercentageInRange)
    }

    private fun initSeekbarAdjust(viewAdjust: View?) {
        seekBarAdjust = viewAdjust?.findViewById(R.id.seekBarAdjust)
        txtPercentAdjust = viewAdjust?.findViewById(R.id.txtPercentAdjust)

        seekBarAdjust?.setOnSeekBarChangeListener(this)

        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            valueCurrent = colorFringeBodyEffectModel.adjustCurrent,
            start = colorFringeBodyEffectModel.minAdjust,
            end = colorFringeBodyEffectModel.maxAdjust
        )
        seekBarAdjust?.progress = valueToPercentageInRange
        txtPercentAdjust?.text = "" + (valueToPercentageInRange)
    }

    override fun init() {
        tag = "ItemColorFringeBodyEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_color_fringe)
        itemEffectData.typeDefineEffect = TypeBodyEffect.COLOR_FRINGE.toString()

        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.draw = true
        itemEffectData.needCutBody = true

        // An empty JSON string means a new item, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem

            colorFringeBodyEffectModel =
                ManagerData.buildGson()
                    .fromJson(jsonObjectDataOfItem, ColorFringeBodyEffectModel::class.java)
        }

        // This runs after the saved model is restored from JSON, so when a filter effect exists its
        // model reference replaces whatever was deserialized into this field.
        adjustFilterEffect?.let {
            colorFringeBodyEffectModel.adjudtFilterEffectModel = it.filterEffectModel
        }

        // The view is built last so the seek bars show the restored values rather than the
        // defaults.
        onCreateView()
    }

    /**
     * This is the counterpart of the restore in init: the whole model is serialised, including the
     * current speed and adjust values.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(colorFringeBodyEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemColorFringeBodyEffect(
            mainEditorActivity = mainEditorActivity,
            controllerEffects = controllerVideoEffects
        )

        // When data is passed in for a reload, it replaces the new instance's data before init, so
        // init reads that data's JSON.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }

        itemEffect.init()

        // Only a fresh add removes the last item effect and becomes the preview key; a reload from
        // cache skips both and also skips the preview below.
        if (itemEffect.itemEffectData.isReloadFromCache == false) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback copies the frame range chosen on the timeline into the data and tells
        // the controller; the second runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, {
                startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (itemEffect.itemEffectData.isReloadFromCache == false) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        })
    }

    fun onCreateView() {
        // The layout is inflated anew on each call, which replaces the earlier viewAdjust and the
        // seek bar references found in it.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effects_color_fringe, null)

        viewAdjust?.apply {
            adjustFilterEffect?.attachViewTo(this, this@ItemColorFringeBodyEffect)
        }

        initSeekbarSpeed(viewAdjust)
        initSeekbarAdjust(viewAdjust)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Nothing is drawn when no clip covers this frame or the clip has no drawable copy.
        val itemImageData =
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(
                indexFrame
            ) ?: return

        val bitmapBody = itemImageData.bitmapDrawCopy ?: return

        val totalFrame = itemEffectData.totalFrame


        var speedCurrent = colorFringeBodyEffectModel.speedCurrent
        Log.d("TTTT", "onDraw: speedCurrent = $speedCurrent")


        // With totalFrame 100, five colours and speed 4, the step is 100/5/(4/2+0.1) ≈ 9.52
        // frames, so frame 30 gives index 3.
        var indexColor = (indexFrame / (totalFrame / colors.size / ((speedCurrent / (colors.size / 2)) + 0.1))).toInt()
        // Frame 60 gives 6, which wraps to 1, so the palette repeats across the effect.
        if (indexColor >= colors.size) {
            indexColor %= colors.size
        }
        Log.d("TTTT", "onDraw: indexColor = $indexColor")
        paint.reset()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true

        val alphaColor = colorFringeBodyEffectModel.adjustCurrent

        // A mutable copy is drawn on, so bitmapDrawCopy itself is untouched; copy can return null,
        // which is why canvasAdd is nullable.
        var bitmapAdd = bitmapBody.copy(bitmapBody.config, true)
        // Get canvas add color here
        var canvasAdd = if (bitmapAdd != null) Canvas(bitmapAdd) else null

        if (itemImageData.bitmapEdgeBody != null) {
            val bitmapEdgeBody =
                itemImageData.bitmapEdgeBody!!.copy(itemImageData.bitmapEdgeBody!!.config, true)

            if (indexColor >= 0 && indexColor < colors.size) {
                paint.color = colors[indexColor]
                // SRC_IN replaces the colour of each drawn edge pixel with the palette colour
                // while keeping the edge bitmap's own alpha as the shape.
                paint.colorFilter = PorterDuffColorFilter(colors[indexColor], PorterDuff.Mode.SRC_IN)
            }

            paint.style = Paint.Style.FILL
            // The alpha is set after the colour because setting the colour also sets alpha, so the
            // adjust value decides the edge's opacity.
            paint.alpha = alphaColor.toInt()
            // The edge bitmap covers only the cropped body region, so it is placed at the crop's
            // start point, which must exist whenever an edge bitmap does.
            canvasAdd?.drawBitmap(bitmapEdgeBody, itemImageData.startPointEdgeBodyCrop!!.x, itemImageData.startPointEdgeBodyCrop!!.y, paint)

            adjustFilterEffect?.apply {
                drawFilterIntoCanvas(canvasAdd)
            }
        }

        // The clip receives the tinted copy as its drawn bitmap for this frame.
        bitmapAdd?.let { bitmapNotNull ->
            itemImageData.updateBitmapDrawWithEffect(bitmapNotNull)
        }

        // The paint comes from the caller, so resetting it keeps the tint filter and alpha from
        // leaking into later draws.
        paint.reset()
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Progress set in code from init or onReset arrives with isUser false and is ignored, so
        // stored values are not recomputed from rounded progress.
        if (isUser) {
            if (seekBar == seekBarSpeed) {
                colorFringeBodyEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    percentage = progressParam,
                    start = colorFringeBodyEffectModel.min,
                    end = colorFringeBodyEffectModel.max,
                    isAddStart = true
                )

                txtPercentSpeed?.text = "" + progressParam
            } else if (seekBar == seekBarAdjust) {
                colorFringeBodyEffectModel.adjustCurrent = AppUtil.percentageToValueInRange(
                    percentage = progressParam,
                    start = colorFringeBodyEffectModel.minAdjust,
                    end = colorFringeBodyEffectModel.maxAdjust,
                    isAddStart = true
                )

                txtPercentAdjust?.text = "" + progressParam
            }
        }
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        // The preview replays once on release rather than on every progress tick.
        playPreview(this)
    }

    override fun onReset() {
        super.onReset()
        // Defaults are written to the model directly and the bars are then synced, because setting
        // progress in code does not write back through onProgressChanged.
        colorFringeBodyEffectModel.speedCurrent = colorFringeBodyEffectModel.defaultSpeed
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            valueCurrent = colorFringeBodyEffectModel.speedCurrent,
            start = colorFringeBodyEffectModel.min,
            end = colorFringeBodyEffectModel.max
        )

        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = "" + (valueToPercentageInRange)

        colorFringeBodyEffectModel.adjustCurrent = colorFringeBodyEffectModel.defaultAdjust
        val valueToPercentageInRangeAdjust = AppUtil.valueToPercentageInRange(
            valueCurrent = colorFringeBodyEffectModel.adjustCurrent,
            start = colorFringeBodyEffectModel.minAdjust,
            end = colorFringeBodyEffectModel.maxAdjust
        )

        seekBarAdjust?.progress = valueToPercentageInRangeAdjust
        txtPercentAdjust?.text = "" + (valueToPercentageInRangeAdjust)

        adjustFilterEffect?.onReset()

        playPreview(this)
    }

}
