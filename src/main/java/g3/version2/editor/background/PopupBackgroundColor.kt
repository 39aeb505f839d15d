/*
 * Lets the user pick the editor's photo background color, either by tapping a preset swatch in a
 * horizontal list or by dragging a color seek bar. Both routes do the same things in the same
 * order: store the color in colorP, clear the swatch selection in the background-image popup, set
 * the color on the photo controller and redraw it. onCreate must run before either route can fire,
 * because it is where the views are found and the listeners are attached. onApplyForAll later
 * pushes the last stored colorP to every photo.
 */
package g3.version2.editor.background

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.version2.BaseUI
import g3.version2.customview.CustomSeekBar
import g3.version2.editor.background.adapter.BackgroundColorAdapter
import g3.videoeditor.AppConst
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupBackgroundColor(
    internal val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), View.OnClickListener {

    private var bgColorAdapter: BackgroundColorAdapter? = null
    /**
     * Last picked color as an ARGB int. It stays 0 until a swatch or the seek bar sets it, and
     * onApplyForAll applies whatever value it holds.
     */
    var colorP: Int = 0
    val tag: String = "PopupBackgroundColor"

    override fun onCreate() {
        val rclColor = layout?.findViewById<RecyclerView>(R.id.rclColorBg)
        val bar = layout?.findViewById<CustomSeekBar>(R.id.color_seek_bar)
        val imgCl = layout?.findViewById<ImageView>(R.id.imgCl)
        // The `!!` calls require the layout to contain all three ids; if any view is missing, they
        // throw before the list or seek bar is wired.
        initRecycler(rclColor!!)
        setSeekBarColor(bar!!, imgCl!!)
    }

    override fun fillData() {}

    private fun initRecycler(recyclerColor: RecyclerView) {
        bgColorAdapter =
            BackgroundColorAdapter(AppConst.COLLAGE_COLOR_BKG,
                { t, _ ->
                    val parseColor = Color.parseColor(t)
                    colorP = parseColor
                    // The background-image popup's selection is cleared so that only the color
                    // choice appears active.
                    mainEditorActivity?.managerEditor?.popupBackgroundImage?.setNotifyItem()
                    mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundColor(
                        parseColor
                    )
                    // setBackgroundColor only stores the color; refreshDraw is what makes the
                    // timeline show it.
                    mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()

                })
        recyclerColor.adapter = bgColorAdapter
        recyclerColor.layoutManager = LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
    }

    private fun setSeekBarColor(colorBgSeekbar: CustomSeekBar, imgCl: ImageView) {
        colorBgSeekbar!!.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                // This reads the bar's current color property rather than the listener's argument.
                val color1 = colorBgSeekbar.color
                colorP = color1
                // The seek bar also clears this popup's own list selection, so no list swatch
                // stays highlighted after a seek bar change.
                this@PopupBackgroundColor.setNotifyItem()
                mainEditorActivity?.managerEditor?.popupBackgroundImage?.setNotifyItem()
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundColor(
                    color1
                )
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                // Tints the preview image so it shows the color just picked on the bar.
                imgCl!!.setColorFilter(color1)
            }
        })
    }

    override fun onClick(v: View?) {}

    fun getBgColorAdapter(): BackgroundColorAdapter? {
        return bgColorAdapter
    }

    fun setBgColorAdapter(bgColorAdapter: BackgroundColorAdapter?) {
        this.bgColorAdapter = bgColorAdapter
    }

    /**
     * Setting -1 means no position equals itemSelected during the next bind. The full rebind then
     * hides the highlight on every visible swatch.
     */
    fun setNotifyItem() {
        bgColorAdapter?.itemSelected = -1
        bgColorAdapter?.notifyDataSetChanged()
    }

    override fun show() {
        // fillData is empty here, so show only delegates to the base class.
        fillData()
        super.show()
    }

    override fun onApplyForAll() {
        // The base class runs first; the color is then applied to all photos, and the toast is
        // shown last.
        super.onApplyForAll()

        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundColor(
            colorP
        )

        mainEditorActivity?.showToastApplyForAll()
    }

}
