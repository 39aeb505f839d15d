/*
 * Renders a magnifier lens over video frames: a circle of the frame, scaled up about its own
 * centre and ringed by a dashed stroke, is drawn at a chosen spot, optionally over a blurred copy
 * of the whole frame. One settings model is written by sliders in an inflated adjust panel, read
 * by onDraw on every frame, and saved and restored as Gson JSON. init restores or creates that
 * model and binds the views. Whenever the video size changes, initDefault refits the model's
 * ranges and current values to the new width and height before anything is drawn.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicDashMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * One timeline effect item. It is its own listener for the six plain sliders, while the colour
 * slider gets a separate listener in init; newItem builds and registers fresh instances of this
 * class.
 */
class ItemDashMagnifierEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener{

    /**
     * Video size the model was last fitted to; initDefault compares the current video size against
     * these two values.
     */
    private var oldWidth = 0
    private var oldHeight = 0

    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * Sliders and their percentage labels are looked up in findId and stay null until init
     * inflates the panel. Every use goes through a null check, so drawing also works when there is
     * no panel.
     */
    private var seekBarSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var seekBarBlur: SeekBar? = null

    private var txtPercentSize: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentSizeStroke: TextView? = null
    private var txtPercentBlur: TextView? = null

    /**
     * Settings read by onDraw and saved as JSON; null until init restores it or initDefault
     * creates it.
     */
    private var basicDashMagnifierEffectModel : BasicDashMagnifierEffectModel? = null
    private var basicDashMagnifierEffectModel1 : BasicDashMagnifierEffectModel = BasicDashMagnifierEffectModel()

    /**
     * Lens bitmap, its canvas and its circle path are rebuilt on every onDraw call, because the
     * lens size and stroke can change between frames.
     */
    private lateinit var canvasPath: Canvas
    private lateinit var path: Path
    private lateinit var bmPath: Bitmap

    /**
     * Transform for drawing the frame into the lens, and its inputs; recomputed on every frame and
     * only kept as fields.
     */
    private var matrix: Matrix? = null
    private var dx = 0f
    private var dy = 0f
    private var scale = 0f
    private var px = 0f
    private var py = 0f

    /**
     * Lens bitmap size in pixels, derived from the frame size, the lens size and the margin.
     */
    private var widthBmInput= 0
    private var heightBmInput= 0

    /**
     * Top-left corner at which the lens bitmap is drawn on the output canvas.
     */
    private var leftBmPath = 0f
    private var topBmPath = 0f
    /**
     * Blurred copy of the whole frame, replaced on each frame whose blur setting is at least 1.
     */
    private var bitmapBlur: Bitmap? = null

