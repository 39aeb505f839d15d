/*
 * Draws a thin blurred horizontal line of a chosen color that sweeps down the frame over the
 * effect's frame range, and shows a blurred copy of the frame above that line. All settings live
 * in one model object. init restores the model from the item's saved JSON and builds the adjust
 * panel whose seek bars edit it, and makeJsonObjectDataOfItem writes it back. onDraw reads the
 * model on every frame. newItem creates a fresh instance, calls its init before registering it
 * with the effects controller and the timeline, and can start a preview once the timeline reports
 * success.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyBlueLineBlurEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils

class ItemBlueLineBlurEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    /**
     * Set to a linear ease in init and passed to the position calculation in onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    private var seekBarColor: CustomSeekBar? = null
    /**
     * Shared by the seek bar listeners, which write it, and by onDraw and
     * makeJsonObjectDataOfItem, which read it.
     */
    private var partyBlueLineBlurEffectModel: PartyBlueLineBlurEffectModel =
        PartyBlueLineBlurEffectModel()

    public override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_blue_line)
        itemEffectData.typeDefineEffect = TypePartyEffect.BLUE_LINE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        MyLog.d(TAG, "init")

        // With no saved JSON the model keeps its defaults; otherwise the saved strength and color
        // replace them.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val gson = ManagerData.buildGson()
            partyBlueLineBlurEffectModel = gson.fromJson(
                itemEffectData.jsonObjectDataOfItem,
                PartyBlueLineBlurEffectModel::class.java
            )
        }

        MyLog.d("loadProjectNextEffect", "ItemBlueLineBlurEffect itemEffectData.jsonObjectDataOfItem = " + itemEffectData.jsonObjectDataOfItem)

        MyLog.d(TAG, "init 2")
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_blue_line, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)
        MyLog.d(TAG, "init 3")
        // The stored blur amount is turned into a MIN to MAX percentage so the slider and label
        // open at the restored value.
        val progressDefault = AppUtil.valueToPercentageInRange(
            partyBlueLineBlurEffectModel.blurCurrent,
            partyBlueLineBlurEffectModel.MIN,
            partyBlueLineBlurEffectModel.MAX
        )

        seekBar?.progress = progressDefault
        txtPercent?.text = "" + progressDefault
        MyLog.d(TAG, "init 4")
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                // A color change goes straight into the model and asks for a redraw, without
                // replaying the preview.
                partyBlueLineBlurEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
            }

        })
    }

    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(partyBlueLineBlurEffectModel)
    }

    public override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemBlueLineBlurEffect(mainEditorActivity, controllerVideoEffects)
        // A null argument leaves the new instance with its own default data.
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()

        // The new item's own data is logged, so a null itemEffectData is handled as well.
        MyLog.d("loadProjectNextEffect", "ItemBlueLineBlurEffect itemEffectData!!.startIndexFrame = " + item.itemEffectData.startIndexFrame)
        MyLog.d("loadProjectNextEffect", "ItemBlueLineBlurEffect itemEffectData!!.endIndexFrame = " + item.itemEffectData.endIndexFrame)
        MyLog.d("loadProjectNextEffect", "ItemBlueLineBlurEffect itemEffectData.jsonObjectDataOfItem = " + item.itemEffectData.jsonObjectDataOfItem)

        // Items rebuilt from cache skip removing the last effect and becoming the preview key,
        // which only user-added items do.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            if (managerEffects != null) {
                managerEffects.keyEffectPreview = item.itemEffectData.keyInHasMap
            }
        }
        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { start, end ->
                item.itemEffectData.startIndexFrame = start
                item.itemEffectData.endIndexFrame = end

                MyLog.d("loadProjectNextEffect", "ItemBlueLineBlurEffect addItemEffect  startIndexFrame = "+start)
                MyLog.d("loadProjectNextEffect", "ItemBlueLineBlurEffect addItemEffect endIndexFrame = "+end)

                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                // onAddSuccess runs whether or not a preview plays.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess.invoke()
            }
        )
    }

    public override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        MyLog.d(TAG, "onDraw")
        // The paint comes from the caller and may carry earlier settings, so it is reset before
        // use.
        paint.reset()
        // The scratch canvas is cleared each frame so no earlier blurred region remains under the
        // new one.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The line's height comes from the frame's position within startIndexFrame and totalFrame,
        // over a range from 0 to the canvas height.
        val y = BaseCalculatorAnimation.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame,
            0f,
            canvasDraw.height.toFloat(),
            easingInterpolator
        )
        // The line is drawn with the separate scratch paint in the model's color, one dp wide and
        // softened by a 4 px normal blur mask.
        paintTmp.setColor(partyBlueLineBlurEffectModel.color)
        paintTmp.strokeWidth = ExtraUtils.convertDpToPixel(1f, mainEditorActivity)
        paintTmp.maskFilter = BlurMaskFilter(4f, BlurMaskFilter.Blur.NORMAL)
        canvasDraw.drawLine(0f, y, canvasDraw.width.toFloat(), y, paintTmp)

        // Blurred copy of the frame is shown only above the moving line
        val blurImage = Toolkit.blur(
            resource,
            (partyBlueLineBlurEffectModel.defaultMinBlur + partyBlueLineBlurEffectModel.blurCurrent).toInt()
        )
        // Source and destination rectangles match, so blurred pixels keep their positions and only
        // rows from 0 down to y are copied; when y is 0 the rectangle is empty and nothing blurred
        // shows.
        val rectSrc = Rect(0, 0, canvasDraw.width, y.toInt())
        val rectDes = Rect(0, 0, canvasDraw.width, y.toInt())

        canvasTmp?.drawBitmap(blurImage, rectSrc, rectDes, AppUtil.paintDefault)
        // The scratch bitmap, holding only the blurred band, is layered over the frame; the !!
        // throws if the base class has not created it.
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, AppUtil.paintDefault)
    }

    /**
     * Only user drags update the model, so setting the progress in init does not write a rounded
     * value back into blurCurrent.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (isUser) {
            partyBlueLineBlurEffectModel.blurCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                partyBlueLineBlurEffectModel.MIN,
                partyBlueLineBlurEffectModel.MAX,
                false
            )
            txtPercent?.text = "" + progressParam
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once when the drag ends, not on every step of progress.
        playPreview(this)
    }

    companion object {
        private const val TAG = "ItemBlueLineBlurEffect"
    }
}
