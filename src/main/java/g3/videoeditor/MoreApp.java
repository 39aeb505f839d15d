/*
 * Holds one promoted app, filled by Gson from JSON keys that match the field names; there is no
 * validation, so any key absent from the JSON leaves its field null. ControlMoreApp reads
 * package_name for the install check and store page, url_icon, small_cover and lager_cover for
 * images, the _vi or _en texts by locale, and key_send_event_firebase on click. It reads neither
 * full_cover nor url_update_app.
 */
package g3.videoeditor;

public class MoreApp {
    private String description_en;
    private String description_vi;
    private String full_cover;
    /**
     * Passed as the event name to MyFirebase.sendEvent when the card's install area is tapped.
     */
    private String key_send_event_firebase;
    /**
     * Media image for layout sizes 2, 4, 6 and 7.
     */
    private String lager_cover;
    private String name_en;
    private String name_vi;
    /**
     * Used both to test whether the app is installed and to open its store detail page.
     */
    private String package_name;
    /**
     * Read only by the size 1 layout.
     */
    private String small_cover;
    private String txt_on_button_action_en;
    private String txt_on_button_action_vi;
    private String url_icon;
    private String url_update_app;

    public String getDescription_en() {
        return description_en;
    }

    public String getDescription_vi() {
        return description_vi;
    }

    public String getFull_cover() {
        return full_cover;
    }

    public String getKey_send_event_firebase() {
        return key_send_event_firebase;
    }

    public String getLager_cover() {
        return lager_cover;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_vi() {
        return name_vi;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getSmall_cover() {
        return small_cover;
    }

    public String getTxt_on_button_action_en() {
        return txt_on_button_action_en;
    }

    public String getTxt_on_button_action_vi() {
        return txt_on_button_action_vi;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public String getUrl_update_app() {
        return url_update_app;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public void setDescription_vi(String description_vi) {
        this.description_vi = description_vi;
    }

    public void setFull_cover(String full_cover) {
        this.full_cover = full_cover;
    }

    public void setKey_send_event_firebase(String key_send_event_firebase) {
        this.key_send_event_firebase = key_send_event_firebase;
    }

    public void setLager_cover(String lager_cover) {
        this.lager_cover = lager_cover;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setName_vi(String name_vi) {
        this.name_vi = name_vi;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSmall_cover(String small_cover) {
        this.small_cover = small_cover;
    }

    public void setTxt_on_button_action_en(String txt_on_button_action_en) {
        this.txt_on_button_action_en = txt_on_button_action_en;
    }

    public void setTxt_on_button_action_vi(String txt_on_button_action_vi) {
        this.txt_on_button_action_vi = txt_on_button_action_vi;
    }

    public void setUrl_icon(String url_icon) {
        this.url_icon = url_icon;
    }

    public void setUrl_update_app(String url_update_app) {
        this.url_update_app = url_update_app;
    }
}
