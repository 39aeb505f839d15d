/*
 * Draws a ripple distortion on video frames for an editor effect item: a 10x10 mesh over the frame
 * is displaced in a ring around the centre, and the bitmap is redrawn through that mesh. init
 * restores a saved PartyRipplesEffectModel from the item's JSON and wires two seek bars that edit
 * its show and range values, which makeJsonObjectDataOfItem serialises back. For a frame inside
 * the item's range, onDraw finds which animation step the frame is and evaluates two straight
 * paths for the ring radius and amplitude. showRipple then rebuilds the grid and warp moves the
 * vertices near the ring. The vertex arrays and rippleRadius are shared state rewritten on every
 * drawn frame.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyRipplesEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Acts as both the effect item and the listener for its own two seek bars, so one instance owns
 * the model, the adjust view and the mesh buffers.
 */
class ItemRipplesEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    /**
     * onDraw divides the radius path's end by this, and showRipple multiplies the path value back
     * by it, so the two cancel out.
     */
    private val rippleSpeed = 15.0f


    /**
     * View references stay null until init inflates the adjust layout; every use here is
     * null-safe.
     */
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null

    var easingInterpolator: EasingInterpolator? = null
    /**
     * Replaced by the parsed copy in init when the item carries saved JSON; otherwise the model's
     * own defaults apply.
     */
    private var partyRipplesEffectModel = PartyRipplesEffectModel()
    /**
     * Scratch lists cleared and refilled on each drawn frame, so they hold only the last frame's
     * data.
     */
    private var mArrFrame = ArrayList<Int>()
    private var mArrFinalHasEffect = ArrayList<ObjEffect>()

    /**
     * Must run before the item is drawn or shown, since it sets the model, the easing and the seek
     * bar references that other methods read.
     */
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_ripples)
        itemEffectData.typeDefineEffect = TypePartyEffect.RIPPLES.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        // An empty JSON string means a fresh item, so the default model is kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObject: String = itemEffectData.jsonObjectDataOfItem
            partyRipplesEffectModel =
                ManagerData.buildGson().fromJson(jsonObject, PartyRipplesEffectModel::class.java)
        }
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Seek bars work in percent, so the stored showCurrent is mapped into its minShow..maxShow
        // span to place the thumb.
        val percentValue = AppUtil.valueToPercentageInRange(
            valueCurrent = partyRipplesEffectModel.showCurrent,
            start = partyRipplesEffectModel.minShow,
            end = partyRipplesEffectModel.maxShow
        )
        seekBarSpeed?.progress = percentValue
        txtPercentSpeed?.text = "$percentValue"


        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        seekBarRange?.setOnSeekBarChangeListener(this)
        val percentValueRange = AppUtil.valueToPercentageInRange(
            valueCurrent = partyRipplesEffectModel.rangeCurrent,
            start = partyRipplesEffectModel.minRange,
            end = partyRipplesEffectModel.maxRange
        )
        seekBarRange?.progress = percentValueRange
        txtPercentRange?.text = "$percentValueRange"


    }


    /**
     * Serialises the current model so init can restore the same speed and range on reload.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyRipplesEffectModel)
    }

    /**
     * Builds a fresh instance rather than reusing this one, copies in the given data if any, runs
     * init, and registers it with both the effect controller and the timeline.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit
    ) {
        val customViewInTimeRange =
            ItemRipplesEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            customViewInTimeRange.itemEffectData = itemEffectData
        }
        customViewInTimeRange.init()
        // Only for a newly added item, not one reloaded from cache, is the last item effect
        // removed and the new key made the preview key; playPreview below is gated on the same
        // flag.
        if (!customViewInTimeRange.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                customViewInTimeRange.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(customViewInTimeRange)
        // When the timeline view's frame span changes, the new start and end are written into the
        // data and the controller is told, so onDraw uses the new range.
        managerCustomViewItemInTimeLine.addItemEffect(customViewInTimeRange, onCallBackForIndexFrameStartAndEndChange = { startFrame, endFrame ->
            customViewInTimeRange.itemEffectData.startIndexFrame = startFrame
            customViewInTimeRange.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(customViewInTimeRange)
        }, onAddSuccess = {
            if (!customViewInTimeRange.itemEffectData.isReloadFromCache) {
                playPreview(customViewInTimeRange)
            }
            onAddSuccess.invoke()
        })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        // Any exception inside is caught and dropped, so a failing frame gets no ripple.
        try {
            val startFrame = itemEffectData.startIndexFrame
            val endFrame = itemEffectData.endIndexFrame
            if (indexFrame in startFrame..endFrame) {
                // Number of frames the ripple lasts, counted from startIndexFrame; e.g.
                // showCurrent 20 plus defaultMinShow 5 gives 25 frames.
                val step = (partyRipplesEffectModel.showCurrent + partyRipplesEffectModel.defaultMinShow).toInt()
                val realRange = partyRipplesEffectModel.rangeCurrent

                val numberhide = partyRipplesEffectModel.defaultHide
                mArrFrame.clear()

                // Lists every frame of the item, inclusive at both ends, for splitArray.
                for (index in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame)  //Index after adding customView
                {
                    mArrFrame.add(index)
                }

                mArrFinalHasEffect.clear()
                // Each kept entry pairs a frame index with its offset from the start, from 0 up to
                // step - 1.
                mArrFinalHasEffect.addAll(splitArray(mArrFrame, step, numberhide))
                val size = mArrFinalHasEffect.size - 1
                for (index in 0..size) {
                    val item = mArrFinalHasEffect[index]
                    // At most one entry matches, and the method returns after drawing it; frames
                    // past the first step frames draw nothing here.
                    if (indexFrame == item.position) {
                        // Both use the bitmap's diagonal, so the ring can grow until it reaches
                        // the corners from the centre.
                        val widthx = getLength(resource.width.toFloat(), resource.height.toFloat())
                        val widthy = getLength(resource.width.toFloat(), resource.height.toFloat())

                        val myPathAnimationMax = Path()
                        myPathAnimationMax.moveTo(0f, 0f)
                        // Because showRipple multiplies the path value by rippleSpeed, the path's
                        // end x maps to a radius of (diagonal + range) / 2; e.g. 1080x1920 has
                        // diagonal 2202, so with range 100 the end x is about 76.7 and the radius
                        // about 1151.
                        myPathAnimationMax.lineTo(
                            (widthx.toInt() + realRange) / rippleSpeed / 2f,
                            (widthy.toInt() + realRange) / rippleSpeed / 2f
                        )
                        myPathAnimationMax.close()
                        // item.step is passed as the position in the 0..step span; only the x of
                        // the returned point is used, as the radius before scaling.
                        val pointMax = g3.version2.photos.transform.BaseCalculatorAnimation.Companion.getValue(
                            item.step,
                            0,
                            step,
                            myPathAnimationMax,
                            easingInterpolator
                        )

                        val myPathAnimationWidth = Path()
                        myPathAnimationWidth.moveTo(0f, 0f)
                        // This second path drives the displacement amplitude, running from 0 to 12
                        // at its end.
                        myPathAnimationWidth.lineTo(12f, 12f)
                        myPathAnimationWidth.close()
                        val pointRangeWidth = g3.version2.photos.transform.BaseCalculatorAnimation.Companion.getValue(
                            item.step,
                            0,
                            step,
                            myPathAnimationWidth,
                            easingInterpolator
                        )
                        // The ripple is centred on the bitmap, and the range value serves as the
                        // band half-width around the ring.
                        showRipple(
                            resource,
                            resource.width / 2f,
                            resource.height / 2f,
                            pointMax.x,
                            pointRangeWidth.x,
                            realRange
                        )
                        // Redraws the source through the displaced mesh into the temporary bitmap,
                        // which is then copied onto canvasDraw at the origin.
                        canvasTmp?.drawBitmapMesh(
                            resource,
                            MESH_WIDTH,
                            MESH_HEIGHT,
                            targetVerts,
                            0,
                            null,
                            0,
                            paintTmp
                        )
                        val cacheDraw = bitmapTmp
                        cacheDraw?.let { canvasDraw.drawBitmap(it, 0f, 0f, null) }
                        return
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Reacts only to user drags, so progress set by init and onReset does not touch the model; the
     * label shows the raw percent while the model stores the mapped value.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (isUser) {
            if (seekBar == seekBarSpeed) {
                partyRipplesEffectModel.showCurrent = AppUtil.percentageToValueInRange(
                    percentage = progressParam,
                    start = partyRipplesEffectModel.minShow,
                    end = partyRipplesEffectModel.maxShow,
                    true
                )
                txtPercentSpeed?.text = "$progressParam"
            } else if (seekBar == seekBarRange) {
                partyRipplesEffectModel.rangeCurrent = AppUtil.percentageToValueInRange(
                    percentage = progressParam,
                    start = partyRipplesEffectModel.minRange,
                    end = partyRipplesEffectModel.maxRange,
                    true
                )
                txtPercentRange?.text = "$progressParam"
            }

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Preview is replayed once the drag ends rather than on each progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemRipplesEffect)
    }

    /**
     * Restores both defaults, moves the thumbs and labels to match, then replays the preview.
     */
    override fun onReset() {
        super.onReset()
        partyRipplesEffectModel.showCurrent = partyRipplesEffectModel.defaultShow
        var percentValue = AppUtil.valueToPercentageInRange(
            valueCurrent = partyRipplesEffectModel.showCurrent,
            start = partyRipplesEffectModel.minShow,
            end = partyRipplesEffectModel.maxShow
        )
        seekBarSpeed?.progress = percentValue
        txtPercentSpeed?.text = "$percentValue"
        partyRipplesEffectModel.rangeCurrent = partyRipplesEffectModel.defaultRange
        percentValue = AppUtil.valueToPercentageInRange(
            valueCurrent = partyRipplesEffectModel.rangeCurrent,
            start = partyRipplesEffectModel.minRange,
            end = partyRipplesEffectModel.maxRange
        )
        seekBarRange?.progress = percentValue
        txtPercentRange?.text = "$percentValue"
        playPreview(this@ItemRipplesEffect)
    }

    /**
     * Fills both vertex arrays with a regular grid spanning the bitmap, row by row as x,y pairs;
     * e.g. width 1080, column 5 gives x 540. Resetting targetVerts here clears the previous
     * frame's warp.
     */
    private fun initData(bitmap: Bitmap) {
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        var index = 0
        for (y in 0..MESH_HEIGHT) {
            val locationY = bitmapHeight * y / MESH_HEIGHT
            for (x in 0..MESH_WIDTH) {
                val locationX = bitmapWidth * x / MESH_WIDTH
                targetVerts[index * 2] = locationX
                staticVerts[index * 2] = locationX
                targetVerts[index * 2 + 1] = locationY
                staticVerts[index * 2 + 1] = locationY
                index += 1
            }
        }
    }

    /**
     * Returns entries for the first sizeShow frames with steps 0 to sizeShow - 1; a shorter list
     * yields one entry per frame. sizeShow 0 still yields one entry for the first frame, and a
     * negative value yields none.
     */
    private fun splitArray(
        listFrame: ArrayList<Int>,
        sizeShow: Int,
        sizeHide: Int
    ): ArrayList<ObjEffect> {
        val frames = listFrame
        var newPosition = 0
        val port = ArrayList<ObjEffect>()
        var canShow = true
        // Only the first sizeShow frames get a step; later frames are skipped
        for (i in 0 until frames.size) {
            if (newPosition <= sizeShow && canShow) {
                val oc = ObjEffect(frames[i], newPosition)
                port.add(oc)
                newPosition += 1
                if (newPosition == sizeShow) {
                    canShow = false
                }
            }
        }
        return port
    }

    /**
     * Vertices whose distance from the centre lies strictly between rippleRadius - ripple_width
     * and rippleRadius + ripple_width are displaced; all others are copied from staticVerts.
     * rippleRadius must be set before the call.
     */
    private fun warp(
        center_x: Float,
        center_y: Float,
        ripple_value: Float,
        ripple_width: Float
    ) {
        // Create waving effect, every vertex on the Bitmap

        var i = 0
        val len = VERTS_COUNT * 2
        while (i < len) {
            val x = staticVerts[i + 0]
            val y = staticVerts[i + 1]
            val length = getLength(x - center_x, y - center_y)
            // This is used to calculate ripple radius, thus achieve the ripple effect
            if (length > rippleRadius - ripple_width && length < rippleRadius + ripple_width) {
                val pointF = getRipplePoint(center_x, center_y, x, y, ripple_value, ripple_width)
                targetVerts[i + 0] = pointF.x
                targetVerts[i + 1] = pointF.y
            } else {
                targetVerts[i + 0] = staticVerts[i + 0]
                targetVerts[i + 1] = staticVerts[i + 1]
            }
            i += 2
        }
    }

    /**
     * position is the absolute frame index, step its offset from the effect's first frame.
     */
    class ObjEffect(var position: Int, var step: Int)

    private fun getLength(x: Float, y: Float): Float {
        return sqrt(x * x + y * y)
    }

    /**
     * Params for water ripple
     */
    private val MESH_WIDTH = 10
    private val MESH_HEIGHT = 10
    /**
     * 11 x 11 gives 121 vertices, so each array holds 242 floats, the size drawBitmapMesh needs
     * for a 10 x 10 mesh.
     */
    private val VERTS_COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1)
    private val staticVerts = FloatArray(VERTS_COUNT * 2)
    private val targetVerts = FloatArray(VERTS_COUNT * 2)
    /**
     * Set by showRipple before warp reads it.
     */
    private var rippleRadius = 0.0f
    /**
     * Moves a vertex along the line from the centre by ripple_value * cos((length - rippleRadius)
     * / ripple_width): full amplitude on the ring, about 0.54 of it at the band edges. E.g.
     * ripple_value 12, width 100 and a vertex 50 past the radius moves 12 * cos(0.5), about 10.5.
     */
    private fun getRipplePoint(
        center_x: Float,
        center_y: Float,
        x: Float,
        y: Float,
        ripple_value: Float,
        ripple_width: Float
    ): PointF {
        val length_x = x - center_x
        val length_y = y - center_y
        val length = getLength(length_x, length_y)
        // A vertex at the centre is returned as is, which also keeps the angle from a zero-by-zero
        // division.
        if (length == 0f) return PointF(x, y)
        // The angle is folded into 0..π/2 and the signs come from the vertex's side of the centre
        // below; when length_x is 0 the quotient is infinite and atan gives π/2, a purely vertical
        // offset.
        val angle_anim = atan(abs(length_y / length_x))
            
        val rotate_length = ripple_value * cos(
            ((length - rippleRadius) / ripple_width).toDouble()
        ).toFloat()
        val offset_x = rotate_length * cos(angle_anim.toDouble()).toFloat()
        val offset_y = rotate_length * sin(angle_anim.toDouble()).toFloat()
        val out_x: Float
        val out_y: Float
        // Vertices in the outer half of the band are pushed away from the centre, those on the
        // ring or inside it pulled toward it, giving crest and trough.
        if (length < rippleRadius + ripple_width && length > rippleRadius) {
            out_x = if (x > center_x) x + offset_x else x - offset_x
            out_y = if (y > center_y) y + offset_y else y - offset_y
        } else {
            out_x = if (x > center_x) x - offset_x else x + offset_x
            out_y = if (y > center_y) y - offset_y else y + offset_y
        }
        return PointF(out_x, out_y)
    }

    /**
     * Resets the grid for this bitmap, sets rippleRadius to aLong * rippleSpeed and warps; the
     * caller then draws targetVerts.
     */
    fun showRipple(bitmap: Bitmap, originX: Float, originY: Float, aLong: Float, offsetValue: Float, rippleWidth: Float) {
        initData(bitmap)

        rippleRadius = aLong * rippleSpeed
        warp(originX, originY, offsetValue, rippleWidth)

    }
}
