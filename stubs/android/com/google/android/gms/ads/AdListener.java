// Stand-in for Google Mobile Ads' AdListener (play-services-ads), which cannot run here: the stand-in ad views
// and interstitials call it as their placeholder loads and closes. Each callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
