/*
 * Plain data holder for one house-ad app entry, with string fields and getters and setters only.
 * Text fields come in _vi and _en pairs. The adapter reads name_vi or name_en depending on the
 * device language, loads url_icon as the icon, and uses package_name for both the install check
 * and the tap action.
 */
package g3.modulehouseads.model;

public class MoreAppHouseAds {
    /**
     * name_vi and name_en are the only language pair the adapter shows; the description and
     * button-text pairs are not read there.
     */
    private String name_vi;
    private String name_en;
    private String description_vi;
    private String description_en;
    /**
     * URL handed to Glide in the adapter; a null value gives Glide nothing to load.
     */
    private String url_icon;
    /**
     * Used by the adapter to skip installed apps and as the argument to showDetailApp when the
     * item is tapped.
     */
    private String package_name;
    private String url_update_app;
    private String key_send_event_firebase;
    private String small_cover;
    private String lager_cover;
    private String full_cover;
    private String txt_on_button_action_vi;
    private String txt_on_button_action_en;

    /**
     * No field has a default, so every getter returns null until its setter has been called.
     */
    public String getName_vi() {
        return name_vi;
    }

    public String getName_en() {
        return name_en;
    }

    public String getDescription_vi() {
        return description_vi;
    }

    public String getDescription_en() {
        return description_en;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getUrl_update_app() {
        return url_update_app;
    }

    public String getKey_send_event_firebase() {
        return key_send_event_firebase;
    }

    public String getSmall_cover() {
        return small_cover;
    }

    public String getLager_cover() {
        return lager_cover;
    }

    public String getFull_cover() {
        return full_cover;
    }

    public String getTxt_on_button_action_vi() {
        return txt_on_button_action_vi;
    }

    public String getTxt_on_button_action_en() {
        return txt_on_button_action_en;
    }

    public void setName_vi(String name_vi) {
        this.name_vi = name_vi;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setDescription_vi(String description_vi) {
        this.description_vi = description_vi;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public void setUrl_icon(String url_icon) {
        this.url_icon = url_icon;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setUrl_update_app(String url_update_app) {
        this.url_update_app = url_update_app;
    }

    public void setKey_send_event_firebase(String key_send_event_firebase) {
        this.key_send_event_firebase = key_send_event_firebase;
    }

    public void setSmall_cover(String small_cover) {
        this.small_cover = small_cover;
    }

    public void setLager_cover(String lager_cover) {
        this.lager_cover = lager_cover;
    }

    public void setFull_cover(String full_cover) {
        this.full_cover = full_cover;
    }

    public void setTxt_on_button_action_vi(String txt_on_button_action_vi) {
        this.txt_on_button_action_vi = txt_on_button_action_vi;
    }

    public void setTxt_on_button_action_en(String txt_on_button_action_en) {
        this.txt_on_button_action_en = txt_on_button_action_en;
    }
}
