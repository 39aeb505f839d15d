/*
 * Fetches, caches and renders a JSON list of promoted apps, stored as one string in SharePrefUtils
 * under KEY_SAVE_DATA_MORE_APP. loadMoreApp fills a horizontal RecyclerView from the cache when
 * one exists and counts toward a refresh. With no cache, it fetches API_MORE_APP through
 * ManagerStorage, saves the response, and then fills the list. requestUpdateListMoreApp refetches
 * only after a run of calls, tracked by a counter kept in preferences. loadNative reads the same
 * cached string, picks the first app that is not installed, and inflates one of five layouts
 * chosen by type. It then binds images, locale texts and the install click. Fetch failures are
 * ignored, so the previous cache stays in use.
 */
package g3.modulehouseads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import g3.modulehouseads.adapter.MoreAppAdapter;
import g3.modulehouseads.model.ListMoreAppHouseAds;
import g3.modulehouseads.model.MoreAppHouseAds;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import lib.managerstorage.ManagerStorage;
import lib.managerstorage.OnGetStringFromUrlListener;
import lib.myfirebase.MyFirebase;
import lib.mylibutils.MyLog;

import zensaria.util.SCREEN;
import zensaria.util.SharePrefUtils;
import zensaria.util.UtilLib;

public class InstanceHouseAds {
    /**
     * Relative path handed to ManagerStorage.getStringFromUrl. It is not final, so callers can
     * point it elsewhere before any request.
     */
    public static String API_MORE_APP = "/API/AllApp/list_more_app_v2.json";
    public static final String KEY_SAVE_DATA_MORE_APP = "KEY_SAVE_DATA_MORE_APP";
    /**
     * Preference key for the number of cached loads since the last successful refresh.
     */
    public static final String KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP = "KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP";
    /**
     * Counter value at which requestUpdateListMoreApp fetches again instead of incrementing.
     */
    public static final int COUNT_DATA_MORE_APP = 5;
    /**
     * Text color handed to every MoreAppAdapter this class creates. Set it before filling a list.
     */
    public static String colorTextName = "#FFFFFF";

