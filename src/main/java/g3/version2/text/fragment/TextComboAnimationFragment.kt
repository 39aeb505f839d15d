/*
 * Lets the user pick a combo text animation for the currently selected text sticker and tune its
 * speed with a slider. onViewCreated takes the current sticker from the activity's customViewMain
 * controller, binds the views, builds the horizontal list in iniAdapter, wires the slider in
 * listener, and then selects the list entry that matches the sticker's current combo type.
 * Choosing an entry or releasing the slider writes to the sticker's animTextModel. It also sets
 * the static CustomViewMain.indexFrame, previewEndFrame and preview fields, then asks the activity
 * to replay the preview. init must supply the activity before the view is created, or setup is
 * skipped and the lateinit views are never assigned.
 */
package g3.version2.text.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.slider.Slider

import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText
import g3.version2.text.adapter.AnimationTextAdapter
import g3.version2.text.animsticker.TypeAnimTextCombo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

class TextComboAnimationFragment : Fragment() {

    /**
     * Set only through init; while it is null, onViewCreated returns before any view or list
     * setup.
     */
    private var mainEditorActivity : MainEditorActivity? = null
    val tagLog = "TextComboAnimationFragment"


    /**
     * These are assigned in onViewCreated only when a current sticker exists, so reading them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var rcViewAnimationText: RecyclerView
    lateinit var continuousRangeSlider: Slider
    var txtMessage: TextView?=null



    /**
     * iniAdapter replaces this with getAnimationCombo(), and onViewCreated then searches it by
     * type to restore the selection.
     */
    var listData: ArrayList<ConfigDataText.DataTextAnimation<TypeAnimTextCombo>> =
        ArrayList()

    private var animationTextAdapter: AnimationTextAdapter<TypeAnimTextCombo>? =null
    private fun iniAdapter() {
        // The item width is a fixed fraction of the screen width, and the height is that width
        // divided by 0.7692308. For example, a 1080-pixel screen gives a width of 150 and a height
        // of about 195 before truncation to Int.
        val sizeItem = (0.1388889f * AppUtil.getWidthScreen(mainEditorActivity!!)).toInt()
        listData = ConfigDataText(mainEditorActivity!!).getAnimationCombo()
        animationTextAdapter =
            AnimationTextAdapter(listData, WidthHeight(sizeItem, (sizeItem / 0.7692308f).toInt()))
            { position, item ->
                mainEditorActivity?.customViewMain?.controllerTextSticker
                    ?.itemStickerCurrent?.let { itemSticker ->
                        if (position == 0) {
                            // Position 0 sets the combo back to NONE and only redraws, with no
                            // preview. Any other position whose item has a type applies that type
                            // and replays a preview. Items with a null type change nothing, and
                            // only the slider visibility is refreshed.
                            if (item.type != null) {
                                itemSticker.itemStickerData.animTextModel
                                    .typeAnimTextCombo = TypeAnimTextCombo.NONE
                                mainEditorActivity?.refreshDraw()
                            }
                        } else {
                            if (item.type != null) {
                                // When switching from NONE to a real combo, the speed is
                                // recomputed from percentSpeedCombo and pushed to the slider. An
                                // IllegalStateException from the slider assignment is ignored, and
                                // the recomputed speedFrameCombo stays stored.
                                if (itemSticker.itemStickerData.animTextModel
                                        .typeAnimTextCombo == TypeAnimTextCombo.NONE
                                ) {
                                    calculatorSpeedFrame(itemSticker)
                                    try {
                                        continuousRangeSlider.value =
                                            itemSticker.itemStickerData.animTextModel
                                                .speedFrameCombo.toFloat()

                                    } catch (exception : IllegalStateException){
                                    }
                                }


                                itemSticker.itemStickerData.animTextModel
                                    .typeAnimTextCombo = item.type
                                // The preview starts at the first frame of the combo range.
                                CustomViewMain.indexFrame = itemSticker.itemStickerData
                                    .animTextModel.startIndexFrameCombo

                                // If the combo ends exactly at the sticker's endIndexFrame, the
                                // preview stops one frame earlier. For example, both ending at 120
                                // gives previewEndFrame 119, while a combo ending at 90 inside a
                                // sticker ending at 120 gives 90.
                                if (
                                    itemSticker.itemStickerData
                                        .animTextModel.endIndexFrameCombo == itemSticker
                                        .itemStickerData.endIndexFrame
                                ) {
                                    CustomViewMain.previewEndFrame = itemSticker.itemStickerData
                                        .animTextModel.endIndexFrameCombo - 1
                                } else {
                                    CustomViewMain.previewEndFrame = itemSticker.itemStickerData
                                        .animTextModel.endIndexFrameCombo
                                }

                                // All the static preview fields are already set when rePlayPreview
                                // is called.
                                CustomViewMain.preview = true
                                mainEditorActivity?.rePlayPreview()
                            }


                        }

                        // Toggle SeekBar
                        toggleSeekbar(itemSticker)
                    }
            }

        rcViewAnimationText.layoutManager =
            LinearLayoutManager(this.mainEditorActivity).apply {
                orientation =
                    RecyclerView.HORIZONTAL
            }
        rcViewAnimationText.adapter = animationTextAdapter
    }