    /**
     * Fits the model to a width by height frame. Each max is set from the frame size and each
     * default to a fraction of it. Size, horizontal and vertical current values are scaled by new
     * default over old default, so they keep their place relative to the default. Example for
     * size: a current value of 300 with an old default of 360, moved to a 720-wide frame (new
     * default 240), becomes 300 * 240 / 360 = 200. Scale is not touched here.
     */
    private fun fillDataDefault(width : Int, height : Int) {
        // value for size of dash and Magnifier
        // width
        basicDashMagnifierEffectModel?.let { basicDashMagnifierEffectModel ->
            val oldMax = basicDashMagnifierEffectModel.defaultSize
            // Integer division: a 1080-wide frame gives a default lens diameter of 360, a third of
            // the width, and the slider's max is the full width.
            val newMax = width / 3
            basicDashMagnifierEffectModel.maxSize = width.toFloat()
            basicDashMagnifierEffectModel.defaultSize = newMax.toFloat()
            basicDashMagnifierEffectModel.sizeCurrent = basicDashMagnifierEffectModel.sizeCurrent * newMax / oldMax
        }
        // value for horizontal of dash and Magnifier
        // width
        basicDashMagnifierEffectModel?.let { basicDashMagnifierEffectModel ->
            val oldMax = basicDashMagnifierEffectModel.defaultHorizontal
            // The default horizontal position sits one pixel right of centre: a 1080-wide frame
            // gives 541.
            val newMax = (width / 2) + 1
            basicDashMagnifierEffectModel.maxHorizontal = width.toFloat()
            basicDashMagnifierEffectModel.defaultHorizontal = newMax.toFloat()
            basicDashMagnifierEffectModel.horizontalCurrent = basicDashMagnifierEffectModel.horizontalCurrent * newMax / oldMax
        }
        // value for vertical of dash and Magnifier
        // height
        basicDashMagnifierEffectModel?.let { basicDashMagnifierEffectModel ->
            val oldMax = basicDashMagnifierEffectModel.defaultVertical
            // The vertical default is half the height, 960 on a 1920-tall frame; onDraw measures
            // this value from the bottom edge.
            val newMax = height / 2
            basicDashMagnifierEffectModel.maxVertical = height.toFloat()
            basicDashMagnifierEffectModel.defaultVertical = newMax.toFloat()
            basicDashMagnifierEffectModel.verticalCurrent = basicDashMagnifierEffectModel.verticalCurrent * newMax / oldMax
        }
        // value stroke size for dash and Magnifier
        // (width + height) / 80f
        basicDashMagnifierEffectModel?.let { basicDashMagnifierEffectModel ->
            val oldMax = basicDashMagnifierEffectModel.defaultStrokeSize
            // The stroke max follows the frame size: 1080 + 1920 gives 3000 / 80 = 37.5. The
            // default stroke is zero.
            val newMax = (width + height) / 80f
            basicDashMagnifierEffectModel.maxStrokeSize = newMax
            basicDashMagnifierEffectModel.defaultStrokeSize = 0f
            basicDashMagnifierEffectModel.strokeSizeCurrent = basicDashMagnifierEffectModel.strokeSizeCurrent * 0f / oldMax
        }
        // blur
        basicDashMagnifierEffectModel?.let {basicDashMagnifierEffectModel ->
            val oldMax = basicDashMagnifierEffectModel.defaultBlur
            val newMax = 1f
            // The blur range is fixed and does not depend on frame size; 25 matches the blur
            // radius limit noted in onDraw. When the old default was already 1, the current blur
            // is kept as it is.
            basicDashMagnifierEffectModel.maxBlur = 25f
            basicDashMagnifierEffectModel.defaultBlur = newMax
            basicDashMagnifierEffectModel.blurCurrent = basicDashMagnifierEffectModel.blurCurrent * newMax / oldMax
        }
    }

