// Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads), which cannot run here: loads nothing
// and shows a plain placeholder labelled "Ad" in its size (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setPlaceholderSize(adSize);
    }

    public void loadAd(AdRequest adRequest) {
        loadPlaceholder(adRequest);
    }
}
