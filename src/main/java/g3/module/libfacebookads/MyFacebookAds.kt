/*
 * Wraps Audience Network interstitial and native ads behind a lazily created shared instance and
 * companion functions. Interstitials go through init, then loadInterstitial with a list of
 * placement ids tried in order, then showInterstitial. One internal listener fans each SDK event
 * out to the per-load listener and to the show-time listener, and retries failed loads with a
 * growing delay. Native ads share one NativeAdsManager in the companion: the first successful load
 * fills it, later calls take its next ad, and inflateAd binds each ad into a chosen layout inside
 * the caller's container. Both paths move to the next id on error and report one generic error
 * when the ids run out.
 */
package g3.module.libfacebookads

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.ExtraHints
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdsManager

class MyFacebookAds {
    private val tag = MyFacebookAds::class.java.simpleName
    /**
     * Internal listener built by the latest private loadInterstitial; the retry task compares
     * against it by identity to tell whether its load is still current, and init clears it.
     */
    private var interstitialAdListenerInMethod: InterstitialAdListener? = null
    /**
     * Listener from the most recent showInterstitial call; it stays set and keeps receiving every
     * event of later loads until replaced.
     */
    private var interstitialAdListener: InterstitialAdListener? = null
    internal var interstitialAd: InterstitialAd? = null
    /**
     * Updated together with isClosedInterstitial by the display and dismiss callbacks, always to
     * opposite values.
     */
    private var isShowInterstitial = false
    private var isClosedInterstitial = false
    /**
     * Defaults to true, so without init the given placement id is used; init with false makes the
     * private loader use the fixed test id instead.
     */
    private var isRelease = true

    /**
     * Starts one load for a single id unless an ad is already loaded. The InterstitialAd is
     * created only when the field is null, so a surviving ad keeps its earlier id even though the
     * log prints the new one; the list overload nulls the ad on each error so the next id gets a
     * fresh object.
     */
    private fun loadInterstitial(
        activity: Activity, idAdsParam: String,
        interstitialAdListenerParam: InterstitialAdListener?
    ) {
        if (isLoadedInterstitial()) return
        var idAds = idAdsParam
        if (interstitialAd == null) {
            if (!isRelease) idAds = "YOUR_PLACEMENT_ID"
            interstitialAd = InterstitialAd(activity, idAds)
        }

        Log.d(tag, "loadInterstitial idAds = $idAds")
        // Each new load restarts the backoff for its own retries.
        timeWaitForReload = 10000
        // Fans each event out to the per-load listener first, then to the show-time listener.
        interstitialAdListenerInMethod = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(tag, "loadInterstitial onInterstitialDisplayed")
                isShowInterstitial = true
                isClosedInterstitial = false
                interstitialAdListenerParam?.onInterstitialDisplayed(ad)
                interstitialAdListener?.onInterstitialDisplayed(ad)
            }

