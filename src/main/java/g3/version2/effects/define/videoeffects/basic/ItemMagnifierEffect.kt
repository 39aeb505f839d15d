/*
 * Draws a circular magnifier lens on each video frame. A disc is cut from the frame, zoomed around
 * a chosen point, outlined with a coloured stroke and pasted back over that point, optionally on
 * top of a blurred copy of the frame. All settings live in a BasicMagnifierEffectModel, which init
 * restores from saved JSON and makeJsonObjectDataOfItem writes back. Six seek bars and a colour
 * bar in an inflated adjust panel edit the model. init creates or restores the model and records
 * the video size; onDraw then calls initDefault so that a change in video size rescales the model
 * and re-reads the bars before the frame's geometry is computed. Seek bar drags pause the preview
 * and change the model only on user moves, and releasing a bar resumes the preview.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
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
import g3.version2.effects.define.videoeffects.basic.model.BasicMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemMagnifierEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity, controllerEffects
), SeekBar.OnSeekBarChangeListener {

    private var easingInterpolator: EasingInterpolator? = null
    private var txtPercentSize: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentSizeStroke: TextView? = null
    private var seekBarSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var txtPercentBlur: TextView? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null

    /**
     * Holds the most recent blurred copy of the frame. It is replaced on every frame whose blur is
     * at least 1 and is left untouched otherwise.
     */
    private var bitmapBlur: Bitmap? = null

    /**
     * Holds the last video size seen by initDefault. Because it starts at 0, the first call for a
     * real video always takes the rescale branch; later calls do so only when the size changes.
     */
    private var oldWidth = 0
    private var oldHeight = 0

    /**
     * Holds the zoom factor and zoom pivot for the current frame. onDraw recomputes them every
     * time, so they carry nothing from one frame to the next.
     */
    private var scale = 0f
    private var px = 0f
    private var py = 0f

    /**
     * Holds the size of the lens bitmap, the matrix translation and the bitmap's placement on the
     * output canvas. onDraw recomputes every one of them for each frame.
     */
    private var widthBmInput = 0
    private var heightBmInput = 0
    private var dx = 0f
    private var dy = 0f
    private var leftBmPath = 0f
    private var topBmPath = 0f


    override fun init() {
        tag = "ItemDashMagnifierEffect"
        itemEffectData!!.title = mainEditorActivity!!.getString(R.string.basic_magnifier)
        itemEffectData!!.typeDefineEffect = TypeBasicEffect.MAGNIFIER.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)


        itemEffectData!!.draw = true


        // restore the saved model of this item, if any
        if (itemEffectData!!.jsonObjectDataOfItem.length > 0) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData!!.jsonObjectDataOfItem.toString() + "")
            // Gson rebuilds the model from the same JSON that makeJsonObjectDataOfItem produces,
            // so every saved setting, including colour, comes back here.
            basicMagnifierEffectModel = ManagerData.buildGson()
                .fromJson(
                    itemEffectData!!.jsonObjectDataOfItem, BasicMagnifierEffectModel::class.java
                )
        }
        // Runs after the restore so that a restored model is kept. A new model is created and
        // filled with defaults only when no JSON was saved. The seek bars are still null at this
        // point, so nothing is read back from them yet.
        initDefault()

        //init adjust view
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_magnifier, null
        )
        // Must follow the inflate, because findId looks the controls up inside viewAdjust. If it
        // ran earlier, every control would stay null and the ?. calls below would silently do
        // nothing.
        findId()

        seekBarSize?.setOnSeekBarChangeListener(this)
        // Each control block below follows the same steps: register this object as listener, read
        // the model's current value through its getter, convert it to a percentage of its min and
        // max, and show that on the bar and the label. Setting progress from code reaches
        // onProgressChanged with fromUser false, so the model is not written back.
        val size: Float = defaultSize
        val sizeControlBar: Int = AppUtil.valueToPercentageInRange(
            size, basicMagnifierEffectModel!!.minSize, basicMagnifierEffectModel!!.maxSize
        )
        seekBarSize?.progress = sizeControlBar
        txtPercentSize?.text = "" + sizeControlBar


        seekBarIntensity?.setOnSeekBarChangeListener(this)
        val scale: Float = defaultScale
        val scaleControlBar: Int = AppUtil.valueToPercentageInRange(
            scale, basicMagnifierEffectModel!!.minScale, basicMagnifierEffectModel!!.maxScale
        )
        seekBarIntensity?.progress = scaleControlBar
        txtPercentIntensity?.text = "" + scaleControlBar + ""


        seekBarVertical?.setOnSeekBarChangeListener(this)
        val vertical: Float = defaultVertical
        val verticalControlBar: Int = AppUtil.valueToPercentageInRange(
            vertical, basicMagnifierEffectModel!!.minVertical, basicMagnifierEffectModel!!.maxVertical
        )
        seekBarVertical?.progress = verticalControlBar
        txtPercentVertical?.text = "" + verticalControlBar + ""


        seekBarHorizontal?.setOnSeekBarChangeListener(this)
        val horizontal: Float = defaultHorizontal
        val horizontalControlBar: Int = AppUtil.valueToPercentageInRange(
            horizontal, basicMagnifierEffectModel!!.minHorizontal, basicMagnifierEffectModel!!.maxHorizontal
        )
        seekBarHorizontal?.progress = horizontalControlBar
        txtPercentHorizontal?.text = "" + horizontalControlBar + ""


        seekBarStrokeSize?.setOnSeekBarChangeListener(this)
        val strokeSize: Float = defaultStrokeSize
        val strokeSizeControlBar: Int = AppUtil.valueToPercentageInRange(
            strokeSize,
            basicMagnifierEffectModel!!.minStrokeSize,
            basicMagnifierEffectModel!!.maxStrokeSize
        )
        seekBarStrokeSize?.progress = strokeSizeControlBar
        txtPercentSizeStroke?.text = "" + strokeSizeControlBar + ""


        seekBarBlur?.setOnSeekBarChangeListener(this)
        val blur: Float = defaultBlur
        val blurControlBar: Int = AppUtil.valueToPercentageInRange(
            blur, basicMagnifierEffectModel!!.minBlur, basicMagnifierEffectModel!!.maxBlur
        )
        seekBarBlur?.progress = blurControlBar
        txtPercentBlur?.text = "" + blurControlBar + ""


        // Unlike the seek bars, which restart the preview only when the touch ends, a colour
        // change updates the model, redraws and restarts the preview at once.
        seekBarColor?.setOnColorChangeListener { color: Int ->
            removeItemEffectLast()
            basicMagnifierEffectModel!!.color = color
            mainEditorActivity!!.refreshDraw()
            playPreview(this@ItemMagnifierEffect)
        }

    }

    /**
     * Serialises the whole model, so the JSON read back in init carries every current value, range
     * and default together.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicMagnifierEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Builds a fresh instance instead of reusing this one. Saved data is attached before init
        // so that init can restore the model from its JSON.
        val itemEffect = ItemMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let{
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        // For an item reloaded from cache these preview steps are skipped, and the preview is also
        // not started when the timeline finishes adding the item.
        if (!itemEffect.itemEffectData!!.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData!!.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda receives the left and right frame indices from the timeline, stores
        // them as the item's frame range and tells the controller about it. The trailing lambda
        // runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { left: Int, right: Int ->
                itemEffect.itemEffectData!!.startIndexFrame = left
                itemEffect.itemEffectData!!.endIndexFrame = right
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }) {
            if (!itemEffect.itemEffectData!!.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        }
    }

    /**
     * Holds every setting of the effect: current values, min and max ranges, defaults and colour.
     * A null model makes most methods below throw through !!, except initDefault, fillDataDefault,
     * onProgressChanged and onReset, which check it.
     */
    private var basicMagnifierEffectModel: BasicMagnifierEffectModel? = null
    /**
     * Holds the working objects for the lens. onDraw rebuilds all four on every frame from the
     * current model.
     */
    private var matrix: Matrix? = null
    private var bmPath: Bitmap? = null
    private var path: Path? = null
    private var canvasPath: Canvas? = null

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Passing true makes a change in video width or height rescale the stored values before
        // this frame's geometry is computed.
        initDefault(true)
        // The paint is shared with the caller, so it is reset to drop any xfermode, style or
        // colour left on it before the lens is drawn.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // The work bitmap must hold the whole lens plus a margin on each side (10 px, or half the
        // stroke if wider), so the stroke is not clipped. For example, a 1080-wide frame with
        // sizeCurrent 360 and a thin stroke gives 360 + 360 + 20 = 740 px.
        widthBmInput =
            (resource.width / 3 + basicMagnifierEffectModel!!.sizeCurrent + 2 * getMargin()).toInt()

        heightBmInput =
            (resource.height / 3 + basicMagnifierEffectModel!!.sizeCurrent + 2 * getMargin()).toInt()

        // A new bitmap is made for every frame with the frame's own config, so a change in lens
        // size or stroke shows up on the next frame.
        bmPath =
            Bitmap.createBitmap(widthBmInput, heightBmInput, resource.config)
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        path = magnifierPath
        canvasPath = Canvas(bmPath!!)
        paint.style = Paint.Style.FILL
        // The filled circle is the only opaque area of the bitmap and acts as the mask for the
        // next draw.
        canvasPath!!.drawPath(path!!, paint)

        // SRC_IN keeps a drawn pixel only where the bitmap is already opaque, so the zoomed frame
        // appears only inside the circle.
        paint.xfermode = (PorterDuffXfermode(PorterDuff.Mode.SRC_IN))

        matrix = Matrix()
        // For example, horizontalCurrent 540, sizeCurrent 360 and margin 10 give dx = -540 + 180 +
        // 10 = -350. Frame x 540 then lands at 190, the lens centre.
        dx =
            -basicMagnifierEffectModel!!.horizontalCurrent + basicMagnifierEffectModel!!.sizeCurrent / 2f + getMargin()
        // For example, height 1920, verticalCurrent 960, sizeCurrent 360 and margin 10 give dy =
        // 960 - 1920 + 190 = -770. Frame y 960 then lands at 190.
        dy =
            basicMagnifierEffectModel!!.verticalCurrent - resource.height + basicMagnifierEffectModel!!.sizeCurrent / 2f + getMargin()
        // The intensity is read as a percentage of extra zoom. For example, scaleCurrent 0 gives
        // 1.0 (no zoom) and scaleCurrent 100 gives 2.0.
        scale = basicMagnifierEffectModel!!.scaleCurrent / 100f + 1

        // Sets the pivot to the lens centre in bitmap coordinates, the same point the translation
        // moves the chosen frame point to.
        px = basicMagnifierEffectModel!!.sizeCurrent / 2f + getMargin()
        py = basicMagnifierEffectModel!!.sizeCurrent / 2f + getMargin()

        // The translation moves the frame point at (horizontalCurrent, height - verticalCurrent)
        // onto the lens centre (sizeCurrent/2 + margin, sizeCurrent/2 + margin). So vertical is
        // measured upward from the bottom edge. The scale then zooms around that centre, which leaves the
        // chosen point fixed.
        matrix!!.setTranslate(dx, dy)
        matrix!!.postScale(scale, scale, px, py)

        canvasPath!!.drawBitmap(resource, matrix!!, paint)

        // The mode is cleared so that the ring is painted normally over the lens instead of being
        // clipped by SRC_IN.
        paint.xfermode = null

        // The ring follows the same circle. Half of its width falls outside the circle, which is
        // what the margin makes room for. An Android stroke width of 0 draws a one-pixel hairline,
        // so the default stroke still shows a thin ring.
        paint.style = Paint.Style.STROKE
        paint.color = basicMagnifierEffectModel!!.color
        paint.strokeWidth = basicMagnifierEffectModel!!.strokeSizeCurrent
        canvasPath!!.drawPath(
            path!!, paint
        )

        // These offsets undo the margin and half the lens size, so the lens centre lands on
        // the same frame point it magnifies. For example, horizontalCurrent 540 with sizeCurrent
        // 360 and a thin stroke gives left = 540 - 180 - 10 = 350.
        leftBmPath =
            basicMagnifierEffectModel!!.horizontalCurrent - basicMagnifierEffectModel!!.sizeCurrent / 2f - getMargin()
        // Using the numbers from the dy example, top = -960 + 1920 - 180 - 10 = 770, which puts
        // the lens centre back at frame y 960.
        topBmPath =
            -basicMagnifierEffectModel!!.verticalCurrent + resource.height - basicMagnifierEffectModel!!.sizeCurrent / 2f - getMargin()
        // A blur below 1 skips the blur pass. Otherwise the blurred full frame is drawn before the
        // lens, so only the area outside the lens appears blurred.
        if (basicMagnifierEffectModel!!.blurCurrent >= 1f) {
            // The radius is truncated to an integer, so a blur of 12.7 gives radius 12.
            // Toolkit.blur accepts radii from 1 to 25, which matches the >= 1 check and the
            // maxBlur of 25.
            bitmapBlur = Toolkit.blur(resource, basicMagnifierEffectModel!!.blurCurrent.toInt())
            canvasDraw.drawBitmap(bitmapBlur!!, 0f, 0f, AppUtil.paintDefault)
        }
        canvasDraw.drawBitmap(bmPath!!, leftBmPath, topBmPath, AppUtil.paintDefault)
    }

    // Rescales the model to a new video size and re-reads the seek bars
    private fun initDefault(isFromDraw: Boolean = false) {
        val width: Int = Video.widthHeightVideo!!.width
        val height: Int = Video.widthHeightVideo!!.height
        // Rescaling runs only when the width or the height changes.
        if (width != oldWidth || height != oldHeight) {
            oldWidth = width
            oldHeight = height
            // With no model yet, a new one is made and fillDataDefault sets its ranges and
            // defaults from the video size.
            if (basicMagnifierEffectModel == null) {
                basicMagnifierEffectModel =
                    BasicMagnifierEffectModel()
                fillDataDefault(width, height)
            }
            // Only the draw path rescales an existing model to a new size. From init, a restored
            // model keeps its saved values.
            if (isFromDraw) {
                fillDataDefault(width, height)
            }
            // Once the panel exists, each bar's position is mapped into the new range and replaces
            // the rescaled value, so a bar at 50% stays at the middle of the new range. This must
            // run after fillDataDefault, because it reads the new min and max. The scale setting
            // is neither rescaled nor re-read here.
            if (seekBarSize != null) {
                basicMagnifierEffectModel!!.sizeCurrent = AppUtil.percentageToValueInRange(
                    seekBarSize!!.progress,
                    basicMagnifierEffectModel!!.minSize,
                    basicMagnifierEffectModel!!.maxSize,
                    true
                )
            }
            if (seekBarHorizontal != null) {
                basicMagnifierEffectModel!!.horizontalCurrent = AppUtil.percentageToValueInRange(
                    seekBarHorizontal!!.progress,
                    basicMagnifierEffectModel!!.minHorizontal,
                    basicMagnifierEffectModel!!.maxHorizontal,
                    true
                )
            }
            if (seekBarVertical != null) {
                basicMagnifierEffectModel!!.verticalCurrent = AppUtil.percentageToValueInRange(
                    seekBarVertical!!.progress,
                    basicMagnifierEffectModel!!.minVertical,
                    basicMagnifierEffectModel!!.maxVertical,
                    true
                )
            }
            if (seekBarStrokeSize != null) {
                basicMagnifierEffectModel!!.strokeSizeCurrent = AppUtil.percentageToValueInRange(
                    seekBarStrokeSize!!.progress,
                    basicMagnifierEffectModel!!.minStrokeSize,
                    basicMagnifierEffectModel!!.maxStrokeSize,
                    true
                )
            }

            if (seekBarBlur != null) {
                basicMagnifierEffectModel!!.blurCurrent = AppUtil.percentageToValueInRange(
                    seekBarBlur!!.progress,
                    basicMagnifierEffectModel!!.minBlur,
                    basicMagnifierEffectModel!!.maxBlur,
                    true
                )
            }
        }
    }

    /**
     * Returns horizontalCurrent, the value init shows on the bar. As a side effect, when
     * maxHorizontal equals the video width, it sets defaultHorizontal to half of it, for example
     * 540 for a width of 1080.
     */
    private val defaultHorizontal: Float
        get() {
            if (basicMagnifierEffectModel!!.maxHorizontal
                == Video.widthHeightVideo!!.width.toFloat()
            ) {
                basicMagnifierEffectModel!!.defaultHorizontal =
                    basicMagnifierEffectModel!!.maxHorizontal / 2
            }
            return basicMagnifierEffectModel!!.horizontalCurrent
        }

    /**
     * Returns verticalCurrent. When maxVertical equals the video height, it also sets
     * defaultVertical to half of it, for example 960 for a height of 1920.
     */
    private val defaultVertical: Float
        get() {
            if (basicMagnifierEffectModel!!.maxVertical
                == Video.widthHeightVideo!!.height.toFloat()
            ) {
                basicMagnifierEffectModel!!.defaultVertical = basicMagnifierEffectModel!!.maxVertical / 2
            }
            return basicMagnifierEffectModel!!.verticalCurrent
        }

    /**
     * Returns blurCurrent. When maxBlur is 25, it also sets defaultBlur to 1, the smallest radius
     * that still runs the blur pass.
     */
    private val defaultBlur: Float
        get() {
            if (basicMagnifierEffectModel!!.maxBlur == 25f) {
                basicMagnifierEffectModel!!.defaultBlur = 1f
            }
            return basicMagnifierEffectModel!!.blurCurrent
        }

    /**
     * Returns strokeSizeCurrent. When maxStrokeSize equals (width + height) / 80, it also sets the
     * default stroke to 0. For 1080 x 1920 that maximum is 3000 / 80 = 37.5.
     */
    private val defaultStrokeSize: Float
        get() {
            if (basicMagnifierEffectModel!!.maxStrokeSize
                == (Video.widthHeightVideo!!.width.toFloat() + Video.widthHeightVideo!!.height) / 80f
            ) {
                basicMagnifierEffectModel!!.defaultStrokeSize = 0f
            }
            return basicMagnifierEffectModel!!.strokeSizeCurrent
        }

    /**
     * Returns sizeCurrent. When maxSize equals the video width, it also sets defaultSize to a
     * third of it, for example 360 for a width of 1080.
     */
    private val defaultSize: Float
        get() {
            if (basicMagnifierEffectModel!!.maxSize
                == Video.widthHeightVideo!!.width.toFloat()
            ) {
                basicMagnifierEffectModel!!.defaultSize = basicMagnifierEffectModel!!.maxSize / 3
            }
            return basicMagnifierEffectModel!!.sizeCurrent
        }

    /**
     * Returns scaleCurrent. When maxScale equals half of width plus height, it also sets
     * defaultScale to a fifth of it, for example 300 when maxScale is 1500.
     */
    private val defaultScale: Float
        get() {
            if (basicMagnifierEffectModel!!.maxScale
                == (Video.widthHeightVideo!!.width.toFloat() + Video.widthHeightVideo!!.height) / 2f
            ) {
                basicMagnifierEffectModel!!.defaultScale = basicMagnifierEffectModel!!.maxScale / 5
            }
            return basicMagnifierEffectModel!!.scaleCurrent
        }

    /**
     * Sets each range from the video size and rescales each current value by the ratio of its new
     * default to its old default. A value set at the old default therefore lands on the new
     * default, and other values keep their proportion to it.
     */
    private fun fillDataDefault(width: Int, height: Int) {
        if (basicMagnifierEffectModel != null) {
            val oldDefaultSize: Float = basicMagnifierEffectModel!!.defaultSize

            // The lens may grow to the full video width.
            basicMagnifierEffectModel!!.maxSize = width.toFloat()

            val newDefaultSize = (width / 3).toFloat()

            basicMagnifierEffectModel!!.defaultSize = newDefaultSize
            // For example, going from width 1080 to 720 changes the default from 360 to 240, so a
            // sizeCurrent of 300 becomes 300 * 240 / 360 = 200.
            basicMagnifierEffectModel!!.sizeCurrent =
                basicMagnifierEffectModel!!.sizeCurrent * newDefaultSize / oldDefaultSize
        }

        if (basicMagnifierEffectModel != null) {
            val oldDefaultHorizontal: Float = basicMagnifierEffectModel!!.defaultHorizontal

            basicMagnifierEffectModel!!.maxHorizontal = width.toFloat()

            // The default horizontal position is one pixel right of the middle, for example 541
            // for a width of 1080.
            val newDefaultHorizontal = (width / 2 + 1).toFloat()

            basicMagnifierEffectModel!!.defaultHorizontal = newDefaultHorizontal
            basicMagnifierEffectModel!!.horizontalCurrent =
                basicMagnifierEffectModel!!.horizontalCurrent * newDefaultHorizontal / oldDefaultHorizontal
        }

        if (basicMagnifierEffectModel != null) {
            val oldDefaultVertical: Float = basicMagnifierEffectModel!!.defaultVertical

            basicMagnifierEffectModel!!.maxVertical = height.toFloat()

            // The default vertical position is the middle of the height, for example 960 for a
            // height of 1920.
            val newDefaultVertical = (height / 2).toFloat()

            basicMagnifierEffectModel!!.defaultVertical = newDefaultVertical
            basicMagnifierEffectModel!!.verticalCurrent =
                basicMagnifierEffectModel!!.verticalCurrent * newDefaultVertical / oldDefaultVertical
        }

        if (basicMagnifierEffectModel != null) {
            val oldDefaultStrokeSize: Float = basicMagnifierEffectModel!!.defaultStrokeSize

            // The stroke maximum grows with the video size, for example (1080 + 1920) / 80 = 37.5.
            basicMagnifierEffectModel!!.maxStrokeSize = (width + height) / 80f

            // The default stroke width is 0 at every video size.
            val newDefaultStrokeSize = 0f

            basicMagnifierEffectModel!!.defaultStrokeSize = newDefaultStrokeSize
            basicMagnifierEffectModel!!.strokeSizeCurrent =
                basicMagnifierEffectModel!!.strokeSizeCurrent * newDefaultStrokeSize / oldDefaultStrokeSize
        }

        if (basicMagnifierEffectModel != null) {
            val oldDefaultBlur: Float = basicMagnifierEffectModel!!.defaultBlur

            // The blur range stops at 25 and its default is 1. Because the new default is always
            // 1, blurCurrent is divided by the old default, and a value at default stays
            // unchanged.
            basicMagnifierEffectModel!!.maxBlur = 25f

            val newDefaultBlur = 1f
            basicMagnifierEffectModel!!.defaultBlur = newDefaultBlur
            basicMagnifierEffectModel!!.blurCurrent =
                basicMagnifierEffectModel!!.blurCurrent * newDefaultBlur / oldDefaultBlur
        }
    }

    // 10 px, or half the stroke when that is wider, so the stroke stays inside the lens bitmap
    private fun getMargin(): Float {
        return maxOf(10f, basicMagnifierEffectModel!!.strokeSizeCurrent / 2f)
    }

    /**
     * Starting at -240 degrees and sweeping -360 degrees traces a full circle. Its bounds are
     * offset by the same margin that onDraw uses.
     */
    private val magnifierPath: Path
        get() {
            val path = Path()
            // With zero size the arc collapses into an empty rectangle at the origin, without the
            // margin.
            if (basicMagnifierEffectModel!!.sizeCurrent == 0f) {
                path.addArc(
                    RectF(
                        0f, 0f, basicMagnifierEffectModel!!.sizeCurrent, basicMagnifierEffectModel!!.sizeCurrent
                    ),
                    -240f,
                    -360f
                )
            } else {
                path.addArc(
                    RectF(
                        getMargin(), getMargin(), basicMagnifierEffectModel!!.sizeCurrent + getMargin(),
                        basicMagnifierEffectModel!!.sizeCurrent + getMargin()
                    ),
                    -240f,
                    -360f
                )
            }
            return path
        }

    /**
     * Every lookup uses the ids in the adjust layout. A missing id leaves its field null, and the
     * ?. calls that use it then skip that control.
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
     * Only user drags change the model. Progress set from code arrives with fromUser false and is
     * ignored, which stops init and onReset from writing their own values back. Each label shows
     * the raw bar position, not the mapped value. Nothing is redrawn here; the preview restarts in
     * onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (basicMagnifierEffectModel != null) {
            if (fromUser) {
                if (seekBar === seekBarSize) {
                    basicMagnifierEffectModel!!.sizeCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        basicMagnifierEffectModel!!.minSize,
                        basicMagnifierEffectModel!!.maxSize,
                        false
                    )
                    txtPercentSize?.text = "$progress"
                } else if (seekBar === seekBarIntensity) {
                    // The intensity bar drives scaleCurrent, which onDraw turns into the zoom
                    // factor.
                    basicMagnifierEffectModel!!.scaleCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        basicMagnifierEffectModel!!.minScale,
                        basicMagnifierEffectModel!!.maxScale,
                        false
                    )
                    txtPercentIntensity?.text = "$progress"
                } else if (seekBar === seekBarVertical) {
                    basicMagnifierEffectModel!!.verticalCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        basicMagnifierEffectModel!!.minVertical,
                        basicMagnifierEffectModel!!.maxVertical,
                        false
                    )
                    txtPercentVertical?.text = "$progress"
                } else if (seekBar === seekBarHorizontal) {
                    basicMagnifierEffectModel!!.horizontalCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        basicMagnifierEffectModel!!.minHorizontal,
                        basicMagnifierEffectModel!!.maxHorizontal,
                        false
                    )
                    txtPercentHorizontal?.text = "$progress"
                } else if (seekBar === seekBarBlur) {
                    basicMagnifierEffectModel!!.blurCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        basicMagnifierEffectModel!!.minBlur,
                        basicMagnifierEffectModel!!.maxBlur,
                        false
                    )
                    txtPercentBlur?.text = "$progress"
                } else if (seekBar === seekBarStrokeSize) {
                    basicMagnifierEffectModel!!.strokeSizeCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        basicMagnifierEffectModel!!.minStrokeSize,
                        basicMagnifierEffectModel!!.maxStrokeSize,
                        false
                    )
                    txtPercentSizeStroke?.text = "$progress"
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // The class name is passed along with the pause request, the same on every call.
        val simpleName: String = this.javaClass.simpleName
        mainEditorActivity!!.pausePreview(null, simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Restarts the preview once the finger lifts, so the frames pick up every change made
        // during the drag.
        playPreview(this)
    }

    /**
     * Returns the six seek bar settings to their defaults; the colour is kept. Each block moves
     * the bar and its label first and then assigns the default to the model directly, because
     * progress set from code does not update the model. When the model is null nothing happens,
     * not even the preview restart.
     */
    override fun onReset() {
        super.onReset()
        if (basicMagnifierEffectModel != null) {
            var sizeControlBar: Int = AppUtil.valueToPercentageInRange(
                basicMagnifierEffectModel!!.defaultSize,
                basicMagnifierEffectModel!!.minSize,
                basicMagnifierEffectModel!!.maxSize
            )
            txtPercentSize?.text = "$sizeControlBar"
            seekBarSize?.progress = sizeControlBar
            basicMagnifierEffectModel!!.sizeCurrent = basicMagnifierEffectModel!!.defaultSize

            var intensityControlBar: Int = AppUtil.valueToPercentageInRange(
                basicMagnifierEffectModel!!.defaultScale,
                basicMagnifierEffectModel!!.minScale,
                basicMagnifierEffectModel!!.maxScale
            )
            txtPercentIntensity?.text = "$intensityControlBar"
            seekBarIntensity?.progress = intensityControlBar
            basicMagnifierEffectModel!!.scaleCurrent = basicMagnifierEffectModel!!.defaultScale

            var horizontalControlBar: Int = AppUtil.valueToPercentageInRange(
                basicMagnifierEffectModel!!.defaultHorizontal,
                basicMagnifierEffectModel!!.minHorizontal,
                basicMagnifierEffectModel!!.maxHorizontal
            )
            txtPercentHorizontal?.text = "$horizontalControlBar"
            seekBarHorizontal?.progress = horizontalControlBar
            basicMagnifierEffectModel!!.horizontalCurrent = basicMagnifierEffectModel!!.defaultHorizontal

            var verticalControlBar: Int = AppUtil.valueToPercentageInRange(
                basicMagnifierEffectModel!!.defaultVertical,
                basicMagnifierEffectModel!!.minVertical,
                basicMagnifierEffectModel!!.maxVertical
            )
            txtPercentVertical?.text = "$verticalControlBar"
            seekBarVertical?.progress = verticalControlBar
            basicMagnifierEffectModel!!.verticalCurrent = basicMagnifierEffectModel!!.defaultVertical

            var sizeStrokeControlBar: Int = AppUtil.valueToPercentageInRange(
                basicMagnifierEffectModel!!.defaultStrokeSize,
                basicMagnifierEffectModel!!.minStrokeSize,
                basicMagnifierEffectModel!!.maxStrokeSize
            )
            txtPercentSizeStroke?.text = "$sizeStrokeControlBar"
            seekBarStrokeSize?.progress = sizeStrokeControlBar
            basicMagnifierEffectModel!!.strokeSizeCurrent = basicMagnifierEffectModel!!.defaultStrokeSize

            var blurControlBar: Int = AppUtil.valueToPercentageInRange(
                basicMagnifierEffectModel!!.defaultBlur,
                basicMagnifierEffectModel!!.minBlur,
                basicMagnifierEffectModel!!.maxBlur
            )
            txtPercentBlur?.text = "$blurControlBar"
            seekBarBlur?.progress = blurControlBar
            basicMagnifierEffectModel!!.blurCurrent = basicMagnifierEffectModel!!.defaultBlur

            playPreview(this)
        }
    }


}
