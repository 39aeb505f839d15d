/*
 * Full-screen ad callback that logs each lifecycle event under the activity's TAG. It calls
 * onInterShowDone both when the ad is dismissed and when it fails to show, so the caller's next
 * step runs in either case.
 */
package g3.videov2.direct.activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import lib.mylibutils.MyLog

class InterstitialAdCallback(
    private val activity: DirectUiHomeActivity,
    private val onInterShowDone: () -> Unit
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        MyLog.d(activity.TAG, "loadInterstitial onAdDismissedFullScreenContent")
        onInterShowDone()
    }

    /**
     * The error is only logged; the flow continues as if the ad had been shown.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        MyLog.e(activity.TAG, "loadInterstitial onAdFailedToShowFullScreenContent")
        onInterShowDone()
    }

    /**
     * Showing only logs; onInterShowDone waits for dismissal or failure.
     */
    override fun onAdShowedFullScreenContent() {
        MyLog.d(activity.TAG, "loadInterstitial onAdShowedFullScreenContent")
    }
}
