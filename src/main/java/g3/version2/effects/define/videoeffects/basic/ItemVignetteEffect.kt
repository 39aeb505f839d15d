/*
 * Darkens the left and right edges of each frame by drawing two blurred black shapes onto a copy
 * of the frame, then layering that copy over the output canvas with an alpha taken from the
 * model's texture value. init restores the model from the item's JSON, inflates the adjust panel
 * and syncs its single seek bar. The seek bar callbacks update texture and pause or replay the
 * preview. newItem builds a fresh instance, registers it with the effects controller and the
 * timeline, and feeds the timeline's frame-range changes back into the item's data.
 * makeJsonObjectDataOfItem serializes the same model that init reads.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicVignetteEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemVignetteEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Built once per instance with the default black fill and a 50px normal blur, so the edge
     * shapes fade softly into the frame instead of ending in a hard line.
     */
    private var paintRect = getPaintRect()
    /**
     * Holds texture, which is the value saved to JSON and which onDraw uses as the overlay alpha.
     */
    private var basicVignetteEffectModel: BasicVignetteEffectModel = BasicVignetteEffectModel()
    private var seekBarTexture: SeekBar? = null
    private var txtPercentTexture: TextView? = null
    private var easingInterpolator: EasingInterpolator? = null

    private var minTexture: Float = 0.0F
    private var maxTexture: Float = 100F
    /**
     * init overwrites both values with 50, and the seek bar never updates percentCurrentTexture,
     * so onReset always returns to that default.
     */
    private var defaultTexturePercent = 30
    private var percentCurrentTexture = 30


    private fun findId() {
        seekBarTexture = getViewAdjust()?.findViewById(R.id.seekBarTexture)
        txtPercentTexture = getViewAdjust()?.findViewById(R.id.txtPercentTexture)
    }


    /**
     * The shape starts outside the canvas at (-w/10, -h/11), runs down past the bottom and across
     * to w/3. It then curves back to (w/3, -h/11) through a control point at (-w/3, h/2), which
     * pulls the inner edge toward the left in the middle. For a 1080x1920 canvas the outer corners
     * are (-108, about -174.5) and (-108, about 2094.5), so the blurred fringe on the outer side
     * falls off-screen.
     */
    private fun getPathLeft(canvas: Canvas): Path {
        val path = Path()
        path.moveTo((-canvas.width) / 10F, (-canvas.height) / 11F)
        path.lineTo((-canvas.width) / 10F, (canvas.height) + (canvas.height / 11F))
        path.lineTo((canvas.width / 3F), (canvas.height) + (canvas.height / 11F))
        path.cubicTo((canvas.width / 3F), (canvas.height).toFloat(), -canvas.width / 3F, (canvas.height / 2.0f), (canvas.width / 3F), (-canvas.height / 11F))
        path.close()
        return path
    }

    /**
     * Mirrors getPathLeft about the vertical centre: each x becomes w minus the left path's x, so
     * this band hugs the right edge.
     */
    private fun getPathRight(canvas: Canvas): Path {
        val path = Path()
        path.moveTo((canvas.width) + (canvas.width / 10F), (-canvas.height) / 11F)
        path.lineTo((canvas.width) + (canvas.width / 10F), (canvas.height) + (canvas.height / 11F))
        path.lineTo((canvas.width) - (canvas.width / 3F), (canvas.height) + (canvas.height / 11F))
        path.cubicTo((canvas.width) - (canvas.width / 3F), (canvas.height).toFloat(), (canvas.width).toFloat() + canvas.width / 3F, (canvas.height / 2.0f), (canvas.width) - (canvas.width / 3F), (-canvas.height / 11F))
        path.close()
        return path
    }

    fun getPaintRect(): Paint {
        val paint = Paint()
        paint.maskFilter = BlurMaskFilter(50F, BlurMaskFilter.Blur.NORMAL)
        return paint
    }

    override fun init() {
        setTag("ItemMiniZoomEffect")
        this.itemEffectData.title = mainEditorActivity.getString(R.string.basic_vignette)
        this.itemEffectData.typeDefineEffect = TypeBasicEffect.VIGNETTE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // Only an item with saved JSON gets its model replaced; a new item keeps the default model
        // and has its texture set below.
        if (this.itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", this.itemEffectData.jsonObjectDataOfItem.toString())
            basicVignetteEffectModel = ManagerData.buildGson().fromJson(this.itemEffectData.jsonObjectDataOfItem, BasicVignetteEffectModel::class.java)

        }

        // The view has to be inflated before findId, because both lookups go through
        // getViewAdjust.
        setViewAdjust(View.inflate(mainEditorActivity, R.layout.adjust_vignette, null))
        findId()



        minTexture = 0F
        maxTexture = 100F
        defaultTexturePercent = 50
        percentCurrentTexture = defaultTexturePercent

        // The listener is attached before progress is assigned, so the assignments below can call
        // onProgressChanged, which recomputes texture from the percentage and calls
        // removeItemEffectLast.
        seekBarTexture?.setOnSeekBarChangeListener(this)

        if (this.itemEffectData.jsonObjectDataOfItem.length > 0) {
            // A restored item maps its saved texture back to a position in the 0..100 range, so
            // the seek bar and label match the stored value.
            val valueToPercentageInRange = AppUtil.valueToPercentageInRange(basicVignetteEffectModel.texture, minTexture, maxTexture)
            seekBarTexture?.progress = valueToPercentageInRange
            txtPercentTexture?.text = valueToPercentageInRange.toString()
        } else {
            // For a new item, texture is derived from the default 50 percent over the 0..100 range
            // before the UI shows it.
            basicVignetteEffectModel.texture = AppUtil.percentageToValueInRange(percentCurrentTexture, minTexture, maxTexture, false)
            seekBarTexture?.progress = percentCurrentTexture
            txtPercentTexture?.text = percentCurrentTexture.toString()
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicVignetteEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is created each time; the receiver only acts as the factory.
        val basicBorderEffect = ItemVignetteEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            basicBorderEffect.itemEffectData = it
        }
        basicBorderEffect.init()
        // Items reloaded from cache skip three steps: clearing the last preview, becoming the
        // preview key, and auto-playing in the add callback.
        if (!basicBorderEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = basicBorderEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(basicBorderEffect)
        // Timeline drags report new start and end frames, which are written into the item data and
        // passed to the controller so drawing follows the new range.
        managerCustomViewItemInTimeLine.addItemEffect(
            basicBorderEffect,
            onCallBackForIndexFrameStartAndEndChange = { startIndexFrame: Int, endIndexFrame: Int ->
                basicBorderEffect.itemEffectData.startIndexFrame = startIndexFrame
                basicBorderEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(basicBorderEffect)
            },
            {
                if (!basicBorderEffect.itemEffectData.isReloadFromCache) {
                    playPreview(basicBorderEffect)
                }
                onAddSuccess()
            }
        )

    }


    /**
     * Draws the shapes only onto a mutable copy of the frame, then draws the darkened copy over
     * canvasDraw at the origin. Path coordinates come from canvasDraw's size, while the copy has
     * the resource's size. Texture is used directly as alpha, so a texture of 50 draws the copy at
     * 50 of 255 opacity.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Allocates a new bitmap for every frame drawn.
        val bitmap = resource.copy(resource.config, true)
        val canvas = Canvas(bitmap)
        canvas.drawPath(getPathLeft(canvasDraw), paintRect)
        canvas.drawPath(getPathRight(canvasDraw), paintRect)
        // Clears the flags set above, so the final drawBitmap uses a plain paint with only alpha
        // set.
        paint.reset()
        paint.alpha = basicVignetteEffectModel.texture.toInt()
        canvasDraw.drawBitmap(bitmap, 0F, 0F, paint)
    }


    /**
     * The label and texture change only for the texture seek bar, but removeItemEffectLast runs on
     * every call, including programmatic progress changes.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarTexture) {
            txtPercentTexture?.text = progressParam.toString()
            basicVignetteEffectModel.texture = AppUtil.percentageToValueInRange(progressParam, minTexture, maxTexture, false)
        }
        removeItemEffectLast()
    }

    /**
     * Pauses playback while the user drags; onStopTrackingTouch replays the preview with the new
     * value.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(onPauseEnd = null, message = this@ItemVignetteEffect.javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Moving the seek bar back to percentCurrentTexture fires onProgressChanged, which resets
     * texture before the preview restarts.
     */
    override fun onReset() {
        super.onReset()

        seekBarTexture?.progress = percentCurrentTexture
        playPreview(this)
    }


}
