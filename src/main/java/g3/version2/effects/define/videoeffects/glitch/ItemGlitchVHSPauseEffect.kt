/*
 * Applies a VHS-pause glitch to video frames. The speed model is restored from the item's saved
 * JSON or built with defaults, and a GPU filter sized to the video is created with it. Each drawn
 * frame goes through that filter and is painted, flipped, onto the draw canvas. Before filtering,
 * onDraw calls initDefault, which resets the speed to its default and then, when a speed seek bar
 * exists, replaces it with the seek bar's mapped value. release frees the image and the filter.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchVHSPauseEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageVHSPause

class ItemGlitchVHSPauseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    override fun initDataModel() {
        glitchEffectModel = GlitchVHSPauseEffectModel()
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchVHSPauseEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun getTagClass(): String {
        return "ItemGlitchVHSPauseEffect"
    }

    override fun initModel()
    {
        // Only a non-empty saved JSON string replaces the model; otherwise the existing model is
        // kept, and the filter below is rebuilt either way.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonString: String =
                itemEffectData.jsonObjectDataOfItem
            glitchEffectModel = ManagerData.buildGson().fromJson<GlitchVHSPauseEffectModel>(
                jsonString,
                GlitchVHSPauseEffectModel::class.java
            ) as GlitchVHSPauseEffectModel
        }
        filter =
            G3GPUImageVHSPause(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }


    override fun getViewRoot(): View? {
        return null
    }

    override fun initView() {
        super.initView()
        initDefault(false)
    }

    override fun initDefault(isFromDraw: Boolean) {
        if (glitchEffectModel == null) {
            initDataModel()
            fillDataDefault(null)
        }
        // onDraw passes true, so the defaults are re-applied on every frame before the seek bar
        // value, if any, overrides speedCurrent.
        if (isFromDraw) {
            fillDataDefault(null)
        }
        if (seekBarSpeed != null) {
            glitchEffectModel!!.speedCurrent =
                AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min,
                    glitchEffectModel!!.max,
                    true
                )
        }
    }

    override fun fillDataDefault(heightView: Float?) {

        val defaultSpeed: Float = 15f
        glitchEffectModel!!.defaultSpeed = defaultSpeed
        glitchEffectModel!!.min = 1f
        // The speed range is 1 to 75 frames, and 15 is the starting value.
        glitchEffectModel!!.max = defaultSpeed * 5
        glitchEffectModel!!.speedCurrent = glitchEffectModel!!.defaultSpeed
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        initDefault(true)
        if (glitchEffectModel != null) {
            paint.reset()
            val startFrame: Int = itemEffectData.startIndexFrame
            // speedCurrent is truncated to whole frames; with start 10, speed 15 and frame 37, the
            // block runs from 25 to 40.
            val frameSpeed: Int = glitchEffectModel!!.speedCurrent.toInt()
            // Snap the current frame to the start of its speed-sized block
            val frameStart = startFrame + (indexFrame - startFrame) / frameSpeed * frameSpeed
            val frameEnd = frameStart + frameSpeed
            // A frame before startFrame is truncated toward zero. For example, frame 5 with start
            // 10 gives a block start of 10, so this test fails and nothing is drawn.
            if (frameStart <= indexFrame && indexFrame <= frameEnd) {
                super.setTime(indexFrame, frameStart, frameEnd, 0.1f, 1.27f)
                filter?.setTouchY(1f)
                (filter as G3GPUImageVHSPause).setSpeed(
                    glitchEffectModel!!.speedCurrent
                )
                filter?.setTouch()
                gpuImage?.setImage(resource)
                // The filtered bitmap comes out upside down, flip it vertically
                val matrix = Matrix()
                matrix.setTranslate(0f, 0f)
                // Scaling y by -1 about the canvas centre maps each row y to the height minus y.
                matrix.postScale(
                    1f,
                    -1f,
                    (canvasDraw.getWidth() / 2).toFloat(),
                    (canvasDraw.getHeight() / 2).toFloat()
                )
                canvasDraw.drawBitmap(gpuImage!!.getBitmapWithFilterApplied(), matrix, paint)
            }
        }
    }

    override fun getTitleFunction(): String {
        // Requesting the title also tags the item data with the VHS_PAUSE type.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.VHS_PAUSE.toString()
        return mainEditorActivity.getString(R.string.glitch_vhs_pause_effect)
    }

    override fun release() {
        super.release()
        // The base release runs first; then the GPU image and the filter are freed.
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
