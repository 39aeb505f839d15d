/*
 * Implements a party shake video effect that, on selected frames inside the item's frame range,
 * blurs the frame horizontally, enlarges it by 10% and shifts it left or right depending on frame
 * parity. init loads saved settings from JSON into the model and wires a speed and a range seek
 * bar to it. onDraw reads the model on every frame, so seek bar edits show on the next draw, and a
 * preview replays when a drag ends or on reset. newItem builds and registers a fresh instance, and
 * makeJsonObjectDataOfItem serializes the model back for saving.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyShake1EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.objectdata.RadialBlur
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemShake1Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {


    private var mSeekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var mSeekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null

    /**
     * Linear easing set in init and passed to getValueByRangeFrame when sampling the shake path.
     */
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Holds current, default, min and max speed and range. It is replaced by the saved JSON in
     * init and serialized as is by makeJsonObjectDataOfItem.
     */
    private var partyShake1EffectModel = PartyShake1EffectModel()


    //region : Xử lý hiệu ứng
    private val mArrFrame = ArrayList<Int>()
    private val mArrFinalHasEffect = ArrayList<Int>()

    /**
     * chia mảng like 123 567 ranh giới được truyền vào
     */
    private fun splitArray(arr: ArrayList<Int>, showLength: Int, hiddenLength: Int): ArrayList<Int> {
        val arrTmp = ArrayList<Int>()
        var show = true
        var count = 0
        arr.forEachIndexed { index, _ ->
            if (count <= showLength && show) {
                arrTmp.add(arr[index])
                count++
                if (count == showLength) {
                    show = false
                }
            } else {
                count++
                if (count == hiddenLength + showLength) {
                    show = true
                    count = 0
                }
            }
        }
        return arrTmp
    }
    //endregion

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_shake_1)

        itemEffectData.typeDefineEffect = TypePartyEffect.SHAKE_1.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true

        // An empty string means nothing was saved, so the model keeps its constructor defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyShake1EffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, PartyShake1EffectModel::class.java)
        }

        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)
        mSeekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        // The listener is attached before progress is set. onProgressChanged ignores changes that
        // don't come from the user, so the assignment below does not write back into the model.
        mSeekBarSpeed?.setOnSeekBarChangeListener(this)
        // The seek bar shows the stored value as a percentage of its min..max span, and
        // onProgressChanged converts it back.
        val speed = AppUtil.valueToPercentageInRange(
            partyShake1EffectModel.speedCurrent,
            partyShake1EffectModel.minSpeed,
            partyShake1EffectModel.maxSpeed
        )
        mSeekBarSpeed?.progress = speed
        txtPercentSpeed?.text = speed.toString()

        mSeekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        mSeekBarRange?.setOnSeekBarChangeListener(this)
        val range = AppUtil.valueToPercentageInRange(
            partyShake1EffectModel.rangeCurrent,
            partyShake1EffectModel.minRange,
            partyShake1EffectModel.maxRange
        )
        mSeekBarRange?.progress = range
        txtPercentRange?.text = range.toString()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(this.partyShake1EffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEqualEffect = ItemShake1Effect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEqualEffect.itemEffectData = itemEffectData
        }
        itemEqualEffect.init()

        // Only for a user-added item: it replaces the previously added effect and becomes the
        // previewed one. Items rebuilt from the cache skip this and the preview below.
        if (!itemEqualEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemEqualEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEqualEffect)
        // The first lambda runs when the timeline changes the item's bounds, storing the new frame
        // range and telling the controller. The trailing lambda runs once the view has been added.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEqualEffect,
            { start, end ->
                itemEqualEffect.itemEffectData.startIndexFrame = start
                itemEqualEffect.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(itemEqualEffect)
            }
        ) {
            if (!itemEqualEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEqualEffect)
            }
            onAddSuccess()
        }
    }

    override fun onDraw(
        bitmap: Bitmap,
        canvas: Canvas,
        canvasBefore: Canvas,
        index: Int,
        paint: Paint
    ) {
        super.onDraw(bitmap, canvas, canvasBefore, index, paint)
        try {
            // Both bounds are inclusive. Outside them, only the base drawing from super.onDraw
            // happens.
            if (index <= itemEffectData.endIndexFrame && itemEffectData.startIndexFrame <= index) {

                // Each shake window is frameFinal = 4 * speed frames long. With speed 2,
                // frameFinal is 8, and index start+19 gives numberStart 2 and the window
                // start+16..start+24. If speed truncates to 0, the division throws, the empty
                // catch absorbs it, and the frame keeps only the base drawing.
                val speed = (partyShake1EffectModel.speedCurrent + partyShake1EffectModel.defaultMinSpeed).toInt()

                val frameFinal = 4 * speed
                val numberStart = (index - itemEffectData.startIndexFrame) / frameFinal
                val startIndexFrame = itemEffectData.startIndexFrame + numberStart * frameFinal
                val endIndexFrame = startIndexFrame + frameFinal

                val rangeCurrent = (partyShake1EffectModel.rangeCurrent + partyShake1EffectModel.defaultMinRange).toInt()

                //region : Xử lý mảng frame
                mArrFrame.clear()
                // Rebuilt from the whole item range on every draw, so the work grows with the
                // item's length, not with the current frame.
                for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                    mArrFrame.add(i)
                }
                mArrFinalHasEffect.clear()
                // The shaken frames repeat in cycles of defaultShow frames drawn followed by
                // frameFinal frames skipped, counted from startIndexFrame.
                mArrFinalHasEffect.addAll(splitArray(mArrFrame,
                    partyShake1EffectModel.defaultShow,
                    frameFinal))
                //endregion

                if (mArrFinalHasEffect.contains(index)) {
                    //region : shake
                    val startPath = Path()
                    // The path's x coordinates run from 3 to 10. Only the x of the sampled point
                    // is used, as the last argument of the blur.
                    startPath.moveTo(3F, 3F)
                    startPath.lineTo(3F, 3F)
                    startPath.lineTo(6F, 6F)
                    startPath.lineTo(6F, 6F)
                    startPath.lineTo(9F, 9F)
                    startPath.lineTo(9F, 9F)
                    startPath.lineTo(10F, 10F)
                    startPath.close()

                    val result = BaseCalculatorAnimation.getValueByRangeFrame(
                        index, startIndexFrame, endIndexFrame, startPath, easingInterpolator
                    )

                    val bitmapReturn = RadialBlur.horizontalRadialBlur(
                        bitmap,
                        bitmap.width,
                        bitmap.height,
                        65,
                        5,
                        result!!.x
                    )

                    // With rangeCurrent at its top (model maxRange + defaultMinRange), shift is 5%
                    // of the width. For a 1000 px width, a divisor of 100 and rangeCurrent 50, it
                    // is 1000 * 0.1 / 100 * 50 / 2 = 25 px.
                    val shift =
                        (bitmap.width * 0.1f / (partyShake1EffectModel.maxRange + partyShake1EffectModel.defaultMinRange) * rangeCurrent) / 2F

                    // save and restore bracket the translate and scale, so the next frame starts
                    // from an untransformed canvasTmp.
                    canvasTmp?.save()
                    // Resets matrixTmp to identity, so the bitmap is placed only by the canvas
                    // transforms.
                    matrixTmp.setTranslate(0F, 0F)
                    // Alternating the sign by index parity makes consecutive frames jump between
                    // +shift and -shift, which produces the shake.
                    if (index % 2 == 0) {
                        canvasTmp?.translate(shift, 0F)
                    } else {
                        canvasTmp?.translate(-shift, 0F)
                    }
                    // A 1.1 scale about the center extends the image 5% past each edge. That
                    // covers the largest possible shift, so no empty strip shows at the sides.
                    canvasTmp?.scale(1.1f, 1.1f, bitmap.width / 2f, bitmap.height / 2f)
                    canvasTmp?.drawBitmap(bitmapReturn!!, matrixTmp, null)
                    bitmapTmp?.let { canvas.drawBitmap(it, 0f, 0f, null) }
                    canvasTmp?.restore()
                    //endregion
                }

            }
        } catch (e: Exception) {
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic progress changes from init and onReset fall through here and leave the
        // model untouched.
        if (fromUser) {
            if (seekBar == mSeekBarSpeed) {
                partyShake1EffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    partyShake1EffectModel.minSpeed,
                    partyShake1EffectModel.maxSpeed,
                    true)
                txtPercentSpeed?.text = progress.toString()
            } else if (seekBar == mSeekBarRange) {
                partyShake1EffectModel.rangeCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    partyShake1EffectModel.minRange,
                    partyShake1EffectModel.maxRange,
                    true)
                txtPercentRange?.text = progress.toString()
            }
        }
    }

    /**
     * Restores the default speed and range, updates both seek bars and labels to match, and
     * replays the preview.
     */
    override fun onReset() {
        super.onReset()
        partyShake1EffectModel.speedCurrent = partyShake1EffectModel.defaultSpeed
        val speed = AppUtil.valueToPercentageInRange(
            partyShake1EffectModel.speedCurrent,
            partyShake1EffectModel.minSpeed,
            partyShake1EffectModel.maxSpeed
        )
        mSeekBarSpeed?.progress = speed
        txtPercentSpeed?.text = speed.toString()

        partyShake1EffectModel.rangeCurrent = partyShake1EffectModel.defaultRange
        val range = AppUtil.valueToPercentageInRange(
            partyShake1EffectModel.rangeCurrent,
            partyShake1EffectModel.minRange,
            partyShake1EffectModel.maxRange
        )
        mSeekBarRange?.progress = range
        txtPercentRange?.text = range.toString()

        playPreview(this@ItemShake1Effect)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * The preview replays only when a drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemShake1Effect)
    }

}
