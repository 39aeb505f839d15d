/*
 * Shows a bottom sheet with Vietnamese and English radio buttons and preselects one from the
 * hosting activity's current locale. The close icon only dismisses the sheet. The apply icon
 * dismisses it and reports the choice through the BottomSheetListener registered by
 * setCallbackLanguage; if no listener is set, the choice is dropped.
 */
package g3.videov2.module.uihome.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zeugmasolutions.localehelper.currentLocale
import com.zeugmasolutions.localehelper.Locales

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R

class LanguageDiaLog : BottomSheetDialogFragment() {

    private var callback: BottomSheetListener?=null

    override
    fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override
    fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.setting_dialog_language, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when the fragment has no activity, so requireActivity below does not
        // throw.
        if (activity==null) return
        val activity = requireActivity()
        listener(activity,view)
    }

    private fun listener(activity:Activity,view: View) {
        val uiSettingLanguageRbVn =view.findViewById<RadioButton>(R.id.uiSettingLanguageRbVn)
        val uiSettingLanguageRbEnglish =view.findViewById<RadioButton>(R.id.uiSettingLanguageRbEnglish)
        val uiSettingLanguageImgClose =view.findViewById<ImageView>(R.id.uiSettingLanguageImgClose)
        val uiSettingLanguageImgApply =view.findViewById<ImageView>(R.id.uiSettingLanguageImgApply)
        // Only the country part of the locale is compared. Any other country, for example a US
        // English locale, preselects the English button.
        if (activity.currentLocale.country == Locales.Vietnamese.country) {
            uiSettingLanguageRbVn?.isChecked=true
        } else{
            uiSettingLanguageRbEnglish?.isChecked=true
        }

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLanguageImgClose, object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                dismiss()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLanguageImgApply, object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                // The sheet is dismissed before the callback runs. The result is true only when
                // the Vietnamese button is checked; if it is unchecked or missing from the layout,
                // false is sent.
                dismiss()
                if (uiSettingLanguageRbVn?.isChecked==true){
                    callback?.onLanguage(true)
                }else callback?.onLanguage(false)
            }
        })
    }

    fun setCallbackLanguage(callback: BottomSheetListener) {
        this.callback = callback
    }

    /**
     * Receives the apply result: true for Vietnamese, false for anything else.
     */
    interface BottomSheetListener {
        fun onLanguage(isLanguageVn:Boolean)
    }


}
