/*
 * Lets the user pick an exit animation for the current text sticker and set, with a two-thumb
 * RangeSlider, the frame where that animation starts. onViewCreated binds the views, builds a
 * horizontal list of choices from ConfigDataText, wires the slider, then selects the list entry
 * matching the sticker's current exit type. Choosing an entry or releasing the slider writes frame
 * indices into the sticker's animTextModel, sends a frame window to CustomViewMain and replays the
 * preview through MainEditorActivity. The left thumb carries the entry animation's end frame and
 * the right thumb the exit animation's start frame. init must be called with the activity before
 * the view is created.
 */
package g3.version2.text.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText
import g3.version2.text.adapter.AnimationTextAdapter
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil
import lib.mylibutils.MyLog

class TextOutAnimationFragment : Fragment() {
    /**
     * Set only through init; when it is null, onViewCreated returns before any view or listener is
     * set up.
     */
    private var mainEditorActivity: MainEditorActivity? = null


    /**
     * Captured once in onViewCreated; the rest of the class reads itemStickerCurrent from the
     * activity again instead of this field.
     */
    var itemSticker: ItemSticker? = null


    /**
     * Replaced by the list from getAnimationOut in iniAdapter; onViewCreated searches it by type
     * to restore the selection.
     */
    var listData = arrayListOf<ConfigDataText.DataTextAnimation<TypeAnimTextOut>>()


    private var animationTextAdapter: AnimationTextAdapter<TypeAnimTextOut>? = null

    /**
     * Builds the adapter and its click handler and attaches both to the RecyclerView; needs
     * mainEditorActivity non-null and rcViewAnimationText already bound.
     */
    private fun iniAdapter() {

        // Item width is a fixed fraction of the screen width, truncated; on a 1080-pixel-wide
        // screen 1080 * 0.1388889 is about 150.00001, giving 150. Height is derived from that
        // width by a second fixed ratio.
        val widthItem = (AppUtil.getWidthScreen(mainEditorActivity!!) * 0.1388889f).toInt()

        listData = ConfigDataText(mainEditorActivity!!).getAnimationOut()
        animationTextAdapter =
            AnimationTextAdapter(listData, WidthHeight(widthItem, (widthItem / 0.7692308f).toInt())) { pos, item ->
                mainEditorActivity?.pausePreview(null, this@TextOutAnimationFragment.javaClass.simpleName + " animationTextAdapter")


                // With no current sticker a click only pauses the preview and nothing else
                // changes.
                mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let { currentSticker ->
                    item.type?.let {

                        // Position 0 is handled as the no-exit-animation entry: the type becomes
                        // NONE_OUT and both out frames are zeroed, with no preview replay.
                        // calculatorPercentOut runs while endIndexFrameOut still holds its earlier
                        // value.
                        if (pos == 0) {

                            currentSticker.itemStickerData.animTextModel.typeAnimTextOut = TypeAnimTextOut.NONE_OUT
                            currentSticker.itemStickerData.animTextModel.startIndexFrameOut = 0
                            currentSticker.itemStickerData.animTextModel.calculatorPercentOut(currentSticker.itemStickerData.totalFrame)
                            currentSticker.itemStickerData.animTextModel.endIndexFrameOut = 0
                            mainEditorActivity?.refreshDraw()

                        } else {

                            // Must run before the type is overwritten below, because it only acts
                            // while typeAnimTextOut is still NONE_OUT.
                            initWhenTypeAnimIsNone()


                            currentSticker.itemStickerData.animTextModel.typeAnimTextOut = it

                            // Previews from the out start frame to the out end frame.
                            CustomViewMain.setIndexFrame(currentSticker.itemStickerData.animTextModel.startIndexFrameOut)

                            // When the out window reaches the sticker's last frame the preview end
                            // is set one frame earlier; otherwise the out end frame is used as is.
                            if (currentSticker.itemStickerData.animTextModel.endIndexFrameOut == currentSticker.itemStickerData.endIndexFrame) {
                                CustomViewMain.setPreviewEndFrame(currentSticker.itemStickerData.animTextModel.endIndexFrameOut - 1)
                            } else {
                                CustomViewMain.setPreviewEndFrame(currentSticker.itemStickerData.animTextModel.endIndexFrameOut)
                            }
                            CustomViewMain.setPreview(true)
                            mainEditorActivity?.rePlayPreview()
                        }
                    }
                    toggleSeekbar(currentSticker)
                }


            }


        rcViewAnimationText.layoutManager = LinearLayoutManager(mainEditorActivity!!).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }

