/*
 * Wraps the Google Mobile Ads SDK for banner sizing, rewarded video, interstitial and native ads,
 * all through static companion members that share mutable state. The rewarded, interstitial and
 * native loaders take an ArrayList of IdAdsModel and treat it as a waterfall. Each call takes the
 * head, removes it from the caller's list, loads it, and on failure recurses with a copy of the
 * rest. While isRelease is false, each of these loads swaps the given id for the matching test
 * constant. Interstitials are loaded into the shared interstitialAd field by reloadInterstitial
 * and must be loaded before showInterstitial can show them. Native ads are bound into inflated
 * NativeAdView layouts and tracked per container, so a replaced ad is destroyed.
 */
package lib.admob

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import lib.mylibutils.MyLog
import lib.mylibutils.UtiLibThreadKotlin
import lib.mylibutils.UtilLibKotlin

import zensaria.util.T
import zensaria.util.UtilLib

import java.util.WeakHashMap

/**
 * Holds no per-instance state; every field and method lives in the companion object, so all
 * callers share one set of flags and one pending interstitial.
 */
class MyAdMob {
    companion object {
        /**
         * Log tag used by most messages in this class; some methods log under their own literal
         * tags instead.
         */
        var TAG = "MyAdMob"
        /**
         * Read by displayNativeAd each time an ad is bound, so a change through setColor affects
         * only ads bound afterwards.
         */
        var colorBackgroundNative = ""
        var colorTextNative = ""
        /**
         * Size codes compared by getLayoutAdsBySize against the requested size. A value that
         * matches none of them, including nativeLager and null, falls back to the large layout.
         */
        const val native180 = 1
        const val nativeLagerItem = 6
        const val nativeLagerStrory = 7
        const val nativeLager = 2
        /**
         * Mutable and exposed to Java as a plain field. getLayoutAdsBySize compares against its
         * current value, so reassigning it changes which size code selects the 50dp layout; the
         * same holds for nativeSmall and the small layout.
         */
        @JvmField
        var native50dp = 3
        @JvmField
        var nativeSmall = 0

        /**
         * Holds the listener from the most recent showInterstitial call that passed one. Each such
         * call replaces it, so later load and full-screen events from loadInterstitial go to the
         * newest caller, not to the one that started the load.
         */
        lateinit var interstitialAdListener: AdListener

        /**
         * Maps each container to the native ad currently shown in it, so loading into the same
         * container again can destroy the previous ad. The weak keys let an entry disappear once
         * the container is no longer referenced elsewhere.
         */
        private val nativeAdsByContainer = WeakHashMap<ViewGroup, NativeAd>()

        /**
         * Returns null instead of throwing on an uninitialized lateinit property, which lets
         * loadInterstitial call the shared listener before any showInterstitial with a listener
         * has run.
         */
        private fun sharedInterstitialListener(): AdListener? =
            if (::interstitialAdListener.isInitialized) interstitialAdListener else null

        /**
         * Test ad unit ids. Of these, only the interstitial, rewarded video and native ones are
         * read in this class, each in place of the caller's id while isRelease is false.
         */
        const val KEY_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712"
        const val KEY_VIDEO_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/5354046379"
        const val KEY_BANNER_TEST = "ca-app-pub-3940256099942544/6300978111"
        const val KEY_VIDEO_TEST = "ca-app-pub-3940256099942544/5224354917"
        const val KEY_NATIVE_VIDEO_TEST = "ca-app-pub-3940256099942544/1044960115"
        const val KEY_NATIVE_TEST = "ca-app-pub-3940256099942544/2247696110"
        const val KEY_APP_OPEN_TEST = "ca-app-pub-3940256099942544/3419835294"

        /**
         * Set by loadInterstitial on a successful load and cleared when the shown ad is dismissed
         * or fails to show; non-null means an ad is ready for showInterstitial.
         */
        var interstitialAd: InterstitialAd? = null
        /**
         * True from the moment handleRewardedAd accepts a loaded rewarded ad until it is shown,
         * dismissed or fails to show; every exit path of the rewarded flow sets it back to false.
         */
        var isLoadedReward = false
        /**
         * Set to true when loadVideoAndShow starts. It is reset by each failure path and by a
         * dismissal after a reward was earned.
         */
        @JvmStatic
        var isShowLoadingVideo = false
        var isRewarded = false
        var isRewardedVideoCompleted = false

        var mRewardedVideoAd: RewardedAd? = null

        @JvmStatic
        fun isAdMobInterstitialLoaded(): Boolean {
            return interstitialAd != null
        }

        @JvmStatic
        fun getHeightSmartBanner(act: Activity): Int {
            val displayMetrics = UtilLibKotlin.getDisplayMetrics(act)
            val screenHeightDp = UtilLibKotlin.convertPixelsToDp(displayMetrics.heightPixels.toFloat(), act)
            val height: Float = if (screenHeightDp <= 400) {
                UtilLibKotlin.convertDpToPixel(32f, act)
            } else if (screenHeightDp > 400 && screenHeightDp <= 720) {
                UtilLibKotlin.convertDpToPixel(50f, act)
            } else {
                UtilLibKotlin.convertDpToPixel(90f, act)
            }
            return height.toInt() + 2
        }

        @JvmStatic
        fun getHeightAdaptiveBanner(act: Activity, layoutAd: ViewGroup): Int {
            return getAdSizeForAdaptiveBanner(act,layoutAd).getHeightInPixels(act)
        }

        @JvmStatic
        fun getAdSizeForAdaptiveBanner(act: Activity, ad_view_container: ViewGroup): AdSize {
            val display = act.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = ad_view_container.width.toFloat()

            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth)
        }
        /**
         * Start time of the current interstitial waterfall. It is set only while it is 0, so
         * retries keep the first start time. It is reset to 0 when the waterfall ends in a fill or
         * in total failure, and the success log uses it to report total load time.
         */
        var timeLoadInterstitial = 0L
        /**
         * Set to true after any interstitial fill through reloadInterstitial; nothing in this
         * class sets it back to false.
         */
        var isFirstLoadInterstitial = false

