/*
 * Paints a blurred closed curve onto each frame's drawing canvas as a timeline video effect, and a
 * seek bar sets the blur radius. newItem builds a fresh instance, runs init (which inflates the
 * adjust view and wires its seek bar back to this listener), then registers the instance with the
 * effect controller and the timeline view. The timeline view reports frame-range changes back to
 * the instance. Seek bar drags write the blur field that onDraw reads, and releasing the bar
 * replays the preview.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter

class ItemMosaicEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    var mGPUImagePixelationFilter=GPUImageGaussianBlurFilter()
    private var mGpuImage: GPUImage? = null
    var mGPUImageRGBFilter: GPUImageRGBFilter= GPUImageRGBFilter()

    /**
     * Sets the channel values on the shared RGB filter and renders resource through mGpuImage; the
     * result is null until init has created mGpuImage.
     */
    private fun setFilterToBitmap(resource: Bitmap, red: Float, blue: Float, green: Float): Bitmap? {
        mGPUImageRGBFilter.setRed(red)
        mGPUImageRGBFilter.setBlue(blue)
        mGPUImageRGBFilter.setGreen(green)
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImageRGBFilter)
        val myBitmap = mGpuImage?.bitmapWithFilterApplied
        return myBitmap
    }
    /**
     * init must run before the instance draws or reacts to the seek bar, because it creates
     * mGpuImage and seekBar.
     */
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_mosaic)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_white_out, null)
        seekBar = viewAdjust?.findViewById<SeekBar>(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)

        mGpuImage=GPUImage(mainEditorActivity)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Saved data, when given, replaces the default itemEffectData before init, so init's title
        // and isDraw values are written into the restored data.
        val basicMosaic = ItemMosaicEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            basicMosaic.itemEffectData = it
        }
        basicMosaic.init()
        // Only a new effect, not one reloaded from cache, replaces the last effect and becomes the
        // preview key; reloaded ones also skip the preview playback below.
        if(!basicMosaic.itemEffectData.isReloadFromCache){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview=basicMosaic.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(basicMosaic)
        managerCustomViewItemInTimeLine.addItemEffect(basicMosaic,
            { numIndexStart , numIndexEnd ->
                basicMosaic.itemEffectData.startIndexFrame = numIndexStart
                basicMosaic.itemEffectData.endIndexFrame = numIndexEnd

                // The controller is told only after both new indices are stored on the item.
                controllerVideoEffects.updateIndexFrameForItem(basicMosaic)
            },
            {
                if(!basicMosaic.itemEffectData.isReloadFromCache) playPreview(basicMosaic)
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
        // The paint is passed in from outside, so reset clears any mask filter left from earlier
        // draws and returns the style to fill.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // BlurMaskFilter needs a radius above zero, so progress 0 draws the shape with hard edges.
        if (blur > 0f) paint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)

        // Coordinates are fixed fractions of 400 in canvas units: top notch at (200, 80), bottom
        // tip at (200, 400), widest points at x about 14.3 and 385.7 at y 160, mirrored about x =
        // 200.
        val path = Path()
        path.moveTo(400 / 2f, 400 / 5f)
        path.cubicTo(5 * 400 / 14f, 0f, 0f, 400 / 15f, 400 / 28f, 2 * 400 / 5f)
        path.cubicTo(
            400 / 14f, 2 * 400 / 3f, 3 * 400 / 7f, 5 *
                    400 / 6f, 400 / 2f, 400f
        )
        path.cubicTo(
            4 * 400 / 7f, 5 * 400 / 6f, 13 *
                    400 / 14f, 2 * 400 / 3f, 27 * 400 / 28f, 2 * 400 / 5f
        )
        path.cubicTo(
            400f, 400 / 15f, 9 * 400 /
                    14f, 0f, 400 / 2f, 400 / 5f
        )
        canvasDraw.drawPath(path, paint)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress maps one to one to the blur radius, so progress 25 gives a radius of 25.
        blur = progress.toFloat()
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Starting at 1 means the blur branch in onDraw applies before the seek bar is moved.
     */
    var blur = 1f

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays only when the drag ends, not on every progress change.
        playPreview(this)
    }

    var easingInterpolator: EasingInterpolator? = null

    val bitmapRed: Bitmap? = null
    val bitmapGreen: Bitmap? = null
    val bitmapBlue: Bitmap? = null
    var imagePixelFilter: Bitmap? = null

    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
}
