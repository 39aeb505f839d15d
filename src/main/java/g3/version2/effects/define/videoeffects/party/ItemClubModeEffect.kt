/*
 * Renders a party club-mode effect. On frames inside the item's range, it layers two tinted copies
 * of the source frame: one mirrored left to right and tinted with colorBlue, the other unmirrored
 * and tinted with colorPink. Each copy's alpha follows a repeating step counter. init loads the
 * saved PartyClubModeEffectModel from the item's JSON and binds the speed and filter seek bars to
 * it. User seek bar moves write back into that model, which makeJsonObjectDataOfItem serializes
 * and onDraw reads on every frame. newItem builds, initializes and registers a fresh instance with
 * the controller and timeline.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyClubModeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as the listener for both seek bars; onProgressChanged tells them apart by reference.
 */
class ItemClubModeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity,controllerEffects), SeekBar.OnSeekBarChangeListener{
    /**
     * These views inside viewAdjust are set in init and stay null before it runs, so the ?. calls
     * on them do nothing until then.
     */
    private var txtPercentFilter: TextView?=null
    private var seekBarFilter: SeekBar?=null
    private var txtPercentSpeed: TextView?=null
    private var seekBarSpeed: SeekBar?=null
    var easingInterpolator: EasingInterpolator?=null
    /**
     * Holds the current, default and range values for speed and filter; init replaces it with the
     * parsed JSON when the item has saved data.
     */
    private var partyClubModeEffectModel=PartyClubModeEffectModel()
    /**
     * Offscreen layers the size of the draw canvas, cleared and refilled on each drawn frame
     * inside the range.
     */
    private var mBitmapBlue: Bitmap?=null
    private var mBitmapPink: Bitmap?=null
    private var mCanvasBlue: Canvas?=null
    private var mCanvasPink: Canvas?=null
    /**
     * Zero until the first in-range draw; if the draw canvas size changes, both layers are
     * allocated again.
     */
    private var mWidthCanvas=0
    private var mHeightCanvas=0
    /**
     * Scratch lists rebuilt on every in-range onDraw call.
     */
    private var mArrFrame=ArrayList<Int>()
    private var mArrFinalHasEffect=ArrayList<ObjEffect>()
    val colorBlue=Color.parseColor("#5fa4e5")
    val colorPink=Color.parseColor("#e8a3f3")

    /**
     * One frame of the range: position is the absolute frame index, and step is its place within
     * the current speed-length cycle.
     */
    class ObjEffect(var position:Int,var step:Int)

    /**
     * Returns a new bitmap scaled by sx and sy about (px, py); onDraw passes sx = -1 and the
     * centre to mirror the frame left to right.
     */
    private fun flip(source:Bitmap, sx:Float, sy:Float, px:Float, py:Float):Bitmap{
        val matrix = Matrix().apply {
            postScale(sx,sy,px,py)
        }
        val bitmap=Bitmap.createBitmap(source,0,0,source.width,source.height,matrix,true)
        return bitmap
    }

    private fun initBitmapAndCanvas(width: Int,height:Int){
        mWidthCanvas=width
        mHeightCanvas=height
        mBitmapBlue=Bitmap.createBitmap(mWidthCanvas, mHeightCanvas, Bitmap.Config.ARGB_8888)
        mCanvasBlue=Canvas(mBitmapBlue!!)
        mBitmapPink=Bitmap.createBitmap(mWidthCanvas, mHeightCanvas, Bitmap.Config.ARGB_8888)
        mCanvasPink=Canvas(mBitmapPink!!)
    }