        /**
         * Revenue callback for interstitials, read when the paid event fires. The rewarded path
         * uses the listener passed to each loadVideoAndShow call instead.
         */
        var onAdValueListener: OnAdValueListener? = null

        @JvmStatic
        fun loadVideoAndShow(
            act: Activity,
            frameLayout: FrameLayout?,
            listIdVideoAd: ArrayList<IdAdsModel>,
            messageLoadFail: String?,
            onUserEarnedRewardListener: OnUserEarnedRewardListener?,
            onShowVideo: () -> Unit,
            onCloseVideo: () -> Unit,
            dialogLoadingForShowInterstitialAndVideo1: DialogLoadingForShowInterstitialAndVideo? = null,
            onAdValueListener1: OnAdValueListener?
        ) {
            var dialogLoadingForShowInterstitialAndVideo = dialogLoadingForShowInterstitialAndVideo1
            if (dialogLoadingForShowInterstitialAndVideo == null) {
                dialogLoadingForShowInterstitialAndVideo = DialogLoadingForShowInterstitialAndVideo(act)
                dialogLoadingForShowInterstitialAndVideo.show()
            }
            isShowLoadingVideo = true
            // With an empty list, nothing is loaded and the flow is closed at once.
            if (listIdVideoAd.size != 0) {

                // Example: for ids [A, B], A is loaded and the list passed in becomes [B]. If A
                // fails, this method recurses with [B]. If B also fails, listIdVideoAdNew is
                // empty, so the flow closes with the messageLoadFail toast.
                val idAdsVideo = listIdVideoAd[0].idAds
                listIdVideoAd.removeAt(0)
                val listIdVideoAdNew = ArrayList<IdAdsModel>()
                listIdVideoAdNew.addAll(listIdVideoAd)

                // The lambda receives the values that loadAndShowReward passes through unchanged.
                // It adds this call's dialog and revenue listener and hands everything to
                // handleRewardedAd, which decides whether to show.
                loadAndShowReward(
                    act,
                    idAdsVideo,
                    messageLoadFail,
                    onLoadedLocal = { p1: Activity, p2: RewardedAd, p3: () -> Unit, p4: () -> Unit, p5: OnUserEarnedRewardListener?, p7: String? ->

                        MyLog.d("loadVideoAndShow", "onLoadedLocal idAdsVideo = $idAdsVideo")
                        handleRewardedAd(
                            p1,
                            idAdsVideo,
                            p2,
                            p3,
                            p4,
                            p5,
                            p7,
                            dialogLoadingForShowInterstitialAndVideo,
                            onAdValueListener1
                        )
                    },
                    onLoadFailLocal = {
                        MyLog.d("loadVideoAndShow", "onLoadFailLocal idAdsVideo = $idAdsVideo")
                        if(listIdVideoAdNew.size == 0) {
                            // Closing callback, flag reset, toast and dialog dismissal run only
                            // when the last id in the waterfall has failed.
                            onCloseVideo.invoke()
                            isShowLoadingVideo = false
                            isLoadedReward = false
                            UtilLib.getInstance().handlerDoWork { T.show(messageLoadFail) }
                            dialogLoadingForShowInterstitialAndVideo.dismiss()
                        } else {
                            loadVideoAndShow(
                                act,
                                frameLayout,
                                listIdVideoAdNew,
                                messageLoadFail,
                                onUserEarnedRewardListener,
                                onShowVideo,
                                onCloseVideo,
                                dialogLoadingForShowInterstitialAndVideo,
                                onAdValueListener1
                            )
                        }
                    },
                    onShowVideo = { onShowVideo.invoke() },
                    onCloseVideo = { onCloseVideo.invoke() },
                    onUserEarnedRewardListener
                )

            } else {
                // Unlike the path where the last id fails, this branch shows no messageLoadFail
                // toast.
                onCloseVideo.invoke()
                isShowLoadingVideo = false
                isLoadedReward = false
                dialogLoadingForShowInterstitialAndVideo.dismiss()
            }
        }