    /**
     * Binds the slider and label fields from the panel inflated into viewAdjust. Any id missing
     * from that layout, or a null viewAdjust, leaves its field null.
     */
    private fun findId() {
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarStrokeSize = viewAdjust?.findViewById(R.id.seekBarSizeStroke)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)

        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentSizeStroke = viewAdjust?.findViewById(R.id.txtPercentSizeStroke)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * Despite the name, returns the current size, not the default. As a side step it sets
     * defaultSize to a third of maxSize when maxSize still equals the video width, that is, when
     * the model is fitted to the present frame. The getters below follow the same pattern for
     * their own setting.
     */
    private fun getDefaultSize(): Float {
        basicDashMagnifierEffectModel!!.let() { basicDashMagnifierEffectModel ->
            // size
            if (basicDashMagnifierEffectModel.maxSize == Video.widthHeightVideo.width.toFloat()) {
                basicDashMagnifierEffectModel.defaultSize = basicDashMagnifierEffectModel.maxSize / 3
            }
            return basicDashMagnifierEffectModel.sizeCurrent
        }
    }
    /**
     * Returns scaleCurrent. defaultScale becomes a fifth of maxScale only when maxScale equals the
     * mean of the video width and height: for 1080x1920 that is 1500, giving 300.
     */
    private fun getDefaultScale(): Float {
        basicDashMagnifierEffectModel!!.let() { basicDashMagnifierEffectModel ->
            // scale
            if (basicDashMagnifierEffectModel.maxScale == (Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 2f) {
                basicDashMagnifierEffectModel.defaultScale = basicDashMagnifierEffectModel.maxScale / 5
            }
            return basicDashMagnifierEffectModel.scaleCurrent
        }
    }
    /**
     * Returns horizontalCurrent. When maxHorizontal equals the video width, defaultHorizontal
     * becomes exactly half of it (540 for 1080), not the half plus one that fillDataDefault sets.
     */
    private fun getDefaultHorizontal(): Float {
        basicDashMagnifierEffectModel!!.let() { basicDashMagnifierEffectModel ->
            // horizontal
            if (basicDashMagnifierEffectModel.maxHorizontal == Video.widthHeightVideo.width.toFloat()) {
                basicDashMagnifierEffectModel.defaultHorizontal = basicDashMagnifierEffectModel.maxHorizontal / 2
            }
            return basicDashMagnifierEffectModel.horizontalCurrent
        }
    }
    /**
     * Returns verticalCurrent; defaultVertical becomes half of maxVertical when that max equals
     * the video height.
     */
    private fun getDefaultVertical(): Float {
        basicDashMagnifierEffectModel!!.let() { basicDashMagnifierEffectModel ->
            // vertical
            if (basicDashMagnifierEffectModel.maxVertical == Video.widthHeightVideo.height.toFloat()) {
                basicDashMagnifierEffectModel.defaultVertical = basicDashMagnifierEffectModel.maxVertical / 2
            }
            return basicDashMagnifierEffectModel.verticalCurrent
        }
    }
    /**
     * Returns strokeSizeCurrent; defaultStrokeSize is forced to zero when maxStrokeSize equals
     * (width + height) / 80 of the video.
     */
    private fun getDefaultStrokeSize(): Float {
        basicDashMagnifierEffectModel!!.let() { basicDashMagnifierEffectModel ->
            // stroke size
            if (basicDashMagnifierEffectModel.maxStrokeSize == (Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 80f) {
                basicDashMagnifierEffectModel.defaultStrokeSize = 0f
            }
            return basicDashMagnifierEffectModel.strokeSizeCurrent
        }
    }
    /**
     * Returns blurCurrent; defaultBlur is set to 1 whenever maxBlur is 25.
     */
    private fun getDefaultBlur(): Float {
        basicDashMagnifierEffectModel!!.let() { basicDashMagnifierEffectModel ->
            // blur
            if (basicDashMagnifierEffectModel.maxBlur == 25f) {
                basicDashMagnifierEffectModel.defaultBlur = 1f
            }
            return basicDashMagnifierEffectModel.blurCurrent
        }
    }

    /**
     * The sweep of -360 degrees gives a full circle. The offset of 10px, or half the stroke width
     * when larger, leaves room for the stroke at the bitmap edge. A zero size yields an empty arc
     * at the origin.
     */
    private fun getPath(): Path{
        val pathTemp = Path()
        basicDashMagnifierEffectModel!!.let {basicDashMagnifierEffectModel->
            if (basicDashMagnifierEffectModel.sizeCurrent == 0f){
                pathTemp.addArc(RectF(0f, 0f, basicDashMagnifierEffectModel.sizeCurrent, basicDashMagnifierEffectModel.sizeCurrent), -240f, -360f)
            }else{
                // The circle's bounding box starts at the margin on both axes, so its centre is at
                // sizeCurrent/2 + getMargin(), the same point onDraw uses as the scale pivot. The
                // start angle of -240 degrees sets where the contour begins, and so where the dash
                // pattern applied in onDraw starts.
                pathTemp.addArc(
                    RectF(
                        getMargin(),
                        getMargin(),
                        basicDashMagnifierEffectModel.sizeCurrent + getMargin(),
                        basicDashMagnifierEffectModel.sizeCurrent + getMargin()
                    ), -240f, -360f
                )
            }
        }
        return pathTemp
    }

    /**
     * Padding between the circle and the lens bitmap edge: 10px for strokes up to 20, otherwise
     * half the stroke, so 15 for a 30px stroke. Every position in onDraw adds or subtracts this
     * same value, so changing it moves nothing on screen and only changes the padding.
     */
    private fun getMargin(): Float {
        return maxOf(10f, basicDashMagnifierEffectModel!!.strokeSizeCurrent / 2f)
    }

    /**
     * The work here runs only when the video width or height differs from the last seen size.
     * oldWidth starts at 0, so the first call with a nonzero width always runs. The model is
     * created here only if none was restored from JSON.
     */
    private fun initDefault(isFromDraw: Boolean = false){
        val widhtVideo = Video.widthHeightVideo.width
        val heightVideo = Video.widthHeightVideo.height
        if (widhtVideo != oldWidth || heightVideo != oldHeight){
            oldWidth = widhtVideo
            oldHeight = heightVideo
            if (basicDashMagnifierEffectModel == null){
                basicDashMagnifierEffectModel = BasicDashMagnifierEffectModel()
                fillDataDefault(widhtVideo, heightVideo)
            }
            // When called from onDraw, the defaults are refitted even for a restored model. Right
            // after a model is created this is a second pass, and it leaves size, horizontal and
            // vertical unchanged because each default already equals its new value.
            if (isFromDraw){
                fillDataDefault(widhtVideo, heightVideo)
            }
            // When the panel exists, each current value is recomputed from its slider's percentage
            // within the new range, so a setting keeps its share of the frame after a size change.
            // During init these branches are skipped, because the sliders are only looked up
            // afterwards.
            if (seekBarSize != null) {
                basicDashMagnifierEffectModel?.let() { basicDashMagnifierEffectModel ->
                    basicDashMagnifierEffectModel.sizeCurrent = AppUtil.percentageToValueInRange(
                        seekBarSize!!.progress,
                        basicDashMagnifierEffectModel.minSize,
                        basicDashMagnifierEffectModel.maxSize,
                        true
                    )
                }
            }
            if (seekBarHorizontal != null) {
                basicDashMagnifierEffectModel?.let() { basicDashMagnifierEffectModel ->
                    basicDashMagnifierEffectModel.horizontalCurrent = AppUtil.percentageToValueInRange(
                        seekBarHorizontal!!.progress,
                        basicDashMagnifierEffectModel.minHorizontal,
                        basicDashMagnifierEffectModel.maxHorizontal,
                        true
                    )
                }
            }
            if (seekBarVertical != null) {
                basicDashMagnifierEffectModel?.let() { basicDashMagnifierEffectModel ->
                    basicDashMagnifierEffectModel.verticalCurrent = AppUtil.percentageToValueInRange(
                        seekBarVertical!!.progress,
                        basicDashMagnifierEffectModel.minVertical,
                        basicDashMagnifierEffectModel.maxVertical,
                        true
                    )
                }
            }
            if (seekBarStrokeSize != null) {
                basicDashMagnifierEffectModel?.let() { basicDashMagnifierEffectModel ->
                    basicDashMagnifierEffectModel.strokeSizeCurrent = AppUtil.percentageToValueInRange(
                        seekBarStrokeSize!!.progress,
                        basicDashMagnifierEffectModel.minStrokeSize,
                        basicDashMagnifierEffectModel.maxStrokeSize,
                        true
                    )
                }
            }
            if (seekBarBlur != null){
                basicDashMagnifierEffectModel?.let() { basicDashMagnifierEffectModel ->
                    basicDashMagnifierEffectModel.blurCurrent = AppUtil.percentageToValueInRange(
                        seekBarBlur!!.progress,
                        basicDashMagnifierEffectModel.minBlur,
                        basicDashMagnifierEffectModel.maxBlur,
                        true
                    )
                }
            }
        }
    }

    /**
     * Sets up the item. It names and tags it, restores the model from saved JSON if there is any,
     * fits the model to the frame, inflates the adjust panel, and fills every slider and label
     * from the model. Each listener is attached before its bar's progress is set. Progress set
     * from code reports isUser false, which onProgressChanged ignores, so filling the bars does
     * not write back into the model.
     */
    override fun init() {
        tag = "ItemDashMagnifierEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_dash_magnifier)
        itemEffectData.typeDefineEffect = TypeBasicEffect.DASH_MAGNIFIER.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.draw = true

        // Saved JSON takes priority over a fresh model; initDefault then creates one only when
        // this branch did not.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicDashMagnifierEffectModel =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicDashMagnifierEffectModel::class.java) as BasicDashMagnifierEffectModel
        }
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_magnifier, null)
        findId()
        // The model must exist by now, either restored from JSON or created by initDefault on a
        // changed frame size.
        basicDashMagnifierEffectModel!!.let { basicDashMagnifierEffectModel ->

            seekBarSize?.setOnSeekBarChangeListener(this)
            // Each bar shows the current value as a percentage of its min..max range, and the
            // label repeats that number.
            val percentSize = AppUtil.valueToPercentageInRange(getDefaultSize(), basicDashMagnifierEffectModel.minSize, basicDashMagnifierEffectModel.maxSize)
            seekBarSize?.progress = percentSize
            txtPercentSize?.text = percentSize.toString() + ""

            seekBarIntensity?.setOnSeekBarChangeListener(this)
            val percentIntensity = AppUtil.valueToPercentageInRange(getDefaultScale(), basicDashMagnifierEffectModel.minScale, basicDashMagnifierEffectModel.maxScale)
            seekBarIntensity?.progress = percentIntensity
            txtPercentIntensity?.text = percentIntensity.toString() + ""

            seekBarVertical?.setOnSeekBarChangeListener(this)
            val percentVertical = AppUtil.valueToPercentageInRange(getDefaultVertical(), basicDashMagnifierEffectModel.minVertical, basicDashMagnifierEffectModel.maxVertical)
            seekBarVertical?.progress = percentVertical
            txtPercentVertical?.text = percentVertical.toString() + ""

            seekBarHorizontal?.setOnSeekBarChangeListener(this)
            val percentHorizontal = AppUtil.valueToPercentageInRange(getDefaultHorizontal(), basicDashMagnifierEffectModel.minHorizontal, basicDashMagnifierEffectModel.maxHorizontal)
            seekBarHorizontal?.progress = percentHorizontal
            txtPercentHorizontal?.text = percentHorizontal.toString() + ""

            seekBarStrokeSize?.setOnSeekBarChangeListener(this)
            val percentStrokeSize = AppUtil.valueToPercentageInRange(getDefaultStrokeSize(), basicDashMagnifierEffectModel.minStrokeSize, basicDashMagnifierEffectModel.maxStrokeSize)
            seekBarStrokeSize?.progress = percentStrokeSize
            txtPercentSizeStroke?.text = percentStrokeSize.toString() + ""

            seekBarBlur?.setOnSeekBarChangeListener(this)
            val percentBlur = AppUtil.valueToPercentageInRange(getDefaultBlur(), basicDashMagnifierEffectModel.minBlur, basicDashMagnifierEffectModel.maxBlur)
            seekBarBlur?.progress = percentBlur
            txtPercentBlur?.text = percentBlur.toString() + ""

            // Colour changes apply at once rather than on release. The previous preview effect is
            // removed, the colour is stored, the editor is redrawn and a preview of this item is
            // played.
            seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
                override fun onColorChangeListener(colorParam : Int) {
                    removeItemEffectLast()
                    this@ItemDashMagnifierEffect.basicDashMagnifierEffectModel!!.color = colorParam
                    mainEditorActivity.refreshDraw()
                    playPreview(this@ItemDashMagnifierEffect)
                }
            })
        }
    }

    /**
     * Serializes the model with the same Gson setup that init uses to read it back, so current
     * values and ranges are both saved.
     */
    override fun makeJsonObjectDataOfItem(): String {
            return ManagerData.buildGson().toJson(basicDashMagnifierEffectModel)
    }

    /**
     * Creates, initializes and registers another instance of this effect. Unless it is being
     * reloaded from cache, it replaces the last previewed effect and becomes the editor's preview
     * key. The timeline gets two callbacks. The first copies a changed frame range into the item's
     * data and tells the controller. The second plays a preview for new items and then reports
     * success.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemDashMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { indexFrameStart, indexFrameEnd ->
                itemEffect.itemEffectData.startIndexFrame = indexFrameStart
                itemEffect.itemEffectData.endIndexFrame = indexFrameEnd
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            }
        )
    }

    /**
     * Draws one frame of the effect onto canvasDraw from the source frame resource. The lens is
     * built in its own bitmap in three passes: an opaque disk, then the frame drawn only into that
     * disk, then a dashed ring. The bitmap is then placed so that its centre lands on the chosen
     * point.
     */
    override fun onDraw(resource: Bitmap,canvasDraw: Canvas,canvasEffect: Canvas,indexFrame: Int, paint: Paint) {
        // A changed frame size refits the model here, before any geometry is computed.
        initDefault(true)
        basicDashMagnifierEffectModel!!.let { basicDashMagnifierEffectModel ->
            paint.reset()
            paint.isFilterBitmap = true
            paint.isDither = true
            paint.isAntiAlias = true

            // The lens bitmap must hold the circle plus its padding (10px, or half the stroke if
            // wider) on each side, so it needs at least sizeCurrent + twice that padding per axis.
            // The extra third of the frame only adds margin. Example: a 1080x1920 frame with
            // sizeCurrent 360 and a thin stroke gives 740x1020.
            widthBmInput = (resource.width/3 + basicDashMagnifierEffectModel.sizeCurrent + 2f * getMargin()).toInt()
            heightBmInput = (resource.height/3 + basicDashMagnifierEffectModel.sizeCurrent + 2f * getMargin()).toInt()

            // A new bitmap is made on every frame, in the source frame's pixel format.
            bmPath = Bitmap.createBitmap(widthBmInput, heightBmInput, resource.config)
            paint.reset()
            paint.isFilterBitmap = true
            paint.isDither = true
            paint.isAntiAlias = true
            path = getPath()
            canvasPath = Canvas(bmPath)
            // The filled disk is the mask for the next pass; only its coverage matters, not its
            // colour.
            paint.style = Paint.Style.FILL
            canvasPath.drawPath(path, paint)

            // SRC_IN keeps source pixels only where the destination already has coverage, so the
            // frame appears inside the disk and nowhere else in the bitmap.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            matrix = Matrix()

            // This translation moves the frame point (horizontalCurrent, height - verticalCurrent)
            // onto the lens centre at sizeCurrent/2 + getMargin(). Vertical is therefore measured
            // from the bottom edge. Example: size 360, thin stroke, horizontal 540, vertical 960,
            // height 1920 gives dx = -350 and dy = -770.
            dx = (-basicDashMagnifierEffectModel.horizontalCurrent + basicDashMagnifierEffectModel.sizeCurrent/2f + getMargin())
            dy = (basicDashMagnifierEffectModel.verticalCurrent - resource.height + basicDashMagnifierEffectModel.sizeCurrent/2f + getMargin())
            // Intensity maps to zoom: a scaleCurrent of 0 gives 1x and 50 gives 1.5x.
            scale = (1f + basicDashMagnifierEffectModel.scaleCurrent / 100)
            px = basicDashMagnifierEffectModel.sizeCurrent/2f + getMargin()
            py = basicDashMagnifierEffectModel.sizeCurrent/2f + getMargin()

            Log.d("TAG1", "dx " + dx + " || dy " + dy + " || scale " + scale)

            // The translation is applied first and the scale second, about the lens centre. The
            // chosen frame point therefore stays fixed under the centre while its surroundings
            // grow.
            matrix!!.setTranslate(dx,dy)
            matrix!!.postScale(scale, scale, px,py)

            canvasPath.drawBitmap(resource, matrix!!, paint)

            // With the mask mode cleared, the dashed ring is drawn over the lens edge in the
            // model's colour, with 20px dashes and 20px gaps along the circle. A stroke width of 0
            // draws Android's one-pixel hairline.
            paint.xfermode = null
            paint.style = Paint.Style.STROKE
            paint.color = basicDashMagnifierEffectModel.color
            paint.strokeWidth = basicDashMagnifierEffectModel.strokeSizeCurrent
            paint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)
            canvasPath.drawPath(path, paint)

            // These are the negatives of dx and dy, so at scale 1 the lens content lines up with
            // the frame behind it. With the earlier numbers, left is 350 and top is 770, which
            // puts the lens centre at (540, 960).
            leftBmPath = basicDashMagnifierEffectModel.horizontalCurrent - basicDashMagnifierEffectModel.sizeCurrent/2f - getMargin()
            topBmPath = -basicDashMagnifierEffectModel.verticalCurrent + resource.height - basicDashMagnifierEffectModel.sizeCurrent/2f - getMargin()

            // Only the background is blurred. The blurred full frame goes down first and the sharp
            // lens is drawn over it afterwards. A blur below 1 skips the pass entirely.
            if (basicDashMagnifierEffectModel.blurCurrent >= 1f){
                // The radius is truncated to Int; the toolkit accepts radii from 1 to 25, which
                // matches maxBlur.
                bitmapBlur = Toolkit.blur(resource, basicDashMagnifierEffectModel.blurCurrent.toInt())
                canvasDraw.drawBitmap(bitmapBlur!!, 0f, 0f, AppUtil.paintDefault)
            }
            // The lens is drawn last with the shared default paint, so it sits on top of whatever
            // canvasDraw already holds.
            canvasDraw.drawBitmap(bmPath, leftBmPath, topBmPath, AppUtil.paintDefault)
        }
    }

    /**
     * Restores every slider setting to its default. For each one the label and bar are set from
     * the default's percentage, and then the current value itself is set, because progress set
     * from code does not reach the isUser branch of onProgressChanged. It ends with a preview.
     * Nothing happens while no model exists.
     */
    override fun onReset() {
        super.onReset()
        basicDashMagnifierEffectModel?.let { basicDashMagnifierEffectModel ->
            txtPercentSize?.text = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultSize, basicDashMagnifierEffectModel.minSize, basicDashMagnifierEffectModel.maxSize).toString() + ""
            seekBarSize?.progress = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultSize, basicDashMagnifierEffectModel.minSize, basicDashMagnifierEffectModel.maxSize)
            basicDashMagnifierEffectModel.sizeCurrent = basicDashMagnifierEffectModel.defaultSize

            txtPercentIntensity?.text = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultScale, basicDashMagnifierEffectModel.minScale, basicDashMagnifierEffectModel.maxScale).toString() + ""
            seekBarIntensity?.progress = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultScale, basicDashMagnifierEffectModel.minScale, basicDashMagnifierEffectModel.maxScale)
            basicDashMagnifierEffectModel.scaleCurrent = basicDashMagnifierEffectModel.defaultScale

            txtPercentHorizontal?.text = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultHorizontal, basicDashMagnifierEffectModel.minHorizontal, basicDashMagnifierEffectModel.maxHorizontal).toString() + ""
            seekBarHorizontal?.progress = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultHorizontal, basicDashMagnifierEffectModel.minHorizontal, basicDashMagnifierEffectModel.maxHorizontal)
            basicDashMagnifierEffectModel.horizontalCurrent = basicDashMagnifierEffectModel.defaultHorizontal

            txtPercentVertical?.text = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultVertical, basicDashMagnifierEffectModel.minVertical, basicDashMagnifierEffectModel.maxVertical).toString() + ""
            seekBarVertical?.progress = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultVertical, basicDashMagnifierEffectModel.minVertical, basicDashMagnifierEffectModel.maxVertical)
            basicDashMagnifierEffectModel.verticalCurrent = basicDashMagnifierEffectModel.defaultVertical

            txtPercentSizeStroke?.text = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultStrokeSize, basicDashMagnifierEffectModel.minStrokeSize, basicDashMagnifierEffectModel.maxStrokeSize).toString() + ""
            seekBarStrokeSize?.progress = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultStrokeSize, basicDashMagnifierEffectModel.minStrokeSize, basicDashMagnifierEffectModel.maxStrokeSize)
            basicDashMagnifierEffectModel.strokeSizeCurrent = basicDashMagnifierEffectModel.defaultStrokeSize

            txtPercentBlur?.text = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultBlur, basicDashMagnifierEffectModel.minBlur, basicDashMagnifierEffectModel.maxBlur).toString() + ""
            seekBarBlur?.progress = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.defaultBlur, basicDashMagnifierEffectModel.minBlur, basicDashMagnifierEffectModel.maxBlur)
            basicDashMagnifierEffectModel.blurCurrent = basicDashMagnifierEffectModel.defaultBlur

            playPreview(this)
        }
    }

    /**
     * Dragging a bar pauses the preview; onStopTrackingTouch plays it again once the drag ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null,this::class.java.simpleName)
    }

    /**
     * Only user drags change the model. Each bar maps its progress into its own min..max range,
     * and the label shows the raw percentage. The intensity bar sets scaleCurrent, the lens zoom.
     * The colour bar is not handled here.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        basicDashMagnifierEffectModel?.let { basicDashMagnifierEffectModel ->
            if (isUser) {

                if (seekBar == seekBarSize) {
                    basicDashMagnifierEffectModel.sizeCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicDashMagnifierEffectModel.minSize,
                        basicDashMagnifierEffectModel.maxSize,
                        false
                    )
                    txtPercentSize?.text = progressParam.toString() + ""
                } else if (seekBar == seekBarIntensity) {
                    basicDashMagnifierEffectModel.scaleCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicDashMagnifierEffectModel.minScale,
                        basicDashMagnifierEffectModel.maxScale,
                        false
                    )
                    txtPercentIntensity?.text = progressParam.toString() + ""
                } else if (seekBar == seekBarVertical) {
                    basicDashMagnifierEffectModel.verticalCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicDashMagnifierEffectModel.minVertical,
                        basicDashMagnifierEffectModel.maxVertical,
                        false
                    )
                    txtPercentVertical?.text = progressParam.toString() + ""
                } else if (seekBar == seekBarHorizontal) {
                    basicDashMagnifierEffectModel.horizontalCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicDashMagnifierEffectModel.minHorizontal,
                        basicDashMagnifierEffectModel.maxHorizontal,
                        false
                    )
                    txtPercentHorizontal?.text = progressParam.toString() + ""
                } else if (seekBar == seekBarBlur) {
                    basicDashMagnifierEffectModel.blurCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicDashMagnifierEffectModel.minBlur,
                        basicDashMagnifierEffectModel.maxBlur,
                        false
                    )
                    txtPercentBlur?.text = progressParam.toString() + ""
                } else if (seekBar == seekBarStrokeSize) {
                    basicDashMagnifierEffectModel.strokeSizeCurrent =
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicDashMagnifierEffectModel.minStrokeSize,
                            basicDashMagnifierEffectModel.maxStrokeSize,
                            false
                        )
                    txtPercentSizeStroke?.text = progressParam.toString() + ""
                }
            }
        }
    }

    /**
     * Replays the preview with the values set during the drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
