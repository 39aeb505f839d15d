/*
 * Stand-in for the ad settings of the maker's ad-manager module (absent): which ad kinds are on, the
 * ad unit ids (AdMobID's test ids), and the waits between ads. With the Mobile Ads stand-in no ad loads.
 */
package g3.moduleadsmanager;

public class AdsControl {
    private final AdMobID adMobID = new AdMobID();
    private boolean isAds = true;
    private boolean isNativeAdMob = true;
    private boolean isOpenAppAdmob = true;
    private long timeWaitForShowAppOpen = 30000;
    private int timeWaitEcpmHigh = 60000;
    private int timeWaitEcpmMedium = 45000;
    private int timeWaitEcpmAllPrices = 30000;

    public AdMobID getAdMobID() { return adMobID; }
    public boolean isAds() { return isAds; }
    public void setAds(boolean ads) { isAds = ads; }
    public boolean isNativeAdMob() { return isNativeAdMob; }
    public void setNativeAdMob(boolean nativeAdMob) { isNativeAdMob = nativeAdMob; }
    public boolean isOpenAppAdmob() { return isOpenAppAdmob; }
    public void setOpenAppAdmob(boolean openAppAdmob) { isOpenAppAdmob = openAppAdmob; }
    public long getTimeWaitForShowAppOpen() { return timeWaitForShowAppOpen; }
    public int getTimeWaitEcpmHigh() { return timeWaitEcpmHigh; }
    public int getTimeWaitEcpmMedium() { return timeWaitEcpmMedium; }
    public int getTimeWaitEcpmAllPrices() { return timeWaitEcpmAllPrices; }
}
