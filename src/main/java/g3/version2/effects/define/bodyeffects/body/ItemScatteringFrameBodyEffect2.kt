/*
 * Draws a body-outline animation over each video frame: every cycle first reveals the body's edge
 * from the bottom up, then sends two copies of that edge, growing more opaque, sliding apart to
 * the left and right behind the body, with the edge drawn again in place. Speed, outline range and
 * outline color live in a model that is restored from and saved to the item's JSON, and three seek
 * bars edit it. Changing range or color asks the photo controller to rebuild the edge bitmap,
 * after which cached mask bitmaps are dropped and the preview replays. onDraw keeps mask caches
 * tied to the last clip and rebuilds them when the clip changes.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ScatteringFrameEffectModel2
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemScatteringFrameBodyEffect2(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the speed, range and color settings; init replaces it with the JSON-decoded copy when
     * saved data exists, and makeJsonObjectDataOfItem serialises it as is.
     */
    private var scatteringFrameEffectModel2 = ScatteringFrameEffectModel2()
    /**
     * The clip the cached mask bitmaps were built for; when onDraw meets a different clip it
     * clears the caches so they are rebuilt from that clip's mask.
     */
    var itemPhotoLast: ItemPhoto? = null

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null

    private var seekBarColor: SeekBar? = null
    private var txtPercentColor: TextView? = null

    var easingInterpolator: EasingInterpolator? = null

    /**
     * Blurred transparent SRC_IN paint that erases the not-yet-revealed band of the edge copy
     * during the first phase of each cycle.
     */
    private val paintRectF = getPaintRectF()
    private val matrixScale = Matrix()
    private val matrixTranslate = Matrix()
    /**
     * Shared by both sliding edge copies; its alpha is overwritten on every scatter frame.
     */
    val paintAlpha = Paint()
    /**
     * Body mask scaled to the frame size, built lazily in onDraw and dropped by
     * resetBitmapAndCanvas.
     */
    private var bitmapBodyMaskScale: Bitmap? = null
    /**
     * Frame-sized ARGB bitmap holding the body cut out of the frame; it is drawn over the sliding
     * copies so they appear behind the body.
     */
    private var bitmapBodyMaskFull: Bitmap? = null
    private var canvasBitmapBodyMaskFull: Canvas? = null

    override fun init() {
        tag = "ItemScatteringFrameBodyEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_scattering_frame_2)
        itemEffectData.typeDefineEffect = TypeBodyEffect.SCATTERING_FRAME_2.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
        itemEffectData.isDraw = true

        // Saved settings are decoded before onCreateView runs, so the seek bars start from the
        // restored values rather than the defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            itemEffectData.jsonObjectDataOfItem.let {
                scatteringFrameEffectModel2 =
                    ManagerData.buildGson().fromJson(it, ScatteringFrameEffectModel2::class.java)
            }
        }
        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(scatteringFrameEffectModel2)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance is built for each added effect; the passed data, when present, replaces
        // the new item's own before init reads its JSON.
        val item = ItemScatteringFrameBodyEffect2(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = it
        }
        item.init()
        // Items restored from cache skip the preview steps: the previous preview effect is removed
        // and this item's key becomes the preview key only for a new addition.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.setKeyEffectPreview(item.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(item)
        // The first callback receives the timeline's start and end frames for the item and pushes
        // them to the controller; onDraw counts its cycles from startIndexFrame.
        managerCustomViewItemInTimeLine.addItemEffect(item, { indexStart, indexEnd ->
            item.itemEffectData.startIndexFrame = indexStart
            item.itemEffectData.endIndexFrame = indexEnd
            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            // Called once the item has been added
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess()
        })
    }

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity, R.layout.adjust_body_effect_scattering_frame_2,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor)

        // Setup Speed
        seekBarSpeed?.setOnSeekBarChangeListener(this@ItemScatteringFrameBodyEffect2)
        val percentSpeed = AppUtil.valueToPercentageInRange(scatteringFrameEffectModel2.speedCurrent,
            scatteringFrameEffectModel2.min, scatteringFrameEffectModel2.max)
        // Progress set from code is not from the user, so onProgressChanged ignores it and the
        // model keeps its value.
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()
        // Setup Color
        seekBarColor?.setOnSeekBarChangeListener(this@ItemScatteringFrameBodyEffect2)
        // The color bar always opens at 0, whatever color the model holds.
        txtPercentColor?.text = "0"
        // Setup Range
        seekBarRange?.setOnSeekBarChangeListener(this@ItemScatteringFrameBodyEffect2)
        val percentRange = AppUtil.valueToPercentageInRange(scatteringFrameEffectModel2.rangerCurrent,
            scatteringFrameEffectModel2.minRange, scatteringFrameEffectModel2.maxRange)
        seekBarRange?.progress = percentRange
        txtPercentRange?.text = percentRange.toString()
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
        indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // Frames per animation cycle
        val animationDurationMs =
            scatteringFrameEffectModel2.max - scatteringFrameEffectModel2.speedCurrent + scatteringFrameEffectModel2.defaultMinSpeed
        // A higher speed gives a shorter cycle: with max 100, speedCurrent 60 and defaultMinSpeed
        // 10 the cycle is 50 frames. The length must be positive, since the integer division below
        // uses it.
        val animationDuration = animationDurationMs.toInt()
        // Cycle index counted from the item's first frame: with startIndexFrame 20 and indexFrame
        // 137 it is 117 / 50 = 2, so this cycle spans frames 120 to 170.
        val currentCycle = (indexFrame - itemEffectData.startIndexFrame) / animationDuration
        val animationStartFrame =
            itemEffectData.startIndexFrame + currentCycle * animationDuration
        val animationEndFrame = animationStartFrame + animationDuration
        // number is the position within the cycle, taken from getValueByRangeFrame with endpoints
        // 0 and the cycle length and the quad in-out interpolator; it selects the phase below.
        val number = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, animationStartFrame, animationEndFrame,
            0f, (animationEndFrame - animationStartFrame).toFloat(), easingInterpolator
        ).toInt()
        Log.d("devlog", "number = " + number)
        paint.reset()
        paint.apply {
            isAntiAlias = true
        }
        paint.apply {
            isAntiAlias = true
            isDither = true
        }
        // Nothing is drawn when no clip covers this frame or the clip lacks a drawable bitmap or a
        // body mask; the return leaves onDraw entirely.
        mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos
            ?.let { controllerPhotos ->
                controllerPhotos.getItemClipByIndexFrame(indexFrame)?.let { itemPhoto ->
                    if (itemPhoto.getBitmapDrawCopy() == null || itemPhoto.maskBody == null) {
                        return
                    }
                    if (itemPhotoLast != itemPhoto) {
                        itemPhotoLast = itemPhoto
                        resetBitmapAndCanvas()
                    }
                    // The effect draws into a mutable copy so the clip's own bitmap stays usable
                    // as a source below; the result is handed back through
                    // updateBitmapDrawWithEffect.
                    val bitmapDrawCopy =
                        itemPhoto.getBitmapDrawCopy()!!.copy(
                            itemPhoto.getBitmapDrawCopy()!!.config,
                            true
                        )
                    val canvas = Canvas(bitmapDrawCopy)
                    // The reveal phase erases only from this copy; the scatter phase draws the
                    // uncopied edge bitmap, so erasing never alters it.
                    val bitmapEdgeBodyCopy = itemPhoto.getBitmapEdgeBody()!!.copy(
                        itemPhoto.getBitmapEdgeBody()!!
                            .config,
                        true
                    )
                    val canvasEdge = Canvas(bitmapEdgeBodyCopy)
                    val widthEdge = itemPhoto.getBitmapEdgeBody()!!.width
                    val widthEdgeHalf = itemPhoto.getBitmapEdgeBody()!!
                        .width / 2
                    val heightEdge = itemPhoto.getBitmapEdgeBody()!!.height
                    // Top-left corner where the cropped edge bitmap sits on the frame; both phases
                    // place the outline relative to it.
                    val pointLeft = itemPhoto.getStartPointEdgeBodyCrop()!!.x
                    val pointTop = itemPhoto.getStartPointEdgeBodyCrop()!!.y


                    // Caches are built only when null, that is on the first frame for a clip or
                    // after a reset, and are sized to resource rather than to the mask.
                    if (bitmapBodyMaskScale == null) {
                        bitmapBodyMaskScale =
                            Bitmap.createScaledBitmap(
                                itemPhoto.maskBody!!, resource.width, resource.height,
                                true
                            )
                    }
                    if (bitmapBodyMaskFull == null) {
                        bitmapBodyMaskFull =
                            Bitmap.createBitmap(resource.width, resource.height, Bitmap.Config.ARGB_8888)
                    }
                    if (canvasBitmapBodyMaskFull == null && bitmapBodyMaskFull != null) {
                        canvasBitmapBodyMaskFull = Canvas(bitmapBodyMaskFull!!)
                    }

                    // Body-only image: the body mask filled with the frame's pixels
                    val paintMask = getPaintXor1()
                    // The mask goes down first with plain drawing; switching the same paint to
                    // SRC_IN then keeps the frame's pixels only where the mask is opaque.
                    canvasBitmapBodyMaskFull?.drawBitmap(bitmapBodyMaskScale!!, 0f, 0f, paintMask)
                    paintMask.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    canvasBitmapBodyMaskFull?.drawBitmap(
                        itemPhoto.getBitmapDrawCopy()!!,
                        0f,
                        0f,
                        paintMask
                    )


                    // The first 30% of a cycle is the reveal phase: with a 50-frame cycle, speed
                    // is 15, so number 0 to 15 reveals and 16 to 50 scatters.
                    val speed = (animationDuration.toFloat() * 0.3f).toInt()
                    if (number <= speed) {
                        // translate runs from the edge copy's full height down to 0 and the band
                        // above it is erased, so the visible outline grows from the bottom up.
                        val translate = BaseCalculatorAnimation.getValueByRangeFrame(
                            number, 0, speed,
                            canvasEdge.height.toFloat(),
                            0f,
                            easingInterpolator
                        )
                        // A transparent source under SRC_IN clears the covered pixels, with the
                        // blur softening the boundary.
                        canvasEdge.drawRect(
                            RectF(
                                0f, 0f, (canvasEdge.width.toFloat()), translate
                            ),
                            paintRectF
                        )
                        canvas.drawBitmap(bitmapEdgeBodyCopy, pointLeft, pointTop, null)
                        Log.d("devlog", "translate = " + translate)
                    } else {
                        // Past the reveal phase the copies go from alpha 100 to 255 while one
                        // slides from pointLeft until a third of its width is off the left side
                        // and the other until a quarter of its width is past the right side.
                        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                            number, speed, animationDuration,
                            100f,
                            255f, easingInterpolator
                        )
                        val leftTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
                            number, speed, animationDuration,
                            pointLeft,
                            -widthEdge.toFloat() / 3,
                            easingInterpolator
                        )
                        val rightTranslate = BaseCalculatorAnimation.getValueByRangeFrame(
                            number, speed, animationDuration,
                            pointLeft,
                            ((resource.width.toFloat() - widthEdge.toFloat() * 0.75f)),
                            easingInterpolator
                        )
                        paintAlpha.alpha = alpha.toInt()
                        matrixTranslate.setTranslate(leftTranslate, pointTop)

                        canvas.drawBitmap(
                            itemPhoto.getBitmapEdgeBody()!!, matrixTranslate,
                            paintAlpha
                        )
                        matrixTranslate.setTranslate(rightTranslate, pointTop)
                        canvas.drawBitmap(
                            itemPhoto.getBitmapEdgeBody()!!, matrixTranslate,
                            paintAlpha
                        )
                        // Order matters: the body cut-out covers the sliding copies where they
                        // overlap the body, then the untouched outline is drawn on top at its own
                        // place.
                        canvas.drawBitmap(bitmapBodyMaskFull!!, 0f, 0f, null)
                        canvas.drawBitmap(itemPhoto.getBitmapEdgeBody()!!, pointLeft, pointTop, null)
                    }
                    // After the finished copy is handed to the clip, paint is reset so it leaves
                    // without the flags set above.
                    itemPhoto.updateBitmapDrawWithEffect(bitmapDrawCopy)
                    paint.reset()
                }
            }
    }

    private fun drawEffect(canvasInputTmp: Canvas, paint: Paint) {
        paint.color = Color.RED
        canvasInputTmp.drawRect(10f, 10f, 100f, 100f, paint)
    }

    /**
     * Gives a new Paint on every call, with no transfer mode set, so switching it to SRC_IN in
     * onDraw affects only that frame's drawing.
     */
    private fun getPaintXor1(): Paint {
        val rs = Paint()
        rs.isAntiAlias = true
        rs.isFilterBitmap = true
        rs.isDither = true
        return rs
    }

    /**
     * Nulling the caches makes the next onDraw rebuild them from the current clip's mask at the
     * current frame size; it runs on clip change, on speed change and in each edge-rebuild
     * callback.
     */
    private fun resetBitmapAndCanvas() {
        bitmapBodyMaskScale = null
        bitmapBodyMaskFull = null
        canvasBitmapBodyMaskFull = null
    }

    /**
     * Builds paintRectF once; the 15-pixel normal blur feathers the border of the erased band so
     * the reveal line is soft.
     */
    fun getPaintRectF(): Paint {
        val alphaPaint = Paint()
        alphaPaint.isAntiAlias = true
        alphaPaint.maskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
        alphaPaint.color = Color.TRANSPARENT
        alphaPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        return alphaPaint
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags change the model; progress set from code in onCreateView and onReset
        // arrives with fromUser false and is ignored.
        if (fromUser) {
            when (seekBar) {
                seekBarSpeed -> {
                    // Speed applies at once: the percentage is mapped into min..max, the caches
                    // are cleared and the preview replays.
                    scatteringFrameEffectModel2.speedCurrent = AppUtil.percentageToValueInRange(
                        progress, scatteringFrameEffectModel2.min,
                        scatteringFrameEffectModel2.max, true
                    )
                    txtPercentSpeed?.text = progress.toString()
                    resetBitmapAndCanvas()
                    playPreview(this@ItemScatteringFrameBodyEffect2)
                }

                seekBarRange-> {
                    // Range only updates the model here; the edge bitmap is rebuilt with it when
                    // the drag ends, in onStopTrackingTouch.
                    scatteringFrameEffectModel2.rangerCurrent = AppUtil.percentageToValueInRange(
                        progress, scatteringFrameEffectModel2.minRange,
                        scatteringFrameEffectModel2.maxRange, true
                    )
                    txtPercentRange?.text = progress.toString()
                }

                seekBarColor -> {
                    // raw progress 0..100, mapped to a color when tracking stops
                    scatteringFrameEffectModel2.colorCurrent = progress
                    txtPercentColor?.text = progress.toString()
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Only the color and range bars do work on release; speed was already applied while
        // dragging.
        if (seekBar == seekBarColor) {
            val colorCurrent = seekBar?.progress ?: 0
            // The bar's progress is split into four equal bands, each choosing one preset color. A
            // progress of 100 falls into the last band.
            val colorRs = when {
                colorCurrent in 0 until 25 -> {
                    scatteringFrameEffectModel2.color1
                }

                colorCurrent in 25 until 50 -> {
                    scatteringFrameEffectModel2.color2
                }

                colorCurrent in 50 until 75 -> {
                    scatteringFrameEffectModel2.color3
                }

                else -> {
                    scatteringFrameEffectModel2.color4
                }
            }
            // The chosen preset replaces the raw progress stored during the drag, so a release at
            // 60 stores color3.
            scatteringFrameEffectModel2.colorCurrent = colorRs
            // makeBitmapEdgeBody receives the new color and the current range; its callback clears
            // the caches and replays the preview.
            getMainEditorActivity().customViewMain.managerPhotos?.controllerPhotos
                ?.let { controllerPhotos ->
                    controllerPhotos.makeBitmapEdgeBody(itemEffectData,
                        colorRs,
                        scatteringFrameEffectModel2.rangerCurrent) {
                        resetBitmapAndCanvas()
                        playPreview(this)
                    }
                }
        }else if (seekBar == seekBarRange) {
            // The stored range is passed on as it is, as in the color branch.
            getMainEditorActivity().customViewMain.managerPhotos?.controllerPhotos
                ?.let { controllerPhotos ->
                    controllerPhotos.makeBitmapEdgeBody(itemEffectData,
                        scatteringFrameEffectModel2.colorCurrent,
                        scatteringFrameEffectModel2.rangerCurrent) {
                        resetBitmapAndCanvas()
                        playPreview(this)
                    }
                }
        }
    }

    /**
     * Restores range to 4 and color to the model's default, moves both bars to match and rebuilds
     * the edge bitmap; speed is left unchanged.
     */
    override fun onReset() {
        super.onReset()
        scatteringFrameEffectModel2.rangerCurrent = 4f
        scatteringFrameEffectModel2.colorCurrent = ScatteringFrameEffectModel2().colorCurrent
        val rangPercent =
            AppUtil.valueToPercentageInRange(scatteringFrameEffectModel2.rangerCurrent,
                scatteringFrameEffectModel2.minRange, scatteringFrameEffectModel2.maxRange)
        seekBarRange?.progress = rangPercent
        txtPercentRange?.text = rangPercent.toString()

        // Progress set here is ignored by onProgressChanged, so it does not overwrite the default
        // color just stored.
        seekBarColor?.progress = 0
        txtPercentColor?.text = "0"

        // Called without color or range arguments, unlike in onStopTrackingTouch; the callback
        // again clears the caches and replays the preview.
        getMainEditorActivity().customViewMain.managerPhotos?.controllerPhotos
            ?.let { controllerPhotos ->
                controllerPhotos.makeBitmapEdgeBody(itemEffectData) {
                    resetBitmapAndCanvas()
                    playPreview(this)
                }
            }
    }
}
