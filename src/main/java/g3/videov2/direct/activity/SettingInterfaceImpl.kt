/*
 * Handles settings-dialog actions for the home activity. These cover loading a native ad into the
 * dialog, opening the VIP popup and restoring purchases. They also cover changing the save folder
 * or language, and sending feedback or sharing. Check update and privacy policy each build a
 * PopupConfirmGoOut holding the matching action object rather than acting at once.
 */
package g3.videov2.direct.activity

import com.zeugmasolutions.localehelper.Locales

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupVip
import g3.videoeditor.util.AppUtil
import g3.videov2.module.uihome.appinterface.OnSettingInterface
import g3.videov2.module.uihome.dialog.SettingDialog

import zensaria.util.T

class SettingInterfaceImpl(
    private val mDialogSetting: SettingDialog,
    private val activity: DirectUiHomeActivity
) : OnSettingInterface {
    override fun onCallAds() {
        // The ad goes into the dialog's own ads layout using the native180 setting.
        InstanceConnectLibWithAds.loadAdsNative(
            mDialogSetting.mSettingLayoutAds,
            InstanceConnectLibWithAds.native180
        )
    }

    override fun onPremiumClick() {
        activity.mPopupVip?.show()
    }

    override fun onClickRestore() {
        // Only a non-VIP user starts an InApp session, passing the no-op, restore-failed and
        // already-owned actions; a VIP user just sees the already-owned toast.
        if (!InApp.isVip) {
            InApp().init(
                activity,
                RestoreNoopAction,
                RestoreFailToastAction,
                AlreadyOwnedToastAction
            )
        } else {
            T.show(R.string.message_you_already_owned)
        }
    }

    override fun onClickSaveInFolder(path: String) {
        // Reloads the gallery and returns to the home tab before storing the chosen folder, then
        // calls setPathSave so the activity picks it up.
        activity.setReloadGallery()
        activity.selectTabHome()
        AppConfig.setFolderSave(path)
        activity.setPathSave()
    }

    override fun onClickFollowFaceBook() {
        super.onClickFollowFaceBook()
    }

    override fun onClickFeedBack() {
        AppUtil.feedBack(
            activity, activity.resources.getString(R.string.email),
            activity.packageName, ""
        )
    }

    override fun onChangeLanguage(languageVn: Boolean) {
        super.onChangeLanguage(languageVn)
        // The dialog is dismissed before the locale changes and the activity restarts.
        mDialogSetting.dismiss()
        if (languageVn) {
            activity.updateLocale(Locales.Vietnamese)
        } else {
            activity.updateLocale(Locales.English)
        }

        // The activity is restarted with its own intent so the new locale takes effect; zero
        // transition animations hide the restart.
        activity.startActivity(activity.intent)
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }

    override fun onClickCheckUpdate() {
        val popupConfirmGoOut = PopupConfirmGoOut(activity, SettingCheckUpdateAction(activity))
        popupConfirmGoOut.show()
    }

    override fun onClickShareApp() {
        AppUtil.shareMore(activity)
    }

    override fun onClickPolicy() {
        val popupConfirmGoOut = PopupConfirmGoOut(activity, SettingPolicyAction(activity))
        popupConfirmGoOut.show()
    }
}
