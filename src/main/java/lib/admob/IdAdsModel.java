package lib.admob;

/**
 * One ad unit id of a waterfall, with its eCPM tier ("MAX_ECPM", "HIGH_ECPM", "MEDIUM_ECPM",
 * "ALL_PRICES_ECPM") and the wait before the ad it loads is reloaded.
 */
public class IdAdsModel {
    private String idAds = "";
    private String typeECPM = "ALL_PRICES_ECPM";
    private int timeDelayForLoad = 60000;

    public String getIdAds() {
        return idAds;
    }

    public void setIdAds(String idAds) {
        this.idAds = idAds;
    }

    public String getTypeECPM() {
        return typeECPM;
    }

    public void setTypeECPM(String typeECPM) {
        this.typeECPM = typeECPM;
    }

    public int getTimeDelayForLoad() {
        return timeDelayForLoad;
    }

    public void setTimeDelayForLoad(int timeDelayForLoad) {
        this.timeDelayForLoad = timeDelayForLoad;
    }

    /** The tier as a number, higher for a higher price: MAX 3, HIGH 2, MEDIUM 1, all prices (or unknown) 0. */
    public static int getValue(String typeECPM) {
        if (typeECPM == null) return 0;
        switch (typeECPM) {
            case "MAX_ECPM": return 3;
            case "HIGH_ECPM": return 2;
            case "MEDIUM_ECPM": return 1;
            default: return 0;
        }
    }

    @Override
    public String toString() {
        return "IdAdsModel{idAds='" + idAds + "', typeECPM='" + typeECPM + "', timeDelayForLoad=" + timeDelayForLoad + "}";
    }
}
