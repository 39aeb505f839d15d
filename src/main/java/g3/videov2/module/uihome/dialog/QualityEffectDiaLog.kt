/*
 * Shows a bottom sheet where the user picks one of three quality labels and confirms the choice.
 * onCreate reads the stored label from Hawk. onViewCreated binds the views and then calls
 * listener, which preselects the matching radio button and wires the clicks. Row clicks keep
 * mQualityString in step with the checked button. Apply pulls the first run of digits from that
 * label and passes the label and the number to the callback set through setCallbackQualityEffect,
 * then dismisses; Close dismisses without calling back.
 */
package g3.videov2.module.uihome.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.SettingModel

import java.util.regex.Matcher
import java.util.regex.Pattern

class QualityEffectDiaLog : BottomSheetDialogFragment() {

    /**
     * Stays null until setCallbackQualityEffect is called; Apply still dismisses then, but nobody
     * is told.
     */
    private var mQualityEffectListener: QualityEffectListener? = null

    var uiSettingLanguageRb480: RadioButton? = null
    var uiSettingLanguageRb720: RadioButton? = null
    var uiSettingLanguageRb1080: RadioButton? = null

    var uiSettingLayout480: RelativeLayout? = null
    var uiSettingLayout720: RelativeLayout? = null
    var uiSettingLayout1080: RelativeLayout? = null

    var uiSettingLanguageImgCloseQualityEffect: ImageView? = null
    var uiSettingLanguageImgApplyQualityEffect: ImageView? = null

    /**
     * Holds the chosen label and is compared to the three string resources, so it must match one
     * exactly for its button to be preselected.
     */
    var mQualityString: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.setting_dialog_quality_effect, container, false)
    }
    /**
     * Unchecks all three buttons by hand before checking one, so only the chosen button stays on.
     */
    private fun changeSelectedRadioButton(selectedRadioButton: RadioButton){
        uiSettingLanguageRb480?.isChecked = false
        uiSettingLanguageRb720?.isChecked = false
        uiSettingLanguageRb1080?.isChecked = false
        selectedRadioButton.isChecked = true
    }
    private fun listener(){
        // Checks 480 first so a button is on even when the label matches no option; a match in the
        // when then moves the check.
        uiSettingLanguageRb480?.isChecked = true
        when(mQualityString){
            getString(R.string.setting_string_480p)->{
                // The !! needs listener to run after onViewCreated has found the buttons.
                changeSelectedRadioButton(uiSettingLanguageRb480!!)
            }
            getString(R.string.setting_string_720p)->{
                changeSelectedRadioButton(uiSettingLanguageRb720!!)
            }
            getString(R.string.setting_string_1080p)->{
                changeSelectedRadioButton(uiSettingLanguageRb1080!!)
            }
            else->{
                // An empty or unknown label becomes the 480 label, which agrees with the button
                // checked above.
                mQualityString = getString(R.string.setting_string_480p)
            }
        }
        uiSettingLayout480?.setOnClickListener {
            changeSelectedRadioButton(uiSettingLanguageRb480!!)
            mQualityString = getString(R.string.setting_string_480p)
        }
        uiSettingLayout720?.setOnClickListener {
            changeSelectedRadioButton(uiSettingLanguageRb720!!)
            mQualityString = getString(R.string.setting_string_720p)
        }
        uiSettingLayout1080?.setOnClickListener {
            changeSelectedRadioButton(uiSettingLanguageRb1080!!)
            mQualityString = getString(R.string.setting_string_1080p)
        }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLanguageImgCloseQualityEffect!!, object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                dismiss()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLanguageImgApplyQualityEffect!!, object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                // the first number in the selected quality label is passed on as the value
                val pattern = Pattern.compile("(\\d+)")
                // For a label such as "1080p", find stops at "1080"; group returns it and toInt
                // gives 1080.
                val matcher: Matcher = pattern.matcher(mQualityString)
                val checkHasNumber: Boolean = matcher.find()
                // A label with no digits finds no match, so Apply
                // does nothing and the sheet stays open.
                if(checkHasNumber){
                    mQualityEffectListener?.onQualityEffect(mQualityString,matcher.group().toInt())
                    dismiss()
                }
            }
        })
    }


    /**
     * Gives this dialog the app's bottom sheet style.
     */
    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an attached activity, no stored label is loaded and no option beyond the 480
        // default is preselected.
        if (activity == null) {
            return
        }
        // Built from the activity and passed to Hawk.get as the default, so with nothing stored
        // its mQualityText is used.
        val model = SettingModel(requireActivity())
        // Hawk has to be built before get reads the stored setting.
        Hawk.init(requireContext()).build()
        model.also { mSettingModel ->
            mQualityString = Hawk.get("HAWK_SETTING", mSettingModel).mQualityText
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uiSettingLanguageRb480 = view.findViewById<RadioButton>(R.id.uiSettingLanguageRb480)
        uiSettingLanguageRb720 = view.findViewById<RadioButton>(R.id.uiSettingLanguageRb720)
        uiSettingLanguageRb1080 = view.findViewById<RadioButton>(R.id.uiSettingLanguageRb1080)

        uiSettingLayout480 = view.findViewById<RelativeLayout>(R.id.uiSettingLayout480)
        uiSettingLayout720 = view.findViewById<RelativeLayout>(R.id.uiSettingLayout720)
        uiSettingLayout1080 = view.findViewById<RelativeLayout>(R.id.uiSettingLayout1080)

        uiSettingLanguageImgCloseQualityEffect = view.findViewById<ImageView>(R.id.uiSettingLanguageImgCloseQualityEffect)
        uiSettingLanguageImgApplyQualityEffect = view.findViewById<ImageView>(R.id.uiSettingLanguageImgApplyQualityEffect)

        // Called last because listener dereferences the views found above with !!.
        listener()
    }
    /**
     * Set this before the user taps Apply, or the choice is not delivered.
     */
    fun setCallbackQualityEffect(callback: QualityEffectListener) {
        mQualityEffectListener = callback
    }
    interface QualityEffectListener {
        /**
         * title is the full label; value is the first number found in it.
         */
        fun onQualityEffect(title: String, value: Int)
    }
}
