// Stand-in for Google Mobile Ads' AdView (play-services-ads), which cannot run here: a banner that loads nothing
// and shows a plain placeholder labelled "Ad" in its size, then reports it loaded (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setPlaceholderSize(adSize);
    }

    public void loadAd(AdRequest adRequest) {
        loadPlaceholder(adRequest);
    }
}
