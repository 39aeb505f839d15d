/*
 * Lets the user pick an image count with a seek bar in a bottom sheet. initView reads the stored
 * SettingModel from Hawk under "HAWK_SETTING", falling back to a fresh model, and shows its
 * mTotalImage on both the seek bar and the label. listener then keeps the value at or above the
 * minimum and mirrors it into the label. Apply sends the seek bar's progress to the
 * NumberOfImageListener given to setCallbackNumBerOfImage and then dismisses; close only
 * dismisses. Nothing here writes the value back to Hawk.
 */
package g3.videov2.module.uihome.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.SettingModel

class NumberOfImageSizeDiaLog : BottomSheetDialogFragment() {
    private var mNumBerOfImageListener: NumberOfImageListener? = null

    var uiSettingTvSelectSeekBar: TextView? = null
    var uiSettingSeekBar: SeekBar? = null
    var uiSettingLanguageImgCloseNumberOfImage: ImageView? = null
    var uiSettingLanguageImgApplyNumberOfImage: ImageView? = null

    /**
     * This is the lowest count the seek bar may hold; any progress at or below it is set to it.
     */
    private val minimumValue = 1

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    /**
     * This runs after onCreateView, so view is already inflated. initView must come first because
     * listener uses the view fields it assigns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        listener()
    }

    private fun initView() {
        if (activity == null) return
        val model = SettingModel(requireActivity())
        // Hawk must be initialised before get. The model built above is returned when nothing is
        // stored under the key.
        Hawk.init(requireContext()).build()
        var settingModelHawk = Hawk.get<SettingModel>("HAWK_SETTING", model)

        uiSettingTvSelectSeekBar = view?.findViewById(R.id.uiSettingTvSelectSeekBar)
        uiSettingSeekBar = view?.findViewById(R.id.uiSettingSeekBar)
        uiSettingLanguageImgCloseNumberOfImage = view?.findViewById(R.id.uiSettingLanguageImgCloseNumberOfImage)
        uiSettingLanguageImgApplyNumberOfImage = view?.findViewById(R.id.uiSettingLanguageImgApplyNumberOfImage)

        uiSettingTvSelectSeekBar?.text = settingModelHawk.mTotalImage.toString()
        uiSettingSeekBar?.progress = settingModelHawk.mTotalImage
    }

    private fun listener() {
        uiSettingSeekBar?.let { it ->
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Keep the selection from going below the minimum
                    if (progress <= minimumValue) {
                        uiSettingSeekBar?.progress = minimumValue
                    }
                    // The label is read from the seek bar after the clamp, not from the progress
                    // argument. Dragging to 0 resets the bar to 1 and the label shows "1";
                    // dragging to 5 leaves it alone and the label shows "5".
                    uiSettingTvSelectSeekBar?.let {
                        it.text = uiSettingSeekBar!!.progress.toString()
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }

        // The !! requires both icons to exist in setting_dialog_number_of_image and initView to
        // have found them.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLanguageImgCloseNumberOfImage!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    dismiss()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLanguageImgApplyNumberOfImage!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // The seek bar's progress is read when apply is tapped, and it is reported
                    // before the sheet closes.
                    mNumBerOfImageListener?.onNumberOfImage(uiSettingSeekBar!!.progress)
                    dismiss()
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.setting_dialog_number_of_image, container, false)
    }

    fun setCallbackNumBerOfImage(callback: NumberOfImageListener) {
        mNumBerOfImageListener = callback
    }

    interface NumberOfImageListener {
        fun onNumberOfImage(value: Int)
    }
}
