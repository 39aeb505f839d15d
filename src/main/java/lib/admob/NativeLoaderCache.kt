/*
 * Keeps one AdMob native ad in a process-wide cache and draws it into every container registered
 * for the current activity. Callers register a container with displayAds or addLayoutToList, which
 * show a placeholder and store an ItemAds under the activity's localClassName.
 * loadWaterfallNativeForCache tries ad unit ids in order through loadOneNativeForCache until one
 * loads, then displayAll fills every registered container. After a load,
 * reloadTimeWaitForReloadChange arms a timer whose wait depends on the winning id, and its
 * callback starts a new waterfall from AdsManager's native id list. activityCurrent and
 * isPauseActivity gate all rendering and reloads, and destroy releases the ad and the timer.
 */
package lib.admob

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.R
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmStatic
import lib.mylibutils.MyLog
import lib.mylibutils.UtilLibKotlin
import zensaria.util.UtilLib

object NativeLoaderCache {
    const val ONE_SECOND = 1000
    const val TWO_SECOND = 2000

    var TAG = "NativeLoaderCache"
    /**
     * The single ad shared by every registered container; loadOneNativeForCache replaces it,
     * destroy clears it, and each render path returns early while it is null.
     */
    var nativeAdCache: NativeAd? = null

    /**
     * Delay in milliseconds handed to the reload timer. The setter stores the given value unless
     * isOverrideTimeWaitForReload is true, in which case timeOverrideTimeWaitForReload wins: with
     * the override on and its default, assigning 30000 stores 120000.
     */
    var timeWaitForReload = 60000
        set(value) {
            field = value
            if (isOverrideTimeWaitForReload) {
                field = timeOverrideTimeWaitForReload
                MyLog.d(TAG, "isOverrideTimeWaitForReload = true")
            }
            MyLog.d(TAG, "timeWaitForReload = $field")
        }
    /**
     * True once a waterfall load has succeeded; init() and an ad click set it back to false.
     */
    var isReady = false
    /**
     * Becomes true after the first successful waterfall load; this object never resets it.
     */
    var isFirstLoadNative = false
    /**
     * Prevents overlapping loads: the timer callback skips its tick while this is true, and the
     * waterfall clears it on success or when its id list runs out.
     */
    var isLoadingAds = false
    /**
     * Set after each successful load so that the first timer callback which follows only clears it
     * and does not start a reload.
     */
    var isFirstCallBack = false
    /**
     * When true, every assignment to timeWaitForReload is replaced by
     * timeOverrideTimeWaitForReload, which defaults to 60000 * 2 = 120000 ms.
     */
    var isOverrideTimeWaitForReload = false
    var timeOverrideTimeWaitForReload = 60000 * 2
    /**
     * Invoked after reloadWhenClickOnAds each time the loaded ad reports a click.
     */
    var onCallAdsClicked: () -> Unit = {}
    /**
     * Invoked at the end of displayAll, and only when every gate check in it has passed.
     */
    var onCallDisplayAll: () -> Unit = {}

    // The property's own setter already takes the JVM name setOnCallDisplayAll.
    @JvmName("setOnCallDisplayAllListener")
    fun setOnCallDisplayAll(onCallDisplayAll: () -> Unit) {
        this.onCallDisplayAll = onCallDisplayAll
    }
    /**
     * Activity used for inflation, for posting to the UI thread and, through localClassName, as
     * the map key. Only destroy writes it in this object; while it is null, displayAds returns
     * early and addLayoutToList neither shows nor stores anything.
     */
    var activityCurrent: Activity? = null
    /**
     * While true, rendering and timer reloads are skipped; destroy sets it.
     */
    var isPauseActivity = false
    /**
     * Receives the paid events of each cached ad, together with the requested id and the label
     * Native.
     */
    var onAdValueListener: OnAdValueListener? = null
    /**
     * Handle of the reload timer; reloadTimeWaitForReloadChange disposes the previous handle
     * before starting a new timer, so this object keeps at most one timer alive.
     */
    var disposable: Disposable? = null


