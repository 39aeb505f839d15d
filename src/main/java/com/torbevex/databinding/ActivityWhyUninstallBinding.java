/*
 * Holds typed references to the views of the uninstall survey layout. inflate builds the layout
 * without a parent, casts its root to ScrollView and passes it to the private constructor. The
 * constructor looks up each view once by id, and callers then use the public fields and getRoot.
 * The layout's root must be a ScrollView or the cast fails. Each id must also exist in the layout,
 * since findViewById returns null for a missing id despite the @NonNull marks.
 */
package com.torbevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbevex.R;

/** View binding of R.layout.activity_why_uninstall (written by hand: the build has no binding generator). */
public final class ActivityWhyUninstallBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final TextView btnBack;
    @NonNull
    public final TextView btnContinueLimitedAds;
    @NonNull
    public final TextView btnContinuePicLiveWallpaper;
    @NonNull
    public final TextView btnNoUninstall;
    @NonNull
    public final TextView btnUninstall;
    @NonNull
    public final LinearLayout layoutAds;
    @NonNull
    public final LinearLayout layoutChooseManyAds;
    @NonNull
    public final LinearLayout layoutChooseNotFoundLiveWallpaper;
    @NonNull
    public final LinearLayout layoutChooseUninstall;
    @NonNull
    public final RadioButton radioButtonOther;
    @NonNull
    public final RadioGroup radioGroup;

    /**
     * Private, so instances come only from inflate, where the root is already known to be a
     * ScrollView.
     */
    private ActivityWhyUninstallBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btnBack);
        btnContinueLimitedAds = rootView.findViewById(R.id.btnContinueLimitedAds);
        btnContinuePicLiveWallpaper = rootView.findViewById(R.id.btnContinuePicLiveWallpaper);
        btnNoUninstall = rootView.findViewById(R.id.btnNoUninstall);
        btnUninstall = rootView.findViewById(R.id.btnUninstall);
        layoutAds = rootView.findViewById(R.id.layoutAds);
        layoutChooseManyAds = rootView.findViewById(R.id.layoutChooseManyAds);
        layoutChooseNotFoundLiveWallpaper = rootView.findViewById(R.id.layoutChooseNotFoundLiveWallpaper);
        layoutChooseUninstall = rootView.findViewById(R.id.layoutChooseUninstall);
        radioButtonOther = rootView.findViewById(R.id.radioButtonOther);
        radioGroup = rootView.findViewById(R.id.radioGroup);
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWhyUninstallBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the caller decides where the root goes; the
        // root's XML layout params are not applied without a parent.
        View root = inflater.inflate(R.layout.activity_why_uninstall, null, false);
        // A ClassCastException here means the layout's root is not a ScrollView.
        return new ActivityWhyUninstallBinding((ScrollView) root);
    }
}
