/*
 * A panel for choosing the color of the selected text sticker and showing its alpha. The host
 * activity must be passed in through init before the view is created, or onViewCreated skips all
 * setup. fillData binds the views, wires a palette list and a continuous color bar, and restores
 * the sticker's stored palette index and alpha. Both color paths pause the preview, push the color
 * to the text sticker controller, redraw the timeline photos and tint imgCl. colorP keeps the last
 * picked color.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.version2.customview.CustomSeekBar
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.ColorAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import zensaria.util.ExtraUtils

class TextColorFragment : Fragment() {

    private var mainEditorActivity: MainEditorActivity? = null
    private var colorAdapter: ColorAdapter? = null
    private var seekBarAlphaTextSticker: SeekBar? = null
    private var imgCl: ImageView? = null
    private var recyclerViewListColorTextSticker: RecyclerView? = null
    private var color_seek_bar: CustomSeekBar? = null
    /**
     * -0x1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
     */
    var colorP = -0x1

    private fun fillData() {
        recyclerViewListColorTextSticker = view?.findViewById(R.id.recyclerViewListColorTextSticker)
        color_seek_bar = view?.findViewById(R.id.color_seek_bar)
        seekBarAlphaTextSticker = view?.findViewById(R.id.seekBarAlphaTextSticker)
        imgCl = view?.findViewById(R.id.imgCl)

        // 26dp converted to pixels is used as both the width and the height of each color item.
        val size = ExtraUtils.convertDpToPixel(26f, mainEditorActivity).toInt()
        colorAdapter = ColorAdapter(mainEditorActivity!!, size, size).apply {
            setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    mainEditorActivity?.pausePreview(null, "TextColorFragment OnItemClick")

                    // Palette entries are hex digits without a leading '#', so one is added before
                    // parsing.
                    colorP = Color.parseColor("#" + AppUtil.listColor[position])
                    imgCl!!.setColorFilter(colorP)

                    // The palette path also passes the position, which the controller later
                    // returns as indexColor.
                    mainEditorActivity?.customViewMain?.controllerTextSticker?.setColor(colorP, position)
                    mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                }
            })
        }

        recyclerViewListColorTextSticker?.adapter = colorAdapter
        recyclerViewListColorTextSticker?.layoutManager =
            LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)

        // The bar listener is attached before imgCl gets its first tint from colorP.
        setSeekBarColor(color_seek_bar!!, imgCl!!)
        imgCl!!.setColorFilter(colorP)

        // The stored palette index is marked as selected and scrolled into view so the list
        // matches the sticker.
        val index = mainEditorActivity!!.customViewMain.controllerTextSticker.indexColor

        colorAdapter?.setIndexSelected1(index, false)

        recyclerViewListColorTextSticker?.scrollToPosition(index)

        // The alpha bar only shows the sticker's current alpha here.
        seekBarAlphaTextSticker?.progress = mainEditorActivity!!.customViewMain.controllerTextSticker.alpha
    }

    private fun isPropertyNull(): Boolean {
        return (mainEditorActivity == null)
    }

    private fun setSeekBarColor(colorBgSeekbar: CustomSeekBar, imgCl: ImageView) {
        colorBgSeekbar.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                mainEditorActivity?.pausePreview(null, "TextColorFragment CustomSeekBar.OnColorChangeListener")

                colorP = colorBgSeekbar.color
                // A color from the bar has no palette position, so the adapter is given -1 instead
                // of an index.
                colorAdapter?.setIndexSelected1(-1, false)
                mainEditorActivity?.customViewMain?.controllerTextSticker?.setColor(color)
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                imgCl.setColorFilter(colorP)
            }
        })
    }

    fun init(mainEditorActivity: MainEditorActivity) {
        this.mainEditorActivity = mainEditorActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and attachToRoot set to false, so the
        // fragment manager attaches the view.
        return layoutInflater.inflate(R.layout.layout_text_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fillData dereferences mainEditorActivity with !!, so without init the panel stays
        // unbound instead of crashing.
        if (isPropertyNull()) {
            return
        }
        fillData()
    }

}
