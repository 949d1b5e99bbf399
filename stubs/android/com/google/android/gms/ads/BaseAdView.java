// Stand-in for Google Mobile Ads' BaseAdView (play-services-ads), which cannot run here: the common part of the
// stand-in AdView, NativeExpressAdView and PublisherAdView. Nothing is fetched: a load shows a plain placeholder
// labelled "Ad" in the requested size and tells the listener, on the main thread, that the ad has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {

    private static final String TAG = "AdView";

    private final TextView label;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;

    protected BaseAdView(Context context) {
        super(context);
        label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected void setPlaceholderSize(AdSize size) {
        adSize = size;
        int height = size.getHeight() == AdSize.AUTO_HEIGHT ? 50 : size.getHeight();
        label.setMinimumHeight(dp(height));
        if (size.getWidth() != AdSize.FULL_WIDTH) {
            label.setMinimumWidth(dp(size.getWidth()));
        }
    }

    /** Shows the placeholder and reports it loaded. */
    protected void loadPlaceholder(Object request) {
        Log.d(TAG, getClass().getSimpleName() + " " + adUnitId + " " + adSize + " " + request + ": placeholder, nothing fetched");
        label.setText(adSize != null ? "Ad " + adSize : "Ad");
        label.setVisibility(VISIBLE);
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
        paused = true;
        Log.d(TAG, "pause " + adUnitId);
    }

    public void resume() {
        paused = false;
        Log.d(TAG, "resume " + adUnitId);
    }

    public boolean isPaused() {
        return paused;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
