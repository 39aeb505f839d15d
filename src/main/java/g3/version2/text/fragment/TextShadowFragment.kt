/*
 * Lets the user edit the shadow of a text sticker with a horizontal color list and three seek bars
 * for blur radius, x offset and y offset. The host activity must be handed in through init before
 * the view is created. onViewCreated binds the views, attaches the listeners and then calls
 * fillData to show the controller's current values. Each user change pauses the preview, writes
 * into the activity's text-sticker controller or its item data, and asks the activity to redraw.
 * Seek bar positions and stored values are converted both ways with AppUtil's range helpers, and
 * all three bars use the blur-radius bounds.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.ColorAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

import zensaria.util.ExtraUtils

class TextShadowFragment : Fragment() {

    /**
     * Set only through init. Every handler reads it, and while it is null onViewCreated skips all
     * wiring.
     */
    private var mainEditorActivity: MainEditorActivity? = null
    private var colorShadowAdapter :ColorAdapter? = null
    private var recyclerViewListColorShadowTextSticker: RecyclerView? = null
    private var seekBarDxShadowTextSticker: SeekBar? = null
    private var seekBarDYShadowTextSticker: SeekBar? = null
    private var seekBarRadiusShadowTextSticker: SeekBar? = null
    private var txtProgressSeekbar: TextView? = null

    /**
     * Pushes the controller's stored shadow state into the widgets. It needs the adapter and seek
     * bars already bound, so it runs last in onViewCreated. Its progress assignments fire the
     * listeners with fromUser false, and those return early, so nothing is written back.
     */
    private fun fillData(){
        // fill selected color position
        val indexColor = mainEditorActivity!!.customViewMain.controllerTextSticker.indexColorShadow
        colorShadowAdapter?.setIndexSelected1(indexColor,false)
        // Scrolling to the same index keeps the selected swatch visible in the horizontal list.
        recyclerViewListColorShadowTextSticker?.scrollToPosition(indexColor)

        // fill shadow radius
        var progress = AppUtil.valueToPercentageInRange(
            mainEditorActivity!!.customViewMain.controllerTextSticker.radiusShadow,
            ItemSticker.MIN_BLUR_RADIUS,
            ItemSticker.MAX_BLUR_RADIUS
        )
        seekBarRadiusShadowTextSticker?.progress = progress

        // fill shadow dx
        progress = AppUtil.valueToPercentageInRange(
            mainEditorActivity!!.customViewMain.controllerTextSticker.deviationXShadow,
            ItemSticker.MIN_BLUR_RADIUS,
            ItemSticker.MAX_BLUR_RADIUS
        )
        seekBarDxShadowTextSticker?.progress = progress

        // fill shadow dy
        progress = AppUtil.valueToPercentageInRange(
            mainEditorActivity!!.customViewMain.controllerTextSticker.deviationYShadow,
            ItemSticker.MIN_BLUR_RADIUS,
            ItemSticker.MAX_BLUR_RADIUS
        )

        Log.d(tag, "seekBarDYShadowTextSticker" +
                " A value = ${mainEditorActivity!!.customViewMain.controllerTextSticker.deviationYShadow} progress = $progress")

        seekBarDYShadowTextSticker?.progress = progress
    }

    private fun isPropertyNull(): Boolean {
        return mainEditorActivity == null
    }

    /**
     * Must be called before the fragment's view is created, otherwise onViewCreated returns early
     * and the panel stays unwired.
     */
    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return layoutInflater.inflate(R.layout.layout_text_shadow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the activity no adapter or listener can be built, so the inflated layout is left
        // without handlers.
        if (isPropertyNull()) return

        recyclerViewListColorShadowTextSticker = view.findViewById(R.id.recyclerViewListColorShadowTextSticker)
        seekBarDxShadowTextSticker = view.findViewById(R.id.seekBarDxShadowTextSticker)
        seekBarDYShadowTextSticker = view.findViewById(R.id.seekBarDyShadowTextSticker)
        seekBarRadiusShadowTextSticker = view.findViewById(R.id.seekBarRadiusShadowTextSticker)
        txtProgressSeekbar = view.findViewById(R.id.txtProgressSeekbar)
        // 26 dp converted to pixels serves as both width and height of each color swatch.
        val size = ExtraUtils.convertDpToPixel(26f, mainEditorActivity).toInt()

        // shadow color list
        colorShadowAdapter = ColorAdapter(
            mainEditorActivity!!,
            size,
            size
        )
        colorShadowAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {


                if (mainEditorActivity != null)
                    mainEditorActivity!!.pausePreview(
                        null,
                        "TextShadowFragment Item color click"
                    )
                // The position indexes AppUtil.listColor and gets a '#' prefix for parseColor,
                // which throws IllegalArgumentException if the entry is not a valid color string.
                val colorShadow: Int = Color.parseColor(
                    "#" + AppUtil.listColor[position]
                )
                if (mainEditorActivity != null) {
                    if (mainEditorActivity!!.customViewMain != null) {
                        val controllerTextSticker =
                            mainEditorActivity!!.customViewMain.controllerTextSticker
                        // The position is passed along with the color, and fillData later restores
                        // the selection from indexColorShadow.
                        controllerTextSticker?.setColorShadow(colorShadow, position)
                    }
                }
                mainEditorActivity?.refreshDraw()
            }
        })
        recyclerViewListColorShadowTextSticker?.adapter = colorShadowAdapter
        recyclerViewListColorShadowTextSticker
            ?.setLayoutManager(
                LinearLayoutManager(
                    mainEditorActivity,
                    RecyclerView.HORIZONTAL,
                    false
                )
            )



        seekBarRadiusShadowTextSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Updates made in code, such as those from fillData, arrive with fromUser false
                // and must not be written back or cause a redraw.
                if (!fromUser) {
                    return
                }
                val value = AppUtil.percentageToValueInRange(
                    progress,
                    ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS, false)
                // The radius goes through the controller's putRadiusShadow, whereas dx and dy
                // below are written straight into the item data.
                mainEditorActivity?.customViewMain?.controllerTextSticker?.putRadiusShadow(value)
                mainEditorActivity?.refreshDraw()
                // The label shows the raw seek bar position, not the converted radius.
                txtProgressSeekbar?.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Pausing when a drag starts means the preview is halted before any shadow value
                // changes.
                mainEditorActivity?.pausePreview(null, "TextShadowFragment onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })


        seekBarDxShadowTextSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    return
                }
                val value: Float = AppUtil.percentageToValueInRange(
                    progress, ItemSticker.MIN_BLUR_RADIUS,
                    ItemSticker.MAX_BLUR_RADIUS, false
                )
                // The data field is set first, then initForText runs on the same sticker, then the
                // activity redraws. Each step is skipped if any link in the chain is null.
                mainEditorActivity?.customViewMain?.controllerTextSticker
                    ?.itemSticker?.itemStickerData?.deviationXShadow = value
                mainEditorActivity?.customViewMain?.controllerTextSticker?.itemSticker?.initForText()
                mainEditorActivity?.refreshDraw()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mainEditorActivity?.pausePreview(null, "TextShadowFragment onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        seekBarDYShadowTextSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    return
                }
                val value: Float = AppUtil.percentageToValueInRange(
                    progress,
                    ItemSticker.MIN_BLUR_RADIUS,
                    ItemSticker.MAX_BLUR_RADIUS,
                    false
                )

                Log.d(tag, "seekBarDYShadowTextSticker" +
                        " value = $value progress = $progress")

                // Same order as dx: store the value, call initForText, redraw.
                mainEditorActivity?.customViewMain?.controllerTextSticker
                    ?.itemSticker
                    ?.itemStickerData
                    ?.deviationYShadow = value
                mainEditorActivity?.customViewMain?.controllerTextSticker?.itemSticker?.initForText()
                mainEditorActivity?.refreshDraw()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mainEditorActivity?.pausePreview(null, "TextShadowFragment onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        fillData()
    }
}
