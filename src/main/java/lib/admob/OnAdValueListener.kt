package lib.admob

import com.google.android.gms.ads.AdValue

/** Revenue of a shown ad, with the ad unit id and its kind ("Native", "Interstitial", "Reward"). */
interface OnAdValueListener {
    fun onAdValue(adValue: AdValue, idAds: String, typeAds: String)
}
