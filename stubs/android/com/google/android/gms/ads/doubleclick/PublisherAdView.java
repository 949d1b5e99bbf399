// Stand-in for Google Ad Manager's PublisherAdView (play-services-ads, doubleclick), which cannot run here: loads
// nothing and shows a plain placeholder labelled "Ad" in the first of its sizes, then reports it loaded (see
// BaseAdView).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes.length > 0) {
            setPlaceholderSize(adSizes[0]);
        }
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        loadPlaceholder(publisherAdRequest);
    }
}
