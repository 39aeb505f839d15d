/*
 * Applies a drag-style glitch to each video frame: the frame bitmap goes through a GPU image
 * filter sized to the video, and the filtered result is drawn onto the output canvas flipped
 * vertically. Settings live in a GlitchDragFilterModel, restored from the item's saved JSON when
 * present, otherwise created with defaults. On each draw, the filter's vertical touch value comes
 * from the model's current speed and its horizontal one is random, so the glitch moves from frame
 * to frame.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchDragFilterModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import java.util.Random

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageDragImageFilter

class ItemGlitchDragImageFilter(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :BaseGlitchBitmapTmpItemEffect(mainEditorActivity,controllerEffects) {

    override fun getTagClass(): String = "ItemGlitchDragImageFilter"

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect =
        ItemGlitchDragImageFilter(mainEditorActivity, controllerVideoEffects)

    override fun getViewRoot(): View = View.inflate(mainEditorActivity,R.layout.glitch_drag_filter_layout,null)

    override fun getTitleFunction(): String {
        // Records the effect type on the item data as a side effect of fetching the title.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.DRAG_IMAGE.toString()
        return mainEditorActivity.getString(R.string.basic_glitch_Drag_Image_Filter)
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchDragFilterModel()
    }

    override fun initModel() {
        itemEffectData.run {
            // An empty saved string keeps the model created by initDataModel.
            if (jsonObjectDataOfItem.isNotEmpty())
                glitchEffectModel = ManagerData.buildGson().fromJson(
                    jsonObjectDataOfItem,
                    GlitchDragFilterModel::class.java
                ) as GlitchDragFilterModel
        }
        // Filter dimensions follow Video.widthHeightVideo as it is when this call runs.
        filter = G3GPUImageDragImageFilter(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Passing true makes a height change refill defaults even when a model already exists.
        initDefault(true)
        glitchEffectModel ?: return
        paint.reset()
        setTime(indexFrame)
        filter?.touchY = glitchEffectModel!!.speedCurrent
        // Horizontal touch is a new random value from 0 to 999 on each frame, for example 412.
        val maxX = (Random().nextInt(1000))
        filter?.touchX = maxX.toFloat()
        filter?.setTouch()
        gpuImage?.setImage(resource)
        val matrix = Matrix()
        matrix.setTranslate(0f, 0f)
        // flip the filtered bitmap vertically around the canvas centre
        matrix.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
        canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
    }

    private var oldHeightView = 0F
    override fun initDefault(isFromDraw: Boolean) {
        val newHeightView = Video.widthHeightVideo.height.toFloat()
        // The work runs once per video height. Because oldHeightView starts at 0, the first call
        // runs unless the height is 0.
        if (oldHeightView != newHeightView) {
            oldHeightView = newHeightView
            if (glitchEffectModel == null) {
                initDataModel()
                fillDataDefault(newHeightView)
            }
            if (isFromDraw)
                fillDataDefault(newHeightView)
            // Without a speed seek bar, the existing speedCurrent is kept.
            if (seekBarSpeed == null)
                return
            // Converts the seek bar progress into a speed within the model's min and max.
            glitchEffectModel!!.speedCurrent =
                AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min, glitchEffectModel!!.max, true
                )

        }
    }


    override fun initView() {
        super.initView()
        initDefault()
    }

    /**
     * Frees the GPU image and the filter after the base cleanup.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
