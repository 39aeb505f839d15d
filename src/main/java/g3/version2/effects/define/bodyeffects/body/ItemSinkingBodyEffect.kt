/*
 * Draws a body effect: for each frame it copies the current clip's drawn bitmap, paints the clip's
 * body-edge bitmap onto the copy at the origin, and hands the result back to the clip. The
 * effect's settings model travels as a Gson JSON string in itemEffectData. init() must run before
 * onDraw, because it creates the easing interpolator that onDraw dereferences and restores the
 * model from saved JSON. newItem builds and initialises a new instance, registers it with the
 * effects controller and the timeline, and lets timeline callbacks write back the frame range and
 * start the preview.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.SinkingBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemSinkingBodyEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Holds default settings until init replaces them with the saved JSON;
     * makeJsonObjectDataOfItem serialises whatever this currently holds, so the saved and restored
     * shapes always match.
     */
    private var sinkingBodyEffectModel = SinkingBodyEffectModel()

    /**
     * Null until init runs; onDraw uses it with !!, so drawing before init throws a
     * NullPointerException.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = ItemSinkingBodyEffect::class.java.simpleName

        itemEffectData.title =
            mainEditorActivity.resources.getString(R.string.body_effects_body_sinking)
        itemEffectData.typeDefineEffect = TypeBodyEffect.SINKING.toString()

        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true

        // A restore happens only when JSON was saved; otherwise the default model set on the field
        // stays.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem: String = itemEffectData.jsonObjectDataOfItem
            sinkingBodyEffectModel =
                ManagerData.buildGson().fromJson(
                    jsonObjectDataOfItem,
                    SinkingBodyEffectModel::class.java
                )
        }

        // Runs last in init, so each call to init inflates a new adjust view.
        onCreateView()

    }

    override fun makeJsonObjectDataOfItem(): String {
        val objectJson: String = ManagerData.buildGson().toJson(sinkingBodyEffectModel)
        return objectJson
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Creates a separate instance instead of reusing this one; caller-supplied data replaces
        // the default itemEffectData before init, so init restores that data's saved JSON.
        val effect = ItemSinkingBodyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            effect.itemEffectData = itemEffectData
        }
        effect.init()
        // Only a fresh addition removes the last item effect and becomes the preview key; a reload
        // from cache skips both, keeping existing effects.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                effect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(effect)
        // The first callback copies a changed start/end frame range into the data and tells the
        // controller; the second previews fresh items, then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(effect,
            { startIndexFrame, endIndexFrame ->
                effect.itemEffectData.startIndexFrame = startIndexFrame
                effect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(effect)
            }, {
                if (!effect.itemEffectData.isReloadFromCache) {
                    playPreview(effect)
                }
                onAddSuccess()
            })
    }

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effects_body_sinking,
            null
        )
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // The paint comes from the caller, so it is cleared here to drop earlier settings and
        // cleared again at the end before returning.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true

        val itemClip: ItemPhoto? =
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(
                indexFrame
            )
        // If no clip covers indexFrame or it has no drawn copy, the frame is left unchanged.
        if (itemClip == null || itemClip.bitmapDrawCopy == null) {
            return
        }

        // The eased value is computed but not applied to the matrix below
        BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            1f,
            0.5f,
            easingInterpolator!!
        )
        // A mutable copy with the same config, so drawing never alters bitmapDrawCopy itself;
        // bitmapEdgeBody must be non-null or the !! below throws.
        val bitmapRender: Bitmap =
            itemClip.bitmapDrawCopy!!.copy(itemClip.bitmapDrawCopy!!.config, true)
        val canvasRender = Canvas(bitmapRender)
        // An identity matrix draws the edge bitmap at the origin, unscaled.
        val matrixRender = Matrix()
        canvasRender.drawBitmap(itemClip.bitmapEdgeBody!!, matrixRender, paint)
        canvasRender.drawBitmap(itemClip.bitmapEdgeBody!!, 0f, 0f, AppUtil.paintDefault)

        itemClip.updateBitmapDrawWithEffect(bitmapRender)

        paint.reset()
    }

    override fun onReset() {
        super.onReset()
        // Replays the preview after the base reset.
        playPreview(this)
    }

    private fun drawEffect(canvasInputTmp: Canvas, paint: Paint) {
        paint.color = Color.RED
        canvasInputTmp.drawRect(10f, 10f, 100f, 100f, paint)
    }

}
