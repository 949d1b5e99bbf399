// Stand-in for Facebook Audience Network's Ad (com.facebook.ads), which cannot run here: any stand-in ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
