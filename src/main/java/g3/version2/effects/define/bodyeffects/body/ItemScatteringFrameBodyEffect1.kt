/*
 * Draws an animated body effect on photo clips: each repeating cycle first reveals the clip's
 * body-edge bitmap from the top down, then slides two fading copies of it left and right while the
 * cut-out body and the unmoved edge stay on top. Speed, range and color live in a
 * ScatteringFrameEffectModel1 that init restores from the item's JSON and makeJsonObjectDataOfItem
 * writes back; the adjust panel's seek bars edit it. Changing color or range asks controllerPhotos
 * to rebuild the edge bitmap. After that rebuild, and also after a speed change or reset, the
 * cached full-size mask bitmaps are dropped and the preview replays. onDraw rebuilds those caches
 * on demand and hands its result back to the clip through updateBitmapDrawWithEffect.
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

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ScatteringFrameEffectModel1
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

/**
 * Serves as its own SeekBar listener for both the speed and range bars, and the callbacks tell the
 * two bars apart by reference.
 */
class ItemScatteringFrameBodyEffect1(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
    mainEditorActivity, controllerEffects
), SeekBar.OnSeekBarChangeListener{
    /**
     * Set to a quadratic in-out curve in init and passed to every interpolation in onDraw.
     */
    var easingInterpolator: EasingInterpolator?=null
    private var scatteringFrameEffectModel1: ScatteringFrameEffectModel1 = ScatteringFrameEffectModel1()
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var seekBarColor: CustomSeekBar? = null
    /**
     * A transparent fill with SRC_IN and a 15 px blur. Drawn on the edge bitmap copy, it erases
     * what it covers and leaves a soft border instead of painting a color.
     */
    private val paintRectF = getPaintRectF()
    private val matrixScale = Matrix()
    /**
     * Full-frame bitmap that holds only the frame's body pixels. It, its canvas and
     * bitmapBodyMaskScale are built on demand in onDraw and kept across frames until
     * resetBitmapAndCanvas clears them.
     */
    private var bitmapBodyMaskFull: Bitmap?=null
    /**
     * The clip's body mask stretched to the resource size, so it lines up pixel for pixel with the
     * full-frame draw copy.
     */
    private var bitmapBodyMaskScale: Bitmap?=null
    private var canvasBitmapBodyMaskFull: Canvas?=null
    private val matrixTranslate = Matrix()
    /**
     * Shared paint whose alpha is set again on every frame of the scattering phase, for the two
     * moving copies.
     */
    val paintAlpha= Paint()
    /**
     * The clip drawn on the previous frame. When onDraw gets a different clip, the cached mask
     * bitmaps are dropped because they were built from the old clip's mask.
     */
    var itemPhotoLast:ItemPhoto?=null
    private fun drawEffect(canvasInputTmp: Canvas, paint: Paint) {
        paint.color = Color.RED
        canvasInputTmp.drawRect(10f, 10f, 100f, 100f, paint)
    }
    /**
     * Returns a fresh anti-aliased paint with no transfer mode. Because a new one is made on each
     * frame, the SRC_IN that onDraw sets on it never carries into the next frame's first mask
     * draw.
     */
    private fun getPaintXor1(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        return paint
    }

    /**
     * Drops the cached mask bitmaps and canvas so the next onDraw rebuilds them from the current
     * clip and resource size. It runs on a clip change, a speed change, a reset and after each
     * edge rebuild.
     */
    internal fun resetBitmapAndCanvas(){
        bitmapBodyMaskScale=null
        bitmapBodyMaskFull=null
        canvasBitmapBodyMaskFull=null
    }
    fun getPaintRectF(): Paint {
        val paint= Paint()
        paint.isAntiAlias=true
        paint.maskFilter= BlurMaskFilter(15f,BlurMaskFilter.Blur.NORMAL)
        paint.color=Color.TRANSPARENT
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        return paint
    }

    /**
     * Order matters here: the model must be read from the saved JSON before onCreateView, which
     * fills the seek bars and labels from it. An empty JSON string keeps the default model.
     */
    override fun init() {
        setTag("ItemScatteringFrameBodyEffect")
        getItemEffectData().setTitle(getMainEditorActivity().getString(R.string.body_effects_body_scattering_frame_1))
        getItemEffectData().setTypeDefineEffect(TypeBodyEffect.SCATTERING_FRAME_1.toString())
        easingInterpolator= EasingInterpolator(Ease.QUAD_IN_OUT)
        getItemEffectData().setDraw(true)
        getItemEffectData().setNeedCutBody(true)

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            scatteringFrameEffectModel1 =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem,
                    ScatteringFrameEffectModel1::class.java)
        }

        onCreateView()
    }

    /**
     * Serializes the whole model with the same Gson builder that init reads it back with, so the
     * saved speed, range and color survive a reload.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(scatteringFrameEffectModel1)
    }

    /**
     * Builds a new instance rather than configuring this one. Any passed item data is set before
     * init, so init can restore the model from it.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess:()->Unit
    ) {
        var itemScatteringFrameBodyEffect1 =
            ItemScatteringFrameBodyEffect1(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData!=null){
            itemScatteringFrameBodyEffect1.setItemEffectData(itemEffectData)
        }
        itemScatteringFrameBodyEffect1.init()
        // Only a newly added effect replaces the last one and becomes the preview key. An effect
        // reloaded from cache leaves the current effects alone.
        if (!itemScatteringFrameBodyEffect1.getItemEffectData().isReloadFromCache()){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview=itemScatteringFrameBodyEffect1.getItemEffectData().getKeyInHasMap()
        }
        controllerVideoEffects.addItemEffect(itemScatteringFrameBodyEffect1)
        // The first callback keeps the item's start and end frames in sync with the timeline and
        // notifies the controller. The second runs once the item has been placed.
        managerCustomViewItemInTimeLine.addItemEffect(itemScatteringFrameBodyEffect1,
            { startIndex: Int, endIndex: Int ->
                itemScatteringFrameBodyEffect1.getItemEffectData().setStartIndexFrame(startIndex)
                itemScatteringFrameBodyEffect1.getItemEffectData().setEndIndexFrame(endIndex)
                controllerVideoEffects.updateIndexFrameForItem(itemScatteringFrameBodyEffect1)
            },
            {
                // A new effect previews right away. A reloaded one first needs its body cut out,
                // and onAddSuccess waits until that finishes.
                if (!itemScatteringFrameBodyEffect1.getItemEffectData().isReloadFromCache()){
                    playPreview(itemScatteringFrameBodyEffect1)
                    onAddSuccess()
                }else{
                    // cut body
                    mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.cutBody(itemScatteringFrameBodyEffect1.getItemEffectData()){
                        onAddSuccess()
                    }
                }
            })
    }

    /**
     * Binds the adjust panel and shows the model's stored speed and range as percentages of their
     * min..max ranges.
     */
    fun onCreateView() {
        setViewAdjust(View.inflate(getMainEditorActivity(),
            R.layout.adjust_body_effect_scattering_frame_1,
            null))
        seekBarSpeed = getViewAdjust()?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = getViewAdjust()?.findViewById(R.id.txtPercentSpeed)
        seekBarRange = getViewAdjust()?.findViewById(R.id.seekBarRange)
        txtPercentRange = getViewAdjust()?.findViewById(R.id.txtPercentRange)
        seekBarColor=getViewAdjust()?.findViewById(R.id.seekBarColor)
// add listener
        seekBarColor
            ?.setOnStopChangeListener(object : CustomSeekBar.OnStopColorChangeListener {
                // Color changes apply only when the user releases the bar. The edge bitmap is
                // rebuilt with the new color and the current range, and the caches are dropped and
                // the preview replayed only inside the rebuild callback, so the preview never uses
                // the stale edge.
                override fun onStopColorChangeListener(color: Int) {
                    scatteringFrameEffectModel1.colorCurrent=color
                    getMainEditorActivity()?.customViewMain?.managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(itemEffectData,scatteringFrameEffectModel1.colorCurrent,scatteringFrameEffectModel1.rangerCurrent){
                        resetBitmapAndCanvas()
                        playPreview(this@ItemScatteringFrameBodyEffect1)
                    }
                }
            })

        seekBarSpeed?.setOnSeekBarChangeListener(this)
        var progressSpeed=AppUtil.valueToPercentageInRange(scatteringFrameEffectModel1.speedCurrent,scatteringFrameEffectModel1.min,scatteringFrameEffectModel1.max)
        seekBarSpeed?.progress = progressSpeed
        txtPercentSpeed?.text = progressSpeed.toString()
        seekBarRange?.setOnSeekBarChangeListener(this)
        var progressRange=AppUtil.valueToPercentageInRange(scatteringFrameEffectModel1.rangerCurrent,scatteringFrameEffectModel1.minRange,scatteringFrameEffectModel1.maxRange)
        seekBarRange?.progress = progressRange
        txtPercentRange?.text = progressRange.toString()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint

    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame,paint)
        // frames per cycle: a higher speed gives a shorter cycle
        var intervalOfFrame=(scatteringFrameEffectModel1.max-scatteringFrameEffectModel1.speedCurrent+scatteringFrameEffectModel1.defaultMinSpeed).toInt()
        // Gives the cycle index counted from the effect's start frame. For example, if max is 100,
        // speedCurrent 60 and defaultMinSpeed 10, a cycle lasts 50 frames; with start 20, frame
        // 130 gives (130 - 20) / 50 = 2, so startRange is 120 and endRange is 170.
        var currentYRange = (indexFrame-getItemEffectData().getStartIndexFrame())/intervalOfFrame
        var startRange=getItemEffectData().getStartIndexFrame()+currentYRange*intervalOfFrame
        var endRange=startRange+intervalOfFrame
        // Maps the frame's position inside its cycle onto 0..interval through the ease curve.
        // Frame 130 sits 10 frames into the 120..170 cycle, and the eased value is what both
        // phases below compare against.
        var number=BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startRange,endRange, 0f, (endRange-startRange).toFloat(),easingInterpolator).toInt()
        Log.d("mira","number = ${number}")
        paint.reset()
        paint.isAntiAlias=true
        paint.apply {
            isAntiAlias = true
            isDither = true
        }
        // Acts only on the clip shown at this frame, and only when that clip has both a draw copy
        // and a body mask; otherwise the frame is left untouched. From here on, the edge bitmap
        // and the crop start point are taken as present.
        getMainEditorActivity()?.customViewMain?.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(indexFrame)?.let {
            if (it.getBitmapDrawCopy()!=null && it.getMaskBody()!=null){
                if (itemPhotoLast!=it){
                    itemPhotoLast=it
                    resetBitmapAndCanvas()
                }
                // A mutable copy of the clip's draw copy. Every effect layer is drawn onto it, and
                // it replaces the clip's draw bitmap at the end.
                var bitmap= it.getBitmapDrawCopy()!!.copy(it.getBitmapDrawCopy()!!.config,true)
                var canvasInputTmp = Canvas(bitmap)
                // A separate copy of the edge bitmap that the reveal rect erases, so the clip's
                // own edge bitmap stays whole for later frames and for the scattering copies.
                var bitmapEdgeBody=it.getBitmapEdgeBody()!!.copy(it.getBitmapEdgeBody()!!.config,true)
                var canvasBitmapEdgeBodyTemp=Canvas(bitmapEdgeBody)
                // The edge bitmap's width sets how far the moving copies travel.
                var bodyWith=it.getBitmapEdgeBody()!!.width
                var centerX=it.getBitmapEdgeBody()!!.width/2
                var centerY=it.getBitmapEdgeBody()!!.height/2
                // The top-left point where the edge bitmap sits in the frame; both phases draw
                // from here.
                var startPointXEdgeBody=it.getStartPointEdgeBodyCrop()!!.x
                var startPointYEdgeBody=it.getStartPointEdgeBodyCrop()!!.y
                // so meo create bitmap full screen chua mask body
                if (bitmapBodyMaskScale==null){
                    bitmapBodyMaskScale=Bitmap.createScaledBitmap(it.getMaskBody()!!, resource.width,resource.height,true)
                }
                if (bitmapBodyMaskFull==null){
                    bitmapBodyMaskFull=Bitmap.createBitmap(resource.width,resource.height,Bitmap.Config.ARGB_8888)
                }
                if (canvasBitmapBodyMaskFull==null){
                    canvasBitmapBodyMaskFull= bitmapBodyMaskFull?.let { Canvas(it) }
                }
                var paintXor1 = getPaintXor1()
                // Drawing the scaled mask first and then the frame with SRC_IN keeps frame pixels
                // only where the mask is opaque, which leaves a full-size cut-out of the body.
                canvasBitmapBodyMaskFull?.drawBitmap(bitmapBodyMaskScale!!, 0F, 0F, paintXor1)
                paintXor1.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvasBitmapBodyMaskFull?.drawBitmap(it.getBitmapDrawCopy()!!, 0F, 0F, paintXor1)
                // chay rect tranh toi
                var halfRangeFrame = (0.3F * intervalOfFrame).toInt()
                if (number<=halfRangeFrame){
                    // valueRect climbs from 0 to the edge bitmap's height during the reveal phase.
                    // The strip from valueRect to the bottom is erased, so at number 0 nothing
                    // shows and the edge then appears from the top down.
                    var valueRect = BaseCalculatorAnimation.getValueByRangeFrame(number, 0, halfRangeFrame, 0F, canvasBitmapEdgeBodyTemp.height.toFloat(),easingInterpolator)
                   canvasBitmapEdgeBodyTemp.drawRect(RectF(0F,valueRect,canvasBitmapEdgeBodyTemp.width+0F,canvasBitmapEdgeBodyTemp.height.toFloat()),paintRectF)
                   // In this phase only the partly erased edge is drawn over the frame; there are
                   // no moving copies yet.
                   canvasInputTmp.drawBitmap(bitmapEdgeBody, startPointXEdgeBody, startPointYEdgeBody,null)
                   Log.d("mira","translate = ${valueRect}")
                }else{

                    // thay doi alpha tang dan trong nua duoi rang 100 -255
                    var passInFrame = BaseCalculatorAnimation.getValueByRangeFrame(number, halfRangeFrame, intervalOfFrame, 100F, 255F, easingInterpolator)
                    // chay body sang 2 ben
                    var bodyLeftInFrame= BaseCalculatorAnimation.getValueByRangeFrame(number, halfRangeFrame, intervalOfFrame, startPointXEdgeBody, -bodyWith.toFloat()/3, easingInterpolator)
                    // Both copies start at the edge's own x. The left copy ends a third of the
                    // body width past the left border, and the right copy ends where three
                    // quarters of the body width still fit; a frame width of 1080 and a body width
                    // of 400 give end points of -133.3 and 780.
                    var bodyRightInFrame= BaseCalculatorAnimation.getValueByRangeFrame(number, halfRangeFrame, intervalOfFrame, startPointXEdgeBody, resource.width - bodyWith*0.75f, easingInterpolator)
                    // paintAlpha carries this alpha to the two moving copies only; the body and
                    // edge drawn after them are opaque.
                    paintAlpha.alpha=passInFrame.toInt()
                    matrixTranslate.setTranslate(bodyLeftInFrame, startPointYEdgeBody)
                    // The copies come from the clip's own edge bitmap, not the erased copy, so
                    // they always show the full edge.
                    canvasInputTmp.drawBitmap(it.getBitmapEdgeBody()!!, matrixTranslate,paintAlpha)
                    matrixTranslate.setTranslate(bodyRightInFrame, startPointYEdgeBody)
                    canvasInputTmp.drawBitmap(it.getBitmapEdgeBody()!!, matrixTranslate,paintAlpha)
                    // This drawing order puts the cut-out body over the copies and the unmoved
                    // edge on top, so the copies appear to slide out from behind the body.
                    canvasInputTmp.drawBitmap(bitmapBodyMaskFull!!, 0F, 0F,null)
                    canvasInputTmp.drawBitmap(it.getBitmapEdgeBody()!!, startPointXEdgeBody, startPointYEdgeBody,null)
                }
                // The composed copy replaces the clip's draw bitmap for this frame.
                it.updateBitmapDrawWithEffect(bitmap)
                paint.reset()
            }
        }
    }

    /**
     * Restores speed, range and color to their defaults, taking the color default from a freshly
     * built model. The edge is rebuilt through the call without color or range, and the preview
     * replays only when that rebuild finishes.
     */
    override fun onReset() {
        super.onReset()
        scatteringFrameEffectModel1.speedCurrent = scatteringFrameEffectModel1.defaultSpeed
        scatteringFrameEffectModel1.rangerCurrent = scatteringFrameEffectModel1.rangerDefault
        scatteringFrameEffectModel1.colorCurrent = ScatteringFrameEffectModel1().colorCurrent
        // cap nhat lai ui
        var progressRange = AppUtil.valueToPercentageInRange(scatteringFrameEffectModel1.rangerDefault,scatteringFrameEffectModel1.minRange,scatteringFrameEffectModel1.maxRange)
        seekBarRange?.progress = progressRange
        txtPercentRange?.text = progressRange.toString()
        // Speed is restored from defaultSpeed converted to a percentage like range.
        var progressSpeed = AppUtil.valueToPercentageInRange(scatteringFrameEffectModel1.defaultSpeed,scatteringFrameEffectModel1.min,scatteringFrameEffectModel1.max)
        seekBarSpeed?.progress = progressSpeed
        txtPercentSpeed?.text = progressSpeed.toString()
        getMainEditorActivity()?.customViewMain?.managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(itemEffectData){
            resetBitmapAndCanvas()
            playPreview(this@ItemScatteringFrameBodyEffect1)
        }
    }

    /**
     * Only user drags have an effect. Speed changes only the cycle length in onDraw, so it applies
     * live with a preview on each step. Range is only stored here; the edge bitmap is rebuilt with
     * it when the drag ends in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                scatteringFrameEffectModel1.speedCurrent =
                    AppUtil.percentageToValueInRange(progress,scatteringFrameEffectModel1.min,scatteringFrameEffectModel1.max,true)
                txtPercentSpeed?.text = progress.toString()
                // The caches are dropped before the preview replays with the new cycle length.
                resetBitmapAndCanvas()
                Log.d("mira","speedCurrent = ${scatteringFrameEffectModel1.speedCurrent}")
                playPreview(this@ItemScatteringFrameBodyEffect1)
            } else if (seekBar == seekBarRange) {
                scatteringFrameEffectModel1.rangerCurrent =
                    AppUtil.percentageToValueInRange(progress,scatteringFrameEffectModel1.minRange,scatteringFrameEffectModel1.maxRange,true)
                txtPercentRange?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Only the range bar triggers a rebuild on release; the speed bar was fully handled while it
     * was being dragged.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if(seekBar==seekBarRange){
            // rangerCurrent is passed on as it is, as in the color callback.
            // remake mask
            getMainEditorActivity()?.customViewMain?.managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(itemEffectData,scatteringFrameEffectModel1.colorCurrent,scatteringFrameEffectModel1.rangerCurrent){
                resetBitmapAndCanvas()
                playPreview(this@ItemScatteringFrameBodyEffect1)
            }
        }
    }
}
