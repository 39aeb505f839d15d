/*
 * Pulses each frame of the item's start-to-end range. For each frame it bulge-distorts the source
 * bitmap with GPUImage, scales it about its centre, multiplies its colour channels, overlays a
 * fixed tint and draws the result onto the output canvas. The pulse repeats in cycles of
 * defaultShow frames. splitArray gives each frame its step in the cycle, and three of the four
 * drawing values are eased from a start point toward a user-set value at that step. Four seek bars
 * edit range, filter, intensity and glow in partyThrobEffectModel, which makeJsonObjectDataOfItem
 * writes to JSON and init reads back. init must run before drawing, since it loads the model,
 * wires the seek bars and creates the GPUImage instance; newItem builds, initialises and registers
 * a fresh item.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyThrobEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter

/**
 * Acts as the SeekBar listener for its own adjust panel, so all four seek bars report to the same
 * onProgressChanged.
 */
class ItemThrobEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds current, default, min and max values for the four controls plus defaultShow, the cycle
     * length. init replaces it wholesale when saved JSON exists.
     */
    private var partyThrobEffectModel = PartyThrobEffectModel()

    /**
     * The views below are found in the adjust layout during init and stay null until then. Every
     * access goes through ?., so calls made before init leave the UI untouched.
     */
    private var seekBarRange: SeekBar? = null
    private var seekBarFilter: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarGlow: SeekBar? = null

    private var txtPercentRange: TextView? = null
    private var txtPercentFilter: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentGlow: TextView? = null

    /**
     * Linear easing passed to every BaseCalculatorAnimation.getValue call in onDraw; it is set
     * only in init.
     */
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Scratch list of every frame index from start to end inclusive, cleared and refilled on each
     * onDraw call so it follows the current frame range.
     */
    private val mArrFrame = arrayListOf<Int>()

    /**
     * Pairs a frame index (position) with its step inside the current pulse cycle.
     */
    class ObjEffect(var position: Int, var step: Int)

    /**
     * Step assignment for all frames of the item, rebuilt from mArrFrame on each draw.
     */
    private val mArrFinalHasEffect = arrayListOf<ObjEffect>()
    /**
     * One filter instance is reused for every frame; onDraw sets its radius and scale before each
     * use.
     */
    private val mFilterBulgeDistortion = GPUImageBulgeDistortionFilter()
    /**
     * Only the RGB parts of this colour are used; onDraw takes the alpha from filterCurrent.
     */
    private val color = Color.parseColor("#9C7AF3")

    private var mGpuImage: GPUImage? = null

    /**
     * Returns a new bitmap scaled by x and y about pivot (px, py), with filtering on. For example,
     * x = -1, y = 1, px = width / 2 mirrors the image left to right within the same bounds.
     */
    private fun flip(src: Bitmap, x: Float, y: Float, px: Float, py: Float): Bitmap {
        val matrix = Matrix()
        matrix.postScale(x, y, px, py)
        return Bitmap.createBitmap(
            src,
            0,
            0,
            src.width,
            src.height,
            matrix, true
        )
    }

    // Numbers frames in runs of sizeShow steps (0 until sizeShow), restarting after each run
    private fun splitArray(list: ArrayList<Int>, sizeShow: Int): ArrayList<ObjEffect> {
        // Example with sizeShow 3 and frames 10..16: the steps come out 0,1,2,0,1,2,0. The status
        // flag alternates each run, but both branches assign steps the same way.
        val listAfterSplit = arrayListOf<ObjEffect>()
        var i = 0
        var status = true
        list.forEach {
            if (i > sizeShow || !status) {
                listAfterSplit.add(ObjEffect(it, i++))
                if (i == sizeShow) {
                    i = 0
                    status = true
                }
            } else {
                listAfterSplit.add(ObjEffect(it, i++))
                if (i == sizeShow) {
                    i = 0
                    status = false
                }
            }

        }

        return listAfterSplit
    }

    /**
     * The saved model is parsed before the seek bars are positioned, so they show restored values
     * rather than defaults. Setting progress here reports fromUser false, so onProgressChanged
     * does not write back into the model.
     */
    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.party_throb)
        itemEffectData.typeDefineEffect = TypePartyEffect.THROB.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.setDraw(true)

        // An empty string means a newly created item, which keeps the model's defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyThrobEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem, PartyThrobEffectModel::class.java
            )
        }


        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_throb, null)

        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        seekBarRange?.setOnSeekBarChangeListener(this)
        // Converts the stored value into the seek bar's percentage between minRange and maxRange;
        // the label shows the same number.
        val rangePercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.rangeCurrent,
            partyThrobEffectModel.minRange,
            partyThrobEffectModel.maxRange
        )
        seekBarRange?.progress = rangePercent
        txtPercentRange?.text = rangePercent.toString()

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val filterPercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.filterCurrent,
            partyThrobEffectModel.minFilter,
            partyThrobEffectModel.maxFilter
        )
        seekBarFilter?.progress = filterPercent
        txtPercentFilter?.text = filterPercent.toString()

        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        val intensityPercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.intensityCurrent,
            partyThrobEffectModel.minIntensity,
            partyThrobEffectModel.maxIntensity
        )
        seekBarIntensity?.progress = intensityPercent
        txtPercentIntensity?.text = intensityPercent.toString()

        seekBarGlow = viewAdjust?.findViewById(R.id.seekBarGlow)
        txtPercentGlow = viewAdjust?.findViewById(R.id.txtPercentGlow)
        seekBarGlow?.setOnSeekBarChangeListener(this)
        val glowPercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.glowCurrent,
            partyThrobEffectModel.minGlow,
            partyThrobEffectModel.maxGlow
        )
        seekBarGlow?.progress = glowPercent
        txtPercentGlow?.text = glowPercent.toString()


        // Created last. Before init, onDraw's mGpuImage?. chain yields null and the method returns
        // without output.
        mGpuImage = GPUImage(mainEditorActivity)
    }

    /**
     * Uses the same Gson builder that init reads with, so the values saved here are what init
     * restores.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyThrobEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Builds a separate instance rather than reusing this one. Passed-in data, when present,
        // replaces the new item's data before init, so init reads its JSON.
        val item =
            ItemThrobEffect(
                mainEditorActivity, controllerVideoEffects
            )
        if (itemEffectData != null)
            item.itemEffectData = itemEffectData
        item.init()

        // For a fresh add (not a cache reload), the previous last effect is removed and the new
        // item becomes the preview target. Reloads skip this so existing items stay.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                item.itemEffectData.keyInHasMap
        }



        controllerVideoEffects.addItemEffect(item)
        // The first lambda stores the timeline's start index and count as the frame range and asks
        // the controller to refresh. The second runs when the add completes, previewing only fresh
        // items before onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { indexStart, countFrame ->
                item.itemEffectData.startIndexFrame = indexStart
                item.itemEffectData.endIndexFrame = countFrame
                controllerVideoEffects.updateIndexFrameForItem(item)
            }
        ) {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess.invoke()

        }
    }

    /**
     * Draws only when indexFrame lies within startIndexFrame..endIndexFrame inclusive. Otherwise,
     * or on any exception, this method draws nothing onto canvasDraw.
     */
    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas,
        canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        try {
            val startIndexFrame = itemEffectData.startIndexFrame
            if (indexFrame > itemEffectData.endIndexFrame)
                return

            if (startIndexFrame > indexFrame) {
                return
            }


            // defaultShow is the cycle length used both to split frames and as the end step of
            // every eased path.
            val stepPerFrame = partyThrobEffectModel.defaultShow
            val rangePercent = partyThrobEffectModel.rangeCurrent
            // filterCurrent becomes the alpha of the overlay tint, on Color.argb's 0 to 255 scale.
            val filterPercent = partyThrobEffectModel.filterCurrent.toInt()
            // Intensity and glow are offset by their default minimums before being used as path
            // end points.
            val intensityPercent = partyThrobEffectModel.intensityCurrent + partyThrobEffectModel.defaultMinIntensity
            val glowPercent = partyThrobEffectModel.glowCurrent + partyThrobEffectModel.defaultMinGlow

            mArrFrame.clear()
            // Example: start 10 and end 16 give frames 10..16; with defaultShow 3, frame 14 gets
            // step 1.
            var i = itemEffectData.startIndexFrame
            while (i <= itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
                i++
            }

            mArrFinalHasEffect.clear()
            mArrFinalHasEffect.addAll(splitArray(mArrFrame, stepPerFrame))


            val size = mArrFinalHasEffect.size
            for (indexObj in 0 until size) {
                // Only the entry for the frame being drawn is processed. The method returns inside
                // the loop after handling it, so at most one entry draws.
                if(indexFrame != mArrFinalHasEffect[indexObj].position) continue

                // Each effect value is sampled from a straight path via
                // BaseCalculatorAnimation.getValue at the current step of 0..defaultShow, and only
                // the x of the returned point is used. This path drives the bulge scale toward
                // rangeCurrent.
                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(rangePercent, rangePercent)
                path.close()
                val point = BaseCalculatorAnimation.getValue(
                    mArrFinalHasEffect[indexObj].step,
                    0,
                    stepPerFrame, path, easingInterpolator
                )

                // The radius stays fixed; only the scale pulses.
                mFilterBulgeDistortion.setRadius(0.5f)
                mFilterBulgeDistortion.setScale(point.x)

                // Applies the bulge to the untouched source frame; a null result ends drawing for
                // this frame.
                mGpuImage?.setImage(resource)
                mGpuImage?.setFilter(mFilterBulgeDistortion)
                val bitmapFilter = mGpuImage?.getBitmapWithFilterApplied() ?: return

                // Scale factor for the drawn bitmap, starting from 1 and heading toward
                // intensityPercent.
                val path0 = Path()
                path0.moveTo(1f, 1f)
                path0.lineTo(
                    intensityPercent, intensityPercent
                )
                path0.close()
                val point0 = BaseCalculatorAnimation.getValue(
                    mArrFinalHasEffect[indexObj].step,
                    0,
                    stepPerFrame,
                    path0, easingInterpolator
                )


                // Alpha for paintTmp, eased from 0 toward 255.
                val path1 = Path()
                path1.moveTo(0f, 0f)
                path1.lineTo(255f, 255f)
                path1.close()
                val point1 = BaseCalculatorAnimation.getValue(
                    mArrFinalHasEffect[indexObj].step,
                    0,
                    stepPerFrame,
                    path1, easingInterpolator
                )


                //Draw
                matrixTmp.setScale(
                    point0.x,
                    point0.x,
                    bitmapFilter.width / 2f,
                    bitmapFilter.height / 2f
                )

                // matrixTmp now scales about the bitmap's centre by point0.x, so the pulse grows
                // or shrinks symmetrically. paintTmp keeps this alpha through the final draw onto
                // canvasDraw as well.
                paintTmp.alpha = point1.x.toInt()
                paintTmp.isFilterBitmap = true


                // Brightness multiplier starting at 1 and heading toward glowPercent.
                val path2 = Path()
                path2.moveTo(1f, 1f)
                path2.lineTo(
                    glowPercent,
                    glowPercent
                )
                path2.close()
                val point2 = BaseCalculatorAnimation.getValue(
                    mArrFinalHasEffect[indexObj].step,
                    0,
                    stepPerFrame,
                    path2, easingInterpolator
                )


                // Multiplies red, green and blue by point2.x and leaves alpha unchanged. For
                // example, at 1.5 a red value of 100 becomes 150, with results clamped at 255.
                val cm = ColorMatrix(
                    floatArrayOf(
                        point2.x, 0f, 0f, 0f, 0f,
                        0f, point2.x, 0f, 0f, 0f,
                        0f, 0f, point2.x, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f
                    )
                )


                paintTmp.colorFilter = ColorMatrixColorFilter(cm)
                canvasTmp?.drawBitmap(
                    bitmapFilter,
                    matrixTmp, paintTmp
                )
                // Cleared right after this draw, so the overlay and the final composite are not
                // brightened again.
                paintTmp.colorFilter = null

                val colorTmp = Color.argb(
                    filterPercent,
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )

                // OVERLAY blends the tint with what is already on canvasTmp, and the blend gets
                // stronger as filterPercent rises.
                canvasTmp?.drawColor(colorTmp, PorterDuff.Mode.OVERLAY)


                // Composites the temporary bitmap onto the output; if bitmapTmp is null, the frame
                // is left without this effect.
                bitmapTmp?.let {
                    canvasDraw.drawBitmap(it, 0f, 0f, paintTmp)
                    return
                }

                return
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so the frame simply gets no effect.
            Log.e("ItemThrobEffect", "onDraw failed", e)
        }
    }

    /**
     * Restores each control's default into the model and moves its seek bar and label to match.
     * fromUser is false here, so no model writes follow; the preview then replays.
     */
    override fun onReset() {
        super.onReset()

        partyThrobEffectModel.rangeCurrent = partyThrobEffectModel.defaultRange
        val rangePercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.rangeCurrent,
            partyThrobEffectModel.minRange,
            partyThrobEffectModel.maxRange
        )
        seekBarRange?.progress = rangePercent
        txtPercentRange?.text = rangePercent.toString()

        partyThrobEffectModel.filterCurrent = partyThrobEffectModel.defaultFilter
        val filterPercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.filterCurrent,
            partyThrobEffectModel.minFilter,
            partyThrobEffectModel.maxFilter
        )
        seekBarFilter?.progress = filterPercent
        txtPercentFilter?.text = filterPercent.toString()

        partyThrobEffectModel.intensityCurrent = partyThrobEffectModel.defaultIntensity
        val intensityPercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.intensityCurrent,
            partyThrobEffectModel.minIntensity,
            partyThrobEffectModel.maxIntensity
        )
        seekBarIntensity?.progress = intensityPercent
        txtPercentIntensity?.text = intensityPercent.toString()


        partyThrobEffectModel.glowCurrent = partyThrobEffectModel.defaultGlow
        val glowPercent = AppUtil.valueToPercentageInRange(
            partyThrobEffectModel.glowCurrent,
            partyThrobEffectModel.minGlow,
            partyThrobEffectModel.maxGlow
        )
        seekBarGlow?.progress = glowPercent
        txtPercentGlow?.text = glowPercent.toString()

        playPreview(this)
    }

    /**
     * Handles only user drags. It maps progress back into each control's min-to-max range and
     * stores it in the model, while the label shows the raw percentage. onDraw uses the new value
     * on the next frame it draws.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) return

        if (seekBar == seekBarRange) {

            partyThrobEffectModel.rangeCurrent = AppUtil.percentageToValueInRange(progress,
                partyThrobEffectModel.minRange, partyThrobEffectModel.maxRange,true
            )

            txtPercentRange?.text = progress.toString()
            return
        }

        if (seekBar == seekBarFilter) {

            partyThrobEffectModel.filterCurrent = AppUtil.percentageToValueInRange(progress,
                partyThrobEffectModel.minFilter, partyThrobEffectModel.maxFilter, true
            )


            txtPercentFilter?.text = progress.toString()
            return
        }


        if (seekBar == seekBarIntensity) {

            partyThrobEffectModel.intensityCurrent = AppUtil.percentageToValueInRange(progress,
                partyThrobEffectModel.minIntensity, partyThrobEffectModel.maxIntensity, true
            )


            txtPercentIntensity?.text = progress.toString()
            return
        }


        if (seekBar == seekBarGlow) {

            partyThrobEffectModel.glowCurrent = AppUtil.percentageToValueInRange(progress,
                partyThrobEffectModel.minGlow, partyThrobEffectModel.maxGlow, true
            )


            txtPercentGlow?.text = progress.toString()
            return
        }
    }

    /**
     * Nothing happens at drag start; model updates come from onProgressChanged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Replays the preview once the user lets go, so values changed during a drag are seen in a
     * preview only after release.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

}
