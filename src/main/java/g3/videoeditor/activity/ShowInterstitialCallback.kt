package g3.videoeditor.activity

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

/**
 * Asks [InstanceConnectLibWithAds] to show an interstitial using the
 * `time90s` interval.
 */
internal object ShowInterstitialCallback : () -> Unit {
    override fun invoke() {
        // Passes the no-op callback, so nothing runs after the interstitial closes; the `time90s`
        // value sets the interval.
        InstanceConnectLibWithAds.showInterstitialWithTime(InterstitialEmptyCallback, InstanceConnectLibWithAds.time90s)
    }
}
