/*
 * Defines a video effect item that runs each frame through GPUImage with a chroma-key blend filter
 * and draws the result onto the frame canvas. newItem builds a fresh instance and attaches any
 * saved ItemEffectData. It then calls init to restore the TestBlingEffectModel from JSON and
 * inflate the adjust view, and registers the item with the effects controller and the timeline.
 * makeJsonObjectDataOfItem writes the model back to JSON. onDraw creates the GPUImage and filter
 * on its first call and reuses them for later frames.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.bling.model.TestBlingEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class ItemTestEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects

) : BaseBitmapTmpItemEffect(
    mainEditorActivity,
    controllerEffects
) {
    var easingInterpolator: EasingInterpolator? = null

    private var mGpuImage: GPUImage? = null
    private var mBlend: GPUImageFilter? = null


    /**
     * Replaced in init by the model decoded from saved JSON when there is any; otherwise this
     * default instance is what gets serialized.
     */
    private var testBlingEffect: TestBlingEffectModel = TestBlingEffectModel();


    // Falls back to a plain filter when the blend filter cannot be created
    private fun createBlendFilter(filterClass: Class<out GPUImageTwoInputFilter>): GPUImageFilter {
        var filter: GPUImageFilter
        try {
            // Reflection needs a public no-argument constructor; if that or the cast fails, the
            // catch below returns a pass-through GPUImageFilter instead.
            filter = filterClass.newInstance() as GPUImageFilter
            val two = filter as GPUImageTwoInputFilter
            // A new 1x1 ARGB_8888 bitmap is set as the filter's second input, so the blend has a
            // second image even though no real overlay is supplied.
            two.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            e.printStackTrace()
            filter = GPUImageFilter()
        }

        return filter
    }


    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity.getString(lib.mystyle.R.string.app_name)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            testBlingEffect =
                ManagerData.buildGson()
                    .fromJson(
                        itemEffectData.jsonObjectDataOfItem,
                        TestBlingEffectModel::class.java
                    )
        }

        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(testBlingEffect)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemTestEffect(
            mainEditorActivity,
            controllerVideoEffects
        )
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }


        itemEffect.init()

        // Only a newly added item, not one rebuilt from a cache, replaces the last previewed
        // effect, becomes the preview key and plays its preview once the timeline has added it.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            this.removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        // add item to Manager Effect
        controllerVideoEffects.addItemEffect(itemEffect)

        // add TimeLine
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startFrame, endFrame ->
            itemEffect.itemEffectData.startIndexFrame = startFrame
            itemEffect.itemEffectData.endIndexFrame = endFrame
            // Runs when the timeline assigns the item its frame range, so the controller learns
            // the new start and end frames.
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)

        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }

            onAddSuccess()
        }


    }

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effects_body_sinking, null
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
        val startT = System.currentTimeMillis()
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true

        paint.isDither = true

        // Clears the temporary canvas so nothing from the previous frame stays under the new
        // drawing.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // The GPUImage and filter are built lazily on the first frame; the source image is set
        // on every frame.
        if (mGpuImage == null) {
            mGpuImage = GPUImage(mainEditorActivity)
            mBlend = createBlendFilter(GPUImageChromaKeyBlendFilter::class.java)
            mGpuImage?.setFilter(mBlend)

        }
        mGpuImage?.setImage(resource)

        mGpuImage?.getBitmapWithFilterApplied()?.let {
            // The filtered bitmap is placed 100 px up and left of the origin, so its top and left
            // 100 px strips fall outside the temporary canvas.
            canvasTmp?.drawBitmap(it, -100f, -100f, paintTmp)
        }


        // Whatever bitmapTmp holds is then copied onto the output canvas at its origin with
        // paintTmp.
        this.bitmapTmp?.let {
            canvasDraw.drawBitmap(
                it,
                0f,
                0f,
                paintTmp
            )
        }


        val endT = System.currentTimeMillis()

        val net = endT - startT

        // Logs the draw time in milliseconds at error level on every frame.
        Log.e("TAG", " time Draw " + (net))
    }

    override fun onReset() {

        super.onReset()

        // Only the base reset runs before the preview is replayed; testBlingEffect is left as it
        // is.
        playPreview(this)
    }
}
