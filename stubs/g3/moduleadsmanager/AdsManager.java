/*
 * Stand-in for the maker's ad-manager module (g3.moduleadsmanager.AdsManager, absent): the premium
 * flag, the full-screen-ad flag and the shared timer that spaces full-screen ads. Premium stays false
 * unless billing reports a subscription (the billing stand-in never does). No consent is required here.
 */
package g3.moduleadsmanager;

import android.app.Activity;

import java.util.ArrayList;

import lib.admob.IdAdsModel;
import lib.admob.MyAdMob;

public class AdsManager {
    public static AdsManager instance = new AdsManager();

    private final AdsControl adsControl = new AdsControl();
    private boolean isPremium = false;
    private boolean isAdsFullScreenShowing = false;
    private long startTime = System.currentTimeMillis();
    private int typeEcpmInterstitial = IdAdsModel.getValue("ALL_PRICES_ECPM");

    public static AdsManager getInstance() {
        return instance;
    }

    public static AdsManager getInstance1() {
        return instance;
    }

    /** Restarts the shared timer, as after a full-screen ad closed. */
    public static void resetStartTimer() {
        instance.startTimer();
    }

    public AdsControl getAdsControl() {
        return adsControl;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public boolean isAdsFullScreenShowing() {
        return isAdsFullScreenShowing;
    }

    public void setAdsFullScreenShowing(boolean adsFullScreenShowing) {
        isAdsFullScreenShowing = adsFullScreenShowing;
    }

    public boolean isInterstitialLoaded() {
        return MyAdMob.isAdMobInterstitialLoaded();
    }

    /** Whether ads must wait for the user's consent answer; no consent form applies here. */
    public boolean isRequireSubmitRequestAdMob(Activity activity) {
        return false;
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }

    /** True once [timeWait] ms have passed since the timer last started. */
    public boolean checkTime(long timeWait) {
        return System.currentTimeMillis() - startTime >= timeWait;
    }

    public int getTypeEcpmInterstitial() {
        return typeEcpmInterstitial;
    }

    public void setTypeEcpmInterstitial(int typeEcpmInterstitial) {
        this.typeEcpmInterstitial = typeEcpmInterstitial;
    }

    /** A fresh copy: the loaders consume the list they are given. */
    public ArrayList<IdAdsModel> getListIdOpenAdsAdMob() {
        return new ArrayList<>(adsControl.getAdMobID().getListIdOpenAds());
    }

    /** A fresh copy: the loaders consume the list they are given. */
    public ArrayList<IdAdsModel> getListIdNativeAdMob() {
        return new ArrayList<>(adsControl.getAdMobID().getListIdNative());
    }
}
