/*
 * Loads and shows an AdMob app-open ad when the app comes back to the foreground. The constructor
 * stores itself in the companion, registers for activity callbacks that keep currentActivity
 * pointing at the latest active activity, and observes the process lifecycle so onStart runs on
 * each foreground entry. fetchAd tries a list of ad ids one at a time until one loads and keeps
 * the result in appOpenAdCurrent with its load time. showAdIfAvailable shows that ad on
 * currentActivity, and on dismissal drops it and fetches the next, using AdsManager's
 * isAdsFullScreenShowing flag so two full-screen ads do not overlap.
 */
package g3.moduleadsmanager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback

import g3.videoeditor.GlobalApplication

import java.util.ArrayList
import java.util.Date

import lib.admob.IdAdsModel

class AppOpenManager(private val myApplication: GlobalApplication) : LifecycleObserver,

    Application.ActivityLifecycleCallbacks {
    private var appOpenAdCurrent: AppOpenAd? = null
    private val tag = "AppOpenManager"
    private var currentActivity: Activity? = null
    /**
     * Stays false until the first onStart, and while it is false onStart only fetches, so the
     * first foreground entry never shows an ad.
     */
    var isFirstFetchAds = false
    /**
     * Starts from the ALL_PRICES_ECPM value and is replaced by the value for the ECPM type of
     * whichever id most recently loaded.
     */
    var typeEcpmOpenAds: Int = IdAdsModel.getValue("ALL_PRICES_ECPM")
    /**
     * Millisecond timestamp of the last successful load, or 0 before any load.
     */
    private var loadTime: Long = 0
    private val timeDefault = 90000


    init {
        Log.d(tag, "init")
        Instance = this
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

    }

    /**
     * Request an ad
     */
    private val adRequest: AdRequest
        get() {
            return AdRequest.Builder().build()
        }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // With numHours 4 the limit is 14,400,000 ms, so an ad loaded 3 hours (10,800,000 ms) ago
        // passes and one loaded 5 hours ago does not.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    fun isAdAvailable(): Boolean {
        // An ad counts only while it is held and was loaded less than 4 hours ago; fetchAd uses
        // the same test to skip loading while one is ready.
        return appOpenAdCurrent != null && wasLoadTimeLessThanNHoursAgo(4)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.d(tag, "onStart")
        val adsControl = AdsManager.getInstance().adsControl!!
        val timeWaitForShowAppOpen = adsControl.timeWaitForShowAppOpen
        // Shows only if no full-screen ad is up, AdsManager.checkTime accepts
        // timeWaitForShowAppOpen, and an earlier onStart has already started fetching.
        if (!AdsManager.getInstance().isAdsFullScreenShowing &&
            AdsManager.getInstance().checkTime(timeWaitForShowAppOpen) && isFirstFetchAds
        ) {
            showAdIfAvailable(null)
        }
        if (!isFirstFetchAds) {
            isFirstFetchAds = true
            fetchAd(AdsManager.getInstance().listIdOpenAdsAdMob)
        }

    }


    fun showAdIfAvailable(onContinueListener: (() -> Unit)?) {
        // Premium users and disabled ads go straight to the continuation, so the caller proceeds
        // without an ad.
        if (AdsManager.getInstance().isPremium()) {
            onContinueListener?.invoke()
            return
        }
        val adsControl = AdsManager.getInstance().adsControl!!
        if (!adsControl.isAds()) {
            onContinueListener?.invoke()
            return
        }
        if (adsControl.isOpenAppAdmob()) {

            // The ad is shown only when nothing full-screen is up, a fresh ad is held and a host
            // activity is known; then the continuation waits for dismissal or a failed show.
            if (!AdsManager.getInstance().isAdsFullScreenShowing &&
                isAdAvailable() && currentActivity != null
            ) {
                Log.d(tag, "Will show ad.")
                val fullScreenContentCallback: FullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // The ad is cleared before fetchAd so that isAdAvailable is false and
                            // the reload is not skipped.
                            appOpenAdCurrent = null
                            fetchAd(AdsManager.getInstance().listIdOpenAdsAdMob)
                            AdsManager.getInstance().isAdsFullScreenShowing = false
                            AdsManager.getInstance().startTimer()
                            onContinueListener?.invoke()
                        }

                        override fun onAdShowedFullScreenContent() {
                            AdsManager.getInstance().isAdsFullScreenShowing = true
                        }

                        // On a failed show the flag is left unchanged and the caller continues.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            onContinueListener?.invoke()
                        }
                    }
                appOpenAdCurrent?.fullScreenContentCallback = fullScreenContentCallback
                appOpenAdCurrent?.show(currentActivity!!)

            } else {
                // With no showable ad, a load is started for next time and the caller continues at
                // once.
                fetchAd(AdsManager.getInstance().listIdOpenAdsAdMob)
                onContinueListener?.invoke()
            }
            return
        }

        onContinueListener?.invoke()


    }

    fun fetchAd(listIdAds: ArrayList<IdAdsModel>) {
        // Nothing is loaded while a fresh ad is held or when no ids remain.
        if (isAdAvailable() || listIdAds.size == 0) {
            return
        }
        val idAds: String = listIdAds[0].idAds
        val typeEcpmLocal = listIdAds[0].typeECPM
        // Removes the first id from the passed list itself and copies the rest, so ids are tried
        // in order: with [A, B, C], A is loaded, a failure retries with [B, C], then [C], and it
        // stops when the list is empty.
        listIdAds.removeAt(0)
        val listIdAdsNew = ArrayList<IdAdsModel>()
        listIdAdsNew.addAll(listIdAds)
        val loadCallback: AppOpenAdLoadCallback = object : AppOpenAdLoadCallback() {
            override fun onAdLoaded(openAdParam: AppOpenAd) {
                appOpenAdCurrent = openAdParam
                typeEcpmOpenAds = IdAdsModel.getValue(typeEcpmLocal)
                loadTime = Date().time
                Log.d(tag, "fetchAd onAppOpenAdLoaded idAds = $idAds typeECPM = $typeEcpmLocal")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(tag, "fetchAd onAdFailedToLoad idAds = $idAds typeECPM = $typeEcpmLocal")
                fetchAd(listIdAdsNew)
            }
        }

        // Loads in portrait orientation with the application context, so fetching needs no
        // activity.
        AppOpenAd.load(
            myApplication,
            idAds,
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback
        )

    }


    /**
     * ActivityLifecycleCallback methods.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // This callback and the next two update currentActivity, which gives showAdIfAvailable the
        // latest activity to host the ad.
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}


    companion object {
        /**
         * Set by the constructor, so it is null until an AppOpenManager exists and is replaced if
         * another one is created.
         */
        var Instance: AppOpenManager? = null

        // Instance's own getter already takes the JVM name getInstance.
        @JvmName("currentInstance")
        fun getInstance(): AppOpenManager? = Instance
    }
}
