package g3.videov2.module.uihome.appinterface

/**
 * Each share callback receives the path of the saved output; unhandled ones do nothing.
 */
interface OnSaveDoneInterface {
    fun onClickShareFb(path: String) {

    }

    fun onClickShareInstagram(path: String) {

    }

    fun onClickShareTwitter(path: String) {

    }

    fun onClickSharePinterest(path: String) {

    }

    fun onClickShareMessage(path: String) {

    }

    fun onClickShareMore(path: String) {

    }

    fun onClickTemplateTrending() {

    }

    /**
     * Click Btn Rate us in Save Done
     */
    fun onClickBtnRateUs() {

    }

    /***
     * Click Back Home
     */
    fun onClickHome() {

    }

    /***
     * Click Back Ve Home
     */
    fun onShowPopupBackSave() {

    }

    /***
     * Click Btn Vip
     */
    fun onClickBtnVip() {

    }
}
