/*
 * Shows a full-screen settings dialog over a UiHomeActivity. onCreate binds the views, loads a
 * SettingModel from Hawk under "HAWK_SETTING" (or builds a fresh one), fills the quality,
 * image-count and save-folder labels, then wires every row. The quality, image-count and
 * save-folder pickers each update their label, change the loaded model in place and write it back
 * under the same key. The other rows only forward to mOnSettingInterface, so it has to be set
 * before show() runs onCreate, or those clicks and the ads request reach nobody.
 */
package g3.videov2.module.uihome.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.Locales
import com.zeugmasolutions.localehelper.currentLocale

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnSettingInterface
import g3.videov2.module.uihome.entities.SettingModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import zensaria.util.UtilDialog

import java.io.File
import java.util.Locale

/**
 * mIsVip only decides whether the premium row is hidden.
 */
class SettingDialog(private val mActivity: UiHomeActivity, private val mIsVip: Boolean) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * Every use goes through ?., so while this is null the forwarding rows do nothing and the
     * onCallAds request in onCreate is skipped.
     */
    var mOnSettingInterface: OnSettingInterface? = null
    /**
     * Holds the same view as uiSettingLayoutAds. It is assigned in onCreate, and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mSettingLayoutAds: LinearLayout
    /**
     * Shared by all three picker callbacks. Each one changes a field here and saves the whole
     * object, so settings changed earlier in the same session are saved again with each later
     * change.
     */
    private var mSettingModel: SettingModel? = null

    var uiSettingLayoutAds: LinearLayout? = null
    var uiSettingTvNumberOfImage: TextView? = null

    var uiSetingLayoutNumberOfImage: RelativeLayout? = null
    var uiSettingImgVipPremium: ImageView? = null
    var uiSettingLayoutGetPremium: RelativeLayout? = null
    var uiSettingImgBack: ImageView? = null
    var uiSettingLayoutLanguage: LinearLayout? = null
    var uiSettingTvLanguage: TextView? = null
    var uiSettingLayoutSendFeedback: LinearLayout? = null
    var uiSettingLayoutShareApp: LinearLayout? = null
    var uiSettingLayoutSaveLocation: LinearLayout? = null
    var uiSettingTvSaveFolder: TextView? = null
    var uiSettingLayoutQualityEffect: LinearLayout? = null
    var uiSettingLayoutRestore: LinearLayout? = null
    var uiSettingLayoutFollowFaceBoook: LinearLayout? = null
    var uiSettingLayoutCheckForUpdate: LinearLayout? = null
    var uiSettingPrivatePolicy: LinearLayout? = null
    var uiSettingTvEffectSelect: TextView? = null
    /**
     * The label follows the activity's locale at creation time. Picking a new language does not
     * refresh it here.
     */
    private fun checkTextLanguage() {
        setTextLanguage(mActivity.currentLocale)
    }

    private fun onClick() {

        // The language sheet reports only a Vietnamese-or-not flag, which is passed on unchanged.
        // This dialog neither stores nor relabels the choice itself.
        uiSettingLayoutLanguage?.setOnClickListener {
            val bottomSheetFragment: LanguageDiaLog =
                LanguageDiaLog()
            bottomSheetFragment.setCallbackLanguage(object :
                LanguageDiaLog.BottomSheetListener {
                override fun onLanguage(isLanguageVn: Boolean) {
                    mOnSettingInterface?.onChangeLanguage(isLanguageVn)
                }
            })
            bottomSheetFragment.show(mActivity.supportFragmentManager, "language")

        }
        uiSettingLayoutSendFeedback?.setOnClickListener {
            mOnSettingInterface?.onClickFeedBack()
        }
        uiSettingLayoutShareApp?.setOnClickListener {
            mOnSettingInterface?.onClickShareApp()
        }
        uiSettingLayoutSaveLocation?.setOnClickListener {
            val listFolderSaveDialog = ListFolderSaveDialog(mActivity)
            listFolderSaveDialog.setCallbackListFolderSaveListener(object :
                ListFolderSaveDialog.ListFolderSaveListener {
                // A relative path is resolved to absolute form, and that form is what gets both
                // shown and stored. The interface, however, receives the path exactly as the
                // picker gave it.
                override fun onPathSave(path: String) {
                    mOnSettingInterface?.onClickSaveInFolder(path)
                    uiSettingTvSaveFolder?.setText(File(path).absolutePath)
                    // Persists only when a model was loaded. `it` is the same object that was just
                    // changed, so Hawk stores the new path.
                    mSettingModel?.let {
                        mSettingModel?.mPathSave = File(path).absolutePath
                        Hawk.put("HAWK_SETTING", it)
                    }
                }
            })
            listFolderSaveDialog.show()
        }
        uiSettingPrivatePolicy?.setOnClickListener {
            mOnSettingInterface?.onClickPolicy()
        }
        uiSettingLayoutCheckForUpdate?.setOnClickListener {
            mOnSettingInterface?.onClickCheckUpdate()
        }
        uiSettingLayoutFollowFaceBoook?.setOnClickListener {
            mOnSettingInterface?.onClickFollowFaceBook()
        }
        uiSettingLayoutRestore?.setOnClickListener {
            mOnSettingInterface?.onClickRestore()
        }

        uiSettingLayoutQualityEffect?.setOnClickListener {
            val dialogQualityEffect =
                QualityEffectDiaLog()
            dialogQualityEffect.setCallbackQualityEffect(object :
                QualityEffectDiaLog.QualityEffectListener {
                // The title is stored as mQualityText so the label can be restored on the next
                // open. The numeric value goes to mQuality.
                override fun onQualityEffect(title: String, value: Int) {
                    uiSettingTvEffectSelect?.setText(title)
                    mSettingModel?.let {
                        mSettingModel?.mQuality = value
                        mSettingModel?.mQualityText = title
                        Hawk.put("HAWK_SETTING", it)
                    }
                }
            })
            dialogQualityEffect.show(mActivity.supportFragmentManager, "qualityeffect")
        }

        uiSetingLayoutNumberOfImage?.setOnClickListener {
            val numberOfImageSizeDiaLog = NumberOfImageSizeDiaLog()
            numberOfImageSizeDiaLog.setCallbackNumBerOfImage(object :
                NumberOfImageSizeDiaLog.NumberOfImageListener {
                // The count is shown as plain digits and saved as mTotalImage, which onCreate
                // reads back into the same label.
                override fun onNumberOfImage(value: Int) {
                    uiSettingTvNumberOfImage?.setText(value.toString())
                    mSettingModel?.let {
                        mSettingModel?.mTotalImage = value
                        Hawk.put("HAWK_SETTING", it)
                    }
                }
            })
            numberOfImageSizeDiaLog.show(mActivity.supportFragmentManager, "numberofimage")
        }

        // The !! throws if the layout lacks uiSettingImgBack. Touching it closes the dialog at
        // once.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingImgBack!!,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, motionEvent: MotionEvent) {
                    dismiss()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutGetPremium!!,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, motionEvent: MotionEvent) {
                    // Dismissal waits 200 ms while onPremiumClick runs immediately, so the
                    // callback fires while this dialog is still showing.
                    Handler(Looper.getMainLooper()).postDelayed({
                        dismiss()
                    }, 200)
                    mOnSettingInterface?.onPremiumClick()
                }
            })

    }

    /**
     * Only an exact match with Locales.Vietnamese picks the Vietnamese label. Every other locale
     * shows the English one.
     */
    private fun setTextLanguage(local: Locale) {
        if (local == Locales.Vietnamese) {
            uiSettingTvLanguage?.setText(mActivity.getString(R.string.setting_string_vietnam))
        } else {
            uiSettingTvLanguage?.setText(mActivity.getString(R.string.setting_string_english))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        // Must come before the findViewById calls below, which return null until the layout is
        // set.
        setContentView(R.layout.setting_main_activity)
        uiSettingLayoutAds = findViewById(R.id.uiSettingLayoutAds)
        uiSettingTvEffectSelect = findViewById(R.id.uiSettingTvEffectSelect)
        uiSettingTvNumberOfImage = findViewById(R.id.uiSettingTvNumberOfImage)
        uiSettingTvSaveFolder = findViewById(R.id.uiSettingTvSaveFolder)
        uiSettingLayoutGetPremium = findViewById(R.id.uiSettingLayoutGetPremium)
        uiSettingImgVipPremium = findViewById(R.id.uiSettingImgVipPremium)
        uiSettingLayoutLanguage = findViewById(R.id.uiSettingLayoutLanguage)
        uiSettingLayoutSendFeedback = findViewById(R.id.uiSettingLayoutSendFeedback)
        uiSettingLayoutShareApp = findViewById(R.id.uiSettingLayoutShareApp)
        uiSettingLayoutSaveLocation = findViewById(R.id.uiSettingLayoutSaveLocation)
        uiSettingPrivatePolicy = findViewById(R.id.uiSettingPrivatePolicy)
        uiSettingLayoutCheckForUpdate =
            findViewById(R.id.uiSettingLayoutCheckForUpdate)
        uiSettingLayoutFollowFaceBoook = findViewById(R.id.uiSettingLayoutFollowFaceBoook)
        uiSettingLayoutRestore = findViewById(R.id.uiSettingLayoutRestore)
        uiSettingLayoutQualityEffect =
            findViewById(R.id.uiSettingLayoutQualityEffect)
        uiSetingLayoutNumberOfImage =
            findViewById(R.id.uiSetingLayoutNumberOfImage)
        uiSettingImgBack = findViewById(R.id.uiSettingImgBack)
        uiSettingTvLanguage = findViewById(R.id.uiSettingTvLanguage)
        mSettingLayoutAds = uiSettingLayoutAds!!
        // Hawk is initialised here before the first get, and again on each onCreate.
        Hawk.init(mActivity).build()
        // When nothing is stored yet, a new SettingModel is used but not saved. It is written only
        // after the first change through a picker.
        mSettingModel = Hawk.get("HAWK_SETTING", SettingModel(mActivity))
        uiSettingTvEffectSelect?.setText(mSettingModel?.mQualityText)
        uiSettingTvNumberOfImage?.setText(mSettingModel?.mTotalImage.toString())
        // The folder label is replaced only when a save path exists. Otherwise the layout's own
        // text remains.
        mSettingModel?.mPathSave?.let {
            uiSettingTvSaveFolder?.setText(mSettingModel?.mPathSave ?: null)
        }

        // Only hidden for VIP users. Non-VIP users keep the layout's default visibility.
        if (mIsVip) {
            uiSettingLayoutGetPremium?.visibility = View.GONE
        }

        checkTextLanguage()
        onClick()
        // Width is the screen width minus 40dp converted to pixels. For example, a 1080 px screen
        // with 40dp giving 120 px yields 960 px.
        val sizeImages: Int =
            (UiHomeAppUtils().getScreenWidth(mActivity) - UiHomeAppUtils().dpToPx(
                40F,
                mActivity
            )).toInt()
        // premium banner keeps a fixed height-to-width ratio
        UiHomeAppUtils().resizeViewByPixel(
            uiSettingImgVipPremium!!, sizeImages, (sizeImages * 0.21875).toInt()
        )

        // Called last so that the ads container, and the other views, are already bound when the
        // receiver handles the request.
        mOnSettingInterface?.onCallAds()
    }

    /**
     * Has to be called before show(), since onCreate already uses the receiver for onCallAds.
     */
    fun setOnSettingInterface(callback: OnSettingInterface) {
        mOnSettingInterface = callback
    }
}