    /**
     * Drops every registered container by replacing the map, and clears isReady and the click
     * callback; the running timer and the cached ad are left as they are.
     */
    @JvmStatic
    fun init() {
        isReady = false
        onCallAdsClicked = {}
        managerHasMapLayoutForShowAds = HashMap()
        managerHasMapLayoutForShowAds.clear()
    }

    /**
     * Registered containers keyed by Activity.localClassName, so two instances of the same
     * activity class share one list.
     */
    var managerHasMapLayoutForShowAds = HashMap<String, ArrayList<ItemAds>>()

    /**
     * Start time of the last timer-driven reload, used only for the total time in the load log.
     */
    var saveStartTimeReload: Long = 0L
    /**
     * Default AdChoices corner; the parameterised init overwrites it, and its own default there is
     * top-right.
     */
    var adChoicePosition = NativeAdOptions.ADCHOICES_TOP_LEFT
    /**
     * Listener handed to the waterfalls that the reload timer starts.
     */
    var onAdListener: AdListener? = null

    /**
     * Stores the AdChoices corner and both listeners, clears the loading flags and starts the
     * reload timer with the current timeWaitForReload. Because isFirstCallBack is cleared, the
     * first tick of this timer may already start a reload.
     */
    @JvmStatic
    fun init(
        adChoicePositionParam: Int = NativeAdOptions.ADCHOICES_TOP_RIGHT,
        onAdListenerParam: AdListener?,
        onAdValueListener: OnAdValueListener?
    ) {
        MyLog.d(TAG, "init")
        adChoicePosition = adChoicePositionParam
        onAdListener = onAdListenerParam
        isLoadingAds = false
        isFirstCallBack = false
        this.onAdValueListener = onAdValueListener
        reloadTimeWaitForReloadChange()
    }



    /**
     * Loads one native ad for a single unit id and reports success or failure only through
     * onAdListener; the ad object itself is not passed to that listener.
     */
    @JvmStatic
    fun loadOneNativeForCache(
        activity: Activity,
        idAd: String,
        adChoicePosition: Int,
        onAdListener: AdListener
    ) {
        MyLog.d(TAG, "loadOneNativeForCache")

        // Offline, this fails at once with a code 0 error and sends no request, so a running
        // waterfall moves on to its next id.
        if (!UtilLibKotlin.isConnectedToNetwork(activity)) {
            MyLog.e(TAG, "loadOneNativeForCache not internet connection")
            onAdListener.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
            return
        }

        // Outside release builds a fixed unit id replaces idAd for the request, while paid events
        // still report idAd.
        val strIdAds = if (MyAdMob.isRelease) idAd else "ca-app-pub-3940256099942544/2247696110"

        val startTime = System.currentTimeMillis()
        val options = NativeAdOptions.Builder().setAdChoicesPlacement(adChoicePosition).build()
        AdLoader.Builder(activity, strIdAds)
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    MyLog.e(TAG, "loadOneNativeCache onAdClicked")
                    // A click resets the reload state and restarts the timer with a 60000 ms wait
                    // before the external click callback runs.
                    reloadWhenClickOnAds()
                    onCallAdsClicked()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    MyLog.e(
                        TAG,
                        "loadOneNativeCache onAdFailedToLoad strIdAds = $strIdAds " +
                                "\nTime load fail one ID = ${System.currentTimeMillis() - startTime}"
                    )
                    // Forwarding the failure is what lets loadWaterfallNativeForCache go on to the
                    // next id.
                    onAdListener.onAdFailedToLoad(loadAdError)
                }

