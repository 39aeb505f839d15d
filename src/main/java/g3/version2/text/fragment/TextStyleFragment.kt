/*
 * Lets the user switch the bold, italic, isDashText and isDashUnderText flags on the current text
 * sticker, and set the sticker's opacity with a seek bar. init must be called with the editor
 * activity before the view is created; otherwise onViewCreated returns early and nothing is wired.
 * onViewCreated looks up the views, routes taps on the four button rows to OnCustomClick, and then
 * calls fillData. fillData copies the sticker's flags into the button tints and attaches the seek
 * bar listener. Each toggle pauses the preview, flips the flag on the shared item data, repaints
 * the button and asks the activity to redraw.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.sticker.ControllerSticker
import g3.videoeditor.sticker.ItemSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class TextStyleFragment: Fragment() , OnCustomClickListener{

    /**
     * Set only by init; while it is null, onViewCreated binds no views and no listeners.
     */
    private var mainEditorActivity: MainEditorActivity? = null

    private var txtSizeStyle: TextView? = null
    private var seekBarOpacityStyle: SeekBar? = null

    private var btnTxtStyleBold: LinearLayout? = null
    private var btnTxtStyleItalic: LinearLayout? = null
    private var btnTxtDashCenter: LinearLayout? = null
    private var btnTxtDashUnder: LinearLayout? = null

    private var controlText: ControllerSticker? = null
    /**
     * Snapshot of the controller's current sticker, taken in fillData. Clicks act on this item, so
     * a selection made later is not picked up until fillData runs again.
     */
    private var itemTextCurrent: ItemSticker? = null

    private fun isPropertyNull(): Boolean {
        if(mainEditorActivity == null)
            return true

        return false
    }

    /**
     * The view must be an ImageView, the first child of a button row, because both select helpers
     * cast it.
     */
    private fun fillBoolean(view: View, isBoolean: Boolean) {
        if(isBoolean)
            setButtonSelect(view)
        else
            setButtonUnSelect(view)
    }

    /**
     * Returns before attaching the seek bar listener when no sticker is current, so opacity drags
     * then do nothing. All four buttons are dereferenced with !!, so onViewCreated must have found
     * them first.
     */
    private fun fillData() {
        itemTextCurrent = controlText?.itemStickerCurrent
        if(itemTextCurrent == null)
            return

        fillBoolean(btnTxtDashCenter!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashText)

        fillBoolean(btnTxtDashUnder!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashUnderText)

        fillBoolean(btnTxtStyleBold!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isBoldText)
        fillBoolean(btnTxtStyleItalic!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isItalicText)

        seekBarOpacityStyle?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isChange: Boolean) {
                // Only user drags are applied. Example: progress 40 gives 40 * 2.55 = 102.0, so
                // alpha 102, and progress 100 gives 255. The alpha is sent to the activity's text
                // sticker controller, not to itemTextCurrent, while the label shows the raw
                // progress.
                if (isChange) {
                    // progress 0..100 scaled to alpha 0..255
                    mainEditorActivity?.customViewMain?.controllerTextSticker?.putAlpha(
                        (progress * 2.55).toInt()
                    )
                    mainEditorActivity?.refreshDraw()
                    txtSizeStyle?.text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Pauses the preview once per drag, before any progress change is applied.
                mainEditorActivity?.pausePreview(null, "${javaClass.name} onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    /**
     * Selected state is a pink tint plus the highlight background drawable.
     */
    private fun setButtonSelect(view: View) {
        (view as ImageView).setColorFilter(Color.parseColor("#f6b9f5"))
        view.setBackgroundResource(R.drawable.bg_view_select_adj_style)
    }

    private fun setButtonUnSelect(view: View) {
        (view as ImageView).setColorFilter(Color.parseColor("#86789A"))
        // Color 0 is fully transparent, which removes the selected highlight.
        view.setBackgroundColor(0)
    }

    /**
     * v is compared with the four button rows registered in onViewCreated, and any other view
     * falls through with no effect. v!! throws if a null view is passed.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if(itemTextCurrent == null)
            return
        if(v!! == btnTxtStyleBold) {
            mainEditorActivity?.pausePreview(null, "btnTxtStyleBold")
            // The flag is negated through !!; a tap while no text item is current has already
            // returned above.
            itemTextCurrent?.itemStickerData?.isBoldText = !itemTextCurrent!!.itemStickerData.isBoldText
            // Repaints from the value just stored, so the tint always matches the data.
            btnTxtStyleBold?.let { v ->
                v.getChildAt(0)?.let { it -> fillBoolean(it, itemTextCurrent!!.itemStickerData.isBoldText) }
            }
            mainEditorActivity?.refreshDraw()
        }
        else if(v == btnTxtStyleItalic) {
            mainEditorActivity?.pausePreview(null, "btnTxtStyleItalic")
            btnTxtStyleItalic?.let { view ->
                itemTextCurrent?.itemStickerData?.isItalicText = !itemTextCurrent!!.itemStickerData.isItalicText
                fillBoolean(view.getChildAt(0), itemTextCurrent!!.itemStickerData.isItalicText)
                mainEditorActivity?.refreshDraw()
            }
        }
        else if(v == btnTxtDashCenter) {
            mainEditorActivity?.pausePreview(null, "btnTxtDashCenter")
            btnTxtDashCenter?.let { v ->
                itemTextCurrent?.itemStickerData?.isDashText = !itemTextCurrent!!.itemStickerData.isDashText
                fillBoolean(v.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashText)
                mainEditorActivity?.refreshDraw()
            }
        }
        else if(v == btnTxtDashUnder) {
            mainEditorActivity?.pausePreview(null, "btnTxtDashUnder")
            btnTxtDashUnder?.let { v ->
                itemTextCurrent?.itemStickerData?.isDashUnderText = !itemTextCurrent!!.itemStickerData.isDashUnderText
                fillBoolean(v.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashUnderText)
                mainEditorActivity?.refreshDraw()
            }
        }
    }

    /**
     * Must be called before the fragment's view is created, because onViewCreated checks this
     * reference.
     */
    fun init(mainEditorActivity: MainEditorActivity) {
        this.mainEditorActivity = mainEditorActivity
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.layout_text_adjust, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without init, the views stay unbound and the buttons get no touch handler.
        if(isPropertyNull())
            return

        controlText = mainEditorActivity?.customViewMain?.controllerTextSticker

        txtSizeStyle = view.findViewById(R.id.txtSizeStyle)
        seekBarOpacityStyle = view.findViewById(R.id.seekBarOpacityStyle)

        btnTxtStyleBold = view.findViewById(R.id.btnTxtStyleBold)
        btnTxtStyleItalic = view.findViewById(R.id.btnTxtStyleItalic)
        btnTxtDashCenter = view.findViewById(R.id.btnTxtDashCenter)
        btnTxtDashUnder = view.findViewById(R.id.btnTxtDashUnder)

        // Registers this fragment as the click handler for each row; the !! throws if the layout
        // lacks any of these ids.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtStyleBold!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtStyleItalic!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtDashCenter!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtDashUnder!!, this)

        // Runs after the lookups above, because fillData dereferences the buttons and the seek
        // bar.
        fillData()
    }
}
