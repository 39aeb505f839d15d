/*
 * Applies a randomized data-glitch GPU filter to each video frame and keeps two speed values in a
 * GlitchDataFilterModel, each tied to its own seekbar. speedCurrent ranges up to a max derived
 * from the video height, while speedCurrent1 ranges between minSpeed1 and maxSpeed1. On every
 * draw, iniDefault re-derives the defaults when the video height has changed, and the filter is
 * fed speedCurrent1 as speed, speedCurrent as touch Y and a random touch X. initModel has to run
 * before onDraw, because onDraw casts the filter that initModel creates.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchDataFilterModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import java.util.Random

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageDataFilter

class ItemGlitchDataFilter(mainEditorActivity : MainEditorActivity, controllerEffects : ControllerEffects) : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Last video height seen by iniDefault. Starting at 0 means the first call with a real height
     * always recomputes defaults.
     */
    private var oldHeightView = 0f

    override fun getTitleFunction(): String {
        // Side effect: asking for the title also tags the stored item data with the DATA glitch
        // type.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.DATA.toString()
        return mainEditorActivity.getString(R.string.basic_glitch_Data_Filter)
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_data_filter_layout, null)
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchDataFilterModel()
    }

    /**
     * Sets max to the height and defaultSpeed to max/100, then scales speedCurrent by new/old
     * default so its proportion is kept. For example, height 1080 gives a default of 10.8, and a
     * current 5 with an old default of 2 becomes 27. A null height leaves the model unchanged.
     */
    override fun fillDataDefault(heightView: Float?) {
        if (heightView == null)
            return

        val height = heightView
        if (glitchEffectModel != null) {
            val max = height

            val oldDefault = (glitchEffectModel as GlitchDataFilterModel).defaultSpeed

            (glitchEffectModel as GlitchDataFilterModel).max = max
            (glitchEffectModel as GlitchDataFilterModel).defaultSpeed = run {
                // Dividing by 10 and multiplying by 0.1 is max/100, so 720 gives 7.2.
                max / 10 * 0.1f
            }

            // Rescale the current speed to the new default
            (glitchEffectModel as GlitchDataFilterModel).speedCurrent =
                (glitchEffectModel as GlitchDataFilterModel).speedCurrent *
                        (glitchEffectModel as GlitchDataFilterModel).defaultSpeed / oldDefault



            // The second speed follows the same pattern, but its default is half of maxSpeed1
            // rather than a share of the height.
            val oldDefault1 = (glitchEffectModel as GlitchDataFilterModel).defaultSpeed1

            (glitchEffectModel as GlitchDataFilterModel).defaultSpeed1 = run {
                (glitchEffectModel as GlitchDataFilterModel).maxSpeed1 / 2
            }

            (glitchEffectModel as GlitchDataFilterModel).speedCurrent1 =
                (glitchEffectModel as GlitchDataFilterModel).speedCurrent1 *
                        (glitchEffectModel as GlitchDataFilterModel).defaultSpeed1 / oldDefault1
        }
    }

    override fun initModel() {
        // Saved JSON replaces the model only when it is non-empty; otherwise whatever model is
        // already held is kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val gson = ManagerData.buildGson()
            val jsonObj: GlitchDataFilterModel = gson.fromJson(itemEffectData.jsonObjectDataOfItem, GlitchDataFilterModel::class.java)
            glitchEffectModel = jsonObj
        }

        // The filter is sized to the video's current width and height.
        filter = G3GPUImageDataFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Passing true makes a height change refill the defaults during drawing, so the speed
        // ranges follow the resolution.
        iniDefault(true)
        paint.reset()
        super.setTime(indexFrame)

        if (glitchEffectModel != null) {

            // A new value from 0 to 999 each frame moves the touch X, so the glitch shifts from
            // frame to frame.
            val change = Random().nextInt(1000).toFloat()

            (filter as G3GPUImageDataFilter).changeSpeed((glitchEffectModel as GlitchDataFilterModel).speedCurrent1)
            filter?.setTouchY(glitchEffectModel!!.speedCurrent)
            filter?.setTouchX(change)

            // Called after both coordinates are set, so the filter picks up this frame's X and Y.
            filter?.setTouch()

            gpuImage?.setImage(resource)

            // Flip vertically around the canvas centre
            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            // Scaling Y by -1 about the canvas centre mirrors the image top to bottom while
            // keeping it inside the canvas. The zero translate does nothing.
            matrix.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchDataFilter(mainEditorActivity, controllerVideoEffects)
    }

    /**
     * iniDefault runs before min and max are read, so the model exists. speedCurrent is then
     * turned into a slider percentage before the second slider is wired.
     */
    override fun initView() {
        super.initView()
        iniDefault()

        val process = AppUtil.valueToPercentageInRange(getDefaultValueSeekbarSpeed(), glitchEffectModel!!.min, glitchEffectModel!!.max)

        seekBarSpeed?.progress = process

        initSeekbarSpeed()
    }

    /**
     * Only while max still equals GlitchUtils.MAX_DEFAULT is defaultSpeed recomputed as max/100.
     * It returns the current speed, not the default.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if(glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = run {
                glitchEffectModel!!.max / 10 * 0.1f
            }
        }
        return glitchEffectModel!!.speedCurrent
    }

    /**
     * With maxSpeed1 at 1, defaultSpeed1 becomes 0.5. Like the method above, it returns the
     * current value.
     */
    private fun getDefaultSpeed1() : Float {
        if((glitchEffectModel as GlitchDataFilterModel).maxSpeed1 == 1f) {
            (glitchEffectModel as GlitchDataFilterModel).defaultSpeed1 = run {
                (glitchEffectModel as GlitchDataFilterModel).maxSpeed1 / 2
            }
        }

        return (glitchEffectModel as GlitchDataFilterModel).speedCurrent1
    }

    /**
     * Restores speedCurrent1 to its default and syncs the label and slider before the base reset
     * runs.
     */
    override fun onReset() {
        (glitchEffectModel as GlitchDataFilterModel).speedCurrent1 = (glitchEffectModel as GlitchDataFilterModel).defaultSpeed1
        val process = AppUtil.valueToPercentageInRange((glitchEffectModel as GlitchDataFilterModel).speedCurrent1, (glitchEffectModel as GlitchDataFilterModel).minSpeed1, (glitchEffectModel as GlitchDataFilterModel).maxSpeed1)

        txtPercentSpeed1?.text = process.toString()
        seekbarSpeed1?.progress = process

        super.onReset()
    }

    /**
     * Frees the GPU image and the filter after the base class releases its own resources.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }

    /**
     * Does nothing unless the video height differs from the last one seen. A missing model is
     * created and filled. When called from drawing, defaults are refilled, and then any existing
     * slider positions are mapped back onto the new ranges.
     */
    private fun iniDefault(isFromDraw : Boolean = false) {
        val heightVideo = Video.widthHeightVideo.height.toFloat()

        if(heightVideo != oldHeightView) {
            oldHeightView = heightVideo
            if (glitchEffectModel == null) {
                initDataModel()

                fillDataDefault(heightVideo)
            }

            if(isFromDraw) {
                fillDataDefault(heightVideo)
            }

            if (seekBarSpeed != null) {
                glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(seekBarSpeed!!.progress, glitchEffectModel!!.min, glitchEffectModel!!.max, true)
            }

            if (seekbarSpeed1 != null) {
                (glitchEffectModel as GlitchDataFilterModel).speedCurrent1 = AppUtil.percentageToValueInRange(seekbarSpeed1!!.progress, (glitchEffectModel as GlitchDataFilterModel).minSpeed1, (glitchEffectModel as GlitchDataFilterModel).maxSpeed1, true)
            }
        }
    }

    /**
     * Slider and label for the second speed. They stay null until initSeekbarSpeed finds them in
     * viewAdjust.
     */
    private var seekbarSpeed1 : SeekBar? = null
    private var txtPercentSpeed1 : TextView? = null

    /**
     * Exits for any other model type, since every access here casts to GlitchDataFilterModel.
     */
    private fun initSeekbarSpeed() {
        if(glitchEffectModel !is GlitchDataFilterModel)
            return

        seekbarSpeed1 = viewAdjust?.findViewById(R.id.seekBarSpeed1)
        txtPercentSpeed1 = viewAdjust?.findViewById(R.id.txtPercentSpeed1)

        seekbarSpeed1?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                (glitchEffectModel as GlitchDataFilterModel).speedCurrent1 = AppUtil.percentageToValueInRange(progress,
                    (glitchEffectModel as GlitchDataFilterModel).minSpeed1, (glitchEffectModel as GlitchDataFilterModel).maxSpeed1, true)

                // The label shows the raw slider progress, not the converted speed value.
                txtPercentSpeed1?.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The preview replays only when the user lets go, not on every progress step.
                playPreview(this@ItemGlitchDataFilter)
            }
        })

        // getDefaultSpeed1 may set defaultSpeed1, but the slider is placed from the current
        // speedCurrent1.
        val valueDefaultSpeed1 = getDefaultSpeed1()


        val process = AppUtil.valueToPercentageInRange(valueDefaultSpeed1,
            (glitchEffectModel as GlitchDataFilterModel).minSpeed1,
            (glitchEffectModel as GlitchDataFilterModel).maxSpeed1)
        seekbarSpeed1?.progress = process
    }

    override fun getTagClass(): String {
        return "ItemGlitchDataFilter"
    }
}
