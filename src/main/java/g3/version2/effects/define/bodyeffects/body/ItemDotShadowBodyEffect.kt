/*
 * Renders a body "dot shadow" effect for each frame, drawing halftone copies of the cut-out body
 * beside the photo and then applying a gamma pass. The effect's settings live in a
 * DotShadowEffectModel, which the sliders edit, Gson saves and loads, and onDraw reads. onDraw
 * builds a chain of intermediate bitmaps once per clip and reuses them on later frames. When a
 * setting changes, the slider handler sets the dependent cached bitmaps to null so that the next
 * onDraw rebuilds only those stages. The range and colour controls also rebuild the clip's edge
 * bitmap through controllerPhotos before running a preview.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.DotShadowEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter

/**
 * A timeline effect item that also listens to its own SeekBars. newItem creates and registers
 * instances, init restores the settings and builds the adjust panel, and onDraw produces the
 * output for each frame.
 */
class ItemDotShadowBodyEffect(
        mainEditorActivity: MainEditorActivity,
        controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the effect's settings. init replaces it with the saved JSON when there is any, and
     * makeJsonObjectDataOfItem writes it back, so every setting the user can change must be a
     * field of this model.
     */
    private var dotShadowEffect: DotShadowEffectModel = DotShadowEffectModel()

    private var seekBarRange: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var txtPercentColor: TextView? = null
    private var seekBarHorizontalShift: SeekBar? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentHorizontalShift: TextView? = null
    private var txtPercentFilter: TextView? = null

    /**
     * initGpu recreates these three on every onDraw call. clearCanvas sets the two filters to
     * null, but the next onDraw restores them before they are used.
     */
    private var gPUImageGammaFilter: GPUImageGammaFilter? = null
    private var gpuImage: GPUImage? = null
    private var imageHalftoneFilterGpu: GPUImageHalftoneFilter? = null

    var easingInterpolator: EasingInterpolator? = null

    /**
     * These bitmaps and canvases are per-clip caches, sized to the resource bitmap of the frame in
     * which they were built. Each one is created lazily with ?: and is rebuilt only after
     * clearCanvas or a slider handler sets it back to null.
     */
    private var bitmapBodyMaskFull: Bitmap? = null
    private var canvasBitmapBodyMaskFull: Canvas? = null
    private var bitmapBodyMaskFullBLW: Bitmap? = null
    private var bitmapBodyMaskScale: Bitmap? = null
    private var bitmapGamma: Bitmap? = null
    private var bitmapBlackWhite: Bitmap? = null
    private var canvasBlackWhite: Canvas? = null
    /**
     * This is a mutable copy of the clip's draw bitmap, used as the composite target on each
     * frame. It is kept until the clip changes, because clearCanvas does not reset it.
     */
    private var bitmapInputTmp: Bitmap? = null
    /**
     * This is the clip the caches were built for. onDraw compares it with the clip for the current
     * frame to decide whether to drop every cache.
     */
    var itemPhotoLast: ItemPhoto? = null

    /**
     * Returns a new Paint with anti-aliasing, bitmap filtering and dithering on and no transfer
     * mode. onDraw first draws the mask with it and then switches it to SRC_IN.
     */
    private fun getPaintXor(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        return paint
    }

    private fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.getMainEditorActivity())
        imageHalftoneFilterGpu = GPUImageHalftoneFilter()
        gPUImageGammaFilter = GPUImageGammaFilter()
    }

    /**
     * Connects the four plain sliders to this object's onProgressChanged and onStopTrackingTouch.
     * Colour has its own stop listener because it uses CustomSeekBar.
     */
    private fun onSeeBarChange() {
        seekBarHorizontalShift?.setOnSeekBarChangeListener(this)
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        seekBarRange?.setOnSeekBarChangeListener(this)
        seekBarFilter?.setOnSeekBarChangeListener(this)

        seekBarColor?.setOnStopChangeListener(object : CustomSeekBar.OnStopColorChangeListener {
            override fun onStopColorChangeListener(color: Int) {

                // The colour is stored before the edge rebuild starts, so a save made while the
                // rebuild is running already holds the new colour.
                dotShadowEffect.setColorCurrent(color)
                // Rebuilds the clip's edge bitmap with the chosen colour in both colour arguments
                // and the current range. The callback runs only after that rebuild.
                mainEditorActivity.customViewMain.managerPhotos
                        ?.controllerPhotos
                        ?.makeBitmapEdgeBody(
                                getItemEffectData(), color,
                                dotShadowEffect.getRangeCurrent(),
                                color
                        ) {
                            // Every cached stage depends on the new edge, so all of them are
                            // dropped before the preview redraws.
                            clearCanvas()
                            playPreview(this@ItemDotShadowBodyEffect)
                        }
            }
        })
    }

    /**
     * Drops every cached stage so the next onDraw rebuilds all of them from the current clip and
     * settings. bitmapInputTmp is not reset here; onDraw resets it on its own when the clip
     * changes.
     */
    fun clearCanvas() {
        bitmapBodyMaskScale = null
        bitmapBodyMaskFull = null
        canvasBitmapBodyMaskFull = null
        bitmapBodyMaskFullBLW = null
        bitmapGamma = null
        imageHalftoneFilterGpu = null
        gPUImageGammaFilter = null
        bitmapBlackWhite = null
        canvasBlackWhite = null
    }

    /**
     * This must run after the layout is inflated, and in init it runs after the model is restored,
     * so the sliders show loaded values and not the defaults.
     */
    fun findId(viewAdjust: View) {
        seekBarColor = viewAdjust.findViewById(R.id.seekBarColor)
        txtPercentColor = viewAdjust.findViewById<TextView>(R.id.txtPercentColor)
        seekBarRange = viewAdjust.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust.findViewById(R.id.txtPercentRange)
        seekBarIntensity = viewAdjust.findViewById(R.id.seekBarIntensity)
        txtPercentIntensity = viewAdjust.findViewById(R.id.txtPercentIntensity)
        seekBarHorizontalShift = viewAdjust.findViewById(R.id.seekBarHorizontal)
        txtPercentHorizontalShift = viewAdjust.findViewById(R.id.txtPercentHorizontal)
        seekBarFilter = viewAdjust.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust.findViewById(R.id.txtPercentFilter)

        // This maps the model's value onto slider progress using the model's own min and max. The
        // same conversion is repeated for each slider, and onProgressChanged applies the inverse.
        val rangePercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getRangeCurrent(),
                        dotShadowEffect.getMinRange(),
                        dotShadowEffect.getMaxRange()
                )

        txtPercentRange?.text = rangePercent.toString()
        seekBarRange?.progress = rangePercent

        val intensityPercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getIntensityCurrent(),
                        dotShadowEffect.getMinIntensity(),
                        dotShadowEffect.getMaxIntensity()
                )

        txtPercentIntensity?.text = intensityPercent.toString()
        seekBarIntensity?.progress = intensityPercent

        // Every slider shows the model's current value.
        val horizontalShiftPercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getHorizontalShiftCurrent(),
                        dotShadowEffect.getMinHorizontalShift(),
                        dotShadowEffect.getMaxHorizontalShift()
                )

        txtPercentHorizontalShift?.text = horizontalShiftPercent.toString()
        seekBarHorizontalShift?.progress = horizontalShiftPercent

        val filterPercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getFilterCurrent(),
                        dotShadowEffect.getMinFilter(),
                        dotShadowEffect.getMaxFilter()
                )

        txtPercentFilter?.text = filterPercent.toString()
        seekBarFilter?.progress = filterPercent
    }

    /**
     * Runs the halftone filter on the bitmap and returns a new bitmap. onDraw passes the intensity
     * setting as aspectRatio, so intensity is what sets the filter's fractional pixel width.
     * gpuImage must already be set up by initGpu, or the !! will throw.
     */
    fun getBitmapBlackWhite(
            bitmap: Bitmap,
            aspectRatio: Float
    ): Bitmap? {
        imageHalftoneFilterGpu?.setFractionalWidthOfAPixel(aspectRatio)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(imageHalftoneFilterGpu)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    /**
     * Runs the gamma filter with the filter setting as gamma and returns the result. Like
     * getBitmapBlackWhite, it depends on initGpu having run earlier in the same onDraw.
     */
    fun getBitmapGamma(
            bitmap: Bitmap,
            gamma: Float
    ): Bitmap {
        gPUImageGammaFilter?.setGamma(gamma)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(gPUImageGammaFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    /**
     * Sets the item's title and type, and flags that it draws and needs the body cut out. It then
     * restores saved settings and builds the panel; the restore has to come before onCreateView.
     */
    override fun init() {
        getItemEffectData().setTitle(getMainEditorActivity().getString(R.string.body_effects_body_dot_shadow))
        getItemEffectData().setTypeDefineEffect(TypeBodyEffect.DOT_SHADOW.toString())

        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

        getItemEffectData().setDraw(true)
        getItemEffectData().setNeedCutBody(true)
        // A new item has empty JSON and keeps the model's built-in defaults. A reloaded item is
        // replaced completely by the saved model.
        if (getItemEffectData().getJsonObjectDataOfItem().isNotEmpty()) {
            val json = getItemEffectData().getJsonObjectDataOfItem()
            dotShadowEffect = ManagerData.buildGson().fromJson(
                    json,
                    DotShadowEffectModel::class.java
            )
        }
        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(dotShadowEffect)
    }

    /**
     * Builds a new effect from the given data, or from a fresh data object when the data is null,
     * and registers it with the controller and the timeline.
     */
    override fun newItem(
            mainEditorActivity: MainEditorActivity,
            controllerVideoEffects: ControllerEffects,
            managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
            itemEffectData: ItemEffectData?,
            onAddSuccess: () -> Unit
    ) {

        val effect = ItemDotShadowBodyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            effect.setItemEffectData(itemEffectData)
        }
        effect.init()

        // For a new item, and not one reloaded from cache, this removes the last added effect and
        // makes the new item the preview target.
        if (!effect.getItemEffectData().isReloadFromCache()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(
                    effect.getItemEffectData().getKeyInHasMap()
            )
        }

        controllerVideoEffects.addItemEffect(effect)
        // The first callback stores the frame range the timeline assigns and pushes it to the
        // controller. The second callback runs a preview only for new items and then reports
        // success.
        managerCustomViewItemInTimeLine.addItemEffect(
                effect,
                { startIndexFrames, endIndexFrames ->
                    effect.getItemEffectData()
                            .setStartIndexFrame(startIndexFrames)
                    effect.getItemEffectData()
                            .setEndIndexFrame(endIndexFrames)

                    controllerVideoEffects.updateIndexFrameForItem(effect)
                },
                {
                    if (!effect.getItemEffectData().isReloadFromCache()) {
                        playPreview(effect)
                    }
                    onAddSuccess()
                })
    }

    fun onCreateView() {
        setViewAdjust(
                View.inflate(
                        getMainEditorActivity(),
                        R.layout.adjust_body_effect_dot_shadow,
                        null
                )
        )

        // getViewAdjust was set just above, so the !! cannot fail here.
        val viewAdjust = getViewAdjust()!!
        findId(viewAdjust)
        onSeeBarChange()
    }

    override fun onDraw(
            resource: Bitmap,
            canvasDraw: Canvas,
            canvasEffect: Canvas,
            indexFrame: Int,
            paint: Paint
    ) {
        // The shared paint is reset and set up again here because it is used in the plain
        // composite draws below.
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
        // Finds the clip for this frame. If no clip matches, the whole draw is skipped.
        getMainEditorActivity().customViewMain.managerPhotos?.controllerPhotos
                ?.getItemClipByIndexFrame(indexFrame)?.let { itemClip ->

                    if (itemClip.getBitmapDrawCopy() == null || itemClip.getMaskBody() == null) {
                        // This returns from onDraw itself, because let is inline. Without a draw
                        // copy or a body mask, nothing is drawn and the caches are left as they
                        // are.
                        return
                    }
                    // A different clip can have a different mask and size, so all caches,
                    // including the input copy, are dropped and then rebuilt below.
                    if (itemPhotoLast != itemClip) {
                        itemPhotoLast = itemClip
                        clearCanvas()
                        bitmapInputTmp = null
                    }

                    initGpu(itemClip)

                    // The copy is made once per clip and is cleared to transparent on every frame.
                    // Because of that, the composite never keeps pixels from an earlier frame.
                    bitmapInputTmp = bitmapInputTmp
                            ?: itemClip.getBitmapDrawCopy()!!.copy(
                                    itemClip.getBitmapDrawCopy()!!.config,
                                    true
                            )

                    val canvas = Canvas(bitmapInputTmp!!)
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                    // These caches match the resource size so that their drawing stays aligned
                    // with the frame. For example, a 1080×1920 resource gives 1080×1920 ARGB_8888
                    // buffers.
                    bitmapBlackWhite = bitmapBlackWhite
                            ?: Bitmap.createBitmap(
                                    resource.width,
                                    resource.height,
                                    Bitmap.Config.ARGB_8888
                            )
                    canvasBlackWhite = canvasBlackWhite
                            ?: bitmapBlackWhite?.let { Canvas(bitmapBlackWhite!!) }

                    // The body mask is scaled to the resource size once per clip, so it lines up
                    // at 0,0 with the drawn photo.
                    bitmapBodyMaskScale = bitmapBodyMaskScale
                            ?: Bitmap.createScaledBitmap(
                                    itemClip.getMaskBody()!!,
                                    resource.width,
                                    resource.height,
                                    true
                            )

                    bitmapBodyMaskFull = bitmapBodyMaskFull
                            ?: Bitmap.createBitmap(
                                    resource.width,
                                    resource.height,
                                    Bitmap.Config.ARGB_8888
                            )
                    canvasBitmapBodyMaskFull = canvasBitmapBodyMaskFull
                            ?: bitmapBodyMaskFull?.let { Canvas(bitmapBodyMaskFull!!) }

                    // The maximum shift becomes the frame width. For example, a 720-wide resource
                    // sets the maximum to 720, and the slider percentages then map onto 0 to that
                    // width.
                    val maxHorizontal = resource.width.toFloat()
                    dotShadowEffect.setMaxHorizontalShift(maxHorizontal)

                    var paintXor = getPaintXor()

                    // The mask is drawn first into both targets. Each one then holds the body's
                    // alpha, which the SRC_IN draws that follow use to clip their content.
                    canvasBlackWhite?.drawBitmap(bitmapBodyMaskScale!!, 0.0f, 0.0f, paintXor)
                    canvasBitmapBodyMaskFull?.drawBitmap(bitmapBodyMaskScale!!, 0.0f, 0.0f, paintXor)
                    // With SRC_IN, later draws keep their colour only where the mask is already
                    // opaque. This clips the photo, and the halftone, to the body outline.
                    paintXor.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

                    // After this draw, bitmapBodyMaskFull holds the photo cut out to the body
                    // shape.
                    canvasBitmapBodyMaskFull?.drawBitmap(
                            itemClip.getBitmapDrawCopy()!!,
                            0.0f,
                            0.0f,
                            paintXor
                    )

                    // The halftone of the cut-out body is rebuilt only when intensity changes or
                    // the caches are dropped, because it is the most costly stage.
                    bitmapBodyMaskFullBLW = bitmapBodyMaskFullBLW
                            ?: getBitmapBlackWhite(
                                    bitmapBodyMaskFull!!,
                                    dotShadowEffect.getIntensityCurrent()
                            )

                    // The halftone is clipped by the mask already in bitmapBlackWhite, so the dots
                    // appear only inside the body outline.
                    canvasBlackWhite?.drawBitmap(
                            bitmapBodyMaskFullBLW!!,
                            0.0f,
                            0.0f,
                            paintXor
                    )

                    // This is where the edge bitmap belongs in frame coordinates. The edge is
                    // drawn there, not at 0,0.
                    val xMaskScene = itemClip.getStartPointEdgeBodyCrop()!!.x
                    val yMaskScene = itemClip.getStartPointEdgeBodyCrop()!!.y

                    // Halftone body copies shifted to both sides, then edge and body on top
                    canvas.drawBitmap(itemClip.getBitmapDrawCopy()!!, 0f, 0f, paint)
                    // The two copies are offset by half the shift each way. For example, with a
                    // shift of 200 they land at x=100 and x=-100, so they are 200 apart in total.
                    canvas.drawBitmap(
                            bitmapBlackWhite!!,
                            (dotShadowEffect.getHorizontalShiftCurrent() / 2f),
                            0f,
                            paint
                    )
                    canvas.drawBitmap(
                            bitmapBlackWhite!!,
                            (-dotShadowEffect.getHorizontalShiftCurrent() / 2f),
                            0f,
                            paint
                    )

                    // The edge outline is drawn after the shadows, so it sits above the halftone
                    // copies.
                    canvas.drawBitmap(
                            itemClip.getBitmapEdgeBody()!!,
                            xMaskScene,
                            yMaskScene,
                            paint
                    )
                    // The cut-out body goes on last, so the dots stay visible only outside it,
                    // where the shifted copies extend past the outline.
                    canvas.drawBitmap(bitmapBodyMaskFull!!, 0.0f, 0.0f, paint)

                    // The gamma result is cached as well. Every slider handler therefore sets
                    // bitmapGamma to null; otherwise the composite above would be redrawn but
                    // never shown.
                    bitmapGamma = bitmapGamma
                            ?: getBitmapGamma(
                                    bitmapInputTmp!!,
                                    dotShadowEffect.getFilterCurrent()
                            )

                    // The gamma-corrected composite replaces the clip's draw bitmap for this
                    // frame.
                    itemClip.updateBitmapDrawWithEffect(bitmapGamma!!)

                    // Leaves the shared paint in its default state for whoever uses it next.
                    paint.reset()
                }
    }

    override fun onProgressChanged(
            seekBar: SeekBar?,
            progress: Int,
            fromUser: Boolean
    ) {
        // Only drags made by the user update the model. When findId and onReset set progress in
        // code, this path does not fire, so those calls do not loop back into the model.
        if (fromUser) {
            if (seekBar == seekBarHorizontalShift) {

                // The mapping from progress back to a value uses the model's current maximum,
                // which onDraw set to the frame width.
                dotShadowEffect.setHorizontalShiftCurrent(
                        AppUtil.percentageToValueInRange(
                                progress,
                                dotShadowEffect.getMinHorizontalShift(),
                                dotShadowEffect.getMaxHorizontalShift(),
                                true
                        )
                )
                txtPercentHorizontalShift?.text = progress.toString()

                // The shift is applied while compositing, so only the final gamma stage has to be
                // rebuilt.
                bitmapGamma = null

                playPreview(this)

            } else if (seekBar == seekBarIntensity) {
                dotShadowEffect.setIntensityCurrent(
                        AppUtil.percentageToValueInRange(
                                progress,
                                dotShadowEffect.getMinIntensity(),
                                dotShadowEffect.getMaxIntensity(),
                                true
                        )
                )
                txtPercentIntensity?.text = progress.toString()

                // Intensity feeds the halftone stage, so that cache is dropped along with the
                // gamma result.
                bitmapBodyMaskFullBLW = null
                bitmapGamma = null

                playPreview(this)
            } else if (seekBar == seekBarRange) {
                dotShadowEffect.setRangeCurrent(
                        AppUtil.percentageToValueInRange(
                                progress,
                                dotShadowEffect.getMinRange(),
                                dotShadowEffect.getMaxRange(),
                                true
                        )
                )
                txtPercentRange?.text = progress.toString()
                // Range is used only when rebuilding the edge. That happens in
                // onStopTrackingTouch, after the drag ends.
                bitmapGamma = null
            } else if (seekBar == seekBarFilter) {
                dotShadowEffect.setFilterCurrent(
                        AppUtil.percentageToValueInRange(
                                progress,
                                dotShadowEffect.getMinFilter(),
                                dotShadowEffect.getMaxFilter(),
                                true
                        )
                )
                txtPercentFilter?.text = progress.toString()
                bitmapGamma = null

                playPreview(this)
            }
        }
    }

    /**
     * Puts every setting back to its default and syncs each slider and label. It then rebuilds the
     * edge with the default colour and range, and finally clears the caches and previews in the
     * rebuild callback.
     */
    override fun onReset() {
        super.onReset()
        dotShadowEffect.setRangeCurrent(dotShadowEffect.getRangeDefault())
        dotShadowEffect.setIntensityCurrent(dotShadowEffect.getIntensityDefault())
        dotShadowEffect.setHorizontalShiftCurrent(dotShadowEffect.getHorizontalShiftDefault())
        dotShadowEffect.setFilterCurrent(dotShadowEffect.getFilterDefault())
        dotShadowEffect.setColorCurrent(dotShadowEffect.getColorDefault())
        val rangePercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getRangeDefault(),
                        dotShadowEffect.getMinRange(),
                        dotShadowEffect.getMaxRange()
                )

        txtPercentRange?.text = rangePercent.toString()
        seekBarRange?.progress = rangePercent


        val intensityPercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getIntensityDefault(),
                        dotShadowEffect.getMinIntensity(),
                        dotShadowEffect.getMaxIntensity()
                )

        txtPercentIntensity?.text = intensityPercent.toString()
        seekBarIntensity?.progress = intensityPercent


        val horizontalShiftPercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getHorizontalShiftDefault(),
                        dotShadowEffect.getMinHorizontalShift(),
                        dotShadowEffect.getMaxHorizontalShift()
                )

        txtPercentHorizontalShift?.text = horizontalShiftPercent.toString()
        seekBarHorizontalShift?.progress = horizontalShiftPercent


        val filterPercent =
                AppUtil.valueToPercentageInRange(
                        dotShadowEffect.getFilterDefault(),
                        dotShadowEffect.getMinFilter(),
                        dotShadowEffect.getMaxFilter()
                )

        txtPercentFilter?.text = filterPercent.toString()
        seekBarFilter?.progress = filterPercent

        // The caches are cleared only in the callback, once the default edge exists, so the redraw
        // does not use the old edge.
        mainEditorActivity.customViewMain.managerPhotos
                ?.controllerPhotos
                ?.makeBitmapEdgeBody(getItemEffectData(), dotShadowEffect.getColorDefault(), dotShadowEffect.getRangeDefault(), dotShadowEffect.getColorDefault()) {
                    clearCanvas()
                    playPreview(this)
                }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Rebuilding the edge is done once when the range drag ends, not on every progress step. The
     * edge uses the current colour and the range that onProgressChanged stored.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == seekBarRange){
            mainEditorActivity.customViewMain.managerPhotos
                    ?.controllerPhotos
                    ?.makeBitmapEdgeBody(
                            getItemEffectData(), dotShadowEffect.getColorCurrent(),
                            dotShadowEffect.getRangeCurrent(),
                            dotShadowEffect.getColorCurrent()
                    ) {
                        // The new edge makes every cached stage invalid, so all of them are
                        // dropped before the preview.
                        clearCanvas()
                        playPreview(this@ItemDotShadowBodyEffect)
                    }
        }

    }
}
