/*
 * Draws each frame mirrored left to right and has no settings or saved parameters. init only sets
 * the tag, title, type and draw flag. newItem builds a fresh instance, runs init on it and
 * registers it with the controller and the timeline the same way ItemMiniZoomEffect does, and
 * onDraw performs the flip.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemMirrorEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    override fun init() {
        setTag(ItemMirrorEffect::class.java.simpleName)
        itemEffectData.setTitle(mainEditorActivity.getString( R.string.basic_mirror))
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.MIRROR.toString())

        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.setDraw(true)

    }

    /**
     * Supplied itemEffectData replaces the fresh instance's data before init. Only items not
     * reloaded from cache remove the last item, become the preview key and start preview playback
     * once the timeline confirms the add.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val mItemMirrorEffect = ItemMirrorEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            mItemMirrorEffect.itemEffectData=itemEffectData
        }
        mItemMirrorEffect.init()

        if (!mItemMirrorEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(mItemMirrorEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(mItemMirrorEffect)
        // When the item's bounds change on the timeline, this lambda stores the new frame range
        // and asks the controller to update the item's frame indexes. The trailing lambda is the
        // add-success callback.
        managerCustomViewItemInTimeLine.addItemEffect(mItemMirrorEffect, { startFrame: Int, endFrame: Int ->
            mItemMirrorEffect.itemEffectData.setStartIndexFrame(startFrame)
            mItemMirrorEffect.itemEffectData.setEndIndexFrame(endFrame)
            controllerVideoEffects.updateIndexFrameForItem(mItemMirrorEffect)
        }) {
            if (!mItemMirrorEffect.itemEffectData.isReloadFromCache) {
                playPreview(mItemMirrorEffect)
            }
            onAddSuccess()
        }
    }

    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * The output does not depend on indexFrame, so every frame of the item is flipped the same
     * way.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // The matrix maps x to width minus x: on a 1080-wide canvas a pixel at x 100 lands at 980,
        // and y stays where it is.
        val matrix = Matrix()
        // Flip horizontally around the canvas centre
        matrix.setScale(-1F, 1F, canvasDraw.width / 2F, canvasDraw.height / 2F)
        val bitmap = resource.copy(resource.config, true)
        canvasDraw.drawBitmap(bitmap, matrix, paint)
    }

}
