/*
 * Stand-in for the maker's ad-connection module (g3.moduleconnectlibwithads, absent): the one door
 * the screens use for native, interstitial and rewarded ads. No ad is shown: native slots stay as
 * they are, and each "show, then continue" call continues at once.
 */
package g3.moduleconnectlibwithads

import android.util.Log
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object InstanceConnectLibWithAds {
    private const val TAG = "InstanceConnectLibWithAds"

    /** Native ad sizes (the same values as lib.admob.MyAdMob's). */
    const val nativeSmall = 0
    const val native180 = 1
    const val nativeLager = 2

    /** Minimum gaps between two interstitials, in ms. */
    const val time30s = 30_000L
    const val time60s = 60_000L
    const val time90s = 90_000L

    @JvmStatic
    fun loadAdsNative(layoutAds: ViewGroup?, nativeSize: Int) {
        Log.d(TAG, "loadAdsNative size $nativeSize: no ad")
    }

    @JvmStatic
    fun loadAdsNative(@LayoutRes layoutNative: Int, layoutAds: ViewGroup?, nativeSize: Int) {
        Log.d(TAG, "loadAdsNative layout $layoutNative size $nativeSize: no ad")
    }

    @JvmStatic
    fun showInterstitial(onShowAdsClose: () -> Unit) {
        onShowAdsClose()
    }

    @JvmStatic
    fun showInterstitialWithTime(onShowAdsClose: () -> Unit, timeWait: Long) {
        onShowAdsClose()
    }

    /** A rewarded video: the reward follows at once. */
    @JvmStatic
    fun showVideo(onRewarded: () -> Unit) {
        onRewarded()
    }
}
