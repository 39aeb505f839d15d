/*
 * Builds a split-screen video effect. Each frame is shrunk to a third of its size and a grayscale
 * copy is made, then nine tiles are laid out in a 3x3 grid. A single colored tile steps around the
 * eight outer cells, and after that the center cell blinks between color and gray. The speed comes
 * from a seek bar and is kept in a model that is saved to and loaded from the item's JSON data.
 * init must run before onDraw. newItem creates an instance, registers it with the controller and
 * the timeline, and may start a preview. onDraw composes the grid in a reused offscreen bitmap and
 * then copies it onto the output canvas.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.split.model.SplitCircuitEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

class ItemCircuitScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
   BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    var mArrayTrans: ArrayList<PointTrans> = ArrayList()
    private var splitCircuitEffectModel = SplitCircuitEffectModel()
    var canvasTmp: Canvas? = null
    var easingInterpolator: EasingInterpolator? = null
    var bitmapTmp: Bitmap? = null


    /**
     * Setting saturation to zero gives a grayscale copy. A new GPUImage and filter are built on
     * each call, and onDraw calls this once per frame.
     */
    private fun setBitmapGray(srcImage: Bitmap): Bitmap {
        val gpuImageSaturationFilter = GPUImageSaturationFilter()
        gpuImageSaturationFilter.setSaturation(0.0f)
        val gpuImageAlone = GPUImage(mainEditorActivity)
        gpuImageAlone.setImage(srcImage)
        gpuImageAlone.setFilter(gpuImageSaturationFilter)
        return gpuImageAlone.bitmapWithFilterApplied
    }

    /**
     * Each tile is a third of the source size plus two pixels, so neighboring tiles overlap and
     * leave no seam. For example, a width of 1080 gives 362.
     */
    private fun setBitmapScaleDown(srcImage: Bitmap): Bitmap {
        return Bitmap.createScaledBitmap(
            srcImage,
            (1.0f * srcImage.width / 3.0f).toInt() + 2,
            (1.0f * srcImage.height / 3.0f).toInt() + 2, true
        )
    }

    override fun init() {
        setTag("ItemThreeScreensEffect")
        this.itemEffectData.title =mainEditorActivity!!.getString(R.string.split_circuit_screen)
        this.itemEffectData.setTypeDefineEffect(TypeSplitEffect.CIRCUIT.toString())
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        this.itemEffectData.isDraw = true
        // The model is read from the saved JSON only when that data is non-empty. Otherwise the
        // model's defaults are used.
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            splitCircuitEffectModel = ManagerData.buildGson().fromJson(
                this.itemEffectData.jsonObjectDataOfItem,
                SplitCircuitEffectModel::class.java
            )
        }

        this.viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)


        // The seek bar and its label show speed as a percentage of the model's minSpeed..maxSpeed
        // range, not as the raw value.
        val percentSpeed = AppUtil.valueToPercentageInRange(splitCircuitEffectModel.speedCurrent, splitCircuitEffectModel.minSpeed, splitCircuitEffectModel.maxSpeed)
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(splitCircuitEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

        val itemPartyScreenEffect =
            ItemCircuitScreensEffect(mainEditorActivity, controllerVideoEffects)
        // When itemEffectData is null, the new instance keeps its own default data.
        itemEffectData?.let {
            itemPartyScreenEffect.itemEffectData = it
        }
        itemPartyScreenEffect.init()

        // Items rebuilt from cache skip this step. A new item replaces the last added effect and
        // becomes the preview key.
        if (!itemPartyScreenEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemPartyScreenEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemPartyScreenEffect)
        // The first callback receives the frame range chosen on the timeline and passes it to the
        // controller. The second callback runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemPartyScreenEffect,
            { statPos, endPos ->
                itemPartyScreenEffect.itemEffectData.startIndexFrame = statPos
                itemPartyScreenEffect.itemEffectData.endIndexFrame = endPos
                controllerVideoEffects.updateIndexFrameForItem(itemPartyScreenEffect)
            },
            {
                // A preview plays only for newly added items, not for items restored from cache.
                if (!itemPartyScreenEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemPartyScreenEffect)
                }
                onAddSuccess()
            })

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        try {
            System.currentTimeMillis()

            // The scratch bitmap is recreated only when it is missing or the output canvas has
            // changed size, so the same bitmap is reused across frames.
            if (bitmapTmp == null || (bitmapTmp != null && bitmapTmp!!.width != canvasDraw.width) || (bitmapTmp != null && bitmapTmp!!.height != canvasDraw.height)) {
                bitmapTmp = Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.RGB_565)
                canvasTmp = Canvas(bitmapTmp!!)
            }

            // One animation cycle lasts speed * 13 frames: 8 outer steps plus 5 center blink
            // phases, each lasting speed frames. If speed rounds to 0, the division below throws,
            // the catch swallows it and nothing is drawn.
            val speed = (splitCircuitEffectModel.speedCurrent + splitCircuitEffectModel.defaultMinSpeed).toInt()
            val frameSplitEffect = speed * 13

            // This finds the first frame of the current cycle. For example, with speed 2 (cycle
            // 26), startIndexFrame 10 and indexFrame 40: (30 / 26) * 26 + 10 = 36.
            val indexChangeEffect =
                ((indexFrame - this.itemEffectData.startIndexFrame) / frameSplitEffect) * frameSplitEffect + this.itemEffectData.startIndexFrame
            // The frame is mapped from the cycle's range onto 0..frameSplitEffect using the linear
            // interpolator created in init.
            val indexFrameByParty = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                indexChangeEffect,
                indexChangeEffect + frameSplitEffect, 0f, frameSplitEffect.toFloat(), easingInterpolator
            ).toInt()

            // Values 0..7 select the outer cell that is colored, and 8 and above are the center
            // blink phases. With speed 2, cycle frames 0..15 step around the border, and frames
            // 16..25 give phases 8..12.
            val frameEachPart = indexFrameByParty / speed

            // Each frame starts from a cleared scratch canvas.
            canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)

            val bitmapMaskScaleDown = setBitmapScaleDown(resource)
            val bitmapGray = setBitmapGray(bitmapMaskScaleDown)
            paint.reset()
            paint.isDither = true
            paint.isAntiAlias = true
            paint.isFilterBitmap = true

            val m = Matrix()
            // sx and sy are the size of one grid cell and are used as the tile offsets.
            val sx = canvasDraw.width / 3.0f
            val sy = canvasDraw.height / 3.0f

            // Eight outer tiles in circuit order, then the center tile last
            mArrayTrans.clear()
            // The cells are listed in circuit order, starting bottom-left, going right along the
            // bottom, up the right side, left along the top and down the left side. The ninth
            // entry is the center cell. A tile's index in this list is compared with
            // frameEachPart.
            mArrayTrans.add(PointTrans(0.0f, canvasDraw.height - sy))
            mArrayTrans.add(PointTrans(sx, canvasDraw.height - sy))
            mArrayTrans.add(PointTrans((canvasDraw.width - sx), canvasDraw.height - sy))
            mArrayTrans.add(PointTrans((canvasDraw.width - sx), sy))
            mArrayTrans.add(PointTrans((canvasDraw.width - sx), 0.0f))
            mArrayTrans.add(PointTrans(sx, 0.0f))
            mArrayTrans.add(PointTrans(0.0f, 0.0f))
            mArrayTrans.add(PointTrans(0.0f, sy))
            mArrayTrans.add(PointTrans(sx, sy))

            // The colored tile runs around the circuit, then the center tile blinks
            for (i in mArrayTrans.indices) {
                canvasTmp?.save()
                m.setTranslate(mArrayTrans[i].x, mArrayTrans[i].y)
                // During the circuit phase, only the tile whose index equals frameEachPart is
                // drawn in color. During the blink phase, the center tile is colored on even
                // phases (8, 10, 12) and every other tile stays gray.
                if (frameEachPart < 8) {
                    if (i == frameEachPart) {
                        canvasTmp?.drawBitmap(bitmapMaskScaleDown, m, AppUtil.getPaintDefault())
                    } else {
                        canvasTmp?.drawBitmap(bitmapGray, m, AppUtil.getPaintDefault())
                    }
                } else {
                    if (i == 8) {
                        if (frameEachPart % 2 == 0) {
                            canvasTmp?.drawBitmap(
                                bitmapMaskScaleDown,
                                m,
                                AppUtil.getPaintDefault()
                            )
                        } else {
                            canvasTmp?.drawBitmap(bitmapGray, m, AppUtil.getPaintDefault())
                        }
                    } else {
                        canvasTmp?.drawBitmap(bitmapGray, m, AppUtil.getPaintDefault())
                    }
                }
                canvasTmp?.restore()
            }

            // The composed grid replaces the output canvas contents at the origin. Any exception
            // in this method leaves the canvas as it was.
            canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, AppUtil.getPaintDefault())
        } catch (e: Exception) {
        }
    }

    /**
     * Only user drags update the model. When init and onReset set the progress in code, isUser is
     * false, so the model is not written back.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if(isUser){
            if (seekBar == seekBarSpeed) {
                // The percentage is converted back into a speed within minSpeed..maxSpeed. The
                // label shows the raw percentage.
                splitCircuitEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, splitCircuitEffectModel.minSpeed, splitCircuitEffectModel.maxSpeed, true)
                txtPercentSpeed?.text = progressParam.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once, when the finger is lifted, rather than on every progress step.
        playPreview(this@ItemCircuitScreensEffect)
    }

    /**
     * Holds the top-left offset of one grid cell.
     */
    class PointTrans(val x: Float, val y: Float)

    override fun onReset() {
        super.onReset()
        /**
         * Speed returns to the model's default, then the seek bar and label are synced to it and
         * the preview replays.
         */
        splitCircuitEffectModel.speedCurrent  = splitCircuitEffectModel.defaultSpeed
        val percentSpeed = AppUtil.valueToPercentageInRange(splitCircuitEffectModel.speedCurrent, splitCircuitEffectModel.minSpeed, splitCircuitEffectModel.maxSpeed)

        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()
        playPreview(this)
    }

}
