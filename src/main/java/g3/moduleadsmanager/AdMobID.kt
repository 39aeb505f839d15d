/*
 * Holds an app ID and per-format lists of ad unit entries, and fills them at construction with one
 * test entry per format, each tagged ALL_PRICES_ECPM. Every list is a mutable ArrayList of
 * IdAdsModel, except the floor-eCPM list of IdWithFloorEcpmModel, which no code here fills, so it
 * starts empty. reset() empties the eight per-format lists but leaves appID and the floor-eCPM
 * list as they are. After reset, only entries added later remain in those eight lists.
 */
package g3.moduleadsmanager

import lib.admob.IdAdsModel
import lib.admob.IdWithFloorEcpmModel

class AdMobID() {
    /**
     * Starts as an empty string and is never assigned inside this class.
     */
    var appID: String = ""
    var listIdBanner = ArrayList<IdAdsModel>()
    var listIdInterstitial = ArrayList<IdAdsModel>()
    var listIdNative = ArrayList<IdAdsModel>()
    var listIdNativeVideo = ArrayList<IdAdsModel>()
    var listIdNativeImage = ArrayList<IdAdsModel>()
    var listIdVideo = ArrayList<IdAdsModel>()
    var listIdRewardInterstitial = ArrayList<IdAdsModel>()
    var listIdOpenAds = ArrayList<IdAdsModel>()
    var listIdWithFloorEcpm = ArrayList<IdWithFloorEcpmModel>()

    init {
        // Runs after the property initializers above it, so every list already exists when the
        // test entries are added.
        initIdTest()
    }

    /**
     * Init test ads
     */
    private fun initIdTest() {
        // init ids
        listIdBanner.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/6300978111"
            typeECPM = "ALL_PRICES_ECPM"
        })
        listIdInterstitial.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/1033173712"
            typeECPM = "ALL_PRICES_ECPM"
        })
        listIdNative.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/2247696110"
            typeECPM = "ALL_PRICES_ECPM"
        })
        listIdNativeVideo.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/1044960115"
            typeECPM = "ALL_PRICES_ECPM"
        })
        // Uses the same ad ID as the entry in the native list.
        listIdNativeImage.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/2247696110"
            typeECPM = "ALL_PRICES_ECPM"
        })
        listIdVideo.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/5224354917"
            typeECPM = "ALL_PRICES_ECPM"
        })
        listIdRewardInterstitial.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/5354046379"
            typeECPM = "ALL_PRICES_ECPM"
        })
        listIdOpenAds.add(IdAdsModel().apply {
            idAds = "ca-app-pub-3940256099942544/3419835294"
            typeECPM = "ALL_PRICES_ECPM"
        })
    }

    /**
     * Clear the ad id lists
     */
    fun reset() {
        listIdBanner.clear()
        listIdInterstitial.clear()
        listIdNative.clear()
        listIdNativeVideo.clear()
        listIdNativeImage.clear()
        listIdVideo.clear()
        listIdRewardInterstitial.clear()
        listIdOpenAds.clear()
    }

}
