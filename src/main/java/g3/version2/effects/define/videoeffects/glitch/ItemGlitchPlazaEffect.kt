/*
 * Drives a vertical glitch filter from a seek bar and applies it to each frame. The model is
 * restored from the item's saved JSON when that JSON is present, and a G3GPUImagePlaza filter is
 * built at the video's size. Before each frame is drawn, the speed and vertical seek bar positions
 * are copied into the model. The vertical value is then handed to the filter through setTouchY,
 * and the base class finishes the drawing. fillDataDefault resizes the vertical range to a view
 * height, and onReset returns the bar to the model's default position.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchPlazaEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImagePlaza

class ItemGlitchPlazaEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseGlitchBitmapTmpItemEffect(
    mainEditorActivity,
    controllerEffects
) {
    private var oldHeightView = 0f
    /**
     * Stays null until initSeekbarVertical finds it in viewAdjust. While it is null, initDefault
     * leaves verticalCurrent as it is.
     */
    private var seekBarVertical: SeekBar? = null
    private var txtPercentVertical: TextView? = null
    override fun getTagClass(): String = "ItemGlitchPlazaEffect"

    override fun getTitleFunction(): String {
        // Reading the title also stamps the item data with the PLAZA type name, so the saved item
        // records which glitch effect it is.
        this.itemEffectData.typeDefineEffect = TypeGlitchEffect.PLAZA.toString()
        return mainEditorActivity.getString(R.string.glitch_plaza_effect)
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_plaza_effect_layout, null)
    }

    override fun initDataModel() {
        this.glitchEffectModel = GlitchPlazaEffectModel()
    }

    override fun initModel() {
        // Saved JSON replaces the model only when it is non-empty; otherwise the model from
        // initDataModel stays. The filter is rebuilt every time with the current video width and
        // height.
        if (this.itemEffectData.jsonObjectDataOfItem.length > 0) {
            val dataItem = this.itemEffectData.jsonObjectDataOfItem
            glitchEffectModel = ManagerData.buildGson()
                .fromJson(dataItem, GlitchPlazaEffectModel::class.java) as GlitchPlazaEffectModel
        }
        filter = G3GPUImagePlaza(
            Video.widthHeightVideo.width, Video.widthHeightVideo.height
        )
    }

    override fun initView() {
        super.initView()
        initDefault()
        initSeekbarVertical()
    }

    private fun initSeekbarVertical() {
        // If the model is not the plaza model, the whole setup is skipped and both views stay
        // null.
        if (glitchEffectModel is GlitchPlazaEffectModel) {
            this.seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
            this.txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
            seekBarVertical?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val glitchPlazaEffectModel = glitchEffectModel as GlitchPlazaEffectModel
                    // Progress is mapped into the range minVertical to maxVertical. The label
                    // shows the raw progress, not the mapped value.
                    glitchPlazaEffectModel.verticalCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        glitchPlazaEffectModel.minVertical,
                        glitchPlazaEffectModel.maxVertical,
                        true
                    )
                    txtPercentVertical?.text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The preview replays only when a drag ends, not on every progress step.
                    playPreview(this@ItemGlitchPlazaEffect)
                }
            })
            // The starting progress comes from the model's current vertical value, so a restored
            // item opens at its saved position.
            val posScale = defaultSeekbarVertical
            val glitchPlazaEffectModel = glitchEffectModel as GlitchPlazaEffectModel
            val progress =
                AppUtil.valueToPercentageInRange(
                    posScale,
                    glitchPlazaEffectModel.minVertical,
                    glitchPlazaEffectModel.maxVertical
                )
            seekBarVertical?.progress = progress
        }
    }
    private val defaultSeekbarVertical: Float
        get() {
            val glitchPlazaEffectModel = glitchEffectModel as GlitchPlazaEffectModel
            // While maxVertical still holds the stock maximum, the default becomes half of it; for
            // example, a max of 800 gives a default of 400. The getter returns verticalCurrent,
            // not the default it may have just set.
            if (glitchPlazaEffectModel.maxVertical == GlitchUtils.MAX_DEFAULT) {
                val default =
                    (glitchPlazaEffectModel.maxVertical / 2)
                glitchPlazaEffectModel.defaultVertical = default
            }
            return (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent
        }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Seek bar positions are re-read before every frame, so the model matches the UI even if
        // no listener call came through.
        initDefault(true)
        if (this.glitchEffectModel != null) {
            // The vertical value is passed to the filter as its touch Y coordinate.
            filter?.setTouchY((glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent)
        }
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
    }

    override fun initDefault(isFromDraw: Boolean) {
        super.initDefault(isFromDraw)
        if (glitchEffectModel != null) {
            // Speed progress is mapped into the model's min to max range in the same way as the
            // vertical bar.
            if (seekBarSpeed != null) {
                this.glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min,
                    glitchEffectModel!!.max, true
                )
            }
            if (this.seekBarVertical != null) {
                val model = glitchEffectModel as GlitchPlazaEffectModel
                model.verticalCurrent = AppUtil.percentageToValueInRange(
                    seekBarVertical!!.progress,
                    model.minVertical, model.maxVertical, true
                )
            }
        }
    }

    override fun onReset() {
        val model = glitchEffectModel as GlitchPlazaEffectModel
        // Setting the bar's progress here can fire onProgressChanged, which recomputes
        // verticalCurrent from the integer progress. The stored value may therefore shift slightly
        // from defaultVertical.
        model.verticalCurrent = model.defaultVertical
        val progress: Int = AppUtil.valueToPercentageInRange(
            model.verticalCurrent, model.minVertical, model.maxVertical
        )
        this.txtPercentVertical?.text = progress.toString()
        seekBarVertical?.progress = progress
        super.onReset()
    }

    public override fun release() {
        super.release()
        // The GPU image and the filter are freed after the base class has released its own
        // resources.
        gpuImage?.deleteImage()
        filter?.destroy()
    }

    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
        if (heightView != null) {
            val newHeightView = heightView
            if (glitchEffectModel != null) {
                val model = glitchEffectModel as GlitchPlazaEffectModel
                val oldDefaultVertical: Float = model.defaultVertical
                // The current position keeps its proportion to the default. For example, a height
                // of 600 gives a default of 300; a new height of 1000 gives a default of 500, so a
                // current value of 150 becomes 150*500/300 = 250.
                model.maxVertical = newHeightView
                model.defaultVertical = (newHeightView / 2)
                // Rescale the current position to the new view height
                model.verticalCurrent =
                    (model.verticalCurrent * model.defaultVertical / oldDefaultVertical)
            }
        }
    }

    override fun createNewItem(
        controllerVideoEffects: ControllerEffects
    ): BaseItemEffect {
        // The new item shares only the activity and the given controller, and no model state is
        // copied into it.
        return ItemGlitchPlazaEffect(
            mainEditorActivity, controllerVideoEffects
        )
    }
}