    /**
     * The callback always runs first, even when nothing is cached and no adapter is set. A stored
     * string that cannot be parsed leaves the list as it is.
     */
    public static void fillDataMoreApp(Activity activity, RecyclerView listMoreAppsRecyclerView, int wh_item, Function0<Unit> fillDataCallBack) {
        if (fillDataCallBack != null) {
            fillDataCallBack.invoke();
        }
        // The cache is read again here rather than passed in, so callers must save new data before
        // calling.
        String str_data_more_app = SharePrefUtils.getString(InstanceHouseAds.KEY_SAVE_DATA_MORE_APP, "");
        if (!str_data_more_app.isEmpty()) {
            try {
                ListMoreAppHouseAds res = new Gson().fromJson(str_data_more_app, ListMoreAppHouseAds.class);
                // Replaces any adapter already set, so each call rebinds the whole list from the
                // cached string.
                listMoreAppsRecyclerView.setAdapter(new MoreAppAdapter(activity, res.getList_app(), wh_item, colorTextName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadMoreApp(Activity activity, RecyclerView listMoreAppsRecyclerView, Function0<Unit> fillDataCallBack) {
        // Item size comes from screen width. For example, a width of 1080 gives 1080 / 3.6 = 300
        // after truncation.
        int wh_item = (int) (SCREEN.width / 3.6f);
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        listMoreAppsRecyclerView.setLayoutManager(llm);
        String str_data_more_app = SharePrefUtils.getString(KEY_SAVE_DATA_MORE_APP, "");
        // With a cache, the list is filled at once from the old data. A refresh saved by
        // requestUpdateListMoreApp does not refill this list; it only shows on a later load.
        if (!str_data_more_app.isEmpty()) {
            fillDataMoreApp(activity, listMoreAppsRecyclerView, wh_item, fillDataCallBack);
            MyLog.d("ControlMoreApp", "loadMoreApp from cache");
            requestUpdateListMoreApp(activity);
        } else {
            // With no cache, the list and the callback wait for the network. If the fetch fails,
            // neither happens, and the next loadMoreApp tries again.
            requestListMoreApp(activity, listMoreAppsRecyclerView, wh_item, fillDataCallBack);
        }
    }

    public static void requestListMoreApp(Activity activity, RecyclerView listMoreAppsRecyclerView, int wh_item, Function0<Unit> fillDataCallBack) {
        MyLog.d("ControlMoreApp", "call requestListMoreApp");
        ManagerStorage.getStringFromUrl(activity, API_MORE_APP, new OnGetStringFromUrlListener() {

            @Override
            public void OnSuccessListener(String str) {
                // Saved before filling because fillDataMoreApp reads from preferences, not from
                // str.
                SharePrefUtils.putString(KEY_SAVE_DATA_MORE_APP, str);
                MyLog.d("ControlMoreApp", "requestListMoreApp save data loadMoreApp");
                fillDataMoreApp(activity, listMoreAppsRecyclerView, wh_item, fillDataCallBack);
            }

            @Override
            public void OnFailListener() {
            }
        });
    }

    public static void requestUpdateListMoreApp(Activity activity) {
        // The counter starts at 0 when never stored.
        int countRequestUpdate = SharePrefUtils.getInt(KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP, 0);
        String str_data_more_app = SharePrefUtils.getString(KEY_SAVE_DATA_MORE_APP, "");
        MyLog.d("ControlMoreApp", "call requestUpdateListMoreApp countRequestUpdate = " + countRequestUpdate);
        // With a cache present, calls that read 0 through 4 only increment. The sixth call reads 5
        // and fetches. An empty cache also forces a fetch, whatever the counter holds.
        if (countRequestUpdate >= COUNT_DATA_MORE_APP || str_data_more_app.length() == 0) {
            ManagerStorage.getStringFromUrl(activity, API_MORE_APP, new OnGetStringFromUrlListener() {

                @Override
                public void OnSuccessListener(String str) {
                    SharePrefUtils.putString(KEY_SAVE_DATA_MORE_APP, str);
                    // The counter resets only on success. After a failed fetch it stays at 5 or
                    // more, so the next call fetches again.
                    SharePrefUtils.putInt(KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP, 0);
                    MyLog.d("ControlMoreApp", "requestUpdateListMoreApp save data str = " + str);
                }

                @Override
                public void OnFailListener() {
                }
            });
        } else {
            // Each call below the threshold adds one and makes no request.
            SharePrefUtils.putInt(KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP, countRequestUpdate + 1);
        }
    }

    public static void loadNative(Activity activity, LinearLayout viewAds, int adsLayoutType) {
        // The cached string is the only data source here, so nothing is drawn until loadMoreApp or
        // requestListMoreApp has saved it.
        String str_data_more_app = SharePrefUtils.getString(InstanceHouseAds.KEY_SAVE_DATA_MORE_APP, "");
        if (!str_data_more_app.isEmpty()) {
            MoreAppHouseAds moreAppObj = null;
            try {
                ArrayList<MoreAppHouseAds> moreAppList = new Gson()
                        .fromJson(str_data_more_app, ListMoreAppHouseAds.class).getList_app();
                // Uses the same selection as the dialog: the first uninstalled app, or the last
                // app when all are installed. An empty list leaves moreAppObj null, and viewAds is
                // left untouched.
                for (int i = 0, moreAppListSize = moreAppList.size(); i < moreAppListSize; i++) {
                    moreAppObj = moreAppList.get(i);
                    boolean install = UtilLib.getInstance().appInstalledOrNot(moreAppObj.getPackage_name(), activity);
                    if (!install) {
                        break;
                    }
                }
            } catch (Exception e) {
                // On a parse failure, returns before viewAds is cleared, so any earlier content
                // stays visible.
                e.printStackTrace();
                return;
            }
            if (moreAppObj != null) {
                // Clears earlier content, so repeated calls replace the ad instead of stacking
                // views.
                viewAds.removeAllViews();
                View adView = null;
                // Type 0 loads only the icon, 1 only the small cover, 2 and 4 both the icon and
                // the large cover, and 3 only the icon. Each type inflates its own layout.
                if (adsLayoutType == 0) {
                    adView = View.inflate(activity, R.layout.house_ads_native_ad_small_layout, null);
                    viewAds.addView(adView);
                    viewAds.requestLayout();
                    ImageView houseAdsIcon = adView.findViewById(R.id.houseAdsIcon);
                    // Glide.with throws for an activity that is already destroyed. The image load
                    // is skipped then, but the view is still added and its text is still bound.
                    if (!activity.isDestroyed()) {
                        Glide.with(activity)
                                .asBitmap()
                                .load(moreAppObj.getUrl_icon())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsIcon);
                    }
                } else if (adsLayoutType == 1) {
                    View inflate = View.inflate(activity, R.layout.house_ads_native_ad_180_layout, null);
                    adView = inflate;
                    viewAds.addView(adView);
                    viewAds.requestLayout();
                    ImageView houseAdsMedia = adView.findViewById(R.id.houseAdsMedia);
                    if (!activity.isDestroyed()) {
                        Glide.with(activity)
                                .asBitmap()
                                .load(moreAppObj.getSmall_cover())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsMedia);
                    }
                } else if (adsLayoutType == 2) {
                    View inflate = View.inflate(activity, R.layout.house_ads_native_ad_lager_layout, null);
                    adView = inflate;
                    viewAds.addView(adView);
                    viewAds.requestLayout();
                    ImageView houseAdsIcon = adView.findViewById(R.id.houseAdsIcon);
                    ImageView houseAdsMedia = adView.findViewById(R.id.houseAdsMedia);
                    if (!activity.isDestroyed()) {
                        // These two loads omit asBitmap, so Glide decodes to a Drawable and
                        // animated images can play in the large layout.
                        Glide.with(activity)
                                .load(moreAppObj.getUrl_icon())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsIcon);
                        Glide.with(activity)
                                .load(moreAppObj.getLager_cover())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsMedia);
                    }
                } else if (adsLayoutType == 3) {
                    adView = View.inflate(activity, R.layout.house_ads_native_ad_50_layout, null);
                    viewAds.addView(adView);
                    viewAds.requestLayout();
                    ImageView houseAdsIcon = adView.findViewById(R.id.houseAdsIcon);
                    if (!activity.isDestroyed()) {
                        Glide.with(activity)
                                .asBitmap()
                                .load(moreAppObj.getUrl_icon())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsIcon);
                    }
                } else if (adsLayoutType == 4) {
                    View inflate = View.inflate(activity, R.layout.house_ads_native_ad_full_layout, null);
                    adView = inflate;
                    viewAds.addView(adView);
                    viewAds.requestLayout();
                    ImageView houseAdsIcon = adView.findViewById(R.id.houseAdsIcon);
                    ImageView houseAdsMedia = adView.findViewById(R.id.houseAdsMedia);
                    if (!activity.isDestroyed()) {
                        Glide.with(activity)
                                .asBitmap()
                                .load(moreAppObj.getUrl_icon())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsIcon);
                        Glide.with(activity)
                                .asBitmap()
                                .load(moreAppObj.getLager_cover())
                                .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                                .into(houseAdsMedia);
                    }
                    // Only the full layout gets MATCH_PARENT width and WRAP_CONTENT height,
                    // applied after it was added.
                    adView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                }
                MoreAppHouseAds finalMoreAppObj1 = moreAppObj;
                // Every layout must contain ad_layout_install, houseAdsHeadline, houseAdsBody and
                // ad_call_to_action, since their views are looked up and used here without null
                // checks.
                adView.findViewById(R.id.ad_layout_install).setOnClickListener(v -> {
                    UtilLib.getInstance().showDetailApp(activity, finalMoreAppObj1.getPackage_name());
                    MyFirebase.sendEvent(activity, finalMoreAppObj1.getKey_send_event_firebase());
                });
                TextView houseAdsHeadline = adView.findViewById(R.id.houseAdsHeadline);
                TextView houseAdsBody = adView.findViewById(R.id.houseAdsBody);
                // Vietnamese locale selects the _vi fields; any other locale falls back to the _en
                // fields. The same rule applies to body and button text below.
                if (MoreAppAdapter.isLocaleVn()) {
                    houseAdsHeadline.setText(moreAppObj.getName_vi());
                } else {
                    houseAdsHeadline.setText(moreAppObj.getName_en());
                }
                if (MoreAppAdapter.isLocaleVn()) {
                    houseAdsBody.setText(moreAppObj.getDescription_vi());
                } else {
                    houseAdsBody.setText(moreAppObj.getDescription_en());
                }

                TextView houseAdsCall = adView.findViewById(R.id.ad_call_to_action);
                if (MoreAppAdapter.isLocaleVn()) {
                    houseAdsCall.setText(moreAppObj.getTxt_on_button_action_vi());
                } else {
                    houseAdsCall.setText(moreAppObj.getTxt_on_button_action_en());
                }
            }
        }
    }
}
