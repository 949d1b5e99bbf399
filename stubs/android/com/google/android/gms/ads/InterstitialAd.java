// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads), which cannot run here: a load fetches
// nothing and reports the ad loaded; show() puts up a full-screen placeholder labelled "Ad" that a tap closes,
// and its closing is reported as onAdClosed. Without an activity to show it in, a toast stands for it and the
// ad is reported closed at once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd " + adUnitId + " " + adRequest + ": placeholder, nothing fetched");
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show called before the ad was loaded");
            return;
        }
        loaded = false;
        Log.d(TAG, "show " + adUnitId);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView label = new TextView(context);
            label.setText("Ad\n(tap to close)");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.DKGRAY);
            label.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(label);
            dialog.setOnDismissListener(d -> closed());
            dialog.show();
        } else {
            Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
            mainHandler.post(this::closed);
        }
    }

    private void closed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
