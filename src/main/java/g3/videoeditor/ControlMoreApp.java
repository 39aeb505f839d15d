/*
 * Shows a promotion card for another app inside a given LinearLayout, built from a JSON list
 * cached in shared preferences, and refreshes that cache from remote storage only after a number
 * of calls. requestUpdateListMoreApp stores the downloaded JSON under KEY_SAVE_DATA_MORE_APP, and
 * loadNative parses it with Gson into ListMoreApp and MoreApp, doing nothing while the cache is
 * empty. loadNative picks the first listed app that is not installed, inflates a layout chosen by
 * adsSize, loads images with Glide and fills the texts by locale.
 */
package g3.videoeditor;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;

import lib.managerstorage.ManagerStorage;
import lib.managerstorage.OnGetStringFromUrlListener;
import lib.myfirebase.MyFirebase;
import lib.mylibutils.MyLog;

import zensaria.util.ExtraUtils;
import zensaria.util.SharePrefUtils;
import zensaria.util.UtilLib;

public class ControlMoreApp {

    /**
     * adsSize picks the layout: 0 small, 1 the 180 layout, 2 large, 3 the 50 layout, 4 full, 6
     * large item, 7 story.
     */
    public static void loadNative(Activity activity, LinearLayout layoutAds, int adsSize) {
        Log.d("dialogHouseAds", "adsSize=$" + adsSize);

        // Returns before any view or Glide work, since Glide.with rejects a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }
        Long startTIme = System.currentTimeMillis();

        // Without a network connection nothing changes, and any card already in layoutAds stays,
        // because views are removed only further down.
        if (!UtilLib.getInstance().haveNetworkConnection(activity)) {
            return;
        }

        String data = SharePrefUtils.getString("KEY_SAVE_DATA_MORE_APP", "");
        // Stays empty until requestUpdateListMoreApp has stored a successful download.
        if (data.isEmpty()) {
            return;
        }

        View view_ads = null;
        MoreApp moreApp = null;
        // Malformed JSON, or a missing list_app that leaves the list null, lands in the catch and
        // returns with the layout untouched.
        try {
            Gson gson = new Gson();
            ListMoreApp list = gson.fromJson(data, ListMoreApp.class);
            ArrayList<MoreApp> mListNativeAds = list.getList_app();
            // stops at the first app not yet installed, otherwise keeps the last one
            for (MoreApp item : mListNativeAds) {
                moreApp = item;
                // For the list [A installed, B not, C not] the loop stops at B; if every app is
                // installed, the last one is kept; an empty list leaves moreApp null.
                if (!UtilLib.getInstance().appInstalledOrNot(item.getPackage_name(), activity)) {
                    break;
                }
            }
            // The measured time is only logged.
            Long endTime = System.currentTimeMillis();
            long time = endTime - startTIme;
            Log.d("dialogHouseAds", "time = " + time);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (moreApp == null) {
            return;
        }

        // Cleared only after an app was chosen, so every early return above keeps the previous
        // card.
        layoutAds.removeAllViews();

        if (adsSize == 0) {
            // load ad native small
            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_small_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            ImageView iconView = view_ads.findViewById(R.id.houseAdsIcon);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreApp.getUrl_icon())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(iconView);

        } else if (adsSize == 3) {
            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_50_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            ImageView iconView = view_ads.findViewById(R.id.houseAdsIcon);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreApp.getUrl_icon())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(iconView);

        } else if (adsSize == 1) {
            // load ads native 180
            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_180_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            // This size shows no icon; its media view gets the small cover instead.
            ImageView iconView = view_ads.findViewById(R.id.houseAdsMedia);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreApp.getSmall_cover())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(iconView);

        } else if (adsSize == 2) {
            // load ad native lager
            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_lager_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            ImageView iconView = view_ads.findViewById(R.id.houseAdsIcon);
            // Without asBitmap, Glide decodes to a Drawable rather than a Bitmap for the large
            // layout.
            Glide.with(activity)
                    .load(moreApp.getUrl_icon())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(iconView);

            ImageView mediaView = view_ads.findViewById(R.id.houseAdsMedia);
            Glide.with(activity)
                    .load(moreApp.getLager_cover())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(mediaView);

        } else if (adsSize == 6) {
            // load ad native item lager
            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_lager_item_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            ImageView iconView = view_ads.findViewById(R.id.houseAdsIcon);
            // Each image load is skipped when the inflated layout has no view with that id.
            if (iconView != null) {
                Glide.with(activity)
                        .load(moreApp.getUrl_icon())
                        .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                        .into(iconView);
            }

            ImageView mediaView = view_ads.findViewById(R.id.houseAdsMedia);
            if (mediaView != null) {
                Glide.with(activity)
                        .load(moreApp.getLager_cover())
                        .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                        .into(mediaView);
            }

        } else if (adsSize == 7) {
            // load ad native item story
            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_story_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            ImageView iconView = view_ads.findViewById(R.id.houseAdsIcon);
            if (iconView != null) {
                Glide.with(activity)
                        .load(moreApp.getUrl_icon())
                        .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                        .into(iconView);
            }

            ImageView mediaView = view_ads.findViewById(R.id.houseAdsMedia);
            if (mediaView != null) {
                Glide.with(activity)
                        .load(moreApp.getLager_cover())
                        .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                        .into(mediaView);
            }
        } else if (adsSize == 4) {
            // load ad native full

            if (activity.isDestroyed()) {
                return;
            }

            view_ads = View.inflate(activity, R.layout.house_ads_native_ad_full_layout, null);
            layoutAds.addView(view_ads);
            layoutAds.requestLayout();
            ImageView iconView = view_ads.findViewById(R.id.houseAdsIcon);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreApp.getUrl_icon())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(iconView);

            ImageView mediaView = view_ads.findViewById(R.id.houseAdsMedia);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreApp.getLager_cover())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(mediaView);

            // Only the full layout is given explicit params, filling the parent width with content
            // height.
            view_ads.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The lambda below needs an effectively final copy, because moreApp was reassigned inside
        // the loop.
        MoreApp finalMoreApp = moreApp;
        // The code below uses these four views without null checks, so every layout chosen above
        // must contain ad_layout_install, houseAdsHeadline, houseAdsBody and ad_call_to_action.
        LinearLayout layout_install = view_ads.findViewById(R.id.ad_layout_install);
        // A tap opens the store detail page for the package and sends the Firebase event named by
        // that entry.
        layout_install.setOnClickListener(view -> {
            UtilLib.getInstance().showDetailApp(activity, finalMoreApp.getPackage_name());
            MyFirebase.sendEvent(activity, true, finalMoreApp.getKey_send_event_firebase());
        });

        TextView tv_headline = view_ads.findViewById(R.id.houseAdsHeadline);
        TextView tv_body = view_ads.findViewById(R.id.houseAdsBody);

        // A Vietnamese locale takes the _vi fields for headline, body and button, and any other
        // locale takes the _en fields.
        if (ExtraUtils.isLocaleVn()) {
            tv_headline.setText(moreApp.getName_vi());
        } else {
            tv_headline.setText(moreApp.getName_en());
        }

        if (ExtraUtils.isLocaleVn()) {
            tv_body.setText(moreApp.getDescription_vi());
        } else {
            tv_body.setText(moreApp.getDescription_en());
        }

        TextView tv_install = view_ads.findViewById(R.id.ad_call_to_action);
        if (ExtraUtils.isLocaleVn()) {
            tv_install.setText(moreApp.getTxt_on_button_action_vi());
        } else {
            tv_install.setText(moreApp.getTxt_on_button_action_en());
        }
    }

    /**
     * Throttles downloads with a persisted counter: while a cache exists and the counter is below
     * AppConst.COUNT_DATA_MORE_APP, each call only increments it. With a limit of 3, calls one to
     * three raise it to 3 and call four downloads; an empty cache downloads at once.
     */
    public static void requestUpdateListMoreApp(Activity activity) {
        int countRequestUpdate = SharePrefUtils.getInt("KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP", 0);
        String data = SharePrefUtils.getString("KEY_SAVE_DATA_MORE_APP", "");
        MyLog.d("ControlMoreApp", "call requestUpdateListMoreApp countRequestUpdate = " + countRequestUpdate);
        if (countRequestUpdate >= AppConst.COUNT_DATA_MORE_APP || data.length() == 0) {
            String url_list_more_app = "API/AllApp/list_more_app_v2.json";
            ManagerStorage.getStringFromUrl(activity, url_list_more_app, new OnGetStringFromUrlListener() {
                @Override
                public void OnSuccessListener(String str) {
                    // The raw string is stored unchecked; it is parsed only later, in loadNative,
                    // and the counter restarts from 0.
                    SharePrefUtils.putString("KEY_SAVE_DATA_MORE_APP", str);
                    SharePrefUtils.putInt("KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP", 0);
                    MyLog.d("ControlMoreApp", "requestUpdateListMoreApp save data str = " + str);
                }

                @Override
                public void OnFailListener() {

                }
            });
        } else {
            countRequestUpdate++;
            SharePrefUtils.putInt("KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP", countRequestUpdate);
        }
    }

}
