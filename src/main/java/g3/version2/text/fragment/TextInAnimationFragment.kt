/*
 * Lets the user pick an entry animation for the text sticker currently selected in the editor, and
 * set how long it runs with a two-thumb range slider. The host activity is injected through init,
 * then onViewCreated builds a horizontal list of animation types and wires the slider. All edits
 * go straight into the sticker's animTextModel: the first thumb sets endIndexFrameIn and the
 * second sets startIndexFrameOut. After an edit, the code asks CustomViewMain to replay the frames
 * it affected. The preview flag is switched off again when the view or fragment is destroyed.
 */
package g3.version2.text.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText
import g3.version2.text.ConfigDataText.DataTextAnimation
import g3.version2.text.adapter.AnimationTextAdapter
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextIn.NONE_IN
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewMain.Companion.setIndexFrame
import g3.videoeditor.customView.CustomViewMain.Companion.setPreview
import g3.videoeditor.customView.CustomViewMain.Companion.setPreviewEndFrame
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

class TextInAnimationFragment : Fragment() {

    val tagCustom = "TextInAnimationFragment"
    /**
     * Animation entries shown in the list; iniAdapter replaces this list, and onViewCreated
     * searches it by type to find which row to highlight.
     */
    var listData = ArrayList<DataTextAnimation<TypeAnimTextIn>>()
    private var animationTextAdapter: AnimationTextAdapter<TypeAnimTextIn>? = null
    /**
     * Set only through init; while it is null, onViewCreated returns early and the fragment stays
     * empty.
     */
    private var mainEditorActivity: MainEditorActivity? = null
    private var rangeSlider: RangeSlider? = null
    /**
     * Bound in onViewCreated; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var rcViewAnimationText: RecyclerView
    /**
     * Found by the same view id as rangeSlider, so both fields point at one slider; listener reads
     * its valueFrom and valueTo as the sticker's frame bounds.
     */
    lateinit var continuousRangeSlider: RangeSlider

