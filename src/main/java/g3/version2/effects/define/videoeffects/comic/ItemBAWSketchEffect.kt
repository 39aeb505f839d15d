/*
 * Each item keeps its one adjustable value in a model that init restores from itemEffectData's
 * JSON and makeJsonObjectDataOfItem writes back, so the setting survives saving and reloading. The
 * seek bar edits that value only on user moves, and lifting the finger or resetting replays the
 * preview. newItem builds a fresh instance, adopts any given data before init, and registers it
 * with the controller and the timeline. The timeline callback then keeps the item's frame range up
 * to date. onDraw runs the base drawing first and then lays the sketch over canvasDraw.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicBAWSketchEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Black-and-white pencil sketch drawn on the canvas: the frame is turned grey, a blurred negative
 * of it is colour-dodged over the grey, and the sketch is laid over the frame with the model's
 * speed (0..255) as its opacity.
 */
class ItemBAWSketchEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    var easingInterpolator: EasingInterpolator? = null
    private var comicBAWSketchEffectModel = ComicBAWSketchEffectModel()

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_baw_sketch)
        itemEffectData.typeDefineEffect = TypeComicEffect.BAW_SKETCH.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // An empty string means a new item, so the model keeps its defaults. Otherwise the saved
        // settings replace them before the seek bar is filled.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            comicBAWSketchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem, ComicBAWSketchEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // This must follow the model load above, so the seek bar shows the restored value rather
        // than the default.
        updateSeekBar()
    }

    private fun updateSeekBar() {
        val percentSpeed = AppUtil.valueToPercentageInRange(
            comicBAWSketchEffectModel.speedCurrent,
            comicBAWSketchEffectModel.minSpeed,
            comicBAWSketchEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "" + percentSpeed
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicBAWSketchEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemVideoEffect = ItemBAWSketchEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            // Saved data is adopted before init, so init parses its stored model.
            itemVideoEffect.itemEffectData = itemEffectData
        }
        itemVideoEffect.init()
        // Only a freshly added item, not one reloaded from cache, calls removeItemEffectLast and
        // records its key as the preview key.
        if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemVideoEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemVideoEffect)
        // The timeline reports the new start and end frame. Both are stored before the controller
        // is told, so it reads the updated range.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemVideoEffect,
            { i: Int, j: Int ->
                itemVideoEffect.itemEffectData.startIndexFrame = i
                itemVideoEffect.itemEffectData.endIndexFrame = j
                controllerVideoEffects.updateIndexFrameForItem(itemVideoEffect)
            }) {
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
        val sketch = makeSketch(resource)
        paint.reset()
        // toInt drops the fraction and coerceIn clamps the result, so 127.9 gives alpha 127, 300
        // draws fully opaque and a negative value draws nothing.
        paint.alpha = comicBAWSketchEffectModel.speedCurrent.toInt().coerceIn(0, 255)
        canvasDraw.drawBitmap(sketch, 0f, 0f, paint)
        // The paint comes from the caller, so it is reset again to leave no alpha behind.
        paint.reset()
    }

    private fun makeSketch(resource: Bitmap): Bitmap {
        val width = resource.width
        val height = resource.height
        // grey first receives the source pixels, then holds plain luma values 0..255 instead of
        // colours, and finally the sketch colours.
        val grey = IntArray(width * height)
        resource.getPixels(grey, 0, width, 0, 0, width, height)
        val negative = IntArray(width * height)
        for (i in grey.indices) {
            val c = grey[i]
            // The weights sum to 1000, so y stays within 0..255: pure red (255, 0, 0) gives 76245
            // / 1000 = 76.
            val y = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
            grey[i] = y
            val n = 255 - y
            negative[i] = Color.argb(255, n, n, n)
        }
        val bitmapNegative = Bitmap.createBitmap(negative, width, height, Bitmap.Config.ARGB_8888)
        val blurred = IntArray(width * height)
        // The negative is blurred with radius 10. Only its red channel is read back below, which
        // is enough because the negative is grey, so red, green and blue are equal.
        Toolkit.blur(bitmapNegative, 10, null).getPixels(blurred, 0, width, 0, 0, width, height)
        bitmapNegative.recycle()
        for (i in grey.indices) {
            val b = Color.red(blurred[i])
            // Colour dodge: grey / (1 - blurred negative), white where the negative is full.
            val v = if (b >= 255) 255 else minOf(255, grey[i] * 255 / (255 - b))
            // Example: grey 100 over a blurred 155 gives 100 * 255 / 100 = 255 (white); over a
            // blurred 55 it gives 25500 / 200 = 127.
            grey[i] = Color.argb(255, v, v, v)
        }
        return Bitmap.createBitmap(grey, width, height, Bitmap.Config.ARGB_8888)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is false when updateSeekBar sets the progress, so restoring the seek bar never
        // writes back into the model.
        if (fromUser && seekBar == seekBarSpeed) {
            comicBAWSketchEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progress,
                comicBAWSketchEffectModel.minSpeed,
                comicBAWSketchEffectModel.maxSpeed,
                true
            )
            txtPercentSpeed?.text = "" + progress
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview is replayed once, when the finger lifts, rather than on every progress step.
        playPreview(this)
    }

    /**
     * The default speed is restored and the seek bar refreshed before the replay, so both the
     * preview and the controls show the reset value.
     */
    override fun onReset() {
        super.onReset()
        comicBAWSketchEffectModel.speedCurrent = comicBAWSketchEffectModel.defaultSpeed
        updateSeekBar()
        playPreview(this)
    }
}