        rcViewAnimationText.adapter = animationTextAdapter
    }


    /**
     * Gives an exit animation a default window when it replaces NONE_OUT: it covers the last
     * quarter of the sticker's frames and is moved back so it never starts before the entry
     * animation ends.
     */
    private fun initWhenTypeAnimIsNone() {


        //khi typeText la None thi phai khoi tao lai progressAnim
        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let { currentSticker ->
            val animTextModel = currentSticker.itemStickerData.animTextModel
            if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {

                // Integer division; for a sticker spanning frames 0 to 100, deltaTime is 25, so
                // the exit starts at 75 and ends at 100.
                val deltaTime = (currentSticker.itemStickerData.endIndexFrame - currentSticker.itemStickerData.startIndexFrame) / 4

                var startOUt = currentSticker.itemStickerData.endIndexFrame - deltaTime

                animTextModel.endIndexFrameOut = currentSticker.itemStickerData.endIndexFrame

                if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {

                    animTextModel.startIndexFrameOut = startOUt
                    animTextModel.calculatorPercentOut(currentSticker.itemStickerData.totalFrame)

                    try {
                        // Any IllegalStateException from the slider is swallowed and the model
                        // values set above are kept.
                        continuousRangeSlider.setValues(
                            currentSticker.itemStickerData.startIndexFrame.toFloat(),
                            animTextModel.startIndexFrameOut.toFloat()
                        )
                    } catch (e: IllegalStateException) {
                    }

                } else {

                    // With an entry animation ending at frame 80, the default start of 75 from the
                    // example above is raised to 80 so the two windows do not overlap.
                    if (startOUt < animTextModel.endIndexFrameIn) {
                        startOUt = animTextModel.endIndexFrameIn
                    }

                    animTextModel.startIndexFrameOut = startOUt
                    animTextModel.calculatorPercentOut(currentSticker.itemStickerData.totalFrame)

                    try {
                        continuousRangeSlider.setValues(
                            animTextModel.endIndexFrameIn.toFloat(),
                            animTextModel.startIndexFrameOut.toFloat()
                        )
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        }

    }

    /**
     * Only the activity reference is checked; the views are bound after this check.
     */
    private fun isPropertyNull(): Boolean {
        return mainEditorActivity == null
    }

    /**
     * Sets the slider range to the sticker's frames, fills defaults into animTextModel, places
     * both thumbs, then registers the change and touch listeners; the listeners capture this
     * sticker and its animTextModel.
     */
    private fun listener() {

        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let { currentSticker ->

            toggleSeekbar(currentSticker)

            // valueFrom is set before valueTo, and the thumbs are placed only once the range
            // matches the sticker.
            continuousRangeSlider.valueFrom = currentSticker.itemStickerData.startIndexFrame.toFloat()
            continuousRangeSlider.valueTo = currentSticker.itemStickerData.endIndexFrame.toFloat()
            try {
                // both thumbs start at the end frame
                continuousRangeSlider.values = MutableList(2) {
                    currentSticker.itemStickerData.endIndexFrame.toFloat()
                }
            } catch (e: IllegalStateException) {
            }

            val animTextModel = currentSticker.itemStickerData.animTextModel
            // khoi tao startIn va end in de tranh tinh phan tram bang 0
            if (animTextModel.startIndexFrameIn == 0 && animTextModel.endIndexFrameIn == 0) {
                // The entry window collapses to the sticker's first frame, giving a zero-length
                // entry animation.
                animTextModel.startIndexFrameIn = currentSticker.itemStickerData.startIndexFrame
                animTextModel.endIndexFrameIn = currentSticker.itemStickerData.startIndexFrame
                //khoi tao lai percent time
                animTextModel.calculatorPercentIn(currentSticker.itemStickerData.totalFrame)
            }

            // khoi tao startOut va endOut de tranh tinh phan tram bang 0
            if (animTextModel.startIndexFrameOut == 0 && animTextModel.endIndexFrameOut == 0) {
                // The exit window collapses to the sticker's last frame; calculatorPercentOut runs
                // before endIndexFrameOut is set on the next line.
                animTextModel.startIndexFrameOut = currentSticker.itemStickerData.endIndexFrame
                //khoi tao lai percent time
                animTextModel.calculatorPercentOut(currentSticker.itemStickerData.totalFrame)
                animTextModel.endIndexFrameOut = currentSticker.itemStickerData.endIndexFrame
            }


            // Without an entry animation the left thumb is pinned to the sticker's start frame;
            // otherwise it shows endIndexFrameIn.
            if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
                //khi animTextIn=None thi lay gia tin time startOut vao LN ngoai

                if (animTextModel.startIndexFrameOut < continuousRangeSlider.valueFrom || animTextModel.startIndexFrameOut > continuousRangeSlider.valueTo) {
                    // An out start outside the slider range is moved to its lower bound, e.g. with
                    // a range of 30 to 90 a stored value of 0 becomes 30.
                    animTextModel.startIndexFrameOut = continuousRangeSlider.valueFrom.toInt()
                }


                try {
                    continuousRangeSlider.setValues(
                        currentSticker.itemStickerData.startIndexFrame.toFloat(),
                        animTextModel.startIndexFrameOut.toFloat()
                    )
                } catch (e: IllegalStateException) {
                }
            } else {
                //lay thong time endIn vao LN trong


                if (animTextModel.startIndexFrameOut < continuousRangeSlider.valueFrom || animTextModel.startIndexFrameOut > continuousRangeSlider.valueTo) {
                    animTextModel.startIndexFrameOut = continuousRangeSlider.valueFrom.toInt()
                }
                try {
                    continuousRangeSlider.setValues(
                        animTextModel.endIndexFrameIn.toFloat(),
                        animTextModel.startIndexFrameOut.toFloat()
                    )
                } catch (e: IllegalStateException) {
                }
            }


            // Holds endIndexFrameIn at touch start so onStopTrackingTouch can tell whether the
            // left thumb moved.
            var saveValueIn = 0
            // Each user drag writes the right thumb into startIndexFrameOut; the left thumb writes
            // endIndexFrameIn only when an entry animation exists. With NONE_IN the left thumb is
            // snapped back to the sticker start, and the fromUser guard keeps that programmatic
            // setValues from re-entering this edit logic.
            continuousRangeSlider.addOnChangeListener { slider: RangeSlider, value: Float, fromUser: Boolean ->
                if (!fromUser) return@addOnChangeListener

                val progressStart = slider.values[0]
                val progressEnd = slider.values[1]


                if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
                    //khi animTextIn=None thi lay gia tin time startOut vao LN ngoai

                    try {
                        continuousRangeSlider.setValues(
                            currentSticker.itemStickerData.startIndexFrame.toFloat(),
                            progressEnd
                        )
                    } catch (e: IllegalStateException) {
                    }

                } else {
                    //lay thong time endIn vao LN trong
                    animTextModel.endIndexFrameIn = progressStart.toInt()
                    animTextModel.calculatorPercentIn(currentSticker.itemStickerData.totalFrame)
                }


                MyLog.d("LOC_VP_SIZE_ANIM", "progressStart=${progressStart}")
                MyLog.d("LOC_VP_SIZE_ANIM", "progressEnd=${progressEnd}")
                //*************************************************
                // Cau hinh anim Out

                animTextModel.startIndexFrameOut = progressEnd.toInt()
                animTextModel.calculatorPercentOut(currentSticker.itemStickerData.totalFrame)
            }


            continuousRangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {


                // Pauses playback while dragging and records the entry end frame for comparison on
                // release.
                override fun onStartTrackingTouch(slider: RangeSlider) {
                    mainEditorActivity?.pausePreview(null, javaClass.simpleName + " onStartTrackingTouch")
                    saveValueIn = animTextModel.endIndexFrameIn
                }

                // If the entry end frame changed, the preview window becomes the entry animation;
                // otherwise it is the exit animation. Both early returns skip setPreview and the
                // replay.
                override fun onStopTrackingTouch(slider: RangeSlider) {

                    if (saveValueIn != animTextModel.endIndexFrameIn) {


                        if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
                            //khong the thay doi gia trij bang cach keo bar nay dc
                            //phai chon anim
                            return

                        } else {

                            CustomViewMain.setIndexFrame(currentSticker.itemStickerData.animTextModel.startIndexFrameIn)

                            // Same rule as for the out window: a window ending on the sticker's
                            // last frame is previewed to one frame earlier.
                            if (currentSticker.itemStickerData.animTextModel.endIndexFrameIn == currentSticker.itemStickerData.endIndexFrame) {
                                CustomViewMain.setPreviewEndFrame(currentSticker.itemStickerData.animTextModel.endIndexFrameIn - 1)
                            } else {
                                CustomViewMain.setPreviewEndFrame(currentSticker.itemStickerData.animTextModel.endIndexFrameIn)
                            }


                        }

                    } else {

                        if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                            return
                        } else {

                            CustomViewMain.setIndexFrame(currentSticker.itemStickerData.animTextModel.startIndexFrameOut)

                            if (currentSticker.itemStickerData.animTextModel.endIndexFrameOut == currentSticker.itemStickerData.endIndexFrame) {
                                CustomViewMain.setPreviewEndFrame(currentSticker.itemStickerData.animTextModel.endIndexFrameOut - 1)
                            } else {
                                CustomViewMain.setPreviewEndFrame(currentSticker.itemStickerData.animTextModel.endIndexFrameOut)
                            }
                        }
                    }
                    CustomViewMain.setPreview(true)

                    mainEditorActivity?.rePlayPreview()


                }
            })


        }
    }


    /**
     * INVISIBLE keeps the slider's layout space, so the list does not shift when it is shown or
     * hidden.
     */
    private fun toggleSeekbar(itemSticker: ItemSticker) {
        if (itemSticker.itemStickerData.animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
            continuousRangeSlider.visibility = View.INVISIBLE
        } else {
            continuousRangeSlider.visibility = View.VISIBLE
        }
    }

    /**
     * Must be called before the fragment's view is created.
     */
    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity
    }

    lateinit var rcViewAnimationText: RecyclerView

    lateinit var continuousRangeSlider: RangeSlider


    /**
     * The views looked up in onViewCreated must exist in this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.layout_in_animation_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preview flag is cleared here and in onDestroyView, so it is reset whether only the
        // view or the whole fragment goes away.
        CustomViewMain.setPreview(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        CustomViewMain.setPreview(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity the lateinit views stay unassigned and no listeners are registered.
        if (isPropertyNull()) {
            return
        }

        rcViewAnimationText = view.findViewById(R.id.rcViewAnimationText)
        continuousRangeSlider = view.findViewById(R.id.continuousRangeSlider)


        itemSticker = mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent


        // Order matters: the adapter and listData must exist before the selection loop below, and
        // listener reads the slider bound above.
        iniAdapter()
        listener()


        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let { currentSticker ->


            for (i in listData.indices) {
                val item = listData[i]
                if (item.type == currentSticker.itemStickerData.animTextModel.typeAnimTextOut) {
                    rcViewAnimationText.scrollToPosition(i)
                    animationTextAdapter?.setPositionSelect(i)
                    break
                }
            }
        }


    }

}
