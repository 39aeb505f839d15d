/*
 * Shows one promoted app from the cached more-app JSON list in a full-screen dialog. The
 * constructor parses the string stored under InstanceHouseAds.KEY_SAVE_DATA_MORE_APP and picks the
 * first app whose package is not installed. It loads that app's icon and large cover with Glide,
 * sets locale-chosen headline and body text, and makes the install area open the app's detail page
 * and send its Firebase event. When nothing is cached, parsing throws, or the list is empty, the
 * dialog closes itself through closeDialog. onCreate reveals the close button only after a delay.
 */
package g3.modulehouseads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import g3.modulehouseads.adapter.MoreAppAdapter;
import g3.modulehouseads.model.ListMoreAppHouseAds;
import g3.modulehouseads.model.MoreAppHouseAds;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lib.myfirebase.MyFirebase;

import zensaria.util.SharePrefUtils;
import zensaria.util.UtilLib;

public class DialogHouseAds extends Dialog {
    private static final String TAG = "DialogHouseAds";
    /**
     * Called by closeDialog right after dismiss. It is never registered with setOnDismissListener,
     * so closeDialog is the only path that reaches it.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Set true in the constructor only when an app that is not installed is found.
     */
    private boolean isLoadAds = false;
    private Function1<LinearLayout, Unit> callBackLoadHouseAds;

    public DialogHouseAds(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.onDismissListener = onDismissListener;
        activity  .setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_house_ads);
        // The empty default stands for "nothing cached" and leads to the else branch, which closes
        // the dialog at once.
        String str_data_more_app = SharePrefUtils.getString(InstanceHouseAds.KEY_SAVE_DATA_MORE_APP, "");
        Log.d(TAG, "DialogHouseAds Init");
        if (!str_data_more_app.isEmpty()) {
            MoreAppHouseAds moreAppObj = null;
            try {
                ArrayList<MoreAppHouseAds> moreAppList = new Gson()
                        .fromJson(str_data_more_app, ListMoreAppHouseAds.class).getList_app();
                // Stops at the first app that is not installed. For [A installed, B not, C not], B
                // is shown and isLoadAds is true. If every app is installed, the loop ends on the
                // last one, which is still shown, and isLoadAds stays false.
                for (int i = 0, moreAppListSize = moreAppList.size(); i < moreAppListSize; i++) {
                    moreAppObj = moreAppList.get(i);
                    boolean install = UtilLib.getInstance().appInstalledOrNot(moreAppObj.getPackage_name(), activity);
                    if (!install) {
                        isLoadAds = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON and a missing list, since calling size() on a null list
                // throws here too.
                e.printStackTrace();
                closeDialog();
                return;
            }
            if (moreAppObj == null) {
                // empty app list: nothing to show
                closeDialog();
                return;
            }
            ImageView houseAdsIcon = findViewById(R.id.houseAdsIcon);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreAppObj.getUrl_icon())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(houseAdsIcon);
            ImageView houseAdsMedia = findViewById(R.id.houseAdsMedia);
            Glide.with(activity)
                    .asBitmap()
                    .load(moreAppObj.getLager_cover())
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(houseAdsMedia);
            TextView houseAdsHeadline = findViewById(R.id.houseAdsHeadline);
            if (MoreAppAdapter.isLocaleVn()) {
                houseAdsHeadline.setText(moreAppObj.getName_vi());
            } else {
                houseAdsHeadline.setText(moreAppObj.getName_en());
            }
            TextView houseAdsBody = findViewById(R.id.houseAdsBody);
            if (MoreAppAdapter.isLocaleVn()) {
                houseAdsBody.setText(moreAppObj.getDescription_vi());
            } else {
                houseAdsBody.setText(moreAppObj.getDescription_en());
            }
            // A copy that does not change is needed for lambda capture, because the loop keeps
            // reassigning moreAppObj.
            MoreAppHouseAds finalMoreAppObj = moreAppObj;
            findViewById(R.id.ad_layout_install).setOnClickListener(v -> {
                UtilLib.getInstance().showDetailApp(activity, finalMoreAppObj.getPackage_name());
                MyFirebase.sendEvent(activity, finalMoreAppObj.getKey_send_event_firebase());
            });
        } else {
            closeDialog();
        }
    }

    /**
     * Dismisses first, then notifies the listener with this dialog as the argument.
     */
    private void closeDialog(){
        dismiss();
        if (onDismissListener != null){
            onDismissListener.onDismiss(this);
        }
    }

    public Function1<LinearLayout, Unit> getCallBackLoadHouseAds() {
        return callBackLoadHouseAds;
    }

    public boolean isLoadAds() {
        return isLoadAds;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1,-1);
        // Back press and outside taps cannot close the dialog; only the close button can.
        setCancelable(false);
        isLoadAds = false;
        ImageView houseAdsClose = findViewById(R.id.houseAdsClose);
        // INVISIBLE rather than GONE, so the button keeps its place in the layout while hidden.
        houseAdsClose.setVisibility(View.INVISIBLE);
        houseAdsClose.setOnClickListener(v -> {
            closeDialog();
        });
        // The no-argument Handler binds to the looper of the calling thread, the UI thread for
        // onCreate. The button appears 2000 ms later.
        new Handler().postDelayed(() -> {
            houseAdsClose.setVisibility(View.VISIBLE);
        }, 2000);
    }

    public void setCallBackLoadHouseAds(Function1<LinearLayout, Unit> callBackLoadHouseAds) {
        this.callBackLoadHouseAds = callBackLoadHouseAds;
    }

    public void setLoadAds(boolean loadAds) {
        isLoadAds = loadAds;
    }
}
