/*
 * Lets the user edit the outline of the current text sticker with a horizontal color list and one
 * width seek bar. init must supply the host activity before the view is created. onViewCreated
 * then binds the views, attaches the listeners and calls fillData. Changes are written into the
 * current sticker's textStroke data, followed by initForText and a redraw. Width and seek bar
 * position are converted with AppUtil's range helpers over MIN_STROKE to MAX_STROKE.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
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

class TextStrokeFragment : Fragment() {

    private var mainEditorActivity: MainEditorActivity? = null
    private var recyclerViewListColor: RecyclerView? = null
    private var colorAdapter: ColorAdapter? = null
    private var seekBar: SeekBar? = null
    private var txtProgressSeekbar: TextView? = null

    /**
     * Does nothing when no sticker is current. Setting progress here fires the listener with
     * fromUser false, which still refreshes the label.
     */
    private fun fillData(){
        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let {

            seekBar?.progress = AppUtil.valueToPercentageInRange(it.itemStickerData.textStroke.width,
                ItemSticker.MIN_STROKE,ItemSticker.MAX_STROKE)


            // fill index color
            if(it.itemStickerData.textStroke.indexPositionInAdapter != -1){
                // An indexPositionInAdapter of -1 means no swatch was recorded, so in that case
                // the adapter's selection is left untouched.
                colorAdapter?.setIndexSelected1(it.itemStickerData.textStroke.indexPositionInAdapter,false)
            }
        }
    }

    private fun isPropertyNull(): Boolean {
        return mainEditorActivity == null
    }

    /**
     * Must run before the view is created, otherwise onViewCreated returns early.
     */
    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.layout_text_stroke, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isPropertyNull()) return

        recyclerViewListColor = view.findViewById(R.id.recyclerViewListColor)
        seekBar = view.findViewById(R.id.seekBar)
        txtProgressSeekbar = view.findViewById(R.id.txtProgressSeekbar)

        val size = ExtraUtils.convertDpToPixel(26f, mainEditorActivity).toInt()

        // create Color Adapter
        colorAdapter = ColorAdapter(
            mainEditorActivity!!,
            size, size
        )
        colorAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                mainEditorActivity?.pausePreview(null,"TextStrokeFragment ItemColor Click")
                val strokeColor: Int = Color.parseColor(
                    "#" + AppUtil.listColor[position]
                )

                // With no current sticker the color is still parsed, but nothing is stored and no
                // redraw happens, and the preview stays paused.
                val itemSticker = mainEditorActivity!!.customViewMain.controllerTextSticker
                    .itemStickerCurrent
                itemSticker?.let {
                    it.itemStickerData.textStroke.setColor(strokeColor)
                    it.initForText()
                    mainEditorActivity?.refreshDraw()
                }
            }
        })

        recyclerViewListColor?.adapter = colorAdapter
        recyclerViewListColor?.layoutManager = LinearLayoutManager(mainEditorActivity,
                LinearLayoutManager.HORIZONTAL, false)

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Returns before touching the label when no sticker is current, so the label keeps
                // its previous text.
                val itemSticker = mainEditorActivity!!.customViewMain.controllerTextSticker
                    .itemStickerCurrent ?: return

                // Only user drags change the width. The label below also updates for changes made
                // in code, so it shows the stored value when the panel opens.
                if (fromUser) {
                    val valueFrag = AppUtil.percentageToValueInRange(
                        seekBar!!.progress, ItemSticker.MIN_STROKE,
                        ItemSticker.MAX_STROKE, false)
                    itemSticker.itemStickerData.textStroke.width = valueFrag
                    itemSticker.initForText()
                    mainEditorActivity?.refreshDraw()
                }


                // The label is derived back from the stored width rather than from progress, so it
                // reflects the width the sticker actually holds.
                txtProgressSeekbar?.text =
                    AppUtil.valueToPercentageInRange(
                        itemSticker.itemStickerData.textStroke.width,
                        ItemSticker.MIN_STROKE, ItemSticker.MAX_STROKE
                    ).toString()
            }
            // Pauses the preview before the width starts changing.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mainEditorActivity?.pausePreview(
                    null, "TextStrokeFragment onStartTrackingTouch"
                )
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        fillData()
    }
}
