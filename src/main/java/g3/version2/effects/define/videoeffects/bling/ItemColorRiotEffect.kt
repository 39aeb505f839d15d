/*
 * Draws a bling effect on a photo clip: star bitmaps spaced along the outline of the cut-out body,
 * then an optional color tint over the frame. The model object is the state shared by everything
 * here. init restores or defaults it, builds a panel with three sliders and decodes the stars.
 * onDraw reads the model on every frame, and the slider callbacks write user changes back into it.
 * Releasing a slider or resetting replays the preview. init must run before onDraw, because it
 * fills the star list that the draw loop indexes.
 */
package g3.version2.effects.define.videoeffects.bling

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.bling.model.BlingColorRiotEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import kotlin.math.atan2

/**
 * The class listens to its own three sliders. newItem always builds a fresh instance instead of
 * reusing this one.
 */
class ItemColorRiotEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSize: SeekBar? = null
    private var txtPercentSize: TextView? = null
    private var seekBarNumber: SeekBar? = null
    private var txtPercentNumber: TextView? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null
    /**
     * The model holds current, min, max and default values for size, star count and filter, plus
     * the tint color. init may replace the whole object from saved JSON, so the sliders read their
     * start values only after that.
     */
    private var blingColorRiotEffectModel = BlingColorRiotEffectModel()
    var easingInterpolator: EasingInterpolator? = null

    /**
     * These bitmaps are decoded in init in the same order as arrStarDrawable. Star i uses bitmap i
     * % 5, so the sixth star reuses the first bitmap.
     */
    var arrStar = ArrayList<Bitmap>()
    var arrStarDrawable = ArrayList<Int>()
    /**
     * onDraw recomputes step before its loop, so the start value 150 is never used for placing
     * stars.
     */
    var step = 150

    /**
     * tan and pos are reused as output arrays for getPosTan, so no arrays are allocated per star.
     */
    var tan = FloatArray(2)
    var pos = FloatArray(2)
    var distance = 0
    val matrix = Matrix()

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.bling_color_riot)
        itemEffectData.typeDefineEffect = TypeBlingEffect.COLOR_RIOT.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true

        // A saved item brings its model back from JSON, while a new item keeps the default model.
        // The sliders below are then set from the current values of the model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            blingColorRiotEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BlingColorRiotEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_bling_color_riot, null)
        //size
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        seekBarSize?.setOnSeekBarChangeListener(this)
        val seekSize = AppUtil.valueToPercentageInRange(blingColorRiotEffectModel.sizeCurrent, blingColorRiotEffectModel.minSize, blingColorRiotEffectModel.maxSize)
        seekBarSize?.progress = seekSize
        txtPercentSize?.text = seekSize.toString()

        //itemNumber
        seekBarNumber = viewAdjust?.findViewById(R.id.seekBarNumber)
        txtPercentNumber = viewAdjust?.findViewById(R.id.txtPercentNumber)
        seekBarNumber?.setOnSeekBarChangeListener(this)
        val seekNumber = AppUtil.valueToPercentageInRange(blingColorRiotEffectModel.numberCurrent, blingColorRiotEffectModel.minNumber, blingColorRiotEffectModel.maxNumber)
        seekBarNumber?.progress = seekNumber
        txtPercentNumber?.text = seekNumber.toString()

        //filter
        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val seekFilter = AppUtil.valueToPercentageInRange(blingColorRiotEffectModel.filterCurrent, blingColorRiotEffectModel.minFilter, blingColorRiotEffectModel.maxFilter)
        seekBarFilter?.progress = seekFilter
        txtPercentFilter?.text = seekFilter.toString()


        // Both lists are cleared first, so a second call to init does not duplicate the star
        // bitmaps.
        arrStar.clear()
        arrStarDrawable.clear()
        arrStarDrawable.add(R.drawable.star_color_3)
        arrStarDrawable.add(R.drawable.star_shining_2)
        arrStarDrawable.add(R.drawable.star_shining_4)
        arrStarDrawable.add(R.drawable.star_poly_4)
        arrStarDrawable.add(R.drawable.star_color_8)
        val starSize = arrStarDrawable.size
        for (i in 0 until starSize) {
            // Each star is decoded once here rather than on every frame.
            arrStar.add(BitmapFactory.decodeResource(mainEditorActivity.resources, arrStarDrawable[i]))
        }
    }

    /**
     * The whole model is serialized, which is the same shape init parses back from
     * jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(blingColorRiotEffectModel)
    }

    /**
     * Builds a new item, adopting the given data if there is any. For an item that is not reloaded
     * from cache, it removes the last item effect and sets the new key as the previewed one. The
     * timeline callbacks then store the frame range and, again only for non-cached items, play the
     * preview; onAddSuccess runs in both cases.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemColorRiotEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // This check comes after init, because the adopted itemEffectData decides whether the item
        // is reloaded from cache.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndex, endIndex ->
            itemEffect.itemEffectData.startIndexFrame = startIndex
            itemEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        })

    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasForEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasForEffect, indexFrame, paint)
        // Any exception during drawing is caught, so a failing frame keeps its earlier look and
        // the error is logged.
        try {
            val time = System.currentTimeMillis()
            // The paint passed in is reset so that state left by the caller does not leak in. The
            // stars themselves are drawn with paintTmp.
            paint.reset()
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(indexFrame)?.let { itemPhoto ->
                if (itemPhoto.bitmapDrawCopy != null && itemPhoto.maskBody != null) {
                    // PathMeasure measures only the first contour of pathBody, so stars are placed
                    // along that contour alone.
                    val pathMeasure = PathMeasure(itemPhoto.pathBody, false)
                    val length = pathMeasure.length
                    if (length > 0) {
                        // The stars and tint are drawn on a mutable copy, which is handed to
                        // updateBitmapDrawWithEffect, so bitmapDrawCopy itself is never painted
                        // on. The check above makes sure bitmapDrawCopy is present here.
                        val tmp = itemPhoto.bitmapDrawCopy!!.copy(itemPhoto.bitmapDrawCopy!!.config, true)
                        val canvas = Canvas(tmp)

                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        canvas.drawBitmap(itemPhoto.bitmapDrawCopy!!, 0F, 0F, AppUtil.paintDefault)

                        // Integer spacing between stars: outline length divided by the star count,
                        // truncated. For example, a 1000 px outline with 7 stars gives 142, so the
                        // last star sits at 852 and the remaining gap is left empty. A count below
                        // 1 makes this division fail, and the catch below logs the error.
                        step = (length / blingColorRiotEffectModel.numberCurrent.toInt()).toInt()

                        val starSize = arrStar.size
                        distance = 0
                        // The sum is used as the scale factor for every star. For example,
                        // sizeCurrent 0.5 plus defaultMinSize 0.5 gives 1.0, which draws each
                        // bitmap at its decoded size.
                        val sizeStar = blingColorRiotEffectModel.sizeCurrent + blingColorRiotEffectModel.defaultMinSize
                        // place the stars evenly along the body outline, cycling through the star bitmaps
                        for (i in 0 until blingColorRiotEffectModel.numberCurrent.toInt()) {
                            // Distances are whole multiples of step, starting at 0, so the first
                            // star sits where the contour begins.
                            pathMeasure.getPosTan(distance.toFloat(), pos, tan)

                            matrix.reset()
                            // The tangent is turned into degrees so that each star follows the
                            // outline. A tangent of (0, 1), running straight down, gives 90.
                            val degrees = (atan2(tan[1].toDouble(), tan[0].toDouble()) * 180.0 / Math.PI).toFloat()
                            // Rotation and scale both pivot on the bitmap center. The translate
                            // runs last and moves that center onto pos; done earlier, it would
                            // shift the pivot.
                            matrix.postRotate(degrees, arrStar[i % starSize].width / 2f, arrStar[i % starSize].height / 2f)
                            matrix.postScale(sizeStar, sizeStar, arrStar[i % starSize].width / 2f, arrStar[i % starSize].height / 2f)
                            matrix.postTranslate(pos[0] - arrStar[i % starSize].width / 2f, pos[1] - arrStar[i % starSize].height / 2f)

                            // SCREEN blending can only brighten the pixels under a star, never
                            // darken them.
                            paintTmp.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            canvas.drawBitmap(arrStar[i % starSize], matrix, paintTmp)

                            distance += step
                        }

                        //filter
                        val alpha = blingColorRiotEffectModel.filterCurrent.toInt()
                        if (alpha > 0) {
                            // OVERLAY applies the model color across the whole copy, not only
                            // inside the body mask.
                            canvas.drawColor(Color.argb(alpha, Color.red(blingColorRiotEffectModel.color), Color.green(blingColorRiotEffectModel.color), Color.blue(blingColorRiotEffectModel.color)), PorterDuff.Mode.OVERLAY)
                        }

                        // The finished copy replaces the clip's drawn bitmap for this frame.
                        itemPhoto.updateBitmapDrawWithEffect(tmp)
                    }
                }

                // The elapsed time is logged whenever a clip exists for the frame, even when the
                // body checks skipped drawing.
                Log.e("TAG", "time draw " + (System.currentTimeMillis() - time))
            }
        } catch (e: Exception) {
            Log.e("TAG", "draw color riot failed", e)
        }
    }

    /**
     * Only user drags write to the model. Setting progress in init or onReset arrives here with
     * fromUser false, so the model keeps its exact values rather than ones rebuilt from a rounded
     * percentage.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarSize) {
                blingColorRiotEffectModel.sizeCurrent = AppUtil.percentageToValueInRange(progress, blingColorRiotEffectModel.minSize, blingColorRiotEffectModel.maxSize, true)
                txtPercentSize?.text = progress.toString()
            } else if (seekBar == seekBarNumber) {
                blingColorRiotEffectModel.numberCurrent = AppUtil.percentageToValueInRange(progress, blingColorRiotEffectModel.minNumber, blingColorRiotEffectModel.maxNumber, true)
                txtPercentNumber?.text = progress.toString()
            } else if (seekBar == seekBarFilter) {
                blingColorRiotEffectModel.filterCurrent = AppUtil.percentageToValueInRange(progress, blingColorRiotEffectModel.minFilter, blingColorRiotEffectModel.maxFilter, true)
                txtPercentFilter?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The model changes live while dragging, but the preview replays only when the thumb is
     * released.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Each value goes back to its default, and the slider and label are synced to it. The preview
     * then plays once with all three restored.
     */
    override fun onReset() {
        super.onReset()
        blingColorRiotEffectModel.sizeCurrent = blingColorRiotEffectModel.defaultSize
        val seekSize = AppUtil.valueToPercentageInRange(blingColorRiotEffectModel.sizeCurrent, blingColorRiotEffectModel.minSize, blingColorRiotEffectModel.maxSize)
        seekBarSize?.progress = seekSize
        txtPercentSize?.text = seekSize.toString()


        blingColorRiotEffectModel.numberCurrent = blingColorRiotEffectModel.defaultNumber
        val seekNumber = AppUtil.valueToPercentageInRange(blingColorRiotEffectModel.numberCurrent, blingColorRiotEffectModel.minNumber, blingColorRiotEffectModel.maxNumber)
        seekBarNumber?.progress = seekNumber
        txtPercentNumber?.text = seekNumber.toString()


        blingColorRiotEffectModel.filterCurrent = blingColorRiotEffectModel.defaultFilter
        val seekFilter = AppUtil.valueToPercentageInRange(blingColorRiotEffectModel.filterCurrent, blingColorRiotEffectModel.minFilter, blingColorRiotEffectModel.maxFilter)
        seekBarFilter?.progress = seekFilter
        txtPercentFilter?.text = seekFilter.toString()

        playPreview(this)
    }
}
