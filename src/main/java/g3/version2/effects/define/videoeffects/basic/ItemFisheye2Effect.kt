/*
 * Draws a video effect that builds a wrap-around mosaic of the frame, turns it by 180 degrees,
 * scales it into the frame, scrolls two copies of it sideways in a loop, darkens the result with a
 * GPU exposure filter and bends it with a GPU sphere refraction filter. init loads the saved
 * BasicFisheye2EffectModel, inflates the adjust panel and creates the GPUImage objects, and
 * newItem builds a fresh instance and registers it on the effect controller and the timeline.
 * onDraw reads the model on every frame and first clears its cached bitmaps, so each frame is
 * rebuilt from the current source. The seek bar callbacks write user changes into the model and
 * pause or replay the preview around a drag. makeJsonObjectDataOfItem saves the model in the same
 * Gson form that init reads back.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFisheye2EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter

class ItemFisheye2Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    /**
     * Seek bars of the adjust panel. They stay null until findId looks them up in viewAdjust, and
     * onProgressChanged tells them apart by identity.
     */
    private var seekBarSpeed: SeekBar? = null
    private var seekBarFilter: SeekBar? = null
    private var seekBarRange: SeekBar? = null
    private var seekBarSize: SeekBar? = null
    private var seekBarDistort: SeekBar? = null
    /**
     * Set in init and used by every timing lookup in onDraw, so init must run before the first
     * draw.
     */
    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * Labels show the seek bar's integer progress, not the model value that progress maps to.
     */
    private var txtPercentSpeed: TextView? = null
    private var txtPercentFilter: TextView? = null
    private var txtPercentRange: TextView? = null
    private var txtPercentSize: TextView? = null
    private var txtPercentDistort: TextView? = null

    /**
     * Holds each control's current value with its bounds and default. init replaces it with the
     * saved copy, and makeJsonObjectDataOfItem writes it back out.
     */
    private var basicFisheye2EffectModel = BasicFisheye2EffectModel()
    /**
     * onDraw sets this to a scale of -1 on both axes, so copying the mosaic through it turns the
     * mosaic by 180 degrees.
     */
    private val matrixReftraction = Matrix()
    private val matrixTranslate = Matrix()

    /**
     * Nine tiles of the source frame that form a 3 by 3 wrap-around mosaic. Row 1 comes from the
     * bottom quarter, row 2 from the whole frame and row 3 from the top quarter. L tiles take the
     * right half and R tiles the left half.
     */
    private var bmL1: Bitmap? = null
    private var bmMid1: Bitmap? = null
    private var bmR1: Bitmap? = null
    private var bmL2: Bitmap? = null
    private var bmMid2: Bitmap? = null
    private var bmR2: Bitmap? = null
    private var bmL3: Bitmap? = null
    private var bmMid3: Bitmap? = null
    private var bmR3: Bitmap? = null

    /**
     * Mosaic buffer of 2w by 1.5h. resetCanvasAndBitmap leaves it set, so it is allocated on the
     * first draw and drawn over on later ones. Its size comes from the first frame drawn.
     */
    private var bitmapResourceNew: Bitmap? = null
    private var canvasResourceNew: Canvas? = null

    /**
     * Later stages of the pipeline: the flipped mosaic, its scaled copy, the w by h scroll target
     * with its canvas, the exposure output and the final refraction output.
     */
    private var bitmapResourceReflection: Bitmap? = null
    private var bitmapScaleSmallResource: Bitmap? = null
    private var matrixScaleSmall: Matrix? = null
    private var bitmapTmpSmallResource: Bitmap? = null
    private var canvasTmpSmallResource: Canvas? = null
    private var bitmapFilter: Bitmap? = null
    private var bitmapExposure: Bitmap? = null

    /**
     * Looks up the controls in viewAdjust, attaches this listener and moves each bar to its
     * model's current value. viewAdjust must already be inflated. Setting progress from code
     * reaches onProgressChanged with isFromUser false, so the model is not rewritten here.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        seekBarDistort = viewAdjust?.findViewById(R.id.seekBarDistort)

        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        txtPercentDistort = viewAdjust?.findViewById(R.id.txtPercentDistort)
        seekBarSize?.setOnSeekBarChangeListener(this)
        val progressSize = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.sizeCurrent, basicFisheye2EffectModel.mixSize,
            basicFisheye2EffectModel.maxSize
        )
        txtPercentSize?.text = progressSize.toString()
        seekBarSize?.progress = progressSize
        Log.d("devtag", "progressSize = $progressSize")

        seekBarRange?.setOnSeekBarChangeListener(this)
        val progressRange = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mRangeCurrent,
            basicFisheye2EffectModel.mRangeMin,
            basicFisheye2EffectModel.mRangeMax
        )
        txtPercentRange?.text = progressRange.toString()
        seekBarRange?.progress = progressRange
        Log.d("devtag", "progressRange = $progressRange")

        seekBarFilter?.setOnSeekBarChangeListener(this)
        val progressFilter = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mFilterCurrent, basicFisheye2EffectModel.mFilterMin,
            basicFisheye2EffectModel.mFilterMax
        )
        txtPercentFilter?.text = progressFilter.toString()
        seekBarFilter?.progress = progressFilter
        Log.d("devtag", "progressFilter = $progressFilter")

        seekBarDistort?.setOnSeekBarChangeListener(this)
        val progressDistort = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mDistortCurrent,
            basicFisheye2EffectModel.mDistortMin,
            basicFisheye2EffectModel.mDistortMax
        )
        txtPercentDistort?.text = progressDistort.toString()
        seekBarDistort?.progress = progressDistort
        Log.d("devtag", "progressDistort = $progressDistort")

        // Speed is mapped between min and max. In onDraw a higher speedCurrent gives a shorter
        // loop.
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val progressSpeed = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.speedCurrent,
            basicFisheye2EffectModel.min,
            basicFisheye2EffectModel.max
        )
        seekBarSpeed?.progress = progressSpeed
        txtPercentSpeed?.text = progressSpeed.toString()
    }

    /**
     * One GPUImage serves both filters. Each helper sets its own image and filter before
     * rendering, so the two helpers must run one after the other.
     */
    private var gpuImage: GPUImage? = null
    private var gpuImageSphereRefractionFilter: GPUImageSphereRefractionFilter? = null
    private var gpuImageExposureFilter: GPUImageExposureFilter? = null
    /**
     * Renders bitmap through the exposure filter and returns the filtered bitmap. An exposure of 0
     * leaves brightness as it is, and negative values darken. initGpu must have run first, or the
     * !! throws.
     */
    private fun getBitmapImageExposure(bitmap: Bitmap, exposure: Float = 0.0f): Bitmap {
        gpuImageExposureFilter?.setExposure(exposure)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(gpuImageExposureFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    /**
     * Renders bitmap through a sphere refraction lens and returns the result. radius sets the lens
     * size and refractiveIndex how strongly it bends. The same precondition on initGpu holds here.
     */
    private fun getBitmapImageSphereRefractionFilter(
        bitmap: Bitmap,
        refractiveIndex: Float = 0.1f,
        radius: Float = 0.5f
    ): Bitmap {
        gpuImageSphereRefractionFilter?.setRefractiveIndex(refractiveIndex)
        gpuImageSphereRefractionFilter?.setRadius(radius)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(gpuImageSphereRefractionFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    /**
     * Called from init. Both render helpers depend on these three objects.
     */
    private fun initGpu(mainEditorActivity: MainEditorActivity) {
        gpuImage = GPUImage(mainEditorActivity)
        gpuImageSphereRefractionFilter = GPUImageSphereRefractionFilter()
        gpuImageExposureFilter = GPUImageExposureFilter()
    }

    // Drops the per-frame cached bitmaps so they are rebuilt on each draw
    private fun resetCanvasAndBitmap() {
        bmL1 = null
        bmMid1 = null
        bmR1 = null
        bmL2 = null
        bmMid2 = null
        bmR2 = null
        bmL3 = null
        bmMid3 = null
        bmR3 = null
        // Clearing the canvas forces the mosaic to be recomposed. bitmapResourceNew is kept and
        // reused.
        canvasResourceNew = null
        bitmapResourceReflection = null
        bitmapFilter = null
        bitmapExposure = null
        matrixScaleSmall = null
        bitmapScaleSmallResource = null
        bitmapTmpSmallResource = null
        canvasTmpSmallResource = null
    }

    fun defaultSeekbar() {
    }

    /**
     * Order matters here. The model must be loaded before findId moves the bars to its values, and
     * viewAdjust must be inflated before findId looks up the controls.
     */
    override fun init() {
        tag = "ItemFisheye2Effect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_fisheye_2)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        // An empty string marks a new effect, which keeps the model's own defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            basicFisheye2EffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicFisheye2EffectModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_2, null)
        findId()
        initGpu(mainEditorActivity)
    }

    /**
     * Gson string of the model. init parses the same string back into a BasicFisheye2EffectModel.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val tmpBasicRotate1EffectModel = basicFisheye2EffectModel
        return ManagerData.buildGson().toJson(tmpBasicRotate1EffectModel)
    }

    /**
     * Builds a new instance rather than changing this one. A passed itemEffectData is assigned
     * before init so that init reads its saved JSON. Unless the item is reloaded from cache, the
     * last effect is removed and the new one becomes the previewed effect.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val newItemEffect = ItemFisheye2Effect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) newItemEffect.itemEffectData = itemEffectData
        newItemEffect.init()
        if (newItemEffect.itemEffectData.isReloadFromCache.not()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                newItemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(newItemEffect)
        // The first callback stores the frame range the timeline assigns and passes it on to the
        // controller. The second plays the preview for new items only, then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(newItemEffect,
                { start, end ->
                    newItemEffect.itemEffectData.startIndexFrame = start
                    newItemEffect.itemEffectData.endIndexFrame = end
                    controllerVideoEffects.updateIndexFrameForItem(newItemEffect)
                }, {
                    if (newItemEffect.itemEffectData.isReloadFromCache.not()) playPreview(
                        newItemEffect
                    )
                    onAddSuccess()
                }
        )
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        val field3 = 0f
        val w = resource.width
        val h = resource.height
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        resetCanvasAndBitmap()

        // Frames per loop. speedCurrent is subtracted from max, so raising the speed bar shortens
        // the loop, and defaultMinSpeed is added on top. speed.toInt() must be at least 1, or the
        // integer divisions below throw.
        val speed =
            basicFisheye2EffectModel.max - basicFisheye2EffectModel.speedCurrent + basicFisheye2EffectModel.defaultMinSpeed
        // Finds which loop indexFrame falls in and that loop's frame window. For example, with
        // speed 30 and startIndexFrame 10, indexFrame 75 gives durationOne 65 / 30 = 2, startFrame
        // 70 and endFrame 100.
        val durationOne = (indexFrame - itemEffectData.startIndexFrame) / speed.toInt()
        val startFrame = itemEffectData.startIndexFrame + durationOne * speed.toInt()
        val endFrame = startFrame + speed.toInt()
        // Position inside the current loop, requested on the range 0 to endFrame - startFrame,
        // which equals speed.
        val currentIndexFrame = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startFrame,
            endFrame,
            0f,
            (endFrame - startFrame).toFloat(),
            easingInterpolator
        ).toInt()

        // Horizontal scroll from field3 (0) to w over one loop. It is subtracted from both draw
        // positions further down.
        val progress = BaseCalculatorAnimation.getValue(
            currentIndexFrame,
            0, speed.toInt(),
            field3, w.toFloat(), easingInterpolator
        )
        BaseCalculatorAnimation.getValue(
            currentIndexFrame,
            0, speed.toInt(),
            w.toFloat(), field3, easingInterpolator
        )
        matrixReftraction.setScale(-1f, -1f)

        // Edge pieces are cut from the frame only while the fields are null. resetCanvasAndBitmap
        // clears them, so they come from the frame being drawn. The L pieces take the
        // right half of the source and the R pieces the left half, so each side of the mosaic
        // continues the opposite edge of the middle.
        if (bmL1 == null)
            bmL1 = Bitmap.createBitmap(resource, w / 2, (h * 0.75).toInt(), w / 2, (h * 0.25).toInt())
        if (bmMid1 == null) bmMid1 = Bitmap.createBitmap(resource, 0, (h * 0.75).toInt(), w, (h * 0.25).toInt())
        if (bmR1 == null) bmR1 = Bitmap.createBitmap(resource, 0, (h * 0.75).toInt(), w / 2, (h * 0.25).toInt())
        // For a 1080 by 1920 frame, rows 1 and 3 hold tiles of 540x480, 1080x480 and 540x480, and
        // row 2 holds tiles of 540x1920, 1080x1920 and 540x1920. Together they fill 2160 by 2880.
        if (bmL2 == null) bmL2 = Bitmap.createBitmap(resource, w / 2, 0, w / 2, h)
        if (bmMid2 == null) bmMid2 = Bitmap.createBitmap(resource, 0, 0, w, h)
        if (bmR2 == null) bmR2 = Bitmap.createBitmap(resource, 0, 0, w / 2, h)
        if (bmL3 == null) bmL3 = Bitmap.createBitmap(resource, w / 2, 0, w / 2, (h * 0.25).toInt())
        if (bmMid3 == null) bmMid3 = Bitmap.createBitmap(resource, 0, 0, w, (h * 0.25).toInt())
        if (bmR3 == null) bmR3 = Bitmap.createBitmap(resource, 0, 0, w / 2, (h * 0.25).toInt())

        // Sized as the tile widths w/2 + w + w/2 by the row heights 0.25h + h + 0.25h.
        if (bitmapResourceNew == null) bitmapResourceNew =
            Bitmap.createBitmap(w * 2, (h * 1.5).toInt(), Bitmap.Config.ARGB_8888)

        // The mosaic is composed whenever its canvas is created, on every draw. Its three rows sit
        // at y = 0, bmL1.height and bmL1.height + bmL2.height.
        if (canvasResourceNew == null) {
            canvasResourceNew = if (bitmapResourceNew != null) Canvas(bitmapResourceNew!!) else null
            canvasResourceNew?.drawBitmap(bmL1!!, 0f, 0f, paint)
            canvasResourceNew?.drawBitmap(bmMid1!!, bmL1!!.width.toFloat(), 0f, paint)
            canvasResourceNew?.drawBitmap(bmR1!!, bmL1!!.width.toFloat() + bmMid1!!.width, 0f, paint)

            canvasResourceNew?.drawBitmap(bmL2!!, 0f, bmL1!!.height.toFloat(), paint)
            canvasResourceNew?.drawBitmap(bmMid2!!, bmL1!!.width.toFloat(), bmL1!!.height.toFloat(), paint)
            canvasResourceNew?.drawBitmap(bmR2!!, bmL1!!.width.toFloat() + bmMid1!!.width, bmL1!!.height.toFloat(), paint)

            canvasResourceNew?.drawBitmap(bmL3!!, 0f, bmL1!!.height.toFloat() + bmL2!!.height, paint)
            canvasResourceNew?.drawBitmap(
                bmMid3!!,
                bmL1!!.width.toFloat(),
                bmL1!!.height.toFloat() + bmL2!!.height,
                paint
            )
            canvasResourceNew?.drawBitmap(
                bmR3!!,
                bmL1!!.width.toFloat() + bmMid1!!.width,
                bmL1!!.height.toFloat() + bmL2!!.height,
                paint
            )
        }

        //BEGIN REFLECTION TOP OF COVER
        if (bitmapResourceReflection == null) bitmapResourceReflection =
            Bitmap.createBitmap(
                bitmapResourceNew!!,
                0,
                0,
                w * 2,
                (h * 1.5).toInt(),
                matrixReftraction,
                true
            )
        // For a 2w by 1.5h reflection, the translation is (-w/2, -h/4), which centres it on the
        // frame, and the base scale is 0.5 by 2/3, which brings it to w by h. sizeCurrent is added
        // to both factors, so any size above 0 enlarges it past the frame. The scale pivots on the
        // frame centre.
        if (matrixScaleSmall == null) {
            matrixScaleSmall = Matrix()
            val sw = w.toFloat()
            val sh = h.toFloat()
            val widthX = (w / 2).toFloat()
            val heightY = (h / 2).toFloat()
            val scaleX = sw / bitmapResourceReflection!!.width
            val scaleY = sh / bitmapResourceReflection!!.height
            val tx = widthX - bitmapResourceReflection!!.width / 2.0f
            val ty = heightY - bitmapResourceReflection!!.height / 2.0f
            matrixScaleSmall!!.setTranslate(tx, ty)
            matrixScaleSmall!!.postScale(
                scaleX + basicFisheye2EffectModel.sizeCurrent,
                scaleY + basicFisheye2EffectModel.sizeCurrent,
                resource.width / 2f,
                resource.height / 2f
            )
        }
        // createBitmap with a matrix sizes its result to the bounds of the mapped rectangle and
        // places it at the origin. Only the scale in matrixScaleSmall therefore decides this
        // bitmap's size, for example w by h when sizeCurrent is 0.
        if (bitmapScaleSmallResource == null) bitmapScaleSmallResource =
            Bitmap.createBitmap(
                bitmapResourceReflection!!,
                0,
                0,
                w * 2,
                (h * 1.5).toInt(),
                matrixScaleSmall,
                true
            )
        // A new transparent w by h target on every draw, because resetCanvasAndBitmap clears both
        // this bitmap and its canvas.
        if (bitmapTmpSmallResource == null)
            bitmapTmpSmallResource = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        if (canvasTmpSmallResource == null)
            canvasTmpSmallResource =
                if (bitmapTmpSmallResource != null) Canvas(bitmapTmpSmallResource!!) else null
        // Offset that centres the scaled bitmap in the target. When sizeCurrent is 0, both are w
        // by h and origin is (0, 0).
        val origin = PointF(
            bitmapTmpSmallResource!!.width / 2.0f - bitmapScaleSmallResource!!.width / 2.0f,
            bitmapTmpSmallResource!!.height / 2.0f - bitmapScaleSmallResource!!.height / 2.0f
        )
        // Two copies are drawn w apart and shifted left by progress. With sizeCurrent 0, the first
        // fills the frame at progress 0. At w / 4 the copies start at -w / 4 and 3w / 4, and at w
        // the second copy sits where the first began, so the loop repeats without a jump.
        canvasTmpSmallResource!!.drawBitmap(
            bitmapScaleSmallResource!!,
            origin.x - progress,
            origin.y,
            paint
        )
        canvasTmpSmallResource!!.drawBitmap(
            bitmapScaleSmallResource!!,
            w + origin.x - progress,
            origin.y,
            paint
        )
        // The filter setting is subtracted from mFilterMax and then negated. This gives an
        // exposure of 0 at mFilterMax that grows more negative as the setting drops, so a lower
        // filter setting darkens the frame.
        val filterValue = basicFisheye2EffectModel.mFilterMax - basicFisheye2EffectModel.mFilterCurrent
        val filterValueExposure = filterValue * -1f
        Log.d("devtag", "filter = $filterValueExposure")
        // bitmapExposure is always null at this point because resetCanvasAndBitmap cleared it, so
        // the exposure pass runs on every frame. It must finish before the refraction pass, since
        // both use the one GPUImage.
        bitmapExposure = if (bitmapExposure == null) getBitmapImageExposure(bitmapTmpSmallResource!!, filterValueExposure) else bitmapExposure
        val refractiveIndex = basicFisheye2EffectModel.mDistortCurrent
        // The lens radius is the range setting plus mRangeMinDefault. refractiveIndex comes
        // straight from the distort setting.
        val range = basicFisheye2EffectModel.mRangeCurrent + basicFisheye2EffectModel.mRangeMinDefault
        Log.d("devtag", "range = $range")
        bitmapFilter = if (bitmapFilter == null) getBitmapImageSphereRefractionFilter(
            bitmapExposure!!,
            refractiveIndex,
            range
        ) else bitmapFilter
        //END Refraction TOP
        paint.reset()
        canvasDraw.drawBitmap(bitmapFilter!!, 0f, 0f, paint)
    }

    /**
     * Acts only on user drags, so progress set from findId or onReset never changes the model
     * here. Each case maps the bar position into the model's range, updates its label and drops
     * cached bitmaps. Speed drops nothing, because onDraw reads it afresh on every frame.
     */
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progressParam: Int,
        isFromUser: Boolean
    ) {
        if (isFromUser) {
            when (seekBar) {
                seekBarSize -> {
                    basicFisheye2EffectModel.sizeCurrent =
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            basicFisheye2EffectModel.mixSize,
                            basicFisheye2EffectModel.maxSize,
                            true
                        )
                    txtPercentSize!!.text = progressParam.toString()
                    bitmapFilter = null
                    bitmapExposure = null
                    // Size also feeds matrixScaleSmall, so the matrix and the scaled bitmap are
                    // dropped as well.
                    matrixScaleSmall = null
                    bitmapScaleSmallResource = null

                }
                seekBarRange -> {
                    basicFisheye2EffectModel.mRangeCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicFisheye2EffectModel.mRangeMin,
                        basicFisheye2EffectModel.mRangeMax,
                        true
                    )
                    txtPercentRange!!.text = progressParam.toString()
                    bitmapFilter = null
                    bitmapExposure = null
                }
                seekBarFilter -> {
                    basicFisheye2EffectModel.mFilterCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicFisheye2EffectModel.mFilterMin,
                        basicFisheye2EffectModel.mFilterMax,
                        true
                    )
                    txtPercentFilter!!.text = progressParam.toString()
                    bitmapFilter = null
                    bitmapExposure = null
                }
                seekBarDistort -> {
                    basicFisheye2EffectModel.mDistortCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicFisheye2EffectModel.mDistortMin,
                        basicFisheye2EffectModel.mDistortMax,
                        true
                    )
                    txtPercentDistort!!.text = progressParam.toString()
                    bitmapFilter = null
                    bitmapExposure = null
                }
                seekBarSpeed -> {
                    basicFisheye2EffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        basicFisheye2EffectModel.min,
                        basicFisheye2EffectModel.max,
                        true
                    )
                    txtPercentSpeed?.text = progressParam.toString()
                }
            }
        }
    }

    /**
     * Restores the model's default values and shows them on the labels and seek bars, then
     * replays the preview.
     */
    override fun onReset() {
        super.onReset()
        val progressSize = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mSizeDefault,
            basicFisheye2EffectModel.mixSize, basicFisheye2EffectModel.maxSize
        )
        // The model is written directly because setting progress from code does not reach the user
        // branch of onProgressChanged.
        basicFisheye2EffectModel.sizeCurrent = basicFisheye2EffectModel.mSizeDefault
        txtPercentSize?.text = progressSize.toString()
        seekBarSize?.progress = progressSize

        val progressRange = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mRangeDefault,
            basicFisheye2EffectModel.mRangeMin,
            basicFisheye2EffectModel.mRangeMax
        )
        basicFisheye2EffectModel.mRangeCurrent = basicFisheye2EffectModel.mRangeDefault
        txtPercentRange?.text = progressRange.toString()
        seekBarRange?.progress = progressRange

        val progressFilter = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mFilterDefault,
            basicFisheye2EffectModel.mFilterMin,
            basicFisheye2EffectModel.mFilterMax
        )
        basicFisheye2EffectModel.mFilterCurrent = basicFisheye2EffectModel.mFilterDefault
        txtPercentFilter?.text = progressFilter.toString()
        seekBarFilter?.progress = progressFilter

        val progressDistort = AppUtil.valueToPercentageInRange(
            basicFisheye2EffectModel.mDistortDefault,
            basicFisheye2EffectModel.mDistortMin,
            basicFisheye2EffectModel.mDistortMax
        )
        basicFisheye2EffectModel.mDistortCurrent = basicFisheye2EffectModel.mDistortDefault
        txtPercentDistort?.text = progressDistort.toString()
        seekBarDistort?.progress = progressDistort

        playPreview(this)
    }

    /**
     * Pauses the preview while a bar is dragged. onStopTrackingTouch replays it with the values
     * set during the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, this.javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