        /**
         * Handles a rewarded ad that has just loaded. It installs the full-screen and revenue
         * callbacks and then shows the ad. The caller learns of the outcome only when the ad is
         * dismissed: onUserEarnedRewardListener runs if a reward was earned, otherwise
         * onCloseVideo runs. onShowVideo runs right after show() is called, not when the SDK
         * reports that the ad is on screen.
         */
        private fun handleRewardedAd(
            act: Activity,
            idAdsVideo: String,
            rewardedAd: RewardedAd,
            onShowVideo: () -> Unit,
            onCloseVideo: () -> Unit,
            onUserEarnedRewardListener: OnUserEarnedRewardListener?,
            messageLoadFail: String?,
            loadingDialog: DialogLoadingForShowInterstitialAndVideo,
            onAdValueListener: OnAdValueListener?
        ) {
            // Loading dialog was closed before the ad arrived: report the failure and close
            if (!loadingDialog.isShowing) {
                UtilLib.getInstance().handlerDoWork { messageLoadFail?.let { T.show(it) } }
                isShowLoadingVideo = false
                isLoadedReward = false
                onCloseVideo.invoke()
                return
            }

            // Set video ad loaded
            isLoadedReward = true
            // Written by the listener passed to show() and read on dismissal. It decides which one
            // of the two caller callbacks fires.
            var isReward = false
            MyLog.d(TAG, "loadAndShowReward onAdLoaded")

            // Set full screen content callback to respond to dismissed/failed/show events
            rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    MyLog.e(TAG, "loadAndShowReward onAdDismissedFullScreenContent")
                    loadingDialog.dismiss()

                    if (isReward) {
                        isShowLoadingVideo = false
                        isLoadedReward = false
                        // The caller receives a RewardItem built here, with amount 1, not the item
                        // the SDK reported.
                        onUserEarnedRewardListener?.onUserEarnedReward(
                            object : RewardItem {
                                override fun getAmount(): Int = 1
                                override fun getType(): String = ""
                            }
                        )
                    } else {
                        onCloseVideo.invoke()
                    }
                    // Runs in both branches, so isLoadedReward is false after any dismissal.
                    isLoadedReward = false
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    MyLog.e(TAG, "loadAndShowReward onAdFailedToShowFullScreenContent")
                    loadingDialog.dismiss()
                    // A failed show ends the flow the same way as a load failure: toast, flag
                    // reset and onCloseVideo, without a reward.
                    UtilLib.getInstance().handlerDoWork { messageLoadFail?.let { T.show(it) } }
                    isShowLoadingVideo = false
                    isLoadedReward = false
                    onCloseVideo.invoke()
                }