    /**
     * Must run after itemEffectData is set, because it reads the saved JSON from it. Progress set
     * on the seek bars here is ignored by onProgressChanged, since isUser is false.
     */
    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.party_club_mode)
        itemEffectData.typeDefineEffect = TypePartyEffect.CLUB_MODE.toString()
        easingInterpolator=EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw=true
        val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
        // An empty JSON string keeps the default model.
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyClubModeEffectModel= ManagerData.buildGson().fromJson(jsonObjectDataOfItem, PartyClubModeEffectModel::class.java)
        }
        viewAdjust= View.inflate(mainEditorActivity,R.layout.adjust_party_adjust_speed_filter,null)
        seekBarSpeed=viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed=viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The model value is mapped into the seek bar's percentage scale, and the same percentage
        // is shown as text.
        val seekBarSpeedProgress=AppUtil.valueToPercentageInRange(partyClubModeEffectModel.speedCurrent,partyClubModeEffectModel.minSpeed,partyClubModeEffectModel.maxSpeed)
        seekBarSpeed?.progress=seekBarSpeedProgress
        txtPercentSpeed?.text=seekBarSpeedProgress.toString()

        seekBarFilter=viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter=viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val seekBarFilterProgress=AppUtil.valueToPercentageInRange(partyClubModeEffectModel.filterCurrent,partyClubModeEffectModel.minFilter,partyClubModeEffectModel.maxFilter)
        seekBarFilter?.progress=seekBarFilterProgress
        txtPercentFilter?.text=seekBarFilterProgress.toString()

    }

    /**
     * Pairs with init: the string written here is what init parses back into the model.
     */
    override fun makeJsonObjectDataOfItem():String {
        return ManagerData.buildGson().toJson(partyClubModeEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // The layers below are drawn with their own Paint objects, not with this one.
        paint.reset()
        try {
            // Frames outside startIndexFrame..endIndexFrame, both ends inclusive, are left as
            // super drew them.
            if(indexFrame>itemEffectData.endIndexFrame || itemEffectData.startIndexFrame>indexFrame){
                return
            }
            System.currentTimeMillis()
            // Allocates the layers on first use, and again whenever the target canvas size
            // changes.
            if(mWidthCanvas==0 && mHeightCanvas==0){
                initBitmapAndCanvas(canvasDraw.width,canvasDraw.height)
            }
            if(mWidthCanvas!=canvasDraw.width || mHeightCanvas!=canvasDraw.height){
                initBitmapAndCanvas(canvasDraw.width,canvasDraw.height)
            }


            // CLEAR wipes both layers to transparent so nothing from the previous frame remains.
            mCanvasBlue?.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR)
            mCanvasPink?.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR)

            // speed is the cycle length in frames, with defaultMinSpeed added before truncation;
            // filter becomes the alpha of both colour tints.
            val speed=(partyClubModeEffectModel.speedCurrent+partyClubModeEffectModel.defaultMinSpeed).toInt()
            val filter=partyClubModeEffectModel.filterCurrent.toInt()

            // every frame index in the effect's range
            mArrFrame.clear()
            (itemEffectData.startIndexFrame .. itemEffectData.endIndexFrame).forEach {
                mArrFrame.add(it)
            }
            // Gives every frame in the range a step counting 0 to speed-1 and repeating. Example:
            // range 100..106 with speed 3 gives steps 0,1,2,0,1,2,0, so frame 105 has step 2.
            mArrFinalHasEffect.clear()
            mArrFinalHasEffect.addAll(splitArray(mArrFrame,speed))

            // Each position appears once, so at most one entry matches, and the loop breaks after
            // it.
            for(i in mArrFinalHasEffect.indices){

                if(indexFrame==mArrFinalHasEffect[i].position){
                    // Blue tint with filter as alpha, applied with OVERLAY over the mirrored
                    // frame.
                    val mColorBlue: Int=Color.argb(filter, Color.red(colorBlue), Color.green(colorBlue), Color.blue(colorBlue))

                    val paintBlue=Paint()
                    // The blue path runs from (255,255) to (0,0) and the pink path the reverse, so
                    // for the same step the two alphas are computed along opposite directions.
                    val blue = Path()
                    blue.moveTo(255f, 255f)
                    blue.lineTo(0f, 0f)
                    blue.close()

                    // The x of the value for this step, out of speed frames, becomes the blue
                    // alpha.
                    val alphaBlue=BaseCalculatorAnimation.getValue(mArrFinalHasEffect[i].step,0,speed,blue,easingInterpolator)
                    paintBlue.alpha=alphaBlue.x.toInt()

                    // The blue layer holds the mirrored frame; flip allocates a new bitmap on each
                    // call.
                    mCanvasBlue?.drawBitmap(flip(resource,-1f,1f,resource.width/2f,resource.height/2f),0f,0f,paintBlue)
                    mCanvasBlue?.drawColor(mColorBlue, PorterDuff.Mode.OVERLAY)


                    val mColorPink: Int=Color.argb(filter, Color.red(colorPink), Color.green(colorPink), Color.blue(colorPink))

                    val paintPink=Paint()
                    val pink = Path()
                    pink.moveTo(0f, 0f)
                    pink.lineTo(255f, 255f)
                    pink.close()

                    val alphaPink=BaseCalculatorAnimation.getValue(mArrFinalHasEffect[i].step,0,speed,pink,easingInterpolator)
                    paintPink.alpha=alphaPink.x.toInt()

                    // The pink layer holds the frame unmirrored, with its own alpha.
                    mCanvasPink?.drawBitmap(resource,0f,0f,paintPink)
                    mCanvasPink?.drawColor(mColorPink, PorterDuff.Mode.OVERLAY)

                    // The same paints are reused, so each alpha set above applies a second time
                    // when the layers reach the output.
                    mBitmapBlue?.let { canvasDraw.drawBitmap(it, 0f, 0f ,paintBlue) }
                    mBitmapPink?.let { canvasDraw.drawBitmap(it, 0f, 0f,paintPink) }
                    break
                }
            }
        }catch (_:Exception){}
    }
    /**
     * Both branches add the same entry and reset steps when it reaches sizeShow; isCheck only
     * alternates, so steps cycle 0..sizeShow-1. With sizeShow of 0 or less, steps is never reset
     * and equals the element's index.
     */
    private fun splitArray(list: ArrayList<Int>, sizeShow: Int): ArrayList<ObjEffect> {
        val result = ArrayList<ObjEffect>()
        var steps = 0
        var isCheck = true
        list.indices.forEach { i ->
            if (steps > sizeShow || !isCheck) {
                result.add(ObjEffect(list[i],steps))
                if (++steps == sizeShow) {
                    steps = 0
                    isCheck = true
                }
            } else {
                result.add(ObjEffect(list[i],steps))
                if (++steps == sizeShow) {
                    steps = 0
                    isCheck = false
                }
            }
        }
        return result
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData:ItemEffectData?,onAddSuccess:()->Unit
    ) {
        // itemEffectData is assigned before init, so init loads that item's JSON.
        val effect= ItemClubModeEffect(mainEditorActivity,controllerVideoEffects)
        itemEffectData?.let {
            effect.itemEffectData=itemEffectData
        }
        effect.init()
        // For a fresh item, not one reloaded from cache, the last effect is removed and this one
        // becomes the preview key.
        if(!effect.itemEffectData.isReloadFromCache){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview= effect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(effect)
        // The first callback copies the timeline's frame range into the data, which onDraw reads
        // every frame. The second plays the preview for fresh items and always calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(effect,{startIndexFrame,endIndexFrame->
            effect.itemEffectData.startIndexFrame=startIndexFrame
            effect.itemEffectData.endIndexFrame=endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(effect)

        },{
            if(!effect.itemEffectData.isReloadFromCache) {
                playPreview(effect)
            }
            onAddSuccess()
        })
    }

    /**
     * Programmatic changes, such as those in init and onReset, are ignored. A user move converts
     * the percentage back into the model range and takes effect on the next drawn frame.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if(!isUser){return}
        if(seekBar==seekBarSpeed){
            partyClubModeEffectModel.speedCurrent=AppUtil.percentageToValueInRange(progressParam,partyClubModeEffectModel.minSpeed,partyClubModeEffectModel.maxSpeed,true)
            txtPercentSpeed?.text=progressParam.toString()
        }else if(seekBar== seekBarFilter){
            partyClubModeEffectModel.filterCurrent=AppUtil.percentageToValueInRange(progressParam,partyClubModeEffectModel.minFilter,partyClubModeEffectModel.maxFilter,true)
            txtPercentFilter?.text=progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The preview plays once the user lets go, not on every progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
    /**
     * Restores the default speed and filter, syncs the seek bars and labels to them, then plays
     * the preview.
     */
    override fun onReset() {
        super.onReset()
        partyClubModeEffectModel.speedCurrent =partyClubModeEffectModel.defaultSpeed
        val sp=  AppUtil.valueToPercentageInRange(partyClubModeEffectModel.speedCurrent,partyClubModeEffectModel.minSpeed,partyClubModeEffectModel.maxSpeed)
        seekBarSpeed?.progress=sp
        txtPercentSpeed?.text=sp.toString()

        partyClubModeEffectModel.filterCurrent =partyClubModeEffectModel.defaultFilter
        val flt= AppUtil.valueToPercentageInRange(partyClubModeEffectModel.filterCurrent,partyClubModeEffectModel.minFilter,partyClubModeEffectModel.maxFilter)
        seekBarFilter?.progress=flt
        txtPercentFilter?.text=flt.toString()

        playPreview(this)

    }
}