            override fun onInterstitialDismissed(ad: Ad) {
                Log.e(tag, "loadInterstitial onInterstitialDismissed")
                isShowInterstitial = false
                isClosedInterstitial = true
                interstitialAdListenerParam?.onInterstitialDismissed(ad)
                interstitialAdListener?.onInterstitialDismissed(ad)
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e(tag, "loadInterstitial onError = " + adError.errorMessage)
                // Captured now so the delayed task can tell whether a newer load or init has
                // replaced this ad or listener in the meantime.
                val failedListener = this
                val failedAd = interstitialAd

                // Caller listeners run before the retry is scheduled; when one destroys and nulls
                // the ad, as the list overload does, the identity check below stops that retry.
                interstitialAdListenerParam?.onError(ad, adError)
                interstitialAdListener?.onError(ad, adError)
                // Retry with a doubled delay until it reaches two minutes
                if (timeWaitForReload < 120000) {
                    // Trace: starting at 10000, the delays become 20000, 40000, 80000 and 160000
                    // ms; after that 160000 fails the test, so one load gets at most four timed
                    // retries.
                    timeWaitForReload *= 2
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The fields are read when the delayed task runs, not when it is posted.
                        // It reloads only if the ad and listener that failed are still current.
                        if (interstitialAdListenerInMethod === failedListener && interstitialAd != null && interstitialAd === failedAd) {
                            interstitialAd!!.loadAd(
                                interstitialAd!!.buildLoadAdConfig()
                                    .withAdListener(interstitialAdListenerInMethod!!).build()
                            )
                        }
                    }, timeWaitForReload.toLong())
                }
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(tag, "Interstitial ad is loaded and ready to be displayed!")

                interstitialAdListenerParam?.onAdLoaded(ad)
                interstitialAdListener?.onAdLoaded(ad)
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(tag, "Interstitial ad clicked!")
                interstitialAdListenerParam?.onAdClicked(ad)
                interstitialAdListener?.onAdClicked(ad)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(tag, "Interstitial ad impression logged!")
                interstitialAdListenerParam?.onLoggingImpression(ad)
                interstitialAdListener?.onLoggingImpression(ad)
            }
        }
        // The listener passed to the SDK is the fan-out object, not the caller's.
        interstitialAd?.loadAd(
            interstitialAd!!.buildLoadAdConfig()
                .withAdListener(interstitialAdListenerInMethod)
                .build()
        )
    }


    fun init(
        activity: Activity, isReleaseParam: Boolean
    ) {
        // Initializes the SDK with the activity; loads are expected to follow this call.
        AudienceNetworkAds.initialize(activity)
        // Non-release runs register the test device hash with AdSettings.
        if (!isReleaseParam) AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")
        isRelease = isReleaseParam
        // Dropping the current listener makes any pending retry's identity check fail, so no retry
        // scheduled before init fires.
        interstitialAdListenerInMethod = null
    }

    /**
     * True only for an ad that finished loading and has not been invalidated; the private loader
     * uses it to skip a reload.
     */
    fun isLoadedInterstitial(): Boolean {
        return interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated
    }


    /**
     * Tries placement ids in list order, one at a time. It removes the first id from the caller's
     * list itself, then copies the rest so later attempts work on their own list. An empty list
     * returns without any callback. Only onError and onAdLoaded reach the caller through this
     * listener; display, dismiss, click and impression events reach only the listener given to
     * showInterstitial.
     */
    fun loadInterstitial(
        activity: Activity, listIdAdsParam: ArrayList<String>,
        interstitialAdListenerParam: InterstitialAdListener?
    ) {
        if (listIdAdsParam.size == 0) return
        val idAds = listIdAdsParam[0]
        listIdAdsParam.removeAt(0)
        val list = ArrayList<String>()
        list.addAll(listIdAdsParam)
        loadInterstitial(activity, idAds, object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
            }

            override fun onInterstitialDismissed(ad: Ad?) {
            }

            // Each failure destroys and forgets the ad before moving on, which lets the next id
            // create a new InterstitialAd; for ids [a, b] both failing, two loads run and one
            // final onError arrives with interfaceAd and error code 0.
            override fun onError(ad: Ad?, adError: AdError?) {
                Log.d("InterstitialFacebook", "onError idAds = $idAds")
                interstitialAd?.destroy()
                interstitialAd = null
                if (list.size == 0) {
                    interstitialAdListenerParam?.onError(interfaceAd, AdError(0, "error"))
                } else {
                    loadInterstitial(activity, list, interstitialAdListenerParam)
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.d("InterstitialFacebook", "onAdLoaded idAds = $idAds")
                interstitialAdListenerParam?.onAdLoaded(ad)
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }
        })
    }

    @JvmOverloads
    fun showInterstitial(
        interstitialAdListenerParam: InterstitialAdListener? = null
    ) {
        // Stored even when nothing is shown, so it receives events of the current and later loads.
        interstitialAdListener = interstitialAdListenerParam
        // Shows only a loaded, valid ad; otherwise the call does nothing and calls no listener
        // back.
        if (interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated) {
            interstitialAd!!.show()
        }
    }

    companion object {
        /**
         * Created lazily by getInstance and cleared by resetInstance.
         */
        private var Instance: MyFacebookAds? = null
        /**
         * One manager shared by every native load of every layout; while it is loaded, later loads
         * take ads from it regardless of the id they were given.
         */
        var nativeAdsManager: NativeAdsManager? = null

        /**
         * Passed as the ad argument to onError callbacks that have no real ad, such as an
         * exhausted id list; its methods do nothing and it never reports itself invalidated.
         */
        val interfaceAd: Ad = object : Ad {
            override fun destroy() {
            }

            override fun getPlacementId(): String {
                return ""
            }

            override fun isAdInvalidated(): Boolean {
                return false
            }

            override fun loadAd() {
            }

            @Deprecated("Deprecated in Java")
            override fun setExtraHints(extraHints: ExtraHints) {
            }

        }

        /**
         * Color strings parsed by Color.parseColor when a native ad is inflated; empty keeps the
         * layout's own colors.
         */
        var colorBackgroundNative = ""
        var colorTextNative = ""

        private fun getInstance(): MyFacebookAds? {
            // A new instance starts with isRelease true and no ad until init and a load run.
            if (Instance == null) Instance = MyFacebookAds()
            return Instance
        }

        /**
         * When the shared manager is loaded, it takes the next ad and returns without a new
         * request; if no ad is left or the container is null, nothing is shown and no callback
         * runs. Otherwise it replaces the shared manager with a new one for this id.
         */
        private fun loadMultiNativeAd(
            activity: Activity,
            idAdsInput: String,
            layoutContainer: LinearLayout?,
            idLayout: Int,
            mNativeAdListener: NativeAdListener?
        ) {
            var idAds = idAdsInput
            // An empty id is replaced by the fixed id literal.
            if (idAds.isEmpty()) idAds = "YOUR_PLACEMENT_ID"
            Log.d("FACEBOOK", "loadMultiNativeAd idAds = $idAds")
            var nativeAd: NativeAd? = null
            if (nativeAdsManager != null && nativeAdsManager!!.isLoaded) {
                if (layoutContainer != null) {
                    nativeAd = nativeAdsManager?.nextNativeAd()
                    if (nativeAd != null) {
                        layoutContainer.removeAllViews()
                        val v = inflateAd(activity, nativeAd, idLayout)
                        layoutContainer.addView(v)
                        mNativeAdListener?.onAdLoaded(nativeAd)
                    }
                }
                return
            }
            // Requests a batch of up to five ads, which later calls draw from through
            // nextNativeAd.
            val manager = NativeAdsManager(activity, idAds, 5)
            nativeAdsManager = manager
            nativeAdsManager?.setListener(object : NativeAdsManager.Listener {
                override fun onAdError(adError: AdError) {
                    Log.d("FACEBOOK", "loadMultiNativeAd onError = " + adError.errorMessage)
                    mNativeAdListener?.onError(interfaceAd, adError)
                }

                override fun onAdsLoaded() {
                    Log.d("FACEBOOK", "loadMultiNativeAd onAdLoaded")
                    if (layoutContainer != null) {
                        // Reads from the local manager, not the shared field, so the ad comes from
                        // the manager this listener belongs to even if the field has been
                        // replaced.
                        val nativeAd = manager.nextNativeAd()
                        if (nativeAd != null) {
                            layoutContainer.removeAllViews()
                            val adView = inflateAd(activity, nativeAd, idLayout)
                            layoutContainer.addView(adView)
                            mNativeAdListener?.onAdLoaded(nativeAd)
                        }
                    }
                }
            })
            // If loading with full media caching throws, the same manager is asked again without
            // media caching.
            try {
                nativeAdsManager?.loadAds(NativeAdBase.MediaCacheFlag.ALL)
            } catch (e: Exception) {
                nativeAdsManager?.loadAds(NativeAdBase.MediaCacheFlag.NONE)
            }
        }

        /**
         * Same fallback over ids as the interstitial chain, except that an empty list reports
         * onError at once. It removes the head id from the caller's list and recurses on a copy of
         * the rest.
         */
        internal fun loadNativeAdLager(
            activity: Activity, listIdAds: ArrayList<String>, layoutContainer: LinearLayout?,
            idLayout: Int, nativeAdListenerParam: NativeAdListener?
        ) {
            if (listIdAds.size == 0) {
                nativeAdListenerParam?.onError(interfaceAd, AdError(0, "error"))
                return
            }
            val idAds = listIdAds[0]
            listIdAds.removeAt(0)
            val list = ArrayList<String>()
            list.addAll(listIdAds)
            loadMultiNativeAd(
                activity,
                idAds,
                layoutContainer,
                idLayout,
                object : NativeAdListener {
                    override fun onError(ad: Ad?, adError: AdError?) {
                        Log.d("loadNativeFacebook", "onError idAds = $idAds")
                        // Clearing the shared manager makes the next attempt build a new manager
                        // for the next id instead of reusing the failed one.
                        nativeAdsManager = null
                        if (list.size == 0) {
                            nativeAdListenerParam?.onError(interfaceAd, AdError(0, "error"))
                        } else {
                            loadNativeAdLager(
                                activity,
                                list,
                                layoutContainer,
                                idLayout,
                                nativeAdListenerParam
                            )
                        }
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        Log.d("loadNativeFacebook", "onAdLoaded idAds = $idAds")
                        nativeAdListenerParam?.onAdLoaded(ad)
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }

                    override fun onMediaDownloaded(ad: Ad?) {
                    }
                })
        }

        private fun setColorBackgroundInstall(
            nativeAdCallToAction: TextView,
            sponsoredLabel: TextView
        ) {
            // The text color is applied only when colorTextNative is set; a non-empty value must
            // parse, or Color.parseColor throws IllegalArgumentException.
            if (colorBackgroundNative.isNotEmpty()) {
                // The text color check is nested inside the background check, so colorTextNative
                // alone changes nothing.
                nativeAdCallToAction.setBackgroundColor(Color.parseColor(colorBackgroundNative))
                if (colorTextNative.isNotEmpty()) nativeAdCallToAction.setTextColor(Color.parseColor(colorTextNative))
            }
        }

        /**
         * Never returns null, since getInstance creates the instance when it is missing.
         */
        fun getInstance1(): MyFacebookAds {
            return getInstance()!!
        }

        /**
         * The layout must have a NativeAdLayout root and contain ad_unit, ad_choices_container and
         * the native_ad_* ids; otherwise the cast or a view lookup fails.
         */
        fun inflateAd(
            activity: Activity?,
            nativeAd: NativeAd,
            idLayoutNative: Int
        ): NativeAdLayout {
            // Unregistering first lets an ad that was bound to earlier views be registered again
            // below.
            nativeAd.unregisterView()

            // Inflated without a parent; the caller adds the returned view to its container.
            val adView: NativeAdLayout = LayoutInflater.from(activity).inflate(idLayoutNative, null) as NativeAdLayout

            val adUnit = adView.findViewById<LinearLayout>(R.id.ad_unit)
            val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
            val adOptionsView = AdOptionsView(activity, nativeAd, adView)
            // Clearing first keeps exactly one options view in the container even if the layout
            // already holds children.
            adChoicesContainer.removeAllViews()
            adChoicesContainer.addView(adOptionsView, 0)

            val nativeAdIcon = adUnit.findViewById<MediaView>(R.id.native_ad_icon)
            val nativeAdTitle = adUnit.findViewById<TextView>(R.id.native_ad_title)
            val nativeAdMedia = adUnit.findViewById<MediaView>(R.id.native_ad_media)
            val nativeAdSocialContext = adUnit.findViewById<TextView>(R.id.native_ad_social_context)
            val nativeAdBody = adUnit.findViewById<TextView>(R.id.native_ad_body)
            val sponsoredLabel = adUnit.findViewById<TextView>(R.id.native_ad_sponsored_label)
            val nativeAdCallToAction =
                adUnit.findViewById<TextView>(R.id.native_ad_call_to_action)

            // Set the Text.
            nativeAdTitle.text = nativeAd.advertiserName
            nativeAdBody.text = nativeAd.adBodyText
            nativeAdSocialContext.text = nativeAd.adSocialContext
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            nativeAdCallToAction.visibility =
                if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdCallToAction.text = nativeAd.adCallToAction
            sponsoredLabel.text = nativeAd.sponsoredTranslation

            // Only the title and call-to-action views are passed as clickable; media and icon
            // views go in as separate arguments.
            val clickableViews = ArrayList<View?>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            nativeAd.registerViewForInteraction(
                adUnit,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
            )
            // Colors are applied last so they override those set by the layout.
            setColorBackgroundInstall( nativeAdCallToAction, sponsoredLabel)
            return adView
        }


        /**
         * Each public native loader only picks a layout resource and delegates to the internal
         * fallback chain.
         */
        fun loadNativeAd180(
            activity: Activity, listIdAds: ArrayList<String>, layoutContainer: LinearLayout?,
            mNativeAdListener: NativeAdListener?
        ) {
            loadNativeAdLager(
                activity,
                listIdAds,
                layoutContainer,
                R.layout.facebook_native_ad_180_layout,
                mNativeAdListener
            )
        }

        fun loadNativeAd50(
            activity: Activity, listIdAds: ArrayList<String>, layoutContainer: LinearLayout?,
            mNativeAdListener: NativeAdListener?
        ) {
            loadNativeAdLager(
                activity,
                listIdAds,
                layoutContainer,
                R.layout.facebook_native_ad_50dp_layout,
                mNativeAdListener
            )
        }

        fun loadNativeAdFull(
            activity: Activity, listIdAds: ArrayList<String>, layoutContainer: LinearLayout?,
            mNativeAdListener: NativeAdListener?
        ) {
            loadNativeAdLager(
                activity,
                listIdAds,
                layoutContainer,
                R.layout.facebook_native_ad_full_layout,
                mNativeAdListener
            )
        }

        fun loadNativeAdLager(
            activity: Activity, listIdAds: ArrayList<String>, layoutContainer: LinearLayout?,
            mNativeAdListener: NativeAdListener?
        ) {
            loadNativeAdLager(
                activity,
                listIdAds,
                layoutContainer,
                R.layout.facebook_native_ad_larger_layout,
                mNativeAdListener
            )
        }

        fun loadNativeAdSmall(
            activity: Activity, listIdAds: ArrayList<String>, layoutContainer: LinearLayout?,
            mNativeAdListener: NativeAdListener?
        ) {
            loadNativeAdLager(
                activity,
                listIdAds,
                layoutContainer,
                R.layout.facebook_native_ad_small_layout,
                mNativeAdListener
            )
        }

        /**
         * The next getInstance1 then builds a new instance with no ad, no listeners and isRelease
         * true; the shared native manager and colors are left as they are.
         */
        fun resetInstance() {
            Instance = null
        }
    }

    /**
     * Per-instance backoff delay in ms; each private loadInterstitial call resets it to 10000 and
     * its onError doubles it.
     */
    var timeWaitForReload = 10_000

}