    private fun isPropertyNull() = mainEditorActivity == null
    /**
     * Syncs the slider with the current sticker. totalFrame is the width of the combo range: with
     * start 30 and end 90 it is 60. If there is no current sticker, nothing is wired.
     */
    private fun listener() {
        mainEditorActivity?.customViewMain?.controllerTextSticker
            ?.itemStickerCurrent?.let { itemSticker ->
                toggleSeekbar(itemSticker)
                val totalFrame = itemSticker.itemStickerData
                    .animTextModel.endIndexFrameCombo -
                        itemSticker.itemStickerData
                            .animTextModel.startIndexFrameCombo

                // The speed slider needs at least 3 frames of combo range
                if (itemSticker.itemStickerData
                        .animTextModel.startIndexFrameCombo != itemSticker
                        .itemStickerData.animTextModel.endIndexFrameCombo &&
                    totalFrame >= 3
                ) {
                    // The slider's range is zero to the combo length, so the speed can be at most
                    // the full range.
                    continuousRangeSlider.valueFrom = 0f
                    continuousRangeSlider.valueTo = totalFrame.toFloat()

                    // A speedFrameCombo of 0 counts as unset and gets a default from
                    // percentSpeedCombo. With totalFrame 60, a percentage of 25 gives 15 and 150
                    // gives 90, which is clamped to 60. A percentage of 1 gives 0.6, which
                    // truncates to 0 and is raised to 1.
                    if (itemSticker.itemStickerData.animTextModel.speedFrameCombo == 0) {
                        val speedFrame =
                            (itemSticker.itemStickerData
                                .animTextModel.percentSpeedCombo *
                                    totalFrame / 100f).toInt()
                        itemSticker.itemStickerData
                            .animTextModel.speedFrameCombo =
                            if (speedFrame <= totalFrame) speedFrame else totalFrame

                        if (itemSticker.itemStickerData
                                .animTextModel.speedFrameCombo <= 0
                        ) {
                            itemSticker.itemStickerData
                                .animTextModel.speedFrameCombo = 1
                        }
                        calculatorSpeedFrame(itemSticker = itemSticker)
                    }

                    try {
                        continuousRangeSlider.value =
                            itemSticker.itemStickerData.animTextModel.speedFrameCombo.toFloat()
                    } catch (exception : IllegalStateException){
                    }

                    // Each slider change writes the value straight into speedFrameCombo, truncated
                    // to Int. The listeners are added once per onViewCreated.
                    continuousRangeSlider.addOnChangeListener { _, value, _ ->
                        itemSticker.itemStickerData
                            .animTextModel.speedFrameCombo = value.toInt()
                        Log.d(
                            tagLog, "itemSticker.itemStickerData" +
                                    ".animTextModel.speedFrameCombo = " +
                                    itemSticker.itemStickerData
                                        .animTextModel.speedFrameCombo
                        )

                    }


                    // Touching the slider pauses the preview. Releasing it replays the preview
                    // from the combo start, with the same end-frame rule as a list selection.
                    continuousRangeSlider.addOnSliderTouchListener(object :
                        Slider.OnSliderTouchListener {
                        override fun onStartTrackingTouch(slider: Slider) {
                            mainEditorActivity?.pausePreview(
                                null,
                                javaClass.simpleName
                                        + " onStartTrackingTouch"
                            )
                        }

                        override fun onStopTrackingTouch(slider: Slider) {
                            CustomViewMain.indexFrame = itemSticker.itemStickerData
                                .animTextModel.startIndexFrameCombo

                            if (
                                itemSticker.itemStickerData
                                    .animTextModel.endIndexFrameCombo == itemSticker
                                    .itemStickerData.endIndexFrame
                            ) {
                                CustomViewMain.previewEndFrame = itemSticker.itemStickerData
                                    .animTextModel.endIndexFrameCombo - 1
                            } else {
                                CustomViewMain.previewEndFrame = itemSticker.itemStickerData
                                    .animTextModel.endIndexFrameCombo
                            }

                            CustomViewMain.preview = true
                            mainEditorActivity?.rePlayPreview()
                        }
                    })
                } else {
                    // An empty combo range or one shorter than 3 frames disables the slider and
                    // shows the message. valueFrom and valueTo are left as they were.
                    continuousRangeSlider.isEnabled = false
                    txtMessage?.visibility = View.VISIBLE
                }
            }
    }

