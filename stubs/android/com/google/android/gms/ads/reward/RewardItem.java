// Stand-in for Google Mobile Ads' RewardItem (play-services-ads), which cannot run here. The stand-in rewarded
// video ad shows only a placeholder, so it never grants one.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