                override fun onAdLoaded() {
                    MyLog.d(
                        TAG,
                        "loadOneNativeCache onAdLoaded strIdAds = $strIdAds " +
                                "\nTime loaded one ID = ${System.currentTimeMillis() - startTime} " +
                                "\nTotal time load native = ${System.currentTimeMillis() - saveStartTimeReload}"
                    )
                    onAdListener.onAdLoaded()
                }
            }).forNativeAd {
                // forNativeAd is where the ad object is stored. Each successful load replaces
                // nativeAdCache and destroys the previous ad.
                nativeAdCache?.destroy()
                nativeAdCache = it
                // Paid events from this ad are forwarded with idAd, the id the caller asked for,
                // and the label Native.
                nativeAdCache?.setOnPaidEventListener { it2 ->
                    onAdValueListener?.onAdValue(
                        it2,
                        idAd,
                        "Native"
                    )
                }
                MyLog.d(TAG, "loadOneNativeForCache nativeAdCache = $nativeAdCache")
            }
            .withNativeAdOptions(options)
            .build().loadAd(AdRequest.Builder().build())
    }

    /**
     * load Native
     * Sau khi load xong se tu dong displayAll
     */
    @JvmStatic
    fun loadWaterfallNativeForCache(
        activity: Activity?,
        listIdAds: ArrayList<IdAdsModel>,
        adChoicePosition: Int,
        onAdListenerParam: AdListener?
    ) {
        MyLog.d(TAG, "loadWaterfallNativeForCache")
        // An empty list or a null activity fails at once through onAdListenerParam, and
        // isLoadingAds is cleared here.
        if (listIdAds.size == 0 || activity == null) {
            MyLog.e(TAG, "loadWaterfallNativeForCache fail")
            isLoadingAds = false
            onAdListenerParam?.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
            return
        }
        // The first entry supplies the id, its eCPM tier and the reload wait to use if it wins.
        // removeAt(0) shortens the list the caller passed in; the remaining entries are copied
        // into listIdAdsNew for the next step.
        val timeWaitForReloadTmp = listIdAds[0].getTimeDelayForLoad()
        val idAds = listIdAds[0].getIdAds()
        val typeECPM = listIdAds[0].getTypeECPM()
        listIdAds.removeAt(0)
        val listIdAdsNew = ArrayList<IdAdsModel>()
        listIdAdsNew.addAll(listIdAds)

        MyLog.d(TAG, "listIdAds = $listIdAds")
        MyLog.d(TAG, "listIdAdsNew = $listIdAdsNew")
        MyLog.d(TAG, "timeWaitForReloadTmp = $timeWaitForReloadTmp")
        MyLog.d(TAG, "_______")

        loadOneNativeForCache(activity, idAds, adChoicePosition, object : AdListener() {
            override fun onAdFailedToLoad(p0: LoadAdError) {
                super.onAdFailedToLoad(p0)
                MyLog.e(TAG, "loadWaterfallNativeForCache onAdFailedToLoad idAds = $idAds typeECPM = $typeECPM")
                // Example: with ids [A, B], A fails and the call recurses with [B]; when B then
                // fails, listIdAdsNew is empty, so isLoadingAds is cleared and a single failure
                // reaches onAdListenerParam.
                if (listIdAdsNew.size == 0) {
                    MyLog.e(TAG, "onAdFailedToLoad End")
                    isLoadingAds = false
                    onAdListenerParam?.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
                    return
                }
                loadWaterfallNativeForCache(activity, listIdAdsNew, adChoicePosition, onAdListenerParam)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                onAdListenerParam?.onAdLoaded()

                // displayAll runs before isReady and the new wait are set, and it draws
                // nativeAdCache into every container registered for activityCurrent.
                displayAll()

                isLoadingAds = false
                // The winning entry's delay becomes the reload wait, still subject to the override
                // in the timeWaitForReload setter.
                timeWaitForReload = timeWaitForReloadTmp
                isReady = true

                // A video ad from any tier other than MAX_ECPM or HIGH_ECPM caps the wait at 30000
                // ms: a MEDIUM_ECPM video with a 60000 delay gets 30000, while a 20000 delay stays
                // 20000.
                if (nativeAdCache != null && (nativeAdCache?.getMediaContent()?.hasVideoContent() == true) && typeECPM != "MAX_ECPM" && typeECPM != "HIGH_ECPM") {
                    if (timeWaitForReloadTmp > 30000) {
                        timeWaitForReload = 30000
                    }
                    MyLog.d(TAG, "Native có chứa Video thì tự động reload lại sau 30s hiển thị")
                }

                // Setting isFirstCallBack before restarting the timer turns the new timer's first
                // callback into a no-op that only clears the flag.
                isFirstCallBack = true
                reloadTimeWaitForReloadChange()


                MyLog.d(
                    TAG,
                    "loadWaterfallNativeForCache onAdLoaded idAds = $idAds \ntypeECPM = $typeECPM"
                )
                isFirstLoadNative = true
            }
        })
    }

    /**
     * Replaces the running timer with one that waits timeWaitForReload ms. Its callback does
     * nothing on the first tick after a load, while paused or without an activity, while a load is
     * running, without network or without AdMob settings; otherwise it marks a load as running and
     * starts a waterfall over AdsManager's native id list with the stored corner and listener.
     */
    fun reloadTimeWaitForReloadChange() {
        disposable?.dispose()
        disposable = AdsAdMobUtils.startTimer(
            timeWaitForReload,
            callBack = {
                if (isFirstCallBack) {
                    isFirstCallBack = false
                    return@startTimer
                }
                if (isPauseActivity || activityCurrent == null) {
                    return@startTimer
                }
                if (isLoadingAds) {
                    return@startTimer
                }
                if (!UtilLib.getInstance().haveNetworkConnection(activityCurrent)) {
                    return@startTimer
                }

                if (AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.adMobID == null) {
                    MyLog.e(TAG, "reloadTimeWaitForReloadChange AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.admob_id == null")
                    return@startTimer
                }

                isLoadingAds = true
                saveStartTimeReload = System.currentTimeMillis()
                val listIdAds = AdsManager.getInstance().listIdNativeAdMob
                loadWaterfallNativeForCache(activityCurrent, listIdAds, adChoicePosition, onAdListener)
                MyLog.d(TAG, "reload loadWaterfallNativeForCache")
            }
        )
    }

    /*
    Reset
     */
    private fun reloadWhenClickOnAds() {
        // Assigning 60000 still goes through the setter, so the override value applies when it is
        // enabled; clearing isFirstCallBack lets the first tick of the restarted timer reload.
        isReady = false
        isLoadingAds = false
        timeWaitForReload = 60000
        isFirstCallBack = false
        reloadTimeWaitForReloadChange()
    }

    // Reload wait time for the given eCPM tier, or 30s when ads config is missing
    private fun getTimeWaitForReloadByTypeEcpm(typeECPM: String): Int {
        if (AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.adMobID == null) {
            MyLog.e(TAG, "getTimeWaitForReloadByTypeEcpm AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.admob_id == null")
            return 30000
        }
        // MAX_ECPM and any other unlisted tier fall into the else branch and get the high-tier
        // wait.
        return when (typeECPM) {
            "HIGH_ECPM" -> AdsManager.getInstance().adsControl!!.timeWaitEcpmHigh
            "MEDIUM_ECPM" -> AdsManager.getInstance().adsControl!!.timeWaitEcpmMedium
            "ALL_PRICES_ECPM" -> AdsManager.getInstance().adsControl!!.timeWaitEcpmAllPrices
            else -> AdsManager.getInstance().adsControl!!.timeWaitEcpmHigh
        }
    }

    /**
     * One registered container: its optional custom layout id, the container view and the size
     * code. No equals is declared, so list lookups compare references.
     */
    class ItemAds {
        var idLayoutUnifiedCustom: Int? = 0
        var rootView: ViewGroup? = null
        var adsSize: Int? = 0
    }

    /**
     * Shows a placeholder in rootView and registers it, but never draws the cached ad; the
     * container is filled on the next displayAll or reDisplay. The view work is posted to the UI
     * thread, while registration happens on the caller's thread.
     */
    fun addLayoutToList(
        idLayoutUnifiedCustom: Int?,
        rootView: ViewGroup?,
        adsSize: Int?,
        idLayoutCustomLoading: Int?,
        layoutSubscribe: ViewGroup? = null
    ) {
        MyLog.d(TAG, "addLayoutToList")
        activityCurrent?.runOnUiThread {
            // A supplied layoutSubscribe is shown in place of the loading placeholder.
            if (layoutSubscribe != null) {
                rootView?.removeAllViews()
                rootView?.addView(layoutSubscribe)
            } else {
                // The size-based placeholder is inflated first and replaced when
                // idLayoutCustomLoading is given: native180 picks the 180dp placeholder, and a
                // null or unlisted size gets the 50dp one.
                var layoutLoadingAds: ViewGroup = getLayoutLoadingAdsBySize(activityCurrent!!, adsSize)
                if (idLayoutCustomLoading != null) {
                    layoutLoadingAds = LayoutInflater.from(activityCurrent!!).inflate(idLayoutCustomLoading, null) as ViewGroup
                    MyLog.d(TAG, "addLayoutToList displayAds custom layout loading with idLayoutCustomLoading = $idLayoutCustomLoading")
                }
                rootView?.removeAllViews()
                rootView?.addView(layoutLoadingAds)
            }
        }

        //Save list to cache
        var list = ArrayList<ItemAds>()
        // Reusing the activity's existing list keeps earlier containers registered.
        if (managerHasMapLayoutForShowAds.containsKey(activityCurrent?.localClassName)) {
            list = managerHasMapLayoutForShowAds[activityCurrent!!.localClassName]!!
        }
        val item = ItemAds().apply {
            this.idLayoutUnifiedCustom = idLayoutUnifiedCustom
            this.rootView = rootView
            this.adsSize = adsSize
        }

        if (!list.contains(item)) {
            list.add(item)
            MyLog.d(
                TAG,
                "addLayoutToList Add layout to list idLayoutUnifiedCustom = $idLayoutUnifiedCustom " +
                        "rootView = $rootView activityCurrent!!.localClassName = ${activityCurrent?.localClassName}"
            )
        }

        // With no activityCurrent, the list is not stored.
        activityCurrent?.let {
            managerHasMapLayoutForShowAds[it.localClassName] = list
        }
    }

    /**
     * Registers rootView in the same way as addLayoutToList and, when an ad is already cached,
     * draws it right away. The gates return when ads are off, when the user is premium or when
     * native AdMob is off; a null adsControl passes all of them.
     */
    fun displayAds(
        idLayoutUnifiedCustom: Int?,
        rootView: ViewGroup?,
        adsSize: Int?,
        idLayoutCustomLoading: Int?,
        layoutSubscribe: ViewGroup? = null
    ) {
        MyLog.d(TAG, "displayAds")
        if (AdsManager.getInstance().adsControl != null && !AdsManager.getInstance().adsControl!!.isAds) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }
        if (AdsManager.getInstance().isPremium) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        if (AdsManager.getInstance().adsControl != null && !AdsManager.getInstance().adsControl!!.isNativeAdMob) {
            MyLog.e(TAG, "displayAds isNativeAdmob = false")
            return
        }

        // Both are needed: the activity for inflation and for the map key, and the container to
        // draw into.
        if (activityCurrent == null || rootView == null) {
            MyLog.e(TAG, "displayAds nativeAdCache = $nativeAdCache " +
                    "\n activity = $activityCurrent" +
                    " \n rootView = $rootView" +
                    " \n idLayoutUnifiedCustom = $idLayoutUnifiedCustom")
            return
        }

        activityCurrent?.runOnUiThread {
            if (layoutSubscribe != null) {
                rootView.removeAllViews()
                rootView.addView(layoutSubscribe)
            } else {
                var layoutLoadingAds: ViewGroup = getLayoutLoadingAdsBySize(activityCurrent!!, adsSize)
                if (idLayoutCustomLoading != null) {
                    layoutLoadingAds = LayoutInflater.from(activityCurrent!!).inflate(idLayoutCustomLoading, null) as ViewGroup
                    MyLog.d(TAG, "displayAds custom layout loading with idLayoutCustomLoading = $idLayoutCustomLoading")
                }
                rootView.removeAllViews()
                rootView.addView(layoutLoadingAds)
            }
        }

        //Save list to cache
        var list = ArrayList<ItemAds>()
        if (managerHasMapLayoutForShowAds.containsKey(activityCurrent?.localClassName)) {
            list = managerHasMapLayoutForShowAds[activityCurrent!!.localClassName]!!
        }
        val item = ItemAds().apply {
            this.idLayoutUnifiedCustom = idLayoutUnifiedCustom
            this.rootView = rootView
            this.adsSize = adsSize
        }

        if (!list.contains(item)) {
            list.add(item)
            MyLog.d(
                TAG,
                "Add layout to list idLayoutUnifiedCustom = $idLayoutUnifiedCustom " +
                        "rootView = $rootView activityCurrent!!.localClassName = ${activityCurrent?.localClassName}"
            )
        }

        managerHasMapLayoutForShowAds[activityCurrent!!.localClassName] = list

        // Without a cached ad the placeholder stays until a later load triggers displayAll.
        if (nativeAdCache == null) {
            return
        }
        if (activityCurrent == null || isPauseActivity) {
            return
        }
        // The checks are repeated inside the posted block because the ad, the activity or the
        // pause flag may change before the block runs.
        activityCurrent?.runOnUiThread {
            if (nativeAdCache == null) {
                return@runOnUiThread
            }
            if (activityCurrent == null || isPauseActivity) {
                return@runOnUiThread
            }

            val nativeAdLayout =
                getLayoutAdsBySize(activityCurrent!!, adsSize)
            // A custom layout must have a NativeAdView root because of the cast below; when one is
            // given, the size layout inflated above is not shown.
            if (idLayoutUnifiedCustom != null) {
                val layout =
                    LayoutInflater.from(activityCurrent!!).inflate(idLayoutUnifiedCustom, null)
                displayNativeAd(nativeAdCache!!, layout as NativeAdView)
                rootView.removeAllViews()
                rootView.addView(layout)
                animShowView(layout)
                return@runOnUiThread
            }

            displayNativeAd(nativeAdCache!!, nativeAdLayout)
            rootView.removeAllViews()
            rootView.addView(nativeAdLayout)
            animShowView(nativeAdLayout)
        }
    }

    /**
     * Draws the cached ad into every container registered under activityCurrent's class name, each
     * through a freshly inflated view bound to the same NativeAd. onCallDisplayAll is reached only
     * when every gate passes, even if no container is registered.
     */
    fun displayAll() {
        if (nativeAdCache == null) return
        if (activityCurrent == null || isPauseActivity) {
            return
        }
        if (AdsManager.getInstance().adsControl != null && !AdsManager.getInstance().adsControl!!.isAds) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }
        if (AdsManager.getInstance().isPremium) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        if (AdsManager.getInstance().adsControl != null && !AdsManager.getInstance().adsControl!!.isNativeAdMob) {
            MyLog.e(TAG, "displayAds isNativeAdmob = false")
            return
        }

        MyLog.d(TAG, "displayAll")
        for (item in managerHasMapLayoutForShowAds) {
            MyLog.d(TAG, "displayAll item.key = ${item.key} activityCurrent!!.localClassName = ${activityCurrent!!.localClassName}")
            // Only the current activity's list is drawn; containers of other activities are left
            // as they are.
            if (item.key != activityCurrent?.localClassName) {
                continue
            }
            val list = item.value
            MyLog.d(TAG, "displayAll activity = ${activityCurrent!!.localClassName} total view ads = ${list.size}")
            for (itemAds in list) {
                val idLayoutUnifiedCustom = itemAds.idLayoutUnifiedCustom
                val rootView = itemAds.rootView!!
                val adsSize = itemAds.adsSize


                MyLog.d(TAG, "displayAll idLayoutUnifiedCustom = $idLayoutUnifiedCustom")
                activityCurrent?.runOnUiThread {
                    if (nativeAdCache == null) {
                        return@runOnUiThread
                    }
                    if (activityCurrent == null || isPauseActivity) {
                        return@runOnUiThread
                    }

                    val nativeAdLayout = getLayoutAdsBySize(activityCurrent!!, adsSize)
                    if (idLayoutUnifiedCustom != null) {
                        val layout =
                            LayoutInflater.from(activityCurrent!!)
                                .inflate(idLayoutUnifiedCustom, null)
                        displayNativeAd(nativeAdCache!!, layout as NativeAdView)
                        rootView.removeAllViews()
                        rootView.addView(layout)
                        animShowView(layout)
                        return@runOnUiThread
                    }

                    displayNativeAd(nativeAdCache!!, nativeAdLayout)
                    rootView.removeAllViews()
                    rootView.addView(nativeAdLayout)
                    animShowView(nativeAdLayout)
                }
            }
        }

        onCallDisplayAll()
    }

    /**
     * Redraws one registered container for the given activity, inflating with activityCurrent. It
     * returns early only when the cached ad has media without video; with no ad or no media the
     * check does not return, and the posted block then returns if the ad is null. Only the first
     * item whose rootView equals rootViewParam is redrawn.
     */
    fun reDisplay(activity: Activity, rootViewParam: ViewGroup) {
        if (nativeAdCache?.getMediaContent()?.hasVideoContent() == false) {
            return
        }
        for (item in managerHasMapLayoutForShowAds) {
            if (item.key != activity.localClassName) {
                continue
            }
            val list = item.value
            for (itemAds in list) {
                if (rootViewParam != itemAds.rootView) {
                    continue
                }
                val idLayoutUnifiedCustom = itemAds.idLayoutUnifiedCustom
                val rootView = itemAds.rootView!!
                val adsSize = itemAds.adsSize

                MyLog.d(TAG, "reDisplay idLayoutUnifiedCustom = $idLayoutUnifiedCustom")
                activityCurrent?.runOnUiThread {
                    if (nativeAdCache == null) {
                        return@runOnUiThread
                    }
                    if (activityCurrent == null || isPauseActivity) {
                        return@runOnUiThread
                    }

                    val nativeAdLayout = getLayoutAdsBySize(activityCurrent!!, adsSize)
                    if (idLayoutUnifiedCustom != null) {
                        val layout =
                            LayoutInflater.from(activityCurrent!!)
                                .inflate(idLayoutUnifiedCustom, null)
                        displayNativeAd(nativeAdCache!!, layout as NativeAdView)
                        rootView.removeAllViews()
                        rootView.addView(layout)
                        animShowView(layout)
                        return@runOnUiThread
                    }

                    displayNativeAd(nativeAdCache!!, nativeAdLayout)
                    rootView.removeAllViews()
                    rootView.addView(nativeAdLayout)
                    animShowView(nativeAdLayout)
                }
                break
            }
        }
    }

    /**
     * Unregisters a container from the given activity's list without touching the view hierarchy;
     * only the first entry holding that rootView is removed, and any further entries for it stay.
     */
    fun removeLayoutAds(activity: Activity, rootViewParam: ViewGroup) {
        for (item in managerHasMapLayoutForShowAds) {
            if (item.key != activity.localClassName) {
                continue
            }
            val list = item.value

            var index = list.indexOfFirst { rootViewParam == it.rootView }
            if (index != -1) {
                try {
                    list.removeAt(index)
                } catch (_ : Exception) {
                }
            }

            break
        }
    }

    /**
     * Fades a newly added view in once it has been laid out: the listener removes itself on the
     * first global layout, sets alpha to 0 and animates it to 1 over 300 ms.
     */
    private fun animShowView(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                view.alpha = 0f
                val animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                animator.duration = 300
                animator.start()
            }
        })
    }

    /**
     * Picks the ad layout for a size code and falls back to the large layout for null or unlisted
     * codes such as nativeLager. The large layout is always inflated first and replaced on a
     * match, and the chosen layout's root must be a NativeAdView.
     */
    private fun getLayoutAdsBySize(activity: Activity, nativeSize: Int?): NativeAdView {
        var nativeAdView = LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_lager_layout, null) as NativeAdView
        if (nativeSize == MyAdMob.nativeSmall) {
            nativeAdView = LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_small_layout, null) as NativeAdView
        }
        if (nativeSize == MyAdMob.native50dp) {
            nativeAdView = LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_50dp_layout, null) as NativeAdView
        }
        if (nativeSize == MyAdMob.native180) {
            nativeAdView = LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_180_layout, null) as NativeAdView
        }
        if (nativeSize == MyAdMob.nativeLagerItem) {
            nativeAdView = LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_item_layout, null) as NativeAdView
        }
        if (nativeSize == MyAdMob.nativeLagerStrory) {
            nativeAdView = LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_story_layout, null) as NativeAdView
        }
        return nativeAdView
    }

    /**
     * Same pattern for placeholders with the 50dp one as fallback: nativeLagerItem and nativeLager
     * share the large placeholder, and nativeLagerStrory falls back to 50dp.
     */
    private fun getLayoutLoadingAdsBySize(activity: Activity, nativeSize: Int?): ViewGroup {
        var layoutLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_small_50dp, null) as ViewGroup
        if (nativeSize == MyAdMob.nativeSmall) {
            layoutLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_small_90dp, null) as ViewGroup
        }
        if (nativeSize == MyAdMob.native50dp) {
            layoutLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_small_50dp, null) as ViewGroup
        }
        if (nativeSize == MyAdMob.native180) {
            layoutLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_180dp, null) as ViewGroup
        }
        if (nativeSize == MyAdMob.nativeLagerItem) {
            layoutLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_lager, null) as ViewGroup
        }
        if (nativeSize == MyAdMob.nativeLager) {
            layoutLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_lager, null) as ViewGroup
        }
        return layoutLoading
    }

    /**
     * Binds the ad's assets into adView through fixed asset ids; an id missing from the layout
     * leaves that view null and its step is skipped. Each view that is found must be of the type
     * it is cast to: TextView, ImageView or RatingBar.
     */
    private fun displayNativeAd(
        nativeAd: NativeAd,
        adView: com.google.android.gms.ads.nativead.NativeAdView
    ) {
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        if (adView.headlineView != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        // Media content is attached only when the ad has some.
        nativeAd.mediaContent?.let {
            adView.mediaView?.setMediaContent(it)
            MyLog.d("displayNativeAd", "nativeAd.mediaContent?.hasVideoContent = ${nativeAd.mediaContent?.hasVideoContent()}")
        }

        if (adView.bodyView != null) {
            val textView: TextView = adView.bodyView as TextView
            // A null body clears the text, whereas a null price, store, rating or call-to-action
            // leaves whatever text the layout already holds.
            if (nativeAd.body == null) {
                textView.text = ""
            } else {
                textView.text = nativeAd.body
            }
        }

        if (adView.callToActionView != null) {
            val textView: TextView = adView.callToActionView as TextView
            // The text color is applied only when a background color is set and colorTextNative
            // is not empty; a non-empty value must parse as a color.
            if (MyAdMob.colorBackgroundNative.isNotEmpty()) {
                textView.setBackgroundColor(Color.parseColor(MyAdMob.colorBackgroundNative))
                if (MyAdMob.colorTextNative.isNotEmpty()) textView.setTextColor(Color.parseColor(MyAdMob.colorTextNative))
            }
            if (nativeAd.callToAction != null) {
                textView.text = nativeAd.callToAction
            }
        }

        if (adView.iconView != null) {
            val imageView: ImageView = adView.iconView as ImageView
            // With no icon the view is set to GONE, so it takes no space in the layout.
            if (nativeAd.icon == null) {
                imageView.visibility = View.GONE
            } else {
                nativeAd.icon?.let {
                    imageView.setImageDrawable(it.drawable)
                }
                imageView.visibility = View.VISIBLE
            }
        }

        if (adView.priceView != null) {
            val textView: TextView = adView.priceView as TextView
            if (nativeAd.price != null) {
                textView.text = nativeAd.price
            }
        }

        if (adView.storeView != null) {
            val textView: TextView = adView.storeView as TextView
            if (nativeAd.store != null) {
                textView.text = nativeAd.store
            }
        }

        if (adView.starRatingView != null) {
            val ratingBar: RatingBar = adView.starRatingView as RatingBar
            if (nativeAd.starRating != null) {
                nativeAd.starRating?.let {
                    ratingBar.rating = it.toFloat()
                }
            }
        }



        // setNativeAd comes after every asset view has been registered and filled, and binds the
        // ad to this view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Releases the cached ad, stops the timer, clears activityCurrent and sets isPauseActivity so
     * that render paths and timer callbacks return; registered containers and isReady are kept.
     */
    fun destroy() {
        MyLog.d(TAG, "destroy")
        nativeAdCache?.destroy()
        nativeAdCache = null
        disposable?.dispose()
        disposable = null
        activityCurrent = null
        isPauseActivity = true
        isLoadingAds = false
    }

    /**
     * Drops every container registered under that activity's class name, including those added by
     * other instances of the same class.
     */
    fun activityDestroy(activity: Activity) {
        managerHasMapLayoutForShowAds.remove(activity.localClassName)
    }
}
