/*
 * Runs the clone glitch effect on a video item: it keeps a GlitchClonesModel with the current,
 * default and range values for a horizontal touch position and a speed, and shows two seek bars
 * that edit them. init restores the model from the item's saved JSON or builds defaults, then
 * binds the seek bars to it. On each frame, onDraw works out a value that sweeps through a
 * repeating cycle of frames, passes it with the touch value to the GPU filter, and draws the
 * filtered bitmap. The model is written back through makeJsonObjectDataOfItem, and release frees
 * the GPU objects.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchClonesModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageClonesFilter

class ItemGlitchClonesFilter(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the touch and speed values and their ranges; null until init restores or creates it,
     * and every model access below is guarded by a null check or follows one.
     */
    private var glitchClonesModel: GlitchClonesModel? = null

    private var seekBarAdjust: SeekBar? = null
    private var txtPercentAdjust: TextView? = null

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    var easingInterpolator: EasingInterpolator? = null
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageClonesFilter? = null

    /**
     * The GPU objects must exist before onDraw runs. The model must be set before the seek bars
     * are filled in, so saved JSON is read and initDefault runs before the layout is inflated. At
     * that point the seek bars are still null, so initDefault keeps the model's own values instead
     * of reading them from the UI.
     */
    override fun init() {
        tag = "ItemGlitchClonesFilter"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Clones_Filter)
        itemEffectData.typeDefineEffect = TypeGlitchEffect.CLONES.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageClonesFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height);
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            glitchClonesModel = ManagerData.buildGson().fromJson<GlitchClonesModel>(
                itemEffectData.jsonObjectDataOfItem,
                GlitchClonesModel::class.java
            ) as GlitchClonesModel
        }
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_clones_filter, null)
        seekBarAdjust = viewAdjust?.findViewById(R.id.seekBarAdjust) as SeekBar?
        seekBarAdjust?.setOnSeekBarChangeListener(this)
        if (glitchClonesModel != null) {

            // getDefaultTouchCurrent may also reset defaultTouchX as a side effect before the
            // current touch value is turned into a percentage.
            val percentTouch = AppUtil.valueToPercentageInRange(
                getDefaultTouchCurrent(),
                glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX
            )
            seekBarAdjust?.setProgress(percentTouch)
            txtPercentAdjust = viewAdjust?.findViewById(R.id.txtPercentAdjust) as TextView?
            txtPercentAdjust?.setText(percentTouch.toString())

            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed) as SeekBar?
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed) as TextView?
            seekBarSpeed?.setOnSeekBarChangeListener(this)

            val percentSpeed = AppUtil.valueToPercentageInRange(
                glitchClonesModel!!.speedCurrent,
                glitchClonesModel!!.min, glitchClonesModel!!.max
            )
            seekBarSpeed?.setProgress(percentSpeed)
            txtPercentSpeed?.setText(percentSpeed.toString())
        }
    }

    /**
     * Returns touchCurrent unchanged; its only other effect is to set defaultTouchX to a sixth of
     * maxTouchX when maxTouchX still equals GlitchUtils.MAX_DEFAULT.
     */
    private fun getDefaultTouchCurrent(): Float {
        if (glitchClonesModel!!.maxTouchX == GlitchUtils.MAX_DEFAULT) {
            glitchClonesModel!!.defaultTouchX = glitchClonesModel!!.maxTouchX / 6
        }
        return glitchClonesModel!!.touchCurrent
    }

    /**
     * Starts at 0, so the first initDefault call sees a changed width whenever the video width is
     * non-zero.
     */
    private var oldWidthView = 0
    /**
     * Does its work only when the video width differs from the one last seen, so repeated calls
     * from onDraw cost nothing while the size stays the same. When called from drawing, the touch
     * range is rescaled to the new width. After that, speed and touch are read back from any seek
     * bars that exist.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val currentWidthView = Video.widthHeightVideo.width
        if (currentWidthView != oldWidthView) {
            oldWidthView = currentWidthView
            if (glitchClonesModel == null) {
                glitchClonesModel = GlitchClonesModel();
                fillDataDefault(oldWidthView)
            }

            if (isFromDraw) {
                fillDataDefault(oldWidthView)
            }
            //Speed
            if (null != seekBarSpeed) {
                glitchClonesModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchClonesModel!!.min, glitchClonesModel!!.max, true
                )
            }
            if (null != seekBarAdjust) {
                // Progress 0 is mapped straight to minTouchX rather than going through the
                // percentage conversion.
                if (seekBarAdjust!!.progress == 0) {
                    glitchClonesModel!!.touchCurrent = glitchClonesModel!!.minTouchX;
                } else {
                    glitchClonesModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                        seekBarAdjust!!.progress,
                        glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX, false
                    )
                }
            }
        }
    }

    /**
     * Sets the touch range to the width and the default to a sixth of it, then scales touchCurrent
     * by the same ratio so it keeps its place. Example: width 1200 gives default 200; with an old
     * default of 100, a touch of 150 becomes 300.
     */
    private fun fillDataDefault(currentWidthView: Int) {
        if (glitchClonesModel != null) {
            val defaultTouchXOld = glitchClonesModel!!.defaultTouchX
            //TouchX
            glitchClonesModel!!.maxTouchX = currentWidthView.toFloat()
            glitchClonesModel!!.defaultTouchX = currentWidthView.toFloat() / 6
            glitchClonesModel!!.touchCurrent =
                glitchClonesModel!!.touchCurrent * glitchClonesModel!!.defaultTouchX / defaultTouchXOld
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchClonesModel)
    }

    /**
     * Builds a separate item instance, reusing the given saved data when there is any. For a fresh
     * add (not a cache reload), it replaces the last effect and marks the new one as the preview
     * key. The timeline callback stores the frame range the user picks; the completion callback
     * plays the preview for fresh adds and then reports success.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemGlitchClonesFilter(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = it
        }

        item.init()
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndexFrame, endIndexFrame ->
            item.itemEffectData.startIndexFrame = startIndexFrame!!
            item.itemEffectData.endIndexFrame = endIndexFrame!!
            controllerVideoEffects.updateIndexFrameForItem(item);
        }, {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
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
        // Rescales the touch values if the video width changed since the last call.
        initDefault(true)
        if (glitchClonesModel != null) {
            // Clears paint state left over from earlier drawing before the bitmap is drawn with
            // it.
            paint.reset()
            // Length in frames of one clone cycle; a higher speed makes it shorter
            val count = (glitchClonesModel!!.max - glitchClonesModel!!.speedCurrent +
                    glitchClonesModel!!.defaultMinSpeed).toInt()
            // Integer division picks which cycle the frame falls in. Example: max 10, speed 7,
            // defaultMinSpeed 1 gives count 4; with start 20 and frame 31, cloneIndex is 2 and the
            // cycle runs from frame 28 to 32.
            val cloneIndex =
                (indexFrame - itemEffectData.startIndexFrame) / count;
            var startFrameClone = itemEffectData.startIndexFrame + cloneIndex * count;
            var endFrameClone = startFrameClone + count
            val indexFrameScan = indexFrame;

            // Requests a value between 0 and the cycle length for the current frame within this
            // cycle's frame range, using linear easing.
            val y = (BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrameScan,
                startFrameClone,
                endFrameClone,
                0f,
                (endFrameClone - startFrameClone).toFloat(),
                easingInterpolator
            )).toInt()


            // Maps that value from the range 0..count onto the range 0.16..11.7, which becomes the
            // filter's third touch argument.
            val x = (BaseCalculatorAnimation.getValue(
                y, 0, count,
                0.16f, 11.7f, easingInterpolator
            ))

            filter?.setTouch(
                glitchClonesModel!!.touchCurrent,
                0f, x
            )

            // The source bitmap is rendered through the clones filter off screen, and the result
            // is drawn at the origin of canvasDraw.
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            gpuImage?.requestRender()
            canvasDraw.drawBitmap(
                gpuImage!!.bitmapWithFilterApplied,
                0f, 0f, paint
            )
        }
    }

    /**
     * Puts both controls and the model back to their defaults, keeping seek bar, label and model
     * in step, then replays the preview.
     */
    override fun onReset() {
        super.onReset()
        if (glitchClonesModel != null) {
            val percentTouch = AppUtil.valueToPercentageInRange(
                glitchClonesModel!!.defaultTouchX,
                glitchClonesModel!!.minTouchX,
                glitchClonesModel!!.maxTouchX
            )
            txtPercentAdjust?.setText(percentTouch.toString())
            seekBarAdjust?.setProgress(percentTouch)

            glitchClonesModel!!.touchCurrent = glitchClonesModel!!.defaultTouchX
            val percentSpeed = AppUtil.valueToPercentageInRange(
                glitchClonesModel!!.defaultSpeed,
                glitchClonesModel!!.min, glitchClonesModel!!.max
            )
            txtPercentSpeed?.setText(percentSpeed.toString())
            seekBarSpeed?.setProgress(percentSpeed)
            glitchClonesModel!!.speedCurrent = glitchClonesModel!!.defaultSpeed
            playPreview(this@ItemGlitchClonesFilter)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignores changes that are not from the user, so the setProgress calls in init and onReset
        // do not overwrite model values.
        if (glitchClonesModel != null && fromUser) {
            if (seekBar == seekBarAdjust) {
                if (progress == 0) {
                    glitchClonesModel!!.touchCurrent = glitchClonesModel!!.minTouchX;
                } else {
                    glitchClonesModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX, false
                    )
                }
                txtPercentAdjust?.setText(progress.toString())
            } else if (seekBar == seekBarSpeed) {
                glitchClonesModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    glitchClonesModel!!.min, glitchClonesModel!!.max, false
                )
                txtPercentSpeed?.setText(progress.toString())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview plays once, when a drag ends, rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemGlitchClonesFilter)
    }

    /**
     * Frees the GPU image and filter after the base cleanup; onDraw must not run on this item
     * afterwards.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