    /**
     * INVISIBLE hides the slider while keeping its space in the layout, so the layout does not
     * shift when the combo type toggles to or from NONE.
     */
    private fun toggleSeekbar(itemSticker: ItemSticker) {
        if (
            itemSticker.itemStickerData.animTextModel
                .typeAnimTextCombo == TypeAnimTextCombo.NONE
        ) {
            continuousRangeSlider.visibility = View.INVISIBLE
        } else {
            continuousRangeSlider.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same percent-of-range calculation as listener, capped at totalFrame. For example,
     * 50 percent of a 40-frame range stores 20, and 200 percent stores 40.
     */
    fun calculatorSpeedFrame(itemSticker: ItemSticker) {
        val totalFrame = itemSticker.itemStickerData
            .animTextModel.endIndexFrameCombo -
                itemSticker.itemStickerData
                    .animTextModel.startIndexFrameCombo
        val speedFrame =
            (
                    itemSticker.itemStickerData
                        .animTextModel.percentSpeedCombo *
                            totalFrame / 100f
                    ).toInt()
        itemSticker.itemStickerData
            .animTextModel.speedFrameCombo = if (speedFrame <= totalFrame) {
            speedFrame
        } else {
            totalFrame
        }
    }

    /**
     * Must run before the view is created, because onViewCreated checks this reference first.
     */
    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the layout without attaching it to the container; the fragment machinery adds
        // the returned view itself.
        return getLayoutInflater().inflate(
            R.layout.layout_in_animation_combo_fragment, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isPropertyNull())
            return


        mainEditorActivity?.customViewMain?.controllerTextSticker
            ?.itemStickerCurrent?.let { itemSticker ->
                itemSticker.itemStickerData.calculatorIndexFrameCombo()
                rcViewAnimationText = view.findViewById(R.id.rcViewAnimationText)
                continuousRangeSlider = view.findViewById(R.id.continuousRangeSlider)
                txtMessage = view.findViewById(R.id.txtMessage)
                // The message starts hidden; listener shows it only when the combo range is too
                // short for the slider.
                txtMessage?.visibility = View.INVISIBLE
                iniAdapter()
                listener()
                // Restores the selection to the first entry whose type equals the sticker's
                // current combo type. If no entry matches, the list is not scrolled and no
                // selection is set.
                for (i in 0 until listData.size) {
                    if (listData[i].type == itemSticker.itemStickerData.animTextModel.typeAnimTextCombo) {
                        rcViewAnimationText.scrollToPosition(i)
                        animationTextAdapter?.setPositionSelect(i)
                        break
                    }

                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the static preview flag once the view goes away, so preview mode does not persist
        // after leaving this screen. onDestroy clears it again.
        CustomViewMain.preview = false
    }

    override fun onDestroy() {
        super.onDestroy()
        CustomViewMain.preview = false
    }

}
