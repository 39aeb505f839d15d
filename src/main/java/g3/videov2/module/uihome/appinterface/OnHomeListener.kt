/*
 * Callbacks for the home screen: template and top-app selections, project taps, one method per
 * editing-tool button, settings, rating, VIP and ad checks. Every method has an empty default
 * body, so an implementer overrides only the events it handles and the rest are ignored.
 */
package g3.videov2.module.uihome.appinterface

import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.TopAppDataModel

interface OnHomeListener {
    /***
     * param -> link url
     */
    fun onClickTemplateUser(linkData: String, name: String) {

    }

    /***
     * param -> data TopApp
     */
    fun onClickTopApp(topApp: TopAppDataModel) {

    }

    /**
     * Receives the tapped HomeProject object itself, like onClickTopApp, rather than an index.
     */
    fun onClickItemProject(item: HomeProject) {
    }

    fun onClickBtnVideoMaker() {

    }

    fun onClickBtnFormatVideo() {

    }

    fun onClickBtnVideoMp3() {

    }

    fun onClickBtnReverseVideo() {

    }

    fun onClickBtnRotateVideo() {

    }

    fun onClickBtnCropVideo() {

    }

    fun onClickBtnRemoveAudioVideo() {

    }

    fun onClickBtnTrimmer() {

    }

    fun onClickBtnAddAudio() {

    }

    fun onClickBtnFilterVideo() {

    }

    fun onClickBtnJoiner() {

    }

    fun onClickBtnFastAndSlow() {

    }

    fun onClickBtnResizeVideo() {

    }

    fun onClickBtnVideoToGif() {

    }

    fun onClickBtnAdjustVideo() {

    }

    fun onClickBtnSnapVideo() {

    }

    /**
     * Click Btn Seting
     */
    fun onClickBtnSetting() {

    }

    /**
     * Click Btn Rate Us
     */
    fun onClickBtnRateUs() {

    }

    /**
     * Click Btn Vip
     */
    fun onClickBtnVip() {

    }

    /**
     * View All Project
     */
    fun onClickViewAllProject() {

    }

    fun onCheckInterstitialAds() {

    }

    fun onRate() {

    }

    /**
     * Takes a boolean and a millisecond count; the default body ignores both.
     */
    fun checkLoadOpenAdsAndInter(isFinish: Boolean, millisUntilFinishedParam: Long) {

    }

    fun onClickVipTmp() {

    }
}