                override fun onAdShowedFullScreenContent() {
                    MyLog.e(TAG, "loadAndShowReward onAdShowedFullScreenContent")
                    isLoadedReward = false
                }
            }

            // Report the ad revenue
            rewardedAd.onPaidEventListener = OnPaidEventListener { adValue ->
                onAdValueListener?.onAdValue(adValue, idAdsVideo, "Reward")
            }

            // Show the video if the loading dialog is still open
            if (loadingDialog.isShowing) {
                // The listener passed to show() only records that a reward was earned. The caller
                // is told later, in onAdDismissedFullScreenContent.
                rewardedAd.show(act, OnUserEarnedRewardListener { isReward = true })
                onShowVideo.invoke()
            }
        }

        /**
         * Only loads the ad. The request is issued inside UtilLibKotlin.handlerDoWork. On a fill,
         * the callbacks are passed unchanged to onLoadedLocal; on failure, onLoadFailLocal decides
         * whether to retry.
         */
        private fun loadAndShowReward(
            act: Activity,
            idAds: String,
            messageLoadFail: String?,
            onLoadedLocal: (Activity, RewardedAd, () -> Unit, () -> Unit, OnUserEarnedRewardListener?, String?) -> Unit,
            onLoadFailLocal: () -> Unit,
            onShowVideo: () -> Unit,
            onCloseVideo: () -> Unit,
            onUserEarnedRewardListener: OnUserEarnedRewardListener?
        ) {
            UtilLibKotlin.handlerDoWork(object : UtiLibThreadKotlin.IHandler {
                override fun onWork() {
                    // Read at load time, so a change to isRelease affects the next request, not
                    // one already in flight.
                    val idAdsVideo = if (isRelease) idAds else KEY_VIDEO_TEST
                    val adRequest = AdRequest.Builder().build()

                    // Load the RewardedAd
                    RewardedAd.load(
                        act,
                        idAdsVideo,
                        adRequest,
                        object : RewardedAdLoadCallback() {
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                MyLog.e(TAG, "loadAndShowReward onAdFailedToLoad adError = $loadAdError")
                                // The SDK error is only logged. The waterfall continues or stops
                                // inside the caller's onLoadFailLocal.
                                onLoadFailLocal.invoke()
                            }

                            override fun onAdLoaded(rewardedAd: RewardedAd) {
                                onLoadedLocal.invoke(
                                    act,
                                    rewardedAd,
                                    onShowVideo,
                                    onCloseVideo,
                                    onUserEarnedRewardListener,
                                    messageLoadFail
                                )
                            }
                        }
                    )
                }
            })
        }

        /**
         * Fills the shared interstitialAd from a waterfall of ids. If an ad is already held, it
         * reports onAdLoaded at once and loads nothing. Otherwise it removes the head from the
         * caller's list and loads it. On failure it recurses with the rest, and when no ids remain
         * it sends a single synthetic failure to onAdListenerParam.
         */
        @JvmStatic
        fun reloadInterstitial(
            act: Activity,
            listInterstitialId: ArrayList<IdAdsModel>,
            onAdListenerParam: AdListener?
        ) {
            if (isAdMobInterstitialLoaded()) {
                onAdListenerParam?.onAdLoaded()
                return
            }
            MyLog.d(
                "LOC_VP_ID_ADS",
                "listInterstitialId=$listInterstitialId"
            )
            if (listInterstitialId.size != 0) {
                val interstitialId = listInterstitialId[0].idAds
                // The typeECPM of the unit being tried, kept so the fill can report which tier
                // succeeded.
                val link = listInterstitialId[0].typeECPM
                listInterstitialId.removeAt(0)
                val listIdNew = ArrayList<IdAdsModel>()
                listIdNew.addAll(listInterstitialId)
                // Only the first attempt of a waterfall stamps the start time; retries see a
                // non-zero value and keep it.
                if (timeLoadInterstitial == 0L) {
                    timeLoadInterstitial = System.currentTimeMillis()
                }
                loadInterstitial(
                    act,
                    interstitialId,
                    object : AdListener() {
                        override fun onAdFailedToLoad(p0: LoadAdError) {
                            super.onAdFailedToLoad(p0)
                            MyLog.e(
                                "reloadInterstitial",
                                "onAdFailedToLoad interstitialId = $interstitialId typeECPM = $link"
                            )
                            // Example: for [A, B, C], a failure of A recurses with [B, C], and a
                            // failure of B recurses with [C]. When C fails, listIdNew is empty, so
                            // the caller is told once. The shared listener, by contrast, is called
                            // from loadInterstitial on each individual failure.
                            if (listIdNew.size == 0) {
                                onAdListenerParam?.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
                                MyLog.e("reloadInterstitial", "onAdFailedToLoad All")
                                timeLoadInterstitial = 0L
                            } else {
                                reloadInterstitial(act, listIdNew, onAdListenerParam)
                            }
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            onAdListenerParam?.onAdLoaded()
                            // Records the filled unit's eCPM tier in AdsManager after converting
                            // it through IdAdsModel.getValue. This is skipped if getInstance
                            // returns null.
                            AdsManager.getInstance()?.setTypeEcpmInterstitial(IdAdsModel.getValue(link))
                            MyLog.d(
                                "reloadInterstitial",
                                "onAdLoaded interstitialId = $interstitialId typeECPM = $link \n Total time load Interstitial = ${System.currentTimeMillis() - timeLoadInterstitial}"
                            )
                            timeLoadInterstitial = 0L
                            isFirstLoadInterstitial = true
                        }
                    }
                )

            } else {
                // An empty list on entry fails at once and clears the timer without any request.
                onAdListenerParam?.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
                timeLoadInterstitial = 0L
            }
        }

        @JvmStatic
        fun setColor(colorBackground: String, colorText: String) {
            colorBackgroundNative = colorBackground
            colorTextNative = colorText
        }

        @JvmStatic
        fun loadNativeSizeLager(act: Activity, vp: ViewGroup, vIsLoading: View?, listIdAds: ArrayList<IdAdsModel>, nativeSizeParam: Int) {
            loadNativeSizeLager(act, vp, vIsLoading, listIdAds, null, null, nativeSizeParam)
        }

        @JvmStatic
        fun loadNativeSizeLager(act: Activity, vp: ViewGroup, vIsLoading: View?, listIdAds: ArrayList<IdAdsModel>, onAdListener: AdListener?, nativeSizeParam: Int) {
            loadNativeSizeLager(act, vp, vIsLoading, listIdAds, null, onAdListener, nativeSizeParam)
        }

        @JvmStatic
        fun loadNativeSizeLager(act: Activity, vp: ViewGroup, listIdAds: ArrayList<IdAdsModel>, nativeSizeParam: Int?) {
            loadNativeSizeLager(act, vp, null, listIdAds, null, null, nativeSizeParam)
        }

        @JvmStatic
        fun loadNativeSizeLager(act: Activity, vp: ViewGroup, vIsLoading: View?, listIdAds: ArrayList<IdAdsModel>, layoutUnifiedModule: Int?, nativeSizeParam: Int?) {
            loadNativeSizeLager(act, vp, vIsLoading, listIdAds, layoutUnifiedModule, null, nativeSizeParam)
        }

        @JvmStatic
        fun loadNativeSizeLager(act: Activity, vp: ViewGroup, vIsLoading: View?, listIdAds: ArrayList<IdAdsModel>, layoutUnifiedModule: Int?, onAdListener: AdListener?, nativeSizeParam: Int?) {
            loadNative(act,vp,vIsLoading,listIdAds, layoutUnifiedModule, onAdListener,1, nativeSizeParam)
        }

        @JvmStatic
        fun loadNative(
            act: Activity,
            vp: ViewGroup,
            vIsLoading: View?,
            listIdAds: ArrayList<IdAdsModel>,
            layoutUnifiedModule: Int?,
            onAdListenerParam: AdListener?,
            adChoicesPlacement: Int,
            nativeSize:Int?
        ) {
            if (listIdAds.size != 0) {
                val idAds = listIdAds[0].idAds
                listIdAds.removeAt(0)
                val listIdAdsNew = ArrayList<IdAdsModel>()
                listIdAdsNew.addAll(listIdAds)
                MyLog.d("LoadNativeAdMob", "listIdAds = $listIdAds")
                MyLog.d("LoadNativeAdMob", "listIdAdsNew = $listIdAdsNew")
                MyLog.d("LoadNativeAdMob", "_______")
                loadNative(
                    act,
                    vp,
                    vIsLoading,
                    idAds,
                    layoutUnifiedModule,
                    object : AdListener() {
                        override fun onAdFailedToLoad(p0: LoadAdError) {
                            super.onAdFailedToLoad(p0)
                            MyLog.d("LoadNativeAdMob", "onAdFailedToLoad idAds = $idAds")
                            if (listIdAdsNew.size == 0) {
                                MyLog.d("LoadNativeAdMob", "onAdFailedToLoad End")
                                onAdListenerParam?.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
                            } else {
                                loadNative(
                                    act,
                                    vp,
                                    vIsLoading,
                                    listIdAdsNew,
                                    layoutUnifiedModule,
                                    onAdListenerParam,
                                    adChoicesPlacement,
                                    nativeSize
                                )
                            }
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            onAdListenerParam?.onAdLoaded()
                            MyLog.d("LoadNativeAdMob", "onAdLoaded idAds = $idAds")
                        }
                    },adChoicesPlacement,
                    nativeSize
                )
            } else {
                onAdListenerParam?.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
            }
        }

        @JvmStatic
        fun loadNative(
            act: Activity,
            vp: ViewGroup,
            vIsLoading: View?,
            idAd: String,
            layoutUnifiedModule: Int?,
            onAdListener: AdListener?,
            adChoicesPlacement: Int,
            nativeSizeParam:Int?
        ) {
            if (UtilLibKotlin.isConnectedToNetwork(act)) {
                val idAdKey = if (isRelease) idAd else KEY_NATIVE_TEST
                val adOptionsAd: NativeAdOptions = NativeAdOptions.Builder()
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .build()
                val onAdListenerBase = object: AdListener() {
                    override fun onAdFailedToLoad(p0: LoadAdError) {
                        super.onAdFailedToLoad(p0)
                        MyLog.e(TAG, "loadNative onAdFailedToLoad errorCode = $p0")
                        onAdListener?.onAdFailedToLoad(p0)
                    }

                    override fun onAdLoaded() {
                        MyLog.e(TAG, "loadNative onAdLoaded")
                        vIsLoading?.let {
                            // Runs through runOnUiThread because the visibility change is made
                            // from the SDK listener callback.
                            act.runOnUiThread {
                                it.visibility = View.GONE
                            }
                        }
                        onAdListener?.onAdLoaded()
                    }

                }
                val adLoaderAd = AdLoader.Builder(act, idAdKey)
                    .withAdListener(onAdListenerBase)
                    .forNativeAd { nativeAdMod ->
                        var adView  = getLayoutAdsBySize(act, nativeSizeParam)
                        layoutUnifiedModule?.let {
                            adView = LayoutInflater.from(act).inflate(it, null) as NativeAdView
                        }
                        displayNativeAd(nativeAdMod, adView)
                        vp.removeAllViews()
                        // put returns the ad that this container held before. Because
                        // removeAllViews has already detached its view, that old ad is destroyed
                        // here, while the new one stays recorded for the next replacement.
                        nativeAdsByContainer.put(vp, nativeAdMod)?.destroy()
                        vp.addView(adView)
                        // Starts the scale-in only after the view's first layout pass, through
                        // animShowView.
                        animShowView(adView)
                    }
                    .withNativeAdOptions(adOptionsAd)
                    .build()
                val adRequestAd: AdRequest = AdRequest.Builder().build()
                adLoaderAd.loadAd(adRequestAd)
            } else {
                onAdListener?.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
            }
        }

        @JvmStatic
        private fun loadInterstitial(act: Activity, interstitialIdParam: String, onAdListener: AdListener) {
            var interstitialId = interstitialIdParam
            if (UtilLibKotlin.isConnectedToNetwork(act)) {
                if (!isRelease) {
                    interstitialId = KEY_INTERSTITIAL_TEST
                }
                MyLog.d(TAG, "loadInterstitial with strIdAds = $interstitialId")
                val adRequest = AdRequest.Builder().build()
                // Used only to log how long this single unit took to fail.
                val timeStart = System.currentTimeMillis()
                InterstitialAd.load(act, interstitialId, adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        MyLog.e(TAG, "loadInterstitial onAdFailedToLoad ${loadAdError.message} \n Time onAdFailedToLoad one Interstitial = ${System.currentTimeMillis() - timeStart} ")
                        onAdListener.onAdFailedToLoad(loadAdError)
                        // This reads the shared listener, which is lateinit and set only by the
                        // showInterstitial overload that takes a listener. Until that overload has
                        // been called, it is skipped.
                        sharedInterstitialListener()?.onAdFailedToLoad(loadAdError)
                    }

                    override fun onAdLoaded(interstitialAd1: InterstitialAd) {
                        MyLog.d(TAG, "loadInterstitial onAdLoaded")
                        // Overwrites any previously held interstitial; reloadInterstitial normally
                        // avoids this by returning early when one is already loaded.
                        interstitialAd = interstitialAd1
                        interstitialAd?.onPaidEventListener = OnPaidEventListener { adValue ->
                            onAdValueListener?.onAdValue(adValue, interstitialId, "Interstitial")
                        }
                        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                MyLog.d(TAG, "loadInterstitial onAdDismissedFullScreenContent")
                                // Clearing the field lets the next reloadInterstitial load a fresh
                                // ad instead of returning early.
                                interstitialAd = null
                                sharedInterstitialListener()?.onAdClosed()
                                onAdListener.onAdClosed()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                MyLog.e(TAG, "loadInterstitial onAdFailedToShowFullScreenContent")
                                // A failed show clears the ad and reports it as closed.
                                interstitialAd = null
                                sharedInterstitialListener()?.onAdClosed()
                                onAdListener.onAdClosed()
                            }

                            override fun onAdShowedFullScreenContent() {
                                MyLog.d(TAG, "loadInterstitial onAdShowedFullScreenContent")
                                sharedInterstitialListener()?.onAdOpened()
                                sharedInterstitialListener()?.onAdImpression()
                            }
                        }
                        // The waterfall listener is told first, so reloadInterstitial records the
                        // fill before the shared listener hears of it.
                        onAdListener.onAdLoaded()
                        sharedInterstitialListener()?.onAdLoaded()
                    }
                })
            } else {
                // Without a network, only the per-load listener hears of the failure; the shared
                // listener is not called.
                onAdListener.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
            }
        }

        @JvmStatic
        fun showInterstitial(act: Activity, interstitialAdListenerParam: AdListener) {
            interstitialAdListener = interstitialAdListenerParam
            if (interstitialAd != null) {
                MyLog.e(TAG, "Show interstitial done")
                interstitialAd?.show(act)
            } else {
                interstitialAdListener.onAdFailedToLoad(LoadAdError(0,"", "", null, null))
            }
        }


        @JvmStatic
        fun showInterstitial(act: Activity) {
            if (interstitialAd != null) {
                interstitialAd?.show(act)
            } else {
                MyLog.e(TAG, "Show interstitial fail")
            }
        }


        @JvmStatic
        private fun displayNativeAd(nativeAd: NativeAd, adView: NativeAdView) {


            // Set the media view.
            adView.mediaView = adView.findViewById(R.id.ad_media)

            // Set other ad assets.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

            // The headline is set without a null check, unlike the other text assets.
            if (adView.headlineView != null) {
                (adView.headlineView as TextView).text = nativeAd.headline
            }
            // Media content is attached only when both the ad's media content and the layout's
            // media view exist.
            nativeAd.mediaContent?.let {
                adView.mediaView?.apply {
                    setMediaContent(it)
                }
            }

            // Update the secondary text view.
            if (adView.bodyView != null) {
                if (nativeAd.body == null) {
                    (adView.bodyView as TextView).visibility = View.INVISIBLE
                } else {
                    (adView.bodyView as TextView).visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = nativeAd.body
                }
            }

            // Update the tertiary text view.
            if (adView.callToActionView != null) {
                (adView.callToActionView as TextView).apply {
                    // The text color is applied only when a background color is set and the text
                    // color is not empty. Color.parseColor throws on a malformed value.
                    if (colorBackgroundNative.isNotEmpty()){
                        setBackgroundColor(Color.parseColor(colorBackgroundNative))
                        if (colorTextNative.isNotEmpty()) setTextColor(Color.parseColor(colorTextNative))
                    }
                }
                if (nativeAd.callToAction == null) {
                    (adView.callToActionView as TextView).visibility = View.INVISIBLE
                } else {
                    (adView.callToActionView as TextView).visibility = View.VISIBLE
                    (adView.callToActionView as TextView).text = nativeAd.callToAction
                }
            }


            //icon
            if (adView.iconView != null) {
                // GONE, unlike the other assets, so a layout without an icon closes the gap it
                // would leave.
                if (nativeAd.icon == null) {
                    (adView.iconView as ImageView).visibility = View.GONE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(
                        nativeAd.icon?.drawable)
                    (adView.iconView as ImageView).visibility = View.VISIBLE
                }
            }

            //price
            if (adView.priceView != null) {
                if (nativeAd.price == null) {
                    (adView.priceView as TextView).visibility = View.INVISIBLE
                } else {
                    (adView.priceView as TextView).visibility = View.VISIBLE
                    (adView.priceView as TextView).text = nativeAd.price
                }
            }

            //store
            if (adView.storeView != null) {
                if (nativeAd.store == null) {
                    (adView.storeView as TextView).visibility = View.INVISIBLE
                } else {
                    (adView.storeView as TextView).visibility = View.VISIBLE
                    (adView.storeView as TextView).text = nativeAd.store
                }
            }

            //star
            if (adView.starRatingView != null) {
                // The rating is converted from the ad's double to the float that RatingBar takes.
                if (nativeAd.starRating == null) {
                    (adView.starRatingView as RatingBar).visibility = View.INVISIBLE
                } else {
                    nativeAd.starRating?.let {
                        (adView.starRatingView as RatingBar).rating = it.toFloat()
                    }
                    (adView.starRatingView as RatingBar).visibility = View.VISIBLE
                }
            }

            // Called after all asset views are assigned, so the ad is attached with those views
            // already registered.
            adView.setNativeAd(nativeAd)
        }
        /**
         * Hands the current background and text colors to the callback in one call; it returns
         * nothing itself.
         */
        fun getColorBackgroundNative1(returnColor: (colorBackground:String, colorText:String) -> Unit) {
            return returnColor.invoke(colorBackgroundNative, colorTextNative)
        }

        /**
         * Always inflates the large layout first, then replaces it for each size code that
         * matches, in the order written, so a later match wins if two mutable codes coincide. For
         * example, 6 selects the item layout, while 2 or null keeps the large one.
         */
        private fun getLayoutAdsBySize(act: Activity, nativeSizeParam: Int?): NativeAdView {
            var adView =
                LayoutInflater.from(act).inflate(R.layout.admob_native_ad_lager_layout, null) as NativeAdView
            if (nativeSizeParam == nativeSmall) {
                adView = LayoutInflater.from(act).inflate(R.layout.admob_native_ad_small_layout, null) as NativeAdView
            }
            if (nativeSizeParam == native50dp) {
                adView = LayoutInflater.from(act).inflate(R.layout.admob_native_ad_50dp_layout, null) as NativeAdView
            }
            if (nativeSizeParam == native180) {
                adView = LayoutInflater.from(act).inflate(R.layout.admob_native_ad_180_layout, null) as NativeAdView
            }
            if (nativeSizeParam == nativeLagerItem) {
                adView = LayoutInflater.from(act).inflate(R.layout.admob_native_ad_item_layout, null) as NativeAdView
            }
            if (nativeSizeParam == nativeLagerStrory) {
                adView = LayoutInflater.from(act).inflate(R.layout.admob_native_ad_story_layout, null) as NativeAdView
            }
            return adView
        }

        /**
         * Registers a one-shot layout listener: it removes itself on the first layout pass,
         * collapses the view horizontally, and animates scaleX from 0 back to 1 over 300 ms.
         */
        private fun animShowView(v: View) {
            v.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    v.scaleX = 0F
                    val anim = ObjectAnimator.ofFloat(v, "scaleX", 1F)
                    anim.duration = 300
                    anim.start()
                }
            })

        }

        @JvmStatic
        fun init(act: Activity, appId: String) {
            CoroutineScope(Dispatchers.IO).launch {
                MobileAds.initialize(act) { initializationStatus: InitializationStatus ->
                    val statusMap = initializationStatus.adapterStatusMap
                    for (adapterClass in statusMap.keys) {
                        val status = statusMap[adapterClass]
                        val log = String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass,
                            status!!.description,
                            status.latency
                        )
                        Log.d("MyApp", log)
                    }
                }
            }
        }

        var isMyAdmobInit = false
        @JvmStatic
        var isRelease = false
            set(value) {
                field = value
                if (!field) {
                    MyLog.e(TAG, "MyAdMob is Test")
                } else {
                    MyLog.e(TAG, "MyAdMob is RELEASE")
                }

            }
    }
}
