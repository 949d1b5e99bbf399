// Stand-in for Google Ad Manager's PublisherInterstitialAd (play-services-ads, doubleclick), which cannot run
// here: it behaves as the stand-in InterstitialAd (a full-screen placeholder labelled "Ad"), which it uses.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd {

    private static final String TAG = "PublisherInterstitialAd";

    private final InterstitialAd interstitialAd;

    public PublisherInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        interstitialAd.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        interstitialAd.setAdListener(adListener);
    }

    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    public boolean isLoading() {
        return interstitialAd.isLoading();
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        Log.d(TAG, "loadAd " + publisherAdRequest);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        interstitialAd.show();
    }
}