    private fun iniAdapter() {
        // Item width is a fixed fraction of screen width, and height is derived from width; for
        // example, a 1080 px screen gives items 150 px wide.
        val widthItem =  (AppUtil.getWidthScreen(mainEditorActivity!!) * 0.1388889f).toInt()
        listData = ConfigDataText(mainEditorActivity!!).getAnimationIn()
        animationTextAdapter = AnimationTextAdapter(
            listData,
            WidthHeight(width = widthItem, height = (widthItem / 0.7692308f).toInt()), { position: Int , it: DataTextAnimation<TypeAnimTextIn> ->

                mainEditorActivity?.pausePreview(null, "${this@TextInAnimationFragment.javaClass.simpleName} animationTextAdapter item click")

                // Clicks do nothing beyond the pause when no text sticker is selected; if the
                // clicked entry has a null type, only toggleSeekbar runs.
                mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let { itemSticker ->


                    it.type?.let {
                        // Row 0 is treated as "no animation" whatever its type: the entry range
                        // collapses to frames 0..0 and the canvas is redrawn instead of previewed.
                        if (position == 0){
                            itemSticker.itemStickerData.animTextModel.typeAnimTextIn = TypeAnimTextIn.NONE_IN
                            itemSticker.itemStickerData.animTextModel.startIndexFrameIn = 0
                            itemSticker.itemStickerData.animTextModel.endIndexFrameIn = 0
                            itemSticker.itemStickerData.animTextModel.calculatorPercentIn(itemSticker.itemStickerData.totalFrame)
                            mainEditorActivity?.refreshDraw()
                        }else{
                            // Must run before the new type is assigned, because it only fills in a
                            // default range while the type is still NONE_IN.
                            initWhenTypeAnimIsNone()
                            itemSticker.itemStickerData.animTextModel.typeAnimTextIn = it
                            CustomViewMain.setIndexFrame(itemSticker.itemStickerData.animTextModel.startIndexFrameIn)

                            // When the entry ends on the sticker's last frame, the preview stops
                            // one frame earlier; for example, endIn 300 with sticker end 300
                            // previews up to 299.
                            if (itemSticker.itemStickerData.animTextModel.endIndexFrameIn == itemSticker.itemStickerData.endIndexFrame)
                                CustomViewMain.setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameIn - 1)
                            else
                                CustomViewMain.setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameIn)

                            CustomViewMain.setPreview(true)
                            mainEditorActivity?.rePlayPreview()
                        }

                    }

                    // Shows the slider for any real animation and hides it for NONE_IN, so the
                    // visibility tracks the type just chosen.
                    toggleSeekbar(itemSticker)
                }
            })
        val mLayoutManager = LinearLayoutManager(mainEditorActivity)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        rcViewAnimationText?.layoutManager = mLayoutManager
        rcViewAnimationText?.adapter = animationTextAdapter
    }

    /**
     * Gives a sticker that had no entry animation a default entry range covering the first quarter
     * of its duration, then moves the slider thumbs to match.
     */
    private fun initWhenTypeAnimIsNone(){
        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let {itemSticker->

            val animTextModel = itemSticker.itemStickerData.animTextModel
            if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN){

                // Integer division rounds down; for example, frames 100..300 give timeAnim 50, so
                // newEndIn is 150.
                var timeAnim = (itemSticker.itemStickerData.endIndexFrame - itemSticker.itemStickerData.startIndexFrame) / 4
                val newEndIn = itemSticker.itemStickerData.startIndexFrame + timeAnim

                animTextModel.startIndexFrameIn =  itemSticker.itemStickerData.startIndexFrame

                if (animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT){
                    // Kiem tra out
                    animTextModel.endIndexFrameIn = if (newEndIn > animTextModel.startIndexFrameOut){
                        animTextModel.startIndexFrameOut
                    }else{
                        newEndIn
                    }
                    animTextModel.calculatorPercentIn(itemSticker.itemStickerData.totalFrame)

                    // Any IllegalStateException from the slider is swallowed, so the model keeps
                    // its new values even if the thumbs fail to move.
                    try {
                        rangeSlider?.setValues(
                            animTextModel.endIndexFrameIn.toFloat(),
                            animTextModel.startIndexFrameOut.toFloat())
                    }catch (e: IllegalStateException){
                        // nothing to do
                    }
                }else{
                    // With no exit animation, the second thumb is pinned to the sticker's last
                    // frame.
                    animTextModel.endIndexFrameIn = newEndIn
                    animTextModel.calculatorPercentIn(itemSticker.itemStickerData.totalFrame)

                    try {
                        rangeSlider?.setValues(
                            animTextModel.endIndexFrameIn.toFloat(),
                            itemSticker.itemStickerData.endIndexFrame.toFloat())
                    }catch (e: IllegalStateException){
                        // nothing to do
                    }
                }
            }
        }
    }

    private fun isPropertyNull(): Boolean {
        if (mainEditorActivity == null) return true
        else return false
    }


    /**
     * Sets the slider bounds to the sticker's frame span, fills in missing in/out frames, places
     * both thumbs, and then attaches the change and touch listeners. Each call adds another pair
     * of listeners, and onViewCreated calls it once per view.
     */
    private fun listener() {

        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let { itemSticker ->

            toggleSeekbar(itemSticker)

            //  Khoi tao gio tri mac dinh ban dau
            try {
                rangeSlider?.valueFrom = itemSticker.itemStickerData.startIndexFrame.toFloat()
                rangeSlider?.valueTo = itemSticker.itemStickerData.endIndexFrame.toFloat()
                rangeSlider?.setValues(
                    ArrayList<Float>(2).apply {
                        repeat(2) {
                            itemSticker.itemStickerData.startIndexFrame
                            this.add(itemSticker.itemStickerData.endIndexFrame.toFloat())
                        }
                    })
            }catch (e: IllegalStateException){
                // nothing to do
            }

            // Khoi tao data ban dau
            val animTextModel = itemSticker.itemStickerData.animTextModel
            // Zero for both entry frames is read as "never set": the entry range collapses to the
            // sticker's first frame.
            if (animTextModel.startIndexFrameIn == 0 && animTextModel.endIndexFrameIn == 0) {
                animTextModel.startIndexFrameIn = itemSticker.itemStickerData.startIndexFrame
                animTextModel.endIndexFrameIn = itemSticker.itemStickerData.startIndexFrame
                animTextModel.calculatorPercentIn(itemSticker.itemStickerData.totalFrame)
            }

            // Likewise, an unset exit range becomes a zero-length range at the sticker's last
            // frame.
            if (animTextModel.startIndexFrameOut == 0 && animTextModel.endIndexFrameOut == 0) {
                animTextModel.startIndexFrameOut = itemSticker.itemStickerData.endIndexFrame
                animTextModel.calculatorPercentOut(itemSticker.itemStickerData.totalFrame)
                animTextModel.endIndexFrameOut = itemSticker.itemStickerData.endIndexFrame
            }

            if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                // An exit start outside the slider bounds is pulled to the lower bound here, but
                // to the upper bound in the branch below where an exit animation exists.
                if (animTextModel.startIndexFrameOut < continuousRangeSlider.valueFrom || animTextModel.startIndexFrameOut > continuousRangeSlider.valueTo) {
                    animTextModel.startIndexFrameOut = continuousRangeSlider.valueFrom.toInt()
                }

                try {

                    rangeSlider?.setValues(
                        animTextModel.endIndexFrameIn.toFloat(),
                        itemSticker.itemStickerData.endIndexFrame.toFloat()) // End out = end max
                }catch (e: IllegalStateException){
                    // nothing to do
                }

            }else {

                if (animTextModel.startIndexFrameOut < continuousRangeSlider.valueFrom || animTextModel.startIndexFrameOut > continuousRangeSlider.valueTo) {
                    animTextModel.startIndexFrameOut = continuousRangeSlider.valueTo.toInt()
                }

                try {
                    rangeSlider?.setValues(
                        animTextModel.endIndexFrameIn.toFloat(),
                        animTextModel.startIndexFrameOut.toFloat())
                }catch (e: IllegalStateException){
                    // nothing to do
                }

            }

            // Only user drags change the model. Thumb 0 drives endIndexFrameIn; thumb 1 drives
            // startIndexFrameOut only when an exit animation is set, and otherwise it is snapped
            // back to the sticker's end.
            rangeSlider?.addOnChangeListener { slider, value, fromUser ->
                if (fromUser) {
                    val valueIn = slider.values[0]
                    val valueOut = slider.values[1]

                    animTextModel.endIndexFrameIn = valueIn.toInt()
                    animTextModel.calculatorPercentIn(itemSticker.itemStickerData.totalFrame)
                    if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                        try {
                            rangeSlider?.setValues(
                                animTextModel.endIndexFrameIn.toFloat(),
                                itemSticker.itemStickerData.endIndexFrame.toFloat()) // End out = end max
                        }catch (e: IllegalStateException){
                            // nothing to do
                        }

                    } else {
                        animTextModel.startIndexFrameOut = valueOut.toInt()
                        animTextModel.calculatorPercentOut(itemSticker.itemStickerData.totalFrame)
                    }
                }
            }
            // Holds endIndexFrameIn as it was when the touch began; on release, a difference from
            // it shows that the entry thumb moved rather than the exit thumb.
            var saveValueIn = 0
            rangeSlider?.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {


                override fun onStartTrackingTouch(slider: RangeSlider) {

                    // Preview is paused for the whole drag and restarted only in
                    // onStopTrackingTouch.
                    mainEditorActivity?.pausePreview(null, "${javaClass.simpleName} onStartTrackingTouch")
                    // Responds to when slider's touch event is being started
                    saveValueIn = animTextModel.endIndexFrameIn


                }

                // Replays the entry segment if the entry end changed, otherwise the exit segment.
                // Either way it returns without replaying when that segment's type is NONE, and it
                // uses the same last-frame minus one rule as the item click.
                override fun onStopTrackingTouch(slider: RangeSlider) {
                    // Responds to when slider's touch event is being stopped
                    // Play preview
                    if (saveValueIn != animTextModel.endIndexFrameIn) {
                        if (animTextModel.typeAnimTextIn == NONE_IN) {
                            return
                        }
                        setIndexFrame(itemSticker.itemStickerData.animTextModel.startIndexFrameIn)
                        if (itemSticker.itemStickerData.animTextModel.endIndexFrameIn == itemSticker.itemStickerData.endIndexFrame) {
                            setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameIn - 1)
                        } else
                            setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameIn)
                    } else {
                        if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                            return
                        }
                        setIndexFrame(itemSticker.itemStickerData.animTextModel.startIndexFrameOut)
                        if (itemSticker.itemStickerData.animTextModel.endIndexFrameOut == itemSticker.itemStickerData.endIndexFrame)
                            setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameOut - 1)
                        else
                            setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameOut)
                    }
                    setPreview(true)
                    mainEditorActivity?.rePlayPreview()
                }
            })
        }
    }


    /**
     * Uses INVISIBLE rather than GONE, so the slider keeps its space in the layout while hidden.
     */
    private fun toggleSeekbar(itemSticker: ItemSticker) {
        if (itemSticker.itemStickerData.animTextModel.typeAnimTextIn == NONE_IN) {
            rangeSlider?.visibility = View.INVISIBLE
        } else
            rangeSlider?.visibility = View.VISIBLE

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return layoutInflater.inflate(R.layout.layout_in_animation_fragment, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns off the preview mode that item clicks and slider releases switch on.
        setPreview(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setPreview(false)
    }

    override fun onPause() {
        super.onPause()
        Log.d(tagCustom, "onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d(tagCustom, "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the activity, no view is bound and the lateinit fields stay unset.
        if (isPropertyNull()) return

        rangeSlider = view.findViewById(R.id.continuousRangeSlider)
        rcViewAnimationText = view.findViewById(R.id.rcViewAnimationText)
        continuousRangeSlider = view.findViewById(R.id.continuousRangeSlider)
        // Order matters: iniAdapter needs rcViewAnimationText, and listener reads
        // continuousRangeSlider, so both must be bound first.
        iniAdapter()
        listener()
        mainEditorActivity?.customViewMain?.controllerTextSticker?.itemStickerCurrent?.let {
            // Highlights and scrolls to the first entry whose type equals the sticker's current
            // entry type; if none matches, no row is selected.
            for ((index, dataImageAnimation) in listData.withIndex()) {
                if (dataImageAnimation.type == it.itemStickerData.animTextModel.typeAnimTextIn) {
                    rcViewAnimationText?.scrollToPosition(index)
                    animationTextAdapter?.setPositionSelect(index)
                    break
                }

            }
            Log.d(tagCustom, "onViewCreated")
        }
    }

    /**
     * Must be called before the view is created, or onViewCreated skips all setup.
     */
    fun init(mainEditor: MainEditorActivity?) {
        this.mainEditorActivity = mainEditor
    }
}
