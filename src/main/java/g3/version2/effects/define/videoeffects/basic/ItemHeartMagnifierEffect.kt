/*
 * Draws a magnifier effect for the video editor: on each frame, a heart-shaped window is cut from
 * an enlarged copy of the frame, outlined in a chosen colour, and drawn back over the spot it
 * enlarges, optionally on top of a blurred copy of the whole frame. All settings (size, intensity,
 * position, stroke, blur, colour) live in a BasicHeartMagnifierEffectModel. init restores that
 * model from the item's stored JSON, and makeJsonObjectDataOfItem writes it back with the same
 * Gson builder. The seek bars in the adjust panel are mapped to model values through AppUtil's
 * percentage-range helpers, and onDraw reads only the model. fillDataDefault and initDefault
 * rebuild ranges and defaults from Video.widthHeightVideo whenever the video size differs from the
 * last size seen.
 */
package g3.version2.effects.define.videoeffects.basic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicHeartMagnifierEffectModel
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
 * The class is its own SeekBar listener, so one onProgressChanged serves all six plain seek bars
 * and tells them apart by reference identity; the colour bar has a separate callback set in init.
 */
class ItemHeartMagnifierEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * These stay null until findId runs after the panel is inflated, and every access uses ?.
     * because initDefault can run before that.
     */
    private var seekBarSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var txtPercentSize: TextView? = null
    private var txtPercentBlur: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentSizeStroke: TextView? = null

    private var easingInterpolator: EasingInterpolator? = null
    /**
     * Null until init restores it from JSON or initDefault creates it; most methods dereference it
     * with !!, so init has to run first.
     */
    private var basicHeartMagnifierEffectModel: BasicHeartMagnifierEffectModel? = null
    /**
     * Both are set to the current size, so the heart is always laid out in a square box.
     */
    private var widthHeartPath: Float = 0.0f
    private var heightHeartPath: Float = 0.0f

    /**
     * Size of the offscreen bitmap, recomputed every frame as a third of the canvas plus the heart
     * size, which leaves spare room beyond the heart box.
     */
    private var widthBmInput = 0
    private var heightBmInput = 0
    /**
     * Offscreen layer holding the heart, the enlarged frame and the outline; a new bitmap and
     * canvas are made on every onDraw.
     */
    private var bmPath: Bitmap? = null
    private var canvasPath: Canvas? = null
    private var bitmapBlur: Bitmap? = null
    /**
     * Where the top-left corner of bmPath lands on the output canvas, chosen so the heart centre
     * sits over the frame point it enlarges.
     */
    private var leftBmPath: Float = 0.0f
    private var topBmPath: Float = 0.0f
    private var matrix: Matrix? = null
    /**
     * Pivot of the enlargement, the centre of the heart box in bmPath coordinates.
     */
    private var px: Float = 0.0f
    private var py: Float = 0.0f
    /**
     * Translation that moves the chosen frame point onto the heart centre before scaling.
     */
    private var dx: Float = 0f
    private var dy: Float = 0f
    private var scale = 0f
    private var heartPath: Path? = null


    /**
     * Last video size seen by initDefault; starting at 0 makes the first call always run its body
     * for any nonzero video size.
     */
    private var oldWidth: Int = 0
    private var oldHeight: Int = 0

    // Heart outline made of four cubic curves inside a width x height box
    private fun createHeartPath(width: Float, height: Float): Path {
        // The right half mirrors the left about x = width / 2 (5/14 with 9/14, 1/28 with 27/28,
        // 3/7 with 4/7), and the path starts and ends at the top notch, so it closes without a
        // close() call; it is drawn at the origin of whatever canvas receives it.
        val path = Path()
        path.moveTo(width / 2, height / 5)
        path.cubicTo(5 * width / 14, 0f,
            0f, height / 15,
            width / 28, 2 * height / 5)
        path.cubicTo(width / 14, 2 * height / 3,
            3 * width / 7, 5 * height / 6,
            width / 2, height)
        path.cubicTo(4 * width / 7, 5 * height / 6,
            13 * width / 14, 2 * height / 3,
            27 * width / 28, 2 * height / 5)
        path.cubicTo(width, height / 15,
            9 * width / 14, 0f,
            width / 2, height / 5)
        return path
    }

    /**
     * For each setting, the range and default come from the video size, and the current value is
     * rescaled by newDefault / oldDefault so it keeps its proportion. Example: width 1080 gives a
     * default size of 360; with an old default of 240 and a current size of 300, the new current
     * size is 300 * 360 / 240 = 450.
     */
    private fun fillDataDefault(width: Int, height: Int){
        if (basicHeartMagnifierEffectModel != null) {
            val oldValue = basicHeartMagnifierEffectModel!!.getDefaultSize()

            basicHeartMagnifierEffectModel!!.setMaxSize((width).toFloat())
            basicHeartMagnifierEffectModel!!.setDefaultSize((width / 3).toFloat())

            basicHeartMagnifierEffectModel!!.setSizeCurrent(basicHeartMagnifierEffectModel!!.getSizeCurrent() * basicHeartMagnifierEffectModel!!.getDefaultSize() / oldValue)
        }

        if (basicHeartMagnifierEffectModel != null) {
            val oldValue = basicHeartMagnifierEffectModel!!.getDefaultHorizontal()

            basicHeartMagnifierEffectModel!!.setMaxHorizontal((width).toFloat())
            // For a width of 1080 the horizontal default is 541, one past the centre, while the
            // vertical default below is exactly half the height.
            basicHeartMagnifierEffectModel!!.setDefaultHorizontal((width / 2 + 1).toFloat())

            basicHeartMagnifierEffectModel!!.setHorizontalCurrent(basicHeartMagnifierEffectModel!!.getHorizontalCurrent() * basicHeartMagnifierEffectModel!!.getDefaultHorizontal() / oldValue)
        }

        if (basicHeartMagnifierEffectModel != null) {
            val oldValue = basicHeartMagnifierEffectModel!!.getDefaultVertical()

            basicHeartMagnifierEffectModel!!.setMaxVertical((height).toFloat())
            basicHeartMagnifierEffectModel!!.setDefaultVertical((height / 2).toFloat())

            basicHeartMagnifierEffectModel!!.setVerticalCurrent(basicHeartMagnifierEffectModel!!.getVerticalCurrent() * basicHeartMagnifierEffectModel!!.getDefaultVertical() / oldValue)
        }

        if (basicHeartMagnifierEffectModel != null) {
            val oldValue = basicHeartMagnifierEffectModel!!.getDefaultStrokeSize()

            // The stroke range grows with the frame, e.g. 1080 + 1920 = 3000, so the maximum is
            // 37.5; its default is zero, so no outline is drawn unless the user adds one.
            basicHeartMagnifierEffectModel!!.setMaxStrokeSize((width + height) / 80f)
            basicHeartMagnifierEffectModel!!.setDefaultStrokeSize(0f)

            basicHeartMagnifierEffectModel!!.setStrokeSizeCurrent(basicHeartMagnifierEffectModel!!.getStrokeSizeCurrent() * basicHeartMagnifierEffectModel!!.getDefaultStrokeSize() / oldValue)
        }

        if (basicHeartMagnifierEffectModel != null) {
            val oldValue = basicHeartMagnifierEffectModel!!.getDefaultBlur()

            // Blur is fixed to a maximum of 25 and a default of 1 whatever the video size.
            basicHeartMagnifierEffectModel!!.setMaxBlur(25f)
            basicHeartMagnifierEffectModel!!.setDefaultBlur(1f)

            basicHeartMagnifierEffectModel!!.setBlurCurrent(basicHeartMagnifierEffectModel!!.getBlurCurrent() * basicHeartMagnifierEffectModel!!.getDefaultBlur() / oldValue)
        }
    }

    private fun findId() {
        viewAdjust?.apply {
            seekBarSize = findViewById(R.id.seekBarSize)
            seekBarIntensity = findViewById(R.id.seekBarIntensity)
            seekBarColor = findViewById(R.id.seekBarColor)
            seekBarVertical = findViewById(R.id.seekBarVertical)
            seekBarHorizontal = findViewById(R.id.seekBarHorizontal)
            seekBarStrokeSize = findViewById(R.id.seekBarSizeStroke)
            seekBarBlur = findViewById(R.id.seekBarBlur)
            txtPercentSize = findViewById(R.id.txtPercentSize)
            txtPercentIntensity = findViewById(R.id.txtPercentIntensity)
            txtPercentColor = findViewById(R.id.txtPercentColor)
            txtPercentVertical = findViewById(R.id.txtPercentVertical)
            txtPercentHorizontal = findViewById(R.id.txtPercentHorizontal)
            txtPercentSizeStroke = findViewById(R.id.txtPercentSizeStroke)
            txtPercentBlur = findViewById(R.id.txtPercentBlur)
        }
    }

    /**
     * Resets the default to a third of the maximum only while the maximum still equals the current
     * video width, then returns the current size rather than the default; init feeds this to the
     * seek bar.
     */
    private fun getDefaultSize(): Float {
        if (basicHeartMagnifierEffectModel!!.getMaxSize() == Video.widthHeightVideo.width.toFloat()) {
            basicHeartMagnifierEffectModel!!.setDefaultSize((basicHeartMagnifierEffectModel!!.getMaxSize() / 3))
        }
        return basicHeartMagnifierEffectModel!!.getSizeCurrent()
    }

    /**
     * The scale range is never set in fillDataDefault, so this check compares against whatever
     * maximum the model already holds; a match sets the default to a fifth of it.
     */
    private fun getDefaultScale(): Float {
        if (basicHeartMagnifierEffectModel!!.getMaxScale() == (Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height.toFloat()) / 2) {
            basicHeartMagnifierEffectModel!!.setDefaultScale(basicHeartMagnifierEffectModel!!.getMaxScale() / 5)
        }
        return basicHeartMagnifierEffectModel!!.getScaleCurrent()
    }

    /**
     * The getters for vertical, horizontal, stroke and blur follow the same pattern: refresh the
     * default when the maximum still matches the value fillDataDefault would set, then return the
     * current value.
     */
    private fun getDefaultVertical(): Float {
        if (basicHeartMagnifierEffectModel!!.getMaxVertical() == Video.widthHeightVideo.height.toFloat()) {
            basicHeartMagnifierEffectModel!!.setDefaultVertical((basicHeartMagnifierEffectModel!!.getMaxVertical() / 2))
        }
        return basicHeartMagnifierEffectModel!!.getVerticalCurrent()
    }

    private fun getDefaultHorizontal(): Float {
        if (basicHeartMagnifierEffectModel!!.getMaxHorizontal() == Video.widthHeightVideo.width.toFloat()) {
            basicHeartMagnifierEffectModel!!.setDefaultHorizontal((basicHeartMagnifierEffectModel!!.getMaxHorizontal() / 2))
        }
        return basicHeartMagnifierEffectModel!!.getHorizontalCurrent()
    }

    private fun getDefaultStrokeSize(): Float {
        if (basicHeartMagnifierEffectModel!!.getMaxStrokeSize() == (Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height.toFloat()) / 80.0f) {
            basicHeartMagnifierEffectModel!!.setDefaultStrokeSize(0f)
        }
        return basicHeartMagnifierEffectModel!!.getStrokeSizeCurrent()
    }

    private fun getDefaultBlur(): Float {
        if (basicHeartMagnifierEffectModel!!.getMaxBlur() == 25f) {
            basicHeartMagnifierEffectModel!!.setDefaultBlur(1f)
        }
        return basicHeartMagnifierEffectModel!!.getBlurCurrent()
    }

    /**
     * Keeps the model's ranges in step with the video size, then reads the seek bar positions back
     * into the current values so each bar keeps its percentage when the range changes.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val changedVideoWidth = Video.widthHeightVideo.width
        val changedVideoHeight = Video.widthHeightVideo.height

        // Everything below runs only when the video width or height changes.
        if (changedVideoWidth != oldWidth || changedVideoHeight != oldHeight) {
            oldWidth = changedVideoWidth
            oldHeight = changedVideoHeight
            // Only a newly created model gets defaults here; a model restored from JSON in init
            // keeps its saved values on the init call, because isFromDraw is false there.
            if (basicHeartMagnifierEffectModel == null) {
                basicHeartMagnifierEffectModel = BasicHeartMagnifierEffectModel()
                fillDataDefault(changedVideoWidth, changedVideoHeight)
            }

            // When called from onDraw, ranges are rebuilt and current values are rescaled by the
            // ratio of new to old default. For a model just created above, this runs a second time
            // with that ratio equal to 1.
            if(isFromDraw) {
                fillDataDefault(changedVideoWidth, changedVideoHeight)
            }

            // During init these bars have not been looked up yet, so these branches only take
            // effect on later size changes. Intensity is not read back here and keeps its stored
            // scale value.
            if (seekBarSize != null) {
                basicHeartMagnifierEffectModel!!.setSizeCurrent(
                    AppUtil.percentageToValueInRange(
                        seekBarSize!!.progress,
                        basicHeartMagnifierEffectModel!!.getMinSize(),
                        basicHeartMagnifierEffectModel!!.getMaxSize(),
                        true
                    )
                )
            }

            if (seekBarHorizontal != null) {
                basicHeartMagnifierEffectModel!!.setHorizontalCurrent(
                    AppUtil.percentageToValueInRange(
                        seekBarHorizontal!!.progress,
                        basicHeartMagnifierEffectModel!!.getMinHorizontal(),
                        basicHeartMagnifierEffectModel!!.getMaxHorizontal(),
                        true
                    )
                )
            }

            if (seekBarVertical != null) {
                basicHeartMagnifierEffectModel!!.setVerticalCurrent(
                    AppUtil.percentageToValueInRange(
                        seekBarVertical!!.progress,
                        basicHeartMagnifierEffectModel!!.getMinVertical(),
                        basicHeartMagnifierEffectModel!!.getMaxVertical(),
                        true
                    )
                )
            }

            if (seekBarStrokeSize != null) {
                basicHeartMagnifierEffectModel!!.setStrokeSizeCurrent(
                    AppUtil.percentageToValueInRange(
                        seekBarStrokeSize!!.progress,
                        basicHeartMagnifierEffectModel!!.getMinStrokeSize(),
                        basicHeartMagnifierEffectModel!!.getMaxStrokeSize(),
                        true
                    )
                )
            }

            if (seekBarBlur != null) {
                basicHeartMagnifierEffectModel!!.setBlurCurrent(
                    AppUtil.percentageToValueInRange(
                        seekBarBlur!!.progress,
                        basicHeartMagnifierEffectModel!!.getMinBlur(),
                        basicHeartMagnifierEffectModel!!.getMaxBlur(),
                        true
                    )
                )
            }
        }
    }

    /**
     * Sets up the item's metadata, restores or creates the model, inflates the adjust panel and
     * moves each control to the model's current values. newItem calls this before adding the item
     * anywhere.
     */
    override fun init() {
        setTag("ItemHeartMagnifierEffect")
        itemEffectData!!.setTitle(mainEditorActivity!!.getString(R.string.basic_heart_magnifier))
        itemEffectData!!.setTypeDefineEffect(TypeBasicEffect.HEART_MAGNIFIER.toString())
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData!!.setDraw(true)

        // A non-empty stored JSON means the item is being reloaded, so its saved settings replace
        // a fresh model.
        if (itemEffectData!!.getJsonObjectDataOfItem().length > 0) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData!!.getJsonObjectDataOfItem().toString()
            )
            basicHeartMagnifierEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData!!.getJsonObjectDataOfItem().toString(),
                BasicHeartMagnifierEffectModel::class.java
            ) as BasicHeartMagnifierEffectModel
        }

        initDefault()

        viewAdjust =
            View.inflate(mainEditorActivity as Context?, R.layout.adjust_heart_magnifier, null)
        findId()
        // The listener is attached before setProgress, but onProgressChanged ignores changes that
        // are not from the user, so these programmatic moves do not write back into the model.
        seekBarSize?.setOnSeekBarChangeListener(this)
        var value = AppUtil.valueToPercentageInRange(getDefaultSize(), basicHeartMagnifierEffectModel!!.getMinSize(), basicHeartMagnifierEffectModel!!.getMaxSize())
        seekBarSize?.setProgress(value)
        txtPercentSize?.setText(value.toString())

        seekBarIntensity?.setOnSeekBarChangeListener(this)
        value = AppUtil.valueToPercentageInRange(getDefaultScale(), basicHeartMagnifierEffectModel!!.getMinScale(), basicHeartMagnifierEffectModel!!.getMaxScale())
        seekBarIntensity?.setProgress(value)
        txtPercentIntensity?.setText(value.toString())

        seekBarVertical?.setOnSeekBarChangeListener(this)
        value = AppUtil.valueToPercentageInRange(getDefaultVertical(), basicHeartMagnifierEffectModel!!.getMinVertical(), basicHeartMagnifierEffectModel!!.getMaxVertical())
        seekBarVertical?.setProgress(value)
        txtPercentVertical?.setText(value.toString())

        seekBarHorizontal?.setOnSeekBarChangeListener(this)
        value = AppUtil.valueToPercentageInRange(getDefaultHorizontal(), basicHeartMagnifierEffectModel!!.getMinHorizontal(), basicHeartMagnifierEffectModel!!.getMaxHorizontal())
        seekBarHorizontal?.setProgress(value)
        txtPercentHorizontal?.setText(value.toString())

        seekBarStrokeSize?.setOnSeekBarChangeListener(this)
        value = AppUtil.valueToPercentageInRange(getDefaultStrokeSize(), basicHeartMagnifierEffectModel!!.getMinStrokeSize(), basicHeartMagnifierEffectModel!!.getMaxStrokeSize())
        seekBarStrokeSize?.setProgress(value)
        txtPercentSizeStroke?.setText(value.toString())

        seekBarBlur?.setOnSeekBarChangeListener(this)
        value = AppUtil.valueToPercentageInRange(getDefaultBlur(), basicHeartMagnifierEffectModel!!.getMinBlur(), basicHeartMagnifierEffectModel!!.getMaxBlur())
        seekBarBlur?.setProgress(value)
        txtPercentBlur?.setText(value.toString())

        // A colour change replaces the previous preview effect, stores the colour, redraws and
        // plays a preview straight away, unlike the seek bars, which preview only when released.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicHeartMagnifierEffectModel!!.setColor(colorParam)
                mainEditorActivity!!.refreshDraw()
                playPreview(this@ItemHeartMagnifierEffect)
            }
        })
    }

    /**
     * The model is the whole saved state of the item; init reads this same JSON back with the same
     * Gson builder.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicHeartMagnifierEffectModel)
    }

    /**
     * Builds a fresh effect instance, not this one, attaches the given data, then registers it
     * with the effect controller and the timeline.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item =
            ItemHeartMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // When the effect is added by the user and not reloaded from cache, the last previewed
        // effect is removed and this item becomes the preview target.
        if (!item.itemEffectData!!.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                item.itemEffectData!!.getKeyInHasMap()
        }
        controllerVideoEffects.addItemEffect(item)

        // The first lambda keeps the item's frame range in step with its timeline view; the
        // trailing one runs once it has been added, plays a preview only for non-cached items,
        // then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndex, endIndex ->
            item.itemEffectData!!.setStartIndexFrame(startIndex)
            item.itemEffectData!!.setEndIndexFrame(endIndex)
            controllerVideoEffects.updateIndexFrameForItem(item)
        }) {
            if (!item.itemEffectData!!.isReloadFromCache) playPreview(item)
            onAddSuccess()
        }
    }

    /**
     * Builds the magnifier on the offscreen bmPath in three layers (heart fill, enlarged frame
     * clipped to it, coloured outline), then places it over the output canvas, with an optional
     * blurred full frame drawn first.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The true flag makes the defaults refill from the current video size, but that only
        // happens when the width or height has changed since the last call.
        initDefault(true)

        // The paint is supplied by the caller and reused, so it is reset to clear any xfermode,
        // mask filter or colour left over from earlier drawing.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // Example: a 1080x1920 canvas with size 360 gives a 720x1000 bitmap, while the heart fills
        // only its top-left 360x360.
        widthBmInput = ((canvasDraw.width / 3).toFloat() + basicHeartMagnifierEffectModel!!.getSizeCurrent()).toInt()
        heightBmInput = ((canvasDraw.height / 3).toFloat() + basicHeartMagnifierEffectModel!!.getSizeCurrent()).toInt()

        bmPath = Bitmap.createBitmap(
            widthBmInput,
            heightBmInput,
            resource.config
        )

        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        canvasPath = Canvas(bmPath!!)
        paint.style = Paint.Style.FILL
        widthHeartPath = basicHeartMagnifierEffectModel!!.getSizeCurrent()
        heightHeartPath = basicHeartMagnifierEffectModel!!.getSizeCurrent()

        heartPath = createHeartPath(widthHeartPath, heightHeartPath)
        // The heart is filled first because the next draw uses it as the alpha mask.
        canvasPath!!.drawPath(heartPath!!, paint)

        // SRC_IN keeps the source only where the destination has alpha, so the frame drawn next
        // shows only inside the filled heart.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        matrix = Matrix()

        // Trace with size 360, horizontal 540, vertical 960 and a frame height of 1920: dx = -540
        // + 180 = -360 and dy = (960 - 1920) + 180 = -780, so frame point (540, 960) lands on the
        // heart centre (180, 180). Vertical is measured from the bottom of the frame, because
        // frame y = height - vertical.
        dx = -basicHeartMagnifierEffectModel!!.getHorizontalCurrent() + basicHeartMagnifierEffectModel!!.getSizeCurrent() / 2
        dy = (basicHeartMagnifierEffectModel!!.getVerticalCurrent() - resource.height) + basicHeartMagnifierEffectModel!!.getSizeCurrent() / 2

        // Intensity is a percent added to 1, e.g. 50 gives 1.5x; a negative value would shrink the
        // view.
        scale = (basicHeartMagnifierEffectModel!!.getScaleCurrent() / 100f) + 1f

        px = basicHeartMagnifierEffectModel!!.getSizeCurrent() / 2
        py = basicHeartMagnifierEffectModel!!.getSizeCurrent() / 2

        matrix!!.setTranslate(dx, dy)
        // postScale applies after the translation, so enlargement happens about the heart centre
        // and the chosen frame point stays fixed there.
        matrix!!.postScale(scale, scale, px, py)

        canvasPath!!.drawBitmap(resource, matrix!!, paint)
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.color = basicHeartMagnifierEffectModel!!.getColor()
        // SOLID draws the stroke solid and blurs only outside it, giving the outline a 5 px soft
        // edge; the stroke width comes from the model, so a width of 0 gives a hairline.
        paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.SOLID)
        paint.strokeWidth = basicHeartMagnifierEffectModel!!.getStrokeSizeCurrent()

        canvasPath!!.drawPath(heartPath!!, paint)

        // With the values traced above, left = 540 - 180 = 360 and top = -960 + 1920 - 180 = 780,
        // so the heart centre is drawn at (540, 960), the same point it enlarges.
        leftBmPath = (basicHeartMagnifierEffectModel!!.getHorizontalCurrent() - basicHeartMagnifierEffectModel!!.getSizeCurrent() / 2f)
        topBmPath = (-basicHeartMagnifierEffectModel!!.getVerticalCurrent() + resource.height - basicHeartMagnifierEffectModel!!.getSizeCurrent() / 2f)

        // At a blur of 1 or more, a blurred copy of the whole frame is drawn underneath, so the
        // background softens while the heart stays sharp. The radius is cut to an Int, so values
        // below 1 draw no blur.
        if (basicHeartMagnifierEffectModel!!.getBlurCurrent() >= 1f) {
            // The toolkit returns a new blurred bitmap and leaves the resource unchanged; its
            // radius range runs up to 25, which matches the model maximum set in fillDataDefault.
            bitmapBlur = Toolkit.blur(
                resource,
                basicHeartMagnifierEffectModel!!.getBlurCurrent().toInt()
            )
            canvasDraw.drawBitmap(bitmapBlur!!, 0f, 0f, AppUtil.paintDefault)
        }

        // Drawn last so the magnifier sits above the blurred copy; outside the heart, bmPath is
        // transparent and leaves the canvas as it was.
        canvasDraw.drawBitmap(bmPath!!, leftBmPath, topBmPath, AppUtil.paintDefault)
        Log.d("TAG1", "dx " + dx + "  ||  dy " + dy + "  || scale " + scale)
    }

    /**
     * Moves each control to the model's default and copies that default into the current value,
     * then replays the preview. Colour is not part of the reset. The setProgress calls come before
     * the model writes, but they do not feed back because they are not user changes.
     */
    override fun onReset() {
        super.onReset()
        if (basicHeartMagnifierEffectModel != null) {
            var value =
                AppUtil.valueToPercentageInRange(basicHeartMagnifierEffectModel!!.getDefaultSize(), basicHeartMagnifierEffectModel!!.getMinSize(), basicHeartMagnifierEffectModel!!.getMaxSize())
            txtPercentSize?.setText(value.toString())
            seekBarSize?.setProgress(value)
            basicHeartMagnifierEffectModel!!.setSizeCurrent(basicHeartMagnifierEffectModel!!.getDefaultSize())

            value =
                AppUtil.valueToPercentageInRange(basicHeartMagnifierEffectModel!!.getDefaultScale(), basicHeartMagnifierEffectModel!!.getMinScale(), basicHeartMagnifierEffectModel!!.getMaxScale())
            txtPercentIntensity?.setText(value.toString())
            seekBarIntensity?.setProgress(value)
            basicHeartMagnifierEffectModel!!.setScaleCurrent(basicHeartMagnifierEffectModel!!.getDefaultScale())

            value =
                AppUtil.valueToPercentageInRange(basicHeartMagnifierEffectModel!!.getDefaultHorizontal(), basicHeartMagnifierEffectModel!!.getMinHorizontal(), basicHeartMagnifierEffectModel!!.getMaxHorizontal())
            txtPercentHorizontal?.setText(value.toString())
            seekBarHorizontal?.setProgress(value)
            basicHeartMagnifierEffectModel!!.setHorizontalCurrent(basicHeartMagnifierEffectModel!!.getDefaultHorizontal())

            value =
                AppUtil.valueToPercentageInRange(basicHeartMagnifierEffectModel!!.getDefaultVertical(), basicHeartMagnifierEffectModel!!.getMinVertical(), basicHeartMagnifierEffectModel!!.getMaxVertical())
            txtPercentVertical?.setText(value.toString())
            seekBarVertical?.setProgress(value)
            basicHeartMagnifierEffectModel!!.setVerticalCurrent(basicHeartMagnifierEffectModel!!.getDefaultVertical())

            value =
                AppUtil.valueToPercentageInRange(basicHeartMagnifierEffectModel!!.getDefaultStrokeSize(), basicHeartMagnifierEffectModel!!.getMinStrokeSize(), basicHeartMagnifierEffectModel!!.getMaxStrokeSize())
            txtPercentSizeStroke?.setText(value.toString())
            seekBarStrokeSize?.setProgress(value)
            basicHeartMagnifierEffectModel!!.setStrokeSizeCurrent(basicHeartMagnifierEffectModel!!.getDefaultStrokeSize())

            value =
                AppUtil.valueToPercentageInRange(basicHeartMagnifierEffectModel!!.getDefaultBlur(), basicHeartMagnifierEffectModel!!.getMinBlur(), basicHeartMagnifierEffectModel!!.getMaxBlur())
            txtPercentBlur?.setText(value.toString())
            seekBarBlur?.setProgress(value)
            basicHeartMagnifierEffectModel!!.setBlurCurrent(basicHeartMagnifierEffectModel!!.getDefaultBlur())

            playPreview(this)
        }
    }

    /**
     * Only user drags update the model; each value is mapped from percent with the flag false,
     * unlike initDefault, which passes true. No redraw is requested here; the preview restarts
     * when the drag ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (basicHeartMagnifierEffectModel != null) {
            if (isUser) {
                if (seekBar === seekBarSize) {
                    basicHeartMagnifierEffectModel!!.setSizeCurrent(
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicHeartMagnifierEffectModel!!.getMinSize(),
                            basicHeartMagnifierEffectModel!!.getMaxSize(),
                            false
                        )
                    )
                    txtPercentSize?.setText(progressParam.toString())
                } else if (seekBar === seekBarIntensity) {
                    basicHeartMagnifierEffectModel!!.setScaleCurrent(
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicHeartMagnifierEffectModel!!.getMinScale(),
                            basicHeartMagnifierEffectModel!!.getMaxScale(),
                            false
                        )
                    )
                    txtPercentIntensity?.setText(progressParam.toString())
                } else if (seekBar === seekBarVertical) {
                    basicHeartMagnifierEffectModel!!.setVerticalCurrent(
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicHeartMagnifierEffectModel!!.getMinVertical(),
                            basicHeartMagnifierEffectModel!!.getMaxVertical(),
                            false
                        )
                    )
                    txtPercentVertical?.setText(progressParam.toString())
                } else if (seekBar === seekBarHorizontal) {

                    basicHeartMagnifierEffectModel!!.setHorizontalCurrent(
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicHeartMagnifierEffectModel!!.getMinHorizontal(),
                            basicHeartMagnifierEffectModel!!.getMaxHorizontal(),
                            false
                        )
                    )
                    txtPercentHorizontal?.setText(progressParam.toString())

                } else if (seekBar === seekBarBlur) {
                    basicHeartMagnifierEffectModel!!.setBlurCurrent(
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicHeartMagnifierEffectModel!!.getMinBlur(),
                            basicHeartMagnifierEffectModel!!.getMaxBlur(),
                            false
                        )
                    )
                    txtPercentBlur?.setText(progressParam.toString())

                } else if (seekBar === seekBarStrokeSize) {
                    basicHeartMagnifierEffectModel!!.setStrokeSizeCurrent(
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicHeartMagnifierEffectModel!!.getMinStrokeSize(),
                            basicHeartMagnifierEffectModel!!.getMaxStrokeSize(),
                            false
                        )
                    )
                    txtPercentSizeStroke?.setText(progressParam.toString())

                }
            }
        }
    }

    /**
     * Pausing while dragging stops playback from redrawing with half-applied values.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity!!.pausePreview(null, this@ItemHeartMagnifierEffect.javaClass.simpleName)
    }

    /**
     * Playback resumes once the finger lifts, showing the result of the values stored during the
     * drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
