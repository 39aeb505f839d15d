/*
 * Bends the cut-out body of the current clip frame along a moving sine wave and stores the warped
 * frame back on that clip. init fills the effect data, restores the GasFlowBodyEffectModel from
 * saved JSON when there is any, and inflates the adjust view. newItem builds and registers a fresh
 * instance. makeJsonObjectDataOfItem writes the model back out. onDraw runs per frame: it copies
 * the clip's drawn bitmap, warps the body edge bitmap through a 10 by 5 mesh whose phase follows
 * the frame index, and hands the copy to the clip.
 */
package g3.version2.effects.define.bodyeffects.body

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.GasFlowBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import kotlin.math.sin

@SuppressLint("InflateParams")
class ItemGasFlowBodyEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
    mainEditorActivity, controllerEffects
) {
    /**
     * Replaced in init when saved JSON exists; whichever instance is held here is the one
     * makeJsonObjectDataOfItem serializes.
     */
    private var gasFlowBodyEffectModel = GasFlowBodyEffectModel()
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_gas_flow)
        itemEffectData.typeDefineEffect = TypeBodyEffect.GAS_FLOW.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
        itemEffectData.draw = true

        // Flags the item as needing a body cut-out; onDraw relies on the clip's body crop start
        // point and edge bitmap.
        itemEffectData.needCutBody = true

        // An empty string means nothing was saved, so the default model is kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            gasFlowBodyEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, GasFlowBodyEffectModel::class.java)
        }

        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(gasFlowBodyEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemGasFlowBodyEffect(mainEditorActivity, controllerVideoEffects)
        if (null != itemEffectData) {
            item.itemEffectData = itemEffectData
        }
        // init runs after the data is assigned so that a passed-in JSON model is restored into the
        // new item.
        item.init()


        // Only a newly added effect replaces the last added one and becomes the preview key; a
        // reload from cache leaves both alone.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndex, endIndex ->
            item.itemEffectData.startIndexFrame = startIndex
            item.itemEffectData.endIndexFrame = endIndex

            controllerVideoEffects.updateIndexFrameForItem(item)
        }) {

            // A reloaded item waits for cutBody to finish before reporting success, while a new
            // one starts its preview and reports success at once.
            if (item.itemEffectData.isReloadFromCache) {
                mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.cutBody(
                    item.itemEffectData
                ) {
                    onAddSuccess()
                }
            } else {
                playPreview(item)
                onAddSuccess()
            }
        }
    }

    @SuppressLint("InflateParams")
    fun onCreateView() {
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_body_effect_scattering_frame_1, null)
    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true

        val itemNeedCut = mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(
            indexFrame
        ) ?: return

        // Without a drawn copy there is nothing to warp, so the frame is left unchanged.
        if (itemNeedCut.bitmapDrawCopy == null) {
            return
        }

        val bodyStartPoint = itemNeedCut.startPointEdgeBodyCrop!!
        val bodyStartX = bodyStartPoint.x
        val bodyStartY = bodyStartPoint.y
        // The mutable copy is drawn on and handed over, so the clip's stored copy is not modified
        // in place.
        val modifyBitmapDraw = itemNeedCut.bitmapDrawCopy!!.copy(
            itemNeedCut.bitmapDrawCopy!!.config, true
        )
        val modifyCanvasDraw = Canvas(
            modifyBitmapDraw
        )
        // Phase driver, computed over the item's frame range with bounds 0 to 5 and quad in-out
        // easing; it is multiplied by π below, so the wave can shift by up to 5π.
        val frequency = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, this.itemEffectData.startIndexFrame,
            this.itemEffectData.endIndexFrame, 0f, 5f, easingInterpolator
        )


        val height = itemNeedCut.bitmapEdgeBody!!.height
        val width = itemNeedCut.bitmapEdgeBody!!.width

        val oneMeshWidth = 10
        val oneMeshHeight = 5
        // 11 columns by 6 rows of vertices with two floats each gives 66 points and 132 floats,
        // the count drawBitmapMesh needs for a 10 by 5 mesh.
        val baseIndexNumVertices = (oneMeshWidth + 1) * (oneMeshHeight + 1) * 2
        val verOri: FloatArray = FloatArray(baseIndexNumVertices)
        val verDst: FloatArray = FloatArray(baseIndexNumVertices)
        var count = 0
        for (indexY in 0..oneMeshHeight) {

            // Integer division: with a height of 203, row 2 lands at 406 / 5 = 81.
            val fy = indexY * height / oneMeshHeight

            for (indexX in 0..oneMeshWidth) {

                val fx = indexX * width / oneMeshWidth

                verDst[count * 2] = fx + bodyStartX
                verOri[count * 2] = verDst[count * 2]

                verOri[count * 2 + 1] = verDst[count * 2 + 1]

                verDst[count * 2 + 1] = fy + bodyStartY
                count += 1
            }
        }
        // Shift the vertices of every row except the last one vertically along a sine wave
        for (indexY in 0 until oneMeshHeight) {
            for (indexX in 0..oneMeshWidth) {
                val index = (indexY * (oneMeshWidth + 1) + indexX) * 2
                verDst[index] += 0
                // The sine term spans one full period across the 11 columns, so column 10 matches
                // column 0; at frequency 0.5 it is 10 for column 0.
                verDst[index + 1] += (0 + sin(indexX / 10.toDouble() * 2 * Math.PI + frequency * Math.PI).toFloat() * 10
                        + verOri[index + 1])
            }
        }
        // Null colors and a null paint draw the edge bitmap with only the mesh warp, onto the copy
        // rather than either input canvas.
        modifyCanvasDraw.drawBitmapMesh(
            itemNeedCut.bitmapEdgeBody!!,
            oneMeshWidth,
            oneMeshHeight,
            verDst,
            0,
            null,
            0,
            null
        )

        itemNeedCut.updateBitmapDrawWithEffect(
            modifyBitmapDraw
        )


        // Clears the anti-alias and dither settings so the paint does not carry them past this
        // draw.
        paint.reset()
    }

    override fun onReset() {
        super.onReset()
        // After the base reset, the preview of this instance is replayed.
        playPreview(this)
    }


}
