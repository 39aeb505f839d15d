/*
 * Callbacks for the settings screen. Every method has an empty default, so implementers override
 * only the actions they handle.
 */
package g3.videov2.module.uihome.appinterface

interface OnSettingInterface {
    /**
     * Receives the chosen folder path as a String.
     */
    fun onClickSaveInFolder(path: String) {

    }

    fun onClickRestore() {

    }

    fun onChangeLanguage(isLanguageVn: Boolean) {

    }

    fun onClickCheckUpdate() {

    }

    fun onClickShareApp() {

    }

    fun onClickFeedBack() {

    }

    fun onClickFollowFaceBook() {

    }

    fun onClickPolicy() {

    }

    fun onCallAds() {

    }

    fun onPremiumClick() {

    }

}
