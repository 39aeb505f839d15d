/*
 * Applies a stretch distortion to each video frame that an effect item covers, and lets the user
 * set its strength with a seek bar. The strength lives in a model object that init restores from
 * the item's saved JSON and makeJsonObjectDataOfItem writes back, so one model carries the value
 * between sessions. Moving the seek bar rewrites the model's current distortion, and onDraw reads
 * that value on every frame through generateTwoCombined, which warps the left and right halves of
 * the frame separately. newItem builds a fresh instance, registers it with the effects controller
 * and the timeline, and starts a preview once the timeline reports the item added.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicWideAngleEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import kotlin.math.sin

/**
 * Serves as its own seek bar listener, so the adjust panel built in init reports changes straight
 * into this object's model.
 */
class ItemWideAngleEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity, controllerEffects
), OnSeekBarChangeListener {

    /**
     * Holds the distortion range and current value; init replaces it wholesale when saved JSON
     * exists, so any field set on it before init is lost in that case.
     */
    private var basicFisheyeEffectModel = BasicWideAngleEffectModel()

    private var txtPercent: TextView? = null
    /**
     * Both views come from the inflated adjust layout and stay null until init runs; every access
     * uses a safe call, so label and bar updates made before init do nothing.
     */
    private var seekBar: SeekBar? = null
    private var resourceRefractionFilter: Bitmap? = null

    var easingInterpolator: EasingInterpolator? = null

    private fun generateBendingImage(
        originBitmap: Bitmap, deviceNumber: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(
            originBitmap.width, originBitmap.height + 100, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        var i = 0

        val originalWidthPerHorizontalStretch: Int = originBitmap.width / deviceNumber

        while (i < deviceNumber) {

            val offsetTopStart = 100.0 * sin((i * Math.PI) / deviceNumber)
            val offsetTopStartFloat = offsetTopStart.toFloat()

            val offsetTopEnd = 100.0 * sin(((i + 1) * Math.PI) / deviceNumber)
            val offsetTopEndFloat = offsetTopEnd.toFloat()

            val originalLeft = i * originalWidthPerHorizontalStretch
            val originalRight = (i + 1) * originalWidthPerHorizontalStretch

            val srcPoints: FloatArray = floatArrayOf(
                originalLeft.toFloat(),
                0f,
                originalRight.toFloat(),
                0f,
                originalRight.toFloat(),
                552.0f,
                originalLeft.toFloat(),
                552.0f
            )
            val dstPoints: FloatArray = floatArrayOf(
                originalLeft.toFloat(),
                offsetTopStartFloat,
                originalRight.toFloat(),
                offsetTopEndFloat,
                originalRight.toFloat(),
                552.0f + offsetTopEndFloat,
                originalLeft.toFloat(),
                552.0f + offsetTopStartFloat
            )
            val matrix = Matrix()
            val save: Int = canvas.save()
            matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4)
            canvas.clipRect(
                Rect(
                    originalLeft,
                    0,
                    originalRight,
                    originBitmap.height + 100
                )
            )
            canvas.concat(matrix)
            canvas.drawBitmap(originBitmap, 0.0f, 0.0f, Paint())
            canvas.restore()

            val offsetTopStartBottom =
                -100.0 * sin((i * Math.PI) / deviceNumber)

            val offsetTopEndBottom =
                -100.0 * sin(((i + 1) * Math.PI) / deviceNumber)

            val srcPoints2: FloatArray = floatArrayOf(
                originalLeft.toFloat(),
                0f,
                originalRight.toFloat(),
                0f,
                originalRight.toFloat(),
                552.0f,
                originalLeft.toFloat(),
                552.0f
            )
            val dstPoints2: FloatArray = floatArrayOf(
                originalLeft.toFloat(),
                offsetTopStartBottom.toFloat(),
                originalRight.toFloat(),
                offsetTopEndBottom.toFloat(),
                originalRight.toFloat(),
                552.0f + offsetTopEndBottom.toFloat(),
                originalLeft.toFloat(),
                552.0f + offsetTopStartBottom.toFloat()
            )

            val save2: Int = canvas.save()
            matrix.setPolyToPoly(srcPoints2, 0, dstPoints2, 0, 4)
            canvas.clipRect(
                Rect(
                    originalLeft,
                    0,
                    originalRight,
                    originBitmap.height + 100
                )
            )
            canvas.concat(matrix)
            canvas.drawBitmap(originBitmap, 0.0f, 0.0f, Paint())
            canvas.restore()

            i++
        }
        return bitmap
    }

    // Draws each half of the image with its outer edge stretched vertically by the current distortion.
    private fun generateTwoCombined(originBitmap: Bitmap): Bitmap {
        // The output keeps the source width but is 100 pixels taller than the source.
        val bitmap = Bitmap.createBitmap(
            originBitmap.width, originBitmap.height + 100, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        // Divisor that puts the seam at the middle column; the division is done in Float, so an
        // odd width such as 1001 gives a seam at x = 500.5 rather than a truncated 500.
        val originalWidthPerHorizontalStretch: Int = 2
        // Used as pixels: the outer edge of each half grows by this amount above the top and below
        // the bottom, while the seam keeps the source height.
        val offsetTop = basicFisheyeEffectModel.currentDistort

        // x, y
        val srcPointLeftTopPoint1 = 0f to 0f
        val srcPointRightTopPoint1 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to 0f
        val srcPointRightBottomPoint1 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to originBitmap.height.toFloat()
        val srcPointLefTBottomPoint1 = 0f to originBitmap.height.toFloat()

        val srcPoints: FloatArray = floatArrayOf(
            srcPointLeftTopPoint1.first,
            srcPointLeftTopPoint1.second,
            srcPointRightTopPoint1.first,
            srcPointRightTopPoint1.second,
            srcPointRightBottomPoint1.first,
            srcPointRightBottomPoint1.second,
            srcPointLefTBottomPoint1.first,
            srcPointLefTBottomPoint1.second
        )

        // Worked example with a 1000x500 frame and offsetTop 50: the left half's corners
        // (0,0),(500,0),(500,500),(0,500) map to (0,-50),(500,0),(500,500),(0,550), so the left
        // edge spans 600 pixels while the seam still spans 500.
        val dstPointLeftTopPoint1 = 0f to -offsetTop
        val dstPointRightTopPoint1 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to 0f
        val dstPointRightBottomPoint1 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to originBitmap.height.toFloat()
        val dstPointLefTBottomPoint1 = 0f to originBitmap.height + offsetTop

        val dstPoints: FloatArray = floatArrayOf(
            dstPointLeftTopPoint1.first,
            dstPointLeftTopPoint1.second,
            dstPointRightTopPoint1.first,
            dstPointRightTopPoint1.second,
            dstPointRightBottomPoint1.first,
            dstPointRightBottomPoint1.second,
            dstPointLefTBottomPoint1.first,
            dstPointLefTBottomPoint1.second
        )
        // With four point pairs setPolyToPoly builds a perspective mapping, so the stretch tapers
        // across the half from the outer edge to the seam instead of changing in steps.
        val matrix = Matrix()
        val save: Int = canvas.save()
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4)
        // The clip is set before concat, so its bounds are in output coordinates: x from 0 to the
        // full width and y from -offsetTop to height + offsetTop, each float truncated by toInt.
        canvas.clipRect(
            Rect(
                dstPointLeftTopPoint1.first.toInt(),
                dstPointLeftTopPoint1.second.toInt(),
                originBitmap.width,
                dstPointLefTBottomPoint1.second.toInt()
            )
        )
        canvas.concat(matrix)
        canvas.drawBitmap(originBitmap, 0.0f, 0.0f, Paint())
        // Restoring drops both the clip and the matrix, so the right half starts from the
        // untransformed canvas; without it the second concat would stack on the first and the
        // clips would intersect.
        canvas.restore()

        // x, y
        val srcPointLeftTopPoint2 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to 0f
        val srcPointRightTopPoint2 = originBitmap.width.toFloat() to 0f
        val srcPointRightBottomPoint2 = originBitmap.width.toFloat() to originBitmap.height.toFloat()
        val srcPointLefTBottomPoint2 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to originBitmap.height.toFloat()

        val srcPoints2: FloatArray = floatArrayOf(
            srcPointLeftTopPoint2.first,
            srcPointLeftTopPoint2.second,
            srcPointRightTopPoint2.first,
            srcPointRightTopPoint2.second,
            srcPointRightBottomPoint2.first,
            srcPointRightBottomPoint2.second,
            srcPointLefTBottomPoint2.first,
            srcPointLefTBottomPoint2.second
        )

        // Mirror of the left half: the seam corners stay fixed and the right edge spreads to
        // -offsetTop and height + offsetTop; with the example above, (1000,0) goes to (1000,-50)
        // and (1000,500) to (1000,550).
        val dstPointLeftTopPoint2 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to 0f
        val dstPointRightTopPoint2 = originBitmap.width.toFloat() to -offsetTop
        val dstPointRightBottomPoint2 = originBitmap.width.toFloat() to originBitmap.height + offsetTop
        val dstPointLefTBottomPoint2 = originBitmap.width / originalWidthPerHorizontalStretch.toFloat() to originBitmap.height.toFloat()

        val dstPoints2: FloatArray = floatArrayOf(
            dstPointLeftTopPoint2.first,
            dstPointLeftTopPoint2.second,
            dstPointRightTopPoint2.first,
            dstPointRightTopPoint2.second,
            dstPointRightBottomPoint2.first,
            dstPointRightBottomPoint2.second,
            dstPointLefTBottomPoint2.first,
            dstPointLefTBottomPoint2.second
        )

        val save2: Int = canvas.save()
        // The same Matrix is reused; setPolyToPoly replaces its previous contents rather than
        // combining with them.
        matrix.setPolyToPoly(srcPoints2, 0, dstPoints2, 0, 4)
        // This clip starts at the seam column, so the whole-bitmap draw that follows only lands on
        // the right half.
        canvas.clipRect(
            Rect(
                dstPointLeftTopPoint2.first.toInt(),
                dstPointLeftTopPoint2.second.toInt(),
                dstPointRightBottomPoint2.first.toInt(),
                dstPointRightBottomPoint2.second.toInt()
            )
        )
        canvas.concat(matrix)
        canvas.drawBitmap(originBitmap, 0.0f, 0.0f, Paint())
        canvas.restore()

        return bitmap
    }

    /**
     * Must run after itemEffectData is assigned, since it reads the saved JSON from that object;
     * it then builds the adjust panel and syncs it to the restored model.
     */
    override fun init() {
        tag = "ItemVerticalOpenEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_fish_eyes)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.draw = true
        // An empty string means nothing was saved, so the defaults of the freshly constructed
        // model stay in place.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicFisheyeEffectModel =
                ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    BasicWideAngleEffectModel::class.java
                )
        }
        // A new panel is inflated on every init, so each item instance owns its own seek bar and
        // label.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_basic, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)
        // One value sets both the label and the seek bar position, so the two agree when the panel
        // first appears.
        val percent = AppUtil.valueToPercentageInRange(
            valueCurrent = basicFisheyeEffectModel.currentDistort,
            start = basicFisheyeEffectModel.minDistort,
            end = basicFisheyeEffectModel.maxDistort
        )
        txtPercent?.text = percent.toString()
        // The listener is already attached, so if this differs from the current progress,
        // onProgressChanged runs and writes into currentDistort the value percentageToValueInRange
        // gives for it.
        seekBar?.progress = percent
    }

    /**
     * Serializes the whole model with the same Gson builder that init uses to read it back; Gson
     * matches by field name, so renaming a model field breaks restoring older saves.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFisheyeEffectModel)
    }

    /**
     * This instance only acts as a template: every call makes a new effect, and that new one is
     * what gets registered and previewed.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemVerticalOpenEffect = ItemWideAngleEffect(
            mainEditorActivity, controllerVideoEffects
        )
        // Given data restores a saved item and is assigned before init so that init can read its
        // JSON; with null, the new instance keeps its own default data.
        if (itemEffectData != null) {
            itemVerticalOpenEffect.itemEffectData = itemEffectData
        }
        itemVerticalOpenEffect.init()
        // For a freshly added item, as opposed to a cache reload, the last effect is removed and
        // the new item's key becomes the preview target; reloads skip both steps.
        if (!itemVerticalOpenEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemVerticalOpenEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(
            itemVerticalOpenEffect
        )
        // The callback fires when the item's start or end frame changes in the timeline; it stores
        // the new indexes before telling the controller, so the controller sees the updated range.
        managerCustomViewItemInTimeLine.addItemEffect(
            onCallBackForIndexFrameStartAndEndChange = { indexStart, indexEnd ->
                itemVerticalOpenEffect.itemEffectData.startIndexFrame = indexStart
                itemVerticalOpenEffect.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(
                    itemVerticalOpenEffect
                )
            },
            itemEffect = itemVerticalOpenEffect,
            onAddSuccess = {
                if (!itemVerticalOpenEffect.itemEffectData.isReloadFromCache) {
                    // Only new items are previewed; the caller's onAddSuccess runs in both cases,
                    // after playPreview is called.
                    playPreview(itemVerticalOpenEffect)
                }
                onAddSuccess()
            })
    }

    /**
     * The output does not depend on indexFrame: every frame in range gets the same warp, driven
     * only by currentDistort.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Works on an immutable copy of the frame, so the resource bitmap passed in is never drawn
        // into; the copy and the warped output are both new bitmaps on each call.
        val bitmapCached = resource.copy(resource.config, false)
        val twoCombineCache =
            generateTwoCombined(bitmapCached)
        canvasDraw.drawBitmap(
            twoCombineCache,
            0.0f,
            0.0f,
            paint
        )
    }

    /**
     * Runs for user drags and for programmatic setProgress calls alike, since fromUser is ignored;
     * the new value only shows on the next onDraw.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        basicFisheyeEffectModel.currentDistort = AppUtil.percentageToValueInRange(
            percentage = progress,
            start = basicFisheyeEffectModel.minDistort,
            end = basicFisheyeEffectModel.maxDistort,
            isAddStart = false,
        )
        txtPercent?.text = progress.toString()
        resourceRefractionFilter = null
    }

    /**
     * Restores the default by moving the seek bar rather than writing the model: setting progress
     * triggers onProgressChanged, which converts the percent back into currentDistort. If the bar
     * already shows that percent, no callback fires and the model keeps its current value.
     */
    override fun onReset() {
        super.onReset()
        val percent = AppUtil.valueToPercentageInRange(
            valueCurrent = basicFisheyeEffectModel.distortDefault,
            start = basicFisheyeEffectModel.minDistort,
            end = basicFisheyeEffectModel.maxDistort
        )
        txtPercent?.text = percent.toString()
        seekBar?.progress = percent
        // Replays after the model update so the preview shows the reset strength.
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview is replayed once per drag, when the touch ends, rather than on every progress
     * step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
