/*
 * Renders a darkened, color-tinted frame and layers enlarged, semi-transparent copies of the
 * source frame around it, and provides the sliders that tune the result. init restores the
 * settings model from the item's saved JSON, inflates the adjust panel and syncs each slider to
 * that model. Slider, color and reset callbacks write back into the same model, and
 * makeJsonObjectDataOfItem serializes it for saving. newItem builds and registers a new instance
 * with the effect controller and the timeline, and onDraw reads the model on every frame, so init
 * must run before drawing or saving.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.DarkEtherealEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Implements SeekBar.OnSeekBarChangeListener so that one listener serves the speed, blur and
 * filter sliders; onProgressChanged tells them apart by reference.
 */
class ItemEtherealEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(
        mainEditorActivity,
        controllerEffects
    ), SeekBar.OnSeekBarChangeListener {

    var easingInterpolator: EasingInterpolator? = null
    private var seekBarBlur: SeekBar? = null
    private var txtPercentBlur: TextView? = null
    private var layoutSpeed: LinearLayout? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null
    private var layoutColor: LinearLayout? = null


    /**
     * Holds the current, min, max and default values for speed, blur, filter and color. init
     * replaces it with the deserialized copy when saved text exists, so a new item keeps the
     * values of a fresh model.
     */
    private var darkEtherealEffectModel = DarkEtherealEffectModel()

    override fun init() {
        itemEffectData!!.title = mainEditorActivity!!.getString(R.string.dark_ethereal)
        itemEffectData!!.typeDefineEffect = TypeDarkEffect.ETHEREAL.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData!!.isDraw = true

        // isNotEmpty runs after !!, so a null jsonObjectDataOfItem throws here. With no stored
        // text, the fresh model stays.
        if (itemEffectData!!.jsonObjectDataOfItem!!.isNotEmpty()) {
            darkEtherealEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData!!.jsonObjectDataOfItem, DarkEtherealEffectModel::class.java)
        }

        // The panel must exist before any lookup. Each lookup below goes through viewAdjust?., so
        // a missing id leaves that field null and its later calls are skipped.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_dark_cold_lab, null)

        //seekbar speed
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // The slider and its label show a percentage of the model's min to max span, not the raw
        // value. onProgressChanged maps the percentage back with percentageToValueInRange.
        val speedNowPercent = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.speedCurrent,
            darkEtherealEffectModel.minSpeed,
            darkEtherealEffectModel.maxSpeed
        )

        seekBarSpeed?.progress = speedNowPercent
        txtPercentSpeed?.text = speedNowPercent.toString()

        layoutSpeed = viewAdjust?.findViewById(R.id.layoutSeekBarSpeed)
        // The speed row is hidden, so the user cannot change speed from this panel, even though
        // its slider is still wired to the listener.
        layoutSpeed?.visibility = View.GONE

        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentIntensity)

        // This label text is replaced a few lines below by the blur percentage, so the percentage
        // is what stays on screen.
        txtPercentBlur?.text = mainEditorActivity!!.resources.getString(R.string.blur)
        seekBarBlur?.setOnSeekBarChangeListener(this)

        val blurNowPercent = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.blurCurrent,
            darkEtherealEffectModel.minBlur,
            darkEtherealEffectModel.maxBlur
        )

        seekBarBlur?.progress = blurNowPercent
        txtPercentBlur?.text = blurNowPercent.toString()

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)

        val filterNowPercent =  AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.filterCurrent,
            darkEtherealEffectModel.minFilter,
            darkEtherealEffectModel.maxFilter
        )

        seekBarFilter?.progress = filterNowPercent
        txtPercentFilter?.text = filterNowPercent.toString()

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A color change writes straight into the model and previews at once. The other sliders
        // preview only when the finger is released.
        seekBarColor?.setOnColorChangeListener { color: Int ->
            darkEtherealEffectModel.color = color
            playPreview(this)
        }
        layoutColor = viewAdjust?.findViewById(R.id.layoutSeekBarColor)
        layoutColor?.visibility = View.GONE
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(darkEtherealEffectModel)
    }

    /**
     * Works as a factory. It is called on an existing instance but builds and configures a
     * separate ItemEtherealEffect; the receiver itself is used only to remove the last effect.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        effect: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemParallelEffect = ItemEtherealEffect(mainEditorActivity, controllerVideoEffects)
        // When an effect is passed in, its data replaces the new default, so init restores that
        // item's saved model.
        if (effect != null) itemParallelEffect.itemEffectData = effect

        itemParallelEffect.init()

        // Only an item not rebuilt from cache removes the previous last effect and becomes the
        // preview key. This check depends on itemEffectData, which is set before init runs.
        if (!itemParallelEffect.itemEffectData.isReloadFromCache) {
            this.removeItemEffectLast()

            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemParallelEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(itemParallelEffect)

        // The first callback stores the frame range chosen on the timeline and tells the
        // controller. The second runs once the item is placed: it previews only new items, then
        // calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemParallelEffect,
            { startIndex, disIndex ->
                itemParallelEffect.itemEffectData.startIndexFrame = startIndex
                itemParallelEffect.itemEffectData.endIndexFrame = disIndex
                controllerVideoEffects.updateIndexFrameForItem(itemParallelEffect)
            },
            {
                if (!itemParallelEffect.itemEffectData.isReloadFromCache) playPreview(itemParallelEffect)
                onAddSuccess()
            })
    }

    /**
     * On each frame it tints a copy in bitmapTmp, then draws two enlarged translucent copies of
     * the source and finally the tinted copy onto canvasDraw.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // super.onDraw runs first. canvasTmp, bitmapTmp, paintTmp and matrixTmp come from the base
        // class.
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        try {
            var time = System.currentTimeMillis()

            paint.reset()

            val ratioSpeed =
                (darkEtherealEffectModel.speedCurrent / darkEtherealEffectModel.defaultMinSpeed).toInt()

            canvasTmp?.drawBitmap(
                resource,
                0f,
                0f,
                paintTmp
            )

            // filterCurrent is truncated to an Int and used as the tint's alpha, so it only has
            // meaning within 0..255. For example, 128.7 becomes alpha 128.
            val filterWeak = darkEtherealEffectModel.filterCurrent.toInt()

            val colorWeak = Color.argb(
                filterWeak,
                Color.red(darkEtherealEffectModel.color),
                Color.green(darkEtherealEffectModel.color),
                Color.blue(darkEtherealEffectModel.color)
            )

            // DARKEN keeps the darker of each pixel channel and the tint channel, which pulls
            // bright areas toward the chosen color.
            canvasTmp?.drawColor(colorWeak, PorterDuff.Mode.DARKEN)

            val colorStrong = Color.argb(
                filterWeak,
                Color.red(darkEtherealEffectModel.color),
                Color.green(darkEtherealEffectModel.color),
                Color.blue(darkEtherealEffectModel.color)
            )

            canvasTmp?.drawColor(colorStrong, PorterDuff.Mode.OVERLAY)

            bitmapTmp?.let {
                // The scale factor is blurCurrent plus defaultMinBlur, applied about the frame
                // center. For example, a blurCurrent of 0.1 with a defaultMinBlur of 1.0 gives
                // 1.1, a 10% enlargement.
                val ratio =
                    (darkEtherealEffectModel.blurCurrent + darkEtherealEffectModel.defaultMinBlur)
                matrixTmp.setScale(
                    ratio,
                    ratio,
                    resource.width / 2f,
                    resource.height / 2f
                )
                paintTmp.alpha = 200
                canvasDraw.drawBitmap(resource, matrixTmp, paintTmp)

                // The second copy is enlarged half as much as the first. A ratio of 1.1 gives 1 +
                // 0.1 / 2 = 1.05, so the two copies sit at different sizes around the frame.
                val finalRatioColorTmp = 1 + (
                        ratio - 1
                        ) / 2

                matrixTmp.setScale(
                    finalRatioColorTmp,
                    finalRatioColorTmp,
                    resource.width / 2f,
                    resource.height / 2f
                )
                paintTmp.alpha = 240
                canvasDraw.drawBitmap(resource, matrixTmp, paintTmp)

                // The tinted copy is drawn last, unscaled at the origin, at alpha 240 so that the
                // scaled layers beneath still show faintly.
                paintTmp.alpha = 240
                canvasDraw.drawBitmap(
                    it,
                    0f, 0f, paintTmp
                )
            }

            Log.e("TAG", "time draw ${System.currentTimeMillis() - time}")
        } catch (ex: Exception) {
        }
    }

    /**
     * Only user drags update the model. Progress set in code by init and onReset is ignored here,
     * which is why those paths set the model and labels themselves.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                darkEtherealEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progress,
                    darkEtherealEffectModel.minSpeed,
                    darkEtherealEffectModel.maxSpeed, true)
                txtPercentSpeed?.text = progress.toString()
            } else if (seekBar == seekBarBlur) {
                darkEtherealEffectModel.blurCurrent = AppUtil.percentageToValueInRange(progress,
                    darkEtherealEffectModel.minBlur,
                    darkEtherealEffectModel.maxBlur, true)
                txtPercentBlur?.text = progress.toString()
            } else if (seekBar == seekBarFilter) {
                darkEtherealEffectModel.filterCurrent =
                    AppUtil.percentageToValueInRange(progress,
                        darkEtherealEffectModel.minFilter,
                        darkEtherealEffectModel.maxFilter, true)
                txtPercentFilter?.text = progress.toString()
            }
        }
    }

    /**
     * Resets each model value to its default, recomputes the slider percentage and label for each,
     * and previews once at the end. The color slider itself is not moved.
     */
    override fun onReset() {
        super.onReset()
        //speed
        darkEtherealEffectModel.speedCurrent = darkEtherealEffectModel.defaultSpeed
        val speedNowPercent = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.speedCurrent,
            darkEtherealEffectModel.minSpeed,
            darkEtherealEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = speedNowPercent
        txtPercentSpeed?.text = speedNowPercent.toString()

        //blur
        darkEtherealEffectModel.blurCurrent = darkEtherealEffectModel.defaultBlur
        val blurNowPercent = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.blurCurrent,
            darkEtherealEffectModel.minBlur,
            darkEtherealEffectModel.maxBlur
        )
        seekBarBlur?.progress = blurNowPercent
        txtPercentBlur?.text = blurNowPercent.toString()

        //filter
        darkEtherealEffectModel.filterCurrent = darkEtherealEffectModel.defaultFilter
        val filterNowPercent = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.filterCurrent,
            darkEtherealEffectModel.minFilter,
            darkEtherealEffectModel.maxFilter
        )
        seekBarFilter?.progress = filterNowPercent
        txtPercentFilter?.text = filterNowPercent.toString()

        //color
        darkEtherealEffectModel.color = darkEtherealEffectModel.defaultColor
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Previews only when the user releases a slider, so a drag updates the model many times but
     * re-renders once.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
