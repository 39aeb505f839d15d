/*
 * Drives a panel that edits the paragraph layout of the currently selected text sticker: letter
 * spacing, line spacing and alignment. The host activity must be passed through init before the
 * view is created. onViewCreated then gets the text sticker controller from that activity, binds
 * the controls and calls fillData to copy the sticker's stored values into them. Seekbar drags
 * convert progress back into spacing values and write them into the sticker data. Alignment taps
 * store a Paint.Align value, dim the other buttons and ask the activity to redraw. Each handler
 * re-reads the controller's current sticker, so a selection change between events is picked up.
 */
package g3.version2.text.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.sticker.ControllerSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class TextParagraphFragment : Fragment(), OnCustomClickListener, SeekBar.OnSeekBarChangeListener {

    private var mainEditorActivity: MainEditorActivity? = null
    private var controlText: ControllerSticker? = null
    private var itemTextCurrent: ItemSticker? = null
    private var seekBarTextSize: SeekBar? = null
    private var seekBarCharacterTextSticker: SeekBar? = null
    private var seekBarLineTextSticker: SeekBar? = null
    private var btnTxtAlignLeft: LinearLayout? = null
    private var btnTxtAlignCenter: LinearLayout? = null
    private var btnTxtAlignRight: LinearLayout? = null
    private var txtProgressSeekbarCharacter: TextView? = null
    private var txtProgressSeekbarLine: TextView? = null
    /**
     * Must be called before the view is created; otherwise isPropertyNull stays true and
     * onViewCreated returns before any control is bound.
     */
    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity
    }

    private val isPropertyNull: Boolean
        get() = mainEditorActivity == null

    /**
     * With no selected sticker this returns early and leaves the controls as inflated. Values are
     * turned into progress with the same MIN/MAX constants that onProgressChanged uses in reverse,
     * so the two mappings agree.
     */
    private fun fillData() {
        itemTextCurrent = controlText?.itemStickerCurrent
        if (itemTextCurrent == null) {
            return
        }
        var progress: Int = AppUtil.valueToPercentageInRange(
            itemTextCurrent!!.itemStickerData.textLetterSpacing,
            ItemSticker.MIN_SPACING_CHARACTER,
            ItemSticker.MAX_SPACING_CHARACTER
        )
        // Setting progress in code calls onProgressChanged with fromUser false when the value
        // changes; that writes nothing to the sticker but does refresh the percentage labels.
        seekBarCharacterTextSticker?.progress = progress
        progress = AppUtil.valueToPercentageInRange(
            itemTextCurrent!!.itemStickerData.textLineSpacing,
            ItemSticker.MIN_SPACING_LINE,
            ItemSticker.MAX_SPACING_LINE
        )
        seekBarLineTextSticker?.progress = progress

        // A null or unmatched alignment leaves every button at its current alpha.
        fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
    }

    /**
     * Must run only after onViewCreated has bound the three alignment buttons.
     */
    private fun fillAlign(align: Paint.Align?) {
        when (align) {
            Paint.Align.LEFT -> {
                setButtonAlignSelect(btnTxtAlignLeft!!)
            }

            Paint.Align.RIGHT -> {
                setButtonAlignSelect(btnTxtAlignRight!!)
            }

            Paint.Align.CENTER -> {
                setButtonAlignSelect(btnTxtAlignCenter!!)
            }

            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.layout_text_paragraph, container, false)
    }

    /**
     * The empty first branch skips the write for programmatic changes, null seekbars and no
     * selection, but control still falls through to the label refresh below. seekBarTextSize
     * matches neither branch, so its changes only refresh the labels.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        itemTextCurrent = controlText?.itemStickerCurrent
        if (!fromUser || seekBar == null || itemTextCurrent == null) {
        } else if (seekBar === seekBarCharacterTextSticker) {
            // Converts progress back into an absolute spacing between MIN_SPACING_CHARACTER and
            // MAX_SPACING_CHARACTER, the inverse of the mapping in fillData.
            itemTextCurrent?.itemStickerData?.textLetterSpacing =
                AppUtil.percentageToValueInRange(
                    progress,
                    ItemSticker.MIN_SPACING_CHARACTER,
                    ItemSticker.MAX_SPACING_CHARACTER, false
                )!!
        } else if (seekBar === seekBarLineTextSticker) {
            itemTextCurrent?.itemStickerData?.textLineSpacing =
                AppUtil.percentageToValueInRange(
                    progress,
                    ItemSticker.MIN_SPACING_LINE,
                    ItemSticker.MAX_SPACING_LINE, false
                )!!
        }

        // Labels are recomputed from the stored values rather than from progress, so they show the
        // value after the round trip. With no selected sticker the let chain yields null, which
        // clears the text.
        if (txtProgressSeekbarCharacter != null)
            txtProgressSeekbarCharacter?.text = itemTextCurrent?.itemStickerData?.textLetterSpacing?.let {
                AppUtil.valueToPercentageInRange(it,
                    ItemSticker.MIN_SPACING_CHARACTER,
                    ItemSticker.MAX_SPACING_CHARACTER
                ).toString()
            }
        if (txtProgressSeekbarLine != null)
            txtProgressSeekbarLine?.text = itemTextCurrent?.itemStickerData?.textLineSpacing?.let {
                AppUtil.valueToPercentageInRange(it,
                    ItemSticker.MIN_SPACING_LINE,
                    ItemSticker.MAX_SPACING_LINE
                ).toString()
            }
    }

    /**
     * Pauses playback as soon as a drag begins, before any spacing value changes.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity?.pausePreview(null, "${javaClass.name} onStartTrackingTouch")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without init the layout stays on screen with no listeners and no data filled in.
        if (isPropertyNull) return

        // The controller is read once here; every later access goes through it to reach the
        // current sticker.
        controlText = mainEditorActivity?.customViewMain?.controllerTextSticker
        seekBarTextSize = view.findViewById(R.id.seekBarTextSize)
        seekBarCharacterTextSticker = view.findViewById(R.id.seekBarCharacterTextSticker)
        seekBarLineTextSticker = view.findViewById(R.id.seekBarLineTextSticker)
        txtProgressSeekbarCharacter = view.findViewById(R.id.txtProgressSeekbarCharacter)
        txtProgressSeekbarLine = view.findViewById(R.id.txtProgressSeekbarLine)
        // This fragment is the listener for all three seekbars, including the text size bar, which
        // has no handling branch.
        seekBarTextSize?.setOnSeekBarChangeListener(this)
        seekBarCharacterTextSticker?.setOnSeekBarChangeListener(this)
        seekBarLineTextSticker?.setOnSeekBarChangeListener(this)
        btnTxtAlignLeft = view.findViewById(R.id.btnTxtAlignLeft)
        btnTxtAlignCenter = view.findViewById(R.id.btnTxtAlignCenter)
        btnTxtAlignRight = view.findViewById(R.id.btnTxtAlignRight)
        // Each button gets this fragment as its listener, so taps arrive in OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtAlignLeft!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtAlignCenter!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtAlignRight!!, this)
        // Runs last because it needs the seekbars, labels and buttons already bound.
        fillData()
    }

    /**
     * Selection is shown only through alpha: 1 for the chosen button and 0.5 for the rest.
     * Clearing all three first leaves exactly one at full alpha.
     */
    private fun setButtonAlignSelect(view: View) {
        unSelectAllButtonAlign()
        setButtonSelect(view)
    }

    private fun unSelectAllButtonAlign() {
        setButtonUnSelect(btnTxtAlignLeft!!)
        setButtonUnSelect(btnTxtAlignRight!!)
        setButtonUnSelect(btnTxtAlignCenter!!)
    }

    private fun setButtonUnSelect(view: View) {
        view.alpha = 0.5f
    }

    private fun setButtonSelect(view: View) {
        view.alpha = 1f
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // With no selected sticker this returns without changing anything; otherwise the cached
        // sticker is refreshed before use.
        itemTextCurrent = controlText?.itemStickerCurrent ?: return
        if (v!! === btnTxtAlignLeft) {
            // Each branch follows the same order: pause the preview, store the alignment,
            // re-highlight from the stored value, then redraw.
            mainEditorActivity?.pausePreview(null, "${javaClass.name} btnTxtAlignLeft")
            itemTextCurrent?.itemStickerData?.textAlignment = Paint.Align.LEFT
           fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
           // Alignment changes are redrawn here; the spacing setters above rebuild and redraw the
           // text themselves.
           mainEditorActivity?.refreshDraw()
        } else if (v === btnTxtAlignCenter) {
            mainEditorActivity?.pausePreview(null, "${javaClass.name} btnTxtAlignCenter")
            itemTextCurrent?.itemStickerData?.textAlignment = Paint.Align.CENTER
            fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
            mainEditorActivity?.refreshDraw()
        } else if (v === btnTxtAlignRight) {
            mainEditorActivity?.pausePreview(null, "${javaClass.name} btnTxtAlignRight")
            itemTextCurrent?.itemStickerData?.textAlignment = Paint.Align.RIGHT
            fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
            mainEditorActivity?.refreshDraw()
        }
    }
}
