/*
 * Draws a body scan effect on video frames. Over the effect's frame span, the body outline of the
 * clip at each frame is first revealed from the top down, then its opacity is driven along a path,
 * and then it is hidden again from the bottom up. The result is pasted onto a copy of the clip's
 * frame bitmap. A ScanEffectModel2 holds the range and colour settings: init restores it from the
 * item's JSON before onCreateView builds the adjust panel, and makeJsonObjectDataOfItem writes it
 * back. The two seek bars update the model while they are dragged; on release, they ask the photo
 * controller to rebuild the outline with the chosen colour and range, then replay the preview.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ScanEffectModel2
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

class ItemScanFrameBody2(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private val paintRectF = getPaintRectF()
    /**
     * Set in init and passed to every animated value in onDraw, so it stays null until init runs.
     */
    var easingInterpolator: EasingInterpolator? = null
    private var seekBarColor: SeekBar? = null
    /**
     * Only assigned in onDraw, where it remembers the clip drawn most recently.
     */
    var itemPhotoLast: ItemPhoto? = null
    private var txtPercentColor: TextView? = null

    /**
     * Holds the defaults until init replaces it with the model parsed from the saved JSON.
     */
    private var scanEffectModel2 =
        ScanEffectModel2()

    /**
     * A transparent colour under SRC_IN keeps the source only where the destination has alpha, and
     * this source has none. So a rect drawn with this paint clears the pixels it covers on the
     * target bitmap. The 15 px normal blur softens the edge of that cut.
     */
    fun getPaintRectF(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.maskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
        paint.color = Color.TRANSPARENT
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        return paint
    }

    override fun init() {
        this.itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_scan_frame_2)
        this.itemEffectData.typeDefineEffect = TypeBodyEffect.SCAN_FRAME.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        this.itemEffectData.isDraw = true
        this.itemEffectData.isNeedCutBody = true



        // Empty JSON means a new item, so the model keeps its defaults. Parsing must come before
        // onCreateView, so the range bar shows the restored value.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonStringEffect: String = itemEffectData.jsonObjectDataOfItem
            scanEffectModel2 =
                ManagerData.buildGson()
                    .fromJson(jsonStringEffect, ScanEffectModel2::class.java)
        }
        onCreateView()
    }

    /**
     * Counterpart of the parse in init: the whole model, including range and colour, is saved as
     * the item's JSON.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(scanEffectModel2)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val scanFrame = ItemScanFrameBody2(
            mainEditorActivity,
            controllerVideoEffects
        )
        // With null, the new instance keeps the data object it was built with.
        if (itemEffectData != null) {
            scanFrame.itemEffectData = itemEffectData
        }
        scanFrame.init()
        // A reload from cache leaves the current preview key and the last effect in place, and
        // plays no preview.
        if (!scanFrame.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                (scanFrame.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(scanFrame)
        // The first callback copies new timeline start and end frames into the item data before
        // the controller recomputes its frames. The second callback runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(scanFrame, { indexFrameStart, indexFrameEnd ->
            with(scanFrame.itemEffectData) {
                startIndexFrame = indexFrameStart
                endIndexFrame = indexFrameEnd
            }
            controllerVideoEffects.updateIndexFrameForItem(scanFrame)
        }, {

            if (!scanFrame.itemEffectData.isReloadFromCache) {
                playPreview(scanFrame)
            }
            onAddSuccess()

        })
    }

    fun onCreateView() {
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effect_scan_2, null)
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor)
        seekBarColor?.setOnSeekBarChangeListener(this@ItemScanFrameBody2)

        txtPercentColor?.text = 0.toString()
        seekBarRange?.setOnSeekBarChangeListener(this)
        // The range bar shows the stored range as a percentage between minRange and maxRange.
        val percentRange = AppUtil.valueToPercentageInRange(
            this@ItemScanFrameBody2.scanEffectModel2.rangerCurrent,
            this@ItemScanFrameBody2.scanEffectModel2.minRange,
            this@ItemScanFrameBody2.scanEffectModel2.maxRange
        )
        seekBarRange?.progress = percentRange
        txtPercentRange?.text = percentRange.toString()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // The paint comes from the caller and may carry earlier state, so it is reset before use
        // here.
        paint.reset()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isAntiAlias = true


        // Nothing is drawn for a frame that has no clip, no base bitmap or no body outline yet.
        val itemPhoto =
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(
                indexFrame
            ) ?: return
        itemPhoto.bitmapDrawCopy ?: return
        itemPhoto.bitmapEdgeBody ?: return

        if (itemPhotoLast != itemPhoto) {
            itemPhotoLast = itemPhoto
        }
        BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            1f,
            0.5f,
            easingInterpolator
        )


        // These are mutable copies, so drawing on them leaves itemPhoto's own bitmaps unchanged
        // from frame to frame. bitmapEdgeBody and startPointEdgeBodyCrop are set together.
        var bitmapMaskBackground = itemPhoto.bitmapDrawCopy!!.copy(
            itemPhoto.bitmapDrawCopy!!.config,
            true
        )
        val canvasBitmapBackground = Canvas(bitmapMaskBackground)
        val bitmapOriginalBody =
            itemPhoto.bitmapEdgeBody!!.copy(
                itemPhoto.bitmapEdgeBody!!.config,
                true
            )
        val canvasBodyOriginal = Canvas(bitmapOriginalBody)

        val startFrame: Int = (itemEffectData.startIndexFrame)
        val endFrame: Int = (itemEffectData.endIndexFrame)

        // First third scans the edge in, second third fades it, last third scans it out
        val payLoad = (endFrame - startFrame) / 3
        val left: Float = itemPhoto.startPointEdgeBodyCrop!!.x
        val top: Float = itemPhoto.startPointEdgeBodyCrop!!.y

        // With start 0 and end 90, payLoad is 30, so frames 0 to 30 take this branch, 31 to 60 the
        // next, and 61 onward the last. Integer division means start 0 and end 10 give payLoad 3,
        // and the last branch gets frames 7 to 10. Frames before start also fall to the last
        // branch.
        if (indexFrame in startFrame..startFrame + payLoad) {
            // As bottom moves from 0 to the outline's height, the cleared band below it shrinks,
            // so the body appears from the top downward.
            val bottom = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame,
                startFrame + payLoad,
                0f,
                canvasBodyOriginal.height.toFloat(),
                easingInterpolator
            )

            // Erases everything from bottom to the lower edge of the outline copy with the blurred
            // clearing paint.
            canvasBodyOriginal.drawRect(
                0f,
                bottom,
                canvasBodyOriginal.width + 0f,
                canvasBodyOriginal.height.toFloat(),
                paintRectF
            )

            // With a null paint, the partly cleared outline is drawn at full opacity, placed at
            // the crop's start point on the frame copy.
            canvasBitmapBackground.drawBitmap(bitmapOriginalBody, left, top, null)

        } else if (indexFrame in (startFrame + payLoad..startFrame + payLoad + payLoad)) {


            // The path only runs along y = 0, back and forth between x = 255 and x = 0, the full
            // alpha range. pointAlpha.x becomes the alpha below, so the point taken from this path
            // for the frame sets the body's opacity.
            val path = Path()
            path.moveTo(255f, 0f)
            path.lineTo(0f, 0f)
            path.lineTo(255f, 0f)
            path.lineTo(0f, 0f)
            path.lineTo(255f, 0f)
            path.lineTo(0f, 0f)
            path.lineTo(255f, 0f)
            path.lineTo(0f, 0f)
            path.close()

            val pointAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame + payLoad,
                startFrame + payLoad + payLoad,
                path,
                easingInterpolator
            )


            // Clears the state set at the top of onDraw, so only the alpha applies to this draw.
            paint.reset()
            paint.alpha = pointAlpha.x.toInt()


            canvasBitmapBackground.drawBitmap(bitmapOriginalBody, left, top, paint)


        } else {
            // topMask moves from the height to 0, so the cleared band grows upward and the body
            // disappears from the bottom up.
            val topMask = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame + payLoad + payLoad,
                endFrame,
                canvasBodyOriginal.height.toFloat(),
                0f,
                easingInterpolator
            )

            canvasBodyOriginal.drawRect(
                0f,
                topMask,
                canvasBodyOriginal.width + 0f,
                canvasBodyOriginal.height.toFloat(),
                paintRectF
            )

            canvasBitmapBackground.drawBitmap(bitmapOriginalBody, left, top, null)
        }


        // Hands the composed frame to itemPhoto. Because only the copies were drawn on, the source
        // bitmaps stay intact for the next frame.
        itemPhoto.updateBitmapDrawWithEffect(bitmapMaskBackground)
        // Leaves the caller's paint without the alpha set in the middle branch.
        paint.reset()

    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set in code by onCreateView or onReset is ignored here.
        if (fromUser) {
            if (seekBar == seekBarColor) {
                // Holds the raw progress for now; onStopTrackingTouch replaces it with the chosen
                // colour value.
                scanEffectModel2.colorCurrent = progress
                txtPercentColor?.text = progress.toString()
            } else if (seekBar == seekBarRange) {
                // Maps the bar's percentage back to a range value between minRange and maxRange.
                scanEffectModel2.rangerCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    this@ItemScanFrameBody2.scanEffectModel2.minRange,
                    this@ItemScanFrameBody2.scanEffectModel2.maxRange,
                    true
                )
                txtPercentRange?.text = progress.toString()
            }
        }
    }

    /**
     * Restores a range of 4 and the model's default colour, syncs both bars and labels, then
     * rebuilds the outline without colour or range arguments and replays the preview.
     */
    override fun onReset() {
        super.onReset()

        scanEffectModel2.rangerCurrent = 4f
        scanEffectModel2.colorCurrent = ScanEffectModel2().colorCurrent
        val percentRange = AppUtil.valueToPercentageInRange(
            scanEffectModel2.rangerCurrent,
            scanEffectModel2.minRange,
            scanEffectModel2.maxRange
        )
        seekBarRange?.progress = percentRange
        txtPercentRange?.text = percentRange.toString()
        seekBarColor?.progress = 0
        txtPercentColor?.text = 0.toString()

        this@ItemScanFrameBody2.mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(
            itemEffectData
        ) {
            playPreview(this@ItemScanFrameBody2)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The outline is rebuilt once per release rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == seekBarColor) {

            // The bar's progress is split into four buckets of 25. For example, progress 30 picks
            // color2. colorCurrent then holds the chosen color.
            val color = when (seekBar?.progress ?: 0) {
                in 0..24 -> scanEffectModel2.color1
                in 25..49 -> scanEffectModel2.color2
                in 50..74 -> scanEffectModel2.color3
                else -> scanEffectModel2.color4
            }

            scanEffectModel2.colorCurrent = color

            // The preview replays only after the controller has rebuilt the outline with the new
            // colour.
            this@ItemScanFrameBody2.mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(
                itemEffectData,
                color, scanEffectModel2.rangerCurrent
            ) {
                playPreview(this@ItemScanFrameBody2)
            }

        } else if (seekBar == seekBarRange) {
            // The stored range is passed on as it is, as in the color branch.
            this@ItemScanFrameBody2.mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(
                itemEffectData,
                scanEffectModel2.colorCurrent,
                scanEffectModel2.rangerCurrent
            ) {
                playPreview(this@ItemScanFrameBody2)
            }

        }
    }


}
