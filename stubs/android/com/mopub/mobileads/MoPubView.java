// Stand-in for MoPub's MoPubView (com.mopub.mobileads), which cannot run here: a banner that loads nothing;
// loadAd() shows a plain 50 dp placeholder labelled "Ad" and tells the listener, on the main thread, that the
// banner has loaded (or failed, when no ad unit id was set).
package com.mopub.mobileads;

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

public class MoPubView extends FrameLayout {

    private static final String TAG = "MoPubView";

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final TextView label;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
        label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        label.setVisibility(GONE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /**
     * Unlike MoPub's MoPubView, which requests a banner over the network, nothing is fetched: a
     * fixed 50 dp placeholder shows when an ad unit id is set, and no click, expand or collapse
     * callback ever fires.
     */
    public void loadAd() {
        Log.d(TAG, "loadAd " + adUnitId + ": placeholder, nothing fetched");
        final boolean ok = adUnitId != null && !adUnitId.isEmpty();
        label.setVisibility(ok ? VISIBLE : GONE);
        mainHandler.post(() -> {
            if (bannerAdListener != null) {
                if (ok) {
                    bannerAdListener.onBannerLoaded(this);
                } else {
                    bannerAdListener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }
}
